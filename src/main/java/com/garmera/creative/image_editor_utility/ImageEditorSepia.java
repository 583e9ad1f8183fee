/*
 * Applies a sepia filter of adjustable strength to the host activity's bitmap and lets the user
 * keep or discard the result. Seekbar moves and the lower/greater buttons start a background
 * render, and the finished render is shown as a preview in the activity's image view. The fields
 * running, sepiaprogress and userclick are shared between the listeners and the task: they stop
 * renders from overlapping, let a finished render rerun with a newer value, and decide whether it
 * ends by cancelling or saving. Saving keeps an undo copy and replaces the activity's full and
 * scaled bitmaps.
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

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;

public class ImageEditorSepia extends Fragment {

    private ImageEditorActivity activity;
    private SeekBar seekbar;
    /**
     * Latest seekbar value. Each task copies it when it is created and compares it again when it
     * finishes to tell whether the bar moved in between.
     */
    private int sepiaprogress;

    /**
     * True while a render task is in flight. Listeners only start a new task when it is false, so
     * at most one chain of renders runs at a time.
     */
    private boolean running;
    /**
     * 0 while previewing, 1 after cancel and 2 after save. onPostExecute reads it to choose how a
     * finished render ends.
     */
    private int userclick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;

        try {

            view = inflater.inflate(R.layout.image_editor_seekbar, container, false);

            activity = (ImageEditorActivity) getActivity();

            seekbar = (SeekBar) view.findViewById(R.id.seekbar);

            ImageButton buttonlower = (ImageButton) view.findViewById(R.id.imagebutton_seekbar_lower);
            ImageButton buttongreater = (ImageButton) view.findViewById(R.id.imagebutton_seekbar_greater);

            ImageView buttoncancel = (ImageView) view.findViewById(R.id.button_cancel);
            ImageView buttonsave = (ImageView) view.findViewById(R.id.button_save);

            // Strength runs from 0 to 10 and is divided by 10 in the task, so a progress of 7
            // gives a filter intensity of 0.7.
            seekbar.setMax(10);
            seekbar.setProgress(0);
            sepiaprogress = 0;

            running = false;
            userclick = 0;

            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    try {

                        sepiaprogress = progress;
                        if (!running) {

                            // While a task is running the new value is only recorded. The running
                            // task picks it up when it finishes.
                            new inizialize_sepia().execute();

                        }

                    }catch (Exception e) {
                        new ClsError().add_error(activity,"ImageEditorSepia", "onProgressChanged", e.getMessage());
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

            });

            buttonlower.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // SeekBar clamps the value to 0..10, so pressing lower at 0 stays at 0. A
                        // real change fires onProgressChanged, which starts the render.
                        int seekbarvalue =  seekbar.getProgress() - 1;
                        seekbar.setProgress(seekbarvalue);

                    }catch (Exception e) {
                        new ClsError().add_error(activity,"ImageEditorSepia", "onClick", e.getMessage());
                    }

                }
            });

            buttongreater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        int seekbarvalue =  seekbar.getProgress() + 1;
                        seekbar.setProgress(seekbarvalue);

                    }catch (Exception e) {
                        new ClsError().add_error(activity,"ImageEditorSepia", "onClick", e.getMessage());
                    }

                }
            });

            buttoncancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // If a render is in flight, execute_click does nothing and onPostExecute
                        // handles the cancel instead.
                        userclick = 1;
                        execute_click();

                    }catch (Exception e) {
                        new ClsError().add_error(activity,"ImageEditorSepia", "onClick", e.getMessage());
                    }

                }
            });

            buttonsave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        userclick = 2;
                        execute_click();

                    }catch (Exception e) {
                        new ClsError().add_error(activity,"ImageEditorSepia", "onClick", e.getMessage());
                    }

                }
            });

            return view;

        }catch (Exception e) {
            new ClsError().add_error(activity,"ImageEditorSepia", "onCreateView", e.getMessage());
        }

        // Reached only when inflating or wiring the view threw.
        return null;

    }

    /**
     * The constructor runs on the calling UI thread, so the spinner and the running flag are set
     * before any background work starts.
     */
    private class inizialize_sepia extends AsyncTask<Void, Integer, Void> {

        private int sepia;
        private String error;
        private Bitmap bitmapsepia;

        public inizialize_sepia() {

            try {

                running = true;
                activity.circularprogressview.setVisibility(View.VISIBLE);
                // A snapshot, so one render uses one fixed strength even if the seekbar keeps
                // moving.
                sepia = sepiaprogress;

            }catch (Exception e) {
                error = e.getMessage();
            }

        }
        @Override
        protected Void doInBackground(Void... params) {

            try {

                // At strength 0 the filter is skipped and the preview is an unmodified copy.
                if (sepia > 0) {

                    // The filter works on a copy, so activity.bitmap stays the source of every
                    // render and changes only on save.
                    Bitmap bitmap = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    GPUImage gpuimage = new GPUImage(activity);
                    gpuimage.setImage(bitmap);

                    gpuimage.setFilter(new GPUImageSepiaFilter(sepia / 10f));
                    bitmapsepia = gpuimage.getBitmapWithFilterApplied();

                }else{

                    bitmapsepia = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);

                }

            }catch (Exception e) {
                error = e.getMessage();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            try {

                if (error != null) {
                    running = false;
                    new ClsError().add_error(activity,"ImageEditorSepia", "inizialize_sepia", error);
                }else{

                    // Still previewing: show the result, then either stop or catch up with the
                    // newest value.
                    if (userclick == 0) {

                        if (bitmapsepia != null) {
                            activity.imageview.setImageBitmap(bitmapsepia);
                        }

                        // the seekbar moved while filtering: run again with the latest value
                        if (sepia == sepiaprogress) {
                            running = false;
                        }else{
                            // running stays true, so the chain continues. For example, if the
                            // snapshot was 3 and the bar moved to 6, the result for 3 is shown and
                            // then 6 is rendered.
                            new inizialize_sepia().execute();
                        }

                    }else if(userclick == 1) {

                        // Cancel arrived during a render: the result is discarded and the scaled
                        // original is shown again.
                        activity.imageview.setImageBitmap(activity.bitmapscaled);
                        activity.show_fragmentbottom();

                    }else if(userclick == 2 && sepia != sepiaprogress) {

                        // the seekbar moved while filtering: render the latest value before saving
                        new inizialize_sepia().execute();

                    }else if(userclick == 2) {

                        if (bitmapsepia != null) {
                            activity.imageview.setImageBitmap(bitmapsepia);
                        }

                        // The current bitmap is kept as the undo state before it is overwritten.
                        activity.bitmapundo = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        if (bitmapsepia != null) {
                            activity.bitmap = bitmapsepia.copy(Bitmap.Config.ARGB_8888, true);
                            // The preview is shrunk by activity.scaled in integer division, so a
                            // 2000x1000 bitmap with scaled 4 becomes 500x250.
                            activity.bitmapscaled = Bitmap.createScaledBitmap(activity.bitmap, activity.bitmap.getWidth() / activity.scaled, activity.bitmap.getHeight() / activity.scaled, true);
                        }
                        activity.show_fragmentbottom();
                        activity.invalidateOptionsMenu();

                    }

                }

                // Drops the task's reference to the rendered bitmap.
                bitmapsepia = null;

            }catch (Exception e) {
                new ClsError().add_error(activity,"ImageEditorSepia", "inizialize_sepia", e.getMessage());
            }

            // Runs after every outcome, including errors, so the spinner is always hidden.
            activity.circularprogressview.setVisibility(View.GONE);

        }

    }

    /**
     * Acts only when no render is running. Cancel restores the scaled original right away, and
     * save renders the current value so that onPostExecute commits it with userclick 2.
     */
    private void execute_click() {

        try {

            if (!running) {

                switch (userclick) {

                    case 1:
                        activity.imageview.setImageBitmap(activity.bitmapscaled);
                        activity.show_fragmentbottom();
                        break;
                    case 2:
                        new inizialize_sepia().execute();
                        break;

                }

            }

        }catch (Exception e) {
            new ClsError().add_error(activity,"ImageEditorSepia", "execute_click", e.getMessage());
        }

    }

}

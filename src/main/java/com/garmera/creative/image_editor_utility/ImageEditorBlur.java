/*
 * Provides the blur panel of the image editor: a seekbar from 0 to 25 chooses a blur radius, and a
 * background task renders the blurred image into the activity's image view. The running flag lets
 * only one task run at a time. When a preview finishes, it checks whether the seekbar moved and,
 * if so, starts another run at the newer radius, so fast dragging becomes a chain of runs that
 * ends at the last value. Cancel and save set userclick and act at once when idle; otherwise the
 * task in flight reads userclick when it finishes and does the cancel or commit. Saving requires
 * the silver premium flag and otherwise shows a purchase dialog.
 */
package com.garmera.creative.image_editor_utility;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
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

public class ImageEditorBlur extends Fragment {

    /**
     * Host activity whose bitmap, bitmapscaled, bitmapundo, imageview and spinner fields this
     * fragment reads and replaces; it is assigned in onCreateView, so the listeners and the task
     * depend on that having run.
     */
    private ImageEditorActivity activity;

    private SeekBar seekbar;
    /**
     * Latest seekbar value; a new task copies it, so it can move ahead of the radius a running
     * task is working on.
     */
    private int blurprogress;
    /**
     * True from a task's construction until a preview finishes at the current radius or an error
     * is reported; while true, seekbar moves only update blurprogress and clicks wait for the
     * running task.
     */
    private boolean running;
    /**
     * 0 while previewing, 1 after cancel, 2 after save; read both by execute_click and by the task
     * when it finishes.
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

            // 25 is the largest radius ScriptIntrinsicBlur accepts, and 0 means no blur, which the
            // task handles with a plain copy instead of the intrinsic.
            this.seekbar.setMax(25);
            // Set before the listener is attached, so no blur task starts when the view is
            // created.
            this.seekbar.setProgress(0);

            this.blurprogress = 0;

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

                        // The value is always recorded, but a task starts only when idle; a busy
                        // task sees the newer value when it finishes and chains another run.
                        blurprogress = progress;

                        if (running == false) {
                            new inizialize_blur().execute();
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorBlur", "onProgressChanged", e.getMessage());
                    }

                }
            });

            imagebuttonlower.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    try {

                        // SeekBar clamps the value to 0..25; a real change fires
                        // onProgressChanged, which schedules the blur.
                        seekbar.setProgress(seekbar.getProgress() - 1);

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorBlur", "onClick", e.getMessage());
                    }

                }
            });

            imagebuttongreater.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    try {

                        seekbar.setProgress(seekbar.getProgress() + 1);

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorBlur", "onClick", e.getMessage());
                    }

                }
            });

            imageviewcancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    try {

                        userclick = 1;

                        execute_click();

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorBlur", "onClick", e.getMessage());
                    }

                }
            });

            imageviewsave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    try {

                        ClsPremium sessionpremium = new ClsPremium(activity);

                        // Without the silver flag, userclick is left unchanged and only the
                        // purchase dialog appears, so nothing is committed.
                        if (sessionpremium.get_silver()) {

                            userclick = 2;

                            execute_click();

                        } else {

                            AlertDialog.Builder alertdialogbuilder;

                            ClsSettings settings = new ClsSettings(activity);

                            if (settings.get_nightmode()) {
                                alertdialogbuilder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Dark);
                            } else {
                                alertdialogbuilder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
                            }

                            alertdialogbuilder.setTitle(getResources().getString(R.string.premium));
                            alertdialogbuilder.setMessage(getResources().getString(R.string.purchase_limit));
                            alertdialogbuilder.setPositiveButton(getResources().getString(R.string.purchase), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    try {

                                        Intent inappbillingactivity = new Intent(activity, InAppBillingActivity.class);
                                        inappbillingactivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(inappbillingactivity);

                                        dialog.dismiss();

                                    } catch (Exception e) {
                                        new ClsError().add_error(activity, "ImageEditorBlur", "onClick", e.getMessage());
                                    }

                                }
                            });

                            alertdialogbuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    try {

                                        dialog.dismiss();

                                    } catch (Exception e) {
                                        new ClsError().add_error(activity, "ImageEditorBlur", "onClick", e.getMessage());
                                    }

                                }
                            });

                            alertdialogbuilder.show();

                        }

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorBlur", "onClick", e.getMessage());
                    }

                }
            });

            return root;
        } catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorBlur", "onCreateView", e.getMessage());
            // On failure the fragment gets no view.
            return null;
        }

    }

    /**
     * Acts on userclick only when no task runs; otherwise the choice stays in userclick and that
     * task's onPostExecute carries it out. Cancel shows the unedited scaled bitmap without
     * touching activity.bitmap; save starts a final task at the current radius.
     */
    private void execute_click() {

        try {

            if (running == false) {

                if (userclick == 1) {

                    activity.imageview.setImageBitmap(activity.bitmapscaled);

                    activity.show_fragmentbottom();

                } else if (userclick == 2) {

                    new inizialize_blur().execute();

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorBlur", "execute_click", e.getMessage());
        }

    }

    /**
     * Produces a full-size blurred copy of activity.bitmap in the background, then applies it as a
     * preview, a cancel or a commit, depending on userclick at completion.
     */
    private class inizialize_blur extends AsyncTask<Void, Integer, Void> {

        private String error;
        private int blur;
        private Bitmap bitmapblur;
        private Bitmap bitmapblurscaled;

        /**
         * Runs on the thread that creates the task: marks the fragment busy, shows the spinner and
         * snapshots blurprogress into blur, so later seekbar moves don't change this run; errors
         * are kept and reported in onPostExecute.
         */
        public inizialize_blur() {

            try {

                running = true;

                activity.circularprogressview.setVisibility(View.VISIBLE);

                blur = blurprogress;

            } catch (Exception e) {
                this.error = e.getMessage();
            }

        }

        protected Void doInBackground(Void... param) {

            try {

                if (blur > 0) {

                    // The blur runs at reduced size. For example, if scaled is 4, a 2000×1000
                    // bitmap is blurred at 500×250 and stretched back, so the intrinsic handles a
                    // quarter of the pixels per side.
                    bitmapblurscaled = Bitmap.createScaledBitmap(activity.bitmap, activity.bitmap.getWidth() / activity.scaled, activity.bitmap.getHeight() / activity.scaled, true);

                    // Output bitmap with the input's size and config, which receives the
                    // intrinsic's result.
                    Bitmap bitmapout = Bitmap.createBitmap(bitmapblurscaled);

                    RenderScript renderscript = RenderScript.create(activity);

                    // U8_4 is four 8-bit channels per pixel, the layout of ARGB_8888 bitmaps.
                    ScriptIntrinsicBlur scriptintrinsicblur = ScriptIntrinsicBlur.create(renderscript, Element.U8_4(renderscript));

                    Allocation allocationin = Allocation.createFromBitmap(renderscript, bitmapblurscaled);
                    Allocation allocationout = Allocation.createFromBitmap(renderscript, bitmapout);

                    scriptintrinsicblur.setRadius(blur);
                    scriptintrinsicblur.setInput(allocationin);
                    scriptintrinsicblur.forEach(allocationout);

                    // The script writes into the allocation, not the bitmap, so the pixels must be
                    // copied back before the bitmap is used.
                    allocationout.copyTo(bitmapout);

                    // A new RenderScript context and its allocations are created on every run, so
                    // all of them are released here to avoid piling up native memory.
                    allocationin.destroy();
                    allocationout.destroy();
                    scriptintrinsicblur.destroy();
                    renderscript.destroy();

                    // Scales back to the original dimensions so a commit stores a full-size
                    // bitmap.
                    bitmapblur = Bitmap.createScaledBitmap(bitmapout, activity.bitmap.getWidth(), activity.bitmap.getHeight(), true);

                    bitmapblurscaled = null;

                } else {
                    // Radius 0 yields an unblurred mutable copy, so the preview and the commit
                    // paths handle both cases the same way.
                    bitmapblur = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

            } catch (Exception e) {
                // Any exception here is only recorded; onPostExecute, on the UI thread, reports it
                // and clears running.
                this.error = e.getMessage();
            }

            return null;
        }

        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // Placed outside the try so the spinner hides even when reporting fails. A follow-up
            // task started below shows it again.
            activity.circularprogressview.setVisibility(View.GONE);

            try {

                if (this.error != null) {

                    // Clearing running lets the next seekbar move start a fresh task.
                    running = false;

                    new ClsError().add_error(activity, "ImageEditorBlur", "inizialize_blur", this.error);

                } else {

                    // userclick is read now, not when the task began, so a cancel or save pressed
                    // during the run is handled here.
                    switch (userclick) {

                        case 0:

                            if (bitmapblur != null) {
                                activity.imageview.setImageBitmap(bitmapblur);
                            }

                            // If the run used 5 and the user dragged to 9 meanwhile, then 5
                            // differs from 9 and a new run picks up 9; running stays true across
                            // the chain.
                            if (blur == blurprogress) {
                                running = false;
                            } else {
                                new inizialize_blur().execute();
                            }

                            break;
                        case 1:

                            // Cancel shows the scaled copy of the unchanged bitmap and leaves the
                            // blur result unused.
                            activity.imageview.setImageBitmap(activity.bitmapscaled);

                            activity.show_fragmentbottom();

                            break;
                        case 2:

                            // The seekbar moved during this run, so blur again at the radius it
                            // shows; that run commits.
                            if (blur != blurprogress) {
                                new inizialize_blur().execute();
                                break;
                            }

                            if (bitmapblur != null) {
                                activity.imageview.setImageBitmap(bitmapblur);
                            }

                            // Undo snapshot of the image before it is replaced.
                            activity.bitmapundo = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);

                            if (bitmapblur != null) {
                                activity.bitmap = bitmapblur.copy(Bitmap.Config.ARGB_8888, true);
                                // Rebuilds the scaled copy with the same divisor, so a later
                                // cancel or preview in other panels starts from the committed
                                // image.
                                activity.bitmapscaled = Bitmap.createScaledBitmap(activity.bitmap, activity.bitmap.getWidth() / activity.scaled, activity.bitmap.getHeight() / activity.scaled, true);
                            }

                            activity.show_fragmentbottom();

                            activity.invalidateOptionsMenu();

                            break;
                    }

                }

                // Drops this task's reference to the large result; the activity keeps its own
                // copies.
                bitmapblur = null;

            } catch (Exception e) {
                new ClsError().add_error(activity, "ImageEditorBlur", "inizialize_blur", e.getMessage());
            }

        }
    }
}

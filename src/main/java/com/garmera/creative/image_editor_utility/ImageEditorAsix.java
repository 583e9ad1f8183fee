/*
 * Lets the user rotate the image being edited in ImageEditorActivity by quarter turns and mirror
 * it on either axis, previewing on the scaled bitmap and writing the result into the full bitmap
 * on save. The click handlers only change the shared asixrotate and reflection fields, then start
 * an inizialize_asix task if none is running. The task copies those fields, renders the transform
 * off the UI thread, and in onPostExecute either starts another pass when the fields changed
 * meanwhile or carries out a cancel or save recorded in userclick. The running flag keeps at most
 * one task in flight at a time, so a cancel or save pressed during a render is handled when that
 * render finishes.
 */
package com.garmera.creative.image_editor_utility;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.image_editor.ImageEditorActivity;

public class ImageEditorAsix extends Fragment {

    /**
     * Set in onCreateView; every handler and task reaches the shared bitmaps, image view and
     * progress view through it.
     */
    private ImageEditorActivity activity;

    /**
     * Rotation in degrees; the handlers keep it to 0, 90, 180, -90 or -180.
     */
    private int asixrotate;
    /**
     * Scale factor for the horizontal axis, 1 or -1, where -1 mirrors the image.
     */
    private int asixreflectionhorizontal;
    private int asixreflectionvertical;
    /**
     * True from the moment a task is constructed until the chain of tasks settles; click handlers
     * check it so two renders never run together.
     */
    private boolean running;
    /**
     * 0 means no pending action, 1 cancel, 2 save; nothing in this class resets it to 0, so once
     * set, every later task result goes to the cancel or save branch.
     */
    private int userclick;

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        try {
            final View view = layoutinflater.inflate(R.layout.image_editor_axis, viewgroup, false);
            activity = (ImageEditorActivity) getActivity();

            TextView textviewrotateleft = view.findViewById(R.id.textview_rotate_left);
            TextView textviewrotateright = view.findViewById(R.id.textview_rotate_right);
            TextView textviewreflectionhorizontal = view.findViewById(R.id.textview_reflection_horizontal);
            TextView textviewreflectionvertical = view.findViewById(R.id.textview_reflection_vertical);
            ImageView buttoncancel = view.findViewById(R.id.button_cancel);
            ImageView buttonsave = view.findViewById(R.id.button_save);

            int color;
            // The tint follows the night mode setting so the icons match the current text colour.
            ClsSettings clssettings = new ClsSettings(activity);
            if (clssettings.get_nightmode()) {color = getResources().getColor(R.color.dark_text_color_primary);}
            else {color = getResources().getColor(R.color.text_color_primary);}

            // getCompoundDrawablesRelative returns four slots and unused ones are null, hence the
            // null checks.
            for (Drawable drawable : textviewrotateleft.getCompoundDrawablesRelative()) {
                if (drawable != null) {drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);}
            }
            for (Drawable drawable : textviewrotateright.getCompoundDrawablesRelative()) {
                if (drawable != null) {drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);}
            }
            for (Drawable drawable : textviewreflectionhorizontal.getCompoundDrawablesRelative()) {
                if (drawable != null) {drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);}
            }
            for (Drawable drawable : textviewreflectionvertical.getCompoundDrawablesRelative()) {
                if (drawable != null) {drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);}
            }
            buttoncancel.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            buttonsave.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            // Each new view starts from the identity transform: no rotation and scale 1 on both
            // axes.
            asixrotate = 0;
            asixreflectionhorizontal = 1;
            asixreflectionvertical = 1;
            running = false;
            userclick = 0;


            textviewrotateleft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Rotating left steps 0, -90, -180, 90, 0; 180 goes to 90 because 180 and
                        // -180 are the same turn, e.g. 180 minus 90 is 90.
                        switch (asixrotate) {
                            case 0:
                                asixrotate = -90;
                                break;

                            case -90:
                                asixrotate = -180;
                                break;

                            case -180:
                                asixrotate = 90;
                                break;

                            case 90:
                                asixrotate = 0;
                                break;

                            case 180:
                                asixrotate = 90;
                                break;

                            default:
                                asixrotate = -90;
                        }

                        // While a task is running only the fields change; that task sees the
                        // mismatch in onPostExecute and renders again, so the latest click is not
                        // lost.
                        if (!running) {new inizialize_asix(true).execute();}
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorAsix", "onClick", e.getMessage());
                    }
                }
            });

            textviewrotateright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Rotating right steps 0, 90, 180, -90, 0; -180 goes to -90, since -180
                        // plus 90 is -90.
                        switch (asixrotate) {
                            case 0:
                                asixrotate = 90;
                                break;

                            case 90:
                                asixrotate = 180;
                                break;

                            case 180:
                                asixrotate = -90;
                                break;

                            case -90:
                                asixrotate = 0;
                                break;

                            case -180:
                                asixrotate = -90;
                                break;

                            default:
                                asixrotate = 90;
                        }

                        if (!running) {new inizialize_asix(true).execute();}
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorAsix", "onClick", e.getMessage());
                    }
                }
            });

            textviewreflectionhorizontal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Toggles between 1 and -1; any other value falls back to 1, no mirroring.
                        switch (asixreflectionhorizontal) {
                            case -1:
                                asixreflectionhorizontal = 1;
                                break;

                            case 1:
                                asixreflectionhorizontal = -1;
                                break;

                            default:
                                asixreflectionhorizontal = 1;
                        }

                        if (!running) {new inizialize_asix(true).execute();}
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorAsix", "onClick", e.getMessage());
                    }
                }
            });

            textviewreflectionvertical.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        switch (asixreflectionvertical) {
                            case -1:
                                asixreflectionvertical = 1;
                                break;

                            case 1:
                                asixreflectionvertical = -1;
                                break;

                            default:
                                asixreflectionvertical = 1;
                        }

                        if (!running) {new inizialize_asix(true).execute();}
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorAsix", "onClick", e.getMessage());
                    }
                }
            });

            buttoncancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // If a render is running, execute_click does nothing now and the running
                        // task's onPostExecute performs the cancel.
                        userclick = 1;
                        execute_click();
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorAsix", "onClick", e.getMessage());
                    }
                }
            });

            buttonsave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        userclick = 2;
                        execute_click();
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorAsix", "onClick", e.getMessage());
                    }
                }
            });

            return view;
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorAsix", "onCreateView", e.getMessage());
            return null;
        }
    }

    private void execute_click(){
        try {
            // When idle the action happens at once; otherwise the current task picks up userclick
            // when it finishes.
            if (!running) {
                switch (userclick){
                    case 1:
                        activity.imageview.setImageBitmap(activity.bitmapscaled);
                        activity.show_fragmentbottom();
                        break;

                    case 2:
                        // Saving needs a full-resolution render, so the task is built with thumb
                        // false.
                        new inizialize_asix(false).execute();
                        break;
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorAsix", "execute_click", e.getMessage());
        }
    }

    /**
     * The constructor runs on the calling UI thread and takes a snapshot of the fields;
     * doInBackground builds the transformed bitmap; onPostExecute decides what runs next.
     */
    private class inizialize_asix extends AsyncTask<Void, Integer, Void> {

        private String error;
        private boolean thumb;

        private int rotate, reflectionhorizontal, reflectionvertical;
        private Bitmap bitmapasix;


        private inizialize_asix(boolean thumb){
            try {
                // Set here, before execute, so a click arriving before the background work starts
                // already sees a task in flight.
                running = true;
                this.thumb = thumb;
                // The progress view is shown only for full-size renders; previews on the scaled
                // bitmap skip it.
                if (!thumb) {activity.circularprogressview.setVisibility(View.VISIBLE);}

                // Copies of the fields keep later clicks from altering this render and let
                // onPostExecute check whether the state moved on.
                rotate = asixrotate;
                reflectionhorizontal = asixreflectionhorizontal;
                reflectionvertical = asixreflectionvertical;
            }
            catch (Exception e) {
                error = e.getMessage();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Bitmap bitmaptoedit;
                // Previews work on a copy of the scaled bitmap and saves on a copy of the full
                // bitmap, both in ARGB_8888.
                if (thumb){bitmaptoedit = activity.bitmapscaled.copy(Bitmap.Config.ARGB_8888, true);}
                else {bitmaptoedit = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);}

                Matrix matrix = new Matrix();
                // preRotate then preScale yields rotate times scale, so points are scaled first
                // and then rotated.
                matrix.preRotate(rotate);

                // At plus or minus 90 degrees rotation swaps the axes, so the factors are swapped
                // to keep a horizontal flip horizontal on screen; e.g. rotate 90 with horizontal
                // -1 uses preScale(1, -1): (x, y) becomes (x, -y), then rotates to (y, x), the
                // same as rotating to (-y, x) and then mirroring x.
                if (rotate == 90 || rotate == -90) {matrix.preScale(reflectionvertical, reflectionhorizontal);}
                else {matrix.preScale(reflectionhorizontal, reflectionvertical);}

                // The filter flag smooths resampling; for a quarter turn the result has width and
                // height swapped.
                bitmapasix = Bitmap.createBitmap(bitmaptoedit, 0, 0, bitmaptoedit.getWidth(), bitmaptoedit.getHeight(), matrix, true);
            }
            catch (Exception e) {
                error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                // On failure the error is logged and running is cleared, so the next click can
                // start a fresh task.
                if (error != null) {new ClsError().add_error(activity, "ImageEditorAsix", "inizialize_asix", error); running = false;}
                else {
                    // A plain preview: show the result, then either stop or render again with the
                    // newest settings.
                    if (userclick == 0) {
                        if (bitmapasix != null) {activity.imageview.setImageBitmap(bitmapasix);}

                        // All three snapshot values still match the fields, so nothing changed
                        // during the render and the chain ends here.
                        if (rotate == asixrotate && reflectionhorizontal == asixreflectionhorizontal && reflectionvertical == asixreflectionvertical) {
                            running = false;
                        }
                        else {new inizialize_asix(true).execute();}
                    }
                    else {
                        // Cancel or save was pressed while this task ran; running stays true so
                        // further clicks cannot start another task.
                        switch (userclick) {
                            case 1:
                                activity.imageview.setImageBitmap(activity.bitmapscaled);
                                activity.show_fragmentbottom();
                                break;

                            case 2:
                                if (bitmapasix != null) {activity.imageview.setImageBitmap(bitmapasix);}

                                // A preview task cannot finish a save, so a full-resolution pass
                                // is chained; it reaches the else branch next time.
                                if (thumb) {new inizialize_asix(false).execute();}
                                else {
                                    // The current full bitmap is kept as the undo copy before it
                                    // is replaced.
                                    activity.bitmapundo = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                    if (bitmapasix != null) {
                                        // The new full bitmap is stored, the scaled version is
                                        // rebuilt from it, and that scaled version is displayed.
                                        activity.bitmap = bitmapasix.copy(Bitmap.Config.ARGB_8888, true);
                                        activity.inizialize_scaled();
                                        activity.imageview.setImageBitmap(activity.bitmapscaled);
                                    }
                                    activity.show_fragmentbottom();

                                    // Asks the activity to rebuild its options menu now that the
                                    // image has changed.
                                    activity.invalidateOptionsMenu();
                                }
                                break;
                        }
                    }
                }

                // Releases this task's reference to the rendered bitmap.
                bitmapasix = null;
            }
            catch (Exception e) {
                new ClsError().add_error(activity, "ImageEditorAsix", "inizialize_asix", e.getMessage());
            }

            activity.circularprogressview.setVisibility(View.GONE);
        }
    }
}

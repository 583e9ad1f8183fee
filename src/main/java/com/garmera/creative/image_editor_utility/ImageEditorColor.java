/*
 * Lets the user lay a translucent color or gradient over the image being edited, first as a
 * preview and then, on save, at full size. Eight radio buttons set colorclick. The no-color and
 * preset options start a background render at once, while the custom option opens the ColorPicker
 * activity, and onResume reads its gradient and colors back. Each render is an inizialize_color
 * task that works on the host activity's scaled bitmap for previews or on its full bitmap for
 * saving, and the running flag lets only one task run at a time. Cancel and save set userclick,
 * which execute_click acts on when idle and the finishing task picks up otherwise.
 */
package com.garmera.creative.image_editor_utility;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.cls.ClsColorPicker;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsPremium;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.garmera.creative.utility.ColorPicker;

/**
 * Fragment hosted by ImageEditorActivity, whose imageview, bitmap, bitmapscaled, bitmapundo,
 * scaled and circularprogressview it reads and writes directly.
 */
public class ImageEditorColor extends Fragment {

    private ImageEditorActivity activity;
    /**
     * True from the moment a render task is constructed until a task ends without handing off to
     * another; clicks check it so at most one task runs, and a changed selection is rendered by
     * the finishing task instead.
     */
    private boolean running;
    // 0: none, 1: cancel, 2: save
    private int userclick;
    // 1: no color, 2-7: preset colors, 8: custom color from the picker
    private int colorclick;
    /**
     * Settings passed to and read back from the ColorPicker activity; reset on creation, before
     * each launch, after its result is read and on destroy.
     */
    private ClsColorPicker colorpicker;
    /**
     * Gradient type taken from the picker, 0 to 4 as listed in the render task; starts at 0, a
     * flat fill.
     */
    private int gradient;
    /**
     * Share of the image the gradient spans, in percent; it stays at 50 here, so linear gradients
     * run across the whole side and the radial radius is half the longer side. 0 and 100 give a
     * flat colorend or colorstart.
     */
    private int gradientpercent;
    /**
     * Gradient start and end colors, both the default translucent black until the picker returns
     * others; a flat fill uses colorstart alone.
     */
    private int colorstart;
    private int colorend;
    /**
     * Set once the picker's result has been read in onResume, so later resumes without a new
     * picker launch neither re-read it nor render again.
     */
    private boolean colorresumed;

    /**
     * Default overlay: black with alpha 0x66, about 40 percent opacity.
     */
    private static final String TEXTDEFAULTCOLOR = "#66000000";
    /**
     * Alpha prefix that get_color puts in front of each preset's RGB digits.
     */
    private static final String COLORTRASPARENCY = "#66";

    /**
     * Inflates the layout, tints the two action icons for the theme, resets all state, then wires
     * the eight color buttons and the cancel and save buttons. On any failure the error is logged
     * and null is returned, so no view is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            View root = inflater.inflate(R.layout.image_editor_color, container, false);

            activity = (ImageEditorActivity)getActivity();

            colorpicker = new ClsColorPicker(activity);
            colorpicker.reset();

            RadioButton radiobutton1 = root.findViewById(R.id.radiobutton_color_1);
            RadioButton radiobutton2 = root.findViewById(R.id.radiobutton_color_2);
            RadioButton radiobutton3 = root.findViewById(R.id.radiobutton_color_3);
            RadioButton radiobutton4 = root.findViewById(R.id.radiobutton_color_4);
            RadioButton radiobutton5 = root.findViewById(R.id.radiobutton_color_5);
            RadioButton radiobutton6 = root.findViewById(R.id.radiobutton_color_6);
            RadioButton radiobutton7 = root.findViewById(R.id.radiobutton_color_7);
            RadioButton radiobutton8 = root.findViewById(R.id.radiobutton_color_8);
            ImageView buttoncancel = root.findViewById(R.id.button_cancel);
            ImageView buttonsave = root.findViewById(R.id.button_save);

            // Icons take the theme's primary text color; SRC_ATOP keeps each icon's shape and
            // replaces its color.
            if (new ClsSettings(activity).get_nightmode()) {
                buttoncancel.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                buttonsave.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
            }
            else {
                buttoncancel.setColorFilter(getResources().getColor(R.color.text_color_primary), PorterDuff.Mode.SRC_ATOP);
                buttonsave.setColorFilter(getResources().getColor(R.color.text_color_primary), PorterDuff.Mode.SRC_ATOP);
            }

            // Initial state: flat gradient, half span, default translucent black at both ends, no
            // button pressed, no color chosen, no task running.
            gradient = 0;
            gradientpercent = 50;
            colorstart = Color.parseColor(TEXTDEFAULTCOLOR);
            colorend = Color.parseColor(TEXTDEFAULTCOLOR);
            colorresumed = false;
            running = false;
            userclick = 0;
            colorclick = 0;

            // Buttons 1 to 7 only set the selection and start a preview. If a render is already
            // running, its onPostExecute sees colorclick differ from its own position and starts
            // the next one, so rapid clicks end on the last choice.
            radiobutton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        colorclick = 1;
                        if (!running) new inizialize_color(true).execute();
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorColor", "onClick", e.getMessage());
                    }

                }
            });

            radiobutton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        colorclick = 2;
                        if (!running) new inizialize_color(true).execute();
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorColor", "onClick", e.getMessage());
                    }

                }
            });

            radiobutton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        colorclick = 3;
                        if (!running) new inizialize_color(true).execute();
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorColor", "onClick", e.getMessage());
                    }

                }
            });

            radiobutton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        colorclick = 4;
                        if (!running) new inizialize_color(true).execute();
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorColor", "onClick", e.getMessage());
                    }

                }
            });

            radiobutton5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        colorclick = 5;
                        if (!running) new inizialize_color(true).execute();
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorColor", "onClick", e.getMessage());
                    }

                }
            });

            radiobutton6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        colorclick = 6;
                        if (!running) new inizialize_color(true).execute();
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorColor", "onClick", e.getMessage());
                    }

                }
            });

            radiobutton7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        colorclick = 7;
                        if (!running) new inizialize_color(true).execute();
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorColor", "onClick", e.getMessage());
                    }

                }
            });

            // Custom color: loads the current gradient and both colors into the picker, clears
            // colorresumed and opens ColorPicker; rendering waits for onResume once that activity
            // closes.
            radiobutton8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        colorclick = 8;
                        colorpicker.reset();
                        colorpicker.set_alphaslider(true);
                        colorpicker.set_gradientlayout(true);
                        colorpicker.set_gradient(gradient);
                        colorpicker.set_colorstart(colorstart);
                        colorpicker.set_colorend(colorend);
                        colorresumed = false;
                        Intent intent = new Intent(activity, ColorPicker.class);
                        startActivity(intent);
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorColor", "onClick", e.getMessage());
                    }

                }
            });

            // Cancel takes effect at once when idle; while a render runs, the finishing task reads
            // userclick 1 and restores the preview itself.
            buttoncancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        userclick = 1;
                        execute_click();
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorColor", "onClick", e.getMessage());
                    }

                }
            });

            buttonsave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Saving needs silver premium; otherwise a themed dialog offers the in-app
                        // purchase screen or dismissal, and nothing is rendered.
                        if (new ClsPremium(activity).get_silver()) {
                            userclick = 2;
                            execute_click();
                        }
                        else {
                            AlertDialog.Builder builderpurchase;

                            if (new ClsSettings(activity).get_nightmode()) builderpurchase = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Dark);
                            else builderpurchase = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
                            
                            builderpurchase.setTitle(getResources().getString(R.string.premium));
                            builderpurchase.setMessage(getResources().getString(R.string.purchase_limit));
                            builderpurchase.setPositiveButton(getResources().getString(R.string.purchase), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    try {
                                        Intent intent = new Intent(activity, InAppBillingActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                    catch (Exception e) {
                                        new ClsError().add_error(activity, "ImageEditorColor", "onClick", e.getMessage());
                                    }

                                }
                            });
                            builderpurchase.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    try {
                                        dialog.dismiss();
                                    }
                                    catch (Exception e) {
                                        new ClsError().add_error(activity, "ImageEditorColor", "onClick", e.getMessage());
                                    }

                                }
                            });
                            builderpurchase.show();
                        }
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ImageEditorColor", "onClick", e.getMessage());
                    }

                }
            });

            return root;

        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorColor", "onCreateView", e.getMessage());
            return null;
        }

    }

    /**
     * Resets the picker's settings once more as the fragment goes away.
     */
    @Override
    public void onDestroy() {

        try {
            colorpicker.reset();
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorColor", "onDestroy", e.getMessage());
        }

        super.onDestroy();

    }

    /**
     * Runs on every resume, including the first. Only when the custom option was chosen and its
     * result not yet read does it copy the gradient and both colors from the picker, reset the
     * picker and start a preview.
     */
    @Override
    public void onResume() {

        try {

            if (colorclick == 8) {
                if (!colorresumed) {
                    gradient = colorpicker.get_gradient();
                    colorstart = colorpicker.get_colorstart();
                    colorend = colorpicker.get_colorend();
                    colorresumed = true;
                    colorpicker.reset();
                    if (!running) new inizialize_color(true).execute();
                }
            }

        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorColor", "onResume", e.getMessage());
        }

        super.onResume();

    }

    /**
     * Acts on userclick only when no render is running. Save starts a full-size render whose
     * onPostExecute commits the result, and cancel puts the untouched scaled bitmap back in the
     * image view and returns to the bottom fragment. While a render runs, nothing happens here and
     * that task's onPostExecute handles userclick.
     */
    private void execute_click() {

        try {

            if (!running) {

                switch (userclick) {

                    case 2:

                        new inizialize_color(false).execute();

                        break;

                    case 1:

                        activity.imageview.setImageBitmap(activity.bitmapscaled);
                        activity.show_fragmentbottom();

                        break;

                }

            }

        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorColor", "execute_click", e.getMessage());
        }

    }

    /**
     * Builds a translucent preset for positions 2 to 7. It reads the color resource as a string,
     * upper-cases it, strips the "#FF" alpha prefix and puts COLORTRASPARENCY in front; for
     * example "#ffaabbcc" becomes "#FFAABBCC", then "AABBCC", then "#66AABBCC". Any other position
     * returns an empty string.
     */
    private String get_color(int color) {

        String colorreturn = "";

        try {

            switch (color) {

                case 2:

                    colorreturn = COLORTRASPARENCY + getResources().getString(R.color.red_400).toUpperCase().replace("#FF", "");

                    break;

                case 3:

                    colorreturn = COLORTRASPARENCY + getResources().getString(R.color.blu_400).toUpperCase().replace("#FF", "");

                    break;

                case 4:

                    colorreturn = COLORTRASPARENCY + getResources().getString(R.color.green_400).toUpperCase().replace("#FF", "");

                    break;

                case 5:

                    colorreturn = COLORTRASPARENCY + getResources().getString(R.color.teal_400).toUpperCase().replace("#FF", "");

                    break;

                case 6:

                    colorreturn = COLORTRASPARENCY + getResources().getString(R.color.purple_400).toUpperCase().replace("#FF", "");

                    break;

                case 7:

                    colorreturn = COLORTRASPARENCY + getResources().getString(R.color.pink_400).toUpperCase().replace("#FF", "");

                    break;

            }

        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ImageEditorColor", "onCreateView", e.getMessage());
        }

        return colorreturn;

    }

    /**
     * Background render of the overlay. The constructor runs on the calling thread, sets running
     * and captures colorclick as position; doInBackground draws into bitmapcolor; onPostExecute
     * shows or commits the result according to userclick and decides whether another render
     * follows.
     */
    private class inizialize_color extends AsyncTask<Void, Integer, Void> {

        /**
         * Rendered result, cleared at the end of onPostExecute.
         */
        private Bitmap bitmapcolor;
        /**
         * True renders from the scaled preview bitmap, false from the full bitmap for saving.
         */
        private boolean thumb;
        /**
         * Message of an exception caught in the constructor or doInBackground, logged in
         * onPostExecute.
         */
        private String error;
        /**
         * Selection this task renders, compared with colorclick afterwards to detect a newer
         * choice.
         */
        private int position;

        public inizialize_color(boolean thumb) {

            try {

                running = true;

                this.thumb = thumb;

                // Only full-size renders show the progress spinner; previews run without it.
                if (!thumb) activity.circularprogressview.setVisibility(View.VISIBLE);

                position = colorclick;

            }
            catch (Exception e) {
                error = e.getMessage();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // Position 1 (no color) and 0 (save before any choice) skip drawing and yield a
                // plain copy of the source.
                if (position > 1) {

                    Bitmap bitmap;

                    // The source is copied to a mutable ARGB_8888 bitmap and drawn onto a new
                    // blank one of the same size, so the overlay is painted without touching the
                    // activity's bitmaps.
                    if (thumb) bitmap = activity.bitmapscaled.copy(Bitmap.Config.ARGB_8888, true);
                    else bitmap = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);

                    bitmapcolor = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

                    Paint paint = new Paint();

                    Canvas canvas = new Canvas(bitmapcolor);
                    canvas.drawBitmap(bitmap, 0, 0, paint);

                    int width = canvas.getWidth();
                    int height = canvas.getHeight();

                    if ((position > 1) && (position < 8)) paint.setColor(Color.parseColor(get_color(position)));
                    else if (position == 8) {

                        // Example for a 1081 by 800 image at 50 percent: the horizontal end point
                        // is (1081*50)/100 = 540, times 2 = 1080, so the gradient spans the width
                        // and CLAMP holds colorend beyond it. The radial radius is (50*1081)/100 =
                        // 540 around the center (540, 400).
                        if ((gradientpercent > 0) && (gradientpercent < 100)) {

                            // 0: none, 1: linear horizontal, 2: linear vertical, 3: linear diagonal, 4: radial
                            switch (gradient) {

                                case 0:

                                    paint.setColor(colorstart);

                                    break;

                                case 1:

                                    Shader gradientlinearhorizontal = new LinearGradient(0, 0, (((width * gradientpercent) / 100) * 2), 0, colorstart, colorend, Shader.TileMode.CLAMP);
                                    paint.setShader(gradientlinearhorizontal);

                                    break;

                                case 2:

                                    Shader gradientlinearvertical = new LinearGradient(0, 0, 0, (((height * gradientpercent) / 100) * 2), colorstart, colorend, Shader.TileMode.CLAMP);
                                    paint.setShader(gradientlinearvertical);

                                    break;

                                case 3:

                                    Shader gradientlinearfull = new LinearGradient(0, 0, ((((width * gradientpercent) / 100) * 2)), (((height * gradientpercent) / 100) * 2), colorstart, colorend, Shader.TileMode.CLAMP);
                                    paint.setShader(gradientlinearfull);

                                    break;

                                case 4:

                                    int radius;

                                    if (width >= height) radius = (gradientpercent * width) / 100;
                                    else radius = (gradientpercent * height) / 100;

                                    Shader gradientradial = new RadialGradient((width / 2), (height / 2), radius, colorstart, colorend, Shader.TileMode.CLAMP);
                                    paint.setShader(gradientradial);

                                    break;

                                default:

                                    paint.setColor(colorstart);

                                    break;

                            }

                        }

                        // At either end of the range the switch is skipped and the fill is flat: 0
                        // uses colorend, 100 uses colorstart.
                        if (gradientpercent == 0) paint.setColor(colorend);

                        if (gradientpercent == 100) paint.setColor(colorstart);

                    }

                    // SRC_OVER blends the translucent paint over the drawn image across the whole
                    // canvas.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                    canvas.drawRect(0, 0, width, height, paint);


                }
                else {
                    if (thumb) bitmapcolor = activity.bitmapscaled.copy(Bitmap.Config.ARGB_8888, true);
                    else bitmapcolor = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);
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

                // On error nothing is shown or committed and running is cleared; userclick keeps
                // its value.
                if (error != null) {
                    new ClsError().add_error(activity, "ImageEditorColor", "inizialize_color", error);
                    running = false;
                }
                else {

                    // While the user is still choosing, each finished render is only shown on the
                    // image view; the activity's bitmaps stay unchanged.
                    if (userclick == 0) {

                        if (bitmapcolor != null) activity.imageview.setImageBitmap(bitmapcolor);

                        // the selection changed while rendering: render the new one
                        if (position == colorclick) running = false;
                        else new inizialize_color(true).execute();

                    }
                    else {

                        switch (userclick) {

                            case 2:

                                if (bitmapcolor != null) activity.imageview.setImageBitmap(bitmapcolor);

                                // A save that arrives while a preview is rendering is picked up
                                // here: the preview is shown, then the full-size render starts and
                                // running stays true throughout. Returning keeps the spinner it
                                // shows.
                                if (thumb) {
                                    new inizialize_color(false).execute();
                                    return;
                                }
                                else {

                                    // The current full bitmap is kept as bitmapundo before it is
                                    // replaced.
                                    activity.bitmapundo = activity.bitmap.copy(Bitmap.Config.ARGB_8888,true);

                                    if (bitmapcolor != null) {

                                        activity.bitmap = bitmapcolor.copy(Bitmap.Config.ARGB_8888, true);

                                        // The preview is the full bitmap divided by
                                        // activity.scaled on each side; a 4000 by 3000 image with
                                        // scaled 4 gives 1000 by 750, integer division dropping
                                        // any remainder.
                                        activity.bitmapscaled = Bitmap.createScaledBitmap(activity.bitmap, (activity.bitmap.getWidth() / activity.scaled), (activity.bitmap.getHeight() / activity.scaled), true);

                                    }

                                    // Returns the editor to its bottom fragment and has the
                                    // activity rebuild its options menu.
                                    activity.show_fragmentbottom();
                                    activity.invalidateOptionsMenu();

                                }

                                break;

                            case 1:

                                // Cancel that arrived during a render: the untouched preview
                                // replaces whatever was shown.
                                activity.imageview.setImageBitmap(activity.bitmapscaled);
                                activity.show_fragmentbottom();

                                break;

                        }

                    }

                }

                // Drops the task's reference to the rendered bitmap; after a save the activity
                // holds its own copy.
                bitmapcolor = null;

            }
            catch (Exception e) {
                new ClsError().add_error(activity, "ImageEditorColor", "inizialize_color", e.getMessage());
            }

            // Runs on every path but the hand-off to a full-size render, including errors, so the
            // spinner shown for a full-size render is always hidden once it ends.
            activity.circularprogressview.setVisibility(View.GONE);

        }

    }

}

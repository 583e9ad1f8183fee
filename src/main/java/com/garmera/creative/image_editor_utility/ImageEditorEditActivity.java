/*
 * Turns the editor's slider and option values into an edited bitmap and decides what happens to
 * the result. onCreateView wires a two-tab pager and resets every setting to its neutral value.
 * Each run of the inner inizialize_edit task snapshots the settings, filters a copy of the
 * activity's scaled or full bitmap in a fixed order, and hands the result to post_edit. post_edit
 * then acts on userclick: it shows a preview, restores the scaled bitmap, or commits the edit. The
 * running flag stops inizialize_edit and execute_click from starting work while a pass is in
 * progress, and post_edit starts another preview pass when settings changed during the last one.
 */
package com.garmera.creative.image_editor_utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubFilter;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

import nl.dionsegijn.pixelate.Pixelate;

/**
 * Fragment whose package-visible fields hold the editing state shared by the tab pages, the
 * background task and post_edit.
 */
public class ImageEditorEditActivity extends Fragment {

    private ImageEditorActivity imageeditoractivity;
    /**
     * Settings read by each task snapshot. The values set in onCreateView leave the image
     * unchanged: 9 for contrast, gamma and saturation, 128 for pixelate, 0 for the others, and 1
     * for both reflections. The reflection values are used as matrix scale factors, so 1 keeps an
     * axis and -1 would mirror it.
     */
    int contrastprogress, gammaprogress, brightnessprogress, pixelateprogress, hueprogress, saturationprogress, sepiaprogress, blurprogress, vignetteprogress, embossprogress, colorclick, asixrotate, asixreflectionhorizontal, asixreflectionvertical;
    /**
     * Set true by the task constructor. Cleared only when post_edit finds no pending change in
     * preview mode, or when onPostExecute reports an error.
     */
    private boolean running;
    /**
     * Picks what post_edit does with a finished pass: 0 shows it as a live preview, 1 redisplays
     * the activity's scaled bitmap, and 2 commits the edit. It is public, so it is set from
     * outside this class.
     */
    public int userclick;
    /**
     * Takes the place of the leading #FF of a color resource string in get_convertedcolor, giving
     * the translucent #AARRGGBB value used by the tint overlay.
     */
    private static final String COLORTRASPARENCY = "#66";

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewgroup, Bundle savedInstanceState) {

        View view = null;

        try {

            view = layoutInflater.inflate(R.layout.image_editor_edit_activity, viewgroup, false);

            // The host activity must be an ImageEditorActivity. Its bitmaps, image view and
            // progress view are read and replaced throughout this class.
            imageeditoractivity = (ImageEditorActivity) getActivity();

            TabLayout tablayout = view.findViewById(R.id.tablayout_editoredit);

            tablayout.addTab(tablayout.newTab().setText(imageeditoractivity.getResources().getString(R.string.edit)));
            tablayout.addTab(tablayout.newTab().setText(imageeditoractivity.getResources().getString(R.string.other)));
            tablayout.setTabIndicatorFullWidth(false);
            tablayout.setTabGravity(TabLayout.GRAVITY_FILL);

            final ViewPager viewpager = view.findViewById(R.id.viewpager_editoredit);

            // The page count comes from the tabs added just above, so they must be added before
            // the adapter is built.
            final ImageEditorEditTabsAdapter imageeditoredittabsadapter = new ImageEditorEditTabsAdapter(getFragmentManager(), tablayout.getTabCount(), imageeditoractivity, this);

            viewpager.setAdapter(imageeditoredittabsadapter);

            // This listener and the tab listener below keep the pager and the tabs in step in both
            // directions: a swipe selects the tab, and a tab tap moves the pager.
            viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tablayout));

            tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    try {

                        viewpager.setCurrentItem(tab.getPosition());

                    } catch (Exception e) {
                        new ClsError().add_error(imageeditoractivity, "ImageEditorEditActivity", "onTabSelected", e.getMessage(), 2,true, imageeditoractivity.activitystatus);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // Every setting is reset to its neutral value each time the view is created, so a new
            // view starts with no pending edit.
            contrastprogress = 9;
            gammaprogress = 9;
            brightnessprogress = 0;
            pixelateprogress = 128;
            hueprogress = 0;
            saturationprogress = 9;
            sepiaprogress = 0;
            blurprogress = 0;
            vignetteprogress = 0;
            embossprogress = 0;
            colorclick = 0;
            asixrotate = 0;
            asixreflectionhorizontal = 1;
            asixreflectionvertical = 1;
            running = false;
            userclick = 0;

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEditActivity", "onCreateView", e.getMessage(), 0,true, imageeditoractivity.activitystatus);
            return null;
        }

        return view;
    }

    /**
     * Does nothing while a pass is running. In that case post_edit reads userclick when the pass
     * finishes, so the click still takes effect. Value 1 drops the preview; value 2 starts a
     * full-size pass that post_edit commits.
     */
    public void execute_click() {

        try {

            if (!running) {

                switch (userclick) {

                    case 1:
                        imageeditoractivity.imageview.setImageBitmap(imageeditoractivity.bitmapscaled);
                        imageeditoractivity.show_fragmentbottom();
                    break;

                    case 2:
                        inizialize_edit(false);
                    break;
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEditActivity", "execute_click", e.getMessage(), 2,true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Maps color options 1 to 13 to a translucent hex string. It upper-cases the resource value,
     * strips #FF and prefixes COLORTRASPARENCY; for example, #FFAABBCC becomes #66AABBCC. Any
     * other option returns the initial empty string.
     */
    private String get_convertedcolor(int color) {

        String colorconverted = "";

        try {

            switch (color) {

                case 1:
                    colorconverted = COLORTRASPARENCY + getResources().getString(R.color.red_400).toUpperCase().replace("#FF","");
                break;

                case 2:
                    colorconverted = COLORTRASPARENCY + getResources().getString(R.color.orange_400).toUpperCase().replace("#FF","");
                break;

                case 3:
                    colorconverted = COLORTRASPARENCY + getResources().getString(R.color.yellow_400).toUpperCase().replace("#FF","");
                break;

                case 4:
                    colorconverted = COLORTRASPARENCY + getResources().getString(R.color.light_green_400).toUpperCase().replace("#FF","");
                break;

                case 5:
                    colorconverted = COLORTRASPARENCY + getResources().getString(R.color.green_400).toUpperCase().replace("#FF","");
                break;

                case 6:
                    colorconverted = COLORTRASPARENCY + getResources().getString(R.color.teal_400).toUpperCase().replace("#FF","");
                break;

                case 7:
                    colorconverted = COLORTRASPARENCY + getResources().getString(R.color.cyan_400).toUpperCase().replace("#FF","");
                break;

                case 8:
                    colorconverted = COLORTRASPARENCY + getResources().getString(R.color.light_blu_400).toUpperCase().replace("#FF","");
                break;

                case 9:
                    colorconverted = COLORTRASPARENCY + getResources().getString(R.color.blu_400).toUpperCase().replace("#FF","");
                break;

                case 10:
                    colorconverted = COLORTRASPARENCY + getResources().getString(R.color.indingo_400).toUpperCase().replace("#FF","");
                break;

                case 11:
                    colorconverted = COLORTRASPARENCY + getResources().getString(R.color.deep_purple_400).toUpperCase().replace("#FF","");
                break;

                case 12:
                    colorconverted = COLORTRASPARENCY + getResources().getString(R.color.purple_400).toUpperCase().replace("#FF","");
                break;

                case 13:
                    colorconverted = COLORTRASPARENCY + getResources().getString(R.color.pink_400).toUpperCase().replace("#FF","");
                break;
            }

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEditActivity", "get_convertedcolor", e.getMessage(), 0,true, imageeditoractivity.activitystatus);
        }

        return colorconverted;
    }

    /**
     * Starts a pass on the scaled bitmap when thumb is true, or on the full bitmap otherwise, but
     * only if no pass is running.
     */
    void inizialize_edit(boolean thumb) {

        try {

            if (!running) {
                new inizialize_edit(thumb).execute();
            }

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEditActivity", "inizialize_edit", e.getMessage(), 0,true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Receives a pass's result together with the settings snapshot that produced it. Comparing
     * that snapshot with the current fields shows whether a control moved while the pass was
     * running.
     */
    private void post_edit(Bitmap bitmapedit, boolean thumb, int contrast, int gamma, int brightness, int pixelate, int hue, int saturation, int sepia, int blur, int vignette, int emboss, int color, int rotate, int reflectionhorizontal, int reflectionvertical) {

        try {

            imageeditoractivity.circularprogressview.setVisibility(View.GONE);

            switch (userclick) {

                case 0:

                    imageeditoractivity.imageview.setImageBitmap(bitmapedit);

                    // If any setting differs from the snapshot, the preview just shown is already
                    // stale, so another preview pass starts with the new values. The new task's
                    // constructor keeps running true.
                    if (contrast != contrastprogress || gamma != gammaprogress || brightness != brightnessprogress || pixelate != pixelateprogress || hue != hueprogress || saturation != saturationprogress || sepia != sepiaprogress || blur != blurprogress || vignette != vignetteprogress || emboss != embossprogress || color != colorclick || rotate != asixrotate || reflectionhorizontal != asixreflectionhorizontal || reflectionvertical != asixreflectionvertical) {
                        new inizialize_edit(true).execute();
                    } else {
                        running = false;
                    }

                break;

                // Discards the preview by showing the activity's last committed scaled bitmap
                // again.
                case 1:
                    imageeditoractivity.imageview.setImageBitmap(imageeditoractivity.bitmapscaled);
                    imageeditoractivity.show_fragmentbottom();
                break;

                case 2:

                    // A preview result is shown right away, and then the full-size pass that will
                    // be committed is started.
                    if (thumb) {
                        imageeditoractivity.imageview.setImageBitmap(bitmapedit);
                        new inizialize_edit(false).execute();
                    } else {
                        // The undo copy is taken from the old full bitmap before that bitmap is
                        // replaced. The edited result is copied too, so later passes start from
                        // the committed image.
                        imageeditoractivity.bitmapundo = imageeditoractivity.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        imageeditoractivity.bitmap = bitmapedit.copy(Bitmap.Config.ARGB_8888, true);
                        // Integer division by scaled: for example, a 4000x3000 bitmap with scaled
                        // 4 gives a 1000x750 preview bitmap.
                        imageeditoractivity.bitmapscaled = Bitmap.createScaledBitmap(imageeditoractivity.bitmap, imageeditoractivity.bitmap.getWidth()/imageeditoractivity.scaled, imageeditoractivity.bitmap.getHeight()/imageeditoractivity.scaled, true);
                        imageeditoractivity.imageview.setImageBitmap(imageeditoractivity.bitmapscaled);
                        imageeditoractivity.show_fragmentbottom();
                    }

                break;
            }

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEditActivity", "post_edit", e.getMessage(), 0,true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Background pass that applies every non-neutral setting to a copy of one of the activity's
     * bitmaps. Failures are stored in error rather than thrown, and onPostExecute reports them.
     */
    public class inizialize_edit extends AsyncTask<Void, Integer, Void> {

        private Bitmap bitmapedit;
        private boolean thumb;
        private int contrast, gamma, brightness, pixelate, hue, saturation, sepia, blur, vignette, emboss, color, rotate, reflectionhorizontal, reflectionvertical;
        private String error;

        /**
         * Runs on the thread that creates the task. It marks the fragment busy and copies every
         * setting, so that changes made during processing don't affect this pass and can be
         * detected later by post_edit. The progress view is shown only for full-size passes.
         */
        inizialize_edit(boolean Thumb) {

            try {

                running = true;

                thumb = Thumb;

                if (!thumb) {
                    imageeditoractivity.circularprogressview.setVisibility(View.VISIBLE);
                }

                contrast = contrastprogress;
                gamma = gammaprogress;
                brightness = brightnessprogress;
                pixelate = pixelateprogress;
                hue = hueprogress;
                saturation = saturationprogress;
                sepia = sepiaprogress;
                blur = blurprogress;
                vignette = vignetteprogress;
                emboss = embossprogress;
                color = colorclick;
                rotate = asixrotate;
                reflectionhorizontal = asixreflectionhorizontal;
                reflectionvertical = asixreflectionvertical;

            } catch (Exception e) {
                error = e.getMessage();
            }
        }

        /**
         * Applies the steps in a fixed order: contrast, gamma, brightness, hue, saturation, sepia,
         * blur, vignette, emboss, color tint, rotation and reflection, then pixelate. Filter steps
         * are called on bitmapedit without using a return value. GPUImage steps replace bitmapedit
         * with the bitmap that getBitmapWithFilterApplied returns.
         */
        @Override
        protected Void doInBackground(Void... rmv) {

            try {

                // The source is copied, so the activity's own bitmaps are never filtered directly.
                if (thumb) {
                    bitmapedit = imageeditoractivity.bitmapscaled.copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    bitmapedit = imageeditoractivity.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                // Contrast 9 converts to a factor of 1.0, so the step is skipped at the neutral
                // value.
                if (contrast != 9) {

                    Filter myFilter = new Filter();
                    myFilter.addSubFilter(new ContrastSubFilter(get_convertedcontrast(contrast)));
                    myFilter.processFilter(bitmapedit);
                }

                if (gamma != 9) {

                    Bitmap bitmapgamma = bitmapedit.copy(Bitmap.Config.ARGB_8888, true);
                    GPUImage gpuimagegamma = new GPUImage(imageeditoractivity);
                    gpuimagegamma.setImage(bitmapgamma);
                    // Slider value to gamma: (gamma + 1) / 10, so 4 gives 0.5 and the neutral 9
                    // would give 1.0.
                    gpuimagegamma.setFilter(new GPUImageGammaFilter(((gamma + 1) / 10.0f)));

                    bitmapedit = gpuimagegamma.getBitmapWithFilterApplied();
                }

                if (brightness != 0) {

                    Filter myFilter = new Filter();

                    myFilter.addSubFilter(new BrightnessSubFilter(brightness));
                    myFilter.processFilter(bitmapedit);
                }

                // Hue is passed to the filter unscaled; 0 skips the step.
                if (hue > 0) {

                    Bitmap bitmaphue = bitmapedit.copy(Bitmap.Config.ARGB_8888, true);
                    GPUImage gpuimagehue = new GPUImage(imageeditoractivity);
                    gpuimagehue.setImage(bitmaphue);
                    gpuimagehue.setFilter(new GPUImageHueFilter(hue));
                    bitmapedit = gpuimagehue.getBitmapWithFilterApplied();
                }

                // As with contrast, saturation 9 converts to 1.0 and is skipped.
                if (saturation != 9) {

                    Filter myFilter = new Filter();
                    myFilter.addSubFilter(new SaturationSubFilter(get_convertedsaturation(saturation)));
                    myFilter.processFilter(bitmapedit);
                }

                if (sepia > 0) {

                    Bitmap bitmapsepia = bitmapedit.copy(Bitmap.Config.ARGB_8888, true);
                    GPUImage gpuisepia = new GPUImage(imageeditoractivity);
                    gpuisepia.setImage(bitmapsepia);
                    // Sepia intensity is the slider value divided by 10, so 5 gives 0.5.
                    gpuisepia.setFilter(new GPUImageSepiaToneFilter((sepia/10.0f)));
                    bitmapedit = gpuisepia.getBitmapWithFilterApplied();
                }

                if (blur > 0) {

                    Bitmap workingbitmap, blurbitmap;

                    // A full-size image is shrunk by the activity's scaled factor before blurring.
                    // The radius, measured in pixels of the blurred bitmap, then covers the same
                    // share of the image as in a preview pass.
                    if (thumb) {
                        workingbitmap = bitmapedit.copy(Bitmap.Config.ARGB_8888, true);
                    } else {
                        workingbitmap = Bitmap.createScaledBitmap(bitmapedit, bitmapedit.getWidth()/imageeditoractivity.scaled, bitmapedit.getHeight()/imageeditoractivity.scaled, true);
                    }

                    // The output bitmap matches the size of the blur input, as the allocation copy
                    // below needs.
                    blurbitmap = Bitmap.createBitmap(workingbitmap);

                    final RenderScript rs = RenderScript.create(imageeditoractivity);
                    final ScriptIntrinsicBlur input = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

                    final Allocation inputAlloc = Allocation.createFromBitmap(rs, workingbitmap);
                    final Allocation outputAlloc = Allocation.createFromBitmap(rs, blurbitmap);

                    // ScriptIntrinsicBlur accepts radii greater than 0 and up to 25. A value
                    // outside that range throws, and the exception ends up in error.
                    input.setRadius(blur);
                    input.setInput(inputAlloc);
                    input.forEach(outputAlloc);
                    outputAlloc.copyTo(blurbitmap);

                    // The RenderScript context and allocations are created and destroyed within
                    // each pass, so none are held between passes.
                    inputAlloc.destroy();
                    outputAlloc.destroy();
                    input.destroy();
                    rs.destroy();

                    // The blurred bitmap is scaled back to bitmapedit's size, which restores full
                    // resolution after the shrink on a full-size pass.
                    bitmapedit = Bitmap.createScaledBitmap(blurbitmap, bitmapedit.getWidth(), bitmapedit.getHeight(), true);
                }

                if (vignette > 0) {

                    Filter myFilter = new Filter();
                    myFilter.addSubFilter(new VignetteSubFilter(imageeditoractivity, vignette));
                    myFilter.processFilter(bitmapedit);
                }

                if (emboss > 0) {

                    Bitmap bitmapemboss = bitmapedit.copy(Bitmap.Config.ARGB_8888, true);
                    GPUImage gpuiemboss = new GPUImage(imageeditoractivity);
                    gpuiemboss.setImage(bitmapemboss);
                    // Emboss strength is the slider value divided by 10.
                    gpuiemboss.setFilter(new GPUImageEmbossFilter((emboss/10.0f)));
                    bitmapedit = gpuiemboss.getBitmapWithFilterApplied();
                }

                if (color > 0) {

                    // The image is redrawn from a copy of itself. A translucent rectangle is then
                    // drawn over it with SRC_OVER, which blends the chosen color over every pixel.
                    Bitmap bitmapcolor = bitmapedit.copy(Bitmap.Config.ARGB_8888, true);

                    Paint paint = new Paint();
                    Canvas canvas = new Canvas(bitmapedit);
                    canvas.drawBitmap(bitmapcolor, 0, 0, paint);
                    // An option outside 1 to 13 yields the empty string from get_convertedcolor,
                    // and parseColor throws on it.
                    paint.setColor(Color.parseColor(get_convertedcolor(color)));
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                }

                // Rotation and reflection always run; with the neutral 0 and 1 values the matrix
                // is the identity.
                Bitmap bitmaprotate = bitmapedit.copy(Bitmap.Config.ARGB_8888, true);

                Matrix matrix = new Matrix();
                matrix.preRotate(rotate);
                // a quarter turn swaps the axes the reflections apply to
                if (rotate == 90 || rotate == -90) {
                    matrix.preScale(reflectionvertical, reflectionhorizontal);
                } else {
                    matrix.preScale(reflectionhorizontal, reflectionvertical);
                }

                // The bitmap is rebuilt through the matrix with filtering on. A quarter turn swaps
                // the width and height of the result.
                bitmapedit = Bitmap.createBitmap(bitmaprotate, 0, 0, bitmaprotate.getWidth(), bitmaprotate.getHeight(), matrix, true);

                // Pixelate produces its result through a listener. That listener, not
                // onPostExecute, calls post_edit for this case.
                if (pixelate < 128) {

                    new Pixelate(bitmapedit)
                        .setDensity(pixelate)
                        .setListener((bmppixelated, density) -> {
                            try {
                                post_edit(bmppixelated, thumb, contrast, gamma, brightness, pixelate, hue, saturation, sepia, blur, vignette, emboss, color, rotate, reflectionhorizontal, reflectionvertical);
                                // Drops the task's reference to its working bitmap once post_edit
                                // has used it.
                                bitmapedit = null;
                            } catch (Exception e) {
                                new ClsError().add_error(imageeditoractivity, "ImageEditorEditActivity", "onPixelated", e.getMessage(), 0,true, imageeditoractivity.activitystatus);
                            }
                        }).make();
                }

            } catch (Exception e) {
                error = e.getMessage();
            }

            return null;
        }

        /**
         * Runs after doInBackground. A stored error clears running and hides the progress view, so
         * a failed pass doesn't leave the editor blocked.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {

                if (error != null) {

                    running = false;
                    imageeditoractivity.circularprogressview.setVisibility(View.GONE);
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEditActivity", "inizialize_edit", error, 0,true, imageeditoractivity.activitystatus);

                } else {

                    // Without pixelation the result is ready here. Otherwise the Pixelate listener
                    // delivers it, so only the progress view is hidden.
                    if (pixelate == 128) {
                        post_edit(bitmapedit, thumb, contrast, gamma, brightness, pixelate, hue, saturation, sepia, blur, vignette, emboss, color, rotate, reflectionhorizontal, reflectionvertical);
                        bitmapedit = null;
                    } else {
                        imageeditoractivity.circularprogressview.setVisibility(View.GONE);
                    }
                }

            } catch (Exception e) {
                new ClsError().add_error(imageeditoractivity, "ImageEditorEditActivity", "inizialize_edit", e.getMessage(), 0,true, imageeditoractivity.activitystatus);
            }
        }
    }

    /**
     * Maps slider 0 to 18 to a factor of (progress + 1) / 10; for example, 4 gives 0.5, 9 gives
     * 1.0 and 14 gives 1.5. Any value outside that range falls back to 1.0.
     */
    private float get_convertedcontrast(int progress) {

        float convertedprogress = 1.0f;

        switch (progress) {

            case 0:
                convertedprogress = 0.1f;
            break;

            case 1:
                convertedprogress = 0.2f;
            break;

            case 2:
                convertedprogress = 0.3f;
            break;

            case 3:
                convertedprogress = 0.4f;
            break;

            case 4:
                convertedprogress = 0.5f;
            break;

            case 5:
                convertedprogress = 0.6f;
            break;

            case 6:
                convertedprogress = 0.7f;
            break;

            case 7:
                convertedprogress = 0.8f;
            break;

            case 8:
                convertedprogress = 0.9f;
            break;

            case 9:
                convertedprogress = 1.0f;
            break;

            case 10:
                convertedprogress = 1.1f;
            break;

            case 11:
                convertedprogress = 1.2f;
            break;

            case 12:
                convertedprogress = 1.3f;
            break;

            case 13:
                convertedprogress = 1.4f;
            break;

            case 14:
                convertedprogress = 1.5f;
            break;

            case 15:
                convertedprogress = 1.6f;
            break;

            case 16:
                convertedprogress = 1.7f;
            break;

            case 17:
                convertedprogress = 1.8f;
            break;

            case 18:
                convertedprogress = 1.9f;
            break;
        }

        return convertedprogress;
    }

    /**
     * Uses the same table as get_convertedcontrast: 0 to 18 becomes 0.1 to 1.9 in steps of 0.1,
     * and any other value gives 1.0.
     */
    private float get_convertedsaturation(int progress) {

        float convertedprogress = 1.0f;

        switch (progress) {

            case 0:
                convertedprogress = 0.1f;
                break;

            case 1:
                convertedprogress = 0.2f;
                break;

            case 2:
                convertedprogress = 0.3f;
                break;

            case 3:
                convertedprogress = 0.4f;
                break;

            case 4:
                convertedprogress = 0.5f;
                break;

            case 5:
                convertedprogress = 0.6f;
                break;

            case 6:
                convertedprogress = 0.7f;
                break;

            case 7:
                convertedprogress = 0.8f;
                break;

            case 8:
                convertedprogress = 0.9f;
                break;

            case 9:
                convertedprogress = 1.0f;
                break;

            case 10:
                convertedprogress = 1.1f;
                break;

            case 11:
                convertedprogress = 1.2f;
                break;

            case 12:
                convertedprogress = 1.3f;
                break;

            case 13:
                convertedprogress = 1.4f;
                break;

            case 14:
                convertedprogress = 1.5f;
                break;

            case 15:
                convertedprogress = 1.6f;
                break;

            case 16:
                convertedprogress = 1.7f;
                break;

            case 17:
                convertedprogress = 1.8f;
                break;

            case 18:
                convertedprogress = 1.9f;
                break;
        }

        return convertedprogress;
    }
}

/*
 * A fragment that lets the user pick one of ten image adjustments, set its strength on a slider,
 * and render all the adjustments together on a background thread. Releasing the slider writes the
 * value into the shared ClsEdit and calls add_edit(true), which hands any running render thread to
 * ClsThreadUtility.interrupt, starts a new worker built by runnable_addedit, and starts a progress
 * poller. The worker runs run_addedit on a copy of the activity's resized or full bitmap and posts
 * the result to handler_addedit on the main thread. The handler keeps the result in bitmapedit,
 * may run an asynchronous pixelate pass, and then either shows it or commits it to the activity's
 * bitmapimage, keeping the old image as bitmapundo. Undo, back and destroy each stop the current
 * render; undo also clears every adjustment.
 */
package com.garmera.creative.image_editor_utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsCustomButton;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.image_editor.ClsEdit;
import com.garmera.creative.cls.thread.ClsThreadUtility;
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.garmera.creative.utility.slider.Slider;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubFilter;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

import nl.dionsegijn.pixelate.Pixelate;

/**
 * Holds one editing session: the selected effect, the ClsEdit values, the latest rendered bitmap
 * and the render thread. The host activity supplies the source bitmaps, the displayed image view
 * and the progress bar. Only the main thread changes the fields, with two exceptions. A worker
 * reads threadaddedit and fills its own bitmapresult slot.
 */
public class ImageEditorEdit extends Fragment {

    /**
     * Set in onAttach by casting the host context. Every bitmap read or written here
     * (bitmapresize, bitmapimage, bitmapundo), the touchimageview and the progressbar belong to
     * this activity.
     */
    private ImageEditorActivity imageeditoractivity;
    /**
     * A single horizontal row of effect buttons; its adapter receives this fragment.
     */
    public RecyclerView recyclerview;
    private ImageView imageviewback, imageviewremove, imageviewundo, imageviewsave;
    private TextView textview;
    private Slider slidereffect;

    /**
     * Created only while a render thread is alive. It reposts a check every PROGRESSBAR_DELAY
     * until the thread ends, then hides the progress bar.
     */
    private Handler handlerprogressbar;

    /**
     * The last result accepted by handler_addedit. When it is non-null, the undo and save buttons
     * are shown; undo sets it back to null.
     */
    private Bitmap bitmapedit;

    /**
     * Each worker thread gets its own slot, so a result set in run_addedit is read and removed by
     * runnable_addedit on that same thread. A result from another render can never end up there.
     */
    private final ThreadLocal<Bitmap> bitmapresult = new ThreadLocal<>();

    /**
     * The strength of every effect. The slider writes into it, and add_edit hands this same object
     * to the worker. Undo replaces it with a fresh ClsEdit.
     */
    private ClsEdit edit;

    /**
     * The render thread that is current. add_edit replaces it, and undo, back and destroy set it
     * to null. A worker compares this field with itself to tell whether its result is still
     * wanted.
     */
    private Thread threadaddedit;

    /**
     * Index of the selected effect, one of the EFFECT_ constants. It decides which ClsEdit value
     * the slider shows and writes, and how the slider label is formatted.
     */
    public int effect;

    /**
     * Milliseconds between progress-bar checks.
     */
    private static final int PROGRESSBAR_DELAY = 1000;

    /**
     * The button list in initialize_recyclerviewlayout is built in the same order, from contrast
     * at position 0 to emboss at position 9.
     */
    private static final int EFFECT_CONTRAST = 0;
    private static final int EFFECT_GAMMA = 1;
    private static final int EFFECT_BRIGHTNESS = 2;
    private static final int EFFECT_SATURATION = 3;
    private static final int EFFECT_PIXELATE = 4;
    private static final int EFFECT_HUE = 5;
    private static final int EFFECT_SEPIA = 6;
    private static final int EFFECT_BLUR = 7;
    private static final int EFFECT_VIGNETTE = 8;
    private static final int EFFECT_EMBOSS = 9;

    /**
     * With the horizontal grid this gives one row of buttons.
     */
    private static final int SPAN_COUNT = 1;

    /**
     * Starts with no rendered bitmap, an empty ClsEdit, no render thread and contrast selected.
     */
    public ImageEditorEdit()
    {
        try
        {
            this.bitmapedit = null;
            this.edit = new ClsEdit();
            this.threadaddedit = null;
            this.effect = EFFECT_CONTRAST;
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "ImageEditorEdit", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Used by clone to build a fragment that carries the given state. The arguments are stored as
     * references, not copied.
     */
    public ImageEditorEdit(Bitmap bitmapedit, ClsEdit edit, Thread threadaddedit, int effect)
    {
        try
        {
            this.bitmapedit = bitmapedit;
            this.edit = edit;
            this.threadaddedit = threadaddedit;
            this.effect = effect;
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "ImageEditorEdit", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Builds a new instance through the state constructor rather than super.clone. The two
     * fragments then share the same bitmap, ClsEdit and Thread objects, so a change to the ClsEdit
     * through one is seen by the other.
     */
    @Override
    public ImageEditorEdit clone()
    {
        return new ImageEditorEdit(bitmapedit, edit, threadaddedit, effect);
    }

    /**
     * The host must be an ImageEditorActivity. The cast runs before super.onAttach, and a failed
     * cast is passed to ClsError.
     */
    @Override
    public void onAttach(Context context) {

        try
        {
            this.imageeditoractivity = (ImageEditorActivity) context;
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "onAttach", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try
        {

            // Inflated with attachToRoot false, since the returned view is attached by the
            // fragment machinery, not by this call.
            View view = inflater.inflate(R.layout.image_editor_edit, container, false);

            // initialize_var has to run first, because the layout and click setup that follow use
            // the views and RecyclerView it finds.
            initialize_var(view);
            initialize_layout();
            initialize_click();

            return view;
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "onCreateView", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
            return null;
        }

    }

    private void initialize_var(View view)
    {
        try
        {

            this.imageviewback = (ImageView) view.findViewById(R.id.image_back);
            this.imageviewremove = (ImageView) view.findViewById(R.id.image_remove);
            this.imageviewundo = (ImageView) view.findViewById(R.id.image_undo);
            this.imageviewsave = (ImageView) view.findViewById(R.id.image_done);
            this.textview = (TextView) view.findViewById(R.id.textView);
            this.recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview_effect);
            // Fixed size and no item animator; the list is a static row of ten buttons.
            this.recyclerview.setHasFixedSize(true);
            this.recyclerview.setItemAnimator(null);
            GridLayoutManager gridlayoutmanager = new GridLayoutManager(imageeditoractivity, SPAN_COUNT, GridLayoutManager.HORIZONTAL, false);
            this.recyclerview.setLayoutManager(gridlayoutmanager);
            this.slidereffect = (Slider) view.findViewById(R.id.slider_effect);
            // No poller exists until initialize_progressbarlayout sees a live render thread.
            this.handlerprogressbar = null;
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "initialize_var", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_layout()
    {
        try
        {

            // The remove button is never used in this screen.
            this.imageviewremove.setVisibility(View.GONE);
            // A generic title. initialize_sliderlayout then replaces it with the name of the
            // selected effect whenever edit is non-null.
            this.textview.setText(getResources().getString(R.string.edit));
            initialize_recyclerviewlayout();
            initialize_sliderlayout();
            initialize_imagelayout();
            // This can show the bar right away when a render thread passed in through the state
            // constructor is still alive.
            initialize_progressbarlayout();
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "initialize_layout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_click()
    {

        try
        {

            this.imageviewback.setOnClickListener(view -> {
                try
                {
                    execute_back();
                }
                catch (Exception e)
                {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Undo drops the pending render and every adjustment. The view goes back to the
            // unedited resized bitmap, bitmapedit is cleared and a fresh ClsEdit is created. The
            // slider, the buttons and the progress bar are then rebuilt from that empty state.
            this.imageviewundo.setOnClickListener(view -> {
                try
                {
                    ClsThreadUtility.interrupt(imageeditoractivity, this.threadaddedit, this.handler_addedit, null);
                    // With the field null, a message that the old worker still sends has
                    // interrupted set to true, so the handler ignores it.
                    this.threadaddedit = null;
                    if (imageeditoractivity.bitmapresize != null){this.imageeditoractivity.touchimageview.setImageBitmap(this.imageeditoractivity.bitmapresize);}
                    this.bitmapedit = null;
                    this.edit = new ClsEdit();
                    // Order matters here: the slider must read the new ClsEdit, and the buttons
                    // hide only because bitmapedit is already null.
                    initialize_sliderlayout();
                    initialize_imagelayout();
                    initialize_progressbarlayout();
                }
                catch (Exception e)
                {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Save renders from the full-size bitmapimage (preview false). The handler commits the
            // result to the activity and keeps the previous image as bitmapundo.
            this.imageviewsave.setOnClickListener(view -> {
                try
                {
                    add_edit(false);
                }
                catch (Exception e)
                {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Builds the slider label from the value truncated to an int. Contrast 25 gives "+25",
            // -10 gives "-10" and 0 gives "0". Pixelate 0.5 gives the disabled text and 40 gives
            // "40%". Hue, sepia, blur, vignette and emboss show the disabled text below 1 and the
            // plain number otherwise.
            this.slidereffect.setLabelFormatter(value -> {

                // This default is what any effect index outside the switch gets, and what is
                // returned if formatting throws.
                String formatvalue = String.valueOf((int) value);

                try
                {

                    switch (ImageEditorEdit.this.effect)
                    {
                        case EFFECT_CONTRAST:
                        case EFFECT_GAMMA:
                        case EFFECT_BRIGHTNESS:
                        case EFFECT_SATURATION:
                        {
                            if (value > 0)
                            {
                                formatvalue = "+" + (int) value;
                            }

                            break;
                        }
                        case EFFECT_PIXELATE:
                        {
                            if (value < 1)
                            {
                                formatvalue = getResources().getString(R.string.disabled);
                            }
                            else
                            {
                                formatvalue = (int) value + "%";
                            }

                            break;
                        }
                        case EFFECT_HUE:
                        case EFFECT_SEPIA:
                        case EFFECT_BLUR:
                        case EFFECT_VIGNETTE:
                        case EFFECT_EMBOSS:
                        {
                            if (value < 1)
                            {
                                formatvalue = getResources().getString(R.string.disabled);
                            }

                            break;
                        }
                    }

                }
                catch (Exception e)
                {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "getFormattedValue", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
                }

                return formatvalue;
            });

            // Renders run only when the finger is lifted, not while dragging, so one slider
            // gesture starts at most one preview render.
            this.slidereffect.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStartTrackingTouch(Slider slider) {

                }

                @Override
                public void onStopTrackingTouch(Slider slider) {

                    try
                    {
                        if (ImageEditorEdit.this.edit != null)
                        {
                            // Truncated to an int. In each case the render starts only if this
                            // differs from the stored value, so releasing the thumb where it
                            // started does nothing.
                            int slidervalue = (int) slider.getValue();

                            switch (ImageEditorEdit.this.effect)
                            {
                                case EFFECT_CONTRAST:
                                {
                                    if (ImageEditorEdit.this.edit.get_contrast() != slidervalue)
                                    {
                                        // The value is written into edit before add_edit, because
                                        // the worker reads it from that same object.
                                        ImageEditorEdit.this.edit.set_contrast(slidervalue);
                                        add_edit(true);
                                    }

                                    break;
                                }
                                case EFFECT_GAMMA:
                                {
                                    if (ImageEditorEdit.this.edit.get_gamma() != slidervalue)
                                    {
                                        ImageEditorEdit.this.edit.set_gamma(slidervalue);
                                        add_edit(true);
                                    }

                                    break;
                                }
                                case EFFECT_BRIGHTNESS:
                                {
                                    if (ImageEditorEdit.this.edit.get_brightness() != slidervalue)
                                    {
                                        ImageEditorEdit.this.edit.set_brightness(slidervalue);
                                        add_edit(true);
                                    }

                                    break;
                                }
                                case EFFECT_SATURATION:
                                {
                                    if (ImageEditorEdit.this.edit.get_saturation() != slidervalue)
                                    {
                                        ImageEditorEdit.this.edit.set_saturation(slidervalue);
                                        add_edit(true);
                                    }

                                    break;
                                }
                                case EFFECT_PIXELATE:
                                {
                                    if (ImageEditorEdit.this.edit.get_pixelate() != slidervalue)
                                    {
                                        ImageEditorEdit.this.edit.set_pixelate(slidervalue);
                                        add_edit(true);
                                    }

                                    break;
                                }
                                case EFFECT_HUE:
                                {
                                    if (ImageEditorEdit.this.edit.get_hue() != slidervalue)
                                    {
                                        ImageEditorEdit.this.edit.set_hue(slidervalue);
                                        add_edit(true);
                                    }

                                    break;
                                }
                                case EFFECT_SEPIA:
                                {
                                    if (ImageEditorEdit.this.edit.get_sepia() != slidervalue)
                                    {
                                        ImageEditorEdit.this.edit.set_sepia(slidervalue);
                                        add_edit(true);
                                    }

                                    break;
                                }
                                case EFFECT_BLUR:
                                {
                                    if (ImageEditorEdit.this.edit.get_blur() != slidervalue)
                                    {
                                        ImageEditorEdit.this.edit.set_blur(slidervalue);
                                        add_edit(true);
                                    }

                                    break;
                                }
                                case EFFECT_VIGNETTE:
                                {
                                    if (ImageEditorEdit.this.edit.get_vignette() != slidervalue)
                                    {
                                        ImageEditorEdit.this.edit.set_vignette(slidervalue);
                                        add_edit(true);
                                    }

                                    break;
                                }
                                case EFFECT_EMBOSS:
                                {
                                    if (ImageEditorEdit.this.edit.get_emboss() != slidervalue)
                                    {
                                        ImageEditorEdit.this.edit.set_emboss(slidervalue);
                                        add_edit(true);
                                    }

                                    break;
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "onStopTrackingTouch", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                    }

                }
            });

        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "initialize_click", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

    }

    private void initialize_recyclerviewlayout()
    {
        try
        {
            // Ten buttons, in the same order as the EFFECT_ constants. The adapter receives this
            // fragment along with the activity.
            ArrayList<ClsCustomButton> data = new ArrayList<>();
            data.add(new ClsCustomButton(R.drawable.contrast));
            data.add(new ClsCustomButton(R.drawable.tonality));
            data.add(new ClsCustomButton(R.drawable.brightness));
            data.add(new ClsCustomButton(R.drawable.saturation));
            data.add(new ClsCustomButton(R.drawable.pixelate));
            data.add(new ClsCustomButton(R.drawable.hue));
            data.add(new ClsCustomButton(R.drawable.sepia));
            data.add(new ClsCustomButton(R.drawable.blur));
            data.add(new ClsCustomButton(R.drawable.vignetta));
            data.add(new ClsCustomButton(R.drawable.emboss));

            ImageEditorEditAdapter recyclerviewadapter = new ImageEditorEditAdapter(data, imageeditoractivity, this);

            this.recyclerview.setAdapter(recyclerviewadapter);
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "initialize_recyclerviewlayout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_imagelayout()
    {
        try
        {

            // Undo and save are offered only once a render has produced a result.
            if (this.bitmapedit != null)
            {
                this.imageviewundo.setVisibility(View.VISIBLE);
                this.imageviewsave.setVisibility(View.VISIBLE);
            }
            else
            {
                this.imageviewundo.setVisibility(View.GONE);
                this.imageviewsave.setVisibility(View.GONE);
            }

        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "initialize_imagelayout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Shows the progress bar while the render thread is alive and hides it otherwise. When the
     * thread is alive, any older poller is cleared first, so at most one check loop runs. A new
     * one then rechecks every PROGRESSBAR_DELAY.
     */
    private void initialize_progressbarlayout()
    {
        try
        {
            if (this.threadaddedit != null && this.threadaddedit.isAlive())
            {
                this.imageeditoractivity.progressbar.setVisibility(View.VISIBLE);

                if (this.handlerprogressbar != null){this.handlerprogressbar.removeCallbacksAndMessages(null);}
                // The no-argument Handler binds to the looper of the calling thread.
                this.handlerprogressbar = new android.os.Handler();
                this.handlerprogressbar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            // For example, a render that ends after 2.3 s is still alive at the
                            // checks at 1 s and 2 s, which repost. The check at 3 s then hides the
                            // bar.
                            if (ImageEditorEdit.this.threadaddedit != null && ImageEditorEdit.this.threadaddedit.isAlive())
                            {
                                ImageEditorEdit.this.handlerprogressbar.postDelayed(this, PROGRESSBAR_DELAY);
                            }
                            else
                            {
                                ImageEditorEdit.this.imageeditoractivity.progressbar.setVisibility(View.GONE);
                            }

                        }
                        catch (Exception e)
                        {
                            new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "run", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
                        }
                    }
                }, PROGRESSBAR_DELAY);

            }
            else
            {
                this.imageeditoractivity.progressbar.setVisibility(View.GONE);
            }

        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "initialize_progressbarlayout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Stops the current render and hides the bar at once, since the thread field is already null.
     * Then it drops any pending poller, leaving no callbacks queued on handlerprogressbar.
     */
    public void destroy()
    {
        try
        {
            ClsThreadUtility.interrupt(imageeditoractivity, this.threadaddedit, this.handler_addedit, null);
            this.threadaddedit = null;

            // threadaddedit is null at this point, so this only hides the bar and never starts a
            // new poller.
            initialize_progressbarlayout();

            if (this.handlerprogressbar != null){this.handlerprogressbar.removeCallbacksAndMessages(null); this.handlerprogressbar = null;}
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "destroy", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Leaves this screen without saving. The unedited resized bitmap is shown again and the render
     * is stopped. Control goes back to the activity through initialize_layout(false, null). Unlike
     * undo, bitmapedit and edit are kept.
     */
    public void execute_back()
    {
        try
        {
            ClsThreadUtility.interrupt(imageeditoractivity, this.threadaddedit, this.handler_addedit, null);
            this.threadaddedit = null;
            if (imageeditoractivity.bitmapresize != null){imageeditoractivity.touchimageview.setImageBitmap(imageeditoractivity.bitmapresize);}
            // The thread field is null now, so this hides the progress bar.
            initialize_progressbarlayout();
            imageeditoractivity.initialize_layout(false, null);
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "execute_back", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Sets the slider's bounds, step, current value and title from edit for the selected effect.
     * Contrast, gamma, brightness and saturation draw progress from the center, matching the
     * signed "+" labels. The other effects draw from the start. Nothing changes when edit is null.
     */
    public void initialize_sliderlayout()
    {
        try
        {
            if (this.edit != null)
            {
                switch (this.effect)
                {
                    case EFFECT_CONTRAST:
                    {
                        this.slidereffect.drawProgressFromCenter(true);
                        // The range and step come before setValue in every case.
                        this.slidereffect.setValueFrom(this.edit.get_mincontrast());
                        this.slidereffect.setStepSize(this.edit.get_stepcontrast());
                        this.slidereffect.setValueTo(this.edit.get_maxcontrast());
                        this.slidereffect.setValue(this.edit.get_contrast());
                        this.textview.setText(getResources().getString(R.string.contrast));

                        break;
                    }
                    case EFFECT_GAMMA:
                    {
                        this.slidereffect.drawProgressFromCenter(true);
                        this.slidereffect.setValueFrom(this.edit.get_mingamma());
                        this.slidereffect.setStepSize(this.edit.get_stepgamma());
                        this.slidereffect.setValueTo(this.edit.get_maxgamma());
                        this.slidereffect.setValue(this.edit.get_gamma());
                        this.textview.setText(getResources().getString(R.string.gamma));

                        break;
                    }
                    case EFFECT_BRIGHTNESS:
                    {
                        this.slidereffect.drawProgressFromCenter(true);
                        this.slidereffect.setValueFrom(this.edit.get_minbrightness());
                        this.slidereffect.setStepSize(this.edit.get_stepbrightness());
                        this.slidereffect.setValueTo(this.edit.get_maxbrightness());
                        this.slidereffect.setValue(this.edit.get_brightness());
                        this.textview.setText(getResources().getString(R.string.brightness));

                        break;
                    }
                    case EFFECT_SATURATION:
                    {
                        this.slidereffect.drawProgressFromCenter(true);
                        this.slidereffect.setValueFrom(this.edit.get_minsaturation());
                        this.slidereffect.setStepSize(this.edit.get_stepsaturation());
                        this.slidereffect.setValueTo(this.edit.get_maxsaturation());
                        this.slidereffect.setValue(this.edit.get_saturation());
                        this.textview.setText(getResources().getString(R.string.saturation));

                        break;
                    }
                    case EFFECT_PIXELATE:
                    {
                        this.slidereffect.drawProgressFromCenter(false);
                        this.slidereffect.setValueFrom(this.edit.get_minpixelate());
                        this.slidereffect.setStepSize(this.edit.get_steppixelate());
                        this.slidereffect.setValueTo(this.edit.get_maxpixelate());
                        this.slidereffect.setValue(this.edit.get_pixelate());
                        this.textview.setText(getResources().getString(R.string.pixelate));

                        break;
                    }
                    case EFFECT_HUE:
                    {
                        this.slidereffect.drawProgressFromCenter(false);
                        this.slidereffect.setValueFrom(this.edit.get_minhue());
                        this.slidereffect.setStepSize(this.edit.get_stephue());
                        this.slidereffect.setValueTo(this.edit.get_maxhue());
                        this.slidereffect.setValue(this.edit.get_hue());
                        this.textview.setText(getResources().getString(R.string.hue));

                        break;
                    }
                    case EFFECT_SEPIA:
                    {
                        this.slidereffect.drawProgressFromCenter(false);
                        this.slidereffect.setValueFrom(this.edit.get_minsepia());
                        this.slidereffect.setStepSize(this.edit.get_stepsepia());
                        this.slidereffect.setValueTo(this.edit.get_maxsepia());
                        this.slidereffect.setValue(this.edit.get_sepia());
                        this.textview.setText(getResources().getString(R.string.sepia));

                        break;
                    }
                    case EFFECT_BLUR:
                    {
                        this.slidereffect.drawProgressFromCenter(false);
                        this.slidereffect.setValueFrom(this.edit.get_minblur());
                        this.slidereffect.setStepSize(this.edit.get_stepblur());
                        this.slidereffect.setValueTo(this.edit.get_maxblur());
                        this.slidereffect.setValue(this.edit.get_blur());
                        this.textview.setText(getResources().getString(R.string.blur));

                        break;
                    }
                    case EFFECT_VIGNETTE:
                    {
                        this.slidereffect.drawProgressFromCenter(false);
                        this.slidereffect.setValueFrom(this.edit.get_minvignette());
                        this.slidereffect.setStepSize(this.edit.get_stepvignette());
                        this.slidereffect.setValueTo(this.edit.get_maxvignette());
                        this.slidereffect.setValue(this.edit.get_vignette());
                        this.textview.setText(getResources().getString(R.string.vignette));

                        break;
                    }
                    case EFFECT_EMBOSS:
                    {
                        this.slidereffect.drawProgressFromCenter(false);
                        this.slidereffect.setValueFrom(this.edit.get_minemboss());
                        this.slidereffect.setStepSize(this.edit.get_stepemboss());
                        this.slidereffect.setValueTo(this.edit.get_maxemboss());
                        this.slidereffect.setValue(this.edit.get_emboss());
                        this.textview.setText(getResources().getString(R.string.emboss));

                        break;
                    }
                }
            }

        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "initialize_sliderlayout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Starts a render of the current edit values. preview true renders the resized bitmap for
     * display; false renders the full bitmap for saving. Each call supersedes the previous worker,
     * and only the newest thread's result is accepted by handler_addedit.
     */
    public void add_edit(boolean preview)
    {
        try
        {
            ClsThreadUtility.interrupt(imageeditoractivity, this.threadaddedit, this.handler_addedit, null);

            // The field is replaced before start, so a worker that compares the field with itself
            // sees the new thread from its very first instruction.
            this.threadaddedit = new Thread(runnable_addedit(preview, this.edit));
            this.threadaddedit.start();
            // Called after start, so the bar appears if the new worker is still alive.
            initialize_progressbarlayout();
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "add_edit", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /*Thread section*/
    private Runnable runnable_addedit(boolean preview, ClsEdit edit)
    {
        // Runs on the worker thread. The action code, preview flag, pixelate density and
        // interrupted flag go into a Bundle, and the bitmap travels in message.obj. A message is
        // always sent, even when rendering fails.
        return () ->
        {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try
            {

                bundle.putInt("action", run_addedit(preview, edit));
                // Read and removed on the thread that set it. The slot stays empty for any later
                // use of the same thread.
                message.obj = this.bitmapresult.get();
                this.bitmapresult.remove();
                bundle.putBoolean("preview", preview);
                // Pixelation is done in the handler, not here, so the density travels with the
                // message. A density of 1 tells the handler to skip the pixelate pass.
                if (edit != null && edit.pixelate_enabled())
                {
                    bundle.putInt("convertedpixelate", edit.get_convertedpixelate());
                }
                else
                {
                    bundle.putInt("convertedpixelate", 1);
                }
                Thread thread = this.threadaddedit;
                // The field is read at send time and compared with the running thread. A null or
                // replaced field counts as interrupted, so a result that lands after undo, back,
                // destroy or a newer render has changed the field is dropped by the handler.
                bundle.putBoolean("interrupted", (thread != Thread.currentThread() || thread.isInterrupted()));
                message.setData(bundle);

                handler_addedit.sendMessage(message);

            }
            catch (Exception e)
            {
                // A failure reports action 1 with no bitmap, so the handler shows its error
                // message if this thread is still current.
                bundle.putInt("action", 1);
                bundle.putBoolean("preview", preview);
                bundle.putInt("convertedpixelate", 1);
                // Uses the same superseded-or-interrupted test as the success path.
                Thread thread = this.threadaddedit;
                bundle.putBoolean("interrupted", (thread != Thread.currentThread() || thread.isInterrupted()));
                message.setData(bundle);

                handler_addedit.sendMessage(message);

                // Logged after the message is sent, so the handler is notified even if logging
                // throws.
                new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "runnable_addedit", e.getMessage(), 2, false, imageeditoractivity.activitystatus);
            }
        };
    }

    /*Handler section*/
    private Handler handler_addedit = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                Bundle bundle = msg.getData();

                // 0 means a bitmap was produced, 1 means failure, and 2 means the worker saw an
                // interrupt before finishing.
                int action = bundle.getInt("action");
                boolean preview = bundle.getBoolean("preview");
                int convertedpixelate = bundle.getInt("convertedpixelate");
                boolean interrupted = bundle.getBoolean("interrupted");

                // Messages from interrupted or superseded workers are dropped completely. The bar
                // and buttons are left to the progress poller and to the newer render.
                if (action != 2 && !interrupted)
                {
                    // Only a successful render replaces bitmapedit.
                    if (action == 0){ImageEditorEdit.this.bitmapedit = (Bitmap) msg.obj;}

                    // The pixelate pass is skipped when the density is 1, when the render failed,
                    // or when there is no bitmap to work on. For example, action 0 with density 8
                    // and a bitmap goes to the Pixelate branch.
                    if (convertedpixelate == 1 || action != 0 || ImageEditorEdit.this.bitmapedit == null)
                    {

                        // The worker may still be returning after sending. In that case the bar
                        // stays up and the poller hides it once the thread ends.
                        initialize_progressbarlayout();

                        switch (action)
                        {
                            case 0:
                            {

                                // A preview only changes what is displayed; the activity's
                                // bitmapimage stays as it was.
                                if (preview)
                                {
                                    if (ImageEditorEdit.this.bitmapedit != null){ImageEditorEdit.this.imageeditoractivity.touchimageview.setImageBitmap(ImageEditorEdit.this.bitmapedit);}
                                }
                                else
                                {
                                    // Commit: the current image is copied into bitmapundo, then
                                    // the result is copied into bitmapimage. Copies keep
                                    // bitmapedit separate from the activity's bitmaps. The
                                    // activity then rebuilds its resized bitmap from the new
                                    // image.
                                    if (ImageEditorEdit.this.imageeditoractivity.bitmapimage != null){ImageEditorEdit.this.imageeditoractivity.bitmapundo = ImageEditorEdit.this.imageeditoractivity.bitmapimage.copy(Bitmap.Config.ARGB_8888, true);}
                                    if (ImageEditorEdit.this.bitmapedit != null){ImageEditorEdit.this.imageeditoractivity.bitmapimage = ImageEditorEdit.this.bitmapedit.copy(Bitmap.Config.ARGB_8888, true);}
                                    imageeditoractivity.initialize_bitmapresize();
                                }

                                break;
                            }
                            case 1:
                            {
                                // A failed render that is still current shows the handler_error
                                // text through ClsError.
                                new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "handler_addedit", getResources().getString(R.string.handler_error), 0, true, imageeditoractivity.activitystatus);
                                break;
                            }
                        }

                        // Buttons are refreshed now that bitmapedit may have been set.
                        initialize_imagelayout();

                    }
                    else
                    {
                        // Pixelation finishes asynchronously. Its listener runs the same display
                        // or commit steps as the plain success path, using the pixelated bitmap.
                        new Pixelate(ImageEditorEdit.this.bitmapedit)
                                .setDensity(convertedpixelate)
                                .setListener((bitmap, resultCode) -> {

                                    try
                                    {

                                        initialize_progressbarlayout();

                                        // If undo cleared bitmapedit while pixelation ran, the
                                        // pixelated bitmap is not stored. The null checks that
                                        // follow then skip both display and commit.
                                        if (ImageEditorEdit.this.bitmapedit != null){ImageEditorEdit.this.bitmapedit = bitmap.copy(Bitmap.Config.ARGB_8888, true);}

                                        if (preview)
                                        {
                                            if (ImageEditorEdit.this.bitmapedit != null){ImageEditorEdit.this.imageeditoractivity.touchimageview.setImageBitmap(ImageEditorEdit.this.bitmapedit);}
                                        }
                                        else
                                        {
                                            // Same commit order as the plain success path: undo
                                            // copy first, then the new image, then the activity's
                                            // resize.
                                            if (ImageEditorEdit.this.imageeditoractivity.bitmapimage != null){ImageEditorEdit.this.imageeditoractivity.bitmapundo = ImageEditorEdit.this.imageeditoractivity.bitmapimage.copy(Bitmap.Config.ARGB_8888, true);}
                                            if (ImageEditorEdit.this.bitmapedit != null){ImageEditorEdit.this.imageeditoractivity.bitmapimage = ImageEditorEdit.this.bitmapedit.copy(Bitmap.Config.ARGB_8888, true);}
                                            imageeditoractivity.initialize_bitmapresize();
                                        }

                                        initialize_imagelayout();

                                    }
                                    catch (Exception e)
                                    {
                                        new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "onPixelated", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
                                    }

                                })
                                .make();
                    }

                }

            }
            catch (Exception e)
            {
                new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "handler_addedit", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
            }

            // Runs after any exception has been logged, whatever the message held.
            super.handleMessage(msg);
        }
    };
    /*End handler section*/

    /*Utility section*/
    private int run_addedit(boolean preview, ClsEdit edit)
    {
        try
        {

            // All three inputs must be present; otherwise the handler receives action 1.
            if (edit != null && this.imageeditoractivity.bitmapresize != null && this.imageeditoractivity.bitmapimage != null)
            {
                Bitmap convertbitmap;
                int scaledblur;

                if (preview)
                {
                    // Work happens on a mutable ARGB_8888 copy, so the activity's own bitmaps are
                    // never changed here.
                    convertbitmap = this.imageeditoractivity.bitmapresize.copy(Bitmap.Config.ARGB_8888, true);
                }
                else
                {
                    convertbitmap = this.imageeditoractivity.bitmapimage.copy(Bitmap.Config.ARGB_8888, true);
                }

                if (edit.contrast_enabled())
                {
                    Filter contrast = new Filter();
                    contrast.addSubFilter(new ContrastSubFilter(edit.get_convertedcontrast()));
                    // The Filter steps are used for their effect on convertbitmap itself; their
                    // return value is not kept.
                    contrast.processFilter(convertbitmap);
                }

                if (edit.gamma_enabled())
                {
                    // GPUImage produces a new bitmap, so convertbitmap is reassigned after each
                    // GPUImage step.
                    GPUImage gpuimage = new GPUImage(this.imageeditoractivity);
                    gpuimage.setImage(convertbitmap);
                    GPUImageGammaFilter gpuimagegamma = new GPUImageGammaFilter(edit.get_convertedgamma());
                    gpuimage.setFilter(gpuimagegamma);
                    convertbitmap = gpuimage.getBitmapWithFilterApplied();
                }

                if (edit.brightness_enabled())
                {
                    Filter brightness = new Filter();
                    // Brightness takes the raw slider value, whereas contrast, gamma, saturation,
                    // sepia and emboss take converted values from ClsEdit.
                    brightness.addSubFilter(new BrightnessSubFilter(edit.get_brightness()));
                    brightness.processFilter(convertbitmap);
                }

                if (edit.saturation_enabled())
                {
                    Filter saturation = new Filter();
                    saturation.addSubFilter(new SaturationSubFilter(edit.get_convertedsaturation()));
                    saturation.processFilter(convertbitmap);
                }

                if (edit.hue_enabled())
                {
                    GPUImage gpuimage = new GPUImage(this.imageeditoractivity);
                    gpuimage.setImage(convertbitmap);
                    // Hue also takes the raw slider value.
                    GPUImageHueFilter gpuimagehue = new GPUImageHueFilter(edit.get_hue());
                    gpuimage.setFilter(gpuimagehue);
                    convertbitmap = gpuimage.getBitmapWithFilterApplied();
                }

                if (edit.sepia_enabled())
                {
                    GPUImage gpuimage = new GPUImage(this.imageeditoractivity);
                    gpuimage.setImage(convertbitmap);
                    GPUImageSepiaToneFilter gpuimagesepia = new GPUImageSepiaToneFilter(edit.get_convertedsepia());
                    gpuimage.setFilter(gpuimagesepia);
                    convertbitmap = gpuimage.getBitmapWithFilterApplied();
                }

                if (edit.blur_enabled())
                {
                    // Blur is done by shrinking the image, blurring it with RenderScript and
                    // scaling it back. For a full-size render the shrink factor is multiplied by
                    // resizescale. For example, a factor of 4 with resizescale 3 gives 12, so a
                    // 1000x800 bitmap is blurred at 83x66 after integer division.
                    scaledblur = edit.get_scaledblur();
                    if (!preview){scaledblur*= imageeditoractivity.resizescale;}
                    Bitmap blurbitmapsource = Bitmap.createScaledBitmap(convertbitmap, convertbitmap.getWidth() / scaledblur, convertbitmap.getHeight() / scaledblur, true);
                    // A same-sized mutable copy serves as the output allocation's backing bitmap.
                    Bitmap blurbitmaptarget = blurbitmapsource.copy(Bitmap.Config.ARGB_8888, true);
                    // RenderScript is destroyed in finally, so it is released even if the blur
                    // throws.
                    RenderScript renderscript = RenderScript.create(this.imageeditoractivity);
                    try
                    {
                        ScriptIntrinsicBlur scriptintrinsicblur = ScriptIntrinsicBlur.create(renderscript, Element.U8_4(renderscript));
                        Allocation allocationsource = Allocation.createFromBitmap(renderscript, blurbitmapsource);
                        Allocation allocationdestination = Allocation.createFromBitmap(renderscript, blurbitmaptarget);
                        // The raw blur value is the radius; ScriptIntrinsicBlur accepts radii
                        // above 0 and up to 25.
                        scriptintrinsicblur.setRadius(edit.get_blur());
                        scriptintrinsicblur.setInput(allocationsource);
                        scriptintrinsicblur.forEach(allocationdestination);
                        allocationdestination.copyTo(blurbitmaptarget);
                    }
                    finally
                    {
                        renderscript.destroy();
                    }
                    // The blurred bitmap is scaled back to the size it had before blurring.
                    convertbitmap = Bitmap.createScaledBitmap(blurbitmaptarget, convertbitmap.getWidth(), convertbitmap.getHeight(), true);
                }

                if (edit.vignette_enabled())
                {
                    Filter vignette = new Filter();
                    // The vignette filter takes the activity as well as the raw vignette value.
                    vignette.addSubFilter(new VignetteSubFilter(this.imageeditoractivity, edit.get_vignette()));
                    vignette.processFilter(convertbitmap);
                }

                if (edit.emboss_enabled())
                {
                    GPUImage gpuimage = new GPUImage(this.imageeditoractivity);
                    gpuimage.setImage(convertbitmap);
                    GPUImageEmbossFilter gpuimageemboss = new GPUImageEmbossFilter(edit.get_convertedemboss());
                    gpuimage.setFilter(gpuimageemboss);
                    convertbitmap = gpuimage.getBitmapWithFilterApplied();
                }

                // Kept for this worker thread only; the handler stores it in bitmapedit on the
                // main thread after the message arrives.
                this.bitmapresult.set(convertbitmap.copy(Bitmap.Config.ARGB_8888, true));

                // An interrupted thread reports action 2 so the handler ignores the result
                try
                {
                    // sleep throws at once if this thread's interrupt flag is set, and it clears
                    // the flag. This is the only point in the render where an interrupt changes
                    // the outcome.
                    Thread.sleep(1);
                }
                catch (Exception e)
                {
                    return 2;
                }

                // Only null if Bitmap.copy could not produce the result copy.
                if (this.bitmapresult.get() != null)
                {
                    return 0;
                }
                else
                {
                    return 1;
                }

            }
            else
            {
                // Missing edit values or source bitmaps are reported as a failure.
                return 1;
            }

        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorEdit", "run_addedit", e.getMessage(), 2, false, imageeditoractivity.activitystatus);
            // Any exception thrown while rendering is logged and reported as action 1.
            return 1;
        }
    }

}

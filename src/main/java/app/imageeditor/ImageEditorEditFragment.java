/*
 * Lets the user pick one of ten image adjustments and set its level with a slider, rendering the
 * result on a worker thread and showing it in the host activity. Releasing the slider writes the
 * level into the shared Adjustments object and calls startEdit(true), which stops any running
 * worker and starts a new thread that runs applyEdit on a copy of the activity's scaled bitmap.
 * The worker posts its outcome to messageHandler on the main looper, which shows the preview; the
 * done button runs the same chain on the full-size bitmap and, on success, replaces the activity's
 * bitmap after saving the old one as its undo copy. The editThread field is shared by the UI
 * thread and the workers: a worker's result is accepted only while that worker is still the thread
 * held in editThread and is not interrupted. Undo and back both stop the worker and put the scaled
 * bitmap back on screen.
 */
package app.imageeditor;

import app.core.IntBox;
import app.core.ErrorLogger;
import app.filter.FilterChain;
import app.image.filter.ContrastFilter;
import app.image.filter.FloatValueFilter;
import app.image.filter.IntValueFilter;
import app.image.filter.OverlayFilter;
import app.settings.Adjustments;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.garmera.creative.utility.slider.Slider;

import java.util.ArrayList;

import threads.ThreadHelper;

import jp.co.cyberagent.android.gpuimage.GPUImage;


import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;

/**
 * Views are looked up in onCreateView, and editing state lives in fields that clone() carries over
 * to a new instance.
 */
public class ImageEditorEditFragment extends Fragment {

    /**
     * Assigned in onAttach by casting the context; every bitmap, view and progress bar touched
     * here belongs to this activity, and it is also the context for each log call.
     */
    @SuppressLint("StaticFieldLeak")
    private ImageEditorActivity imageEditorActivity;

    private ImageView backButton, removeButton, undoButton, doneButton;
    private TextView titleText;
    /**
     * Public, unlike the other views; it shows the horizontal strip of effect icons built in
     * initEffectList.
     */
    public RecyclerView effectList;
    private Slider intensitySlider;
    /**
     * Main-looper handler that polls once a second while a worker is alive; it is replaced on each
     * updateProgressBar call and cleared in stopEdit.
     */
    private Handler progressHandler;

    /**
     * Last successful worker result, or null when there is no result yet; a non-null value is what
     * makes the undo and done buttons visible.
     */
    private Bitmap previewBitmap;
    /**
     * Each worker thread keeps its result in its own slot, so a worker that was replaced cannot
     * hand a newer worker's bitmap to the handler; the same thread writes it in applyEdit and
     * reads it back in createEditRunnable.
     */
    private final ThreadLocal<Bitmap> workerBitmap = new ThreadLocal<>();
    /**
     * Holds the levels for all ten adjustments; the slider writes into it on the UI thread, and
     * the worker receives this same reference rather than a copy.
     */
    private Adjustments editSettings;

    /**
     * The current worker, or null when none is running; workers compare it with
     * Thread.currentThread() to decide whether their result is still wanted.
     */
    private Thread editThread;
    /**
     * Selects which adjustment the slider controls, from 0 to 9; any other value makes every
     * switch in this class do nothing.
     */
    public int editType;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; this one
     * starts with no preview, default adjustments and type 0.
     */
    public ImageEditorEditFragment() {
        try {
            previewBitmap = null;
            editSettings = new Adjustments();

            editThread = null;
            editType = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "ImageEditorEdit", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
        }
    }

    /**
     * Used by clone(); the bitmap, settings and thread references are stored as given, so both
     * fragments share the same objects.
     */
    public ImageEditorEditFragment(Bitmap previewBitmap, Adjustments editSettings, Thread editThread, int editType) {
        try {
            this.previewBitmap = previewBitmap;
            this.editSettings = editSettings;

            this.editThread = editThread;
            this.editType = editType;
        } catch (Exception e) {
            new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "ImageEditorEdit", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
        }
    }

    /**
     * Must run after findViews, because every listener is attached to a view that findViews looked
     * up.
     */
    private void initListeners() {
        try {
            //listener button back
            backButton.setOnClickListener(v -> {
                try {
                    cancelEdit();
                } catch (Exception e) {
                    new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "onClick", e.getMessage(), 2, true, imageEditorActivity.lifecycleState);
                }
            });

            //listener button undo
            undoButton.setOnClickListener(v -> {
                // Stops the worker, puts the unedited scaled bitmap back, and drops the preview
                // while resetting all ten levels; initSlider then moves the slider back to the
                // default for the current type, updateButtonVisibility hides undo and done because
                // previewBitmap is null, and updateProgressBar hides the bar because editThread is
                // null.
                try {
                    ThreadHelper.stopThread(imageEditorActivity, editThread, messageHandler, null);
                    editThread = null;

                    if (imageEditorActivity.scaledBitmap != null) {
                        imageEditorActivity.imageView.setImageBitmap(imageEditorActivity.scaledBitmap);
                    }

                    previewBitmap = null;
                    editSettings = new Adjustments();

                    initSlider();
                    updateButtonVisibility();
                    updateProgressBar();
                } catch (Exception e) {
                    new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "onClick", e.getMessage(), 2, true, imageEditorActivity.lifecycleState);
                }
            });

            //listener button done
            doneButton.setOnClickListener(v -> {
                try {
                    // Runs the enabled adjustments on the full-size bitmap; the handler commits
                    // the result to the activity.
                    startEdit(false);
                } catch (Exception e) {
                    new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "onClick", e.getMessage(), 2, true, imageEditorActivity.lifecycleState);
                }
            });

            //listener slider effect
            intensitySlider.setLabelFormatter(value -> {
                // The float is cut toward zero before formatting, so 2.7 is shown as "2" and -0.5
                // as "0".
                int value_int = (int) value;
                String value_str = String.valueOf(value_int);
                try {
                    // Types 0 to 3 are signed and get an explicit plus sign, so 25 becomes "+25",
                    // while -25 and 0 are shown unchanged; types 4 to 9 show the disabled string
                    // below 1, so 0 and 0.5 read as disabled while 3 reads as "3".
                    switch (editType) {
                        case 0:
                        case 1:
                        case 2:
                        case 3: {
                            if (value > 0) {
                                value_str = "+" + value_int;
                            }

                            break;
                        }

                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9: {
                            if (value < 1f) {
                                value_str = getResources().getString(R.string.disabled);
                            }

                            break;
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "getFormattedValue", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);

                }

                return value_str;
            });

            // Work starts only when the finger lifts, so dragging across many steps starts one
            // render instead of one per step.
            intensitySlider.addOnSliderTouchListener(new com.google.android.material.slider.Slider.OnSliderTouchListener() {
                @Override
                public void onStartTrackingTouch(@NonNull com.google.android.material.slider.Slider slider) {
                }

                @Override
                public void onStopTrackingTouch(@NonNull com.google.android.material.slider.Slider slider) {
                    try {
                        if (editSettings != null) {
                            // The value is cut to int and compared with the stored level, so
                            // releasing the thumb at its current position starts no new render.
                            int value = (int) slider.getValue();
                            // Each type writes exactly one field before previewing: 0 exposure, 1
                            // saturation, 2 sharpness, 3 warmth, 4 tint, 5 vignette, 6 shadow, 7
                            // highlight, 8 clarity, 9 grain; initSlider reads the same field for
                            // each type.
                            switch (editType) {
                                case 0: {
                                    if (editSettings.getExposure() != value) {
                                        editSettings.setExposure(value);
                                        startEdit(true);
                                    }

                                    break;
                                }

                                case 1: {
                                    if (editSettings.getSaturation() != value) {
                                        editSettings.setSaturation(value);
                                        startEdit(true);
                                    }

                                    break;
                                }

                                case 2: {
                                    if (editSettings.getSharpness() != value) {
                                        editSettings.setSharpness(value);
                                        startEdit(true);
                                    }

                                    break;
                                }

                                case 3: {
                                    if (editSettings.getWarmth() != value) {
                                        editSettings.setWarmth(value);
                                        startEdit(true);
                                    }

                                    break;
                                }

                                case 4: {
                                    if (editSettings.getTint() != value) {
                                        editSettings.setTint(value);
                                        startEdit(true);
                                    }

                                    break;
                                }

                                case 5: {
                                    if (editSettings.getVignette() != value) {
                                        editSettings.setVignette(value);
                                        startEdit(true);
                                    }

                                    break;
                                }

                                case 6: {
                                    if (editSettings.getShadow() != value) {
                                        editSettings.setShadow(value);
                                        startEdit(true);
                                    }

                                    break;
                                }

                                case 7: {
                                    if (editSettings.getHighlight() != value) {
                                        editSettings.setHighlight(value);
                                        startEdit(true);
                                    }

                                    break;
                                }

                                case 8: {
                                    if (editSettings.getClarity() != value) {
                                        editSettings.setClarity(value);
                                        startEdit(true);
                                    }

                                    break;
                                }

                                case 9: {
                                    if (editSettings.getGrain() != value) {
                                        editSettings.setGrain(value);
                                        startEdit(true);
                                    }

                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "onStopTrackingTouch", e.getMessage(), 2, true, imageEditorActivity.lifecycleState);
                    }
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "initialize_click", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
        }
    }

    /**
     * Undo and done are shown only while a worker result exists, because neither action has
     * anything to work on before then.
     */
    private void updateButtonVisibility() {
        try {
            if (previewBitmap != null) {
                undoButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
            } else {
                undoButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "initialize_imagelayout", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
        }
    }

    /**
     * The title set here is overwritten by initSlider for every type from 0 to 9; the remove
     * button stays hidden on this screen.
     */
    private void initLayout() {
        try {
            removeButton.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.edit));

            initEffectList();
            initSlider();

            updateButtonVisibility();
            updateProgressBar();
        } catch (Exception e) {
            new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "initialize_layout", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
        }
    }

    /**
     * Shows the activity's progress bar while a worker is alive and polls once a second until the
     * thread finishes or the field is cleared, then hides it; when no worker is alive the bar is
     * hidden at once.
     */
    private void updateProgressBar() {
        try {
            if (editThread != null && editThread.isAlive()) {
                imageEditorActivity.progressBar.setVisibility(View.VISIBLE);

                if (progressHandler != null) {
                    // Pending polls on the previous handler are removed before a new handler is
                    // made, so repeated calls do not leave several polling loops running.
                    progressHandler.removeCallbacksAndMessages(null);
                }

                progressHandler = new Handler(Looper.getMainLooper());
                progressHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (editThread == null || !editThread.isAlive()) {
                                imageEditorActivity.progressBar.setVisibility(View.GONE);
                            } else {
                                // Re-posts itself each second; the check above reads editThread
                                // again on each pass, so setting the field to null also ends the
                                // loop.
                                progressHandler.postDelayed(this, 1000);
                            }
                        } catch (Exception e) {
                            new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "run", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
                        }
                    }
                }, 1000);
            } else {
                imageEditorActivity.progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "initialize_progressbarlayout", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
        }
    }

    /**
     * Builds the ten effect icons in a fixed order and passes this fragment to the adapter along
     * with them.
     */
    private void initEffectList() {
        try {
            ArrayList<IntBox> box_list = new ArrayList<>();
            box_list.add(new IntBox(R.drawable.contrast));
            box_list.add(new IntBox(R.drawable.tonality));
            box_list.add(new IntBox(R.drawable.brightness));
            box_list.add(new IntBox(R.drawable.saturation));
            box_list.add(new IntBox(R.drawable.pixelate));
            box_list.add(new IntBox(R.drawable.hue));
            box_list.add(new IntBox(R.drawable.sepia));
            box_list.add(new IntBox(R.drawable.blur));
            box_list.add(new IntBox(R.drawable.vignetta));
            box_list.add(new IntBox(R.drawable.emboss));

            EditIconAdapter adapter = new EditIconAdapter(box_list, imageEditorActivity, ImageEditorEditFragment.this);
            effectList.setAdapter(adapter);
        } catch (Exception e) {
            new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "initialize_recyclerviewlayout", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
        }
    }

    private void findViews(View view) {
        try {
            backButton = view.findViewById(R.id.image_back);
            removeButton = view.findViewById(R.id.image_remove);
            undoButton = view.findViewById(R.id.image_undo);
            doneButton = view.findViewById(R.id.image_done);
            titleText = view.findViewById(R.id.textView);

            effectList = view.findViewById(R.id.recyclerview_effect);
            effectList.setHasFixedSize(true);
            effectList.setItemAnimator(null);

            // A span count of 1 with horizontal orientation lays the icons out in a single
            // scrolling row.
            GridLayoutManager grid_layout = new GridLayoutManager(imageEditorActivity, 1, GridLayoutManager.HORIZONTAL, false);
            effectList.setLayoutManager(grid_layout);

            intensitySlider = view.findViewById(R.id.slider_effect);

            // No poll is pending for a freshly built view; updateProgressBar creates the handler
            // when a worker is running.
            progressHandler = null;
        } catch (Exception e) {
            new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "initialize_var", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
        }
    }

    //returns 0 on success, 1 on failure, 2 if interrupted
    private int applyEdit(boolean preview, Adjustments adjustments) {
        // Runs on the worker thread; a null adjustments object, or a missing scaled or full
        // bitmap, falls through to the final return of 1.
        if (adjustments != null) {
            try {
                if (imageEditorActivity.scaledBitmap != null && imageEditorActivity.bitmap != null) {
                    Bitmap callbackBitmap;
                    // A preview works on the scaled bitmap and a final edit on the full bitmap;
                    // either way a mutable ARGB_8888 copy is made, so the activity's bitmaps are
                    // never passed to a filter.
                    if (preview) {
                        callbackBitmap =  imageEditorActivity.scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    } else {
                        callbackBitmap = imageEditorActivity.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    }

                    // Enabled adjustments run in this fixed order, each taking the previous
                    // output. FilterChain steps are given callbackBitmap and keep the same
                    // reference, while GPUImage and resize steps replace callbackBitmap with a new
                    // bitmap.
                    if (adjustments.isExposureEnabled()) {
                        FilterChain filterChain = new FilterChain();
                        filterChain.addFilter(new FloatValueFilter(adjustments.getExposureLevel()));
                        filterChain.applyFilters(callbackBitmap);
                    }

                    if (adjustments.isSaturationEnabled()) {
                        GPUImage filter = new GPUImage(imageEditorActivity);
                        filter.setImage(callbackBitmap);
                        filter.setFilter(new GPUImageGammaFilter(adjustments.getSaturationLevel()));
                        callbackBitmap = filter.getBitmapWithFilterApplied();
                    }

                    if (adjustments.isSharpnessEnabled()) {
                        FilterChain filterChain = new FilterChain();
                        filterChain.addFilter(new IntValueFilter(adjustments.getSharpness()));
                        filterChain.applyFilters(callbackBitmap);
                    }

                    if (adjustments.isWarmthEnabled()) {
                        FilterChain filterChain = new FilterChain();
                        filterChain.addFilter(new ContrastFilter(adjustments.getWarmthLevel()));
                        filterChain.applyFilters(callbackBitmap);
                    }

                    if (adjustments.isTintEnabled()) {
                        int factor;
                        // Pixel blocks come from shrinking and re-enlarging. For a final edit the
                        // factor is multiplied by scaleFactor so the blocks cover the same share
                        // of the picture as in the preview; for example, tint 8 with scaleFactor
                        // 2.5 gives 20.
                        if (preview) {
                            factor = adjustments.getTint();
                        } else {
                            factor = (int)((float)adjustments.getTint() * imageEditorActivity.scaleFactor);
                        }

                        // With factor 20 a 1000x800 image becomes 50x40 and is then stretched back
                        // to 1000x800. A factor of 0 throws ArithmeticException, and a factor
                        // larger than a side gives a zero size that createScaledBitmap rejects;
                        // both exceptions end in the generic catch and return 1.
                        Bitmap temp_resize = Bitmap.createScaledBitmap(callbackBitmap, (callbackBitmap.getWidth() / factor), (callbackBitmap.getHeight() / factor), true);
                        Bitmap final_resize = Bitmap.createScaledBitmap(temp_resize, callbackBitmap.getWidth(), callbackBitmap.getHeight(), true);
                        callbackBitmap = final_resize;
                    }

                    if (adjustments.isVignetteEnabled()) {
                        GPUImage filter = new GPUImage(imageEditorActivity);
                        filter.setImage(callbackBitmap);
                        filter.setFilter(new GPUImageHueFilter(adjustments.getVignette()));
                        callbackBitmap = filter.getBitmapWithFilterApplied();
                    }

                    if (adjustments.isShadowEnabled()) {
                        GPUImage filter = new GPUImage(imageEditorActivity);
                        filter.setImage(callbackBitmap);
                        filter.setFilter(new GPUImageSepiaToneFilter(adjustments.getShadowLevel()));
                        callbackBitmap = filter.getBitmapWithFilterApplied();
                    }

                    if (adjustments.isHighlightEnabled()) {
                        int factor;
                        // The blur runs on a shrunken copy, and the factor is scaled for full-size
                        // edits exactly as for pixelation, so the preview and final result blur
                        // about the same share of the image.
                        if (preview) {
                            factor = adjustments.getHighlightScale();
                        } else {
                            factor = (int)((float)adjustments.getHighlightScale() * imageEditorActivity.scaleFactor);
                        }

                        Bitmap temp_resize = Bitmap.createScaledBitmap(callbackBitmap, (callbackBitmap.getWidth() / factor), (callbackBitmap.getHeight() / factor), true);
                        // The intrinsic writes into a second Allocation, so it needs its own
                        // mutable bitmap of the same size and config as the input.
                        Bitmap callbackBitmapScaled = temp_resize.copy(Bitmap.Config.ARGB_8888, true);

                        RenderScript rs = RenderScript.create(imageEditorActivity);
                        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                        Allocation input = Allocation.createFromBitmap(rs, temp_resize);
                        Allocation output = Allocation.createFromBitmap(rs, callbackBitmapScaled);
                        // ScriptIntrinsicBlur takes radii above 0 and up to 25; a value outside
                        // that range makes setRadius throw, which ends in the generic catch with
                        // result 1.
                        theIntrinsic.setRadius(adjustments.getHighlight());
                        theIntrinsic.setInput(input);
                        theIntrinsic.forEach(output);
                        output.copyTo(callbackBitmapScaled);
                        // The RenderScript context, script and allocations are created and
                        // destroyed within this step, so nothing from it outlives a single call.
                        input.destroy();
                        output.destroy();
                        theIntrinsic.destroy();
                        rs.destroy();

                        // The blurred small bitmap is stretched back to the size it had before
                        // this step, keeping the output the same size as the input.
                        Bitmap final_resize = Bitmap.createScaledBitmap(callbackBitmapScaled, callbackBitmap.getWidth(), callbackBitmap.getHeight(), true);
                        callbackBitmap = final_resize;
                    }

                    if (adjustments.isClarityEnabled()) {
                        FilterChain filterChain = new FilterChain();
                        OverlayFilter overlayFilter = new OverlayFilter(imageEditorActivity, adjustments.getClarity());
                        filterChain.addFilter(overlayFilter);
                        filterChain.applyFilters(callbackBitmap);
                    }

                    if (adjustments.isGrainEnabled()) {
                        GPUImage filter = new GPUImage(imageEditorActivity);
                        filter.setImage(callbackBitmap);
                        filter.setFilter(new GPUImageEmbossFilter(adjustments.getGrainLevel()));
                        callbackBitmap = filter.getBitmapWithFilterApplied();
                    }

                    // A copy is stored in this thread's slot. Thread.sleep throws
                    // InterruptedException at once if the thread was already interrupted, so the
                    // sleep gives a stopped worker a last chance to report 2 instead of 0.
                    workerBitmap.set(callbackBitmap.copy(Bitmap.Config.ARGB_8888, true));
                    Thread.sleep(1);
                    // Bitmap.copy can return null, and in that case the method ends with 1 instead
                    // of 0.
                    if (workerBitmap.get() != null) {
                        return 0;
                    }
                }
            } catch (InterruptedException e) {
                // Only the sleep above throws this, so an interruption during the filters
                // themselves is not seen until that point.
                return 2;
            } catch (Exception e) {
                // Any other failure is logged without raising it further and ends with result 1.
                new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "run_addedit", e.getMessage(), 2, false, imageEditorActivity.lifecycleState);
            }
        }

        return 1;
    }

    private Runnable createEditRunnable(boolean preview, Adjustments adjustments) {
        // The worker body always sends exactly one message holding the action code from applyEdit
        // and the preview flag; the bitmap is attached only on the normal path.
        return () -> {
            int error = 0;
            Bundle message_bundle = new Bundle();
            // Taken from the message pool and filled in whether or not applyEdit succeeds, so the
            // handler receives a reply either way.
            Message message = Message.obtain();
            try {
                error = applyEdit(preview, adjustments);

                message_bundle.putInt("action", error);
                message_bundle.putBoolean("preview", preview);
                // The flag is read at send time. Once undo, cancel or stop has set the field to
                // null, or a newer run has replaced it, any late result is reported as
                // interrupted and the handler drops it.
                message_bundle.putBoolean("interrupted", editThread != Thread.currentThread() || Thread.currentThread().isInterrupted());
                message.setData(message_bundle);
                // Read on the same thread that wrote it in applyEdit, so it is this run's own
                // result, or null when applyEdit returned before storing one.
                message.obj = workerBitmap.get();
                messageHandler.sendMessage(message);
            } catch (Exception e) {
                // An exception while building or sending the message is reported as action 1 with
                // no bitmap.
                error = 1;

                message_bundle.putInt("action", error);
                message_bundle.putBoolean("preview", preview);
                message_bundle.putBoolean("interrupted",editThread != Thread.currentThread() || Thread.currentThread().isInterrupted());
                message.setData(message_bundle);
                messageHandler.sendMessage(message);

                new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "runnable_addedit", e.getMessage(), 2, false, imageEditorActivity.lifecycleState);
            }
        };
    }

    /**
     * The old worker is stopped before the field is replaced, and the field is assigned before
     * start(), so the new worker finds itself in editThread when it reports. The runnable gets the
     * live editSettings reference.
     */
    public void startEdit(boolean preview) {
        try {
            ThreadHelper.stopThread(imageEditorActivity, editThread, messageHandler, null);
            editThread = new Thread(createEditRunnable(preview, editSettings));
            editThread.start();
            updateProgressBar();
        } catch (Exception e) {
            new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "add_edit", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
        }
    }

    @Override
    public ImageEditorEditFragment clone() {
        return new ImageEditorEditFragment(previewBitmap, editSettings, editThread, editType);
    }

    /**
     * With editThread cleared, updateProgressBar hides the bar directly, and then any poll still
     * pending is removed and the handler dropped.
     */
    public void stopEdit() {
        try {
            ThreadHelper.stopThread(imageEditorActivity, editThread, messageHandler, null);
            editThread = null;
            updateProgressBar();

            if (progressHandler != null) {
                progressHandler.removeCallbacksAndMessages(null);
                progressHandler = null;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "destroy", e.getMessage(), 2, true, imageEditorActivity.lifecycleState);
        }
    }

    /**
     * Stops the worker and shows the unedited scaled bitmap, then passes control back to the
     * activity's layout; previewBitmap and editSettings keep their values.
     */
    public void cancelEdit() {
        try {
            ThreadHelper.stopThread(imageEditorActivity, editThread, messageHandler, null);
            editThread = null;

            if (imageEditorActivity.scaledBitmap != null) {
                imageEditorActivity.imageView.setImageBitmap(imageEditorActivity.scaledBitmap);
            }

            updateProgressBar();
            imageEditorActivity.initializeLayout(false, null);
        } catch (Exception e) {
            new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "execute_back", e.getMessage(), 2, true, imageEditorActivity.lifecycleState);
        }
    }

    /**
     * For the current type, sets whether progress is drawn from the centre, the range, the step
     * and the value, then the title. Types 0 to 3 draw from the centre for signed levels and types
     * 4 to 9 start from a lower bound. Bounds and steps come from the Adjustments getters exactly
     * as named, and each value read matches the field the touch listener writes for that type.
     */
    public void initSlider() {
        try {
            if (editSettings != null) {
                switch (editType) {
                    case 0: {
                        //contrast
                        intensitySlider.drawProgressFromCenter(true);
                        // The lower bound, step and upper bound are all set before the value, so
                        // the value is placed against this type's range rather than the previous
                        // type's.
                        intensitySlider.setValueFrom(editSettings.getExposureMin());
                        intensitySlider.setStepSize(editSettings.getUnitFactor3());
                        intensitySlider.setValueTo(editSettings.getTintMax());
                        intensitySlider.setValue(editSettings.getExposure());

                        titleText.setText(getResources().getString(R.string.contrast));
                        break;
                    }

                    case 1: {
                        //tonality
                        intensitySlider.drawProgressFromCenter(true);
                        intensitySlider.setValueFrom(editSettings.getShadowMin());
                        intensitySlider.setStepSize(editSettings.getUnitFactor5());
                        intensitySlider.setValueTo(editSettings.getClarityMax());
                        intensitySlider.setValue(editSettings.getSaturation());

                        titleText.setText(getResources().getString(R.string.gamma));
                        break;
                    }

                    case 2: {
                        //brightness
                        intensitySlider.drawProgressFromCenter(true);
                        intensitySlider.setValueFrom(editSettings.getSaturationMin());
                        intensitySlider.setStepSize(editSettings.getUnitFactor2());
                        intensitySlider.setValueTo(editSettings.getSaturationMax());
                        intensitySlider.setValue(editSettings.getSharpness());

                        titleText.setText(getResources().getString(R.string.brightness));
                        break;
                    }

                    case 3: {
                        //saturation
                        intensitySlider.drawProgressFromCenter(true);
                        intensitySlider.setValueFrom(editSettings.getHighlightMin());
                        intensitySlider.setStepSize(editSettings.getUnitFactor8());
                        intensitySlider.setValueTo(editSettings.getGrainMax());
                        intensitySlider.setValue(editSettings.getWarmth());

                        titleText.setText(getResources().getString(R.string.saturation));
                        break;
                    }

                    case 4: {
                        //pixelate
                        intensitySlider.drawProgressFromCenter(false);
                        intensitySlider.setValueFrom(editSettings.getClarityDefault());
                        intensitySlider.setStepSize(editSettings.getUnitFactor7());
                        intensitySlider.setValueTo(editSettings.getPercentMax());
                        intensitySlider.setValue(editSettings.getTint());

                        titleText.setText(getResources().getString(R.string.pixelate));
                        break;
                    }

                    case 5: {
                        //hue
                        intensitySlider.drawProgressFromCenter(false);
                        intensitySlider.setValueFrom(editSettings.getVignetteDefault());
                        intensitySlider.setStepSize(editSettings.getUnitFactor6());
                        intensitySlider.setValueTo(editSettings.getAngleMax());
                        intensitySlider.setValue(editSettings.getVignette());

                        titleText.setText(getResources().getString(R.string.hue));
                        break;
                    }

                    case 6: {
                        //sepia
                        intensitySlider.drawProgressFromCenter(false);
                        intensitySlider.setValueFrom(editSettings.getSharpnessDefault());
                        intensitySlider.setStepSize(editSettings.getUnitFactor9());
                        intensitySlider.setValueTo(editSettings.getScaleMax());
                        intensitySlider.setValue(editSettings.getShadow());

                        titleText.setText(getResources().getString(R.string.sepia));
                        break;
                    }

                    case 7: {
                        //blur
                        intensitySlider.drawProgressFromCenter(false);
                        intensitySlider.setValueFrom(editSettings.getTintDefault());
                        intensitySlider.setStepSize(editSettings.getUnitFactor1());
                        intensitySlider.setValueTo(editSettings.getWarmthMax());
                        intensitySlider.setValue(editSettings.getHighlight());

                        titleText.setText(getResources().getString(R.string.blur));
                        break;
                    }

                    case 8: {
                        //vignette
                        intensitySlider.drawProgressFromCenter(false);
                        intensitySlider.setValueFrom(editSettings.getWarmthDefault());
                        intensitySlider.setStepSize(editSettings.getUnitFactor10());
                        intensitySlider.setValueTo(editSettings.getChannelMax());
                        intensitySlider.setValue(editSettings.getClarity());

                        titleText.setText(getResources().getString(R.string.vignette));
                        break;
                    }

                    case 9: {
                        //emboss
                        intensitySlider.drawProgressFromCenter(false);
                        intensitySlider.setValueFrom(editSettings.getGrainDefault());
                        intensitySlider.setStepSize(editSettings.getUnitFactor4());
                        intensitySlider.setValueTo(editSettings.getShadowMax());
                        intensitySlider.setValue(editSettings.getGrain());

                        titleText.setText(getResources().getString(R.string.emboss));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "initialize_sliderlayout", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
        }
    }

    /**
     * Runs on the main thread for each worker message. Action 2 and results flagged as interrupted
     * are dropped without touching the UI; otherwise the bar and buttons are refreshed and action
     * 0 stores the result, while action 1 logs the handler error string.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            try {
                Bundle message_bundle = message.getData();
                int error = message_bundle.getInt("action");
                boolean preview = message_bundle.getBoolean("preview");
                boolean interrupted = message_bundle.getBoolean("interrupted");
                if (error != 2 && !interrupted) {
                    // The worker may still be alive for a moment after sending, in which case
                    // polling restarts and the bar is hidden on the next one-second check.
                    updateProgressBar();
                    switch(error) {
                        case 0:
                            // After a final edit previewBitmap holds the full-size result, so undo
                            // and done stay visible afterwards.
                            previewBitmap = (Bitmap) message.obj;
                            if (preview) {
                                if (previewBitmap != null) {
                                    imageEditorActivity.imageView.setImageBitmap(previewBitmap);
                                }
                            } else {
                                if (imageEditorActivity.bitmap != null) {
                                    // The current full bitmap is copied to the activity's undo
                                    // slot before it is replaced, then the new bitmap is set from
                                    // a copy of the result, and resizeBitmap runs last so it works
                                    // from the new bitmap.
                                    imageEditorActivity.undoBitmap = imageEditorActivity.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                }

                                if (previewBitmap != null) {
                                    imageEditorActivity.bitmap = previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                }

                                imageEditorActivity.resizeBitmap();
                            }
                            break;
                        case 1:
                            new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "handler_addedit", getResources().getString(R.string.handler_error), 0, true, imageEditorActivity.lifecycleState);
                            break;
                    }
                    updateButtonVisibility();
                }
            } catch (Exception e) {
                new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "handler_addedit", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
            }

            // Passed on to the base Handler after the bundle has been handled or the error logged.
            super.handleMessage(message);
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // Everything else in this class reaches the activity through this field, so the
            // context must be an ImageEditorActivity.
            imageEditorActivity = (ImageEditorActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "onAttach", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Views are looked up before initLayout and initListeners, which both use them; on any
            // exception the error is logged and null is returned instead of a view.
            View view = inflater.inflate(R.layout.image_editor_edit, container, false);
            findViews(view);
            initLayout();
            initListeners();
            return view;
        } catch (Exception e) {
            new ErrorLogger().logError(imageEditorActivity, "ImageEditorEdit", "onCreateView", e.getMessage(), 0, true, imageEditorActivity.lifecycleState);
            return null;
        }
    }
}

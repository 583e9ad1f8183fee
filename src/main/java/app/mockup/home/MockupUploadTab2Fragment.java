/*
 * Renders and shows a live preview of the mockup being edited, and lets the user adjust the
 * screenshot's rounded corners before saving or uploading. startPreviewThread snapshots the host
 * activity's converter, edited mockup and local bitmap, then starts a background render. The
 * render warps a gray screenshot placeholder onto the mockup's four corners and stacks it with the
 * mockup image in the order set by bitmapOnTop. It stores the result in previewBitmap and posts a
 * result code to previewHandler on the main thread, which refreshes the progress bar and displays
 * the image. Slider releases and the view toggle write into activity.editedMockup or bitmapOnTop
 * and then restart the render, which replaces any render still running.
 */
package app.mockup.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.garmera.creative.R;
import com.garmera.creative.mockup.MockupUploadActivity;
import com.garmera.creative.utility.slider.Slider;
import com.ortiz.touchview.TouchImageView;

import app.core.BitmapUtility;
import app.core.ErrorLogger;
import app.mockup2.Mockup;
import app.mockup2.MockupUtility;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import threads.ThreadHelper;


public class MockupUploadTab2Fragment extends Fragment
{
    /**
     * Set in onAttach. The sliders, buttons, render and error logging all read the shared mockup
     * state and uploadState through this field.
     */
    private MockupUploadActivity activity;

    private TouchImageView previewImage;
    private ImageView changeViewIcon;
    private ProgressBar progressBar;
    private TextView cornerXLabel, cornerYLabel;
    private Slider cornerXSlider, cornerYSlider;
    private Button backButton, uploadButton;

    /**
     * False draws the screenshot beneath the mockup image, and true draws it above. changeViewIcon
     * flips it, and each render reads the value captured when its thread was created.
     */
    private boolean bitmapOnTop = false;
    /**
     * Latest finished render. The render thread writes it inside synchronized(this), and
     * previewHandler reads it on the main thread when it receives code 0.
     */
    private Bitmap previewBitmap = null;
    /**
     * The current render thread. A render that finds it is no longer this thread treats its result
     * as superseded and reports 2.
     */
    private Thread previewThread = null;
    /**
     * Main-looper handler that drives the one-second poll of previewThread. Its callbacks are
     * cleared before it is replaced, so only one poll loop runs at a time.
     */
    private Handler progressHandler;

    /**
     * Public no-argument constructor, used when the framework re-creates the fragment. It starts
     * with the mockup drawn on top of the screenshot and no render.
     */
    public MockupUploadTab2Fragment()
    {
        try
        {
            this.bitmapOnTop = false;
            this.previewBitmap = null;
            this.previewThread = null;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.activity, "MockupUploadTab2", "MockupUploadTab2", e.getMessage(), 0, true, this.activity.uploadState);
        }
    }

    /**
     * Used by clone to carry the layer order, a preview bitmap and the thread reference into a new
     * instance. The views and activity are filled in again on attach and view creation.
     */
    public MockupUploadTab2Fragment(boolean bitmapOnTop, Bitmap previewBitmap, Thread previewThread)
    {
        try
        {
            this.bitmapOnTop = bitmapOnTop;
            this.previewBitmap = previewBitmap;
            this.previewThread = previewThread;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.activity, "MockupUploadTab2", "MockupUploadTab2", e.getMessage(), 0, true, this.activity.uploadState);
        }
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        try
        {
            // The host must be a MockupUploadActivity. Every later access to mockupConverter,
            // editedMockup, mockupBitmap and uploadState relies on this cast.
            this.activity = (MockupUploadActivity) context;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.activity, "MockupUploadTab2", "onAttach", e.getMessage(), 0, true, this.activity.uploadState);
        }
        super.onAttach(context);
    }

    /**
     * The order matters here. bindViews fills the view fields and starts the first render,
     * updateLayout then needs those fields and the thread reference, and setupListeners attaches
     * handlers last. It returns null after logging if any step throws.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            View view = inflater.inflate(R.layout.mockup_upload_tab2, container,false);

            this.bindViews(view);

            this.updateLayout();

            setupListeners();

            return view;
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this.activity, "MockupUploadTab2", "onCreateView", e.getMessage(), 0, true, this.activity.uploadState);
            return null;
        }
    }

    private void setupListeners()
    {
        try
        {
            this.changeViewIcon.setOnClickListener(v -> {
                try
                {
                    // Flipping the flag alone changes nothing on screen. The full render is
                    // restarted with a fresh snapshot and the new layer order.
                    this.bitmapOnTop = !this.bitmapOnTop;
                    this.startPreviewThread();
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(this.activity, "MockupUploadTab2", "onClick", e.getMessage(), 2, true, this.activity.uploadState);
                }
            });

            // Values below 1 show the disabled string, and others show whole pixels. For example
            // 0.0 gives the disabled text and 12.7 gives "12px", because the cast truncates.
            this.cornerXSlider.setLabelFormatter(value -> {
                int intValue = (int) value;
                String result = String.valueOf(intValue);

                try
                {
                    if (value < 1.0f)
                        result = getResources().getString(R.string.disabled);
                    else
                        result = intValue + "px";
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(activity, "MockupUploadTab2", "getFormattedValue", e.getMessage(), 0, true, activity.uploadState);
                }

                return result;
            });

            // Nothing happens while the thumb is dragged, and a render starts only on release. The
            // cast back to the app Slider holds because this listener is registered only on
            // cornerXSlider.
            this.cornerXSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStartTrackingTouch(com.google.android.material.slider.Slider slider) {
                    this.startTracking((Slider) slider);
                }

                @Override
                public void onStopTrackingTouch(com.google.android.material.slider.Slider slider) {
                    this.stopTracking((Slider) slider);
                }

                public void startTracking(Slider slider) {

                }

                public void stopTracking(Slider slider) {
                    try
                    {
                        if (activity.editedMockup != null)
                        {
                            // The float slider value is truncated. For example 8.0 becomes 8,
                            // which is compared with the stored corner X.
                            int cornerX = (int) slider.getValue();
                            if (activity.editedMockup.getScreenshotCornerX() != cornerX)
                            {
                                activity.editedMockup.setScreenshotCornerX(cornerX);
                                // A new render starts only when the value actually changed.
                                startPreviewThread();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(activity, "MockupUploadTab2", "onStopTrackingTouch", e.getMessage(), 2, true, activity.uploadState);
                    }
                }
            });

            // Same formatting as the X slider: below 1 shows disabled, otherwise the truncated
            // value followed by px.
            this.cornerYSlider.setLabelFormatter(value -> {
                int intValue = (int) value;
                String result = String.valueOf(intValue);

                try
                {
                    if (value < 1.0f)
                        result = getResources().getString(R.string.disabled);
                    else
                        result = intValue + "px";
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(activity, "MockupUploadTab2", "getFormattedValue", e.getMessage(), 0, true, activity.uploadState);
                }

                return result;
            });

            // Registered only on cornerYSlider, so the cast inside holds. As with X, only the
            // release can trigger a render.
            this.cornerYSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStartTrackingTouch(com.google.android.material.slider.Slider slider) {
                    this.startTracking((Slider) slider);
                }

                @Override
                public void onStopTrackingTouch(com.google.android.material.slider.Slider slider) {
                    this.stopTracking((Slider) slider);
                }

                public void startTracking(Slider slider) {

                }

                public void stopTracking(Slider slider) {
                    try
                    {
                        if (activity.editedMockup != null)
                        {
                            // The truncated float is compared with the stored corner Y, so a
                            // release at the same step does not render again.
                            int cornerY = (int) slider.getValue();
                            if (activity.editedMockup.getScreenshotCornerY() != cornerY)
                            {
                                activity.editedMockup.setScreenshotCornerY(cornerY);
                                // Same rule as the X slider, applied after the corner Y is stored.
                                startPreviewThread();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(activity, "MockupUploadTab2", "onStopTrackingTouch", e.getMessage(), 2, true, activity.uploadState);
                    }
                }
            });

            this.backButton.setOnClickListener(v -> {
                try
                {
                    // Going back is left entirely to the activity.
                    this.activity.executeBack();
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(this.activity, "MockupUploadTab2", "onClick", e.getMessage(), 2, true, this.activity.uploadState);
                }
            });

            this.uploadButton.setOnClickListener(v -> {
                try
                {
                    // Without an edited mockup the click is ignored. checkUploadSaveMockup in the
                    // activity decides whether the mockup is saved or uploaded.
                    if (this.activity.editedMockup != null)
                        this.activity.checkUploadSaveMockup();
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(this.activity, "MockupUploadTab2", "onClick", e.getMessage(), 2, true, this.activity.uploadState);
                }
            });
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.activity, "MockupUploadTab2", "initialize_click", e.getMessage(), 0, true, this.activity.uploadState);
        }
    }

    /**
     * Refreshes the controls that depend on the activity's mockups. It reads previewThread, so it
     * runs after bindViews has started the first render.
     */
    private void updateLayout()
    {
        try
        {
            // The corner controls are shown only when editedMockup.isTransparentBackground() is
            // true. Otherwise they are removed from the layout with GONE.
            if (this.activity.editedMockup != null && this.activity.editedMockup.isTransparentBackground())
            {
                this.cornerXLabel.setVisibility(View.VISIBLE);
                this.cornerXSlider.setVisibility(View.VISIBLE);
                this.cornerYLabel.setVisibility(View.VISIBLE);
                this.cornerYSlider.setVisibility(View.VISIBLE);
            }
            else
            {
                this.cornerXLabel.setVisibility(View.GONE);
                this.cornerXSlider.setVisibility(View.GONE);
                this.cornerYLabel.setVisibility(View.GONE);
                this.cornerYSlider.setVisibility(View.GONE);
            }

            // Slider ranges and values are set even when the sliders are hidden, so they are
            // correct if the background later becomes transparent.
            this.updateSliders();

            this.updateProgressBar();

            // The label reads Save when the converter accepts originalMockup as valid and Upload
            // otherwise. The button's click action does not change with the label.
            if (this.activity.mockupConverter.isValidMockup(this.activity.originalMockup))
                this.uploadButton.setText(getResources().getString(R.string.save));
            else
                this.uploadButton.setText(getResources().getString(R.string.upload));
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.activity, "MockupUploadTab2", "initialize_layout", e.getMessage(), 0, true, this.activity.uploadState);
        }
    }

    /**
     * Shows the progress bar while previewThread is alive. It then polls every 1000 ms and hides
     * the bar once the thread has ended, because nothing else hides it while a thread runs.
     */
    private void updateProgressBar()
    {
        try
        {
            if (this.previewThread != null && this.previewThread.isAlive())
            {
                this.progressBar.setVisibility(View.VISIBLE);

                // Clearing the old handler's pending callbacks keeps repeated calls from starting
                // parallel poll loops.
                if (this.progressHandler != null)
                    this.progressHandler.removeCallbacksAndMessages(null );
                this.progressHandler = new Handler(Looper.getMainLooper());
                progressHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            // Reads previewThread on each tick, so a restarted render keeps the
                            // same loop alive until the newest thread ends.
                            if (previewThread != null && previewThread.isAlive())
                                progressHandler.postDelayed(this, 1000);
                            else
                                progressBar.setVisibility(View.GONE);
                        }
                        catch (Exception e)
                        {
                            new ErrorLogger().logError(activity, "MockupUploadTab2", "run", e.getMessage(), 0, true, activity.uploadState);
                        }
                    }
                }, 1000);
            }
            else
                this.progressBar.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.activity, "MockupUploadTab2", "initialize_progressbarlayout", e.getMessage(), 0, true, this.activity.uploadState);
        }
    }

    /**
     * Also resets progressHandler and starts the first render. Later calls depend on that thread
     * reference.
     */
    private void bindViews(@NonNull View view)
    {
        try
        {
            this.previewImage = view.findViewById(R.id.touchimageview_mockupupload);
            this.changeViewIcon = view.findViewById(R.id.imageview_changeview);
            this.progressBar = view.findViewById(R.id.progressbar_mockupupload);
            this.cornerXLabel = view.findViewById(R.id.textview_cornerx);
            this.cornerXSlider = view.findViewById(R.id.slider_cornerx);
            this.cornerYLabel = view.findViewById(R.id.textview_cornery);
            this.cornerYSlider = view.findViewById(R.id.slider_cornery);
            this.backButton = view.findViewById(R.id.button_back);
            this.uploadButton = view.findViewById(R.id.button_upload);

            this.progressHandler = null;

            this.startPreviewThread();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.activity, "MockupUploadTab2", "initialize_var", e.getMessage(), 0, true, this.activity.uploadState);
        }
    }

    /**
     * Receives exactly one message from each render thread. The bundle holds "action" (0 success,
     * 1 failure, 2 interrupted) and "interrupted", which is true when the sender was stopped or
     * superseded.
     */
    private final Handler previewHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(@NonNull Message msg)
        {
            try
            {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                boolean interrupted = bundle.getBoolean("interrupted");

                // Runs for every message, including stale ones. The sending thread may still be
                // alive at this point, and in that case the one-second poll hides the bar later.
                updateProgressBar();

                // Results from superseded or interrupted renders are dropped, so an older render
                // cannot log an error or replace a newer image.
                if (action != 2 && !interrupted)
                {
                    switch (action)
                    {
                        case 1 ->
                                new ErrorLogger().logError(activity, "MockupUploadTab2", "handler_initializepreview", getResources().getString(R.string.handler_error), 0, true, activity.uploadState);
                        case 0 -> {
                            // Shows the shared field rather than a bitmap carried in the message.
                            // The field holds the newest stored render.
                            if (previewBitmap != null)
                                previewImage.setImageBitmap(previewBitmap);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(activity, "MockupUploadTab2", "handler_initializepreview", e.getMessage(), 0, true, activity.uploadState);
            }

            super.handleMessage(msg);
        }
    };

    // Returns 0 on success, 1 on failure and 2 when interrupted.
    private int renderPreview(@Nullable MockupUtility mockupUtility, @Nullable Mockup editedMockup, @Nullable Bitmap mockupBitmap, boolean bitmapOnTop)
    {
        // Without a converter or an edited mockup there is nothing to draw, so this is reported as
        // failure 1.
        if (mockupUtility != null && editedMockup != null)
        {
            FutureTarget<Bitmap> bitmapFuture = null;
            try
            {
                // Every size and corner used below comes from the resized mockup returned here,
                // not from the edited one passed in.
                Mockup resizedMockup = mockupUtility.resizeMockup(this.activity, editedMockup);

                // Width comes from getWidth() and height from getHeight() of the resized
                // mockup. Every other layer is drawn at this size.
                Bitmap layerBitmap = Bitmap.createBitmap(resizedMockup.getWidth(), resizedMockup.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas layerCanvas = new Canvas(layerBitmap);
                Paint layerPaint = BitmapUtility.getHighQualityPaint(this.activity);

                // Gray placeholder standing in for the screenshot, sized by getScreenshotWidth and
                // getScreenshotHeight of the resized mockup.
                Bitmap screenshotBitmap = Bitmap.createBitmap(resizedMockup.getScreenshotWidth(), resizedMockup.getScreenshotHeight(), Bitmap.Config.ARGB_8888);
                Canvas screenshotCanvas = new Canvas(screenshotBitmap);
                screenshotCanvas.drawColor(Color.GRAY);

                // Points are paired in order. The screenshot's top-left, top-right, bottom-left
                // and bottom-right corners map to corner 1, 2, 3 and 4. For example, a 100x200
                // placeholder gives src {0,0, 100,0, 0,200, 100,200}, and four point pairs make a
                // perspective transform.
                float[] src = {0, 0, screenshotBitmap.getWidth(), 0, 0, screenshotBitmap.getHeight(), screenshotBitmap.getWidth(), screenshotBitmap.getHeight()};
                float[] dst = {resizedMockup.getCorner1X(), resizedMockup.getCorner1Y(), resizedMockup.getCorner2X(), resizedMockup.getCorner2Y(), resizedMockup.getCorner3X(), resizedMockup.getCorner3Y(), resizedMockup.getCorner4X(), resizedMockup.getCorner4Y()};
                Matrix matrix = new Matrix();
                matrix.setPolyToPoly(src, 0, dst, 0, 4);
                // Green fills the layer first and shows wherever neither the mockup image nor the
                // warped screenshot covers it.
                layerCanvas.drawColor(Color.GREEN);

                Bitmap bitmap1, bitmap2;
                // A remote image is used only for a valid mockup with a non-empty url.
                // Otherwise the copied local bitmap is used. With neither, the render fails with
                // 1.
                if (mockupUtility.isValidMockup(editedMockup) && editedMockup.getUrl() != null && !editedMockup.getUrl().isEmpty())
                {
                    // get() blocks until Glide has loaded the image from getUrl() at the
                    // layer size. This is why rendering runs off the main thread.
                    bitmapFuture = Glide.with(this.activity)
                            .asBitmap()
                            .load(editedMockup.getUrl())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .submit(resizedMockup.getWidth(), resizedMockup.getHeight());

                    // Interrupting this thread while it waits here surfaces as
                    // InterruptedException, which the catch below reports as 2.
                    bitmap1 = bitmapFuture.get();
                }
                else if (mockupBitmap != null)
                {
                    // The local bitmap is stretched to exactly the layer size with filtering, so
                    // it lines up with the corner coordinates.
                    bitmap1 = Bitmap.createScaledBitmap(mockupBitmap, layerBitmap.getWidth(), layerBitmap.getHeight(), true);
                }
                else
                    bitmap1 = null;

                if (bitmap1 == null)
                    return 1;

                // Corners are rounded only when either page value is above getNoneValue().
                if (resizedMockup.getScreenshotCornerX() > resizedMockup.getNoneValue() || resizedMockup.getScreenshotCornerY() > resizedMockup.getNoneValue())
                    bitmap2 = BitmapUtility.getRoundedCornerBitmap(this.activity, screenshotBitmap, resizedMockup.getScreenshotCornerX(), resizedMockup.getScreenshotCornerY());
                else
                    bitmap2 = screenshotBitmap;

                if (bitmap2 == null)
                    return 1;

                // Without bitmapOnTop the mockup image is drawn last, so the screenshot shows only
                // through the image's transparent areas. With it, the warped screenshot covers the
                // image.
                if (!bitmapOnTop)
                {
                    layerCanvas.drawBitmap(bitmap2, matrix, layerPaint);
                    layerCanvas.drawBitmap(bitmap1, 0, 0, layerPaint);
                }
                else
                {
                    layerCanvas.drawBitmap(bitmap1, 0, 0, layerPaint);
                    layerCanvas.drawBitmap(bitmap2, matrix, layerPaint);
                }

                // Stored as a mutable ARGB_8888 copy. The main-thread handler shows this field
                // when it receives code 0.
                // A render replaced meanwhile leaves the field to the newer one.
                synchronized (this)
                {
                    if (Thread.currentThread() != this.previewThread)
                        return 2;
                    this.previewBitmap = layerBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
            }
            catch (Exception e)
            {
                // An interrupt in Glide's get() is a cancel, not a failure.
                if (e instanceof InterruptedException)
                    return 2;
                new ErrorLogger().logError(this.activity, "MockupUploadTab2", "run_initializepreview", e.getMessage(), 0, false, this.activity.uploadState);
                return 1;
            }
            finally
            {
                // Releases Glide's target on every path: success, failure, early return or
                // interrupt.
                if (bitmapFuture != null)
                    Glide.with(this.activity).clear(bitmapFuture);
            }

            try
            {
                // Sleeping throws at once if this thread's interrupt flag is already set. A stop
                // that arrived after the bitmap was stored is therefore still reported as 2.
                Thread.sleep(1);
            }
            catch (Exception e)
            {
                return 2;
            }

            // copy can return null, so the field is checked before reporting success.
            if (this.previewBitmap != null)
                return 0;
            else
                return 1;
        }
        else
            return 1;
    }

    /**
     * Wraps renderPreview so that each thread sends exactly one message to previewHandler. If the
     * render throws, code 1 is sent first and then the error is logged.
     */
    private Runnable createRenderRunnable(@Nullable MockupUtility mockupUtility, @Nullable Mockup editedMockup, @Nullable Bitmap mockupBitmap, boolean bitmapOnTop)
    {
        return () -> {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try
            {
                int action = renderPreview(mockupUtility, editedMockup, mockupBitmap, bitmapOnTop);

                bundle.putInt("action", action);
                // The result counts as interrupted when this thread was interrupted or is no
                // longer the thread held in the previewThread field.
                bundle.putBoolean("interrupted", Thread.currentThread() != previewThread || Thread.currentThread().isInterrupted());
                msg.setData(bundle);

                previewHandler.sendMessage(msg);
            }
            catch (Exception e)
            {
                // The interrupted flag is computed the same way as on success, so a failure in a
                // superseded thread is also ignored by the handler.
                bundle.putInt("action", 1);
                bundle.putBoolean("interrupted", Thread.currentThread() != previewThread || Thread.currentThread().isInterrupted());
                msg.setData(bundle);

                previewHandler.sendMessage(msg);

                new ErrorLogger().logError(this.activity, "MockupUploadTab2", "runnable_initializepreview", e.getMessage(), 0, false, this.activity.uploadState);
            }
        };
    }

    /**
     * Restarts rendering from the current state. It asks ThreadHelper to stop the previous thread,
     * then gives the new thread clone() results and a bitmap copy rather than the activity's
     * fields, because the sliders keep editing those on the main thread.
     */
    private void startPreviewThread()
    {
        try
        {
            ThreadHelper.stopThread(this.activity, this.previewThread, this.previewHandler, null);

            MockupUtility converterCopy = this.activity.mockupConverter != null ? this.activity.mockupConverter.clone() : null;

            Mockup editedMockupCopy = this.activity.editedMockup != null ? this.activity.editedMockup.clone() : null;

            Bitmap mockupBitmapCopy = this.activity.mockupBitmap != null ? this.activity.mockupBitmap.copy(Bitmap.Config.ARGB_8888, true) : null;

            synchronized (this)
            {
                // Assigned under the same lock that renderPreview holds when it compares itself
                // with previewThread. Once a newer thread is stored here, an older render cannot
                // write previewBitmap.
                this.previewThread = new Thread(this.createRenderRunnable(converterCopy, editedMockupCopy, mockupBitmapCopy, this.bitmapOnTop));
            }

            // Started only after the field is assigned, so the new thread sees itself as current.
            this.previewThread.start();

            this.updateProgressBar();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.activity, "MockupUploadTab2", "initialize_preview", e.getMessage(), 0, true, this.activity.uploadState);
        }
    }

    /**
     * Each slider runs from getNoneValue to getScreenshotCornerMax in steps of getOneValue. The
     * current corner value is set last, after the range it must fall within.
     */
    public void updateSliders()
    {
        try
        {
            if (this.activity.editedMockup != null)
            {
                this.cornerXSlider.drawProgressFromCenter(false);
                this.cornerXSlider.setValueFrom(this.activity.editedMockup.getNoneValue());
                this.cornerXSlider.setStepSize(this.activity.editedMockup.getOneValue());
                this.cornerXSlider.setValueTo(this.activity.editedMockup.getScreenshotCornerMax());
                this.cornerXSlider.setValue(this.activity.editedMockup.getScreenshotCornerX());

                this.cornerYSlider.drawProgressFromCenter(false);
                this.cornerYSlider.setValueFrom(this.activity.editedMockup.getNoneValue());
                this.cornerYSlider.setStepSize(this.activity.editedMockup.getOneValue());
                this.cornerYSlider.setValueTo(this.activity.editedMockup.getScreenshotCornerMax());
                this.cornerYSlider.setValue(this.activity.editedMockup.getScreenshotCornerY());
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.activity, "MockupUploadTab2", "initialize_slidercornerlayout", e.getMessage(), 0, true, this.activity.uploadState);
        }
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // Asks ThreadHelper to stop any render still running, together with previewHandler,
            // before the fragment is destroyed.
            ThreadHelper.stopThread(this.activity, this.previewThread, this.previewHandler, null);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.activity, "MockupUploadTab2", "onDestroy", e.getMessage(), 0, true, this.activity.uploadState);
        }
        super.onDestroy();
    }

    /**
     * The new instance gets the same layer order and thread reference and a mutable copy of the
     * preview bitmap. If copying throws, it receives the same bitmap object instead.
     */
    @Override
    public MockupUploadTab2Fragment clone()
    {
        try
        {
            Bitmap previewBitmapCopy = this.previewBitmap != null ? this.previewBitmap.copy(Bitmap.Config.ARGB_8888, true) : null;

            return new MockupUploadTab2Fragment(this.bitmapOnTop, previewBitmapCopy, this.previewThread);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.activity, "MockupUploadTab2", "clone", e.getMessage(), 0, true, this.activity.uploadState);
            return new MockupUploadTab2Fragment(this.bitmapOnTop, this.previewBitmap, this.previewThread);
        }
    }
}

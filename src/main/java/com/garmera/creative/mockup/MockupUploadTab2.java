/*
 * Shows a preview of a mockup being uploaded or edited. A worker thread paints a gray screenshot
 * rectangle, warped onto the mockup's four corner points, together with the mockup image on a
 * green canvas, and posts a result code back to the main thread. Everything is read from the host
 * MockupUploadActivity, so onAttach must run before any other method. Each render works on copies
 * of the activity's mockup, utility and bitmap, and only the thread held in
 * threadinitializepreview may publish bitmappreview. The corner sliders and the layer toggle
 * change the inputs and start a new render.
 */
package com.garmera.creative.mockup;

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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsBitmapUtility;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.mockup.ClsMockup;
import com.garmera.creative.cls.mockup.ClsMockupUtility;
import com.garmera.creative.cls.thread.ClsThreadUtility;
import com.garmera.creative.utility.slider.Slider;
import com.ortiz.touchview.TouchImageView;

/**
 * The layer order, the last finished preview and the worker thread are kept as instance state so
 * that clone() can carry them into a new fragment instance.
 */
public class MockupUploadTab2 extends Fragment {

    /**
     * Runs on the main looper and receives the worker's result as a bundle. "action" is 0 when the
     * preview was published, 1 on failure and 2 when the run was superseded or cancelled.
     * "interrupted" is the worker's interrupt flag. The progress bar is refreshed first on every
     * message, so it hides as soon as the worker has ended, whatever the result.
     */
    private final Handler handler_initializepreview = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                boolean interrupted = bundle.getBoolean("interrupted");

                initialize_progressbarlayout();

                // Superseded or interrupted runs change no views, so a stale render never replaces
                // a newer one on screen.
                if (action != 2 && !interrupted) {
                    switch (action) {
                        case 0:
                            // bitmappreview is written by the worker inside its synchronized block
                            // before this message is sent, so it holds the latest accepted render.
                            if (bitmappreview != null)
                                touchimageview.setImageBitmap(bitmappreview);    // set image
                            break;
                        case 1:
                            // Failures are reported with the generic handler_error string because
                            // the worker's own exception text is not carried in the message.
                            new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "handler_initializepreview", getResources().getString(R.string.handler_error), 0, true, mockupuploadactivity.activitystatus);
                            break;
                    }
                }
            } catch (Exception e) {
                new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "handler_initializepreview", e.getMessage(), 0, true, mockupuploadactivity.activitystatus);
            }
            super.handleMessage(msg);
        }
    };

    //region variable
    private final static int PROGRESSBAR_DELAY = 1000;
    /**
     * This fills the whole preview canvas before any layer is drawn, so transparent parts of the
     * mockup image show up as green.
     */
    private final static int BACKGROUND_COLOR = Color.GREEN;
    /**
     * The screenshot area is filled with flat gray so its warped outline and rounded corners stand
     * out against the mockup.
     */
    private final static int SCREENSHOT_COLOR = Color.GRAY;

    /**
     * Assigned in onAttach. Nearly every method and listener dereferences it, including the error
     * paths.
     */
    private MockupUploadActivity mockupuploadactivity;
    private TouchImageView touchimageview;
    private ImageView imageviewchangeview;
    private ProgressBar progressbar;
    private TextView textviewcorner;
    private TextView textviewcornerx;
    private Slider slidercornerx;
    private TextView textviewcornery;
    private Slider slidercornery;
    private Button buttonback;
    private Button buttonupload;

    /**
     * Drives the one-second polling loop that hides the progress bar. It is replaced on every call
     * to initialize_progressbarlayout.
     */
    private Handler handlerprogressbar;
    /**
     * When false, the screenshot is drawn first and the mockup on top of it. When true, the order
     * is reversed.
     */
    private boolean screenshotforeground;
    /**
     * Written on the worker thread under synchronized(this) and read on the main thread by the
     * handler.
     */
    private Bitmap bitmappreview;
    /**
     * Holds the newest worker. A running worker compares itself to this field to learn whether its
     * result is still wanted.
     */
    private Thread threadinitializepreview;
    //endregion

    //region initialize
    public MockupUploadTab2() {
        // Default state: screenshot behind the mockup, no preview and no worker. This no-argument
        // form is also the one the framework uses when it recreates the fragment.
        try {
            screenshotforeground = false;
            bitmappreview = null;
            threadinitializepreview = null;
        } catch (Exception e) {
            new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "MockupUploadTab2", e.getMessage(), 0, true, mockupuploadactivity.activitystatus);
        }
    }

    /**
     * Restores the state that clone() captures. The thread reference is shared, not copied, so
     * both instances point at the same worker.
     */
    public MockupUploadTab2(boolean sscreenshotforeground, Bitmap sbitmappreview, Thread sthreadinitializepreview) {
        try {
            screenshotforeground = sscreenshotforeground;
            bitmappreview = sbitmappreview;
            threadinitializepreview = sthreadinitializepreview;
        } catch (Exception e) {
            new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "MockupUploadTab2", e.getMessage(), 0, true, mockupuploadactivity.activitystatus);
        }
    }

    /**
     * Copies the preview bitmap into a new mutable ARGB_8888 bitmap so that the two instances do
     * not share pixels. The activity and the views are not carried over; onAttach and onCreateView
     * set them on the new instance.
     */
    public MockupUploadTab2 clone() {
        try {
            Bitmap tempbitmappreview = null;
            if (bitmappreview != null)
                tempbitmappreview = bitmappreview.copy(Bitmap.Config.ARGB_8888, true);

            return new MockupUploadTab2(screenshotforeground, tempbitmappreview, threadinitializepreview);
        } catch (Exception e) {
            new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "clone", e.getMessage(), 0, true, mockupuploadactivity.activitystatus);

            // If the copy throws, for example when memory is short, the same bitmap object is
            // shared instead.
            return new MockupUploadTab2(screenshotforeground, bitmappreview, threadinitializepreview);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // The host must be a MockupUploadActivity. Any other context fails this cast, and the
            // error is logged instead of propagating.
            mockupuploadactivity = (MockupUploadActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "onAttach", e.getMessage(), 0, true, mockupuploadactivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        try {
            // Makes the same ClsThreadUtility.interrupt call that initialize_preview makes before
            // a new run, so the last worker is handled when the fragment goes away.
            ClsThreadUtility.interrupt(mockupuploadactivity, threadinitializepreview, handler_initializepreview, null);
        } catch (Exception e) {
            new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "onDestroy", e.getMessage(), 0, true, mockupuploadactivity.activitystatus);
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.mockup_upload_tab2, container, false);

            // The order matters. initialize_var binds the views and starts the first render, which
            // needs the progress bar and image view. initialize_layout then sets visibility and
            // slider ranges, and initialize_click attaches listeners last. If any step throws,
            // null is returned.
            initialize_var(view);

            initialize_layout();

            initialize_click();

            return view;
        } catch (Exception e) {
            new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "onCreateView", e.getMessage(), 0, true, mockupuploadactivity.activitystatus);
        }
        return null;
    }

    private void initialize_var(View view) {
        try {
            touchimageview = view.findViewById(R.id.touchimageview_mockupupload);
            imageviewchangeview = view.findViewById(R.id.imageview_changeview);
            progressbar = view.findViewById(R.id.progressbar_mockupupload);
            textviewcorner = view.findViewById(R.id.textview_corner);
            textviewcornerx = view.findViewById(R.id.textview_cornerx);
            slidercornerx = view.findViewById(R.id.slider_cornerx);
            textviewcornery = view.findViewById(R.id.textview_cornery);
            slidercornery = view.findViewById(R.id.slider_cornery);
            buttonback = view.findViewById(R.id.button_back);
            buttonupload = view.findViewById(R.id.button_upload);

            // Cleared so the handler left over from an earlier view is not reused. The first call
            // to initialize_progressbarlayout then creates a fresh one.
            handlerprogressbar = null;
            // The first render starts as soon as the views are bound, before the sliders are set
            // up, using the activity's current mockup values.
            initialize_preview();
        } catch (Exception e) {
            new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "initialize_var", e.getMessage(), 0, true, mockupuploadactivity.activitystatus);
        }
    }
    //endregion

    //region layout
    private void initialize_layout() {
        try {
            // The corner-radius controls are shown only for a mockup whose background is
            // transparent. A null mockup hides them.
            if (mockupuploadactivity.mockup != null && mockupuploadactivity.mockup.get_transparentbackground()) {
                textviewcorner.setVisibility(View.VISIBLE);
                textviewcornerx.setVisibility(View.VISIBLE);
                slidercornerx.setVisibility(View.VISIBLE);
                textviewcornery.setVisibility(View.VISIBLE);
                slidercornery.setVisibility(View.VISIBLE);
            } else {
                textviewcorner.setVisibility(View.GONE);
                textviewcornerx.setVisibility(View.GONE);
                slidercornerx.setVisibility(View.GONE);
                textviewcornery.setVisibility(View.GONE);
                slidercornery.setVisibility(View.GONE);
            }

            // Slider ranges are configured even when the sliders are hidden, so they already match
            // the mockup if they become visible.
            initialize_slidercornerlayout();

            initialize_progressbarlayout();

            // When check_mockupid accepts the activity's mockupedit, the button reads save,
            // otherwise upload. The click action is the same in both cases.
            if (mockupuploadactivity.mockuputility.check_mockupid(mockupuploadactivity.mockupedit))
                buttonupload.setText(getResources().getString(R.string.save));
            else
                buttonupload.setText(getResources().getString(R.string.upload));
        } catch (Exception e) {
            new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "initialize_layout", e.getMessage(), 0, true, mockupuploadactivity.activitystatus);
        }
    }
    //endregion

    //region onclick
    private void initialize_click() {
        try {
            imageviewchangeview.setOnClickListener(v -> {
                try {
                    // Flips the layer order and renders again from scratch. Any render still
                    // running is replaced, not reused.
                    screenshotforeground = !screenshotforeground;
                    initialize_preview();
                } catch (Exception e) {
                    new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "onClick", e.getMessage(), 2, true, mockupuploadactivity.activitystatus);
                }
            });

            // Values below 1 show the disabled string, and any other value shows whole pixels. For
            // example, 12.4 gives "12px" and 0.0 gives disabled. The initial plain-number label is
            // used only if the resource lookup throws.
            slidercornerx.setLabelFormatter(value -> {
                String label = String.valueOf((int) value);
                try {
                    if (value < 1)
                        label = getResources().getString(R.string.disabled);
                    else
                        label = String.valueOf((int) value) + "px";
                } catch (Exception e) {
                    new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "getFormattedValue", e.getMessage(), 0, true, mockupuploadactivity.activitystatus);
                }
                return label;
            });

            // The value is committed only when the thumb is released, so the render restarts once
            // per drag rather than on every movement.
            slidercornerx.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {

                }

                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    try {
                        if (mockupuploadactivity.mockup != null) {
                            int value = (int) slider.getValue();
                            // Releasing the thumb on the value it already had does nothing.
                            if (mockupuploadactivity.mockup.get_screenshotcornerx() != value) {
                                mockupuploadactivity.mockup.set_screenshotcornerx(value);
                                // Renders again when either radius is above the minimum, or when x
                                // has just returned to the minimum. For example, with minimum 0
                                // and y at 0, moving x from 8 to 0 fails the first two tests but
                                // passes the third, so the rounded corners are redrawn square.
                                if (mockupuploadactivity.mockup.get_screenshotcornerx() > mockupuploadactivity.mockup.get_screenshotcornermin() || mockupuploadactivity.mockup.get_screenshotcornery() > mockupuploadactivity.mockup.get_screenshotcornermin() || value == mockupuploadactivity.mockup.get_screenshotcornermin())
                                    initialize_preview();
                            }

                        }
                    } catch (Exception e) {
                        new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "onStopTrackingTouch", e.getMessage(), 2, true, mockupuploadactivity.activitystatus);
                    }
                }
            });

            slidercornery.setLabelFormatter(value -> {
                String label = String.valueOf((int) value);
                try {
                    if (value < 1)
                        label = getResources().getString(R.string.disabled);
                    else
                        label = String.valueOf((int) value) + "px";
                } catch (Exception e) {
                    new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "getFormattedValue", e.getMessage(), 0, true, mockupuploadactivity.activitystatus);
                }
                return label;
            });

            slidercornery.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {

                }

                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    try {
                        if (mockupuploadactivity.mockup != null) {
                            int value = (int) slider.getValue();
                            if (mockupuploadactivity.mockup.get_screenshotcornery() != value) {
                                mockupuploadactivity.mockup.set_screenshotcornery(value);
                                // Renders again only when a radius is still above the minimum. For
                                // example, with minimum 0 and x at 0, moving y from 8 to 0 stores
                                // the new value but starts no render.
                                if (mockupuploadactivity.mockup.get_screenshotcornerx() > mockupuploadactivity.mockup.get_screenshotcornermin() || mockupuploadactivity.mockup.get_screenshotcornery() > mockupuploadactivity.mockup.get_screenshotcornermin())
                                    initialize_preview();
                            }
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "onStopTrackingTouch", e.getMessage(), 2, true, mockupuploadactivity.activitystatus);
                    }
                }
            });

            buttonback.setOnClickListener(v -> {
                try {
                    // Navigation back is left entirely to the activity.
                    mockupuploadactivity.execute_back();
                } catch (Exception e) {
                    new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "onClick", e.getMessage(), 2, true, mockupuploadactivity.activitystatus);
                }
            });

            buttonupload.setOnClickListener(v -> {
                try {
                    // Without a mockup the tap is ignored. Otherwise the activity's
                    // check_uploadsavemockup takes over.
                    if (mockupuploadactivity.mockup != null)
                        mockupuploadactivity.check_uploadsavemockup();
                } catch (Exception e) {
                    new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "onClick", e.getMessage(), 2, true, mockupuploadactivity.activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "initialize_click", e.getMessage(), 0, true, mockupuploadactivity.activitystatus);
        }
    }
    //endregion

    //region ui manipulation
    public void initialize_slidercornerlayout() {
        try {
            // Each slider spans the mockup's minimum to maximum radius with its step. The current
            // radius is set after the range and step, so it is applied against those limits. A
            // null mockup leaves the sliders untouched.
            if (mockupuploadactivity.mockup != null) {
                slidercornerx.drawProgressFromCenter(false);
                slidercornerx.setValueFrom((float) mockupuploadactivity.mockup.get_screenshotcornermin());
                slidercornerx.setStepSize((float) mockupuploadactivity.mockup.get_screenshotcornerstep());
                slidercornerx.setValueTo((float) mockupuploadactivity.mockup.get_screenshotcornermax());
                slidercornerx.setValue((float) mockupuploadactivity.mockup.get_screenshotcornerx());

                slidercornery.drawProgressFromCenter(false);
                slidercornery.setValueFrom((float) mockupuploadactivity.mockup.get_screenshotcornermin());
                slidercornery.setStepSize((float) mockupuploadactivity.mockup.get_screenshotcornerstep());
                slidercornery.setValueTo((float) mockupuploadactivity.mockup.get_screenshotcornermax());
                slidercornery.setValue((float) mockupuploadactivity.mockup.get_screenshotcornery());
            }
        } catch (Exception e) {
            new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "initialize_slidercornerlayout", e.getMessage(), 0, true, mockupuploadactivity.activitystatus);
        }
    }

    private void initialize_progressbarlayout() {
        try {
            // While the worker is alive, the bar is shown, any earlier polling loop is cancelled,
            // and a new loop is started.
            if (threadinitializepreview != null && threadinitializepreview.isAlive()) {
                progressbar.setVisibility(View.VISIBLE);
                if (handlerprogressbar != null)
                    handlerprogressbar.removeCallbacksAndMessages(null);
                handlerprogressbar = new Handler();
                // Re-posts itself every PROGRESSBAR_DELAY ms while the worker lives and hides the
                // bar once it ends. For example, a worker that ends at 2.5 s is seen alive at 1 s
                // and 2 s, and the bar is hidden at the 3 s check, unless the result handler has
                // already hidden it.
                handlerprogressbar.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            if (threadinitializepreview != null && threadinitializepreview.isAlive())
                                handlerprogressbar.postDelayed(this, PROGRESSBAR_DELAY);
                            else
                                progressbar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "run", e.getMessage(), 0, true, mockupuploadactivity.activitystatus);
                        }
                    }
                }, PROGRESSBAR_DELAY);
            } else
                progressbar.setVisibility(View.GONE);
        } catch (Exception e) {
            new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "initialize_progressbarlayout", e.getMessage(), 0, true, mockupuploadactivity.activitystatus);
        }
    }
    //endregion

    //region preview
    private void initialize_preview() {
        try {
            // The previous worker is handed to ClsThreadUtility.interrupt before a new one is
            // created.
            ClsThreadUtility.interrupt(mockupuploadactivity, threadinitializepreview, handler_initializepreview, null);

            // The worker gets snapshots of the utility, the mockup and the bitmap, so slider
            // changes made during a render do not alter it. A missing source stays null, and that
            // run returns 1.
            ClsMockupUtility tempmockuputility = null;
            if (mockupuploadactivity.mockuputility != null)
                tempmockuputility = mockupuploadactivity.mockuputility.clone();

            ClsMockup tempmockup = null;
            if (mockupuploadactivity.mockup != null)
                tempmockup = mockupuploadactivity.mockup.clone();

            Bitmap tempbitmap = null;
            if (mockupuploadactivity.bitmap != null)
                tempbitmap = mockupuploadactivity.bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // The field is assigned under the same lock the worker holds when it checks whether it
            // is current and publishes. A worker therefore either publishes before being replaced
            // or sees the replacement and returns 2.
            synchronized (this) {
                threadinitializepreview = new Thread(runnable_initializepreview(tempmockuputility, tempmockup, tempbitmap, screenshotforeground));
            }
            // The thread starts only after the field holds it, so the new worker always finds
            // itself current.
            threadinitializepreview.start();

            // Called after start() so that isAlive() is true and the bar is shown.
            initialize_progressbarlayout();
        } catch (Exception e) {
            new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "initialize_preview", e.getMessage(), 0, true, mockupuploadactivity.activitystatus);
        }
    }

    /**
     * Wraps a render so that exactly one message reaches handler_initializepreview, whether the
     * run returns normally or throws.
     */
    private Runnable runnable_initializepreview(ClsMockupUtility smockuputility, ClsMockup smockup, Bitmap sbitmap, boolean sscreenshotforeground) {
        return () -> {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                int action = run_initializepreview(smockuputility, smockup, sbitmap, sscreenshotforeground);

                bundle.putInt("action", action);
                // The interrupt flag is read from the worker itself after the render, so an
                // interrupt that arrives too late to stop the work still keeps the handler from
                // using the result.
                bundle.putBoolean("interrupted", Thread.currentThread().isInterrupted());
                msg.setData(bundle);

                handler_initializepreview.sendMessage(msg);
            } catch (Exception e) {
                // An exception that escapes the render is reported as failure. The interrupted
                // flag is taken from whichever thread the field holds at that moment, and is true
                // when the field is null.
                bundle.putInt("action", 1);
                bundle.putBoolean("interrupted", (threadinitializepreview == null) || threadinitializepreview.isInterrupted());
                msg.setData(bundle);

                handler_initializepreview.sendMessage(msg);
                new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "runnable_initializepreview", e.getMessage(), 0, false, mockupuploadactivity.activitystatus);
            }
        };
    }

    /**
     * Renders one preview and returns 0 when bitmappreview holds a result, 1 on any failure, and 2
     * when the run was superseded or interrupted.
     */
    private int run_initializepreview(ClsMockupUtility smockuputility, ClsMockup smockup, Bitmap sbitmap, boolean sscreenshotforeground) {
        FutureTarget<Bitmap> futuretarget = null;
        try {
            if (smockuputility != null && smockup != null) {
                // All sizes, corner points and radii below come from the resized instance, not
                // from the mockup that was passed in.
                ClsMockup instancemockup = smockuputility.resize_mockup(mockupuploadactivity, smockup);

                Bitmap tempbitmappreview = Bitmap.createBitmap(instancemockup.get_width(), instancemockup.get_height(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(tempbitmappreview);

                Paint paint = ClsBitmapUtility.get_highqualitypaint(mockupuploadactivity);

                Bitmap bitmapmockup = null;
                // The screenshot bitmap has the mockup's screenshot size and is placed later
                // through the matrix, not at the origin.
                Bitmap bitmapscreenshot = Bitmap.createBitmap(instancemockup.get_screenshotwidth(), instancemockup.get_screenshotheight(), Bitmap.Config.ARGB_8888);
                Canvas canvasscreenshot = new Canvas(bitmapscreenshot);
                canvasscreenshot.drawColor(SCREENSHOT_COLOR);

                Matrix matrix = new Matrix();
                // Maps the screenshot's corners, taken as left-top, right-top, left-bottom and
                // right-bottom, onto the mockup's four points in the same order, giving a
                // perspective warp. For a 100x200 screenshot, (0,0) lands on the left-top point
                // and (100,200) on the right-bottom point.
                matrix.setPolyToPoly(new float[]{0, 0, bitmapscreenshot.getWidth(), 0, 0, bitmapscreenshot.getHeight(), bitmapscreenshot.getWidth(), bitmapscreenshot.getHeight()}, 0,
                        new float[]{instancemockup.get_lefttopx(), instancemockup.get_lefttopy(), instancemockup.get_righttopx(), instancemockup.get_righttopy(), instancemockup.get_leftbottomx(), instancemockup.get_leftbottomy(), instancemockup.get_rightbottomx(), instancemockup.get_rightbottomy()}, 0, 4);

                canvas.drawColor(BACKGROUND_COLOR);

                // A mockup that passes check_mockupid and has a non-empty URL is loaded through
                // Glide at the preview size. get() blocks this worker thread and can throw
                // InterruptedException.
                if (smockuputility.check_mockupid(smockup) && smockup.get_url() != null && !smockup.get_url().isEmpty()) {
                    futuretarget = Glide.with(mockupuploadactivity).asBitmap().load(smockup.get_url()).diskCacheStrategy(DiskCacheStrategy.ALL).submit(instancemockup.get_width(), instancemockup.get_height());
                    bitmapmockup = futuretarget.get();
                } else if (sbitmap != null) {
                    // Otherwise the activity's bitmap snapshot is stretched to exactly the preview
                    // size, so it lines up with the origin-based drawing below. If neither source
                    // applies, the method returns 1.
                    bitmapmockup = Bitmap.createScaledBitmap(sbitmap, tempbitmappreview.getWidth(), tempbitmappreview.getHeight(), true);
                }

                if (bitmapmockup != null) {
                    // Corners are rounded only when a radius exceeds the minimum. The rounded
                    // bitmap replaces the square one, and a null result ends the run with 1.
                    if (instancemockup.get_screenshotcornerx() > instancemockup.get_screenshotcornermin() || instancemockup.get_screenshotcornery() > instancemockup.get_screenshotcornermin())
                        bitmapscreenshot = ClsBitmapUtility.get_roundedcornerbitmap(mockupuploadactivity, bitmapscreenshot, instancemockup.get_screenshotcornerx(), instancemockup.get_screenshotcornery());

                    if (bitmapscreenshot != null) {
                        // The layer drawn second ends up on top. The screenshot always goes
                        // through the matrix, and the mockup is always drawn at the origin.
                        if (!sscreenshotforeground) {
                            canvas.drawBitmap(bitmapscreenshot, matrix, paint);
                            canvas.drawBitmap(bitmapmockup, 0, 0, paint);
                        } else {
                            canvas.drawBitmap(bitmapmockup, 0, 0, paint);
                            canvas.drawBitmap(bitmapscreenshot, matrix, paint);
                        }

                        synchronized (this) {
                            // A newer worker has been assigned, so this result is dropped without
                            // touching bitmappreview.
                            if (threadinitializepreview != Thread.currentThread())
                                return 2;
                            // A copy is published, so the bitmap the canvas draws into is never
                            // the one shown on screen.
                            bitmappreview = tempbitmappreview.copy(Bitmap.Config.ARGB_8888, true);
                        }
                    } else
                        return 1;
                } else
                    return 1;

                try {
                    // Sleeping turns a pending interrupt into an exception, so an interrupt that
                    // arrives after publishing still yields 2.
                    Thread.sleep(1);
                } catch (Exception e) {
                    // interrupted while sleeping: reported as cancelled
                    return 2;
                }

                // This reads the shared field outside the lock. Reaching this point normally means
                // it was just set.
                if (bitmappreview != null)
                    return 0;
                else
                    return 1;
            } else
                return 1;
        } catch (Exception e) {
            // Interrupts, including those raised by the Glide wait, count as cancellation and are
            // not logged as errors.
            if (e instanceof InterruptedException)
                return 2;
            new ClsError().add_error(mockupuploadactivity, "MockupUploadTab2", "run_initializepreview", e.getMessage(), 0, false, mockupuploadactivity.activitystatus);
            return 1;
        } finally {
            // The Glide request is released on every path, including failed and cancelled runs.
            if (futuretarget != null)
                Glide.with(mockupuploadactivity).clear(futuretarget);
        }
    }
    //endregion
}

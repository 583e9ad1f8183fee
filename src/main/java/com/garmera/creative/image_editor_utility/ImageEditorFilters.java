/*
 * Shows a horizontal strip of filters and applies the chosen filter to the editor activity's image
 * on a worker thread, then either previews the result or commits it as the new image. add_filter
 * hands the previous job thread to ClsThreadUtility.interrupt and starts a new thread. The thread
 * sends a Bundle with an action code (0 success, 1 error, 2 stopped) to a main-looper handler,
 * which updates the display or the activity's bitmaps. The fragment shares bitmapresize,
 * bitmapimage, bitmapundo, touchimageview and progressbar with the activity. The field
 * threadaddfilter marks the current job: only that thread stores its result, and the progress bar
 * is polled against it.
 */
package com.garmera.creative.image_editor_utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.image_editor.ClsFilterPack;
import com.garmera.creative.cls.thread.ClsThreadUtility;
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.zomato.photofilters.imageprocessors.Filter;

public class ImageEditorFilters extends Fragment {

    /**
     * A single row, which with HORIZONTAL orientation makes the filters scroll sideways in one
     * line.
     */
    private static final int SPAN_COUNT = 1;
    /**
     * Milliseconds between progress-bar checks, so a bar once shown stays visible for at least
     * about one second.
     */
    private static final int PROGRESSBAR_DELAY = 1000;

    private ImageEditorActivity imageeditoractivity;

    private ImageView imageviewback;
    private ImageView imageviewremove;
    private ImageView imageviewundo;
    private ImageView imageviewsave;
    private TextView textview;
    private RecyclerView recyclerview;

    /**
     * Created on the thread that calls initialize_progressbarlayout, and replaced each time
     * polling restarts.
     */
    private Handler handlerprogressbar;

    /**
     * The worker's latest result, at preview or full size; while it is non-null the undo and save
     * buttons are shown.
     */
    private Bitmap bitmapfilter;
    /**
     * Read by add_filter when a job starts; cleared by undo and after a save.
     */
    public Filter filter;
    /**
     * The current job; the worker compares Thread.currentThread() against it before storing a
     * result.
     */
    private Thread threadaddfilter;

    /**
     * Starts with no pending result, no filter and no job.
     */
    public ImageEditorFilters() {
        try {

            this.bitmapfilter = null;
            this.filter = null;

            this.threadaddfilter = null;

        } catch (Exception ex) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorFilters", "ImageEditorFilters", ex.getMessage(), 0, true, this.imageeditoractivity.activitystatus);
        }
    }

    /**
     * Used by clone to carry over the pending result, the filter and the job thread.
     */
    public ImageEditorFilters(Bitmap bitmapfilter, Filter filter, Thread threadaddfilter) {
        try {

            this.bitmapfilter = bitmapfilter;
            this.filter = filter;

            this.threadaddfilter = threadaddfilter;

        } catch (Exception ex) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorFilters", "ImageEditorFilters", ex.getMessage(), 0, true, this.imageeditoractivity.activitystatus);
        }
    }

    /**
     * The copy shares the same bitmap, filter and thread references; view fields and the activity
     * are set again by onAttach and onCreateView.
     */
    public ImageEditorFilters clone() {
        return new ImageEditorFilters(this.bitmapfilter, this.filter, this.threadaddfilter);
    }

    public void onAttach(Context context) {
        try {

            // Every other method reads activity state through this cast reference, so the host
            // must be an ImageEditorActivity.
            this.imageeditoractivity = (ImageEditorActivity) context;

        } catch (Exception ex) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorFilters", "onAttach", ex.getMessage(), 0, true, this.imageeditoractivity.activitystatus);
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle savedInstanceState) {
        try {

            View view = inflater.inflate(R.layout.image_editor_filters, viewgroup, false);

            // The order matters: initialize_var finds the views that initialize_layout and
            // initialize_click then use.
            initialize_var(view);
            initialize_layout();
            initialize_click();

            return view;

        } catch (Exception ex) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorFilters", "onCreateView", ex.getMessage(), 0, true, this.imageeditoractivity.activitystatus);
            return null;
        }
    }

    private void initialize_var(View view) {
        try {

            this.imageviewback = view.findViewById(R.id.image_back);
            this.imageviewremove = view.findViewById(R.id.image_remove);
            this.imageviewundo = view.findViewById(R.id.image_undo);
            this.imageviewsave = view.findViewById(R.id.image_done);
            this.textview = view.findViewById(R.id.textView);
            this.recyclerview = view.findViewById(R.id.recyclerview_filters);
            this.recyclerview.setHasFixedSize(true);
            this.recyclerview.setItemAnimator(null);
            // SPAN_COUNT is 1, so this grid behaves as a one-row horizontal list.
            GridLayoutManager gridlayoutmanager = new GridLayoutManager(this.imageeditoractivity, SPAN_COUNT, GridLayoutManager.HORIZONTAL, false);
            this.recyclerview.setLayoutManager(gridlayoutmanager);

            // A fresh view starts with no polling handler; one is created only when a job is
            // running.
            this.handlerprogressbar = null;

        } catch (Exception ex) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorFilters", "initialize_var", ex.getMessage(), 0, true, this.imageeditoractivity.activitystatus);
        }
    }

    private void initialize_layout() {
        try {

            this.imageviewremove.setVisibility(View.GONE);
            this.textview.setText(getResources().getString(R.string.filters));

            initialize_recyclerviewlayout();
            initialize_imagelayout();
            initialize_progressbarlayout();

        } catch (Exception ex) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorFilters", "initialize_layout", ex.getMessage(), 0, true, this.imageeditoractivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {

            this.imageviewback.setOnClickListener(v -> {
                try {

                    execute_back();

                } catch (Exception ex) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorFilters", "onClick", ex.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }
            });

            this.imageviewundo.setOnClickListener(v -> {
                try {

                    // Undo stops the running job and shows the resized image again without the
                    // pending filter. Because the thread and result are then null, the calls below
                    // hide undo, save and the progress bar.
                    ClsThreadUtility.interrupt(this.imageeditoractivity, this.threadaddfilter, this.handler_addfilter, null);

                    this.threadaddfilter = null;

                    if (this.imageeditoractivity.bitmapresize != null) {
                        this.imageeditoractivity.touchimageview.setImageBitmap(this.imageeditoractivity.bitmapresize);
                    }

                    this.bitmapfilter = null;
                    this.filter = null;

                    initialize_imagelayout();
                    initialize_progressbarlayout();

                } catch (Exception ex) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorFilters", "onClick", ex.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }
            });

            this.imageviewsave.setOnClickListener(v -> {
                try {

                    // Save runs the worker with preview false, which filters the full-size
                    // bitmapimage and commits it in the handler.
                    add_filter(false);

                } catch (Exception ex) {
                    new ClsError().add_error(this.imageeditoractivity, "ImageEditorFilters", "onClick", ex.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
                }
            });

        } catch (Exception ex) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorFilters", "initialize_click", ex.getMessage(), 0, true, this.imageeditoractivity.activitystatus);
        }
    }

    private void initialize_recyclerviewlayout() {
        try {

            // The adapter gets the filter pack list, the activity and this fragment.
            ImageEditorFilterAdapter adapter = new ImageEditorFilterAdapter(ClsFilterPack.get_filterpack(this.imageeditoractivity), this.imageeditoractivity, this);
            this.recyclerview.setAdapter(adapter);

        } catch (Exception ex) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorFilters", "initialize_recyclerviewlayout", ex.getMessage(), 0, true, this.imageeditoractivity.activitystatus);
        }
    }

    private void initialize_progressbarlayout() {
        try {

            // The bar is shown only while the job thread is alive; a null or finished thread hides
            // it right away.
            if (this.threadaddfilter != null && this.threadaddfilter.isAlive()) {

                this.imageeditoractivity.progressbar.setVisibility(View.VISIBLE);

                if (this.handlerprogressbar != null) {
                    // Cancels any earlier polling loop so only one loop runs at a time.
                    this.handlerprogressbar.removeCallbacksAndMessages(null);
                }

                this.handlerprogressbar = new Handler();

                // The runnable reposts itself while the job is alive. For a 2.5 s job the bar is
                // shown at 0 s, the checks at 1 s and 2 s repost, and the check at 3 s hides it.
                this.handlerprogressbar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (threadaddfilter != null && threadaddfilter.isAlive()) {
                                handlerprogressbar.postDelayed(this, PROGRESSBAR_DELAY);
                            } else {
                                imageeditoractivity.progressbar.setVisibility(View.GONE);
                            }

                        } catch (Exception ex) {
                            new ClsError().add_error(imageeditoractivity, "ImageEditorFilters", "run", ex.getMessage(), 0, true, imageeditoractivity.activitystatus);
                        }
                    }
                }, PROGRESSBAR_DELAY);

            } else {

                this.imageeditoractivity.progressbar.setVisibility(View.GONE);

            }

        } catch (Exception ex) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorFilters", "initialize_progressbarlayout", ex.getMessage(), 0, true, this.imageeditoractivity.activitystatus);
        }
    }

    private void initialize_imagelayout() {
        try {

            // Undo and save make sense only when a filtered result is pending.
            if (this.bitmapfilter != null) {

                this.imageviewundo.setVisibility(View.VISIBLE);
                this.imageviewsave.setVisibility(View.VISIBLE);

            } else {

                this.imageviewundo.setVisibility(View.GONE);
                this.imageviewsave.setVisibility(View.GONE);

            }

        } catch (Exception ex) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorFilters", "initialize_imagelayout", ex.getMessage(), 0, true, this.imageeditoractivity.activitystatus);
        }
    }

    public void destroy() {
        try {

            // Clearing the thread before initialize_progressbarlayout makes that call hide the bar
            // instead of starting a new polling loop.
            ClsThreadUtility.interrupt(this.imageeditoractivity, this.threadaddfilter, this.handler_addfilter, null);

            this.threadaddfilter = null;

            initialize_progressbarlayout();

            // Drops any queued polling runnable so it does not run after the fragment is torn
            // down.
            if (this.handlerprogressbar != null) {
                this.handlerprogressbar.removeCallbacksAndMessages(null);
                this.handlerprogressbar = null;
            }

        } catch (Exception ex) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorFilters", "destroy", ex.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
        }
    }

    public void execute_back() {
        try {

            // Back cancels the job and shows the resized image. It leaves bitmapfilter and filter
            // as they are, then hands control back to the activity layout with (false, null).
            ClsThreadUtility.interrupt(this.imageeditoractivity, this.threadaddfilter, this.handler_addfilter, null);

            this.threadaddfilter = null;

            if (this.imageeditoractivity.bitmapresize != null) {
                this.imageeditoractivity.touchimageview.setImageBitmap(this.imageeditoractivity.bitmapresize);
            }

            initialize_progressbarlayout();

            this.imageeditoractivity.initialize_layout(false, null);

        } catch (Exception ex) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorFilters", "execute_back", ex.getMessage(), 2, true, this.imageeditoractivity.activitystatus);
        }
    }

    /**
     * With preview true the worker filters bitmapresize and only displays it; with false it
     * filters bitmapimage and commits it. The current filter value is passed into the runnable, so
     * later changes to the field do not affect this job.
     */
    public void add_filter(boolean preview) {
        try {

            ClsThreadUtility.interrupt(this.imageeditoractivity, this.threadaddfilter, this.handler_addfilter, null);

            // The new thread is stored before it starts, so run_addfilter's identity check sees it
            // as the current job.
            this.threadaddfilter = new Thread(runnable_addfilter(preview, this.filter));
            this.threadaddfilter.start();

            // Called after start so the new thread is alive and the bar is shown.
            initialize_progressbarlayout();

        } catch (Exception ex) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorFilters", "add_filter", ex.getMessage(), 0, true, this.imageeditoractivity.activitystatus);
        }
    }

    private Runnable runnable_addfilter(boolean preview, Filter filter) {
        return new Runnable() {
            @Override
            public void run() {

                Bundle bundle = new Bundle();
                Message message = Message.obtain();

                try {

                    // The interrupted flag is read only after the work ends. It is true when undo,
                    // back or destroy cleared the field meanwhile, or when the thread was
                    // interrupted, and the handler then ignores the message.
                    bundle.putInt("action", run_addfilter(preview, filter));
                    bundle.putBoolean("preview", preview);
                    Thread thread = threadaddfilter;
                    bundle.putBoolean("interrupted", thread == null || thread.isInterrupted());

                    message.setData(bundle);
                    handler_addfilter.sendMessage(message);

                } catch (Exception ex) {

                    // Even on failure a message is sent, so the handler still refreshes the
                    // progress bar.
                    bundle.putInt("action", 1); //GENERIC ERROR
                    bundle.putBoolean("preview", preview);
                    Thread thread = threadaddfilter;
                    bundle.putBoolean("interrupted", thread == null || thread.isInterrupted());

                    message.setData(bundle);
                    handler_addfilter.sendMessage(message);

                    new ClsError().add_error(imageeditoractivity, "ImageEditorFilters", "runnable_addfilter", ex.getMessage(), 2, false, imageeditoractivity.activitystatus);
                }
            }
        };
    }

    private int run_addfilter(boolean preview, Filter filter) {
        try {

            // Missing inputs count as a generic error.
            if (filter == null || this.imageeditoractivity.bitmapresize == null || this.imageeditoractivity.bitmapimage == null) { return 1; }

            Bitmap bitmapfilter;
            if (preview) {
                // The filter works on a mutable ARGB_8888 copy, so the activity's own bitmaps are
                // not changed here.
                bitmapfilter = this.imageeditoractivity.bitmapresize.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                bitmapfilter = this.imageeditoractivity.bitmapimage.copy(Bitmap.Config.ARGB_8888, true);
            }

            filter.processFilter(bitmapfilter);

            // Thread.sleep throws when the interrupt flag is set, so an interrupted job ends here
            // with code 2.
            try { Thread.sleep(1); } catch (Exception ex) { return 2; } //THREAD STOP EXCEPTION

            // Only the current job stores its result in the shared field.
            if (Thread.currentThread() != this.threadaddfilter) { return 2; } //THREAD STOP EXCEPTION

            // Stores a further copy as the shared result.
            this.bitmapfilter = bitmapfilter.copy(Bitmap.Config.ARGB_8888, true);

            // Bitmap.copy returns null when it cannot create the copy, which is reported as a
            // generic error.
            if (this.bitmapfilter == null) { return 1; } //GENERIC ERROR

            return 0;

        } catch (Exception ex) {
            new ClsError().add_error(this.imageeditoractivity, "ImageEditorFilters", "run_addfilter", ex.getMessage(), 2, false, this.imageeditoractivity.activitystatus);
            return 1; //GENERIC ERROR
        }
    }

    /**
     * Bound to the main looper, so the UI work below runs on the main thread whichever thread
     * sends the message.
     */
    private final Handler handler_addfilter = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            try {

                Bundle bundle = msg.getData();

                int action = bundle.getInt("action");
                boolean preview = bundle.getBoolean("preview");
                boolean interrupted = bundle.getBoolean("interrupted");

                // The bar is updated for every message, ignored ones included. The sending thread
                // may still be alive at this point, in which case polling hides the bar later.
                initialize_progressbarlayout();

                //THREAD STOP EXCEPTION is ignored
                if (action != 2 && !interrupted) {

                    // Code 2 and interrupted messages never reach this switch.
                    switch (action) {
                        case 0: //NO ERROR
                            // A preview only changes the display and keeps bitmapfilter set, so
                            // undo and save stay visible.
                            if (preview) {
                                if (bitmapfilter != null) {
                                    imageeditoractivity.touchimageview.setImageBitmap(bitmapfilter);
                                }
                            } else {
                                if (imageeditoractivity.bitmapimage != null) {
                                    // The previous image is kept as the undo copy before it is
                                    // replaced.
                                    imageeditoractivity.bitmapundo = imageeditoractivity.bitmapimage.copy(Bitmap.Config.ARGB_8888, true);
                                }
                                if (bitmapfilter != null) {
                                    // The committed image is a copy, so clearing bitmapfilter
                                    // below does not affect it.
                                    imageeditoractivity.bitmapimage = bitmapfilter.copy(Bitmap.Config.ARGB_8888, true);
                                }

                                // Called after bitmapimage is replaced.
                                imageeditoractivity.initialize_bitmapresize();

                                // The saved result is now the image itself, so nothing is pending.
                                bitmapfilter = null;
                                filter = null;
                            }

                            break;
                        case 1: //GENERIC ERROR
                            // Errors are reported with the handler_error string instead of an
                            // exception message.
                            new ClsError().add_error(imageeditoractivity, "ImageEditorFilters", "handler_addfilter", getResources().getString(R.string.handler_error), 0, true, imageeditoractivity.activitystatus);
                            break;
                    }

                    // Shows or hides undo and save to match whether a result is now pending.
                    initialize_imagelayout();

                }

            } catch (Exception ex) {
                new ClsError().add_error(imageeditoractivity, "ImageEditorFilters", "handler_addfilter", ex.getMessage(), 0, true, imageeditoractivity.activitystatus);
            }

            // Passed on to the base Handler after handling, whether or not an exception occurred.
            super.handleMessage(msg);
        }
    };

}

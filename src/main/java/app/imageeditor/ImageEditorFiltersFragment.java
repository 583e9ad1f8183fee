/*
 * Shows the filter packs in a sideways list and applies the selected FilterChain to the host
 * activity's image on a worker thread. Each worker copies either the activity's scaledBitmap
 * (preview) or its full bitmap (commit), runs the chain, and posts a coded result to a main-looper
 * handler. A preview result is displayed; a commit result moves the old bitmap into undoBitmap and
 * replaces it. previewBitmap, filterOperation and addFilterThread are shared between the click
 * handlers, the worker and the handler, and only the worker held in addFilterThread has its result
 * used. onAttach must run before onCreateView, because every view step reads editorActivity.
 */
package app.imageeditor;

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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ErrorLogger;

import app.filter.FilterChain;

import app.settings.FilterPacks;

import threads.ThreadHelper;

import com.garmera.creative.R;
import com.garmera.creative.image_editor.ImageEditorActivity;

public class ImageEditorFiltersFragment extends androidx.fragment.app.Fragment {

    /**
     * Host set in onAttach; it supplies the bitmaps, the imageView, the progress bar and the
     * lifecycle state passed to every error report.
     */
    private ImageEditorActivity editorActivity;
    /**
     * Runs on the main looper so results can touch views. The bundle carries "action" (0 done with
     * the result bitmap in obj, 1 failed, 2 sleep interrupted), plus "preview" and "interrupted".
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");
                boolean preview = bundle.getBoolean("preview");
                boolean interrupted = bundle.getBoolean("interrupted");

                // The bar is refreshed for every message, ignored ones included. The worker sends
                // before its run() returns, so isAlive() can still be true here; in that case the
                // one-second poll hides the bar a moment later.
                updateProgressBar();

                // A result from a superseded worker, or one cut short in its sleep, is dropped
                // whole, so it cannot overwrite a newer preview or the committed bitmap.
                if (action != 2 && !interrupted) {
                    if (action == 0) {
                        // Stored even for a commit; a non-null previewBitmap is what makes undo
                        // and done visible.
                        previewBitmap = (Bitmap) message.obj;
                        if (preview) {
                            if (previewBitmap != null)
                                editorActivity.imageView.setImageBitmap(previewBitmap);
                        } else {
                            // The current full bitmap is copied into undoBitmap before it is
                            // replaced, so the undo image is a separate object from the new one.
                            if (editorActivity.bitmap != null)
                                editorActivity.undoBitmap = editorActivity.bitmap.copy(Bitmap.Config.ARGB_8888, true);

                            if (previewBitmap != null)
                                editorActivity.bitmap = previewBitmap.copy(Bitmap.Config.ARGB_8888, true);

                            editorActivity.resizeBitmap();
                            // Cleared after a commit, so updateButtonVisibility below hides undo
                            // and done again.
                            previewBitmap = null;
                        }
                    } else if (action == 1) {
                        // Failure code 1 reports the localized handler_error text rather than an
                        // exception message.
                        new ErrorLogger().logError(editorActivity, "ImageEditorFilters", "handler_addfilter", getResources().getString(R.string.handler_error), 0, true, editorActivity.lifecycleState);
                    }

                    updateButtonVisibility();
                }
            } catch (Exception e) {
                new ErrorLogger().logError(editorActivity, "ImageEditorFilters", "handler_addfilter", e.getMessage(), 0, true, editorActivity.lifecycleState);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Latest filtered result from a worker; non-null means a filter result is on screen, and that
     * drives the visibility of undo and done.
     */
    private Bitmap previewBitmap;
    /**
     * Each worker is a new Thread, so its ThreadLocal starts empty; runAddFilter fills it and the
     * worker's runnable reads it on the same thread, so results of overlapping workers never mix.
     */
    private final ThreadLocal<Bitmap> workerBitmap = new ThreadLocal<>();
    /**
     * Public so other code can set the chain; addFilter reads it only when it creates a worker,
     * and undo sets it to null.
     */
    public FilterChain filterOperation;
    /**
     * Poll handler for the progress bar; replaced on each updateProgressBar call that finds a live
     * worker.
     */
    private Handler progressHandler;
    /**
     * The only worker whose result is accepted; the runnable compares itself to this field when it
     * sends.
     */
    private Thread addFilterThread;

    private TextView textViewTitle;
    private ImageView imageViewBack;
    private ImageView imageViewRemove;
    private ImageView imageViewUndo;
    private ImageView imageViewDone;
    private RecyclerView recyclerViewFilters;

    /**
     * No-argument form used when the framework creates the fragment; all shared state starts
     * empty.
     */
    public ImageEditorFiltersFragment() {
        try {
            previewBitmap = null;
            filterOperation = null;
            addFilterThread = null;
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorFilters", "ImageEditorFilters", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    /**
     * Used by clone to carry the preview, the chain and the thread reference over to a new
     * instance.
     */
    public ImageEditorFiltersFragment(Bitmap previewBitmap, FilterChain filterOperation, Thread filterAddFilter) {
        try {
            this.previewBitmap = previewBitmap;
            this.filterOperation = filterOperation;
            this.addFilterThread = filterAddFilter;
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorFilters", "ImageEditorFilters", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    private void initializeClickListeners() {
        try {
            imageViewBack.setOnClickListener(view -> {
                try {
                    executeBack();
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "ImageEditorFilters", "onClick", e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            // Undo discards the pending result: it hands the worker to ThreadHelper.stopThread,
            // shows the unfiltered scaledBitmap again and clears both the preview and the chain.
            imageViewUndo.setOnClickListener(view -> {
                try {
                    ThreadHelper.stopThread(editorActivity, addFilterThread, handler, null);
                    addFilterThread = null;

                    if (editorActivity.scaledBitmap != null)
                        editorActivity.imageView.setImageBitmap(editorActivity.scaledBitmap);

                    previewBitmap = null;
                    filterOperation = null;

                    updateButtonVisibility();
                    updateProgressBar();
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "ImageEditorFilters", "onClick", e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });

            // Done does not reuse the preview, which was built from scaledBitmap; it runs the
            // chain again on the full-size bitmap.
            imageViewDone.setOnClickListener(view -> {
                try {
                    addFilter(false);
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity, "ImageEditorFilters", "onClick", e.getMessage(), 2, true, editorActivity.lifecycleState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorFilters", "initialize_click", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    private void updateButtonVisibility() {
        try {

            if (previewBitmap != null) {
                imageViewUndo.setVisibility(View.VISIBLE);
                imageViewDone.setVisibility(View.VISIBLE);
            } else {
                imageViewUndo.setVisibility(View.GONE);
                imageViewDone.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorFilters", "initialize_imagelayout", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    private void initializeLayout() {
        try {
            // The shared toolbar's remove button has no use on this screen.
            imageViewRemove.setVisibility(View.GONE);

            textViewTitle.setText(getResources().getString(R.string.filters));

            initializeRecyclerView();

            updateButtonVisibility();
            updateProgressBar();
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorFilters", "initialize_layout", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    /**
     * While a worker is alive, this starts one poll loop and removes the callbacks of any earlier
     * loop first, so two loops never run at once. Example: a worker that takes 2.5 s is alive at
     * the 1 s and 2 s checks, each of which reposts, and the 3 s check hides the bar.
     */
    private void updateProgressBar() {
        try {

            if (addFilterThread != null && addFilterThread.isAlive()) {
                editorActivity.progressBar.setVisibility(View.VISIBLE);

                if (progressHandler != null)
                    progressHandler.removeCallbacksAndMessages(null);

                progressHandler = new Handler(Looper.getMainLooper());
                progressHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // The field is read on every tick, so if a newer live worker has
                            // replaced the old one, the loop keeps the bar up for it.
                            if ((addFilterThread != null) && (addFilterThread.isAlive())) {
                                progressHandler.postDelayed(this, 1000L);
                            } else {
                                editorActivity.progressBar.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            new ErrorLogger().logError(editorActivity, "ImageEditorFilters", "run", e.getMessage(), 0, true, editorActivity.lifecycleState);
                        }
                    }
                }, 1000L);

            } else {
                editorActivity.progressBar.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorFilters", "initialize_progressbarlayout", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    private void initializeRecyclerView() {
        try {
            // The adapter gets this fragment as well as the filter packs and the activity.
            FilterAdapter filterAdapter = new FilterAdapter(FilterPacks.getFilterPacks(editorActivity), editorActivity, this);
            recyclerViewFilters.setAdapter(filterAdapter);
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorFilters", "initialize_recyclerviewlayout", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    private void initializeViews(View view) {
        try {
            imageViewBack = view.findViewById(R.id.image_back);
            imageViewRemove = view.findViewById(R.id.image_remove);
            imageViewUndo = view.findViewById(R.id.image_undo);
            imageViewDone = view.findViewById(R.id.image_done);
            textViewTitle = view.findViewById(R.id.textView);
            recyclerViewFilters = view.findViewById(R.id.recyclerview_filters);
            recyclerViewFilters.setHasFixedSize(true);
            recyclerViewFilters.setItemAnimator(null);

            // One span in horizontal orientation gives a single row that scrolls sideways.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(editorActivity, 1, GridLayoutManager.HORIZONTAL, false);
            recyclerViewFilters.setLayoutManager(gridLayoutManager);

            progressHandler = null;
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorFilters", "initialize_var", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    /**
     * Returns the codes carried as "action": 0 means a bitmap is stored in workerBitmap, 1 means
     * failure (a null chain, a missing source bitmap or an exception), 2 means interrupted. Both
     * source bitmaps must exist, even though only one of them is used.
     */
    private int runAddFilter(boolean preview, FilterChain filterChain) {

        if (filterChain != null) {

            try {

                if (editorActivity.scaledBitmap == null)
                    return 1;

                if (editorActivity.bitmap == null)
                    return 1;

                Bitmap bitmap;

                // The chain gets a mutable ARGB_8888 copy, so the activity's own bitmaps are never
                // passed to it.
                if (preview) {
                    bitmap = editorActivity.scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    bitmap = editorActivity.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                filterChain.applyFilters(bitmap);
                workerBitmap.set(bitmap.copy(Bitmap.Config.ARGB_8888, true));
            } catch (Exception e) {
                new ErrorLogger().logError(editorActivity, "ImageEditorFilters", "run_addfilter", e.getMessage(), 2, false, editorActivity.lifecycleState);
                return 1;
            }

            try {
                // Thread.sleep throws at once if the interrupt flag is set, so this is where an
                // interrupt shows up as code 2.
                Thread.sleep(1L);
            } catch (Exception e) {
                return 2;
            }

            try {
                // Returns 0 only when this thread's ThreadLocal holds a bitmap; otherwise control
                // falls through to code 1.
                if (workerBitmap.get() != null) {
                    return 0;
                }
            } catch (Exception e) {
                new ErrorLogger().logError(editorActivity, "ImageEditorFilters", "run_addfilter", e.getMessage(), 2, false, editorActivity.lifecycleState);
            }

        }

        return 1;
    }

    /**
     * The runnable body runs on the worker thread and always sends one message, with action 1 on
     * an exception.
     */
    private Runnable createAddFilterRunnable(final boolean preview, final FilterChain filterChain) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                int result = runAddFilter(preview, filterChain);
                bundle.putInt("action", result);
                bundle.putBoolean("preview", preview);
                // The flag is read at send time. It is true when the field no longer holds this
                // thread or the thread was interrupted.
                bundle.putBoolean("interrupted", (addFilterThread != Thread.currentThread()) || (Thread.currentThread().isInterrupted()));
                // Read on the worker thread, so it is this worker's own result; it is null when
                // runAddFilter failed before storing one.
                message.obj = workerBitmap.get();

                message.setData(bundle);
                handler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                bundle.putBoolean("preview", preview);
                bundle.putBoolean("interrupted", (addFilterThread != Thread.currentThread()) || (Thread.currentThread().isInterrupted()));

                message.setData(bundle);
                handler.sendMessage(message);
                new ErrorLogger().logError(editorActivity, "ImageEditorFilters", "runnable_addfilter", e.getMessage(), 2, false, editorActivity.lifecycleState);
            }
        };
    }

    /**
     * Reads filterOperation now, so later changes to that field do not reach the worker already
     * started. The bar is refreshed after start(), when isAlive() is true.
     */
    public void addFilter(boolean preview) {
        try {
            ThreadHelper.stopThread(editorActivity, addFilterThread, handler, null);

            addFilterThread = new Thread(createAddFilterRunnable(preview, filterOperation));
            addFilterThread.start();

            updateProgressBar();
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorFilters", "add_filter", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            // The host must be an ImageEditorActivity; any other host makes the cast throw, and
            // the exception goes to the catch block.
            editorActivity = (ImageEditorActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorFilters", "onAttach", e.getMessage(), 0, true, editorActivity.lifecycleState);
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The order matters: views are looked up first, then layout and visibility use them,
            // and listeners are attached last. On any exception the method returns null.
            View view = inflater.inflate(R.layout.image_editor_filters, container, false);

            initializeViews(view);
            initializeLayout();
            initializeClickListeners();

            return view;
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorFilters", "onCreateView", e.getMessage(), 0, true, editorActivity.lifecycleState);
            return null;
        }
    }

    /**
     * Called by the host. Once the field is null, updateProgressBar hides the bar, and removing
     * the callbacks afterwards stops any poll loop still queued.
     */
    public void destroy() {
        try {
            ThreadHelper.stopThread(editorActivity, addFilterThread, handler, null);
            addFilterThread = null;
            updateProgressBar();

            if (progressHandler != null) {
                progressHandler.removeCallbacksAndMessages(null);
                progressHandler = null;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorFilters", "destroy", e.getMessage(), 2, true, editorActivity.lifecycleState);
        }
    }

    /**
     * Drops the running worker and shows the unfiltered scaledBitmap before handing control back
     * to the activity through initializeLayout(false, null). previewBitmap is not cleared here.
     */
    public void executeBack() {
        try {
            ThreadHelper.stopThread(editorActivity, addFilterThread, handler, null);
            addFilterThread = null;

            if (editorActivity.scaledBitmap != null)
                editorActivity.imageView.setImageBitmap(editorActivity.scaledBitmap);

            updateProgressBar();
            editorActivity.initializeLayout(false, null);
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity, "ImageEditorFilters", "execute_back", e.getMessage(), 2, true, editorActivity.lifecycleState);
        }
    }

    /**
     * Overrides Object.clone with a covariant return and no super.clone call, so Cloneable is not
     * needed; the new instance shares the same bitmap, chain and thread objects.
     */
    @Override
    public ImageEditorFiltersFragment clone() {
        return new ImageEditorFiltersFragment(previewBitmap, filterOperation, addFilterThread);
    }

}

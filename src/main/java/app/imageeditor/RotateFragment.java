/*
 * A fragment that rotates and mirrors the image open in the editor activity. The buttons change a
 * RotationState, then addRotation starts a worker thread. The worker applies the transform to a
 * copy of the activity's scaled bitmap for a preview, or to its full bitmap when the user
 * confirms. The result is posted to resultHandler on the main thread, which either shows the
 * preview or commits it to the activity and keeps an undo copy. The workerThread field ties this
 * together: each worker compares it with itself to tell whether a newer task or a cancel has
 * replaced it. onAttach must run before onCreateView, because every step uses editorActivity.
 */
package app.imageeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.image_editor.ImageEditorActivity;

import app.core.ErrorLogger;
import app.settings.RotationState;

import threads.ThreadHelper;

public class RotateFragment extends Fragment
{
    /**
     * Set in onAttach. Holds the bitmaps, image view and progress bar this fragment reads and
     * replaces.
     */
    private ImageEditorActivity editorActivity;
    private Handler progressHandler;
    private ImageView backImage;
    private ImageView removeImage;
    private ImageView undoImage;
    private ImageView doneImage;
    private Button rotateLeftButton;
    private Button rotateRightButton;
    private Button reflectHorizontalButton;
    private Button reflectVerticalButton;
    private TextView titleText;
    /**
     * The last successful worker result. A non-null value is what makes the undo and done icons
     * visible.
     */
    private Bitmap previewBitmap;
    /**
     * The pending transform built up by the buttons. It is replaced with a fresh state after a
     * commit or an undo, so the next change starts from the identity.
     */
    private RotationState rotation;
    /**
     * The newest worker. Workers read this field when they finish, so clearing or replacing it
     * marks any older worker's result as stale.
     */
    private Thread workerThread;
    /**
     * Each worker thread writes its result to its own slot here, so a worker that overlaps another
     * cannot overwrite the other's bitmap before it is sent.
     */
    private final ThreadLocal<Bitmap> taskBitmap = new ThreadLocal<>();

    /**
     * Starts with no preview, an untouched transform and no worker.
     */
    public RotateFragment()
    {
        try
        {
            previewBitmap = null;
            rotation = new RotationState();
            workerThread = null;
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "ImageEditorRotate", e.getMessage(), 0,true,editorActivity.lifecycleState);
        }
    }

    /**
     * Used by clone to carry the preview, transform and worker over to a new instance.
     */
    public RotateFragment(Bitmap previewBitmap, RotationState rotation, Thread workerThread)
    {
        try
        {
            this.previewBitmap = previewBitmap;
            this.rotation = rotation;
            this.workerThread = workerThread;
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "ImageEditorRotate", e.getMessage(), 0,true,editorActivity.lifecycleState);
        }
    }

    /**
     * Needs bindViews to have run first, since every listener is set on a bound view.
     */
    private void initClickListeners()
    {
        try
        {
            backImage.setOnClickListener(v ->
            {
                try
                {
                    executeBack();
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "onClick", e.getMessage(),  2,true,editorActivity.lifecycleState);
                }
            });
            // Undo cancels the running worker and puts the unmodified scaled bitmap back on
            // screen. It then resets the transform, which hides undo and done because
            // previewBitmap is now null.
            undoImage.setOnClickListener(v ->
            {
                try
                {
                    ThreadHelper.interruptThread(editorActivity, workerThread, resultHandler, null);
                    workerThread = null;

                    if(editorActivity.scaledBitmap != null)
                        editorActivity.imageView.setImageBitmap(editorActivity.scaledBitmap);

                    previewBitmap = null;
                    rotation = new RotationState();

                    updateImageLayout();
                    updateProgressVisibility();
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "onClick", e.getMessage(),  2,true, editorActivity.lifecycleState);
                }
            });
            // Done runs the same transform again, on the full-resolution bitmap, with isPreview
            // false so that the handler commits the result.
            doneImage.setOnClickListener(v ->
            {
                try
                {
                    addRotation(false);
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "onClick", e.getMessage(), 2,true,editorActivity.lifecycleState);
                }
            });
            // When exactly one axis is mirrored (one scale is -1 and the other 1), the opposite
            // rotation method is called on the state. With no mirror, or with both axes mirrored,
            // the button's own direction is kept.
            rotateLeftButton.setOnClickListener(v ->
            {
                try
                {
                    if(rotation != null)
                    {
                        if((rotation.getScaleX() == -1 && rotation.getScaleY() == 1) || (rotation.getScaleY() == -1 && rotation.getScaleX() == 1))
                            rotation.rotateRight(editorActivity);
                        else
                            rotation.rotateLeft(editorActivity);

                        addRotation(true);
                    }
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "onClick", e.getMessage(), 2,true,editorActivity.lifecycleState);
                }
            });
            // The same as rotate left with the two directions swapped, including the reversal when
            // exactly one axis is mirrored.
            rotateRightButton.setOnClickListener(v ->
            {
                try
                {
                    if(rotation != null)
                    {
                        if((rotation.getScaleX() == -1 && rotation.getScaleY() == 1) || (rotation.getScaleY() == -1 && rotation.getScaleX() == 1))
                            rotation.rotateLeft(editorActivity);
                        else
                            rotation.rotateRight(editorActivity);

                        addRotation(true);
                    }
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "onClick", e.getMessage(), 2,true,editorActivity.lifecycleState);
                }
            });
            // Toggles scaleX: -1 becomes 1, and any other value becomes -1. The updated state is
            // then previewed at once.
            reflectHorizontalButton.setOnClickListener(v ->
            {
                try
                {
                    if(rotation != null)
                    {
                        if(rotation.getScaleX() == -1)
                            rotation.setScaleX(1);
                        else
                            rotation.setScaleX(-1);

                        addRotation(true);
                    }
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "onClick", e.getMessage(), 2,true,editorActivity.lifecycleState);
                }
            });
            // Toggles scaleY the same way, then starts a new preview.
            reflectVerticalButton.setOnClickListener(v ->
            {
                try
                {
                    if(rotation != null)
                    {
                        if(rotation.getScaleY() == -1)
                            rotation.setScaleY(1);
                        else
                            rotation.setScaleY(-1);

                        addRotation(true);
                    }
                }
                catch(Exception e)
                {
                    new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "onClick", e.getMessage(), 2,true,editorActivity.lifecycleState);
                }
            });
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "initialize_click", e.getMessage(), 0,true,editorActivity.lifecycleState);
        }
    }

    /**
     * Undo and done are shown only while a result exists, so there is nothing to confirm or
     * discard before the first preview arrives.
     */
    private void updateImageLayout()
    {
        try
        {
            if(previewBitmap != null)
            {
                undoImage.setVisibility(View.VISIBLE);
                doneImage.setVisibility(View.VISIBLE);
            }
            else
            {
                undoImage.setVisibility(View.GONE);
                doneImage.setVisibility(View.GONE);
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "initialize_imagelayout", e.getMessage(), 0,true,editorActivity.lifecycleState);
        }
    }

    /**
     * The shared header layout has a remove icon, which this screen hides, and its title is set to
     * the rotate label.
     */
    private void initLayout()
    {
        try
        {
            removeImage.setVisibility(View.GONE);

            titleText.setText(getResources().getString(R.string.rotate));

            updateImageLayout();
            updateProgressVisibility();
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "initialize_layout", e.getMessage(), 0,true,editorActivity.lifecycleState);
        }
    }

    /**
     * Shows the progress bar while a worker is alive and polls every 1000 ms until it ends.
     * Earlier callbacks are removed first, so only one polling chain runs. resultHandler calls
     * this method while the worker may still be alive, because the message is sent just before the
     * thread returns. The poll then hides the bar on a later tick; for example, a worker that ends
     * 2.5 s after starting is caught at the 3 s check.
     */
    private void updateProgressVisibility()
    {
        try
        {
            if(workerThread != null && workerThread.isAlive())
            {
                editorActivity.progressBar.setVisibility(View.VISIBLE);
                if(progressHandler != null)
                    progressHandler.removeCallbacksAndMessages(null);

                progressHandler = new Handler(Looper.getMainLooper());
                // keeps checking every second until the worker thread has finished
                progressHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // A null field counts as finished, so clearing workerThread on undo,
                            // back or destroy also ends the polling.
                            if(workerThread == null || !workerThread.isAlive())
                            {
                                editorActivity.progressBar.setVisibility(View.GONE);
                            }
                            else
                            {
                                progressHandler.postDelayed(this, 1000);
                            }
                        }
                        catch(Exception e)
                        {
                            new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "run", e.getMessage(), 0,true, editorActivity.lifecycleState);
                        }
                    }
                }, 1000);
            }
            else
            {
                editorActivity.progressBar.setVisibility(View.GONE);
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "initialize_progressbarlayout", e.getMessage(), 0,true,editorActivity.lifecycleState);
        }
    }

    /**
     * Looks up every view from the inflated layout and clears any earlier progress handler.
     * initLayout and initClickListeners depend on these fields.
     */
    private void bindViews(View view)
    {
        try
        {
            backImage = view.findViewById(R.id.image_back);
            removeImage = view.findViewById(R.id.image_remove);
            undoImage = view.findViewById(R.id.image_undo);
            doneImage = view.findViewById(R.id.image_done);
            titleText = view.findViewById(R.id.textView);
            rotateLeftButton = view.findViewById(R.id.button_rotate_left);
            rotateRightButton = view.findViewById(R.id.button_rotate_right);
            reflectHorizontalButton = view.findViewById(R.id.button_reflect_horizontal);
            reflectVerticalButton = view.findViewById(R.id.button_reflect_vertical);
            progressHandler = null;
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "initialize_var", e.getMessage(), 0,true,editorActivity.lifecycleState);
        }
    }

    // returns 0 on success, 1 on failure and 2 when interrupted
    private int applyRotation(boolean isPreview, RotationState rotation)
    {
        // A missing transform or a missing source bitmap is reported as failure (1), not as an
        // interruption.
        if(rotation == null)
            return 1;
        try
        {
            if(editorActivity.scaledBitmap == null || editorActivity.bitmap == null)
                return 1;
            // A preview is computed from the smaller scaled bitmap, while committing uses the full
            // bitmap, so the saved image keeps its full resolution.
            if(isPreview)
            {
                // The source is copied to a mutable ARGB_8888 bitmap, so the activity's own bitmap
                // is only read.
                Bitmap baseBitmap = editorActivity.scaledBitmap.copy(Bitmap.Config.ARGB_8888,true);
                Matrix matrix = new Matrix();
                // The matrix is rotation then scale, so points are mirrored first and then
                // rotated.
                matrix.preRotate(rotation.getAngle());
                // on a quarter turn the horizontal and vertical flips swap
                if(rotation.getAngle() == 90 || rotation.getAngle() == -90)
                    matrix.preScale(rotation.getScaleY(),rotation.getScaleX());
                else
                    matrix.preScale(rotation.getScaleX(),rotation.getScaleY());
                // With filtering on, the output size follows the rotated bounds. For example, a
                // 400x300 source turned by 90 gives 300x400.
                taskBitmap.set(Bitmap.createBitmap(baseBitmap,0,0,baseBitmap.getWidth(),baseBitmap.getHeight(),matrix,true));
            }
            else
            {
                Bitmap baseBitmap = editorActivity.bitmap.copy(Bitmap.Config.ARGB_8888,true);
                Matrix matrix = new Matrix();
                matrix.preRotate(rotation.getAngle());
                // As in the preview branch, a quarter turn swaps which scale is applied on which
                // axis.
                if(rotation.getAngle() == 90 || rotation.getAngle() == -90)
                    matrix.preScale(rotation.getScaleY(),rotation.getScaleX());
                else
                    matrix.preScale(rotation.getScaleX(),rotation.getScaleY());
                taskBitmap.set(Bitmap.createBitmap(baseBitmap,0,0,baseBitmap.getWidth(),baseBitmap.getHeight(),matrix,true));
            }
            // The short sleep is an interruption point. If the thread has been interrupted, sleep
            // throws InterruptedException and the method returns 2.
            Thread.sleep(1L);
            // The value in this thread's slot is checked, never the field of another worker.
            if(taskBitmap.get() != null)
                return 0;
            else
                return 1;
        }
        catch(InterruptedException e)
        {
            return 2;
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "run_addrotation", e.getMessage(), 2,false,editorActivity.lifecycleState);
            return 1;
        }
    }

    /**
     * The task keeps isPreview and the transform it is given. Whatever happens, it sends exactly
     * one message to resultHandler, so the main thread always learns the outcome.
     */
    private Runnable createRotationTask(boolean isPreview, RotationState rotation)
    {
        return ()->
        {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try
            {
                int result = applyRotation(isPreview,rotation);
                bundle.putInt("action",result);
                bundle.putBoolean("preview",isPreview);
                // This is read on the worker thread when it finishes. The result counts as
                // interrupted if the field no longer points to this thread (cleared by undo, back
                // or destroy, or replaced) or the thread was interrupted.
                bundle.putBoolean("interrupted",workerThread != Thread.currentThread() || Thread.currentThread().isInterrupted());
                message.setData(bundle);
                // The bitmap travels in message.obj. It may be null when the action is 1 or 2.
                message.obj = taskBitmap.get();
                resultHandler.sendMessage(message);
            }
            catch(Exception e)
            {
                // On an unexpected error the task still reports failure, with no bitmap, so the
                // handler can log it and refresh the layout.
                bundle.putInt("action",1);
                bundle.putBoolean("preview",isPreview);
                bundle.putBoolean("interrupted",workerThread != Thread.currentThread() || Thread.currentThread().isInterrupted());
                message.setData(bundle);
                resultHandler.sendMessage(message);
                new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "runnable_addrotation", e.getMessage(), 2,false,editorActivity.lifecycleState);
            }
        };
    }

    /**
     * Called with true by the rotate and reflect buttons, for a preview, and with false by done,
     * for a commit.
     */
    public void addRotation(boolean isPreview)
    {
        try
        {
            // Any running task is interrupted before a new one starts, so only the newest
            // worker's result is used.
            ThreadHelper.interruptThread(editorActivity, workerThread, resultHandler, null);
            // The task is handed the rotation field itself, so it reads the state as it is when
            // the worker runs.
            workerThread = new Thread(createRotationTask(isPreview,rotation));
            workerThread.start();
            // Starts the polling that hides the progress bar once this worker ends.
            updateProgressVisibility();
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "add_rotation",e.getMessage(), 0,true,editorActivity.lifecycleState);
        }
    }

    /**
     * Bound to the main looper, so every view and activity bitmap update in handleMessage runs on
     * the UI thread.
     */
    private final Handler resultHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message message)
        {
            try
            {
                BaseBundle bundle = message.getData();
                int action = bundle.getInt("action");
                boolean preview = bundle.getBoolean("preview");
                boolean interrupted = bundle.getBoolean("interrupted");

                // The progress check runs for every message, including stale ones, so the bar
                // never stays visible after a cancel.
                updateProgressVisibility();

                // Interrupted (2) and stale results are dropped entirely, with no layout change,
                // so only the newest worker's result reaches the screen.
                if(action != 2 && !interrupted)
                {
                    switch(action)
                    {
                        case 0:
                        {
                            // Kept even on a commit, so undo and done stay visible after the
                            // full-resolution result is applied.
                            previewBitmap = (Bitmap) message.obj;
                            if(preview)
                            {
                                if(previewBitmap != null)
                                    editorActivity.imageView.setImageBitmap(previewBitmap);
                            }
                            else
                            {
                                // The current bitmap is saved as undoBitmap before it is replaced,
                                // so the activity can step back one commit.
                                if(editorActivity.bitmap != null)
                                    editorActivity.undoBitmap = editorActivity.bitmap.copy(Bitmap.Config.ARGB_8888,true);

                                if(previewBitmap != null)
                                    editorActivity.bitmap = previewBitmap.copy(Bitmap.Config.ARGB_8888, true);

                                // After the full bitmap is replaced, the activity resizes it. The
                                // transform is reset, because it is now part of the image and the
                                // next preview starts from the identity.
                                editorActivity.resizeBitmap();
                                rotation = new RotationState();
                            }
                        }
                        break;
                        // A failed task is logged with the handler error text. previewBitmap keeps
                        // its earlier value.
                        case 1:
                        {
                            new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "handler_addrotation",getResources().getString(R.string.handler_error), 0,true,editorActivity.lifecycleState);
                        }
                        break;
                    }
                    updateImageLayout();
                }
            }
            catch(Exception e)
            {
                new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "handler_addrotation", e.getMessage(), 0,true,editorActivity.lifecycleState);
            }
            super.handleMessage(message);
        }
    };

    /**
     * The copy shares the same bitmap, transform object and thread references with this instance.
     */
    @Override
    public RotateFragment clone()
    {
        return new RotateFragment(this.previewBitmap, this.rotation, this.workerThread);
    }

    /**
     * Cancels the worker and clears the field, so a result that still arrives is treated as stale.
     * The progress polling is then stopped and released.
     */
    public void destroy()
    {
        try
        {
            ThreadHelper.interruptThread(editorActivity, workerThread, resultHandler, null);
            workerThread = null;
            updateProgressVisibility();
            if(progressHandler != null)
            {
                progressHandler.removeCallbacksAndMessages(null);
                progressHandler = null;
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "destroy", e.getMessage(), 2,true,editorActivity.lifecycleState);
        }
    }

    /**
     * Drops any running task and puts the unmodified scaled bitmap back on screen. The activity
     * then rebuilds its main layout. The pending transform and preview are not reset here.
     */
    public void executeBack()
    {
        try
        {
            ThreadHelper.interruptThread(editorActivity, workerThread, resultHandler, null);
            workerThread = null;

            if(editorActivity.scaledBitmap != null)
                editorActivity.imageView.setImageBitmap(editorActivity.scaledBitmap);

            updateProgressVisibility();

            editorActivity.initializeLayout(false,null);
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "execute_back", e.getMessage(), 2,true,editorActivity.lifecycleState);
        }
    }

    /**
     * The host context is cast to ImageEditorActivity. Every other method relies on that field
     * being set here.
     */
    @Override
    public void onAttach(Context context)
    {
        try
        {
            this.editorActivity = (ImageEditorActivity)context;
        }
        catch (Exception e )
        {
            new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "onAttach", e.getMessage(), 0,true,editorActivity.lifecycleState);
        }
        super.onAttach(context);
    }

    /**
     * Inflates the rotate layout, then binds the views, sets the initial visibility and attaches
     * the listeners, in that order. It returns null if any step throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        try
        {
            View view = inflater.inflate(R.layout.image_editor_rotate, container, false);
            bindViews(view);
            initLayout();
            initClickListeners();
            return view;
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(editorActivity, "ImageEditorRotate", "onCreateView", e.getMessage(), 0,true,editorActivity.lifecycleState);
        }
        return null;
    }
}

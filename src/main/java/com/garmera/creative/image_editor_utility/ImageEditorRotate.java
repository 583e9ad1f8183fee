/*
 * Lets the user rotate and mirror the editor's image. Changes are previewed on the activity's
 * resized bitmap and applied to its full bitmap on save. Each button updates one shared
 * ClsRotation and calls add_rotation. That interrupts any running worker and starts a new thread,
 * which builds a transformed bitmap with a Matrix and reports back through handler_addrotation on
 * the main looper. The worker and the handler share bitmaprotate and threadaddrotation; a result
 * is kept only while its worker is still the current thread, so the newest request supersedes
 * older ones. A self-reposting handler keeps the activity's progress bar visible while the worker
 * is alive.
 */
package com.garmera.creative.image_editor_utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.image_editor.ClsRotation;
import com.garmera.creative.cls.thread.ClsThreadUtility;
import com.garmera.creative.image_editor.ImageEditorActivity;

public class ImageEditorRotate extends Fragment {

    private ImageEditorActivity imageeditoractivity;

    private ImageView imageviewundo;
    private ImageView imageviewback;
    private ImageView imageviewremove;
    private ImageView imageviewsave;
    private TextView textview;
    private ImageButton imagebuttonrotateleft;
    private ImageButton imagebuttonrotateright;
    private ImageButton imagebuttonhorizontalreflection;
    private ImageButton imagebuttonverticalreflection;
    /**
     * Null until a live worker is seen; each call to initialize_progressbarlayout that finds one
     * replaces it with a new handler.
     */
    private Handler handlerprogressbar;
    /**
     * Poll period in milliseconds for checking whether the worker has finished.
     */
    private static final int PROGRESSBAR_DELAY = 1000;

    /**
     * Latest worker result, written under the fragment's lock only by the current worker; non-null
     * means a pending result, which shows the undo and save buttons.
     */
    private Bitmap bitmaprotate;
    /**
     * Accumulated transformation read by the worker; the reflection values are toggled between 1
     * and -1 by the buttons.
     */
    private ClsRotation rotation;
    /**
     * The current worker; the worker compares it with Thread.currentThread() to detect that it has
     * been superseded.
     */
    private Thread threadaddrotation;

    public ImageEditorRotate() {
        try {
            bitmaprotate = null;
            rotation = new ClsRotation();
            threadaddrotation = null;
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "ImageEditorRotate", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Carries the pending bitmap, the rotation state and the worker reference into a new instance;
     * references are assigned, not copied.
     */
    public ImageEditorRotate(Bitmap rotate, ClsRotation rot, Thread thread) {
        try {
            bitmaprotate = rotate;
            rotation = rot;
            threadaddrotation = thread;
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "ImageEditorRotate", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * The returned fragment shares this one's bitmap, ClsRotation instance and thread; views and
     * the activity are bound again by onAttach and onCreateView.
     */
    public ImageEditorRotate clone() {
        return new ImageEditorRotate(bitmaprotate, rotation, threadaddrotation);
    }

    public void onAttach(Context context) {
        try {
            // The cast throws if the host is not an ImageEditorActivity; the exception is caught
            // and logged.
            imageeditoractivity = (ImageEditorActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "onAttach", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
        super.onAttach(context);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.image_editor_rotate, container, false);

            // Views must be bound before the layout and the click setup use them.
            initialize_var(view);
            initialize_layout();
            initialize_click();
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "onCreateView", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
        return view;
    }

    private void initialize_var(View view) {
        try {
            imageviewback = view.findViewById(R.id.image_back);
            imageviewremove = view.findViewById(R.id.image_remove);
            imageviewundo = view.findViewById(R.id.image_undo);
            imageviewsave = view.findViewById(R.id.image_done);
            textview = view.findViewById(R.id.textView);
            imagebuttonrotateleft = view.findViewById(R.id.button_rotate_left);
            imagebuttonrotateright = view.findViewById(R.id.button_rotate_right);
            imagebuttonhorizontalreflection = view.findViewById(R.id.button_reflect_horizontal);
            imagebuttonverticalreflection = view.findViewById(R.id.button_reflect_vertical);

            // Drops the reference only; initialize_layout creates a new handler if a worker is
            // still alive.
            handlerprogressbar = null;
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "initialize_var", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_layout() {
        try {
            imageviewremove.setVisibility(View.GONE);
            textview.setText(this.getResources().getString(R.string.rotate));

            // Rebuilds the visible state from the fields, so an instance made by clone with a
            // pending result shows undo and save again.
            initialize_imagelayout();
            initialize_progressbarlayout();
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "initialize_layout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {
            imageviewback.setOnClickListener(view -> {
                try {
                    execute_back();
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imageviewundo.setOnClickListener(view -> {
                try {
                    // Interrupting and then nulling the reference makes any message still in
                    // flight carry interrupted = true, because threadaddrotation no longer matches
                    // the worker thread; the handler then ignores it.
                    ClsThreadUtility.interrupt(imageeditoractivity, threadaddrotation, handler_addrotation, null);
                    threadaddrotation = null;
                    if (imageeditoractivity.bitmapresize != null) {
                        imageeditoractivity.touchimageview.setImageBitmap(imageeditoractivity.bitmapresize);
                    }
                    bitmaprotate = null;
                    // A fresh ClsRotation discards every accumulated rotation and reflection.
                    rotation = new ClsRotation();
                    initialize_imagelayout();
                    initialize_progressbarlayout();
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imageviewsave.setOnClickListener(view -> {
                try {
                    // Runs the same transformation on bitmapimage instead of bitmapresize; the
                    // handler then commits the result.
                    add_rotation(false);
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttonrotateleft.setOnClickListener(view -> {
                try {
                    if (rotation != null) {
                        // When exactly one reflection is -1 (for example horizontal -1, vertical
                        // 1), the stored direction is swapped and this left button calls
                        // rotate_right; with both values 1 or both -1 it calls rotate_left.
                        if ((rotation.get_reflectionhorizontal() == -1) && (rotation.get_reflectionvertical() == 1) || (rotation.get_reflectionvertical() == -1) && (rotation.get_reflectionhorizontal() == 1)) {
                            rotation.rotate_right(imageeditoractivity);
                        } else {
                            rotation.rotate_left(imageeditoractivity);
                        }
                        add_rotation(true);
                    }
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttonrotateright.setOnClickListener(view -> {
                try {
                    if (rotation != null) {
                        // Same swap as the left button, mirrored: with exactly one reflection at
                        // -1, the right button calls rotate_left.
                        if ((rotation.get_reflectionhorizontal() == -1) && (rotation.get_reflectionvertical() == 1) || (rotation.get_reflectionvertical() == -1) && (rotation.get_reflectionhorizontal() == 1)) {
                            rotation.rotate_left(imageeditoractivity);
                        } else {
                            rotation.rotate_right(imageeditoractivity);
                        }
                        add_rotation(true);
                    }
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttonhorizontalreflection.setOnClickListener(view -> {
                try {
                    if (rotation != null) {
                        // Any value other than -1 becomes -1, so the field always ends up at 1 or
                        // -1.
                        if (rotation.get_reflectionhorizontal() == -1) {
                            rotation.set_reflectionhorizontal(1);
                        } else {
                            rotation.set_reflectionhorizontal(-1);
                        }
                        add_rotation(true);
                    }
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            imagebuttonverticalreflection.setOnClickListener(view -> {
                try {
                    if (rotation != null) {
                        if (rotation.get_reflectionvertical() == -1) {
                            rotation.set_reflectionvertical(1);
                        } else {
                            rotation.set_reflectionvertical(-1);
                        }
                        add_rotation(true);
                    }
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "initialize_click", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Undo and save are shown only while an uncommitted result exists.
     */
    private void initialize_imagelayout() {
        try {
            if (bitmaprotate != null) {
                imageviewundo.setVisibility(View.VISIBLE);
                imageviewsave.setVisibility(View.VISIBLE);
            } else {
                imageviewundo.setVisibility(View.GONE);
                imageviewsave.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "initialize_imagelayout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_progressbarlayout() {
        try {
            // isAlive() guards against a finished thread whose reference is still held.
            if ((threadaddrotation != null) && (threadaddrotation.isAlive())) {
                imageeditoractivity.progressbar.setVisibility(View.VISIBLE);

                if (handlerprogressbar != null) {
                    // Removes any earlier polling chain so that only one repeats.
                    handlerprogressbar.removeCallbacksAndMessages(null);
                }

                // The no-argument Handler binds to the calling thread's looper; every caller here
                // runs on the main thread, either from click listeners or from
                // handler_addrotation.
                handlerprogressbar = new Handler();
                handlerprogressbar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Reposts itself every PROGRESSBAR_DELAY ms while the worker lives.
                            // For a job that ends at 2.5 s, the checks at 1 s and 2 s repost, and
                            // the check at 3 s hides the bar.
                            if ((threadaddrotation != null) && (threadaddrotation.isAlive())) {
                                handlerprogressbar.postDelayed(this, PROGRESSBAR_DELAY);
                            } else {
                                imageeditoractivity.progressbar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "run", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
                        }
                    }
                }, PROGRESSBAR_DELAY);
            } else {
                imageeditoractivity.progressbar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "initialize_progressbarlayout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    public void destroy() {
        try {
            // Stops the worker and clears its reference, so the next call takes the branch that
            // hides the progress bar.
            ClsThreadUtility.interrupt(imageeditoractivity, threadaddrotation, handler_addrotation, null);
            threadaddrotation = null;
            initialize_progressbarlayout();

            // Cancels the polling chain and any of its pending posts.
            if (handlerprogressbar != null) {
                handlerprogressbar.removeCallbacksAndMessages(null);
                handlerprogressbar = null;
            }
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "destroy", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
        }
    }

    public void execute_back() {
        try {
            // Discards the preview by stopping the worker and showing the resized bitmap. Unlike
            // undo, it leaves bitmaprotate and rotation as they are.
            ClsThreadUtility.interrupt(imageeditoractivity, threadaddrotation, handler_addrotation, null);
            threadaddrotation = null;
            if (imageeditoractivity.bitmapresize != null) {
                imageeditoractivity.touchimageview.setImageBitmap(imageeditoractivity.bitmapresize);
            }
            initialize_progressbarlayout();
            // Hands control of the layout back to the activity.
            imageeditoractivity.initialize_layout(false, null);
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "execute_back", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
        }
    }

    public void add_rotation(boolean preview) {
        try {
            // Even if the old worker ignores the interrupt, it fails the reference check once
            // threadaddrotation points at the new thread.
            ClsThreadUtility.interrupt(imageeditoractivity, threadaddrotation, handler_addrotation, null);

            // Pairs with the lock in run_addrotation, so a worker's check-and-store cannot
            // interleave with the swap of the reference.
            synchronized (this) {
                // The worker receives the live ClsRotation, not a snapshot; presses made while it
                // runs mutate the same object.
                threadaddrotation = new Thread(runnable_addrotation(preview, rotation));
            }
            threadaddrotation.start();

            initialize_progressbarlayout();
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "add_rotation", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Sends exactly one message per run, whether the run succeeds or throws. Its action is 0 for
     * success, 1 for error and 2 for abandoned, and its interrupted flag is computed after the
     * work ends.
     */
    private Runnable runnable_addrotation(boolean preview, ClsRotation rot) {
        return () -> {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {
                bundle.putInt("action", run_addrotation(preview, rot));
                bundle.putBoolean("preview", preview);
                // True if a newer request replaced this worker or it was interrupted; the handler
                // then ignores everything but the progress-bar refresh.
                bundle.putBoolean("interrupted", (threadaddrotation != Thread.currentThread()) || Thread.currentThread().isInterrupted());
                msg.setData(bundle);
                handler_addrotation.sendMessage(msg);
            } catch (Exception e) {
                // An exception is reported as action 1, so the handler shows an error unless the
                // worker was superseded.
                bundle.putInt("action", 1);
                bundle.putBoolean("preview", preview);
                bundle.putBoolean("interrupted", (threadaddrotation != Thread.currentThread()) || Thread.currentThread().isInterrupted());
                msg.setData(bundle);
                handler_addrotation.sendMessage(msg);
                new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "runnable_addrotation", e.getMessage(), 2, false, imageeditoractivity.activitystatus);
            }
        };
    }

    private int run_addrotation(boolean preview, ClsRotation rot) {
        int ret = 0;
        try {
            // Both activity bitmaps must exist, even though each run reads only one of them.
            if ((rot == null) || (imageeditoractivity.bitmapresize == null) || (imageeditoractivity.bitmapimage == null)) {
                return  1;
            }

            Bitmap bitmappattern;

            if (preview) {
                // The worker transforms a private mutable copy rather than the activity's bitmap
                // object.
                bitmappattern = imageeditoractivity.bitmapresize.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                bitmappattern = imageeditoractivity.bitmapimage.copy(Bitmap.Config.ARGB_8888, true);
            }

            Matrix matrix = new Matrix();
            // Pre-concatenation yields rotate·scale, so each pixel is mirrored first and then
            // rotated.
            matrix.preRotate(rot.get_rotation());
            // At exactly 90 or -90 the mirror factors are exchanged. For example, rotation 90 with
            // horizontal -1 and vertical 1 gives preScale(1, -1). Any other angle, such as 0 or
            // 180, keeps the order.
            if ((rot.get_rotation() == 90) || (rot.get_rotation() == -90)) {
                matrix.preScale(rot.get_reflectionvertical(), rot.get_reflectionhorizontal());
            } else {
                matrix.preScale(rot.get_reflectionhorizontal(), rot.get_reflectionvertical());
            }

            // With filtering on, the output size follows the transformed bounds, so a 400x300
            // source rotated by 90 yields a 300x400 bitmap.
            Bitmap bitmapresult = Bitmap.createBitmap(bitmappattern, 0, 0, bitmappattern.getWidth(), bitmappattern.getHeight(), matrix, true);

            try {
                // A pending interrupt surfaces here as an exception, and the run is reported as
                // abandoned.
                Thread.sleep(1);
            } catch (Exception e) {
                return 2;
            }

            synchronized (this) {
                // Checking and storing under the lock ensures that only the current, uninterrupted
                // worker overwrites bitmaprotate.
                if ((threadaddrotation != Thread.currentThread()) || Thread.currentThread().isInterrupted()) {
                    return 2;
                }
                bitmaprotate = bitmapresult;
            }

            // ret stays 0 unless no bitmap was produced.
            if (bitmaprotate == null) {
                ret = 1;
            }
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "run_addrotation", e.getMessage(), 2, false, imageeditoractivity.activitystatus);
            ret = 1;
        }
        return ret;
    }

    /**
     * Bound to the main looper, so the result and view updates are handled on the UI thread
     * whatever thread sent the message.
     */
    private final Handler handler_addrotation = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                boolean preview = bundle.getBoolean("preview");
                boolean interrupt = bundle.getBoolean("interrupted");

                // Runs for every message, including discarded ones, so the progress bar reflects
                // whether the current worker is still alive.
                initialize_progressbarlayout();

                // Abandoned or superseded results leave the image and the button visibility
                // unchanged.
                if ((action != 2) && (!interrupt)) {
                    switch (action) {
                        case 0:
                            // A preview only displays the result; bitmaprotate and rotation stay,
                            // so undo and save remain available.
                            if (preview) {
                                if (bitmaprotate != null) {
                                    imageeditoractivity.touchimageview.setImageBitmap(bitmaprotate);
                                }
                            } else {
                                if (imageeditoractivity.bitmapimage != null) {
                                    // The pre-edit full image is kept in bitmapundo before it is
                                    // replaced.
                                    imageeditoractivity.bitmapundo = imageeditoractivity.bitmapimage.copy(Bitmap.Config.ARGB_8888, true);
                                }
                                if (bitmaprotate != null) {
                                    imageeditoractivity.bitmapimage = bitmaprotate.copy(Bitmap.Config.ARGB_8888, true);
                                }
                                // The resized preview is rebuilt from the new image. The pending
                                // result and rotation are then reset, so initialize_imagelayout
                                // hides undo and save.
                                imageeditoractivity.initialize_bitmapresize();
                                bitmaprotate = null;
                                rotation = new ClsRotation();
                            }
                            break;
                        case 1:
                            // Reports a generic failure using a string resource rather than an
                            // exception message.
                            new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "handler_addrotation", getResources().getString(R.string.handler_error), 0, true, imageeditoractivity.activitystatus);
                            break;
                    }

                    initialize_imagelayout();
                }
            } catch (Exception e) {
                new ClsError().add_error(imageeditoractivity, "ImageEditorRotate", "handler_addrotation", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
            }
            super.handleMessage(msg);
        }
    };
}

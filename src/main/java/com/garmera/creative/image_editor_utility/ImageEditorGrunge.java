/*
 * Overlays a chosen grunge texture on the host editor's image and lets the user preview, undo or
 * commit the result. The host ImageEditorActivity is stored in onAttach, and onCreateView wires
 * the views; the tab labels then swap one of three child tab fragments into a frame layout, and
 * showingfragment records which one is open. add_grunge starts a worker thread running
 * run_addgrunge, which draws a scaled, optionally embossed and hue-shifted, rotated and reflected
 * texture centred onto a copy of the resized image (preview) or the full image (save). The worker
 * posts its bitmap back to the main thread and then sends a status message to handler_addgrunge,
 * which shows the preview or commits it to the activity with an undo copy. threadaddgrunge
 * identifies the current job, so a replaced or cancelled worker's output is dropped, and a
 * one-second poll keeps the activity's progress bar visible while that worker lives.
 */
package com.garmera.creative.image_editor_utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsActivityStatus;
import com.garmera.creative.cls.ClsBitmapUtility;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.image_editor.ClsGrunge;
import com.garmera.creative.cls.thread.ClsThreadUtility;
import com.garmera.creative.image_editor.ImageEditorActivity;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;

public class ImageEditorGrunge extends Fragment {

    /**
     * Codes kept in showingfragment for the child tab in the frame layout; FRAGMENT_NONE is 0,
     * which is why execute_back and the undo listener can compare against the literal 0.
     */
    private final int FRAGMENT_NONE = 0;
    private final int FRAGMENT_TABGRUNGE = 1;
    private final int FRAGMENT_TABEFFECT = 2;
    private final int FRAGMENT_TABROTATE = 3;

    /**
     * Set in onAttach; through it the fragment reads and replaces the activity's bitmapimage,
     * bitmapresize and bitmapundo and drives its touchimageview and progressbar.
     */
    private ImageEditorActivity imageeditoractivity;

    /**
     * Latest rendered result, stored only by the main-thread post in run_addgrunge while the
     * producing thread is still the current one; undo clears it, and a non-null value with no tab
     * open is what makes the undo and save buttons visible.
     */
    private Bitmap bitmapgrunge;
    /**
     * Texture settings read by run_addgrunge; public, so other classes can reach it. Undo replaces
     * it with a fresh ClsGrunge, and the effect and rotate tabs open only while resource_enabled()
     * is true.
     */
    public ClsGrunge grunge;
    /**
     * Worker of the latest job, or null; a finished worker compares this field to itself to decide
     * whether its result still counts, and undo, back and destroy null it after interrupting.
     */
    private Thread threadaddgrunge;
    private int showingfragment;

    private ImageView imageviewback;
    private ImageView imageviewremove;
    private ImageView imageviewundo;
    private ImageView imageviewsave;
    public TextView textview;
    private ScrollView scrollview;
    private TextView textviewgrunge;
    private TextView textvieweffect;
    private TextView textviewrotate;


    /**
     * Effect tab shown in the frame layout, reused by show_fragmenttabeffect when non-null; it is
     * cleared whenever another tab is shown or the tabs are removed, so it is only held while the
     * effect tab is open or after a clone.
     */
    private ImageEditorGrungeTabEffect imageeditorgrungetabeffect;

    /**
     * Polling handler created by initialize_progressbarlayout; it re-checks the worker every
     * PROGRESSBAR_DELAY (1000 ms) and hides the progress bar once the worker has ended.
     */
    private Handler handlerprogressbar;
    private final int PROGRESSBAR_DELAY = 1000;

    /**
     * Starts with no result, no worker and no tab open, so initialize_layout shows only the label
     * list.
     */
    public ImageEditorGrunge() {

        try {

            bitmapgrunge = null;
            grunge = new ClsGrunge();
            threadaddgrunge = null;
            imageeditorgrungetabeffect = null;
            showingfragment = FRAGMENT_NONE;

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, this.getClass().getSimpleName(), "ImageEditorGrunge", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

    }

    /**
     * Carries state into a new instance for clone; the bitmap, settings and thread are the same
     * references as the source, while the activity and views are filled in again by onAttach and
     * onCreateView.
     */
    public ImageEditorGrunge(Bitmap bitmapgrunge, ClsGrunge grunge, Thread threadaddgrunge, ImageEditorGrungeTabEffect imageeditorgrungetabeffect, int showingfragment) {

        try {

            this.bitmapgrunge = bitmapgrunge;
            this.grunge = grunge;
            this.threadaddgrunge = threadaddgrunge;
            this.imageeditorgrungetabeffect = imageeditorgrungetabeffect;
            this.showingfragment = showingfragment;

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, this.getClass().getSimpleName(), "ImageEditorGrunge", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

    }

    /**
     * Produces a new fragment with the same state; when an effect tab exists it is cloned too, so
     * the copy does not reuse the same Fragment instance. If that fails, the error is reported and
     * the fallback return shares the original tab (or passes null when there is none).
     */
    @NonNull
    @Override
    public ImageEditorGrunge clone() {

        try {

            if (imageeditorgrungetabeffect != null) {
                return new ImageEditorGrunge(this.bitmapgrunge, this.grunge, this.threadaddgrunge, this.imageeditorgrungetabeffect.clone(), showingfragment);
            }

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, this.getClass().getSimpleName(), "clone", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

        return new ImageEditorGrunge(this.bitmapgrunge, this.grunge, this.threadaddgrunge, this.imageeditorgrungetabeffect, showingfragment);

    }

    @Override
    public void onAttach(@NonNull Context context) {

        try {

            // The host must be an ImageEditorActivity; every shared bitmap and view of the editor
            // is reached through this reference afterwards.
            imageeditoractivity = (ImageEditorActivity) context;

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, this.getClass().getSimpleName(), "onAttach", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup container, Bundle savedInstanceState) {

        // Stays null if inflation fails; the catch then returns null so the fragment has no view.
        View imageeditor_grunge_inflate = null;

        try {

            imageeditor_grunge_inflate = layoutinflater.inflate(R.layout.image_editor_grunge_activity, container, false);

            // initialize_var must run first because initialize_layout and initialize_click use the
            // view fields it fills.
            initialize_var(imageeditor_grunge_inflate);

            initialize_layout();

            initialize_click();

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, this.getClass().getSimpleName(), "onCreateView", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
            return null;
        }

        return imageeditor_grunge_inflate;

    }

    private void initialize_var(View viewlayout) {

        try {

            imageviewback = (ImageView) viewlayout.findViewById(R.id.image_back);
            imageviewremove = (ImageView) viewlayout.findViewById(R.id.image_remove);
            imageviewundo = (ImageView) viewlayout.findViewById(R.id.image_undo);
            imageviewsave = (ImageView) viewlayout.findViewById(R.id.image_done);
            textview = (TextView) viewlayout.findViewById(R.id.textView);
            scrollview = (ScrollView) viewlayout.findViewById(R.id.linearlayout_grunge);
            textviewgrunge = (TextView) viewlayout.findViewById(R.id.text_grunge_grunge);
            textvieweffect = (TextView) viewlayout.findViewById(R.id.text_grunge_effect);
            textviewrotate = (TextView) viewlayout.findViewById(R.id.text_grunge_rotate);

            // A freshly created view starts with no polling chain; initialize_progressbarlayout
            // creates one when a worker is running.
            handlerprogressbar = null;

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, this.getClass().getSimpleName(), "initialize_var", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

    }

    /**
     * Restores the screen from the current state: the remove button is hidden, the title and label
     * list are reset, buttons and progress bar follow bitmapgrunge and the worker, and a recorded
     * tab (for example one carried by clone) is shown again. FRAGMENT_NONE has no case, so the
     * label list stays visible.
     */
    private void initialize_layout() {

        try {

            imageviewremove.setVisibility(View.GONE);
            textview.setText(getResources().getString(R.string.grunge));
            scrollview.setVisibility(View.VISIBLE);

            initialize_imagelayout();

            initialize_progressbarlayout();

            switch (showingfragment) {
                case FRAGMENT_TABGRUNGE:
                    show_fragmenttabgrunge();
                    break;
                case FRAGMENT_TABEFFECT:
                    show_fragmenttabeffect();
                    break;
                case FRAGMENT_TABROTATE:
                    show_fragmenttabrotate();
            }

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, this.getClass().getSimpleName(), "initialize_layout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

    }

    private void initialize_click() {

        try {

            imageviewback.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        execute_back();

                    } catch (Exception e) {
                        new ClsError().add_error(imageeditoractivity, "ImageEditorGrunge", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                    }

                }

            });

            // Undo cancels the running job, puts the unmodified resized image back on screen,
            // drops the result and settings, and closes any open tab. Because threadaddgrunge is
            // nulled here, a message from the old worker that arrives later fails the identity
            // check and is ignored; the final two calls then hide the buttons and the progress
            // bar.
            imageviewundo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        ClsThreadUtility.interrupt(imageeditoractivity, threadaddgrunge, handler_addgrunge, null);
                        threadaddgrunge = null;

                        if (imageeditoractivity.bitmapresize != null) {
                            imageeditoractivity.touchimageview.setImageBitmap(imageeditoractivity.bitmapresize);
                        }

                        bitmapgrunge = null;
                        grunge = new ClsGrunge();

                        if (showingfragment != 0) {
                            remove_fragment();
                        }

                        initialize_imagelayout();

                        initialize_progressbarlayout();

                    } catch (Exception e) {
                        new ClsError().add_error(imageeditoractivity, "ImageEditorGrunge", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                    }

                }

            });

            // Renders the current settings onto the full-resolution bitmapimage; handler_addgrunge
            // commits it to the activity when the job ends.
            imageviewsave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        add_grunge(false);

                    } catch (Exception e) {
                        new ClsError().add_error(imageeditoractivity, "ImageEditorGrunge", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                    }

                }

            });

            textviewgrunge.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        show_fragmenttabgrunge();

                    } catch (Exception e) {
                        new ClsError().add_error(imageeditoractivity, "ImageEditorGrunge", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                    }

                }

            });

            // The effect tab needs a texture chosen first; otherwise a toast is shown, and only
            // while the activity still reports itself running.
            textvieweffect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        if (grunge != null && grunge.resource_enabled()) {

                            show_fragmenttabeffect();

                        } else if (ClsActivityStatus.is_running(imageeditoractivity.activitystatus)) {
                            Toast.makeText(imageeditoractivity, getResources().getString(R.string.imageeditor_errorgrunge), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(imageeditoractivity, "ImageEditorGrunge", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                    }

                }

            });

            // Same guard as the effect tab: without an enabled texture the rotate tab is not
            // opened.
            textviewrotate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        if (grunge != null && grunge.resource_enabled()) {

                            show_fragmenttabrotate();

                        } else if (ClsActivityStatus.is_running(imageeditoractivity.activitystatus)) {
                            Toast.makeText(imageeditoractivity, getResources().getString(R.string.imageeditor_errorgrunge), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(imageeditoractivity, "ImageEditorGrunge", "onClick", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                    }

                }

            });

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, this.getClass().getSimpleName(), "initialize_click", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

    }

    /**
     * Undo and save appear only when a result exists and no tab is open; for example, with
     * bitmapgrunge set but showingfragment at FRAGMENT_TABEFFECT, both stay hidden until the tab
     * is closed.
     */
    private void initialize_imagelayout() {

        try {

            if (bitmapgrunge != null && showingfragment == FRAGMENT_NONE) {

                imageviewundo.setVisibility(View.VISIBLE);
                imageviewsave.setVisibility(View.VISIBLE);

            } else {

                imageviewundo.setVisibility(View.GONE);
                imageviewsave.setVisibility(View.GONE);

            }

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, this.getClass().getSimpleName(), "initialize_imagelayout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

    }

    /**
     * Shows the progress bar while the worker is alive and starts one polling chain, removing any
     * previous chain first so repeated calls never stack pollers; with no live worker the bar is
     * hidden at once. It is called after starting or cancelling a job and at the start of every
     * handler message.
     */
    private void initialize_progressbarlayout() {

        try {

            if (threadaddgrunge != null && threadaddgrunge.isAlive()) {

                imageeditoractivity.progressbar.setVisibility(View.VISIBLE);

                if (handlerprogressbar != null) {
                    handlerprogressbar.removeCallbacksAndMessages(null);
                }

                handlerprogressbar = new Handler();
                handlerprogressbar.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            // Each tick re-posts itself every 1000 ms while the worker lives; when
                            // the worker has ended or been nulled, the chain stops and the bar is
                            // hidden.
                            if (threadaddgrunge != null && threadaddgrunge.isAlive()) {
                                handlerprogressbar.postDelayed(this, PROGRESSBAR_DELAY);
                            } else {
                                imageeditoractivity.progressbar.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            new ClsError().add_error(imageeditoractivity, "ImageEditorGrunge", "run", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
                        }

                    }
                }, PROGRESSBAR_DELAY);

            } else {
                imageeditoractivity.progressbar.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, this.getClass().getSimpleName(), "initialize_progressbarlayout", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

    }

    /**
     * Stops the job, then refreshes the progress bar; since threadaddgrunge is already null it
     * takes the hide branch and posts no new poll, and the existing chain is removed afterwards.
     */
    public void destroy() {

        try {

            ClsThreadUtility.interrupt(imageeditoractivity, threadaddgrunge, handler_addgrunge, null);
            threadaddgrunge = null;

            initialize_progressbarlayout();

            if (handlerprogressbar != null) {
                handlerprogressbar.removeCallbacksAndMessages(null);
                handlerprogressbar = null;
            }

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, this.getClass().getSimpleName(), "destroy", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
        }

    }

    /**
     * With a tab open, back only closes that tab. With none open, it cancels the job, restores the
     * unmodified resized image, hides the progress bar and hands the layout back to the activity.
     */
    public void execute_back() {

        try {

            if (showingfragment != 0) {

                remove_fragment();

            } else {

                ClsThreadUtility.interrupt(imageeditoractivity, threadaddgrunge, handler_addgrunge, null);
                threadaddgrunge = null;

                if (imageeditoractivity.bitmapresize != null) {
                    imageeditoractivity.touchimageview.setImageBitmap(imageeditoractivity.bitmapresize);
                }

                initialize_progressbarlayout();

                imageeditoractivity.initialize_layout(false, null);

            }

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, this.getClass().getSimpleName(), "execute_back", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
        }

    }

    /**
     * Removes every attached grunge, effect or rotate tab from the activity's fragment manager,
     * one transaction per fragment, then returns to the label list with FRAGMENT_NONE and
     * refreshes the buttons.
     */
    private void remove_fragment() {

        try {

            FragmentManager fragmentmanager = imageeditoractivity.getSupportFragmentManager();
            FragmentTransaction fragmenttransaction = null;
            Fragment fragment = null;

            List<Fragment> fragmentlist = fragmentmanager.getFragments();

            // Fragments of other types in the same manager, including this one, are left in place.
            for (int index = 0; index < fragmentlist.size(); index++) {

                fragment = fragmentlist.get(index);

                if (fragment instanceof ImageEditorGrungeTabGrunge || fragment instanceof ImageEditorGrungeTabEffect || fragment instanceof ImageEditorGrungeTabRotate) {

                    fragmenttransaction = imageeditoractivity.getSupportFragmentManager().beginTransaction();
                    fragmenttransaction.remove(fragment);
                    fragmenttransaction.commit();

                }

            }

            textview.setText(getResources().getString(R.string.grunge));
            scrollview.setVisibility(View.VISIBLE);

            imageeditorgrungetabeffect = null;

            showingfragment = FRAGMENT_NONE;

            initialize_imagelayout();

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, this.getClass().getSimpleName(), "remove_fragment", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

    }

    /**
     * Replaces whatever occupies framelayout_grunge with a new texture tab; the kept effect tab is
     * dropped because it is no longer attached, and initialize_imagelayout then hides undo and
     * save while the tab is open.
     */
    private void show_fragmenttabgrunge() {

        try {

            ImageEditorGrungeTabGrunge imageeditorgrungetabgrunge = new ImageEditorGrungeTabGrunge();

            FragmentTransaction fragmenttransaction = imageeditoractivity.getSupportFragmentManager().beginTransaction();
            fragmenttransaction.replace(R.id.framelayout_grunge, imageeditorgrungetabgrunge, "ImageEditorGrungeTabGrunge");
            fragmenttransaction.commit();

            textview.setText(getResources().getString(R.string.grunge));
            scrollview.setVisibility(View.GONE);

            imageeditorgrungetabeffect = null;

            showingfragment = FRAGMENT_TABGRUNGE;

            initialize_imagelayout();

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, this.getClass().getSimpleName(), "show_fragmenttabgrunge", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

    }

    /**
     * Reuses the effect tab held in imageeditorgrungetabeffect if there is one (for example one
     * carried by clone), otherwise creates it, and keeps the reference so later calls show the
     * same instance.
     */
    private void show_fragmenttabeffect() {

        try {

            if (imageeditorgrungetabeffect == null) {
                imageeditorgrungetabeffect = new ImageEditorGrungeTabEffect();
            }

            FragmentTransaction fragmenttransaction = imageeditoractivity.getSupportFragmentManager().beginTransaction();
            fragmenttransaction.replace(R.id.framelayout_grunge, imageeditorgrungetabeffect, "ImageEditorGrungeTabEffect");
            fragmenttransaction.commit();

            textview.setText(getResources().getString(R.string.effect));
            scrollview.setVisibility(View.GONE);

            showingfragment = FRAGMENT_TABEFFECT;

            initialize_imagelayout();

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, this.getClass().getSimpleName(), "show_fragmenttabeffect", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

    }

    /**
     * Like the texture tab: a new rotate tab replaces the frame contents, the effect reference is
     * cleared and the buttons are hidden while the tab is open.
     */
    private void show_fragmenttabrotate() {

        try {

            ImageEditorGrungeTabRotate imageeditorgrungetabrotate = new ImageEditorGrungeTabRotate();

            FragmentTransaction fragmenttransaction = imageeditoractivity.getSupportFragmentManager().beginTransaction();
            fragmenttransaction.replace(R.id.framelayout_grunge, imageeditorgrungetabrotate, "ImageEditorGrungeTabRotate");
            fragmenttransaction.commit();

            textview.setText(getResources().getString(R.string.rotate));
            scrollview.setVisibility(View.GONE);

            imageeditorgrungetabeffect = null;

            showingfragment = FRAGMENT_TABROTATE;

            initialize_imagelayout();

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, this.getClass().getSimpleName(), "show_fragmenttabrotate", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

    }

    /**
     * Interrupts the previous worker, then starts a new one with the current settings.
     * threadaddgrunge is replaced before the old worker can finish, so the old worker's result
     * fails both identity checks. preview true renders onto the smaller bitmapresize for display
     * only; false renders the full image for committing.
     */
    public void add_grunge(boolean preview) {

        try {

            ClsThreadUtility.interrupt(imageeditoractivity, threadaddgrunge, handler_addgrunge, null);

            threadaddgrunge = new Thread(runnable_addgrunge(preview, grunge));
            threadaddgrunge.start();

            initialize_progressbarlayout();

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, this.getClass().getSimpleName(), "add_grunge", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

    }

    /**
     * Runs on the worker and always sends exactly one message: the action code from run_addgrunge,
     * the preview flag and whether the job was superseded or interrupted.
     */
    private Runnable runnable_addgrunge(final boolean preview, final ClsGrunge setgrunge) {

        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                bundle.putInt("action", run_addgrunge(preview, setgrunge));
                bundle.putBoolean("preview", preview);
                // True when the field no longer holds this thread (undo, back, destroy or a newer
                // job), or this thread was interrupted. The handler then discards the result.
                bundle.putBoolean("interrupted", threadaddgrunge != Thread.currentThread() || Thread.currentThread().isInterrupted());

                message.setData(bundle);
                handler_addgrunge.sendMessage(message);

            } catch (Exception e) {

                // An exception still produces action 1, so the main thread refreshes the progress
                // bar and buttons even after a failure.
                bundle.putInt("action", 1);
                bundle.putBoolean("preview", preview);
                bundle.putBoolean("interrupted", threadaddgrunge != Thread.currentThread() || Thread.currentThread().isInterrupted());

                message.setData(bundle);
                handler_addgrunge.sendMessage(message);

                new ClsError().add_error(imageeditoractivity, this.getClass().getSimpleName(), "runnable_addgrunge", e.getMessage(), 2, false, imageeditoractivity.activitystatus);

            }

        };

    }

    /**
     * Bound to the main looper, so handleMessage and the result post run on the main thread where
     * the views and the activity's bitmaps are changed.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler_addgrunge = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {

            try {

                Bundle bundle = message.getData();

                int action = bundle.getInt("action");
                boolean preview = bundle.getBoolean("preview");
                boolean interrupted = bundle.getBoolean("interrupted");

                // Refreshed first, so the progress bar reflects the worker's state even when the
                // message is then discarded.
                initialize_progressbarlayout();

                // Action 2 and superseded jobs are dropped here: for example, a preview that
                // finishes after undo carries interrupted true and leaves the restored image on
                // screen.
                if (action == 2 || interrupted) {
                    return;
                }

                switch (action) {

                    case 0:

                        if (preview) {

                            // bitmapgrunge was set by the post in run_addgrunge, which was queued
                            // on this handler before this message and therefore ran first.
                            if (bitmapgrunge != null) {
                                imageeditoractivity.touchimageview.setImageBitmap(bitmapgrunge);
                            }

                        } else {

                            // Saving keeps a mutable copy of the current image as bitmapundo
                            // before bitmapimage is overwritten, so the previous image is not
                            // lost.
                            if (imageeditoractivity.bitmapimage != null) {
                                imageeditoractivity.bitmapundo = imageeditoractivity.bitmapimage.copy(Bitmap.Config.ARGB_8888, true);
                            }

                            if (bitmapgrunge != null) {
                                imageeditoractivity.bitmapimage = bitmapgrunge.copy(Bitmap.Config.ARGB_8888 ,true);
                            }

                            imageeditoractivity.initialize_bitmapresize();

                        }

                        break;
                    case 1:
                        new ClsError().add_error(imageeditoractivity, "ImageEditorGrunge", "handler_addgrunge", getResources().getString(R.string.handler_error), 0, true, imageeditoractivity.activitystatus);
                        break;
                }

                // Runs after both outcomes, showing undo and save when a result exists and no tab
                // is open.
                initialize_imagelayout();

            } catch (Exception e) {
                new ClsError().add_error(imageeditoractivity, "ImageEditorGrunge", "handler_addgrunge", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
            }

            super.handleMessage(message);

        }

    };

    // Returns 0 on success, 1 on error, 2 if the thread was interrupted.
    private int run_addgrunge(final boolean preview, final ClsGrunge grunge) {

        try {

            // Both activity bitmaps are required regardless of preview; any missing one yields
            // action 1 with no drawing.
            if (grunge == null || imageeditoractivity.bitmapresize == null || imageeditoractivity.bitmapimage == null) {
                return 1;
            }

            Bitmap currentbitmap;

            // The copy is a mutable ARGB_8888 bitmap so the Canvas can draw on it while the
            // activity's source bitmap stays untouched.
            if (preview) {
                currentbitmap = imageeditoractivity.bitmapresize.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                currentbitmap = imageeditoractivity.bitmapimage.copy(Bitmap.Config.ARGB_8888, true);
            }

            Canvas canvas = new Canvas(currentbitmap);

            // The texture becomes a square of the longer side: a 1200x800 image gives a 1200x1200
            // texture.
            int size = Math.max(currentbitmap.getWidth(), currentbitmap.getHeight());

            Bitmap texturebitmap = BitmapFactory.decodeResource(getResources(), grunge.get_resource());
            Bitmap textureviewbitmap = Bitmap.createScaledBitmap(texturebitmap, size, size, true);

            // Emboss is applied before hue when both are enabled, each GPUImage pass producing a
            // new bitmap that feeds the next.
            if (grunge.emboss_enabled()) {

                GPUImage gpuimage = new GPUImage(imageeditoractivity);
                gpuimage.setImage(textureviewbitmap);
                gpuimage.setFilter(new GPUImageEmbossFilter(grunge.get_convertedemboss()));
                textureviewbitmap = gpuimage.getBitmapWithFilterApplied();

            }

            if (grunge.hue_enabled()) {

                GPUImage gpuimage = new GPUImage(imageeditoractivity);
                gpuimage.setImage(textureviewbitmap);
                gpuimage.setFilter(new GPUImageHueFilter(grunge.get_hue()));
                textureviewbitmap = gpuimage.getBitmapWithFilterApplied();

            }

            Paint paint = ClsBitmapUtility.get_highqualitypaint(imageeditoractivity);
            // Texture opacity comes from the settings; Paint alpha runs from 0 (invisible) to 255
            // (opaque).
            paint.setAlpha(grunge.get_alphatransparency());

            Matrix matrix = new Matrix();
            matrix.preRotate(grunge.get_rotation().get_rotation());

            // preRotate then preScale means points are scaled before they are rotated, so at ±90
            // degrees a source axis ends up as the other screen axis. Swapping the factors keeps a
            // horizontal reflection horizontal on screen: with rotation 90 and horizontal -1,
            // preScale(1, -1) flips source y, which becomes screen x after the turn.
            if (grunge.get_rotation().get_rotation() == 90 || grunge.get_rotation().get_rotation() == -90) {

                matrix.preScale(grunge.get_rotation().get_reflectionvertical(), grunge.get_rotation().get_reflectionhorizontal());

            } else {

                matrix.preScale(grunge.get_rotation().get_reflectionhorizontal(), grunge.get_rotation().get_reflectionvertical());

            }

            textureviewbitmap = Bitmap.createBitmap(textureviewbitmap, 0,0,textureviewbitmap.getWidth(),textureviewbitmap.getHeight(), matrix, true);

            // Centres the texture over the image: for 1200x800 with size 1200 the offsets are x 0
            // and y -200, so 200 pixels overhang top and bottom and the canvas clips them.
            canvas.drawBitmap(textureviewbitmap, ((float) (currentbitmap.getWidth() - size) / 2), ((float) (currentbitmap.getHeight() - size) / 2), paint);

            // The result is handed to the main thread, which stores it in the field only while this
            // job is still the current one, before the message arrives.
            final Thread workerthread = Thread.currentThread();
            final Bitmap resultbitmap = currentbitmap.copy(Bitmap.Config.ARGB_8888 ,true);

            // sleep throws InterruptedException if this worker was interrupted, turning a
            // cancelled job into action 2 before any result is posted.
            Thread.sleep(1);

            handler_addgrunge.post(() -> {
                if (threadaddgrunge == workerthread) {
                    bitmapgrunge = resultbitmap;
                }
            });

            // Bitmap.copy returns null when the copy cannot be made, which is reported as action
            // 1.
            return resultbitmap != null ? 0 : 1;

        } catch (InterruptedException ie) {
            // Only the sleep can throw this here; the runnable still sends the message, and the
            // handler drops action 2.
            return 2;
        } catch (Exception e) {
            // Decoding, filtering and drawing failures are reported and mapped to action 1.
            new ClsError().add_error(imageeditoractivity, this.getClass().getSimpleName(), "run_addgrunge", e.getMessage(), 2, false, imageeditoractivity.activitystatus);
            return 1;
        }

    }

}

/*
 * Places styled text on the image that ImageEditorActivity holds. Each change calls add_text,
 * which interrupts the running worker thread and starts a new one. The worker draws a fill bitmap,
 * an optional border bitmap and an optional blur or long shadow onto a copy of bitmapimage, then
 * posts a result code to handler_addtext on the main looper. A worker may publish bitmaptext and
 * the tap area drawtextposition only while it is still the thread held in threadaddtext. A preview
 * result is shown in touchimageview; a saved result replaces bitmapimage and keeps the old image
 * as bitmapundo. Option tabs are swapped into framelayout_text one at a time, and showingfragment
 * records which one is open.
 */
package com.garmera.creative.image_editor_utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsActivityStatus;
import com.garmera.creative.cls.ClsBitmapUtility;
import com.garmera.creative.cls.ClsEditTextUtility;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.font.ClsFont;
import com.garmera.creative.cls.image_editor.ClsText;
import com.garmera.creative.cls.thread.ClsThreadUtility;
import com.garmera.creative.image_editor.ImageEditorActivity;

/**
 * Most state is used on the main thread. The worker thread in run_addtext also writes
 * bitmapdrawtextwidth, bitmapdrawtextheight and the movement bounds in text. It writes
 * drawtextposition and bitmaptext inside a block synchronized on this fragment.
 */
public class ImageEditorText extends Fragment
{

    //Variable
    private ImageEditorActivity imageeditoractivity;

    /**
     * Full-size copy of the image with the text composited in, made by the last worker that was
     * still current when it finished. It is null until the first render succeeds, and
     * initialize_text sets it back to null.
     */
    private Bitmap bitmaptext;
    /**
     * Settings of the text being placed; public, so code outside this class can reach it.
     * initialize_text replaces it with a fresh ClsText.
     */
    public ClsText text;
    /**
     * True until handler_addtext has accepted one result; initialize_imagelayout keeps undo and
     * save hidden while it is true.
     */
    private boolean firstdraw;
    /**
     * Tap area of the fill text in bitmap pixels. It stays null until a render completes, so taps
     * before then open nothing.
     */
    private RectF drawtextposition;
    /**
     * Size of the drawn text used for the movement bounds: the border bitmap when a border is
     * drawn, otherwise the fill bitmap. It is zero until the first render and is written from the
     * worker thread.
     */
    private int bitmapdrawtextwidth;
    private int bitmapdrawtextheight;

    /**
     * Posts the retry loop that waits for the write-text dialog to show; replaced each time the
     * dialog opens.
     */
    private Handler handlerwritetextdialog;
    /**
     * Posts the poll that hides the progress bar once the worker has ended; replaced each time a
     * new poll chain starts.
     */
    private Handler handlerprogressbar;

    /**
     * Current render worker. Whether a finished worker may publish depends on this reference, so
     * it must hold the new thread before that thread runs, and it is set to null when rendering is
     * abandoned.
     */
    private Thread threadaddtext;

    //Layout Resource
    private ImageView imageviewback;
    private ImageView imageviewremove;
    private ImageView imageviewundo;
    private ImageView imageviewsave;
    private TextView textview;

    private ScrollView scrollview;
    private TextView textviewtext;
    private TextView textviewcolor;
    private TextView textviewposition;
    private TextView textviewanchor;
    private TextView textviewshadow;
    private TextView textviewborder;

    /**
     * Kept so that reopening the dialog can dismiss the old one, and so that the confirm listener
     * can read the input and close the dialog.
     */
    private AlertDialog alertdialog;
    private EditText edittextalertdialog;
    private MaterialButton materialbuttonalertdialog;

    /**
     * Tab instances kept so that clone can copy them; each show method clears the others. The
     * anchor tab is never stored here.
     */
    private ImageEditorTextTabText imageeditortexttabtext;
    private ImageEditorTextTabColor imageeditortexttabcolor;
    private ImageEditorTextTabPosition imageeditortexttabposition;
    private ImageEditorTextTabShadow imageeditortexttabshadow;
    private ImageEditorTextTabBorder imageeditortexttabborder;

    //Constant
    private static final int FRAGMENT_NONE = 0;
    /**
     * Values of showingfragment, one per tab; FRAGMENT_NONE means no tab is open and scrollview is
     * visible.
     */
    private static final int FRAGMENT_TABTEXT = 1;
    private static final int FRAGMENT_TABCOLOR = 2;
    private static final int FRAGMENT_TABPOSITION = 3;
    private static final int FRAGMENT_TABANCHOR = 4;
    private static final int FRAGMENT_TABSHADOW = 5;
    private static final int FRAGMENT_TABBORDER = 6;

    /**
     * Milliseconds between progress bar checks while a worker is alive.
     */
    private static final int PROGRESSBAR_DELAY = 1000;
    /**
     * Milliseconds between checks that the write-text dialog is showing, before
     * ClsEditTextUtility.touch_edittext is called on its input.
     */
    private static final int FOCUS_DELAY = 100;

    //Fragment
    private int showingfragment;

    //Handler add text
    private final android.os.Handler handler_addtext = new Handler(Looper.getMainLooper())
    {
        // Runs on the main looper with the worker's result. A result with action 2 or the
        // interrupted flag changes only the progress bar, so a superseded worker cannot replace
        // the preview. Action 0 with preview shows bitmaptext. Action 0 without preview commits
        // it: a copy of the current image goes to bitmapundo, a copy of bitmaptext becomes
        // bitmapimage, and the activity rebuilds its resized copy. Every accepted result then
        // recomputes the movement bounds, refreshes the buttons and clears firstdraw.
        @Override
        public void handleMessage( Message msg )
        {
            try
            {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                boolean preview = bundle.getBoolean("preview");
                boolean interrupted = bundle.getBoolean("interrupted");

                // Runs before the checks so the bar is refreshed for dropped results too. If
                // threadaddtext is still alive, the bar stays on and its poll chain hides it
                // later.
                initialize_progressbarlayout();

                //Action: 0 = success, 1 = error, 2 = interrupted
                if (action != 2 && !interrupted)
                {
                    if (action == 0)
                    {
                        if (preview)
                        {
                            if (bitmaptext != null)
                                imageeditoractivity.touchimageview.setImageBitmap(bitmaptext);
                        }
                        else
                        {
                            // Copies rather than shares, so the undo image, the committed image
                            // and bitmaptext stay independent bitmaps.
                            if (imageeditoractivity.bitmapimage != null)
                                imageeditoractivity.bitmapundo = imageeditoractivity.bitmapimage.copy(Bitmap.Config.ARGB_8888,true);

                            if (bitmaptext != null)
                                imageeditoractivity.bitmapimage = bitmaptext.copy(Bitmap.Config.ARGB_8888,true);

                            imageeditoractivity.initialize_bitmapresize();
                        }
                    }
                    else if (action == 1)
                    {
                        new ClsError().add_error(imageeditoractivity,"ImageEditorText", "handler_addtext", getResources().getString(R.string.handler_error),0,true, imageeditoractivity.activitystatus);
                    }

                    // Uses the text size measured by the last worker. For an error result, that
                    // size may come from an earlier render.
                    if (imageeditoractivity.bitmapimage != null)
                        initialize_textxyminmax(text, bitmapdrawtextwidth, bitmapdrawtextheight, imageeditoractivity.bitmapimage.getWidth(), imageeditoractivity.bitmapimage.getHeight());

                    initialize_imagelayout();

                    // Cleared after the layout refresh above, which therefore still reads the old
                    // value; the next refresh sees false.
                    firstdraw = false;
                }
            }
            catch (Exception e)
            {
                new ClsError().add_error(imageeditoractivity,"ImageEditorText", "handler_addtext", e.getMessage(),0,true, imageeditoractivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Starts with no text, no rendered image and no tab open. initialize_var creates the text and
     * the first preview when the view is built.
     */
    public ImageEditorText()
    {
        try
        {
            bitmaptext = null;
            text = null;
            firstdraw = true;
            drawtextposition = null;

            threadaddtext = null;

            alertdialog = null;
            edittextalertdialog = null;
            materialbuttonalertdialog = null;

            imageeditortexttabtext = null;
            imageeditortexttabcolor = null;
            imageeditortexttabposition = null;
            imageeditortexttabshadow = null;
            imageeditortexttabborder = null;

            showingfragment = FRAGMENT_NONE;
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText", "ImageEditorText", e.getMessage(),0,true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Rebuilds a fragment from existing state, as clone does. The activity reference is filled in
     * later by onAttach.
     */
    public ImageEditorText(Bitmap bitmaptext, ClsText text, boolean firstdraw, RectF drawtextposition, Thread threadaddtext, AlertDialog alertdialog, EditText edittextalertdialog, MaterialButton materialbuttonalertdialog, ImageEditorTextTabText imageeditortexttabtext, ImageEditorTextTabColor imageeditortexttabcolor, ImageEditorTextTabPosition imageeditortexttabposition, ImageEditorTextTabShadow imageeditortexttabshadow, ImageEditorTextTabBorder imageeditortexttabborder, int showingfragment)
    {
        try
        {
            this.bitmaptext = bitmaptext;
            this.text = text;
            this.firstdraw = firstdraw;
            this.drawtextposition = drawtextposition;
            this.threadaddtext = threadaddtext;
            this.alertdialog = alertdialog;
            this.edittextalertdialog = edittextalertdialog;
            this.materialbuttonalertdialog = materialbuttonalertdialog;
            this.imageeditortexttabtext = imageeditortexttabtext;
            this.imageeditortexttabcolor = imageeditortexttabcolor;
            this.imageeditortexttabposition = imageeditortexttabposition;
            this.imageeditortexttabshadow = imageeditortexttabshadow;
            this.imageeditortexttabborder = imageeditortexttabborder;
            this.showingfragment = showingfragment;
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText", "ImageEditorText", e.getMessage(),0,true, imageeditoractivity.activitystatus);
        }
    }

    @Override
    public ImageEditorText clone()
    {
        try
        {
            ImageEditorTextTabText clone_imageeditortexttabtext = null;
            ImageEditorTextTabColor clone_imageeditortexttabcolor = null;
            ImageEditorTextTabPosition clone_imageeditortexttabposition = null;
            ImageEditorTextTabShadow clone_imageeditortexttabshadow = null;
            ImageEditorTextTabBorder clone_imageeditortexttabborder = null;

            //Fragment
            if (imageeditortexttabtext != null)
                clone_imageeditortexttabtext = imageeditortexttabtext.clone();

            if (imageeditortexttabcolor != null)
                clone_imageeditortexttabcolor = imageeditortexttabcolor.clone();

            if (imageeditortexttabposition != null)
                clone_imageeditortexttabposition = imageeditortexttabposition.clone();

            if (imageeditortexttabshadow != null)
                clone_imageeditortexttabshadow = imageeditortexttabshadow.clone();

            if (imageeditortexttabborder != null)
                clone_imageeditortexttabborder = imageeditortexttabborder.clone();

            return new ImageEditorText(bitmaptext, text, firstdraw, drawtextposition, threadaddtext, alertdialog, edittextalertdialog, materialbuttonalertdialog, clone_imageeditortexttabtext, clone_imageeditortexttabcolor, clone_imageeditortexttabposition, clone_imageeditortexttabshadow, clone_imageeditortexttabborder, showingfragment);
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText", "clone", e.getMessage(),0,true, imageeditoractivity.activitystatus);

            return new ImageEditorText(bitmaptext, text, firstdraw, drawtextposition, threadaddtext, alertdialog, edittextalertdialog, materialbuttonalertdialog, imageeditortexttabtext, imageeditortexttabcolor, imageeditortexttabposition, imageeditortexttabshadow, imageeditortexttabborder, showingfragment);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        try
        {
            // The host must be an ImageEditorActivity; every later step reaches the bitmaps, views
            // and settings through this reference.
            imageeditoractivity = (ImageEditorActivity)context;
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText", "onAttach", e.getMessage(),0,true, imageeditoractivity.activitystatus);
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            // Order matters: initialize_var finds the views and may start the first render,
            // initialize_layout needs those views, and initialize_click attaches the listeners.
            // Each helper catches its own errors, so the null return is reached only if inflation
            // or another call here throws.
            View getview = inflater.inflate(R.layout.image_editor_text_activity, container, false);

            initialize_var(getview);

            initialize_layout();

            initialize_click();

            return getview;
        }

        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText", "onCreateView", e.getMessage(),0,true, imageeditoractivity.activitystatus);
        }

        return null;
    }

    private void initialize_var(View view)
    {
        try
        {
            imageviewback = view.findViewById(R.id.image_back);

            imageviewremove = view.findViewById(R.id.image_remove);
            imageviewundo = view.findViewById(R.id.image_undo);
            imageviewsave = view.findViewById(R.id.image_done);

            textview = view.findViewById(R.id.textView);

            scrollview = view.findViewById(R.id.scrollview_text);

            textviewtext = view.findViewById(R.id.text_text);
            textviewcolor = view.findViewById(R.id.text_color);
            textviewposition = view.findViewById(R.id.text_position);
            textviewanchor = view.findViewById(R.id.text_anchor);
            textviewshadow = view.findViewById(R.id.text_shadow);
            textviewborder = view.findViewById(R.id.text_thickness);

            // The text size starts at zero on each new view until a worker measures it.
            bitmapdrawtextwidth = 0;
            bitmapdrawtextheight = 0;

            handlerwritetextdialog = null;
            handlerprogressbar = null;

            // Text is null only in a fragment built without state. A cloned fragment keeps its
            // text and rendered bitmap, so no render starts here.
            if (text == null)
            {
                initialize_text();
                add_text(true);
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText","initialize_var", e.getMessage(),0,true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_layout()
    {
        try
        {
            //Remove Button
            imageviewremove.setVisibility(View.GONE);

            //Text View
            textview.setText(getResources().getString(R.string.text));

            //Scroll View
            scrollview.setVisibility(View.VISIBLE);

            //Image Layout
            initialize_imagelayout();

            //Progress Bar Layout
            initialize_progressbarlayout();

            //Fragment
            if (showingfragment == FRAGMENT_TABTEXT)
            {
                // Reopening the recorded tab restores what a clone carried over; with
                // FRAGMENT_NONE nothing opens and scrollview stays visible.
                show_fragmenttabtext();
            }
            else if (showingfragment == FRAGMENT_TABCOLOR)
            {
                show_fragmenttabcolor();
            }
            else if (showingfragment == FRAGMENT_TABPOSITION)
            {
                show_fragmenttabposition();
            }
            else if (showingfragment == FRAGMENT_TABANCHOR)
            {
                show_fragmenttabanchor();
            }
            else if (showingfragment == FRAGMENT_TABSHADOW)
            {
                show_fragmenttabshadow();
            }
            else if (showingfragment == FRAGMENT_TABBORDER)
            {
                show_fragmenttabborder();
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText","initialize_layout", e.getMessage(),0,true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_click()
    {
        // Reattaches the confirm listener for a dialog carried over by clone; if no dialog exists
        // yet the button field is null and nothing is attached.
        try
        {
            //Materialbutton
            set_onclicklistenermaterialbuttonalertdialog();

            //Image View Back
            imageviewback.setOnClickListener(v ->
            {
                try
                {
                    execute_back();
                }
                catch (Exception e)
                {
                    new ClsError().add_error(imageeditoractivity,"ImageEditorText", "onClick", e.getMessage(),2,true, imageeditoractivity.activitystatus);
                }
            });

            //Image View Undo
            imageviewundo.setOnClickListener(v ->
            {
                try
                {
                    // Undo drops the preview, not the committed image. It stops the worker, shows
                    // bitmapresize again, replaces the settings with a fresh ClsText, closes any
                    // tab and starts a new preview render.
                    ClsThreadUtility.interrupt(imageeditoractivity, threadaddtext, handler_addtext, null);
                    // Cleared before initialize_progressbarlayout so that call hides the bar, and
                    // so the stopped worker fails the identity check in run_addtext.
                    threadaddtext = null;

                    if (imageeditoractivity.bitmapresize != null)
                        imageeditoractivity.touchimageview.setImageBitmap(imageeditoractivity.bitmapresize);

                    initialize_text();

                    if (showingfragment != FRAGMENT_NONE)
                        remove_fragment();

                    initialize_imagelayout();
                    initialize_progressbarlayout();

                    add_text(true);
                }
                catch (Exception e)
                {
                    new ClsError().add_error(imageeditoractivity,"ImageEditorText", "onClick", e.getMessage(),2,true, imageeditoractivity.activitystatus);
                }
            });

            //Image View Save
            imageviewsave.setOnClickListener(v ->
            {
                try
                {
                    // Save renders again with preview false; handler_addtext commits the result
                    // only if this render is not superseded.
                    add_text(false);
                }
                catch (Exception e)
                {
                    new ClsError().add_error(imageeditoractivity,"ImageEditorText", "onClick", e.getMessage(),2,true, imageeditoractivity.activitystatus);
                }
            });

            //Text View Text
            textviewtext.setOnClickListener(v ->
            {
                try
                {
                    // Each tab view opens its option fragment in framelayout_text; the listeners
                    // below follow the same pattern.
                    show_fragmenttabtext();
                }
                catch (Exception e)
                {
                    new ClsError().add_error(imageeditoractivity,"ImageEditorText", "onClick", e.getMessage(),2,true, imageeditoractivity.activitystatus);
                }
            });

            //Text View Color
            textviewcolor.setOnClickListener(v ->
            {
                try
                {
                    show_fragmenttabcolor();
                }
                catch (Exception e)
                {
                    new ClsError().add_error(imageeditoractivity,"ImageEditorText", "onClick", e.getMessage(),2,true, imageeditoractivity.activitystatus);
                }
            });

            //Text View Position
            textviewposition.setOnClickListener(v ->
            {
                try
                {
                    show_fragmenttabposition();
                }
                catch (Exception e)
                {
                    new ClsError().add_error(imageeditoractivity,"ImageEditorText", "onClick", e.getMessage(),2,true, imageeditoractivity.activitystatus);
                }
            });

            //Text View Anchor
            textviewanchor.setOnClickListener(v ->
            {
                try
                {
                    show_fragmenttabanchor();
                }
                catch (Exception e)
                {
                    new ClsError().add_error(imageeditoractivity,"ImageEditorText", "onClick", e.getMessage(),2,true, imageeditoractivity.activitystatus);
                }
            });

            //Text View Shadow
            textviewshadow.setOnClickListener(v ->
            {
                try
                {
                    show_fragmenttabshadow();
                }
                catch (Exception e)
                {
                    new ClsError().add_error(imageeditoractivity,"ImageEditorText", "onClick", e.getMessage(),2,true, imageeditoractivity.activitystatus);
                }
            });

            //Text View Border
            textviewborder.setOnClickListener(v ->
            {
                try
                {
                    show_fragmenttabborder();
                }
                catch (Exception e)
                {
                    new ClsError().add_error(imageeditoractivity,"ImageEditorText", "onClick", e.getMessage(),2,true, imageeditoractivity.activitystatus);
                }
            });
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText", "initialize_click", e.getMessage(),0,true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_text()
    {
        try
        {
            // Forgets the rendered bitmap and tap area and starts from a default ClsText. Setting
            // firstdraw to true keeps undo and save hidden until the next accepted render.
            bitmaptext = null;
            text = new ClsText(imageeditoractivity);
            firstdraw = true;
            drawtextposition = null;
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity, "ImageEditorText", "initialize_text", e.getMessage(),0,true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Sets how far the offset in text may range for the current anchor, so the text can be moved
     * from just off one edge of the image to just off the other. run_addtext adds the offset to
     * the anchor margin. Example with an image of 1000x800 and text of 300x100: anchor 1 gives x
     * from -300 to 1000. The default centre anchor gives -650 to 650, which with its margin of 350
     * puts the left edge of the text at -300 to 1000. Integer division drops half a pixel on odd
     * sums.
     */
    private void initialize_textxyminmax(ClsText text, int textwidth, int textheight, int imagewidth, int imageheight)
    {
        if (text == null)
            return;

        try
        {
            int textxmin;
            int textxmax;
            int textymin;
            int textymax;

            switch (text.get_anchor())
            {
                case 1:
                    //Top Left
                    textxmin = -textwidth;
                    textxmax = imagewidth;
                    textymin = -textheight;
                    textymax = imageheight;
                    break;
                case 2:
                    //Top Center
                    textxmin = -(imagewidth + textwidth) / 2;
                    textxmax = (imagewidth + textwidth) / 2;
                    textymin = -textheight;
                    textymax = imageheight;
                    break;
                case 3:
                    //Top Right
                    textxmin = -imagewidth;
                    textxmax = textwidth;
                    textymin = -textheight;
                    textymax = imageheight;
                    break;
                case 4:
                    //Center Left
                    textxmin = -textwidth;
                    textxmax = imagewidth;
                    textymin = -(imageheight + textheight) / 2;
                    textymax = (imageheight + textheight) / 2;
                    break;
                case 5:
                    //Center Right
                    textxmin = -imagewidth;
                    textxmax = textwidth;
                    textymin = -(imageheight + textheight) / 2;
                    textymax = (imageheight + textheight) / 2;
                    break;
                case 6:
                    //Bottom Left
                    textxmin = -textwidth;
                    textxmax = imagewidth;
                    textymin = -imageheight;
                    textymax = textheight;
                    break;
                case 7:
                    //Bottom Center
                    textxmin = -(imagewidth + textwidth) / 2;
                    textxmax = (imagewidth + textwidth) / 2;
                    textymin = -imageheight;
                    textymax = textheight;
                    break;
                case 8:
                    //Bottom Right
                    textxmin = -imagewidth;
                    textxmax = textwidth;
                    textymin = -imageheight;
                    textymax = textheight;
                    break;
                default:
                    //Middle Center
                    textxmin = -(imagewidth + textwidth) / 2;
                    textxmax = (imagewidth + textwidth) / 2;
                    textymin = -(imageheight + textheight) / 2;
                    textymax = (imageheight + textheight) / 2;
                    break;
            }

            text.set_xmin(textxmin);
            text.set_xmax(textxmax);
            text.set_ymin(textymin);
            text.set_ymax(textymax);

            // The shadow blur offset may move up to one text width or height either way, whatever
            // the anchor.
            text.set_shadowblurxmin(-textwidth);
            text.set_shadowblurxmax(textwidth);
            text.set_shadowblurymin(-textheight);
            text.set_shadowblurymax(textheight);
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText","initialize_textxyminmax", e.getMessage(),0,false, imageeditoractivity.activitystatus);
        }
    }

    public void show_writetextdialog()
    {
        try
        {
            if (alertdialog != null)
                alertdialog.dismiss();

            // Builds a new dialog on each call after dismissing any open one, so the fields always
            // point at the views of the visible dialog.
            alertdialog = new AlertDialog.Builder(imageeditoractivity, R.style.CustomAlertDialog).create();

            LayoutInflater layoutinflater = (LayoutInflater) imageeditoractivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Without an inflater the new dialog is left unshown.
            if (layoutinflater == null)
                return;

            View view = layoutinflater.inflate(R.layout.alterdialog_writetext, null);

            ConstraintLayout layout = view.findViewById(R.id.linearlayout_writetext);
            edittextalertdialog = view.findViewById(R.id.edittext_writetext);
            materialbuttonalertdialog = view.findViewById(R.id.materialbutton_writetext);

            if (imageeditoractivity.settings.get_nightmode())
                layout.setBackgroundColor(getResources().getColor(R.color.backgroundDark));
            else
                layout.setBackgroundColor(getResources().getColor(R.color.background));

            // Prefills the current text with the cursor at its end; with no text the field starts
            // empty.
            String text_text = "";

            if (text != null)
                text_text = text.get_text();

            edittextalertdialog.setText(text_text);
            edittextalertdialog.setSelection(text_text.length(), text_text.length());

            // Must come after materialbuttonalertdialog is looked up, because the helper attaches
            // to whatever button that field holds.
            set_onclicklistenermaterialbuttonalertdialog();

            alertdialog.setView(view);

            imageeditoractivity.touchimageview.resetZoom();

            alertdialog.show();

            if (handlerwritetextdialog != null)
                handlerwritetextdialog.removeCallbacksAndMessages(null);

            // new Handler() with no looper binds to the calling thread's looper, so this call
            // needs a thread that has one. The runnable posts itself again every FOCUS_DELAY ms
            // until the dialog reports it is showing, then calls touch_edittext once.
            handlerwritetextdialog = new Handler();
            handlerwritetextdialog.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if (alertdialog.isShowing())
                            ClsEditTextUtility.touch_edittext(imageeditoractivity, edittextalertdialog);
                        else
                            handlerwritetextdialog.postDelayed(this, FOCUS_DELAY);
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(imageeditoractivity,"ImageEditorText", "run", e.getMessage(),0,true, imageeditoractivity.activitystatus);
                    }
                }
            }, FOCUS_DELAY);
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText", "show_writetextdialog", e.getMessage(),0,true, imageeditoractivity.activitystatus);
        }
    }

    private void set_onclicklistenermaterialbuttonalertdialog()
    {
        try
        {
            if (materialbuttonalertdialog != null)
            {
                // The input is trimmed. Empty input keeps the dialog open, refocuses the field and
                // shows a toast only while the activity is running. Non-empty input closes the
                // dialog and starts a preview only when it differs from the stored text, so
                // confirming unchanged text starts no render.
                materialbuttonalertdialog.setOnClickListener(v ->
                {
                    try
                    {
                        String text_text = edittextalertdialog.getText().toString().trim();

                        if (!text_text.trim().isEmpty())
                        {
                            if (text != null)
                            {
                                if (!text.get_text().equals(text_text))
                                {
                                    text.set_text(text_text);
                                    add_text(true);
                                }
                            }

                            alertdialog.dismiss();
                        }
                        else
                        {
                            edittextalertdialog.requestFocus();

                            if (ClsActivityStatus.is_running(imageeditoractivity.activitystatus))
                                Toast.makeText(imageeditoractivity, getResources().getString(R.string.enter_text), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(imageeditoractivity,"ImageEditorText", "onClick", e.getMessage(),2,true, imageeditoractivity.activitystatus);
                    }
                });
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText","set_onclicklistenermaterialbuttonalertdialog", e.getMessage(),0,true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Undo and save are offered only when a rendered bitmap exists, a result has been accepted and
     * no option tab is open.
     */
    private void initialize_imagelayout()
    {
        try
        {
            if (bitmaptext != null && !firstdraw && showingfragment == FRAGMENT_NONE)
            {
                imageviewundo.setVisibility(View.VISIBLE);
                imageviewsave.setVisibility(View.VISIBLE);
            }
            else
            {
                imageviewundo.setVisibility(View.GONE);
                imageviewsave.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText","initialize_imagelayout", e.getMessage(),0,true, imageeditoractivity.activitystatus);
        }
    }

    private void initialize_progressbarlayout()
    {
        try
        {
            // The bar shows while the worker is alive. One poll chain checks every
            // PROGRESSBAR_DELAY ms and hides the bar once the worker has ended or been cleared.
            // Any earlier chain is cancelled first, so repeated calls do not stack pollers.
            if (threadaddtext != null && threadaddtext.isAlive())
            {
                imageeditoractivity.progressbar.setVisibility(View.VISIBLE);

                if (handlerprogressbar != null)
                    handlerprogressbar.removeCallbacksAndMessages(null);

                handlerprogressbar = new Handler();
                handlerprogressbar.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            if (threadaddtext != null && threadaddtext.isAlive())
                                handlerprogressbar.postDelayed(this, PROGRESSBAR_DELAY);
                            else
                                imageeditoractivity.progressbar.setVisibility(View.GONE);
                        }
                        catch (Exception e)
                        {
                            new ClsError().add_error(imageeditoractivity,"ImageEditorText", "run", e.getMessage(),0,true, imageeditoractivity.activitystatus);
                        }
                    }
                }, PROGRESSBAR_DELAY);
            }
            else
                imageeditoractivity.progressbar.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText","initialize_progressbarlayout", e.getMessage(),0,true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Stops the worker, hides the progress bar and cancels both pending poll chains so neither one
     * runs again.
     */
    public void destroy()
    {
        try
        {
            ClsThreadUtility.interrupt(imageeditoractivity, threadaddtext, handler_addtext, null);
            threadaddtext = null;
            // Runs after threadaddtext is cleared, so it takes the branch that hides the bar.
            initialize_progressbarlayout();

            if (handlerwritetextdialog != null)
            {
                handlerwritetextdialog.removeCallbacksAndMessages(null);
                handlerwritetextdialog = null;
            }

            if (handlerprogressbar != null)
            {
                handlerprogressbar.removeCallbacksAndMessages(null);
                handlerprogressbar = null;
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText","destroy", e.getMessage(),2,true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Back closes an open tab first. With no tab open it stops the worker and shows bitmapresize
     * again, which drops an uncommitted preview. It then calls the activity's initialize_layout
     * with false and null.
     */
    public void execute_back()
    {
        try
        {
            if (showingfragment != FRAGMENT_NONE)
                remove_fragment();
            else
            {
                ClsThreadUtility.interrupt(imageeditoractivity, threadaddtext, handler_addtext, null);
                threadaddtext = null;

                if (imageeditoractivity.bitmapresize != null)
                    imageeditoractivity.touchimageview.setImageBitmap(imageeditoractivity.bitmapresize);

                initialize_progressbarlayout();
                imageeditoractivity.initialize_layout(false, null);
            }
        }
        catch (Exception e)
        {

            new ClsError().add_error(imageeditoractivity,"ImageEditorText","execute_back", e.getMessage(),2,true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * x and y are view coordinates; the inverse of the image matrix maps them into bitmap pixels,
     * the space drawtextposition uses. Example: with the image scaled by 0.5 and shifted by 20,
     * 40, a tap at 120, 140 maps to 200, 200.
     */
    public void execute_imageviewclick(float x, float y)
    {
        try
        {
            Matrix inversematrix = new Matrix();
            float[] getfloatpoints = {x, y};

            imageeditoractivity.touchimageview.getImageMatrix().invert(inversematrix);
            inversematrix.mapPoints(getfloatpoints);

            if (drawtextposition != null && drawtextposition.contains(getfloatpoints[0],getfloatpoints[1]))
                show_writetextdialog();
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText","execute_imageviewclick", e.getMessage(),2,true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Removes every attached text option tab, testing all six tab classes, so the anchor tab is
     * found even though no field stores it. Each removal is committed as its own transaction. It
     * then resets the header, scrollview, stored tabs and showingfragment, and refreshes the
     * buttons, which may show undo and save again.
     */
    private void remove_fragment()
    {
        try
        {
            for (Fragment fragment : imageeditoractivity.getSupportFragmentManager().getFragments())
            {
                if (fragment instanceof ImageEditorTextTabText ||
                        fragment instanceof ImageEditorTextTabColor ||
                        fragment instanceof ImageEditorTextTabPosition ||
                        fragment instanceof ImageEditorTextTabAnchor ||
                        fragment instanceof ImageEditorTextTabShadow ||
                        fragment instanceof ImageEditorTextTabBorder)
                {
                    FragmentTransaction fragementtransaction = imageeditoractivity.getSupportFragmentManager().beginTransaction();
                    fragementtransaction.remove(fragment);
                    fragementtransaction.commit();
                }
            }

            textview.setText(getResources().getString(R.string.text));
            scrollview.setVisibility(View.VISIBLE);

            imageeditortexttabtext = null;
            imageeditortexttabcolor = null;
            imageeditortexttabposition = null;
            imageeditortexttabshadow = null;
            imageeditortexttabborder = null;
            showingfragment = FRAGMENT_NONE;

            initialize_imagelayout();
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText","remove_fragment", e.getMessage(),0,true, imageeditoractivity.activitystatus);
        }
    }

    private void show_fragmenttabtext()
    {
        try
        {
            // An existing instance is reused, such as one carried over by clone, so its state
            // survives; replace swaps out whichever tab was in framelayout_text. The other stored
            // tabs are dropped so clone copies only the showing one. Setting showingfragment makes
            // initialize_imagelayout hide undo and save.
            if (imageeditortexttabtext == null)
                imageeditortexttabtext = new ImageEditorTextTabText();

            FragmentTransaction fragmenttransaction = imageeditoractivity.getSupportFragmentManager().beginTransaction();
            fragmenttransaction.replace(R.id.framelayout_text, imageeditortexttabtext,"ImageEditorTextTabText");
            fragmenttransaction.commit();

            textview.setText(getResources().getString(R.string.text));
            scrollview.setVisibility(View.GONE);

            imageeditortexttabcolor = null;
            imageeditortexttabposition = null;
            imageeditortexttabshadow = null;
            imageeditortexttabborder = null;
            showingfragment = FRAGMENT_TABTEXT;

            initialize_imagelayout();
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText", "show_fragmenttabtext", e.getMessage(),0,true, imageeditoractivity.activitystatus);
        }
    }

    private void show_fragmenttabcolor()
    {
        try
        {
            // Same steps as the text tab, for the colour options.
            if (imageeditortexttabcolor == null)
                imageeditortexttabcolor = new ImageEditorTextTabColor();

            FragmentTransaction fragmenttransaction = imageeditoractivity.getSupportFragmentManager().beginTransaction();
            fragmenttransaction.replace(R.id.framelayout_text, imageeditortexttabcolor,"ImageEditorTextTabColor");
            fragmenttransaction.commit();

            textview.setText(getResources().getString(R.string.color));
            scrollview.setVisibility(View.GONE);

            imageeditortexttabtext = null;
            imageeditortexttabposition = null;
            imageeditortexttabshadow = null;
            imageeditortexttabborder = null;
            showingfragment = FRAGMENT_TABCOLOR;

            initialize_imagelayout();
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText", "show_fragmenttabcolor", e.getMessage(),0,true, imageeditoractivity.activitystatus);
        }
    }

    private void show_fragmenttabposition()
    {
        try
        {
            // Same steps as the text tab, for the position options.
            if (imageeditortexttabposition == null)
                imageeditortexttabposition = new ImageEditorTextTabPosition();

            FragmentTransaction fragmenttransaction = imageeditoractivity.getSupportFragmentManager().beginTransaction();
            fragmenttransaction.replace(R.id.framelayout_text, imageeditortexttabposition,"ImageEditorTextTabPosition");
            fragmenttransaction.commit();

            textview.setText(getResources().getString(R.string.position));
            scrollview.setVisibility(View.GONE);

            imageeditortexttabtext = null;
            imageeditortexttabcolor = null;
            imageeditortexttabshadow = null;
            imageeditortexttabborder = null;
            showingfragment = FRAGMENT_TABPOSITION;

            initialize_imagelayout();
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText", "show_fragmenttabposition", e.getMessage(),0,true, imageeditoractivity.activitystatus);
        }
    }

    private void show_fragmenttabanchor()
    {
        try
        {
            // The anchor tab is created fresh on every open and never stored, so clone has none to
            // copy; all five stored tabs are cleared.
            ImageEditorTextTabAnchor imageeditortexttabanchor = new ImageEditorTextTabAnchor();

            FragmentTransaction fragmenttransaction = imageeditoractivity.getSupportFragmentManager().beginTransaction();
            fragmenttransaction.replace(R.id.framelayout_text, imageeditortexttabanchor,"ImageEditorTextTabAnchor");
            fragmenttransaction.commit();

            textview.setText(getResources().getString(R.string.anchor));
            scrollview.setVisibility(View.GONE);

            imageeditortexttabtext = null;
            imageeditortexttabcolor = null;
            imageeditortexttabposition = null;
            imageeditortexttabshadow = null;
            imageeditortexttabborder = null;
            showingfragment = FRAGMENT_TABANCHOR;

            initialize_imagelayout();
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText", "show_fragmenttabanchor", e.getMessage(),0,true, imageeditoractivity.activitystatus);
        }
    }

    private void show_fragmenttabshadow()
    {
        try
        {
            // Same steps as the text tab, for the shadow options.
            if (imageeditortexttabshadow == null)
                imageeditortexttabshadow = new ImageEditorTextTabShadow();

            FragmentTransaction fragmenttransaction = imageeditoractivity.getSupportFragmentManager().beginTransaction();
            fragmenttransaction.replace(R.id.framelayout_text, imageeditortexttabshadow,"ImageEditorTextTabShadow");
            fragmenttransaction.commit();

            textview.setText(getResources().getString(R.string.shadow));
            scrollview.setVisibility(View.GONE);

            imageeditortexttabtext = null;
            imageeditortexttabcolor = null;
            imageeditortexttabposition = null;
            imageeditortexttabborder = null;
            showingfragment = FRAGMENT_TABSHADOW;

            initialize_imagelayout();
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText", "show_fragmenttabshadow", e.getMessage(),0,true, imageeditoractivity.activitystatus);
        }
    }

    private void show_fragmenttabborder()
    {
        try
        {
            // Same steps as the text tab; this tab's header uses the thickness string.
            if (imageeditortexttabborder == null)
                imageeditortexttabborder = new ImageEditorTextTabBorder();

            FragmentTransaction fragmenttransaction = imageeditoractivity.getSupportFragmentManager().beginTransaction();
            fragmenttransaction.replace(R.id.framelayout_text, imageeditortexttabborder,"ImageEditorTextTabBorder");
            fragmenttransaction.commit();

            textview.setText(getResources().getString(R.string.thickness));
            scrollview.setVisibility(View.GONE);

            imageeditortexttabtext = null;
            imageeditortexttabcolor = null;
            imageeditortexttabposition = null;
            imageeditortexttabshadow = null;
            showingfragment = FRAGMENT_TABBORDER;

            initialize_imagelayout();
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText", "show_fragmenttabborder", e.getMessage(),0,true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Starts a render of the current text. Preview true only updates the view; false commits
     * through handler_addtext. The previous worker is interrupted and replaced, so its run_addtext
     * returns 2 at the identity check, unless it has already passed that check.
     */
    public void add_text(boolean preview)
    {
        try
        {
            ClsThreadUtility.interrupt(imageeditoractivity, threadaddtext, handler_addtext, null);

            // Assigned before start, so the field already holds this thread when the worker
            // reaches its identity check.
            threadaddtext = new Thread(runnable_addtext(preview, text));
            threadaddtext.start();

            // Runs after start, so isAlive is already true and the bar shows.
            initialize_progressbarlayout();
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText", "add_text", e.getMessage(),0,true, imageeditoractivity.activitystatus);
        }
    }

    /**
     * Wraps run_addtext for the worker thread. The result code goes into a Bundle with the preview
     * flag and an interrupted flag, and the Bundle is sent to handler_addtext on the main looper.
     * An exception still sends a message, with action 1, so the progress state is refreshed.
     */
    private Runnable runnable_addtext(final boolean preview, final ClsText text)
    {
        return () ->
        {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try
            {
                bundle.putInt("action", run_addtext(text));
                bundle.putBoolean("preview", preview);
                // Evaluated on the worker after run_addtext returns; a null field counts as
                // interrupted.
                bundle.putBoolean("interrupted", threadaddtext == null || threadaddtext.isInterrupted());
                message.setData(bundle);

                handler_addtext.sendMessage(message);
            }
            catch (Exception e)
            {
                bundle.putInt("action", 1);
                bundle.putBoolean("preview", preview);
                bundle.putBoolean("interrupted", threadaddtext == null || threadaddtext.isInterrupted());
                message.setData(bundle);

                handler_addtext.sendMessage(message);

                new ClsError().add_error(imageeditoractivity,"ImageEditorText","runnable_addtext", e.getMessage(),2,false, imageeditoractivity.activitystatus);
            }
        };
    }

    /**
     * Renders the text onto a copy of bitmapimage off the main thread. Returns 0 on success, 1 on
     * failure or missing input, and 2 when this worker was superseded or interrupted. The drawing
     * order is shadow, then border, then fill, so the fill ends up on top. The sizes measured here
     * also set the movement bounds in text.
     */
    private int run_addtext(ClsText text)
    {
        try
        {
            if (text == null || imageeditoractivity.bitmapimage == null)
                return 1;

            // Draws on a mutable copy, so bitmapimage is unchanged until handler_addtext commits a
            // save on the main thread.
            Bitmap bitmap = imageeditoractivity.bitmapimage.copy(Bitmap.Config.ARGB_8888,true);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = ClsBitmapUtility.get_highqualitypaint(imageeditoractivity);

            Matrix matrix = new Matrix();
            // preRotate then preScale means each point is scaled first and rotated second.
            matrix.preRotate(text.get_rotation().get_rotation());

            // At 90 or -90 degrees the vertical factor goes on x and the horizontal factor on y,
            // because after a quarter turn the text's x axis lies along the image's y axis.
            if (text.get_rotation().get_rotation() == 90 || text.get_rotation().get_rotation() == -90)
                matrix.preScale(text.get_rotation().get_reflectionvertical(), text.get_rotation().get_reflectionhorizontal());
            else
                matrix.preScale(text.get_rotation().get_reflectionhorizontal(), text.get_rotation().get_reflectionvertical());

            // Fill pass. Passing the border width here too gives the fill bitmap the same padding
            // as the border bitmap, which keeps the two aligned when both are drawn at drawx,
            // drawy.
            Bitmap bitmaptextdraw = draw_text(bitmap.getWidth(), bitmap.getHeight(), text.get_text(), text.get_font(), text.get_size(), text.get_alignment(), text.get_gradient(), text.get_colorstart(), text.get_colorend(), text.get_colorinverted(), text.get_border(), false, matrix);

            if (bitmaptextdraw == null)
                return 1;

            Bitmap bitmapborderdraw = null;

            // Border pass: stroke style in the single border colour, with no gradient or
            // inversion, and the same matrix.
            if (text.border_enabled())
                bitmapborderdraw = draw_text(bitmap.getWidth(), bitmap.getHeight(), text.get_text(), text.get_font(), text.get_size(), text.get_alignment(), 0, text.get_bordercolor(), text.get_bordercolor(), false, text.get_border(), true, matrix);

            // The border bitmap, when drawn, sets the movement bounds; the margins below use the
            // fill bitmap.
            if (bitmapborderdraw != null)
            {
                bitmapdrawtextwidth = bitmapborderdraw.getWidth();
                bitmapdrawtextheight = bitmapborderdraw.getHeight();
            }
            else
            {
                bitmapdrawtextwidth = bitmaptextdraw.getWidth();
                bitmapdrawtextheight = bitmaptextdraw.getHeight();
            }

            if (imageeditoractivity.bitmapimage != null)
                initialize_textxyminmax(text, bitmapdrawtextwidth, bitmapdrawtextheight, imageeditoractivity.bitmapimage.getWidth(), imageeditoractivity.bitmapimage.getHeight());

            int marginwidth;
            int marginheight;

            // The anchor margin places the fill bitmap in the image before the offset is added.
            // Example with an image of 1000x800, text of 300x100 and anchor 5: the margin is 700,
            // 350, so an offset of 0, 0 draws the text flush right and centred vertically.
            switch (text.get_anchor())
            {
                case 1:
                    //Top Left
                    marginwidth = 0;
                    marginheight = 0;
                    break;
                case 2:
                    //Top Center
                    marginwidth = (bitmap.getWidth() - bitmaptextdraw.getWidth()) / 2;
                    marginheight = 0;
                    break;
                case 3:
                    //Top Right
                    marginwidth = bitmap.getWidth() - bitmaptextdraw.getWidth();
                    marginheight = 0;
                    break;
                case 4:
                    //Center Left
                    marginwidth = 0;
                    marginheight = (bitmap.getHeight() - bitmaptextdraw.getHeight()) / 2;
                    break;
                case 5:
                    //Center Right
                    marginwidth = bitmap.getWidth() - bitmaptextdraw.getWidth();
                    marginheight = (bitmap.getHeight() - bitmaptextdraw.getHeight()) / 2;
                    break;
                case 6:
                    //Bottom Left
                    marginwidth = 0;
                    marginheight = bitmap.getHeight() - bitmaptextdraw.getHeight();
                    break;
                case 7:
                    //Bottom Center
                    marginwidth = (bitmap.getWidth() - bitmaptextdraw.getWidth()) / 2;
                    marginheight = bitmap.getHeight() - bitmaptextdraw.getHeight();
                    break;
                case 8:
                    //Bottom Right
                    marginwidth = bitmap.getWidth() - bitmaptextdraw.getWidth();
                    marginheight = bitmap.getHeight() - bitmaptextdraw.getHeight();
                    break;
                default:
                    //Middle Center
                    marginwidth = (bitmap.getWidth() - bitmaptextdraw.getWidth()) / 2;
                    marginheight = (bitmap.getHeight() - bitmaptextdraw.getHeight()) / 2;
                    break;
            }

            // The offset from text moves the text away from its anchor position, within the ranges
            // set just above.
            int drawx = marginwidth + text.get_x();
            int drawy = marginheight + text.get_y();
            Bitmap bitmapshadow = null;

            //Shadow type: 1 = blur, 2 = long
            if (text.get_shadowtype() == 1)
                bitmapshadow = draw_shadowblur(bitmapborderdraw, bitmaptextdraw, bitmap.getWidth(), bitmap.getHeight(), drawx, drawy, text.get_shadowblur(), text.get_shadowblurx(), text.get_shadowblury(), text.get_shadowgradient(), text.get_shadowcolorstart(), text.get_shadowcolorend());
            else if (text.get_shadowtype() == 2)
                bitmapshadow = draw_shadowlong(bitmapborderdraw, bitmaptextdraw, bitmap.getWidth(), bitmap.getHeight(), drawx , drawy, text.get_shadowlong(), text.get_shadowgradient(), text.get_shadowcolorstart(), text.get_shadowcolorend());

            // The shadow layer is the size of the image and already includes the text position, so
            // it is drawn at 0, 0.
            if (bitmapshadow != null)
                canvas.drawBitmap(bitmapshadow, 0, 0, paint);

            if (bitmapborderdraw != null)
                canvas.drawBitmap(bitmapborderdraw, drawx, drawy, paint);

            canvas.drawBitmap(bitmaptextdraw, drawx, drawy, paint);

            // Hit area for taps, in bitmap pixels, covering only the fill bitmap. A worker that is
            // no longer the current one leaves the hit area and result untouched.
            synchronized (this)
            {
                if (Thread.currentThread().isInterrupted() || Thread.currentThread() != threadaddtext)
                    return 2;

                RectF newdrawtextposition = new RectF();
                newdrawtextposition.left = drawx;
                newdrawtextposition.top = drawy;
                newdrawtextposition.right = drawx + bitmaptextdraw.getWidth();
                newdrawtextposition.bottom = drawy + bitmaptextdraw.getHeight();
                drawtextposition = newdrawtextposition;

                bitmaptext = bitmap.copy(Bitmap.Config.ARGB_8888,true);
            }

            // The 1 ms sleep is a last interruption check. If the thread was interrupted while
            // drawing, sleep throws and the result is reported as 2, which the handler ignores.
            // Throwing InterruptedException also clears the thread's interrupt flag.
            try
            {
                Thread.sleep(1);
            }
            catch (Exception ie)
            {
                return 2;
            }

            if (bitmaptext != null)
                return 0;
            else
                return 1;
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText","run_addtext", e.getMessage(),2,false, imageeditoractivity.activitystatus);
        }

        return 1;
    }

    /**
     * Draws the text lines into a transparent bitmap sized from their measured glyphs, then
     * returns it transformed by matrix. Sizes are percentages: size is draw_size percent of the
     * longer image side, and the stroke is draw_border percent of size. Example: an image of
     * 1000x800 with draw_size 10 and draw_border 20 gives size 100 and a stroke of 20, with 10
     * pixels of padding per side. Returns null for a missing text, font or matrix, or on any
     * exception.
     */
    private Bitmap draw_text(int bitmapwidth, int bitmapheight, String draw_text, ClsFont draw_font, int draw_size, int draw_alignment, int draw_gradient, int draw_colorstart, int draw_colorend, boolean draw_colorinverted, int draw_border, boolean enabledborder, Matrix matrix)
    {
        if (draw_text == null || draw_font == null || matrix == null)
            return null;

        try
        {
            int size = (Math.max(bitmapwidth, bitmapheight) * draw_size) / 100;
            int border = (size * draw_border) / 100;

            Paint textpaint = ClsBitmapUtility.get_highqualitypaint(imageeditoractivity);
            textpaint.setTextSize(size);

            if (enabledborder)
            {
                textpaint.setStyle( Paint.Style.STROKE);
                textpaint.setStrokeWidth(border);
            }

            // equallengthline stays true only if every line matches the first ignoring case; after
            // one mismatch no more comparisons are made. The longest line is found by character
            // count, and the first of equally long lines is kept. Example: "ab" and "AB" stay
            // equal; "ab" and "c" do not.
            String[] getlines = draw_text.split("\n");
            String maxlengthline = getlines[0];
            boolean equallengthline = true;

            for (int i = 1; i < getlines.length; i++)
            {
                if (i == 1 || equallengthline)
                    equallengthline = maxlengthline.equalsIgnoreCase(getlines[i]);

                if (getlines[i].length() > maxlengthline.length())
                    maxlengthline = getlines[i];
            }

            //Alignment: 0 = center, 1 = left, 2 = right
            if (getlines.length > 1 && !equallengthline)
            {
                // Alignment matters only when the lines differ; a single line or identical lines
                // are centred.
                if (draw_alignment == 2)
                    textpaint.setTextAlign(Paint.Align.RIGHT);
                else if (draw_alignment == 1)
                    textpaint.setTextAlign(Paint.Align.LEFT);
                else if (draw_alignment == 0)
                    textpaint.setTextAlign(Paint.Align.CENTER);
            }
            else
                textpaint.setTextAlign(Paint.Align.CENTER);

            Typeface typeface = null;

            // A font file path wins over a bundled resource; a default-resource font leaves the
            // paint's typeface as it is.
            if (draw_font.has_path())
                typeface = Typeface.createFromFile(draw_font.get_path());
            else if (!draw_font.is_defaultresource())
                typeface = ResourcesCompat.getFont(imageeditoractivity, draw_font.get_resource());

            if (typeface != null)
                textpaint.setTypeface(typeface);

            Rect textsize = new Rect();
            // Bounds cover the whole string, newlines included; only their height is used.
            textpaint.getTextBounds(draw_text,0, draw_text.length(), textsize);

            // Average character width of the longest line, truncated to int. charoffset, the
            // smaller of this width and the text height, serves as the margin on each side and the
            // gap between lines.
            int charwidth = (int)(textpaint.measureText(maxlengthline) / maxlengthline.length());
            int charheight = textsize.height();
            int charoffset = Math.min(charwidth, charheight);

            int bordertext = border / 2;
            // Example with charwidth 50, 6 characters, charheight 70, charoffset 50, bordertext
            // 10: width = 300 + 100 + 20 = 420. With two lines, height = (70 + 50 + 10) * 2 + 50 +
            // 10 = 320.
            int width = (charwidth * maxlengthline.length()) + (charoffset * 2) + (bordertext * 2);
            int height = (((charheight + charoffset + bordertext) * getlines.length) + charoffset + bordertext);

            // A new ARGB bitmap starts fully transparent, so only glyph pixels carry alpha for the
            // compositing below.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // x is where Paint's text alignment anchors each line: the right edge inside the
            // padding for right, the left edge for left, the middle for centre. An alignment
            // outside 0 to 2 on differing lines gives x 0 and leaves the paint's alignment
            // unchanged.
            int x;

            if (getlines.length > 1 && !equallengthline)
            {
                if (draw_alignment == 2)
                    x = bitmap.getWidth() - charoffset - bordertext;
                else if (draw_alignment == 1)
                    x = charoffset + bordertext;
                else if (draw_alignment == 0)
                    x = bitmap.getWidth() / 2;
                else
                    x = 0;
            }
            else
                x = bitmap.getWidth() / 2;

            // i is the running baseline, moving down by charheight + charoffset + bordertext per
            // line. With the figures above, two lines get baselines 130 and 260, leaving 60 pixels
            // below the last one for descenders and the bottom margin.
            int i = 0;
            textpaint.setColor(draw_colorstart);

            for (String line : getlines)
            {
                i += charheight + charoffset + bordertext;
                canvas.drawText(line, x, i, textpaint);
            }

            // For the fill, the text is first drawn in colorstart, then a full-size rectangle is
            // painted with the gradient. SRC_IN keeps the gradient only on text pixels. SRC_OUT
            // paints it only where there is no text and clears the text itself, which gives
            // inverted text. The border pass skips this and keeps its plain stroke colour.
            if (!enabledborder)
            {
                ClsBitmapUtility.add_gradientpaint(imageeditoractivity, textpaint, bitmap.getWidth(), bitmap.getHeight(), draw_gradient, draw_colorstart, draw_colorend);

                if (draw_colorinverted)
                    textpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                else
                    textpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), textpaint);
            }

            // With a rotation, the filtered transform can return a bitmap larger than its source,
            // since the rotated rectangle needs a bigger bounding box. run_addtext uses the
            // returned size for placement and bounds.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,  true);
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText","draw_text", e.getMessage(),2,false, imageeditoractivity.activitystatus);
        }

        return null;
    }

    /**
     * Builds a silhouette of fill plus border in the shadow colours. Both are drawn onto a canvas
     * the size of the fill bitmap, then a gradient rectangle with SRC_IN recolours every pixel
     * that is not transparent. Returns null without a fill bitmap.
     */
    private Bitmap draw_shadow(Bitmap bitmapborder, Bitmap bitmap, int gradient, int colorstart, int colorend)
    {
        if (bitmap == null)
            return null;

        try
        {
            Bitmap bitmapshadow = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvasshadow = new Canvas(bitmapshadow);

            Paint paint = ClsBitmapUtility.get_highqualitypaint(imageeditoractivity);

            if (bitmapborder != null)
                canvasshadow.drawBitmap(bitmapborder, 0, 0, paint);

            canvasshadow.drawBitmap(bitmap, 0, 0, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            ClsBitmapUtility.add_gradientpaint(imageeditoractivity, paint, bitmapshadow.getWidth(), bitmapshadow.getHeight(), gradient, colorstart, colorend);
            canvasshadow.drawRect(0, 0, bitmapshadow.getWidth(), bitmapshadow.getHeight(), paint);

            return bitmapshadow;
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText","draw_shadow", e.getMessage(),2,false, imageeditoractivity.activitystatus);
        }

        return null;
    }

    /**
     * Blurs at half resolution and scales back up: for 1000x800 the blur runs on 500x400, which
     * costs less and spreads the radius over twice the distance at full size. ScriptIntrinsicBlur
     * accepts radii above 0 up to 25, and setRadius throws outside that range; the exception is
     * caught and null is returned. The RenderScript context is destroyed in finally on every path.
     */
    private Bitmap draw_blur(Bitmap bitmap, int blur)
    {
        if (bitmap == null)
            return null;

        RenderScript renderscript = null;

        try
        {
            Bitmap input = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            Bitmap output = input.copy(Bitmap.Config.ARGB_8888,true);

            renderscript = RenderScript.create(imageeditoractivity);
            ScriptIntrinsicBlur renderscriptblur = ScriptIntrinsicBlur.create(renderscript, Element.U8_4(renderscript));

            // Separate input and output allocations, because the intrinsic reads one and writes
            // the other.
            Allocation allocation_input = Allocation.createFromBitmap(renderscript, input);
            Allocation allocation_output = Allocation.createFromBitmap(renderscript, output);

            renderscriptblur.setRadius(blur);
            renderscriptblur.setInput(allocation_input);
            renderscriptblur.forEach(allocation_output);
            allocation_output.copyTo(output);

            return Bitmap.createScaledBitmap(output, bitmap.getWidth(), bitmap.getHeight(), true);
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText","draw_blur", e.getMessage(),2,false, imageeditoractivity.activitystatus);
        }
        finally
        {
            if (renderscript != null)
                renderscript.destroy();
        }

        return null;
    }

    /**
     * Places the silhouette on a transparent layer the size of the image, at the text position
     * shifted by blurx, blury. It then blurs the whole layer, so the shadow can spread past the
     * text bounds. Returns the blurred layer, or null if the silhouette or the blur fails.
     */
    private Bitmap draw_shadowblur(Bitmap bitmapborder, Bitmap bitmap, int width, int height, int x, int y, int blur, int blurx, int blury, int gradient, int colorstart, int colorend)
    {
        try
        {
            Bitmap bitmapshadow = draw_shadow(bitmapborder, bitmap, gradient, colorstart, colorend);

            if (bitmapshadow != null)
            {
                Bitmap shadowblur = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvasblur = new Canvas(shadowblur);

                Paint paint = ClsBitmapUtility.get_highqualitypaint(imageeditoractivity);

                // Drawn at the text position plus the blur offset, on a layer as large as the
                // image.
                canvasblur.drawBitmap(bitmapshadow, x + blurx, y + blury, paint);

                Bitmap bitmapblur = draw_blur(shadowblur, blur);

                if (bitmapblur != null)
                    canvasblur.drawBitmap(bitmapblur, 0, 0, paint);

                return bitmapblur;
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText","draw_shadowblur", e.getMessage(),2,false, imageeditoractivity.activitystatus);
        }

        return null;
    }

    /**
     * Stamps the silhouette again and again along one direction, one pixel per step, until a stamp
     * falls outside the image in x or in y. It then recolours the whole layer with one gradient,
     * so the stamps read as a single band.
     */
    private Bitmap draw_shadowlong(Bitmap bitmapborder, Bitmap bitmap, int width, int height, int x, int y, int longangle, int gradient, int colorstart, int colorend)
    {
        try
        {
            Bitmap bitmapshadow = draw_shadow(bitmapborder, bitmap, gradient, colorstart, colorend);

            if (bitmapshadow != null)
            {
                Bitmap shadowlong = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvaslong = new Canvas(shadowlong);

                Paint paint = ClsBitmapUtility.get_highqualitypaint(imageeditoractivity);

                double dx = x;
                double dy = y;

                // A negative angle is first made positive by adding 360, then subtracted from 90
                // degrees so that sin gives the x step and cos the y step. Example: longangle 0
                // becomes 90 degrees, a step of 1, 0 that moves right; 90 becomes 0, a step of 0,
                // 1 that moves down; -90 becomes 270 and then -180, a step of 0, -1 that moves up.
                float angle = 90 - (longangle < 0 ? 360 - Math.abs(longangle) : longangle);
                angle = (float)Math.toRadians(angle);

                // The first stamp lies one step past x, y. Coordinates are truncated to int, so
                // -0.5 counts as 0 and inside. The loop ends at the first stamp whose left and
                // right edges are both outside 0 to width, or whose top and bottom edges are both
                // outside 0 to height.
                while (true)
                {
                    dx += Math.sin(angle);
                    dy += Math.cos(angle);

                    double bottomx = dx + (double) bitmapshadow.getWidth();
                    double bottomy = dy + (double) bitmapshadow.getHeight();

                    if (((int)dx >= 0 && (int)dx <= width || (int)bottomx >= 0 && (int)bottomx <= width) && ((int)dy >= 0 && (int)dy <= height || (int)bottomy >= 0 && (int)bottomy <= height))
                        canvaslong.drawBitmap(bitmapshadow, (int)dx, (int)dy, paint);
                    else
                        break;
                }

                // Applied once after all the stamps, so the gradient spans the whole layer rather
                // than each stamp.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                ClsBitmapUtility.add_gradientpaint(imageeditoractivity, paint, shadowlong.getWidth(), shadowlong.getHeight(), gradient, colorstart, colorend);
                canvaslong.drawRect(0, 0, shadowlong.getWidth(), shadowlong.getHeight(), paint);

                return shadowlong;
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(imageeditoractivity,"ImageEditorText","draw_shadowlong", e.getMessage(),2,false, imageeditoractivity.activitystatus);
        }

        return null;
    }

}

/*
 * Lets the user place editable text on the image editor's bitmap and renders it on a worker
 * thread, with a border stroke, shadow and gradient. applyText cancels any earlier render and
 * starts a new thread from createRenderTask. That thread runs renderText, which calls drawText and
 * one of the shadow methods, then posts the finished bitmap and its bounds to the main thread. It
 * also sends a status message to actionHandler. The handler either previews the bitmap or commits
 * it into the activity (keeping an undo copy), then refreshes the offset ranges and the buttons.
 * selectedTab and the cached tab fragments record which settings panel is open, and clone carries
 * this state to a new instance, which then replays it in onCreateView.
 */
package app.imageeditor;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;
import com.garmera.creative.image_editor.ImageEditorActivity;

import app.core.BinaryUtility;
import app.core.BitmapUtility;
import app.core.EditTextUtility;
import app.core.ErrorLogger;
import app.settings.ColorSettings;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import font.FontItem;
import threads.ThreadHelper;

import java.util.List;

public class ImageEditorTextFragment2 extends Fragment
{
    /**
     * Last composite of the activity bitmap with the text drawn on it. It is assigned on the main
     * thread by the runnable that renderText posts, and it is null before the first render and
     * after resetTextItem.
     */
    private Bitmap textBitmap;
    /**
     * Settings that drive every render. A null value makes bindViews create default settings and
     * start a first preview.
     */
    public ColorSettings textItem;
    /**
     * True until the handler processes a result that was not dropped. While it is true, the undo
     * and done buttons stay hidden.
     */
    private boolean isNewText;
    /**
     * Rectangle of the plain text bitmap in activity.bitmap pixel coordinates, with no shadow or
     * stroke included. handleImageClick tests taps against it.
     */
    private RectF textBounds;
    /**
     * The render thread whose result counts. Workers compare themselves with this field, both
     * before posting and when filling the status message, so replacing it or setting it to null
     * makes a running render's result be ignored.
     */
    private Thread renderThread;
    private AlertDialog writeDialog;
    private EditText textInput;
    private MaterialButton confirmButton;
    private ImageEditorTextFragment textFragment;
    private TextColorTabFragment colorFragment;
    private TextPositionTab positionFragment;
    private PositionTabFragment shadowFragment;
    private TextBorderFragment borderFragment;
    /**
     * Which panel is open: 0 is the main panel with the scroll view, and 1 to 6 are the text,
     * color, position, anchor, shadow and thickness tabs. Each show method sets it, and
     * initializeTabLayout replays it.
     */
    private int selectedTab;
    private TextView titleText, textTabButton, colorTabButton, positionTabButton, anchorTabButton, shadowTabButton, thicknessTabButton;
    private ImageView imageBack, imageRemove, imageUndo, imageDone;
    private NestedScrollView scrollView;
    private ImageEditorActivity activity;
    /**
     * Size of the last rendered stroke bitmap, or of the text bitmap when there is no stroke.
     * renderText writes it on the worker thread, and handleMessage reads it to recompute the
     * offset ranges.
     */
    private int textWidth;
    private int textHeight;
    /**
     * Polls until the write dialog is showing before focusing the input. It is replaced on each
     * dialog and cleared in destroy.
     */
    private Handler writeHandler;
    /**
     * Polls once a second until the render thread has ended, then hides the progress bar. Each
     * call to updateProgress replaces it.
     */
    private Handler progressHandler;
    /**
     * Main-thread receiver of the status message each render sends. Because it runs on the main
     * looper, it can touch views and the activity bitmaps that the worker must not change.
     */
    private final Handler actionHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                Bundle b = msg.getData();

                // status is renderText's result: 0 rendered, 1 failed, 2 interrupted.
                int status = b.getInt("action");
                boolean preview = b.getBoolean("preview");
                boolean interrupted = b.getBoolean("interrupted");

                // The progress bar is updated before any result is checked, so it also settles for
                // renders whose results are dropped.
                updateProgress();

                // A result from an interrupted or superseded render is dropped here, so it cannot
                // overwrite what the newer render shows or commit stale text.
                if (status != 2 && !interrupted)
                {
                    if (status == 0)
                    {
                        // textBitmap is already set at this point: renderText posted its
                        // assignment to this same handler before this message was sent, so that
                        // runnable runs first.
                        if (preview)
                        {
                            if(textBitmap != null)
                                activity.imageView.setImageBitmap(textBitmap);
                        }
                        else
                        {
                            // Commit path, used by the done button. The previous bitmap is kept as
                            // undoBitmap before the text composite replaces it, and the copy gives
                            // the activity a bitmap separate from textBitmap, which later renders
                            // reassign.
                            if (activity.bitmap != null)
                                activity.undoBitmap = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);

                            if (textBitmap != null)
                                activity.bitmap = textBitmap.copy(Bitmap.Config.ARGB_8888, true);

                            activity.resizeBitmap();
                        }
                    }
                    else if (status == 1)
                        new ErrorLogger().logError(activity, "ImageEditorText", "handler_addtext", getResources().getString(R.string.handler_error), 0, true, activity.lifecycleState);

                    // Recomputes the offset ranges with the sizes from the render just handled.
                    // This also runs after a failed render (status 1), using whatever sizes are
                    // stored.
                    if (activity.bitmap != null)
                        fitTextToBounds(textItem, textWidth, textHeight, activity.bitmap.getWidth(), activity.bitmap.getHeight());

                    updateButtonVisibility();

                    // Cleared for both success and failure, but only for results that were not
                    // dropped.
                    isNewText = false;
                }
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(activity, "ImageEditorText", "handler_addtext", e.getMessage(), 0, true, activity.lifecycleState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Starting state for a fresh text session: no item, no bitmap, main panel. The null textItem
     * makes bindViews build default settings and start a preview.
     */
    public ImageEditorTextFragment2()
    {
        try
        {
            textBitmap = null;
            textItem = null;
            isNewText = true;
            textBounds = null;
            renderThread = null;
            writeDialog = null;
            textInput = null;
            confirmButton = null;
            textFragment = null;
            colorFragment = null;
            positionFragment = null;
            shadowFragment = null;
            borderFragment = null;
            selectedTab = 0;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "ImageEditorText", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Used by clone to carry over the session state. The bitmap, item, thread, dialog and views
     * are taken as passed, and only the tab fragments arrive already cloned.
     */
    public ImageEditorTextFragment2(Bitmap textBitmap, ColorSettings textItem, boolean isNewText, RectF textBounds, Thread renderThread, AlertDialog writeDialog, EditText textInput, MaterialButton confirmButton,
                                    ImageEditorTextFragment fragment1, TextColorTabFragment fragment2, TextPositionTab fragment3, PositionTabFragment fragment4, TextBorderFragment fragment5, int selectedTab)
    {
        try
        {
            this.textBitmap = textBitmap;
            this.textItem = textItem;
            this.isNewText = isNewText;
            this.textBounds = textBounds;
            this.renderThread = renderThread;
            this.writeDialog = writeDialog;
            this.textInput = textInput;
            this.confirmButton = confirmButton;
            this.textFragment = fragment1;
            this.colorFragment = fragment2;
            this.positionFragment = fragment3;
            this.shadowFragment = fragment4;
            this.borderFragment = fragment5;
            this.selectedTab = selectedTab;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "ImageEditorText", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Looks up the views of the inflated layout and resets per-view state. It must run after
     * onAttach, because resetTextItem and applyText read activity.
     */
    private void bindViews(View rootView)
    {
        try
        {
            imageBack = rootView.findViewById(R.id.image_back);
            imageRemove = rootView.findViewById(R.id.image_remove);
            imageUndo = rootView.findViewById(R.id.image_undo);
            imageDone = rootView.findViewById(R.id.image_done);
            titleText = rootView.findViewById(R.id.textView);
            scrollView = rootView.findViewById(R.id.scrollview_text);
            textTabButton = rootView.findViewById(R.id.text_text);
            colorTabButton = rootView.findViewById(R.id.text_color);
            positionTabButton = rootView.findViewById(R.id.text_position);
            anchorTabButton = rootView.findViewById(R.id.text_anchor);
            shadowTabButton = rootView.findViewById(R.id.text_shadow);
            thicknessTabButton = rootView.findViewById(R.id.text_thickness);
            textWidth = 0;
            textHeight = 0;
            writeHandler = null;
            progressHandler = null;

            // Only a fresh instance has no item. It gets defaults and an immediate preview render,
            // while a cloned instance keeps its item and existing bitmap.
            if (textItem == null)
            {
                resetTextItem();
                applyText(true);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "initialize_var", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Returns to the main panel. It searches all of the activity's fragments by type rather than
     * the cached fields, so it also removes the anchor tab, which is never cached, and any
     * fragment the fields no longer reference; each removal uses its own transaction.
     */
    private void removeTabFragments()
    {
        try
        {
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();

            for (Fragment f : fragments)
            {
                if (f instanceof ImageEditorTextFragment || f instanceof TextColorTabFragment || f instanceof TextPositionTab || f instanceof ImageEditorTextAnchorFragment || f instanceof PositionTabFragment || f instanceof TextBorderFragment)
                {
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.remove(f);
                    transaction.commit();
                }
            }

            titleText.setText(getResources().getString(R.string.text));
            scrollView.setVisibility(View.VISIBLE);
            textFragment = null;
            colorFragment = null;
            positionFragment = null;
            shadowFragment = null;
            borderFragment = null;
            selectedTab = 0;
            updateButtonVisibility();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "remove_fragment", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Runs on the render thread and returns 0 on success, 1 when there is nothing to render or
     * drawing fails, and 2 when interrupted. It draws onto a copy, so activity.bitmap is unchanged
     * until the handler commits the result.
     */
    private int renderText(ColorSettings item)
    {
        try
        {
            if (item == null || activity.bitmap == null)
                return 1;

            Bitmap backBitmap = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);

            Canvas textCanvas = new Canvas(backBitmap);

            Paint paint = BitmapUtility.getHighQualityPaint(activity);

            // Both the text and its stroke get the same matrix inside drawText, so rotation and
            // scale match between the two layers.
            Matrix matrix = buildTextMatrix(item);

            Bitmap bitmapText = drawText(backBitmap.getWidth(), backBitmap.getHeight(), item.getText(), item.getFont(), item.getTextSize(), item.getAlignment(), item.getGradientType(), item.getColorStart(), item.getGradientEnd(), item.isInverted(), item.getBorderThickness(), false, matrix);

            if (bitmapText == null)
                return 1;

            Bitmap bitmapBorderStroke = null;

            // The stroke is drawn with gradient type 0, the border color at both ends and no
            // inversion, so it comes out as a single-color outline.
            if (item.hasBorder())
                bitmapBorderStroke = drawText(backBitmap.getWidth(), backBitmap.getHeight(), item.getText(), item.getFont(), item.getTextSize(), item.getAlignment(), 0, item.getTextBorderColor(), item.getTextBorderColor(), false, item.getBorderThickness(), true, matrix);

            // When a border stroke exists its size is stored, because the stroke makes the bitmap
            // larger than the plain text.
            if (bitmapBorderStroke != null)
            {
                textWidth = bitmapBorderStroke.getWidth();
                textHeight = bitmapBorderStroke.getHeight();
            }
            else
            {
                textWidth = bitmapText.getWidth();
                textHeight = bitmapText.getHeight();
            }

            // Ranges are refreshed here from the worker thread, and again in handleMessage on the
            // main thread.
            if (activity.bitmap != null)
                fitTextToBounds(item, textWidth, textHeight, activity.bitmap.getWidth(), activity.bitmap.getHeight());

            int left = 0, top = 0;

            // Places the text bitmap by anchor. Example with a 1000×800 image and a 200×100 text
            // bitmap: center gives left 400 and top 350, top-right gives 800 and 0, and
            // bottom-right gives 800 and 700. Anchor 0 and any unknown value fall to default and
            // center the text.
            switch (item.getTextAnchor())
            {
                default: // center-center
                    left = (backBitmap.getWidth() - bitmapText.getWidth()) / 2;
                    top = (backBitmap.getHeight() - bitmapText.getHeight()) / 2;
                    break;

                case 1: // top-left
                    left = 0;
                    top = 0;
                    break;
                case 2: // top-center
                    left = (backBitmap.getWidth() - bitmapText.getWidth()) / 2;
                    top = 0;
                    break;
                case 3: // top-right
                    left = backBitmap.getWidth() - bitmapText.getWidth();
                    top = 0;
                    break;
                case 4: // center-left
                    left = 0;
                    top = (backBitmap.getHeight() - bitmapText.getHeight()) / 2;
                    break;
                case 5: // center-right
                    left = backBitmap.getWidth() - bitmapText.getWidth();
                    top = (backBitmap.getHeight() - bitmapText.getHeight()) / 2;
                    break;
                case 6: // bottom-left
                    left = 0;
                    top = backBitmap.getHeight() - bitmapText.getHeight();
                    break;
                case 7: // bottom-center
                    left = (backBitmap.getWidth() - bitmapText.getWidth()) / 2;
                    top = backBitmap.getHeight() - bitmapText.getHeight();
                    break;
                case 8: // bottom-right
                    left = backBitmap.getWidth() - bitmapText.getWidth();
                    top = backBitmap.getHeight() - bitmapText.getHeight();
                    break;
            }

            // Offsets move the text relative to its anchored position. fitTextToBounds computes
            // their usable range.
            left = left + item.getOffsetX();
            top = top + item.getOffsetY();

            Bitmap dropShadow = null;

            // Shadow type 1 is blurred, 2 is long, and any other value draws no shadow. Both
            // shadow methods return an image-sized layer with the shadow already in place, which
            // is why it is drawn at 0,0.
            if (item.getShadowType() == 1) // drop shadow
                dropShadow = drawBlurredShadow(bitmapBorderStroke, bitmapText, backBitmap.getWidth(), backBitmap.getHeight(), left, top,
                        item.getShadowBlur(), item.getShadowOffsetX(), item.getShadowOffsetY(), item.getShadowGradientType(), item.getShadowGradientStart(), item.getShadowGradientEnd());
            else if (item.getShadowType() == 2) // long shadow
                dropShadow = drawLongShadow(bitmapBorderStroke, bitmapText, backBitmap.getWidth(), backBitmap.getHeight(), left, top,
                        item.getLongShadowAngle(), item.getShadowGradientType(), item.getShadowGradientStart(), item.getShadowGradientEnd());

            // Layer order is blurred or long shadow, then border stroke, then text. Drawing these
            // in another order would cover the text.
            if (dropShadow != null)
                textCanvas.drawBitmap(dropShadow, 0, 0, paint);

            // The stroke is drawn at the text's own left and top, so both layers share one origin.
            if (bitmapBorderStroke != null)
                textCanvas.drawBitmap(bitmapBorderStroke, left, top, paint);

            textCanvas.drawBitmap(bitmapText, left, top, paint);

            // The bounds follow the plain text bitmap, so taps on the shadow, or on stroke pixels
            // outside that rectangle, do not open the dialog.
            RectF bounds = new RectF();
            bounds.left = left;
            bounds.top = top;
            bounds.right = left + bitmapText.getWidth();
            bounds.bottom = top + bitmapText.getHeight();

            // This copy is what the main thread receives. backBitmap stays local to this render.
            Bitmap result = backBitmap.copy(Bitmap.Config.ARGB_8888, true);

            // If this thread has been interrupted, sleep throws InterruptedException, so a
            // cancelled render returns 2 here instead of posting its result.
            Thread.sleep(1);

            // The results are stored on the main thread, and only while this render is still the
            // current one.
            Thread current = Thread.currentThread();
            actionHandler.post(() ->
            {
                if (current == renderThread)
                {
                    textBounds = bounds;
                    textBitmap = result;
                }
            });

            // A success status is sent only together with a posted result.
            if (result != null)
                return 0;
            else
                return 1;
        }
        catch (InterruptedException e)
        {
            return 2;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "run_addtext", e.getMessage(), 2, false, activity.lifecycleState);
        }

        return 1;
    }

    /**
     * Wraps renderText for a new thread. The item is captured when the task is created, so
     * resetTextItem, which builds a new ColorSettings, does not change which settings a running
     * render uses.
     */
    private Runnable createRenderTask(boolean preview, ColorSettings item)
    {
        return () ->
        {
            Bundle b = new Bundle();
            Message msg = Message.obtain();

            try
            {
                // renderText runs fully before the status message is built, so the message follows
                // the runnable it posted.
                b.putInt("action", renderText(item));
                b.putBoolean("preview", preview);
                // A renderThread other than this thread counts as cancelled, because undo, back
                // and destroy set the field to null, and applyText replaces it, after cancelling.
                // Such a result is then ignored by the handler.
                b.putBoolean("interrupted", Thread.currentThread() != renderThread || Thread.currentThread().isInterrupted());
                msg.setData(b);
                actionHandler.sendMessage(msg);
            }
            catch (Exception e)
            {
                b.putInt("action", 1);
                b.putBoolean("preview", preview);
                b.putBoolean("interrupted", Thread.currentThread() != renderThread || Thread.currentThread().isInterrupted());
                msg.setData(b);
                actionHandler.sendMessage(msg);

                new ErrorLogger().logError(activity, "ImageEditorText", "runnable_addtext", e.getMessage(), 2, false, activity.lifecycleState);
            }
        };
    }

    /**
     * Binds the confirm action to whichever confirmButton is current. It must be called again
     * after every dialog inflation, because each new layout holds a new button, and it does
     * nothing while no button exists.
     */
    private void setConfirmListener()
    {
        try
        {
            if(confirmButton != null)
            {
                confirmButton.setOnClickListener((View v) ->
                {
                    try
                    {
                        // Trimming makes input of only whitespace count as empty, which keeps the
                        // dialog open.
                        String text = textInput.getText().toString().trim();

                        if (!text.isEmpty())
                        {
                            if(textItem != null)
                            {
                                // A new preview render starts only when the text actually changed.
                                // Unchanged text just closes the dialog.
                                if (!textItem.getText().equals(text))
                                {
                                    textItem.setText(text);
                                    applyText(true);
                                }
                            }
                            writeDialog.dismiss();
                        }
                        else
                        {
                            textInput.requestFocus();

                            // The toast is shown only when the activity's lifecycleState passes
                            // BinaryUtility.isZeroOrOne.
                            if (BinaryUtility.isZeroOrOne(activity.lifecycleState))
                                Toast.makeText(activity, getResources().getString(R.string.enter_text), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(activity, "ImageEditorText", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                    }
                });
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "set_onclicklistenermaterialbuttonalertdialog", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Opens the anchor panel with a new fragment each time, since none is cached. Because of that,
     * every cached tab fragment is released and clone has nothing to copy for this tab.
     */
    private void showAnchorTab()
    {
        try
        {
            ImageEditorTextAnchorFragment f = new ImageEditorTextAnchorFragment();
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.framelayout_text, f, "ImageEditorTextTabAnchor");
            transaction.commit();
            titleText.setText(getResources().getString(R.string.anchor));
            scrollView.setVisibility(View.GONE);
            textFragment = null;
            colorFragment = null;
            positionFragment = null;
            shadowFragment = null;
            borderFragment = null;
            selectedTab = 4;
            updateButtonVisibility();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "show_fragmenttabanchor", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Each show method follows one pattern: reuse this tab's cached fragment or create it, swap it
     * into the container, hide the scroll view, and release the other cached fragments. As a
     * result, only the open tab's fragment survives to be cloned.
     */
    private void showBorderTab()
    {
        try
        {
            if (borderFragment == null)
                borderFragment = new TextBorderFragment();

            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.framelayout_text, borderFragment, "ImageEditorTextTabBorder");
            transaction.commit();
            titleText.setText(getResources().getString(R.string.thickness));
            scrollView.setVisibility(View.GONE);
            textFragment = null;
            colorFragment = null;
            positionFragment = null;
            shadowFragment = null;
            selectedTab = 6;
            updateButtonVisibility();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "show_fragmenttabborder", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Tab 2. Same pattern as the other tabs, keeping only the color fragment.
     */
    private void showColorTab()
    {
        try
        {
            if (colorFragment == null)
                colorFragment = new TextColorTabFragment();

            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.framelayout_text, colorFragment, "ImageEditorTextTabColor");
            transaction.commit();
            titleText.setText(getResources().getString(R.string.color));
            scrollView.setVisibility(View.GONE);
            textFragment = null;
            positionFragment = null;
            shadowFragment = null;
            borderFragment = null;
            selectedTab = 2;
            updateButtonVisibility();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "show_fragmenttabcolor", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Tab 3. Keeps only the position fragment, swapped in under its own tag.
     */
    private void showPositionTab()
    {
        try
        {
            if (positionFragment == null)
                positionFragment = new TextPositionTab();

            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.framelayout_text, positionFragment, "ImageEditorTextTabPosition");
            transaction.commit();
            titleText.setText(getResources().getString(R.string.position));
            scrollView.setVisibility(View.GONE);
            textFragment = null;
            colorFragment = null;
            shadowFragment = null;
            borderFragment = null;
            selectedTab = 3;
            updateButtonVisibility();

        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "show_fragmenttabposition", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Tab 5. The shadow panel is a PositionTabFragment, kept in shadowFragment.
     */
    private void showShadowTab()
    {
        try
        {
            if (shadowFragment == null)
                shadowFragment = new PositionTabFragment();

            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.framelayout_text, shadowFragment, "ImageEditorTextTabShadow");
            transaction.commit();
            titleText.setText(getResources().getString(R.string.shadow));
            scrollView.setVisibility(View.GONE);
            textFragment = null;
            colorFragment = null;
            positionFragment = null;
            borderFragment = null;
            selectedTab = 5;
            updateButtonVisibility();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "show_fragmenttabshadow", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Tab 1. The text settings fragment is kept while the others are released.
     */
    private void showTextTab()
    {
        try
        {
            if (textFragment == null)
                textFragment = new ImageEditorTextFragment();

            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.framelayout_text, textFragment, "ImageEditorTextTabText");
            transaction.commit();
            titleText.setText(getResources().getString(R.string.text));
            scrollView.setVisibility(View.GONE);
            colorFragment = null;
            positionFragment = null;
            shadowFragment = null;
            borderFragment = null;
            selectedTab = 1;
            updateButtonVisibility();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "show_fragmenttabtext", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Blurs at half resolution and scales back, which cuts the work by about four. Example: a
     * 1000×800 layer is blurred at 500×400, so a radius r spreads about 2r pixels at full size.
     * ScriptIntrinsicBlur accepts radii above 0 up to 25, and other values throw, leading to the
     * null return. So does a side of 1 pixel, which halves to 0.
     */
    private Bitmap drawBlur(Bitmap bitmap, int radius)
    {
        try
        {
            if (bitmap != null)
            {
                int halfWidth = bitmap.getWidth() / 2;
                int halfHeight = bitmap.getHeight() / 2;
                Bitmap halfBitmap = Bitmap.createScaledBitmap(bitmap, halfWidth, halfHeight, true);
                // The blur writes into a separate mutable bitmap, because the script reads from
                // halfBitmap while writing its output.
                Bitmap blurBitmap = halfBitmap.copy(Bitmap.Config.ARGB_8888, true);

                RenderScript rs = RenderScript.create(activity);
                try
                {
                    ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                    Allocation input = Allocation.createFromBitmap(rs, halfBitmap);
                    Allocation output = Allocation.createFromBitmap(rs, blurBitmap);

                    blurScript.setRadius(radius);
                    blurScript.setInput(input);
                    blurScript.forEach(output);
                    output.copyTo(blurBitmap);

                    // The allocations and the script are released right after use. The finally
                    // block makes sure the RenderScript context is released even when the blur
                    // throws.
                    input.destroy();
                    output.destroy();
                    blurScript.destroy();
                }
                finally
                {
                    rs.destroy();
                }

                return Bitmap.createScaledBitmap(blurBitmap, bitmap.getWidth(), bitmap.getHeight(), true);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "draw_blur", e.getMessage(), 2, false, activity.lifecycleState);
        }

        return null;
    }

    /**
     * Builds a colored silhouette the size of the text bitmap: stroke and text are drawn at the
     * origin, so any stroke beyond that size is cut off. The SRC_IN rectangle then keeps the
     * gradient only where those pixels have alpha.
     */
    private Bitmap drawShadow(Bitmap bitmapStroke, Bitmap bitmapText, int gradientType, int gradientStart, int gradientEnd)
    {
        try
        {
            if (bitmapText != null)
            {
                Bitmap shadow = Bitmap.createBitmap(bitmapText.getWidth(), bitmapText.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas shadowCanvas = new Canvas(shadow);

                Paint paint = BitmapUtility.getHighQualityPaint(activity);

                if (bitmapStroke != null)
                    shadowCanvas.drawBitmap(bitmapStroke, 0, 0, paint);

                shadowCanvas.drawBitmap(bitmapText, 0, 0, paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                BitmapUtility.applyGradient(activity, paint, shadow.getWidth(), shadow.getHeight(), gradientType, gradientStart, gradientEnd);

                shadowCanvas.drawRect(0f, 0f, shadow.getWidth(), shadow.getHeight(), paint);

                return shadow;
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "draw_shadow", e.getMessage(), 2, false, activity.lifecycleState);
        }

        return null;
    }

    /**
     * Places the silhouette on an image-sized layer, shifted from the text's position by the
     * shadow offset, then blurs the whole layer. Example: text at 400,350 with offset 10,10 puts
     * the silhouette at 410,360. A null from either step yields null, and renderText then draws no
     * shadow.
     */
    private Bitmap drawBlurredShadow(Bitmap bitmapBorderStroke, Bitmap bitmapText, int width, int height, int left, int top, int shadowBlur, int shadowOffsetX, int shadowOffsetY, int gradientType, int gradientStart, int gradientEnd)
    {
        try
        {
            Bitmap dropBitmap = drawShadow(bitmapBorderStroke, bitmapText, gradientType, gradientStart, gradientEnd);

            if (dropBitmap != null)
            {
                Bitmap shadow = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas shadowCanvas = new Canvas(shadow);

                Paint paint = BitmapUtility.getHighQualityPaint(activity);

                shadowCanvas.drawBitmap(dropBitmap, left + shadowOffsetX, top + shadowOffsetY, paint);

                Bitmap dropShadow = drawBlur(shadow, shadowBlur);

                if (dropShadow != null)
                {
                    shadowCanvas.drawBitmap(dropShadow, 0, 0, paint);

                    return dropShadow;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "draw_shadowblur", e.getMessage(), 2, false, activity.lifecycleState);
        }

        return null;
    }

    /**
     * Repeats the silhouette along a line starting from the text's position until it leaves the
     * image, then recolors the stamped area as one gradient over the full layer. It returns null
     * if the silhouette could not be built.
     */
    private Bitmap drawLongShadow(Bitmap bitmapBorderStroke, Bitmap bitmapText, int width, int height, int left, int top, int longShadowAngle, int gradientType, int gradientStart, int gradientEnd)
    {
        try
        {
            Bitmap dropBitmap = drawShadow(bitmapBorderStroke, bitmapText, gradientType, gradientStart, gradientEnd);

            if (dropBitmap != null)
            {
                Bitmap shadow = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas shadowCanvas = new Canvas(shadow);

                Paint paint = BitmapUtility.getHighQualityPaint(activity);

                // Negative angles are first mapped into 0..360, for example -90 becomes 270. The
                // step is then (sin, cos) of 90° minus the angle: input 0 moves one pixel right
                // per step, 90 moves down, 30 moves 0.866 right and 0.5 down, and -90 gives -180°,
                // which moves up.
                float angle = (float) Math.toRadians(90 - (longShadowAngle < 0 ? 360 - Math.abs(longShadowAngle) : longShadowAngle)); // step direction of the shadow

                double shadowX = left;
                double shadowY = top;

                // stamp the shadow step by step until it leaves the image
                while (true)
                {
                    // Each step advances one pixel in total, since sin² plus cos² is 1. The first
                    // stamp therefore sits one step away from the text, not under it.
                    shadowX += Math.sin(angle);
                    shadowY += Math.cos(angle);

                    double x = shadowX + dropBitmap.getWidth();
                    double y = shadowY + dropBitmap.getHeight();

                    // A step is stamped while the left or right edge lies within 0..width and the
                    // top or bottom edge lies within 0..height, using truncated positions. The
                    // first step failing either test ends the loop, so a silhouette that already
                    // spans past both sides stops without stamping.
                    if (((int) shadowX >= 0 && (int) shadowX <= width || (int) x >= 0 && (int) x <= width) && ((int)shadowY >= 0 && (int)shadowY <= height || (int)y >= 0 && (int)y <= height))
                        shadowCanvas.drawBitmap(dropBitmap, (int) shadowX, (int) shadowY, paint);
                    else
                        break;
                }

                // SRC_IN recolors only the stamped pixels, so overlapping stamps become one
                // continuous shadow with a single gradient.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                BitmapUtility.applyGradient(activity, paint, shadow.getWidth(), shadow.getHeight(), gradientType, gradientStart, gradientEnd);

                shadowCanvas.drawRect(0f, 0f, shadow.getWidth(), shadow.getHeight(), paint);

                return shadow;
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "draw_shadowlong", e.getMessage(), 2, false, activity.lifecycleState);
        }

        return null;
    }

    /**
     * Returns the rendered text or its border stroke, already transformed by the matrix. Returns
     * null when text, font or matrix is null, or when drawing fails.
     */
    private Bitmap drawText(int canvasWidth, int canvasHeight, String text, FontItem font, int size, int alignment, int gradientType, int color, int gradientEnd, boolean inverted, int border, boolean borderStroke, Matrix matrix)
    {
        try
        {
            if (text != null)
            {
                if (font != null)
                {
                    if (matrix != null)
                    {
                        Paint paint;

                        // Text size is a percentage of the image's longer side. Example: a
                        // 1000×800 image with size 10 gives 100 px, and border 20 then gives a
                        // stroke of 100×20/100 = 20 px. Integer division truncates small results
                        // to 0.
                        int textSize = (Math.max(canvasWidth, canvasHeight) * size) / 100;
                        int strokeThickness = textSize * border / 100;

                        paint = BitmapUtility.getHighQualityPaint(activity);
                        paint.setTextSize(textSize);

                        if (borderStroke)
                        {
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setStrokeWidth(strokeThickness);
                        }

                        // equalLines ends true only for a single row, or when every row equals the
                        // first ignoring case. Once one comparison fails it stays false. For
                        // example, "ab\nAB" keeps true, while "ab\ncd" turns false.
                        String[] rows = text.split("\n");
                        boolean equalLines = true;
                        String longestRow = rows[0];

                        for (int x = 1; x < rows.length; x++)
                        {
                            if (x == 1 || equalLines == true)
                                equalLines = longestRow.equalsIgnoreCase(rows[x]);

                            if (rows[x].length() > longestRow.length())
                                longestRow = rows[x];
                        }

                        // Identical or single rows are always centered. Otherwise alignment 0, 1
                        // and 2 select center, left and right, and any other value leaves the
                        // paint's default left alignment.
                        if (rows.length > 1 && equalLines == false)
                        {
                            switch (alignment)
                            {
                                case 0: //center
                                    paint.setTextAlign(Paint.Align.CENTER);
                                    break;
                                case 1: //left
                                    paint.setTextAlign(Paint.Align.LEFT);
                                    break;
                                case 2: //right
                                    paint.setTextAlign(Paint.Align.RIGHT);
                                    break;
                            }
                        }
                        else
                            paint.setTextAlign(Paint.Align.CENTER);

                        Typeface typeface = null;

                        // A font file is loaded from its path, and a non-default font from
                        // resources. The default font sets no typeface, so the paint keeps its
                        // own.
                        if (font.isFile()) // local file
                            typeface = Typeface.createFromFile(font.getFilePath());
                        else if(!font.isDefault())
                            typeface = ResourcesCompat.getFont(activity, font.getFontId());

                        if(typeface != null)
                            paint.setTypeface(typeface);

                        // size the bitmap from the widest row, the row count and the stroke
                        Rect textBounds = new Rect();
                        // letterHeight comes from the bounds of the whole text string. letterWidth
                        // is the longest row's measured width divided by its character count, and
                        // that longest row is picked by character count, not measured width.
                        paint.getTextBounds(text, 0, text.length(), textBounds);
                        float textWidth = paint.measureText(longestRow);
                        int letterWidth = (int) (textWidth / longestRow.length());
                        int letterHeight = textBounds.height();
                        int innerLeftMargin = Math.min(letterWidth, letterHeight);
                        int innerTopMargin = innerLeftMargin;
                        // Example: longest row of 10 chars measuring 500 px, so letterWidth 50.
                        // letterHeight is 70, so the margin is min(50,70) = 50, and the stroke is
                        // 20. Width = 100 + 500 + 10 + 10 = 620. Each row's baseline moves down by
                        // half the stroke, so the height adds it once per row and once more: two
                        // rows give height = 100 + 70 + 120 + 30 = 320.
                        int width = (innerLeftMargin * 2) + (letterWidth * longestRow.length()) + (strokeThickness / 2) + (strokeThickness / 2), height = (innerTopMargin * 2) + letterHeight + ((letterHeight + innerTopMargin) * (rows.length - 1)) + ((strokeThickness / 2) * (rows.length + 1));

                        Bitmap bitmapText = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                        Canvas textCanvas = new Canvas(bitmapText);

                        // x is the anchor point that matches the paint's alignment. With the
                        // example width 620, margin 50 and stroke 20, center uses 310, left uses
                        // 60 and right uses 560. An unknown alignment value draws from x 0.
                        int x = width / 2;
                        int y = innerTopMargin;

                        if (rows.length > 1 && equalLines == false)
                        {
                            switch (alignment)
                            {
                                case 0: //center
                                    x = width / 2;
                                    break;
                                case 1: //left
                                    x = innerLeftMargin + (strokeThickness / 2);
                                    break;
                                case 2: //right
                                    x = width - innerLeftMargin - (strokeThickness / 2);
                                    break;
                                default:
                                    x = 0;
                                    break;
                            }
                        }

                        // The base color is set before drawing. For the stroke it is the border
                        // color, and for text it is the gradient's start color.
                        paint.setColor(color);

                        for (String row : rows)
                        {
                            // Baselines with the example values are 130 for the first row and 260
                            // for the second. The last baseline plus the margin and half the
                            // stroke reaches exactly the bitmap height of 320.
                            y = y + letterHeight + (strokeThickness / 2);
                            textCanvas.drawText(row, x, y, paint);
                            y = y + innerTopMargin;
                        }

                        // The border stroke skips the gradient so it stays the single border
                        // colour.
                        if(!borderStroke)
                        {
                            // After applyGradient prepares the paint over the whole bitmap, the
                            // rectangle blends onto the drawn rows. SRC_IN keeps the fill only
                            // where glyphs were drawn, while SRC_OUT (inverted) keeps it only
                            // where they were not, leaving transparent letters cut out of a filled
                            // box.
                            BitmapUtility.applyGradient(activity, paint, bitmapText.getWidth(), bitmapText.getHeight(), gradientType, color, gradientEnd);

                            if (inverted)
                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                            else
                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                            textCanvas.drawRect(0f, 0f, bitmapText.getWidth(), bitmapText.getHeight(), paint);
                        }

                        // The matrix is applied last with filtering, so the returned size can
                        // differ from width×height. For example, a 90° rotation of a 620×320
                        // bitmap returns 320×620.
                        return Bitmap.createBitmap(bitmapText, 0, 0, bitmapText.getWidth(), bitmapText.getHeight(), matrix, true);
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "draw_text", e.getMessage(), 2, false, activity.lifecycleState);
        }

        return null;
    }

    /**
     * Builds the rotation and scale for drawText. Because the scale is pre-concatenated, it acts
     * on the unrotated text and the rotation follows. A null item gives the identity matrix, and a
     * failure returns whatever was built before it.
     */
    private Matrix buildTextMatrix(ColorSettings item)
    {
        Matrix matrix = new Matrix();

        try
        {
            if (item != null)
            {
                matrix.preRotate(item.getTransform().getRotation());

                // At exactly ±90°, the text's axes end up swapped on screen, so the scales are
                // swapped to keep scaleX horizontal. Example: rotation 90, scaleX 2, scaleY 1
                // stretches the text's vertical axis by 2, which after rotation widens it on
                // screen. Other angles are not swapped.
                if (item.getTransform().getRotation() == 90 || item.getTransform().getRotation() == -90)
                    matrix.preScale(item.getTransform().getScaleY(), item.getTransform().getScaleX());
                else
                    matrix.preScale(item.getTransform().getScaleX(), item.getTransform().getScaleY());
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "get_matrix", e.getMessage(), 2, false, activity.lifecycleState);
        }

        return matrix;
    }

    /**
     * Wires every button once per view creation. The confirm listener is bound here too, but only
     * takes effect if a dialog button already exists, such as one carried over by clone.
     */
    private void bindClickListeners()
    {
        try
        {
            setConfirmListener();

            imageBack.setOnClickListener((View v) ->
            {
                try
                {
                    executeBack();
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(activity, "ImageEditorText", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            // Undo discards the current text entirely: it stops the render, shows the unedited
            // scaled bitmap and starts over with default settings. The new preview render is the
            // last step, after the panel and buttons are reset.
            imageUndo.setOnClickListener((View v) ->
            {
                try
                {
                    ThreadHelper.cancelThread(activity, renderThread, actionHandler, null);
                    renderThread = null;

                    if (activity.scaledBitmap != null)
                        activity.imageView.setImageBitmap(activity.scaledBitmap);

                    resetTextItem();

                    if (selectedTab != 0)
                        removeTabFragments();

                    updateButtonVisibility();

                    updateProgress();

                    applyText(true);
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(activity, "ImageEditorText", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            // A render with preview false makes handleMessage commit the composite into
            // activity.bitmap and keep the previous bitmap for undo.
            imageDone.setOnClickListener((View v) ->
            {
                try
                {
                    applyText(false);
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(activity, "ImageEditorText", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            textTabButton.setOnClickListener((View v) ->
            {
                try
                {
                    showTextTab();
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(activity, "ImageEditorText", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            colorTabButton.setOnClickListener((View v) ->
            {
                try
                {
                    showColorTab();
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(activity, "ImageEditorText", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            positionTabButton.setOnClickListener((View v) ->
            {
                try
                {
                    showPositionTab();
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(activity, "ImageEditorText", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            anchorTabButton.setOnClickListener((View v) ->
            {
                try
                {
                    showAnchorTab();
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(activity, "ImageEditorText", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            shadowTabButton.setOnClickListener((View v) ->
            {
                try
                {
                    showShadowTab();
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(activity, "ImageEditorText", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            thicknessTabButton.setOnClickListener((View v) ->
            {
                try
                {
                    showBorderTab();
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(activity, "ImageEditorText", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "initialize_click", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Undo and done are shown only when a rendered bitmap exists, the item is no longer new and
     * the main panel (tab 0) is open. They are therefore hidden while any tab fragment fills the
     * container.
     */
    private void updateButtonVisibility()
    {
        try
        {
            if (textBitmap == null || isNewText || selectedTab != 0)
            {
                imageUndo.setVisibility(View.GONE);
                imageDone.setVisibility(View.GONE);
            }
            else
            {
                imageUndo.setVisibility(View.VISIBLE);
                imageDone.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "initialize_imagelayout", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Puts the main panel in its starting state, then reopens the recorded tab. This lets a cloned
     * instance come back on the same tab, while 0 or an unknown value stays on the main panel.
     */
    private void initializeTabLayout()
    {
        try
        {
            imageRemove.setVisibility(View.GONE);

            titleText.setText(getResources().getString(R.string.text));
            scrollView.setVisibility(View.VISIBLE);

            updateButtonVisibility();

            updateProgress();

            switch (selectedTab)
            {
                case 0:
                    break;
                case 1:
                    showTextTab();
                    break;
                case 2:
                    showColorTab();
                    break;
                case 3:
                    showPositionTab();
                    break;
                case 4:
                    showAnchorTab();
                    break;
                case 5:
                    showShadowTab();
                    break;
                case 6:
                    showBorderTab();
                    break;
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "initialize_layout", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Shows the progress bar while a render thread is alive, otherwise hides it. Each call
     * replaces any earlier polling, so only one poll chain runs at a time.
     */
    private void updateProgress()
    {
        try
        {
            if (renderThread != null && renderThread.isAlive())
            {
                activity.progressBar.setVisibility(View.VISIBLE);

                if (progressHandler != null)
                    progressHandler.removeCallbacksAndMessages(null);

                progressHandler = new Handler(Looper.getMainLooper());
                // Checks every 1000 ms and reschedules itself until renderThread has ended or is
                // null, then hides the bar.
                progressHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            if (renderThread == null || !renderThread.isAlive())
                                activity.progressBar.setVisibility(View.GONE);
                            else
                                progressHandler.postDelayed(this, 1000);
                        }
                        catch (Exception e)
                        {
                            new ErrorLogger().logError(activity, "ImageEditorText", "run", e.getMessage(), 0, true, activity.lifecycleState);
                        }
                    }
                }, 1000);
            }
            else
                activity.progressBar.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "initialize_progressbarlayout", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Starts over with a new default ColorSettings. Clearing the bitmap, bounds and isNewText
     * hides undo and done, and disables tap hit-testing until the next render lands.
     */
    private void resetTextItem()
    {
        try
        {
            textBitmap = null;
            textItem = new ColorSettings(activity);
            isNewText = true;
            textBounds = null;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "initialize_text", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Stores, per anchor, the offset range that moves the text from just fully off one edge to
     * just fully off the other. Example: a 1000 px wide image with 200 px text centered gives
     * -600..600; offset -600 puts left at 400-600 = -200, so the right edge touches 0. Top-left
     * gives -200..1000, and top-right gives -1000..200.
     */
    private void fitTextToBounds(ColorSettings item, int textWidth, int textHeight, int bitmapWidth, int bitmapHeight)
    {
        try
        {
            if (item != null)
            {
                int minX = 0;
                int maxX = 0;
                int minY = 0;
                int maxY = 0;

                switch (item.getTextAnchor())
                {
                    default: // center-center
                        minX = -(bitmapWidth + textWidth) / 2;
                        maxX = (bitmapWidth + textWidth) / 2;
                        minY = -(bitmapHeight + textHeight) / 2;
                        maxY = (bitmapHeight + textHeight) / 2;
                        break;

                    case 1: // top-left
                        minX = -textWidth;
                        maxX = bitmapWidth;
                        minY = -textHeight;
                        maxY = bitmapHeight;
                        break;
                    case 2: // top-center
                        minX = -(bitmapWidth + textWidth) / 2;
                        maxX = (bitmapWidth + textWidth) / 2;
                        minY = -textHeight;
                        maxY = bitmapHeight;
                        break;
                    case 3: // top-right
                        minX = -bitmapWidth;
                        maxX = textWidth;
                        minY = -textHeight;
                        maxY = bitmapHeight;
                        break;
                    case 4: // center-left
                        minX = -textWidth;
                        maxX = bitmapWidth;
                        minY = -(bitmapHeight + textHeight) / 2;
                        maxY = (bitmapHeight + textHeight) / 2;
                        break;
                    case 5: // center-right
                        minX = -bitmapWidth;
                        maxX = textWidth;
                        minY = -(bitmapHeight + textHeight) / 2;
                        maxY = (bitmapHeight + textHeight) / 2;
                        break;
                    case 6: // bottom-left
                        minX = -textWidth;
                        maxX = bitmapWidth;
                        minY = -bitmapHeight;
                        maxY = textHeight;
                        break;
                    case 7: // bottom-center
                        minX = -(bitmapWidth + textWidth) / 2;
                        maxX = (bitmapWidth + textWidth) / 2;
                        minY = -bitmapHeight;
                        maxY = textHeight;
                        break;
                    case 8: // bottom-right
                        minX = -bitmapWidth;
                        maxX = textWidth;
                        minY = -bitmapHeight;
                        maxY = textHeight;
                        break;
                }

                item.setLeftOffset(minX);
                item.setRightOffset(maxX);
                item.setTopOffset(minY);
                item.setBottomOffset(maxY);
                // A second, anchor-independent range of plus or minus the text size is stored
                // alongside.
                item.setMinX(-textWidth);
                item.setMaxX(textWidth);
                item.setMinY(-textHeight);
                item.setMaxY(textHeight);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "initialize_textxyminmax", e.getMessage(), 0, false, activity.lifecycleState);
        }
    }

    /**
     * Opens a new text dialog each time, dismissing any earlier one. Because the layout is
     * inflated again, textInput and confirmButton are replaced and the confirm listener has to be
     * bound again.
     */
    public void showWriteTextDialog()
    {
        try
        {
            if (writeDialog != null)
                writeDialog.dismiss();

            writeDialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialog).create();

            LayoutInflater factory = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (factory != null)
            {
                View linearLayout = factory.inflate(R.layout.alterdialog_writetext, null);

                ConstraintLayout linearLayoutAlertDialog = linearLayout.findViewById(R.id.linearlayout_writetext);
                textInput = linearLayout.findViewById(R.id.edittext_writetext);
                confirmButton = linearLayout.findViewById(R.id.materialbutton_writetext);

                if (activity.preferences.isDarkMode())
                    linearLayoutAlertDialog.setBackgroundColor(ContextCompat.getColor(activity, R.color.backgroundDark));
                else
                    linearLayoutAlertDialog.setBackgroundColor(ContextCompat.getColor(activity, R.color.background));

                String text = "";

                if(textItem != null)
                    text = textItem.getText();

                // Prefills the current text, with the cursor at its end so typing appends.
                textInput.setText(text);
                textInput.setSelection(text.length(), text.length());

                setConfirmListener();

                writeDialog.setView(linearLayout);

                // The image zoom is reset before the dialog appears.
                activity.imageView.resetZoom();

                writeDialog.show();

                if (writeHandler != null)
                    writeHandler.removeCallbacksAndMessages(null);

                final int SHOW_TIMEOUT = 100;

                writeHandler = new Handler(Looper.getMainLooper());
                // Focus is requested only once the dialog is actually showing, checked every 100
                // ms, since the dialog may not be on screen right after show.
                writeHandler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            if (writeDialog.isShowing())
                                EditTextUtility.focusEditText(activity, textInput);
                            else
                                writeHandler.postDelayed(this, SHOW_TIMEOUT);
                        }
                        catch (Exception e)
                        {
                            new ErrorLogger().logError(activity, "ImageEditorText", "run", e.getMessage(), 0, true, activity.lifecycleState);
                        }
                    }
                }, SHOW_TIMEOUT);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "show_writetextdialog", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Must be called on the main thread, because updateProgress touches views. The previous render
     * is cancelled before renderThread is replaced, so the old worker no longer matches the field
     * and its result is dropped.
     */
    public void applyText(boolean preview)
    {
        try
        {
            ThreadHelper.cancelThread(activity, renderThread, actionHandler, null);

            renderThread = new Thread(createRenderTask(preview, textItem));
            renderThread.start();

            updateProgress();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "add_text", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Makes a new instance that shares the bitmap, item, thread, dialog and views, and gets its
     * own copies of the cached tab fragments. If cloning a fragment throws, the originals are
     * shared instead. The copy's activity is null until it is attached.
     */
    @Override
    public ImageEditorTextFragment2 clone()
    {
        try
        {
            ImageEditorTextFragment clonedTextfragment = null;
            if(textFragment != null)
                clonedTextfragment = textFragment.clone();

            TextColorTabFragment clonedColorfragment = null;
            if(colorFragment != null)
                clonedColorfragment = colorFragment.clone();

            TextPositionTab clonedPositionfragment = null;
            if(positionFragment != null)
                clonedPositionfragment = positionFragment.clone();

            PositionTabFragment clonedShadowfragment = null;
            if(shadowFragment != null)
                clonedShadowfragment = shadowFragment.clone();

            TextBorderFragment clonedBorderfragment = null;
            if(borderFragment != null)
                clonedBorderfragment = borderFragment.clone();

            return new ImageEditorTextFragment2(textBitmap, textItem, isNewText, textBounds, renderThread, writeDialog, textInput, confirmButton, clonedTextfragment, clonedColorfragment, clonedPositionfragment, clonedShadowfragment, clonedBorderfragment, selectedTab);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "clone", e.getMessage(), 0, true, activity.lifecycleState);
            return new ImageEditorTextFragment2(textBitmap, textItem, isNewText, textBounds, renderThread, writeDialog, textInput, confirmButton, textFragment, colorFragment, positionFragment, shadowFragment, borderFragment, selectedTab);
        }
    }

    /**
     * Stops the current render and hides the progress bar. It then drops pending dialog-focus and
     * progress callbacks, so none runs after teardown.
     */
    public void destroy()
    {
        try
        {
            ThreadHelper.cancelThread(activity, renderThread, actionHandler, null);
            renderThread = null;
            updateProgress();

            if (writeHandler != null)
            {
                writeHandler.removeCallbacksAndMessages(null);
                writeHandler = null;
            }

            if (progressHandler != null)
            {
                progressHandler.removeCallbacksAndMessages(null);
                progressHandler = null;
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "destroy", e.getMessage(), 2, true, activity.lifecycleState);
        }
    }

    /**
     * The host must be an ImageEditorActivity. A failed cast is caught and logged, and activity
     * then stays null.
     */
    @Override
    public void onAttach(Context context)
    {
        try
        {
            activity = (ImageEditorActivity) context;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "onAttach", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onAttach(context);
    }

    /**
     * Back first closes an open tab and returns to the main panel. Only from the main panel does
     * it stop rendering, restore the unedited image and hand the layout back to the activity,
     * without committing any text.
     */
    public void executeBack()
    {
        try
        {
            if (selectedTab != 0)
                removeTabFragments();
            else
            {
                ThreadHelper.cancelThread(activity, renderThread, actionHandler, null);
                renderThread = null;

                if (activity.scaledBitmap != null)
                    activity.imageView.setImageBitmap(activity.scaledBitmap);

                updateProgress();

                activity.initializeLayout(false, null);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "execute_back", e.getMessage(), 2, true, activity.lifecycleState);
        }
    }

    /**
     * Maps a tap from view coordinates into bitmap pixels through the inverse of the image view's
     * matrix. It opens the dialog only when the tap falls inside the last rendered text bounds.
     */
    public void handleImageClick(float x, float y)
    {
        try
        {
            Matrix invertMatrix = new Matrix();
            float[] points = new float[]{x, y};
            activity.imageView.getImageMatrix().invert(invertMatrix);
            invertMatrix.mapPoints(points);

            if (textBounds != null)
            {
                if (textBounds.contains(points[0], points[1]))
                    showWriteTextDialog();
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "execute_imageviewclick", e.getMessage(), 2, true, activity.lifecycleState);
        }
    }

    /**
     * The order matters: bindViews must fill the view fields before initializeTabLayout and
     * bindClickListeners use them. Any failure is logged, and the method then returns null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            View rootView = inflater.inflate(R.layout.image_editor_text_activity, container, false);

            bindViews(rootView);

            initializeTabLayout();

            bindClickListeners();

            return rootView;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorText", "onCreateView", e.getMessage(), 0, true, activity.lifecycleState);
        }

        return null;
    }
}

package com.garmera.creative.frame;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.homescreen.HomescreenUploadActivity;
import com.ortiz.touchview.TouchImageView;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

import ads.AdsManager;
import app.core.BinaryUtility;
import app.core.BitmapUtility;
import app.core.ColorPicker;
import app.core.DisplaySize;
import app.core.EditTextUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FrameSettings;
import app.core.NavigationDrawerController;
import app.core.PaletteUtility;
import app.core.PermissionUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;
import font.FontItem;
import app.frame.FrameBackgroundFragment;
import app.frame.FrameBottomFragment;
import app.frame.FrameFragment;
import app.frame.FrameShadowFragment;
import app.frame.FrameTextFragment;
import app.frame.NotchFragment;
import app.notification3.NotificationData;
import app.notification3.NotificationUtility;
import app.purchase.Premium;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.session.SignInManager;
import app.settings.ColorSettings;
import threads.ThreadHelper;
import analytics.ScreenTracker;

public class FrameActivity extends AppCompatActivity {

    /**
     * Premium status checked by initializeSaveFrame; a premium user saves at once and never sees
     * the rewarded-ad dialog.
     */
    private Premium subscription;
    /**
     * Created first in initializeVar and resumed, paused and destroyed along with the activity;
     * its rewarded listener, set in initializeClick, consumes the reward and starts saveFrame.
     */
    private AdsManager adManager;
    private SignInManager signInManager;
    /**
     * Read by showWriteTextDialog for the dark-mode background and by openSaveFrameIntent for the
     * save-notification switch; also handed to progressDialog when it is built.
     */
    SettingsPreferences settings;
    private NotificationUtility notificationHelper;
    NavigationDrawerController navigationDrawer;
    /**
     * Shown by saveFrame while the save worker runs and dismissed by saveHandler whatever the
     * outcome.
     */
    private ProgressDialog progressDialog;

    /**
     * Set to 0 by onStart and onResume, to 1 by onPause and onStop, and to 2 by onDestroy. Every
     * toast and dialog here is shown only after BinaryUtility.isZeroOrOne accepts this value.
     */
    public int lifecycleState;
    /**
     * Action of the previous touch event. The touch listener counts a tap only when ACTION_UP
     * comes straight after ACTION_DOWN, so a drag with ACTION_MOVE events in between does not open
     * the text dialog.
     */
    private int lastTouchAction;

    /**
     * Live settings edited through the fragments. initializeFrame hands render workers the result
     * of cloneFrame rather than this object, so a worker does not read values that the user is
     * still changing.
     */
    public FrameSettings frameSettings;
    /**
     * Set by initializeScreenshot to two thirds of a tenth of the photo's shorter side, and used
     * there as the middle of the notch size range.
     */
    public int defaultNotchSize;
    /**
     * Final composite shown in imageView and written to disk by runSaveFrame. While it is null the
     * menu shows only the add action and checkBitmapFrame keeps the editor fragments closed.
     */
    Bitmap resultBitmap;
    /**
     * The picked photo. initializeScreenshot may replace it with a scaled copy, and every render
     * starts from a fresh copy of it.
     */
    private Bitmap sourceBitmap;
    /**
     * Layer caches from the last completed render: backgroundBitmap is the framed photo (corners,
     * border, notch), baseBitmap the square background, shadowBitmap the shadow and textBitmap the
     * text. initializeFrame passes copies of them to the worker, which keeps every cached layer
     * except the ones the draw code asks it to rebuild.
     */
    private Bitmap backgroundBitmap;
    private Bitmap baseBitmap;
    private Bitmap shadowBitmap;
    /**
     * A non-null text layer is what lets a tap inside textBounds open the text dialog.
     */
    public Bitmap textBitmap;
    /**
     * Size of the outline bitmap, or of the text bitmap when there is no outline, from the last
     * drawTextLayer call. renderHandler uses it to set the text offset limits.
     */
    private int textWidth;
    private int textHeight;
    /**
     * Copy of the text layer taken by initializeTextUndo before a text change; it is taken only
     * while this is null, so repeated edits keep the first copy.
     */
    public ColorSettings textUndo;
    /**
     * True on a fresh start; renderHandler sets it false after a text render (draw code 4) that
     * produced a text layer.
     */
    public boolean textVisible;
    /**
     * Rectangle of the drawn text in composite-bitmap pixels, set by drawTextLayer and hit-tested
     * by the touch listener after the touch point is mapped into the same space.
     */
    public RectF textBounds;

    public ColorPicker colorPicker;
    /**
     * MediaStore entry written by the last save. For upload and share it is only a temporary copy,
     * and deleteUploadShareFrame removes it on the next menu action or in onDestroy.
     */
    private Uri savedUri;
    /**
     * File-system path that deleteUploadShareFrame removes together with the upload or share copy;
     * it is cleared to an empty string afterwards.
     */
    private String filePath;
    /**
     * Unique file name chosen by runSaveFrame, also used as the title of the save notification.
     */
    private String displayName;
    /**
     * Drawable that imageView already showed, kept by initializeVar on the restore path so
     * initializeLayout can show it again without waiting for a render.
     */
    private Drawable previewDrawable;

    /**
     * Which screen fills framelayout_frame: 0 none yet, 1 bottom menu, 2 background, 3 frame, 4
     * shadow, 5 notch, 6 text. The menu appears only for 0 and 1, and executeBack forwards only
     * for 2 to 6.
     */
    int fragmentType;

    /**
     * The newest render worker. A worker compares itself with this field when it reports back, so
     * the result of a worker that a newer one has replaced is ignored.
     */
    private Thread renderThread;
    private Thread saveThread;

    /**
     * Chosen in onOptionsItemSelected: 1 save to the gallery, 2 send to the upload screen, 3
     * share. saveHandler and openSaveFrameIntent branch on it after the save completes.
     */
    private int shareAction;

    private MaterialCardView cardView;
    private TouchImageView imageView;
    private ProgressBar progressBar;

    /**
     * Current write-text dialog; showWriteTextDialog dismisses any earlier one before building a
     * new one.
     */
    private AlertDialog textDialog;
    /**
     * textHandler polls every 100 ms until the text dialog is showing and then focuses its field.
     * progressHandler polls the render worker every second to hide the progress bar. onDestroy
     * clears both.
     */
    private Handler textHandler;
    private Handler progressHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);
            // initializeVar and initializeLayout get false, which selects the fresh-start path
            // that creates every helper and shows the bottom fragment. initializeClick runs last
            // because it uses adManager and imageView, which initializeVar creates.
            ThemeUtility.setTheme(this, R.layout.frame_activity_drawer);
            initializeVar(false);
            initializeLayout(false, null);
            initializeClick();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "FrameActivity", "onCreate", e.getMessage(), 0, true, lifecycleState);
        }

    }

    public void surtic() {

    }

    /**
     * Picks up the flow that asked for the permission once the user answers it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {

            // A granted write permission continues the save with the shareAction chosen before the
            // request. A granted read permission reopens the picker. A denial, or any other
            // request code, does nothing.
            if (requestCode == getResources().getInteger(R.integer.requestcode_writestorage) && PermissionUtility.canWriteStorage(this)) {

                initializeSaveFrame();

            } else if (requestCode == getResources().getInteger(R.integer.requestcode_readimages) && PermissionUtility.canReadImages(this)) {

                openImagePicker();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "FrameActivity", "onRequestPermissionsResult", e.getMessage(), 0, true, lifecycleState);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {

            // Editor fragments (types 2 to 6) get no toolbar actions; the template menu is only
            // inflated on the start and bottom screens.
            if (fragmentType == 0 || fragmentType == 1) {

                getMenuInflater().inflate(R.menu.toolbar_template, menu);

                // Visibility follows resultBitmap. Before any render only action_add shows; after
                // one, add is hidden and save, upload and share appear. Other menu items keep
                // their default visibility.
                for (int i = 0; i < menu.size(); i++) {

                    if (menu.getItem(i).getItemId() == R.id.action_add) {

                        menu.getItem(i).setVisible(resultBitmap == null);

                    } else if (menu.getItem(i).getItemId() == R.id.action_save || menu.getItem(i).getItemId() == R.id.action_upload || menu.getItem(i).getItemId() == R.id.action_share) {

                        menu.getItem(i).setVisible(resultBitmap != null);

                    }

                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "onCreateOptionsMenu", e.getMessage(), 0, true, lifecycleState);
        }

        // Always true so the menu is displayed even when nothing was inflated for an editor
        // fragment.
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {

            if (item.getItemId() == R.id.action_add) {

                openImagePicker();

            } else if (item.getItemId() == R.id.action_save || item.getItemId() == R.id.action_upload || item.getItemId() == R.id.action_share) {

                // The save-type actions are hidden while resultBitmap is null, so this check only
                // guards against a stale menu.
                if (resultBitmap != null) {

                    // The chosen action is stored before saving because the save worker reports
                    // back later and saveHandler and openSaveFrameIntent branch on it.
                    if (item.getItemId() == R.id.action_save) {

                        shareAction = 1;

                    } else if (item.getItemId() == R.id.action_upload) {

                        shareAction = 2;

                    } else if (item.getItemId() == R.id.action_share) {

                        shareAction = 3;

                    }

                    // Runs after shareAction is set. It removes the previous MediaStore copy only
                    // when the new action is upload (2) or share (3).
                    deleteUploadShareFrame();

                    // Without write permission the save waits for onRequestPermissionsResult,
                    // which calls initializeSaveFrame once the request comes back granted.
                    if (PermissionUtility.canWriteStorage(this)) {

                        initializeSaveFrame();

                    } else {

                        if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                            Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                        }
                        PermissionUtility.requestWriteStorage(this);

                    }

                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "onOptionsItemSelected", e.getMessage(), 2, true, lifecycleState);
        }

        // The superclass still handles items not matched above, such as the home button.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onStart() {

        try {

            // 0 marks the activity as visible, so the state check accepts toasts again.
            lifecycleState = 0;

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "onStart", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStart();

    }

    @Override
    public void onStop() {

        try {

            // 1 marks the activity as stopped; the state value is still 0 or 1, not 2.
            lifecycleState = 1;

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "onStop", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStop();

    }

    @Override
    public void onResume() {

        try {

            // Resuming the ad manager and drawer here, and pausing them in onPause, keeps their
            // work tied to the foreground.
            lifecycleState = 0;
            adManager.resume();
            navigationDrawer.resume();

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "onResume", e.getMessage(), 0, true, lifecycleState);
        }

        super.onResume();

    }

    @Override
    public void onDestroy() {

        try {

            // Set to 2 before cleanup, so every error logged below carries the destroyed state.
            lifecycleState = 2;
            // Both workers are stopped together with their handlers, so no result arrives after
            // destruction.
            ThreadHelper.stopThread(this, renderThread, renderHandler, null);
            ThreadHelper.stopThread(this, saveThread, saveHandler, null);
            // Any temporary upload or share copy still in MediaStore is removed as the screen
            // closes.
            deleteUploadShareFrame();

            // Removing pending callbacks ends the focus and progress polling runnables, which
            // would otherwise reschedule themselves and touch views after destruction.
            if (textHandler != null) {
                textHandler.removeCallbacksAndMessages(null);
                textHandler = null;
            }

            if (progressHandler != null) {
                progressHandler.removeCallbacksAndMessages(null);
                progressHandler = null;
            }

            // Helpers created by initializeVar are released last. An exception here is logged, and
            // super.onDestroy still runs.
            signInManager.destroy();
            notificationHelper.destroy();
            adManager.destroy();
            navigationDrawer.destroy();

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "onDestroy", e.getMessage(), 0, true, lifecycleState);
        }

        super.onDestroy();

    }

    @Override
    public void onPause() {

        try {

            lifecycleState = 1;
            adManager.pause();
            navigationDrawer.pause();

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "onPause", e.getMessage(), 0, true, lifecycleState);
        }

        super.onPause();

    }

    /**
     * Gate for opening an editor fragment: returns true only when a composite exists; otherwise it
     * shows the error toast (if the state allows) and returns false.
     */
    private boolean checkBitmapFrame() {

        boolean r = false;

        try {

            if (resultBitmap == null) {

                if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                    Toast.makeText(this, getResources().getString(R.string.screenshoterror_template), Toast.LENGTH_SHORT).show();
                }

            } else {

                r = true;

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "check_bitmapframe", e.getMessage(), 0, true, lifecycleState);
        }

        return r;

    }

    /**
     * Removes the temporary copy made for upload or share. A plain save (shareAction 1) keeps its
     * file.
     */
    private void deleteUploadShareFrame() {

        try {

            // The MediaStore row is deleted through the content resolver and the Uri cleared, so a
            // second call does nothing.
            if (savedUri != null && (shareAction == 2 || shareAction == 3)) {

                getContentResolver().delete(savedUri, null, null);
                savedUri = null;

            }

            // The path branch deletes the file if it exists, asks the media scanner to rescan that
            // path and then resets filePath to an empty string, which the isEmpty check treats as
            // nothing to do.
            if (filePath != null && !filePath.isEmpty() && (shareAction == 2 || shareAction == 3)) {

                File file = new File(filePath);

                if (file.exists()) {
                    file.delete();
                }

                MediaScannerConnection.scanFile(this, new String[] {new File(filePath).toString()}, null,null);
                filePath = "";

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "delete_uploadshareframe", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Makes a width by width square filled with the gradient. It is used as the base layer when no
     * background image is set. For a background size of 2400 it returns a 2400×2400 bitmap, or
     * null when creation fails.
     */
    private Bitmap drawBackgroundColor(int width, int gradient, int color1, int color2) {

        Bitmap bitmap = null;

        try {

            bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = BitmapUtility.getHighQualityPaint(this);
            // applyGradient configures the paint for the full bitmap size, so the drawRect below
            // covers the whole square with it.
            BitmapUtility.applyGradient(this, paint, bitmap.getWidth(), bitmap.getHeight(), gradient, color1, color2);
            canvas.drawRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);

        } catch (Exception e) {
            bitmap = null;
            new ErrorLogger().logError(this,"FrameActivity", "draw_backgroundcolor", e.getMessage(), 2, false, lifecycleState);
        }

        return bitmap;

    }

    /**
     * Loads the background image, optionally blurs it and flattens it onto black. It returns null
     * when uri is null, the load fails or the blur fails.
     */
    private Bitmap drawBackgroundImage(Uri uri, int size, boolean blur, int blurRadius, int blurScale) {

        Bitmap bitmap = null;

        try {

            if (uri != null) {

                // Glide's submit(...).get() blocks until the image is ready, so this method is
                // only used from the render worker. The disk cache is skipped and no
                // transformation is applied to the requested size×size target.
                bitmap = Glide.with(this).asBitmap().load(uri).diskCacheStrategy(DiskCacheStrategy.NONE).dontTransform().submit(size, size).get();

                if (bitmap != null) {

                    if (blur) {
                        // drawBlur can return null, which the next check turns into a null result
                        // for this method.
                        bitmap = drawBlur(bitmap, blurRadius, blurScale);
                    }

                    // Drawing onto a black-filled bitmap gives transparent parts of the image a
                    // black background in the base layer.
                    if (bitmap != null) {

                        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(output);
                        Paint paint = BitmapUtility.getHighQualityPaint(this);
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(bitmap, 0, 0, paint);
                        bitmap = output;

                    }

                }

            }

        } catch (Exception e) {
            bitmap = null;
            new ErrorLogger().logError(this,"FrameActivity", "draw_backgroundimage", e.getMessage(), 2, false, lifecycleState);
        }

        return bitmap;

    }

    /**
     * Blurs a bitmap by shrinking it, running RenderScript's ScriptIntrinsicBlur on the small copy
     * and scaling it back up. It returns a new bitmap the size of the input, or null when the
     * input is null or any step throws.
     */
    private Bitmap drawBlur(Bitmap bitmap, int radius, int scale) {

        if (bitmap != null) {

            try {

                // The scale divides both sides: a 1000×800 input with scale 4 is blurred at
                // 250×200, so the same radius covers four times as many original pixels and the
                // blur costs less. A scale of 0 throws ArithmeticException, which is caught,
                // logged and turned into null.
                Bitmap bitmapScale = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() / scale), (bitmap.getHeight() / scale), true);
                // A mutable ARGB_8888 copy serves as the output allocation's backing bitmap; the
                // blurred pixels are copied back into it.
                Bitmap bitmapBlur = bitmapScale.copy(Bitmap.Config.ARGB_8888, true);
                // The RenderScript context is destroyed in finally, so it is released even when
                // the blur throws.
                RenderScript rs = RenderScript.create(this);
                try {
                    ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                    Allocation tmpIn = Allocation.createFromBitmap(rs, bitmapScale);
                    Allocation tmpOut = Allocation.createFromBitmap(rs, bitmapBlur);
                    // ScriptIntrinsicBlur accepts radii greater than 0 and up to 25; anything else
                    // throws here and the method returns null.
                    theIntrinsic.setRadius(radius);
                    theIntrinsic.setInput(tmpIn);
                    theIntrinsic.forEach(tmpOut);
                    tmpOut.copyTo(bitmapBlur);
                    tmpIn.destroy();
                    tmpOut.destroy();
                    theIntrinsic.destroy();
                } finally {
                    rs.destroy();
                }

                // Scaling back to the input's exact width and height lets callers draw the result
                // at 0,0 over a canvas of the original size.
                return Bitmap.createScaledBitmap(bitmapBlur, bitmap.getWidth(), bitmap.getHeight(), true);

            } catch (Exception e) {
                new ErrorLogger().logError(this,"FrameActivity", "draw_blur", e.getMessage(), 2, false, lifecycleState);
                return null;
            }

        }

        return null;

    }

    /**
     * Grows the bitmap by width on every side and draws a rounded stroke of the border color under
     * it. For a 756×1680 photo with width 25 it returns 806×1730. A null input, or a failure,
     * gives null.
     */
    private Bitmap drawBorder(int width, Bitmap bitmap, int color, int cornerRadius) {

        if (bitmap != null) {

            try {

                Bitmap output = Bitmap.createBitmap(bitmap.getWidth() + (width * 2), bitmap.getHeight() + (width * 2), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                Paint paint = BitmapUtility.getHighQualityPaint(this);
                paint.setColor(color);
                paint.setStyle(Paint.Style.STROKE);
                // The stroke is 2×width wide and centred width pixels in, so it spans from the
                // bitmap edge to 2×width inward. The photo drawn at offset width covers the inner
                // half, leaving a width-pixel ring visible around the photo and in its rounded
                // corners.
                paint.setStrokeWidth(width * 2);
                canvas.drawRoundRect(new RectF(paint.getStrokeWidth() / 2, paint.getStrokeWidth() / 2, output.getWidth() - (paint.getStrokeWidth() / 2), output.getHeight() - (paint.getStrokeWidth() / 2)), cornerRadius, cornerRadius, paint);
                // The photo is drawn with its own paint because the stroke paint above carries the
                // border color and STROKE style.
                canvas.drawBitmap(bitmap, (paint.getStrokeWidth() / 2), (paint.getStrokeWidth() / 2), BitmapUtility.getHighQualityPaint(this));

                return output;

            } catch (Exception e) {
                new ErrorLogger().logError(this,"FrameActivity", "draw_border", e.getMessage(), 2, false, lifecycleState);
            }

        }

        return null;

    }

    /**
     * Draws a rounded rectangle of width×height filled with the shadow gradient, as the shape that
     * drawFrameShadowBlur later blurs.
     */
    private Bitmap drawFrameShadow(int offsetXY, int width, int height, int gradient, int color1, int color2, int cornerRadius) {

        Bitmap bitmap = null;

        try {

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = BitmapUtility.getHighQualityPaint(this);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // With FILL_AND_STROKE and a stroke of 2×offsetXY, the rectangle inset by offsetXY
            // grows back out to the bitmap edges. The corners follow cornerRadius plus the
            // stroke's rounding.
            paint.setStrokeWidth(offsetXY * 2);
            BitmapUtility.applyGradient(this, paint, bitmap.getWidth(), bitmap.getHeight(), gradient, color1, color2);
            canvas.drawRoundRect(new RectF(paint.getStrokeWidth() / 2, paint.getStrokeWidth() / 2, bitmap.getWidth() - (paint.getStrokeWidth() / 2), bitmap.getHeight() - (paint.getStrokeWidth() / 2)), cornerRadius, cornerRadius, paint);

        } catch (Exception e) {
            bitmap = null;
            new ErrorLogger().logError(this,"FrameActivity", "draw_frameshadow", e.getMessage(), 2, false, lifecycleState);
        }

        return bitmap;

    }

    /**
     * Places the frame-shaped shadow in a canvas the size of the base layer, centred and moved by
     * offsetX and offsetY, then blurs the whole canvas. The returned bitmap is the blurred copy at
     * canvas size, so runInitializeFrame can draw it at 0,0.
     */
    private Bitmap drawFrameShadowBlur(int offsetXY, int width, int height, int gradient, int color1, int color2, int cornerRadius, int canvasWidth, int canvasHeight, int offsetX, int offsetY, int blurRadius, int blurScale) {

        try {

            Bitmap bitmap = drawFrameShadow(offsetXY, width, height, gradient, color1, color2, cornerRadius);

            if (bitmap != null) {

                Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                Paint paint = BitmapUtility.getHighQualityPaint(this);
                // Centring uses the same formula runInitializeFrame uses for the framed photo.
                // With offsets of 0 the shadow sits exactly under the photo; a shadow offset of
                // 40,40 shifts it 40 px right and down.
                canvas.drawBitmap(bitmap, ((float) (output.getWidth() - bitmap.getWidth()) / 2) + offsetX, ((float) (output.getHeight() - bitmap.getHeight()) / 2) + offsetY, paint);
                // Blurring the canvas rather than the shape lets the blur spread beyond the
                // shape's own edges without clipping.
                bitmap = drawBlur(output, blurRadius, blurScale);

                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                }

                return bitmap;

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "draw_frameshadowblur", e.getMessage(), 2, false, lifecycleState);
        }

        return null;

    }

    /**
     * Builds the long shadow in a width×height canvas (the base layer) for a width2×height2 framed
     * photo centred in it. It then recolors everything drawn with the shadow gradient. A negative
     * angle is read as counted the other way, so -90 behaves as 270.
     */
    private Bitmap drawFrameShadowLong(int width, int height, int width2, int height2, int angle, int gradient, int color1, int color2, int offsetXY, int cornerRadius) {

        Bitmap bitmap = null;

        try {

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = BitmapUtility.getHighQualityPaint(this);

            // left and top are where the framed photo sits, matching the centring in
            // runInitializeFrame. For a 2400 square base and an 806×1730 photo they are 797 and
            // 335.
            float left = ((float) (bitmap.getWidth() - width2) / 2);
            float top = ((float) (bitmap.getHeight() - height2) / 2);

            angle = angle < 0 ? 360 - Math.abs(angle) : angle;

            // Angles are clockwise from pointing right in screen coordinates. The four axis angles
            // fill one rectangle from the photo's centre to the canvas edge: with the numbers
            // above, angle 0 fills 1200,335 to 2400,2065. The photo drawn over it later hides the
            // part inside the photo.
            switch (angle) {
                case 0, 360 -> canvas.drawRect(new RectF(left + ((float) width2 / 2), top, width, height2 + top), paint);
                case 90 -> canvas.drawRect(new RectF(left, top + ((float) height2 / 2), width2 + left, height), paint);
                case 180 -> canvas.drawRect(new RectF(0, top, left + ((float) width2 / 2), height2 + top), paint);
                case 270 -> canvas.drawRect(new RectF(left, 0, width2 + left, top + ((float) height2 / 2)), paint);
                default -> {

                    // Each step moves (sin(90°−angle), cos(90°−angle)), which is (cos angle, sin
                    // angle): one pixel per step along the shadow direction, for example (0.707,
                    // 0.707) at 45°.
                    float angleRadians = (float) Math.toRadians(90 - angle);
                    // The rectangle starts inset by offsetXY and is drawn with a 2×offsetXY
                    // stroke, so each stamp covers the photo's full width2×height2 area with
                    // rounded corners.
                    float offsetX = left + offsetXY;
                    float offsetY = top + offsetXY;
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setStrokeWidth(offsetXY * 2);

                    // Stamps a rounded rectangle at every step until it has fully left the canvas.
                    // The union of the stamps forms the streak.
                    while (true) {

                        offsetX = (float) (offsetX + Math.sin(angleRadians));
                        offsetY = (float) (offsetY + Math.cos(angleRadians));
                        float offsetXWidth = offsetX + width2 - paint.getStrokeWidth();
                        float offsetYHeight = offsetY + height2 - paint.getStrokeWidth();

                        // Stops when both the left and right edges lie outside the canvas
                        // horizontally, or, below, when both the top and bottom edges lie outside
                        // it vertically. An angle that moves one axis only still ends once that
                        // axis runs out.
                        if (((int) offsetX < 0 || (int) offsetX > bitmap.getWidth()) && ((int) offsetXWidth < 0 || (int) offsetXWidth > bitmap.getWidth())) {
                            break;
                        }

                        if (((int) offsetY < 0 || (int) offsetY > bitmap.getHeight()) && ((int) offsetYHeight < 0 || (int) offsetYHeight > bitmap.getHeight())) {
                            break;
                        }

                        // The paint color here is irrelevant because only the coverage counts; the
                        // SRC_IN pass below replaces the color.
                        canvas.drawRoundRect(new RectF(offsetX, offsetY, offsetXWidth, offsetYHeight), cornerRadius, cornerRadius, paint);

                    }

                }
            }

            paint = BitmapUtility.getHighQualityPaint(this);
            // SRC_IN keeps the gradient only where the stamps or rectangles were drawn, so the
            // whole shadow takes the gradient colors, and the canvas stays transparent elsewhere.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            BitmapUtility.applyGradient(this, paint, width, height, gradient, color1, color2);
            canvas.drawRect(0, 0, width, height, paint);

        } catch (Exception e) {
            bitmap = null;
            new ErrorLogger().logError(this,"FrameActivity", "draw_frameshadowlong", e.getMessage(), 2, false, lifecycleState);
        }

        return bitmap;

    }

    /**
     * Draws a notch shape of type 1 to 4, tinted with color, over a copy of bitmap. Any other type
     * yields no shape and returns null, which runInitializeFrame treats as a failed render. Types
     * 3 and 4 ignore offsetY and sit directly on the top border.
     */
    private Bitmap drawNotch(Bitmap bitmap, int offsetX, int offsetY, int type, int size, int borderWidth, int color) {

        if (bitmap != null) {

            try {

                // Works on a new bitmap, so the caller's bitmap is never drawn on.
                Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                Paint paint = BitmapUtility.getHighQualityPaint(this);
                Bitmap shape = null;

                switch (type) {
                    case 1 -> shape = getBitmapDrawable(R.drawable.frame_notch_rounded);
                    case 2 -> shape = getBitmapDrawable(R.drawable.frame_notch_oval);
                    case 3 -> {
                        shape = getBitmapDrawable(R.drawable.frame_notch_drop);
                        // Drop and square shapes take offsetY 0, so y reduces to borderWidth and
                        // they sit on the inner edge of the top border.
                        offsetY = 0;
                    }
                    case 4 -> {
                        shape = getBitmapDrawable(R.drawable.frame_notch_square);
                        offsetY = 0;
                    }
                }

                if (shape != null) {

                    int shapeWidth;
                    int shapeHeight;
                    canvas.drawBitmap(bitmap, 0, 0, paint);

                    // The shape keeps its aspect ratio with its shorter side equal to size. A
                    // 200×100 shape at size 50 gives 100×50; a 100×200 shape at size 50 gives
                    // 50×100.
                    if (shape.getWidth() > shape.getHeight()) {

                        double imagePercent = ((double) size * 100) / shape.getHeight();
                        shapeWidth = (int) ((shape.getWidth() * imagePercent) / 100);
                        shapeHeight = size;

                    } else {

                        shapeWidth = size;
                        shapeHeight = (int) ((shape.getHeight() * (((double) size * 100) / shape.getWidth())) / 100);

                    }

                    shape = Bitmap.createScaledBitmap(shape, shapeWidth, shapeHeight, true);
                    // The shape is centred plus offsetX, then clamped so it never covers the left
                    // or right border. y is at least borderWidth, which only matters when
                    // offsetY is negative.
                    int x = ((output.getWidth() - shape.getWidth()) / 2) + offsetX;
                    int y = offsetY + borderWidth;

                    if (x < borderWidth) {
                        x = borderWidth;
                    } else if (x > (output.getWidth() - shape.getWidth() - borderWidth)) {
                        x = output.getWidth() - shape.getWidth() - borderWidth;
                    }

                    // y is never above the border. With a positive offsetY the shape moves down
                    // inside the photo, and nothing limits how far.
                    if (y < borderWidth) {
                        y = borderWidth;
                    }

                    // SRC_ATOP keeps the shape's alpha and replaces its color with the border
                    // color, so the notch matches the border.
                    paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                    canvas.drawBitmap(shape, x, y, paint);
                    return output;

                }

            } catch (Exception e) {
                new ErrorLogger().logError(this,"FrameActivity", "draw_notch", e.getMessage(), 2, false, lifecycleState);
            }

        }

        return null;

    }

    /**
     * Renders text, as fill or as outline stroke, into a bitmap sized from the font metrics, then
     * applies the layer's matrix. It returns null when text, font or matrix is null, or when any
     * step throws.
     */
    private Bitmap drawText(int width, int height, String text, FontItem font, int textSize, int textAlign, int gradient, int color1, int color2, boolean textInvert, int outlineWidth, boolean textOutline, Matrix matrix) {

        Bitmap bitmap = null;

        if (text != null && font != null && matrix != null) {

            try {

                // The font size is a percentage of the larger canvas side, and the outline a
                // percentage of the font size. For a 2400×2400 canvas, textSize 10 gives 240 px,
                // and outlineWidth 10 then gives a 24 px outline.
                int fontSize = (Math.max(width, height) * textSize) / 100;
                int outline = (fontSize * outlineWidth) / 100;
                Paint paint = BitmapUtility.getHighQualityPaint(this);
                paint.setTextSize(fontSize);

                if (textOutline) {
                    // The outline pass draws stroked glyphs only. The fill pass keeps the paint's
                    // default style and is recolored by the gradient below.
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(outline);
                }

                // Finds the longest line by character count, and whether every line equals the
                // first while ignoring case. Once a line differs, textEqual stays false, because
                // the check runs only while it is still true.
                String[] textLines = text.split("\n");
                String textLine = textLines[0];
                boolean textEqual = true;

                for (int i = 1; i < textLines.length; i++) {

                    if (i == 1 || textEqual) {
                        textEqual = textLine.equalsIgnoreCase(textLines[i]);
                    }

                    if (textLines[i].length() > textLine.length()) {
                        textLine = textLines[i];
                    }

                }

                // Alignment only matters for several distinct lines: 1 left, 0 centre, 2 right. A
                // single line, or identical lines, is always centred.
                if (textLines.length > 1 && !textEqual) {

                    switch (textAlign) {
                        case 1 -> paint.setTextAlign(Paint.Align.LEFT);
                        case 0 -> paint.setTextAlign(Paint.Align.CENTER);
                        case 2 -> paint.setTextAlign(Paint.Align.RIGHT);
                    }

                } else {

                    paint.setTextAlign(Paint.Align.CENTER);

                }

                Typeface typeface;
                // Font sources: a file path, the platform default (the paint keeps its typeface),
                // or an app font resource.
                if (font.isFromFile()) {

                    typeface = Typeface.createFromFile(font.getFilePath());

                } else if (font.isSystemDefault()) {

                    typeface = null;

                } else {

                    typeface = ResourcesCompat.getFont(this, font.getResourceId());

                }

                if (typeface != null) {
                    paint.setTypeface(typeface);
                }

                Rect bounds = new Rect();
                // Bounds are measured over the whole string in one run, so their height is used
                // below as the height of one line.
                paint.getTextBounds(text, 0, text.length(), bounds);

                // Average glyph width of the longest line. Multiplying it back by that line's
                // length gives its measured width, truncated to an int.
                int maxTextWidth = (int) (paint.measureText(textLine) / textLine.length());
                int maxTextHeight = bounds.height();

                // The smaller of the average glyph width and the line height becomes the padding.
                // Half the outline is added on each side so a stroke is not clipped at the edges.
                int diffTextWidthHeight = Math.min(maxTextWidth, maxTextHeight);
                int bitmapOutline = outline / 2;
                int maxWidth = (maxTextWidth * textLine.length()) + (diffTextWidthHeight * 2) + (bitmapOutline * 2);
                int maxHeight = (maxTextHeight * textLines.length) + (diffTextWidthHeight * textLines.length) + diffTextWidthHeight + (bitmapOutline * 2);

                bitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                int textX;

                // Anchor x for the alignment chosen above. Centre uses half the width; left and
                // right sit one padding plus the half-outline from the edge. Any other align code
                // falls back to x 0.
                if (textLines.length > 1 && !textEqual) {

                    switch (textAlign) {
                        case 0 -> textX = (int) ((float) bitmap.getWidth() / 2);
                        case 1 -> textX = diffTextWidthHeight + bitmapOutline;
                        case 2 -> textX = bitmap.getWidth() - diffTextWidthHeight - bitmapOutline;
                        default -> textX = 0;
                    }

                } else {

                    textX = (int) ((float) bitmap.getWidth() / 2);

                }

                int textY = 0;

                paint.setColor(color1);

                for (String line : textLines) {
                    // The y passed to drawText is a baseline. Each line advances by line height,
                    // padding and half-outline, so with the numbers above the baselines are at 312
                    // and 624.
                    textY += maxTextHeight + diffTextWidthHeight + bitmapOutline;
                    canvas.drawText(line, textX, textY, paint);
                }

                // The fill pass is recolored with the gradient. The outline pass keeps its single
                // color, which drawTextLayer passes as both colors.
                if (!textOutline) {

                    BitmapUtility.applyGradient(this, paint, maxWidth, maxHeight, gradient, color1, color2);

                    if (textInvert) {
                        // SRC_IN keeps the gradient only inside the glyphs. SRC_OUT fills the
                        // whole bitmap with the gradient except where glyphs were, which gives
                        // cut-out text when inverted.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                    } else {
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    }

                    canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);

                }

                // The matrix rotates and scales the finished bitmap, so the returned size can
                // differ from maxWidth×maxHeight, for example swapping sides after a 90° rotation.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            } catch (Exception e) {
                bitmap = null;
                new ErrorLogger().logError(this,"FrameActivity", "draw_text", e.getMessage(), 2, false, lifecycleState);
            }

        }

        return bitmap;

    }

    /**
     * Builds the full-canvas text layer: text, optional outline and shadow, placed by a 3×3
     * position code plus offsets. It also records textBounds and the text size. It returns null if
     * there is no layer or transform, or if the text could not be drawn.
     */
    private Bitmap drawTextLayer(ColorSettings textColorEffect, int width, int height) {

        try {

            if (textColorEffect != null && textColorEffect.getTransform() != null) {

                Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                Paint paint = BitmapUtility.getHighQualityPaint(this);
                // One matrix is used for both fill and outline, so the two bitmaps line up when
                // drawn at the same x,y.
                Matrix matrix = getMatrix(textColorEffect);
                Bitmap shape = drawText(width, height, textColorEffect.getText(), textColorEffect.getFont(), textColorEffect.getTextSize(), textColorEffect.getTextAlign(), textColorEffect.getGradient(), textColorEffect.getColorStart(), textColorEffect.getColorEnd(), textColorEffect.isInverted(), textColorEffect.getOutlineWidth(), false, matrix);

                if (shape != null) {

                    Bitmap outline = null;

                    // The outline uses gradient 0 with the outline color as both colors and no
                    // inversion, so it is a single-color stroke behind the fill.
                    if (textColorEffect.hasOutline()) {

                        outline = drawText(width, height, textColorEffect.getText(), textColorEffect.getFont(), textColorEffect.getTextSize(), textColorEffect.getTextAlign(), 0, textColorEffect.getOutlineColor(), textColorEffect.getOutlineColor(), false, textColorEffect.getOutlineWidth(), true, matrix);

                    }

                    // The outline bitmap, when present, sets the size used for the offset limits.
                    if (outline != null) {
                        textWidth = outline.getWidth();
                        textHeight = outline.getHeight();
                    } else {
                        textWidth = shape.getWidth();
                        textHeight = shape.getHeight();
                    }

                    // Sets the offset limits on the text layer passed in. renderHandler sets them
                    // again on the activity's own settings.
                    initializeTextXYMinMax(textColorEffect, textWidth, textHeight, output.getWidth(), output.getHeight());
                    int x; int y;

                    // Positions follow a 3×3 grid: 1 to 3 are the top row left to right, 4 and 5
                    // are middle left and right, 6 to 8 are the bottom row, and anything else is
                    // centred. For example 7 on a 2400 square with a 600×300 text gives x 900, y
                    // 2100.
                    switch (textColorEffect.getPosition()) {
                        case 1 -> {
                            x = 0;
                            y = 0;
                        }
                        case 2 -> {
                            x = (width - shape.getWidth()) / 2;
                            y = 0;
                        }
                        case 3 -> {
                            x = width - shape.getWidth();
                            y = 0;
                        }
                        case 4 -> {
                            x = 0;
                            y = (height - shape.getHeight()) / 2;
                        }
                        case 5 -> {
                            x = width - shape.getWidth();
                            y = (height - shape.getHeight()) / 2;
                        }
                        case 6 -> {
                            x = 0;
                            y = height - shape.getHeight();
                        }
                        case 7 -> {
                            x = (width - shape.getWidth()) / 2;
                            y = height - shape.getHeight();
                        }
                        case 8 -> {
                            x = width - shape.getWidth();
                            y = height - shape.getHeight();
                        }
                        default -> {
                            x = (width - shape.getWidth()) / 2;
                            y = (height - shape.getHeight()) / 2;
                        }
                    }

                    // User offsets are added after the grid position; initializeTextXYMinMax sets
                    // their ranges so that the text can be pushed fully off the canvas.
                    x = x + textColorEffect.getOffsetX();
                    y = y + textColorEffect.getOffsetY();
                    Bitmap textEffect = null;

                    // Effect 1 is a blurred shadow and effect 2 a long shadow; other values draw
                    // no shadow. Both shadow bitmaps are canvas-sized, so they are drawn at 0,0
                    // beneath the text.
                    if (textColorEffect.getEffect() == 1) {

                        textEffect = drawTextShadowBlur(outline, shape, width, height, x, y, textColorEffect.getShadowBlur(), textColorEffect.getShadowOffsetX(), textColorEffect.getShadowOffsetY(), textColorEffect.getShadowGradient(), textColorEffect.getShadowColorStart(), textColorEffect.getShadowColorEnd());

                    } else if (textColorEffect.getEffect() == 2) {

                        textEffect = drawTextShadowLong(outline, shape, width, height, x, y, textColorEffect.getShadowAngle(), textColorEffect.getShadowGradient(), textColorEffect.getShadowColorStart(), textColorEffect.getShadowColorEnd());

                    }

                    if (textEffect != null) {
                        canvas.drawBitmap(textEffect, 0, 0, paint);
                    }

                    // Drawing order is shadow, then outline, then fill, so the fill stays on top
                    // of its stroke.
                    if (outline != null) {
                        canvas.drawBitmap(outline, x, y, paint);
                    }

                    canvas.drawBitmap(shape, x, y, paint);
                    // textBounds uses the fill bitmap's rectangle in composite pixels, the space
                    // the touch listener maps taps into.
                    textBounds = new RectF();
                    textBounds.left = x;
                    textBounds.top = y;
                    textBounds.right = x + shape.getWidth();
                    textBounds.bottom = y + shape.getHeight();

                    return output;

                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "draw_text", e.getMessage(), 2, false, lifecycleState);
        }

        return null;

    }

    /**
     * Produces a silhouette of the text, outline included, filled with the shadow gradient. It is
     * sized to the fill bitmap, so any outline beyond that size is cut off.
     */
    private Bitmap drawTextShadow(Bitmap outline, Bitmap shape, int gradient, int color1, int color2) {

        if (shape != null) {

            try {

                Bitmap bitmap = Bitmap.createBitmap(shape.getWidth(), shape.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = BitmapUtility.getHighQualityPaint(this);

                if (outline != null) {
                    canvas.drawBitmap(outline, 0, 0, paint);
                }

                canvas.drawBitmap(shape, 0, 0, paint);
                // SRC_IN replaces the glyph colors with the gradient and keeps their alpha, giving
                // a colored silhouette.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                BitmapUtility.applyGradient(this, paint, bitmap.getWidth(), bitmap.getHeight(), gradient, color1, color2);
                canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);

                return bitmap;

            } catch (Exception e) {
                new ErrorLogger().logError(this,"FrameActivity", "draw_textshadow", e.getMessage(), 2, false, lifecycleState);
            }

        }

        return null;

    }

    /**
     * Draws the silhouette into a canvas of the given size at the text position plus the shadow
     * offset, then blurs it. It returns the blurred bitmap, or null on failure.
     */
    private Bitmap drawTextShadowBlur(Bitmap outline, Bitmap shape, int canvasWidth, int canvasHeight, int offsetX, int offsetY, int blurRadius, int shadowOffsetX, int shadowOffsetY, int gradient, int color1, int color2) {

        try {

            Bitmap textShadow = drawTextShadow(outline, shape, gradient, color1, color2);

            if (textShadow != null) {

                Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                Paint paint = BitmapUtility.getHighQualityPaint(this);
                canvas.drawBitmap(textShadow, offsetX + shadowOffsetX, offsetY + shadowOffsetY, paint);
                // The blur always halves the size for processing (scale 2), with blurRadius as the
                // RenderScript radius.
                Bitmap blur = drawBlur(output, blurRadius, 2);

                if (blur != null) {

                    canvas.drawBitmap(blur, 0, 0, paint);

                }

                // The returned bitmap is the blurred copy at canvas size, which drawTextLayer
                // draws at 0,0.
                return blur;

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "draw_textshadowblur", e.getMessage(), 2, false, lifecycleState);
        }

        return null;

    }

    /**
     * Builds a long text shadow. The silhouette is stamped repeatedly along the angle, starting
     * one step from the text position, until it has left the canvas; then the whole result is
     * recolored with the gradient.
     */
    private Bitmap drawTextShadowLong(Bitmap outline, Bitmap shape, int canvasWidth, int canvasHeight, int offsetX, int offsetY, int shadowAngle, int gradient, int color1, int color2) {

        try {

            Bitmap textShadow = drawTextShadow(outline, shape, gradient, color1, color2);
            if (textShadow != null) {

                Bitmap output = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                Paint paint = BitmapUtility.getHighQualityPaint(this);

                // Same angle convention as drawFrameShadowLong: -45 becomes 315, and each step
                // moves one pixel by (cos angle, sin angle) in screen coordinates.
                shadowAngle = shadowAngle < 0 ? 360 - Math.abs(shadowAngle) : shadowAngle;
                float angle = (float) Math.toRadians(90 - shadowAngle);
                double canvasX = offsetX;
                double canvasY = offsetY;

                while (true) {

                    double x = canvasX + Math.sin(angle);
                    double y = canvasY + Math.cos(angle);
                    double width = x + textShadow.getWidth();
                    double height = y + textShadow.getHeight();
                    // The walk ends once both horizontal edges, or both vertical edges, of the
                    // next stamp lie outside the canvas. A text larger than the canvas in either
                    // direction therefore ends it at once.
                    if (((int) x < 0 || (int) x > canvasWidth) && ((int) width < 0 || (int) width > canvasWidth)) {
                        break;
                    }

                    if (((int) y < 0 || (int) y > canvasHeight) && ((int) height < 0 || (int) height > canvasHeight)) {
                        break;
                    }

                    // The position only advances after the bounds checks, so the last stamp drawn
                    // is the last one still partly inside.
                    canvasX = x;
                    canvasY = y;
                    canvas.drawBitmap(textShadow, (int) x, (int) y, paint);

                }

                // SRC_IN over the stamps gives every stamp the shadow gradient, spanning the whole
                // canvas rather than each stamp.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                BitmapUtility.applyGradient(this, paint, output.getWidth(), output.getHeight(), gradient, color1, color2);
                canvas.drawRect(0, 0, output.getWidth(), output.getHeight(), paint);

                return output;

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "draw_textshadowlong", e.getMessage(), 2, false, lifecycleState);
        }

        return null;

    }

    /**
     * Forwards a back action to the editor fragment currently shown, chosen by fragmentType. It
     * calls navigateBack on the background fragment and executeBack on the others. Types 0 and 1
     * fall through with no call.
     */
    final void executeBack() {

        try {

            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

            switch (fragmentType) {
                case 2:
                    for (Fragment fragment : fragmentList) {

                        if (fragment instanceof FrameBackgroundFragment) {
                            ((FrameBackgroundFragment) fragment).navigateBack();
                        }

                    }

                    break;
                case 3:
                    for (Fragment fragment : fragmentList) {

                        if (fragment instanceof FrameFragment) {
                            ((FrameFragment) fragment).executeBack();
                        }

                    }

                    break;
                case 4:
                    for (Fragment fragment : fragmentList) {

                        if (fragment instanceof FrameShadowFragment) {
                            ((FrameShadowFragment) fragment).executeBack();
                        }

                    }

                    break;
                case 5:
                    for (Fragment fragment : fragmentList) {

                        if (fragment instanceof NotchFragment) {
                            ((NotchFragment) fragment).executeBack();
                        }

                    }

                    break;
                case 6:
                    for (Fragment fragment : fragmentList) {

                        if (fragment instanceof FrameTextFragment) {
                            ((FrameTextFragment) fragment).executeBack();
                        }

                    }

                    break;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "execute_back", e.getMessage(), 2, true, lifecycleState);
        }

    }

    /**
     * Renders a drawable resource into a bitmap at its intrinsic size, for the notch shapes. A
     * drawable without an intrinsic size makes createBitmap throw, which is caught and gives null,
     * as does a missing drawable.
     */
    private Bitmap getBitmapDrawable(int drawable) {

        Bitmap bitmap = null;

        try {

            Drawable d = ContextCompat.getDrawable(this, drawable);
            if (d != null) {

                bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                d.draw(canvas);

            }

        } catch (Exception e) {
            bitmap = null;
            new ErrorLogger().logError(this,"FrameActivity", "get_bitmapdrawable", e.getMessage(), 2, false, lifecycleState);
        }

        return bitmap;

    }

    /**
     * Builds the text matrix from the layer's transform: rotation, then scale. For exactly 90 or
     * -90 the two scale factors are swapped. The matrix stays identity when the layer is null, and
     * may be partly built if a getter throws.
     */
    private Matrix getMatrix(ColorSettings textColorEffect) {

        Matrix matrix = new Matrix();

        if (textColorEffect != null) {

            try {

                // preRotate then preScale makes the scale act first on the points and the rotation
                // second.
                matrix.preRotate(textColorEffect.getTransform().getRotation());

                // Example: rotation 90 with scaleX 1.5 and scaleY 1 calls preScale(1, 1.5). Other
                // angles, including 180, pass the scales unchanged.
                if (textColorEffect.getTransform().getRotation() == 90 || textColorEffect.getTransform().getRotation() == -90) {

                    matrix.preScale(textColorEffect.getTransform().getScaleY(), textColorEffect.getTransform().getScaleX());

                } else {

                    matrix.preScale(textColorEffect.getTransform().getScaleX(), textColorEffect.getTransform().getScaleY());

                }

            } catch (Exception e) {
                new ErrorLogger().logError(this,"FrameActivity", "get_matrix", e.getMessage(), 0, false, lifecycleState);
            }

        }

        return matrix;

    }

    /**
     * Registers the back callback, the rewarded-ad flow and the tap-to-edit-text listener. It
     * needs adManager and imageView from initializeVar.
     */
    private void initializeClick() {

        try {

            getOnBackPressedDispatcher().addCallback(new FrameBackPressCallback(this, true));

            // A completed rewarded ad consumes the reward and saves at once, with the shareAction
            // chosen before the ad dialog appeared.
            adManager.setRewardedListener(() -> {

                try {

                    adManager.consumeReward();
                    saveFrame();

                } catch (Exception e) {
                    new ErrorLogger().logError(this,"FrameActivity", "success", e.getMessage(), 2, true, lifecycleState);
                }

            });
            // Loaded early so that adManager.isRewardedAdLoaded can be true by the time the user
            // saves.
            adManager.loadRewardedAd();

            imageView.setOnTouchListener((v, event) -> {

                try {

                    // A tap is a down followed directly by an up; lastTouchAction is updated after
                    // this check so that it compares against the previous event.
                    if (event.getAction() == MotionEvent.ACTION_UP && lastTouchAction == MotionEvent.ACTION_DOWN) {

                        // Inverting the image matrix maps the view coordinates of the tap into
                        // composite-bitmap pixels, the space textBounds is stored in.
                        Matrix inverse = new Matrix();
                        float[] eventXY = new float[] {event.getX(), event.getY()};
                        imageView.getImageMatrix().invert(inverse);
                        inverse.mapPoints(eventXY);

                        // Only a tap inside the current text rectangle opens editing; taps
                        // elsewhere do nothing.
                        if (textBitmap != null && textBounds != null && textBounds.contains(eventXY[0], eventXY[1])) {

                            // From any other screen the text fragment is opened first, so the edit
                            // has its controls. checkBitmapFrame passes here because a text layer
                            // needs a completed render.
                            if (fragmentType != 6) {
                                showFragmentText(null);
                            }

                            showWriteTextDialog();

                        }

                    }

                    lastTouchAction = event.getAction();

                    // Returning true consumes every touch event, including those that throw and
                    // are logged below.
                    return true;

                } catch (Exception e) {
                    new ErrorLogger().logError(this,"FrameActivity", "onTouch", e.getMessage(), 2, true, lifecycleState);
                }

                return true;

            });

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "initialize_click", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Shows the composite when one exists, otherwise the placeholder drawable.
     */
    private void initializeImageViewLayout() {

        try {

            if (resultBitmap != null) {
                imageView.setImageBitmap(resultBitmap);
            } else {
                imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.frame));
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "initialize_imageviewlayout", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Builds the screen: the progress bar state, the image and the fragment for the current
     * fragmentType. A restore shows the kept preview and rebuilds the saved editor fragment; a
     * fresh start shows the placeholder image and the bottom fragment.
     */
    private void initializeLayout(boolean savedInstanceState, List<Fragment> savedFragments) {

        try {

            initializeProgressBarLayout();

            if (savedInstanceState) {

                if (previewDrawable != null) {
                    imageView.setImageDrawable(previewDrawable);
                } else {
                    initializeImageViewLayout();
                }

                // Each showFragment call passes savedFragments so that a saved fragment of that
                // type is cloned rather than created anew. Unknown types, 0 and 1 fall back to the
                // bottom fragment.
                switch (fragmentType) {
                    case 2:
                        showFragmentBackground(savedFragments);
                        break;
                    case 3:
                        showFragmentFrame(savedFragments);
                        break;
                    case 4:
                        showFragmentShadow(savedFragments);
                        break;
                    case 5:
                        showFragmentNotch(savedFragments);
                        break;
                    case 6:
                        showFragmentText(savedFragments);
                        break;
                    default:
                        showFragmentBottom();
                        break;
                }

            } else {

                initializeImageViewLayout();
                showFragmentBottom();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "initialize_layout", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Shows the progress bar while renderThread is alive and polls once a second until it ends,
     * then hides it. Any earlier poll is cancelled first, so only one poll runs at a time.
     */
    private void initializeProgressBarLayout() {

        try {

            if (renderThread != null && renderThread.isAlive()) {

                progressBar.setVisibility(View.VISIBLE);
                // renderHandler also calls this method. If the worker is still finishing when its
                // message arrives, the bar stays up until the next one-second poll sees the thread
                // has ended.
                if (progressHandler != null) {
                    progressHandler.removeCallbacksAndMessages(null);
                }

                progressHandler = new Handler(Looper.getMainLooper());
                progressHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        try {

                            if (renderThread != null && renderThread.isAlive()) {
                                progressHandler.postDelayed(this, 1000);
                            } else {
                                progressBar.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            new ErrorLogger().logError(FrameActivity.this,"FrameActivity", "run", e.getMessage(), 0, true, lifecycleState);
                        }

                    }

                }, 1000);

            } else {

                progressBar.setVisibility(View.GONE);

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "initialize_progressbarlayout", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Decides how a save starts: premium users save at once; otherwise, if a rewarded ad is loaded
     * and the state check passes, a dialog offers cancel, watch or buy; in every other case the
     * save goes ahead without an ad.
     */
    private void initializeSaveFrame() {

        try {

            if (subscription.isPremium()) {

                saveFrame();

            } else {

                if (adManager.isRewardedAdLoaded() && BinaryUtility.isZeroOrOne(lifecycleState)) {

                    AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    if (inflater != null) {

                        View view = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                        Button cancelButton =  view.findViewById(R.id.buttoncancel_rewardedvideo);
                        Button watchButton =  view.findViewById(R.id.buttonwatch_rewardedvideo);
                        Button buyButton =  view.findViewById(R.id.buttonbuy_rewardedvideo);

                        cancelButton.setOnClickListener(v -> {

                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                new ErrorLogger().logError(this,"FrameActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                            }

                        });

                        watchButton.setOnClickListener(v -> {

                            try {

                                // Watching only shows the ad. The save starts in the rewarded
                                // listener from initializeClick, so skipping the ad saves nothing.
                                adManager.showRewardedAd();
                                dialog.dismiss();

                            } catch (Exception e) {
                                new ErrorLogger().logError(this,"FrameActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                            }

                        });

                        buyButton.setOnClickListener(v -> {

                            try {

                                // Buying opens the billing screen and dismisses the dialog without
                                // saving.
                                startActivity(new Intent(this, InAppBillingActivity.class));
                                dialog.dismiss();

                            } catch (Exception e) {
                                new ErrorLogger().logError(this,"FrameActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                            }

                        });

                        dialog.setView(view);
                        dialog.show();

                    }

                } else {

                    // With no ad ready, or the state check failing, saving is not held back.
                    saveFrame();

                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "initialize_saveframe", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Scales the picked photo so its longer side is 70% of the square background. It derives every
     * size limit from the scaled photo, then extracts a main color for the background and starts
     * the first render.
     */
    private void initializeScreenshot() {

        try {

            if (sourceBitmap != null && frameSettings != null) {

                int height; int width; boolean scale = false;
                DisplaySize displaySizeHelper = new DisplaySize(this);
                int displaySizeMax = displaySizeHelper.getLargerSize();
                // The background side starts as the larger display side, at least 1080. A
                // 1080×2400 display gives 2400, and the photo's longer side is aimed at 70% of it,
                // 1680.
                displaySizeMax = displaySizeMax < (1080) ? 1080 : displaySizeMax;

                if (sourceBitmap.getHeight() >= sourceBitmap.getWidth()) {

                    width = sourceBitmap.getWidth();
                    height = (displaySizeMax * 70) / 100;

                    // A larger photo is shrunk keeping its ratio: 1080×2400 becomes 756×1680. A
                    // smaller one keeps its size and the background side is derived from it
                    // instead: a 1080×1440 photo keeps 1440 and the side becomes 144000/70 = 2057.
                    // Either way the photo's longer side is 70% of the background.
                    if (height < sourceBitmap.getHeight()) {

                        width = (int) ((sourceBitmap.getWidth() * (((double) height * 100) / sourceBitmap.getHeight())) / 100);
                        scale = true;

                    } else if (height > sourceBitmap.getHeight()) {

                        height = sourceBitmap.getHeight();
                        displaySizeMax = (100 * sourceBitmap.getHeight()) / 70;

                    }

                } else {

                    // Landscape photos get the same rule on the width. A 2400×1080 photo on a 2400
                    // display becomes 1680×756.
                    width = (displaySizeMax * 70) / 100;
                    height = sourceBitmap.getHeight();

                    if (width < sourceBitmap.getWidth()) {

                        height = (int) ((sourceBitmap.getHeight() * (((double) width * 100) / sourceBitmap.getWidth())) / 100);
                        scale = true;

                    } else if (width > sourceBitmap.getWidth()) {

                        width = sourceBitmap.getWidth();
                        displaySizeMax = (100 * sourceBitmap.getWidth()) / 70;

                    }

                }

                if (scale) {
                    sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, true);
                }

                // Background side for runInitializeFrame's square base layer: 2400 or 2057 in the
                // examples above.
                frameSettings.setBackgroundSize(displaySizeMax);

                // All limits come from a tenth of the fitted shorter side. For 756×1680: border
                // and corner radius max 75 with defaults 25, notch size 50 with range 25 to 75,
                // notch X offset ±378, and notch Y offset up to 37.
                displaySizeMax = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight()) / 10;
                frameSettings.setBorderWidthMax(displaySizeMax);
                frameSettings.setCornerRadiusMax(displaySizeMax);
                int imageSize = displaySizeMax / 3;
                frameSettings.setBorderWidth(imageSize);
                frameSettings.setCornerRadius(imageSize);
                defaultNotchSize = imageSize * 2;
                height = defaultNotchSize - (defaultNotchSize / 2);
                width = defaultNotchSize + (defaultNotchSize / 2);
                frameSettings.setNotchSizeMin(height);
                frameSettings.setNotchSizeMax(width);
                frameSettings.setNotchSize(defaultNotchSize);
                width = sourceBitmap.getWidth() / 2;
                frameSettings.setNotchOffsetXMin(-width);
                frameSettings.setNotchOffsetXMax(width);
                frameSettings.setNotchOffsetYMax(width / 10);

                // Palette runs off the main thread and calls back on it. Only then is the
                // background set to a solid main color (gradient 0, equal start and end), and the
                // render starts with draw code 2, building every layer.
                Palette.from(sourceBitmap).generate(palette -> {

                    try {

                        if (frameSettings != null) {

                            int color = PaletteUtility.getMainColor(this, palette);
                            frameSettings.setBackgroundGradient(0);
                            frameSettings.setBackgroundColorStart(color);
                            frameSettings.setBackgroundColorEnd(color);

                        }

                        initializeFrame(2);

                    } catch (Exception e) {
                        new ErrorLogger().logError(this,"FrameActivity", "onGenerated", e.getMessage(), 0, false, lifecycleState);
                    }

                });

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "initialize_screenshot", e.getMessage(), 0, false, lifecycleState);
        }

    }

    /**
     * Lets the shadow offsets move the shadow up to one full framed-photo width or height either
     * way: ±806 and ±1730 for an 806×1730 photo.
     */
    private void initializeShadowBlurXYMinMax(FrameSettings frameSettings, int width, int height) {

        try {

            frameSettings.setShadowOffsetXMin(-width);
            frameSettings.setShadowOffsetXMax(width);
            frameSettings.setShadowOffsetYMin(-height);
            frameSettings.setShadowOffsetYMax(height);

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "initialize_shadowblurxyminmax", e.getMessage(), 0, false, lifecycleState);
        }

    }

    /**
     * Tells an open text fragment to refresh its image controls; it does nothing unless the text
     * screen (type 6) is shown.
     */
    private void initializeTextImageLayout() {

        try {

            if (fragmentType == 6) {

                List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

                for (Fragment fragment : fragmentList) { //Check for all fragments added in the fragment manager

                    if (fragment instanceof FrameTextFragment) { //If a fragment of FrameTextFragment type is found
                        ((FrameTextFragment) fragment).initImageLayout();
                    }

                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "initialize_textimagelayout", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Sets the text offset ranges so that, from its grid position, the text can be pushed fully
     * past every edge. width and height are the text size, imageWidth and imageHeight the
     * composite size.
     */
    private void initializeTextXYMinMax(ColorSettings textColorEffect, int width, int height, int imageWidth, int imageHeight) {

        if (textColorEffect != null) {

            try {

                int x1; int y1; int x2; int y2;

                // Example: a 200 px wide centred text on a 1000 px image ranges ±600, which is
                // enough for it to move completely off either side. At position 1 (x starts at 0)
                // the range is -200 to 1000, the same end points measured from the left edge.
                switch (textColorEffect.getPosition()) {
                    case 1 -> {
                        x1 = -width;
                        y1 = -height;
                        x2 = imageWidth;
                        y2 = imageHeight;
                    }
                    case 2 -> {
                        x1 = -((imageWidth + width) / 2);
                        x2 = (imageWidth + width) / 2;
                        y1 = -height;
                        y2 = imageHeight;
                    }
                    case 3 -> {
                        x1 = -imageWidth;
                        y1 = -height;
                        x2 = width;
                        y2 = imageHeight;
                    }
                    case 4 -> {
                        x1 = -width;
                        y1 = -((imageHeight + height) / 2);
                        x2 = imageWidth;
                        y2 = (imageHeight + height) / 2;
                    }
                    case 5 -> {
                        x1 = -imageWidth;
                        y1 = -((imageHeight + height) / 2);
                        x2 = width;
                        y2 = (imageHeight + height) / 2;
                    }
                    case 6 -> {
                        x1 = -width;
                        y1 = -imageHeight;
                        x2 = imageWidth;
                        y2 = height;
                    }
                    case 7 -> {
                        x1 = -((imageWidth + width) / 2);
                        y1 = -imageHeight;
                        x2 = (imageWidth + width) / 2;
                        y2 = height;
                    }
                    case 8 -> {
                        x1 = -imageWidth;
                        y1 = -imageHeight;
                        x2 = width;
                        y2 = height;
                    }
                    default -> {
                        x1 = -((imageWidth + width) / 2);
                        x2 = (imageWidth + width) / 2;
                        y1 = -((imageHeight + height) / 2);
                        y2 = (imageHeight + height) / 2;
                    }
                }

                textColorEffect.setOffsetXMin(x1);
                textColorEffect.setOffsetXMax(x2);
                textColorEffect.setOffsetYMin(y1);
                textColorEffect.setOffsetYMax(y2);
                // The second set of limits is simply plus and minus the text's own width and
                // height.
                textColorEffect.setMinX(-width);
                textColorEffect.setMaxX(width);
                textColorEffect.setMinY(-height);
                textColorEffect.setMaxY(height);

            } catch (Exception e) {
                new ErrorLogger().logError(this,"FrameActivity", "initialize_textxyminmax", e.getMessage(), 0, false, lifecycleState);
            }

        }

    }

    /**
     * Creates the ad manager, toolbar, drawer and views on every call. Only when
     * savedInstanceState is false does it also create the helpers and reset all state to a blank
     * editor. onCreate calls it with false.
     */
    private void initializeVar(boolean savedInstanceState) {

        try {

            adManager = new AdsManager(this);
            Toolbar actionBar = findViewById(R.id.toolbar_frame);
            setSupportActionBar(actionBar);
            setTitle("");

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            navigationDrawer = new NavigationDrawerController(this, actionBar, R.id.page_frame);

            // The preview check runs before imageView is looked up again, so it reads the drawable
            // of the view from the earlier layout.
            if (savedInstanceState && imageView != null && imageView.getDrawable() != null) {
                previewDrawable = imageView.getDrawable();
            } else {
                previewDrawable = null;
            }

            cardView = findViewById(R.id.materialcardview_frame);
            imageView = findViewById(R.id.touchimageview_frame);
            progressBar = findViewById(R.id.progressbar_frame);
            adManager.initialize();

            // The reset creates new settings and clears all cached layers and handlers, so nothing
            // from an earlier image carries over.
            if (!savedInstanceState) {

                settings = new SettingsPreferences(this);
                subscription = new Premium(this);
                signInManager = new SignInManager(this);
                notificationHelper = new NotificationUtility(this);
                progressDialog = new ProgressDialog(this, settings);

                lifecycleState = 0;
                lastTouchAction = 0;

                frameSettings = new FrameSettings();
                defaultNotchSize = 0;
                resultBitmap = null;
                sourceBitmap = null;
                backgroundBitmap = null;
                baseBitmap = null;
                shadowBitmap = null;
                textBitmap = null;
                textWidth = 0;
                textHeight = 0;
                textUndo = null;
                textVisible = true;
                textBounds = null;

                colorPicker = new ColorPicker(this);
                fragmentType = 0;

                renderThread = null;
                saveThread = null;
                shareAction = 0;
                filePath = "";
                displayName = "";
                savedUri = null;

                textDialog = null;
                textHandler = null;
                progressHandler = null;

                new ScreenTracker(this).track("FrameActivity");

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "initialize_var", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Opens the system content picker for any image type. Without read permission it shows a toast
     * (if allowed) and asks for it; onRequestPermissionsResult reopens the picker once granted.
     */
    private void openImagePicker() {

        try {

            if (PermissionUtility.canReadImages(this)) {

                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                imagePickerLauncher.launch(intent);

            } else {

                if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                    Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                }
                PermissionUtility.requestReadImages(this);

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "open_imagepicker", e.getMessage(), 2, true, lifecycleState);
        }

    }

    /**
     * Receives the picked image, rejects those whose shorter side is under 720 px, and otherwise
     * starts the framing pipeline with it.
     */
    private final ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<>() {    //Gallery opening as an Activity
        @Override
        public void onActivityResult(ActivityResult result) {

            try {

                if (result.getResultCode() == AppCompatActivity.RESULT_OK) {

                    Intent resultIntent = result.getData();

                    if (resultIntent != null && resultIntent.getData() != null) {

                        Uri imageImport = resultIntent.getData();
                        // ImageDecoder reads the image through the content resolver from the
                        // returned Uri; a cancelled pick or an intent without data is ignored.
                        Bitmap bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(getContentResolver(), imageImport));

                        // 720 px is the minimum for the shorter side; a 1080×600 image is rejected
                        // and the error toast names the limit.
                        if (Math.min(bitmap.getWidth(), bitmap.getHeight()) < 720) {

                            if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                                String toastErrorMessage = getResources().getString(R.string.uploadhomescreen_templateresolutionerror) + " " + 720 + "px";
                                Toast.makeText(FrameActivity.this, toastErrorMessage, Toast.LENGTH_SHORT).show();
                            }

                        } else {

                            // A mutable ARGB_8888 copy becomes the source for scaling, Palette and
                            // every later render.
                            sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                            initializeScreenshot();

                        }

                    }

                }

            } catch (Exception e) {
                new ErrorLogger().logError(FrameActivity.this,"FrameActivity", "onActivityResult", e.getMessage(), 0, true, lifecycleState);
            }

        }

    });

    /**
     * Starts a new render with the given draw code: 1 rebuilds the background, 2 the framed photo
     * and its shadow, 3 the shadow only, 4 the text. It does nothing until both frameSettings and
     * sourceBitmap exist.
     */
    public void initializeFrame(int action) {

        try {

            if (frameSettings != null && sourceBitmap != null) {

                // Any render still running is handed to ThreadHelper.stopThread first. A worker
                // that still reports back is recognised as superseded by its renderThread check.
                ThreadHelper.stopThread(this, renderThread, renderHandler, null);

                Bitmap background = null;
                Bitmap base = null;
                Bitmap shadow = null;
                Bitmap text = null;

                // The worker gets copies of every cached layer and of the source, so it never
                // draws on the bitmaps the main thread holds.
                if (backgroundBitmap != null) {
                    background = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                if (baseBitmap != null) {
                    base = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                if (shadowBitmap != null) {
                    shadow = shadowBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                if (textBitmap != null) {
                    text = textBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                // The settings passed in come from cloneFrame rather than the live object, so
                // later edits in the fragments do not reach this render.
                renderThread = new Thread(runnableInitializeFrame(frameSettings.cloneFrame(this), sourceBitmap.copy(Bitmap.Config.ARGB_8888, true) , background, base, shadow, text, action));
                renderThread.start();
                // Called after start so that isAlive is already true and the progress bar shows.
                initializeProgressBarLayout();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "initialize_frame", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Handles render results on the main thread: action 0 is success, 1 failure, 2 a worker
     * stopped by interruption. Stale or interrupted results only update the progress bar.
     */
    @SuppressLint("HandlerLeak")
    private final Handler renderHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                int draw = bundle.getInt("draw");
                boolean interrupted = bundle.getBoolean("interrupted");
                // Runs for every result, including discarded ones, so the bar hides once no worker
                // is alive.
                initializeProgressBarLayout();

                if (action == 2 || interrupted) {
                    //Do nothing
                } else {

                    // A failure is logged, but the view is still refreshed below, showing the last
                    // composite that succeeded, if any.
                    if (action == 1) {
                        new ErrorLogger().logError(FrameActivity.this,"FrameActivity", "handler_initializeframe", getResources().getString(R.string.handler_error), 2, true, lifecycleState);
                    }

                    initializeImageViewLayout();
                    initializeTextImageLayout();
                    invalidateOptionsMenu();

                    if (frameSettings != null) {

                        // The worker set these limits on the settings it was handed; the
                        // activity's own frameSettings gets them here, from the cached framed
                        // photo.
                        if (backgroundBitmap != null && draw == 2) {
                            initializeShadowBlurXYMinMax(frameSettings, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
                        }

                        if (frameSettings.getTextLayer() != null) {

                            if (resultBitmap != null) {
                                // Same for the text limits, using the size recorded by
                                // drawTextLayer and the new composite size.
                                initializeTextXYMinMax(frameSettings.getTextLayer(), textWidth, textHeight, resultBitmap.getWidth(), resultBitmap.getHeight());
                            }

                            // After a text render (code 4) that produced a layer, textVisible is
                            // set to false.
                            if (draw == 4 && textBitmap != null) {
                                textVisible = false;
                            }

                        }

                    }

                }

            } catch (Exception e) {
                new ErrorLogger().logError(FrameActivity.this,"FrameActivity", "handler_initializeframe", e.getMessage(), 2, true, lifecycleState);
            }

            super.handleMessage(msg);

        }
    };

    /**
     * Wraps runInitializeFrame for the worker thread and always sends exactly one message to
     * renderHandler, carrying the result, the draw code and whether the result is stale.
     */
    private Runnable runnableInitializeFrame(FrameSettings frameSettings, Bitmap source, Bitmap background, Bitmap base, Bitmap shadow, Bitmap text, int draw) {

        return () -> {

            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {

                bundle.putInt("action", runInitializeFrame(frameSettings, source, background, base, shadow, text, draw));
                bundle.putInt("draw", draw);
                // The flag is set when this worker is no longer the thread in the renderThread
                // field, or when it has been interrupted.
                bundle.putBoolean("interrupted", renderThread != Thread.currentThread() || Thread.currentThread().isInterrupted());
                msg.setData(bundle);
                renderHandler.sendMessage(msg);

            } catch (Exception e) {

                // An exception outside runInitializeFrame still reports failure (1), so the
                // progress bar and menu are refreshed.
                bundle.putInt("action", 1);
                bundle.putInt("draw", draw);
                bundle.putBoolean("interrupted", renderThread != Thread.currentThread() || Thread.currentThread().isInterrupted());
                msg.setData(bundle);
                renderHandler.sendMessage(msg);
                new ErrorLogger().logError(FrameActivity.this,"FrameActivity", "runnable_initializeframe", e.getMessage(), 2, false, lifecycleState);

            }

        };

    }

    /**
     * Rebuilds the layers the draw code asks for, fills in any missing ones, and composites base,
     * shadow, framed photo and text. It stores copies in the layer fields and returns 0 on
     * success, 1 on failure, or 2 when interrupted.
     */
    private int runInitializeFrame(FrameSettings frameSettings, Bitmap source, Bitmap background, Bitmap base, Bitmap shadow, Bitmap text, int draw) {

        int action;

        if (frameSettings != null) {

            try {

                // The base is rebuilt when missing or for code 1. An image Uri loads the image,
                // optionally blurred; otherwise a gradient square is drawn at the background size.
                if (base == null || draw == 1) {

                    if (frameSettings.hasImageUri()) {

                        base = drawBackgroundImage(frameSettings.getImageUri(), frameSettings.getBackgroundSize(), frameSettings.hasBackgroundBlur(), frameSettings.getBackgroundBlur(), frameSettings.getBackgroundBlurLevel());

                        // One retry after a pause if the image could not be loaded
                        if (base == null) {

                            try {
                                // Waits 3 s and tries once more. An interrupt during the wait ends
                                // the render with 2, which the handler discards.
                                Thread.sleep(3000);
                            } catch (Exception e) {
                                return 2;
                            }

                            base = drawBackgroundImage(frameSettings.getImageUri(), frameSettings.getBackgroundSize(), frameSettings.hasBackgroundBlur(), frameSettings.getBackgroundBlur(), frameSettings.getBackgroundBlurLevel());

                        }

                    } else {

                        base = drawBackgroundColor(frameSettings.getBackgroundSize(), frameSettings.getBackgroundGradient(), frameSettings.getBackgroundColorStart(), frameSettings.getBackgroundColorEnd());

                    }

                }

                // The framed photo is rebuilt when missing or for code 2. It starts from rounded
                // corners or a plain copy, then the border and notch are added in that order, so
                // the notch is placed inside the border and tinted with its color.
                if (source != null && (background == null || draw == 2)) {

                    if (frameSettings.hasCornerRadius()) {
                        background = BitmapUtility.getRoundedCornerBitmap(this, source, frameSettings.getCornerRadius(), frameSettings.getCornerRadius());
                    } else {
                        background = source.copy(Bitmap.Config.ARGB_8888, true);
                    }

                    if (background != null && frameSettings.hasBorderWidth()) {
                        background = drawBorder(frameSettings.getBorderWidth(), background, frameSettings.getBorderColor(), frameSettings.getCornerRadius());
                    }

                    // A notch type other than 0 to 4 makes drawNotch return null, which ends in
                    // failure at the null check below.
                    if (background != null && frameSettings.getNotchType() != 0) {
                        background = drawNotch(background, frameSettings.getNotchOffsetX(), frameSettings.getNotchOffsetY(), frameSettings.getNotchType(), frameSettings.getNotchSize(), frameSettings.getBorderWidth(), frameSettings.getBorderColor());
                    }

                    if (background != null) {
                        initializeShadowBlurXYMinMax(frameSettings, background.getWidth(), background.getHeight());
                    }

                }

                // The shadow is only recomputed for codes 2 and 3; other codes keep the cached
                // shadow. Type 0 removes it, 1 is the blurred shadow and 2 the long shadow, both
                // at base size; other types keep the cached one.
                if (base != null && background != null && (draw == 2 || draw == 3)) {

                    switch (frameSettings.getShadowType()) {
                        case 0 -> shadow = null;
                        case 1 -> shadow = drawFrameShadowBlur(frameSettings.getBorderWidth(), background.getWidth(), background.getHeight(), frameSettings.getShadowGradient(), frameSettings.getShadowColorStart(), frameSettings.getShadowColorEnd(), frameSettings.getCornerRadius(), base.getWidth(), base.getHeight(), frameSettings.getShadowOffsetX(), frameSettings.getShadowOffsetY(), frameSettings.getBlurRadius(), frameSettings.getBlurLevel());
                        case 2 -> shadow = drawFrameShadowLong(base.getWidth(), base.getHeight(), background.getWidth(), background.getHeight(), frameSettings.getAngle(), frameSettings.getShadowGradient(), frameSettings.getShadowColorStart(), frameSettings.getShadowColorEnd(), frameSettings.getBorderWidth(), frameSettings.getCornerRadius());
                    }

                }

                // The text layer is only redrawn for code 4; other codes reuse the cached text
                // bitmap.
                if (base != null && draw == 4 && frameSettings.getTextLayer() != null) {
                    text = drawTextLayer(frameSettings.getTextLayer(), base.getWidth(), base.getHeight());
                }

                // Without both a base and a framed photo nothing is composited, and the caches
                // stay as they were.
                if (background == null || base == null) {

                    action = 1;

                } else {

                    Bitmap output = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(output);
                    Paint paint = BitmapUtility.getHighQualityPaint(this);
                    // Drawing order: background, shadow, framed photo centred, then text. A 2400
                    // base with an 806×1730 photo puts the photo at 797,335.
                    canvas.drawBitmap(base, 0, 0, paint);

                    if (shadow != null) {
                        canvas.drawBitmap(shadow, 0, 0, paint);
                    }

                    canvas.drawBitmap(background, ((float) (base.getWidth() - background.getWidth()) / 2), ((float) (base.getHeight() - background.getHeight()) / 2), paint);

                    if (text != null) {
                        canvas.drawBitmap(text, 0, 0, paint);
                    }

                    // The fields get copies, so the bitmaps just composited are not shared with
                    // the next render's inputs. The fields are written here, before the interrupt
                    // check below.
                    backgroundBitmap = background.copy(Bitmap.Config.ARGB_8888, true);
                    baseBitmap = base.copy(Bitmap.Config.ARGB_8888, true);
                    shadowBitmap = shadow != null ? shadow.copy(Bitmap.Config.ARGB_8888, true) : null;
                    textBitmap = text != null ?  text.copy(Bitmap.Config.ARGB_8888, true) : null;
                    resultBitmap = output.copy(Bitmap.Config.ARGB_8888, true);

                    try {
                        // A 1 ms sleep throws if this worker was interrupted, returning 2. The
                        // layer fields above have already been replaced by then, and only the
                        // handler's view refresh is skipped.
                        Thread.sleep(1);
                    } catch (Exception e) {
                        return 2;
                    }

                    action = resultBitmap != null ? 0 : 1;

                }

            } catch (Exception e) {
                action = 1;
                new ErrorLogger().logError(this,"FrameActivity", "run_initializeframe", e.getMessage(), 2,false, lifecycleState);
            }

        } else {

            action = 1;

        }

        return action;

    }

    /**
     * Copies the text layer into textUndo before a change, only when no copy is held yet.
     */
    public void initializeTextUndo() {

        try {

            if (textUndo == null && frameSettings.getTextLayer() != null) {
                textUndo = frameSettings.getTextLayer().clone();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "initialize_textundo", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Opens the background editor after the first render. The editor fragments all follow the same
     * steps: check for a composite, clone a saved fragment of the same type if one is given,
     * replace the container, record the type and rebuild the menu.
     */
    public void showFragmentBackground(List<Fragment> savedFragments) {

        try {

            if (checkBitmapFrame()) {

                FrameBackgroundFragment frameBackgroundFragment = null;

                // When several saved fragments match, the last one found is cloned.
                if (savedFragments != null) {

                    for (Fragment fragment : savedFragments) {

                        if (fragment instanceof FrameBackgroundFragment) {
                            frameBackgroundFragment = ((FrameBackgroundFragment) fragment).clone();
                        }

                    }

                }

                if (frameBackgroundFragment == null) {
                    frameBackgroundFragment = new FrameBackgroundFragment();
                }

                // replace removes whichever fragment was in framelayout_frame, so only one editor
                // is shown at a time.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.framelayout_frame, frameBackgroundFragment, "FrameBackground");
                transaction.commit();
                // Recording the type lets executeBack, the menu and the touch listener tell which
                // screen is open.
                fragmentType = 2;
                invalidateOptionsMenu();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "show_fragmentbackground", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Shows the bottom menu without any check, so it works before an image is picked; type 1 keeps
     * the toolbar actions visible.
     */
    public void showFragmentBottom() {

        try {

            FrameBottomFragment frameBottomFragment = new FrameBottomFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.framelayout_frame, frameBottomFragment, "FrameBottom");
            transaction.commit();
            fragmentType = 1;
            invalidateOptionsMenu();

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "show_fragmentbottom", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Frame editor, type 3; same steps as the background editor.
     */
    public void showFragmentFrame(List<Fragment> savedFragments) {

        try {

            if (checkBitmapFrame()) {

                FrameFragment frameFragment = null;

                if (savedFragments != null) {

                    for (Fragment fragment : savedFragments) {

                        if (fragment instanceof FrameFragment) {
                            frameFragment = ((FrameFragment) fragment).clone();
                        }

                    }

                }

                if (frameFragment == null) {
                    frameFragment = new FrameFragment();
                }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.framelayout_frame, frameFragment, "FrameFrame");
                transaction.commit();
                fragmentType = 3;
                invalidateOptionsMenu();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "show_fragmentframe", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Notch editor, type 5; same steps as the background editor.
     */
    public void showFragmentNotch(List<Fragment> savedFragments) {

        try {

            if (checkBitmapFrame()) {

                NotchFragment notchFragment = null;

                if (savedFragments != null) {

                    for (Fragment fragment : savedFragments) {

                        if (fragment instanceof NotchFragment) {
                            notchFragment = ((NotchFragment) fragment).clone();
                        }

                    }

                }

                if (notchFragment == null) {
                    notchFragment = new NotchFragment();
                }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.framelayout_frame, notchFragment, "FrameNotch");
                transaction.commit();
                fragmentType = 5;
                invalidateOptionsMenu();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "show_fragmentnotch", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Shadow editor, type 4; same steps as the background editor.
     */
    public void showFragmentShadow(List<Fragment> savedFragments) {

        try {

            if (checkBitmapFrame()) {

                FrameShadowFragment frameShadowFragment = null;

                if (savedFragments != null) {

                    for (Fragment fragment : savedFragments) {

                        if (fragment instanceof FrameShadowFragment) {
                            frameShadowFragment = ((FrameShadowFragment) fragment).clone();
                        }

                    }

                }

                if (frameShadowFragment == null) {
                    frameShadowFragment = new FrameShadowFragment();
                }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.framelayout_frame, frameShadowFragment, "FrameShadow");
                transaction.commit();
                fragmentType = 4;
                invalidateOptionsMenu();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "show_fragmentshadow", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Text editor, type 6. The touch listener also opens it with null when the text is tapped on
     * another screen.
     */
    public void showFragmentText(List<Fragment> savedFragments) {

        try {

            if (checkBitmapFrame()) {

                FrameTextFragment frameTextFragment = null;

                if (savedFragments != null) {

                    for (Fragment fragment : savedFragments) {

                        if (fragment instanceof FrameTextFragment) {
                            frameTextFragment = ((FrameTextFragment) fragment).clone();
                        }

                    }

                }

                if (frameTextFragment == null) {
                    frameTextFragment = new FrameTextFragment();
                }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.framelayout_frame, frameTextFragment, "FrameText");
                transaction.commit();
                fragmentType = 6;
                invalidateOptionsMenu();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "show_fragmenttext", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Shows a dialog for editing the text layer's words. Confirming non-empty, changed text saves
     * an undo copy, updates the layer and re-renders only the text.
     */
    public void showWriteTextDialog() {

        try {

            // Only one text dialog exists at a time; an earlier one is dismissed before its field
            // is replaced.
            if (textDialog != null) {
                textDialog.dismiss();
            }

            textDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (inflater != null) {

                View view = inflater.inflate(R.layout.alterdialog_writetext, null);
                ConstraintLayout parent = view.findViewById(R.id.linearlayout_writetext);
                EditText text = view.findViewById(R.id.edittext_writetext);
                MaterialButton button = view.findViewById(R.id.materialbutton_writetext);

                if (settings.isDarkMode()) {
                    parent.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundDark));
                } else {
                    parent.setBackgroundColor(ContextCompat.getColor(this, R.color.background));
                }

                // Prefills the current text with the cursor at the end; with no text layer the
                // field starts empty.
                String currentText = frameSettings != null && frameSettings.getTextLayer() != null ? frameSettings.getTextLayer().getText() : "";
                text.setText(currentText);
                text.setSelection(currentText.length(), currentText.length());

                button.setOnClickListener(v -> {

                    try {

                        // Leading and trailing spaces are trimmed before the checks, so spaces
                        // alone count as empty.
                        String textInserted = text.getText().toString().trim();

                        if (!textInserted.isEmpty()) {

                            // Unchanged text only closes the dialog, without an undo copy or a
                            // render. With no text layer the entry is dropped and the dialog
                            // closes.
                            if (frameSettings != null && frameSettings.getTextLayer() != null  && !frameSettings.getTextLayer().getText().equals(textInserted)) {

                                // The undo copy is taken before setText, so it holds the previous
                                // words.
                                initializeTextUndo();
                                frameSettings.getTextLayer().setText(textInserted);
                                initializeTextImageLayout();
                                // Code 4 redraws just the text layer over the cached background,
                                // photo and shadow.
                                initializeFrame(4);

                            }

                            textDialog.dismiss();

                        } else {

                            text.requestFocus();

                            if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                                Toast.makeText(this, getResources().getString(R.string.enter_text), Toast.LENGTH_SHORT).show();
                            }

                        }

                    } catch (Exception e) {
                        new ErrorLogger().logError(this,"FrameActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                    }

                });

                textDialog.setView(view);
                // The zoom is reset before the dialog shows.
                imageView.resetZoom();
                textDialog.show();

                if (textHandler != null) {
                    textHandler.removeCallbacksAndMessages(null);
                }

                // Focus waits until the dialog is showing, polling every 100 ms. Any earlier poll
                // is cancelled so that only the current dialog's field is focused.
                textHandler = new Handler(Looper.getMainLooper());
                textHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        try {

                            if (textDialog.isShowing()) {
                                EditTextUtility.focusEditText(FrameActivity.this, text);
                            } else {
                                textHandler.postDelayed(this, 100);
                            }

                        } catch (Exception e) {
                            new ErrorLogger().logError(FrameActivity.this,"FrameActivity", "run", e.getMessage(), 0, true, lifecycleState);
                        }

                    }

                }, 100);

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "show_writetextdialog", e.getMessage(), 0, true, lifecycleState);
        }

    }

    //region Save

    @SuppressLint("HandlerLeak")
    private final Handler saveHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                // The progress dialog closes for every result, success or failure.
                progressDialog.dismiss();

                // 0 opens the follow-up for shareAction; 1 logs a save failure.
                switch (action) {
                    case 0 -> openSaveFrameIntent(savedUri);
                    case 1 -> new ErrorLogger().logError(FrameActivity.this,"FrameActivity", "handler_saveframe", getResources().getString(R.string.handler_error), 0, true, lifecycleState);
                }

                // After an upload or share the rewarded ad is reset and loaded again, so the next
                // save can offer it; a plain save skips this.
                if (shareAction == 2 || shareAction == 3) {
                    adManager.resetRewardedAd();
                    adManager.loadRewardedAd();
                }

            } catch (Exception e) {
                new ErrorLogger().logError(FrameActivity.this,"FrameActivity", "handler_saveframe", e.getMessage(), 0, true, lifecycleState);
            }

            super.handleMessage(msg);

        }
    };

    /**
     * Worker body for saving: it always sends one message to saveHandler, 0 when runSaveFrame
     * succeeds and 1 otherwise, including when it throws.
     */
    private final Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {

                if (runSaveFrame()) {
                    bundle.putInt("action", 0);
                } else {
                    bundle.putInt("action", 1);
                }

                msg.setData(bundle);
                saveHandler.sendMessage(msg);

            } catch (Exception e) {

                bundle.putInt("action", 1);
                msg.setData(bundle);
                saveHandler.sendMessage(msg);
                new ErrorLogger().logError(FrameActivity.this,"FrameActivity", "runnable_saveframe", e.getMessage(), 2,false, lifecycleState);

            }

        }
    };

    /**
     * Starts a save worker, passing any previous one to ThreadHelper.stopThread first. The
     * progress dialog is shown only if the state check passes.
     */
    private void saveFrame() {

        try {

            ThreadHelper.stopThread(this, saveThread, saveHandler, null);

            if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                progressDialog.show();
            }

            saveThread = new Thread(saveRunnable);
            saveThread.start();

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "save_frame", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Writes resultBitmap as a JPEG into the shared Pictures collection under a name not yet used.
     * On success savedUri points to the new row and true is returned; any failure is logged and
     * gives false.
     */
    private boolean runSaveFrame() {

        boolean success = false;

        try {

            // Tries the base name first, then the base name with (1), (2) and so on, until a
            // MediaStore query finds no image with that display name.
            displayName = getResources().getString(R.string.frame) + ".jpg";
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.ImageColumns.DISPLAY_NAME + " = ? ", new String[]{displayName}, null);

            // Each loop closes the previous cursor before querying the next candidate name; the
            // last cursor is closed after the loop.
            if (cursor != null && cursor.moveToFirst()) {

                int i = 1;

                do {

                    displayName = getResources().getString(R.string.frame) + "(" + i + ")" + ".jpg";
                    cursor.close();
                    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.ImageColumns.DISPLAY_NAME + " = ? ", new String[]{displayName}, null);
                    i++;

                } while (cursor != null && cursor.moveToFirst());

            }

            if (cursor != null) {
                cursor.close();
            }

            // Both date columns get the same timestamp.
            long now = System.currentTimeMillis();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
            contentValues.put(MediaStore.Images.Media.DESCRIPTION, getResources().getString(R.string.app_name));
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.Images.Media.DATE_ADDED,  now);
            contentValues.put(MediaStore.Images.Media.DATE_TAKEN,  now);
            // RELATIVE_PATH places the file in the Pictures directory of shared storage.
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            // The row is inserted first and written afterwards, so savedUri exists before any
            // bytes do; the catch below removes it if the write fails.
            savedUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            try (OutputStream fos = getContentResolver().openOutputStream(savedUri)) {
                if (fos != null) {

                    // Quality 100 is the maximum JPEG quality.
                    resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();

                }
            } catch (Exception e) {

                // A failed write removes the half-written entry.
                if (savedUri != null) {
                    getContentResolver().delete(savedUri, null, null);
                    savedUri = null;
                }

                throw e;
            }

            // Reached only when insert and write both succeeded, since the inner catch rethrows.
            success = true;

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "run_saveframe", e.getMessage(), 2, false, lifecycleState);
        }

        return success;

    }

    /**
     * Acts on a finished save according to shareAction: 2 opens the upload screen, 3 the share
     * sheet, and anything else completes a plain save with an optional notification and a toast
     * before leaving the screen.
     */
    private void openSaveFrameIntent(Uri savedUri) {

        try {

            if (shareAction == 2) {

                Intent homescreenIntent = new Intent(this, HomescreenUploadActivity.class);
                homescreenIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                homescreenIntent.putExtra("uri", savedUri);
                // The Uri goes to the upload screen with read permission granted, and the card
                // view is passed as the shared element of the transition.
                startActivity(homescreenIntent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, cardView, "uri").toBundle());

            } else if (shareAction == 3) {

                // ACTION_SEND with EXTRA_STREAM lets the chosen app read the saved image through
                // the granted Uri permission.
                Intent shareIntent = new Intent();
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, savedUri);
                startActivity(shareIntent);

            } else {

                // The notification needs both notification permission and the user's
                // save-notification setting; the toast and exit below happen regardless.
                if (PermissionUtility.canPostNotifications(this)) {

                    if (settings.getNotificationDownloadSave()) {

                        NotificationData notification = new NotificationData();
                        notification.setTitle(displayName);
                        notification.setText(getResources().getString(R.string.savecompleted) + " (" + getResources().getString(R.string.frame) + ")");
                        notification.setLargeIcon(null);
                        notification.setWhen(System.currentTimeMillis());
                        notification.setChannelId(getResources().getString(R.string.messageservice_channelid_downloadsave));
                        notification.setChannelName(getResources().getString(R.string.download) + "/" + getResources().getString(R.string.save));
                        notification.setSubText(getResources().getString(R.string.messageservice_groupid_downloadsave));

                        Intent viewIntent = new Intent();
                        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        viewIntent.setAction(Intent.ACTION_VIEW);
                        viewIntent.setDataAndType(savedUri, "image/*");
                        notification.setContentIntent(viewIntent);
                        notification.setShowActions(false);
                        // Using the current time as the id gives each save its own notification
                        // under the shared summary id.
                        notification.setNotificationId((int) System.currentTimeMillis());
                        notification.setSummaryId(getResources().getInteger(R.integer.messageservice_summaryid_downloadsave));
                        notificationHelper.showNotification(notification, savedUri);

                    }

                }

                if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                    Toast.makeText(this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                }

                // A plain save ends the editing session by returning to the home screen.
                FinishUtility.finishToHome(this);

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this,"FrameActivity", "open_saveframeintent", e.getMessage(), 0, true, lifecycleState);
        }

    }

    //endregion

}

/*
 * Builds a device mockup image from a picked screenshot, lets the user restyle its background and
 * text, and then saves, uploads or shares the result. A picked image becomes templateBitmap.
 * initializeMockup then runs buildMockupBitmap on initThread, which layers a background, the
 * template warped onto the device screen and an optional text bitmap into mockupBitmap.
 * initHandler shows that result on the main thread. Save, upload and share pass through a premium
 * or rewarded-ad gate, after which saveThread writes a JPEG to shared storage and saveHandler
 * passes its Uri on. The plain ints activityState, fragmentState and actionType are read by the
 * lifecycle, menu, back and save code to choose what happens next.
 */
package com.garmera.creative.mockup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.palette.graphics.Palette;

import access.AccessManager;

import ads.RewardedAdManager;

import analytics.Analytics;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.homescreen.HomescreenUploadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import mockupfragment.BackgroundFragment;
import mockupfragment.BottomFragment;
import mockupfragment.TextFragment;

import mockupmodel.Mockup;
import mockupmodel.MockupEditor;
import mockupmodel.MockupLimits;
import mockupmodel.MockupLoader;

import notification.NotificationBuilder;
import notification.NotificationHelper;

import session.SessionHelper;
import session.SessionManager;

import textundo.TextUndoState;

import threads.ThreadHelper;

import tracing.CreateTrace;
import tracing.LifecycleTrace;

import utility.ActivityHelper;
import utility.BitmapHelper;
import utility.BusyIndicator;
import app.core.ErrorLogger;
import utility.FileDeleter;
import utility.ImageHelper;
import utility.KeyboardHelper;
import utility.LayoutHelper;
import utility.PaletteHelper;
import utility.PermissionHelper;
import utility.Settings;
import utility.StateHelper;

public class MockupActivity extends AppCompatActivity {

    private Settings settings;
    private AccessManager accessManager;
    private SessionManager sessionManager;
    private NotificationHelper notificationHelper;
    private BusyIndicator busyIndicator;
    private RewardedAdManager rewardedAdManager;

    /**
     * Lifecycle marker: 0 from onStart and onResume, 1 after onPause and onStop, 2 once onDestroy
     * runs. StateHelper.isActive reads it before toasts and dialogs are shown, and every error
     * report carries its current value.
     */
    public int activityState;

    private ImageView mockupImageView;
    private ProgressBar progressBar;

    /**
     * Template description read from the intent extras. Its width and height size every working
     * bitmap, and its four corner points place the screenshot. It stays null when the extras fail
     * validation.
     */
    public Mockup mockup;
    public MockupEditor mockupEditor;

    /**
     * Latest composed result, null until the first successful build. Whether it exists decides
     * which menu items show, whether the background and text fragments may open, and whether back
     * asks for confirmation.
     */
    private Bitmap mockupBitmap;

    /**
     * The picked image. Its decoded, resized and mutable copy in templateBitmap is the input that
     * drawScreenshot warps onto the device screen.
     */
    private Uri templateUri;
    private Bitmap templateBitmap;

    /**
     * Cached layers of the composite. screenshotBitmap is drawn once and reused after that.
     * backgroundBitmap is redrawn unless only the text changes. textBitmap is redrawn only in text
     * mode and is otherwise drawn again as it is.
     */
    private Bitmap screenshotBitmap;
    private Bitmap backgroundBitmap;
    public Bitmap textBitmap;

    /**
     * textUndoState snapshots the text before the first change. textApplied is cleared when a
     * text-mode build produces a text bitmap. textBounds is that bitmap's rectangle in mockup
     * pixels, used both to place it and to hit-test taps.
     */
    public TextUndoState textUndoState;
    public boolean textApplied;
    public RectF textBounds;
    public ImageHelper imageHelper;

    /**
     * 0 before any fragment is shown, 1 for the bottom fragment, 2 for background and 3 for text.
     * Menu inflation and back navigation branch on it.
     */
    private int fragmentState;
    private Thread initThread;
    private Thread saveThread;

    /**
     * JPEG, matching the .jpg names chosen in saveMockupToStorage.
     */
    private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    /**
     * 0 for none, 1 for save, 2 for upload and 3 for share. The menu sets it before a save starts,
     * and it is read again afterwards to decide what to do with the written image.
     */
    private int actionType;
    /**
     * filePath is only filled below Q. From Q on, mediaUri holds the MediaStore row instead.
     * fileName is the display name in both cases and becomes the notification title.
     */
    private String filePath;
    private String fileName;
    private Uri mediaUri;

    /**
     * Built once during setup and reused for every text edit. textInput is its edit field.
     */
    private AlertDialog textDialog;
    private EditText textInput;

    /**
     * Returned by finishWithResult. It is RESULT_CANCELED until openSavedMockup marks a completed
     * save, upload or share as RESULT_OK.
     */
    private int resultCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initializeVariables creates the views, managers and mockup that
        // initializeLayout and initializeClick then use. An exception skips the remaining steps
        // and is only reported, so the activity can stay open with fields partly set.
        CreateTrace.begin(getClass().getName());
        try {
            super.onCreate(savedInstanceState);
            LayoutHelper.setContentLayout(this, R.layout.mockup_activity);
            initializeVariables();
            initializeLayout();
            initializeClick();
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "onCreate", e.getMessage(), 0, true, activityState);
        }
        LifecycleTrace.endCreate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Only states 0 and 1 inflate the menu, so the toolbar shows no items while the
            // background or text fragment is open. Add is offered only until a mockup exists,
            // while save, upload and share appear only once one does.
            if (fragmentState == 0 || fragmentState == 1) {
                getMenuInflater().inflate(R.menu.toolbar_menu_mockup_activity, menu);
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i).getItemId() == R.id.action_add)
                        menu.getItem(i).setVisible(mockupBitmap == null);
                    else if (menu.getItem(i).getItemId() == R.id.action_save || menu.getItem(i).getItemId() == R.id.action_upload || menu.getItem(i).getItemId() == R.id.action_share)
                        menu.getItem(i).setVisible(mockupBitmap != null);
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "onCreateOptionsMenu", e.getMessage(), 0, true, activityState);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The home arrow goes through onBackPressed, so it also gets the exit confirmation and
            // the in-editor back steps.
            if (item.getItemId() == android.R.id.home)
                onBackPressed();
            else if (item.getItemId() == R.id.action_add)
                openImagePicker();
            else if (item.getItemId() == R.id.action_save || item.getItemId() == R.id.action_upload || item.getItemId() == R.id.action_share) {
                // The action code is stored first because the permission callback and the rewarded
                // dialog resume the flow later, without the menu item.
                if (mockupBitmap != null) {
                    if (item.getItemId() == R.id.action_save)
                        actionType = 1;
                    else if (item.getItemId() == R.id.action_upload)
                        actionType = 2;
                    else if (item.getItemId() == R.id.action_share)
                        actionType = 3;
                    // Runs after actionType is set, so deleteTempMockup checks the action that is
                    // about to start, not the previous one.
                    deleteTempMockup();
                    // Without write permission the save waits for onRequestPermissionsResult,
                    // which calls initializeSave if the permission is then granted.
                    if (PermissionHelper.checkWriteStorage(this))
                        initializeSave();
                    else {
                        if (StateHelper.isActive(activityState))
                            Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                        PermissionHelper.requestWriteStorage(this);
                    }
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "onOptionsItemSelected", e.getMessage(), 2, true, activityState);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Re-checks the permission instead of reading grantResults, then resumes whichever
            // step asked for it: saving for write storage, picking for read images. A denial
            // simply ends the flow.
            if (requestCode == getResources().getInteger(R.integer.requestcode_writestorage)) {
                if (PermissionHelper.checkWriteStorage(this))
                    initializeSave();
            }
            else if (requestCode == getResources().getInteger(R.integer.requestcode_readimages)) {
                if (PermissionHelper.checkReadImages(this))
                    openImagePicker();
            }
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "onRequestPermissionsResult", e.getMessage(), 0, true, activityState);
        }
    }

    @Override
    protected void onRestart() {
        LifecycleTrace.beginRestart(getClass().getName());
        super.onRestart();
        LifecycleTrace.endRestart();
    }

    @Override
    public void onStart() {
        LifecycleTrace.beginStart(getClass().getName());
        try {
            activityState = 0;
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "onStart", e.getMessage(), 0, true, activityState);
        }
        super.onStart();
        LifecycleTrace.endStart();
    }

    @Override
    public void onResume() {
        LifecycleTrace.beginResume(getClass().getName());
        try {
            // Marks the activity usable again, checks the session through SessionHelper, and
            // resumes the rewarded ad manager that onPause paused.
            activityState = 0;
            SessionHelper.checkSession(this, sessionManager);
            rewardedAdManager.resume();
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "onResume", e.getMessage(), 0, true, activityState);
        }
        super.onResume();
        LifecycleTrace.endResume();
    }

    @Override
    public void onPause() {
        try {
            // Paired with onResume: the ad manager is paused and activityState moves to 1 until
            // onStart or onResume set it back to 0.
            activityState = 1;
            rewardedAdManager.pause();
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "onPause", e.getMessage(), 0, true, activityState);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        try {
            activityState = 1;
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "onStop", e.getMessage(), 0, true, activityState);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        try {
            // State 2 is set first, so reports raised by the shutdown steps carry it. Both worker
            // threads are handed to ThreadHelper.stopThread with their handlers before the
            // managers are destroyed.
            activityState = 2;
            ThreadHelper.stopThread(this, initThread, initHandler, null);
            ThreadHelper.stopThread(this, saveThread, saveHandler, null);
            sessionManager.destroy();
            notificationHelper.destroy();
            rewardedAdManager.destroy();
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "onDestroy", e.getMessage(), 0, true, activityState);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // States 2 and 3 (background or text fragment) step back inside the editor instead of
            // leaving the activity.
            if (fragmentState != 0 && fragmentState != 1)
                executeBack();
            else {
                // With a built mockup the user must confirm leaving; when StateHelper.isActive is
                // false no dialog is shown and back does nothing. Without a mockup the activity
                // finishes at once.
                if (mockupBitmap != null) {
                    if (StateHelper.isActive(activityState)) {
                        AlertDialog.Builder alertDialogBuilder;
                        if (settings.isDarkMode())
                            alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                        else
                            alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                        alertDialogBuilder.setTitle(getResources().getString(R.string.exit));
                        alertDialogBuilder.f(getResources().getString(R.string.exit_message));
                        // The confirm button routes to onExitConfirmed, which finishes with the
                        // current resultCode; the cancel button routes to onExitCancelled, which
                        // only closes the dialog.
                        alertDialogBuilder.j(getResources().getString(R.string.ok), (dialog, which) -> onExitConfirmed(dialog, which));
                        alertDialogBuilder.g(getResources().getString(R.string.cancel), (dialog, which) -> onExitCancelled(dialog, which));
                        alertDialogBuilder.m();
                    }
                }
                else
                    finishWithResult();
            }
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "onBackPressed", e.getMessage(), 2, true, activityState);
        }
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
            finishWithResult();
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "onClick", e.getMessage(), 2, true, activityState);
        }
    }

    private void onExitCancelled(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "onClick", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * The empty Intent carries no data, so the caller learns only whether a save, upload or share
     * completed, through resultCode.
     */
    private void finishWithResult() {
        try {
            Intent returnIntent = new Intent();
            setResult(resultCode, returnIntent);
            ActivityHelper.finishActivity(this);
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "finish_setresult", e.getMessage(), 0, true, activityState);
        }
    }

    private void executeBack() {
        try {
            // In the text fragment, back is forwarded to every TextFragment among l0().v0() so
            // that fragment handles its own steps. From any other editing state, back returns to
            // the bottom fragment.
            if (fragmentState == 3) {
                for (Fragment fragment: l0().v0()) {
                    if (fragment instanceof TextFragment)
                        ((TextFragment) fragment).executeBack();
                }
            }
            else
                showBottomFragment();
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "execute_back", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Resets all editing state before reading the intent, so the checks elsewhere (mockupBitmap
     * null, textApplied true, actionType 0, empty paths) start from a known baseline.
     */
    private void initializeVariables() {
        try {
            settings = new Settings(this);
            accessManager = new AccessManager(this);
            sessionManager = new SessionManager(this);
            MockupLoader mockupLoader = new MockupLoader(this);
            notificationHelper = new NotificationHelper(this);
            busyIndicator = new BusyIndicator(this, settings);
            rewardedAdManager = new RewardedAdManager(this);
            activityState = 0;
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar_mockup));
            setTitle("");
            if (x0() != null) {
                x0().s(true);
                x0().t(true);
                x0().u(false);
            }
            mockupImageView = (ImageView) findViewById(R.id.imageview_mockup);
            progressBar = (ProgressBar) findViewById(R.id.progressbar_mockup);
            mockupEditor = new MockupEditor();
            mockupBitmap = null;
            templateUri = null;
            templateBitmap = null;
            screenshotBitmap = null;
            backgroundBitmap = null;
            textBitmap = null;
            textUndoState = null;
            textApplied = true;
            textBounds = null;
            imageHelper = new ImageHelper(this);
            fragmentState = 0;
            initThread = null;
            saveThread = null;
            actionType = 0;
            filePath = "";
            fileName = "";
            mediaUri = null;
            // Needs settings, assigned above, to choose the dark or light dialog theme.
            initializeTextDialog();
            resultCode = Activity.RESULT_CANCELED;
            // The mockup is read only when the extras carry an id string; otherwise it stays null.
            // isValid then decides, and a rejected mockup finishes the activity with the
            // RESULT_CANCELED set just above.
            Mockup mockup = null;
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.getString("id") != null)
                    mockup = mockupLoader.fromBundle(bundle);
            }
            if (mockupLoader.isValid(mockup))
                this.mockup = mockupLoader.prepare(this, mockup);
            else
                finishWithResult();
            new Analytics(this).logScreen("MockupActivity");
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "initialize_var", e.getMessage(), 0, true, activityState);
        }
    }

    private void initializeLayout() {
        try {
            initializeImageView();
            // No mockup is built yet, so the image view shows the template's preview, and the
            // bottom fragment opens with fragmentState 1.
            showBottomFragment();
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "initialize_layout", e.getMessage(), 0, true, activityState);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initializeClick() {
        try {
            // A completed rewarded ad resumes the save through onSaveSuccess. The ad is loaded
            // here, ahead of time, because onRewardAction shows it only if isLoaded is already
            // true.
            rewardedAdManager.setOnSuccess(() -> onSaveSuccess());
            rewardedAdManager.load();
            // Taps are mapped into mockup pixels in onImageTouch so that touching the text opens
            // the text editor.
            mockupImageView.setOnTouchListener((view, event) -> onImageTouch(view, event));
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "initialize_click", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Entry point for every rebuild. textMode true redraws the text over the cached background,
     * while false redraws the background too. The progress bar stays visible until initHandler
     * calls initializeImageView, which hides it.
     */
    public void initializeMockup(boolean textMode) {
        try {
            progressBar.setVisibility(View.VISIBLE);
            // The previous thread and the handler go to ThreadHelper.stopThread before initThread
            // is replaced by a new one.
            ThreadHelper.stopThread(this, initThread, initHandler, null);
            initThread = new Thread(createInitRunnable(textMode));
            initThread.start();
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "initialize_mockup", e.getMessage(), 0, true, activityState);
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler initHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                boolean textMode = bundle.getBoolean("drawtext");
                if (action == 1)
                    new ErrorLogger().report(MockupActivity.this, "MockupActivity", "handler_initializemockup", getResources().getString(R.string.handler_error), 2, true, activityState);
                initializeImageView();
                // Refreshing the menu swaps add for save, upload and share once mockupBitmap
                // exists.
                invalidateOptionsMenu();
                // A text-mode build that left a text bitmap marks the text as not yet applied.
                if (textMode) {
                    if (textBitmap != null)
                        textApplied = false;
                }
                // Lets the text fragment refresh its controls for the rebuilt text; this does
                // nothing unless fragmentState is 3.
                initializeTextImageLayout();
            }
            catch (Exception e) {
                new ErrorLogger().report(MockupActivity.this, "MockupActivity", "handler_initializemockup", e.getMessage(), 2, true, activityState);
            }
            super.handleMessage(msg);
        }
    };

    private Runnable createInitRunnable(boolean textMode) {
        return () -> initializeMockupAsync(textMode);
    }

    /**
     * Runs on initThread. The outcome reaches initHandler as a Bundle: action is 0 for success or
     * 1 for failure, and drawtext echoes textMode. The catch posts the same message, so a thrown
     * exception still reaches the handler and the view is refreshed.
     */
    private void initializeMockupAsync(boolean textMode) {
        Bundle bundle = new Bundle();
        Message msg = Message.obtain();
        try {
            if (buildMockupBitmap(textMode))
                bundle.putInt("action", 0);
            else
                bundle.putInt("action", 1);
            bundle.putBoolean("drawtext", textMode);
            msg.setData(bundle);
            initHandler.sendMessage(msg);
        }
        catch (Exception e) {
            bundle.putInt("action", 1);
            bundle.putBoolean("drawtext", textMode);
            msg.setData(bundle);
            initHandler.sendMessage(msg);
            new ErrorLogger().report(this, "MockupActivity", "runnable_initializemockup", e.getMessage(), 2, false, activityState);
        }
    }

    /**
     * Composes the final image on the worker thread. Without a template nothing happens and false
     * is returned. Layers are drawn at mockup size in the order background, screenshot, text, so
     * each later layer covers the earlier ones where it is opaque.
     */
    private boolean buildMockupBitmap(boolean textMode) {
        boolean result = false;
        try {
            if (templateBitmap != null) {
                // The background is reused when only the text is redrawn.
                if (backgroundBitmap == null || !textMode) {
                    if (mockupEditor.isBackgroundImage()) {
                        backgroundBitmap = drawBackgroundImage();
                        // If the background image could not be drawn, wait 3 seconds and try once more.
                        if (backgroundBitmap == null) {
                            // The sleep blocks only initThread. An interrupt throws into the catch
                            // below, and the build returns false.
                            Thread.sleep(3000L);
                            backgroundBitmap = drawBackgroundImage();
                        }
                    }
                    else
                        backgroundBitmap = drawBackgroundColor();
                }
                // Drawn once and then reused by every later rebuild, including background-only and
                // text-only ones.
                if (screenshotBitmap == null)
                    screenshotBitmap = drawScreenshot();
                // Text is drawn only in text mode and only when the editor has text. Otherwise a
                // text bitmap from an earlier build is kept and composited again.
                if (textMode && (mockupEditor.getMockupText() != null))
                    textBitmap = drawText();
                // Both base layers must exist for a result. If either is missing, mockupBitmap
                // keeps its previous value and false is returned.
                if (backgroundBitmap != null && screenshotBitmap != null) {
                    Bitmap bitmap = Bitmap.createBitmap(mockup.getWidth(), mockup.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = BitmapHelper.createPaint(this);
                    canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
                    canvas.drawBitmap(screenshotBitmap, 0, 0, paint);
                    // Placed at textBounds' top-left corner, which drawText computed in mockup
                    // pixels.
                    if (textBitmap != null && textBounds != null)
                        canvas.drawBitmap(textBitmap, textBounds.left, textBounds.top, paint);
                    mockupBitmap = bitmap;
                    if (mockupBitmap != null)
                        result = true;
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "run_initializemockup", e.getMessage(), 2, false, activityState);
        }
        return result;
    }

    public void showBottomFragment() {
        try {
            Fragment newFragment = new BottomFragment();
            FragmentTransaction transaction = l0().p();
            transaction.p(R.id.framebottom_mockup, newFragment, "MockupBottom");
            transaction.g();
            // Each show method records its own state (1 here, 2 for background, 3 for text) and
            // refreshes the menu, because onCreateOptionsMenu inflates items only in states 0 and
            // 1.
            fragmentState = 1;
            invalidateOptionsMenu();
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "show_fragmentbottom", e.getMessage(), 0, true, activityState);
        }
    }

    public void showBackgroundFragment() {
        try {
            // Background and text editing need a built mockup; checkBitmapExists shows a toast and
            // blocks the switch otherwise.
            if (checkBitmapExists()) {
                Fragment newFragment = new BackgroundFragment();
                FragmentTransaction transaction = l0().p();
                transaction.p(R.id.framebottom_mockup, newFragment, "MockupBackground");
                transaction.g();
                fragmentState = 2;
                invalidateOptionsMenu();
            }
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "show_fragmentbackground", e.getMessage(), 0, true, activityState);
        }
    }

    public void showTextFragment() {
        try {
            if (checkBitmapExists()) {
                Fragment newFragment = new TextFragment();
                FragmentTransaction transaction = l0().p();
                transaction.p(R.id.framebottom_mockup, newFragment, "MockupText");
                transaction.g();
                fragmentState = 3;
                invalidateOptionsMenu();
            }
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "show_fragmenttext", e.getMessage(), 0, true, activityState);
        }
    }

    private void initializeTextDialog() {
        try {
            AlertDialog.Builder alertDialogBuilder;
            if (settings.isDarkMode())
                alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
            else
                alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
            textDialog = alertDialogBuilder.create();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // If no inflater is available, textInput stays null and the dialog has no content;
            // showTextDialog would then throw into its catch.
            if (inflater != null) {
                View dialogViewTitle = inflater.inflate(R.layout.alterdialog_writetext, null);
                textInput = dialogViewTitle.findViewById(R.id.edittext_writetext);
                dialogViewTitle.findViewById(R.id.materialbutton_writetext).setOnClickListener(view -> confirmText(view));
                textDialog.o(dialogViewTitle);
            }
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "initialize_textdialog", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Prefills the input with the current text each time it opens and brings up the keyboard. A
     * call while the dialog is already showing does nothing.
     */
    public void showTextDialog() {
        try {
            if (textDialog != null && !textDialog.isShowing()) {
                String mockupText = mockupEditor.getMockupText().getContent(this);
                textInput.setText(mockupText);
                textDialog.show();
                KeyboardHelper.showKeyboard(this, textInput);
            }
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "show_textdialog", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Only the first call while textUndoState is null takes a snapshot, so repeated edits keep the
     * text from before the first change.
     */
    public void initializeTextUndo() {
        try {
            if (textUndoState == null) {
                if (mockupEditor.getMockupText() != null)
                    textUndoState = mockupEditor.getMockupText().createUndo(this);
            }
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "initialize_textundo", e.getMessage(), 0, true, activityState);
        }
    }

    private void initializeTextImageLayout() {
        try {
            // Acts only in fragmentState 3, forwarding to every TextFragment among l0().v0().
            if (fragmentState == 3) {
                for (Fragment fragment : l0().v0()) {
                    if (fragment instanceof TextFragment)
                        ((TextFragment) fragment).initializeTextLayout();
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "initialize_textimagelayout", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Shows the composed mockup when one exists; otherwise it loads mockup.getPreview() through
     * Glide, with ic_no_wallpaper as the placeholder and the failure image. It also hides the
     * progress bar that initializeMockup showed.
     */
    private void initializeImageView() {
        try {
            progressBar.setVisibility(View.GONE);
            if (mockupBitmap != null)
                mockupImageView.setImageBitmap(mockupBitmap);
            else {
                Glide.v(this)
                        .q(mockup.getPreview())
                        .h()
                        .g(DiskCacheStrategy.a)
                        .d()
                        .b0(R.drawable.ic_no_wallpaper)
                        .F0(new RequestListener<Drawable>() {
                            // Returning false in both callbacks leaves Glide to finish the request
                            // and update the target in its usual way.
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                try {
                                    mockupImageView.setImageResource(R.drawable.ic_no_wallpaper);
                                }
                                catch (Exception ex) {
                                    new ErrorLogger().report(MockupActivity.this, "MockupActivity", "onLoadFailed", ex.getMessage(), 0, false, activityState);
                                }
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .D0(mockupImageView);
            }
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "initialize_imageviewlayout", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Called before every save, upload and share, with actionType already set to the new action.
     * Only upload and share trigger the cleanup, which removes whatever the previous save left:
     * the MediaStore row from Q on, or the external file below Q.
     */
    private void deleteTempMockup() {
        try {
            // For upload and share actions, remove the media store entry of the last saved mockup.
            if (mediaUri != null) {
                if (actionType == 2 || actionType == 3) {
                    getContentResolver().delete(mediaUri, null, null);
                    mediaUri = null;
                }
            }
            // For upload and share actions, remove the external file of the last saved mockup.
            if (filePath != null && !filePath.isEmpty()) {
                if (actionType == 2 || actionType == 3) {
                    FileDeleter fileHelper = new FileDeleter(this);
                    fileHelper.delete(filePath);
                    filePath = "";
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "delete_uploadsharemockup", e.getMessage(), 0, true, activityState);
        }
    }

    @SuppressLint("InflateParams")
    private void initializeSave() {
        try {
            // Premium users save immediately; all others go through the rewarded dialog first.
            if (accessManager.isPremium())
                saveMockup();
            else
                showRewardedDialog();
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "initialize_savemockup", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * The busy indicator is shown only while the activity is active. saveHandler hides it again
     * after both success and failure.
     */
    private void saveMockup() {
        try {
            if (StateHelper.isActive(activityState))
                busyIndicator.show();
            ThreadHelper.stopThread(this, saveThread, saveHandler, null);
            saveThread = new Thread(saveRunnable);
            saveThread.start();
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "save_mockup", e.getMessage(), 2, true, activityState);
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler saveHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                busyIndicator.hide();
                switch (action) {
                    case 0:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // On Android 10 and later the media store entry is used directly.
                            openSavedMockup(mediaUri);
                        }
                        else {
                            // Below Q the file is announced to the media scanner with a file Uri,
                            // and the next step gets a FileProvider content Uri whose authority is
                            // the package name plus .fileprovider.
                            File file = new File(filePath);
                            Uri uri = FileProvider.getUriForFile(MockupActivity.this, getApplicationContext().getPackageName() + ".fileprovider", file);
                            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            scanFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            scanFileIntent.setData(Uri.fromFile(file));
                            sendBroadcast(scanFileIntent);
                            openSavedMockup(uri);
                        }
                        break;
                    case 1:
                        new ErrorLogger().report(MockupActivity.this, "MockupActivity", "handler_savemockup", getResources().getString(R.string.handler_error), 2, true, activityState);
                        break;
                }
                // After an upload or share the ad manager is reset and reloaded, so the next gated
                // action needs a fresh ad.
                if (actionType == 2 || actionType == 3) {
                    rewardedAdManager.reset();
                    rewardedAdManager.load();
                }
            }
            catch (Exception e) {
                new ErrorLogger().report(MockupActivity.this, "MockupActivity", "handler_savemockup", e.getMessage(), 2, true, activityState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on saveThread and reports to saveHandler with action 0 or 1, including when an
     * exception escapes saveMockupToStorage.
     */
    private final Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                if (saveMockupToStorage())
                    bundle.putInt("action", 0);
                else
                    bundle.putInt("action", 1);
                msg.setData(bundle);
                saveHandler.sendMessage(msg);
            }
            catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                saveHandler.sendMessage(msg);
                new ErrorLogger().report(MockupActivity.this, "MockupActivity", "runnable_savemockup", e.getMessage(), 2, false, activityState);
            }
        }
    };

    /**
     * Writes mockupBitmap as a JPEG and returns false if anything throws. From Q on it inserts a
     * MediaStore row under Pictures and writes through its Uri; below Q it writes a file under
     * external storage.
     */
    private boolean saveMockupToStorage() {
        try {
            OutputStream fos = null;
            fileName = getResources().getString(R.string.mockup) + ".jpg";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Searches for a display name no row uses yet. If the base name exists, the
                // suffixes (1), (2) and so on are queried in turn until a query comes back empty.
                // For example, with the base name and (1) both taken, two cursors are closed and
                // the name settles on (2).
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_display_name = ? ", new String[]{fileName}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int maxNumFound = 0;
                    while (cursor != null && cursor.moveToFirst()) {
                        cursor.close();
                        maxNumFound = maxNumFound + 1;
                        fileName = getResources().getString(R.string.mockup) + "(" + maxNumFound + ").jpg";
                        cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_display_name = ? ", new String[]{fileName}, null);
                    }
                }
                // Closes the last cursor, which is the empty or null result that ended the search.
                if (cursor != null)
                    cursor.close();
                long timestamp = System.currentTimeMillis();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.DESCRIPTION, getResources().getString(R.string.app_name));
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                values.put(MediaStore.Images.Media.DATE_ADDED, timestamp);
                values.put(MediaStore.Images.Media.DATE_TAKEN, timestamp);
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                // Kept in a field so saveHandler, openSavedMockup and a later deleteTempMockup can
                // reach the row.
                mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            else {
                // Appends externalfolderpath_mockup to the external storage root and creates the
                // folder if needed. A free name is then found with the same suffix scheme, checked
                // with File.exists.
                String storagePath = Environment.getExternalStorageDirectory().getPath() + getResources().getString(R.string.externalfolderpath_mockup);
                File directory = new File(storagePath);
                if (!directory.exists())
                    directory.mkdirs();
                filePath = storagePath + fileName;
                File file = new File(filePath);
                if (file.exists()) {
                    int maxNumFound = 0;
                    while (file.exists()) {
                        maxNumFound = maxNumFound + 1;
                        fileName = getResources().getString(R.string.mockup) + "(" + maxNumFound + ").jpg";
                        filePath = storagePath + fileName;
                        file = new File(filePath);
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                fos = getContentResolver().openOutputStream(mediaUri);
            else {
                File file = new File(filePath);
                fos = new FileOutputStream(file);
            }
            if (fos != null) {
                boolean written = false;
                try {
                    // Quality 100 is the top JPEG setting. If the write fails, the stream is still
                    // closed; from Q on, the half-written MediaStore row is also deleted and
                    // mediaUri cleared.
                    mockupBitmap.compress(compressFormat, 100, fos);
                    fos.flush();
                    written = true;
                }
                finally {
                    fos.close();
                    if (!written && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mediaUri != null) {
                        getContentResolver().delete(mediaUri, null, null);
                        mediaUri = null;
                    }
                }
            }
            return true;
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "run_savemockup", e.getMessage(), 2, false, activityState);
            return false;
        }
    }

    private void openSavedMockup(Uri uri) {
        try {
            Intent intent;
            // Reaching this point marks the activity's result as RESULT_OK, whichever action
            // follows.
            resultCode = Activity.RESULT_OK;
            switch (actionType) {
                case 2:
                    intent = new Intent(this, HomescreenUploadActivity.class);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("uri", uri);
                    break;
                case 3:
                    intent = new Intent();
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    break;
                default:
                    // The notification needs both the post-notification permission and the app
                    // setting. Its view intent opens the saved image, and its id is the current
                    // time cast to int.
                    if (PermissionHelper.checkPostNotifications(this)) {
                        if (settings.isNotificationEnabled()) {
                            NotificationBuilder builder = new NotificationBuilder();
                            builder.setTitle(fileName);
                            builder.setText(getResources().getString(R.string.savecompleted) + " (" + getResources().getString(R.string.mockup) + ")");
                            builder.setLargeIcon(null);
                            builder.setWhen(System.currentTimeMillis());
                            builder.setChannelId(getResources().getString(R.string.messageservice_channelid_downloadsave));
                            builder.setChannelName(getResources().getString(R.string.download) + "/" + getResources().getString(R.string.save));
                            builder.setGroupId(getResources().getString(R.string.messageservice_groupid_downloadsave));
                            Intent viewIntent = new Intent();
                            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            viewIntent.setAction(Intent.ACTION_VIEW);
                            viewIntent.setDataAndType(uri, "image/*");
                            builder.setIntent(viewIntent);
                            builder.setAutoCancel(false);
                            builder.setId((int) System.currentTimeMillis());
                            builder.setSummaryId(getResources().getInteger(R.integer.messageservice_summaryid_downloadsave));
                            notificationHelper.show(builder, uri);
                        }
                    }
                    if (StateHelper.isActive(activityState))
                        Toast.makeText(this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                    // A plain save toasts and finishes here, returning before startActivity, which
                    // only the upload and share cases reach.
                    finishWithResult();
                    return;
            }
            startActivity(intent);
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "open_savemockupintent", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Called by the rewarded ad manager after an ad pays out. The reward is consumed before the
     * save starts.
     */
    private void onSaveSuccess() {
        try {
            rewardedAdManager.consumeReward();
            saveMockup();
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "success", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Titled after actionType as save, upload or share. Cancel closes the dialog, watch plays an
     * ad or saves directly, and buy opens InAppBillingActivity. Nothing is shown while
     * StateHelper.isActive is false.
     */
    private void showRewardedDialog() {
        try {
            if (StateHelper.isActive(activityState)) {
                AlertDialog rewardedDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    View dialogView = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                    TextView textViewTitle = dialogView.findViewById(R.id.textviewtitle_rewardedvideo);
                    Button buttonCancel = dialogView.findViewById(R.id.buttoncancel_rewardedvideo);
                    Button buttonWatch = dialogView.findViewById(R.id.buttonwatch_rewardedvideo);
                    Button buttonBuy = dialogView.findViewById(R.id.buttonbuy_rewardedvideo);
                    switch (actionType) {
                        case 1:
                            textViewTitle.setText(getResources().getString(R.string.save));
                            break;
                        case 2:
                            textViewTitle.setText(getResources().getString(R.string.upload));
                            break;
                        case 3:
                            textViewTitle.setText(getResources().getString(R.string.share));
                            break;
                    }
                    buttonCancel.setOnClickListener(view -> closeRewardDialog(rewardedDialog, view));
                    buttonWatch.setOnClickListener(view -> onRewardAction(rewardedDialog, view));
                    buttonBuy.setOnClickListener(view -> onRewardBuy(rewardedDialog, view));
                    rewardedDialog.o(dialogView);
                    rewardedDialog.show();
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "show_rewardeddialog", e.getMessage(), 2, true, activityState);
        }
    }

    private void closeRewardDialog(AlertDialog rewardedDialog, View view) {
        try {
            rewardedDialog.dismiss();
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "onClick", e.getMessage(), 2, true, activityState);
        }
    }

    private void onRewardAction(AlertDialog rewardedDialog, View view) {
        try {
            // When no ad has loaded, the save proceeds without one.
            if (rewardedAdManager.isLoaded())
                rewardedAdManager.show();
            else
                saveMockup();
            rewardedDialog.dismiss();
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "onClick", e.getMessage(), 2, true, activityState);
        }
    }

    private void onRewardBuy(AlertDialog rewardedDialog, View view) {
        try {
            // Buying does not start the save; the action has to be chosen again from the menu.
            Intent intent = new Intent(this, InAppBillingActivity.class);
            startActivity(intent);
            rewardedDialog.dismiss();
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "onClick", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Registered as a field initializer, before the activity starts, which the AndroidX result API
     * requires. The result decodes the chosen image, rejects it when its shorter side is below 720
     * pixels, and otherwise builds templateBitmap and starts a full rebuild.
     */
    private final ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            try {
                if (result.b() == RESULT_OK) {
                    Intent data = result.a();
                    if (data != null) {
                        if (data.getData() != null) {
                            templateUri = data.getData();
                            Bitmap bitmap;
                            // ImageDecoder is used from P on; earlier levels use
                            // MediaStore.Images.Media.getBitmap.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), templateUri);
                                bitmap = ImageDecoder.decodeBitmap(source);
                            }
                            else
                                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), templateUri);
                            // For example, a 1080x700 image has a shorter side of 700, so it is
                            // rejected and templateUri is cleared, while a 720x1280 image passes.
                            if (Math.min(bitmap.getWidth(), bitmap.getHeight()) < 720) {
                                templateUri = null;
                                if (StateHelper.isActive(activityState)) {
                                    String message = getResources().getString(R.string.uploadhomescreen_templateresolutionerror) + " 720px";
                                    Toast.makeText(MockupActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {
                                // copy(ARGB_8888, true) gives a mutable bitmap in that config,
                                // whatever config the decoder returned. It is scaled to the
                                // template size only when the mockup defines both dimensions above
                                // 0.
                                if (mockup.getTemplateWidth() > 0 && mockup.getTemplateHeight() > 0)
                                    templateBitmap = Bitmap.createScaledBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true), mockup.getTemplateWidth(), mockup.getTemplateHeight(), true);
                                else
                                    templateBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                // When either resize dimension exceeds MockupLimits.getMaxSize,
                                // the template is passed through BitmapHelper.scaleBitmap with
                                // those dimensions.
                                if (mockup.getResizeWidth() > MockupLimits.getMaxSize() || mockup.getResizeHeight() > MockupLimits.getMaxSize())
                                    templateBitmap = BitmapHelper.scaleBitmap(MockupActivity.this, templateBitmap, mockup.getResizeWidth(), mockup.getResizeHeight());
                                // With a palette background the rebuild waits for palette
                                // generation to call onGenerated; otherwise it starts at once with
                                // textMode false.
                                if (mockup.hasPaletteBackground()) {
                                    Palette.b(templateBitmap).generate(palette -> onGenerated(palette));
                                }
                                else
                                    initializeMockup(false);
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                new ErrorLogger().report(MockupActivity.this, "MockupActivity", "onActivityResult", e.getMessage(), 0, true, activityState);
            }
        }
        // Uses the single extracted color for both background colors with style 0, then starts a
        // full rebuild, so the background is taken from the picked image's own colors.
        private void onGenerated(Palette palette) {
            try {
                int outsideColor = PaletteHelper.extractColor(MockupActivity.this, palette);
                mockupEditor.setBackgroundStyle(0);
                mockupEditor.setBackgroundColorPrimary(outsideColor);
                mockupEditor.setBackgroundColorSecondary(outsideColor);
                initializeMockup(false);
            }
            catch (Exception e) {
                new ErrorLogger().report(MockupActivity.this, "MockupActivity", "onGenerated", e.getMessage(), 0, false, activityState);
            }
        }
    });

    /**
     * Acts only on ACTION_UP. Inverting the image view's matrix maps the touch from view
     * coordinates to bitmap pixels, which are mockup pixels and so match textBounds. For example,
     * with the image drawn at half size and no offset, a tap at (300, 400) maps to (600, 800). A
     * hit inside the text opens the text fragment if needed, then the text dialog.
     */
    private boolean onImageTouch(View view, MotionEvent motionEvent) {
        try {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                Matrix matrix = new Matrix();
                float[] touchPoint = {motionEvent.getX(), motionEvent.getY()};
                mockupImageView.getImageMatrix().invert(matrix);
                matrix.mapPoints(touchPoint);
                if (textBitmap != null) {
                    if (textBounds != null) {
                        if (textBounds.contains(touchPoint[0], touchPoint[1])) {
                            if (fragmentState != 3)
                                showTextFragment();
                            showTextDialog();
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "onTouch", e.getMessage(), 2, true, activityState);
        }
        // Returning true consumes ACTION_DOWN as well, which keeps the later ACTION_UP coming to
        // this listener.
        return true;
    }

    private void openImagePicker() {
        try {
            // Without read permission the user sees a toast and a permission request;
            // onRequestPermissionsResult reopens the picker if it is granted.
            if (PermissionHelper.checkReadImages(this)) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                imagePickerLauncher.launch(intent);
            }
            else {
                if (StateHelper.isActive(activityState))
                    Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                PermissionHelper.requestReadImages(this);
            }
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "open_imagepicker", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Returns whether mockupBitmap exists and shows the screenshoterror_template toast when it
     * does not. The result is computed outside the try, so a failing toast still gives the right
     * answer.
     */
    private boolean checkBitmapExists() {
        boolean result = false;
        try {
            if (mockupBitmap == null) {
                if (StateHelper.isActive(activityState))
                    Toast.makeText(this, getResources().getString(R.string.screenshoterror_template), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "check_bitmapmockup", e.getMessage(), 0, true, activityState);
        }
        if (mockupBitmap != null)
            result = true;
        return result;
    }

    /**
     * Trims the input; empty text keeps the dialog open, refocuses the field and shows a toast.
     * Text equal to the current content only closes the dialog. Changed text first takes the undo
     * snapshot, so the snapshot holds the old content, then stores the new text and rebuilds in
     * text mode.
     */
    private void confirmText(View view) {
        try {
            String mockupText = textInput.getText().toString().trim();
            if (!mockupText.trim().isEmpty()) {
                if (!(mockupEditor.getMockupText().getContent(this).equals(mockupText))) {
                    initializeTextUndo();
                    mockupEditor.getMockupText().setContent(mockupText);
                    initializeTextImageLayout();
                    initializeMockup(true);
                }
                textDialog.dismiss();
            }
            else {
                textInput.requestFocus();
                if (StateHelper.isActive(activityState))
                    Toast.makeText(this, getResources().getString(R.string.enter_text), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "onClick", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Fills a mockup-sized rectangle using a paint that BitmapHelper.applyFill configures from the
     * editor's background style and two colors. Returns null on error, which makes the build fail.
     */
    private Bitmap drawBackgroundColor() {
        try {
            Bitmap bitmap = Bitmap.createBitmap(mockup.getWidth(), mockup.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = BitmapHelper.createPaint(this);
            BitmapHelper.applyFill(this, paint, bitmap.getWidth(), bitmap.getHeight(), mockupEditor.getBackgroundStyle(), mockupEditor.getBackgroundColorPrimary(), mockupEditor.getBackgroundColorSecondary());
            canvas.drawRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
            return bitmap;
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "draw_backgroundcolor", e.getMessage(), 2, false, activityState);
            return null;
        }
    }

    /**
     * Blocks on the Glide request's get(), so it belongs on initThread, where buildMockupBitmap
     * calls it. The optional blur is applied first, then the image is painted over black, so
     * transparent areas come out black.
     */
    private Bitmap drawBackgroundImage() {
        Bitmap result = null;
        try {
            Bitmap image = Glide.v(this)
                    .c()
                    .G0(mockupEditor.getBackgroundImage())
                    .g(DiskCacheStrategy.b)
                    .c()
                    .N0(mockup.getWidth(), mockup.getHeight())
                    .get();
            if (image != null) {
                if (mockupEditor.isBlur())
                    image = drawBlur(image);
                if (image != null) {
                    result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    Paint imagePaint = BitmapHelper.createPaint(this);
                    canvas.drawColor(Color.BLACK);
                    canvas.drawBitmap(image, 0, 0, imagePaint);
                }
            }
        }
        catch (Exception e) {
            result = null;
            new ErrorLogger().report(this, "MockupActivity", "draw_backgroundimage", e.getMessage(), 2, false, activityState);
        }
        return result;
    }

    /**
     * Downscales by getBlurScale, blurs with the RenderScript intrinsic at getBlurRadius, and
     * scales back to the original size. For example, a 1080x1920 image at scale 4 is blurred at
     * 270x480, which widens the visible blur fourfold for the same radius. A scale of 0, or a
     * radius not above 0 or above 25, throws into the catch, and the method returns null.
     */
    private Bitmap drawBlur(Bitmap bitmap) {
        Bitmap result = null;
        try {
            // The blur is applied to a downscaled copy, which is then scaled back to the original size.
            Bitmap input = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / mockupEditor.getBlurScale(), bitmap.getHeight() / mockupEditor.getBlurScale(), true);
            // A separate mutable bitmap of the same size, because the blur writes its output into
            // it through its own allocation.
            result = input.copy(Bitmap.Config.ARGB_8888, true);
            RenderScript renderScript = RenderScript.create(this);
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            Allocation tmpIn = Allocation.createFromBitmap(renderScript, input);
            Allocation tmpOut = Allocation.createFromBitmap(renderScript, result);
            blurScript.setRadius(mockupEditor.getBlurRadius());
            blurScript.setInput(tmpIn);
            blurScript.forEach(tmpOut);
            tmpOut.copyTo(result);
            // Every RenderScript object is created per call and destroyed before the final
            // upscale.
            tmpIn.destroy();
            tmpOut.destroy();
            blurScript.destroy();
            renderScript.destroy();
            result = Bitmap.createScaledBitmap(result, bitmap.getWidth(), bitmap.getHeight(), true);
        }
        catch (Exception e) {
            result = null;
            new ErrorLogger().report(this, "MockupActivity", "draw_blur", e.getMessage(), 2, false, activityState);
        }
        return result;
    }

    private Bitmap drawScreenshot() {
        try {
            Bitmap bitmap = Bitmap.createBitmap(mockup.getWidth(), mockup.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = BitmapHelper.createPaint(this);
            Matrix matrix = new Matrix();
            // The four-point setPolyToPoly builds a perspective matrix taking the template's
            // corners (top-left, top-right, bottom-left, bottom-right) to the mockup's four screen
            // corners. This warps the picked image onto the device's screen area.
            matrix.setPolyToPoly(new float[]{0, 0, templateBitmap.getWidth(), 0, 0, templateBitmap.getHeight(), templateBitmap.getWidth(), templateBitmap.getHeight()}, 0, new float[]{mockup.getTopLeftX(), mockup.getTopLeftY(), mockup.getTopRightX(), mockup.getTopRightY(), mockup.getBottomLeftX(), mockup.getBottomLeftY(), mockup.getBottomRightX(), mockup.getBottomRightY()}, 0, 4);
            canvas.drawBitmap(templateBitmap, matrix, paint);
            // The frame from mockup.getFrame() is drawn over the warped template at mockup size.
            // If it cannot be loaded, the method returns null and the whole build fails.
            Bitmap screenshotBitmap = Glide.v(this)
                    .c()
                    .I0(mockup.getFrame())
                    .g(DiskCacheStrategy.a)
                    .N0(mockup.getWidth(), mockup.getHeight())
                    .get();
            if (screenshotBitmap != null) {
                canvas.drawBitmap(screenshotBitmap, 0, 0, paint);
                return bitmap;
            }
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "draw_screenshotmockup", e.getMessage(), 2, false, activityState);
        }
        return null;
    }

    /**
     * Renders the editor's text into its own bitmap. Lines are sized, laid out and drawn, filled
     * through a transfer mode, then rotated and scaled. The result is centered on the mockup plus
     * the text's offset, and textBounds is set from it.
     */
    private Bitmap drawText() {
        try {
            float x, y;
            Paint paint = BitmapHelper.createPaint(this);
            // Working out the text's rotation and scale.
            Matrix matrix = new Matrix();
            matrix.preRotate(mockupEditor.getMockupText().getTransform().getRotation());
            // For quarter turns the scale factors swap. preScale after preRotate scales the
            // unrotated text first, so with rotation 90, scaleX 2 and scaleY 1 the text is
            // stretched 2x vertically and ends up 2x wide on screen.
            if (mockupEditor.getMockupText().getTransform().getRotation() == 90 || mockupEditor.getMockupText().getTransform().getRotation() == -90) {
                x = mockupEditor.getMockupText().getTransform().getScaleY();
                y = mockupEditor.getMockupText().getTransform().getScaleX();
            }
            else {
                x = mockupEditor.getMockupText().getTransform().getScaleX();
                y = mockupEditor.getMockupText().getTransform().getScaleY();
            }
            matrix.preScale(x, y);
            // The text size is a percentage of the mockup's shorter side, the padding a percentage of the text size.
            int textFontSize = Math.min(mockup.getWidth(), mockup.getHeight()) * mockupEditor.getMockupText().getSizePercent() / 100;
            int textPadding = mockupEditor.getMockupText().getPaddingPercent() * textFontSize / 100;
            paint.setTextSize(textFontSize);
            // longestLine is chosen by character count, not by measured width.
            String[] textLines = mockupEditor.getMockupText().getContent(this).split("\n");
            // Finding the longest line and whether all lines are equal.
            String longestLine = textLines[0];
            boolean allLinesEqual = true;
            // A mixed-case duplicate counts as equal. Once any line differs, allLinesEqual stays
            // false, because after i == 1 the comparison runs only while it is still true. For
            // example, [Hi, hi] stays equal, while [Hi, Hello] turns false and Hello becomes
            // longestLine.
            for (int i = 1; i < textLines.length; i++) {
                if (i == 1 || allLinesEqual)
                    allLinesEqual = longestLine.equalsIgnoreCase(textLines[i]);
                if (textLines[i].length() > longestLine.length())
                    longestLine = textLines[i];
            }
            // Alignment 0 centers, 1 aligns left and 2 aligns right, but only for several
            // differing lines. A single line, or identical lines, are centered.
            if (textLines.length > 1 && !allLinesEqual) {
                switch (mockupEditor.getMockupText().getAlignment()) {
                    case 0:
                        paint.setTextAlign(Align.CENTER);
                        break;
                    case 1:
                        paint.setTextAlign(Align.LEFT);
                        break;
                    case 2:
                        paint.setTextAlign(Align.RIGHT);
                        break;
                }
            }
            else
                paint.setTextAlign(Align.CENTER);
            // Fetching the font style.
            Typeface typeface = null;
            // A font file path is used before a resource font. The default font leaves typeface
            // null and the paint unchanged.
            if (mockupEditor.getMockupText().getFont().isFromFile())
                typeface = Typeface.createFromFile(mockupEditor.getMockupText().getFont().getPath());
            else if (!mockupEditor.getMockupText().getFont().isDefault())
                typeface = ResourcesCompat.g(this, mockupEditor.getMockupText().getFont().getResourceId());
            if (typeface != null)
                paint.setTypeface(typeface);
            // Calculating the width and height of the canvas based on the number of characters and lines.
            Rect textRect = new Rect();
            // The height comes from the bounds of the whole content, newlines included, and serves
            // as every line's height.
            paint.getTextBounds(mockupEditor.getMockupText().getContent(this), 0, mockupEditor.getMockupText().getContent(this).length(), textRect);
            // textWidth is the average advance per character of the longest line. letterWidth, the
            // smaller of that and textHeight, is the margin unit. For example, a 5-character line
            // measuring 300 pixels gives textWidth 60; with textHeight 80, letterWidth is 60, so
            // the width is 60*5 + 2*60 + 2*10 = 440 and two lines need 2*10 + (80+60)*2 + 60 =
            // 360.
            int textWidth = (int) (paint.measureText(longestLine)/longestLine.length());
            int textHeight = textRect.height();
            int letterWidth = Math.min(textWidth, textHeight);
            int halfPadding = textPadding / 2;
            int textContainerWidth = (textWidth * longestLine.length()) + (2 * letterWidth) + (2 * halfPadding);
            int textContainerHeight = (2 * halfPadding) + ((textHeight + letterWidth) * textLines.length) + letterWidth;
            Bitmap textCanvas = Bitmap.createBitmap(textContainerWidth, textContainerHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(textCanvas);
            // Deciding how we're going to align the text in the bitmap.
            int x1 = textContainerWidth/2;
            // Left alignment starts one letterWidth plus halfPadding in from the left edge, and
            // right alignment ends the same distance from the right edge. Any other value starts
            // at 0. Single or identical lines keep the center.
            if (textLines.length > 1) {
                if (!allLinesEqual) {
                    switch (mockupEditor.getMockupText().getAlignment()) {
                        case 0:
                            x1 = textContainerWidth / 2;
                            break;
                        case 1:
                            x1 = letterWidth + halfPadding;
                            break;
                        case 2:
                            x1 = textContainerWidth - letterWidth - halfPadding;
                            break;
                        default:
                            x1 = 0;
                            break;
                    }
                }
            }
            // Drawing the text inside the bitmap.
            int y1 = halfPadding;
            // The lines start halfPadding down and each baseline moves down by
            // textHeight+letterWidth. With the numbers above, the baselines fall at 140 and 270
            // in a 330-pixel-high bitmap.
            paint.setColor(mockupEditor.getMockupText().getColor());
            for (String text : textLines) {
                y1 = y1 + textHeight + letterWidth;
                canvas.drawText(text, x1, y1, paint);
            }
            // Configuring the paint that fills the text.
            BitmapHelper.applyFill(this, paint, textCanvas.getWidth(), textCanvas.getHeight(), mockupEditor.getMockupText().getFillStyle(), mockupEditor.getMockupText().getColor(), mockupEditor.getMockupText().getSecondaryColor());
            // The drawn glyphs act as the mask. SRC_IN keeps the fill only where text was drawn,
            // while SRC_OUT keeps it only where the bitmap is empty, leaving the text as
            // transparent holes in a filled box.
            if (mockupEditor.getMockupText().isCutout()) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            }
            else
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Drawing a rect the size of the bitmap applies the fill through the transfer mode.
            canvas.drawRect(0, 0, textCanvas.getWidth(), textCanvas.getHeight(), paint);
            // Applying the rotation and scale.
            textCanvas = Bitmap.createBitmap(textCanvas, 0, 0, textCanvas.getWidth(), textCanvas.getHeight(), matrix, true);
            // Centering the text on the mockup and applying its offset.
            float textPositionX = ((mockup.getWidth() - textCanvas.getWidth()) / 2f) + mockupEditor.getMockupText().getOffsetX();
            float textPositionY = ((mockup.getHeight() - textCanvas.getHeight()) / 2f) + mockupEditor.getMockupText().getOffsetY();
            // Uses the transformed bitmap's size, which grows for rotations that are not multiples
            // of 90 degrees. For example, a 440-wide result on a 1080-wide mockup with offset 0
            // starts at x = (1080-440)/2 = 320.
            textBounds = new RectF();
            textBounds.left = textPositionX;
            textBounds.top = textPositionY;
            textBounds.right = textPositionX + textCanvas.getWidth();
            textBounds.bottom = textPositionY + textCanvas.getHeight();
            return textCanvas;
        }
        catch (Exception e) {
            new ErrorLogger().report(this, "MockupActivity", "draw_text", e.getMessage(), 2, false, activityState);
            return null;
        }
    }

}

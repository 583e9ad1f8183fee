/*
 * Composes a mockup from a picked screenshot that is warped under an overlay image, a background
 * that is a gradient or an optionally blurred image, and an optional styled text layer. It then
 * saves, uploads or shares the result as a JPEG. initializeMockup starts each render on a worker
 * thread, handing bitmap copies to runInitializeMockup, and results come back to the main thread
 * through mockupHandler. Only the thread still stored in mockupThread may write the cached layers
 * and mockupBitmap. Saving uses saveRunnable and saveHandler the same way, behind a premium or
 * rewarded-ad gate. fragmentState steers the bottom panel, the menu and back handling, while
 * activityState follows the lifecycle and gates toasts.
 */
package com.garmera.creative.mockup_editor;

import app.core.BinaryUtility;
import app.core.BitmapUtility;
import app.core.ColorPicker;
import app.core.EditTextUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.PermissionUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;
import app.mockup.MockupBackgroundFragment;
import app.mockup.MockupBottomFragment;
import app.mockup.MockupTextFragment;
import app.mockup2.Mockup;
import app.mockup2.MockupEditor;
import app.mockup2.MockupUtility;
import app.notification3.NotificationData;
import app.notification3.NotificationUtility;
import app.purchase.Premium;
import app.session.SignInManager;
import app.settings.ColorSettings;
import ads.AdsManager;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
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
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.homescreen.HomescreenUploadActivity;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import font.FontItem;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.content.ContextCompat;
import analytics.ScreenTracker;
import threads.ThreadHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

public class MockupEditorActivity extends AppCompatActivity {

    /**
     * runSaveMockup writes with this format at quality 100, which matches the .jpg display name
     * and the image/jpeg MIME type.
     */
    private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    SettingsPreferences settings;
    private Premium userSession;
    private SignInManager signInManager;
    private MockupUtility mockupUtility;
    private NotificationUtility notifications;
    private ProgressDialog progressDialog;
    private AdsManager rewardedVideo;

    /**
     * 0 after onStart and onResume, 1 after onPause and onStop, 2 from onDestroy on. It is passed
     * to every ErrorLogger call, and the isZeroOrOne checks on it keep toasts and dialogs out once
     * teardown has begun.
     */
    public int activityState;

    /**
     * Ensures startPostponedEnterTransition runs only once. Four paths can reach it: a shown
     * composite, a restored drawable, the Glide pre-draw listener and the 5000 ms fallback in
     * initializeClick.
     */
    private boolean transitionStarted;
    private Handler postHandler;

    /**
     * Holds the last MotionEvent action, so an ACTION_UP counts as a tap only when the event just
     * before it was ACTION_DOWN. Any move in between cancels the tap.
     */
    private int touchAction;

    private CardView cardView;
    private ImageView mockupImageView;
    private Drawable mockupDrawable;
    private ProgressBar progressBar;

    public Mockup mockupItem;
    public MockupEditor mockupEditor;

    /**
     * The final composite, written by the render thread. It stays null until the first successful
     * render, and its presence switches the menu items, allows the background and text panels, and
     * makes back ask for confirmation.
     */
    Bitmap mockupBitmap;
    /**
     * The picked screenshot as prepared by ImagePickResultCallback. initializeMockup starts
     * nothing while it is null.
     */
    Bitmap templateBitmap;
    /**
     * Cache of the warped screenshot with its overlay from the last current render. Later renders
     * reuse it, so runInitializeMockup does not load the overlay again.
     */
    private Bitmap backgroundLayerBitmap;
    /**
     * Cache of the background fill, gradient or image. It is reused only when a render redraws
     * just the text.
     */
    private Bitmap imageLayerBitmap;
    /**
     * The full-size text layer from the last current render. The touch listener also needs it
     * non-null before treating a tap as a tap on the text.
     */
    public Bitmap textLayerBitmap;

    /**
     * Size of the last text bitmap, taken from the stroke bitmap when one exists. mockupHandler
     * uses it to recompute the offset limits on the main thread.
     */
    private int textWidth;
    private int textHeight;

    /**
     * Text settings saved before the first edit of a series; initializeTextUndo fills it only
     * while it is null.
     */
    public ColorSettings textUndoState;
    public boolean previewEnabled;
    /**
     * Rectangle of the text fill in composite pixels, written by drawTextLayer and hit-tested by
     * the touch listener.
     */
    public RectF textBounds;
    public ColorPicker colorPicker;

    /**
     * 0 before any panel is shown, 1 for the bottom panel, 2 for the background panel and 3 for
     * the text panel.
     */
    int fragmentState;

    /**
     * The render thread currently in charge. A running render compares Thread.currentThread() with
     * this field to learn whether it has been replaced.
     */
    private Thread mockupThread;
    private Thread saveThread;

    /**
     * 1 for save, 2 for upload, 3 for share. It is set in onOptionsItemSelected and read again
     * when the save thread reports back.
     */
    private int shareAction;
    private String tempFilePath;
    private String saveFileName;
    /**
     * MediaStore uri of the row written by the last save. deleteUploadShareFiles removes it for
     * uploads and shares.
     */
    private Uri savedUri;

    private AlertDialog writeTextDialog;
    private Handler writeTextHandler;
    private Handler progressHandler;

    /**
     * Result sent by finishSetResult. It stays 0 until openSaveMockupIntent sets RESULT_OK.
     */
    private int resultCode;

    public void surtic() {
        //nulla
    }

    //INITIALIZE

    private void initializeVar(boolean restored) {
        // Sets up the toolbar. When restored is false, it also creates every helper, resets all
        // editor state and reads the mockup from the launch extras. An invalid or missing mockup
        // leads to finishSetResult. This must run before initializeLayout and initializeClick,
        // which use the views, mockupItem, postHandler and rewardedVideo prepared here.
        try {
            rewardedVideo = new AdsManager(this);

            setSupportActionBar((Toolbar) findViewById(R.id.toolbar_mockup));
            setTitle("");

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            // This runs before the findViewById calls below, so mockupImageView still points at
            // the previous view and its drawable can be carried over. Because an image is already
            // there, the postponed transition can start at once.
            if (restored && mockupImageView != null && mockupImageView.getDrawable() != null) {
                mockupDrawable = mockupImageView.getDrawable();
                if (!transitionStarted) {
                    startPostponedEnterTransition();

                    transitionStarted = true;
                }
            } else {
                mockupDrawable = null;
            }

            // The views are looked up on every call because a restore inflates new ones.
            cardView = (CardView) findViewById(R.id.cardview_mockup);
            mockupImageView = (ImageView) findViewById(R.id.imageview_mockup);
            progressBar = (ProgressBar) findViewById(R.id.progressbar_mockup);

            if (!restored) {
                settings = new SettingsPreferences(this);
                userSession = new Premium(this);
                signInManager = new SignInManager(this);
                mockupUtility = new MockupUtility(this);
                notifications = new NotificationUtility(this);
                progressDialog = new ProgressDialog(this, settings);

                // Starting at 0 lets isZeroOrOne checks pass, so toasts work from the first frame.
                activityState = 0;

                transitionStarted = false;
                // Bound to the main looper so the transition fallback posted in initializeClick
                // runs on the UI thread; onDestroy clears it.
                postHandler = new Handler(Looper.getMainLooper());

                touchAction = 0;

                mockupEditor = new MockupEditor();

                mockupBitmap = null;
                templateBitmap = null;
                backgroundLayerBitmap = null;
                imageLayerBitmap = null;
                textLayerBitmap = null;

                textWidth = 0;
                textHeight = 0;

                textUndoState = null;
                // Starts true; mockupHandler sets it false after a render that redrew the text and
                // produced a text layer.
                previewEnabled = true;
                textBounds = null;
                colorPicker = new ColorPicker(this);

                fragmentState = 0;

                mockupThread = null;
                saveThread = null;

                shareAction = 0;
                tempFilePath = "";
                saveFileName = "";
                savedUri = null;

                writeTextDialog = null;
                writeTextHandler = null;
                progressHandler = null;

                resultCode = 0;

                Bundle intentExtras = getIntent().getExtras();

                Mockup paramsMockupItem = null;
                // Extras count as a mockup only when they carry an "id" string. Otherwise
                // paramsMockupItem stays null and that null goes to isValidMockup.
                if (intentExtras != null && intentExtras.getString("id") != null) {
                    paramsMockupItem = mockupUtility.mockupFromBundle(intentExtras);
                }

                if (mockupUtility.isValidMockup(paramsMockupItem)) {
                    // The resized item's width and height set the size of every layer drawn from
                    // now on.
                    mockupItem = mockupUtility.resizeMockup(this, paramsMockupItem);
                } else {
                    finishSetResult();
                }

                ScreenTracker screenTrcker = new ScreenTracker(this);
                screenTrcker.trackScreen("MockupEditorActivity");
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "initialize_var", e.getMessage(), 0, true, activityState);
        }
    }

    private void initializeLayout(boolean restored, List fragments) {
        try {
            // Runs first so that a render still in progress shows the spinner while the rest of
            // the layout is built.
            initializeProgressBarLayout();

            if (restored) {
                if (mockupDrawable != null) {
                    mockupImageView.setImageDrawable(mockupDrawable);
                } else {
                    initializeImageViewLayout();
                }

                // States 0 and 1, and any unknown value, reopen the bottom panel. States 2 and 3
                // get the fragments passed in, so a surviving panel is cloned instead of being
                // built from scratch.
                switch (fragmentState) {
                    case 0:
                    case 1:
                    default:
                        showFragmentBottom();
                        break;
                    case 2:
                        showFragmentBackground(fragments);
                        break;
                    case 3:
                        showFragmentText(fragments);
                        break;
                }
            } else {
                initializeImageViewLayout();

                showFragmentBottom();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "initialize_layout", e.getMessage(), 0, true, activityState);
        }
    }

    private void initializeProgressBarLayout() {
        try {
            // Shows the bar while the render thread is alive and checks again once a second,
            // hiding it when the thread has ended. Any earlier polling chain is cancelled first,
            // so at most one keeps running.
            if (mockupThread != null && mockupThread.isAlive()) {
                progressBar.setVisibility(View.VISIBLE);

                if (progressHandler != null) {
                    progressHandler.removeCallbacksAndMessages(null);
                }

                progressHandler = new Handler(Looper.getMainLooper());

                Runnable runProgress = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The thread is checked only on each tick, so the bar can stay visible
                            // for up to 1000 ms after the render finishes.
                            if (mockupThread != null && mockupThread.isAlive()) {
                                progressHandler.postDelayed(this, 1000);
                            } else {
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            new ErrorLogger().logError(MockupEditorActivity.this, "MockupEditorActivity", "run", e.getMessage(), 0, true, activityState);
                        }
                    }
                };

                progressHandler.postDelayed(runProgress, 1000);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "initialize_progressbarlayout", e.getMessage(), 0, true, activityState);
        }
    }

    private void initializeImageViewLayout() {
        try {
            // A rendered composite replaces the preview directly. Otherwise the template at
            // mockupItem.getUrl() is loaded centre-cropped, with the placeholder shown until it
            // arrives.
            if (mockupBitmap != null) {
                mockupImageView.setImageBitmap(mockupBitmap);

                if (!transitionStarted) {
                    startPostponedEnterTransition();

                    transitionStarted = true;
                }
            } else {
                Glide.with(this)
                        .load(mockupItem.getUrl())

                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .placeholder(R.drawable.ic_no_wallpaper)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean firstResource) {
                                try {
                                    initializeImageViewTransition();
                                } catch (Exception e) {
                                    new ErrorLogger().logError(MockupEditorActivity.this, "MockupEditorActivity", "onResourceReady", e.getMessage(), 0, false, activityState);
                                }

                                // Returning false lets Glide put the resource into the view
                                // itself. The transition is only scheduled here and starts at the
                                // next pre-draw.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean firstResource) {
                                try {
                                    // A failed load still releases the transition, so the screen
                                    // is not held back, and shows the placeholder icon as the
                                    // final image.
                                    initializeImageViewTransition();
                                    mockupImageView.setImageResource(R.drawable.ic_no_wallpaper);
                                } catch(Exception er) {
                                    new ErrorLogger().logError(MockupEditorActivity.this, "MockupEditorActivity", "onLoadFailed", er.getMessage(), 0, false, activityState);
                                }

                                return false;
                            }
                        }).into(mockupImageView);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "initialize_imageviewlayout", e.getMessage(), 0, true, activityState);
        }
    }

    private void initializeImageViewTransition() {
        try {
            // The listener removes itself on the first pre-draw, so it runs once. The transition
            // name is set to the mockup id before the transition starts, so the shared-element
            // transition targets cardView.
            mockupImageView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            try {
                                mockupImageView.getViewTreeObserver().removeOnPreDrawListener(this);

                                if (!transitionStarted) {
                                    if (mockupUtility.isValidMockup(mockupItem)) {
                                        cardView.setTransitionName(mockupItem.getId());
                                    }

                                    startPostponedEnterTransition();

                                    transitionStarted = true;
                                }
                            } catch (Exception e) {
                                new ErrorLogger().logError(MockupEditorActivity.this, "MockupEditorActivity", "onPreDraw", e.getMessage(), 0, true, activityState);
                            }

                            // Returning true lets the current frame draw.
                            return true;
                        }
                    }
            );
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "initialize_imageviewtransition", e.getMessage(), 0, true, activityState);
        }
    }

    private void initializeClick() {
        try {
            // Fallback: if no image path has started the postponed transition within 5000 ms, it
            // is started here so the screen does not stay postponed.
            postHandler.postDelayed(() -> {
                try {
                    if (!transitionStarted) {
                        startPostponedEnterTransition();

                        transitionStarted = true;
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(MockupEditorActivity.this, "MockupEditorActivity", "run", e.getMessage(), 0, true, activityState);
                }
            }, 5000);

            // Registered as enabled, so BackPressCallback replaces the default back behaviour. The
            // toolbar home button reaches it as well, through onOptionsItemSelected.
            getOnBackPressedDispatcher().addCallback(new BackPressCallback(this, true));

            // When the rewarded ad reports its reward, the save starts from here. This is how the
            // Watch button in initializeSaveMockup ends in a save.
            rewardedVideo.setRewardListener(() -> {
                try {
                    rewardedVideo.sendTraceAdsStart();

                    saveMockup();
                } catch (Exception e) {
                    new ErrorLogger().logError(MockupEditorActivity.this, "MockupEditorActivity", "success", e.getMessage(), 2, true, activityState);
                }
            });

            // The ad is loaded early so isRewardedAvailable can already be true when the user
            // saves.
            rewardedVideo.loadInterstitialRewarded();

            mockupImageView.setOnTouchListener((v, event) -> {
                try {
                    // A tap is an ACTION_UP whose previous event was ACTION_DOWN; the action is
                    // stored after the check, on every event.
                    if (event.getAction() == MotionEvent.ACTION_UP && touchAction == MotionEvent.ACTION_DOWN) {
                        Matrix imageMatrix = new Matrix();
                        float[] touchPoint = { event.getX(), event.getY() };

                        // Inverting the image matrix turns view coordinates into bitmap pixels,
                        // the same space as textBounds. For example, with the bitmap drawn at
                        // scale 0.5 and no offset, a tap at (200, 300) maps to (400, 600).
                        mockupImageView.getImageMatrix().invert(imageMatrix);
                        imageMatrix.mapPoints(touchPoint);

                        if (textLayerBitmap != null && textBounds != null && textBounds.contains(touchPoint[0], touchPoint[1])) {
                            // The text panel is opened first, so the dialog edits the text that
                            // panel shows.
                            if (fragmentState != 3) {
                                showFragmentText(null);
                            }

                            showWriteTextDialog();
                        }
                    }

                    touchAction = event.getAction();
                } catch (Exception e) {
                    new ErrorLogger().logError(MockupEditorActivity.this, "MockupEditorActivity", "onTouch", e.getMessage(), 2, true, activityState);
                }

                // Every event is consumed. A view that does not consume ACTION_DOWN receives no
                // ACTION_UP, so tap detection depends on this.
                return true;
            });
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "initialize_click", e.getMessage(), 0, true, activityState);
        }
    }

    //SAVE ON UPLOAD SHARE

    private void deleteUploadShareFiles() {
        // Removes the MediaStore row written for an upload or share, plus any temporary file, and
        // resets savedUri and tempFilePath. Output from a plain save (shareAction 1) is kept. The
        // check uses the shareAction current at call time, which in onOptionsItemSelected is the
        // action just chosen.
        try {
            if (savedUri != null) {
                if (shareAction == 2 || shareAction == 3) {
                    getContentResolver().delete(savedUri, null, null);

                    savedUri = null;
                }
            }

            if (tempFilePath != null && !tempFilePath.isEmpty()) {
                if (shareAction == 2 || shareAction == 3) {
                    File fileToDelete = new File(tempFilePath);

                    if (fileToDelete.exists()) {
                        fileToDelete.delete();
                    }

                    // A rescan lets the media index drop the deleted file.
                    MediaScannerConnection.scanFile(this, new String[]{new File(tempFilePath).toString()}, null, null);

                    // The path is cleared so a later call finds nothing to delete.
                    tempFilePath = "";
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "delete_uploadsharemockup", e.getMessage(), 0, true, activityState);
        }
    }

    //BITMAP

    private boolean hasMockupBitmap() {
        // Reports whether a composite exists. While activityState allows it, a toast tells the
        // user when it does not. The result is worked out after the try block, so a failing toast
        // does not change it.
        boolean mockupBitmapExists = false;

        try {
            if (mockupBitmap == null && BinaryUtility.isZeroOrOne(activityState)) {
                Toast.makeText(this, getResources().getString(R.string.screenshoterror_template), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "check_bitmapmockup", e.getMessage(), 0, true, activityState);
        }

        if (mockupBitmap != null) {
            mockupBitmapExists = true;
        }

        return mockupBitmapExists;
    }

    /**
     * Fills a width × height ARGB_8888 bitmap with the paint that BitmapUtility.applyGradient
     * prepares from gradient, color1 and color2. Returns null if creating or drawing throws.
     */
    private Bitmap drawBackgroundColor(int width, int height, int gradient, int color1, int color2) {
        Bitmap backgroundColorBitmap = null;

        try {
            backgroundColorBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(backgroundColorBitmap);
            Paint paint = BitmapUtility.getHighQualityPaint(this);

            BitmapUtility.applyGradient(this, paint, backgroundColorBitmap.getWidth(), backgroundColorBitmap.getHeight(), gradient, color1, color2);
            canvas.drawRect(new RectF(0, 0, backgroundColorBitmap.getWidth(), backgroundColorBitmap.getHeight()), paint);
        } catch (Exception e) {
            backgroundColorBitmap = null;
            new ErrorLogger().logError(this, "MockupEditorActivity", "draw_backgroundcolor", e.getMessage(), 2, false, activityState);
        }

        return backgroundColorBitmap;
    }

    /**
     * Loads backgroundImageUri through Glide and blocks until it is decoded, so this may run only
     * on a worker thread. submit only asks for width × height and dontTransform skips cropping, so
     * the result can differ in size, and runInitializeMockup centres it. Returns null for a null
     * uri or on any failure.
     */
    private Bitmap drawBackgroundImage(Uri backgroundImageUri, int width, int height, boolean blur, int blurRadius, int blurScale) {
        Bitmap backgroundImageBitmap = null;

        if (backgroundImageUri != null) {
            try {
                Bitmap backgroundImageSource = Glide.with(this)
                        .asBitmap()
                        .load(backgroundImageUri)

                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontTransform()
                        .submit(width, height)
                        .get();

                if (backgroundImageSource != null) {
                    if (blur) {
                        backgroundImageSource = blurBitmap(backgroundImageSource, blurRadius, blurScale);
                    }

                    if (backgroundImageSource != null) {
                        backgroundImageBitmap = Bitmap.createBitmap(backgroundImageSource.getWidth(), backgroundImageSource.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(backgroundImageBitmap);
                        Paint paint = BitmapUtility.getHighQualityPaint(this);

                        // Black under the image fills any transparent pixels, so the background
                        // layer is opaque before compositing.
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(backgroundImageSource, 0, 0, paint);
                    }
                }
            } catch (Exception e) {
                backgroundImageBitmap = null;
                new ErrorLogger().logError(this, "MockupEditorActivity", "draw_backgroundimage", e.getMessage(), 2, false, activityState);
            }
        }

        return backgroundImageBitmap;
    }

    /**
     * Blurs by dividing each side by scalePercent, running ScriptIntrinsicBlur with radius, then
     * scaling back to the input size, so the blur spreads scalePercent times farther. For example,
     * 1080 × 1920 with scalePercent 2 is blurred at 540 × 960 and returned at 1080 × 1920. The
     * intrinsic accepts radii above 0 up to 25; other values throw, and the method returns null.
     */
    private Bitmap blurBitmap(Bitmap bitmap, int radius, int scalePercent) {
        Bitmap blurBitmap = null;

        if (bitmap != null) {
            try {
                Bitmap bitmapCopy = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / scalePercent, bitmap.getHeight() / scalePercent, true);
                // A mutable copy of the same size receives the blur output.
                Bitmap blurredBitmap = bitmapCopy.copy(Bitmap.Config.ARGB_8888, true);

                RenderScript rs = RenderScript.create(this);
                ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                Allocation allocationIn = Allocation.createFromBitmap(rs, bitmapCopy);
                Allocation allocationOut = Allocation.createFromBitmap(rs, blurredBitmap);

                script.setRadius(radius);
                script.setInput(allocationIn);
                script.forEach(allocationOut);

                allocationOut.copyTo(blurredBitmap);

                // The RenderScript context and its allocations are created for each call, so they
                // are all released here.
                allocationIn.destroy();
                allocationOut.destroy();
                script.destroy();
                rs.destroy();

                blurBitmap = Bitmap.createScaledBitmap(blurredBitmap, bitmap.getWidth(), bitmap.getHeight(), true);
            } catch (Exception e) {
                new ErrorLogger().logError(this, "MockupEditorActivity", "draw_blur", e.getMessage(), 2, false, activityState);
            }
        }

        return blurBitmap;
    }

    /**
     * Nothing is drawn unless getUrl() is non-empty; it is handed to the loader as the source of
     * the frame overlay. The output is getWidth() wide and getHeight() high.
     */
    private Bitmap drawScreenshotMockup(Mockup mockupParams, Bitmap mockupScreenshotBitmap) {
        // The screenshot corners (0,0), (w,0), (0,h) and (w,h) map in that order to corner 1
        // through corner 4. This perspective mapping can warp the screenshot onto any four-point
        // area. The overlay is then drawn over it at full mockup size, and a missing overlay
        // discards the whole result.
        Bitmap mockupScreenshotFinalBitmap = null;

        try {
            if (mockupParams != null && mockupParams.getUrl() != null && !mockupParams.getUrl().isEmpty() && mockupScreenshotBitmap != null) {
                mockupScreenshotFinalBitmap = Bitmap.createBitmap(mockupParams.getWidth(), mockupParams.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mockupScreenshotFinalBitmap);
                Paint paint = BitmapUtility.getHighQualityPaint(this);

                Matrix mockupMatrix = new Matrix();
                mockupMatrix.setPolyToPoly(new float[] { 0, 0, mockupScreenshotBitmap.getWidth(), 0, 0, mockupScreenshotBitmap.getHeight(), mockupScreenshotBitmap.getWidth(), mockupScreenshotBitmap.getHeight() },
                                           0,
                                           new float[] { mockupParams.getCorner1X(), mockupParams.getCorner1Y(), mockupParams.getCorner2X(), mockupParams.getCorner2Y(), mockupParams.getCorner3X(), mockupParams.getCorner3Y(), mockupParams.getCorner4X(), mockupParams.getCorner4Y() },
                                           0, 4);
                canvas.drawBitmap(mockupScreenshotBitmap, mockupMatrix, paint);

                // A blocking Glide load; the overlay is cached on disk, so later renders that do
                // not reuse backgroundLayerBitmap can read it from the cache.
                Bitmap mockupOverlayBitmap = Glide.with(this)
                        .asBitmap()
                        .load(mockupParams.getUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .submit(mockupParams.getWidth(), mockupParams.getHeight())
                        .get();

                if (mockupOverlayBitmap != null) {
                    canvas.drawBitmap(mockupOverlayBitmap, 0, 0, paint);
                } else {
                    mockupScreenshotFinalBitmap = null;
                }
            }
        } catch (Exception e) {
            mockupScreenshotFinalBitmap = null;
            new ErrorLogger().logError(this, "MockupEditorActivity", "draw_screenshotmockup", e.getMessage(), 2, false, activityState);
        }

        return mockupScreenshotFinalBitmap;
    }

    /**
     * Renders text into a bitmap sized to fit it, then applies matrix. Font size is a percentage
     * of the larger layer side: for 1080 × 1920 and fontSizePercent 10 it is 192 px. A
     * strokePercent of 10 then gives a 19 px stroke and a 9 px strokeMargin on each side. With
     * isStroke the glyphs are outlined in color1, and no gradient is applied.
     */
    private Bitmap drawText(int width, int height, String text, FontItem font, int fontSizePercent, int alignment, int gradient, int color1, int color2, boolean invert, int strokePercent, boolean isStroke, Matrix matrix) {
        Bitmap textBitmap = null;

        if (text != null && font != null && matrix != null) {
            try {
                int fontSize = (Math.max(width, height) * fontSizePercent) / 100;
                int strokeSize = (fontSize * strokePercent) / 100;

                Paint paint = BitmapUtility.getHighQualityPaint(this);
                paint.setTextSize(fontSize);

                if (isStroke) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(strokeSize);
                }

                // Lines split on \n. The loop finds the longest line by character count and checks
                // whether every line equals the first, ignoring case.
                String[] textMultiLine = text.split("\n");

                boolean isSingleLine = true;
                String textMultiItemLarge = textMultiLine[0];
                for (int i = 1; i < textMultiLine.length; i++) {
                    // Once a line differs, isSingleLine stays false and later lines are not
                    // compared. When all lines match, the longest line never changes, so each
                    // comparison is against the first line.
                    if (i == 1 || isSingleLine) {
                        isSingleLine = textMultiItemLarge.equalsIgnoreCase(textMultiLine[i]);
                    }

                    if (textMultiLine[i].length() > textMultiItemLarge.length()) {
                        textMultiItemLarge = textMultiLine[i];
                    }
                }

                // Alignment 1 means left, 2 right and 0 centre, but only for two or more differing
                // lines. A single line, or identical repeated lines, are centred. Any other
                // alignment value leaves the paint's alignment and x at their defaults.
                if ((textMultiLine.length > 1) && !isSingleLine) {
                    switch (alignment) {
                        case 1:
                            paint.setTextAlign(Paint.Align.LEFT);
                            break;
                        case 2:
                            paint.setTextAlign(Paint.Align.RIGHT);
                            break;
                        case 0:
                            paint.setTextAlign(Paint.Align.CENTER);
                            break;
                    }
                } else {
                    paint.setTextAlign(Paint.Align.CENTER);
                }

                Typeface fontTypeface = null;
                // A file font is loaded from its path and a non-default font from its resource id.
                // A default font keeps the paint's own typeface.
                if (font.isFromFile()) {
                    fontTypeface = Typeface.createFromFile(font.getPath());
                } else if (!font.isDefault()) {
                    fontTypeface = ResourcesCompat.getFont(this, font.getFontId());
                }

                if (fontTypeface != null) {
                    paint.setTypeface(fontTypeface);
                }

                Rect textBounds = new Rect();
                // The bounds of the whole string give one glyph-row height, and that height is
                // used for every line.
                paint.getTextBounds(text, 0, text.length(), textBounds);

                // The width comes from the average character width of the longest line, not from
                // each line measured separately. Example: textCharWidth 50, textCharHeight 100, a
                // 10-character longest line, 2 lines and no stroke give textMargin 50, a 600 × 350
                // bitmap and baselines at 150 and 300, leaving 50 px under the last baseline.
                int textCharWidth = (int)(paint.measureText(textMultiItemLarge) / textMultiItemLarge.length());
                int textCharHeight = textBounds.height();

                int textMargin = Math.min(textCharWidth, textCharHeight);
                int textStrokeMargin = strokeSize / 2;

                int textBitmapWidth = (textCharWidth * textMultiItemLarge.length()) + (textMargin * 2) + (textStrokeMargin * 2);
                int textBitmapHeight = (textCharHeight + textMargin) * textMultiLine.length + (textMargin) + (textStrokeMargin * 2);

                textBitmap = Bitmap.createBitmap(textBitmapWidth, textBitmapHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(textBitmap);

                int x = 0;
                // x is the anchor Paint.Align measures from: the left margin for left, the right
                // margin for right, and the middle for centre.
                if (textMultiLine.length > 1 && !isSingleLine) {
                    switch (alignment) {
                        case 1:
                            x = textMargin + textStrokeMargin;
                            break;
                        case 2:
                            x = textBitmapWidth - textMargin - textStrokeMargin;
                            break;
                        case 0:
                            x = textBitmapWidth / 2;
                            break;
                    }
                } else {
                    x = textBitmapWidth / 2;
                }

                int y = textStrokeMargin;
                paint.setColor(color1);
                for (String textLine: textMultiLine) {
                    // The lines start half the stroke down and each baseline moves down by one
                    // line height plus margin. With the numbers above, the baselines are 124 and
                    // 244.
                    y = y + (textCharHeight + textMargin);
                    canvas.drawText(textLine, x, y, paint);
                }

                // Text is first drawn solid in color1. SRC_IN then paints the gradient only over
                // glyph pixels. With invert, SRC_OUT paints it only where there are no glyphs,
                // leaving the letters transparent inside a gradient block.
                if (!isStroke) {
                    BitmapUtility.applyGradient(this, paint, textBitmapWidth, textBitmapHeight, gradient, color1, color2);

                    if (invert) {
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                    } else {
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    }

                    canvas.drawRect(0, 0, textBitmap.getWidth(), textBitmap.getHeight(), paint);
                }

                // The rotation and scale from getTextMatrix are applied to the finished bitmap,
                // and createBitmap grows it to the transformed bounds. For example, a 600 × 350
                // bitmap turned 90 degrees comes out 350 × 600.
                textBitmap = Bitmap.createBitmap(textBitmap, 0, 0, textBitmap.getWidth(), textBitmap.getHeight(), matrix, true);
            } catch (Exception e) {
                textBitmap = null;
                new ErrorLogger().logError(this, "MockupEditorActivity", "draw_text", e.getMessage(), 2, false, activityState);
            }
        }

        return textBitmap;
    }

    /**
     * Builds a full width × height text layer from fill and stroke bitmaps that share one matrix,
     * an optional shadow and a grid position plus offsets. It also writes textBounds and the text
     * size fields. Returns null without settings or a transform, when the fill cannot be drawn, or
     * on failure. The local textLayerBitmap hides the field of the same name.
     */
    private Bitmap drawTextLayer(ColorSettings colorSettings, int width, int height) {
        Bitmap textLayerBitmap = null;

        try {
            if (colorSettings != null && colorSettings.getTransform() != null) {
                textLayerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(textLayerBitmap);
                Paint paint = BitmapUtility.getHighQualityPaint(this);

                Matrix textMatrix = getTextMatrix(colorSettings);

                // The fill is never stroked. The stroke pass uses gradient 0 with the stroke
                // colour at both ends, so the outline is one solid colour.
                Bitmap normalTextBitmap = drawText(width, height, colorSettings.getText(), colorSettings.getFont(), colorSettings.getSizePercent(),  colorSettings.getAlignment(), colorSettings.getGradientOrientation(), colorSettings.getColor1(), colorSettings.getColor2(), colorSettings.isInverted(), colorSettings.getStrokePercent(), false, textMatrix);
                if (normalTextBitmap != null) {
                    Bitmap strokeTextBitmap = null;
                    if (colorSettings.hasStroke()) {
                        strokeTextBitmap = drawText(width, height, colorSettings.getText(), colorSettings.getFont(), colorSettings.getSizePercent(), colorSettings.getAlignment(), 0, colorSettings.getStrokeColor(), colorSettings.getStrokeColor(), false, colorSettings.getStrokePercent(), true, textMatrix);
                    }

                    // The stroke bitmap is larger by its stroke margins, so its size is preferred
                    // for the offset limits.
                    if (strokeTextBitmap != null) {
                        textWidth = strokeTextBitmap.getWidth();
                        textHeight = strokeTextBitmap.getHeight();
                    } else {
                        textWidth = normalTextBitmap.getWidth();
                        textHeight = normalTextBitmap.getHeight();
                    }

                    // The limits are recomputed for this layer before positioning, so they match
                    // the text just drawn.
                    initializeTextXYMinMax(colorSettings, textWidth, textHeight, textLayerBitmap.getWidth(), textLayerBitmap.getHeight());

                    int textX = 0;
                    int textY = 0;

                    // Position picks a 3 × 3 anchor: 1 top-left, 2 top-centre, 3 top-right, 4
                    // middle-left, 5 middle-right, 6 bottom-left, 7 bottom-centre and 8
                    // bottom-right. 0 and any other value mean the centre. For example, with width
                    // 1080 and a 400 px wide fill, position 2 gives textX 340 and textY 0.
                    switch (colorSettings.getPosition()) {
                        case 1:
                            //nulla
                            break;
                        case 2:
                            textX = (width - normalTextBitmap.getWidth()) / 2;
                            break;
                        case 3:
                            textX = width - normalTextBitmap.getWidth();
                            break;
                        case 4:
                            textY = (height - normalTextBitmap.getHeight()) / 2;
                            break;
                        case 5:
                            textX = width - normalTextBitmap.getWidth();
                            textY = (height - normalTextBitmap.getHeight()) / 2;
                            break;
                        case 6:
                            textY = height - normalTextBitmap.getHeight();
                            break;
                        case 7:
                            textX = (width - normalTextBitmap.getWidth()) / 2;
                            textY = height - normalTextBitmap.getHeight();
                            break;
                        case 8:
                            textX = width - normalTextBitmap.getWidth();
                            textY = height - normalTextBitmap.getHeight();
                            break;
                        case 0:
                        default:
                            textX = (width - normalTextBitmap.getWidth()) / 2;
                            textY = (height - normalTextBitmap.getHeight()) / 2;
                            break;
                    }

                    // Offsets move the text away from its anchor and can push it partly off the
                    // layer. Their range comes from initializeTextXYMinMax.
                    textX = textX + colorSettings.getOffsetX();
                    textY = textY + colorSettings.getOffsetY();

                    Bitmap textShadow = null;
                    // Shadow type 1 is blurred, 2 is a long shadow, and any other value draws
                    // none.
                    switch (colorSettings.getShadowType()) {
                        case 1:
                            textShadow = blurShadow(strokeTextBitmap, normalTextBitmap, width, height, textX, textY, colorSettings.getShadowRadius(), colorSettings.getShadowDx(), colorSettings.getShadowDy(), colorSettings.getShadowGradientOrientation(), colorSettings.getShadowColor1(), colorSettings.getShadowColor2());
                            break;
                        case 2:
                            textShadow = drawTextShadowLong(strokeTextBitmap, normalTextBitmap, width, height, textX, textY, colorSettings.getShadowAngle(), colorSettings.getShadowGradientOrientation(), colorSettings.getShadowColor1(), colorSettings.getShadowColor2());
                            break;
                        case 0:
                        default:
                            //nulla
                            break;
                    }

                    // Draw order is shadow, then stroke, then fill, so the fill ends up on top.
                    if (textShadow != null) {
                        canvas.drawBitmap(textShadow, 0, 0, paint);
                    }

                    if (strokeTextBitmap != null) {
                        canvas.drawBitmap(strokeTextBitmap, textX, textY, paint);
                    }

                    canvas.drawBitmap(normalTextBitmap, textX, textY, paint);

                    // textBounds covers only the fill bitmap, not the stroke or shadow. It is in
                    // composite pixels because the layer is the size of the mockup.
                    textBounds = new RectF();
                    textBounds.left = textX;
                    textBounds.top = textY;
                    textBounds.right = textX + normalTextBitmap.getWidth();
                    textBounds.bottom = textY + normalTextBitmap.getHeight();
                } else {
                    textLayerBitmap = null;
                }
            }
        } catch (Exception e) {
            textLayerBitmap = null;
            new ErrorLogger().logError(this, "MockupEditorActivity", "draw_text", e.getMessage(), 2, false, activityState);
        }

        return textLayerBitmap;
    }

    /**
     * Merges stroke and fill into one silhouette the size of source, drawing both at the origin.
     * SRC_IN then recolours every covered pixel with the shadow gradient and keeps its alpha.
     */
    private Bitmap drawTextShadow(Bitmap strokeSource, Bitmap source, int gradient, int color1, int color2) {
        Bitmap textShadowBitmap = null;

        if (source != null) {
            try {
                textShadowBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(textShadowBitmap);
                Paint paint = BitmapUtility.getHighQualityPaint(this);

                if (strokeSource != null) {
                    canvas.drawBitmap(strokeSource, 0, 0, paint);
                }

                canvas.drawBitmap(source, 0, 0, paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                BitmapUtility.applyGradient(this, paint, textShadowBitmap.getWidth(), textShadowBitmap.getHeight(), gradient, color1, color2);
                canvas.drawRect(0, 0, textShadowBitmap.getWidth(), textShadowBitmap.getHeight(), paint);
            } catch (Exception e) {
                textShadowBitmap = null;
                new ErrorLogger().logError(this, "MockupEditorActivity", "draw_textshadow", e.getMessage(), 2, false, activityState);
            }
        }

        return textShadowBitmap;
    }

    /**
     * Places the shadow silhouette on a full width × height layer at the text position moved by dx
     * and dy. That layer is blurred at half resolution through blurBitmap with scale 2. The
     * blurred bitmap is returned, or null when blurring fails.
     */
    private Bitmap blurShadow(Bitmap strokeSource, Bitmap source, int width, int height, int x, int y, int radius, int dx, int dy, int textGradientOrientation, int textGradientColor1, int textGradientColor2) {
        Bitmap blurSource = null;

        try {
            Bitmap textShadowBitmap = drawTextShadow(strokeSource, source, textGradientOrientation, textGradientColor1, textGradientColor2);
            if (textShadowBitmap != null) {
                blurSource = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas blurCanvas = new Canvas(blurSource);
                Paint blurPaint = BitmapUtility.getHighQualityPaint(this);

                blurCanvas.drawBitmap(textShadowBitmap, x + dx, y + dy, blurPaint);

                Bitmap blurShadowBitmap = blurBitmap(blurSource, radius, 2);
                if (blurShadowBitmap != null) {
                    blurCanvas.drawBitmap(blurShadowBitmap, 0, 0, blurPaint);
                }

                blurSource = blurShadowBitmap;
            }
        } catch (Exception e) {
            blurSource = null;
            new ErrorLogger().logError(this, "MockupEditorActivity", "draw_textshadowblur", e.getMessage(), 2, false, activityState);
        }

        return blurSource;
    }

    /**
     * Builds a long shadow by stamping the silhouette again and again, one unit further along the
     * angle each time, until it has left the layer. The whole trail is then recoloured with the
     * shadow gradient.
     */
    private Bitmap drawTextShadowLong(Bitmap strokeSource, Bitmap source, int width, int height, int x, int y, int angle, int textGradientOrientation, int textGradientColor1, int textGradientColor2) {
        Bitmap longSource = null;

        try {
            Bitmap textShadowBitmap = drawTextShadow(strokeSource, source, textGradientOrientation, textGradientColor1, textGradientColor2);
            if (textShadowBitmap != null) {
                longSource = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas longCanvas = new Canvas(longSource);
                Paint longPaint = BitmapUtility.getHighQualityPaint(this);

                double startX = x;
                double startY = y;

                // Converts angle so that sin gives the x step and cos the y step. Angle 0 becomes
                // 90 and steps right; 90 becomes 0 and steps down; 45 steps about 0.707 right and
                // 0.707 down. Angle -30 becomes -240 and steps about 0.866 right and 0.5 up.
                if (angle >= 0) {
                    angle = 90 - angle;
                } else {
                    angle = 90 - (360 - Math.abs(angle));
                }

                float theta = (float) Math.toRadians(angle);

                // repeat the shadow one step at a time along the angle until it has left the layer
                while (true) {
                    // Each step has length exactly one, since sin² + cos² = 1, so the trail
                    // advances one pixel per stamp.
                    double deltaX = Math.sin(theta);
                    double deltaY = Math.cos(theta);

                    startX += deltaX;
                    startY += deltaY;
                    double endX = startX + textShadowBitmap.getWidth();
                    double endY = startY + textShadowBitmap.getHeight();

                    int drawX = (int) startX;
                    // The loop stops once both the left and right edges lie outside 0..width, or
                    // both the top and bottom lie outside 0..height. Example: width 1080, a 400 px
                    // silhouette starting at x 340 and angle 0 stamps 740 copies and stops on step
                    // 741, when the left edge reaches 1081.
                    if ((drawX < 0 || drawX > width) && ((int) endX < 0 || (int) endX > width)) {
                        break;
                    }

                    int drawY = (int) startY;
                    if ((drawY < 0 || drawY > height) && ((int) endY < 0 || (int) endY > height)) {
                        break;
                    }

                    longCanvas.drawBitmap(textShadowBitmap, drawX, drawY, longPaint);
                }

                // SRC_IN across the whole layer recolours only the stamped pixels, so one gradient
                // spans the full layer instead of repeating on each copy.
                longPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                BitmapUtility.applyGradient(this, longPaint, longSource.getWidth(), longSource.getHeight(), textGradientOrientation, textGradientColor1, textGradientColor2);
                longCanvas.drawRect(0, 0,longSource.getWidth(), longSource.getHeight(), longPaint);
            }
        } catch (Exception e) {
            longSource = null;
            new ErrorLogger().logError(this, "MockupEditorActivity", "draw_textshadowlong", e.getMessage(), 2, false, activityState);
        }

        return longSource;
    }

    /**
     * preScale is concatenated after preRotate, so points are scaled first and then rotated. At
     * exactly 90 or -90 degrees the two scales are swapped, so scaleX still stretches the
     * horizontal axis of the result. If reading the transform throws, the matrix keeps whatever
     * was already applied, starting from identity.
     */
    private Matrix getTextMatrix(ColorSettings colorSettings) {
        Matrix matrix = new Matrix();

        if (colorSettings != null) {
            try {
                matrix.preRotate(colorSettings.getTransform().getRotation());
                if (colorSettings.getTransform().getRotation() == 90 || colorSettings.getTransform().getRotation() == -90) {
                    matrix.preScale(colorSettings.getTransform().getScaleY(), colorSettings.getTransform().getScaleX());
                } else {
                    matrix.preScale(colorSettings.getTransform().getScaleX(), colorSettings.getTransform().getScaleY());
                }
            } catch (Exception e) {
                new ErrorLogger().logError(this, "MockupEditorActivity", "get_matrix", e.getMessage(), 2, false, activityState);
            }
        }

        return matrix;
    }

    //FRAGMENT

    private void initializeTextImageLayout() {
        // Only while the text panel is open, this asks every MockupTextFragment in the fragment
        // manager to refresh its image layout after a render or a text change.
        try {
            if (fragmentState == 3) {
                List fragments = getSupportFragmentManager().getFragments();
                for (Object fragment: fragments) {
                    if (fragment instanceof MockupTextFragment) {
                        ((MockupTextFragment) fragment).updateImageLayout();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "initialize_textimagelayout", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Opens the background panel only once a composite exists. If the list passed in holds a
     * MockupBackgroundFragment, a clone of the last one found goes into the panel; otherwise a new
     * one does. invalidateOptionsMenu rebuilds the toolbar, which onCreateOptionsMenu leaves empty
     * in this state.
     */
    public void showFragmentBackground(List fragments) {
        try {
            if (hasMockupBitmap()) {
                MockupBackgroundFragment mockupBackgroundFragment = null;
                if (fragments != null) {
                    for (Object fragment: fragments) {
                        if (fragment instanceof MockupBackgroundFragment) {
                            mockupBackgroundFragment = ((MockupBackgroundFragment) fragment).clone();
                        }
                    }
                }

                if (mockupBackgroundFragment == null) {
                    mockupBackgroundFragment = new MockupBackgroundFragment();
                }

                FragmentTransaction mockupFragmentTransaction = getSupportFragmentManager().beginTransaction();
                mockupFragmentTransaction.replace(R.id.framebottom_mockup, mockupBackgroundFragment, "MockupEditorBackground");
                mockupFragmentTransaction.commit();

                fragmentState = 2;
                invalidateOptionsMenu();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "show_fragmentbackground", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Always replaces the panel, with no composite needed, and sets fragmentState to 1. In that
     * state the toolbar shows either add, or save, upload and share.
     */
    public void showFragmentBottom() {
        try {
            MockupBottomFragment mockupBottomFragment = new MockupBottomFragment();
            FragmentTransaction mockupFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mockupFragmentTransaction.replace(R.id.framebottom_mockup, mockupBottomFragment, "MockupEditorBottom");
            mockupFragmentTransaction.commit();

            fragmentState = 1;
            invalidateOptionsMenu();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "show_fragmentbottom", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Opens the text panel under the same rules as showFragmentBackground: a composite is needed,
     * a clone of the last MockupTextFragment passed in is reused, and fragmentState becomes 3.
     */
    public void showFragmentText(List fragments) {
        try {
            if (hasMockupBitmap()) {
                MockupTextFragment mockupTextFragment = null;
                if (fragments != null) {
                    for (Object fragment : fragments) {
                        if (fragment instanceof MockupTextFragment) {
                            mockupTextFragment = ((MockupTextFragment) fragment).clone();
                        }
                    }
                }

                if (mockupTextFragment == null) {
                    mockupTextFragment = new MockupTextFragment();
                }

                FragmentTransaction mockupFragmentTransaction = getSupportFragmentManager().beginTransaction();
                mockupFragmentTransaction.replace(R.id.framebottom_mockup, mockupTextFragment, "MockupEditorText");
                mockupFragmentTransaction.commit();

                fragmentState = 3;
                invalidateOptionsMenu();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "show_fragmenttext", e.getMessage(), 0, true, activityState);
        }
    }

    //WRITE TEXT

    public void showWriteTextDialog() {
        // Replaces any open text dialog with a new one filled with the current text. Save trims
        // the input. Empty input keeps the dialog open and shows a toast, and unchanged text just
        // closes it. Changed text records an undo snapshot, updates the layer, refreshes the text
        // panel and starts a render with redrawText true.
        try {
            if (writeTextDialog != null) {
                writeTextDialog.dismiss();
            }

            writeTextDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                View bindingContainer = inflater.inflate(R.layout.alterdialog_writetext, null);

                ConstraintLayout linearlayoutEdittext = (ConstraintLayout) bindingContainer.findViewById(R.id.linearlayout_writetext);
                EditText edittextText = (EditText) bindingContainer.findViewById(R.id.edittext_writetext);
                MaterialButton buttonSave = (MaterialButton) bindingContainer.findViewById(R.id.materialbutton_writetext);

                if (settings.isDarkMode()) {
                    linearlayoutEdittext.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundDark));
                } else {
                    linearlayoutEdittext.setBackgroundColor(ContextCompat.getColor(this, R.color.background));
                }

                String text = "";
                if (mockupEditor != null && mockupEditor.getTextLayer() != null) {
                    text = mockupEditor.getTextLayer().getText();
                }

                // The caret is placed at the end of the current text so typing continues it.
                edittextText.setText(text);
                edittextText.setSelection(text.length(), text.length());

                buttonSave.setOnClickListener((view) -> {
                    try {
                        String newText = edittextText.getText().toString().trim();
                        if (!newText.isEmpty()) {
                            boolean needUpdate = false;
                            // The trimmed input is compared with the stored text, so re-entering
                            // the same text starts no render.
                            if (mockupEditor != null && mockupEditor.getTextLayer() != null && !mockupEditor.getTextLayer().getText().equals(newText)) {
                                needUpdate = true;
                            }

                            if (needUpdate) {
                                initializeTextUndo();
                                mockupEditor.getTextLayer().setText(newText);
                                initializeTextImageLayout();

                                initializeMockup(true);
                            }

                            writeTextDialog.dismiss();
                        } else {
                            edittextText.requestFocus();

                            if (BinaryUtility.isZeroOrOne(activityState)) {
                                Toast.makeText(MockupEditorActivity.this, getResources().getString(R.string.enter_text), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(MockupEditorActivity.this, "MockupEditorActivity", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });

                writeTextDialog.setView(bindingContainer);
                writeTextDialog.show();

                // A focus poll left from an earlier dialog is cancelled first. The new poll checks
                // every 100 ms and focuses the field once the dialog reports that it is showing.
                if (writeTextHandler != null) {
                    writeTextHandler.removeCallbacksAndMessages(null);
                }

                writeTextHandler = new Handler(Looper.getMainLooper());

                Runnable runEditText = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (writeTextDialog.isShowing()) {
                                EditTextUtility.focusEditText(MockupEditorActivity.this, edittextText);
                            } else {
                                writeTextHandler.postDelayed(this, 100);
                            }
                        } catch (Exception e) {
                            new ErrorLogger().logError(MockupEditorActivity.this, "MockupEditorActivity", "run", e.getMessage(), 0, true, activityState);
                        }
                    }
                };

                writeTextHandler.postDelayed(runEditText, 100);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "show_writetextdialog", e.getMessage(), 0, true, activityState);
        }
    }

    //UI

    public void initializeTextUndo() {
        // Keeps only the first snapshot: while textUndoState is non-null, later edits leave it
        // alone, so undo returns to the state before the first change. A new snapshot is taken
        // only after the field is set back to null.
        try {
            if (textUndoState == null && mockupEditor.getTextLayer() != null) {
                textUndoState = mockupEditor.getTextLayer().clone();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "initialize_textundo", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Back inside the editor. In the text panel, MockupTextFragment.executeBack handles back
     * itself; any other state returns to the bottom panel. BackPressCallback calls this only when
     * fragmentState is neither 0 nor 1.
     */
    final void executeBack() {
        try {
            switch (fragmentState) {
                case 3:
                    List fragments = getSupportFragmentManager().getFragments();
                    for (Object fragment: fragments) {
                        if (fragment instanceof MockupTextFragment) {
                            ((MockupTextFragment) fragment).executeBack();
                        }
                    }
                    break;
                default:
                    showFragmentBottom();
                    break;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "execute_back", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Sends resultCode with an empty intent, then leaves through FinishUtility.finishToHome.
     * resultCode is RESULT_CANCELED (0) unless a save has completed.
     */
    final void finishSetResult() {
        try {
            Intent intent = new Intent();
            setResult(resultCode, intent);
            FinishUtility.finishToHome(this);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "finish_setresult", e.getMessage(), 0, true, activityState);
        }
    }

    //INITIALIZE MOCKUP THREAD

    private int runInitializeMockup(Mockup mockupParams, MockupEditor mockupLayers, Bitmap mockupScreenshotBitmap, Bitmap backgroundBitmap, Bitmap imageBitmap, Bitmap textLayerBitmap, boolean redrawText) {
        // Renders on the worker thread. Returns 0 on success; 1 when the fill or the screenshot
        // layer is missing or the render throws; 2 when the thread was interrupted or replaced.
        // The fill, the warped screenshot with overlay and the text are composited in that order
        // at the mockup's size.
        int errorCode = 1;

        if (mockupParams != null && mockupLayers != null) {
            try {
                Bitmap mockupImageBitmap = null;
                // A text-only render reuses the cached fill. Every other render draws it again
                // from the editor's image or gradient settings.
                if (imageBitmap != null && redrawText) {
                    mockupImageBitmap = imageBitmap;
                } else {
                    if (mockupLayers.hasBackgroundImage()) {
                        mockupImageBitmap = drawBackgroundImage(mockupLayers.getBackgroundImageUri(), mockupParams.getWidth(), mockupParams.getHeight(), mockupLayers.isBlurEnabled(), mockupLayers.getBlurRadius(), mockupLayers.getBlurScale());
                        // retry once after a pause if the image could not be loaded
                        if (mockupImageBitmap == null) {
                            try {
                                // The 3000 ms pause blocks only this worker. An interrupt during
                                // the wait returns 2 without a second attempt.
                                Thread.sleep(3000);
                            } catch (Exception e) {
                                return 2;
                            }

                            mockupImageBitmap = drawBackgroundImage(mockupLayers.getBackgroundImageUri(), mockupParams.getWidth(), mockupParams.getHeight(), mockupLayers.isBlurEnabled(), mockupLayers.getBlurRadius(), mockupLayers.getBlurScale());
                        }
                    } else {
                        mockupImageBitmap =  drawBackgroundColor(mockupParams.getWidth(), mockupParams.getHeight(), mockupLayers.getGradientOrientation(), mockupLayers.getGradientColor1(), mockupLayers.getGradientColor2());
                    }
                }

                // The screenshot layer is drawn only when no cached copy was passed in, so the
                // overlay is not loaded again.
                if (backgroundBitmap == null && mockupScreenshotBitmap != null) {
                    backgroundBitmap = drawScreenshotMockup(mockupParams, mockupScreenshotBitmap);
                }

                // Without redrawText, the passed cached text layer is composited unchanged. With
                // it, the text is rendered at the mockup's size.
                if (mockupImageBitmap != null && redrawText && mockupLayers.getTextLayer() != null) {
                    textLayerBitmap = drawTextLayer(mockupLayers.getTextLayer(), mockupParams.getWidth(), mockupParams.getHeight());
                }

                // Both the fill and the screenshot layer are required; the text layer may be
                // missing.
                if (backgroundBitmap == null || mockupImageBitmap == null) {
                    return errorCode;
                }

                Bitmap mockupFinalBitmap = Bitmap.createBitmap(mockupParams.getWidth(), mockupParams.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mockupFinalBitmap);
                Paint paint = BitmapUtility.getHighQualityPaint(this);

                // The fill is centred because drawBackgroundImage can return a size other than the
                // mockup's. For example, a 1000 × 2000 fill on a 1080 × 1920 mockup is drawn at
                // (40, -40).
                canvas.drawBitmap(mockupImageBitmap, (mockupFinalBitmap.getWidth() - mockupImageBitmap.getWidth()) / 2f, (mockupFinalBitmap.getHeight() - mockupImageBitmap.getHeight()) / 2f, paint);
                canvas.drawBitmap(backgroundBitmap, 0, 0, paint);

                if (textLayerBitmap != null) {
                    canvas.drawBitmap(textLayerBitmap, 0, 0, paint);
                }

                // A render replaced meanwhile leaves the caches to the newer one.
                if (mockupThread != Thread.currentThread()) {
                    return 2;
                }

                // The caches are stored as copies, so the bitmaps this thread used and those later
                // renders receive stay separate.
                this.backgroundLayerBitmap = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
                this.imageLayerBitmap = mockupImageBitmap.copy(Bitmap.Config.ARGB_8888, true);
                if (textLayerBitmap != null) {
                    this.textLayerBitmap = textLayerBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    this.textLayerBitmap = null;
                }

                this.mockupBitmap = mockupFinalBitmap.copy(Bitmap.Config.ARGB_8888, true);

                // The 1 ms sleep is a point where an interrupt can land: if the interrupt flag is
                // already set, sleep throws at once and the result is 2 instead of success.
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                    return 2;
                }

                if (mockupBitmap != null) {
                    errorCode = 0;
                }
            } catch (Exception e) {
                new ErrorLogger().logError(this, "MockupEditorActivity", "run_initializemockup", e.getMessage(), 2, false, activityState);
            }
        }

        return errorCode;
    }

    /**
     * Wraps runInitializeMockup for mockupThread and sends a message to mockupHandler even when
     * the render throws, so the main thread still updates the progress bar and the view. The
     * message carries the result code, whether the text was redrawn, and whether this thread was
     * replaced or interrupted.
     */
    private Runnable createInitializeRunnable(Mockup finalMockupParams, MockupEditor finalMockupLayers, Bitmap finalMockupScreenshotBitmap, Bitmap finalMockupBackgroundBitmap, Bitmap finalMockupImageBitmap, Bitmap finalMockupTextBitmap, boolean redrawText) {
        Runnable runInitializeMockup = () -> {
            Bundle mockupBundle = new Bundle();
            Message mockupMessage = Message.obtain();

            try {
                mockupBundle.putInt("action", runInitializeMockup(finalMockupParams, finalMockupLayers, finalMockupScreenshotBitmap, finalMockupBackgroundBitmap, finalMockupImageBitmap, finalMockupTextBitmap, redrawText));
                mockupBundle.putBoolean("drawtext", redrawText);
                // The check runs after the render, so a thread that was replaced while it ran
                // reports interrupted.
                mockupBundle.putBoolean("interrupted", mockupThread != Thread.currentThread() || Thread.currentThread().isInterrupted());

                mockupMessage.setData(mockupBundle);

                mockupHandler.sendMessage(mockupMessage);
            } catch (Exception e) {
                mockupBundle.putInt("action", 1);
                mockupBundle.putBoolean("drawtext", redrawText);
                mockupBundle.putBoolean("interrupted", mockupThread != Thread.currentThread() || Thread.currentThread().isInterrupted());

                mockupMessage.setData(mockupBundle);

                mockupHandler.sendMessage(mockupMessage);

                new ErrorLogger().logError(MockupEditorActivity.this, "MockupEditorActivity", "runnable_initializemockup", e.getMessage(), 2, false, activityState);
            }
        };

        return runInitializeMockup;
    }

    /**
     * Handles one message per finished render on the main thread. The progress bar is refreshed
     * for every code. Codes 0 and 1 from a thread that was not replaced refresh the image, text
     * panel, menu and offset limits, and code 1 also logs an error. Code 2 changes nothing.
     */
    private final Handler mockupHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle mockupData = msg.getData();
                int mockupAction = mockupData.getInt("action");
                boolean mockupDrawText = mockupData.getBoolean("drawtext");
                boolean mockupInterrupted = mockupData.getBoolean("interrupted");

                initializeProgressBarLayout();
                switch (mockupAction) {
                    case 0:
                        if (!mockupInterrupted) {
                            initializeImageViewLayout();

                            initializeTextImageLayout();

                            invalidateOptionsMenu();

                            // textWidth and textHeight were written by drawTextLayer during the
                            // render, and the limits are recomputed against the new composite's
                            // size.
                            if (mockupEditor != null && mockupEditor.getTextLayer() != null) {
                                if (mockupBitmap != null) {
                                    initializeTextXYMinMax(mockupEditor.getTextLayer(), textWidth, textHeight, mockupBitmap.getWidth(), mockupBitmap.getHeight());
                                }

                                // Preview mode ends once a render has redrawn the text and
                                // produced a text layer.
                                if (mockupDrawText && textLayerBitmap != null) {
                                    previewEnabled = false;
                                }
                            }
                        }
                        break;
                    case 1:
                        if (!mockupInterrupted) {
                            new ErrorLogger().logError(MockupEditorActivity.this, "MockupEditorActivity", "handler_initializemockup", getResources().getString(R.string.handler_error), 2, true, activityState);

                            initializeImageViewLayout();

                            initializeTextImageLayout();

                            invalidateOptionsMenu();

                            if (mockupEditor != null && mockupEditor.getTextLayer() != null) {
                                if (mockupBitmap != null) {
                                    initializeTextXYMinMax(mockupEditor.getTextLayer(), textWidth, textHeight, mockupBitmap.getWidth(), mockupBitmap.getHeight());
                                }

                                if (mockupDrawText && textLayerBitmap != null) {
                                    previewEnabled = false;
                                }
                            }
                        }
                        break;
                    case 2:
                        //nulla
                        break;
                }
            } catch (Exception e) {
                new ErrorLogger().logError(MockupEditorActivity.this, "MockupEditorActivity", "handler_initializemockup", e.getMessage(), 2, true, activityState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Starts a render only when a mockup, an editor and a template exist. The previous thread is
     * stopped, and the new one is stored in mockupThread before start(), so its own identity check
     * passes while any older thread fails it and returns 2. Cached layers and the template go
     * across as bitmap copies, and the progress bar runs while the thread lives.
     */
    public void initializeMockup(boolean redrawText) {
        try {
            if (mockupItem != null && mockupEditor != null && templateBitmap != null) {
                ThreadHelper.stopThread(this, mockupThread, mockupHandler, null);

                Bitmap finalMockupBackgroundBitmap = null;
                Bitmap finalMockupImageBitmap = null;
                Bitmap finalMockupTextBitmap = null;

                if (backgroundLayerBitmap != null) {
                    finalMockupBackgroundBitmap = backgroundLayerBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                if (imageLayerBitmap != null) {
                    finalMockupImageBitmap = imageLayerBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                if (textLayerBitmap != null) {
                    finalMockupTextBitmap = textLayerBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                mockupThread = new Thread(createInitializeRunnable(mockupItem.clone(), mockupEditor.copy(this), templateBitmap.copy(Bitmap.Config.ARGB_8888, true), finalMockupBackgroundBitmap, finalMockupImageBitmap, finalMockupTextBitmap, redrawText));
                mockupThread.start();

                initializeProgressBarLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "initialize_mockup", e.getMessage(), 0, true, activityState);
        }
    }

    //LOAD SAVE MOCKUP

    private void initializeTextXYMinMax(ColorSettings colorSettings, int textLayerWidth, int textLayerHeight, int templateWidth, int templateHeight) {
        // Stores the offset range for each anchor, from the text just off one edge of the template
        // to just off the other, plus distance limits of one text size either way. Example for the
        // centre (0): a 1080 × 1920 template with a 400 × 200 text gives x from -740 to 740 and y
        // from -1060 to 1060.
        if (colorSettings != null) {
            try {
                int x;
                int y;

                int xMinMax = templateWidth;
                int yMinMax = templateHeight;

                switch (colorSettings.getPosition()) {
                    // For the top-left anchor, an x offset of -textLayerWidth puts the text fully
                    // off the left edge and templateWidth puts it fully off the right edge; y
                    // works the same way.
                    case 1:
                        x = -textLayerWidth;
                        y = -textLayerHeight;
                        break;
                    case 2:
                        x = -((templateWidth + textLayerWidth) / 2);
                        xMinMax = (templateWidth + textLayerWidth) / 2;
                        y = -textLayerHeight;
                        break;
                    case 3:
                        x = -templateWidth;
                        xMinMax = textLayerWidth;
                        y = -textLayerHeight;
                        break;
                    case 4:
                        x = -textLayerWidth;
                        y = (-((templateHeight + textLayerHeight) / 2));
                        yMinMax = (templateHeight + textLayerHeight) / 2;
                        break;
                    case 5:
                        x = -templateWidth;
                        xMinMax = textLayerWidth;
                        y = (-((templateHeight + textLayerHeight) / 2));
                        yMinMax = (templateHeight + textLayerHeight) / 2;
                        break;
                    case 6:
                        x = -textLayerWidth;
                        y = -templateHeight;
                        yMinMax = textLayerHeight;
                        break;
                    case 7:
                        x = -((templateWidth + textLayerWidth) / 2);
                        xMinMax = (templateWidth + textLayerWidth) / 2;
                        y = -templateHeight;
                        yMinMax = textLayerHeight;
                        break;
                    case 8:
                        x = -templateWidth;
                        xMinMax = textLayerWidth;
                        y = -templateHeight;
                        yMinMax = textLayerHeight;
                        break;
                    case 0:
                    default:
                        x = -((templateWidth + textLayerWidth) / 2);
                        xMinMax = (templateWidth + textLayerWidth) / 2;
                        y = -((templateHeight + textLayerHeight) / 2);
                        yMinMax = (templateHeight + textLayerHeight) / 2;
                        break;
                }

                colorSettings.setMinPositionX(x);
                colorSettings.setMaxPositionX(xMinMax);
                colorSettings.setMinPositionY(y);
                colorSettings.setMaxPositionY(yMinMax);
                colorSettings.setMinDistanceX(-textLayerWidth);
                colorSettings.setMaxDistanceX(textLayerWidth);
                colorSettings.setMinDistanceY(-textLayerHeight);
                colorSettings.setMaxDistanceY(textLayerHeight);
            } catch (Exception e) {
                new ErrorLogger().logError(this, "MockupEditorActivity", "initialize_textxyminmax", e.getMessage(), 0, false, activityState);
            }
        }
    }

    /**
     * Registered in a field initialiser because registerForActivityResult has to be called before
     * the activity reaches STARTED. Results go to ImagePickResultCallback.
     */
    private final ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ImagePickResultCallback(this));

    private void openImagePicker() {
        try {
            // Without read permission, the user gets a toast and a permission request, and
            // onRequestPermissionsResult opens the picker again after a grant.
            if (PermissionUtility.canReadImages(this)) {
                Intent openIntent = new Intent();
                openIntent.setType("image/*");
                openIntent.setAction(Intent.ACTION_GET_CONTENT);

                imagePickerLauncher.launch(openIntent);
            } else {
                if (BinaryUtility.isZeroOrOne(activityState)) {
                    Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                }

                PermissionUtility.requestReadImages(this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "open_imagepicker", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Premium users save at once. Others get the rewarded-video dialog when an ad is ready and
     * activityState allows it. Watch leads to a save only through the reward listener set in
     * initializeClick, Buy opens billing without saving, and Cancel only closes the dialog. With
     * no ad ready, the save goes ahead directly.
     */
    private void initializeSaveMockup() {
        try {
            if (userSession.isPremium()) {
                saveMockup();
            } else {
                if (rewardedVideo.isRewardedAvailable() && BinaryUtility.isZeroOrOne(activityState)) {
                    AlertDialog rewardedVideoDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();

                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    if (inflater != null) {
                        View bindingContainer = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);

                        Button buttonCancel = (Button) bindingContainer.findViewById(R.id.buttoncancel_rewardedvideo);
                        Button buttonWatch = (Button) bindingContainer.findViewById(R.id.buttonwatch_rewardedvideo);
                        Button buttonBuy = (Button) bindingContainer.findViewById(R.id.buttonbuy_rewardedvideo);

                        buttonCancel.setOnClickListener((view) -> {
                            try {
                                rewardedVideoDialog.dismiss();
                            } catch (Exception e) {
                                new ErrorLogger().logError(MockupEditorActivity.this, "MockupEditorActivity", "onClick", e.getMessage(), 2, true, activityState);
                            }
                        });

                        buttonWatch.setOnClickListener((view) -> {
                            try {
                                rewardedVideo.showInterstitialRewarded();
                                rewardedVideoDialog.dismiss();
                            } catch (Exception e) {
                                new ErrorLogger().logError(MockupEditorActivity.this, "MockupEditorActivity", "onClick", e.getMessage(), 2, true, activityState);
                            }
                        });

                        buttonBuy.setOnClickListener((view) -> {
                            try {
                                startActivity(new Intent(MockupEditorActivity.this, InAppBillingActivity.class));
                                rewardedVideoDialog.dismiss();
                            } catch (Exception e) {
                                new ErrorLogger().logError(MockupEditorActivity.this, "MockupEditorActivity", "onClick", e.getMessage(), 2, true, activityState);
                            }
                        });

                        rewardedVideoDialog.setView(bindingContainer);
                        rewardedVideoDialog.show();
                    }
                } else {
                    saveMockup();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "initialize_savemockup", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Runs on the save thread. Picks an unused display name, inserts a MediaStore image row, and
     * writes mockupBitmap into it, leaving the row's uri in savedUri for openSaveMockupIntent.
     */
    private boolean runSaveMockup() {
        boolean saveMockup = false;

        try {
            saveFileName = getResources().getString(R.string.mockup) + ".jpg";

            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null,
                    MediaStore.MediaColumns.DISPLAY_NAME + " = ? ",
                    new String[]{saveFileName},
                    null);

            // If the base name is taken, NAME(1).jpg, NAME(2).jpg and so on are tried until a
            // query finds no row. For example, with NAME.jpg and NAME(1).jpg present, the loop
            // stops at NAME(2).jpg.
            if (cursor != null && cursor.moveToFirst()) {
                int fileNumber = 1;
                do {
                    saveFileName = getResources().getString(R.string.mockup) + "(" + fileNumber + ").jpg";

                    cursor.close();

                    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            null,
                            MediaStore.MediaColumns.DISPLAY_NAME + " = ? ",
                            new String[]{saveFileName},
                            null);

                    fileNumber++;
                } while (cursor != null && cursor.moveToFirst());
            }

            if (cursor != null) {
                cursor.close();
            }

            long currentDateTime = System.currentTimeMillis();

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, saveFileName);
            values.put(MediaStore.Images.Media.DESCRIPTION, getResources().getString(R.string.app_name));
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            // MediaStore stores DATE_ADDED in seconds and DATE_TAKEN in milliseconds, hence the
            // division by 1000 on one of them only.
            values.put(MediaStore.MediaColumns.DATE_ADDED, currentDateTime / 1000);
            values.put(MediaStore.MediaColumns.DATE_TAKEN, currentDateTime);
            // RELATIVE_PATH exists from Android 10 onward and places the file under Pictures;
            // older versions use the default location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            }

            savedUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            OutputStream stream = getContentResolver().openOutputStream(savedUri);
            if (stream != null) {
                boolean written = false;
                try {
                    mockupBitmap.compress(compressFormat, 100, stream);
                    stream.flush();
                    written = true;
                } finally {
                    stream.close();
                    // If compress or flush throws, the empty row is deleted and savedUri cleared
                    // before the exception reaches the outer catch.
                    if (!written) {
                        getContentResolver().delete(savedUri, null, null);
                        savedUri = null;
                    }
                }
            }

            saveMockup = true;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "run_savemockup", e.getMessage(), 2, false, activityState);
        }

        return saveMockup;
    }

    /**
     * Sends one message to saveHandler, 0 after a successful runSaveMockup and 1 otherwise,
     * including when the save throws.
     */
    private final Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle mockupBundle = new Bundle();
            Message mockupMessage = Message.obtain();

            try {
                if (runSaveMockup()) {
                    mockupBundle.putInt("action", 0);
                } else {
                    mockupBundle.putInt("action", 1);
                }

                mockupMessage.setData(mockupBundle);

                saveHandler.sendMessage(mockupMessage);
            } catch (Exception e) {
                mockupBundle.putInt("action", 1);

                mockupMessage.setData(mockupBundle);

                saveHandler.sendMessage(mockupMessage);

                new ErrorLogger().logError(MockupEditorActivity.this, "MockupEditorActivity", "runnable_savemockup", e.getMessage(), 2, false, activityState);
            }
        }
    };

    /**
     * The progress dialog is dismissed before the result is acted on. After an upload or share the
     * used ad is destroyed and another one is loaded.
     */
    private final Handler saveHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle saveData = msg.getData();
                int saveAction = saveData.getInt("action");

                progressDialog.dismiss();
                switch (saveAction) {
                    case 0:
                        openSaveMockupIntent(savedUri);
                        break;
                    case 1:
                        new ErrorLogger().logError(MockupEditorActivity.this, "MockupEditorActivity", "handler_savemockup", getResources().getString(R.string.handler_error), 2, true, activityState);
                        break;
                }

                if (shareAction == 2 || shareAction == 3) {
                    rewardedVideo.destroyInterstitialRewarded();
                    rewardedVideo.loadInterstitialRewarded();
                }
            } catch (Exception e) {
                new ErrorLogger().logError(MockupEditorActivity.this, "MockupEditorActivity", "handler_savemockup", e.getMessage(), 2, true, activityState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * The progress dialog shows only while activityState allows it. Any earlier save thread is
     * stopped before a new one starts.
     */
    private void saveMockup() {
        try {
            if (BinaryUtility.isZeroOrOne(activityState)) {
                progressDialog.show();
            }

            ThreadHelper.stopThread(this, saveThread, saveHandler, null);

            saveThread = new Thread(saveRunnable);
            saveThread.start();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "save_mockup", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Marks the result RESULT_OK, then acts on shareAction. 2 hands the uri to
     * HomescreenUploadActivity, 3 sends it with ACTION_SEND, and any other value may post a
     * notification, then shows a toast and finishes. Each intent grants the receiver read access
     * to the uri.
     */
    private void openSaveMockupIntent(Uri uri) {
        try {
            resultCode = RESULT_OK;

            if (shareAction == 2) {
                Intent i = new Intent(this, HomescreenUploadActivity.class);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.putExtra("uri", uri);

                startActivity(i);
            } else if (shareAction == 3) {
                Intent i = new Intent();
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setAction(Intent.ACTION_SEND);
                i.setType("image/*");
                i.putExtra(Intent.EXTRA_STREAM, uri);

                startActivity(i);
            } else {
                if (PermissionUtility.canPostNotifications(this) && settings.getNotificationDownloadSave()) {
                    NotificationData saveData = new NotificationData();
                    saveData.setTitle(saveFileName);
                    saveData.setText(getResources().getString(R.string.savecompleted) + " (" + getResources().getString(R.string.mockup) + ")");
                    saveData.setLargeIcon(null);
                    saveData.setWhen(System.currentTimeMillis());
                    saveData.setChannelId(getResources().getString(R.string.messageservice_channelid_downloadsave));
                    saveData.setChannelName(getResources().getString(R.string.download) + "/" + getResources().getString(R.string.save));
                    saveData.setSubText(getResources().getString(R.string.messageservice_groupid_downloadsave));

                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "image/*");

                    saveData.setContentIntent(intent);
                    saveData.setShowActions(false);

                    // The id comes from the current millisecond cast to int, so saves made at
                    // different milliseconds get separate notifications.
                    saveData.setNotificationId((int) System.currentTimeMillis());
                    saveData.setSummaryId(getResources().getInteger(R.integer.messageservice_summaryid_downloadsave));

                    notifications.showNotification(saveData, uri);
                }

                if (BinaryUtility.isZeroOrOne(activityState)) {
                    Toast.makeText(this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                }

                finishSetResult();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "open_savemockupintent", e.getMessage(), 2, true, activityState);
        }
    }

    //MENU LISTENER

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only states 0 and 1 get a menu. Add is visible only without a composite, and save,
        // upload and share only with one. For example, after the first successful render,
        // invalidateOptionsMenu in mockupHandler swaps add for the three actions.
        try {
            if (fragmentState == 0 || fragmentState == 1) {
                getMenuInflater().inflate(R.menu.toolbar_menu_mockup_activity, menu);

                for (int iteratorMenu = 0; iteratorMenu < menu.size(); iteratorMenu++) {
                    if (menu.getItem(iteratorMenu).getItemId() == R.id.action_add) {
                        menu.getItem(iteratorMenu).setVisible(mockupBitmap == null);
                    } else {
                        if (menu.getItem(iteratorMenu).getItemId() == R.id.action_save ||
                                menu.getItem(iteratorMenu).getItemId() == R.id.action_upload ||
                                menu.getItem(iteratorMenu).getItemId() == R.id.action_share) {
                            menu.getItem(iteratorMenu).setVisible(mockupBitmap != null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "onCreateOptionsMenu", e.getMessage(), 0, true, activityState);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The home button goes through the dispatcher, so BackPressCallback handles toolbar up
            // as well.
            if (item.getItemId() == android.R.id.home) {
                getOnBackPressedDispatcher().onBackPressed();
            } else if (item.getItemId() == R.id.action_add) {
                openImagePicker();
            } else if (item.getItemId() == R.id.action_save || item.getItemId() == R.id.action_upload || item.getItemId() == R.id.action_share) {
                if (mockupBitmap != null) {
                    if (item.getItemId() == R.id.action_save) {
                        shareAction = 1;
                    } else if (item.getItemId() == R.id.action_upload) {
                        shareAction = 2;
                    } else if (item.getItemId() == R.id.action_share) {
                        shareAction = 3;
                    }

                    // The previous upload or share output is removed before the new save starts.
                    deleteUploadShareFiles();

                    if (PermissionUtility.canWriteStorage(this)) {
                        initializeSaveMockup();
                    } else {
                        if (BinaryUtility.isZeroOrOne(activityState)) {
                            Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                        }

                        PermissionUtility.requestWriteStorage(this);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "onOptionsItemSelected", e.getMessage(), 2, true, activityState);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {
            // After a grant, the action the permission blocked starts again; a denial does nothing
            // more here.
            if (requestCode == getResources().getInteger(R.integer.requestcode_writestorage)) {
                if (PermissionUtility.canWriteStorage(this)) {
                    initializeSaveMockup();
                }
            } else if (requestCode == getResources().getInteger(R.integer.requestcode_readimages)) {
                if (PermissionUtility.canReadImages(this)) {
                    openImagePicker();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "onRequestPermissionsResult", e.getMessage(), 0, true, activityState);
        }
    }

    //THEME

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // The enter transition is held until an image shows, and initializeImageViewLayout,
            // the Glide listener or the 5000 ms fallback releases it. The order matters:
            // initializeVar creates the state and mockupItem that initializeLayout and
            // initializeClick need.
            super.onCreate(savedInstanceState);
            ThemeUtility.setTheme(this, R.layout.mockup_activity);
            supportPostponeEnterTransition();

            initializeVar(false);

            initializeLayout(false, null);

            initializeClick();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "onCreate", e.getMessage(), 0, true, activityState);
        }
    }

    //LIFECYCLE

    @Override
    public void onStart() {
        try {
            // A visible activity gets state 0, so toasts and dialogs are allowed.
            activityState = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "onStart", e.getMessage(), 0, true, activityState);
        }

        super.onStart();
    }

    @Override
    public void onResume() {
        try {
            activityState = 0;

            rewardedVideo.resume();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "onResume", e.getMessage(), 0, true, activityState);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            // State 1 still passes isZeroOrOne checks; only state 2 from onDestroy blocks UI
            // feedback.
            activityState = 1;

            rewardedVideo.pause();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "onPause", e.getMessage(), 0, true, activityState);
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        try {
            activityState = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "onStop", e.getMessage(), 0, true, activityState);
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        try {
            // State 2 makes later isZeroOrOne checks fail, so callbacks that arrive during
            // teardown skip toasts and dialogs. Both threads are stopped before upload or share
            // files are deleted and before the helpers are destroyed.
            activityState = 2;

            if (postHandler != null) {
                postHandler.removeCallbacksAndMessages(null);
                postHandler = null;
            }

            ThreadHelper.stopThread(this, mockupThread, mockupHandler, null);

            ThreadHelper.stopThread(this, saveThread, saveHandler, null);

            deleteUploadShareFiles();

            if (writeTextHandler != null) {
                writeTextHandler.removeCallbacksAndMessages(null);
                writeTextHandler = null;
            }

            if (progressHandler != null) {
                progressHandler.removeCallbacksAndMessages(null);
                progressHandler = null;
            }

            signInManager.destroy();
            notifications.destroy();
            rewardedVideo.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupEditorActivity", "onDestroy", e.getMessage(), 0, true, activityState);
        }

        super.onDestroy();
    }

}

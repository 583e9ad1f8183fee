/*
 * Lets the user pick an image, decodes it into a mutable full-size bitmap, and builds a smaller
 * preview that fits half the display for the TouchImageView. Editor fragments take turns in a
 * single bottom frame, and bottomFragmentType records which one is there so that back handling,
 * the toolbar menu and the restore logic stay in step. Saving follows one chain: the menu sets
 * pendingAction, checks write permission, applies the premium/ad gate in initializeSaveImage, then
 * saveImage starts a worker thread that writes to MediaStore and reports back through a
 * main-looper Handler, which opens the upload screen, shares, or notifies and finishes.
 * lifecycleState is set by the lifecycle callbacks and gates every toast and dialog.
 */
package com.garmera.creative.image_editor;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.core.BinaryUtility;
import app.core.ColorPicker;
import app.core.DisplaySize;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.NavigationDrawerController;
import app.core.PermissionUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;
import app.imageeditor.CropFragment;
import app.imageeditor.GrungeEditorFragment;
import app.imageeditor.ImageEditorEditFragment;
import app.imageeditor.ImageEditorFiltersFragment;
import app.imageeditor.ImageEditorTextFragment2;
import app.imageeditor.RotateFragment;
import app.notification3.NotificationData;
import app.notification3.NotificationUtility;
import app.purchase.Premium;
import app.session.SignInManager;
import threads.ThreadHelper;
import analytics.ScreenTracker;
import ads.AdsManager;

import com.canhub.cropper.CropImageView;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.wallpaper.WallpaperUploadActivity;
import com.ortiz.touchview.TouchImageView;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

/**
 * Nearly every method catches all exceptions and hands them to ErrorLogger along with the current
 * lifecycleState, so failures are logged rather than propagated to the framework.
 */
public class ImageEditorActivity extends AppCompatActivity {

    //INTERFACE GUI
    public TouchImageView imageView;
    /**
     * Shown only while cropping. initializeLayout clears it and hides it again.
     */
    public CropImageView cropImageView;
    public ProgressBar progressBar;

    //OBJECT
    public Bitmap bitmap, scaledBitmap, undoBitmap;
    /**
     * Its isPremium answer decides whether saving skips the rewarded-ad prompt.
     */
    private Premium permissionHelper;
    private SignInManager signInManager;
    private NotificationUtility notificationHelper;
    public SettingsPreferences preferences;
    private ProgressDialog progressHelper;
    private AdsManager adManager;
    /**
     * Package-visible because BackPressedCallback calls closeDrawer on it before any other back
     * handling.
     */
    NavigationDrawerController navigationDrawer;

    /**
     * JPEG matches the ".jpg" suffix and the "image/jpeg" MIME type written in saveImageToGallery,
     * so all three have to change together.
     */
    private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    //VARIABLE
    private Drawable savedDrawable;
    // lifecycleState: 0 = started/resumed, 1 = paused/stopped, 2 = destroyed
    public int lifecycleState, scaledWidth, scaledHeight;
    // pendingAction: 1 = save, 2 = upload, 3 = share
    private int touchAction, pendingAction;
    // bottomFragmentType: 0 = none, 1 = editor bottom bar, 2 = crop, 3 = edit, 4 = text, 5 = grunge, 6 = filters, 7 = rotate
    int bottomFragmentType;
    /**
     * Ratio of the full bitmap to the preview along the side that limits it. For example, 4000 px
     * high shown at 720 px gives about 5.56. It stays 0 until the first resizeBitmap.
     */
    public double scaleFactor;
    /**
     * fileName is the picked file's display name without its last extension. savedFileName is the
     * name actually written, with ".jpg" and any "(n)" suffix, and it becomes the notification
     * title.
     */
    private String fileName, sharedImagePath, savedFileName;
    public ColorPicker colorPicker;
    /**
     * Row created by the latest save. The handler opens it, and deleteUploadShareImage removes it
     * after an upload or share.
     */
    private Uri savedUri;
    /**
     * Reference kept so that saveImage and onDestroy can stop a running save before starting
     * another or tearing down.
     */
    private Thread saveThread;


    //LAUNCHER
    private final ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        // Runs on the main thread when the picker returns. A cancelled pick or a result without a
        // data Uri leaves the current bitmap untouched.
        @Override
        public void onActivityResult(ActivityResult result) {
            try  {
                if (result.getResultCode() == RESULT_OK) {
                    Intent intent = result.getData();
                    if ((intent !=null) && (intent.getData() != null)) {

                        Uri uri = intent.getData();

                        //Modo dall'SDK 28 in poi
                        Bitmap decodedBitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(getContentResolver(), uri));
                        // ImageDecoder returns an immutable bitmap, so a mutable ARGB_8888 copy
                        // becomes the working image that the editors and saving use.
                        bitmap = decodedBitmap.copy(Bitmap.Config.ARGB_8888, true);

                        // Sets fileName before any save can run. If the provider gives no display
                        // name, the earlier value stays.
                        loadFileName(uri);

                        // Builds the preview and puts the bottom bar back, which also refreshes
                        // the menu so Save, Upload and Share appear.
                        resizeBitmap();

                    }
                }
            } catch (Exception e) {
                // If decoding throws, bitmap is never reassigned, so any previously loaded image
                // stays in place.
                new ErrorLogger().logError(ImageEditorActivity.this, "ImageEditorActivity", "onActivityResult", e.getMessage(), 0, true, lifecycleState);
            }
        }
    });

    //HANDLER
    private final Handler saveHandler = new Handler(Looper.getMainLooper()) {

        // Runs on the main looper, so UI work is allowed here. The worker sends action 0 after a
        // successful save and 1 after a failure or exception.
        @Override
        public void handleMessage(Message msg) {
            try {

                int action = msg.getData().getInt("action");

                // The progress dialog is dismissed on both outcomes, which is why the worker
                // always sends a message.
                progressHelper.dismiss();

                switch (action) {

                    case 0:
                        // savedUri was assigned on the worker thread before the message was sent,
                        // so it is already set when this runs.
                        openSaveImageIntent(savedUri);
                        break;

                    case 1:
                        new ErrorLogger().logError(ImageEditorActivity.this, "ImageEditorActivity", "handler_saveimage", getResources().getString(R.string.handler_error), 0, true, lifecycleState);
                        break;

                }

                // upload or share
                if ((pendingAction == 2) || (pendingAction == 3)) {

                    //Destroy Ads and Reload Ads
                    adManager.destroyInterstitialRewarded();
                    // Only upload and share reload the interstitial. A plain save (pendingAction
                    // 1) leaves the ad state as it was.
                    adManager.loadInterstitialRewarded();

                }

            } catch (Exception e) {
                new ErrorLogger().logError(ImageEditorActivity.this, "ImageEditorActivity", "handler_saveimage", e.getMessage(), 0, true, lifecycleState);
            }

            super.handleMessage(msg);

        }

    };

    //RUNNABLE
    private final Runnable saveRunnable = new Runnable() {

        // Runs on saveThread. Whatever happens, exactly one message goes to saveHandler, so the
        // main thread always learns the outcome.
        @Override
        public void run() {

            Bundle messageBundle = new Bundle();
            // Message.obtain reuses a pooled Message, and the Handler gives it back after
            // delivery.
            Message handlerMessage = Message.obtain();

            try {

                boolean result = saveImageToGallery();
                if (result) {
                    messageBundle.putInt("action", 0);
                } else {
                    messageBundle.putInt("action", 1);
                }

                handlerMessage.setData(messageBundle);

                saveHandler.sendMessage(handlerMessage);

            } catch (Exception e) {

                // An exception still produces an action 1 message, so the progress dialog shown by
                // saveImage never stays open.
                messageBundle.putInt("action", 1);
                handlerMessage.setData(messageBundle);

                saveHandler.sendMessage(handlerMessage);

                new ErrorLogger().logError(ImageEditorActivity.this, "ImageEditorActivity", "runnable_saveimage", e.getMessage(), 2, false, lifecycleState);

            }

        }

    };

    /**
     * Puts the main bottom bar into the shared frame, replacing whatever editor was there.
     */
    private void showBottomFragment() {

        try {

            ImageEditorBottom newFragment = new ImageEditorBottom();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.framebottom_editorwallpaper, newFragment, "ImageEditorBottom");
            transaction.commit();

            // bottomFragmentType has to match the fragment just committed. BackPressedCallback,
            // executeBack and onCreateOptionsMenu all branch on it.
            bottomFragmentType = 1;

            // Makes onCreateOptionsMenu run again. Toolbar items are inflated only for types 0 and
            // 1, so each switch has to refresh the menu.
            invalidateOptionsMenu();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "show_fragmentbottom", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Shows the rotate editor (type 7). If fragmentList holds a RotateFragment, a clone of it is
     * used so its state carries over; otherwise a new one is made. Without a bitmap, only the
     * toast from isBitmapLoaded appears.
     */
    public void showRotateFragment(List<Fragment> fragmentList) {

        try {

            if (isBitmapLoaded()) {

                RotateFragment f = null;

                if (fragmentList != null) {
                    // The loop has no break, so when several matches exist, the last one in the
                    // list is the one cloned.
                    for (Fragment i : fragmentList) {
                        if (i instanceof RotateFragment ) {
                            f = ((RotateFragment) i).clone();
                        }
                    }
                }

                if (f == null) { f = new RotateFragment(); }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.framebottom_editorwallpaper, f, "ImageEditorRotate");
                transaction.commit();

                bottomFragmentType = 7;

                invalidateOptionsMenu();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "show_fragmentrotate", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Crop (type 2) is the only editor that swaps views: the zoomable preview is hidden and reset,
     * and the crop view is shown.
     */
    public void showCropFragment(List<Fragment> fragmentList) {

        try {

            if (isBitmapLoaded()) {

                imageView.setVisibility(View.GONE);
                imageView.resetZoom();

                // The crop view gets the full-size bitmap rather than scaledBitmap.
                cropImageView.setImageBitmap(bitmap);
                cropImageView.setVisibility(View.VISIBLE);

                CropFragment f = null;

                if (fragmentList != null) {
                    for (Fragment i : fragmentList) {
                        if (i instanceof CropFragment) {
                            f = ((CropFragment) i).clone();
                        }
                    }
                }

                if (f == null) { f = new CropFragment(); }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.framebottom_editorwallpaper, f, "ImageEditorCrop");
                transaction.commit();

                bottomFragmentType = 2;

                invalidateOptionsMenu();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "show_fragmentcrop", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Filters editor, type 6. Reuse and clone rules are the same as in showRotateFragment.
     */
    public void showFiltersFragment(List<Fragment> fragmentList) {

        try {

            if (isBitmapLoaded()) {

                ImageEditorFiltersFragment f = null;

                if (fragmentList != null) {
                    for (Fragment i : fragmentList) {
                        if (i instanceof ImageEditorFiltersFragment) {
                            f = ((ImageEditorFiltersFragment) i).clone();
                        }
                    }
                }

                if (f == null) { f = new ImageEditorFiltersFragment(); }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.framebottom_editorwallpaper, f, "ImageEditorFilters");
                transaction.commit();

                bottomFragmentType = 6;

                invalidateOptionsMenu();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "show_fragmentfilters", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Edit editor, type 3. Reuse and clone rules are the same as in showRotateFragment.
     */
    public void showEditFragment(List<Fragment> fragmentList) {

        try {

            if (isBitmapLoaded()) {

                ImageEditorEditFragment f = null;

                if (fragmentList != null) {
                    for (Fragment i : fragmentList) {
                        if (i instanceof ImageEditorEditFragment) {
                            f = ((ImageEditorEditFragment) i).clone();
                        }
                    }
                }

                if (f == null) { f = new ImageEditorEditFragment(); }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.framebottom_editorwallpaper, f, "ImageEditorEdit");
                transaction.commit();

                bottomFragmentType = 3;

                invalidateOptionsMenu();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "show_fragmentedit", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Text editor, type 4. Reuse and clone rules are the same as in showRotateFragment.
     */
    public void showTextFragment(List<Fragment> fragmentList) {

        try {

            if (isBitmapLoaded()) {

                ImageEditorTextFragment2 f = null;

                if (fragmentList != null) {
                    for (Fragment i : fragmentList) {
                        if (i instanceof ImageEditorTextFragment2) {
                            f = ((ImageEditorTextFragment2) i).clone();
                        }
                    }
                }

                if (f == null) { f = new ImageEditorTextFragment2(); }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.framebottom_editorwallpaper, f, "ImageEditorText");
                transaction.commit();

                bottomFragmentType = 4;

                invalidateOptionsMenu();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "show_fragmenttext", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Grunge editor, type 5. Reuse and clone rules are the same as in showRotateFragment.
     */
    public void showGrungeFragment(List<Fragment> fragmentList) {

        try {

            if (isBitmapLoaded()) {

                GrungeEditorFragment f = null;

                if (fragmentList != null) {
                    for (Fragment i : fragmentList) {
                        if (i instanceof GrungeEditorFragment) {
                            f = ((GrungeEditorFragment) i).clone();
                        }
                    }
                }

                if (f == null) { f = new GrungeEditorFragment(); }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.framebottom_editorwallpaper, f, "ImageEditorGrunge");
                transaction.commit();

                bottomFragmentType = 5;

                invalidateOptionsMenu();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "show_fragmentgrunge", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Returns the first GrungeEditorFragment in the fragment manager, or null if there is none or
     * the lookup throws.
     */
    public GrungeEditorFragment getGrungeFragment() {

        GrungeEditorFragment f = null;

        try {

            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

            for (Fragment fragment:fragmentList) {
                if (fragment instanceof GrungeEditorFragment) {
                    f = (GrungeEditorFragment) fragment;
                    break;
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "get_fragmentgrunge", e.getMessage(), 0, true, lifecycleState);
        }

        return f;

    }

    /**
     * Returns the first ImageEditorTextFragment2 in the fragment manager, or null if there is none
     * or the lookup throws.
     */
    public ImageEditorTextFragment2 getTextFragment() {

        ImageEditorTextFragment2 f = null;

        try {

            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

            for (Fragment fragment:fragmentList) {
                if (fragment instanceof ImageEditorTextFragment2) {
                    f = (ImageEditorTextFragment2) fragment;
                    break;
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "get_fragmenttext", e.getMessage(), 0, true, lifecycleState);
        }

        return f;

    }

    /**
     * Tells the show* methods whether to proceed. The toast appears only while lifecycleState
     * passes the check.
     */
    private boolean isBitmapLoaded() {

        boolean result = false;

        try {

            if ((bitmap == null) && BinaryUtility.isZeroOrOne(lifecycleState)) {
                Toast.makeText(ImageEditorActivity.this, getResources().getString(R.string.imageeditor_errorbitmap), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "check_bitmapimage", e.getMessage(), 0, true, lifecycleState);
        }

        // The result is worked out outside the try, so a failing toast cannot change the answer.
        if (bitmap != null) { result = true; }

        return result;

    }

    /**
     * Removes the files made for an upload or share. It runs before each new save and in
     * onDestroy. It tests the current pendingAction, which onOptionsItemSelected sets before
     * calling this, so a saved gallery image (action 1) is kept.
     */
    private void deleteUploadShareImage() {

        try {

            if (savedUri != null) {

                if ((pendingAction == 2) || (pendingAction == 3)) {

                    // Deletes the MediaStore row. Setting savedUri to null makes a repeated call
                    // do nothing.
                    getContentResolver().delete(savedUri, null, null);
                    savedUri = null;

                }

            }

            if (sharedImagePath != null) {

                if (!sharedImagePath.isEmpty()) {

                    if ((pendingAction == 2) || (pendingAction == 3)) {

                        File file = new File(sharedImagePath);
                        if (file.exists()) {
                            file.delete();
                        }

                        //Aggiorno la galleria
                        MediaScannerConnection.scanFile(this, new String[]{new File(sharedImagePath).toString()}, null, null);

                        // Resetting to "" makes the isEmpty test skip this block on later calls.
                        sharedImagePath = "";

                    }

                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "delete_uploadshareimage", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Forwards the back press to the open editor chosen by bottomFragmentType. Edit (3) gets
     * cancelEdit, and the others get their own executeBack. Types 0 and 1 have no case here,
     * because BackPressedCallback handles them before calling this.
     */
    final void executeBack() {

        try {

            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

            switch (bottomFragmentType) {

                case 7:
                    for (Fragment f : fragmentList) {
                        if (f instanceof RotateFragment ) {
                            ((RotateFragment) f).executeBack();
                        }
                    }
                    break;

                case 3:
                    for (Fragment f : fragmentList) {
                        if (f instanceof ImageEditorEditFragment ) {
                            ((ImageEditorEditFragment) f).cancelEdit();
                        }
                    }
                    break;

                case 2:
                    for (Fragment f : fragmentList) {
                        if (f instanceof CropFragment ) {
                            ((CropFragment) f).executeBack();
                        }
                    }
                    break;

                case 4:
                    for (Fragment f : fragmentList) {
                        if (f instanceof ImageEditorTextFragment2 ) {
                            ((ImageEditorTextFragment2) f).executeBack();
                        }
                    }
                    break;

                case 5:
                    for (Fragment f : fragmentList) {
                        if (f instanceof GrungeEditorFragment ) {
                            ((GrungeEditorFragment) f).executeBack();
                        }
                    }
                    break;

                case 6:
                    for (Fragment f : fragmentList) {
                        if (f instanceof ImageEditorFiltersFragment ) {
                            ((ImageEditorFiltersFragment) f).executeBack();
                        }
                    }
                    break;

            }

            // The menu is refreshed after the fragment reacts, so it reflects any change of
            // bottomFragmentType made meanwhile.
            invalidateOptionsMenu();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "execute_back", e.getMessage(), 2, true, lifecycleState);
        }

    }

    private void loadFileName(Uri uri) {

        Cursor cursor = null;
        String filePathLocal = null;

        try {
            if (uri.getScheme() != null && uri.getScheme().equals("content")) {
                cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0) {
                        filePathLocal = cursor.getString(index);
                    }
                }
            }
        } catch (Exception e) {
            //Nothing
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                //Nothing
            }
        }

        try {

            if (filePathLocal != null) {
                // A name such as ".jpg" has its dot at index 0 and leaves fileName empty, so
                // saveImageToGallery then falls back to a timestamp name.
                if (filePathLocal.lastIndexOf(".") >= 0) {
                    fileName = filePathLocal.substring(0, filePathLocal.lastIndexOf("."));
                } else {
                    fileName = filePathLocal;
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "onActivityResult", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Wires the three entry points that aren't menu items: the back button, the rewarded-ad
     * callback and taps on the image.
     */
    private void initializeListeners() {

        try {

            getOnBackPressedDispatcher().addCallback(new BackPressedCallback(this, true));

            // The callback AdsManager invokes, which sends its trace and then starts the save. It
            // is the route a non-premium user takes after choosing to watch the ad.
            adManager.setCallback(() -> {

                try {

                    adManager.sendTraceAdsStart();

                    saveImage(); //Salvo l'immagine

                } catch (Exception e) {
                    new ErrorLogger().logError(ImageEditorActivity.this, "ImageEditorActivity", "success", e.getMessage(), 2, true, lifecycleState);
                }

            });

            // Preloads the ad so that initializeSaveImage can find isAdReady true later.
            adManager.loadInterstitialRewarded();

            // Counts a tap as an UP that directly follows a DOWN. DOWN then UP reaches the text
            // fragment, while DOWN, MOVE, UP does not. Returning true marks every event as
            // consumed.
            imageView.setOnTouchListener((view, event) -> {

                try {

                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        if (touchAction == MotionEvent.ACTION_DOWN) {

                            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                            for (Fragment i:fragmentList) {
                                if (i instanceof ImageEditorTextFragment2) {
                                    ((ImageEditorTextFragment2) i).handleImageClick(event.getX(), event.getY());
                                }
                            }

                        }

                    }

                    // touchAction starts as ACTION_DOWN, so an UP arriving before any DOWN also
                    // counts as a tap.
                    touchAction = event.getAction();

                } catch (Exception e) {
                    new ErrorLogger().logError(this, "ImageEditorActivity", "onTouch", e.getMessage(), 2, true, lifecycleState);
                }

                return true;

            });

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "initialize_click", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Premium users save straight away. Other users see a three-button prompt when an ad is ready
     * and the activity is active, and otherwise also save straight away. Cancel saves nothing,
     * Watch saves through the ad callback, and Buy opens billing without saving.
     */
    private void initializeSaveImage() {

        try {

            if (permissionHelper.isPremium()) {

                //Salvo l'immagine
                saveImage();

            } else {

                //Se l'annuncio è pronto, chiedo all'utente se vuole vedere l'annuncio, altrimenti
                if (adManager.isAdReady() && BinaryUtility.isZeroOrOne(lifecycleState)) {

                    // The dialog exists before the buttons are wired, so each listener can dismiss
                    // it.
                    AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();

                    //get layout inflater
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    // If the inflater is null, no prompt is shown and no save starts.
                    if (inflater != null) {

                        View promptView = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);

                        Button cancelButton = promptView.findViewById(R.id.buttoncancel_rewardedvideo);
                        Button watchButton = promptView.findViewById(R.id.buttonwatch_rewardedvideo);
                        Button buyButton = promptView.findViewById(R.id.buttonbuy_rewardedvideo);

                        cancelButton.setOnClickListener(view -> {

                            try {

                                alertDialog.dismiss();

                            } catch (Exception e) {
                                new ErrorLogger().logError(ImageEditorActivity.this, "ImageEditorActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                            }

                        });

                        watchButton.setOnClickListener(view -> {

                            try {

                                //Visualizzo l'annuncio
                                adManager.showInterstitialRewarded();

                                alertDialog.dismiss();

                            } catch (Exception e) {
                                new ErrorLogger().logError(ImageEditorActivity.this, "ImageEditorActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                            }

                        });

                        buyButton.setOnClickListener(view -> {

                            try {

                                startActivity(new Intent(ImageEditorActivity.this, InAppBillingActivity.class));

                                alertDialog.dismiss();

                            } catch (Exception e) {
                                new ErrorLogger().logError(ImageEditorActivity.this, "ImageEditorActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                            }

                        });

                        alertDialog.setView(promptView);
                        alertDialog.show();

                    }

                } else {
                    //Salvo l'immagine
                    saveImage();
                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "initialize_saveimage", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * onCreate calls this before initializeVariables, which looks up its views with findViewById.
     */
    private void initializeTheme() {

        try {

            ThemeUtility.setTheme(this, R.layout.image_editor_drawer);

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "initialize_theme", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Views, toolbar, ads and drawer are set up on every call, but helpers and editor state are
     * reset only when isRecreate is false. With isRecreate true, the old image drawable is kept in
     * savedDrawable before the views are looked up again, for initializeLayout to put back.
     */
    private void initializeVariables(boolean isRecreate) {

        try {

            adManager = new AdsManager(this);

            Toolbar toolbar = findViewById(R.id.toolbar_homescreencard);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            // Needs the toolbar that was just installed as the action bar.
            navigationDrawer = new NavigationDrawerController(this, toolbar, R.id.page_editor_image);

            //Save the variables
            if(isRecreate && (imageView != null) && (imageView.getDrawable() != null)) { savedDrawable = imageView.getDrawable(); } else { savedDrawable = null; }

            //Interface GUI
            imageView = findViewById(R.id.touchimageview_editorwallpaper);
            cropImageView = findViewById(R.id.cropimageview_editorwallpaper);
            progressBar = findViewById(R.id.progressbar_editorwallpaper);
            // adManager was created at the top of this method, so the banner loads even on a
            // recreate.
            adManager.loadBanner();

            // On a recreate the bitmaps, name, scale and fragment type keep their values.
            if (!isRecreate) {

                //Object
                preferences = new SettingsPreferences(this);
                permissionHelper = new Premium(this);
                signInManager = new SignInManager(this);
                notificationHelper = new NotificationUtility(this);
                progressHelper = new ProgressDialog(this, preferences);

                //Variable
                lifecycleState = 0;
                // Starting at ACTION_DOWN shapes the tap test in the touch listener.
                touchAction = MotionEvent.ACTION_DOWN;
                bitmap = null;
                scaledBitmap = null;
                undoBitmap = null;
                fileName = "";
                scaledWidth = 0;
                scaledHeight = 0;
                // Stays 0 until resizeBitmap runs. Anything that divides by it needs an image to
                // be loaded first.
                scaleFactor = 0d;
                saveThread = null;
                colorPicker = new ColorPicker(this);
                // 0 means no fragment until initializeLayout shows the bottom bar.
                bottomFragmentType = 0;
                pendingAction = 0;
                sharedImagePath = "";
                savedFileName = "";
                savedUri = null;

                // Loaded on first creation only, before any editor fragment can be shown. The
                // photofilters stand-in (stubs/) is plain Java and has no native library to load.
                // System.loadLibrary("NativeImageProcessor");

                new ScreenTracker(this).track("ImageEditorActivity");

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "initialize_var", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Launches ACTION_GET_CONTENT for any image type. Without read permission it asks for it, and
     * onRequestPermissionsResult calls this again once the permission is granted.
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
                    Toast.makeText(ImageEditorActivity.this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                }

                PermissionUtility.requestReadImages(this);

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "open_imagepicker", e.getMessage(), 2, true, lifecycleState);
        }

    }

    /**
     * Chooses what happens after a successful save from pendingAction: 2 opens the upload screen,
     * 3 sends a share intent, and anything else may post a notification, shows a toast and
     * finishes to home.
     */
    private void openSaveImageIntent(Uri uri) {

        try {

            if (pendingAction == 2) {

                Intent newFullScreen = new Intent(this, WallpaperUploadActivity.class);
                // The read grant lets the receiving screen open the MediaStore Uri.
                newFullScreen.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                newFullScreen.putExtra("uri", uri);
                // The transition name "uri" ties imageView to the shared element on the upload
                // screen.
                startActivity(newFullScreen, ActivityOptionsCompat.makeSceneTransitionAnimation(this, imageView, "uri").toBundle());

            } else if (pendingAction == 3) {

                Intent newShare = new Intent();
                newShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                newShare.setAction(android.content.Intent.ACTION_SEND);
                newShare.setType("image/*");
                newShare.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                startActivity(newShare);

            } else {

                // A notification is posted only when the app may post notifications and the user
                // enabled save notifications.
                if (PermissionUtility.canPostNotifications(this) && preferences.getNotificationDownloadSave()) {

                    NotificationData notification = new NotificationData();
                    notification.setTitle(savedFileName);
                    notification.setText(getResources().getString(R.string.savecompleted) + " (" + getResources().getString(R.string.image) + ")");
                    notification.setLargeIcon(null);
                    notification.setWhen(System.currentTimeMillis());
                    notification.setChannelId(getResources().getString(R.string.messageservice_channelid_downloadsave));
                    notification.setChannelName(getResources().getString(R.string.download) + "/" + getResources().getString(R.string.save));
                    notification.setSubText(getResources().getString(R.string.messageservice_groupid_downloadsave));

                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "image/*");
                    notification.setContentIntent(intent);

                    notification.setShowActions(false);
                    // The id is the low 32 bits of the current time, so saves at different moments
                    // get different notifications.
                    notification.setNotificationId((int) System.currentTimeMillis());
                    notification.setSummaryId(getResources().getInteger(R.integer.messageservice_summaryid_downloadsave));

                    notificationHelper.showNotification(notification, uri);

                }

                if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                    Toast.makeText(ImageEditorActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                }
                // A plain save ends the editing session.
                FinishUtility.finishToHome(this);

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "open_saveimageintent", e.getMessage(), 2, true, lifecycleState);
        }

    }

    /**
     * Runs on saveThread and writes the full-size bitmap into the shared Pictures collection. It
     * returns true once the bitmap exists and no exception occurred, and false otherwise.
     */
    private boolean saveImageToGallery() {

        try {

            if (bitmap != null) {

                // With no picked name, the name becomes the current time in milliseconds.
                if ((fileName == null) || fileName.isEmpty()) {
                    fileName = String.valueOf(System.currentTimeMillis());
                }

                //Anzitutto guardo se c'e' un nome uguale nella destinazione
                savedFileName = fileName + ".jpg";
                // Looks for an existing image with the same display name. If "beach.jpg" exists it
                // tries "beach(1).jpg", then "beach(2).jpg", and so on until a query finds no row.
                Cursor newcursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_display_name = ? ", new String[]{savedFileName}, null);
                if ((newcursor != null) && (newcursor.moveToFirst())) {
                    int i = 1;
                    do {
                        savedFileName = fileName + "(" + i + ")" + ".jpg";
                        // Each cursor is closed before the next query replaces it, and the last
                        // one is closed after the loop.
                        newcursor.close();
                        newcursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_display_name = ? ", new String[]{savedFileName}, null);
                        i = i + 1;
                    } while ((newcursor != null) && (newcursor.moveToFirst()));
                }
                if (newcursor != null) {
                    newcursor.close();
                }

                // The same instant is used for DATE_ADDED and DATE_TAKEN.
                long date = System.currentTimeMillis();

                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, savedFileName);
                contentValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, getResources().getString(R.string.app_name));
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.DATE_ADDED, date);
                contentValues.put(MediaStore.Images.Media.DATE_TAKEN, date);
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                // savedUri is written here on the worker thread. The handler reads it only after
                // receiving the message.
                savedUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                OutputStream stream = getContentResolver().openOutputStream(savedUri);
                if (stream != null) {

                    // Compresses the full-resolution bitmap, not the preview, at quality 100.
                    bitmap.compress(compressFormat, 100, stream);

                    stream.flush();
                    stream.close();

                }

                return true;

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "run_saveimage", e.getMessage(), 2, false, lifecycleState);
        }

        return false;

    }

    /**
     * Stops any earlier save thread first, so only one save runs at a time. The progress dialog is
     * shown only while the activity is active.
     */
    private void saveImage() {

        try {

            ThreadHelper.stopThread(this, saveThread, saveHandler, null);

            if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                progressHelper.show();
            }

            saveThread = new Thread(saveRunnable);
            saveThread.start();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "save_image", e.getMessage(), 0, true, lifecycleState);
        }

    }

    public void surtic() { }

    /**
     * The order matters: the theme and layout first, then views and state, then the bottom bar,
     * then listeners that use adManager and imageView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);

            initializeTheme();

            initializeVariables(false);

            initializeLayout(false, null);

            initializeListeners();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "onCreate", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Inflates the toolbar menu only for types 0 and 1, so an open editor has an empty toolbar.
     * Add shows only without an image, Save/Upload/Share only with one, and Undo only when an undo
     * bitmap exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {

            // no fragment or the editor bottom bar
            if ((bottomFragmentType == 0) || (bottomFragmentType == 1)) {

                getMenuInflater().inflate(R.menu.toolbar_menu_image_editor, menu);

                for (int i = 0; i < menu.size(); i++) {

                    if (menu.getItem(i).getItemId() == R.id.action_add) {
                        menu.getItem(i).setVisible((bitmap == null));
                    } else if ((menu.getItem(i).getItemId() == R.id.action_save) || (menu.getItem(i).getItemId() == R.id.action_upload) || (menu.getItem(i).getItemId() == R.id.action_share)) {
                        menu.getItem(i).setVisible((bitmap != null));
                    } else if (menu.getItem(i).getItemId() == R.id.action_undo) {
                        menu.getItem(i).setVisible(undoBitmap!=null);
                    }

                }

            }


        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "onCreateOptionsMenu", e.getMessage(), 0, true, lifecycleState);
        }

        // Returning true lets the framework show the menu, even when it is empty.
        return true;

    }

    /**
     * lifecycleState becomes 2 first, so no toast or dialog opens during teardown. The save thread
     * is stopped before fragments and helpers are released.
     */
    @Override
    public void onDestroy() {

        try {

            lifecycleState = 2;

            ThreadHelper.stopThread(this, saveThread, saveHandler, null);

            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

            for (Fragment fragment:fragmentList) {

                if (fragment instanceof ImageEditorEditFragment) {
                    ((ImageEditorEditFragment) fragment).stopEdit();
                } else if (fragment instanceof ImageEditorTextFragment2) {
                    ((ImageEditorTextFragment2) fragment).destroy();
                } else if (fragment instanceof GrungeEditorFragment) {
                    ((GrungeEditorFragment) fragment).destroy();
                } else if (fragment instanceof ImageEditorFiltersFragment) {
                    ((ImageEditorFiltersFragment) fragment).destroy();
                } else if (fragment instanceof RotateFragment ) {
                    ((RotateFragment) fragment).destroy();
                }

            }

            // Removes any upload or share image left from this session.
            deleteUploadShareImage();

            signInManager.destroy();
            notificationHelper.destroy();

            adManager.destroy();
            navigationDrawer.destroy();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "onDestroy", e.getMessage(), 0, true, lifecycleState);
        }

        // super.onDestroy runs even if the cleanup above throws.
        super.onDestroy();

    }

    /**
     * Save, Upload and Share set pendingAction, which later selects the cleanup and what happens
     * after saving. Undo restores a single step.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {

            //Se apro l'immagine dalla galleria...
            if (item.getItemId() == R.id.action_add) {
                openImagePicker();
            }
            else if ((item.getItemId() == R.id.action_save) || (item.getItemId() == R.id.action_upload) || (item.getItemId() == R.id.action_share)) {

                if (bitmap != null) {

                    if (item.getItemId() == R.id.action_save) {
                        pendingAction = 1;
                    } else if (item.getItemId() == R.id.action_upload) {
                        pendingAction = 2;
                    } else if (item.getItemId() == R.id.action_share) {
                        pendingAction = 3;
                    }

                    // Runs after pendingAction is set, so the new action decides whether the
                    // previous row is deleted.
                    deleteUploadShareImage();

                    if ((PermissionUtility.canWriteStorage(this))) {

                        initializeSaveImage();

                    } else {

                        if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                            Toast.makeText(ImageEditorActivity.this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                        }

                        // When the permission is granted, onRequestPermissionsResult continues
                        // with initializeSaveImage.
                        PermissionUtility.requestWriteStorage(this);

                    }

                }

            }
            else if (item.getItemId() == R.id.action_undo) {

                if (undoBitmap != null) {

                    // A copy is taken, so later edits to bitmap leave undoBitmap's pixels alone
                    // until it is cleared below.
                    bitmap = undoBitmap.copy(Bitmap.Config.ARGB_8888, true);

                    resizeBitmap();

                    // Clearing it allows only one undo until another undo bitmap is set.
                    undoBitmap = null;
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "onOptionsItemSelected", e.getMessage(), 2, true, lifecycleState);
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * State 1 stops toasts and dialogs while the activity is in the background.
     */
    @Override
    public void onPause() {

        try {

            lifecycleState = 1;

            adManager.pauseBanner();

            navigationDrawer.pause();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "onPause", e.getMessage(), 0, true, lifecycleState);
        }

        super.onPause();

    }

    /**
     * Request codes come from integer resources. A grant resumes whichever flow asked for it: the
     * save gate for write access, the picker for reading images.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {

            if ((requestCode == getResources().getInteger(R.integer.requestcode_writestorage)) && PermissionUtility.canWriteStorage(this)) {
                initializeSaveImage();
            } else if ((requestCode == getResources().getInteger(R.integer.requestcode_readimages)) && PermissionUtility.canReadImages(this)) {
                openImagePicker();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "onRequestPermissionsResult", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * State 0 lets toasts and dialogs appear again.
     */
    @Override
    public void onResume() {

        try {

            lifecycleState = 0;

            adManager.resume();

            navigationDrawer.resume();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "onResume", e.getMessage(), 0, true, lifecycleState);
        }

        super.onResume();

    }

    @Override
    public void onStart() {

        try {

            lifecycleState = 0;

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "onStart", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStart();

    }

    /**
     * Same state as onPause, so a stopped activity shows no UI either.
     */
    @Override
    public void onStop() {

        try {

            lifecycleState = 1;

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "onStop", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStop();

    }

    /**
     * Fits the bitmap into half the display and keeps its aspect ratio. With a 1080x2400 display
     * the limits are 540x1200. A 3000x4000 bitmap first becomes 900x1200, then 540x720, giving
     * scaleFactor 4000/720 ≈ 5.56. Images inside the limits keep their size and a factor of 1.
     */
    public void resizeBitmap() {

        try {

            if (bitmap != null) {

                // Fit the bitmap into half of the display, keeping its aspect ratio
                DisplaySize displaySize = new DisplaySize(this);

                int maxWidth = (displaySize.getWidth() / 2);
                int maxHeight = (displaySize.getHeight() / 2);

                scaledWidth = bitmap.getWidth();
                scaledHeight = bitmap.getHeight();
                scaleFactor = 1d;

                if (scaledHeight >= scaledWidth) {

                    if (scaledHeight > maxHeight) {

                        scaledHeight = maxHeight;
                        // Both clamps recompute from the original dimensions, so the second clamp
                        // replaces the first instead of compounding with it.
                        scaledWidth = (int) ((double) (bitmap.getWidth()) * ((double) (maxHeight) * (double) (100) / (double) (bitmap.getHeight())) / 100);

                    }

                    if (scaledWidth > maxWidth) {

                        scaledWidth = maxWidth;
                        scaledHeight = (int) ((double) (bitmap.getHeight()) * ((double) (maxWidth) * (double) (100) / (double) (bitmap.getWidth())) / 100);

                    }

                    // On the height-limited branch the factor comes from the heights, and on the
                    // width-limited branch from the widths.
                    scaleFactor = (double) bitmap.getHeight() / (double) scaledHeight;

                } else {

                    if (scaledWidth > maxWidth) {

                        scaledWidth = maxWidth;
                        scaledHeight = (int) ((double) (bitmap.getHeight()) * ((double) (maxWidth) * (double) (100) / (double) (bitmap.getWidth())) / 100);

                    }

                    if (scaledHeight > maxHeight) {

                        scaledHeight = maxHeight;
                        scaledWidth = (int) ((double) (bitmap.getWidth()) * ((double) (maxHeight) * (double) (100) / (double) (bitmap.getHeight())) / 100);

                    }

                    scaleFactor = (double) bitmap.getWidth() / (double) scaledWidth;

                }

                // A very thin image can round a side down to 0. For example, 10000x5 becomes
                // 540x0, and then createScaledBitmap throws, which is caught and logged.
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);

                //Paint in imageview
                imageView.setImageBitmap(scaledBitmap);

                // Showing the bottom bar here means loading or undoing an image always closes any
                // open editor.
                initializeLayout(false, null);

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "initialize_bitmapresize", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Resets the views to preview mode. With restore true it puts back savedDrawable and reopens
     * the fragment for bottomFragmentType, reusing clones from fragmentList. Type 0 or any unknown
     * value falls back to the bottom bar, and restore false always shows the bottom bar.
     */
    public void initializeLayout(boolean restore, List<Fragment> fragmentList) {

        try {

            // Clearing the crop view drops its reference to the full bitmap that showCropFragment
            // gave it.
            cropImageView.setImageResource(0);
            imageView.setVisibility(View.VISIBLE);
            cropImageView.setVisibility(View.GONE);

            progressBar.setVisibility(View.GONE);

            if (restore) {

                if (savedDrawable != null) { imageView.setImageDrawable(savedDrawable); }

                switch (bottomFragmentType) {

                    case 1:
                        showBottomFragment();
                        break;

                    case 7:
                        showRotateFragment(fragmentList);
                        break;

                    case 3:
                        showEditFragment(fragmentList);
                        break;

                    case 2:
                        showCropFragment(fragmentList);
                        break;

                    case 6:
                        showFiltersFragment(fragmentList);
                        break;

                    case 4:
                        showTextFragment(fragmentList);
                        break;

                    case 5:
                        showGrungeFragment(fragmentList);
                        break;

                    default:
                        showBottomFragment();
                        break;

                }

            } else {

                showBottomFragment();

            }

        }  catch (Exception e) {
            new ErrorLogger().logError(this, "ImageEditorActivity", "initialize_layout", e.getMessage(), 0, true, lifecycleState);
        }

    }

}

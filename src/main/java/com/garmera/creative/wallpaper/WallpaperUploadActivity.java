/*
 * Screen for uploading a new wallpaper, or for editing the title, text and tags of an existing
 * one; initializeVar picks the mode by whether the launching intent carries an "id" extra. The
 * send button runs checkUploadSaveWallpaper, which validates the form. It then either goes through
 * a disclaimer and ad gate to uploadWallpaperAction or calls saveWallpaper for an edit. Network
 * work runs on a plain Thread through one of three Runnables, and each posts an "action" code, 0
 * for success and 1 for failure, to its paired main-looper Handler. A failed upload chains into
 * the remove pair, which moves uploaded files to the server trash and deletes the local cache
 * copies. The worker thread writes fileName, thumbFileName, serverFolder and uploadWallpaper, and
 * those handlers read them afterwards, so the order of writes and reads matters.
 */
package com.garmera.creative.wallpaper;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FollowingNicknameManager;
import app.core.MacTextViewUtility;
import app.core.PaletteUtility;
import app.core.PermissionUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.TextUtility;
import app.core.ThemeUtility;
import app.core.TraceEdit;
import app.core.TraceTags;
import app.core.TraceUploadLimiter;
import app.core.UploadCounter;

import ads.AdsManager;
import ads.InterstitialRewardedCounter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.palette.graphics.Palette;

import app.item.Wallpaper;
import app.item.WallpaperCardCache;
import app.item.WallpaperUtility;

import app.http.InsertIdHelper;
import app.http.MaintenanceManager;
import app.http.RequestParam;
import app.http.RequestService;
import app.http.SignatureChecker;
import app.http.UploadFolder;
import app.http.VersionChecker;

import app.purchase.Premium;

import app.session.BanManager;
import app.session.SignInManager;
import app.session.User;
import app.session.UserUtility;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.signin.SignInActivity;

import analytics.ScreenTracker;

import com.garmera.creative.cls.colorize_chars.ClsColorizeCharsUtility;
import com.garmera.creative.cls.colorize_chars.ClsColorizeChars;

import app.request.RequestBuilder;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import threads.ThreadHelper;

public class WallpaperUploadActivity extends AppCompatActivity {

    private SignInManager sessionHelper;
    private RequestService httpHelper;
    private Premium connectionHelper;
    private SettingsPreferences themeHelper;
    private UserUtility userHelper;
    private WallpaperUtility wallpaperHelper;
    private ProgressDialog progressHelper;
    private MacTextViewUtility tokenizerHelper;
    private ClsColorizeCharsUtility tagHelper;
    private MaintenanceManager maintenanceManager;
    private VersionChecker versionChecker;
    private SignatureChecker signatureChecker;
    private BanManager banManager;
    private AdsManager adManager;
    private InterstitialRewardedCounter rewardedVideoHelper;
    private UploadCounter uploadAdCounter;
    /**
     * Lifecycle marker: 0 after initializeVar, onStart and onResume, 1 after onPause and onStop, 2
     * from onDestroy on. Every toast and dialog is gated on it through BinaryUtility.isZeroOrOne.
     * It is package-visible because WallpaperPreviewListener passes it to the error logger.
     */
    int activityState;
    /**
     * Makes startPostponedEnterTransition run once. Whichever path gets there first sets it: the
     * pre-draw listener, a rejected image in checkSelectedImage, initializeVar when there is no
     * image, or the 5-second fallback in initializeClick.
     */
    private boolean transitionStarted;
    private Handler mainHandler;
    private MaterialCardView cardView;
    ImageView previewImage;
    private EditText titleField;
    private MultiAutoCompleteTextView textField;
    private ClsColorizeChars tagField;
    private Button selectButton;
    private Button sendButton;
    /**
     * Start index of the token being typed in textField. onTextChanged updates it and the
     * tokenizer's findTokenStart reads it.
     */
    private int tokenStart;
    private TraceTags traceTags;
    private FollowingNicknameManager mentionManager;
    /**
     * Mutable ARGB_8888 copy of the accepted image. It stays null until checkSelectedImage accepts
     * one, and runUploadWallpaper does nothing while it is null.
     */
    private Bitmap selectedBitmap;
    /**
     * Upload limiter. runUploadWallpaper checks canUpload before any work and calls trace only
     * after a server success; uploadHandler checks isLimitReached when an attempt fails.
     */
    private TraceUploadLimiter uploadCounter;
    /**
     * Wallpaper built by runUploadWallpaper. It is reset to null at the start of each attempt, so
     * after a failure isValid on it shows whether this attempt got as far as building it.
     */
    private Wallpaper uploadWallpaper;
    /**
     * Prefix of the new id, which is wallpaperType + insertId. It defaults to the to-be-approved
     * type; initializeVar switches it to the user type for trusted users, or the admin's choice
     * dialog sets it.
     */
    private String wallpaperType;
    /**
     * Main colour of the picked image, set asynchronously by the Palette callback in
     * initializeSelectedImage. It is 0 until that callback runs, and 0 is what gets sent if the
     * upload starts first.
     */
    private int colorPalette;
    /**
     * fileName, thumbFileName and serverFolder hold the cache and server names of the current
     * attempt's full image and thumbnail, and the folder they were uploaded to. Empty strings mean
     * nothing exists to clean up, and runRemoveWallpaper and deleteCacheFile test exactly that.
     */
    private String fileName;
    private String thumbFileName;
    private String serverFolder;
    /**
     * Existing wallpaper being edited, rebuilt from the intent extras; it is null in upload mode.
     * It is package-visible so WallpaperPreviewListener can set its palette.
     */
    Wallpaper wallpaper;
    private User wallpaperUser;
    /**
     * Edit limiter keyed by the edited wallpaper's id. It is null in upload mode, so every use
     * checks for null first.
     */
    private TraceEdit actionCounter;
    private Thread uploadThread;
    private Thread saveThread;
    private Thread removeThread;
    /**
     * The app cache directory with a resource path appended; every cache file path is built by
     * plain string concatenation onto it.
     */
    private String cacheFolder;
    private static final Bitmap.CompressFormat JPEG_FORMAT = Bitmap.CompressFormat.JPEG;
    /**
     * The thumbnail uses the same JPEG format as the full image, but is written at quality 75
     * instead of 100.
     */
    private static final Bitmap.CompressFormat THUMB_FORMAT = WallpaperUploadActivity.JPEG_FORMAT;

    /**
     * Handles the picker result. Only RESULT_OK with a non-null Intent and a non-null data URI
     * reaches checkSelectedImage; a cancel does nothing. The launcher is registered in a field
     * initializer because AndroidX requires registerForActivityResult before the activity is
     * started.
     */
    private final ActivityResultLauncher imagePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    try {
                        if(result.getResultCode() == Activity.RESULT_OK) {
                            Intent intent = result.getData();
                            if(intent != null) {
                                Uri imageUri = intent.getData();
                                if(imageUri != null) {
                                    checkSelectedImage(imageUri);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onActivityResult", e.getMessage(), 0, true, activityState);
                    }
                }
            }
    );

    /**
     * Main-thread outcome of uploadRunnable. Action 0 dismisses progress, counts the upload toward
     * the ad limit for non-premium users, and then either finishes to home (user or official type)
     * or shows the moderation notice. Action 1 picks one of three paths: a mention error, a
     * reached upload limit, or server and cache cleanup.
     */
    private final Handler uploadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int uploadwallpaper = bundle.getInt("action");

                if(uploadwallpaper == 0) {
                    progressHelper.dismiss();

                    // Only non-premium uploads clear the skip-next flag and raise the counter that
                    // decides when the next rewarded ad is required.
                    if(!connectionHelper.isPremium()) {
                        rewardedVideoHelper.setSkipNext(false);
                        uploadAdCounter.increase();
                    }

                    // Other types get the moderation dialog instead of the toast; that dialog also
                    // finishes to home.
                    if(wallpaperHelper.isValid(uploadWallpaper) == true && uploadWallpaper.isUserOrOfficialType() == true) {
                        if(BinaryUtility.isZeroOrOne(activityState)) {
                            Toast.makeText(WallpaperUploadActivity.this, getResources().getString(R.string.uploaded), Toast.LENGTH_SHORT).show();
                        }
                        FinishUtility.finishToHome(WallpaperUploadActivity.this);
                    }
                    else {
                        showWallpaperToBeApprovedDialog();
                    }

                }
                else if(uploadwallpaper == 1) {
                    // The mention error is checked first because runUploadWallpaper stops before
                    // writing any file when mentions fail, so there is nothing on disk or on the
                    // server to remove.
                    if(mentionManager.hasMentionError() == true) {
                        progressHelper.dismiss();
                        mentionManager.showMentionError(textField, activityState);
                    }
                    else if(uploadCounter.isLimitReached()) {
                        progressHelper.dismiss();
                        showTraceUploadErrorDialog();
                    }
                    else {
                        boolean validWallpaper = wallpaperHelper.isValid(uploadWallpaper);
                        // Cleanup runs when the wallpaper object was built, or when a server
                        // folder is set together with at least one file name. For example, if the
                        // full image went up but the thumbnail upload failed, serverFolder and
                        // fileName are both non-empty and the remove thread moves that image to
                        // trash. Otherwise nothing reached the server and only the error is
                        // reported.
                        if(validWallpaper == true || (serverFolder != null && !serverFolder.isEmpty() && ((fileName != null && !fileName.isEmpty()) || (thumbFileName != null && !thumbFileName.isEmpty())))){
                            // Any remove thread still held in the field is stopped before a new
                            // one replaces it.
                            ThreadHelper.stopThread(WallpaperUploadActivity.this, removeThread, removeHandler, null);
                            removeThread = new Thread(removeRunnable);
                            removeThread.start();
                        }
                        else {
                            progressHelper.dismiss();
                            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "handler_uploadwallpaper", getResources().getString(R.string.handler_error), 2, true, activityState);
                        }
                    }
                }

            } catch (Exception e) {
                new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "handler_uploadwallpaper", e.getMessage(), 2, true, activityState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Worker-thread body of an upload. It maps runUploadWallpaper's boolean to action 0 or 1. The
     * Bundle and Message are created before the try so the catch can still post action 1, and the
     * handler receives a message even when an exception escapes.
     */
    private final Runnable uploadRunnable = new Runnable() {
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                boolean status = runUploadWallpaper();

                if(status == true) {
                    bundle.putInt("action", 0);
                }
                else {
                    bundle.putInt("action", 1);
                }

                message.setData(bundle);
                uploadHandler.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                uploadHandler.sendMessage(message);
                new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "runnable_uploadwallpaper", e.getMessage(), 2, false, activityState);
            }

        }};

    /**
     * Main-thread outcome of removeRunnable. It runs only after a failed upload, so it always
     * dismisses progress, deletes the local cache files and reports the handler error. A second
     * report follows when the server cleanup itself failed (action 1).
     */
    private final Handler removeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int removewallpaper = bundle.getInt("action");

                progressHelper.dismiss();
                // deleteCacheFile also empties fileName and thumbFileName, so nothing later points
                // at the deleted files.
                deleteCacheFile();

                new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "handler_removewallpaper", getResources().getString(R.string.handler_error), 2, true, activityState);

                if(removewallpaper == 1) {
                    new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "handler_removewallpaper", getResources().getString(R.string.handler_error), 1, false, activityState);
                }
            } catch (Exception e) {
                new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "handler_removewallpaper", e.getMessage(), 1, false, activityState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Tries the server cleanup twice, sleeping for the serverurl_sleep resource interval between
     * the attempts. The message carries 0 if either try succeeds and 1 if both fail or an
     * exception escapes.
     */
    private final Runnable removeRunnable = new Runnable() {
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                boolean status;

                if(runRemoveWallpaper() == true) {
                    bundle.putInt("action", 0);
                }
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    status = runRemoveWallpaper();
                    if(status == true) {
                        bundle.putInt("action", 0);
                    }
                    else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                removeHandler.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                removeHandler.sendMessage(message);
                new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "runnable_removewallpaper", e.getMessage(), 1, false, activityState);
            }

        }};

    /**
     * Main-thread outcome of saveRunnable. Action 0 shows the saved toast and finishes to home.
     * Action 1 shows the mention error when that was the cause; otherwise it reports a generic
     * error and leaves the screen open so the user can retry.
     */
    private final Handler saveHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int savewallpaper = bundle.getInt("action");

                progressHelper.dismiss();

                if(savewallpaper == 0) {
                    if(BinaryUtility.isZeroOrOne(activityState)) {
                        Toast.makeText(WallpaperUploadActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                    }
                    FinishUtility.finishToHome(WallpaperUploadActivity.this);
                }
                else if(savewallpaper == 1) {
                    if(mentionManager.hasMentionError() == true) {
                        mentionManager.showMentionError(textField, activityState);
                    }
                    else {
                        new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "handler_savewallpaper", getResources().getString(R.string.handler_error), 2, true, activityState);
                    }
                }

            } catch (Exception e) {
                new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "handler_savewallpaper", e.getMessage(), 2, true, activityState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Worker-thread body of an edit save. A failed first attempt is retried once after the
     * serverurl_sleep interval, unless the failure was a mention error; in that case action 1 is
     * posted at once and the handler shows that error.
     */
    private final Runnable saveRunnable = new Runnable() {
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                boolean status;

                status = runSaveWallpaper();

                if(status == true) {
                    bundle.putInt("action", 0);
                }
                else {
                    boolean mentionError = mentionManager.hasMentionError();
                    if(mentionError == true) {
                        bundle.putInt("action", 1);
                    }
                    else {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                        status = runSaveWallpaper();
                        if(status == true) {
                            bundle.putInt("action", 0);
                        }
                        else {
                            bundle.putInt("action", 1);
                        }
                    }
                }

                message.setData(bundle);
                saveHandler.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                saveHandler.sendMessage(message);
                new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "runnable_savewallpaper", e.getMessage(), 2, false, activityState);
            }

        }};

    /**
     * Shared start for every upload: the disclaimer's OK, the ad gate fallback and the ad callback
     * in initializeClick. It stops any upload thread still held in the field before starting a new
     * one.
     */
    private void uploadWallpaperAction() {
        try {
            if(BinaryUtility.isZeroOrOne(activityState)) {
                progressHelper.show();
            }
            ThreadHelper.stopThread(WallpaperUploadActivity.this, uploadThread, uploadHandler, null);
            uploadThread = new Thread(uploadRunnable);
            uploadThread.start();
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "upload_wallpaper", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Runs on the worker thread and returns true only when both files were uploaded and the insert
     * request got a success response. In order, it writes the full JPEG at quality 100 to cache
     * and records its size, then scales and writes the thumbnail at 75. It uploads both under
     * wallpaper/<serverFolder>, then inserts the record with URLs, tags, resolution, title, size,
     * palette, text and mentions. Any failure returns false and leaves the names set so far for
     * the handler's cleanup test.
     */
    private boolean runUploadWallpaper() {
        boolean result = false;

        try {
            // Clears the previous attempt's state first: the mention error, the built wallpaper,
            // old cache files and names, and the server folder. The handler's cleanup test then
            // sees only this attempt.
            mentionManager.reset();
            uploadWallpaper = null;

            deleteCacheFile();

            fileName = "";
            thumbFileName = "";
            serverFolder = "";

            // With no picked image, or no upload allowance, the method returns false having
            // written nothing.
            if(selectedBitmap != null && uploadCounter.canUpload()) {
                File myCacheFile, myCacheThumb;
                OutputStream outputStream;
                Bitmap myBitmap;

                ArrayList mentions = tagHelper.get_listmentions(tagField);
                String mentionUsers = mentionManager.getMentionsString(mentions);
                boolean mentionError = mentionManager.hasMentionError();

                // A mention error stops here before an insert id is fetched; uploadHandler reads
                // the same flag from mentionManager.
                if(!mentionError) {
                    int insertId = InsertIdHelper.getInsertId(WallpaperUploadActivity.this);

                    if(InsertIdHelper.isValidId(insertId)) {
                        User user = userHelper.getSignedInUser();

                        uploadWallpaper = new Wallpaper(WallpaperUploadActivity.this);
                        // The new id is the type prefix followed by the insert id, and the same id
                        // names the files below.
                        uploadWallpaper.setId(wallpaperType + insertId);
                        uploadWallpaper.setCreator(user.getId());
                        uploadWallpaper.setTags(tagHelper.get_tags(tagField));
                        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
                        uploadWallpaper.setDate(date);
                        // Resolution is the full bitmap's size, e.g. "1080x1920", not the
                        // thumbnail's.
                        String resolution = selectedBitmap.getWidth() + "x" + selectedBitmap.getHeight();
                        uploadWallpaper.setResolution(resolution);
                        uploadWallpaper.setTitle(titleField.getText().toString().trim());
                        uploadWallpaper.setColorPalette(colorPalette);
                        uploadWallpaper.setText(textField.getText().toString().trim());

                        // Both cache names derive from the id, so the full image is <id>.jpg and
                        // the thumbnail <id>_thumb.jpg, in the same folder.
                        fileName = uploadWallpaper.getId() + ".jpg";
                        thumbFileName = uploadWallpaper.getId() + "_thumb.jpg";

                        //write jpg into cache folder
                        File file = new File(cacheFolder);
                        if(!file.exists()) {
                            file.mkdirs();
                        }
                        myCacheFile = new File(cacheFolder + fileName);
                        // A leftover file with the same name is deleted first so createNewFile can
                        // return true. If it still returns false, the method ends with false.
                        if(myCacheFile.exists()) {
                            myCacheFile.delete();
                        }
                        if(myCacheFile.createNewFile()) {
                            outputStream = Files.newOutputStream(myCacheFile.toPath());
                            try {
                                selectedBitmap.compress(JPEG_FORMAT, 100, outputStream);

                                outputStream.flush();
                            } finally {
                                outputStream.close();
                            }

                            // Size is measured from the written JPEG rather than the source file,
                            // so it matches what gets uploaded.
                            String size = getFileSize(myCacheFile);
                            uploadWallpaper.setSize(size);

                            myCacheThumb = new File(cacheFolder + thumbFileName);

                            // Scaling keeps the aspect ratio and caps the shorter side at 1440 px.
                            // A portrait 2160x3840 gives percent 66.67 and a height of about
                            // 3840*66.67/100 = 2560, so 1440x2560; a landscape 3840x2160 caps the
                            // height instead and gives 2560x1440. An image whose shorter side is
                            // 1440 or less keeps its size.
                            int imageWidth = selectedBitmap.getWidth();
                            int imageHeight = selectedBitmap.getHeight();
                            if(imageWidth <= imageHeight) {
                                if(imageWidth > 1440) {
                                    double percent = (1440 * 100.00d) / selectedBitmap.getWidth();
                                    imageHeight = (int) ((selectedBitmap.getHeight() * percent) / 100.00d);
                                    imageWidth = 1440;
                                }
                            }
                            else {
                                if(imageHeight > 1440) {
                                    double percent = (1440 * 100.00d) / selectedBitmap.getHeight();
                                    imageWidth = (int) ((selectedBitmap.getWidth() * percent) / 100.00d);
                                    imageHeight = 1440;
                                }
                            }
                            // The true flag makes createScaledBitmap filter while scaling.
                            myBitmap = Bitmap.createScaledBitmap(selectedBitmap, imageWidth, imageHeight, true);

                            if(myCacheThumb.exists()) {
                                myCacheThumb.delete();
                            }
                            if(myCacheThumb.createNewFile()) {
                                outputStream = Files.newOutputStream(myCacheThumb.toPath());
                                try {
                                    myBitmap.compress(THUMB_FORMAT, 75, outputStream);

                                    outputStream.flush();
                                } finally {
                                    outputStream.close();
                                }

                                //upload from cache folder
                                serverFolder = UploadFolder.getUploadFolder(WallpaperUploadActivity.this);

                                if(serverFolder != null && !serverFolder.isEmpty()) {
                                    boolean upload = false;
                                    String remotePath = "wallpaper/" + serverFolder + fileName;
                                    String source = cacheFolder + fileName;

                                    // The thumbnail upload only runs if the full image went up,
                                    // and upload ends true only when both did.
                                    if (httpHelper.uploadFile(remotePath, source)) {
                                        upload = true;
                                    }
                                    if (upload) {
                                        upload = false;
                                        remotePath = "wallpaper/" + serverFolder + thumbFileName;
                                        source = cacheFolder + thumbFileName;

                                        if (httpHelper.uploadFile(remotePath, source)) {
                                            upload = true;
                                        }
                                    }
                                    if (upload) {
                                        // The public URLs join the serverurl_httpwallpaper
                                        // resource with the same folder and file names used for
                                        // the upload paths.
                                        uploadWallpaper.setUrl(getResources().getString(R.string.serverurl_httpwallpaper) + serverFolder + fileName);
                                        uploadWallpaper.setThumb(getResources().getString(R.string.serverurl_httpwallpaper) + serverFolder + thumbFileName);

                                        RequestBuilder requestBuilder = new RequestBuilder(WallpaperUploadActivity.this);
                                        requestBuilder.add(new RequestParam(getResources().getString(R.string.httpbody_request), "wallpaper/insert_wallpaper"));
                                        requestBuilder.add(new RequestParam("wallpaper", uploadWallpaper.getId()));
                                        requestBuilder.add(new RequestParam("url", uploadWallpaper.getUrl()));
                                        requestBuilder.add(new RequestParam("thumb", uploadWallpaper.getThumb()));
                                        requestBuilder.add(new RequestParam("tags", uploadWallpaper.getTags()));
                                        requestBuilder.add(new RequestParam("resolution", uploadWallpaper.getResolution()));
                                        requestBuilder.add(new RequestParam("title", uploadWallpaper.getTitle()));
                                        requestBuilder.add(new RequestParam("size", uploadWallpaper.getSize()));
                                        requestBuilder.add(new RequestParam("colorpalette", String.valueOf(uploadWallpaper.getColorPalette())));
                                        requestBuilder.add(new RequestParam("text", uploadWallpaper.getText()));
                                        requestBuilder.add(new RequestParam("mentions", mentionUsers));
                                        String responseContent = httpHelper.executeRequest(requestBuilder.build(), true);
                                        // A null or empty response counts as a failure, just like
                                        // a non-success status.
                                        if (responseContent != null && !responseContent.isEmpty()) {

                                            boolean status = httpHelper.isSuccessResponse(responseContent);
                                            if (status == true) {

                                                // Only user or official types go into the local card
                                                // cache at once; other types are not cached here.
                                                if(uploadWallpaper.isUserOrOfficialType() == true) {
                                                    WallpaperCardCache wallpaperCache = new WallpaperCardCache(WallpaperUploadActivity.this, uploadWallpaper.getId(), sessionHelper);
                                                    wallpaperCache.createCache(uploadWallpaper, null);
                                                }

                                                // The upload is traced against the limit only after
                                                // the server accepted the record.
                                                uploadCounter.trace();
                                                result = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "run_uploadwallpaper", e.getMessage(), 2, false, activityState);
        }

        return result;
    }

    /**
     * Undoes a failed upload on the server. Each file whose name is set moves from
     * wallpaper/<serverFolder> to wallpaper/trash under the same name. If the wallpaper object was
     * built, the server is then asked to drop the inserted record. The return value depends only
     * on that record request, and is true when no wallpaper was built.
     */
    private boolean runRemoveWallpaper() {
        boolean result = false;

        try {
            if(serverFolder != null && !serverFolder.isEmpty()) {

                if(fileName != null && !fileName.isEmpty()) {
                    String file = "/wallpaper/" + serverFolder + fileName;
                    String trash = "/wallpaper/trash/" + fileName;
                    httpHelper.moveFile(file, trash);
                }

                if(thumbFileName != null && !thumbFileName.isEmpty()) {
                    String file = "/wallpaper/" + serverFolder + thumbFileName;
                    String trash = "/wallpaper/trash/" + thumbFileName;
                    httpHelper.moveFile(file, trash);
                }

            }

            if(wallpaperHelper.isValid(uploadWallpaper)) {

                RequestBuilder requestBuilder = new RequestBuilder(WallpaperUploadActivity.this);
                requestBuilder.add(new RequestParam(getResources().getString(R.string.httpbody_request), "wallpaper/remove_insertwallpaper"));
                requestBuilder.add(new RequestParam("wallpaper", uploadWallpaper.getId()));
                requestBuilder.add(new RequestParam("url", uploadWallpaper.getUrl()));
                requestBuilder.add(new RequestParam("thumb", uploadWallpaper.getThumb()));
                String responseContent = httpHelper.executeRequest(requestBuilder.build(), true);
                if (responseContent != null && !responseContent.isEmpty()) {
                    boolean status = httpHelper.isSuccessResponse(responseContent);
                    if(status) {
                        result = true;
                    }
                }
            }
            else {
                result = true;
            }
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "run_removewallpaper", e.getMessage(), 1, false, activityState);
        }

        return result;
    }

    /**
     * Deletes the local full image and thumbnail when their names are set, then empties both names
     * even when cacheFolder is unset, so a second call finds nothing to do. onDestroy,
     * removeHandler and each new upload attempt call it.
     */
    private void deleteCacheFile() {
        try {
            File myCache;

            if(cacheFolder != null && !cacheFolder.isEmpty()) {
                if(fileName != null && !fileName.isEmpty()) {
                    myCache = new File(cacheFolder + fileName);
                    if(myCache.exists()) {
                        myCache.delete();
                    }
                }

                if(thumbFileName != null && !thumbFileName.isEmpty()) {
                    myCache = new File(cacheFolder + thumbFileName);
                    if(myCache.exists()) {
                        myCache.delete();
                    }
                }
            }
            fileName = "";
            thumbFileName = "";
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "delete_cachefile", e.getMessage(), 0, false, activityState);
        }
    }

    /**
     * Edit-mode counterpart of uploadWallpaperAction: it shows progress and replaces any save
     * thread held in the field with a new one running saveRunnable.
     */
    private void saveWallpaper() {
        try {
            if(BinaryUtility.isZeroOrOne(activityState)) {
                progressHelper.show();
            }
            ThreadHelper.stopThread(WallpaperUploadActivity.this, saveThread, saveHandler, null);
            saveThread = new Thread(saveRunnable);
            saveThread.start();
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "save_wallpaper", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Sends the edited title, text and tags of an existing wallpaper as an update request,
     * together with the owner's authorization, display name and photo. The edits go into a clone,
     * so the wallpaper field keeps its old values, and the unchanged-edit check stays valid across
     * retries. On success the clone goes into the local card cache with the current time, and the
     * edit is traced when an edit counter exists. It returns false when the wallpaper or its user
     * is invalid, on a mention error, or on a failed response.
     */
    private boolean runSaveWallpaper() {
        boolean result = false;

        try {
            mentionManager.reset();

            if(wallpaperHelper.isValid(wallpaper) && userHelper.isValid(wallpaperUser)) {

                ArrayList mentions = tagHelper.get_listmentions(tagField);
                String mentionUsers = mentionManager.getMentionsString(mentions);
                boolean mentionError = mentionManager.hasMentionError();

                if (!mentionError) {

                    Wallpaper copyWallpaper = wallpaper.clone();
                    copyWallpaper.setTags(tagHelper.get_tags(tagField));
                    copyWallpaper.setTitle(titleField.getText().toString().trim());
                    copyWallpaper.setText(textField.getText().toString().trim());

                    RequestBuilder requestBuilder = new RequestBuilder(WallpaperUploadActivity.this);
                    requestBuilder.add(new RequestParam(getResources().getString(R.string.httpbody_request), "wallpaper/update_wallpaper"));
                    requestBuilder.add(new RequestParam("wallpaper", copyWallpaper.getId()));
                    requestBuilder.add(new RequestParam("wallpaperuser", copyWallpaper.getCreator()));
                    requestBuilder.add(new RequestParam("wallpaperuserauthorization", String.valueOf(wallpaperUser.getAuthorization())));
                    requestBuilder.add(new RequestParam("wallpaperuserdisplayname", userHelper.getDisplayName(wallpaperUser)));
                    requestBuilder.add(new RequestParam("wallpaperuserphoto", userHelper.getPhoto(wallpaperUser)));
                    requestBuilder.add(new RequestParam("tags", copyWallpaper.getTags()));
                    requestBuilder.add(new RequestParam("title", copyWallpaper.getTitle()));
                    requestBuilder.add(new RequestParam("text", copyWallpaper.getText()));
                    requestBuilder.add(new RequestParam("mentions", mentionUsers));
                    String responseContent = httpHelper.executeRequest(requestBuilder.build(), true);
                    if (responseContent != null && !responseContent.isEmpty()) {

                        boolean status = httpHelper.isSuccessResponse(responseContent);
                        if (status == true) {

                            WallpaperCardCache wallpaperCache = new WallpaperCardCache(WallpaperUploadActivity.this, copyWallpaper.getId(), sessionHelper);
                            wallpaperCache.updateCache(copyWallpaper, System.currentTimeMillis(), true);

                            if(actionCounter !=null) {
                                actionCounter.trace();
                            }

                            result = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "run_savewallpaper", e.getMessage(), 2, false, activityState);
        }

        return result;
    }

    /**
     * Disclaimer shown before every new upload; its OK runs the ad gate. Premium users upload at
     * once. Others upload at once only when no rewarded ad is due and either the skip-next flag is
     * set or the upload counter is below its limit. Everyone else gets the rewarded-video dialog.
     */
    private void showUploadWallpaperDialog() {
        try {
            if(BinaryUtility.isZeroOrOne(activityState)) {
                AlertDialog.Builder builder;
                if(themeHelper.isDarkTheme()) {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                }
                else {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(getResources().getString(R.string.disclaimer));
                builder.setMessage(getResources().getString(R.string.disclaimer_message));

                builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface alertDialog, int id) {
                        try {
                            if(connectionHelper.isPremium()) {
                                uploadWallpaperAction();
                            }
                            else if(!rewardedVideoHelper.shouldShow() && (rewardedVideoHelper.isSkipNext() || !uploadAdCounter.isLimitReached())) {
                                uploadWallpaperAction();
                            }
                            else {
                                showRewardedVideoDialog();
                            }
                            alertDialog.dismiss();
                        } catch (Exception e) {
                            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onClick", e.getMessage(), 2, true, activityState);
                        }
                    }
                });

                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface alertDialog, int id) {
                        try {
                            alertDialog.dismiss();
                        } catch (Exception e) {
                            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onClick", e.getMessage(), 2, true, activityState);
                        }
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "show_uploadwallpaperdialog", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * With a loaded ad and a live activity, it shows three buttons: cancel, watch (shows the ad,
     * after which initializeClick's ad callback starts the upload) and buy (opens billing).
     * Without that, it shows the interstitial when the upload counter says one is due, and
     * otherwise uploads with no ad.
     */
    private void showRewardedVideoDialog() {
        try {
            if(adManager.isAdReady() && BinaryUtility.isZeroOrOne(activityState)) {
                AlertDialog dialog = new AlertDialog.Builder(WallpaperUploadActivity.this, R.style.CustomAlertDialog)
                        .create();
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                // A null inflater leaves nothing shown and no upload started.
                if (inflater != null) {
                    View layout = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                    Button buttoncancel = layout.findViewById(R.id.buttoncancel_rewardedvideo);
                    buttoncancel.setOnClickListener(view -> {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onClick", e.getMessage(), 2, true, activityState);
                        }
                    });
                    Button buttonwatch = layout.findViewById(R.id.buttonwatch_rewardedvideo);
                    buttonwatch.setOnClickListener(view -> {
                        try {
                            adManager.showInterstitialRewarded();
                            dialog.dismiss();
                        } catch (Exception e) {
                            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onClick", e.getMessage(), 2, true, activityState);
                        }
                    });
                    Button buttonbuy = layout.findViewById(R.id.buttonbuy_rewardedvideo);
                    buttonbuy.setOnClickListener(view -> {
                        try {
                            Intent intent = new Intent(WallpaperUploadActivity.this, InAppBillingActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        } catch (Exception e) {
                            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onClick", e.getMessage(), 2, true, activityState);
                        }
                    });
                    dialog.setView(layout);
                    dialog.show();
                }
            }
            else if(uploadAdCounter.isInterstitialDue()) {
                adManager.showInterstitialRewarded();
            }
            else {
                uploadWallpaperAction();
            }
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "show_rewardedvideodialog", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Tells the user the upload awaits moderation. Both the OK button and the dismiss listener
     * finish to home, so closing the dialog any way leaves the screen.
     */
    private void showWallpaperToBeApprovedDialog() {
        try {
            if(BinaryUtility.isZeroOrOne(activityState)) {
                AlertDialog.Builder builder;
                if(themeHelper.isDarkTheme()) {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                }
                else {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(getResources().getString(R.string.uploaded));
                builder.setMessage(getResources().getString(R.string.upload_moderation));

                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface alertDialog, int id) {
                        try {
                            alertDialog.dismiss();
                            FinishUtility.finishToHome(WallpaperUploadActivity.this);
                        } catch (Exception e) {
                            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onClick", e.getMessage(), 2, true, activityState);
                        }
                    }
                });

                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface alertDialog) {
                        try {
                            FinishUtility.finishToHome(WallpaperUploadActivity.this);
                        } catch (Exception e) {
                            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onDismiss", e.getMessage(), 0, true, activityState);
                        }
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "show_wallpapertobeapproveddialog", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Shown when a failed upload finds the upload limit reached. As with the moderation dialog,
     * any way of closing it finishes to home.
     */
    private void showTraceUploadErrorDialog() {
        try {
            if(BinaryUtility.isZeroOrOne(activityState)) {
                AlertDialog.Builder builder;
                if(themeHelper.isDarkTheme()) {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                }
                else {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(getResources().getString(R.string.traceuploaderror_title));
                builder.setMessage(getResources().getString(R.string.traceuploaderror_message));

                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface alertDialog, int id) {
                        try {
                            alertDialog.dismiss();
                            FinishUtility.finishToHome(WallpaperUploadActivity.this);
                        } catch (Exception e) {
                            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onClick", e.getMessage(), 2, true, activityState);
                        }
                    }
                });

                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface alertDialog) {
                        try {
                            FinishUtility.finishToHome(WallpaperUploadActivity.this);
                        } catch (Exception e) {
                            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onDismiss", e.getMessage(), 0, true, activityState);
                        }
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "show_traceuploaderrordialog", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Shows an accepted image and prepares the palette an upload needs. Glide loads the URI into
     * the preview with a placeholder and arms the enter transition on either outcome. colorPalette
     * is reset to 0, then set from a Palette generated asynchronously from selectedBitmap, so
     * checkSelectedImage sets selectedBitmap before calling this.
     */
    public void initializeSelectedImage(Uri uri) {
        try {

            ((com.bumptech.glide.RequestBuilder)((com.bumptech.glide.RequestBuilder) Glide.with(this)
                    .load(uri)
                    .centerCrop())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .placeholder(R.drawable.preview_wallpaper))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            try {
                                initializeImageViewTransition();
                            } catch (Exception e) {
                                new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onResourceReady", e.getMessage(), 0, false, activityState);
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                            try {
                                initializeImageViewTransition();
                                // On failure the placeholder is set again so the preview is not
                                // left blank when the transition starts.
                                previewImage.setImageResource(R.drawable.preview_wallpaper);
                            } catch (Exception ex) {
                                new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onLoadFailed", ex.getMessage(), 0, false, activityState);
                            }
                            return false;
                        }

                     })
                .into(previewImage);

            colorPalette = 0;
            Palette.from(selectedBitmap).generate(palette -> {
                try {
                    colorPalette = PaletteUtility.getMainColor(WallpaperUploadActivity.this, palette);
                } catch (Exception e) {
                    new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onGenerated", e.getMessage(), 0, false, activityState);
                }
            });

            // Focus moves to the title, the first field checkUploadSaveWallpaper validates.
            titleField.requestFocus();

        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "initialize_selectedimage", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Registers a pre-draw listener on the preview that starts the postponed enter transition just
     * before the image draws. Before starting, the card's transition name becomes the wallpaper id
     * in edit mode or "uri" otherwise, so the shared element is named by then.
     */
    final void initializeImageViewTransition() {
        try {

            previewImage.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        public boolean onPreDraw() {
                            try {
                                // The listener removes itself on its first call, so each
                                // registration fires at most once, and transitionStarted keeps
                                // later registrations from starting the transition again.
                                previewImage.getViewTreeObserver().removeOnPreDrawListener(this);
                                if(!transitionStarted) {

                                    if(wallpaperHelper.isValid(wallpaper)) {
                                        cardView.setTransitionName(wallpaper.getId());
                                    }
                                    else {
                                        cardView.setTransitionName("uri");
                                    }

                                    startPostponedEnterTransition();

                                    transitionStarted = true;
                                }
                            } catch (Exception e) {
                                new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onPreDraw", e.getMessage(), 0, true, activityState);
                            }
                            // Returning true lets the current frame draw.
                            return true;
                        }
                    }
            );
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "initialize_imageviewtransition", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Validation chain for the send button; it stops at the first failure, usually with a toast
     * and focus on the field at fault. The order is: signed in, an image or an existing wallpaper,
     * a non-empty valid title, non-empty valid text, at least one tag, and no duplicate tags or
     * mentions. New uploads then go to the disclaimer; edits go to saveWallpaper unless nothing
     * changed or the edit limit is reached.
     */
    private void checkUploadSaveWallpaper() {
        try {
            if(!sessionHelper.isSignedIn()){
                // A signed-out user is sent to sign in, and the form is left as it is.
                Intent intent = new Intent(WallpaperUploadActivity.this, SignInActivity.class);
                startActivity(intent);
            } else if(selectedBitmap == null && !wallpaperHelper.isValid(wallpaper)) {
                if(BinaryUtility.isZeroOrOne(activityState)) {
                    Toast.makeText(WallpaperUploadActivity.this, getResources().getString(R.string.uploadwallpaper_imageerror), Toast.LENGTH_SHORT).show();
                }
            }
            else {
                String title = titleField.getText().toString().trim();
                if (title.isEmpty()) {
                    titleField.requestFocus();
                    if(BinaryUtility.isZeroOrOne(activityState)) {
                        Toast.makeText(WallpaperUploadActivity.this, getResources().getString(R.string.post_titleerror), Toast.LENGTH_SHORT).show();
                    }
                } else if (!TextUtility.checkValidText(WallpaperUploadActivity.this, title, true, true, true, true)) {
                    titleField.requestFocus();
                    if(BinaryUtility.isZeroOrOne(activityState)) {
                        Toast.makeText(WallpaperUploadActivity.this, getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String text = textField.getText().toString().trim();
                    if (text.isEmpty()) {
                        textField.requestFocus();
                        if(BinaryUtility.isZeroOrOne(activityState)) {
                            Toast.makeText(WallpaperUploadActivity.this, getResources().getString(R.string.post_texterror), Toast.LENGTH_SHORT).show();
                        }
                    } else if (!TextUtility.checkValidText(WallpaperUploadActivity.this, text, true, false, false, false)) {
                        textField.requestFocus();
                        if(BinaryUtility.isZeroOrOne(activityState)) {
                            Toast.makeText(WallpaperUploadActivity.this, getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        // Tags and mentions are parsed from tagField, which wraps textField, so
                        // they come from the same text the user typed.
                        ArrayList tags = tagHelper.get_listtags(tagField);
                        ArrayList mentions = tagHelper.get_listmentions(tagField);

                        if(tags.isEmpty()) {
                            textField.requestFocus();
                            if(BinaryUtility.isZeroOrOne(activityState)) {
                                Toast.makeText(WallpaperUploadActivity.this, getResources().getString(R.string.upload_tagemptyerror), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            boolean reptag = tagHelper.check_duplicatetags(tags);
                            boolean repmentions = tagHelper.check_duplicatementions(mentions);
                            if(!reptag && !repmentions) {
                                if(!wallpaperHelper.isValid(wallpaper)){
                                    showUploadWallpaperDialog();
                                }
                                else {
                                    // An edit counts as unchanged when both title and text match
                                    // ignoring case, so changing only "Sunset" to "sunset" is
                                    // refused. A tag change alone still counts as a change,
                                    // because tags live in the text.
                                    if(wallpaper.getTitle() != null && wallpaper.getTitle().equalsIgnoreCase(title) && wallpaper.getText() != null && wallpaper.getText().equalsIgnoreCase(text)) {
                                        if(BinaryUtility.isZeroOrOne(activityState)) {
                                            Toast.makeText(WallpaperUploadActivity.this, getResources().getString(R.string.upload_editerror), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    else if (actionCounter == null || !actionCounter.isLimitReached()) {
                                            saveWallpaper();
                                    }
                                    else {
                                        if(BinaryUtility.isZeroOrOne(activityState)) {
                                            Toast.makeText(WallpaperUploadActivity.this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                                        }
                                        // Reaching the edit limit closes the screen instead of
                                        // leaving it open for another try.
                                        FinishUtility.finishToHome(WallpaperUploadActivity.this);
                                    }
                                }
                            }
                            else {
                                textField.requestFocus();
                                if(BinaryUtility.isZeroOrOne(activityState)) {
                                    Toast.makeText(WallpaperUploadActivity.this, getResources().getString(R.string.post_mentionfollowingduplicateerror), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "check_uploadsavewallpaper", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Accepts an image only if it decodes to at least 1080 wide and 1920 high, so a 1920x1080
     * landscape is rejected. Its size in MB, from the stream's available() byte count, must not
     * exceed the upload_maxfilelenght resource. An accepted image is copied to a mutable ARGB_8888
     * bitmap before the preview is set up.
     */
    private void checkSelectedImage(Uri imageUri) {
        try {
            boolean result = false;
            boolean safeImage = false;

            Bitmap bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(this.getContentResolver(), imageUri));

            if(bitmap.getWidth() < 1080 || bitmap.getHeight() < 1920) {
                if(BinaryUtility.isZeroOrOne(activityState)) {
                    Toast.makeText(WallpaperUploadActivity.this, getResources().getString(R.string.wallpaper_resolution), Toast.LENGTH_SHORT).show();
                }
            }
            else {
                result = true;
                double size = 0;
                InputStream inputSize = this.getContentResolver().openInputStream(imageUri);
                if (inputSize != null) {
                    // For example, 5,242,880 bytes gives 5.0; a null stream leaves size at 0,
                    // which passes the check.
                    size = ((double) (inputSize.available()) / 1024 / 1024);
                    inputSize.close();
                }

                if(size > getResources().getInteger(R.integer.upload_maxfilelenght)){
                    if(BinaryUtility.isZeroOrOne(activityState)) {
                        Toast.makeText(WallpaperUploadActivity.this, getResources().getString(R.string.upload_sizeerror) + " " + getResources().getString(R.string.upload_maxfilesize), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    selectedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    initializeSelectedImage(imageUri);
                    safeImage = true;
                }
            }

            // result and safeImage are both true only on acceptance, where the Glide listener will
            // arm the transition. On any rejection no load runs, so the transition is started here
            // if nothing started it yet.
            if((!result || !safeImage) && !transitionStarted) {
                startPostponedEnterTransition();
                transitionStarted = true;
            }
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "check_selectedimage", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Switches the form to edit mode when a wallpaper came in the intent: it hides image
     * selection, relabels send as save and fills title and text. With no stored text but stored
     * tags, the text becomes the tags as hashtags; e.g. "sea, blue,,sky" drops spaces and empty
     * parts and gives "#sea #blue #sky". The stored thumbnail loads through
     * WallpaperPreviewListener, which also fills a missing palette.
     */
    private void initializeLayout() {
        try {

            if(wallpaperHelper.isValid(wallpaper)) {
                selectButton.setVisibility(View.GONE);
                sendButton.setText(getResources().getString(R.string.save));

                if (wallpaper.getTitle() != null && !wallpaper.getTitle().isEmpty()) {
                    titleField.setText(wallpaper.getTitle());
                }
                else {
                    titleField.setText("");
                }

                if (wallpaper.getText() != null && !wallpaper.getText().isEmpty()) {
                    textField.setText(wallpaper.getText());
                }
                else if(wallpaper.getTags() != null && !wallpaper.getTags().isEmpty()) {
                    StringBuilder tags = new StringBuilder();
                    String[] taglist = wallpaper.getTags().replace(" ", "").split(",");
                    for (String tag : taglist) {
                        if(!tag.isEmpty()) {
                            tags.append("#").append(tag).append(" ");
                        }
                    }

                    textField.setText(tags.toString().trim());
                }
                else {
                    textField.setText("");
                }

                // Without a thumbnail no load runs, and the enter transition waits for the
                // 5-second fallback in initializeClick.
                if (wallpaper.getThumb() != null && !wallpaper.getThumb().isEmpty()) {
                    ((com.bumptech.glide.RequestBuilder)((com.bumptech.glide.RequestBuilder)((com.bumptech.glide.RequestBuilder) Glide.with(this)
                            .load(wallpaper.getThumb())
                            .centerCrop())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate())
                            .placeholder(R.drawable.preview_wallpaper))
                            .listener(new WallpaperPreviewListener(WallpaperUploadActivity.this))
                            .into(previewImage);

                }
            }

        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "initialize_layout", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Creates helpers, binds views and sets defaults, then picks the mode. An "id" extra means
     * editing an existing wallpaper; otherwise an image URI from a "uri" extra or an ACTION_SEND
     * image share is checked. It looks up views, so onCreate calls it after setting the layout and
     * before initializeLayout and initializeClick, which use those views.
     */
    private void initializeVar() {
        try {
            connectionHelper = new Premium(WallpaperUploadActivity.this);
            themeHelper = new SettingsPreferences(WallpaperUploadActivity.this);
            sessionHelper = new SignInManager(WallpaperUploadActivity.this);
            httpHelper = new RequestService(WallpaperUploadActivity.this);
            wallpaperHelper = new WallpaperUtility(WallpaperUploadActivity.this);
            userHelper = new UserUtility(WallpaperUploadActivity.this, sessionHelper);
            tokenizerHelper = new MacTextViewUtility(WallpaperUploadActivity.this);
            tagHelper = new ClsColorizeCharsUtility(WallpaperUploadActivity.this);
            progressHelper = new ProgressDialog(WallpaperUploadActivity.this, themeHelper);
            maintenanceManager = new MaintenanceManager(WallpaperUploadActivity.this);
            versionChecker = new VersionChecker(WallpaperUploadActivity.this);
            signatureChecker = new SignatureChecker(WallpaperUploadActivity.this);
            banManager = new BanManager(WallpaperUploadActivity.this);
            adManager = new AdsManager(WallpaperUploadActivity.this);
            activityState = 0;
            transitionStarted = false;
            mainHandler = new Handler(Looper.getMainLooper());
            cardView = (MaterialCardView) findViewById(R.id.materialcardview_wallpaperupload);
            previewImage = (ImageView) findViewById(R.id.imageview_wallpaperupload);
            titleField = (EditText) findViewById(R.id.edittexttitle_wallpaperupload);
            textField = (MultiAutoCompleteTextView) findViewById(R.id.mactextviewtext_wallpaperupload);
            // Suggestions open after a single typed character.
            textField.setThreshold(1);
            selectButton = (Button) findViewById(R.id.button_select);
            sendButton = (Button) findViewById(R.id.button_send);
            tagField = new ClsColorizeChars(WallpaperUploadActivity.this, textField, true, true, false, null);
            tokenStart = 0;
            traceTags = new TraceTags(WallpaperUploadActivity.this);
            Uri imageUri = null;
            mentionManager = new FollowingNicknameManager(WallpaperUploadActivity.this, null, null);
            selectedBitmap = null;
            uploadCounter = new TraceUploadLimiter(WallpaperUploadActivity.this, 1);
            uploadWallpaper = null;
            wallpaperType = getResources().getString(R.string.wallpapertype_tobeapproved);
            colorPalette = 0;
            fileName = "";
            thumbFileName = "";
            serverFolder = "";
            wallpaper = null;
            wallpaperUser = null;
            actionCounter = null;
            uploadThread = null;
            saveThread = null;
            removeThread = null;
            cacheFolder = getCacheDir() + getResources().getString(R.string.cachefolderpath_wallpaperupload);
            rewardedVideoHelper = new InterstitialRewardedCounter(WallpaperUploadActivity.this);
            uploadAdCounter = new UploadCounter(WallpaperUploadActivity.this);

            //edit an existing wallpaper, or take the image from the intent
            Bundle extras = getIntent().getExtras();
            // The id extra selects edit mode. The wallpaper and its user are rebuilt from the same
            // bundle, and the edit counter is keyed by the wallpaper id.
            if (extras != null && extras.getString("id") != null) {
                wallpaper = wallpaperHelper.wallpaperFromBundle(extras);
                wallpaperUser = userHelper.getUserFromBundle(extras, true);
                actionCounter = new TraceEdit(this, wallpaper.getId());
            }
            else {
                Intent intent = getIntent();

                if(intent != null) {
                    // A "uri" extra takes priority; a shared image is only looked at when that
                    // extra is absent.
                    imageUri = getIntent().getParcelableExtra("uri");
                    if(imageUri != null) {
                        checkSelectedImage(imageUri);
                    }
                    else {
                        String action = intent.getAction();
                        if(action != null) {
                            String type = intent.getType();
                            if (Intent.ACTION_SEND.equals(action) && type != null) {
                                if (type.startsWith("image/")) {
                                    imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                                    if (imageUri != null) {
                                        checkSelectedImage(imageUri);
                                    }
                                }
                            }
                        }
                    }
                }

                // With no image to load, nothing else would arm the transition soon, so it starts
                // now.
                if((intent == null || imageUri == null) && !transitionStarted) {
                    startPostponedEnterTransition();
                    transitionStarted = true;
                }
            }

            // An admin starting a new upload chooses the type in a dialog. Otherwise a trusted
            // user gets the user type, and everyone else keeps the to-be-approved default.
            if(sessionHelper.isSignedIn()) {
                if(!wallpaperHelper.isValid(wallpaper) && sessionHelper.isAdmin()) {
                    showWallpaperTypeDialog();
                } else if(sessionHelper.isTrustedUser()) {
                    wallpaperType = getResources().getString(R.string.wallpapertype_user);
                }
            }

            new ScreenTracker(WallpaperUploadActivity.this).trackScreen("WallpaperUploadActivity");
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "initialize_var", e.getMessage(), 0, true, activityState);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            ThemeUtility.setTheme(this, R.layout.wallpaper_upload);

            // The transition is postponed before initializeVar because the image checks there may
            // already call startPostponedEnterTransition.
            postponeEnterTransition();

            initializeVar();
            initializeLayout();
            initializeClick();
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onCreate", e.getMessage(), 0, true, activityState);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            if (menuItem.getItemId() == android.R.id.home) {
                executeBack();
            }
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onOptionsItemSelected", e.getMessage(), 2, true, activityState);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Sets state 2 first, so callbacks still in flight skip their toasts and dialogs. It then
     * drops pending posts such as the 5-second fallback, stops all three worker threads, releases
     * the helpers and deletes cache files left by an upload.
     */
    @Override
    public void onDestroy() {
        try {
            activityState = 2;
            if(mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler = null;
            }
            ThreadHelper.stopThread(WallpaperUploadActivity.this, uploadThread, uploadHandler, null);
            ThreadHelper.stopThread(WallpaperUploadActivity.this, removeThread, removeHandler, null);
            ThreadHelper.stopThread(WallpaperUploadActivity.this, saveThread, saveHandler, null);
            sessionHelper.destroy();
            traceTags.destroy();
            mentionManager.destroy();
            uploadCounter.destroy();
            if(actionCounter != null) {
                actionCounter.destroy();
            }
            maintenanceManager.destroy();
            versionChecker.destroy();
            signatureChecker.destroy();
            banManager.destroy();
            adManager.destroy();

            deleteCacheFile();

        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onDestroy", e.getMessage(), 0, true, activityState);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        try {
            activityState = 0;
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onStart", e.getMessage(), 0, true, activityState);
        }

        super.onStart();
    }

    @Override
    public void onResume() {
        try {
            activityState = 0;
            // Each resume also preloads a rewarded ad when the next upload will need one.
            versionChecker.resumeChecks(false);
            traceTags.resume();
            mentionManager.resume(null, null);
            maintenanceManager.resume();
            signatureChecker.resume();
            banManager.resume();
            adManager.resume();
            loadInterstitialRewarded();
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onResume", e.getMessage(), 0, true, activityState);
        }
        super.onResume();
    }

    @Override
    public void onPause()
    {
        try {
            activityState = 1;
            adManager.pauseBanner();
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onPause", e.getMessage(), 0, true, activityState);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        try {
            activityState = 1;
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onStop", e.getMessage(), 0, true, activityState);
        }
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissionArray, int[] grantResultArray) {
        // The picker reopens only when the read-images permission is now held for this request
        // code; a denial does nothing more.
        super.onRequestPermissionsResult(requestCode,permissionArray,grantResultArray);
        try {
            if(requestCode == getResources().getInteger(R.integer.requestcode_readimages)) {
                if(PermissionUtility.canReadImages(this)) {
                    openImagePicker();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onRequestPermissionsResult", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Both the back gesture and the home arrow come here, so leaving always asks for confirmation
     * while the activity is live.
     */
    private void executeBack() {
        try {
            if(BinaryUtility.isZeroOrOne(activityState)) {
                AlertDialog.Builder builder;
                if(themeHelper.isDarkTheme()) {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                }
                else {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }
                builder.setTitle(getResources().getString(R.string.exit));
                builder.setMessage(getResources().getString(R.string.exit_message));
                builder.setPositiveButton(getResources().getString(R.string.ok), (alertDialog, id) -> {
                    try {
                        alertDialog.dismiss();
                        FinishUtility.finishToHome(WallpaperUploadActivity.this);
                    } catch (Exception e) {
                        new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), (alertDialog, id) -> {
                    try {
                        alertDialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "execute_back", e.getMessage(), 2, true, activityState);
        }
    }

    public void openImagePicker() {
        try {
            if (!PermissionUtility.canReadImages(this)) {
                if (BinaryUtility.isZeroOrOne(activityState)) {
                    Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                }
                PermissionUtility.requestReadImages(this);
            } else {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                imagePickerLauncher.launch(intent);
            }
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "open_imagepicker", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Formats a file length as Kb below 1024 KB and as Mb from there, with at most one decimal and
     * a comma as separator. For example, 512000 bytes gives "500 Kb", and 1572864 bytes gives 1.5
     * MB, shown as "1,5 Mb". A null file gives an empty string.
     */
    private String getFileSize(File file) {
        String result = "";
        try {
            if(file != null) {
                double kb = ((double) file.length() / 1024);
                DecimalFormat df = new DecimalFormat("0.#");
                if(kb >= 1024) {
                    double mb = (double) file.length() / 1024 / 1024;
                    result = df.format(mb).replace(".", ",") + " Mb";
                }
                else {
                    result = df.format(kb).replace(".", ",") + " Kb";
                }
            }
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "get_size", e.getMessage(), 2, false, activityState);
        }
        return result;
    }

    private void loadInterstitialRewarded() {
        try {
            // The preload runs only in upload mode, for non-premium users, and only when no ad is
            // loaded yet. It also needs the disclaimer's gate to demand an ad: one is due, or the
            // limit is reached without skip-next.
            if(!wallpaperHelper.isValid(wallpaper) && !connectionHelper.isPremium() && (rewardedVideoHelper.shouldShow() || ((!rewardedVideoHelper.isSkipNext() && uploadAdCounter.isLimitReached()))) && !adManager.isAdReady()) {
                adManager.loadInterstitialRewarded();
            }
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "load_interstitialrewarded", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Admin-only choice of the new wallpaper's type. It cannot be cancelled, so the admin has to
     * pick one of the two buttons, and each sets wallpaperType.
     */
    private void showWallpaperTypeDialog() {
        try {
            if(BinaryUtility.isZeroOrOne(activityState)) {
                AlertDialog.Builder builder;
                if(themeHelper.isDarkTheme()) {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                }
                else {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }
                builder.setTitle(getResources().getString(R.string.type));

                builder.setPositiveButton(getResources().getString(R.string.user), (alertDialog, id) -> {
                    try {
                        wallpaperType = getResources().getString(R.string.wallpapertype_user);
                        alertDialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });

                builder.setNegativeButton(getResources().getString(R.string.garmera), (alertDialog, id) -> {
                    try {
                        wallpaperType = getResources().getString(R.string.wallpapertype_garmera);
                        alertDialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });

                builder.setCancelable(false);
                builder.show();
            }
        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "show_wallpapertypedialog", e.getMessage(), 0, true, activityState);
        }

    }

    /**
     * Wires the back handler, tokenizer, buttons and ad callback, and posts a 5-second fallback
     * that starts the enter transition if nothing has started it by then.
     */
    private void initializeClick() {
        try {
            mainHandler.postDelayed(() -> {
                try {
                    if(!transitionStarted) {
                        startPostponedEnterTransition();
                        transitionStarted = true;
                    }
                } catch (Exception e) {
                    new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "run", e.getMessage(), 0, true, activityState);
                }
            }, 5000);

            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        executeBack();
                    } catch (Exception e) {
                        new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "handleOnBackPressed", e.getMessage(), 2, true, activityState);
                    }
                }
            });

            textField.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                         // tokenStart is recomputed on every change and fed back in, so
                         // findTokenStart always works from the latest value.
                         tokenStart = tokenizerHelper.updateTokenStart(textField, tokenStart, traceTags, mentionManager);
                    } catch (Exception e) {
                        new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onTextChanged", e.getMessage(), 0, false, activityState);
                    }
                }
                public void afterTextChanged(Editable s) {
                }
            });
            textField.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {
                @Override
                public int findTokenStart(CharSequence text, int cursor) {
                    try {
                        return tokenizerHelper.findTokenStart(text, cursor, tokenStart);
                    } catch (Exception e) {
                        new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "findTokenStart", e.getMessage(), 0, true, activityState);
                        // On failure each tokenizer method falls back to a neutral answer: start
                        // at the cursor, end at the text length, and the token returned unchanged.
                        return cursor;
                    }
                }
                @Override
                public int findTokenEnd(CharSequence text, int cursor) {
                    try {
                        return tokenizerHelper.findTokenEnd(text, cursor);
                    } catch (Exception e) {
                        new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "findTokenEnd", e.getMessage(), 0, true, activityState);
                        return text.length();
                    }
                }
                @Override
                public CharSequence terminateToken(CharSequence text) {
                    try {
                        return tokenizerHelper.terminateToken(text);
                    } catch (Exception e) {
                        new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "terminateToken", e.getMessage(), 0, true, activityState);
                        return text;
                    }
                }
            });
            // Picking is ignored in edit mode, where initializeLayout also hides the button.
            selectButton.setOnClickListener(view -> {
                try {
                    if(!wallpaperHelper.isValid(wallpaper)) {
                        openImagePicker();
                    }
                } catch (Exception e) {
                    new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onClick", e.getMessage(), 2, true, activityState);
                }
            });
            sendButton.setOnClickListener(view -> {
                try {
                    checkUploadSaveWallpaper();
                } catch (Exception e) {
                    new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            // The ad callback records the show, resets the upload counter and frees the ad, then
            // starts the upload the ad was gating.
            adManager.setCallback(() -> {
                try {
                    adManager.sendTraceAdsStart();

                    rewardedVideoHelper.recordShow();
                    uploadAdCounter.reset();

                    adManager.destroyInterstitialRewarded();

                    uploadWallpaperAction();
                } catch (Exception e) {
                    new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "success", e.getMessage(), 2, true, activityState);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().reportError(WallpaperUploadActivity.this, "WallpaperUploadActivity", "initialize_click", e.getMessage(), 0, true, activityState);
        }
    }
}

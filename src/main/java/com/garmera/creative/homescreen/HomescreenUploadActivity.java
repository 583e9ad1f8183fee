/*
 * Drives one screen for publishing a new homescreen post or editing an existing one. A post is
 * made of a template image, a wallpaper (an uploaded picture, a wallpaper picked in the browser,
 * or a link), launcher, icon and widget details, an optional launcher backup file, and tagged
 * text. Setup reads the launching intent to choose edit mode (extras with an id) or new mode,
 * fills the form, and wires pickers whose results are routed by pickerMode. The send button runs a
 * validation chain that stops at the first problem, then either saves the changed fields of an
 * edited card or, after a disclaimer and ad gating, uploads a new one. Network work runs on worker
 * threads that report an integer action to main-looper Handlers. File names, the user folder and
 * the new cards are fields shared between those threads and their handlers, and a failed attempt
 * moves its uploaded files to a trash path.
 */
package com.garmera.creative.homescreen;

import ads.AdsManager;
import ads.InterstitialRewardedCounter;

import analytics.ScreenTracker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.palette.graphics.Palette;

import com.garmera.creative.cls.colorize_chars.ClsColorizeCharsUtility;
import com.garmera.creative.cls.colorize_chars.ClsColorizeChars;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.frame.FrameActivity;
import com.garmera.creative.signin.SignInActivity;
import com.garmera.creative.wallpaper_browser.BrowseWallpaperActivity;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FollowingNicknameManager;
import app.core.MacTextViewUtility;
import app.core.PaletteUtility;
import app.core.PermissionUtility;
import app.core.PrefsCache;
import app.core.TimestampedPreferences;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.TextUtility;
import app.core.ThemeUtility;
import app.core.TraceEdit;
import app.core.TraceTags;
import app.core.TraceUploadLimiter;
import app.core.UploadCounter;

import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenCardCache;
import app.homescreen.HomescreenUtility;

import app.http.InsertIdHelper;
import app.http.RequestParam;
import app.http.RequestService;
import app.http.UploadFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.purchase.Premium;

import app.request.RequestBuilder;

import app.session.SignInManager;
import app.session.User;
import app.session.UserUtility;

import threads.ThreadHelper;

import app.item.BrowseWallpaperStore;
import app.item.Wallpaper;
import app.item.WallpaperCardCache;
import app.item.WallpaperUtility;

/**
 * Every dialog and toast in this class is guarded by a check on lifecycleState. The field holds 0
 * or 1 while the screen is alive and 2 after onDestroy, so handler results that arrive late do not
 * open windows on a finished screen.
 */
public class HomescreenUploadActivity extends AppCompatActivity {

    /**
     * Set to 0 in onCreate, onStart and onResume, to 1 in onPause and onStop, and to 2 in
     * onDestroy. It is also passed to every ErrorLogger call so logged errors carry the screen's
     * state.
     */
    int lifecycleState;

    /**
     * All three formats resolve to JPEG. This matches the ".jpg" suffix given to the cached
     * template, wallpaper and thumbnail files before upload.
     */
    private static final Bitmap.CompressFormat templateFormat = Bitmap.CompressFormat.JPEG;
    private static final Bitmap.CompressFormat wallpaperFormat = HomescreenUploadActivity.templateFormat;
    private static final Bitmap.CompressFormat thumbnailFormat = HomescreenUploadActivity.wallpaperFormat;

    /**
     * Main-looper handler used only for the 5 second transition fallback. onDestroy removes its
     * pending callbacks and nulls it.
     */
    private Handler mainHandler;
    /**
     * Ensures startPostponedEnterTransition runs once. The template load, a rejected image, a
     * missing intent image or the fallback timer can each start it, and whichever is first wins.
     */
    private boolean transitionStarted;
    private AdsManager adManager;
    /**
     * Tells which source the next result belongs to: 1 template picker, 2 image URI from the
     * intent, 3 wallpaper browser, 4 wallpaper picker, 5 launcher backup file, 0 none.
     * checkSelectedImage acts only on 1, 2 and 4, initializeSelectedWallpaperView acts only on 3,
     * and the change-or-reset dialog reads 3 and 4.
     */
    private int pickerMode;
    /**
     * Index of the chosen entry in launcherProviderNames, and -1 until a choice is made. Slot 0 is
     * the custom entry, whose name and URL the user types. The item listener compares against this
     * index so that picking the same entry again keeps any typed text.
     */
    private int launcherProviderIndex;
    /**
     * Same scheme as launcherProviderIndex, but for iconProviderNames. Validation asks for an icon
     * URL only while this is 0.
     */
    private int iconProviderIndex;
    /**
     * Holds the value returned by mentionTokenizer.updateSuggestions on every edit of the
     * wallpaper text. It is fed back into that field's Tokenizer so the suggestion token starts
     * where the helper last found it.
     */
    private int wallpaperTagIndex;
    /**
     * Counterpart of wallpaperTagIndex for the homescreen text field.
     */
    private int homescreenTagIndex;

    /**
     * Shown by saveHomescreen and uploadHomescreen. It is dismissed only by the matching handler,
     * or by the remove handlers after a rollback.
     */
    private ProgressDialog progressIndicator;
    /**
     * Left package-private so the nested TemplateRequestListener can set the fallback image on it.
     */
    ImageView templatePreview;
    private ImageView wallpaperPreview;
    private MaterialCardView templateCardView;
    private Button selectTemplateButton;
    private Button createTemplateButton;
    private Button searchWallpaperButton;
    private Button uploadWallpaperButton;
    private EditText wallpaperUrlInput;
    private EditText wallpaperTitleInput;
    /**
     * Wallpaper description, only visible and only validated when a picture is uploaded as the
     * wallpaper. Tags and mentions are parsed from it through wallpaperTagsHelper.
     */
    private MultiAutoCompleteTextView wallpaperTextInput;
    private AutoCompleteTextView launcherProviderInput;

    private EditText launcherNameInput;

    private EditText launcherUrlInput;

    /**
     * Clickable label for the launcher backup. Its text switches between the backup title and the
     * upload prompt to show whether a backup is attached.
     */
    private TextView backupTextView;
    private AutoCompleteTextView iconProviderInput;
    private EditText iconNameInput;
    private EditText iconUrlInput;
    private EditText widgetNameInput;
    private EditText widgetUrlInput;
    private MultiAutoCompleteTextView homescreenTextInput;
    private Button sendButton;
    /**
     * Built in initializeVar as parallel arrays with the same index. Slot 0 is the custom entry
     * with an empty URL; slots 1..n come from the sorted resource array.
     */
    private String[] launcherProviderNames;
    private String[] launcherProviderValues;
    /**
     * Icon providers have names only. Slot 0 is the custom entry.
     */
    private String[] iconProviderNames;
    /**
     * Colorizing helpers bound to the two text fields. tagParser reads tags and mentions out of
     * them during validation, save and upload.
     */
    private ClsColorizeChars wallpaperTagsHelper;
    private ClsColorizeChars homescreenTagsHelper;

    /**
     * Template picture for a new upload. It is null until an accepted template arrives, and
     * runUploadHomescreen does nothing without it.
     */
    private Bitmap templateBitmap;
    /**
     * Picture uploaded as the wallpaper. Every path that sets it clears selectedWallpaper and the
     * browse store, and every path that picks a browsed wallpaper nulls it, so at most one of the
     * two is set.
     */
    private Bitmap wallpaperBitmap;
    /**
     * Built by runUploadHomescreen only when a wallpaper picture is uploaded. The upload handler
     * and runRemoveHomescreen check it to decide whether a wallpaper row must be rolled back.
     */
    private Wallpaper newWallpaper;
    /**
     * Local names of the files written under cacheFolderPath and uploaded under userFolder; an
     * empty string means that file does not exist for the current attempt. deleteCacheFiles
     * removes the local copies and clears the names. The rollback methods use the same names to
     * move the server copies to a trash path.
     */
    private String wallpaperFileName;
    private String wallpaperThumbFileName;
    private String homescreenFileName;

    /**
     * Name given to the copied launcher backup. A non-empty value after a failed save means a
     * backup upload was tried, which makes saveRunnable skip its retry and the save handler start
     * the backup removal.
     */
    private String launcherBackupFileName;
    /**
     * Server subfolder returned by UploadFolder for the current attempt. It is cleared at the
     * start of each save or upload attempt and prefixes every uploaded file path.
     */
    private String userFolder;

    /**
     * Local staging folder inside the app cache. Every file is written here before it is uploaded.
     */
    private String cacheFolderPath;
    /**
     * A newly picked backup file that has not been uploaded yet. Null together with
     * launcherBackupChanged set to true means the user removed the existing backup.
     */
    private Uri launcherBackupUri;
    /**
     * True after the user picks or removes a backup. In edit mode it triggers deletion of the old
     * server backup during save, and it lets the backup label open the picker directly.
     */
    private boolean launcherBackupChanged;
    /**
     * Counters consulted, together with purchaseManager, to decide whether an ad must be watched
     * before an upload.
     */
    private InterstitialRewardedCounter interstitialAd;
    private UploadCounter uploadCounter;

    public UserUtility profileManager;
    private User userProfile;

    private MacTextViewUtility mentionTokenizer;
    private ClsColorizeCharsUtility tagParser;
    /**
     * Set only when the intent extras carry an id. homescreenManager.isValid on it is the
     * edit-mode test used throughout the class.
     */
    HomescreenCard2 originalHomescreen;
    /**
     * Wallpaper referenced by the card being edited, filled from the local card cache. It is used
     * for the preview, while selectedWallpaper holds an editable clone.
     */
    private Wallpaper originalWallpaper;
    /**
     * Main colors computed asynchronously by Palette. They are reset to 0 when a new picture
     * arrives and stay 0 until the callback runs, so an upload sent before that carries 0.
     */
    private int wallpaperColorPalette;
    private int homescreenColorPalette;

    private Premium purchaseManager;
    private SignInManager sessionManager;
    private RequestService serverConnector;
    private HomescreenUtility homescreenManager;
    private WallpaperUtility wallpaperManager;
    private FollowingNicknameManager mentionManager;
    private TraceTags traceTags;
    private BrowseWallpaperStore browseWallpaperStore;
    /**
     * Wallpaper chosen in the browser or, in edit mode, the clone of the original one. When it is
     * valid, its id and publisher are sent instead of a wallpaper link.
     */
    private Wallpaper selectedWallpaper;
    /**
     * Limits trace uploads. A new homescreen, and a save that attaches a new backup file, each
     * check canUploadTrace first and call addTraceUpload only after success.
     */
    private TraceUploadLimiter uploadQuota;
    /**
     * Edit-rate limiter keyed by the original homescreen id. It is null for new uploads, so every
     * use is null-checked and new uploads are never limited by it.
     */
    private TraceEdit actionCooldown;
    /**
     * The card built by runUploadHomescreen. Whether it is valid and approved decides between
     * finishing, the moderation dialog, and a rollback.
     */
    private HomescreenCard2 newHomescreen;
    private SettingsPreferences themeManager;

    /**
     * Each kind of worker has at most one live thread. Every start first stops the previous thread
     * of that kind through ThreadHelper.stopThread with its handler, and onDestroy stops all four.
     */
    private Thread uploadThread;
    private Thread saveThread;
    private Thread removeThread;
    private Thread removeBackupThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);
            // The theme helper receives the layout, so the views exist before initializeVar looks
            // each of them up with findViewById.
            ThemeUtility.setTheme(this, R.layout.homescreen_upload);
            // Holds the shared-element enter transition until the template preview has an image.
            // Every later path that starts it also sets transitionStarted.
            postponeEnterTransition();

            // Order matters. initializeVar creates the helpers, finds the views and reads the
            // intent; initializeLayout prefills edit mode from that data; initializeListeners
            // attaches handlers that use both.
            this.initializeVar();

            this.initializeLayout();

            this.initializeListeners();

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "onCreate", e.getMessage(), 0, true, this.lifecycleState);

        }

    }

    @Override
    public void onStart () {

        try {

            // Returning to 0 lets dialogs and toasts show again after onStop had set 1.
            this.lifecycleState = 0;

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "onStart", e.getMessage(), 0, true, this.lifecycleState);

        }

        super.onStart();

    }

    @Override
    public void onResume() {

        try {

            this.lifecycleState = 0;

            // BrowseWallpaperActivity is started without a result contract. Its choice is read
            // from browseWallpaperStore when this screen resumes, and only while pickerMode is 3.
            this.initializeSelectedWallpaperView();

            // Tag and mention helpers reload their data on every resume, because following lists
            // may change while other screens are open.
            this.traceTags.resume();

            this.mentionManager.resume(null, null);

            this.adManager.resume();

            // Preloads a rewarded ad as soon as the screen is visible, so it is usually ready by
            // the time the disclaimer dialog routes to the ad.
            this.loadInterstitialRewarded();

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "onResume", e.getMessage(), 0, true, this.lifecycleState);

        }

        super.onResume();

    }

    @Override
    public void onPause () {

        try {

            // 1 still lets dialogs and toasts show, since the guard accepts both 0 and 1.
            this.lifecycleState = 1;

            this.adManager.pauseBanner();

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "onPause", e.getMessage(), 0, true, this.lifecycleState);

        }

        super.onPause();

    }

    @Override
    public void onStop () {

        try {

            this.lifecycleState = 1;

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "onStop", e.getMessage(), 0, true, this.lifecycleState);

        }

        super.onStop();

    }

    @Override
    public void onDestroy() {

        try {

            // 2 blocks every later dialog and toast, including those from handler messages already
            // queued.
            this.lifecycleState = 2;

            if (this.mainHandler != null) {

                // Drops the pending 5 second transition fallback so it cannot run on a destroyed
                // screen.
                this.mainHandler.removeCallbacksAndMessages(null);
                this.mainHandler = null;

            }

            // Stops all four workers and their handlers so no result message reaches this screen
            // after destroy.
            ThreadHelper.stopThread(this, this.uploadThread, this.uploadHandler, null);
            ThreadHelper.stopThread(this, this.removeThread, this.removeHandler, null);
            ThreadHelper.stopThread(this, this.saveThread, this.saveHandler, null);
            ThreadHelper.stopThread(this, this.removeBackupThread, this.removeBackupHandler, null);

            // Clears the browsed wallpaper id so a later visit to this screen does not pick up a
            // stale choice.
            this.browseWallpaperStore.reset();
            this.sessionManager.destroy();
            this.traceTags.destroy();
            this.mentionManager.destroy();
            this.uploadQuota.destroy();

            // actionCooldown exists only in edit mode.
            if (this.actionCooldown != null) {
                this.actionCooldown.destroy();
            }

            this.adManager.destroy();

            // Removes local copies from the last attempt. Files already on the server are not
            // touched here.
            this.deleteCacheFiles();

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "onDestroy", e.getMessage(), 0, true, this.lifecycleState);

        }

        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {

            // The toolbar up arrow goes through the same exit confirmation as the back button, and
            // super still runs afterwards.
            if (item.getItemId() == android.R.id.home) {

                this.confirmExit();

            }

        } catch (Exception e) {

            // Logged under "onBackPressed" because this handler exists to route the up arrow to
            // the exit confirmation.
            new ErrorLogger().logError(this, "HomescreenUploadActivity", "onBackPressed", e.getMessage(), 2, true, this.lifecycleState);

        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {

            // Only the image-read request code is handled. If permission was granted the picker
            // opens with pickerMode unchanged, so the image still goes to the slot the user asked
            // for.
            if (requestCode == this.getResources().getInteger(R.integer.requestcode_readimages)) {

                if (PermissionUtility.canReadImages(this)) {

                    this.openImagePicker();

                }

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "onRequestPermissionsResult", e.getMessage(), 0, true, this.lifecycleState);

        }

    }

    /**
     * Confirmation step before a new upload, reached only after every field has passed validation.
     */
    private void showUploadHomescreenDialog() {

        try {

            // The disclaimer is shown only while the screen is alive; after destroy the click does
            // nothing.
            if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {

                AlertDialog.Builder builder;

                if (this.themeManager.isDarkMode()) {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(this.getResources().getString(R.string.disclaimer));
                builder.setMessage(this.getResources().getString(R.string.disclaimer_message));
                builder.setPositiveButton(this.getResources().getString(android.R.string.ok), (dialog, whichButton) -> {

                    try {

                        // Uploads at once for premium users, or when no interstitial is due and
                        // either the next prompt is skipped or the upload count has not reached
                        // the prompt. Otherwise the rewarded ad dialog runs.
                        // loadInterstitialRewarded preloads under the negation of the non-premium
                        // part of this test, so ads are loaded in the cases where this branch will
                        // need one.
                        if (this.purchaseManager.isPremium() || (!this.interstitialAd.shouldShow() && (this.interstitialAd.isSkipNext() || !this.uploadCounter.isUploadPromptDue()))) {

                            this.uploadHomescreen();

                        } else {

                            this.showRewardedVideoDialog();

                        }

                        dialog.dismiss();

                    } catch (Exception e) {

                        new ErrorLogger().logError(this, "HomescreenUploadActivity", "onClick", e.getMessage(), 2, true, this.lifecycleState);

                    }

                });
                builder.setNegativeButton(HomescreenUploadActivity.this.getResources().getString(R.string.cancel), (dialog, whichButton) -> {

                    try {

                        dialog.dismiss();

                    } catch (Exception e) {

                        new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onClick", e.getMessage(), 2, true, HomescreenUploadActivity.this.lifecycleState);

                    }

                });

                builder.show();

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "show_uploadhomescreendialog", e.getMessage(), 0, true, this.lifecycleState);

        }

    }

    /**
     * Shown after a successful upload whose card is not yet approved.
     */
    private void showHomescreenToBeApprovedDialog() {

        try {

            if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {

                AlertDialog.Builder builder;

                if (this.themeManager.isDarkMode()) {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(this.getResources().getString(R.string.uploaded));
                builder.setMessage(this.getResources().getString(R.string.upload_moderation));
                builder.setPositiveButton(this.getResources().getString(R.string.ok), (dialog, whichButton) -> {

                    try {

                        dialog.dismiss();

                        FinishUtility.finishToHome(this);

                    } catch (Exception e) {

                        new ErrorLogger().logError(this, "HomescreenUploadActivity", "onClick", e.getMessage(), 2, true, this.lifecycleState);
                    }

                });
                // Closing the dialog by back or outside touch also leaves for home, so the user
                // never returns to the filled-in form after a finished upload.
                builder.setOnDismissListener((dialog) -> {

                    try {

                        FinishUtility.finishToHome(this);

                    } catch (Exception e) {

                        new ErrorLogger().logError(this, "HomescreenUploadActivity", "onDismiss", e.getMessage(), 0, true, this.lifecycleState);
                    }

                });

                builder.show();

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "show_homescreentobeapproveddialog", e.getMessage(), 0, true, this.lifecycleState);

        }

    }

    /**
     * Shown when the upload quota has been reached. Both OK and any other dismissal leave the
     * screen, which discards the form.
     */
    private void showTraceUploadErrorDialog() {

        try {

            if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {

                AlertDialog.Builder builder;

                if (this.themeManager.isDarkMode()) {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(this.getResources().getString(R.string.traceuploaderror_title));
                builder.setMessage(this.getResources().getString(R.string.traceuploaderror_message));
                builder.setPositiveButton(this.getResources().getString(R.string.ok), (dialog, whichButton) -> {

                    try {

                        dialog.dismiss();

                        FinishUtility.finishToHome(this);

                    } catch (Exception e) {

                        new ErrorLogger().logError(this, "HomescreenUploadActivity", "onClick", e.getMessage(), 2, true, this.lifecycleState);
                    }

                });
                builder.setOnDismissListener((dialog) -> {

                    try {

                        FinishUtility.finishToHome(this);

                    } catch (Exception e) {

                        new ErrorLogger().logError(this, "HomescreenUploadActivity", "onDismiss", e.getMessage(), 0, true, this.lifecycleState);
                    }

                });

                builder.show();

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "show_traceuploaderrordialog", e.getMessage(), 0, true, this.lifecycleState);

        }

    }

    /**
     * The dialog has three outcomes. With a rewarded ad loaded, it offers watch, buy or cancel.
     * With no ad and the show limit exceeded, only an ads-stop trace is sent. With no ad and the
     * limit not exceeded, the upload proceeds without an ad.
     */
    private void showRewardedVideoDialog() {

        try {

            if (this.adManager.isAdReady() && BinaryUtility.isZeroOrOne(this.lifecycleState)) {

                View dialogView;
                LayoutInflater inflater;
                // Built with create() rather than show() on a builder, so the three buttons in the
                // custom layout can close this same instance.
                final AlertDialog alert = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();

                // Looks up the inflater service by its name. If it is null no dialog appears and
                // no upload starts.
                inflater = (LayoutInflater) HomescreenUploadActivity.this.getSystemService("layout_inflater");
                if (inflater != null) {
                    dialogView = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);

                    Button cancelButton = dialogView.findViewById(R.id.buttoncancel_rewardedvideo);
                    Button watchButton = dialogView.findViewById(R.id.buttonwatch_rewardedvideo);
                    Button buyButton = dialogView.findViewById(R.id.buttonbuy_rewardedvideo);

                    cancelButton.setOnClickListener((View.OnClickListener) v -> {

                        try {

                            alert.dismiss();

                        } catch (Exception e) {

                            new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onClick", e.getMessage(), 2, true, HomescreenUploadActivity.this.lifecycleState);
                        }

                    });

                    // Only shows the ad. The upload itself starts from the callback registered
                    // with adManager in initializeListeners, once the ad reports success.
                    watchButton.setOnClickListener((View.OnClickListener) v -> {

                        try {

                            HomescreenUploadActivity.this.adManager.showInterstitialRewarded();

                            alert.dismiss();

                        } catch (Exception e) {

                            new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onClick", e.getMessage(), 2, true, HomescreenUploadActivity.this.lifecycleState);
                        }

                    });

                    // Opens the purchase screen. No upload starts from here, so the user must
                    // press send again after returning.
                    buyButton.setOnClickListener((View.OnClickListener) v -> {

                        try {

                            Intent shopIntent = new Intent(HomescreenUploadActivity.this, InAppBillingActivity.class);
                            HomescreenUploadActivity.this.startActivity(shopIntent);

                            alert.dismiss();

                        } catch (Exception e) {

                            new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onClick", e.getMessage(), 2, true, HomescreenUploadActivity.this.lifecycleState);
                        }

                    });

                    alert.setView(dialogView);
                    alert.show();

                }

            } else if (this.uploadCounter.exceededShowLimit()) {

                // An ad would be required but none is loaded, so only the stop trace is sent and
                // the user's tap ends without an upload.
                this.adManager.sendTraceAdsStop();

            } else {

                // The ad is due but not loaded and the show limit is not exceeded, so the upload
                // goes ahead rather than blocking the user.
                this.uploadHomescreen();

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "show_rewardedvideodialog", e.getMessage(), 2, true, this.lifecycleState);

        }

    }

    /**
     * Any exit from the form asks first, because unsent input is lost. OK leaves through
     * FinishUtility.finishToHome, the same exit used after a save or upload.
     */
    private void confirmExit() {

        try {

            if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {

                AlertDialog.Builder builder;

                if (this.themeManager.isDarkMode()) {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(this.getResources().getString(R.string.exit));
                builder.setMessage(this.getResources().getString(R.string.exit_message));
                builder.setPositiveButton(this.getResources().getString(R.string.ok), (dialog, whichButton) -> {

                    try {

                        dialog.dismiss();

                        FinishUtility.finishToHome(this);

                    } catch (Exception e) {

                        new ErrorLogger().logError(this, "HomescreenUploadActivity", "onClick", e.getMessage(), 2, true, this.lifecycleState);
                    }

                });
                builder.setNegativeButton(this.getResources().getString(R.string.cancel), (dialog, whichButton) -> {

                    try {

                        dialog.dismiss();

                    } catch (Exception e) {

                        new ErrorLogger().logError(this, "HomescreenUploadActivity", "onClick", e.getMessage(), 2, true, this.lifecycleState);
                    }

                });

                builder.show();

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "execute_back", e.getMessage(), 2, true, this.lifecycleState);

        }

    }

    /**
     * Loads only for new uploads by non-premium users, only when the disclaimer dialog would send
     * the user to the ad, and only if no ad is already loaded.
     */
    private void loadInterstitialRewarded () {

        try {

            if (!this.homescreenManager.isValid(this.originalHomescreen)) {

                if (!this.purchaseManager.isPremium()) {

                    if (this.interstitialAd.shouldShow() || (!this.interstitialAd.isSkipNext() && this.uploadCounter.isUploadPromptDue())) {

                        if (!this.adManager.isAdReady()) {

                            this.adManager.loadInterstitialRewarded();

                        }

                    }

                }

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "load_interstitialrewarded", e.getMessage(), 0, true, this.lifecycleState);

        }

    }

    /**
     * Creates the helpers, finds the views, builds the provider lists and resets all state. It
     * then reads the launching intent to pick edit mode or new mode. It runs before
     * initializeLayout and initializeListeners, which rely on every field set here.
     */
    private void initializeVar () {

        try {

            this.purchaseManager = new Premium(this);
            this.themeManager = new SettingsPreferences(this);
            this.sessionManager = new SignInManager(this);
            this.serverConnector = new RequestService(this);
            this.homescreenManager = new HomescreenUtility(this);
            this.wallpaperManager = new WallpaperUtility(this);
            this.profileManager = new UserUtility(this, this.sessionManager);
            this.mentionTokenizer = new MacTextViewUtility(this);
            this.tagParser = new ClsColorizeCharsUtility(this);
            this.progressIndicator =  new ProgressDialog(this, this.themeManager);
            this.adManager = new AdsManager(this);

            // These values are set before any view lookup, so the guards and the fallback timer
            // work even if a later step throws into the catch.
            this.lifecycleState = 0;
            this.transitionStarted = false;
            this.mainHandler = new Handler(Looper.getMainLooper());

            this.templateCardView = this.findViewById(R.id.materialcardviewtemplate_homescreenupload);
            this.templatePreview = this.findViewById(R.id.imageviewtemplate_homescreenupload);
            this.selectTemplateButton = this.findViewById(R.id.button_select_template);
            this.createTemplateButton = this.findViewById(R.id.button_create_template);
            this.wallpaperPreview = this.findViewById(R.id.imageviewwallpaper_homescreenupload);
            this.searchWallpaperButton = this.findViewById(R.id.button_search_wallpaper);
            this.uploadWallpaperButton = this.findViewById(R.id.button_upload_wallpaper);
            this.wallpaperUrlInput = this.findViewById(R.id.edittextwallpaperurl_homescreenupload);
            this.wallpaperTitleInput = this.findViewById(R.id.edittextwallpapertitle_homescreenupload);
            this.wallpaperTextInput = this.findViewById(R.id.mactextviewwallpapertext_homescreenupload);
            // Suggestions appear after a single typed character. The text watcher decides what the
            // suggestions are.
            this.wallpaperTextInput.setThreshold(1);
            this.launcherProviderInput = this.findViewById(R.id.actextviewlauncherprovider_homescreenupload);
            this.launcherNameInput = this.findViewById(R.id.edittextlaunchername_homescreenupload);
            this.launcherUrlInput = this.findViewById(R.id.edittextlauncherurl_homescreenupload);
            this.backupTextView = this.findViewById(R.id.textuploadbackup);
            this.iconProviderInput = this.findViewById(R.id.actextviewiconprovider_homescreenupload);
            this.iconNameInput = this.findViewById(R.id.edittexticonname_homescreenupload);
            this.iconUrlInput = this.findViewById(R.id.edittexticonurl_homescreenupload);
            this.widgetNameInput = this.findViewById(R.id.edittextwidgetname_homescreenupload);
            this.widgetUrlInput = this.findViewById(R.id.edittextwidgeturl_homescreenupload);
            this.homescreenTextInput = this.findViewById(R.id.mactextviewtext_homescreenupload);
            this.homescreenTextInput.setThreshold(1);
            this.sendButton = this.findViewById(R.id.button_send);

            // Both helpers use the same options. They differ only in the field they watch, so
            // wallpaper tags and homescreen tags are parsed separately.
            this.wallpaperTagsHelper = new ClsColorizeChars(this, this.wallpaperTextInput, true, true, false, null);
            this.wallpaperTagIndex = 0;
            this.homescreenTagsHelper = new ClsColorizeChars(this, this.homescreenTextInput, true, true, false, null);
            this.homescreenTagIndex = 0;

            // Each resource entry pairs a name and a URL. Sorting the raw strings orders providers
            // by the name that leads each entry.
            String[] launcherProviders = this.getResources().getStringArray(R.array.launcherprovider);
            Arrays.sort(launcherProviders);

            // One extra slot holds the custom entry at index 0, so resource entry i lands at index
            // i+1 in both arrays. For example, three resource entries give arrays of length 4.
            this.launcherProviderNames = new String[launcherProviders.length + 1];
            this.launcherProviderValues = new String[launcherProviders.length + 1];

            this.launcherProviderNames[0] = this.getResources().getString(R.string.other);
            this.launcherProviderValues[0] = "";

            // each entry is "name;url"
            for (int i = 0; i < launcherProviders.length; i++) {

                // The first field becomes the visible name and the second the URL that fills
                // launcherUrlInput when the preset is picked.
                String[] provider = launcherProviders[i].split(";");
                this.launcherProviderNames[i + 1] = provider[0];
                this.launcherProviderValues[i + 1] = provider[1];

            }

            // -1 means nothing is selected, so the first pick of any entry, including slot 0,
            // counts as a change.
            this.launcherProviderIndex = -1;
            ArrayAdapter<String> launcherProviderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, this.launcherProviderNames);
            this.launcherProviderInput.setAdapter(launcherProviderAdapter);

            String[] iconProviders = this.getResources().getStringArray(R.array.iconprovider);
            Arrays.sort(iconProviders);

            this.iconProviderNames = new String[iconProviders.length + 1];
            this.iconProviderNames[0] = this.getResources().getString(R.string.custom);
            // Shifts the sorted names one place right, leaving slot 0 for the custom entry.
            System.arraycopy(iconProviders, 0, this.iconProviderNames, 1, iconProviders.length);

            this.iconProviderIndex = -1;
            ArrayAdapter<String> iconProviderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, this.iconProviderNames);
            this.iconProviderInput.setAdapter(iconProviderAdapter);

            this.traceTags = new TraceTags(this);
            this.mentionManager = new FollowingNicknameManager(this, null, null);
            this.templateBitmap = null;
            this.pickerMode = 0;
            this.uploadQuota = new TraceUploadLimiter(this, 3);
            this.newHomescreen = null;
            this.homescreenColorPalette = 0;
            this.homescreenFileName = "";
            this.launcherBackupFileName = "";
            this.userFolder = "";

            this.wallpaperBitmap = null;
            this.newWallpaper = null;
            this.wallpaperColorPalette = 0;
            this.wallpaperFileName = "";
            this.wallpaperThumbFileName = "";

            this.browseWallpaperStore = new BrowseWallpaperStore(this);
            // Cleared at start-up so an id left over from another screen's browse is not taken as
            // this screen's choice.
            this.browseWallpaperStore.reset();
            this.selectedWallpaper = null;

            this.launcherBackupUri = null;
            this.launcherBackupChanged = false;
            this.originalHomescreen = null;
            this.originalWallpaper = null;
            this.userProfile = null;

            this.actionCooldown = null;

            this.uploadThread = null;
            this.saveThread = null;
            this.removeThread = null;
            this.removeBackupThread = null;

            // Local staging folder, built by appending a resource path to the app cache directory.
            this.cacheFolderPath = this.getCacheDir() + this.getResources().getString(R.string.cachefolderpath_homescreenupload);
            this.interstitialAd = new InterstitialRewardedCounter(this);
            this.uploadCounter = new UploadCounter(this);

            Intent homescreenIntent = this.getIntent();
            Bundle homescreenBundle = homescreenIntent.getExtras();

            // An id in the extras means edit mode. The card, its author profile and an edit
            // limiter keyed by the card id all come from the same bundle.
            if (homescreenBundle != null && homescreenBundle.getString("id") != null) {

                this.originalHomescreen = this.homescreenManager.fromBundle(homescreenBundle);

                // When the card references a wallpaper by id, its details are read from the local
                // wallpaper card cache. selectedWallpaper gets a clone, which the user may
                // replace, and originalWallpaper keeps the display data.
                if (this.originalHomescreen.getWallpaperId() != null && !this.originalHomescreen.getWallpaperId().isEmpty()) {

                    this.originalWallpaper = new Wallpaper(this);
                    this.originalWallpaper.setId(this.originalHomescreen.getWallpaperId());
                    this.originalWallpaper = this.initializeCacheHomescreenWallpaper(this.originalWallpaper);
                    this.selectedWallpaper = this.originalWallpaper.clone();

                }

                this.userProfile = this.profileManager.getUserFromBundle(homescreenBundle, true);
                this.actionCooldown = new TraceEdit(this, this.originalHomescreen.getId());

            } else {

                // New mode. An image URI extra is treated as a template handed in from elsewhere
                // (pickerMode 2) and goes through checkSelectedImage, which applies no resolution
                // or size limit to this mode.
                Uri homescreenUri = null;

                if (homescreenIntent != null) {

                    homescreenUri = this.getIntent().getParcelableExtra("uri");

                    if (homescreenUri != null) {
                        this.pickerMode = 2;
                        this.checkSelectedImage(homescreenUri);
                    }

                }

                // With no handed-in image nothing will load into the preview, so the transition
                // starts at once instead of waiting for the fallback.
                if ((homescreenIntent == null || homescreenUri == null) && !this.transitionStarted) {

                    this.startPostponedEnterTransition();
                    this.transitionStarted = true;

                }

            }

            new ScreenTracker(this).trackScreen("HomescreenUploadActivity");

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "initialize_var", e.getMessage(), 0, true, this.lifecycleState);

        }

    }

    /**
     * Starts the postponed transition only after the template preview is about to draw, so the
     * shared element has its image. The transition name is the homescreen id in edit mode and
     * "uri" otherwise; the framework pairs shared elements by this name with the screen that
     * launched this one.
     */
    final void initializeImageViewTemplateTransition() {

        try {

            this.templatePreview.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {

                    try {

                        // The listener removes itself first so it fires on one frame only, even if
                        // later code throws.
                        HomescreenUploadActivity.this.templatePreview.getViewTreeObserver().removeOnPreDrawListener(this);

                        if (!HomescreenUploadActivity.this.transitionStarted) {

                            if (HomescreenUploadActivity.this.homescreenManager.isValid(HomescreenUploadActivity.this.originalHomescreen)) {
                                HomescreenUploadActivity.this.templateCardView.setTransitionName(HomescreenUploadActivity.this.originalHomescreen.getId());
                            } else {
                                HomescreenUploadActivity.this.templateCardView.setTransitionName("uri");
                            }

                            HomescreenUploadActivity.this.startPostponedEnterTransition();
                            HomescreenUploadActivity.this.transitionStarted = true;

                        }

                    } catch (Exception e) {

                        new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onPreDraw", e.getMessage(), 0, true, HomescreenUploadActivity.this.lifecycleState);

                    }

                    // Returning true lets the current frame draw.
                    return true;

                }

            });

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "initialize_imageviewtemplatetransition", e.getMessage(), 0, true, this.lifecycleState);

        }

    }

    /**
     * Only edit mode changes the inflated layout. It hides the controls that create new media
     * (template, wallpaper upload, wallpaper title and text), renames send to save, and prefills
     * every field from the original card.
     */
    private void initializeLayout() {

        try {

            if (this.homescreenManager.isValid(this.originalHomescreen)) {

                this.selectTemplateButton.setVisibility(View.GONE);
                this.createTemplateButton.setVisibility(View.GONE);
                this.uploadWallpaperButton.setVisibility(View.GONE);
                this.wallpaperTitleInput.setVisibility(View.GONE);
                this.wallpaperTextInput.setVisibility(View.GONE);

                this.sendButton.setText(this.getResources().getString(R.string.save));

                if (this.originalHomescreen.getUrl() != null && !this.originalHomescreen.getUrl().isEmpty()) {

                    // TemplateRequestListener starts the postponed transition whether this load
                    // succeeds or fails.
                    Glide.with(this).load(this.originalHomescreen.getUrl()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(R.drawable.preview_home).listener(new TemplateRequestListener(this)).into(this.templatePreview);

                }

                if (this.wallpaperManager.isValidWallpaper(this.originalWallpaper) && this.originalWallpaper.getThumb() != null && !this.originalWallpaper.getThumb().isEmpty()) {

                    Glide.with(this).load(this.originalWallpaper.getThumb()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(R.drawable.preview_wallpaper).listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            try {

                                HomescreenUploadActivity.this.wallpaperPreview.setImageResource(R.drawable.preview_wallpaper);

                            } catch (Exception error) {

                                new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onGenerated", error.getMessage(), 0, false, HomescreenUploadActivity.this.lifecycleState);

                            }

                            // Returning false lets Glide finish the failed request normally after
                            // the placeholder has been set here.
                            return false;

                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }

                    }).into(this.wallpaperPreview);

                    // A known wallpaper is shown as a preview, so the link field is hidden.
                    this.wallpaperUrlInput.setVisibility(View.GONE);

                }

                // A stored wallpaper link shows the field again, even when a wallpaper preview was
                // set above.
                if (this.originalHomescreen.getWallpaperUrl() != null && !this.originalHomescreen.getWallpaperUrl().isEmpty()) {

                    this.wallpaperUrlInput.setVisibility(View.VISIBLE);
                    this.wallpaperUrlInput.setText(this.originalHomescreen.getWallpaperUrl());

                }

                // Searches the provider names from index 1, skipping the custom slot, for an exact
                // match of the saved launcher name. On a match the preset is selected and the
                // free-text fields are hidden. Otherwise the custom slot 0 is chosen and the
                // fields stay visible. For example, a name not in the array stops the loop at
                // names.length and takes the custom branch.
                if (this.originalHomescreen.getLauncherName() != null && !this.originalHomescreen.getLauncherName().isEmpty()) {

                    int launcherIndex = 1;

                    while (launcherIndex < this.launcherProviderNames.length && !this.originalHomescreen.getLauncherName().equals(this.launcherProviderNames[launcherIndex])) {
                        launcherIndex++;
                    }

                    if (launcherIndex < this.launcherProviderNames.length) {

                        this.launcherProviderIndex = launcherIndex;
                        this.launcherNameInput.setVisibility(View.GONE);
                        this.launcherUrlInput.setVisibility(View.GONE);
                        // Passing false fills the field without filtering the adapter or opening
                        // the dropdown.
                        this.launcherProviderInput.setText(this.originalHomescreen.getLauncherName(), false);

                    } else {

                        this.launcherNameInput.setVisibility(View.VISIBLE);
                        this.launcherUrlInput.setVisibility(View.VISIBLE);
                        this.launcherProviderInput.setText(this.getResources().getString(R.string.other), false);
                        this.launcherProviderIndex = 0;

                    }

                    // The hidden name field still receives the value, because validation and both
                    // network paths read launcherNameInput, not the dropdown.
                    this.launcherNameInput.setText(this.originalHomescreen.getLauncherName());

                }

                if (this.originalHomescreen.getLauncherUrl() != null && !this.originalHomescreen.getLauncherUrl().isEmpty()) {
                    this.launcherUrlInput.setText(this.originalHomescreen.getLauncherUrl());
                }

                if (this.originalHomescreen.getLauncherBackup() != null && !this.originalHomescreen.getLauncherBackup().isEmpty()) {

                    // Only the label changes. The existing backup stays referenced by
                    // originalHomescreen until the user changes or removes it.
                    HomescreenUploadActivity.this.backupTextView.setText(this.getResources().getString(R.string.launcherbackup));

                }

                // Same lookup as for launchers, against iconProviderNames.
                if (this.originalHomescreen.getIconName() != null && !this.originalHomescreen.getIconName().isEmpty()) {

                    int iconIndex = 1;

                    while (iconIndex < this.iconProviderNames.length && !this.originalHomescreen.getIconName().equals(this.iconProviderNames[iconIndex])) {
                        iconIndex++;
                    }

                    if (iconIndex < this.iconProviderNames.length) {

                        this.iconProviderIndex = iconIndex;
                        this.iconNameInput.setVisibility(View.GONE);
                        this.iconUrlInput.setVisibility(View.GONE);
                        this.iconProviderInput.setText(this.originalHomescreen.getIconName(), false);

                    } else {

                        this.iconNameInput.setVisibility(View.VISIBLE);
                        this.iconUrlInput.setVisibility(View.VISIBLE);
                        this.iconProviderInput.setText(this.getResources().getString(R.string.custom), false);
                        this.iconProviderIndex = 0;

                    }

                    // Filled even when hidden, since validation and save read the name from this
                    // field.
                    this.iconNameInput.setText(this.originalHomescreen.getIconName());

                }

                if (this.originalHomescreen.getIconUrl() != null && !this.originalHomescreen.getIconUrl().isEmpty()) {
                    this.iconUrlInput.setText(this.originalHomescreen.getIconUrl());
                }

                if (this.originalHomescreen.getWidgetName() != null && !this.originalHomescreen.getWidgetName().isEmpty()) {
                    this.widgetNameInput.setText(this.originalHomescreen.getWidgetName());
                }

                if (this.originalHomescreen.getWidgetUrl() != null && !this.originalHomescreen.getWidgetUrl().isEmpty()) {
                    this.widgetUrlInput.setText(this.originalHomescreen.getWidgetUrl());
                }

                // Saved text takes priority. Tags are used only when the card has no text.
                if (this.originalHomescreen.getText() != null && !this.originalHomescreen.getText().isEmpty()) {

                    this.homescreenTextInput.setText(this.originalHomescreen.getText());

                } else if (this.originalHomescreen.getTags() != null && !this.originalHomescreen.getTags().isEmpty()) {

                    // older entries only have comma separated tags, shown as hashtags
                    StringBuilder text = new StringBuilder();
                    // Example: tags "a, b,,c" become "a,b,,c" and split into a, b, an empty piece
                    // and c. The empty piece is skipped, and the field gets "#a #b #c" after the
                    // trim.
                    String[] tag = this.originalHomescreen.getTags().replace(" ", "").split(",");

                    for (String s : tag) {

                        if (!s.isEmpty()) {

                            text.append("#").append(s).append(" ");

                        }

                    }

                    this.homescreenTextInput.setText(text.toString().trim());

                }

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "initialize_layout", e.getMessage(), 0, true, this.lifecycleState);

        }

    }

    /**
     * Registers the timer, back handling, text watchers, tokenizers, clicks and the ad callback.
     * It runs after initializeVar, because these handlers read fields and views created there.
     */
    private void initializeListeners () {

        try {

            // Fallback that shows the screen after 5000 ms if neither the image load nor a
            // rejection path has started the postponed transition.
            this.mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    try {

                        if (!HomescreenUploadActivity.this.transitionStarted) {

                            HomescreenUploadActivity.this.startPostponedEnterTransition();
                            HomescreenUploadActivity.this.transitionStarted = true;

                        }

                    } catch (Exception e) {

                        new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "run", e.getMessage(), 0, true, HomescreenUploadActivity.this.lifecycleState);

                    }

                }

            }, 5000L);

            // Routes the system back gesture to the same confirmation as the toolbar up arrow.
            this.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {

                @Override
                public void handleOnBackPressed() {

                    try {

                        HomescreenUploadActivity.this.confirmExit();

                    } catch (Exception e) {

                        new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "handleOnBackPressed", e.getMessage(), 2, true, HomescreenUploadActivity.this.lifecycleState);

                    }

                }

            });

            this.wallpaperTextInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {

                        // Stores the helper's returned index, which the tokenizer below passes
                        // back to find where the current tag or mention starts.
                        HomescreenUploadActivity.this.wallpaperTagIndex = HomescreenUploadActivity.this.mentionTokenizer.updateSuggestions(HomescreenUploadActivity.this.wallpaperTextInput, HomescreenUploadActivity.this.wallpaperTagIndex, HomescreenUploadActivity.this.traceTags, HomescreenUploadActivity.this.mentionManager);

                    } catch (Exception e) {

                        new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onTextChanged", e.getMessage(), 0, false, HomescreenUploadActivity.this.lifecycleState);

                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });

            // Token bounds come from mentionTokenizer, using the index kept by the text watcher.
            // If the helper throws, the fallbacks (start at the cursor, end at the text length,
            // text unchanged) give an empty or trailing token, so completion still behaves.
            this.wallpaperTextInput.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {

                @Override
                public int findTokenStart(CharSequence text, int cursor) {

                    try {

                        return HomescreenUploadActivity.this.mentionTokenizer.findTokenStart(text, cursor, HomescreenUploadActivity.this.wallpaperTagIndex);

                    } catch (Exception e) {

                        new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "findTokenStart", e.getMessage(), 0, true, HomescreenUploadActivity.this.lifecycleState);

                    }

                    return cursor;

                }

                @Override
                public int findTokenEnd(CharSequence text, int cursor) {

                    try {

                        return HomescreenUploadActivity.this.mentionTokenizer.findTokenEnd(text, cursor);

                    } catch (Exception e) {

                        new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "findTokenEnd", e.getMessage(), 0, true, HomescreenUploadActivity.this.lifecycleState);

                    }

                    return text.length();

                }

                @Override
                public CharSequence terminateToken(CharSequence text) {

                    try {

                        return HomescreenUploadActivity.this.mentionTokenizer.appendTokenTerminator(text);

                    } catch (Exception e) {

                        new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "terminateToken", e.getMessage(), 0, true, HomescreenUploadActivity.this.lifecycleState);

                    }

                    return text;

                }

            });

            // Same pairing of watcher and tokenizer as the wallpaper field, but with
            // homescreenTagIndex so the two fields do not share token state.
            this.homescreenTextInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {

                        HomescreenUploadActivity.this.homescreenTagIndex = HomescreenUploadActivity.this.mentionTokenizer.updateSuggestions(HomescreenUploadActivity.this.homescreenTextInput, HomescreenUploadActivity.this.homescreenTagIndex, HomescreenUploadActivity.this.traceTags, HomescreenUploadActivity.this.mentionManager);

                    } catch (Exception e) {

                        new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onTextChanged", e.getMessage(), 0, false, HomescreenUploadActivity.this.lifecycleState);

                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });

            this.homescreenTextInput.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {

                @Override
                public int findTokenStart(CharSequence text, int cursor) {

                    try {

                        return HomescreenUploadActivity.this.mentionTokenizer.findTokenStart(text, cursor, HomescreenUploadActivity.this.homescreenTagIndex);

                    } catch (Exception e) {

                        new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "findTokenStart", e.getMessage(), 0, true, HomescreenUploadActivity.this.lifecycleState);

                    }

                    return cursor;

                }

                @Override
                public int findTokenEnd(CharSequence text, int cursor) {

                    try {

                        return HomescreenUploadActivity.this.mentionTokenizer.findTokenEnd(text, cursor);

                    } catch (Exception e) {

                        new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "findTokenEnd", e.getMessage(), 0, true, HomescreenUploadActivity.this.lifecycleState);

                    }

                    return text.length();

                }

                @Override
                public CharSequence terminateToken(CharSequence text) {

                    try {

                        return HomescreenUploadActivity.this.mentionTokenizer.appendTokenTerminator(text);

                    } catch (Exception e) {

                        new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "terminateToken", e.getMessage(), 0, true, HomescreenUploadActivity.this.lifecycleState);

                    }

                    return text;

                }

            });

            // Templates can be picked only for new uploads, since an edited card keeps its stored
            // image.
            this.selectTemplateButton.setOnClickListener((View.OnClickListener) (v) -> {

                try {

                    if (!this.homescreenManager.isValid(this.originalHomescreen)) {

                        // The mode is set before the picker opens, and again before any permission
                        // request, so the result is treated as a template.
                        this.pickerMode = 1;
                        this.openImagePicker();

                    }

                } catch (Exception e) {

                    new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onClick", e.getMessage(), 2, true, HomescreenUploadActivity.this.lifecycleState);

                }

            });

            // Opens the template editor screen. Nothing is read back from it on return here.
            this.createTemplateButton.setOnClickListener((View.OnClickListener) (v) -> {

                try {

                    if (!this.homescreenManager.isValid(this.originalHomescreen)) {

                        Intent editIntent = new Intent(HomescreenUploadActivity.this, FrameActivity.class);
                        HomescreenUploadActivity.this.startActivity(editIntent);

                    }

                } catch (Exception e) {

                    new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onClick", e.getMessage(), 2, true, HomescreenUploadActivity.this.lifecycleState);

                }

            });

            this.searchWallpaperButton.setOnClickListener((View.OnClickListener) (v) -> {

                try {

                    // Set before branching, so both the direct browse and the change dialog send
                    // the choice to initializeSelectedWallpaperView on resume. This button also
                    // works in edit mode and is the only way to swap an edited card's wallpaper.
                    this.pickerMode = 3;

                    // With no wallpaper chosen yet the browser opens directly. Otherwise the user
                    // first picks between change and reset.
                    if (this.wallpaperBitmap == null && !this.wallpaperManager.isValidWallpaper(this.selectedWallpaper)) {

                        Intent browseIntent = new Intent(HomescreenUploadActivity.this, BrowseWallpaperActivity.class);
                        HomescreenUploadActivity.this.startActivity(browseIntent);

                    } else {

                        this.showChangeResetWallpaperDialog();

                    }

                } catch (Exception e) {

                    new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onClick", e.getMessage(), 2, true, HomescreenUploadActivity.this.lifecycleState);

                }

            });

            // Uploading a wallpaper picture is possible only for new posts, matching
            // initializeLayout, which hides this button in edit mode.
            this.uploadWallpaperButton.setOnClickListener((View.OnClickListener) (v) -> {

                try {

                    if (!this.homescreenManager.isValid(this.originalHomescreen)) {

                        this.pickerMode = 4;

                        if (this.wallpaperBitmap == null && !this.wallpaperManager.isValidWallpaper(this.selectedWallpaper)) {

                            this.openImagePicker();

                        } else {

                            this.showChangeResetWallpaperDialog();

                        }

                    }

                } catch (Exception e) {

                    new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onClick", e.getMessage(), 2, true, HomescreenUploadActivity.this.lifecycleState);

                }

            });

            this.launcherProviderInput.setOnItemClickListener((parent, v, position, id) -> {

                try {

                    // Reacts only when the selection changes, so picking the same entry again
                    // keeps whatever the user typed.
                    if (this.launcherProviderIndex != position) {

                        this.launcherProviderIndex = position;

                        // Slot 0 clears and reveals the name and URL fields for typing. Any other
                        // slot hides them and fills in the preset name and URL, which validation
                        // and the requests read later.
                        if (position == 0) {

                            this.launcherNameInput.setVisibility(View.VISIBLE);
                            this.launcherUrlInput.setVisibility(View.VISIBLE);
                            this.launcherNameInput.setText("");
                            this.launcherUrlInput.setText("");
                            this.launcherNameInput.requestFocus();

                        } else {

                            this.launcherNameInput.setVisibility(View.GONE);
                            this.launcherUrlInput.setVisibility(View.GONE);
                            this.launcherNameInput.setText(HomescreenUploadActivity.this.launcherProviderNames[position]);
                            this.launcherUrlInput.setText(HomescreenUploadActivity.this.launcherProviderValues[position]);

                        }

                    }

                } catch (Exception e) {

                    new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onItemSelected", e.getMessage(), 2, true, HomescreenUploadActivity.this.lifecycleState);

                }

            });

            // Consuming every touch stops the field's normal focus and typing handling. The list
            // opens when the finger lifts, so the field acts as a picker.
            this.launcherProviderInput.setOnTouchListener((View.OnTouchListener) (v, event) -> {

                try {

                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {

                        this.launcherProviderInput.showDropDown();
                        return true;

                    }

                    return true;

                } catch (Exception e) {

                    new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onTouch", e.getMessage(), 2, true, HomescreenUploadActivity.this.lifecycleState);

                }

                return true;

            });

            this.backupTextView.setOnClickListener((View.OnClickListener) (v) -> {

                try {

                    // Mode 5 is recorded for consistency. The file picker's result goes straight
                    // to checkSelectedFile, which does not read it.
                    this.pickerMode = 5;

                    // Opens the file picker directly when no new file is pending and there is no
                    // stored backup to manage: either a pick or removal already happened, this is
                    // a new upload, or the edited card has no backup. Otherwise the user chooses
                    // between change and remove.
                    if (this.launcherBackupUri == null && (this.launcherBackupChanged || !this.homescreenManager.isValid(this.originalHomescreen) || (this.homescreenManager.isValid(this.originalHomescreen) && (this.originalHomescreen.getLauncherBackup() == null || this.originalHomescreen.getLauncherBackup().isEmpty())))) {

                        this.openFilePicker();

                    } else {

                        this.showChangeRemoveLauncherBackupDialog();

                    }

                } catch (Exception e) {

                    new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onClick", e.getMessage(), 2, true, HomescreenUploadActivity.this.lifecycleState);

                }

            });

            this.iconProviderInput.setOnItemClickListener((parent, v, position, id) -> {

                try {

                    if (this.iconProviderIndex != position) {

                        this.iconProviderIndex = position;

                        // Slot 0 is a custom icon pack, whose name and link are typed by the user.
                        if (position == 0) {

                            this.iconNameInput.setVisibility(View.VISIBLE);
                            this.iconUrlInput.setVisibility(View.VISIBLE);
                            this.iconNameInput.setText("");
                            this.iconUrlInput.setText("");
                            this.iconNameInput.requestFocus();

                        } else {

                            this.iconNameInput.setVisibility(View.GONE);
                            this.iconUrlInput.setVisibility(View.GONE);
                            // The name is taken from the dropdown text the click just set. The URL
                            // is blanked because presets have none, and validation asks for an
                            // icon URL only in slot 0.
                            this.iconNameInput.setText(this.iconProviderInput.getText().toString());
                            this.iconUrlInput.setText("");

                        }

                    }

                } catch (Exception e) {

                    new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onItemSelected", e.getMessage(), 2, true, HomescreenUploadActivity.this.lifecycleState);

                }

            });

            // Same picker-style touch handling as the launcher field.
            this.iconProviderInput.setOnTouchListener((View.OnTouchListener) (v, event) -> {

                try {

                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {

                        this.iconProviderInput.showDropDown();
                        return true;

                    }

                    return true;

                } catch (Exception e) {

                    new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onTouch", e.getMessage(), 2, true, HomescreenUploadActivity.this.lifecycleState);

                }

                return true;

            });

            this.sendButton.setOnClickListener((View.OnClickListener) (v) -> {

                try {

                    this.checkAndSaveHomescreen();

                } catch (Exception e) {

                    new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onClick", e.getMessage(), 2, true, HomescreenUploadActivity.this.lifecycleState);

                }

            });

            // Runs when a rewarded ad completes. It sends the start trace, records the show,
            // resets the upload count so the next prompt is counted afresh, frees the used ad,
            // then uploads. This is the only path from the watch button to an upload.
            this.adManager.setCallback(() -> {

                try {

                    this.adManager.sendTraceAdsStart();
                    this.interstitialAd.recordShow();
                    this.uploadCounter.resetUploadCount();
                    this.adManager.destroyInterstitialRewarded();
                    this.uploadHomescreen();

                } catch (Exception e) {

                    new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "success", e.getMessage(), 2, true, HomescreenUploadActivity.this.lifecycleState);

                }

            });

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "initialize_click", e.getMessage(), 0, true, this.lifecycleState);

        }

    }

    /**
     * Returns the wallpaper filled from its locally cached card JSON. The same object comes back
     * unchanged when the wallpaper is invalid, nothing is cached, or parsing fails, so callers
     * must check validity again.
     */
    private Wallpaper initializeCacheHomescreenWallpaper(Wallpaper wallpaper) {

        try {

            if (this.wallpaperManager.isValidWallpaper(wallpaper)) {

                String wallpaperJsonArray;
                // The cache is scoped to the signed-in session through sessionManager.
                TimestampedPreferences wallpaperPref = new WallpaperCardCache(this, wallpaper.getId(), this.sessionManager).getCardPrefs();
                if (wallpaperPref != null) {

                    wallpaperJsonArray = wallpaperPref.getValue(this.getResources().getString(R.string.sharedpreferences_wallpapercard_key));

                    if (wallpaperJsonArray != null && !wallpaperJsonArray.isEmpty()) {

                        return this.initializeHomescreenWallpaperFromJson(wallpaperJsonArray, wallpaper);

                    }

                }

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "initialize_cachehomescreenwallpaper", e.getMessage(), 1, false, this.lifecycleState);

        }

        return wallpaper;

    }

    /**
     * Parses the cached string as a JSON array and maps only its first object onto the given
     * wallpaper. An empty array throws inside the try, is logged, and leaves the wallpaper
     * unchanged.
     */
    private Wallpaper initializeHomescreenWallpaperFromJson (String jsonObject, Wallpaper wallpaper) {

        try {
            if (jsonObject != null && !jsonObject.isEmpty() && this.wallpaperManager.isValidWallpaper(wallpaper)) {

                JSONArray wallpaperJsonArray = new JSONArray(jsonObject);
                JSONObject wallpaperJson = wallpaperJsonArray.getJSONObject(0);
                return this.wallpaperManager.wallpaperFromJson(wallpaperJson, wallpaper);

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "initialize_homescreenwallpaperjsonarray", e.getMessage(), 1, false, this.lifecycleState);

        }

        return wallpaper;

    }

    /**
     * Opens the system content picker for images. Without read permission it shows a toast and
     * requests it; onRequestPermissionsResult reopens the picker if the user grants it.
     */
    public void openImagePicker() {

        try {

            if (PermissionUtility.canReadImages(this)) {

                Intent imagePicker = new Intent();
                imagePicker.setType("image/*");
                imagePicker.setAction(Intent.ACTION_GET_CONTENT);

                HomescreenUploadActivity.this.imagePickerLauncher.launch(imagePicker);

            } else {

                if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                    Toast.makeText(this, this.getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                }

                PermissionUtility.requestReadImages(this);

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "open_imagepicker", e.getMessage(), 2, true, this.lifecycleState);

        }

    }

    /**
     * Registered in a field initializer. The Activity Result API needs registration before the
     * activity is started, and initializers run before onCreate.
     */
    private final ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {

        @Override
        public void onActivityResult(ActivityResult result) {

            try {

                int resultCode = result.getResultCode();

                // A cancelled pick, or a result with no data URI, changes nothing.
                if (resultCode == Activity.RESULT_OK) {

                    Intent resultIntent = result.getData();

                    if (resultIntent != null && resultIntent.getData() != null) {

                        HomescreenUploadActivity.this.checkSelectedImage(resultIntent.getData());

                    }

                }

            } catch (Exception e) {

                new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onActivityResult", e.getMessage(), 0, true, HomescreenUploadActivity.this.lifecycleState);

            }

        }

    });

    /**
     * Accepts any MIME type, since a launcher backup can be any file. Unlike openImagePicker, no
     * permission check comes first.
     */
    public void openFilePicker() {

        try {

            Intent filePicker = new Intent();
            filePicker.setType("*/*");
            filePicker.setAction(Intent.ACTION_GET_CONTENT);

            HomescreenUploadActivity.this.filePickerLauncher.launch(filePicker);

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "open_filepicker", e.getMessage(), 2, true, this.lifecycleState);

        }

    }

    /**
     * Registered in a field initializer, like imagePickerLauncher, so it exists before the
     * activity starts.
     */
    private final ActivityResultLauncher<Intent> filePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {

        @Override
        public void onActivityResult(ActivityResult result) {

            try {

                int resultCode = result.getResultCode();

                if (resultCode == Activity.RESULT_OK) {

                    Intent resultIntent = result.getData();

                    if (resultIntent != null && resultIntent.getData() != null) {

                        HomescreenUploadActivity.this.checkSelectedFile(resultIntent.getData());

                    }

                }

            } catch (Exception e) {

                new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onActivityResult", e.getMessage(), 0, true, HomescreenUploadActivity.this.lifecycleState);

            }

        }

    });

    /**
     * Checks a picked or handed-in image against the rules for pickerMode, then stores it as the
     * template (modes 1 and 2) or the wallpaper (mode 4) and shows a preview. A rejection shows a
     * toast and leaves the previous choice in place.
     */
    private void checkSelectedImage(Uri resultUri) {

        try {

            // Decoding comes before any mode check, so an unreadable URI fails into the catch
            // before any state changes.
            Bitmap resultBitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(this.getContentResolver(), resultUri));
            boolean resolutionAccepted = false;
            boolean sizeAccepted = false;
            switch (this.pickerMode) {
                case 1: {

                    // A template needs both sides to be at least 1080 px. For example, 1080x2400
                    // passes and 1000x2400 fails.
                    if (resultBitmap.getWidth() < 1080 || resultBitmap.getHeight() < 1080) {

                        if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                            Toast.makeText(this,this.getResources().getString(R.string.uploadhomescreen_templateresolutionerror) + " 1080px", Toast.LENGTH_SHORT).show();
                        }

                        break;

                    }

                    resolutionAccepted = true;
                    break;

                }
                case 4: {

                    // A wallpaper needs at least 1080 px width and 1920 px height. For example,
                    // 1440x3040 passes, while a 1920x1080 landscape picture fails on height.
                    if (resultBitmap.getWidth() < 1080 || resultBitmap.getHeight() < 1920) {

                        if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                            Toast.makeText(this, this.getResources().getString(R.string.wallpaper_resolution), Toast.LENGTH_SHORT).show();
                        }

                        break;

                    }

                    resolutionAccepted = true;
                    break;

                }
                case 2: {
                    // A template handed in through the intent is not held to any resolution.
                    resolutionAccepted = true;
                    break;
                }
            }

            if (resolutionAccepted) {

                double resultSize;
                InputStream inputStream = this.getContentResolver().openInputStream(resultUri);

                if (inputStream != null) {

                    // Size in megabytes from the stream's available() count; for example, 3145728
                    // gives 3.0. A null stream counts as 0.
                    resultSize = inputStream.available() / 1048576.0;
                    inputStream.close();

                } else {

                    resultSize = 0;

                }

                switch (this.pickerMode) {
                    case 1:
                    case 4: {

                        // Templates and uploaded wallpapers must be at or under the resource limit
                        // in megabytes. Equal to the limit passes.
                        if (resultSize > this.getResources().getInteger(R.integer.upload_maxfilelenght)) {

                            if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                Toast.makeText(this, this.getResources().getString(R.string.upload_sizeerror) + " " + this.getResources().getString(R.string.upload_maxfilesize), Toast.LENGTH_SHORT).show();
                            }

                        } else {

                            sizeAccepted = true;

                        }

                        break;

                    }
                    case 2: {
                        sizeAccepted = true;
                        break;
                    }
                    default:
                }

                if (sizeAccepted) {

                    switch (this.pickerMode) {
                        case 1:
                        case 2: {

                            // ImageDecoder's default allocator may produce a hardware bitmap,
                            // whose pixels cannot be read. Copying to a mutable ARGB_8888 bitmap
                            // gives one that Palette can analyze and compress can write out.
                            this.templateBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);

                            // The preview is loaded from the URI rather than the bitmap.
                            // DiskCacheStrategy.NONE avoids caching a local file, and both
                            // callbacks start the postponed transition.
                            Glide.with(this).load(resultUri).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.preview_home).listener(new RequestListener<Drawable>() {

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                    try {

                                        HomescreenUploadActivity.this.initializeImageViewTemplateTransition();

                                    } catch (Exception e) {

                                        new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onResourceReady", e.getMessage(), 0, false, HomescreenUploadActivity.this.lifecycleState);

                                    }

                                    return false;

                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                    try {

                                        HomescreenUploadActivity.this.initializeImageViewTemplateTransition();
                                        HomescreenUploadActivity.this.templatePreview.setImageResource(R.drawable.preview_home);

                                    } catch (Exception error) {

                                        new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onLoadFailed", error.getMessage(), 0, false, HomescreenUploadActivity.this.lifecycleState);

                                    }

                                    return false;

                                }

                            }).into(HomescreenUploadActivity.this.templatePreview);

                            // Reset first so a color from an earlier template is never sent with
                            // this one. The asynchronous palette result overwrites it later.
                            this.homescreenColorPalette = 0;

                            Palette.from(this.templateBitmap).generate(palette -> {

                                try {

                                    HomescreenUploadActivity.this.homescreenColorPalette = PaletteUtility.getMainColor(HomescreenUploadActivity.this, palette);

                                } catch (Exception e) {

                                    new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onGenerated", e.getMessage(), 0, false, HomescreenUploadActivity.this.lifecycleState);

                                }

                            });

                            break;

                        }
                        case 4: {

                            this.wallpaperBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            this.wallpaperColorPalette = 0;
                            // An uploaded picture replaces any browsed wallpaper, keeping a single
                            // wallpaper source for validation.
                            this.browseWallpaperStore.reset();
                            this.selectedWallpaper = null;

                            Palette.from(this.wallpaperBitmap).generate(palette -> {

                                try {

                                    HomescreenUploadActivity.this.wallpaperColorPalette = PaletteUtility.getMainColor(HomescreenUploadActivity.this, palette);

                                } catch (Exception e) {

                                    new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onGenerated", e.getMessage(), 0, false, HomescreenUploadActivity.this.lifecycleState);

                                }

                            });

                            Glide.with(this).load(resultUri).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.preview_wallpaper).listener(new RequestListener<Drawable>() {

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                    try {

                                        HomescreenUploadActivity.this.wallpaperPreview.setImageResource(R.drawable.preview_wallpaper);

                                    } catch (Exception error) {

                                        new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onLoadFailed", error.getMessage(), 0, false, HomescreenUploadActivity.this.lifecycleState);

                                    }

                                    return false;

                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }

                            }).into(HomescreenUploadActivity.this.wallpaperPreview);

                            // The link field is cleared and hidden and the title and text fields
                            // are revealed, because validation requires those two only for an
                            // uploaded wallpaper.
                            this.wallpaperUrlInput.setVisibility(View.GONE);
                            this.wallpaperUrlInput.setText("");

                            this.wallpaperTitleInput.setVisibility(View.VISIBLE);
                            this.wallpaperTitleInput.requestFocus();

                            this.wallpaperTextInput.setVisibility(View.VISIBLE);

                            break;

                        }

                    }

                }

            }

            // A rejected image, or a mode this method does not handle, still starts the postponed
            // transition. Otherwise a handed-in image that fails the checks would leave the screen
            // waiting for the 5 second fallback.
            if ((!resolutionAccepted || !sizeAccepted) && !this.transitionStarted) {

                this.startPostponedEnterTransition();
                this.transitionStarted = true;

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "check_selectedimage", e.getMessage(), 0, true, this.lifecycleState);

        }

    }

    /**
     * Accepts a launcher backup file if it is within the size limit, using the same megabyte
     * estimate as images.
     */
    private void checkSelectedFile(Uri resultUri) {

        try {

            double resultSize;
            InputStream inputStream = this.getContentResolver().openInputStream(resultUri);

            if (inputStream != null) {

                resultSize = inputStream.available() / 1048576.0;
                inputStream.close();

            } else {

                resultSize = 0;

            }

            if (resultSize > this.getResources().getInteger(R.integer.upload_maxfilelenght)) {

                if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                    Toast.makeText(this, this.getResources().getString(R.string.upload_sizeerror) + " " + this.getResources().getString(R.string.upload_maxfilesize), Toast.LENGTH_SHORT).show();
                }

            } else {

                // Only the URI is kept. Copying and uploading happen later in runSaveHomescreen or
                // runUploadHomescreen, which also read the file's display name to keep its
                // extension.
                this.launcherBackupUri = resultUri;
                this.launcherBackupChanged = true;
                this.backupTextView.setText(this.getResources().getString(R.string.launcherbackup));

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "check_selectedfile", e.getMessage(), 0, true, this.lifecycleState);

        }

    }

    /**
     * Validates the fields in on-screen order and stops at the first failure, focusing that field
     * and showing one toast. Signed-out users are sent to sign in, and new posts without a
     * template get an error. Once everything passes, edit mode saves only when something changed,
     * and new mode opens the disclaimer.
     */
    private void checkAndSaveHomescreen() {

        try {

            String wallpaperUrl;
            String wallpaperText;
            String wallpaperTitle;
            String wallpaperId;
            String launcher;
            String launcherUrl;
            String launcherName;
            String iconProvider;
            String iconUrl;
            String iconName;
            String widgetUrl;
            String widgetName;
            String homescreenText;
            ArrayList<String> tags;
            ArrayList<String> mentions;

            if (this.sessionManager.isSignedIn()) {

                boolean tagsIsDuplicate;
                boolean mentionsIsDuplicate;

                // Either a new template is present or this is an edit, whose stored image is
                // reused.
                if (this.templateBitmap != null || this.homescreenManager.isValid(this.originalHomescreen)) {

                    wallpaperUrl = this.wallpaperUrlInput.getText().toString().trim();

                    // Exactly one wallpaper source is required: an uploaded picture, a browsed
                    // wallpaper, or a link. None fails here, a link together with another source
                    // fails next, and a link that is the only source must pass isValidUrl.
                    if (this.wallpaperBitmap == null && !this.wallpaperManager.isValidWallpaper(this.selectedWallpaper) && wallpaperUrl.isEmpty()) {

                        this.wallpaperUrlInput.requestFocus();

                        if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                            Toast.makeText(this, this.getResources().getString(R.string.uploadhomescreen_wallpapererror), Toast.LENGTH_SHORT).show();
                        }

                    } else if (!wallpaperUrl.isEmpty() && (this.wallpaperBitmap != null || this.wallpaperManager.isValidWallpaper(this.selectedWallpaper))) {

                        // A link together with a picture or a browsed wallpaper is rejected, so
                        // the request never carries two wallpaper sources.
                        this.wallpaperUrlInput.requestFocus();

                        if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                            Toast.makeText(this, this.getResources().getString(R.string.uploadhomescreen_wallpaperduplicateerror), Toast.LENGTH_SHORT).show();
                        }

                    } else if (!wallpaperUrl.isEmpty() && !this.isValidUrl(wallpaperUrl)) {

                        // A lone wallpaper link must belong to one of the host prefixes accepted
                        // by isValidUrl.
                        this.wallpaperUrlInput.requestFocus();

                        if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                            Toast.makeText(this, this.getResources().getString(R.string.uploadhomescreenerror_link), Toast.LENGTH_SHORT).show();
                        }

                    } else {

                        wallpaperText = this.wallpaperTextInput.getText().toString().trim();

                        // Wallpaper text, tags and title are checked only when a picture is
                        // uploaded, since only then is a wallpaper card created.
                        if (wallpaperText.isEmpty() && this.wallpaperBitmap != null) {

                            this.wallpaperTextInput.requestFocus();

                            if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                Toast.makeText(this, this.getResources().getString(R.string.post_texterror), Toast.LENGTH_SHORT).show();
                            }

                        } else if (!TextUtility.checkValidText(this, wallpaperText, true, false, false, false) && this.wallpaperBitmap != null) {

                            this.wallpaperTextInput.requestFocus();

                            if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                Toast.makeText(this, this.getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();
                            }

                        } else {

                            // Tags and mentions are read from the colorizing helper, not by
                            // re-parsing the text here.
                            tags = this.tagParser.get_listtags(this.wallpaperTagsHelper);
                            mentions = this.tagParser.get_listmentions(this.wallpaperTagsHelper);

                            // An uploaded wallpaper needs at least one tag.
                            if (tags.isEmpty() && this.wallpaperBitmap != null) {

                                this.wallpaperTextInput.requestFocus();

                                if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                    Toast.makeText(this, this.getResources().getString(R.string.upload_tagemptyerror), Toast.LENGTH_SHORT).show();
                                }

                            } else {

                                tagsIsDuplicate = this.tagParser.check_duplicatetags(tags);
                                mentionsIsDuplicate = this.tagParser.check_duplicatementions(mentions);

                                // A tag or mention repeated in the wallpaper text blocks the
                                // upload.
                                if ((tagsIsDuplicate || mentionsIsDuplicate) && this.wallpaperBitmap != null) {

                                    this.wallpaperTextInput.requestFocus();

                                    if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                        Toast.makeText(this, this.getResources().getString(R.string.post_mentionfollowingduplicateerror), Toast.LENGTH_SHORT).show();
                                    }

                                } else {

                                    wallpaperTitle = this.wallpaperTitleInput.getText().toString().trim();

                                    // The title is required for an uploaded wallpaper and is
                                    // checked with stricter text options than the description.
                                    if ((wallpaperTitle.isEmpty() && this.wallpaperBitmap != null)) {

                                        this.wallpaperTitleInput.requestFocus();

                                        if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                            Toast.makeText(this, this.getResources().getString(R.string.post_titleerror), Toast.LENGTH_SHORT).show();
                                        }

                                    } else if (!TextUtility.checkValidText(this, wallpaperTitle, true, true, true, true) && this.wallpaperBitmap != null) {

                                        this.wallpaperTitleInput.requestFocus();

                                        if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                            Toast.makeText(this, this.getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();
                                        }

                                    } else {

                                        launcher = this.launcherProviderInput.getText().toString().trim();

                                        // Text equal to the hint string is treated as no choice.
                                        if (launcher.isEmpty() || launcher.equals(this.getResources().getString(R.string.uploadhomescreen_launcherproviderhint))) {

                                            this.launcherProviderInput.requestFocus();

                                            if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                                Toast.makeText(this, this.getResources().getString(R.string.uploadhomescreen_launcherproviderhint), Toast.LENGTH_SHORT).show();
                                            }

                                        } else {

                                            // The name is read from the name field, which a preset
                                            // fills while hidden. Custom entries must type it.
                                            launcherName = this.launcherNameInput.getText().toString().trim();

                                            if (launcherName.isEmpty()) {

                                                this.launcherNameInput.requestFocus();

                                                if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                                    Toast.makeText(this, this.getResources().getString(R.string.uploadhomescreen_launchernameerror), Toast.LENGTH_SHORT).show();
                                                }

                                            } else if (!TextUtility.checkValidText(this, launcherName, true, true, true, true)) {

                                                this.launcherNameInput.requestFocus();

                                                if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                                    Toast.makeText(this, this.getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();
                                                }

                                            } else {

                                                launcherUrl = this.launcherUrlInput.getText().toString().trim();

                                                // A launcher link is always required and must match
                                                // an accepted host prefix.
                                                if (launcherUrl.isEmpty() || !this.isValidUrl(launcherUrl)) {

                                                    this.launcherUrlInput.requestFocus();

                                                    if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                                        Toast.makeText(this, this.getResources().getString(R.string.uploadhomescreenerror_link), Toast.LENGTH_SHORT).show();
                                                    }

                                                } else {

                                                    iconProvider = this.iconProviderInput.getText().toString().trim();

                                                    // Same rule as the launcher: an empty value or the
                                                    // hint text means nothing was picked.
                                                    if (iconProvider.isEmpty() || iconProvider.equals(this.getResources().getString(R.string.uploadhomescreen_iconproviderhint))) {

                                                        this.iconProviderInput.requestFocus();

                                                        if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                                            Toast.makeText(this, this.getResources().getString(R.string.uploadhomescreen_iconproviderhint), Toast.LENGTH_SHORT).show();
                                                        }

                                                    } else {

                                                        iconName = this.iconNameInput.getText().toString().trim();

                                                        // Preset selection fills the name automatically, so
                                                        // this failure only shows in the custom slot.
                                                        if (iconName.isEmpty()) {

                                                            this.iconNameInput.requestFocus();

                                                            if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                                                Toast.makeText(this, this.getResources().getString(R.string.uploadhomescreen_iconnameerror), Toast.LENGTH_SHORT).show();
                                                            }

                                                        } else if (!TextUtility.checkValidText(this, iconName, true, true, true, true)) {

                                                            this.iconNameInput.requestFocus();

                                                            if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                                                Toast.makeText(this, this.getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();
                                                            }

                                                        } else {

                                                            iconUrl = this.iconUrlInput.getText().toString().trim();

                                                            // Only the custom slot needs an icon link. Presets
                                                            // pass with an empty URL.
                                                            if ((iconUrl.isEmpty() || !isValidUrl(iconUrl)) && this.iconProviderIndex == 0) {

                                                                this.iconUrlInput.requestFocus();

                                                                if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                                                    Toast.makeText(this, this.getResources().getString(R.string.uploadhomescreenerror_link), Toast.LENGTH_SHORT).show();
                                                                }

                                                            } else {

                                                                widgetName = this.widgetNameInput.getText().toString().trim();

                                                                widgetUrl = this.widgetUrlInput.getText().toString().trim();

                                                                // The widget is optional. Both fields empty passes,
                                                                // a URL without a name fails here, and a name
                                                                // without a valid URL fails two checks below.
                                                                if ((widgetName.isEmpty() && !widgetUrl.isEmpty())) {

                                                                    this.widgetNameInput.requestFocus();

                                                                    if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                                                        Toast.makeText(this, this.getResources().getString(R.string.uploadhomescreen_widgetnameerror), Toast.LENGTH_SHORT).show();
                                                                    }

                                                                } else if (!TextUtility.checkValidText(this, widgetName, true, true, true, true) && !widgetName.isEmpty()) {

                                                                    this.widgetNameInput.requestFocus();

                                                                    if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                                                        Toast.makeText(this, this.getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();
                                                                    }

                                                                } else if ((widgetUrl.isEmpty() || !isValidUrl(widgetUrl)) && !widgetName.isEmpty()) {

                                                                    this.widgetUrlInput.requestFocus();

                                                                    if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                                                        Toast.makeText(this, this.getResources().getString(R.string.uploadhomescreenerror_link), Toast.LENGTH_SHORT).show();
                                                                    }

                                                                } else {

                                                                    homescreenText = this.homescreenTextInput.getText().toString().trim();

                                                                    // The homescreen text is always required, unlike the
                                                                    // wallpaper text.
                                                                    if (homescreenText.isEmpty()) {

                                                                        this.homescreenTextInput.requestFocus();

                                                                        if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                                                            Toast.makeText(this, this.getResources().getString(R.string.post_texterror), Toast.LENGTH_SHORT).show();
                                                                        }

                                                                    } else if (!TextUtility.checkValidText(this, homescreenText, true, false, false, false)) {

                                                                        this.homescreenTextInput.requestFocus();

                                                                        if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                                                            Toast.makeText(this, this.getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();
                                                                        }

                                                                    } else {

                                                                        tags = this.tagParser.get_listtags(this.homescreenTagsHelper);
                                                                        mentions = this.tagParser.get_listmentions(this.homescreenTagsHelper);

                                                                        // The homescreen text must contain at least one tag.
                                                                        if (tags.isEmpty()) {

                                                                            this.homescreenTextInput.requestFocus();

                                                                            if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                                                                Toast.makeText(this, this.getResources().getString(R.string.upload_tagemptyerror), Toast.LENGTH_SHORT).show();
                                                                            }

                                                                        } else {

                                                                            tagsIsDuplicate = this.tagParser.check_duplicatetags(tags);
                                                                            mentionsIsDuplicate = this.tagParser.check_duplicatementions(mentions);

                                                                            // Repeated tags or mentions in the homescreen text
                                                                            // block both save and upload.
                                                                            if (tagsIsDuplicate || mentionsIsDuplicate) {

                                                                                this.homescreenTextInput.requestFocus();

                                                                                if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                                                                    Toast.makeText(this, this.getResources().getString(R.string.post_mentionfollowingduplicateerror), Toast.LENGTH_SHORT).show();
                                                                                }

                                                                            } else {

                                                                                if (this.homescreenManager.isValid(this.originalHomescreen)) {

                                                                                    // The current wallpaper id is the browsed or
                                                                                    // original wallpaper's id, or empty when only a link
                                                                                    // remains. It is compared with exact case below,
                                                                                    // while every text field is compared ignoring case.
                                                                                    // A null stored field, a pending backup file, or the
                                                                                    // removal of an existing backup counts as a change.
                                                                                    if (this.wallpaperManager.isValidWallpaper(this.selectedWallpaper)) {
                                                                                        wallpaperId = this.selectedWallpaper.getId();
                                                                                    } else {
                                                                                        wallpaperId = "";
                                                                                    }

                                                                                    // only save when something differs from the original homescreen
                                                                                    if (this.originalHomescreen.getWallpaperId() == null || !this.originalHomescreen.getWallpaperId().equals(wallpaperId) || this.originalHomescreen.getWallpaperUrl() == null || !this.originalHomescreen.getWallpaperUrl().equalsIgnoreCase(wallpaperUrl) || this.originalHomescreen.getLauncherName() == null || !this.originalHomescreen.getLauncherName().equalsIgnoreCase(launcherName) || this.originalHomescreen.getLauncherUrl() == null || !this.originalHomescreen.getLauncherUrl().equalsIgnoreCase(launcherUrl) || this.launcherBackupUri != null || (this.launcherBackupChanged && (this.originalHomescreen.getLauncherBackup() != null && !this.originalHomescreen.getLauncherBackup().isEmpty())) || this.originalHomescreen.getIconName() == null || !this.originalHomescreen.getIconName().equalsIgnoreCase(iconName) || this.originalHomescreen.getIconUrl() == null || !this.originalHomescreen.getIconUrl().equalsIgnoreCase(iconUrl) || this.originalHomescreen.getWidgetName() == null || !this.originalHomescreen.getWidgetName().equalsIgnoreCase(widgetName) || this.originalHomescreen.getWidgetUrl() == null || !this.originalHomescreen.getWidgetUrl().equalsIgnoreCase(widgetUrl) || this.originalHomescreen.getText() == null || !this.originalHomescreen.getText().equalsIgnoreCase(homescreenText)) {

                                                                                        // Saves unless the per-card edit limit has been
                                                                                        // reached.
                                                                                        if (this.actionCooldown == null || !this.actionCooldown.isEditLimitReached()) {

                                                                                            this.saveHomescreen();

                                                                                        } else {

                                                                                            if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                                                                                Toast.makeText(this, this.getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                                                                                            }

                                                                                            // After the limit toast the screen leaves, so the
                                                                                            // unsaved edits are dropped.
                                                                                            FinishUtility.finishToHome(this);

                                                                                        }

                                                                                    } else {

                                                                                        // Nothing differs from the stored card, so no
                                                                                        // request is made and the user stays on the form.
                                                                                        if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                                                                                            Toast.makeText(this, this.getResources().getString(R.string.upload_editerror), Toast.LENGTH_SHORT).show();
                                                                                        }

                                                                                    }

                                                                                } else {

                                                                                    // New posts go through the disclaimer, which also
                                                                                    // applies the ad gating.
                                                                                    this.showUploadHomescreenDialog();

                                                                                }

                                                                            }

                                                                        }

                                                                    }

                                                                }

                                                            }

                                                        }

                                                    }

                                                }

                                            }

                                        }

                                    }

                                }

                            }

                        }

                    }

                } else {

                    if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                        Toast.makeText(this, this.getResources().getString(R.string.uploadhomescreen_templateerror), Toast.LENGTH_SHORT).show();
                    }

                }

            } else {

                // Sign-in happens on its own screen. The form stays filled for when the user
                // returns.
                Intent signIntent = new Intent(HomescreenUploadActivity.this, SignInActivity.class);
                HomescreenUploadActivity.this.startActivity(signIntent);

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "check_uploadsavehomescreen", e.getMessage(), 2, true, this.lifecycleState);

        }

    }

    /**
     * Shown when a backup is pending or stored. Change opens the file picker again; remove drops
     * the pending file and marks the stored one for deletion.
     */
    private void showChangeRemoveLauncherBackupDialog() {

        try {

            if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {

                AlertDialog.Builder builder;

                if (this.themeManager.isDarkMode()) {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(this.getResources().getString(R.string.launcherbackup));
                builder.setMessage(this.getResources().getString(R.string.uploadhomescreen_changeremovelauncherbackup));
                builder.setPositiveButton(this.getResources().getString(R.string.change), (dialog, whichButton) -> {

                    try {

                        HomescreenUploadActivity.this.openFilePicker();

                        dialog.dismiss();

                    } catch (Exception e) {

                        new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onClick", e.getMessage(), 2, true, HomescreenUploadActivity.this.lifecycleState);

                    }

                });
                builder.setNegativeButton(this.getResources().getString(R.string.remove), (dialog, whichButton) -> {

                    try {

                        // Only marks the removal. The server copy is deleted during
                        // runSaveHomescreen, when launcherBackupChanged is true and the card still
                        // lists a backup.
                        HomescreenUploadActivity.this.launcherBackupUri = null;
                        HomescreenUploadActivity.this.launcherBackupChanged = true;
                        HomescreenUploadActivity.this.backupTextView.setText(HomescreenUploadActivity.this.getResources().getString(R.string.uploadhomescreen_uploadlauncherbackup));

                        dialog.dismiss();

                    } catch (Exception e) {

                        new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onClick", e.getMessage(), 2, true, HomescreenUploadActivity.this.lifecycleState);

                    }

                });

                builder.show();

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "show_changeremovelauncherbackupdialog", e.getMessage(), 0, true, this.lifecycleState);

        }

    }

    /**
     * Accepts a link only when, after normalizing, it starts with one of a fixed set of host
     * prefixes and has something after the prefix. Null or empty input gives false.
     */
    private boolean isValidUrl (String url) {

        try {

            if (url != null && !url.isEmpty()) {

                url = url.replace("http://", "https://").replace("www.", "");

                // Accepts the link if any of the seven prefix families matches.
                return this.isGooglePlayUrl(url) || this.isFacebookUrl(url) || this.isThreadsUrl(url) || this.isTwitterUrl(url) || this.isTelegramUrl(url) || this.isPinterestUrl(url) || this.isUnsplashUrl(url);

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "check_url", e.getMessage(), 0, true, this.lifecycleState);

        }

        return false;

    }

    private boolean isGooglePlayUrl (String url) {

        try {

            if (url != null && !url.isEmpty()) {

                // 46 is the length of this prefix, so the link must have at least one character
                // after it, such as an app id.
                return url.toLowerCase().startsWith("https://play.google.com/store/apps/details?id=") && url.length() > 46;

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "check_googleplayurl", e.getMessage(), 0, true, this.lifecycleState);

        }

        return false;

    }

    private boolean isFacebookUrl (String url) {

        try {

            if (url != null && !url.isEmpty()) {

                // 21 equals the prefix length, so at least one path character must follow.
                return url.toLowerCase().startsWith("https://facebook.com/") && url.length() > 21;

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "check_facebookurl", e.getMessage(), 0, true, this.lifecycleState);

        }

        return false;

    }

    private boolean isTwitterUrl (String url) {

        try {

            if (url != null && !url.isEmpty()) {

                // Either host form is accepted. 20 and 14 are the lengths of the two prefixes, so
                // each needs a non-empty path.
                return (url.toLowerCase().startsWith("https://twitter.com/") && url.length() > 20) || (url.toLowerCase().startsWith("https://x.com/") && url.length() > 14);

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "check_twitterurl", e.getMessage(), 0, true, this.lifecycleState);

        }

        return false;

    }

    private boolean isThreadsUrl (String url) {

        try {

            if (url != null && !url.isEmpty()) {

                // The prefix already ends with "@", and 21 is its length, so a handle of at least
                // one character is required.
                return url.toLowerCase().startsWith("https://threads.net/@") && url.length() > 21;

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "check_threadsurl", e.getMessage(), 0, true, this.lifecycleState);

        }

        return false;

    }

    private boolean isTelegramUrl (String url) {

        try {

            if (url != null && !url.isEmpty()) {

                // 13 is the prefix length, so a name must follow.
                return url.toLowerCase().startsWith("https://t.me/") && url.length() > 13;

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "check_telegramurl", e.getMessage(), 0, true, this.lifecycleState);

        }

        return false;

    }

    private boolean isPinterestUrl (String url) {

        try {

            if (url != null && !url.isEmpty()) {

                // 22 and 15 are the lengths of the two prefixes, so each needs something after it.
                return (url.toLowerCase().startsWith("https://www.pinterest.") && url.length() > 22) || (url.toLowerCase().startsWith("https://pin.it/") && url.length() > 15);

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "check_pinteresturl", e.getMessage(), 0, true, this.lifecycleState);

        }

        return false;

    }

    private boolean isUnsplashUrl (String url) {

        try {

            if (url != null && !url.isEmpty()) {

                // 21 is the prefix length, so a path must follow.
                return url.toLowerCase().startsWith("https://unsplash.com/") && url.length() > 21;

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "check_unsplashurl", e.getMessage(), 0, true, this.lifecycleState);

        }

        return false;

    }

    /**
     * Deletes the local copies of the homescreen, backup, wallpaper and thumbnail files from the
     * last attempt, then forgets their names. It runs at the start of every save and upload
     * attempt, after a rollback, and in onDestroy.
     */
    private void deleteCacheFiles () {

        try {

            File cacheFile;

            if (this.cacheFolderPath != null && !this.cacheFolderPath.isEmpty()) {

                if (this.homescreenFileName != null && !this.homescreenFileName.isEmpty()) {

                    cacheFile = new File(this.cacheFolderPath + this.homescreenFileName);
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }

                }

                if (this.launcherBackupFileName != null && !this.launcherBackupFileName.isEmpty()) {

                    cacheFile = new File(this.cacheFolderPath + this.launcherBackupFileName);
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }

                }

                if (this.wallpaperFileName != null && !this.wallpaperFileName.isEmpty()) {

                    cacheFile = new File(this.cacheFolderPath + this.wallpaperFileName);
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }

                }

                if (this.wallpaperThumbFileName != null && !this.wallpaperThumbFileName.isEmpty()) {

                    cacheFile = new File(this.cacheFolderPath + this.wallpaperThumbFileName);
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }

                }

            }

            // Names are cleared even when the folder path is empty or a delete fails, so the next
            // attempt starts with no leftover names.
            this.homescreenFileName = "";
            this.launcherBackupFileName = "";
            this.wallpaperFileName = "";
            this.wallpaperThumbFileName = "";

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "delete_cachefile", e.getMessage(), 0, false, this.lifecycleState);

        }

    }

    /**
     * Formats a file's length as kilobytes or megabytes with one optional decimal and a comma
     * separator. A null file gives an empty string.
     */
    private String getFileSizeText (File file) {

        try {
            if (file != null) {

                double fileSize = file.length() / 1024.0;
                String sizeText;
                DecimalFormat decimalFormat = new DecimalFormat("0.#");
                // Kilobytes are used below 1024 KB and megabytes from there. For example, 524288
                // bytes gives "512 Kb", and 1572864 bytes is 1536 KB, so it gives "1,5 Mb". The
                // replacement turns a point separator into a comma.
                if (fileSize >= 1024) {
                    sizeText = decimalFormat.format(file.length() / 1048576.0).replace(".", ",") + " Mb";
                } else {
                    sizeText = decimalFormat.format(fileSize).replace(".", ",") + " Kb";
                }

                return sizeText;

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "get_wallpapersize", e.getMessage(), 2, false, this.lifecycleState);

        }

        return "";

    }

    /**
     * Shows progress and runs saveRunnable on a fresh worker, stopping any earlier save first.
     */
    private void saveHomescreen() {

        try {

            if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                this.progressIndicator.show();
            }

            ThreadHelper.stopThread(this, this.saveThread, this.saveHandler, null);
            this.saveThread = new Thread(this.saveRunnable);
            this.saveThread.start();

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "save_homescreen", e.getMessage(), 2, true, this.lifecycleState);

        }

    }

    /**
     * Runs runSaveHomescreen, with one delayed retry in some cases, and always sends exactly one
     * message to saveHandler: 0 for saved, 1 for failed.
     */
    private final Runnable saveRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle saveBundle = new Bundle();
            Message saveMessage = Message.obtain();

            try {

                if (HomescreenUploadActivity.this.runSaveHomescreen()) {
                    saveBundle.putInt("action", 0);
                } else {

                    // No retry when the quota is reached, a mentioned nickname was not found, or a
                    // backup file name was set, since a backup upload was then attempted. In the
                    // first two cases a retry would fail the same way, and the third is cleaned up
                    // by the backup removal instead.
                    if (HomescreenUploadActivity.this.uploadQuota.isTraceUploadLimited() || HomescreenUploadActivity.this.mentionManager.hasNotFoundNickname() || (HomescreenUploadActivity.this.launcherBackupFileName != null && !HomescreenUploadActivity.this.launcherBackupFileName.isEmpty())) {

                        saveBundle.putInt("action", 1);

                    } else {

                        // Waits the resource-defined delay before the single retry.
                        Thread.sleep(HomescreenUploadActivity.this.getResources().getInteger(R.integer.serverurl_sleep));

                        if (HomescreenUploadActivity.this.runSaveHomescreen()) {
                            saveBundle.putInt("action", 0);
                        } else {
                            saveBundle.putInt("action", 1);
                        }

                    }

                }

                saveMessage.setData(saveBundle);
                HomescreenUploadActivity.this.saveHandler.sendMessage(saveMessage);

            } catch (Exception e) {

                // An exception still reports failure, so the handler can dismiss the progress
                // dialog.
                saveBundle.putInt("action", 1);
                saveMessage.setData(saveBundle);
                HomescreenUploadActivity.this.saveHandler.sendMessage(saveMessage);

                new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "runnable_savehomescreen", e.getMessage(), 2, false, HomescreenUploadActivity.this.lifecycleState);

            }

        }

    };

    /**
     * Handles the save result on the main thread. Success shows a toast and leaves for home.
     * Failure explains the cause, or starts the backup cleanup, or logs.
     */
    private final Handler saveHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle saveData = msg.getData();
                int saveAction = saveData.getInt("action");

                switch (saveAction) {
                    case 0: {

                        HomescreenUploadActivity.this.progressIndicator.dismiss();

                        if (BinaryUtility.isZeroOrOne(HomescreenUploadActivity.this.lifecycleState)) {
                            Toast.makeText(HomescreenUploadActivity.this, HomescreenUploadActivity.this.getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                        }

                        FinishUtility.finishToHome(HomescreenUploadActivity.this);

                        break;

                    }
                    case 1: {

                        // Failure causes are checked in priority order: unknown nickname, then
                        // quota, then a backup file that needs removing, else a generic logged
                        // error.
                        if (HomescreenUploadActivity.this.mentionManager.hasNotFoundNickname()) {

                            HomescreenUploadActivity.this.progressIndicator.dismiss();

                            // The toast is anchored to the homescreen text field, where the
                            // mentions are typed.
                            HomescreenUploadActivity.this.mentionManager.showNotFoundToast(HomescreenUploadActivity.this.homescreenTextInput, HomescreenUploadActivity.this.lifecycleState);

                        } else if (HomescreenUploadActivity.this.uploadQuota.isTraceUploadLimited()) {

                            HomescreenUploadActivity.this.progressIndicator.dismiss();

                            HomescreenUploadActivity.this.showTraceUploadErrorDialog();

                        } else if (HomescreenUploadActivity.this.userFolder != null && !HomescreenUploadActivity.this.userFolder.isEmpty() && HomescreenUploadActivity.this.launcherBackupFileName != null && !HomescreenUploadActivity.this.launcherBackupFileName.isEmpty()) {

                            // an uploaded launcher backup is moved back out of the user folder
                            ThreadHelper.stopThread(HomescreenUploadActivity.this, HomescreenUploadActivity.this.removeBackupThread, HomescreenUploadActivity.this.removeBackupHandler, null);
                            // The progress dialog stays up; removeBackupHandler dismisses it once
                            // the move finishes.
                            HomescreenUploadActivity.this.removeBackupThread = new Thread(HomescreenUploadActivity.this.removeBackupRunnable);
                            HomescreenUploadActivity.this.removeBackupThread.start();

                        } else {

                            HomescreenUploadActivity.this.progressIndicator.dismiss();

                            // The logger is given the handler error string because no exception
                            // exists at this point.
                            new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "handler_savehomescreen", HomescreenUploadActivity.this.getResources().getString(R.string.handler_error), 2, true, HomescreenUploadActivity.this.lifecycleState);

                        }

                        break;

                    }
                    default:
                }

            } catch (Exception e) {

                new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "handler_savehomescreen", e.getMessage(), 2, true, HomescreenUploadActivity.this.lifecycleState);

            }

            super.handleMessage(msg);

        }

    };

    /**
     * Applies the edited fields to a clone of the original card and sends the update. It first
     * removes the old server backup if the user changed it, and uploads a new backup if one is
     * pending. It returns true only when the update request succeeds; every other path returns
     * false.
     */
    private boolean runSaveHomescreen() {

        try {

            String wallpaperId;
            String wallpaperPublisher;
            String wallpaperUrl;

            // Each attempt starts clean. Resolved mentions, cached files, the old backup name and
            // the folder are dropped, so a retry builds a new backup name.
            this.mentionManager.reset();
            this.deleteCacheFiles();
            this.launcherBackupFileName = "";
            // The update runs only in edit mode with a known author profile. When a new backup
            // file is pending, the upload quota must also allow a trace upload.
            this.userFolder = "";

            // a new launcher backup counts as a trace upload
            if (this.homescreenManager.isValid(this.originalHomescreen) && this.profileManager.hasId(this.userProfile) && (this.launcherBackupUri != null ? this.uploadQuota.canUploadTrace() : true)) {

                // Mention nicknames are resolved to ids here over the network. Any unknown
                // nickname returns false before the server is changed.
                ArrayList<String> originalMentions = this.tagParser.get_listmentions(this.homescreenTagsHelper);
                String originalMentionIds = this.mentionManager.getMentions(originalMentions);

                if (!this.mentionManager.hasNotFoundNickname()) {

                    // Working on a clone leaves originalHomescreen as loaded, so a failed attempt
                    // can be retried against the same stored values.
                    HomescreenCard2 updatedHomescreen = this.originalHomescreen.clone();

                    // A browsed or original wallpaper sends its id and publisher with an empty
                    // link. Otherwise the typed link is sent with an empty id and publisher.
                    if (this.wallpaperManager.isValidWallpaper(this.selectedWallpaper)) {

                        wallpaperId = this.selectedWallpaper.getId();
                        wallpaperPublisher = this.selectedWallpaper.getUser();
                        wallpaperUrl = "";

                    } else {

                        wallpaperUrl = this.wallpaperUrlInput.getText().toString().trim();
                        wallpaperPublisher = "";
                        wallpaperId = "";

                    }

                    updatedHomescreen.setLauncherName(this.launcherNameInput.getText().toString().trim());
                    updatedHomescreen.setLauncherUrl(this.launcherUrlInput.getText().toString().trim());

                    updatedHomescreen.setWidgetName(this.widgetNameInput.getText().toString().trim());
                    updatedHomescreen.setWidgetUrl(this.widgetUrlInput.getText().toString().trim());

                    updatedHomescreen.setIconName(this.iconNameInput.getText().toString().trim());
                    updatedHomescreen.setIconUrl(this.iconUrlInput.getText().toString().trim());

                    updatedHomescreen.setWallpaperId(wallpaperId);
                    updatedHomescreen.setWallpaperUrl(wallpaperUrl);

                    // Tags come from the helper as one string, separate from the raw text stored
                    // beside them.
                    updatedHomescreen.setTags(this.tagParser.get_tags(this.homescreenTagsHelper));
                    updatedHomescreen.setText(this.homescreenTextInput.getText().toString().trim());

                    // When the user changed or removed the backup and the card still lists one,
                    // the old file is removed first. A failed removal returns false before any
                    // update, leaving the card as it was.
                    if (this.launcherBackupChanged && updatedHomescreen.getLauncherBackup() != null && !updatedHomescreen.getLauncherBackup().isEmpty()) {

                        RequestBuilder removeLauncherBackupRequestBuilder = new RequestBuilder(this);
                        removeLauncherBackupRequestBuilder.addParam(new RequestParam(this.getResources().getString(R.string.httpbody_request), "homescreen/remove_homescreenlauncherbackup"));
                        removeLauncherBackupRequestBuilder.addParam(new RequestParam("homescreen", updatedHomescreen.getId()));
                        removeLauncherBackupRequestBuilder.addParam(new RequestParam("launcherbackup", updatedHomescreen.getLauncherBackup()));
                        removeLauncherBackupRequestBuilder.addParam(new RequestParam("homescreenuser", updatedHomescreen.getUser()));
                        removeLauncherBackupRequestBuilder.addParam(new RequestParam("homescreenuserauthorization", String.valueOf(this.userProfile.getAuthorization())));

                        String removeJson = this.serverConnector.executeRequest(removeLauncherBackupRequestBuilder.build(), true);

                        if (removeJson != null && !removeJson.isEmpty() && this.serverConnector.isSuccessResponse(removeJson)) {

                            // Cleared on the clone so the update below sends an empty backup
                            // unless a new upload replaces it.
                            updatedHomescreen.setLauncherBackup("");

                        } else {

                            return false;

                        }

                    }

                    if (this.launcherBackupUri != null) {

                        // The folder is fetched only when there is a file to upload. Its value
                        // also tells the save handler whether backup cleanup is needed.
                        this.userFolder = UploadFolder.getUploadFolder(HomescreenUploadActivity.this);

                        if (this.userFolder != null && !this.userFolder.isEmpty()) {

                            String fileExtension;
                            String fileName = "";
                            Cursor fileCursor = null;

                            try {

                                // The display name is read only for content URIs, to keep the
                                // original extension. Any failure leaves the name empty.
                                if (this.launcherBackupUri.getScheme() != null && this.launcherBackupUri.getScheme().equals("content")) {

                                    fileCursor = HomescreenUploadActivity.this.getContentResolver().query(this.launcherBackupUri, null, null, null, null);

                                    if (fileCursor != null && fileCursor.moveToFirst()) {

                                        int displayNameIndex = fileCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

                                        if (displayNameIndex >= 0) {
                                            fileName = fileCursor.getString(displayNameIndex);
                                        }

                                    }

                                }

                            } catch (Exception ignored) {

                                fileName = "";

                            }

                            if (fileCursor != null) {
                                fileCursor.close();
                            }

                            // Takes everything from the last dot. For example, "theme.backup.zip"
                            // gives ".zip", and a name with no dot gives an empty extension.
                            if (fileName != null && !fileName.isEmpty() && fileName.lastIndexOf(".") >= 0) {
                                fileExtension = fileName.substring(fileName.lastIndexOf("."));
                            } else {
                                fileExtension = "";
                            }

                            // The name is built as "<card id>_<current millis> (Launcher
                            // Backup)<extension>". The millis make each attempt's name unique.
                            this.launcherBackupFileName = updatedHomescreen.getId() + "_" + System.currentTimeMillis() + " (Launcher Backup)" + fileExtension;

                            File cacheFolder = new File(this.cacheFolderPath);
                            if (!cacheFolder.exists()) {
                                cacheFolder.mkdirs();
                            }

                            File cacheFile = new File(this.cacheFolderPath + this.launcherBackupFileName);
                            if (cacheFile.exists()) {
                                cacheFile.delete();
                            }

                            // If the file cannot be created, nothing is uploaded. The backup stays
                            // empty and the update below is skipped.
                            boolean cacheCreated = cacheFile.createNewFile();

                            if (cacheCreated) {

                                FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
                                InputStream inputStream = this.getContentResolver().openInputStream(this.launcherBackupUri);
                                byte[] buffer = new byte[1024];
                                int read;

                                if (inputStream != null) {

                                    // Copies the picked file into the cache in 1 KB chunks,
                                    // because the upload call takes a local path.
                                    while ((read = inputStream.read(buffer)) != -1) {
                                        fileOutputStream.write(buffer, 0, read);
                                    }

                                    inputStream.close();

                                    // Uploaded under "homescreen/<userFolder>". The card gets the
                                    // public URL only on success, and that URL decides below
                                    // whether the update is sent.
                                    boolean uploaded = this.serverConnector.uploadFile("homescreen/" + this.userFolder + this.launcherBackupFileName, this.cacheFolderPath + this.launcherBackupFileName);

                                    if (uploaded) {
                                        updatedHomescreen.setLauncherBackup(this.getResources().getString(R.string.serverurl_httphomescreen) + this.userFolder + this.launcherBackupFileName);
                                    }

                                }

                                fileOutputStream.flush();
                                fileOutputStream.close();

                            }

                        }

                    }

                    // The update is sent when no new backup was picked, or when one was picked and
                    // its upload succeeded. Otherwise the method returns false with
                    // launcherBackupFileName set, which leads to the backup removal.
                    if (this.launcherBackupUri == null || (updatedHomescreen.getLauncherBackup() != null && !updatedHomescreen.getLauncherBackup().isEmpty())) {

                        RequestBuilder updateHomescreenRequestBuilder = new RequestBuilder(this);
                        updateHomescreenRequestBuilder.addParam(new RequestParam(this.getResources().getString(R.string.httpbody_request), "homescreen/update_homescreen"));
                        updateHomescreenRequestBuilder.addParam(new RequestParam("homescreen", updatedHomescreen.getId()));
                        updateHomescreenRequestBuilder.addParam(new RequestParam("homescreenuser", updatedHomescreen.getUser()));
                        updateHomescreenRequestBuilder.addParam(new RequestParam("homescreenuserauthorization", String.valueOf(this.userProfile.getAuthorization())));
                        updateHomescreenRequestBuilder.addParam(new RequestParam("homescreenuserdisplayname", this.profileManager.getPublicName(this.userProfile)));
                        updateHomescreenRequestBuilder.addParam(new RequestParam("homescreenuserphoto", this.profileManager.getPublicPhoto(this.userProfile)));

                        updateHomescreenRequestBuilder.addParam(new RequestParam("launchername", updatedHomescreen.getLauncherName()));
                        updateHomescreenRequestBuilder.addParam(new RequestParam("launcherurl", updatedHomescreen.getLauncherUrl()));

                        updateHomescreenRequestBuilder.addParam(new RequestParam("widgetname", updatedHomescreen.getWidgetName()));
                        updateHomescreenRequestBuilder.addParam(new RequestParam("widgeturl", updatedHomescreen.getWidgetUrl()));

                        updateHomescreenRequestBuilder.addParam(new RequestParam("iconname", updatedHomescreen.getIconName()));
                        updateHomescreenRequestBuilder.addParam(new RequestParam("iconurl", updatedHomescreen.getIconUrl()));

                        updateHomescreenRequestBuilder.addParam(new RequestParam("wallpaperid", updatedHomescreen.getWallpaperId()));
                        updateHomescreenRequestBuilder.addParam(new RequestParam("wallpaperurl", updatedHomescreen.getWallpaperUrl()));

                        updateHomescreenRequestBuilder.addParam(new RequestParam("launcherbackup", updatedHomescreen.getLauncherBackup()));

                        updateHomescreenRequestBuilder.addParam(new RequestParam("tags", updatedHomescreen.getTags()));
                        updateHomescreenRequestBuilder.addParam(new RequestParam("text", updatedHomescreen.getText()));
                        // The mention ids resolved at the start go with the update, not the raw
                        // nicknames.
                        updateHomescreenRequestBuilder.addParam(new RequestParam("mentions", originalMentionIds));

                        updateHomescreenRequestBuilder.addParam(new RequestParam("wallpaperuser", wallpaperPublisher));

                        String updateJson = this.serverConnector.executeRequest(updateHomescreenRequestBuilder.build(), true);

                        if (updateJson != null && !updateJson.isEmpty() && this.serverConnector.isSuccessResponse(updateJson)) {

                            // Refreshes the locally cached card so other screens show the edit
                            // without a reload.
                            HomescreenCardCache homescreenCache = new HomescreenCardCache(this, updatedHomescreen.getId(), this.sessionManager);
                            homescreenCache.updateCache(updatedHomescreen, System.currentTimeMillis(), true);

                            if (this.actionCooldown != null) {
                                this.actionCooldown.recordEdit();
                            }

                            // Only a save that uploaded a new backup counts against the trace
                            // quota.
                            if (this.launcherBackupUri != null) {
                                this.uploadQuota.addTraceUpload();
                            }

                            return true;

                        }

                    }

                }

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "run_savehomescreen", e.getMessage(), 2, false, this.lifecycleState);

        }

        return false;

    }

    /**
     * Moves a backup uploaded by a failed save to trash, retrying once after the resource delay,
     * then reports to removeBackupHandler.
     */
    private final Runnable removeBackupRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle removeBundle = new Bundle();
            Message removeMessage = Message.obtain();

            try {

                if (HomescreenUploadActivity.this.runRemoveHomescreenLauncherBackup()) {
                    removeBundle.putInt("action", 0);
                } else {

                    Thread.sleep(HomescreenUploadActivity.this.getResources().getInteger(R.integer.serverurl_sleep));

                    if (HomescreenUploadActivity.this.runRemoveHomescreenLauncherBackup()) {
                        removeBundle.putInt("action", 0);
                    } else {
                        removeBundle.putInt("action", 1);
                    }

                }

                removeMessage.setData(removeBundle);
                HomescreenUploadActivity.this.removeBackupHandler.sendMessage(removeMessage);

            } catch (Exception e) {

                removeBundle.putInt("action", 1);
                removeMessage.setData(removeBundle);
                HomescreenUploadActivity.this.removeBackupHandler.sendMessage(removeMessage);

                new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "runnable_removehomescreenlauncherbackup", e.getMessage(), 1, false, HomescreenUploadActivity.this.lifecycleState);

            }

        }

    };

    /**
     * Reached only after a failed save. It dismisses progress, clears the cache files, and logs
     * the save failure. A second, lower-level log is written when the move also failed.
     */
    private final Handler removeBackupHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle removeData = msg.getData();
                int removeAction = removeData.getInt("action");

                HomescreenUploadActivity.this.progressIndicator.dismiss();
                HomescreenUploadActivity.this.deleteCacheFiles();

                new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "handler_removehomescreenlauncherbackup", HomescreenUploadActivity.this.getResources().getString(R.string.handler_error), 2, true, HomescreenUploadActivity.this.lifecycleState);

                if (removeAction == 1) {
                    new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "handler_removehomescreenlauncherbackup", HomescreenUploadActivity.this.getResources().getString(R.string.handler_error), 1, false, HomescreenUploadActivity.this.lifecycleState);
                }

            } catch (Exception e) {

                new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "handler_removehomescreenlauncherbackup", e.getMessage(), 1, false, HomescreenUploadActivity.this.lifecycleState);

            }

            super.handleMessage(msg);

        }

    };

    /**
     * Moves the uploaded backup from the user folder to the homescreen trash path. It returns true
     * whenever no exception is thrown, including when there is no folder or file name.
     */
    private boolean runRemoveHomescreenLauncherBackup() {

        try {

            if (this.userFolder != null && !this.userFolder.isEmpty()) {

                if (this.launcherBackupFileName != null && !this.launcherBackupFileName.isEmpty()) {

                    String fileFrom = "/homescreen/" + this.userFolder + this.launcherBackupFileName;
                    String fileTo = "/homescreen/trash/" + this.launcherBackupFileName;
                    this.serverConnector.moveFile(fileFrom, fileTo);

                }

            }

            return true;

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "run_removehomescreenlauncherbackup", e.getMessage(), 1, false, this.lifecycleState);

            return false;

        }

    }

    /**
     * Shows progress and runs uploadRunnable on a fresh worker, stopping any earlier upload first.
     */
    private void uploadHomescreen() {

        try {

            if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {
                this.progressIndicator.show();
            }

            ThreadHelper.stopThread(this, this.uploadThread, this.uploadHandler, null);
            this.uploadThread = new Thread(this.uploadRunnable);
            this.uploadThread.start();

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "upload_homescreen", e.getMessage(), 2, true, this.lifecycleState);

        }

    }

    /**
     * Unlike the save, the upload is tried only once, because a failed attempt may already have
     * created files or rows that the rollback must clean up. Exactly one message reaches
     * uploadHandler.
     */
    private final Runnable uploadRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle uploadBundle = new Bundle();
            Message uploadMessage = Message.obtain();

            try {

                if (HomescreenUploadActivity.this.runUploadHomescreen()) {
                    uploadBundle.putInt("action", 0);
                } else {
                    uploadBundle.putInt("action", 1);
                }

                uploadMessage.setData(uploadBundle);
                HomescreenUploadActivity.this.uploadHandler.sendMessage(uploadMessage);

            } catch (Exception e) {

                uploadBundle.putInt("action", 1);
                uploadMessage.setData(uploadBundle);
                HomescreenUploadActivity.this.uploadHandler.sendMessage(uploadMessage);

                new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "runnable_uploadhomescreen", e.getMessage(), 2, false, HomescreenUploadActivity.this.lifecycleState);

            }

        }

    };

    /**
     * Handles the upload result on the main thread. Success updates the ad counters and leaves or
     * explains moderation. Failure explains the cause, logs, or starts the rollback.
     */
    private final Handler uploadHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle uploadData = msg.getData();
                int uploadAction = uploadData.getInt("action");

                switch (uploadAction) {
                    case 0: {

                        HomescreenUploadActivity.this.progressIndicator.dismiss();

                        // For non-premium users, each successful upload re-enables the next prompt
                        // and counts toward the next ad.
                        if (!HomescreenUploadActivity.this.purchaseManager.isPremium()) {

                            HomescreenUploadActivity.this.interstitialAd.setSkipNext(false);
                            HomescreenUploadActivity.this.uploadCounter.addUploadCount();

                        }

                        // Approved cards are live at once, so the screen just leaves. Others need
                        // moderation, which the dialog explains before leaving.
                        if (HomescreenUploadActivity.this.homescreenManager.isValid(HomescreenUploadActivity.this.newHomescreen) && HomescreenUploadActivity.this.newHomescreen.isApproved()) {

                            if (BinaryUtility.isZeroOrOne(HomescreenUploadActivity.this.lifecycleState)) {
                                Toast.makeText(HomescreenUploadActivity.this, HomescreenUploadActivity.this.getResources().getString(R.string.uploaded), Toast.LENGTH_SHORT).show();
                            }

                            FinishUtility.finishToHome(HomescreenUploadActivity.this);

                        } else {

                            HomescreenUploadActivity.this.showHomescreenToBeApprovedDialog();

                        }

                        break;

                    }
                    case 1: {

                        // Same priority as the save handler: unknown nickname first, then quota.
                        if (HomescreenUploadActivity.this.mentionManager.hasNotFoundNickname()) {

                            HomescreenUploadActivity.this.progressIndicator.dismiss();

                            HomescreenUploadActivity.this.mentionManager.showNotFoundToast(HomescreenUploadActivity.this.homescreenTextInput, HomescreenUploadActivity.this.lifecycleState);

                        } else if (HomescreenUploadActivity.this.uploadQuota.isTraceUploadLimited()) {

                            HomescreenUploadActivity.this.progressIndicator.dismiss();

                            HomescreenUploadActivity.this.showTraceUploadErrorDialog();

                        } else if (!HomescreenUploadActivity.this.homescreenManager.isValid(HomescreenUploadActivity.this.newHomescreen) && !HomescreenUploadActivity.this.wallpaperManager.isValidWallpaper(HomescreenUploadActivity.this.newWallpaper) && (HomescreenUploadActivity.this.userFolder == null || HomescreenUploadActivity.this.userFolder.isEmpty() || ((HomescreenUploadActivity.this.homescreenFileName == null || HomescreenUploadActivity.this.homescreenFileName.isEmpty()) && (HomescreenUploadActivity.this.launcherBackupFileName == null || HomescreenUploadActivity.this.launcherBackupFileName.isEmpty()) && (HomescreenUploadActivity.this.wallpaperFileName == null || HomescreenUploadActivity.this.wallpaperFileName.isEmpty()) && (HomescreenUploadActivity.this.wallpaperThumbFileName == null || HomescreenUploadActivity.this.wallpaperThumbFileName.isEmpty())))) {

                            // Nothing was created (no new cards, and no folder or no file names),
                            // so there is nothing to roll back and only the error is logged.
                            HomescreenUploadActivity.this.progressIndicator.dismiss();

                            new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "handler_uploadhomescreen", HomescreenUploadActivity.this.getResources().getString(R.string.handler_error), 2, true, HomescreenUploadActivity.this.lifecycleState);

                        } else {

                            // roll back whatever was already uploaded or inserted
                            ThreadHelper.stopThread(HomescreenUploadActivity.this, HomescreenUploadActivity.this.removeThread, HomescreenUploadActivity.this.removeHandler, null);
                            // The progress dialog stays up until removeHandler runs.
                            HomescreenUploadActivity.this.removeThread = new Thread(HomescreenUploadActivity.this.removeRunnable);
                            HomescreenUploadActivity.this.removeThread.start();

                        }

                        break;

                    }
                    default:
                }

            } catch (Exception e) {

                new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "handler_uploadhomescreen", e.getMessage(), 2, true, HomescreenUploadActivity.this.lifecycleState);

            }

            super.handleMessage(msg);

        }

    };

    /**
     * Publishes a new homescreen. It resolves mentions and reserves an id, then uploads an
     * optional wallpaper picture and its thumbnail and inserts the wallpaper row. Next it uploads
     * the template and an optional backup and inserts the homescreen row. Each created file name
     * and card is kept in a field as it is made, so the rollback knows what to undo. It returns
     * true only when the homescreen insert succeeds.
     */
    private boolean runUploadHomescreen () {

        try {

            OutputStream fileOutputStream;
            Cursor fileCursor;
            FileOutputStream fileOutputStream2;
            InputStream inputStream;
            int read;
            RequestBuilder wallpaperUploadRequestBuilder;
            String wallpaperUploadJson;
            RequestBuilder homescreenUploadRequestBuilder;
            String homescreenUploadJson;
            String fileName;
            String fileName2;
            int insertId;
            String date;
            String wallpaperId;
            String wallpaperPublisher;
            String wallpaperUrl;
            int width;
            int height;

            // Clears every trace of a previous attempt, so stale names or cards cannot be rolled
            // back by mistake.
            this.mentionManager.reset();
            this.newHomescreen = null;
            this.deleteCacheFiles();
            this.homescreenFileName = "";
            this.launcherBackupFileName = "";
            this.userFolder = "";

            this.newWallpaper = null;
            this.wallpaperFileName = "";
            this.wallpaperThumbFileName = "";

            // Needs a template and an available upload quota. Otherwise it returns false before
            // any network call.
            if (this.templateBitmap != null && this.uploadQuota.canUploadTrace()) {

                // Both texts' mentions are resolved before anything is uploaded. An unknown
                // nickname in either stops the upload, which the handler then reports.
                ArrayList<String> wallpaperMentions = this.tagParser.get_listmentions(this.wallpaperTagsHelper);
                String wallpaperMentionIds = this.mentionManager.getMentions(wallpaperMentions);

                if (!this.mentionManager.hasNotFoundNickname()) {

                    ArrayList<String> homescreenMentions = this.tagParser.get_listmentions(this.homescreenTagsHelper);
                    String homescreenMentionIds = this.mentionManager.getMentions(homescreenMentions);

                    if (!this.mentionManager.hasNotFoundNickname()) {

                        // One id from the server numbers this upload. The homescreen uses insertId
                        // and a new wallpaper uses insertId + 1. For example, 500 gives homescreen
                        // "<type prefix>500" and wallpaper "<type prefix>501", with the prefixes
                        // from resources.
                        insertId = InsertIdHelper.getInsertId(this);

                        if (InsertIdHelper.isValidId(insertId)) {

                            // Every uploaded file goes under this folder. Without it nothing is
                            // uploaded and the method returns false.
                            this.userFolder = UploadFolder.getUploadFolder(HomescreenUploadActivity.this);

                            if (this.userFolder != null && !this.userFolder.isEmpty()) {

                                User signInUser = this.profileManager.getSignInUser();
                                // The date is stored as year-month-day for both cards.
                                date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));

                                wallpaperId = "";
                                wallpaperUrl = "";
                                wallpaperPublisher = "";

                                if (this.wallpaperBitmap != null) {

                                    this.newWallpaper = new Wallpaper(HomescreenUploadActivity.this);

                                    // The id prefix marks whether the wallpaper is published
                                    // directly or awaits approval. Later the local cache entry is
                                    // created only for the first kind.
                                    if (this.sessionManager.isSignedIn() && this.sessionManager.isElevated()) {
                                        fileName = HomescreenUploadActivity.this.getResources().getString(R.string.wallpapertype_user);
                                    } else {
                                        fileName = HomescreenUploadActivity.this.getResources().getString(R.string.wallpapertype_tobeapproved);
                                    }

                                    this.newWallpaper.setId(fileName + (insertId + 1));
                                    this.newWallpaper.setCreator(signInUser.getUserId());
                                    this.newWallpaper.setTags(this.tagParser.get_tags(this.wallpaperTagsHelper));
                                    this.newWallpaper.setDate(date);

                                    // Resolution string such as "1440x3040", taken from the
                                    // bitmap's pixel size.
                                    fileName = this.wallpaperBitmap.getWidth() + "x" + this.wallpaperBitmap.getHeight();
                                    this.newWallpaper.setResolution(fileName);
                                    this.newWallpaper.setTitle(this.wallpaperTitleInput.getText().toString().trim());
                                    this.newWallpaper.setColorPalette(this.wallpaperColorPalette);
                                    this.newWallpaper.setText(this.wallpaperTextInput.getText().toString().trim());

                                    this.wallpaperFileName = this.newWallpaper.getId() + ".jpg";
                                    this.wallpaperThumbFileName = this.newWallpaper.getId() + "_thumb.jpg";

                                    File cacheFolder = new File(this.cacheFolderPath);
                                    if (!cacheFolder.exists()) {
                                        cacheFolder.mkdirs();
                                    }

                                    File cacheFile = new File(this.cacheFolderPath + this.wallpaperFileName);
                                    if (cacheFile.exists()) {
                                        cacheFile.delete();
                                    }

                                    boolean cacheCreated = cacheFile.createNewFile();

                                    if (cacheCreated) {

                                        fileOutputStream = Files.newOutputStream(cacheFile.toPath());
                                        // The full wallpaper is saved at quality 100. Its size
                                        // label is then measured from this compressed file.
                                        this.wallpaperBitmap.compress(wallpaperFormat, 100, fileOutputStream);
                                        fileOutputStream.flush();
                                        fileOutputStream.close();

                                        fileName = this.getFileSizeText(cacheFile);
                                        this.newWallpaper.setSize(fileName);

                                        // Worked examples of the cap: a 2160x3840 picture gets
                                        // scale 66.67, height (int)(3840 * 66.67 / 100) = 2560 and
                                        // width 1440. A 3840x2160 picture becomes 2560x1440. A
                                        // 1080x1920 picture keeps its size.
                                        width = this.wallpaperBitmap.getWidth();
                                        height = this.wallpaperBitmap.getHeight();

                                        // the thumbnail's shorter side is capped at 1440px
                                        if (width <= height) {

                                            if (width > 1440) {

                                                double scale = 1440 * 100.0 / this.wallpaperBitmap.getWidth();
                                                height = (int) (this.wallpaperBitmap.getHeight() * scale / 100.0);
                                                width = 1440;

                                            }

                                        } else if (height > 1440) {

                                            double scale = 1440 * 100.0 / this.wallpaperBitmap.getHeight();
                                            width = (int) (this.wallpaperBitmap.getWidth() * scale / 100.0);
                                            height = 1440;

                                        }

                                        Bitmap thumbWallpaper = Bitmap.createScaledBitmap(this.wallpaperBitmap, width, height, true);

                                        cacheFile = new File(this.cacheFolderPath + this.wallpaperThumbFileName);
                                        if (cacheFile.exists()) {
                                            cacheFile.delete();
                                        }
                                        cacheCreated = cacheFile.createNewFile();

                                        if (cacheCreated) {

                                            fileOutputStream = Files.newOutputStream(cacheFile.toPath());
                                            // The thumbnail uses quality 75, lower than the full
                                            // file.
                                            thumbWallpaper.compress(thumbnailFormat, 75, fileOutputStream);
                                            fileOutputStream.flush();
                                            fileOutputStream.close();

                                            // Both files must upload before the wallpaper row is
                                            // inserted. If either fails, no row is requested and
                                            // wallpaperId stays empty.
                                            if (this.serverConnector.uploadFile("wallpaper/" + this.userFolder + this.wallpaperFileName, this.cacheFolderPath + this.wallpaperFileName) && this.serverConnector.uploadFile("wallpaper/" + this.userFolder + this.wallpaperThumbFileName, this.cacheFolderPath + this.wallpaperThumbFileName)) {

                                                this.newWallpaper.setUrl(this.getResources().getString(R.string.serverurl_httpwallpaper) + this.userFolder + this.wallpaperFileName);
                                                this.newWallpaper.setThumb(this.getResources().getString(R.string.serverurl_httpwallpaper) + this.userFolder + this.wallpaperThumbFileName);

                                                wallpaperUploadRequestBuilder = new RequestBuilder(this);
                                                wallpaperUploadRequestBuilder.addParam(new RequestParam(this.getResources().getString(R.string.httpbody_request), "wallpaper/insert_wallpaper"));
                                                wallpaperUploadRequestBuilder.addParam(new RequestParam("wallpaper", this.newWallpaper.getId()));
                                                wallpaperUploadRequestBuilder.addParam(new RequestParam("url", this.newWallpaper.getUrl()));
                                                wallpaperUploadRequestBuilder.addParam(new RequestParam("thumb", this.newWallpaper.getThumb()));
                                                wallpaperUploadRequestBuilder.addParam(new RequestParam("tags", this.newWallpaper.getTags()));
                                                wallpaperUploadRequestBuilder.addParam(new RequestParam("resolution", this.newWallpaper.getResolution()));
                                                wallpaperUploadRequestBuilder.addParam(new RequestParam("title", this.newWallpaper.getTitle()));
                                                wallpaperUploadRequestBuilder.addParam(new RequestParam("size", this.newWallpaper.getSize()));
                                                wallpaperUploadRequestBuilder.addParam(new RequestParam("colorpalette", String.valueOf(this.newWallpaper.getColorPalette())));
                                                wallpaperUploadRequestBuilder.addParam(new RequestParam("text", this.newWallpaper.getText()));
                                                wallpaperUploadRequestBuilder.addParam(new RequestParam("mentions", wallpaperMentionIds));

                                                wallpaperUploadJson = this.serverConnector.executeRequest(wallpaperUploadRequestBuilder.build(), true);

                                                // Only a successful insert sets wallpaperId. On
                                                // failure it stays empty, and with the link also
                                                // empty no homescreen is built below, so the upload
                                                // fails and the rollback moves the wallpaper files
                                                // to trash.
                                                if (wallpaperUploadJson != null && !wallpaperUploadJson.isEmpty() && this.serverConnector.isSuccessResponse(wallpaperUploadJson)) {

                                                    wallpaperId = this.newWallpaper.getId();
                                                    wallpaperPublisher = this.newWallpaper.getUser();

                                                }

                                            }

                                        }

                                    }

                                } else if (!this.wallpaperManager.isValidWallpaper(this.selectedWallpaper)) {

                                    // No uploaded or browsed wallpaper means the validated link is
                                    // the wallpaper source.
                                    wallpaperUrl = this.wallpaperUrlInput.getText().toString().trim();

                                } else {

                                    // A browsed wallpaper is referenced by id, and its publisher
                                    // is sent alongside.
                                    wallpaperId = this.selectedWallpaper.getId();
                                    wallpaperPublisher = this.selectedWallpaper.getUser();

                                }

                                // A homescreen is built only when some wallpaper reference exists,
                                // which can fail only when the wallpaper insert above did not
                                // succeed.
                                if (!wallpaperId.isEmpty() || !wallpaperUrl.isEmpty()) {

                                    this.newHomescreen = new HomescreenCard2(HomescreenUploadActivity.this);

                                    // Elevated sessions publish the homescreen directly. Other
                                    // sessions get the prefix for cards awaiting approval, which
                                    // isApproved later reflects.
                                    if (this.sessionManager.isElevated()) {
                                        fileName2 = HomescreenUploadActivity.this.getResources().getString(R.string.homescreentype_approved);
                                    } else {
                                        fileName2 = HomescreenUploadActivity.this.getResources().getString(R.string.homescreentype_tobeapproved);
                                    }

                                    this.newHomescreen.setId(fileName2 + insertId);
                                    this.newHomescreen.setUser(signInUser.getUserId());
                                    this.newHomescreen.setDate(date);

                                    this.newHomescreen.setLauncherName(this.launcherNameInput.getText().toString().trim());
                                    this.newHomescreen.setLauncherUrl(this.launcherUrlInput.getText().toString().trim());

                                    this.newHomescreen.setWidgetName(this.widgetNameInput.getText().toString().trim());
                                    this.newHomescreen.setWidgetUrl(this.widgetUrlInput.getText().toString().trim());

                                    this.newHomescreen.setIconName(this.iconNameInput.getText().toString().trim());
                                    this.newHomescreen.setIconUrl(this.iconUrlInput.getText().toString().trim());

                                    this.newHomescreen.setWallpaperId(wallpaperId);
                                    this.newHomescreen.setWallpaperUrl(wallpaperUrl);

                                    // The template color is sent as computed so far; it is 0 if
                                    // the palette callback has not run.
                                    this.newHomescreen.setColorPalette(this.homescreenColorPalette);

                                    this.newHomescreen.setTags(this.tagParser.get_tags(this.homescreenTagsHelper));
                                    this.newHomescreen.setText(this.homescreenTextInput.getText().toString().trim());

                                    this.homescreenFileName = this.newHomescreen.getId() + ".jpg";

                                    File cacheFolder = new File(this.cacheFolderPath);
                                    if (!cacheFolder.exists()) {
                                        cacheFolder.mkdirs();
                                    }

                                    File cacheFile = new File(this.cacheFolderPath + this.homescreenFileName);
                                    if (cacheFile.exists()) {
                                        cacheFile.delete();
                                    }

                                    boolean cacheCreated = cacheFile.createNewFile();

                                    if (cacheCreated) {

                                        fileOutputStream = Files.newOutputStream(cacheFile.toPath());
                                        // The template is saved at full quality and uploaded
                                        // before the backup, because the homescreen row needs its
                                        // URL.
                                        this.templateBitmap.compress(templateFormat, 100, fileOutputStream);
                                        fileOutputStream.flush();
                                        fileOutputStream.close();

                                        boolean uploaded = this.serverConnector.uploadFile("homescreen/" + this.userFolder + this.homescreenFileName, this.cacheFolderPath + this.homescreenFileName);

                                        if (uploaded) {

                                            this.newHomescreen.setUrl(this.getResources().getString(R.string.serverurl_httphomescreen) + this.userFolder + this.homescreenFileName);

                                            // The backup follows the same naming and copying steps
                                            // as in runSaveHomescreen, keyed by the new card id.
                                            if (this.launcherBackupUri != null) {

                                                fileName2 = "";
                                                fileCursor = null;

                                                try {

                                                    if (this.launcherBackupUri.getScheme() != null && this.launcherBackupUri.getScheme().equals("content")) {

                                                        fileCursor = HomescreenUploadActivity.this.getContentResolver().query(this.launcherBackupUri, null, null, null, null);

                                                        if (fileCursor != null && fileCursor.moveToFirst()) {

                                                            read = fileCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

                                                            if (read >= 0) {
                                                                fileName2 = fileCursor.getString(read);
                                                            }

                                                        }

                                                    }

                                                } catch (Exception ignored) {

                                                    fileName2 = "";

                                                }

                                                if (fileCursor != null) {
                                                    fileCursor.close();
                                                }

                                                if (fileName2 != null && !fileName2.isEmpty() && fileName2.lastIndexOf(".") >= 0) {
                                                    fileName = fileName2.substring(fileName2.lastIndexOf("."));
                                                } else {
                                                    fileName = "";
                                                }

                                                this.launcherBackupFileName = this.newHomescreen.getId() + "_" + System.currentTimeMillis() + " (Launcher Backup)" + fileName;

                                                cacheFile = new File(this.cacheFolderPath + this.launcherBackupFileName);
                                                if (cacheFile.exists()) {
                                                    cacheFile.delete();
                                                }

                                                cacheCreated = cacheFile.createNewFile();

                                                if (cacheCreated) {

                                                    fileOutputStream2 = new FileOutputStream(cacheFile);
                                                    inputStream = this.getContentResolver().openInputStream(this.launcherBackupUri);
                                                    byte[] buffer = new byte[1024];

                                                    if (inputStream != null) {

                                                        while ((read = inputStream.read(buffer)) != -1) {
                                                            fileOutputStream2.write(buffer, 0, read);
                                                        }

                                                        inputStream.close();

                                                        uploaded = this.serverConnector.uploadFile("homescreen/" + this.userFolder + this.launcherBackupFileName, this.cacheFolderPath + this.launcherBackupFileName);

                                                        if (uploaded) {
                                                            this.newHomescreen.setLauncherBackup(this.getResources().getString(R.string.serverurl_httphomescreen) + this.userFolder + this.launcherBackupFileName);
                                                        }

                                                    }

                                                    fileOutputStream2.flush();
                                                    fileOutputStream2.close();

                                                }

                                            }

                                            // The row is inserted when no backup was picked, or
                                            // when the picked backup uploaded. A failed backup
                                            // upload leaves the card unsent, so the handler rolls
                                            // back the template file.
                                            if (this.launcherBackupUri == null || (this.newHomescreen.getLauncherBackup() != null && !this.newHomescreen.getLauncherBackup().isEmpty())) {

                                                homescreenUploadRequestBuilder = new RequestBuilder(this);
                                                homescreenUploadRequestBuilder.addParam(new RequestParam(this.getResources().getString(R.string.httpbody_request), "homescreen/insert_homescreen"));
                                                homescreenUploadRequestBuilder.addParam(new RequestParam("homescreen", this.newHomescreen.getId()));
                                                homescreenUploadRequestBuilder.addParam(new RequestParam("url", this.newHomescreen.getUrl()));

                                                homescreenUploadRequestBuilder.addParam(new RequestParam("launchername", this.newHomescreen.getLauncherName()));
                                                homescreenUploadRequestBuilder.addParam(new RequestParam("launcherurl", this.newHomescreen.getLauncherUrl()));

                                                homescreenUploadRequestBuilder.addParam(new RequestParam("widgetname", this.newHomescreen.getWidgetName()));
                                                homescreenUploadRequestBuilder.addParam(new RequestParam("widgeturl", this.newHomescreen.getWidgetUrl()));

                                                homescreenUploadRequestBuilder.addParam(new RequestParam("iconname", this.newHomescreen.getIconName()));
                                                homescreenUploadRequestBuilder.addParam(new RequestParam("iconurl", this.newHomescreen.getIconUrl()));

                                                homescreenUploadRequestBuilder.addParam(new RequestParam("wallpaperid", this.newHomescreen.getWallpaperId()));
                                                homescreenUploadRequestBuilder.addParam(new RequestParam("wallpaperurl", this.newHomescreen.getWallpaperUrl()));

                                                homescreenUploadRequestBuilder.addParam(new RequestParam("launcherbackup", this.newHomescreen.getLauncherBackup()));

                                                homescreenUploadRequestBuilder.addParam(new RequestParam("colorpalette", String.valueOf(this.newHomescreen.getColorPalette())));

                                                homescreenUploadRequestBuilder.addParam(new RequestParam("tags", this.newHomescreen.getTags()));
                                                homescreenUploadRequestBuilder.addParam(new RequestParam("text", this.newHomescreen.getText()));
                                                homescreenUploadRequestBuilder.addParam(new RequestParam("mentions", homescreenMentionIds));

                                                homescreenUploadRequestBuilder.addParam(new RequestParam("wallpaperuser", wallpaperPublisher));

                                                homescreenUploadJson = this.serverConnector.executeRequest(homescreenUploadRequestBuilder.build(), true);

                                                if (homescreenUploadJson != null && !homescreenUploadJson.isEmpty() && this.serverConnector.isSuccessResponse(homescreenUploadJson)) {

                                                    // Only wallpapers published directly get a local
                                                    // cache entry, linked to the new homescreen.
                                                    if (this.wallpaperManager.isValidWallpaper(this.newWallpaper) && this.newWallpaper.getId().startsWith(getResources().getString(R.string.wallpapertype_user))) {

                                                        WallpaperCardCache wallpaperCacheCard = new WallpaperCardCache(this, this.newWallpaper.getId(), this.sessionManager);
                                                        wallpaperCacheCard.createCache(this.newWallpaper, this.newHomescreen);

                                                    }

                                                    // Unapproved cards are not cached locally, since
                                                    // they are not shown until moderated.
                                                    if (this.newHomescreen.isApproved()) {

                                                        HomescreenCardCache homescreenCacheCard = new HomescreenCardCache(this, this.newHomescreen.getId(), this.sessionManager);
                                                        homescreenCacheCard.createCache(this.newHomescreen);

                                                    }

                                                    // The quota is counted only after the row insert
                                                    // succeeds.
                                                    this.uploadQuota.addTraceUpload();
                                                    return true;

                                                }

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

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "run_uploadhomescreen", e.getMessage(), 2, false, this.lifecycleState);

        }

        return false;

    }

    /**
     * Rolls back a failed upload, retrying once after the resource delay, and always reports to
     * removeHandler.
     */
    private final Runnable removeRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle removeBundle = new Bundle();
            Message removeMessage = Message.obtain();

            try {

                if (HomescreenUploadActivity.this.runRemoveHomescreen()) {
                    removeBundle.putInt("action", 0);
                } else {

                    Thread.sleep(HomescreenUploadActivity.this.getResources().getInteger(R.integer.serverurl_sleep));

                    if (HomescreenUploadActivity.this.runRemoveHomescreen()) {
                        removeBundle.putInt("action", 0);
                    } else {
                        removeBundle.putInt("action", 1);
                    }

                }

                removeMessage.setData(removeBundle);
                HomescreenUploadActivity.this.removeHandler.sendMessage(removeMessage);

            } catch (Exception e) {

                removeBundle.putInt("action", 1);
                removeMessage.setData(removeBundle);
                HomescreenUploadActivity.this.removeHandler.sendMessage(removeMessage);

                new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "runnable_removehomescreen", e.getMessage(), 1, false, HomescreenUploadActivity.this.lifecycleState);

            }

        }

    };

    /**
     * Reached only after a failed upload. It dismisses progress, clears the cache files, and logs
     * the upload failure. A second, lower-level log is written when the rollback also failed.
     */
    private final Handler removeHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle removeData = msg.getData();
                int removeAction = removeData.getInt("action");

                HomescreenUploadActivity.this.progressIndicator.dismiss();
                HomescreenUploadActivity.this.deleteCacheFiles();

                new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "handler_removehomescreen", HomescreenUploadActivity.this.getResources().getString(R.string.handler_error), 2, true, HomescreenUploadActivity.this.lifecycleState);

                if (removeAction == 1) {
                    new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "handler_removehomescreen", HomescreenUploadActivity.this.getResources().getString(R.string.handler_error), 1, false, HomescreenUploadActivity.this.lifecycleState);
                }

            } catch (Exception e) {

                new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "handler_removehomescreen", e.getMessage(), 1, false, HomescreenUploadActivity.this.lifecycleState);

            }

            super.handleMessage(msg);

        }

    };

    /**
     * Moves every uploaded file of the failed attempt to the matching trash path, then asks the
     * server to drop any inserted homescreen and wallpaper rows. If the wallpaper request gets an
     * answer, its success is returned. Otherwise the homescreen result is returned.
     */
    private boolean runRemoveHomescreen() {

        try {

            boolean removed;

            // File moves depend only on the folder and names set during the attempt. Their results
            // are not part of the return value.
            if (this.userFolder != null && !this.userFolder.isEmpty()) {

                if (this.homescreenFileName != null && !this.homescreenFileName.isEmpty()) {

                    String fileFrom = "/homescreen/" + this.userFolder + this.homescreenFileName;
                    String fileTo = "/homescreen/trash/" + this.homescreenFileName;
                    this.serverConnector.moveFile(fileFrom, fileTo);

                }

                if (this.launcherBackupFileName != null && !this.launcherBackupFileName.isEmpty()) {

                    String fileFrom = "/homescreen/" + this.userFolder + this.launcherBackupFileName;
                    String fileTo = "/homescreen/trash/" + this.launcherBackupFileName;
                    this.serverConnector.moveFile(fileFrom, fileTo);

                }

                if (this.wallpaperFileName != null && !this.wallpaperFileName.isEmpty()) {

                    String fileFrom = "/wallpaper/" + this.userFolder + this.wallpaperFileName;
                    String fileTo = "/wallpaper/trash/" + this.wallpaperFileName;
                    this.serverConnector.moveFile(fileFrom, fileTo);

                }

                if (this.wallpaperThumbFileName != null && !this.wallpaperThumbFileName.isEmpty()) {

                    String fileFrom = "/wallpaper/" + this.userFolder + this.wallpaperThumbFileName;
                    String fileTo = "/wallpaper/trash/" + this.wallpaperThumbFileName;
                    this.serverConnector.moveFile(fileFrom, fileTo);

                }

            }

            if (this.homescreenManager.isValid(this.newHomescreen)) {

                RequestBuilder homescreenRemoveRequestBuilder = new RequestBuilder(this);
                homescreenRemoveRequestBuilder.addParam(new RequestParam(this.getResources().getString(R.string.httpbody_request), "homescreen/remove_inserthomescreen"));
                homescreenRemoveRequestBuilder.addParam(new RequestParam("homescreen", this.newHomescreen.getId()));
                homescreenRemoveRequestBuilder.addParam(new RequestParam("url", this.newHomescreen.getUrl()));
                homescreenRemoveRequestBuilder.addParam(new RequestParam("launcherbackup", this.newHomescreen.getLauncherBackup()));

                String homescreenRemoveJson = this.serverConnector.executeRequest(homescreenRemoveRequestBuilder.build(), true);

                // An empty or missing answer is treated as removed. Only an explicit non-success
                // answer counts as failure.
                if (homescreenRemoveJson != null && !homescreenRemoveJson.isEmpty()) {
                    removed = this.serverConnector.isSuccessResponse(homescreenRemoveJson);
                } else {
                    removed = true;
                }

            } else {
                removed = true;
            }

            if (this.wallpaperManager.isValidWallpaper(this.newWallpaper)) {

                RequestBuilder wallpaperRemoveRequestBuilder = new RequestBuilder(this);
                wallpaperRemoveRequestBuilder.addParam(new RequestParam(this.getResources().getString(R.string.httpbody_request), "wallpaper/remove_insertwallpaper"));
                wallpaperRemoveRequestBuilder.addParam(new RequestParam("wallpaper", this.newWallpaper.getId()));
                wallpaperRemoveRequestBuilder.addParam(new RequestParam("url", this.newWallpaper.getUrl()));
                wallpaperRemoveRequestBuilder.addParam(new RequestParam("thumb", this.newWallpaper.getThumb()));

                String wallpaperRemoveJson = this.serverConnector.executeRequest(wallpaperRemoveRequestBuilder.build(), true);

                // A non-empty wallpaper answer decides the result directly, ahead of the
                // homescreen result held in removed.
                if (wallpaperRemoveJson != null && !wallpaperRemoveJson.isEmpty()) {
                    return this.serverConnector.isSuccessResponse(wallpaperRemoveJson);
                }

            }

            return removed;

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "run_removehomescreen", e.getMessage(), 1, false, this.lifecycleState);

            return false;

        }

    }

    /**
     * Runs on every resume but acts only after the wallpaper browser was opened (pickerMode 3). A
     * valid browsed id replaces any uploaded picture, loads the preview, and hides and clears the
     * link, title and text fields.
     */
    private void initializeSelectedWallpaperView () {

        try {

            if (this.pickerMode == 3) {

                Wallpaper browsedWallpaper = new Wallpaper(this);
                // Only the id is stored by the browser. The remaining details come from the local
                // card cache below.
                browsedWallpaper.setId(this.browseWallpaperStore.getWallpaperId());

                if (this.wallpaperManager.isValidWallpaper(browsedWallpaper)) {

                    this.selectedWallpaper = this.initializeCacheHomescreenWallpaper(browsedWallpaper);

                    if (this.wallpaperManager.isValidWallpaper(this.selectedWallpaper)) {

                        this.wallpaperBitmap = null;
                        this.wallpaperColorPalette = 0;

                        if (this.selectedWallpaper.getThumb() != null && !this.selectedWallpaper.getThumb().isEmpty()) {

                            Glide.with(this).load(this.selectedWallpaper.getThumb()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(R.drawable.preview_wallpaper).listener(new RequestListener<Drawable>() {

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                    try {

                                        HomescreenUploadActivity.this.wallpaperPreview.setImageResource(R.drawable.preview_wallpaper);

                                    } catch (Exception error) {

                                        new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onLoadFailed", error.getMessage(), 0, false, HomescreenUploadActivity.this.lifecycleState);

                                    }

                                    return false;

                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }

                            }).into(HomescreenUploadActivity.this.wallpaperPreview);

                        }

                        this.wallpaperUrlInput.setVisibility(View.GONE);
                        this.wallpaperUrlInput.setText("");

                        this.wallpaperTitleInput.setVisibility(View.GONE);
                        this.wallpaperTitleInput.setText("");

                        this.wallpaperTextInput.setVisibility(View.GONE);
                        this.wallpaperTextInput.setText("");

                    }

                }

                // Reset whether or not a wallpaper was chosen, so later resumes do not read the
                // store again.
                this.pickerMode = 0;

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "check_browsewallpaper", e.getMessage(), 0, true, this.lifecycleState);

        }

    }

    /**
     * Offered once a wallpaper is chosen. Change reopens the same source the user pressed (browser
     * or picker); reset clears every wallpaper choice and brings back the link field.
     */
    private void showChangeResetWallpaperDialog() {

        try {

            if (BinaryUtility.isZeroOrOne(this.lifecycleState)) {

                AlertDialog.Builder builder;

                if (this.themeManager.isDarkMode()) {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(this.getResources().getString(R.string.wallpaper));
                builder.setMessage(this.getResources().getString(R.string.uploadhomescreen_changeresetwallpaper));
                builder.setPositiveButton(this.getResources().getString(R.string.change), (dialog, whichButton) -> {

                    try {

                        // pickerMode was set by the button that opened this dialog, so change
                        // reopens the same source.
                        if (HomescreenUploadActivity.this.pickerMode == 3) {

                            Intent browseIntent = new Intent(HomescreenUploadActivity.this, BrowseWallpaperActivity.class);
                            HomescreenUploadActivity.this.startActivity(browseIntent);

                        } else if (HomescreenUploadActivity.this.pickerMode == 4) {

                            HomescreenUploadActivity.this.openImagePicker();

                        }

                        dialog.dismiss();

                    } catch (Exception e) {

                        new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onClick", e.getMessage(), 2, true, HomescreenUploadActivity.this.lifecycleState);

                    }

                });
                builder.setNegativeButton(this.getResources().getString(R.string.reset), (dialog, whichButton) -> {

                    try {

                        // Reset clears the uploaded picture, its color and the browsed choice
                        // together. The link field reappears as the remaining source, and the
                        // upload-only fields are hidden and emptied.
                        HomescreenUploadActivity.this.wallpaperBitmap = null;
                        HomescreenUploadActivity.this.wallpaperColorPalette = 0;

                        HomescreenUploadActivity.this.browseWallpaperStore.reset();
                        HomescreenUploadActivity.this.selectedWallpaper = null;

                        HomescreenUploadActivity.this.wallpaperPreview.setImageResource(R.drawable.preview_background);

                        HomescreenUploadActivity.this.wallpaperUrlInput.setVisibility(View.VISIBLE);

                        HomescreenUploadActivity.this.wallpaperTitleInput.setVisibility(View.GONE);
                        HomescreenUploadActivity.this.wallpaperTitleInput.setText("");

                        HomescreenUploadActivity.this.wallpaperTextInput.setVisibility(View.GONE);
                        HomescreenUploadActivity.this.wallpaperTextInput.setText("");

                        dialog.dismiss();

                    } catch (Exception e) {

                        new ErrorLogger().logError(HomescreenUploadActivity.this, "HomescreenUploadActivity", "onClick", e.getMessage(), 2, true, HomescreenUploadActivity.this.lifecycleState);

                    }

                });

                builder.show();

            }

        } catch (Exception e) {

            new ErrorLogger().logError(this, "HomescreenUploadActivity", "show_changeresetwallpaperdialog", e.getMessage(), 0, true, this.lifecycleState);

        }

    }

    /**
     * Listener for the edit-mode template load. It keeps a reference to the activity and calls
     * back into it, so the postponed transition starts on both success and failure.
     */
    private static class TemplateRequestListener implements RequestListener<Drawable> {

        private final HomescreenUploadActivity activity;

        TemplateRequestListener (HomescreenUploadActivity activity) {

            this.activity = activity;

        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

            try {

                this.activity.initializeImageViewTemplateTransition();
                // On failure the placeholder is set by hand after the transition has been
                // scheduled.
                this.activity.templatePreview.setImageResource(R.drawable.preview_home);

            } catch (Exception error) {

                new ErrorLogger().logError(this.activity, "HomescreenUploadActivity", "onLoadFailed", error.getMessage(), 0, false, this.activity.lifecycleState);

            }

            // Returning false lets Glide complete its normal handling of the request.
            return false;

        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

            try {

                // Success only needs the transition. Glide sets the loaded image itself because
                // false is returned.
                this.activity.initializeImageViewTemplateTransition();

            } catch (Exception error) {

                new ErrorLogger().logError(this.activity, "HomescreenUploadActivity", "onResourceReady", error.getMessage(), 0, false, this.activity.lifecycleState);

            }

            return false;

        }

    }

}

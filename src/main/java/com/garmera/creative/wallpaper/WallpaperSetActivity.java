/*
 * Displays one wallpaper and applies it to the home screen, lock screen or both, putting a
 * rewarded ad in front for non-premium users when the counters require it. onCreate postpones the
 * enter transition, reads the wallpaper from the intent extras and starts a thread that downloads
 * the bitmap; loadHandler then calls initializeLayout on the main thread to show it and start the
 * transition. The set button's dialog stores destination and calls requestSetWallpaper, which
 * applies at once or after the ad callback. Applying runs on a second thread whose result reaches
 * setHandler, which finishes to home on success.
 */
package com.garmera.creative.wallpaper;

import ads.AdsManager;
import ads.InterstitialRewardedCounter;
import analytics.ScreenTracker;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import androidx.activity.OnBackPressedCallback;
import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.PaletteUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;
import androidx.palette.graphics.Palette;
import app.purchase.Premium;
import threads.RefreshThreadState;
import threads.ThreadHelper;
import app.item.Wallpaper;
import app.item.WallpaperCounter;
import app.item.WallpaperUtility;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.ortiz.touchview.TouchImageView;

/**
 * Two worker threads share fields with the main thread: the load thread writes wallpaperBitmap and
 * taskState, and the set thread reads destination and draws wallpaperImageView.
 */
public class WallpaperSetActivity  extends AppCompatActivity {

    private Premium premiumManager;
    private WallpaperUtility wallpaperLoader;
    private ProgressDialog loadingDialog;
    private AdsManager adManager;
    /**
     * Lifecycle marker: 0 after initialization, onStart and onResume, 1 after onPause and onStop,
     * 2 after onDestroy; it is passed to every ErrorLogger call and checked with
     * BinaryUtility.isZeroOrOne before dialogs, toasts and the loading dialog are shown.
     */
    private int activityState;
    /**
     * Ensures startPostponedEnterTransition runs once, whichever comes first: the image's first
     * pre-draw or the 5-second fallback.
     */
    private boolean transitionStarted;
    /**
     * Main-looper handler that holds the fallback transition; onDestroy removes its pending
     * callbacks and sets it to null.
     */
    private Handler delayHandler;
    private RelativeLayout rootLayout;
    private TouchImageView wallpaperImageView;
    private ProgressBar progressBar;
    private  TextView setWallpaperButton;
    private Wallpaper wallpaper;
    private InterstitialRewardedCounter interstitialAd;
    private WallpaperCounter creditManager;
    /**
     * Stays null until a download succeeds; whether it is null decides if the image and the set
     * button are shown.
     */
    private Bitmap wallpaperBitmap;
    private Thread loadThread;
    /**
     * Running flag for the load thread, set true at the start of loadRunnable and false at its
     * end; startWallpaperLoad checks it to avoid a second concurrent load.
     */
    private RefreshThreadState taskState;
    /**
     * Target chosen in the dialog: 1 home, 2 lock, 3 both; 0 when no radio button is checked,
     * which applyWallpaper treats like home.
     */
    private int destination;
    private Thread setThread;

    /**
     * Wires the fallback transition timer, back handling, the set button and the ad-completion
     * callback; called last in onCreate because it uses the handler, managers and views created in
     * initializeVariables.
     */
    private void initializeListeners() {


        try {

            // Fallback: start the postponed transition if the image has not been drawn yet
            delayHandler.postDelayed(() -> {

                // Runs 5000 ms after onCreate on the main looper; without it the transition would
                // stay postponed when no bitmap arrives, since the pre-draw listener is only added
                // once a bitmap exists.
                try {

                    if (!transitionStarted) {

                        startPostponedEnterTransition();

                        transitionStarted = true;
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperSetActivity.this, "WallpaperSetActivity", "run", e.getMessage(), 0, true, activityState);
                }
            }, 5000);

            // System back leaves through FinishUtility.finishToHome, the same exit the toolbar up
            // button and a successful apply use.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {

                        FinishUtility.finishToHome(WallpaperSetActivity.this);

                    } catch (Exception e) {
                        new ErrorLogger().logError(WallpaperSetActivity.this, "WallpaperSetActivity", "handleOnBackPressed", e.getMessage(), 2, true, activityState);
                    }
                }
            });

            // The button is only visible once a bitmap has loaded, so the dialog is only reachable
            // with an image to apply.
            setWallpaperButton.setOnClickListener(view -> {

                try {

                    showSetActionDialog();

                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperSetActivity.this, "WallpaperSetActivity", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            // Runs when the ad flow reports success: it sends the start trace, records the showing
            // in the interstitial counter, resets the credit counter that matches the wallpaper's
            // type, releases the ad and then applies using the destination already stored by the
            // dialog.
            adManager.setCallback(() -> {

                try {

                    adManager.sendTraceAdsStart();

                    interstitialAd.recordShow();

                    // For an invalid wallpaper the counter reset is skipped, but the apply below
                    // still runs.
                    if (wallpaperLoader.isValidWallpaper(wallpaper)) {

                        if (wallpaper.isOfficialType()) {

                            creditManager.resetOfficial();

                        } else {

                            creditManager.resetUser();
                        }
                    }

                    // The ad is released before applying; onResume later calls
                    // loadInterstitialRewarded, which fetches another one if the counters still
                    // require it.
                    adManager.destroyInterstitialRewarded();

                    startSetWallpaper();

                } catch (Exception e) {
                    new ErrorLogger().logError(WallpaperSetActivity.this, "WallpaperSetActivity", "success", e.getMessage(), 2, true, activityState);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperSetActivity", "initialize_click", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Shows the downloaded image and background color and sets the set button's visibility; called
     * from onCreate, when the bitmap is usually still null, and again from loadHandler after the
     * load thread finishes, so each step tolerates a repeated run.
     */
    private void initializeLayout() {
        
        try {
            
            if (wallpaperLoader.isValidWallpaper(wallpaper)) {

                // The stored palette color is applied first; a value of 0 means none was stored,
                // and the bitmap's own palette replaces it below.
                rootLayout.setBackgroundColor(wallpaper.getColorPalette());

                if (wallpaperBitmap != null) {

                    // The listener removes itself on the first pre-draw so it fires once, and
                    // starts the transition only after the image has been laid out, so the shared
                    // element animates into a drawn view.
                    wallpaperImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {

                            try {

                                wallpaperImageView.getViewTreeObserver().removeOnPreDrawListener(this);

                                if (!transitionStarted) {

                                    if (wallpaperLoader.isValidWallpaper(wallpaper)) {

                                        // The transition name is taken from the wallpaper id and
                                        // is set just before the transition starts.
                                        wallpaperImageView.setTransitionName(wallpaper.getId());
                                    }

                                    startPostponedEnterTransition();

                                    transitionStarted = true;
                                }

                            } catch (Exception e) {
                                new ErrorLogger().logError(WallpaperSetActivity.this, "WallpaperSetActivity", "onPreDraw", e.getMessage(), 0, true, activityState);
                            }

                            // Returning true lets the current frame proceed to draw.
                            return true;
                        }
                    });

                    // The listener is registered before the bitmap is set, so the draw that
                    // setImageBitmap triggers is the one it sees.
                    wallpaperImageView.setImageBitmap(wallpaperBitmap);
                    wallpaperImageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    if (wallpaper.getColorPalette() == 0) {

                        // Palette.generate with a listener works asynchronously and calls back on
                        // the main thread, replacing the 0 background with the palette's main
                        // color.
                        Palette.from(wallpaperBitmap).generate(palette -> {

                            try {

                                rootLayout.setBackgroundColor(PaletteUtility.getMainColor(WallpaperSetActivity.this, palette));

                            } catch (Exception e) {
                                new ErrorLogger().logError(WallpaperSetActivity.this, "WallpaperSetActivity", "onGenerated", e.getMessage(), 0, false, activityState);
                            }
                        });
                    }
                }
            }

            // Kept outside the validity check so that a failed load (bitmap still null) hides the
            // button.
            if (wallpaperBitmap != null) {

                setWallpaperButton.setVisibility(View.VISIBLE);

            } else {

                setWallpaperButton.setVisibility(View.GONE);
            }
            
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperSetActivity", "initialize_layout", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Decides whether applying needs an ad first. Premium users apply directly; otherwise an ad is
     * needed when the interstitial counter says so, or when the next skip is not set and the
     * credit counter for this wallpaper type says so. When no ad is needed it applies directly.
     */
    private void requestSetWallpaper() {

        try {
            
            if (premiumManager.isPremium()) {

                startSetWallpaper();

            } else if (interstitialAd.shouldShow() || (!interstitialAd.isSkipNext() && creditManager.shouldShow(wallpaper.isOfficialType()))) {

                // With a ready ad and a live activity a dialog offers cancel, watch or buy; only
                // watch can lead to applying, through the ad callback, while cancel and buy apply
                // nothing.
                if (adManager.isAdReady() && BinaryUtility.isZeroOrOne(activityState)) {

                    AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();
                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // If the inflater cannot be obtained nothing is shown and nothing is applied.
                    if (layoutInflater != null) {
                        View dialoglayout = layoutInflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                        Button cancelButton = dialoglayout.findViewById(R.id.buttoncancel_rewardedvideo);
                        Button watchButton = dialoglayout.findViewById(R.id.buttonwatch_rewardedvideo);
                        Button buyButton = dialoglayout.findViewById(R.id.buttonbuy_rewardedvideo);

                        cancelButton.setOnClickListener(view -> {

                            try {

                                alertDialog.dismiss();

                            } catch (Exception e) {
                                new ErrorLogger().logError(WallpaperSetActivity.this, "WallpaperSetActivity", "onClick", e.getMessage(), 2, true, activityState);
                            }
                        });

                        watchButton.setOnClickListener(view -> {

                            try {

                                // Shown before the dialog is dismissed; the wallpaper is applied
                                // later from the callback set in initializeListeners.
                                adManager.showInterstitialRewarded();

                                alertDialog.dismiss();

                            } catch (Exception e) {
                                new ErrorLogger().logError(WallpaperSetActivity.this, "WallpaperSetActivity", "onClick", e.getMessage(), 2, true, activityState);
                            }
                        });

                        buyButton.setOnClickListener(view -> {

                            try {

                                startActivity(new Intent(WallpaperSetActivity.this, InAppBillingActivity.class));

                                alertDialog.dismiss();

                            } catch (Exception e) {
                                new ErrorLogger().logError(WallpaperSetActivity.this, "WallpaperSetActivity", "onClick", e.getMessage(), 2, true, activityState);
                            }
                        });

                        alertDialog.setView(dialoglayout);

                        alertDialog.show();
                    }

                } else if (creditManager.exceededShowLimit()) {

                    // Reached when an ad is needed but not ready, or ready while activityState is
                    // 2; if the credit limit is exceeded only the stop trace is sent and nothing
                    // is applied, otherwise the wallpaper is applied without an ad.
                    adManager.sendTraceAdsStop();

                } else {

                    startSetWallpaper();
                }

            } else {

                startSetWallpaper();
            }
            
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperSetActivity", "initialize_setwallpaper", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Creates managers, binds views and resets per-screen state; a wallpaper is built only when
     * the extras carry an "id" string, and a missing or invalid one finishes to home instead of
     * loading.
     */
    private void initializeVariables() {
        
        try {

            SettingsPreferences settingsManager = new SettingsPreferences(this);

            premiumManager = new Premium(this);

            wallpaperLoader = new WallpaperUtility(this);

            loadingDialog = new ProgressDialog(this, settingsManager);

            adManager = new AdsManager(this);

            activityState = 0;

            transitionStarted = false;

            // Bound to the main looper so the fallback can safely call
            // startPostponedEnterTransition.
            delayHandler = new Handler(Looper.getMainLooper());

            // The toolbar's up arrow is handled in onOptionsItemSelected; the empty title keeps
            // only the image visible.
            setSupportActionBar(findViewById(R.id.toolbar_wallpapersetactivity));
            setTitle("");

            if (getSupportActionBar() != null) {

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            rootLayout = findViewById(R.id.relativelayout_wallpapersetactivity);
            wallpaperImageView = findViewById(R.id.touchimageview_wallpapersetactivity);
            progressBar = findViewById(R.id.progressbar_wallpapersetactivity);
            setWallpaperButton = findViewById(R.id.set_wallpaper);

            wallpaper = null;
            interstitialAd = new InterstitialRewardedCounter(this);
            creditManager = new WallpaperCounter(this);

            wallpaperBitmap = null;
            loadThread = null;
            taskState = new RefreshThreadState();

            destination = 0;
            setThread = null;

            // Without extras, or without an "id", wallpaper stays null and the validity check
            // below sends the user home.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {

                if (extras.getString("id") != null) {

                    wallpaper = wallpaperLoader.wallpaperFromBundle(extras);
                }
            }

            if (wallpaperLoader.isValidWallpaper(wallpaper)) {

                startWallpaperLoad();

            } else {

                FinishUtility.finishToHome(WallpaperSetActivity.this);
            }

            new ScreenTracker(this).track("WallpaperSetActivity");

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperSetActivity", "initialize_var", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Starts at most one load at a time, judged by taskState, which loadRunnable sets while it
     * runs; the previous thread and loadHandler are handed to ThreadHelper.stopThread before the
     * new thread starts.
     */
    private void startWallpaperLoad() {

        try {

            if (!taskState.isRunning()) {

                ThreadHelper.stopThread(WallpaperSetActivity.this, loadThread, loadHandler, taskState);

                loadThread = new Thread(loadRunnable);
                loadThread.start();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperSetActivity", "initialize_wallpaper", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Preloads the ad on resume only under the same condition requestSetWallpaper uses to ask for
     * one, plus a valid wallpaper; an ad that is already ready is kept rather than reloaded.
     */
    private void loadInterstitialRewarded() {

        try {

            if (wallpaperLoader.isValidWallpaper(wallpaper) && !premiumManager.isPremium() && (interstitialAd.shouldShow() || (!interstitialAd.isSkipNext() && creditManager.shouldShow(wallpaper.isOfficialType())))) {

                if (!adManager.isAdReady()) {

                    adManager.loadInterstitialRewarded();
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperSetActivity", "load_interstitialrewarded", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Runs on the load thread: submit().get() blocks until Glide returns the bitmap, using and
     * filling both the source and the transformed disk caches. Returns false for an invalid
     * wallpaper, a null or empty URL, or any exception such as a failed download.
     */
    private boolean loadWallpaperBitmap() {

        try {
            
            if (wallpaperLoader.isValidWallpaper(wallpaper)) {

                if (wallpaper.getUrl() != null && !wallpaper.getUrl().isEmpty()) {

                    wallpaperBitmap = Glide.with(this).asBitmap().dontAnimate().load(wallpaper.getUrl())
                            .diskCacheStrategy(DiskCacheStrategy.ALL).submit().get();

                    return wallpaperBitmap != null;
                }
            }
            
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperSetActivity", "run_initializewallpaper", e.getMessage(), 2, false, activityState);
        }

        return false;
    }

    /**
     * Renders the image view as it currently appears, including any zoom or pan in the
     * TouchImageView, into an ARGB_8888 bitmap of the view's size, so a 1080 by 2340 view yields a
     * 1080 by 2340 wallpaper matching the screen rather than the raw download.
     */
    private boolean applyWallpaper() {

        try {

            // A view that has not been laid out has width or height 0, which makes createBitmap
            // throw; the catch then logs and returns false.
            Bitmap bitmap = Bitmap.createBitmap(wallpaperImageView.getWidth(), wallpaperImageView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            wallpaperImageView.draw(canvas);

            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            if (wallpaperManager != null) {

                // FLAG_SYSTEM is the default, covering destination 0 and any value outside 1 to 3;
                // destination 3 combines both flags so home and lock are set in one call.
                int which = WallpaperManager.FLAG_SYSTEM;

                switch (destination) {

                    case 1 -> which = WallpaperManager.FLAG_SYSTEM;

                    case 2 -> which = WallpaperManager.FLAG_LOCK;

                    case 3 -> which = WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
                }

                // A null crop hint uses the whole bitmap and false disallows backup of this
                // wallpaper; success is reported once this call returns.
                wallpaperManager.setBitmap(bitmap, null, false, which);

                return true;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperSetActivity", "run_setwallpaper", e.getMessage(), 2, false, activityState);
        }

        return false;
    }

    /**
     * Shows the loading dialog while the activity is live, then runs applyWallpaper on a fresh
     * thread each call; setHandler dismisses the dialog when the result comes back. No state
     * object is passed, unlike the load path.
     */
    private void startSetWallpaper() {

        try {
            
            if (BinaryUtility.isZeroOrOne(activityState)) {
                loadingDialog.show();
            }

            ThreadHelper.stopThread(WallpaperSetActivity.this,setThread, setHandler, null);

            setThread = new Thread(setRunnable);
            setThread.start();
            
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperSetActivity", "set_wallpaper", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Asks where to apply the wallpaper; home screen is pre-checked, so destination becomes 1
     * unless the user picks another option.
     */
    private void showSetActionDialog() {

        try {

            if (BinaryUtility.isZeroOrOne(activityState)) {

                AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (layoutInflater != null) {

                    View dialogLayout = layoutInflater.inflate(R.layout.alertdialog_wallpaper_set, null);
                    RadioButton homeScreenRadioButton = dialogLayout.findViewById(R.id.radiobuttonhomescreen_wallpapercardset);
                    RadioButton lockScreenRadioButton = dialogLayout.findViewById(R.id.radiobuttonlockscreen_wallpapercardset);
                    RadioButton homeLockScreenRadioButton = dialogLayout.findViewById(R.id.radiobuttonhomelockscreen_wallpapercardset);
                    MaterialButton okButton = dialogLayout.findViewById(R.id.buttonok_wallpapercardset);

                    homeScreenRadioButton.setChecked(true);

                    okButton.setOnClickListener(view -> {

                        try {

                            // Reset first so an earlier choice is not reused; with no radio button
                            // checked it stays 0, which applyWallpaper maps to the home screen.
                            destination = 0;

                            if (homeScreenRadioButton.isChecked()) {

                                destination = 1;

                            } else if (lockScreenRadioButton.isChecked()) {

                                destination = 2;

                            } else if (homeLockScreenRadioButton.isChecked()) {

                                destination = 3;
                            }

                            // destination is stored before this call, so the ad callback path,
                            // which applies later, still sees the user's choice.
                            requestSetWallpaper();

                            alertDialog.dismiss();

                        } catch (Exception e) {
                            new ErrorLogger().logError(WallpaperSetActivity.this, "WallpaperSetActivity", "onClick", e.getMessage(), 2, true, activityState);
                        }
                    });

                    alertDialog.setView(dialogLayout);
                    alertDialog.show();
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperSetActivity", "show_setactiondialog", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Order matters: the enter transition is postponed before anything draws, fields and views
     * exist before initializeLayout reads them, and listeners come last because they reference
     * both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);

            ThemeUtility.setFullscreenTheme(this, R.layout.wallpaper_set_activity);

            postponeEnterTransition();

            initializeVariables();
            initializeLayout();
            initializeListeners();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperSetActivity", "onCreate", e.getMessage(), 0, true, activityState);
        }
    }

    @Override
    public void onDestroy() {

        try {

            // Marked as destroyed first so isZeroOrOne checks in handler callbacks that still
            // arrive suppress dialogs and toasts.
            activityState = 2;

            if (delayHandler != null) {

                delayHandler.removeCallbacksAndMessages(null);

                delayHandler = null;
            }

            // Both worker threads are stopped with their handlers; the set thread has no state
            // object, so null is passed.
            ThreadHelper.stopThread(this, loadThread, loadHandler, taskState);
            ThreadHelper.stopThread(this, setThread, setHandler, null);

            adManager.destroy();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperSetActivity", "onDestroy", e.getMessage(), 0, true, activityState);
        }

        // Called outside the try so the superclass always runs even if cleanup throws.
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {

            // The toolbar up arrow leaves through finishToHome like system back; other items fall
            // through to the superclass.
            if (item.getItemId() == android.R.id.home) {

                FinishUtility.finishToHome(WallpaperSetActivity.this);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperSetActivity", "onOptionsItemSelected", e.getMessage(), 2, true, activityState);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        try {

            // Any state other than 0 or 1 would hide dialogs, so pausing keeps dialogs allowed
            // while marking the screen as not in front.
            activityState = 1;

            adManager.pauseBanner();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperSetActivity", "onPause", e.getMessage(), 0, true, activityState);
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        try {

            activityState = 0;

            // Runs on each resume, including the return from InAppBillingActivity, so a required
            // ad is fetched ahead of the next tap.
            loadInterstitialRewarded();

            adManager.resume();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperSetActivity", "onResume", e.getMessage(), 0, true, activityState);
        }

        super.onResume();
    }

    @Override
    public void onStart() {

        try {

            // Reset to 0 when the screen becomes visible again after onStop.
            activityState = 0;

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperSetActivity", "onStart", e.getMessage(), 0, true, activityState);
        }

        super.onStart();
    }

    @Override
    public void onStop() {

        try {

            activityState = 1;

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperSetActivity", "onStop", e.getMessage(), 0, true, activityState);
        }

        super.onStop();
    }

    /**
     * Receives the load result on the main thread: action 1 means both attempts failed or an
     * exception occurred, and is logged; in every case initializeLayout runs, showing the image or
     * hiding the set button depending on wallpaperBitmap.
     */
    private final Handler loadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {

                if (msg.getData().getInt("action") == 1) {

                    new ErrorLogger().logError(WallpaperSetActivity.this, "WallpaperSetActivity", "handler_initializewallpaper", getResources().getString(R.string.handler_error), 2, true, activityState);
                }

                initializeLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperSetActivity.this, "WallpaperSetActivity", "handler_initializewallpaper", e.getMessage(), 2, true, activityState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Tries the download twice with a pause of R.integer.serverurl_sleep milliseconds between
     * attempts, then posts action 0 on success or 1 on failure; a failed first fetch followed by a
     * good second one still reports 0.
     */
    private final Runnable loadRunnable  = new Runnable() {
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {

                taskState.setRunning(true);

                if (loadWallpaperBitmap()) {

                    bundle.putInt("action", 0);

                } else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (loadWallpaperBitmap()) {

                        bundle.putInt("action", 0);

                    } else {

                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);

                loadHandler.sendMessage(msg);

            } catch (Exception e) {

                // Any exception, including an interrupted sleep, still posts action 1 so the
                // layout is refreshed and the spinner state settles.
                bundle.putInt("action", 1);
                msg.setData(bundle);
                loadHandler.sendMessage(msg);

                new ErrorLogger().logError(WallpaperSetActivity.this, "WallpaperSetActivity", "runnable_initializewallpaper", e.getMessage(), 2, false, activityState);
            }

            // Cleared on both the normal and the exception path so a later startWallpaperLoad is
            // not blocked.
            taskState.setRunning(false);
        }
    };

    /**
     * Dismisses the loading dialog for either outcome; action 0 shows a toast while the activity
     * is live, sets RESULT_OK and finishes to home, while action 1 only logs and leaves the user
     * on the screen to try again.
     */
    private final Handler setHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {

                int action = msg.getData().getInt("action");

                loadingDialog.dismiss();

                switch (action) {

                    case 0 -> {

                        if (BinaryUtility.isZeroOrOne(activityState)) {

                            Toast.makeText(WallpaperSetActivity.this, getResources().getString(R.string.setted), Toast.LENGTH_SHORT).show();
                        }

                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_OK, returnIntent);

                        FinishUtility.finishToHome(WallpaperSetActivity.this);
                    }

                    case 1 -> new ErrorLogger().logError(WallpaperSetActivity.this, "WallpaperSetActivity", "handler_setwallpaper", getResources().getString(R.string.handler_error), 2, true, activityState);
                }

            } catch (Exception e) {
                new ErrorLogger().logError(WallpaperSetActivity.this, "WallpaperSetActivity", "handler_setwallpaper", e.getMessage(), 2, true, activityState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Same two-attempt pattern as loadRunnable around applyWallpaper, reporting to setHandler; it
     * does not use taskState, so concurrent runs are not tracked.
     */
    private final Runnable setRunnable = new Runnable() {
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {

                if (applyWallpaper()) {

                    bundle.putInt("action", 0);

                } else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (applyWallpaper()) {

                        bundle.putInt("action", 0);

                    } else {

                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);

                setHandler.sendMessage(msg);

            } catch (Exception e) {

                bundle.putInt("action", 1);
                msg.setData(bundle);
                setHandler.sendMessage(msg);

                new ErrorLogger().logError(WallpaperSetActivity.this, "WallpaperSetActivity", "runnable_setwallpaper", e.getMessage(), 2, false, activityState);
            }
        }
    };
}

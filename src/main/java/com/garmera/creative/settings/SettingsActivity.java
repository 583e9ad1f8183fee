/*
 * A settings screen that loads saved preferences into its rows, lets the user change them through
 * small dialogs, and writes each choice back through SettingsPreferences. onCreate applies the
 * drawer layout. initializeVariables then binds the helpers and views, initializeLayout paints the
 * current values, and initializeClickListeners wires the rows, so each step relies on the fields
 * set by the one before. Cache clearing runs off the main thread: clearCache starts
 * clearCacheRunnable, which calls runClearCache and deleteDirectory and reports the outcome to
 * cacheHandler on the main looper. The lifecycle callbacks keep activityState at 0 while the
 * screen is started or resumed, 1 after pause or stop, and 2 after destroy. That value gates the
 * toasts and the progress dialog and is passed to each ErrorLogger call.
 */
package com.garmera.creative.settings;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.NavigationDrawerController;
import app.core.PermissionUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;

import app.purchase.Premium;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;

import analytics.ScreenTracker;

import java.io.File;

/**
 * Each initializer, listener and lifecycle method wraps its work in a try block that forwards the
 * exception message to ErrorLogger along with activityState. A failure in one step is logged
 * there, and the screen keeps going with whatever was already set up.
 */
public class SettingsActivity extends AppCompatActivity
{

    /**
     * A single instance, created in initializeVariables. Every read and write of home, night mode,
     * dark mode, error reporting and the seven notification flags goes through it.
     */
    private SettingsPreferences preferences;
    /**
     * Only read by initializeProButton, which runs once from initializeLayout during onCreate. The
     * pro label is therefore fixed for the life of this instance.
     */
    private Premium proManager;
    /**
     * Shown by clearCache and dismissed by cacheHandler once the background delete reports back.
     * It is built from the preferences, so it must be created after them.
     */
    private ProgressDialog progressDialog;
    /**
     * Lifecycle marker. It is set to 0 in initializeVariables, onStart and onResume, to 1 in
     * onPause and onStop, and to 2 in onDestroy. Toasts and the progress dialog only appear behind
     * BinaryUtility.isZeroOrOne(activityState), and the value is handed to every ErrorLogger call.
     */
    private int activityState;
    /**
     * Drawer controller bound to the toolbar. Its closeDrawer result decides back handling, and
     * pause, resume and destroy are forwarded to it from the matching lifecycle methods.
     */
    private NavigationDrawerController pageController;
    private TextView legalText;
    private ConstraintLayout homeLayout;
    private ImageView homeImage;
    private ConstraintLayout themeLayout;
    private ImageView themeImage;
    private TextView nightModeText;
    private ConstraintLayout notificationLayout;
    private ConstraintLayout errorsLayout;
    /**
     * Mirrors the send-error preference. Both its own click and the row click flip the stored
     * value and then force the switch to match storage.
     */
    private SwitchCompat sendErrorSwitch;
    private ConstraintLayout clearLayout;
    private ConstraintLayout shareLayout;
    private TextView aboutText;
    private ConstraintLayout emailLayout;
    /**
     * The label toggles between the manage and get strings depending on Premium.isPremium, but a
     * click opens InAppBillingActivity in both cases.
     */
    private Button proButton;

    /*
        ==== CLEAR CACHE HANDLER ====
        0 - cleared cache
        1 - handler error
     */
    @SuppressLint("HandlerLeak")
    private final Handler cacheHandler = new Handler(Looper.getMainLooper())
    {
        // Runs on the main thread because the handler was built with the main Looper. That lets it
        // dismiss progressDialog and show toasts even though clearCacheRunnable sends the message
        // from a worker thread.
        @Override
        public void handleMessage(@NonNull Message message)
        {
            try
            {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");
                // Dismissed before the switch so the dialog closes for both outcomes. Unlike the
                // toast below, the dismiss is not gated on activityState.
                progressDialog.dismiss();
                switch (action)
                {
                    case 0:
                    {
                        // Example: if the user paused the screen during deletion, activityState is
                        // 1 and the toast still shows. After onDestroy sets it to 2, the toast is
                        // skipped.
                        if(BinaryUtility.isZeroOrOne(activityState))
                        {
                            Toast.makeText(SettingsActivity.this, getResources().getString(R.string.cleared_cache), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }

                    case 1:
                    {
                        // Outcome 1 means runClearCache returned false or the runnable itself
                        // threw. It goes to ErrorLogger instead of producing the success toast.
                        new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "handler_clearcache", getResources().getString(R.string.handler_error), 2, true, activityState);
                        break;
                    }

                }
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "handler_clearcache", e.getMessage(), 2, true, activityState);
            }
            super.handleMessage(message);
        }
    };

    /*
        ==== CLEAR CACHE RUNNABLE ====
        0 - cleared cache
        1 - handler error
     */
    private final Runnable clearCacheRunnable = new Runnable()
    {
        // Executes only on the thread started by clearCache. It does no UI work itself; it only
        // builds a Message and hands it to cacheHandler.
        @Override
        public void run()
        {
            Bundle bundle = new Bundle();
            // Message.obtain takes a message from the platform pool. The bundle carries one int
            // under the key "action", which is the only key cacheHandler reads.
            Message message = Message.obtain();
            try
            {
                // deleteDirectory ignores the results of File.delete, so action 0 can follow a
                // walk that left some files in place.
                if(runClearCache())
                {
                    bundle.putInt("action",0);
                }
                else
                {
                    bundle.putInt("action",1);
                }
                message.setData(bundle);
                cacheHandler.sendMessage(message);
            }
            catch (Exception e)
            {
                // The failure message is queued before logging, so the handler still dismisses the
                // progress dialog even if the logging call below throws.
                bundle.putInt("action",1);
                message.setData(bundle);
                cacheHandler.sendMessage(message);
                new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "runnable_clearcache", e.getMessage(), 2, false, activityState);
            }
        }
    };

    /**
     * Shows the progress dialog, then deletes on a new thread so the main thread is not blocked
     * while the cache directory is walked. The result comes back through cacheHandler.
     */
    private void clearCache()
    {
        try
        {
            // Gated by the same isZeroOrOne check as the toasts. The worker thread starts
            // regardless, and cacheHandler dismisses the dialog whether or not it was shown.
            if(BinaryUtility.isZeroOrOne(activityState))
            {
                progressDialog.show();
            }
            // A fresh Thread is started per request. Two quick taps start two walks over the same
            // directory, and each posts its own result message.
            new Thread(clearCacheRunnable).start();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "clear_cache", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Depth-first delete: each child of a directory is deleted recursively before the directory
     * itself, because File.delete only removes an empty directory. A null argument, or a path that
     * is neither a file nor a directory, does nothing.
     */
    private void deleteDirectory(File directory)
    {
        try
        {
            if(directory != null && directory.isDirectory())
            {
                // list() returns null when the directory cannot be read. No children are then
                // visited, and the final delete fails if anything is still inside.
                String[] children = directory.list();
                if (children != null)
                {
                    for (String child : children) {
                        // Each recursive call has its own try block. An exception under one child
                        // is logged inside that call, and the loop moves on to the next sibling.
                        deleteDirectory(new File(directory, child));
                    }
                }
                // At the top level this is getCacheDir() itself, so the cache directory is also
                // removed once its contents are gone. Return values from delete are not checked
                // anywhere.
                directory.delete();
            }
            else if(directory != null && directory.isFile())
            {
                directory.delete();
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "SettingsActivity", "delete_directory", e.getMessage(), 0, false, activityState);
        }
    }

    /**
     * Example: isPremium true sets the manage_pro string and false sets get_pro. If isPremium
     * throws, the button keeps the text from the layout and the error is logged.
     */
    private void initializeProButton()
    {
        try
        {
            String text;
            if(proManager.isPremium())
            {
                text = getResources().getString(R.string.manage_pro);
            }
            else
            {
                text = getResources().getString(R.string.get_pro);
            }
            proButton.setText(text);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "SettingsActivity", "initialize_buttonpro", e.getMessage(), 0, true, activityState);
        }
    }

    private void initializeClickListeners()
    {
        try
        {
            // Registered as enabled from the start, so back presses reach it. A press first tries
            // to close the drawer, and only when closeDrawer returns false does the screen hand
            // off to FinishUtility.finishToHome.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true)
            {
                @Override
                public void handleOnBackPressed()
                {
                    try
                    {
                        if(!pageController.closeDrawer())
                        {
                            FinishUtility.finishToHome(SettingsActivity.this);
                        }
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "handleOnBackPressed", e.getMessage(), 2, true, activityState);
                    }
                }
            });

            // Home picker: the radio buttons are preset from the stored home value, and the choice
            // is written only when OK is pressed. Closing the dialog any other way keeps the old
            // value.
            homeLayout.setOnClickListener(v ->
            {
                try
                {
                    // A new dialog and view are built on each click, so no selection carries over
                    // between openings.
                    AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this, R.style.CustomAlertDialog).create();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // getSystemService can return null. In that case the click builds nothing and
                    // shows nothing.
                    if(inflater != null)
                    {
                        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.alertdialog_settings_home,null);
                        RadioButton communityButton = dialogView.findViewById(R.id.radiobuttoncommunity_home);
                        RadioButton wallpaperButton = dialogView.findViewById(R.id.radiobuttonwallpaper_home);
                        RadioButton homescreenButton = dialogView.findViewById(R.id.radiobuttonhomescreen_home);
                        RadioButton ringtonesButton = dialogView.findViewById(R.id.radiobuttonringtones_home);
                        RadioButton mockupButton = dialogView.findViewById(R.id.radiobuttonmockup_home);
                        MaterialButton buttonOk = dialogView.findViewById(R.id.buttonok_home);

                        // 0 community, 1 wallpaper, 2 ringtones, 3 homescreen, 4 mockup
                        int home = preferences.getHome();
                        // Each case checks exactly one button and clears the other four. A stored
                        // value outside 0 to 4 clears all five, and pressing OK then saves 0.
                        switch (home)
                        {
                            case 0:
                            {
                                communityButton.setChecked(true);
                                wallpaperButton.setChecked(false);
                                homescreenButton.setChecked(false);
                                ringtonesButton.setChecked(false);
                                mockupButton.setChecked(false);
                                break;
                            }

                            case 1:
                            {
                                communityButton.setChecked(false);
                                wallpaperButton.setChecked(true);
                                homescreenButton.setChecked(false);
                                ringtonesButton.setChecked(false);
                                mockupButton.setChecked(false);
                                break;
                            }

                            case 2:
                            {
                                communityButton.setChecked(false);
                                wallpaperButton.setChecked(false);
                                homescreenButton.setChecked(false);
                                ringtonesButton.setChecked(true);
                                mockupButton.setChecked(false);
                                break;
                            }

                            case 3:
                            {
                                communityButton.setChecked(false);
                                wallpaperButton.setChecked(false);
                                homescreenButton.setChecked(true);
                                ringtonesButton.setChecked(false);
                                mockupButton.setChecked(false);
                                break;
                            }

                            case 4:
                            {
                                communityButton.setChecked(false);
                                wallpaperButton.setChecked(false);
                                homescreenButton.setChecked(false);
                                ringtonesButton.setChecked(false);
                                mockupButton.setChecked(true);
                                break;
                            }

                            default:
                            {
                                communityButton.setChecked(false);
                                wallpaperButton.setChecked(false);
                                homescreenButton.setChecked(false);
                                ringtonesButton.setChecked(false);
                                mockupButton.setChecked(false);
                                break;
                            }
                        }

                        // The tests map buttons back to stored values, which do not follow the
                        // button order in the dialog: wallpaper is 1, home screen 3, ringtones 2,
                        // mockup 4, and anything else, including community or no selection, is 0.
                        // If several buttons were checked, the first match in this order wins.
                        // Example: picking ringtones stores 2.
                        buttonOk.setOnClickListener(v2 ->
                        {
                            try
                            {
                                int type;
                                if(wallpaperButton.isChecked())
                                {
                                    type = 1;
                                }
                                else if(homescreenButton.isChecked())
                                {
                                    type = 3;
                                }
                                else if(ringtonesButton.isChecked())
                                {
                                    type = 2;
                                }
                                else if(mockupButton.isChecked())
                                {
                                    type = 4;
                                }
                                else
                                {
                                    type = 0;
                                }

                                // initializeHome runs right after the write, so the row icon
                                // reflects the new value without recreating the activity.
                                preferences.setHome(type);
                                initializeHome();
                                alertDialog.dismiss();
                            }
                            catch (Exception e)
                            {
                                new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                            }
                        });

                        alertDialog.setView(dialogView);
                        alertDialog.show();
                    }
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            // Night mode picker. It uses the same preset-then-save pattern as the home dialog, but
            // saving recreates the whole activity.
            themeLayout.setOnClickListener(v ->
            {
                try
                {
                    AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this, R.style.CustomAlertDialog).create();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if(inflater != null)
                    {
                        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.alertdialog_settings_nightmode,null);
                        ConstraintLayout mainLayout = dialogView.findViewById(R.id.layout_nightmode);
                        RadioButton autoButton = dialogView.findViewById(R.id.radiobuttonauto_nightmode);
                        RadioButton lightButton = dialogView.findViewById(R.id.radiobuttonlight_nightmode);
                        RadioButton darkButton = dialogView.findViewById(R.id.radiobuttondark_nightmode);
                        MaterialButton okButton = dialogView.findViewById(R.id.buttonok_nightmode);

                        // The dialog background is chosen from isDarkMode, not from the stored
                        // night mode value.
                        if(preferences.isDarkMode())
                        {
                            mainLayout.setBackgroundColor(ContextCompat.getColor(SettingsActivity.this, R.color.backgroundDark));
                        }
                        else
                        {
                            mainLayout.setBackgroundColor(ContextCompat.getColor(SettingsActivity.this, R.color.background));
                        }

                        // 0 light, 1 dark, 2 auto
                        int nightMode = preferences.getNightMode();
                        // There is no default case. A stored value other than 0, 1 or 2 leaves
                        // every button in the state the layout declares.
                        switch (nightMode)
                        {
                            case 1:
                            {
                                lightButton.setChecked(false);
                                darkButton.setChecked(true);
                                autoButton.setChecked(false);
                                break;
                            }

                            case 0:
                            {
                                lightButton.setChecked(true);
                                darkButton.setChecked(false);
                                autoButton.setChecked(false);
                                break;
                            }

                            case 2:
                            {
                                lightButton.setChecked(false);
                                darkButton.setChecked(false);
                                autoButton.setChecked(true);
                                break;
                            }

                        }

                        okButton.setOnClickListener(v2 ->
                        {
                            try
                            {
                                // Light and dark are tested first. Auto (2) is stored whenever
                                // neither of them is checked, including when nothing at all is
                                // selected.
                                int mode;
                                if(lightButton.isChecked())
                                {
                                    mode = 0;
                                }
                                else if(darkButton.isChecked())
                                {
                                    mode = 1;
                                }
                                else
                                {
                                    mode = 2;
                                }

                                preferences.setNightMode(mode);
                                alertDialog.dismiss();
                                // The dialog is closed before the activity instance it belongs to
                                // is rebuilt. The new instance goes through onCreate again, so
                                // ThemeUtility.setTheme runs anew and every row is repainted from
                                // storage.
                                recreate();
                            }
                            catch (Exception e)
                            {
                                new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                            }
                        });

                        alertDialog.setView(dialogView);
                        alertDialog.show();
                    }
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            // The notification settings require the post-notification permission. Without it, the
            // click shows a toast, requests the permission and stops. The dialog then opens from
            // onRequestPermissionsResult only if the permission was granted.
            notificationLayout.setOnClickListener(v ->
            {
                try
                {
                    boolean permission;
                    if(PermissionUtility.canPostNotifications(this))
                    {
                        permission = true;
                    }
                    else
                    {
                        if(BinaryUtility.isZeroOrOne(activityState))
                        {
                            Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                        }
                        PermissionUtility.requestPostNotifications(this);
                        permission = false;
                    }

                    if(permission)
                    {
                        showNotificationDialog();
                    }
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            // The row and the switch share one toggle. The new state is the inverse of the stored
            // preference, not of the switch, and the switch is then forced to match. Example:
            // stored true, tap the row, false is stored and the switch is set to false.
            errorsLayout.setOnClickListener(v ->
            {
                try
                {
                    boolean isChecked = !preferences.getSendError();
                    preferences.setSendError(isChecked);
                    sendErrorSwitch.setChecked(isChecked);
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            // SwitchCompat flips itself before its click listener runs. Computing from the
            // preference instead of isChecked keeps switch and storage equal, and setChecked
            // usually just reaffirms the state the switch already shows.
            sendErrorSwitch.setOnClickListener(v ->
            {
                try
                {
                    boolean isChecked = !preferences.getSendError();
                    preferences.setSendError(isChecked);
                    sendErrorSwitch.setChecked(isChecked);
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            // Cache clearing is gated on the write-storage check, using the same
            // toast-request-retry pattern as notifications. After a grant, the retry starts
            // clearCache from onRequestPermissionsResult.
            clearLayout.setOnClickListener(v ->
            {
                try
                {
                    boolean permission;
                    if(PermissionUtility.canWriteStorage(this))
                    {
                        permission = true;
                    }
                    else
                    {
                        if(BinaryUtility.isZeroOrOne(activityState))
                        {
                            Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                        }
                        PermissionUtility.requestWriteStorage(this);
                        permission = false;
                    }

                    if(permission)
                    {
                        clearCache();
                    }
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            // Hands the share string to an app accepting text/plain through ACTION_SEND, with no
            // chooser. If no app can handle it, startActivity throws ActivityNotFoundException,
            // which is caught and logged.
            shareLayout.setOnClickListener(v ->
            {
                try
                {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.sharecreative));
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            proButton.setOnClickListener(v ->
            {
                try
                {
                    startActivity(new Intent(SettingsActivity.this, InAppBillingActivity.class));
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            // Legal dialog. Each text row opens its web page with ACTION_VIEW, and the dialog
            // stays open until its own button dismisses it.
            legalText.setOnClickListener(v ->
            {
                try
                {
                    AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this, R.style.CustomAlertDialog).create();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if(inflater != null)
                    {
                        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.alertdialog_settings_legal,null);
                        ConstraintLayout mainLayout = dialogView.findViewById(R.id.legal_layout);
                        TextView privacyText = dialogView.findViewById(R.id.text_privacy);
                        TextView termsText = dialogView.findViewById(R.id.text_textview_terms);
                        TextView rulesText = dialogView.findViewById(R.id.textview_rules);
                        TextView faqText = dialogView.findViewById(R.id.textview_faq);
                        Button dialogButton = dialogView.findViewById(R.id.dialogButton_developer);

                        if(preferences.isDarkMode())
                        {
                            mainLayout.setBackgroundColor(ContextCompat.getColor(SettingsActivity.this, R.color.backgroundDark));
                        }
                        else
                        {
                            mainLayout.setBackgroundColor(ContextCompat.getColor(SettingsActivity.this, R.color.background));
                        }

                        privacyText.setOnClickListener(v2 ->
                        {
                            try
                            {
                                // normalizeScheme lowercases the scheme, so intent filters that
                                // match on a lowercase scheme resolve the link.
                                Uri uri = Uri.parse("https://www.vendor.example/app/privacy-policy/").normalizeScheme();
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            }
                            catch (Exception e)
                            {
                                new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                            }
                        });

                        termsText.setOnClickListener(v2 ->
                        {
                            try
                            {
                                Uri uri = Uri.parse("https://www.vendor.example/app/terms-of-service/").normalizeScheme();
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            }
                            catch (Exception e)
                            {
                                new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                            }
                        });

                        rulesText.setOnClickListener(v2 ->
                        {
                            try
                            {
                                Uri uri = Uri.parse("https://app.vendor.example/home/rules-for-contents/").normalizeScheme();
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            }
                            catch (Exception e)
                            {
                                new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                            }
                        });

                        faqText.setOnClickListener(v2 ->
                        {
                            try
                            {
                                Uri uri = Uri.parse("https://app.vendor.example/home/faq/").normalizeScheme();
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            }
                            catch (Exception e)
                            {
                                new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                            }
                        });

                        dialogButton.setOnClickListener(v2 ->
                        {
                            try
                            {
                                alertDialog.dismiss();
                            }
                            catch (Exception e)
                            {
                                new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                            }
                        });

                        alertDialog.setView(dialogView);
                        alertDialog.show();
                    }
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                }
            });

            // About dialog. Each of the two rows opens an account page with ACTION_VIEW, and the
            // button only closes the dialog.
            aboutText.setOnClickListener(v ->
            {
                try
                {
                    AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this, R.style.CustomAlertDialog).create();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if(inflater != null)
                    {
                        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.alertdialog_settings_developer,null);
                        ConstraintLayout mainLayout = dialogView.findViewById(R.id.developer_layout);
                        LinearLayout firstDeveloperLayout = dialogView.findViewById(R.id.linearlayout_morgan);
                        LinearLayout secondDeveloperLayout =  dialogView.findViewById(R.id.linearlayout_walter);
                        Button dialogButton = dialogView.findViewById(R.id.dialogButton_developer);

                        if(preferences.isDarkMode())
                        {
                            mainLayout.setBackgroundColor(ContextCompat.getColor(SettingsActivity.this, R.color.backgroundDark));
                        }
                        else
                        {
                            mainLayout.setBackgroundColor(ContextCompat.getColor(SettingsActivity.this, R.color.background));
                        }

                        firstDeveloperLayout.setOnClickListener(v2 ->
                        {
                            try
                            {
                                Uri uri = Uri.parse("https://app.vendor.example/account?id=100000000000000000001").normalizeScheme();
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            }
                            catch (Exception e)
                            {
                                new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                            }
                        });

                        secondDeveloperLayout.setOnClickListener(v2 ->
                        {
                            try
                            {
                                Uri uri = Uri.parse("https://app.vendor.example/account?id=100000000000000000002").normalizeScheme();
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            }
                            catch (Exception e)
                            {
                                new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                            }
                        });

                        dialogButton.setOnClickListener(v2 ->
                        {
                            try
                            {
                                alertDialog.dismiss();
                            }
                            catch (Exception e)
                            {
                                new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                            }
                        });

                        alertDialog.setView(dialogView);
                        alertDialog.show();
                    }
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                }

            });

            // Feedback mail through ACTION_SEND with type text/email. EXTRA_EMAIL must be a String
            // array even for a single recipient, and the subject is fixed.
            emailLayout.setOnClickListener(v ->
            {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/email");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "info@vendor.example" });
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Creative Feedback");
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                }
            });
        }
        catch (Exception e)
        {
            // Reached when registering a listener throws, for example when a view field stayed
            // null because initializeVariables failed. Listeners registered before that point
            // remain active.
            new ErrorLogger().logError(this, "SettingsActivity", "initialize_click", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Maps the stored home value to the row icon: 0 people, 1 wallpaper, 2 ringtones, 3 home
     * screen, 4 mockup, and any other value also shows the home screen drawable. It runs at
     * start-up and again after the home dialog saves.
     */
    private void initializeHome()
    {
        try
        {
            Drawable image;
            int home = preferences.getHome();
            switch (home)
            {
                case 0:
                {
                    image = ContextCompat.getDrawable(this, R.drawable.people);
                    break;
                }

                case 1:
                {
                    image = ContextCompat.getDrawable(this, R.drawable.wallpaper);
                    break;
                }

                case 3:
                {
                    image = ContextCompat.getDrawable(this, R.drawable.homescreen);
                    break;
                }

                case 2:
                {
                    image = ContextCompat.getDrawable(this, R.drawable.ringtones);
                    break;
                }

                case 4:
                {
                    image = ContextCompat.getDrawable(this, R.drawable.mockup);
                    break;
                }

                default:
                {
                    image = ContextCompat.getDrawable(this, R.drawable.homescreen);
                    break;
                }

            }

            homeImage.setImageDrawable(image);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "SettingsActivity", "initialize_home", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Paints stored state into views that are already bound, so initializeVariables must have run
     * first. Each helper has its own try block, so one failure does not stop the others.
     */
    private void initializeLayout()
    {
        try
        {
            initializeHome();
            initializeNightMode();
            initializeSendError();
            initializeProButton();
            // The shown version is the localized label followed by a literal written in this
            // method; it is not read from the installed package.
            String versionNumber = getResources().getString(R.string.version);
            String version = versionNumber + " 3.3.4";
            TextView textViewVersion = findViewById(R.id.textview_version);
            textViewVersion.setText(version);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "SettingsActivity", "initialize_layout", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Starts from the light text and drawable, so 0 and any unknown value show light mode, and 1
     * shows night. For 2, the auto label is shown with whichever drawable isDarkMode selects.
     * Example: stored 2 with isDarkMode true gives the auto text and the night icon.
     */
    private void initializeNightMode()
    {
        try
        {
            String text = getResources().getString(R.string.light_mode);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.mode_light);

            int nightMode = preferences.getNightMode();
            switch (nightMode)
            {
                case 1:
                {
                    text = getResources().getString(R.string.night_mode);
                    drawable = ContextCompat.getDrawable(this, R.drawable.mode_night);
                    break;
                }

                case 2:
                {
                    text = getResources().getString(R.string.auto_mode);
                    if(preferences.isDarkMode())
                    {
                        drawable = ContextCompat.getDrawable(this, R.drawable.mode_night);
                    }
                    else
                    {
                        drawable = ContextCompat.getDrawable(this, R.drawable.mode_light);
                    }
                    break;
                }

            }

            themeImage.setImageDrawable(drawable);
            nightModeText.setText(text);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "SettingsActivity", "initialize_nightmode", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Sets the switch from storage once at start-up. After that, only the two toggle listeners
     * change it.
     */
    private void initializeSendError()
    {
        try
        {
            sendErrorSwitch.setChecked(preferences.getSendError());
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "SettingsActivity", "initialize_senderror", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Creates the helpers and binds every view field, so it must run after the layout is applied
     * in onCreate and before initializeLayout and initializeClickListeners. An exception partway
     * through leaves the remaining fields null, and the later steps log their own failures.
     */
    private void initializeVariables()
    {
        try
        {
            preferences = new SettingsPreferences(this);
            proManager = new Premium(this);
            progressDialog = new ProgressDialog(this, preferences);
            // Starts at 0 so toasts and the progress dialog are allowed even before onStart runs.
            activityState = 0;
            Toolbar toolbar = findViewById(R.id.toolbar_settings);
            // The toolbar becomes the action bar before NavigationDrawerController receives it.
            // The title and home-as-up flags are set only when an action bar exists.
            setSupportActionBar(toolbar);
            setTitle(R.string.settings);
            pageController = new NavigationDrawerController(this, toolbar, R.id.page_settings);
            if(getSupportActionBar() != null)
            {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            legalText = findViewById(R.id.textview_legal);
            homeLayout = findViewById(R.id.layout_openHome);
            homeImage = findViewById(R.id.image_open_home);
            themeLayout = findViewById(R.id.layout_theme);
            themeImage = findViewById(R.id.image_theme);
            nightModeText = findViewById(R.id.textview_nightmode);
            notificationLayout = findViewById(R.id.layout_notification);
            errorsLayout = findViewById(R.id.layout_errors);
            clearLayout = findViewById(R.id.layout_clear);
            shareLayout = findViewById(R.id.layout_share);
            proButton = findViewById(R.id.button_pro);
            aboutText = findViewById(R.id.textview_about);
            emailLayout = findViewById(R.id.layout_email);
            sendErrorSwitch = findViewById(R.id.switchsettings_senderror);
            // Recorded once per creation, so the recreate() after a night mode change records the
            // screen again.
            new ScreenTracker(this).trackScreen("SettingsActivity");
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "SettingsActivity", "initialize_var", e.getMessage(), 0, true, activityState);
        }
    }

    // Deletes everything under the app's cache directory
    private boolean runClearCache()
    {
        try
        {
            // The path is the app's internal cache directory only.
            deleteDirectory(getCacheDir());
            // deleteDirectory swallows its own failures. As a result, false is returned only if
            // reading the cache directory throws.
            return true;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "SettingsActivity", "run_clearcache", e.getMessage(), 2, false, activityState);
            return false;
        }
    }

    /**
     * Seven checkboxes are loaded from their preferences, and each row toggles its own checkbox.
     * Nothing is written until the dialog button saves all seven, so closing the dialog any other
     * way discards every change.
     */
    private void showNotificationDialog()
    {
        try
        {
            AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this, R.style.CustomAlertDialog).create();
            LayoutInflater inflater = (LayoutInflater)  getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(inflater != null)
            {
                @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.alertdialog_settings_notification,null);
                RelativeLayout downloadSaveLayout = dialogView.findViewById(R.id.notification_downloadsave);
                TextView downloadSaveText = dialogView.findViewById(R.id.textviewdownloadsave_notification);
                CheckBox downloadSaveCheckBox = dialogView.findViewById(R.id.checkbox_downloadsave);

                RelativeLayout likeLayout = dialogView.findViewById(R.id.notification_like);
                CheckBox likeCheckBox = dialogView.findViewById(R.id.checkbox_like);

                RelativeLayout followerLayout = dialogView.findViewById(R.id.notification_follower);
                CheckBox followerCheckBox = dialogView.findViewById(R.id.checkbox_follow);

                RelativeLayout approveLayout = dialogView.findViewById(R.id.notification_approve);
                CheckBox approveCheckBox = dialogView.findViewById(R.id.checkbox_approve);

                Button dialogButton = dialogView.findViewById(R.id.dialogButton_selent_notification);

                RelativeLayout commentsLayout = dialogView.findViewById(R.id.notification_comments);
                CheckBox commentsCheckBox = dialogView.findViewById(R.id.checkbox_comments);

                RelativeLayout mentionsLayout = dialogView.findViewById(R.id.notification_mentions);
                CheckBox mentionsCheckBox = dialogView.findViewById(R.id.checkbox_mentions);

                RelativeLayout bestContentsLayout = dialogView.findViewById(R.id.notification_bestcontents);
                CheckBox bestContentsCheckBox = dialogView.findViewById(R.id.checkbox_bestcontents);

                // The first row's label is built at run time from the download and save strings
                // joined by a slash.
                String topic = getResources().getString(R.string.download) + "/" + getResources().getString(R.string.save);
                downloadSaveText.setText(topic);

                downloadSaveCheckBox.setChecked(preferences.getNotificationDownloadSave());
                likeCheckBox.setChecked(preferences.getNotificationLike());
                followerCheckBox.setChecked(preferences.getNotificationFollower());
                approveCheckBox.setChecked(preferences.getNotificationApprove());
                commentsCheckBox.setChecked(preferences.getNotificationComments());
                mentionsCheckBox.setChecked(preferences.getNotificationMentions());
                bestContentsCheckBox.setChecked(preferences.getNotificationBestContents());

                // Row taps only flip the checkbox on screen; no preference is touched until the
                // dialog button is pressed.
                downloadSaveLayout.setOnClickListener(v ->
                {
                    try
                    {
                        downloadSaveCheckBox.setChecked(!downloadSaveCheckBox.isChecked());
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });

                likeLayout.setOnClickListener(v ->
                {
                    try
                    {
                        likeCheckBox.setChecked(!likeCheckBox.isChecked());
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });

                followerLayout.setOnClickListener(v ->
                {
                    try
                    {
                        followerCheckBox.setChecked(!followerCheckBox.isChecked());
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });

                approveLayout.setOnClickListener(v ->
                {
                    try
                    {
                        approveCheckBox.setChecked(!approveCheckBox.isChecked());
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });

                commentsLayout.setOnClickListener(v ->
                {
                    try
                    {
                        commentsCheckBox.setChecked(!commentsCheckBox.isChecked());
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });

                mentionsLayout.setOnClickListener(v ->
                {
                    try
                    {
                        mentionsCheckBox.setChecked(!mentionsCheckBox.isChecked());
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });

                bestContentsLayout.setOnClickListener(v ->
                {
                    try
                    {
                        bestContentsCheckBox.setChecked(!bestContentsCheckBox.isChecked());
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });

                // Writes all seven values, unchanged ones included, then closes. If a setter
                // throws, the remaining setters are skipped and the dialog stays open.
                dialogButton.setOnClickListener(v ->
                {
                    try
                    {
                        preferences.setNotificationDownloadSave(downloadSaveCheckBox.isChecked());
                        preferences.setNotificationLike(likeCheckBox.isChecked());
                        preferences.setNotificationFollower(followerCheckBox.isChecked());
                        preferences.setNotificationApprove(approveCheckBox.isChecked());
                        preferences.setNotificationComments(commentsCheckBox.isChecked());
                        preferences.setNotificationMentions(mentionsCheckBox.isChecked());
                        preferences.setNotificationBestContents(bestContentsCheckBox.isChecked());
                        alertDialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });

                alertDialog.setView(dialogView);
                alertDialog.show();
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(SettingsActivity.this, "SettingsActivity", "show_notificationdialog", e.getMessage(), 2, true, activityState);
        }
    }

    /**
     * super.onCreate runs first, then ThemeUtility.setTheme with the drawer layout, whose views
     * initializeVariables looks up. initializeLayout and initializeClickListeners need the fields
     * that initializeVariables sets, so the three calls cannot be reordered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            ThemeUtility.setTheme(this, R.layout.settings_activity_drawer);
            initializeVariables();
            initializeLayout();
            initializeClickListeners();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "SettingsActivity", "onCreate", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Marks the state as 2, removes any cacheHandler messages still queued, and releases the
     * drawer controller. A worker thread that is still deleting keeps running; if it posts
     * afterwards, the handler sees state 2 and skips the toast.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
        {
            activityState = 2;
            cacheHandler.removeCallbacksAndMessages(null);
            pageController.destroy();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "SettingsActivity", "onDestroy", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * super runs first, then the state becomes 1 and the drawer pauses. A cache result arriving
     * while paused still shows its toast, because 1 passes the gate.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            activityState = 1;
            pageController.pause();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "SettingsActivity", "onPause", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Only the two request codes read from integer resources are handled. Each one re-checks the
     * permission instead of reading grantResults, so a denial does nothing. Example: after storage
     * access is granted, the requested cache clear starts without a second tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try
        {
            if(requestCode == getResources().getInteger(R.integer.requestcode_writestorage))
            {
                if(PermissionUtility.canWriteStorage(this))
                {
                    clearCache();
                }
            }
            else if(requestCode == getResources().getInteger(R.integer.requestcode_postnotifications))
            {
                if(PermissionUtility.canPostNotifications(this))
                {
                    showNotificationDialog();
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "SettingsActivity", "onRequestPermissionsResult", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * The state and the drawer resume are set before super.onResume, the reverse of onPause, which
     * calls super first.
     */
    @Override
    public void onResume()
    {
        try
        {
            activityState = 0;
            pageController.resume();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "SettingsActivity", "onResume", e.getMessage(), 0, true, activityState);
        }
        super.onResume();
    }

    /**
     * Resets the state to 0 before super.onStart, undoing the 1 that onStop wrote when the screen
     * left the foreground.
     */
    @Override
    public void onStart()
    {
        try
        {
            activityState = 0;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "SettingsActivity", "onStart", e.getMessage(), 0, true, activityState);
        }
        super.onStart();
    }

    /**
     * Sets the state to 1 before super.onStop; only onDestroy moves it on to 2.
     */
    @Override
    public void onStop()
    {
        try
        {
            activityState = 1;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "SettingsActivity", "onStop", e.getMessage(), 0, true, activityState);
        }
        super.onStop();
    }

}

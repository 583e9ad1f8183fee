/*
 * Shows a dialog when a cached HTTP response code matches the ban code, and finishes the activity
 * if that dialog is dismissed while the ban is still cached. resume schedules a check on the main
 * looper five seconds later. destroy cancels pending checks and tears down the dialog, so it
 * belongs in the activity's teardown. The handler and dialog fields are the state shared between
 * these calls. Failures in each method are caught and passed to ErrorLogger instead of
 * propagating.
 */
package app.session;

import app.core.SettingsPreferences;
import app.core.TimestampedPreferences;
import app.core.ErrorLogger;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.garmera.creative.R;

public class BanManager {

    private SettingsPreferences settings;
    private final Activity activity;
    private TimestampedPreferences bannedCache;
    private Handler handler;
    private AlertDialog dialog;

    public BanManager(final Activity activity) {
        this.activity = activity;

        // If construction fails, settings or bannedCache may stay null. Later calls then throw
        // inside their own try blocks and log, and isCachedBan reports false.
        try {
            this.settings = new SettingsPreferences(this.activity);
            this.bannedCache = new TimestampedPreferences(this.activity, this.activity.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_file));
            this.handler = null;
            this.dialog = null;
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsBanned", "ClsBanned", e.getMessage(), 0, false, 3);
        }
    }

    private void scheduleCheck() {
        try {
            // Removing the earlier callbacks first means repeated resume calls leave one pending
            // check instead of stacking several.
            if (this.handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            // Checks the cached ban state after a short delay
            handler = new Handler(Looper.getMainLooper());
            // The delay is 5000 ms, and the runnable runs on the main thread, where dialogs must
            // be shown.
            handler.postDelayed(() -> {
                try {
                    showBanDialog();
                } catch (Exception err) {
                    new ErrorLogger().logError(activity, "ClsBanned", "run", err.getMessage(), 0, false, 3);
                }
            }, 5000);
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsBanned", "check_bannederror", e.getMessage(), 0, false, 3);
        }
    }

    private boolean isCachedBan() {
        try {
            String errorCode = bannedCache.getString3(this.activity.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_key));
            // A null, empty or non-matching code counts as not banned. Any exception also yields
            // false, so a read failure never shows the dialog.
            return errorCode != null && !errorCode.isEmpty() && errorCode.equals(this.activity.getResources().getString(R.string.responsecode_errorban));
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsBanned", "check_cachebannederror", e.getMessage(), 1, false, 3);
            return false;
        }
    }

    private void showBanDialog() {
        try {
            if (isCachedBan()) {
                // Skips building a second dialog while one is already showing, so repeated checks
                // do not stack dialogs.
                if (this.dialog == null || !this.dialog.isShowing()) {
                    AlertDialog.Builder dialogBuild;

                    if (this.settings.isDarkMode()) {
                        dialogBuild = new AlertDialog.Builder(this.activity, R.style.AppTheme_Dialog_Dark);
                    } else {
                        dialogBuild = new AlertDialog.Builder(this.activity, R.style.AppTheme_Dialog);
                    }

                    dialogBuild.setTitle(this.activity.getResources().getString(R.string.banned));
                    dialogBuild.setMessage(this.activity.getResources().getString(R.string.banned_message));
                    dialogBuild.setPositiveButton(this.activity.getResources().getString(R.string.ok), (dialog, which) -> {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            new ErrorLogger().logError(activity, "ClsBanned", "onClick", e.getMessage(), 2, false, 3);
                        }
                    });
                    // Any dismissal, including the OK button, re-reads the cache. If the ban is
                    // still stored the activity finishes; otherwise it stays open.
                    dialogBuild.setOnDismissListener(dialog -> {
                        try {
                            if (isCachedBan()) {
                                activity.finishAfterTransition();
                            }
                        } catch (Exception e) {
                            new ErrorLogger().logError(activity, "ClsBanned", "onDismiss", e.getMessage(), 2, false, 3);
                        }
                    });
                    this.dialog = dialogBuild.create();
                    this.dialog.show();
                }
            } else {
                // When the cached ban has cleared, an open dialog is closed. Its dismiss listener
                // then finds no ban and leaves the activity running.
                if (this.dialog != null && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsBanned", "show_bannederrordialog", e.getMessage(), 0, false, 3);
        }
    }

    public void destroy() {
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            if (dialog != null) {
                // The listener is cleared before dismissing so teardown does not re-check the ban
                // and call finishAfterTransition.
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsBanned", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    public void resume() {
        try {
            scheduleCheck();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsBanned", "resume", e.getMessage(), 0, false, 3);
        }
    }

}

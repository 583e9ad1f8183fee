/*
 * Wraps a blocking progress dialog themed for dark or light mode from SettingsPreferences. The
 * constructor builds everything once. After that, show and dismiss only toggle the same
 * AlertDialog, and each logs instead of throwing.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garmera.creative.R;

import androidx.core.content.ContextCompat;

public class ProgressDialog {

    private final Context context;
    private AlertDialog dialog;

    /**
     * The custom view, colors and non-cancelable flag are applied only when the inflater service
     * is available; otherwise the dialog stays empty and cancelable. If building fails, dialog
     * stays null and show or dismiss only log.
     */
    public ProgressDialog(Context context, SettingsPreferences settingsPreferences) {
        this.context = context;
        try {
            AlertDialog.Builder builder;
            if (settingsPreferences.isDarkMode())
                builder = new AlertDialog.Builder(context, R.style.AppTheme_Dialog_Dark);
            else
                builder = new AlertDialog.Builder(context, R.style.AppTheme_Dialog);
            dialog = builder.create();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                View view = inflater.inflate(R.layout.alertdialog_progressbar, null);
                RelativeLayout relativeLayout = view.findViewById(R.id.layout_alertdialogprogressbar);
                ProgressBar progressBar = view.findViewById(R.id.progressbar_alertdialogprogressbar);
                // SRC_ATOP lets the tint list set below recolor the spinner while keeping its
                // shape.
                progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
                TextView textView = view.findViewById(R.id.textview_alertdialogprogressbar);
                // Back and outside taps cannot close it, so dismiss is the only way to take it
                // down.
                dialog.setCancelable(false);
                dialog.setView(view);

                // Each mode sets background, spinner tint and text color together, matching the
                // theme style chosen above.
                if (settingsPreferences.isDarkMode()) {
                    relativeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundDark));
                    progressBar.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorTertiaryDark)));
                    textView.setTextColor(ContextCompat.getColor(context, R.color.colorOnSurfaceDark));
                } else {
                    relativeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.background));
                    progressBar.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorTertiary)));
                    textView.setTextColor(ContextCompat.getColor(context, R.color.colorOnSurface));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsAlertDialogProgressBar", "ClsAlertDialogProgressBar", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * The isShowing guard makes a second call, or a call before show, do nothing.
     */
    public void dismiss() {
        try {
            if (dialog.isShowing())
                dialog.dismiss();
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsAlertDialogProgressBar", "dismiss", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Like any dialog, this must run on the UI thread with a live activity context; failures end
     * up in the log.
     */
    public void show() {
        try {
            dialog.show();
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsAlertDialogProgressBar", "show", e.getMessage(), 0, false, 3);
        }
    }

    // The same calls under the other names the screens use.
    public void showProgress() { show(); }
    public void dismissProgress() { dismiss(); }
}

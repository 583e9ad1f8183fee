/*
 * Shows a "banned" dialog when an HTTP response code cached in shared preferences equals the ban
 * code from resources. resume() schedules a check on the main looper five seconds later. The check
 * opens the dialog if the cached code matches and closes an open dialog if it does not. Dismissing
 * the dialog finishes the activity only if the code still matches at that moment. destroy()
 * cancels a pending check and leaves any open dialog alone.
 */
package com.garmera.creative.cls.user;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsSharedPreferences;

public class ClsBanned {

    /**
     * Delay in milliseconds, so the cached code is read 5 seconds after each resume().
     */
    private final static int BANNEDERROR_DELAY = 5000;

    private final Activity activity;
    private ClsSettings clssetting;
    private ClsSharedPreferences clssharedpreferences;
    private Handler handlercheckbannederror;
    private AlertDialog alertdialogbanned;

    public ClsBanned(Activity activity){

        this.activity = activity;

        // If building the settings or preferences throws, the fields stay null. Later calls then
        // throw NullPointerException inside their own try blocks, which only log, and no dialog
        // appears.
        try {
            this.clssetting = new ClsSettings(activity);
            this.clssharedpreferences = new ClsSharedPreferences(activity, activity.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_file));
            this.handlercheckbannederror = null;
            this.alertdialogbanned = null;
        }catch (Exception e){
            new ClsError().add_error(activity, "ClsBanned", "ClsBanned", e.getMessage(), 0, false, 3);
        }
    }

    public void destroy(){

        try {
            if (handlercheckbannederror != null) {
                handlercheckbannederror.removeCallbacksAndMessages(null);
            }
        }catch (Exception e){
            new ClsError().add_error(activity, "ClsBanned", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    public void resume(){

        try {
            check_bannederror();
        }catch (Exception e){
            new ClsError().add_error(activity, "ClsBanned", "resume", e.getMessage(), 0, false, 3);
        }
    }

    private boolean check_cachebannederror(){

        boolean banned = false;

        try {
            // True only when the stored value equals the ban response code string exactly. A
            // missing or empty value, or any exception, yields false.
            String responsecode = clssharedpreferences.get_value(activity.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_key));

            if (responsecode != null && !responsecode.isEmpty() && responsecode.equals(activity.getResources().getString(R.string.responsecode_errorban))){
                banned = true;
            }
        }catch (Exception e){
            new ClsError().add_error(activity, "ClsBanned", "check_cachebannederror", e.getMessage(), 1, false, 3);
        }

        return banned;
    }

    private void check_bannederror(){

        try {
            // Cancelling the old handler first stops repeated resume() calls from stacking checks,
            // so only the last scheduled check runs.
            if (handlercheckbannederror != null) {
                handlercheckbannederror.removeCallbacksAndMessages(null);
            }

            // The main looper makes the dialog get built on the UI thread, whatever thread calls
            // resume().
            handlercheckbannederror = new Handler(Looper.getMainLooper());
            handlercheckbannederror.postDelayed(() -> {
                try {

                    show_bannederrordialog();

                }catch (Exception e){
                    new ClsError().add_error(activity, "ClsBanned", "run", e.getMessage(), 0, false, 3);
                }
            }, BANNEDERROR_DELAY);

        }catch (Exception e){
            new ClsError().add_error(activity, "ClsBanned", "check_bannederror", e.getMessage(), 0, false, 3);
        }
    }

    private void show_bannederrordialog(){

        try {
            if (check_cachebannederror()){

                // A dialog that is already showing is kept, so a second resume() while it is up
                // does not stack another one.
                if (alertdialogbanned == null || !alertdialogbanned.isShowing()){

                    AlertDialog.Builder builder;

                    // The dialog theme follows the night-mode setting.
                    if (clssetting.get_nightmode()){
                        builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Dark);
                    }else{
                        builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
                    }

                    builder.setTitle(activity.getResources().getString(R.string.banned));
                    builder.setMessage(activity.getResources().getString(R.string.banned_message));
                    builder.setPositiveButton(activity.getResources().getString(R.string.ok), (dialog, which) -> {

                        try {
                            dialog.dismiss();
                        }catch (Exception e){
                            new ClsError().add_error(activity, "ClsBanned", "onClick", e.getMessage(), 2, false, 3);
                        }
                    });

                    // Runs on any dismissal: the OK button, a back press or a programmatic
                    // dismiss. The ban is read again here, so a code cleared in the meantime
                    // leaves the activity open.
                    builder.setOnDismissListener(dialog -> {

                        try {
                            if (check_cachebannederror()){
                                activity.finish();
                            }
                        }catch (Exception e){
                            new ClsError().add_error(activity, "ClsBanned", "onDismiss", e.getMessage(), 2, false, 3);
                        }

                    });

                    alertdialogbanned = builder.create();
                    alertdialogbanned.show();
                }

            }else {

                // When the cached code no longer matches, a dialog that is still showing is
                // closed. Its dismiss listener then reads the code again, finds no ban and leaves
                // the activity running.
                if (alertdialogbanned != null && alertdialogbanned.isShowing()){
                    alertdialogbanned.dismiss();
                }
            }

        }catch (Exception e){
            new ClsError().add_error(activity, "ClsBanned", "show_bannederrordialog", e.getMessage(), 0, false, 3);
        }
    }
}

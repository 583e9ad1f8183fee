/*
 * Checks a maintenance window announced by the server and closes the owning activity while that
 * window is open. The constructor cancels any pending maintenance alarm and loads the last cached
 * window from shared preferences. resume either starts a worker thread that fetches the window,
 * or, when a fetch is running or was recent, re-checks the dialog against the current window. The
 * worker stores the parsed start and end in the shared fields and caches the raw reply. It then
 * posts a result to a main-looper handler, which records the refresh time and shows or hides the
 * dialog; destroy interrupts the worker.
 */
package com.garmera.creative.cls.server;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsAlarmUtility;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadUtility;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClsMaintenance {

    private ClsSettings settings;
    private ClsHttpUtility httputility;
    private ClsSharedPreferences sharedpreferences;
    private final Activity activity;
    /**
     * Window bounds, in the units ClsDatetimeUtility.get_secondsdatetime returns. The dialog shows
     * only while start <= now < end, so the initial 0/0 window can never open it.
     */
    private int maintenancestart, maintenanceend;
    /**
     * Kept so that a repeated check does not stack a second dialog, and so that leaving the window
     * can dismiss the visible one.
     */
    private AlertDialog alertdialog;
    private Thread threadinitializemaintenance;
    /**
     * Shared by the worker thread and the UI. Its running flag stops resume from starting a second
     * fetch, and its refresh time marks the last successful fetch or cache load.
     */
    private ClsThreadStatus threadstatusinitializemaintenance;

    public ClsMaintenance(Activity activity) {
        this.activity = activity;
        try {
            this.settings = new ClsSettings(activity);
            this.httputility = new ClsHttpUtility(activity);
            this.sharedpreferences = new ClsSharedPreferences(activity, activity.getResources().getString(R.string.sharedpreferences_maintenance_file));
            this.maintenancestart = 0;
            this.maintenanceend = 0;
            this.alertdialog = null;
            this.threadinitializemaintenance = null;
            this.threadstatusinitializemaintenance = new ClsThreadStatus();
            // Cleared up front because the dismiss listener in show_maintenancedialog sets this
            // alarm again when it closes the activity for maintenance.
            ClsAlarmUtility.cancel_maintenancealarm(activity);
            // Lets a window saved in an earlier session take effect before any fetch has
            // completed.
            this.initialize_cachemaintenance();
        } catch (Exception e) {
            new ClsError().add_error(activity, "ClsMaintenance", "ClsMaintenance", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Passes the thread, its handler and its status to ClsThreadUtility.interrupt, so a fetch
     * still in progress is stopped when the owner goes away.
     */
    public void destroy() {
        try {
            ClsThreadUtility.interrupt(this.activity, this.threadinitializemaintenance, this.handler_initializemaintenance, this.threadstatusinitializemaintenance);
        } catch (Exception e) {
            new ClsError().add_error(this.activity, "ClsMaintenance", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * A fetch starts only when none is running and more than serverurl_refresh ms have passed
     * since the last refresh. For example, with a limit of 60000 and a refresh 30000 ms ago, no
     * thread starts and the dialog is judged from the window already held. When a fetch does
     * start, the handler shows the dialog after the result arrives.
     */
    public void resume() {
        try {
            if (!this.threadstatusinitializemaintenance.is_running() && (System.currentTimeMillis() - this.threadstatusinitializemaintenance.get_refresh()) > this.activity.getResources().getInteger(R.integer.serverurl_refresh)) {
                // Any older worker is interrupted before its reference is replaced.
                ClsThreadUtility.interrupt(this.activity, this.threadinitializemaintenance, this.handler_initializemaintenance, this.threadstatusinitializemaintenance);
                this.threadinitializemaintenance = new Thread(this.runnable_initializemaintenance);
                this.threadinitializemaintenance.start();
            } else {
                this.show_maintenancedialog();
            }
        } catch (Exception e) {
            new ClsError().add_error(this.activity, "ClsMaintenance", "resume", e.getMessage(), 0, false, 3);
        }
    }

    private void show_maintenancedialog() {
        try {
            // Example: with start 1000 and end 2000, now 1500 opens the dialog and now 2000 falls
            // to the else branch, which dismisses it.
            if (this.maintenancestart <= ClsDatetimeUtility.get_secondsdatetime(System.currentTimeMillis()) && this.maintenanceend > ClsDatetimeUtility.get_secondsdatetime(System.currentTimeMillis())) {
                if (this.alertdialog == null || !this.alertdialog.isShowing()) {
                    AlertDialog.Builder dialogbuilder = null;
                    if (this.settings.get_nightmode()) {
                        dialogbuilder = new AlertDialog.Builder(this.activity, R.style.AppTheme_Dialog_Dark);
                    } else {
                        dialogbuilder = new AlertDialog.Builder(this.activity, R.style.AppTheme_Dialog);
                    }
                    dialogbuilder.setTitle(this.activity.getResources().getString(R.string.maintenance));
                    // The end is converted back to milliseconds for Date. The message appends that
                    // end time, in the default locale's medium date-time style, to
                    // maintenance_message.
                    Date messagemessagedate = new Date(ClsDatetimeUtility.get_millisdatetime(this.maintenanceend));
                    DateFormat dateformat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
                    dialogbuilder.setMessage(this.activity.getResources().getString(R.string.maintenance_message) + " " + dateformat.format(messagemessagedate) + ".");
                    dialogbuilder.setPositiveButton(this.activity.getResources().getString(R.string.ok), (dialog, which) -> {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            new ClsError().add_error(this.activity, "ClsMaintenance", "onClick", e.getMessage(), 2, false, 3);
                        }
                    });
                    // The window is checked again on dismiss because show_maintenancedialog also
                    // dismisses the dialog once the window has ended, and in that case the
                    // activity must stay open. Only inside the window is an alarm set for the end
                    // time and the activity finished.
                    dialogbuilder.setOnDismissListener(dialog -> {
                        try {
                            if (this.maintenancestart <= ClsDatetimeUtility.get_secondsdatetime(System.currentTimeMillis()) && this.maintenanceend > ClsDatetimeUtility.get_secondsdatetime(System.currentTimeMillis())) {
                                ClsAlarmUtility.set_maintenancealarm(this.activity, ClsDatetimeUtility.get_millisdatetime(this.maintenanceend));
                                this.activity.finish();
                            }
                        } catch (Exception e) {
                            new ClsError().add_error(this.activity, "ClsMaintenance", "onDismiss", e.getMessage(), 2, false, 3);
                        }
                    });
                    this.alertdialog = dialogbuilder.create();
                    this.alertdialog.show();
                }
            } else {
                if (this.alertdialog != null && this.alertdialog.isShowing()) this.alertdialog.dismiss();
            }
        } catch (Exception e) {
            new ClsError().add_error(this.activity, "ClsMaintenance", "show_maintenancedialog", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Runs on the main looper with the worker's result. Action 0 stores now as the refresh time.
     * Action 1 logs a handler error and keeps the old refresh time, so the next resume tries
     * again. In both cases the dialog is re-checked, using either the new window or the one loaded
     * before.
     */
    private final Handler handler_initializemaintenance = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                int action = message.getData().getInt("action");
                switch (action) {
                    case 0:
                        ClsMaintenance.this.threadstatusinitializemaintenance.set_refresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ClsError().add_error(ClsMaintenance.this.activity, "ClsMaintenance", "handler_initializemaintenance", ClsMaintenance.this.activity.getResources().getString(R.string.handler_error), 1, false, 3);
                        break;
                }
                ClsMaintenance.this.show_maintenancedialog();
            }catch(Exception e){
                new ClsError().add_error(ClsMaintenance.this.activity, "ClsMaintenance", "handler_initializemaintenance", e.getMessage(), 1, false, 3);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Tries the fetch once; on failure it waits serverurl_sleep ms and tries once more before
     * reporting action 1. Any exception, including an interrupt during the sleep, also reports
     * action 1. The running flag covers the whole attempt and is cleared on both paths after the
     * message is sent.
     */
    private final Runnable runnable_initializemaintenance = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try{
                ClsMaintenance.this.threadstatusinitializemaintenance.set_running(true);
                boolean result = ClsMaintenance.this.run_initializemaintenance();
                if(result){
                    bundle.putInt("action", 0);
                }else{
                    Thread.sleep(ClsMaintenance.this.activity.getResources().getInteger(R.integer.serverurl_sleep));
                    result = ClsMaintenance.this.run_initializemaintenance();
                    if(result){
                        bundle.putInt("action", 0);
                    }else{
                        bundle.putInt("action", 1);
                    }
                }
                message.setData(bundle);
                ClsMaintenance.this.handler_initializemaintenance.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                ClsMaintenance.this.handler_initializemaintenance.sendMessage(message);
                new ClsError().add_error(ClsMaintenance.this.activity, "ClsMaintenance", "runnable_initializemaintenance", e.getMessage(), 1, false, 3);
            }
            ClsMaintenance.this.threadstatusinitializemaintenance.set_running(false);
        }
    };

    /**
     * Uses the cached reply only when it is non-empty and its stored datetime is later than the
     * current refresh time. When it parses, that datetime becomes the refresh time, so a recent
     * enough cache delays the next network fetch in resume.
     */
    private void initialize_cachemaintenance() {
        try{
            if (this.sharedpreferences != null) {
                String value = this.sharedpreferences.get_value(this.activity.getResources().getString(R.string.sharedpreferences_maintenance_key));
                long valuedatetime =  this.sharedpreferences.get_valuedatetime(this.activity.getResources().getString(R.string.sharedpreferences_maintenance_key));
                if(value != null && !value.isEmpty() && valuedatetime > this.threadstatusinitializemaintenance.get_refresh()){
                    if(this.initialize_maintenancejsonarray(value)) this.threadstatusinitializemaintenance.set_refresh(valuedatetime);
                }
            }
        }catch(Exception e){
            new ClsError().add_error(this.activity, "ClsMaintenance", "initialize_cachemaintenance", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Stores the raw JSON reply under the maintenance key, which initialize_cachemaintenance reads
     * back along with its get_valuedatetime.
     */
    private void update_cachemaintenance(String content) {
        try {
            if (this.sharedpreferences != null && content != null && !content.isEmpty()) this.sharedpreferences.set_value(this.activity.getResources().getString(R.string.sharedpreferences_maintenance_key), content);
        } catch (Exception e) {
            new ClsError().add_error(this.activity, "ClsMaintenance", "update_cachemaintenance", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Posts the "server/get_maintenance" route and returns true only if the reply parses into a
     * window. The reply is cached only after parsing succeeds, so a reply that does not parse
     * never replaces the stored one.
     */
    private boolean run_initializemaintenance() {
        boolean result = false;
        try{
            ClsInitializeContentVars initializecontentvars = new ClsInitializeContentVars(this.activity);
            initializecontentvars.add_httpbody(new ClsHttpBody(this.activity.getResources().getString(R.string.httpbody_request), "server/get_maintenance"));
            String content = this.httputility.execute_request(initializecontentvars.get_httpbody(), false);
            if(content != null && !content.isEmpty()){
                if(this.initialize_maintenancejsonarray(content)){
                    this.update_cachemaintenance(content);
                    result = true;
                }
            }
        }catch(Exception e){
            new ClsError().add_error(this.activity, "ClsMaintenance", "run_initializemaintenance", e.getMessage(), 1, false, 3);
        }
        return result;
    }

    /**
     * Expects a JSON array whose first object holds integer maintenancestart and maintenanceend.
     * For example, [{"maintenancestart":1000,"maintenanceend":2000}] sets the window to
     * 1000..2000. An empty array, a missing key or invalid JSON throws, is logged and gives false.
     */
    private boolean initialize_maintenancejsonarray(String content) {
        try{
            if(content != null && !content.isEmpty()){
                JSONArray jsonarray = new JSONArray(content);
                JSONObject jsonobject = jsonarray.getJSONObject(0);
                this.maintenancestart = jsonobject.getInt("maintenancestart");
                this.maintenanceend = jsonobject.getInt("maintenanceend");
                return true;
            }
        }catch(Exception e){
            new ClsError().add_error(this.activity, "ClsMaintenance", "initialize_maintenancejsonarray", e.getMessage(), 1, false, 3);
        }
        return false;
    }
}

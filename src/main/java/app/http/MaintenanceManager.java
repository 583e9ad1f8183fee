/*
 * Shows a blocking dialog while the server's maintenance window covers the current time, and
 * closes the activity if the user dismisses it while the window is still open. The constructor
 * first loads the window from a timestamped preferences cache. On resume, a background thread
 * refreshes the window from the secondary server, retrying once after a pause, and stores the raw
 * reply. That thread then posts an outcome to a main-thread handler, which stamps the refresh time
 * on success and re-evaluates the dialog. resume skips the fetch while a refresh is running or the
 * last one is recent, and destroy stops the worker through ThreadHelper.
 */
package app.http;

import app.core.AlarmUtility;
import app.core.ErrorLogger;
import app.core.SettingsPreferences;
import app.core.TimestampedPreferences;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import app.request.RequestBuilder;
import threads.RefreshState;
import threads.ThreadHelper;

import com.garmera.creative.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

//maintenance manager
public class MaintenanceManager {

    private final Activity activity;
    /**
     * Read only to pick the dark or light dialog style.
     */
    private SettingsPreferences themeSettings;
    private RequestService requestService;
    private TimestampedPreferences preferences;
    /**
     * Start and end are in TimeFormatter units and are compared with TimeFormatter.toTimeUnit of
     * the current time. Both stay 0 until a window is parsed. With end 0 the check "end > now"
     * fails, so no dialog appears.
     */
    private int maintenanceStart;
    private int maintenanceEnd;
    /**
     * Kept so a second dialog is not stacked on an open one, and so the dialog can be closed once
     * the window has passed.
     */
    private AlertDialog dialog;
    private Thread workerThread;
    /**
     * Holds the last refresh time and the refreshing flag. It is shared by the worker thread, the
     * handler and resume.
     */
    private RefreshState maintenanceCache;

    // constructor
    public MaintenanceManager(Activity activity) {
        this.activity = activity;
        try {
            this.themeSettings = new SettingsPreferences(this.activity);
            this.requestService = new RequestService(this.activity);
            this.preferences = new TimestampedPreferences(this.activity, this.activity.getResources().getString(R.string.sharedpreferences_maintenance_file));
            this.maintenanceStart = 0;
            this.maintenanceEnd = 0;
            this.dialog = null;
            this.workerThread = null;
            this.maintenanceCache = new RefreshState();
            // Clears any pending maintenance alarm. Dismissing the dialog during a window sets a
            // new alarm for the window's end.
            AlarmUtility.cancelMaintenanceAlarm(activity);
            // Loading the cache here lets showMaintenanceDialog act on a stored window before any
            // network reply arrives.
            this.initializeCache();
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsMaintenance", "ClsMaintenance", e.getMessage(), 0, false, 3);
        }
    }

    // handler
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.getData().getInt("action")) {

                    case 0: // operation ended
                        // Only a successful fetch moves the refresh time. After a failure the old
                        // time stays, so the next resume tries again.
                        maintenanceCache.setLastRefresh(System.currentTimeMillis());
                        break;

                    case 1: // operation gone wrong
                        new ErrorLogger().logError(activity, "ClsMaintenance", "handler_initializemaintenance", activity.getResources().getString(R.string.handler_error), 1, false, 3);
                        break;

                    default:
                }
                // Runs for both outcomes, so a window already loaded from the cache is still
                // enforced after a failed fetch.
                showMaintenanceDialog();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "ClsMaintenance", "handler_initializemaintenance", e.getMessage(), 1, false, 3);
            }
            super.handleMessage(msg);
        }
    };

    // initialize cache
    private void initializeCache() {
        try {
            if (this.preferences != null) {
                String maintenance = this.preferences.getString(this.activity.getResources().getString(R.string.sharedpreferences_maintenance_key));
                long cacheTimestamp = this.preferences.getTimestamp(this.activity.getResources().getString(R.string.sharedpreferences_maintenance_key));

                // The cache is used only when its stored timestamp is newer than the recorded last
                // refresh. This keeps an older cached copy from overwriting a window fetched more
                // recently.
                if (maintenance != null && !maintenance.isEmpty() && cacheTimestamp > this.maintenanceCache.getLastRefresh()) {
                    if (this.parseMaintenance(maintenance)) {
                        // Stamping with the cache's own time, not the current time, means resume
                        // sees the cached copy's real age. Once that age passes serverurl_refresh,
                        // a fetch still runs.
                        this.maintenanceCache.setLastRefresh(cacheTimestamp);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsMaintenance", "initialize_cachemaintenance", e.getMessage(), 1, false, 3);
        }
    }

    // parse the maintenance window from the response
    private boolean parseMaintenance(String responsemaintenance) {
        try {
            if (responsemaintenance != null && !responsemaintenance.isEmpty()) {
                // Expects a JSON array whose first object holds integer fields maintenancestart
                // and maintenanceend. A malformed reply throws, is logged, and the method returns
                // false.
                JSONArray jsonarray = new JSONArray(responsemaintenance);
                JSONObject jsonobject_element = jsonarray.getJSONObject(0);
                this.maintenanceStart = jsonobject_element.getInt("maintenancestart");
                this.maintenanceEnd = jsonobject_element.getInt("maintenanceend");

                return true; // success
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsMaintenance", "initialize_maintenancejsonarray", e.getMessage(), 1, false, 3);
        }

        return false;
    }

    // runnable post data
    private final Runnable maintenanceRunnable = new Runnable() {
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                // Set before the first fetch, so a resume arriving meanwhile will not start a
                // second worker.
                maintenanceCache.setRefreshing(true);
                if (fetchMaintenance()) {
                    bundle.putInt("action", 0); // success
                } else {
                    // Waits serverurl_sleep milliseconds before the single retry. This runs on the
                    // worker thread, so the UI is not blocked.
                    Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));
                    if (fetchMaintenance()) {
                        bundle.putInt("action", 0); // success after retry
                    } else {
                        bundle.putInt("action", 1); // error occurred
                    }
                }
                message.setData(bundle);
                handler.sendMessage(message);
            } catch (Exception e) {
                // Any exception here, including an interruption during the sleep, is reported to
                // the handler as a failure. The dialog check still runs.
                bundle.putInt("action", 1); // error occurred
                message.setData(bundle);
                handler.sendMessage(message);
                new ErrorLogger().logError(activity, "ClsMaintenance", "runnable_initializemaintenance", e.getMessage(), 1, false, 3);
            }
            // Cleared in both paths, after the outcome has been posted.
            maintenanceCache.setRefreshing(false);
        }
    };

    // fetch the maintenance window from the server
    private boolean fetchMaintenance() {
        try {
            RequestBuilder requestbuilder = new RequestBuilder(this.activity);
            requestbuilder.addParam(new RequestParam(this.activity.getResources().getString(R.string.httpbody_request), "server/get_maintenance"));
            // false selects the secondary server URL in executeRequest.
            String responsemaintenance = this.requestService.executeRequest(requestbuilder.build(), false);
            if (responsemaintenance != null && !responsemaintenance.isEmpty()) {
                if (parseMaintenance(responsemaintenance)) {
                    // The raw reply is cached only after it parses, so initializeCache only ever
                    // reads text that parsed before.
                    updateCache(responsemaintenance);
                    return true; // success
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsMaintenance", "run_initializemaintenance", e.getMessage(), 1, false, 3);
        }

        return false; // error occurred
    }

    // show maintenance dialog
    private void showMaintenanceDialog() {

        AlertDialog.Builder builder;
        Date date;
        DateFormat dateformat;

        try {
            // The window is half-open, with start inclusive and end exclusive. For start 100 and
            // end 200, a current value of 100 shows the dialog and 200 does not.
            if (this.maintenanceStart <= TimeFormatter.toTimeUnit(System.currentTimeMillis()) && this.maintenanceEnd > TimeFormatter.toTimeUnit(System.currentTimeMillis())) {
                // Both the handler and resume call this method, so the check prevents a duplicate
                // dialog.
                if (this.dialog == null || !this.dialog.isShowing()) { // show dialog when is not showing
                    if (this.themeSettings.isDarkMode()) {
                        builder = new AlertDialog.Builder(this.activity, R.style.AppTheme_Dialog_Dark);
                    } else {
                        builder = new AlertDialog.Builder(this.activity, R.style.AppTheme_Dialog);
                    }
                    builder.setTitle(this.activity.getResources().getString(R.string.maintenance));
                    // Converts the end back to epoch milliseconds for display, in the default
                    // locale's medium date and time format.
                    date = new Date(TimeFormatter.fromTimeUnit(this.maintenanceEnd));
                    dateformat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
                    builder.setMessage(this.activity.getResources().getString(R.string.maintenance_message) + " " + dateformat.format(date) + ".");
                    builder.setPositiveButton(this.activity.getResources().getString(R.string.ok), (dialog, id) -> {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            new ErrorLogger().logError(this.activity, "ClsMaintenance", "onClick", e.getMessage(), 2, false, 3);
                        }
                    });
                    builder.setOnDismissListener(dialog -> {
                        try {
                            // Checked again on dismiss because the window may have ended while the
                            // dialog was open. Only inside the window is the alarm set and the
                            // activity finished. A dismissal from the else branch below therefore
                            // leaves the activity running.
                            if (this.maintenanceStart <= TimeFormatter.toTimeUnit(System.currentTimeMillis()) && this.maintenanceEnd > TimeFormatter.toTimeUnit(System.currentTimeMillis())) {
                                // The alarm fires at the window's end in epoch milliseconds. The
                                // constructor cancels it the next time a manager is created.
                                AlarmUtility.setMaintenanceAlarm(this.activity, TimeFormatter.fromTimeUnit(this.maintenanceEnd));
                                this.activity.finishAfterTransition();
                            }
                        } catch (Exception e) {
                            new ErrorLogger().logError(this.activity, "ClsMaintenance", "onDismiss", e.getMessage(), 2, false, 3);
                        }
                    });
                    this.dialog = builder.create();
                    this.dialog.show();
                }
            } else {
                // The window is over or not yet open, so a dialog still showing is closed.
                if (this.dialog != null && this.dialog.isShowing()) { // dismiss dialog when time is out and is showing
                    this.dialog.dismiss();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsMaintenance", "show_maintenancedialog", e.getMessage(), 0, false, 3);
        }
    }

    // update cache
    private void updateCache(String newresponsemaintenance) {
        try {
            if (this.preferences != null) {
                if (newresponsemaintenance != null && !newresponsemaintenance.isEmpty()) {
                    // Written under the same key that initializeCache reads both the string and
                    // its timestamp from.
                    this.preferences.putString(this.activity.getResources().getString(R.string.sharedpreferences_maintenance_key), newresponsemaintenance);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsMaintenance", "update_cachemaintenance", e.getMessage(), 1, false, 3);
        }
    }

    // destroy
    public void destroy() {
        try {
            // Stops the worker and detaches from the handler and refresh state through
            // ThreadHelper. Call it when the activity is destroyed.
            ThreadHelper.stopThread(this.activity, this.workerThread, this.handler, this.maintenanceCache);
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsMaintenance", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    // resume
    public void resume() {
        try {
            // A fetch starts only when no refresh is running and the last one is older than
            // serverurl_refresh milliseconds. For example, with a limit of 60000 and a refresh 30
            // seconds ago, only the dialog is re-checked, using the window already in memory.
            if (!this.maintenanceCache.isRefreshing() && System.currentTimeMillis() - this.maintenanceCache.getLastRefresh() > this.activity.getResources().getInteger(R.integer.serverurl_refresh)) {
                // Any earlier worker is stopped before the field is pointed at the new thread.
                ThreadHelper.stopThread(this.activity, this.workerThread, this.handler, this.maintenanceCache);
                this.workerThread = new Thread(this.maintenanceRunnable);
                this.workerThread.start();
            } else {
                this.showMaintenanceDialog();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "ClsMaintenance", "resume", e.getMessage(), 0, false, 3);
        }
    }

}

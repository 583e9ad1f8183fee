/*
 * Reports device details to a server once and shows a dialog that offers a purchase, keeping a
 * sent flag in shared preferences so a successful report is not repeated. send_traceads checks the
 * flag, starts a worker thread running runnable_sendtraceads, and always shows the dialog. The
 * worker calls run_sendtraceads up to twice, then posts an action code to handler_sendtraceads on
 * the main looper. Only that handler sets the flag, so preferences are written on the UI thread.
 * destroy dismisses the dialog and passes the thread, handler and status to
 * ClsThreadUtility.interrupt.
 */
package com.garmera.creative.cls.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.server.ClsHttpUtility;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadUtility;

public class ClsTraceAds {

    private final Activity activity;
    private ClsSettings settings;
    private ClsHttpUtility httputility;
    private ClsSharedPreferences sharedpreferences;
    private AlertDialog alertdialog;
    /**
     * The current worker thread and its status object, shared by send_traceads, destroy and the
     * runnable, which marks the status running while it works.
     */
    private Thread threadsendtraceads;
    private ClsThreadStatus threadstatussendtraceads;

    /**
     * Any failure here is logged, and the fields not yet assigned stay null. Later calls then
     * throw, and their own catch blocks log the error.
     */
    public ClsTraceAds(Activity activity) {
        this.activity = activity;
        try {
            this.settings = new ClsSettings(this.activity);
            this.httputility = new ClsHttpUtility(this.activity);
            this.sharedpreferences = new ClsSharedPreferences(this.activity, this.activity.getResources().getString(R.string.sharedpreferences_traceads_file));
            this.alertdialog = null;
            this.threadsendtraceads = null;
            this.threadstatussendtraceads = new ClsThreadStatus();
        } catch (Exception e) {
            new ClsError().add_error(this.activity,"ClsTraceAds", "ClsTraceAds", e.getMessage(), 0,false, 3);
        }
    }

    /**
     * Clears the sent flag, so the next send_traceads call starts a new report.
     */
    public void reset() {
        try {
            this.set_sended(false);
        } catch (Exception e) {
            new ClsError().add_error(this.activity, "ClsTraceAds","reset", e.getMessage(),0,false, 3);
        }
    }

    /**
     * Returns true only when the stored value parses to the booleantype_true integer. A missing
     * value, an empty value or one that does not parse (its NumberFormatException is logged) all
     * count as not sent.
     */
    private boolean get_sended() {
        boolean ret = false;
        try {
            String acceptedstring = sharedpreferences.get_value(this.activity.getResources().getString(R.string.sharedpreferences_traceads_key));
            if (acceptedstring != null && !acceptedstring.isEmpty()) {
                if (Integer.parseInt(acceptedstring) == this.activity.getResources().getInteger(R.integer.booleantype_true)) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this.activity, "ClsTraceAds","get_sended", e.getMessage(),0,false, 3);
        }
        return ret;
    }

    /**
     * Stores the flag as the decimal string of the booleantype_true or booleantype_false resource
     * integer, the form that get_sended parses back.
     */
    private void set_sended(boolean sended) {
        try {
            int booleantype = sended ? this.activity.getResources().getInteger(R.integer.booleantype_true) : this.activity.getResources().getInteger(R.integer.booleantype_false);
            sharedpreferences.set_value(this.activity.getResources().getString(R.string.sharedpreferences_traceads_key), String.valueOf(booleantype));
        } catch (Exception e) {
            new ClsError().add_error(this.activity, "ClsTraceAds","set_sended", e.getMessage(),0,false, 3);
        }
    }

    public void destroy() {
        try {
            if (this.alertdialog != null && this.alertdialog.isShowing()) {
                this.alertdialog.dismiss();
            }
            ClsThreadUtility.interrupt(this.activity, this.threadsendtraceads, this.handler_sendtraceads, this.threadstatussendtraceads);
        } catch (Exception e) {
            new ClsError().add_error(this.activity,"ClsTraceAds", "destroy", e.getMessage(), 0,false, 3);
        }
    }

    private void show_adblockerdialog() {
        try {
            // Builds a new dialog unless one is already on screen, so repeated calls never stack
            // dialogs.
            if (this.alertdialog == null || !this.alertdialog.isShowing()) {
                AlertDialog.Builder builder;

                // Picks the dark or light dialog style from the night-mode setting.
                if (this.settings.get_nightmode()) {
                    builder = new AlertDialog.Builder(this.activity, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(this.activity, R.style.AppTheme_Dialog);
                }

                builder.setTitle(this.activity.getResources().getString(R.string.adblocker_title));
                builder.setMessage(this.activity.getResources().getString(R.string.adblocker_message));
                // Purchase opens InAppBillingActivity and then closes the dialog. Cancel only
                // closes it.
                builder.setPositiveButton(this.activity.getResources().getString(R.string.purchase), (dialog, which) -> {
                    try {
                        Intent inappbillingactivity = new Intent(this.activity, InAppBillingActivity.class);
                        this.activity.startActivity(inappbillingactivity);
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(this.activity, "ClsTraceAds", "onClick", e.getMessage(), 2, false, 3);
                    }
                });
                builder.setNegativeButton(this.activity.getResources().getString(R.string.cancel), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ClsError().add_error(this.activity, "ClsTraceAds", "onClick", e.getMessage(), 2, false, 3);
                    }
                });

                this.alertdialog = builder.create();
                this.alertdialog.show();
            }
        } catch (Exception e) {
            new ClsError().add_error(this.activity,"ClsTraceAds", "show_adblockerdialog", e.getMessage(), 0, false, 3);
        }
    }

    public void send_traceads() {
        try {
            if (!this.get_sended()) {
                // Any earlier worker is handed to ClsThreadUtility.interrupt before a new one
                // starts, so two report threads do not overlap through this object.
                ClsThreadUtility.interrupt(this.activity, this.threadsendtraceads, this.handler_sendtraceads, this.threadstatussendtraceads);
                this.threadsendtraceads = new Thread(this.runnable_sendtraceads);
                this.threadsendtraceads.start();
            }

            // The dialog is shown on every call, whether or not a report was started.
            this.show_adblockerdialog();
        } catch (Exception e) {
            new ClsError().add_error(this.activity,"ClsTraceAds", "send_traceads", e.getMessage(), 0,false, 3);
        }
    }

    /**
     * Runs on the worker thread and blocks on the HTTP request. It returns true only for a
     * non-empty response that response_success accepts, and false on any exception, which is
     * logged.
     */
    private boolean run_sendtraceads() {
        try {
            //var sdk
            String sdk = String.valueOf(Build.VERSION.SDK_INT);

            //var manufacturer
            String manufacturer = "";
            // The Build string fields are swapped for "" when null, so every body field carries a
            // value.
            if (Build.MANUFACTURER != null) {
                manufacturer = Build.MANUFACTURER;
            }

            //var brand
            String brand = "";
            if (Build.BRAND != null) {
                brand = Build.BRAND;
            }

            //var product
            String product = "";
            if (Build.PRODUCT != null) {
                product = Build.PRODUCT;
            }

            //var model
            String model = "";
            if (Build.MODEL != null) {
                model = Build.MODEL;
            }

            //var language_country
            String language_country = this.activity.getResources().getConfiguration().locale.getISO3Country();

            ClsInitializeContentVars cinitializecontentvars = new ClsInitializeContentVars(this.activity);
            // The first body entry names the server action. The fields after it describe the
            // device, and the version is the literal 256.
            cinitializecontentvars.add_httpbody(new ClsHttpBody(this.activity.getResources().getString(R.string.httpbody_request), "ads/insert_traceads"));
            cinitializecontentvars.add_httpbody(new ClsHttpBody("version", String.valueOf(256)));
            cinitializecontentvars.add_httpbody(new ClsHttpBody("manufacturer", manufacturer));
            cinitializecontentvars.add_httpbody(new ClsHttpBody("brand", brand));
            cinitializecontentvars.add_httpbody(new ClsHttpBody("product", product));
            cinitializecontentvars.add_httpbody(new ClsHttpBody("model", model));
            cinitializecontentvars.add_httpbody(new ClsHttpBody("android", sdk));
            cinitializecontentvars.add_httpbody(new ClsHttpBody("locale", language_country));
            String response = this.httputility.execute_request(cinitializecontentvars.get_httpbody(),false);

            if (response != null && !response.isEmpty() && this.httputility.response_success(response)) {
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(this.activity,"ClsTraceAds", "run_sendtraceads", e.getMessage(), 1, false, 3);
        }
        return false;
    }

    /**
     * Runs on the main looper. Action 0 records the report as sent. Action 1 only logs
     * handler_error, so the flag stays unset and a later send_traceads tries again.
     */
    private final Handler handler_sendtraceads = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle b = msg.getData();
                int action = b.getInt("action");
                switch (action) {
                    case 0:
                        set_sended(true);
                        break;
                    case 1:
                        new ClsError().add_error(activity,"ClsTraceAds", "handler_sendtraceads", activity.getResources().getString(R.string.handler_error), 1, false, 3);
                        break;
                }
            } catch (Exception e) {
                new ClsError().add_error(activity,"ClsTraceAds", "handler_sendtraceads", e.getMessage(), 1,false, 3);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Tries once, then sleeps for the serverurl_sleep resource value in milliseconds and tries a
     * second time. Example: first call false and second call true posts action 0, while both false
     * posts action 1.
     */
    private final Runnable runnable_sendtraceads = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();
            try {
                threadstatussendtraceads.set_running(true);
                if (run_sendtraceads()) {
                    b.putInt("action", 0);
                } else {
                    Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_sendtraceads()) {
                        b.putInt("action", 0);
                    } else {
                        b.putInt("action", 1);
                    }
                }
                m.setData(b);
                handler_sendtraceads.sendMessage(m);
            } catch (Exception e) {
                b.putInt("action", 1);
                m.setData(b);
                handler_sendtraceads.sendMessage(m);
                new ClsError().add_error(activity,"ClsTraceAds", "runnable_sendtraceads", e.getMessage(), 1, false, 3);
            }
            // The running status is cleared after the message is posted, on both the success path
            // and the exception path.
            threadstatussendtraceads.set_running(false);
        }
    };
}

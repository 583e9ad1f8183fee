/*
 * Sends a device report to the server until a stored flag records success, and shows a blocking
 * dialog while a cached response code marks a signature error. resume() schedules
 * check_signatureerror on the main looper. After SIGNATUREERROR_DELAY ms it starts a background
 * send and then shows or dismisses the dialog. The worker thread reports its outcome to
 * handler_sendsignature, which stores the sent flag on the main thread. destroy() drops pending
 * delayed checks, and dismissing the dialog while the error persists opens the store listing and
 * finishes the activity.
 */
package com.garmera.creative.cls.server;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadUtility;

/**
 * Each instance holds one delayed-check handler, one dialog and one sender thread, all tied to the
 * activity passed in.
 */
public class ClsSignature {
    private final Activity activity;

    //region HTTPUtility
    private ClsHttpUtility httputility;
    //endregion HTTPUtility

    //region Settings
    private ClsSettings settings;
    //endregion Settings

    //region SharedPreferences
    private ClsSharedPreferences sharedpreferences;
    //endregion SharedPreferences

    //region CheckSignatureError
    private Handler handlerchecksignatureerror;
    /**
     * Delay in milliseconds before each check runs: the send and the dialog happen five seconds
     * after a resume, and another resume within that window restarts the wait.
     */
    private static final int SIGNATUREERROR_DELAY = 5000;
    //endregion CheckSignatureError

    //region AlertDialog
    private AlertDialog alertdialog;
    //endregion AlertDialog

    //region ThreadSendSignature
    private Thread threadsendsignature;
    /**
     * Shared with the worker thread, which sets it running and then not running around its work;
     * it is passed to ClsThreadUtility.interrupt before a new thread replaces the old one.
     */
    private ClsThreadStatus threadstatussendsignature;
    //endregion ThreadSendSignature

    //Init
    public ClsSignature(Activity act)
    {
        activity = act;

        // If any step throws, the error is logged and every field assigned after the failing step
        // stays null.
        try {
            settings = new ClsSettings(activity);

            httputility = new ClsHttpUtility(activity);

            sharedpreferences = new ClsSharedPreferences(activity, activity.getResources().getString(R.string.sharedpreferences_signature_file));

            handlerchecksignatureerror = null;

            alertdialog = null;

            threadsendsignature = null;
            threadstatussendsignature = new ClsThreadStatus();
        }
        catch (Exception e)
        {
            new ClsError().add_error(activity, "ClsSignature", "ClsSignature", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Returns true only when the stored value parses to the integer resource for true; a missing
     * or empty value reads as not sent, and a non-numeric one is logged and also reads as not
     * sent.
     */
    private boolean get_sended() {
        boolean sended = false;

        try {
            String ssended = sharedpreferences.get_value(activity.getResources().getString(R.string.sharedpreferences_signature_key));

            if(ssended != null && !ssended.isEmpty()) {
                if(Integer.parseInt(ssended) == activity.getResources().getInteger(R.integer.booleantype_true)) {
                    sended = true;
                }
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(activity, "ClsSignature", "get_sended", e.getMessage(), 0, false, 3);
        }

        return sended;
    }

    /**
     * Writes the true integer as a string, the form get_sended parses back.
     */
    private void set_sended() {
        try {
            sharedpreferences.set_value(activity.getResources().getString(R.string.sharedpreferences_signature_key), String.valueOf(activity.getResources().getInteger(R.integer.booleantype_true)));
        }
        catch (Exception e)
        {
            new ClsError().add_error(activity, "ClsSignature", "set_sended", e.getMessage(), 0, false, 3);
        }
    }

    //Destroy
    public void destroy() {
        // Only cancels pending delayed checks; a running sender thread and a showing dialog are
        // left as they are.
        try {
            if(handlerchecksignatureerror != null) {
                handlerchecksignatureerror.removeCallbacksAndMessages(null);
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(activity, "ClsSignature", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    //Resume
    public void resume(){
        try {
            // Each resume restarts the delayed check rather than running it at once.
            check_signatureerror();
        }
        catch (Exception e)
        {
            new ClsError().add_error(activity, "ClsSignature", "resume", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * True only when the cached response code string equals the signature-error code resource; it
     * is read from the same preferences file as the sent flag.
     */
    private boolean check_cachesignatureerror()
    {
        boolean signatureerror = false;

        try
        {
            String cacheerror = sharedpreferences.get_value(activity.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_key));

            if(cacheerror != null && !cacheerror.isEmpty())
            {
                if(cacheerror.equals(activity.getResources().getString(R.string.responsecode_errorsignature)))
                {
                    signatureerror = true;
                }
            }
        }
        catch(Exception e)
        {
            new ClsError().add_error(activity, "ClsSignature", "check_cachesignatureerror", e.getMessage(), 1, false, 3);
        }

        return signatureerror;
    }

    private void check_signatureerror() {
        try
        {
            // Clearing the old handler's callbacks first stops repeated resumes from stacking
            // several delayed runs.
            if(handlerchecksignatureerror != null) {
                handlerchecksignatureerror.removeCallbacksAndMessages(null);
            }

            handlerchecksignatureerror = new Handler(Looper.getMainLooper());

            // Runs on the main thread after the delay. The send only starts a thread, so the
            // dialog check does not wait for it and reflects whatever code the cache holds at that
            // moment.
            handlerchecksignatureerror.postDelayed(() -> {
                try
                {
                    send_signature();

                    show_signatureerrordialog();
                }
                catch (Exception e)
                {
                    new ClsError().add_error(activity, "ClsSignature", "run", e.getMessage(), 0, false, 3);
                }
            }, SIGNATUREERROR_DELAY);
        }
        catch (Exception e)
        {
            new ClsError().add_error(activity, "ClsSignature", "check_signatureerror", e.getMessage(), 0, false, 3);
        }
    }

    private void show_signatureerrordialog() {
        try
        {
            // With an error cached, a dialog is built unless one is already showing; without one,
            // any showing dialog is dismissed, so a cleared code hides it on the next check.
            if(check_cachesignatureerror()) {

                if (alertdialog == null || !alertdialog.isShowing()) {
                    AlertDialog.Builder builder;
                    // The dialog theme follows the app's night-mode setting.
                    if (settings.get_nightmode()) {
                        builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Dark);
                    } else {
                        builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
                    }

                    builder.setTitle(activity.getResources().getString(R.string.piracy));
                    builder.setMessage(activity.getResources().getString(R.string.piracy_message));
                    builder.setPositiveButton(activity.getResources().getString(R.string.ok), (dialog, which) -> {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            new ClsError().add_error(activity, "ClsSignature", "onClick", e.getMessage(), 2, false, 3);
                        }
                    });

                    // This fires for the OK button and for any other dismissal, including the one
                    // in the else branch below. It rechecks the cache, so a dialog closed because
                    // the error cleared does not redirect.
                    builder.setOnDismissListener(dialog -> {
                        try {
                            if(check_cachesignatureerror()) {
                                // Tries the store app's scheme first; if starting that throws, it
                                // falls back to the web listing. finish runs only if one of the
                                // two starts succeeds, since a second failure jumps to the outer
                                // catch.
                                try {
                                    Intent i = new Intent();
                                    i.setAction(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse("market://details?id=com.garmera.creative").normalizeScheme());
                                    activity.startActivity(i);
                                } catch (Exception e) {
                                    Intent i = new Intent();
                                    i.setAction(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.garmera.creative").normalizeScheme());
                                    activity.startActivity(i);
                                }
                                activity.finish();
                            }
                        } catch (Exception e) {
                            new ClsError().add_error(activity, "ClsSignature", "onDismiss", e.getMessage(), 2, false, 3);
                        }
                    });

                    alertdialog = builder.create();
                    alertdialog.show();
                }
            }
            else {
                if(alertdialog != null && alertdialog.isShowing()) {
                    alertdialog.dismiss();
                }
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(activity, "ClsSignature", "show_signatureerrordialog", e.getMessage(), 0, false, 3);
        }
    }

    private void send_signature() {
        try
        {
            // Nothing is sent once the flag is stored. Otherwise the previous thread is handed to
            // ClsThreadUtility.interrupt with its status before its reference is overwritten by
            // the new one.
            if(!get_sended()) {
                ClsThreadUtility.interrupt(activity, threadsendsignature, handler_sendsignature, threadstatussendsignature);

                threadsendsignature = new Thread(runnable_sendsignature);
                threadsendsignature.start();
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(activity, "ClsSignature", "send_signature", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Main-looper handler for the worker's result: action 0 stores the sent flag, 1 logs a handler
     * error, and other values are ignored. Writing the flag here keeps preference writes on the
     * main thread.
     */
    private final Handler handler_sendsignature = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int action = msg.getData().getInt("action");

                switch (action) {
                    case 0: {
                        set_sended();
                        break;
                    }
                    case 1: {
                        new ClsError().add_error(activity, "ClsSignature", "handler_sendsignature", activity.getResources().getString(R.string.handler_error), 1, false, 3);
                        break;
                    }
                }
            }
            catch(Exception e) {
                new ClsError().add_error(activity, "ClsSignature", "handler_sendsignature", e.getMessage(), 1, false, 3);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Makes one attempt; on failure it sleeps serverurl_sleep ms and tries once more. For example,
     * fail then succeed posts action 0, and two failures post 1. An exception, including an
     * interrupt during the sleep, posts 1 and is logged.
     */
    private final Runnable runnable_sendsignature = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                threadstatussendsignature.set_running(true);

                if(run_sendsignature()) {
                    bundle.putInt("action", 0);
                }
                else {
                    Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));

                    if(run_sendsignature()) {
                        bundle.putInt("action", 0);
                    }
                    else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                handler_sendsignature.sendMessage(message);
            }
            catch(Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_sendsignature.sendMessage(message);

                new ClsError().add_error(activity, "ClsSignature", "runnable_sendsignature", e.getMessage(), 1, false, 3);
            }

            // Placed after the try/catch so the running status is reset on both the normal and the
            // exception path.
            threadstatussendsignature.set_running(false);
        }
    };

    /**
     * Builds the request body with the request name field first, then version and device fields;
     * null Build strings are sent as empty. Returns true only for a non-empty response that
     * response_success accepts; any exception is logged and yields false.
     */
    private boolean run_sendsignature() {
        try{
            String manufacturer = (android.os.Build.MANUFACTURER != null? android.os.Build.MANUFACTURER : "");
            String brand = (android.os.Build.BRAND != null? android.os.Build.BRAND : "");
            String product = (android.os.Build.PRODUCT != null? android.os.Build.PRODUCT : "");
            String model = (android.os.Build.MODEL != null? android.os.Build.MODEL : "");
            // getISO3Country throws MissingResourceException when the country has no three-letter
            // code; that lands in the catch below and the attempt returns false.
            String locale = activity.getResources().getConfiguration().locale.getISO3Country(); //ISO3Country

            ClsInitializeContentVars initializecontentvars = new ClsInitializeContentVars(activity);
            initializecontentvars.add_httpbody(new ClsHttpBody(activity.getResources().getString(R.string.httpbody_request), "signature/insert_signature"));
            initializecontentvars.add_httpbody(new ClsHttpBody("version", String.valueOf(256)));
            initializecontentvars.add_httpbody(new ClsHttpBody("manufacturer", manufacturer));
            initializecontentvars.add_httpbody(new ClsHttpBody("brand", brand));
            initializecontentvars.add_httpbody(new ClsHttpBody("product", product));
            initializecontentvars.add_httpbody(new ClsHttpBody("model", model));
            initializecontentvars.add_httpbody(new ClsHttpBody("android", String.valueOf(android.os.Build.VERSION.SDK_INT)));
            initializecontentvars.add_httpbody(new ClsHttpBody("locale", locale));

            String httpresult = httputility.execute_request(initializecontentvars.get_httpbody(), false);

            if (httpresult != null && !httpresult.isEmpty()) {
                if (httputility.response_success(httpresult)) {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(activity, "ClsSignature", "run_sendsignature", e.getMessage(), 1, false, 3);
        }
        return false;
    }
}

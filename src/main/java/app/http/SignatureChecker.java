/*
 * Sends a description of this device to the server once and shows a piracy dialog when a signature
 * error code has been cached. Each call to resume() schedules a check five seconds later on the
 * main thread. That check starts a background thread running sendRunnable unless the signature
 * preference already holds the true value, and then shows or dismisses the dialog. The worker
 * tries sendSignatureToServer up to twice and reports the outcome to the main-thread handler,
 * which records a success in the signature preferences. destroy() cancels a pending check but does
 * not stop a running send thread.
 */
package app.http;

import app.core.ErrorLogger;
import app.core.SettingsPreferences;
import app.core.TimestampedPreferences;
import threads.RefreshState;
import threads.ThreadHelper;
import app.request.RequestBuilder;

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

public class SignatureChecker {

    private final Activity activity;
    private SettingsPreferences themeHelper;
    /**
     * Performs the HTTP request and decides whether the response counts as a success.
     */
    private RequestService serverConnector;
    /**
     * Holds the cached response code that hasCachedError compares against; this class only reads
     * it.
     */
    private TimestampedPreferences errorPrefs;
    /**
     * Holds the sent flag, written by markSignatureSent and read back by isSignatureSent.
     */
    private TimestampedPreferences signaturePrefs;
    /**
     * Stays null until the first resume(), is replaced on every reschedule and is cleared by
     * destroy().
     */
    private Handler delayHandler;
    /**
     * Kept so a repeated check does not stack a second dialog, and so a later check can dismiss it
     * once the cached error is gone.
     */
    private AlertDialog dialog;
    /**
     * The latest send thread, handed to ThreadHelper.stopThread before a new thread replaces it.
     */
    private Thread thread;
    /**
     * Shared with ThreadHelper; sendRunnable sets it true while it works and false when it
     * finishes.
     */
    private RefreshState progressState;

    public SignatureChecker(Activity activity) {
        this.activity = activity;
        // A failure here is only logged, so some fields can stay null; each method below catches
        // the resulting exceptions in its own try block.
        try {
            this.themeHelper = new SettingsPreferences(activity);

            this.serverConnector = new RequestService(activity);
            this.errorPrefs = new TimestampedPreferences(activity, activity.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_file));
            this.signaturePrefs  = new TimestampedPreferences(activity, activity.getResources().getString(R.string.sharedpreferences_signature_file));
            this.delayHandler = null;
            this.dialog  = null;
            this.thread = null;
            this.progressState = new RefreshState();
        }catch (Exception e){
            new ErrorLogger().logError(activity, "ClsSignature", "ClsSignature", e.getMessage(),0,false, 3);
        }
    }

    // action 0: signature accepted by the server, 1: sending failed
    private final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            try{
                // Bundle.getInt returns 0 for a missing key, so a message without "action" is
                // handled as a success; values other than 0 and 1 are ignored.
                int Action = msg.getData().getInt("action");
                switch (Action) {
                    case 0:
                        // Runs on the main thread because the handler is bound to the main looper,
                        // so the preference write happens after the worker reports back.
                        markSignatureSent();
                    break;
                    case 1:
                        new ErrorLogger().logError(activity, "ClsSignature", "handler_sendsignature", activity.getResources().getString(R.string.handler_error), 1,false, 3);
                    break;
                }
            }catch (Exception e){
                new ErrorLogger().logError(activity, "ClsSignature", "handler_sendsignature", e.getMessage(), 1,false, 3);
            }
            super.handleMessage(msg);
        }
    };

    private final Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try{
                // Set before the network work starts so that ThreadHelper sees the worker as
                // running.
                progressState.setRunning(true);

                // Makes a first attempt. On failure it waits serverurl_sleep milliseconds and
                // retries once, and only two failures in a row report action 1.
                if(sendSignatureToServer()) {
                    bundle.putInt("action", 0);
                }else{
                    Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));

                    if(sendSignatureToServer()) {
                        bundle.putInt("action", 0);
                    }else {
                        bundle.putInt("action", 1);
                    }
                }
                message.setData(bundle);
                handler.sendMessage(message);
            }catch (Exception e){
                // Any exception, including an interrupt during the sleep, still sends action 1 so
                // the handler logs the failure.
                bundle.putInt("action", 1);

                message.setData(bundle);
                handler.sendMessage(message);

                new ErrorLogger().logError(activity, "ClsSignature", "runnable_sendsignature", e.getMessage(), 1,false, 3);
            }
            // Reached after both the normal path and the catch block, so the running flag is
            // cleared in either case.
            progressState.setRunning(false);
        }
    };

    private boolean hasCachedError(){
        try{
            String CodeErrorSignature = this.errorPrefs.getString3(activity.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_key));
            // True only when the stored string equals the responsecode_errorsignature resource;
            // null, empty, other values or an exception give false.
            return (CodeErrorSignature != null && !CodeErrorSignature.isEmpty() && CodeErrorSignature.equals(activity.getResources().getString(R.string.responsecode_errorsignature)));
        }catch (Exception e){
            new ErrorLogger().logError(activity, "ClsSignature", "check_cachesignatureerror", e.getMessage(),1,false, 3);
        }
        return false;
    }

    private void scheduleSignatureCheck(){
        try{
            // Cancels an earlier pending check, so repeated resume() calls lead to a single check
            // five seconds after the last one.
            if(this.delayHandler != null)
                this.delayHandler.removeCallbacksAndMessages(null);

            this.delayHandler = new Handler(Looper.getMainLooper());
            // The send only starts a thread, so the dialog decision right after it uses the error
            // code as it is cached now, not the result of this send.
            this.delayHandler.postDelayed(() -> {
                try {
                    sendSignatureIfNeeded();
                    this.showPiracyDialog();
                }catch (Exception e){
                    new ErrorLogger().logError(this.activity, "ClsSignature", "run", e.getMessage(),0,false, 3);
                }
            }, 5000L);
        }catch (Exception e){
            new ErrorLogger().logError(activity, "ClsSignature", "check_signatureerror", e.getMessage(),0,false, 3);
        }
    }

    private boolean isSignatureSent(){
        try{
            String sended = this.signaturePrefs.getString3(activity.getResources().getString(R.string.sharedpreferences_signature_key));
            // A stored value that is not numeric throws NumberFormatException, which is logged and
            // returns false, so the send is attempted again.
            return (sended != null && !sended.isEmpty() && Integer.parseInt(sended) == activity.getResources().getInteger(R.integer.booleantype_true));
        }catch (Exception e){
            new ErrorLogger().logError(activity, "ClsSignature","get_sended",e.getMessage(),0,false, 3);
        }
        return false;
    }

    private boolean sendSignatureToServer() {
        try{
            String manufacturer = Build.MANUFACTURER;
            // Each Build field is replaced by an empty string when null, so every parameter gets a
            // value.
            if(manufacturer == null) manufacturer = "";

            String brand = Build.BRAND;
            if(brand == null) brand = "";

            String product = Build.PRODUCT;
            if(product == null) product = "";

            String model = Build.MODEL;
            if(model == null) model = "";

            String locale = "";
            // Uses the ISO3 country of the first configured locale, or an empty string when there
            // is none; an exception from this lookup is caught below and counts as a failed send.
            if(this.activity.getResources().getConfiguration() != null && !this.activity.getResources().getConfiguration().getLocales().isEmpty())
                locale = this.activity.getResources().getConfiguration().getLocales().get(0).getISO3Country();

            RequestBuilder builder = new RequestBuilder(activity);
            // This parameter selects the server route; the remaining parameters describe the
            // device.
            builder.addParam(new RequestParam(activity.getResources().getString(R.string.httpbody_request), "signature/insert_signature"));
            builder.addParam(new RequestParam("version", String.valueOf(266)));
            builder.addParam(new RequestParam("manufacturer", manufacturer));
            builder.addParam(new RequestParam("brand", brand));
            builder.addParam(new RequestParam("product", product));
            builder.addParam(new RequestParam("model", model));
            builder.addParam(new RequestParam("android", String.valueOf(android.os.Build.VERSION.SDK_INT)));
            builder.addParam(new RequestParam("locale", locale));

            String response = serverConnector.executeRequest(builder.build(),false);

            // Success requires a non-empty response that serverConnector.isSuccessResponse
            // accepts.
            return (response != null && !response.isEmpty() && serverConnector.isSuccessResponse(response));
        }catch (Exception e){
            new ErrorLogger().logError(activity, "ClsSignature", "run_sendsignature", e.getMessage(), 1,false, 3);
        }
        return false;
    }

    private void sendSignatureIfNeeded(){
        try{
            if(!this.isSignatureSent()) {
                // Asks ThreadHelper to stop the previous send thread, if any, before the reference
                // is replaced.
                ThreadHelper.stopThread(activity, this.thread, this.handler, this.progressState);
                this.thread = new Thread(this.sendRunnable);
                this.thread.start();
            }
        }catch (Exception e){
            new ErrorLogger().logError(activity, "ClsSignature", "send_signature", e.getMessage(),0,false, 3);
        }
    }

    private void markSignatureSent(){
        try{
            // Stores the booleantype_true integer as a string, the same form that isSignatureSent
            // parses back.
            this.signaturePrefs.putString(activity.getResources().getString(R.string.sharedpreferences_signature_key), String.valueOf(activity.getResources().getInteger(R.integer.booleantype_true)));
        }catch (Exception e){
            new ErrorLogger().logError(activity, "ClsSignature", "set_sended", e.getMessage(),0,false, 3);
        }
    }

    private void showPiracyDialog(){
        try{
            if (hasCachedError()){
                // Builds a new dialog only when none exists or the previous one is no longer
                // showing.
                if (dialog == null || !dialog.isShowing()) {
                    AlertDialog.Builder alertDialogBuilder;
                    // Picks the dialog style that matches the dark-mode setting.
                    if (themeHelper.isDarkMode())
                        alertDialogBuilder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Dark);
                    else
                        alertDialogBuilder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);

                    alertDialogBuilder.setTitle(activity.getResources().getString(R.string.piracy));
                    alertDialogBuilder.setMessage(activity.getResources().getString(R.string.piracy_message));
                    // The OK button only dismisses the dialog; the action itself happens in the
                    // dismiss listener, which also runs for any other kind of dismissal.
                    alertDialogBuilder.setPositiveButton(activity.getResources().getString(R.string.ok), (dialog, which) -> {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            new ErrorLogger().logError(this.activity, "ClsSignature", "onClick", e.getMessage(),2,false, 3);
                        }
                    });

                    alertDialogBuilder.setOnDismissListener(dialog -> {
                        try {
                            // Re-checks the cache at dismissal time, so a dismissal from the else
                            // branch below, made because the error is gone, leaves the activity
                            // open.
                            if (hasCachedError()) {
                                try {
                                    Intent intent1 = new Intent();
                                    intent1.setAction(Intent.ACTION_VIEW);
                                    // Tries the store app URI first; if startActivity throws, for
                                    // example when nothing handles that scheme, the catch falls
                                    // back to the web URL.
                                    intent1.setData(Uri.parse("market://details?id=com.example.gallery").normalizeScheme());
                                    activity.startActivity(intent1);
                                } catch (Exception e) {
                                    Intent intent2 = new Intent();
                                    intent2.setAction(Intent.ACTION_VIEW);
                                    intent2.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.gallery").normalizeScheme());
                                    activity.startActivity(intent2);
                                }

                                // Closes the activity after opening the store page.
                                activity.finishAfterTransition();
                            }
                        } catch (Exception e) {
                            new ErrorLogger().logError(this.activity, "ClsSignature", "onDismiss", e.getMessage(),2,false, 3);
                        }
                    });

                    this.dialog = alertDialogBuilder.create();
                    this.dialog.show();
                }
            }else{
                // When no error is cached, a dialog still showing from an earlier check is closed.
                // Its dismiss listener then finds no error and does nothing.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        }catch (Exception e){
            new ErrorLogger().logError(activity, "ClsSignature", "show_signatureerrordialog", e.getMessage(),0,false, 3);
        }
    }

    // Public methods
    public void destroy(){
        try{
            // Only the delayed check is cancelled; a running send thread and an open dialog are
            // left as they are.
            if(this.delayHandler != null){
                this.delayHandler.removeCallbacksAndMessages(null);
                this.delayHandler = null;
            }
        }catch (Exception e){
            new ErrorLogger().logError(activity, "ClsSignature", "destroy", e.getMessage(),0,false, 3);
        }
    }

    public void resume(){
        try {
            // Each call restarts the five-second countdown before the send and the dialog check.
            this.scheduleSignatureCheck();
        }catch (Exception e){
            new ErrorLogger().logError(activity, "ClsSignature", "resume", e.getMessage(),0,false, 3);
        }
    }
}

/*
 * Reports the device's manufacturer, brand, product, model, Android API level and country through
 * an ads/insert_traceads request, and shows a dialog about ad blockers that offers a purchase.
 * sendTraceAds checks a stored sent flag, and if it is not set it starts a background thread that
 * runs the request with one retry. The result comes back as a Message to a main-looper Handler,
 * which stores the flag on success. destroy dismisses the dialog and stops the thread, and reset
 * clears the flag so the next sendTraceAds reports again.
 */
package ads;

import app.core.SettingsPreferences;
import app.core.TimestampedPreferences;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;

import app.core.ErrorLogger;

import app.http.RequestParam;
import app.http.RequestService;

import app.request.RequestBuilder;

import threads.RefreshState;
import threads.ThreadHelper;

public class TraceAdsManager {

    private final Activity activity;
    private SettingsPreferences theme;
    /**
     * Backs the sent flag, stored under the traceads key as the string form of either the
     * booleantype_true or the booleantype_false integer resource.
     */
    private TimestampedPreferences preferences;
    private RequestService requester;
    @Nullable
    private AlertDialog dialog;
    @Nullable
    private Thread thread;
    /**
     * Marked running while the worker runs, and passed together with thread and handler to
     * ThreadHelper.stopThread.
     */
    private RefreshState status;
    /**
     * Runs off the main thread. It tries the request, and on failure sleeps for serverurl_sleep
     * milliseconds and tries once more, so at most two requests go out per run. The outcome is
     * posted to handler rather than written to preferences here, so the flag is saved on the main
     * thread. An exception, including an interrupt during the sleep, still posts RESPONSE_ERROR.
     */
    private final Runnable runnable = new Runnable() {

        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                status.setRunning(true);

                if (sendTraceAdsRequest()) {
                    bundle.putInt("action", RESPONSE_OK);
                } else {
                    Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));

                    if (sendTraceAdsRequest()) {
                        bundle.putInt("action", RESPONSE_OK);
                    } else {
                        bundle.putInt("action", RESPONSE_ERROR);
                    }
                }
                message.setData(bundle);
                handler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", RESPONSE_ERROR);
                message.setData(bundle);
                handler.sendMessage(message);
                new ErrorLogger().logError(activity, "ClsTraceAds", "runnable_sendtraceads", e.getMessage(), 1, false, 3);
            }
            // Reached on both the success path and the exception path, so the running state is
            // cleared when the run ends.
            status.setRunning(false);
        }

    };
    /**
     * Bound to the main looper, so results from the worker are handled on the UI thread.
     * RESPONSE_OK stores the sent flag; RESPONSE_ERROR only logs, leaving the flag unset so a
     * later sendTraceAds tries again. Any other action value is ignored.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");
                switch (action) {
                    case RESPONSE_OK:
                        setSended(true);
                        break;
                    case RESPONSE_ERROR:
                        new ErrorLogger().logError(activity, "ClsTraceAds", "handler_sendtraceads", activity.getResources().getString(R.string.handler_error), 1, false, 3);
                        break;
                }
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "ClsTraceAds", "handler_sendtraceads", e.getMessage(), 1, false, 3);
            }
            super.handleMessage(message);
        }

    };
    /**
     * Codes carried under the action key of the Message bundle from runnable to handler.
     */
    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_ERROR = 1;


    public TraceAdsManager(Activity activity) {
        this.activity = activity;
        try {
            this.theme = new SettingsPreferences(activity);

            this.requester = new RequestService(activity);

            this.preferences = new TimestampedPreferences(activity, activity.getResources().getString(R.string.sharedpreferences_traceads_file));

            this.dialog = null;

            this.thread = null;

            this.status = new RefreshState();

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsTraceAds", "ClsTraceAds", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Returns true only when the stored string parses to the booleantype_true integer. A missing
     * or empty value gives false, and a value that fails to parse is logged and also gives false.
     */
    private boolean isSent() {
        try {
            String sent = preferences.getString(activity.getResources().getString(R.string.sharedpreferences_traceads_key));
            if(sent != null && !sent.isEmpty()) {
                return Integer.parseInt(sent) == activity.getResources().getInteger(R.integer.booleantype_true);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsTraceAds", "get_sended", e.getMessage(), 0, false, 3);
        }
        return false;
    }

    /**
     * Null Build fields are replaced with empty strings before being added as parameters, and the
     * version parameter is the fixed value 266. The request counts as a success only when
     * executeRequest returns a non-empty string that isSuccessResponse accepts; any exception is
     * logged and counts as a failure.
     */
    private boolean sendTraceAdsRequest() {
        try {
            String manufacturer = Build.MANUFACTURER;
            if(manufacturer == null) {
                manufacturer = "";
            }
            String brand = Build.BRAND;
            if(brand == null) {
                brand = "";
            }
            String product = Build.PRODUCT;
            if(product == null) {
                product = "";
            }
            String model = Build.MODEL;
            if(model == null) {
                model = "";
            }
            String locale;
            // The locale parameter is the ISO3 country code of the first configured locale, or
            // empty when the configuration is null or lists no locales.
            if(activity.getResources().getConfiguration() != null && !activity.getResources().getConfiguration().getLocales().isEmpty()) {
                locale = activity.getResources().getConfiguration().getLocales().get(0).getISO3Country();
            } else {
                locale = "";
            }

            RequestBuilder QueryResult = new RequestBuilder(activity);
            QueryResult.addParam(new RequestParam(activity.getResources().getString(R.string.httpbody_request), "ads/insert_traceads"));
            QueryResult.addParam(new RequestParam("version", String.valueOf(266)));
            QueryResult.addParam(new RequestParam("manufacturer", manufacturer));
            QueryResult.addParam(new RequestParam("brand", brand));
            QueryResult.addParam(new RequestParam("product", product));
            QueryResult.addParam(new RequestParam("model", model));
            QueryResult.addParam(new RequestParam("android", String.valueOf(Build.VERSION.SDK_INT)));
            QueryResult.addParam(new RequestParam("locale", locale));

            String sreturn = requester.executeRequest(QueryResult.build(), false);
            if(sreturn != null && !sreturn.isEmpty()) {
                return requester.isSuccessResponse(sreturn);
            } else {
                return false;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsTraceAds", "run_sendtraceads", e.getMessage(), 1, false, 3);
            return false;
        }
    }

    /**
     * Writes the flag as a string so that isSent can read it back with Integer.parseInt.
     */
    private void setSended(boolean sended) {
        try {
            int v = sended ? activity.getResources().getInteger(R.integer.booleantype_true) : activity.getResources().getInteger(R.integer.booleantype_false);
            preferences.putString(activity.getResources().getString(R.string.sharedpreferences_traceads_key), String.valueOf(v));
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsTraceAds", "set_sended", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Returns early while a dialog is already showing, so repeated calls don't stack dialogs. The
     * dialog theme follows the dark-mode setting; the positive button opens InAppBillingActivity
     * before dismissing, and the negative button only dismisses.
     */
    private void showAdblockerDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                return;
            }

            AlertDialog.Builder builder;
            if (theme.isDarkMode()) {
                builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Dark);
            } else {
                builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
            }
            builder.setTitle(activity.getResources().getString(R.string.adblocker_title));
            builder.setMessage(activity.getResources().getString(R.string.adblocker_message));
            builder.setPositiveButton(activity.getResources().getString(R.string.purchase), (dialogInterface, which) -> {
                try {
                    Intent intent = new Intent(activity, InAppBillingActivity.class);
                    activity.startActivity(intent);
                    dialogInterface.dismiss();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "ClsTraceAds", "onClick", e.getMessage(), 2, false, 3);
                }
            });
            builder.setNegativeButton(activity.getResources().getString(R.string.cancel), (dialogInterface, which) -> {
                try {
                    dialogInterface.dismiss();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "ClsTraceAds", "onClick", e.getMessage(), 2, false, 3);
                }
            });

            dialog = builder.create();
            dialog.show();

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsTraceAds", "show_adblockerdialog", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Dismisses the dialog only if it is showing, then hands the worker to ThreadHelper.stopThread
     * together with the handler and status.
     */
    public void destroy() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            ThreadHelper.stopThread(activity, thread, handler, status);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsTraceAds", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Marks the report as not sent, so the next sendTraceAds starts the request again.
     */
    public void reset() {
        try {
            setSended(false);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsTraceAds", "reset", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * The dialog is shown on every call, whether or not the report was already sent. Before a new
     * worker starts, any previous one is passed to ThreadHelper.stopThread, and a new Thread is
     * created each time because a Thread object cannot be started twice.
     */
    public void sendTraceAds() {
        try {
            if(!isSent()) {
                ThreadHelper.stopThread(activity, thread, handler, status);

                thread = new Thread(runnable);
                thread.start();
            }

            showAdblockerDialog();

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsTraceAds", "send_traceads", e.getMessage(), 0, false, 3);
        }
    }

}

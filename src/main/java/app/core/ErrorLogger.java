/*
 * Sends an error report to the server on a background thread when the user's settings allow it,
 * and can also show the user a short toast that is throttled by source and type. logError first
 * copies the context, source, function and description into fields, then starts a thread running
 * retryRunnable, which calls sendError to read those fields. The time, source and type of the last
 * toast are kept in encrypted preferences, and the next call reads them back to decide whether to
 * suppress a repeat toast. Each method catches and drops its own exceptions, so callers do not
 * receive them.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import app.http.RequestParam;
import app.http.RequestService;
import app.request.RequestBuilder;
import com.garmera.creative.R;

public class ErrorLogger {

    private Context context;
    private EncryptedPreferences preferences;

    private String source;
    private String function;
    private String description;

    /**
     * Runs on the thread that logError starts. It tries the upload once; if that attempt is not
     * confirmed, it waits the configured pause and tries exactly one more time, without checking
     * the second result. An interrupted sleep or any other exception ends the attempt silently.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            try
            {
                boolean sent = sendError();

                if (!sent)
                {
                    Thread.sleep(context.getResources().getInteger(R.integer.serverurl_sleep));
                    sendError();
                }
            }
            catch (Exception ignored)
            {
            }
        }
    };

    /**
     * Returns the stored time of the last toast in epoch milliseconds. A missing, empty or
     * unparsable value gives 0, so the elapsed-time check in logError then passes for any timeout.
     */
    private long getLastErrorDatetime() {

        long lasterrordatetime = 0L;

        try
        {
            String lastErrorDatetimeAux = this.preferences.getString(this.context.getResources().getString(R.string.sharedpreferences_errorlasterrordatetime_key));

            if (lastErrorDatetimeAux != null && !lastErrorDatetimeAux.isEmpty())
            {
                lasterrordatetime = Long.parseLong(lastErrorDatetimeAux);
            }
        }
        catch (Exception ignored)
        {
        }

        return lasterrordatetime;
    }

    /**
     * Returns the stored source of the last shown toast, or the empty string if the read throws.
     */
    private String getLastErrorSource() {

        String lasterrorsource = "";

        try
        {
            lasterrorsource = this.preferences.getString(this.context.getResources().getString(R.string.sharedpreferences_errorlasterrorsource_key));
        }
        catch (Exception ignored)
        {
        }

        return lasterrorsource;
    }

    /**
     * Parses the stored type of the last toast; a missing, empty or unparsable value gives 0.
     */
    private int getLastErrorType() {

        int lasterrortype = 0;

        try
        {
            String lastErrorTypeAux = this.preferences.getString(this.context.getResources().getString(R.string.sharedpreferences_errorlasterrortype_key));

            if (lastErrorTypeAux != null && !lastErrorTypeAux.isEmpty())
            {
                lasterrortype = Integer.parseInt(lastErrorTypeAux);
            }
        }
        catch (Exception ignored)
        {
        }

        return lasterrortype;
    }

    /**
     * Builds one insert_error request from the report fields plus device details, then sends it.
     * It returns true only when the reply is non-empty and isSuccessResponse accepts it; a thrown
     * exception gives false.
     */
    private boolean sendError() {

        boolean errorsent = false;

        try
        {
            // Null Build values are replaced with empty strings so that every parameter is sent
            // with a value.
            String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
            String brand = Build.BRAND != null ? Build.BRAND : "";
            String product = Build.PRODUCT != null ? Build.PRODUCT : "";
            String model = Build.MODEL != null ? Build.MODEL : "";
            String android = String.valueOf(Build.VERSION.SDK_INT);

            // Sends the three-letter ISO country code of the first configured locale, or an empty
            // string when there is no configuration or the locale list is empty.
            String locale = this.context.getResources().getConfiguration() != null && !this.context.getResources().getConfiguration().getLocales().isEmpty() ? this.context.getResources().getConfiguration().getLocales().get(0).getISO3Country() : "";

            RequestBuilder builder = new RequestBuilder(this.context);

            builder.addParam(new RequestParam(this.context.getResources().getString(R.string.httpbody_request), "error/insert_error"));
            builder.addParam(new RequestParam("source", this.source));
            builder.addParam(new RequestParam("function", this.function));
            builder.addParam(new RequestParam("description", this.description));
            builder.addParam(new RequestParam("version", String.valueOf(266)));
            builder.addParam(new RequestParam("manufacturer", manufacturer));
            builder.addParam(new RequestParam("brand", brand));
            builder.addParam(new RequestParam("product", product));
            builder.addParam(new RequestParam("model", model));
            builder.addParam(new RequestParam("android", android));
            builder.addParam(new RequestParam("locale", locale));

            RequestService network = new RequestService(this.context);

            String message = network.executeRequest(builder.build(), false);

            if (message != null && !message.isEmpty() && network.isSuccessResponse(message))
            {
                errorsent = true;
            }
        }
        catch (Exception ignored)
        {
        }

        return errorsent;
    }

    private void saveLastErrorDatetime(long timestamp) {

        try
        {
            this.preferences.putString(this.context.getResources().getString(R.string.sharedpreferences_errorlasterrordatetime_key), String.valueOf(timestamp));
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * A null source is not written, so the earlier stored source stays and the next repeat check
     * compares against it.
     */
    private void saveLastErrorSource(String errorsource) {

        try
        {
            if (errorsource != null)
            {
                this.preferences.putString(this.context.getResources().getString(R.string.sharedpreferences_errorlasterrorsource_key), errorsource);
            }
        }
        catch (Exception ignored)
        {
        }
    }

    private void saveLastErrorType(int errortype) {

        try
        {
            // The type is stored as text, and getLastErrorType parses it back.
            this.preferences.putString(this.context.getResources().getString(R.string.sharedpreferences_errorlasterrortype_key), String.valueOf(errortype));
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Uses the generic error text unless the type is 1 or 2, each of which has its own message. It
     * shows the toast and then records this toast as the last one for throttling.
     */
    private void showError(String errorsource, int errortype) {

        try
        {
            String errormessage = this.context.getResources().getString(R.string.error);

            switch (errortype)
            {
                case 1:
                    errormessage = this.context.getResources().getString(R.string.error_updatecontents);
                    break;

                case 2:
                    errormessage = this.context.getResources().getString(R.string.error_executeaction);
                    break;
            }

            Toast.makeText(this.context, errormessage, Toast.LENGTH_SHORT).show();

            // The time, source and type are saved only after the toast is shown. If building the
            // toast throws, the stored state stays unchanged and the next call may show it again.
            this.saveLastErrorDatetime(System.currentTimeMillis());
            this.saveLastErrorSource(errorsource);
            this.saveLastErrorType(errortype);
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Main entry point; the other public methods forward to it. Every caller in these files
     * creates a new ErrorLogger for each report, and each call overwrites the fields that the
     * background thread reads.
     */
    public void logError(Context context, String source, String function, String description, int errortype, boolean showerror, int log) {

        this.context = context;
        this.source = source;
        this.function = function;
        // A null description becomes "" so the contains check below and the sent parameter both
        // have a string to work with.
        this.description = description != null ? description : "";

        try
        {
            // The preferences must exist before the last-error getters and showError run below.
            this.preferences = new EncryptedPreferences(context, context.getResources().getString(R.string.sharedpreferences_error_file));

            // A report is sent only when the send-error setting is on and the description does not
            // contain the handler_error text. The send runs on its own thread because sendError
            // blocks on the network and may sleep before retrying.
            if (new SettingsPreferences(context).getSendError() && !this.description.contains(context.getResources().getString(R.string.handler_error)))
            {
                new Thread(this.retryRunnable).start();
            }

            // A toast can appear only when showerror is true and log is 0. The short overloads
            // below pass false and 3, so they never show one.
            if (showerror && log == 0)
            {
                // The same source and type only shows a toast again after the timeout has passed
                if (this.getLastErrorSource().equals(source) && this.getLastErrorType() == errortype)
                {
                    // Worked example: a repeat of type 2 shown 3 s after the previous one is
                    // suppressed, while one 6 s after is shown. A repeat of any other type needs
                    // 60 s.
                    int errortimeout = 60000;

                    if (errortype == 2)
                    {
                        errortimeout = 5000;
                    }

                    if (System.currentTimeMillis() - this.getLastErrorDatetime() >= errortimeout)
                    {
                        this.showError(source, errortype);
                    }
                }
                else
                {
                    // A different source or type is shown at once and becomes the new stored last
                    // error.
                    this.showError(source, errortype);
                }
            }
        }
        catch (Exception ignored)
        {
        }
    }

    // The same report under the other names the screens call it by.
    public void logError(Context context, String source, String function, String description) { logError(context, source, function, description, 0, false, 3); }
    public void log(Context context, String source, String function, String description) { logError(context, source, function, description, 0, false, 3); }
    /**
     * Forwards all seven arguments unchanged, as every remaining alias does.
     */
    public void log(Context context, String source, String function, String description, int errortype, boolean showerror, int log) { logError(context, source, function, description, errortype, showerror, log); }
    public void log_error(Context context, String source, String function, String description, int errortype, boolean showerror, int log) { logError(context, source, function, description, errortype, showerror, log); }
    public void recordException(Context context, String source, String function, String description, int errortype, boolean showerror, int log) { logError(context, source, function, description, errortype, showerror, log); }
    public void report(Context context, String source, String function, String description, int errortype, boolean showerror, int log) { logError(context, source, function, description, errortype, showerror, log); }
    public void reportError(Context context, String source, String function, String description, int errortype, boolean showerror, int log) { logError(context, source, function, description, errortype, showerror, log); }
    public void handleError(Context context, String source, String function, String description, int errortype, boolean showerror, int log) { logError(context, source, function, description, errortype, showerror, log); }
}

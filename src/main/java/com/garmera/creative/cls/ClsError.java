/*
 * Logs an error, and may upload it on a background thread and show a localized toast that is
 * throttled against repeats. The throttle state is the time, source and type of the last shown
 * toast. It lives in a dedicated shared-preferences file, so it carries across ClsError instances.
 * Each add_error call stores its arguments in instance fields that the upload runnable reads later
 * from its own thread. A second call on the same instance therefore changes what a still-running
 * upload sends.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.garmera.creative.R;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.server.ClsHttpUtility;

public class ClsError {

    private static final boolean DEBUG = false;

    /**
     * These type codes choose the toast text in show_error and the throttle window in add_error.
     * Any other value gets the generic error text.
     */
    public static final int ERRORTYPE_UNSPECIFIED = 0;
    public static final int ERRORTYPE_UPDATECONTENTS = 1;
    public static final int ERRORTYPE_EXECUTEACTION = 2;

    /**
     * Throttle windows in milliseconds. A repeat of the same source and type is shown again only
     * after 5000 ms for ERRORTYPE_EXECUTEACTION, and after 60000 ms for every other type.
     */
    private static final int TOASTINTERVAL_SHORT = 5000;
    private static final int TOASTINTERVAL_LONG = 60000;

    /**
     * Set on each add_error call, read by run_inserterror on the upload thread and by the
     * preference helpers.
     */
    private Context context;
    private String source;
    private String function;
    private String description;
    private ClsBaseSharedPreferences basesharedpreferences;

    public ClsError() { }

    /**
     * Only displaytype 0 can produce a toast. Any other value, such as the 3 that callers pass,
     * shows nothing even when show is true.
     */
    public void add_error(Context context, String source, String function, String description, int errortype, boolean show, int displaytype) {

        this.context = context;
        this.source = source;
        this.function = function;
        this.description = description;

        try {
            // The last-error getters and setters need this preferences object, so it must be
            // created before the throttle check below.
            this.basesharedpreferences = new ClsBaseSharedPreferences(this.context, context.getResources().getString(R.string.sharedpreferences_error_file));

            ClsSettings settings = new ClsSettings(this.context);
            // The upload runs only when the setting allows it and the description does not contain
            // the handler_error text. A null description throws here, and the catch ends the call
            // with no upload and no toast.
            if (settings.get_senderror() && !description.contains(context.getResources().getString(R.string.handler_error))) {
                // A separate thread keeps the HTTP request off the caller's thread, which is often
                // the UI thread, where Android refuses network access.
                Thread thread = new Thread(runnable_inserterror);
                thread.start();
            }

            if (show) {
                if (displaytype == 0) {
                    // Example: the stored source matches, the type is ERRORTYPE_EXECUTEACTION, and
                    // the last toast was 3000 ms ago. Since 3000 < 5000 the toast is skipped; at
                    // 6000 ms it shows. A different source or type shows at once.
                    if (get_lasterrorsource().equals(source) && get_lasterrortype() == errortype) {
                        int milliseconds = TOASTINTERVAL_LONG;
                        if (errortype == ERRORTYPE_EXECUTEACTION) {
                            milliseconds = TOASTINTERVAL_SHORT;
                        }

                        // With no stored time the getter returns 0, so the difference is huge and
                        // the toast shows.
                        if (System.currentTimeMillis() - get_lasterrordatetime() >= milliseconds) {
                            show_error(source, errortype);
                        }
                    }
                    else {
                        show_error(source, errortype);
                    }
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Picks the message by type, shows a short toast, then records time, source and type. Only
     * shown toasts update this state, so suppressed repeats do not extend the throttle window.
     */
    private void show_error(String source, int errortype) {
        try {
            String errormessage = context.getResources().getString(R.string.error);

            if (errortype == ERRORTYPE_UPDATECONTENTS) {
                errormessage = context.getResources().getString(R.string.error_updatecontents);
            }
            else if (errortype == ERRORTYPE_EXECUTEACTION) {
                errormessage = context.getResources().getString(R.string.error_executeaction);
            }

            Toast toast = Toast.makeText(context, errormessage, Toast.LENGTH_SHORT);
            toast.show();

            set_lasterrordatetime(System.currentTimeMillis());
            set_lasterrorsource(source);
            set_lasterrortype(errortype);
        }
        catch (Exception e) {
        }
    }

    /**
     * A missing or empty stored value gives 0, and a value that fails to parse is caught and also
     * gives 0.
     */
    private long get_lasterrordatetime() {
        long value = 0;
        try {
            final String key = context.getResources().getString(R.string.sharedpreferences_errorlasterrordatetime_key);
            final String valuestring = this.basesharedpreferences.get_value(key);

            if (valuestring != null) {
                if (!valuestring.isEmpty()) {
                    value = Long.parseLong(valuestring);
                }
            }
        }
        catch (Exception e) {
        }
        return value;
    }

    private void set_lasterrordatetime(long lasterrordatetime) {
        try {
            final String key = context.getResources().getString(R.string.sharedpreferences_errorlasterrordatetime_key);
            this.basesharedpreferences.set_value(key, String.valueOf(lasterrordatetime));
        }
        catch (Exception e) {
        }
    }

    /**
     * Returns whatever the preferences store holds for the key, or "" if reading throws.
     */
    private String get_lasterrorsource() {
        String value = "";
        try {
            final String key = context.getResources().getString(R.string.sharedpreferences_errorlasterrorsource_key);
            value = this.basesharedpreferences.get_value(key);
        }
        catch (Exception e) {
        }
        return value;
    }

    private void set_lasterrorsource(String lasterrorsource) {
        try {
            // A null source is not stored, so the previous source stays in place for the next
            // comparison.
            if (lasterrorsource != null){
                final String key = context.getResources().getString(R.string.sharedpreferences_errorlasterrorsource_key);
                this.basesharedpreferences.set_value(key, lasterrorsource);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Defaults to 0, which equals ERRORTYPE_UNSPECIFIED. So with nothing stored, an
     * unspecified-type error matches the type check.
     */
    private int get_lasterrortype() {
        int value = 0;
        try {
            final String key = context.getResources().getString(R.string.sharedpreferences_errorlasterrortype_key);
            final String valuestring = this.basesharedpreferences.get_value(key);

            if (valuestring != null) {
                if (!valuestring.isEmpty()) {
                    value = Integer.parseInt(valuestring);
                }
            }
        }
        catch (Exception e) {
        }
        return value;
    }

    private void set_lasterrortype(int lasterrortype) {
        try {
            final String key = context.getResources().getString(R.string.sharedpreferences_errorlasterrortype_key);
            this.basesharedpreferences.set_value(key, String.valueOf(lasterrortype));
        }
        catch (Exception e) {
        }
    }

    // sends the error to the server, retrying once after a pause
    private final Runnable runnable_inserterror = new Runnable() {
        // Makes at most two attempts, pausing for the serverurl_sleep integer resource between
        // them. The result of the second attempt is ignored.
        public void run() {
            try {
                boolean success = run_inserterror();

                if (!success) {
                    Thread.sleep(context.getResources().getInteger(R.integer.serverurl_sleep));
                    run_inserterror();
                }
            }
            catch (Exception e) {
            }
        }
    };

    /**
     * The body starts with the request entry and then the fields captured by add_error plus device
     * details. It returns true only for a non-null, non-empty response that response_success
     * accepts.
     */
    private boolean run_inserterror() {
        boolean success = false;

        try {
            final String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
            final String brand = Build.BRAND != null ? Build.BRAND : "";
            final String product = Build.PRODUCT != null ? Build.PRODUCT : "";
            final String model = Build.MODEL != null ? Build.MODEL : "";
            // getISO3Country can throw when no three-letter code exists. The catch then makes the
            // whole attempt return false.
            final String locale = context.getResources().getConfiguration().locale.getISO3Country();

            ClsInitializeContentVars initializecontentvars = new ClsInitializeContentVars(this.context);

            initializecontentvars.add_httpbody(new ClsHttpBody(context.getResources().getString(R.string.httpbody_request), "error/insert_error"));
            initializecontentvars.add_httpbody(new ClsHttpBody("source", this.source));
            initializecontentvars.add_httpbody(new ClsHttpBody("function", this.function));
            initializecontentvars.add_httpbody(new ClsHttpBody("description", this.description));
            initializecontentvars.add_httpbody(new ClsHttpBody("version", String.valueOf(256)));
            initializecontentvars.add_httpbody(new ClsHttpBody("manufacturer", manufacturer));
            initializecontentvars.add_httpbody(new ClsHttpBody("brand", brand));
            initializecontentvars.add_httpbody(new ClsHttpBody("product", product));
            initializecontentvars.add_httpbody(new ClsHttpBody("model", model));
            initializecontentvars.add_httpbody(new ClsHttpBody("android", String.valueOf(Build.VERSION.SDK_INT)));
            initializecontentvars.add_httpbody(new ClsHttpBody("locale", locale));

            ClsHttpUtility httpUtility = new ClsHttpUtility(this.context);
            final String serverresponse = httpUtility.execute_request(initializecontentvars.get_httpbody(), false);

            if (serverresponse != null) {
                if (!serverresponse.isEmpty()) {
                    success = httpUtility.response_success(serverresponse);
                }
            }
        }
        catch (Exception e) {
        }

        return success;
    }

    // The shorter forms some screens call: no toast, or a toast when show is true.
    public void add_error(Context context, String source, String function, String description) {
        add_error(context, source, function, description, ERRORTYPE_UNSPECIFIED, false, 3);
    }

    public void add_error(Context context, String source, String function, String description, boolean show) {
        // With display type 0, repeated toasts from this overload are still throttled by the
        // stored last-error state.
        add_error(context, source, function, description, ERRORTYPE_UNSPECIFIED, show, 0);
    }
}

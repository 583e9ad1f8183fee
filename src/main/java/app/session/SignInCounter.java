/*
 * Decides whether sign-in should be held back by combining a flag taken from a server response
 * code with a local count of code sends. Both values live in one TimestampedPreferences file. They
 * are loaded at construction only while their stored timestamp is within the signincounter_refresh
 * window; otherwise they start at false and 0. addSendCodeCount and reset write to that file at
 * once, while setErrorLimit changes only memory until saveErrorLimit is called.
 * isErrorLimitReached is the single read that merges the flag and the count.
 */
package app.session;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.http.RequestService;

import android.content.Context;

import com.garmera.creative.R;

public class SignInCounter {

    private final Context context;
    /**
     * Stays null if construction fails before initialize runs; the load methods and the count
     * write then skip persistence.
     */
    private TimestampedPreferences preferences;
    private RequestService requestService;
    /**
     * Set from a server response code or from the cache; when true it blocks sign-in whatever the
     * count is.
     */
    private boolean errorLimitReached;
    private int sendCodeCount;

    public SignInCounter(Context context) {
        this.context = context;
        try {
            // Created before initialize because loading the cached count calls its isSuccessCode.
            // If this throws, initialize is skipped and the counter keeps the Java defaults false
            // and 0 with no preferences.
            this.requestService = new RequestService(context);
            initialize();
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsSignInCounter",
                    "ClsSignInCounter", e.getMessage(), 0, false, 3);
        }
    }

    private void initialize_cacheerrorlimit() {
        try {
            if (preferences != null) {
                String string_value = preferences.getString(context.getResources().getString(R.string.sharedpreferences_signincountererrorlimit_key));

                long long_timestamp_value = preferences.getTimestamp(context.getResources().getString(R.string.sharedpreferences_signincountererrorlimit_key));
                if (string_value != null && !string_value.isEmpty()) {
                    // The entry counts only if it was written after now minus
                    // signincounter_refresh. With a 60000 ms window, a value stamped 30000 ms ago
                    // is loaded, while one stamped 90000 ms ago is ignored and the default stays.
                    if (long_timestamp_value > System.currentTimeMillis() - context.getResources().getInteger(R.integer.signincounter_refresh)) {
                        // Any stored number other than the booleantype_true resource clears the
                        // flag. A non-numeric string throws from parseInt, is logged, and leaves
                        // the default false.
                        if (Integer.parseInt(string_value) == context.getResources().getInteger(R.integer.booleantype_true)) {
                            this.errorLimitReached = true;
                        } else {
                            this.errorLimitReached = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsSignInCounter",
                    "initialize_cacheerrorlimit", e.getMessage(), 1, false, 3);
        }
    }

    private void initialize_cachesendcodecount() {
        try {
            if (preferences != null) {
                String string_value = preferences.getString(context.getResources().getString(R.string.sharedpreferences_signincountersendcodecount_key));

                long long_timestamp_value = preferences.getTimestamp(context.getResources().getString(R.string.sharedpreferences_signincountersendcodecount_key));
                if (string_value != null && !string_value.isEmpty()) {
                    if (long_timestamp_value > System.currentTimeMillis() - context.getResources().getInteger(R.integer.signincounter_refresh)) {
                        initialize_sendcodecountint(string_value);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsSignInCounter",
                    "initialize_cachesendcodecount", e.getMessage(), 1, false, 3);
        }
    }

    private void initialize_sendcodecountint(String string_value) {
        try {
            // The stored count is parsed only when requestService.isSuccessCode accepts the
            // string; otherwise sendCodeCount keeps its default 0.
            if (string_value != null && !string_value.isEmpty() && this.requestService.isSuccessCode(string_value)) {
                this.sendCodeCount = Integer.parseInt(string_value);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsSignInCounter",
                    "initialize_sendcodecountint", e.getMessage(), 1, false, 3);
        }
    }

    private void initialize() {
        try {
            // The file name comes from a string resource, so every SignInCounter instance reads
            // and writes the same stored flag and count.
            this.preferences = new TimestampedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_signincounter_file));

            //at the start the errorlimit is false
            this.errorLimitReached = false;
            //at the start send code count is 0
            this.sendCodeCount = 0;

            // Runs after the defaults are set, so a missing, expired or unreadable entry leaves
            // false and 0 in place.
            initialize_cacheerrorlimit();
            initialize_cachesendcodecount();
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsSignInCounter",
                    "initialize_signinvar", e.getMessage(), 0, false, 3);
        }
    }

    private void update_cachesendcodecount() {
        try {
            if (preferences != null) {
                // Written as a decimal string, the form initialize_cachesendcodecount parses back.
                // The timestamp kept under this key later decides whether the count is still
                // inside the window.
                preferences.putString(context.getResources().getString(R.string.sharedpreferences_signincountersendcodecount_key), String.valueOf(sendCodeCount));
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsSignInCounter",
                    "update_cachesendcodecount", e.getMessage(), 1, false, 3);
        }
    }

    public void addSendCodeCount() {
        try {
            // Persisted right after the increment, so a new SignInCounter built inside the refresh
            // window sees the same count.
            this.sendCodeCount++;
            this.update_cachesendcodecount();
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsSignInCounter",
                    "add_sendcodecount", e.getMessage(), 0, false, 3);
        }
    }

    public boolean isErrorLimitReached() {
        try {
            // The comparison is strict: with a limit of 3, the third send still returns false and
            // the fourth returns true. If reading the resource fails, the result is false and
            // sign-in is not held back.
            return this.errorLimitReached || this.sendCodeCount > context.getResources().getInteger(R.integer.signincounter_limit);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsSignInCounter",
                    "check_errorerrorlimitcount", e.getMessage(), 0, false, 3);
            return false;
        }
    }

    /**
     * Only an exact match with responsecode_errorsigninlimit sets the flag; any other code, null
     * or empty clears it. The change stays in memory until saveErrorLimit is called.
     */
    public void setErrorLimit(String string_errorcode) {
        try {
            if (string_errorcode != null && !string_errorcode.isEmpty() && string_errorcode.equals(context.getResources().getString(R.string.responsecode_errorsigninlimit))) {
                this.errorLimitReached = true;
            } else {
                this.errorLimitReached = false;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsSignInCounter", "initialize_errorlimitint",
                    e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Writes both cleared values, so later instances within the window load false and 0 instead of
     * the old state.
     */
    public void reset() {
        try {
            this.errorLimitReached = false;
            this.sendCodeCount = 0;
            this.saveErrorLimit();
            update_cachesendcodecount();
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsSignInCounter",
                    "reset", e.getMessage(), 0, false, 3);
        }
    }

    public void saveErrorLimit() {
        try {
            int int_errorlimit;
            // Stores the flag as the booleantype_true or booleantype_false integer in string form,
            // which initialize_cacheerrorlimit compares against booleantype_true when loading.
            if (this.errorLimitReached) {
                int_errorlimit = context.getResources().getInteger(R.integer.booleantype_true);
            } else {
                int_errorlimit = context.getResources().getInteger(R.integer.booleantype_false);
            }

            preferences.putString(context.getResources().getString(R.string.sharedpreferences_signincountererrorlimit_key), String.valueOf(int_errorlimit));
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsSignInCounter",
                    "update_cacheerrorlimit", e.getMessage(), 1, false, 3);
        }
    }
}

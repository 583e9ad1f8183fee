/*
 * Counts edits for the signed-in user and reports when the count reaches the edit_limit resource,
 * exempting admins. The count lives in memory and is mirrored to a TimestampedPreferences file per
 * user id and file suffix. Signed-out users get no file, so their count is not persisted. Each
 * public call first checks whether the signed-in id has changed. If it has, the count is reset to
 * 0 and reloaded from the new user's file.
 */
package app.core;

import android.content.Context;

import com.garmera.creative.R;

import app.http.RequestService;
import app.session.SignInManager;

public class TraceEdit {
    private final Context context;
    private RequestService validator;
    private SignInManager session;
    private TimestampedPreferences cache;
    private int editcount;
    /**
     * Id that the current count and cache belong to; empty when signed out.
     */
    private String signinid;
    private final String fileSuffix;

    public TraceEdit(Context context, String file_suffix) {
        this.context = context;
        this.fileSuffix = file_suffix;
        try {
            session = new SignInManager(context);
            validator = new RequestService(context);
            initializeSignin();
        } catch (Exception e) {new ErrorLogger().logError(context, "ClsTraceEdit", "ClsTraceEdit", e.getMessage(), 0, false, 3);}
    }

    private void refreshSignin() {
        try {
            String signin_id = "";

            if (this.session.isSignedIn()) signin_id = this.session.getId();
            // A change of account, including signing in or out, discards the count and reloads it
            // for the new id.
            if (!(this.signinid.equals(signin_id))) this.initializeSignin();
        } catch (Exception e) {new ErrorLogger().logError(context, "ClsTraceEdit", "check_lastsigninid", e.getMessage(), 0, false, 3);}
    }

    private void loadCache() {
        try {
            if (this.cache != null) {
                String cachetraceedit_string = this.cache.getString3(this.context.getResources().getString(R.string.sharedpreferences_traceedit_key));
                long cachetraceedit_time = this.cache.getTimestamp(this.context.getResources().getString(R.string.sharedpreferences_traceedit_key));

                // The cached count is reused only while it is fresh. With edit_refresh at 60000,
                // an entry written 30000 ms ago is loaded, while one written 90000 ms ago is
                // ignored and the count stays 0.
                if (cachetraceedit_string != null && !cachetraceedit_string.isEmpty() && cachetraceedit_time > (System.currentTimeMillis() - this.context.getResources().getInteger(R.integer.edit_refresh))) this.initializeCount(cachetraceedit_string);
            }
        } catch (Exception e) {new ErrorLogger().logError(this.context, "ClsTraceEdit", "initialize_cachetraceedit", e.getMessage(), 1, false, 3);}
    }

    private void initializeSignin() {
        try {
            if (this.session.isSignedIn()) {
                this.signinid = this.session.getId();
                // The file name joins the base name, the user id, an underscore and the suffix, so
                // each suffix keeps its own count for each user.
                this.cache = new TimestampedPreferences(context, this.context.getResources().getString(R.string.sharedpreferences_traceedit_file) + this.session.getId() + "_" + this.fileSuffix);
            } else {
                this.signinid = "";
                this.cache = null;
            }

            this.editcount = 0;

            this.loadCache();
        } catch (Exception e) {new ErrorLogger().logError(this.context, "ClsTraceEdit", "initialize_signinvar", e.getMessage(), 0, false, 3);}
    }

    private void initializeCount(String cachetraceedit_string) {
        try {
            if (cachetraceedit_string != null && !cachetraceedit_string.isEmpty()) {
                // The string must pass isSuccessCode before it is parsed; otherwise the count
                // stays as it was.
                if (this.validator.isSuccessCode(cachetraceedit_string)) {
                    this.editcount = Integer.parseInt(cachetraceedit_string);
                }
            }
        } catch (Exception e) {new ErrorLogger().logError(this.context, "ClsTraceEdit", "initialize_traceeditint", e.getMessage(), 1, false, 3);}
    }

    private void updateCache() {
        try {
            if (this.cache != null) this.cache.putString(this.context.getResources().getString(R.string.sharedpreferences_traceedit_key), String.valueOf(this.editcount));
        } catch (Exception e) {new ErrorLogger().logError(this.context, "ClsTraceEdit", "update_cachetraceedit", e.getMessage(), 1, false, 3);}
    }

    public void recordEdit() {
        try {
            // Admins are skipped entirely, so their count is neither raised nor saved.
            if (!this.session.isAdmin()) {
                this.refreshSignin();

                this.editcount += 1;

                this.updateCache();
            }
        } catch (Exception e) {new ErrorLogger().logError(this.context, "ClsTraceEdit", "initialize_traceeditint", e.getMessage(), 0, false, 3);}
    }

    public boolean isEditLimitReached() {
        try {
            this.refreshSignin();

            // With edit_limit 5, five recorded edits make this true. Admins always get false, and
            // an error also gives false.
            return this.editcount >= this.context.getResources().getInteger(R.integer.edit_limit) && !this.session.isAdmin();
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsTraceEdit", "check_traceeditlimit", e.getMessage(), 0, false, 3);
            return false;
        }
    }

    public void destroy() {
        try {
            this.session.destroy();
        } catch (Exception e) {new ErrorLogger().logError(context, "ClsTraceEdit", "destroy", e.getMessage(), 0, false, 3);}
    }

    // The same calls under the other names the screens use.
    public void addAction() { recordEdit(); }
    public void trace() { recordEdit(); }
    public boolean isLimitReached() { return isEditLimitReached(); }
}

/*
 * Tracks, for the signed-in user, how many uploads of one content type they have made, and
 * compares that count with a VIP or normal limit. The count comes from the server request
 * "trace/check_traceupload" with the type code, and is cached in a preferences file named after
 * the user id under a key chosen by type. Each public method first calls check_lastsigninid, which
 * rebuilds all state when the signed-in user has changed, so one account's count is never applied
 * to another. initialize_traceupload refreshes the count from the server once the interval has
 * passed and reports whether uploading is allowed. add_traceupload counts a new upload locally,
 * and check_traceuploaderror applies the limit, which admins are exempt from.
 */
package com.garmera.creative.cls;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.server.ClsHttpUtility;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.user.ClsSignIn;

public class ClsTraceUpload {

    /**
     * Marks the count as unknown. Any value above it, including 0, is a real count.
     */
    private static final int TRACEUPLOAD_NOTINITIALIZED = -1;

    /**
     * The type codes are sent to the server as the "type" field and select the preferences key.
     * Any other value gets an empty key, so nothing is cached for it.
     */
    public static final int TYPE_WALLPAPER = 1;
    public static final int TYPE_RINGTONES = 2;
    public static final int TYPE_HOMESCREEN = 3;
    public static final int TYPE_USERPHOTO = 4;
    public static final int TYPE_MOCKUP = 5;

    private final Context context;
    private final int type;
    private ClsSharedPreferences sharedpreferences;
    private ClsHttpUtility httputility;
    private ClsSignIn signin;
    private String sharedpreferenceskey;
    private ClsThreadStatus threadstatusinitializetraceupload;
    /**
     * Set to "" when signed out. check_lastsigninid compares it with the current id to detect a
     * change of account.
     */
    private String lastsigninid;
    private int traceupload;

    public ClsTraceUpload(Context context, int type) {
        this.context = context;
        this.type = type;
        try {
            this.signin = new ClsSignIn(context);
            this.httputility = new ClsHttpUtility(this.context);
            this.initialize_signinvar();
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsTraceUpload", "ClsTraceUpload", e.getMessage(), 0, false, 3);
        }
    }

    public void destroy() {
        try {
            this.signin.destroy();
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsTraceUpload", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * The count and the thread status are reset on every call, so switching users discards the old
     * count and refresh time before the new user's cache is loaded.
     */
    private void initialize_signinvar() {
        try {
            if (this.signin.is_signedin()) {
                this.lastsigninid = this.signin.get_id();
                // The user id is appended to the file name, giving each account its own cache
                // file.
                this.sharedpreferences = new ClsSharedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_traceupload_file) + this.signin.get_id());
                switch (this.type) {

                    case TYPE_WALLPAPER:
                        this.sharedpreferenceskey = this.context.getResources().getString(R.string.sharedpreferences_traceuploadwallpaper_key);
                        break;

                    case TYPE_RINGTONES:
                        this.sharedpreferenceskey = this.context.getResources().getString(R.string.sharedpreferences_traceuploadringtones_key);
                        break;

                    case TYPE_HOMESCREEN:
                        this.sharedpreferenceskey = this.context.getResources().getString(R.string.sharedpreferences_traceuploadhomescreen_key);
                        break;

                    case TYPE_USERPHOTO:
                        this.sharedpreferenceskey = this.context.getResources().getString(R.string.sharedpreferences_traceuploaduserphoto_key);
                        break;

                    case TYPE_MOCKUP:
                        this.sharedpreferenceskey = this.context.getResources().getString(R.string.sharedpreferences_traceuploadmockup_key);
                        break;

                    default:
                        this.sharedpreferenceskey = "";
                        break;

                }
            } else {
                // Signed-out state has no preferences and an empty key, so every cache read and
                // write below is skipped.
                this.lastsigninid = "";
                this.sharedpreferences = null;
                this.sharedpreferenceskey = "";
            }
            this.traceupload = TRACEUPLOAD_NOTINITIALIZED;
            this.threadstatusinitializetraceupload = new ClsThreadStatus();
            this.initialize_cachetraceupload();
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsTraceUpload", "initialize_signinvar", e.getMessage(), 0, false, 3);
        }
    }

    private void check_lastsigninid(){
        try {
            // Signed-out maps to "", the same value that initialize_signinvar stores, so repeated
            // calls while signed out do not reinitialize.
            String signinid = this.signin.is_signedin() ? this.signin.get_id() : "";
            if (!this.lastsigninid.equals(signinid))
                this.initialize_signinvar();
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsTraceUpload", "check_lastsigninid", e.getMessage(), 0, false, 3);
        }
    }

    private void initialize_cachetraceupload() {
        try {
            if (this.sharedpreferences != null && this.sharedpreferenceskey != null && !this.sharedpreferenceskey.isEmpty()) {
                String jsonresponse = this.sharedpreferences.get_value(this.sharedpreferenceskey);
                long refreshjsonresponse = this.sharedpreferences.get_valuedatetime(this.sharedpreferenceskey);

                // Applied only if the stored time is newer than the current refresh time. On
                // success the refresh time becomes that stored time, so the interval check in
                // initialize_traceupload counts from when the cache was written.
                if (jsonresponse != null && !jsonresponse.isEmpty() && refreshjsonresponse > this.threadstatusinitializetraceupload.get_refresh()) {
                    if (this.initialize_traceuploadint(jsonresponse))
                        this.threadstatusinitializetraceupload.set_refresh(refreshjsonresponse);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsTraceUpload", "initialize_cachetraceupload", e.getMessage(), 1, false, 3);
        }
    }

    private void update_cachetraceupload(String jsonresponse) {
        try {
            if (this.sharedpreferences != null && this.sharedpreferenceskey != null && !this.sharedpreferenceskey.isEmpty() &&
                    jsonresponse != null && !jsonresponse.isEmpty()) {
                this.sharedpreferences.set_value(this.sharedpreferenceskey, jsonresponse);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsTraceUpload", "update_cachetraceupload", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Writes the local count as a decimal string under the same key that holds server replies.
     * Because initialize_traceuploadint parses both with Integer.parseInt, either form reads back
     * the same way.
     */
    private void update_cachetraceupload() {
        try {
            if (this.sharedpreferences != null && this.sharedpreferenceskey != null && !this.sharedpreferenceskey.isEmpty())
                this.sharedpreferences.set_value(this.sharedpreferenceskey, String.valueOf(this.traceupload));
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsTraceUpload", "update_cachetraceupload", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Returns true when uploading may proceed. A signed-in non-admin inside the interval, a
     * signed-out user, or an admin passes straight to the limit check. Past the interval, a failed
     * or unparsable request returns false even when the user is under the limit. For example, a
     * cached count of 11 against a limit of 10 returns false.
     */
    public boolean initialize_traceupload() {
        boolean control = false;
        try {
            this.check_lastsigninid();

            if (this.signin.is_signedin() && !this.signin.is_admin()) {
                if (System.currentTimeMillis() - this.threadstatusinitializetraceupload.get_refresh() > this.context.getResources().getInteger(R.integer.serverurl_refresh)) {
                    ClsInitializeContentVars initializecontentvars = new ClsInitializeContentVars(this.context);
                    initializecontentvars.add_httpbody(new ClsHttpBody(this.context.getResources().getString(R.string.httpbody_request), "trace/check_traceupload"));
                    initializecontentvars.add_httpbody(new ClsHttpBody("type", String.valueOf(this.type)));

                    String jsonresponse = this.httputility.execute_request(initializecontentvars.get_httpbody(), true);

                    if (jsonresponse != null && !jsonresponse.isEmpty()) {
                        if (this.initialize_traceuploadint(jsonresponse)) {
                            this.update_cachetraceupload(jsonresponse);
                            // Refreshing here keeps repeated calls within the interval from
                            // hitting the server again.
                            this.threadstatusinitializetraceupload.set_refresh(System.currentTimeMillis());
                            control = true;
                        }
                    }
                } else
                    control = true;
            } else
                control = true;

            // Applied after every path, so an over-limit count blocks even when no request was
            // made.
            if (control)
                control = !this.check_traceuploaderror();

        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsTraceUpload", "initialize_traceupload", e.getMessage(), 1, false, 3);
        }
        return control;
    }

    private boolean initialize_traceuploadint(String jsonresponse){
        try {
            // The reply must pass response_intsuccess and then parse as a plain integer. A
            // non-numeric reply throws into the catch and returns false.
            if (jsonresponse != null && !jsonresponse.isEmpty() && this.httputility.response_intsuccess(jsonresponse)) {
                this.traceupload = Integer.parseInt(jsonresponse);
                // Negative replies such as -1 return false, so the caller neither caches them nor
                // advances the refresh time.
                return this.traceupload > TRACEUPLOAD_NOTINITIALIZED;
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsTraceUpload", "initialize_traceuploadint", e.getMessage(), 1, false, 3);
        }
        return false;
    }

    /**
     * Only signed-in non-admins are counted. An unknown count becomes 1; otherwise it grows by
     * one, for example 3 becomes 4.
     */
    public void add_traceupload() {
        try {
            this.check_lastsigninid();

            if (this.signin.is_signedin() && !this.signin.is_admin()) {
                if (this.traceupload > TRACEUPLOAD_NOTINITIALIZED)
                    this.traceupload = this.traceupload + 1;
                else
                    this.traceupload = 1;
                this.update_cachetraceupload();
                // Stamping the refresh time makes initialize_traceupload trust this local count
                // until the interval passes, rather than refetching it from the server at once.
                this.threadstatusinitializetraceupload.set_refresh(System.currentTimeMillis());
            }

        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsTraceUpload", "add_traceupload", e.getMessage(), 0, false, 3);
        }
    }

    public boolean check_traceuploaderror() {
        try {
            this.check_lastsigninid();
            if (this.signin.is_signedin()) {
                // VIP users get a separate limit resource from normal users.
                int traceuploadlimit = this.signin.is_vip() ? context.getResources().getInteger(R.integer.upload_viplimit) : context.getResources().getInteger(R.integer.upload_normallimit);
                // The comparison is strict, so a count equal to the limit is still allowed. An
                // unknown count, an admin and a signed-out user never produce an error.
                if (this.traceupload > TRACEUPLOAD_NOTINITIALIZED && this.traceupload > traceuploadlimit && !this.signin.is_admin())
                    return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsTraceUpload", "check_traceuploaderror", e.getMessage(), 0, false, 3);
        }
        return false;
    }

}

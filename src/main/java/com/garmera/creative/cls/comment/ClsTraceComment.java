/*
 * Tracks how many comments the signed-in user has made, checks that count against a per-user
 * limit, and keeps it in three places: in memory, on the server, and in a shared-preferences file
 * named per user id. initialize_tracecomment first reconciles the signed-in id. For normal users,
 * and only once the refresh interval has passed, it then reloads the count from the server.
 * Finally it reports whether the count is still within the limit. add_tracecomment raises the
 * count locally and writes it back to the cache. Every public method except destroy calls
 * check_lastsigninid first, so a change of user resets the count and reopens the cache before
 * anything is read.
 */
package com.garmera.creative.cls.comment;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.server.ClsHttpUtility;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.user.ClsSignIn;

public class ClsTraceComment {

    private final Context context;
    private ClsSignIn signin;
    private ClsHttpUtility httputility;
    private ClsSharedPreferences sharedpreferences;
    /**
     * Id seen at the last initialization, or an empty string when signed out; check_lastsigninid
     * compares the current id against it to detect a user switch.
     */
    private String lastsigninid;

    /**
     * Holds the time of the last accepted count, taken either from the cache's write time or from
     * the clock; it gates both cache reloads and server refreshes.
     */
    private ClsThreadStatus threadstatusinitializetracecomment;
    /**
     * Comment count for the current user; -1 until a non-negative value is loaded, which readers
     * test with > -1.
     */
    private int tracecomment;
    private static final int TRACECOMMENT_NOTINITIALIZED = -1;

    public ClsTraceComment(Context context) {
        this.context = context;

        try {
            this.signin = new ClsSignIn(context);
            this.httputility = new ClsHttpUtility(context);

            // Must run after signin is created, because it reads the sign-in state to choose the
            // cache file and set lastsigninid.
            this.initialize_signinvar();

        } catch (Exception err) {
            new ClsError().add_error(context, "ClsTraceComment", "ClsTraceComment", err.getMessage(),0, false, 3);
        }
    }

    public void destroy () {

        try {
            this.signin.destroy();

        } catch (Exception err) {
            new ClsError().add_error(context,"ClsTraceComment", "destroy", err.getMessage(), 0, false, 3);
        }

    }

    private void initialize_signinvar() {

        try {

            if (this.signin.is_signedin()) {// user logged in

                this.lastsigninid = this.signin.get_id();
                // Each user gets a separate file whose name is the configured base name followed
                // by the user id, so counts of different accounts are kept apart.
                this.sharedpreferences =
                        new ClsSharedPreferences(this.context,
                                this.context.getResources().getString(R.string.sharedpreferences_duplicatecomment_file) + this.signin.get_id());//open shared preferences file

            } else {//not logged in

                this.lastsigninid = "";
                this.sharedpreferences = null;//close shared preferences file

            }

            // Resetting the count and the refresh marker here means a user switch drops the
            // previous user's count before the new user's cache is read.
            this.tracecomment = ClsTraceComment.TRACECOMMENT_NOTINITIALIZED;
            this.threadstatusinitializetracecomment = new ClsThreadStatus();

            this.initialize_cachetracecomment();//initialize trace comment from cache, and set it's refresh date only if the content contains a valid trace comment

        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsTraceComment", "initialize_signinvar", err.getMessage(), 0, false, 3);
        }

    }

    /**
     * Treats a signed-out state as the id "". When that differs from lastsigninid, for example
     * after switching from one account to another or signing out, all per-user state is rebuilt.
     */
    private void check_lastsigninid() {

        try {

            String signinid = "";

            if (this.signin.is_signedin()) {
                signinid = this.signin.get_id();
            }

            if (!this.lastsigninid.equals(signinid)) {
                this.initialize_signinvar();//in case the logged in id has some changed then initialize variables again
            }

        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsTraceComment", "check_lastsigninid", err.getMessage(), 0, false, 3);
        }

    }

    /**
     * Accepts the cached count only if it is non-empty, parses as a non-negative int, and was
     * written after the last accepted refresh. The refresh marker then takes the cache's write
     * time, so a recently written cache holds off a server request until the refresh interval has
     * passed since that write.
     */
    private void initialize_cachetracecomment() {

        try {

            if (this.sharedpreferences != null) {//are we logged in??

                String value = this.sharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_tracecomment_key));//reading trace comment shared preferences

                long get_valuedatetime = this.sharedpreferences.get_valuedatetime(this.context.getResources().getString(R.string.sharedpreferences_tracecomment_key));//reading date time sharedpreferences_tracecomment_key

                if ((value != null && !value.isEmpty()) && //is value valid?
                        (get_valuedatetime > this.threadstatusinitializetracecomment.get_refresh())) {//is value newer than last processed date time?

                    if (this.initialize_tracecommentint(value)) {//is value for int type?

                        this.threadstatusinitializetracecomment.set_refresh(get_valuedatetime);//update last processed date time

                    }

                }

            }

        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsTraceComment", "initialize_cachetracecomment", err.getMessage(), 1, false, 3);
        }

    }

    /**
     * Stores the server's response text unchanged; it is called only after
     * initialize_tracecommentint has accepted that same text.
     */
    private void update_cachetracecomment(String value) {

        try {

            if ((this.sharedpreferences != null) && (value != null && !value.isEmpty())) {
                this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_tracecomment_key), value);//saving trace comment shared preferences
            }

        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsTraceComment", "update_cachetracecomment", err.getMessage(), 1, false, 3);
        }

    }

    /**
     * Writes the in-memory count as a string; an unloaded count of -1 is not persisted.
     */
    private void update_cachetracecomment() {

        try {

            if ((this.sharedpreferences != null) && (this.tracecomment > -1)) {
                this.sharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_tracecomment_key), String.valueOf(this.tracecomment));//saving trace comment shared preferences
            }

        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsTraceComment", "update_cachetracecomment", err.getMessage(), 1, false, 3);
        }

    }

    /**
     * Returns true when commenting is allowed and false otherwise. A refresh that is not due, or a
     * user who is not a signed-in normal user, skips the request. A valid server count also passes
     * this stage. In both cases the count must then not exceed the limit. A failed or invalid
     * server reply returns false without consulting the limit.
     */
    public boolean initialize_tracecomment() {

        boolean result = false;

        try {

            this.check_lastsigninid();

            // Example: with a refresh interval of 60000 and the last refresh 30000 ms ago, no
            // request is sent and the count already in memory is used.
            if (this.signin.is_signedin() && this.signin.is_normal() && //is user normal?
                    (System.currentTimeMillis() - this.threadstatusinitializetracecomment.get_refresh()) > this.context.getResources().getInteger(R.integer.serverurl_refresh)) {//is refresh time elapsed?

                ClsInitializeContentVars initializecontentvars = new ClsInitializeContentVars(this.context);

                initializecontentvars.add_httpbody(new ClsHttpBody(this.context.getResources().getString(R.string.httpbody_request), "trace/check_tracecomments"));//check trace comments
                String value = this.httputility.execute_request(initializecontentvars.get_httpbody(), true);//http request

                if (value != null && !value.isEmpty()) {//request valid?

                    if (this.initialize_tracecommentint(value)) {//is value for int type?

                        // The cache and the refresh marker are updated only after the reply parses
                        // as a valid count, so a bad reply does not push back the next request.
                        this.update_cachetracecomment(value);
                        this.threadstatusinitializetracecomment.set_refresh(System.currentTimeMillis());

                        result = true;
                    }

                }

            } else {
                //no refresh needed or user not subject to the limit
                result = true;
            }

            if (result) {//we have tracecomment from request or recent cache??
                result = !this.check_tracecommenterror();//is ok?
            }

        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsTraceComment", "initialize_tracecomment", err.getMessage(), 1, false, 3);
        }

        return result;
    }

    /**
     * Parses value into tracecomment and reports whether it is a usable count. A parsed negative
     * number still overwrites the field but returns false. A non-numeric value makes parseInt
     * throw; the error is logged and the field is left unchanged.
     */
    private boolean initialize_tracecommentint(String value) {

        boolean result = false;

        try {

            if ((value != null && !value.isEmpty()) && this.httputility.response_intsuccess(value)) {//is value valid?

                this.tracecomment = Integer.parseInt(value);

                if (this.tracecomment > -1) {
                    result = true;
                }

            }

        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsTraceComment", "initialize_tracecommentint", err.getMessage(), 1, false, 3);
        }

        return result;
    }

    /**
     * Records one new comment for a signed-in normal user: an unloaded count of -1 becomes 1,
     * otherwise it rises by one, so 3 becomes 4. The new count is cached and the refresh marker
     * set to now, so the next initialize_tracecomment within the refresh interval uses this local
     * count instead of asking the server.
     */
    public void add_tracecomment() {

        try {

            this.check_lastsigninid();

            if (this.signin.is_signedin() && this.signin.is_normal()) {//is user normal?

                if (this.tracecomment > -1) {
                    this.tracecomment += 1;
                } else {
                    this.tracecomment = 1;
                }

                this.update_cachetracecomment();
                this.threadstatusinitializetracecomment.set_refresh(System.currentTimeMillis());

            }

        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsTraceComment", "add_tracecomment", err.getMessage(), 0, false, 3);
        }

    }

    /**
     * Returns true only for a signed-in normal user whose loaded count is strictly above
     * comment_normallimit. With a limit of 5, a count of 5 passes and 6 is an error. An unloaded
     * count of -1 never triggers the error.
     */
    public boolean check_tracecommenterror() {

        boolean result = false;

        try {

            this.check_lastsigninid();

            if (this.signin.is_signedin()) {//is user logged in??

                int commentlimit = this.context.getResources().getInteger(R.integer.comment_normallimit);

                if (this.tracecomment > -1) {//trace loaded??

                    if ((this.tracecomment > commentlimit) && this.signin.is_normal()) {//normal user?
                        result = true;
                    }

                }

            }

        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsTraceComment", "check_tracecommenterror", err.getMessage(), 0, false, 3);
        }

        return result;
    }

}

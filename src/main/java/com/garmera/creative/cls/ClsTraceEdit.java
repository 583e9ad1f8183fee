/*
 * Counts the signed-in user's edits on the given id and tells callers when the count reaches the
 * edit_limit resource. The count lives in memory and is mirrored into a ClsSharedPreferences file
 * named from the user id and the id. It is reloaded only if it was written within the last
 * edit_refresh milliseconds; otherwise it starts at 0. Before counting or checking, the current
 * sign-in is compared with the one the state was built for, and a change rebuilds the state.
 * Admins are neither counted nor limited. Call destroy when done so the ClsSignIn is released.
 */
package com.garmera.creative.cls;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.server.ClsHttpUtility;
import com.garmera.creative.cls.user.ClsSignIn;

public class ClsTraceEdit {

    private final Context context;
    private final String id;
    /**
     * Sign-in id the cached state belongs to, or an empty string when it was built while signed
     * out.
     */
    private String lastsigninid;
    private ClsSignIn signin;
    private ClsHttpUtility httputility;
    private ClsSharedPreferences sharedpreferences;
    /**
     * In-memory edit count; the stored copy is written on every counted edit but read back only by
     * initialize_signinvar.
     */
    private int traceedit;

    public ClsTraceEdit(Context context, String id) {

        this.context = context;
        this.id = id;

        try {

            signin = new ClsSignIn(context);
            httputility = new ClsHttpUtility(context);

            initialize_signinvar();

        } catch (Exception e) {

            new ClsError().add_error(context,"ClsTraceEdit", "ClsTraceEdit", e.getMessage(), 0, false, 3);

        }

    }

    public void destroy() {

        try {

            signin.destroy();

        } catch (Exception e) {

            new ClsError().add_error(context,"ClsTraceEdit", "destroy", e.getMessage(), 0, false, 3);

        }

    }

    private void initialize_signinvar() {

        try {

            if (signin.is_signedin()) {

                lastsigninid = signin.get_id();
                // One file per user and id keeps counts apart; user "7" with id "42" gives the
                // file resource followed by "7_42".
                sharedpreferences = new ClsSharedPreferences(context,context.getResources().getString(R.string.sharedpreferences_traceedit_file) + signin.get_id() + "_" + id);

            } else {

                lastsigninid = "";
                // While signed out there is no file, so edits are counted in memory only and are
                // gone once this object is.
                sharedpreferences = null;

            }

            // Reset before loading, so a change of user never carries over the previous user's
            // count.
            traceedit = 0;

            initialize_cachetraceedit();

        } catch (Exception e) {

            new ClsError().add_error(context,"ClsTraceEdit", "initialize_signinvar", e.getMessage(), 0, false, 3);

        }

    }

    private void check_lastsigninid() {

        try {

            String signinid = signin.is_signedin() ? signin.get_id() : "";

            // Staying signed out compares "" with "" and keeps the count; any change of user
            // rebuilds the state.
            if (!lastsigninid.equals(signinid)) {

                initialize_signinvar();

            }

        } catch (Exception e) {

            new ClsError().add_error(context,"ClsTraceEdit", "check_lastsigninid", e.getMessage(), 0, false, 3);

        }

    }

    private void initialize_cachetraceedit () {

        try {

            if (sharedpreferences != null) {

                String jsontrace = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_traceedit_key));

                long traceedit_datetime = sharedpreferences.get_valuedatetime(context.getResources().getString(R.string.sharedpreferences_traceedit_key));

                // With edit_refresh at 60000, a count written 30 seconds ago is restored and one
                // written 90 seconds ago is ignored. Every write refreshes the timestamp, so the
                // window runs from the last edit.
                if (jsontrace != null && !jsontrace.isEmpty() && traceedit_datetime > System.currentTimeMillis() - (context.getResources().getInteger(R.integer.edit_refresh))) {

                    initialize_traceeditint(jsontrace);

                }

            }

        } catch (Exception e) {

            new ClsError().add_error(context,"ClsTraceEdit", "initialize_cachetraceedit", e.getMessage(), 1, false, 3);

        }

    }

    private void update_cachetraceedit() {

        try {

            if (sharedpreferences != null) {

                sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_traceedit_key), String.valueOf(traceedit));

            }

        } catch (Exception e) {

            new ClsError().add_error(context,"ClsTraceEdit", "update_cachetraceedit", e.getMessage(), 1, false, 3);

        }

    }

    private void initialize_traceeditint (String jsontrace) {

        try {

            // The stored text is parsed only when httputility.response_intsuccess accepts it;
            // otherwise the count stays 0.
            if (jsontrace != null && !jsontrace.isEmpty() && httputility.response_intsuccess(jsontrace)) {

                traceedit = Integer.parseInt(jsontrace);

            }

        } catch (Exception e) {

            new ClsError().add_error(context,"ClsTraceEdit", "initialize_traceeditint", e.getMessage(), 1, false, 3);

        }

    }

    public void add_traceedit() {

        try {

            // Admins skip counting entirely, so their stored count never grows.
            if (!signin.is_admin()) {

                // Runs first so the increment lands on the current user's count and file.
                check_lastsigninid();

                traceedit = traceedit + 1;

                update_cachetraceedit();

            }

        } catch (Exception e) {

            new ClsError().add_error(context,"ClsTraceEdit", "initialize_traceeditint", e.getMessage(), 0, false, 3);

        }

    }

    public boolean check_traceeditlimit() {

        boolean result = false;

        try {

            check_lastsigninid();

            // With edit_limit at 3, three add_traceedit calls bring the count to 3 and this
            // returns true; an exception leaves the result false.
            if (traceedit >= context.getResources().getInteger(R.integer.edit_limit) && !signin.is_admin()) {

                result = true;

            }

        } catch (Exception e) {

            new ClsError().add_error(context,"ClsTraceEdit", "check_traceeditlimit", e.getMessage(), 0, false, 3);

        }

        return result;

    }

}

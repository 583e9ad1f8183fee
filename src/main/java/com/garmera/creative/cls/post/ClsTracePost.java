/*
 * Keeps a per-user count of posts to enforce a posting limit, caching it in a SharedPreferences
 * file whose name includes the signed-in user's id and refreshing it from the server's
 * "trace/check_tracepost" request at most once per serverurl_refresh interval. Every public method
 * except destroy first calls check_lastsigninid, which rebuilds all state when the signed-in id
 * differs from the one the state was built for, so one account's count is not applied to another.
 * The refresh time in threadstatusinitializetracepost records when the count last came from the
 * server, the cache or a local add, and is the clock the refresh interval is measured against.
 * Admins get no server fetch, no increments and no limit error.
 */
package com.garmera.creative.cls.post;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.server.ClsHttpUtility;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.user.ClsSignIn;

public class ClsTracePost {

    private ClsSharedPreferences sharedpreferences;

    private final Context context;

    private ClsSignIn signin;
    private ClsHttpUtility httputility;

    private ClsThreadStatus threadstatusinitializetracepost;

    /**
     * Marks that no count is known yet; any value above it, including 0, counts as a valid count.
     */
    private static final int TRACEPOST_NOTINITIALIZED = -1;

    private int tracepost;
    /**
     * The id the current state was built for, or "" when signed out; compared on each public call
     * to detect an account switch.
     */
    private String lastsigninid;

    public ClsTracePost(Context context) {
        this.context = context;

        try {
            this.signin = new ClsSignIn(context);
            this.httputility = new ClsHttpUtility(context);

            initialize_signinvar();
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsTracePost", "ClsTracePost", e.getMessage(), 0, false, 3);
        }
    }

    public void destroy() {
        try {
            signin.destroy();
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsTracePost", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Binds to the per-user preferences file, or to none when signed out so cache reads and writes
     * become no-ops, then clears the count and refresh status and reloads from the cache.
     */
    private void initialize_signinvar() {
        try {
            if (signin.is_signedin()) {
                lastsigninid = signin.get_id();
                sharedpreferences = new ClsSharedPreferences(context, context.getResources().getString(R.string.sharedpreferences_tracepost_file) + signin.get_id());
            } else {
                lastsigninid = "";
                sharedpreferences = null;
            }

            // Reset before loading the cache so a previous user's count does not survive when the
            // new user has no cached value.
            tracepost = TRACEPOST_NOTINITIALIZED;

            threadstatusinitializetracepost = new ClsThreadStatus();

            // Must follow creation of the new ClsThreadStatus, because the cache load compares its
            // timestamp against that status.
            initialize_cachetracepost();
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsTracePost", "initialize_signinvar", e.getMessage(), 0, false, 3);
        }
    }

    private void check_lastsigninid() {
        try {
            // Signed-out maps to "", so signing out after being signed in also triggers a reset.
            String currentsigninid = signin.is_signedin() ? signin.get_id() : "";
            if (!lastsigninid.equals(currentsigninid)) {
                initialize_signinvar();
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsTracePost", "check_lastsigninid", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Adopts the cached count only when its stored timestamp is newer than the current refresh
     * time, then takes that timestamp as the refresh time, so initialize_tracepost can skip the
     * server while the cache is recent.
     */
    private void initialize_cachetracepost() {
        try {
            if (sharedpreferences != null) {
                String tracepostcache = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_tracepost_key));
                long tracepostdatetime = sharedpreferences.get_valuedatetime(context.getResources().getString(R.string.sharedpreferences_tracepost_key));

                if (tracepostcache != null && !tracepostcache.isEmpty()) {
                    if (tracepostdatetime > threadstatusinitializetracepost.get_refresh()) {

                        if (initialize_tracepostint(tracepostcache)) {
                            threadstatusinitializetracepost.set_refresh(tracepostdatetime);
                        }

                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsTracePost", "initialize_cachetracepost", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Stores the server response verbatim; null or empty responses are ignored so an existing
     * cached count is not overwritten.
     */
    private void update_cachetracepost(String tracepostcache) {
        try {
            if (sharedpreferences != null) {
                if (tracepostcache != null && !tracepostcache.isEmpty()) {
                    sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_tracepost_key), tracepostcache);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsTracePost", "update_cachetracepost", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Stores the in-memory count as a decimal string, e.g. 4 becomes "4".
     */
    private void update_cachetracepost() {

        try {
            if (sharedpreferences != null) {
                sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_tracepost_key), String.valueOf(tracepost));
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsTracePost", "update_cachetracepost", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Returns true when the user may post: always for signed-out users and admins; otherwise the
     * count is refetched if the refresh interval has passed, and a failed or invalid fetch leaves
     * the result false, which blocks posting. A usable count is then checked against the limit.
     */
    public boolean initialize_tracepost() {
        boolean update = false;

        try {
            check_lastsigninid();

            if (signin.is_signedin() && !signin.is_admin()) {
                if (System.currentTimeMillis() - threadstatusinitializetracepost.get_refresh() > context.getResources().getInteger(R.integer.serverurl_refresh)) {
                    ClsInitializeContentVars initializecontentvars = new ClsInitializeContentVars(context);
                    initializecontentvars.add_httpbody(new ClsHttpBody(context.getResources().getString(R.string.httpbody_request), "trace/check_tracepost"));

                    String tracepostcache = httputility.execute_request(initializecontentvars.get_httpbody(), true);

                    if (tracepostcache != null && !tracepostcache.isEmpty()) {
                        if (initialize_tracepostint(tracepostcache)) {
                            update_cachetracepost(tracepostcache);
                            threadstatusinitializetracepost.set_refresh(System.currentTimeMillis());
                            update = true;
                        }
                    }
                } else {
                    // Within the refresh interval the in-memory count is trusted without asking
                    // the server.
                    update = true;
                }

                if (update) {
                    update = !check_traceposterror();
                }
            } else {
                update = true;
            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsTracePost", "initialize_tracepost", e.getMessage(), 1, false, 3);
        }

        return update;
    }

    /**
     * Succeeds only for a response that response_intsuccess accepts and that parses to a value of
     * 0 or more; the parsed value is assigned before that check, so a negative response still
     * replaces the count while returning false, and a NumberFormatException leaves the count
     * unchanged.
     */
    private boolean initialize_tracepostint(String tracepostcache) {
        boolean tracepostupdate = false;

        if(tracepostcache != null) {
            try {
                if (!tracepostcache.isEmpty()) {
                    if (httputility.response_intsuccess(tracepostcache)) {
                        tracepost = Integer.parseInt(tracepostcache);

                        if (tracepost > TRACEPOST_NOTINITIALIZED) {
                            tracepostupdate = true;
                        }
                    }
                }
            } catch (Exception e) {
                new ClsError().add_error(context, "ClsTracePost", "initialize_tracepostint", e.getMessage(), 1, false, 3);
            }
        }

        return tracepostupdate;
    }

    /**
     * Increments the count locally, starting at 1 when none is known, caches it and marks it as
     * just refreshed, e.g. 2 becomes 3 and "3" is stored, so later checks within the interval use
     * 3 without a server round trip.
     */
    public void add_tracepost() {
        try {
            check_lastsigninid();

            if (signin.is_signedin() && !signin.is_admin()) {
                if (tracepost > TRACEPOST_NOTINITIALIZED) {
                    tracepost = tracepost + 1;
                } else {
                    tracepost = 1;
                }

                update_cachetracepost();

                threadstatusinitializetracepost.set_refresh(System.currentTimeMillis());
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsTracePost", "add_tracepost", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Returns true only for a signed-in non-admin whose known count is strictly above the limit,
     * the VIP limit for VIPs and the normal one otherwise; with a limit of 5, a count of 5 passes
     * and 6 is an error.
     */
    public boolean check_traceposterror() {
        boolean posterror = false;

        try {
            check_lastsigninid();

            if (signin.is_signedin()) {
                int poststoplimit;

                if (signin.is_vip()) {
                    poststoplimit = context.getResources().getInteger(R.integer.post_viplimit);
                } else {
                    poststoplimit = context.getResources().getInteger(R.integer.post_normallimit);
                }

                if (tracepost > TRACEPOST_NOTINITIALIZED && tracepost > poststoplimit) {
                    if (!signin.is_admin()) {
                        posterror = true;
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsTracePost", "check_traceposterror", e.getMessage(), 0, false, 3);
        }

        return posterror;
    }

}

/*
 * Tracks how many posts the signed-in user has made and decides whether another is allowed. The
 * count is kept in memory and in a per-user TimestampedPreferences cache, and is refreshed from a
 * server request. checkTracePostAllowed refreshes the count once the refresh interval has passed,
 * then compares it with the user's limit; addTracePost raises it locally after a post. Every
 * public method first calls check_lastsigninid, so a change of signed-in user resets the count,
 * the timer and the cache before anything is read.
 */
package app.post;

import android.content.Context;

import com.garmera.creative.R;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import app.http.RequestService;
import threads.RefreshState;
import app.request.RequestBuilder;
import app.session.SignInManager;

public class TracePost {

    private final Context context;
    private SignInManager session;
    /**
     * Sends the check request, and also judges whether a response string is a success code before
     * it is parsed as a count.
     */
    private RequestService traceChecker;
    private TimestampedPreferences cache;
    /**
     * Holds the time of the last accepted count, taken from the server, the cache timestamp or
     * addTracePost. It limits how often the server is asked.
     */
    private RefreshState timer;
    /**
     * -1 means unknown, and an unknown count is never treated as over the limit.
     */
    private int count;
    private String lastSignInId;

    public TracePost(Context context) {

        this.context = context;

        try {

            this.session = new SignInManager(context);
            this.traceChecker = new RequestService(context);

            initialize_signinvar();
        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsTracePost", "ClsTracePost", e.getMessage(), 0, false, 3);
        }
    }

    private void check_lastsigninid() {

        try {

            final String sign_in_id = session.isSignedIn() ? session.getId() : "";

            if(!lastSignInId.equals(sign_in_id)) {
                initialize_signinvar();
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsTracePost", "check_lastsigninid", e.getMessage(), 0, false, 3);
        }

    }

    private void initialize_cachetracepost() {

        try {

            if(cache != null) {

                String tracepost = cache.getString3(context.getResources().getString(R.string.sharedpreferences_tracepost_key));
                long tracepost_datetime = cache.getTimestamp(context.getResources().getString(R.string.sharedpreferences_tracepost_key));
                // The cached count is used only when it is newer than the timer and parses as zero
                // or more. Adopting its timestamp means the server is not asked again until the
                // refresh interval has passed since the cache was written.
                if(tracepost != null && !tracepost.isEmpty() && tracepost_datetime > timer.getLastRefresh() && initialize_tracepostint(tracepost)) {
                    timer.setLastRefresh(tracepost_datetime);
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsTracePost", "initialize_cachetracepost", e.getMessage(), 1, false, 3);
        }

    }

    private void initialize_signinvar() {

        try {

            if(session.isSignedIn()) {
                lastSignInId = session.getId();
                // The file name ends with the user id, so each user keeps a separate cached count.
                cache = new TimestampedPreferences(context, context.getResources().getString(R.string.sharedpreferences_tracepost_file) + session.getId());
            }
            else {
                lastSignInId = "";
                cache = null;
            }

            // Reset before reloading, so a previous user's count and timer never carry over.
            count = -1;
            timer = new RefreshState();

            initialize_cachetracepost();
        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsTracePost", "initialize_signinvar", e.getMessage(), 0, false, 3);
        }
    }

    private boolean initialize_tracepostint(String tracepost) {

        try {

            if(tracepost != null && !tracepost.isEmpty()) {

                // Only a response that isSuccessCode accepts is parsed. A negative number is still
                // stored in count but reported as a failure.
                if(traceChecker.isSuccessCode(tracepost)) {

                    count = Integer.parseInt(tracepost);

                    return count > -1;
                }

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsTracePost", "initialize_tracepostint", e.getMessage(), 1, false, 3);
        }

        return false;
    }

    private void update_cachetracepost() {

        try {

            if(cache != null) {
                cache.putString(context.getResources().getString(R.string.sharedpreferences_tracepost_key), String.valueOf(count));
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsTracePost", "update_cachetracepost", e.getMessage(), 1, false, 3);
        }

    }

    private void update_cachetracepost(String tracepost) {

        try {

            if(cache != null && tracepost != null && !tracepost.isEmpty()) {
                cache.putString(context.getResources().getString(R.string.sharedpreferences_tracepost_key), tracepost);
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsTracePost", "update_cachetracepost", e.getMessage(), 1, false, 3);
        }

    }

    /**
     * Call after a post is made: an unknown count becomes 1, and a count of 4 becomes 5. Admins
     * and signed-out users are not counted.
     */
    public void addTracePost() {

        try {

            check_lastsigninid();

            if(session.isSignedIn() && !session.isAdmin()) {

                if(count > -1) {
                    count += 1;
                }
                else {
                    count = 1;
                }

                update_cachetracepost();

                // Stamping the current time delays the next server check by the refresh interval,
                // so the local count stands until then.
                timer.setLastRefresh(System.currentTimeMillis());
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsTracePost", "add_tracepost", e.getMessage(), 0, false, 3);
        }

    }

    public boolean isTracePostLimitReached() {

        try {

            check_lastsigninid();

            if(session.isSignedIn()) {

                int limit = session.hasAuthorization()
                        ? context.getResources().getInteger(R.integer.post_viplimit)
                        : context.getResources().getInteger(R.integer.post_normallimit);

                // The limit is reached only when count is strictly greater than it: with a limit
                // of 3, a count of 3 passes and 4 does not. Unknown counts and admins never reach
                // it.
                return count > -1 && count > limit && !session.isAdmin();
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsTracePost", "check_traceposterror", e.getMessage(), 0, false, 3);
        }

        return false;
    }

    public void destroy() {

        try {
            this.session.destroy();
        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsTracePost", "destroy", e.getMessage(), 0, false, 3);
        }

    }

    public boolean checkTracePostAllowed() {

        boolean tracepost_allowed = false;

        try {

            check_lastsigninid();

            // The server is asked only for signed-in non-admins, and only when more milliseconds
            // than the serverurl_refresh resource have passed since the last refresh; otherwise
            // the current count is used.
            if(session.isSignedIn() && !session.isAdmin() && System.currentTimeMillis() - timer.getLastRefresh() > context.getResources().getInteger(R.integer.serverurl_refresh)) {

                RequestBuilder checker = new RequestBuilder(context);
                checker.addParam(new RequestParam(context.getResources().getString(R.string.httpbody_request), "trace/check_tracepost"));
                String tracepost = traceChecker.executeRequest(checker.build(), true);

                // A null, empty or rejected response leaves tracepost_allowed false, so the method
                // returns false without checking the limit.
                if(tracepost != null && !tracepost.isEmpty() && initialize_tracepostint(tracepost)) {
                    update_cachetracepost(tracepost);
                    timer.setLastRefresh(System.currentTimeMillis());
                    tracepost_allowed = true;
                }

            }
            else {
                // Signed-out users and admins land here too, and isTracePostLimitReached returns
                // false for both.
                tracepost_allowed = true;
            }

            if(tracepost_allowed) {
                tracepost_allowed = !isTracePostLimitReached();
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsTracePost", "initialize_tracepost", e.getMessage(), 1, false, 3);
        }

        return tracepost_allowed;
    }

}

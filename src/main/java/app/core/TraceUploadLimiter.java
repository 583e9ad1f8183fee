/*
 * Tracks how many uploads of one kind, set by limitType, the signed-in user has made, and decides
 * whether another is allowed. The count is held in memory and in per-user timestamped preferences
 * under a key chosen by type. A RefreshState records when that count was last known to be fresh.
 * addTraceUpload, isTraceUploadLimited and canUploadTrace each first call checkSignInChange, which
 * rebuilds this state when the signed-in id has changed. canUploadTrace fetches the count from the
 * server once it is older than the refresh interval, then applies the limit through
 * isTraceUploadLimited. Admins and signed-out users are never limited.
 */
package app.core;

import android.content.Context;

import app.http.RequestParam;
import app.http.RequestService;
import threads.RefreshState;
import app.request.RequestBuilder;
import app.session.SignInManager;
import com.garmera.creative.R;

public class TraceUploadLimiter {

    private final Context context;

    private SignInManager session;

    /**
     * Null while signed out; the cache read and write methods skip their work when it is null.
     */
    private TimestampedPreferences cache;

    private RequestService network;

    /**
     * Empty for signed-out users and for any type other than 1 to 5, which turns off every cache
     * read and write.
     */
    private String cacheKey;

    /**
     * -1 means the count is unknown; the limit check ignores the count until it is 0 or more.
     */
    private int traceUploadCount;

    /**
     * Holds the id used to build the current state, or "" when signed out; checkSignInChange
     * compares against it.
     */
    private String lastSignInId;

    /**
     * Holds the last moment the count was known to be fresh; canUploadTrace measures staleness
     * from it.
     */
    private RefreshState timeCache;

    private final int limitType;

    /**
     * If creating the session or request service throws, the error is logged and the fields set up
     * to that point stay as they are.
     */
    public TraceUploadLimiter(Context context, int type) {

        this.context = context;
        this.limitType = type;

        try
        {
            this.session = new SignInManager(context);
            this.network = new RequestService(context);

            this.initializeSignIn();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(context, "ClsTraceUpload", "ClsTraceUpload", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Compares the current id, or "" when signed out, with lastSignInId. A user switch or sign-out
     * rebuilds the cache, key, count and refresh time, so one user's count is not applied to
     * another user.
     */
    private void checkSignInChange() {

        try
        {
            String signInId = this.session.isSignedIn() ? this.session.getId() : "";

            if (!this.lastSignInId.equals(signInId))
            {
                this.initializeSignIn();
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.context, "ClsTraceUpload", "check_lastsigninid", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Adopts the cached count only when its stored time is later than the last refresh and it
     * parses as 0 or more. In that case its stored time becomes the refresh time, so
     * canUploadTrace can skip the server until that time plus the refresh interval.
     */
    private void loadCachedTrace() {

        try
        {
            if (this.cache != null && this.cacheKey != null && !this.cacheKey.isEmpty())
            {
                String cachedTraceUpload = this.cache.getString(this.cacheKey);
                long cachedTraceUploadTimestamp = this.cache.getTimestamp(this.cacheKey);

                if (cachedTraceUpload != null && !cachedTraceUpload.isEmpty() && cachedTraceUploadTimestamp > this.timeCache.getLastRefresh() && this.parseTraceUploadCount(cachedTraceUpload))
                {
                    this.timeCache.setLastRefresh(cachedTraceUploadTimestamp);
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.context, "ClsTraceUpload", "initialize_cachetraceupload", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * The cache file name is the configured base name followed by the user id, which gives each
     * user a separate store.
     */
    private void initializeSignIn() {

        try
        {
            if (this.session.isSignedIn())
            {
                this.lastSignInId = this.session.getId();
                this.cache = new TimestampedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_traceupload_file) + this.session.getId());

                switch (this.limitType)
                {
                    case 1:
                        this.cacheKey = this.context.getResources().getString(R.string.sharedpreferences_traceuploadwallpaper_key);
                        break;

                    case 3:
                        this.cacheKey = this.context.getResources().getString(R.string.sharedpreferences_traceuploadhomescreen_key);
                        break;

                    case 2:
                        this.cacheKey = this.context.getResources().getString(R.string.sharedpreferences_traceuploadringtones_key);
                        break;

                    case 4:
                        this.cacheKey = this.context.getResources().getString(R.string.sharedpreferences_traceuploaduserphoto_key);
                        break;

                    case 5:
                        this.cacheKey = this.context.getResources().getString(R.string.sharedpreferences_traceuploadmockup_key);
                        break;

                    default:
                        this.cacheKey = "";
                        break;
                }
            }
            else
            {
                this.lastSignInId = "";
                this.cache = null;
                this.cacheKey = "";
            }

            // The count and refresh time are reset before loadCachedTrace runs, because that
            // method compares the cached timestamp with this fresh RefreshState.
            this.traceUploadCount = -1;

            this.timeCache = new RefreshState();

            this.loadCachedTrace();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.context, "ClsTraceUpload", "initialize_signinvar", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Accepts the reply only if isSuccessCode approves it and it parses as an int. The field is
     * assigned even when the value is negative, but the result is true only for 0 or more.
     * Example: "7" sets the count to 7 and returns true; "abc" throws NumberFormatException, which
     * is logged with type 1, and the result is false.
     */
    private boolean parseTraceUploadCount(String traceUploadAux) {

        boolean parsed = false;

        try
        {
            if (traceUploadAux != null && !traceUploadAux.isEmpty() && this.network.isSuccessCode(traceUploadAux))
            {
                this.traceUploadCount = Integer.parseInt(traceUploadAux);

                if (this.traceUploadCount > -1)
                {
                    parsed = true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.context, "ClsTraceUpload", "initialize_traceuploadint", e.getMessage(), 1, false, 3);
            parsed = false;
        }

        return parsed;
    }

    /**
     * Writes the in-memory count, unlike updateCachedTraceValue, which stores the server text
     * exactly as received.
     */
    private void updateCachedTrace() {

        try
        {
            if (this.cache != null && this.cacheKey != null && !this.cacheKey.isEmpty())
            {
                this.cache.putString(this.cacheKey, String.valueOf(this.traceUploadCount));
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.context, "ClsTraceUpload", "update_cachetraceupload", e.getMessage(), 1, false, 3);
        }
    }

    private void updateCachedTraceValue(String traceUpload) {

        try
        {
            if (this.cache != null && this.cacheKey != null && !this.cacheKey.isEmpty() && traceUpload != null && !traceUpload.isEmpty())
            {
                this.cache.putString(this.cacheKey, traceUpload);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.context, "ClsTraceUpload", "update_cachetraceupload", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Counts one finished upload, but only for signed-in users who are not admins. An unknown
     * count of -1 becomes 1, and a known one is incremented, so 4 becomes 5.
     */
    public void addTraceUpload() {

        try
        {
            this.checkSignInChange();

            if (this.session.isSignedIn() && !this.session.isAdmin())
            {
                if (this.traceUploadCount > -1)
                {
                    this.traceUploadCount += 1;
                }
                else
                {
                    this.traceUploadCount = 1;
                }

                this.updateCachedTrace();

                // Marking the count fresh now stops canUploadTrace from overwriting the local
                // increment with a server fetch until the refresh interval has passed.
                this.timeCache.setLastRefresh(System.currentTimeMillis());
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.context, "ClsTraceUpload", "add_traceupload", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Elevated users get their own limit from resources. The check fails only when the count is
     * known and strictly above the limit, so with a limit of 10, a count of 10 passes and 11
     * fails. Admins always pass.
     */
    public boolean isTraceUploadLimited() {

        boolean traceuploaderror = false;

        try
        {
            this.checkSignInChange();

            if (this.session.isSignedIn())
            {
                int traceuploadlimit;

                if (this.session.isElevated())
                {
                    traceuploadlimit = this.context.getResources().getInteger(R.integer.upload_viplimit);
                }
                else
                {
                    traceuploadlimit = this.context.getResources().getInteger(R.integer.upload_normallimit);
                }

                if (this.traceUploadCount > -1 && this.traceUploadCount > traceuploadlimit && !this.session.isAdmin())
                {
                    traceuploaderror = true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.context, "ClsTraceUpload", "check_traceuploaderror", e.getMessage(), 0, false, 3);
            traceuploaderror = false;
        }

        return traceuploaderror;
    }

    public void destroy() {

        try
        {
            this.session.destroy();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.context, "ClsTraceUpload", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Signed-out users and admins pass straight to the limit check. For other users, a stale count
     * triggers a server fetch, and a failed request or an unparsable reply leaves the result
     * false. A fresh count is trusted as it is. Whatever passes this stage must then also pass
     * isTraceUploadLimited.
     */
    public boolean canUploadTrace() {

        boolean traceuploadvalid = false;

        try
        {
            this.checkSignInChange();

            if (!this.session.isSignedIn() || this.session.isAdmin())
            {
                traceuploadvalid = true;
            }
            else
            {
                // Ask the server for the current count once the cached value is stale
                if (System.currentTimeMillis() - this.timeCache.getLastRefresh() > this.context.getResources().getInteger(R.integer.serverurl_refresh))
                {
                    RequestBuilder builder = new RequestBuilder(this.context);

                    builder.addParam(new RequestParam(this.context.getResources().getString(R.string.httpbody_request), "trace/check_traceupload"));
                    builder.addParam(new RequestParam("type", String.valueOf(this.limitType)));

                    String message = this.network.executeRequest(builder.build(), true);

                    if (message != null && !message.isEmpty() && this.parseTraceUploadCount(message))
                    {
                        // A successful reply is cached as received, and its arrival time becomes
                        // the new refresh time.
                        this.updateCachedTraceValue(message);

                        this.timeCache.setLastRefresh(System.currentTimeMillis());

                        traceuploadvalid = true;
                    }
                }
                else
                {
                    traceuploadvalid = true;
                }
            }

            if (traceuploadvalid)
            {
                traceuploadvalid = !this.isTraceUploadLimited();
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.context, "ClsTraceUpload", "initialize_traceupload", e.getMessage(), 1, false, 3);
        }

        return traceuploadvalid;
    }

    // The same calls under the other names the screens use.
    public void addUpload() { addTraceUpload(); }
    /**
     * Alias of addTraceUpload, as addUpload is; the two boolean aliases below it forward to
     * isTraceUploadLimited.
     */
    public void trace() { addTraceUpload(); }
    public boolean isUploadBlocked() { return isTraceUploadLimited(); }
    public boolean isLimitReached() { return isTraceUploadLimited(); }
    public boolean canUpload() { return canUploadTrace(); }
}

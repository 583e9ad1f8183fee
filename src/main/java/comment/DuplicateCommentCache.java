/*
 * Decides whether a signed-in, non-admin user may post a given text in one thread by counting
 * matching texts among comments cached for that user and thread. The list lives in memory and in a
 * TimestampedPreferences file keyed by sign-in id and thread id. checkDuplicate refetches it from
 * the server when a timer expires or when comment or user edits are newer, then counts. addComment
 * appends a posted comment and writes the list back. Both first run checkSignin, which rebuilds
 * the cached state when the signed-in id has changed.
 */
package comment;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import app.http.RequestService;
import app.session.SignInManager;
import app.session.UserRefresh;

import android.content.Context;

import com.garmera.creative.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import threads.RefreshState;
import app.request.RequestBuilder;

public class DuplicateCommentCache {

    private final Context context;
    private final String threadId;

    private SignInManager session;
    private String signinId;
    private TimestampedPreferences cachePrefs;
    /**
     * Time of the last load or refresh of cachedComments; compared with stored timestamps and the
     * refresh timeout to decide whether to reload.
     */
    private RefreshState cacheTimer;
    private CommentRefreshStore commentRefreshStore;
    private UserRefresh userRefresh;
    private RequestService webService;
    private CommentSerializer commentSerializer;
    private boolean duplicateLimitReached;
    /**
     * Raw list holding Comment objects, cast back on each read; null means nothing is loaded for
     * the current user and thread.
     */
    private ArrayList cachedComments;

    /**
     * initializeSignin must run after session, webService and commentSerializer are set, because
     * it reads the session and its loadCache step parses through the serializer. If any step
     * throws, the later fields stay null and the error is only logged.
     */
    public DuplicateCommentCache(Context current, String threadId) {

        this.context = current;
        this.threadId = threadId;

        try {

            this.session = new SignInManager(this.context);

            this.webService = new RequestService(this.context);

            this.commentSerializer = new CommentSerializer(this.context);

            initializeSignin();

            this.commentRefreshStore = new CommentRefreshStore(this.context);
            this.userRefresh = new UserRefresh(this.context);

        } catch (Exception ex) {

            ErrorLogger error = new ErrorLogger();

            error.logError(this.context, "ClsDuplicateComment", "ClsDuplicateComment", ex.getMessage(), 0, false, 3);

        }

    }

    /**
     * A signed-out state compares as an empty id, so a sign-in, a sign-out or an account switch
     * differs from signinId and reinitializes the cache for the new identity.
     */
    private void checkSignin() {

        try {

            String checkId = "";

            if (this.session.isSignedIn()) {
                checkId = this.session.getId();
            }

            if (!this.signinId.equals(checkId)) {
                initializeSignin();
            }

        } catch (Exception ex) {

            ErrorLogger error = new ErrorLogger();

            error.logError(this.context, "ClsDuplicateComment", "check_lastsigninid", ex.getMessage(), 0, false, 3);

        }

    }

    /**
     * Without a signed-in user or a thread id there is no preferences file: cachePrefs becomes
     * null, and loading and saving do nothing. The list, timer and flag are reset before loadCache
     * so the previous user's data is dropped.
     */
    private void initializeSignin() {

        try {

            if (this.session.isSignedIn() && (this.threadId != null && (!this.threadId.isEmpty()))) {

                this.signinId = this.session.getId();

                // The name joins the resource prefix, the user id, an underscore and the thread
                // id, giving each user and thread its own file.
                String chachedidentifier = this.context.getResources().getString(R.string.sharedpreferences_tracecomment_file) + this.session.getId() +
                        "_" + this.threadId;

                this.cachePrefs = new TimestampedPreferences(this.context, chachedidentifier);

            } else {

                this.signinId = "";
                this.cachePrefs = null;

            }

            this.cachedComments = null;

            this.cacheTimer = new RefreshState();

            this.duplicateLimitReached = false;

            loadCache();

        } catch (Exception ex) {

            ErrorLogger error = new ErrorLogger();

            error.logError(this.context, "ClsDuplicateComment", "initialize_signinvar", ex.getMessage(), 0, false, 3);

        }

    }

    /**
     * Counts cached texts equal to the new text ignoring case, and sets the flag only when the
     * count exceeds the resource limit. With a limit of 2, three matches block and two do not. An
     * empty text or an unloaded list leaves the flag false.
     */
    private void checkDuplicates(String text) {

        try {

            this.duplicateLimitReached = false;

            if (text != null && (!text.isEmpty()) && this.cachedComments != null) {

                int duplicatesCount = 0;
                Comment comment;

                for (int index = 0; index < this.cachedComments.size(); index++) {

                    comment = (Comment) this.cachedComments.get(index);

                    if (comment.getText() != null && comment.getText().equalsIgnoreCase(text)) {
                        duplicatesCount += 1;
                    }

                }

                if (duplicatesCount > this.context.getResources().getInteger(R.integer.comment_duplicateslimit)) {
                    this.duplicateLimitReached = true;
                }

            }

        } catch (Exception ex) {

            ErrorLogger error = new ErrorLogger();

            error.logError(this.context, "ClsDuplicateComment", "check_duplicatecommenterror", ex.getMessage(), 0, false, 3);

        }

    }

    /**
     * Loads the stored list only if its timestamp is newer than cacheTimer. The timer moves to
     * that timestamp only when parsing succeeds, so a corrupt entry leaves the timer where it was.
     */
    private void loadCache() {

        try {

            if (this.cachePrefs != null) {

                String cachedduplicateCommentjsonString = this.cachePrefs.getString(this.context.getResources().getString(R.string.sharedpreferences_duplicatecomment_key));

                long cachedDuplicateTimestamp = this.cachePrefs.getTimestamp(this.context.getResources().getString(R.string.sharedpreferences_duplicatecomment_key));

                if (cachedduplicateCommentjsonString != null && (!cachedduplicateCommentjsonString.isEmpty()) && cachedDuplicateTimestamp > this.cacheTimer.getLastRefresh()) {

                    if (parseCache(cachedduplicateCommentjsonString)) {
                        this.cacheTimer.setLastRefresh(cachedDuplicateTimestamp);
                    }

                }

            }

        } catch (Exception ex) {

            ErrorLogger error = new ErrorLogger();

            error.logError(this.context, "ClsDuplicateComment", "initialize_cacheduplicatecomment", ex.getMessage(), 1, false, 3);

        }

    }

    /**
     * A malformed string throws before cachedComments is touched. A bad element after the new list
     * is assigned leaves a partial list while returning false. Elements are read with the thread
     * id as the parent-id key, matching saveCache.
     */
    private boolean parseCache(String duplicatejsonString) {

        try {

            if (duplicatejsonString != null && (!duplicatejsonString.isEmpty()) && (this.threadId != null && (!this.threadId.isEmpty()))) {

                JSONArray commentjsonArray = new JSONArray(duplicatejsonString);

                JSONObject commentjsonOb;

                this.cachedComments = new ArrayList<Comment>();

                Comment comment;

                for (int x = 0; x < commentjsonArray.length(); x++) {

                    commentjsonOb = commentjsonArray.getJSONObject(x);

                    comment = this.commentSerializer.fromJson(commentjsonOb, this.session, this.threadId);

                    this.cachedComments.add(comment);

                }

                return true;

            }

        } catch (Exception ex) {

            ErrorLogger error = new ErrorLogger();

            error.logError(this.context, "ClsDuplicateComment", "initialize_duplicatecommentjsonarray", ex.getMessage(), 1, false, 3);

        }

        return false;

    }

    /**
     * Stores the server's response text as received, so the stored form is exactly what parseCache
     * just accepted.
     */
    private void saveCacheJson(String duplicatejsonString) {

        try {

            if (this.cachePrefs != null && (duplicatejsonString != null && (!duplicatejsonString.isEmpty()))) {

                this.cachePrefs.putString(this.context.getResources().getString(R.string.sharedpreferences_duplicatecomment_key), duplicatejsonString);

            }

        } catch (Exception ex) {

            ErrorLogger error = new ErrorLogger();

            error.logError(this.context, "ClsDuplicateComment", "update_cacheduplicatecomment", ex.getMessage(), 1, false, 3);

        }

    }

    /**
     * Re-serializes the whole in-memory list. Invalid or deleted comments become {}, which
     * fromJson reads back with empty text, so they cannot match the non-empty text checkDuplicates
     * requires.
     */
    private void saveCache() {

        try {

            if (this.cachedComments != null && (this.threadId != null && (!this.threadId.isEmpty())) && this.cachePrefs != null) {

                JSONObject commentjsonOb;

                JSONArray commentjsonArray = new JSONArray();

                for (int x = 0; x < this.cachedComments.size(); x++) {

                    commentjsonOb = this.commentSerializer.toJson((Comment) this.cachedComments.get(x), this.threadId);

                    commentjsonArray.put(commentjsonOb);

                }

                this.cachePrefs.putString(this.context.getResources().getString(R.string.sharedpreferences_duplicatecomment_key), commentjsonArray.toString());

            }

        } catch (Exception ex) {

            ErrorLogger error = new ErrorLogger();

            error.logError(this.context, "ClsDuplicateComment", "update_cacheduplicatecomment", ex.getMessage(), 1, false, 3);

        }

    }

    /**
     * Admins and signed-out users are not tracked. The timer is set to now after saving, so a
     * checkDuplicate within the refresh timeout uses this list without fetching, unless a newer
     * comment or user edit forces a reload.
     */
    public void addComment(Comment comment) {

        try {

            checkSignin();

            if (this.session.isSignedIn() && (!this.session.isAdmin())) {

                if (comment != null) {

                    if (this.cachedComments == null) {
                        this.cachedComments = new ArrayList<Comment>();
                    }

                    this.cachedComments.add(comment);

                    saveCache();

                    this.cacheTimer.setLastRefresh(System.currentTimeMillis());

                }

            }

        } catch (Exception ex) {

            ErrorLogger error = new ErrorLogger();

            error.logError(this.context, "ClsDuplicateComment", "add_duplicatecomment", ex.getMessage(), 0, false, 3);

        }

    }

    public boolean isDuplicate() {
        return this.duplicateLimitReached;
    }

    /**
     * Returns true when the text may be posted. For a signed-in non-admin with a thread id, the
     * list is refetched when it is older than the refresh timeout or than the last comment or user
     * edit. A failed or empty fetch leaves refresh false, so the method returns false. Admins and
     * callers without a thread skip the fetch and are counted against the in-memory list.
     * Signed-out users get false.
     */
    public boolean checkDuplicate(String text) {

        boolean refresh = false;

        try {

            checkSignin();

            if (this.session.isSignedIn()) {

                if (!this.session.isAdmin()) {

                    if (this.threadId != null && (!this.threadId.isEmpty())) {

                        long refreshTimeout = this.context.getResources().getInteger(R.integer.serverurl_refresh);

                        // A last refresh 90000 ms ago against a timeout resource of 60000 gives
                        // 90000 > 60000, so a fetch runs.
                        long refreshTimespan = System.currentTimeMillis() - this.cacheTimer.getLastRefresh();

                        if (refreshTimespan > refreshTimeout || this.commentRefreshStore.getLastEditRefresh() > this.cacheTimer.getLastRefresh() ||
                                this.userRefresh.getLastEditRefresh() > this.cacheTimer.getLastRefresh()) {

                            RequestBuilder rqBuilder = new RequestBuilder(this.context);

                            rqBuilder.addParam(new RequestParam(this.context.getResources().getString(R.string.httpbody_request), "comment/get_duplicatecomments" + this.threadId));

                            String jsonString = this.webService.executeRequest(rqBuilder.build(), true);

                            if (jsonString != null && (!jsonString.isEmpty())) {

                                if (parseCache(jsonString)) {

                                    saveCacheJson(jsonString);

                                    this.cacheTimer.setLastRefresh(System.currentTimeMillis());

                                    refresh = true;
                                }

                            }

                        } else {
                            refresh = true;
                        }

                    } else {
                        refresh = true;
                    }

                } else {
                    refresh = true;
                }

                if (refresh) {

                    checkDuplicates(text);

                    return !this.duplicateLimitReached;

                }

            }

        } catch (Exception ex) {

            ErrorLogger error = new ErrorLogger();

            error.logError(this.context, "ClsDuplicateComment", "initialize_duplicatecomment", ex.getMessage(), 1, false, 3);

        }

        return refresh;

    }

    /**
     * Releases only the session; the cached list stays in memory and in preferences.
     */
    public void destroy() {

        try {

            this.session.destroy();

        } catch (Exception ex) {

            ErrorLogger error = new ErrorLogger();

            error.logError(this.context, "ClsDuplicateComment", "destroy", ex.getMessage(), 0, false, 3);

        }

    }

}

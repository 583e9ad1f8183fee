/*
 * Keeps an on-device copy of one post card and its comment list in two timestamped preference
 * files named after the post id. The cache remembers which post id and signed-in user it was built
 * for, and checkInitializedCache rebuilds the file handles when either changes. createCache writes
 * the card as a one-element JSON array, an empty comment list and a zero favorite value.
 * createCache, and updateCache when asked, pass the card's write timestamp to PostRefreshStore,
 * which DuplicatePostManager compares against its last update. updateCache keeps the stored card
 * unless it is missing, invalid or older than the remote date.
 */
package app.post;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.session.SignInManager;

import android.content.Context;

import com.garmera.creative.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostCardCache {

    private final Context context;
    private final SignInManager userSession;

    private TimestampedPreferences postCardPrefs;
    private TimestampedPreferences commentPrefs;
    private PostUtility postConverter;
    private PostRefreshStore postRefreshStore;
    private String cachedPostId;
    /**
     * The user signed in when the handles were built, or empty; it only serves to spot a user
     * change, since the file names use the post id alone.
     */
    private String cachedUserId;

    public PostCardCache(Context context, String postId, SignInManager userSession) {
        this.context = context;
        this.userSession = userSession;

        try {
            this.postConverter = new PostUtility(this.context);

            //initialize context dependant variables
            this.initializeCache(postId);
            this.postRefreshStore = new PostRefreshStore(this.context);

        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsPostCardCache", "ClsPostCardCache", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * A signed-out session counts as the empty user id, so signing in or out also triggers a
     * rebuild.
     */
    private void checkInitializedCache(String postId) {
        try {
            String userId = "";
            if(this.userSession.isSignedIn()) {
                userId = this.userSession.getId();
            }
            if(!this.cachedPostId.equals(postId) || !this.cachedUserId.equals(userId)) {
                this.initializeCache(postId);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsPostCardCache", "check_initializedcache", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Decodes only the first element of the stored array and reports whether it is a valid post.
     * An empty array makes getJSONObject(0) throw, which is logged and yields false.
     */
    private boolean checkPostJsonArray(String postJsonArrayStr) {
        try {
            if(postJsonArrayStr != null && !postJsonArrayStr.isEmpty()) {
                JSONArray jsonArray = new JSONArray(postJsonArrayStr);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                Post post = this.postConverter.getPostFromJson(jsonObject, null, this.userSession);
                return this.postConverter.isPostValid(post);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsPostCardCache", "check_postjsonarray", e.getMessage(), 0, false, 3);
        }
        return false;
    }

    private void initializeCache(String postId) {
        try {
            //initialize user dependant variables
            if(this.userSession.isSignedIn()) {
                this.cachedUserId = this.userSession.getId();
            } else {
                this.cachedUserId = "";
            }

            //initialize cache
            if(postId != null && !postId.isEmpty()) {
                this.cachedPostId = postId;
                this.postCardPrefs = new TimestampedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_postcard_file) + postId);
                this.commentPrefs = new TimestampedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_commentpost_file) + postId);
            } else {
                this.cachedPostId = "";
                this.postCardPrefs = null;
                this.commentPrefs = null;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsPostCardCache", "initialize_cache", e.getMessage(), 0, false, 3);
        }
    }

    public void createCache(Post post) {
        try {
            // The null checks look at the handles for the id held before this call. Only after
            // they pass does checkInitializedCache switch to the post's own id, so a cache built
            // without a post id never writes here.
            if(this.postConverter.isPostValid(post) && this.getPostCardCache() != null && this.getCommentCache() != null) {
                this.checkInitializedCache(post.getId());
                JSONArray postArray = new JSONArray();
                JSONObject postJson = this.postConverter.toJson(post);
                if(postJson != null) {
                    postArray.put(postJson);
                    this.getPostCardCache().putString(this.context.getResources().getString(R.string.sharedpreferences_postcard_key), postArray.toString());
                }
                // Resets the stored favorite value to 0 for the new card.
                this.getPostCardCache().putString(this.context.getResources().getString(R.string.sharedpreferences_postcardfavoriteuser_key), String.valueOf(0));

                JSONArray commentArray = new JSONArray();
                // Starts the comment list as an empty JSON array.
                this.getCommentCache().putString(this.context.getResources().getString(R.string.sharedpreferences_commentpost_key), commentArray.toString());

                // The card write's timestamp goes to PostRefreshStore. DuplicatePostManager's next
                // refresh then fetches when this stamp is newer than its last update.
                long postCardTimestamp = this.getPostCardCache().getTimestamp(this.context.getResources().getString(R.string.sharedpreferences_postcard_key));
                this.postRefreshStore.setLastEditRefresh(postCardTimestamp);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsPostCardCache", "create_cache", e.getMessage(), 0, false, 3);
        }
    }

    public TimestampedPreferences getCommentCache() {
        return this.commentPrefs;
    }

    public TimestampedPreferences getPostCardCache() {
        return this.postCardPrefs;
    }

    /**
     * Call with the current post id so that a change of post id or signed-in user since
     * construction moves the cache to the matching files.
     */
    public void resume(String postId) {
        try {
            this.checkInitializedCache(postId);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsPostCardCache", "resume", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Writes to the handles for the id this cache holds; unlike createCache, it does not switch to
     * post.getId().
     */
    public void updateCache(Post post, long remoteDate, boolean updateTimer) {
        try {
            if(this.postConverter.isPostValid(post) && this.getPostCardCache() != null) {
                String cachedPostArrayStr = this.getPostCardCache().getString(this.context.getResources().getString(R.string.sharedpreferences_postcard_key));
                long cachedDate = this.getPostCardCache().getTimestamp(this.context.getResources().getString(R.string.sharedpreferences_postcard_key));

                // A stored card that fails checkPostJsonArray is treated as absent, so it is
                // overwritten whatever the dates.
                if(cachedPostArrayStr != null && !cachedPostArrayStr.isEmpty() && !this.checkPostJsonArray(cachedPostArrayStr)) {
                    cachedPostArrayStr = "";
                }

                // For example, with a remote date of 1000 and a cached stamp of 900 the card is
                // replaced; with a remote date of 900, a valid cached card is kept.
                if(cachedPostArrayStr == null || cachedPostArrayStr.isEmpty() || remoteDate > cachedDate) {

                    JSONArray postArray = new JSONArray();
                    JSONObject postJson = this.postConverter.toJson(post);
                    if(postJson != null) {
                        postArray.put(postJson);
                        this.getPostCardCache().putString(this.context.getResources().getString(R.string.sharedpreferences_postcard_key), postArray.toString());
                        // With updateTimer false the card is written without touching
                        // PostRefreshStore, so DuplicatePostManager sees no new edit.
                        if(updateTimer) {
                            long postCardTimestamp = this.getPostCardCache().getTimestamp(this.context.getResources().getString(R.string.sharedpreferences_postcard_key));
                            this.postRefreshStore.setLastEditRefresh(postCardTimestamp);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsPostCardCache", "update_cache", e.getMessage(), 0, false, 3);
        }
    }

}

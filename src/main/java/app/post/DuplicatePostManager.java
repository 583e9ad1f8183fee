/*
 * Decides whether a new post repeats its author's earlier posts. It keeps a per-user list of
 * earlier posts in memory and caches it in timestamped preferences. refreshDuplicatePosts first
 * calls updateUser, which reloads all state whenever the post's author differs from the user the
 * list belongs to. It then fetches the list from the server when it is stale, or when
 * PostRefreshStore or UserRefresh report a newer edit, and finally runs checkDuplicate.
 * addDuplicatePost appends a post and rewrites the cache. lastUpdateTime is the shared clock:
 * loads, fetches and adds all set it, and every staleness test compares against it.
 */
package app.post;

import android.content.Context;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import app.http.RequestService;
import threads.RefreshState;
import app.request.RequestBuilder;
import app.session.SignInManager;
import app.session.User;
import app.session.UserRefresh;
import app.session.UserUtility;

import com.garmera.creative.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DuplicatePostManager {

    private final Context context;

    private RequestService httpRequester;
    private SignInManager userSession;
    private PostUtility postConverter;
    private UserUtility userChecker;
    private TimestampedPreferences duplicateCache;
    /**
     * Holds Post objects and is null until the cache, a fetch or addDuplicatePost fills it;
     * checkDuplicate treats null as having no earlier posts.
     */
    private ArrayList duplicatePosts;
    private RefreshState lastUpdateTime;
    private PostRefreshStore postRefreshStore;
    private UserRefresh userRefresh;

    /**
     * Result of the last checkDuplicate run; isDuplicate returns it, and initializeUser clears it.
     */
    private boolean duplicateFound;
    /**
     * Id of the user whose list and cache are loaded, or the empty string when the post's user has
     * no id; updateUser compares the next author against it.
     */
    private String userId;

    public DuplicatePostManager(Context context) {
        this.context = context;

        try {
            // SignInManager is built first because UserUtility takes it. Any exception is logged
            // and leaves every field after the failing step null.
            this.userSession = new SignInManager(this.context);
            this.httpRequester = new RequestService(this.context);
            this.postConverter = new PostUtility(this.context);
            this.userChecker = new UserUtility(this.context, this.userSession);

            //initialize context dependant variables
            this.initializeUser(null);
            this.postRefreshStore = new PostRefreshStore(this.context);
            this.userRefresh = new UserRefresh(this.context);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsDuplicatePost", "ClsDuplicatePost", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Compares the post with every cached post that has a different id. Matching both title and
     * unfiltered text, ignoring case, is a duplicate at once. Matching only one of the two counts
     * as a near match, and the post is also a duplicate when near matches exceed the
     * post_duplicateslimit resource. For example, with a limit of 2, three earlier posts that
     * share only the title give a count of 3 and a duplicate, while two such posts give none.
     */
    private void checkDuplicate(Post post) {
        try {
            this.duplicateFound = false;
            int count = 0;

            if(post != null && this.duplicatePosts != null) {

                for(int i = 0; i < this.duplicatePosts.size(); i++) {
                    Post duplicatePost = (Post)this.duplicatePosts.get(i);

                    // An entry with the same id as the post is skipped, so the post is never
                    // matched against itself; entries or posts without an id are skipped too.
                    if(duplicatePost.getId() != null && post.getId() != null && !duplicatePost.getId().equals(post.getId())) {

                        // getText(false) compares the stored text, so image spans are compared
                        // exactly as they are stored.
                        if(duplicatePost.getTitle() != null && post.getTitle() != null && duplicatePost.getTitle().equalsIgnoreCase(post.getTitle()) && duplicatePost.getText(false) != null && post.getText(false) != null && duplicatePost.getText(false).equalsIgnoreCase(post.getText(false))) {
                            this.duplicateFound = true;
                            break;
                        } else if((duplicatePost.getTitle() != null && post.getTitle() != null && duplicatePost.getTitle().equalsIgnoreCase(post.getTitle())) || (duplicatePost.getText(false) != null && post.getText(false) != null && duplicatePost.getText(false).equalsIgnoreCase(post.getText(false)))) {
                            count++;
                        }

                    }

                }

                if(count > this.context.getResources().getInteger(R.integer.post_duplicateslimit)) {
                    this.duplicateFound = true;
                }

            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsDuplicatePost", "check_duplicateposterror", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Switches to the author's list when the author's id differs from userId. A post whose author
     * has no id maps to the empty id, and that state has a null duplicateCache, so nothing gets
     * persisted in it.
     */
    private void updateUser(Post post) {
        try {
            User user = null;
            if(post != null) {
                user = post.getUser();
            }

            String userIdString = "";
            if(user != null && this.userChecker.hasId(user)) {
                userIdString = user.getUserId();
            }

            if(!this.userId.equals(userIdString)) {
                this.initializeUser(user);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsFollowingCreativeNickname", "check_userid", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Loads the cached list only when its stored timestamp is newer than lastUpdateTime, so a list
     * already fetched or added to in memory is not replaced by an older cache copy. lastUpdateTime
     * takes the cache's stamp only when parsing succeeds.
     */
    private void loadCachedDuplicates() {
        try {
            if(this.duplicateCache != null) {
                String duplicateJsonArrayStr = this.duplicateCache.getString(this.context.getResources().getString(R.string.sharedpreferences_duplicatepost_key));
                long duplicateJsonArrayTime = this.duplicateCache.getTimestamp(this.context.getResources().getString(R.string.sharedpreferences_duplicatepost_key));

                if(duplicateJsonArrayStr != null && !duplicateJsonArrayStr.isEmpty() && duplicateJsonArrayTime > this.lastUpdateTime.getRefreshTime()) {
                    boolean initialized = this.parsePostList(duplicateJsonArrayStr);

                    if(initialized) {
                        this.lastUpdateTime.setRefreshTime(duplicateJsonArrayTime);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsDuplicatePost", "initialize_cacheduplicatepost", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Replaces duplicatePosts with the posts decoded from a JSON array string and returns true;
     * null, empty or malformed input returns false. The new list is assigned before the loop, so a
     * failure on a later element leaves the posts decoded so far in place.
     */
    private boolean parsePostList(String concatenatedJsonArray) {
        try {
            if(concatenatedJsonArray != null && !concatenatedJsonArray.isEmpty()) {
                JSONArray postJsonArray = new JSONArray(concatenatedJsonArray);
                this.duplicatePosts = new ArrayList();
                for(int i = 0; i < postJsonArray.length(); i++) {
                    JSONObject postObject = postJsonArray.getJSONObject(i);
                    Post post = this.postConverter.getPostFromJson(postObject, null, this.userSession);
                    this.duplicatePosts.add(post);
                }
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsDuplicatePost", "initialize_duplicatepostjsonarray", e.getMessage(), 1, false, 3);
        }
        return false;
    }

    /**
     * Resets all per-user state and points the cache at a preferences file whose name ends with
     * the user id, so each user's list is stored separately. It then reloads the list from that
     * file.
     */
    private void initializeUser(User user) {
        try {
            //initialize user dependant variables
            if(this.userChecker.hasId(user)) {
                this.userId = user.getUserId();
                this.duplicateCache = new TimestampedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_duplicatepost_file) + user.getUserId());
            } else {
                this.userId = "";
                this.duplicateCache = null;
            }
            this.duplicatePosts = null;
            this.lastUpdateTime = new RefreshState();
            this.duplicateFound = false;

            //load cache
            this.loadCachedDuplicates();
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsDuplicatePost", "initialize_uservar", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Serializes the whole in-memory list and overwrites the cached string; when there is no user
     * cache, nothing is written.
     */
    private void saveDuplicatePosts() {
        try {
            if(this.duplicatePosts != null && this.duplicateCache != null) {
                JSONArray duplicateJsonArray = new JSONArray();
                for(int i = 0; i < this.duplicatePosts.size(); i++) {
                    JSONObject postJSon = this.postConverter.toJson((Post)this.duplicatePosts.get(i));
                    duplicateJsonArray.put(postJSon);
                }
                this.duplicateCache.putString(this.context.getResources().getString(R.string.sharedpreferences_duplicatepost_key), duplicateJsonArray.toString());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsDuplicatePost", "update_cacheduplicatepost", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Callers pass the text only after parsePostList has decoded it, so the cache and memory hold
     * the same list.
     */
    private void saveDuplicatePostsJson(String concatenatedJsonArray) {
        try {
            if(this.duplicateCache != null && concatenatedJsonArray != null && !concatenatedJsonArray.isEmpty()) {
                this.duplicateCache.putString(this.context.getResources().getString(R.string.sharedpreferences_duplicatepost_key), concatenatedJsonArray);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsDuplicatePost", "update_cacheduplicatepost", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Records a post as one of its author's earlier posts. updateUser runs first so the post lands
     * in its own author's list, and posts by admins or by authors without an id are not recorded.
     */
    public void addDuplicatePost(Post post) {
        try {
            this.updateUser(post);

            User user = null;
            if(post != null) {
                user = post.getUser();
            }

            if(user != null && this.userChecker.hasId(user) && !user.isAdmin()) {
                if(this.duplicatePosts == null) {
                    this.duplicatePosts = new ArrayList();
                }
                this.duplicatePosts.add(post);
                this.saveDuplicatePosts();
                // Setting lastUpdateTime to now restarts the serverurl_refresh interval, so
                // refreshDuplicatePosts will not fetch again until it passes unless an edit stamp
                // is newer.
                this.lastUpdateTime.setRefreshTime(System.currentTimeMillis());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsDuplicatePost", "add_duplicatepost", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Only the sign-in manager is released; the cached list stays in the preferences.
     */
    public void destroy() {
        try {
            this.userSession.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsDuplicatePost", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    public boolean isDuplicate() {
        return this.duplicateFound;
    }

    /**
     * Returns true only when a check ran and found no duplicate. False covers two cases: a
     * duplicate was found, or no check ran. No check runs for a post whose author has no id, or
     * when a due fetch failed or returned empty or unparsable text.
     */
    public boolean refreshDuplicatePosts(Post post) {
        boolean remoteRefresh = false;
        try {
            this.updateUser(post);

            if(post != null && this.userChecker.hasId(post.getUser())) {

                // A fetch is due when a non-admin's list is older than the serverurl_refresh
                // resource, or when PostRefreshStore or UserRefresh hold an edit stamp newer than
                // lastUpdateTime. Admins refetch only on those edit stamps. For example, with a
                // refresh of 60000 and a last update 90000 ms ago, a non-admin's list is fetched.
                if((!post.getUser().isAdmin() && System.currentTimeMillis() - this.lastUpdateTime.getRefreshTime() > this.context.getResources().getInteger(R.integer.serverurl_refresh)) || (this.postRefreshStore.getLastEditRefresh() > this.lastUpdateTime.getRefreshTime()) || (this.userRefresh.getLastEditRefresh() > this.lastUpdateTime.getRefreshTime())) {

                    RequestBuilder duplicatePostBuilder = new RequestBuilder(this.context);
                    // The body names the server action and passes the author's id as the user
                    // parameter.
                    duplicatePostBuilder.addParam(new RequestParam(this.context.getResources().getString(R.string.httpbody_request), "post/get_duplicatepost"));
                    duplicatePostBuilder.addParam(new RequestParam("user", post.getUser().getUserId()));

                    String response = this.httpRequester.executeRequest(duplicatePostBuilder.buildBody(), true);

                    if (response != null && !response.isEmpty()) {

                        boolean initialized = this.parsePostList(response);
                        if(initialized) {
                            this.saveDuplicatePostsJson(response);
                            this.lastUpdateTime.setRefreshTime(System.currentTimeMillis());
                            remoteRefresh = true;
                        }

                    }
                } else {
                    // The in-memory list counts as current, so the check runs on it without a
                    // fetch.
                    remoteRefresh = true;
                }

                if(remoteRefresh) {
                    this.checkDuplicate(post);
                    return !this.duplicateFound;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsDuplicatePost", "initialize_duplicatepost", e.getMessage(), 1, false, 3);
        }
        return remoteRefresh;
    }

}

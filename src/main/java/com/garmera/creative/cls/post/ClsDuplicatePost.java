/*
 * Decides whether a user's new or edited post may be saved by comparing it against that user's
 * earlier posts, which are fetched from the server and cached in a shared-preferences file for
 * that user. Each public call first runs check_userid, which resets the list, the refresh status
 * and the error flag whenever the post's author differs from the user whose data is loaded.
 * initialize_duplicatepost refreshes the list when it is stale or when ClsPostRefresh or
 * ClsUserRefresh report a newer edit, then runs check_duplicateposterror. add_duplicatepost
 * appends a saved post to the list and the cache, and error_duplicatepost reports the flag left by
 * the last check.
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
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.cls.user.ClsUserRefresh;
import com.garmera.creative.cls.user.ClsUserUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClsDuplicatePost {

    private final Context context;
    private ClsSignIn signin;
    private ClsHttpUtility httputility;
    private ClsPostUtility postutility;
    private ClsUserUtility userutility;
    private ClsPostRefresh postrefresh;
    private ClsUserRefresh userrefresh;
    /**
     * Id of the user whose posts are loaded. It holds the empty string when there is none, and
     * check_userid compares against it.
     */
    private String duplicatepostuserid;
    /**
     * Preferences file for the loaded user, named from the resource prefix plus the user id. It is
     * null when no valid user is loaded, which turns every cache read and write into a no-op.
     */
    private ClsSharedPreferences sharedpreferences;
    /**
     * Earlier posts of the loaded user. It stays null until it is filled from the cache, the
     * server or add_duplicatepost.
     */
    private ArrayList<ClsPost> list_duplicatepost;
    /**
     * Its refresh time marks when the list was last loaded or changed, and it decides whether
     * cache or server data is newer.
     */
    private ClsThreadStatus threadstatusinitializeduplicatepost;
    /**
     * Result of the last check_duplicateposterror; it is cleared whenever the user changes.
     */
    private boolean duplicateposterror;


    public ClsDuplicatePost(Context activitycontext) {
        context = activitycontext;
        try {
            signin = new ClsSignIn(context);
            httputility = new ClsHttpUtility(context);
            postutility = new ClsPostUtility(context);
            userutility = new ClsUserUtility(context, signin);
            // userutility must exist before this call, because initialize_uservar uses it. Passing
            // null opens no preferences file, so the cache load does nothing until a post with a
            // valid user arrives.
            initialize_uservar(null);
            postrefresh = new ClsPostRefresh(context);
            userrefresh = new ClsUserRefresh(context);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsDuplicatePost", "ClsDuplicatePost", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Releases the ClsSignIn created by the constructor.
     */
    public void destroy() {
        try {
            signin.destroy();
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsDuplicatePost", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Switches all state to the given user: a valid user gets its own preferences file and
     * anything else gets none. The list and the thread status are recreated so that data from the
     * previous user is not used in later checks, and then any cached list for the new user is
     * loaded.
     */
    private void initialize_uservar(ClsUser user) {
        try {
            if (userutility.check_userid(user)) {
                duplicatepostuserid = user.get_id();
                sharedpreferences = new ClsSharedPreferences(context, context.getResources().getString(R.string.sharedpreferences_duplicatepost_file) + user.get_id());
            } else {
                duplicatepostuserid = "";
                sharedpreferences = null;
            }
            list_duplicatepost = null;
            threadstatusinitializeduplicatepost = new ClsThreadStatus();
            duplicateposterror = false;
            initialize_cacheduplicatepost();
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsDuplicatePost", "initialize_uservar", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Reloads per-user state only when the post author's id differs from the loaded one. A null
     * post, a null user or an invalid id all map to the empty id, so moving from a valid user to
     * such a post clears the state.
     */
    private void check_userid(ClsPost post) {
        try {
            ClsUser user = null;
            if (post != null) {
                user = post.get_user();
            }

            String checkuserid;
            if (user != null && userutility.check_userid(user)) {
                checkuserid = user.get_id();
            } else {
                checkuserid = "";
            }

            if (!duplicatepostuserid.equals(checkuserid)) {
                initialize_uservar(user);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsFollowingCreativeNickname", "check_userid", e.getMessage(), 0, false, 3);
        }
    }

    private void initialize_cacheduplicatepost() {
        try {
            if (sharedpreferences != null) {
                String duplicatepostjsonarray = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_duplicatepost_key));
                long duplicatepostdatetime = sharedpreferences.get_valuedatetime(context.getResources().getString(R.string.sharedpreferences_duplicatepost_key));

                // Cached data is taken only when its stored time is newer than the in-memory
                // refresh time. After a user switch the status is new, so the stored list is used
                // if it parses.
                if (duplicatepostjsonarray != null && !duplicatepostjsonarray.isEmpty() && duplicatepostdatetime > threadstatusinitializeduplicatepost.get_refresh()) {
                    if (initialize_duplicatepostjsonarray(duplicatepostjsonarray)) {
                        threadstatusinitializeduplicatepost.set_refresh(duplicatepostdatetime);
                    }
                }

            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsDuplicatePost", "initialize_cacheduplicatepost", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Stores the server reply as it is, and skips null or empty strings so that a failed request
     * never overwrites the cache.
     */
    private void update_cacheduplicatepost(String duplicatepostjsonarray) {
        try {
            if (sharedpreferences != null && duplicatepostjsonarray != null && !duplicatepostjsonarray.isEmpty()) {
                sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_duplicatepost_key), duplicatepostjsonarray);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsDuplicatePost", "update_cacheduplicatepost", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Rebuilds the cache by serialising every post in the list with postutility.set_postjson. It
     * is used after a local add, where there is no server reply to store.
     */
    private void update_cacheduplicatepost() {
        try {
            if (list_duplicatepost != null && sharedpreferences != null) {
                JSONArray jsonarrayduplicatepost = new JSONArray();
                for (int index = 0; index < list_duplicatepost.size(); index++) {
                    jsonarrayduplicatepost.put(postutility.set_postjson(list_duplicatepost.get(index)));
                }

                sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_duplicatepost_key), jsonarrayduplicatepost.toString());
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsDuplicatePost", "update_cacheduplicatepost", e.getMessage(), 1, false, 3);
        }
    }

    public boolean initialize_duplicatepost(ClsPost post) {
        boolean duplicatepostallow = false;

        try {
            // Runs first so that the list, the refresh time and the preferences belong to the
            // post's author before anything is compared.
            check_userid(post);

            if (post != null && userutility.check_userid(post.get_user())) {
                // Because && binds tighter than ||, the server is queried when a non-admin's list
                // is older than the serverurl_refresh interval. It is also queried, for any user,
                // when ClsPostRefresh or ClsUserRefresh holds an edit time later than the last
                // load. Otherwise the list already in memory is used.
                if (!post.get_user().is_admin() && System.currentTimeMillis() - threadstatusinitializeduplicatepost.get_refresh() > context.getResources().getInteger(R.integer.serverurl_refresh) || postrefresh.get_lasteditrefresh() > threadstatusinitializeduplicatepost.get_refresh() || userrefresh.get_lasteditrefresh() > threadstatusinitializeduplicatepost.get_refresh()) {

                    boolean refresh = false;

                    ClsInitializeContentVars initializecontentvars = new ClsInitializeContentVars(context);
                    initializecontentvars.add_httpbody(new ClsHttpBody(context.getResources().getString(R.string.httpbody_request), "post/get_duplicatepost"));
                    initializecontentvars.add_httpbody(new ClsHttpBody("user", post.get_user().get_id()));
                    // The request carries the author's id. A null or empty reply, or one that does
                    // not parse as a JSON array, leaves refresh false, so the method returns false
                    // and the cache is left as it was.
                    String data = httputility.execute_request(initializecontentvars.get_httpbody(), true);
                    if (data != null && !data.isEmpty()) {
                        if (initialize_duplicatepostjsonarray(data)) {
                            update_cacheduplicatepost(data);
                            refresh = true;
                        }
                    }

                    if (refresh) {
                        threadstatusinitializeduplicatepost.set_refresh(System.currentTimeMillis());
                        duplicatepostallow = true;
                    }
                } else {
                    duplicatepostallow = true;
                }

                // The duplicate check runs only once the list is known to be current. Its flag
                // then decides the result, so true means the post may proceed.
                if (duplicatepostallow) {
                    check_duplicateposterror(post);
                    duplicatepostallow = !duplicateposterror;
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsDuplicatePost", "initialize_duplicatepost", e.getMessage(), 1, false, 3);
        }

        return duplicatepostallow;
    }

    /**
     * Replaces the list with the posts parsed from a JSON array string and returns true on
     * success. An empty array "[]" gives an empty list and still returns true, while null or empty
     * input returns false.
     */
    private boolean initialize_duplicatepostjsonarray(String duplicatepostarray) {
        try {
            if (duplicatepostarray != null && !duplicatepostarray.isEmpty()) {
                JSONArray jsonarrayduplicatepost = new JSONArray(duplicatepostarray);

                list_duplicatepost = new ArrayList<>();
                for (int index1 = 0; index1 < jsonarrayduplicatepost.length(); index1++) {
                    JSONObject jsonarrayjsonobject = jsonarrayduplicatepost.getJSONObject(index1);

                    ClsPost post = postutility.get_postjson(jsonarrayjsonobject, null, signin);
                    list_duplicatepost.add(post);
                }

                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsDuplicatePost", "initialize_duplicatepostjsonarray", e.getMessage(), 1, false, 3);
        }
        return false;
    }

    /**
     * Records a post the author has just saved; posts by admin authors are not recorded. The cache
     * is rewritten and the refresh time is set to now, so a following initialize_duplicatepost
     * within the refresh interval uses this list instead of asking the server.
     */
    public void add_duplicatepost(ClsPost post) {
        try {

            check_userid(post);

            ClsUser user = null;
            if (post != null) {
                user = post.get_user();
            }

            if (user != null && userutility.check_userid(user) && !user.is_admin()) {

                if (list_duplicatepost == null) {
                    list_duplicatepost = new ArrayList<>();
                }
                list_duplicatepost.add(post);
                update_cacheduplicatepost();
                threadstatusinitializeduplicatepost.set_refresh(System.currentTimeMillis());
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsDuplicatePost", "add_duplicatepost", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Compares the post with each earlier post, skipping entries with the same id so an edited
     * post is not matched against its stored copy. A case-insensitive match of both title and text
     * is an error at once. A match of only one of them counts as similar, and more similar posts
     * than the post_duplicateslimit resource is also an error: with a limit of 2, three title-only
     * matches fail while two pass.
     */
    private void check_duplicateposterror(ClsPost post) {
        try {
            duplicateposterror = false;

            if (post != null && list_duplicatepost != null) {

                int similarposts = 0;

                for (int index = 0; index < list_duplicatepost.size(); index++) {
                    ClsPost duplicatepost = list_duplicatepost.get(index);
                    if (duplicatepost.get_id() != null && post.get_id() != null && !duplicatepost.get_id().equals(post.get_id())) {
                        if (duplicatepost.get_title() != null && post.get_title() != null && duplicatepost.get_title().equalsIgnoreCase(post.get_title()) && duplicatepost.get_text(false) != null && post.get_text(false) != null && duplicatepost.get_text(false).equalsIgnoreCase(post.get_text(false))) {
                            duplicateposterror = true;
                            break;
                        } else if (duplicatepost.get_title() != null && post.get_title() != null && duplicatepost.get_title().equalsIgnoreCase(post.get_title()) || duplicatepost.get_text(false) != null && post.get_text(false) != null && duplicatepost.get_text(false).equalsIgnoreCase(post.get_text(false))) {
                            similarposts += 1;
                        }
                    }
                }

                if (similarposts > context.getResources().getInteger(R.integer.post_duplicateslimit)) {
                    duplicateposterror = true;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsDuplicatePost", "check_duplicateposterror", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Returns the flag from the most recent check; it is false before any check and after a user
     * switch.
     */
    public boolean error_duplicatepost() {
        return duplicateposterror;
    }


}

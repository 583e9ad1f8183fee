/*
 * Keeps a local copy of one post card and its comment list in two shared-preferences files named
 * after the post id. resume and create_cache reopen both files when the post id or the signed-in
 * user has changed since they were opened. create_cache writes a new card and empties the
 * comments, while update_cache overwrites the card only when the stored copy is missing,
 * unreadable or older than the given time. Both can publish the stored card's time through
 * ClsPostRefresh, whose last edit time ClsDuplicatePost compares to decide when to fetch again.
 */
package com.garmera.creative.cls.post;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.user.ClsSignIn;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClsPostCardCache {

    private final Context context;
    /**
     * The post id and signed-in user id that the files were opened for; the empty string stands
     * for none.
     */
    private String lastpostid;
    private String lastsigninid;
    private ClsPostUtility postutility;
    private ClsSharedPreferences sharedpreferencespost;
    private ClsSharedPreferences sharedpreferencescomment;
    private final ClsSignIn signin;
    private ClsPostRefresh postrefresh;


    /**
     * signin is assigned before the try block because initialize_cache reads it straight away.
     */
    public ClsPostCardCache(Context activitycontext, String postid, ClsSignIn signin) {
        context = activitycontext;
        this.signin = signin;

        try {
            postutility = new ClsPostUtility(context);
            initialize_cache(postid);
            postrefresh = new ClsPostRefresh(activitycontext);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPostCardCache", "ClsPostCardCache", e.getMessage(), 0, false, 3);
        }
    }

    public void resume(String postid) {
        try {
            check_initializedcache(postid);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPostCardCache", "resume", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Both file names depend only on the post id. The signed-in id is recorded so that
     * check_initializedcache can notice a change of user, which reopens the same files. A null or
     * empty post id leaves both files null, and create_cache and update_cache then write nothing.
     */
    private void initialize_cache(String postid) {
        try {
            if (signin.is_signedin()) {
                lastsigninid = signin.get_id();
            } else {
                lastsigninid = "";
            }

            if (postid != null && !postid.isEmpty()) {
                lastpostid = postid;
                sharedpreferencespost = new ClsSharedPreferences(context, context.getResources().getString(R.string.sharedpreferences_postcard_file) + postid);
                sharedpreferencescomment = new ClsSharedPreferences(context, context.getResources().getString(R.string.sharedpreferences_commentpost_file) + postid);
            } else {
                lastpostid = "";
                sharedpreferencespost = null;
                sharedpreferencescomment = null;
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPostCardCache", "initialize_cache", e.getMessage(), 0, false, 3);
        }
    }

    private void check_initializedcache(String postid) {
        try {
            String iduser;
            if (signin.is_signedin()) {
                iduser = signin.get_id();
            } else {
                iduser = "";
            }

            // Reopens whenever either id differs. A null postid never equals lastpostid, so it
            // always reopens and leaves both files null.
            if (!lastpostid.equals(postid) || !lastsigninid.equals(iduser)) {
                initialize_cache(postid);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPostCardCache", "check_initializedcache", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Starts the cache for a post: the card becomes a one-element JSON array holding the post, the
     * postcardfavoriteuser key is reset to "0", and the comment list is set to the empty array
     * "[]". The files must already be open, because the null check runs before
     * check_initializedcache.
     */
    public void create_cache(ClsPost post) {
        try {
            if (postutility.check_postid(post) && get_sharedpreferencespost() != null && get_sharedpreferencescomment() != null) {
                check_initializedcache(post.get_id());

                JSONArray jsonarraypost = new JSONArray();
                JSONObject postjsonobject = postutility.set_postjson(post);
                if (postjsonobject != null) {
                    jsonarraypost.put(postjsonobject);
                    get_sharedpreferencespost().set_value(context.getResources().getString(R.string.sharedpreferences_postcard_key), jsonarraypost.toString());
                }

                get_sharedpreferencespost().set_value(context.getResources().getString(R.string.sharedpreferences_postcardfavoriteuser_key), String.valueOf(0));

                JSONArray jsonarraycommentpost = new JSONArray();
                get_sharedpreferencescomment().set_value(context.getResources().getString(R.string.sharedpreferences_commentpost_key), jsonarraycommentpost.toString());

                // Reads back the time the preferences hold for the card key and passes it on as
                // the post's last edit time.
                long editdatetime = get_sharedpreferencespost().get_valuedatetime(context.getResources().getString(R.string.sharedpreferences_postcard_key));
                postrefresh.set_lasteditrefresh(editdatetime);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPostCardCache", "create_cache", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Writes the post when the stored card is missing, fails check_postjsonarray, or is older than
     * refreshdatetime; if refreshdatetime is not newer, a valid stored card is kept. editrefresh
     * decides whether the write is also announced as an edit through ClsPostRefresh. Comments are
     * not touched.
     */
    public void update_cache(ClsPost post, long refreshdatetime, boolean editrefresh) {
        try {
            if (postutility.check_postid(post) && get_sharedpreferencespost() != null) {
                String jsonarraypostcard = get_sharedpreferencespost().get_value(context.getResources().getString(R.string.sharedpreferences_postcard_key));
                long postcarddatetime = get_sharedpreferencespost().get_valuedatetime(context.getResources().getString(R.string.sharedpreferences_postcard_key));

                if (jsonarraypostcard != null && !jsonarraypostcard.isEmpty()) {
                    if (!check_postjsonarray(jsonarraypostcard)) jsonarraypostcard = "";
                }

                if (jsonarraypostcard == null || jsonarraypostcard.isEmpty() || refreshdatetime > postcarddatetime) {
                    JSONArray jsonarraypostcardupdated = new JSONArray();
                    JSONObject postjsonobject = postutility.set_postjson(post);
                    if (postjsonobject != null) {
                        jsonarraypostcardupdated.put(postjsonobject);
                        get_sharedpreferencespost().set_value(context.getResources().getString(R.string.sharedpreferences_postcard_key), jsonarraypostcardupdated.toString());

                        if (editrefresh) {
                            long editdatetime = get_sharedpreferencespost().get_valuedatetime(context.getResources().getString(R.string.sharedpreferences_postcard_key));
                            postrefresh.set_lasteditrefresh(editdatetime);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPostCardCache", "update_cache", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Accepts the stored string only when its first element parses to a post that passes
     * postutility.check_postid. An empty array "[]" throws on getJSONObject(0), is logged and
     * counts as invalid, so update_cache rewrites it.
     */
    private boolean check_postjsonarray(String postjsonarray) {
        try {
            if (postjsonarray != null && !postjsonarray.isEmpty()) {
                JSONArray jsonarraypost = new JSONArray(postjsonarray);

                JSONObject jsonobject0 = jsonarraypost.getJSONObject(0);
                ClsPost postcheck = postutility.get_postjson(jsonobject0, null, signin);

                return postutility.check_postid(postcheck);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPostCardCache", "check_postjsonarray", e.getMessage(), 0, false, 3);
        }

        return false;
    }


    public ClsSharedPreferences get_sharedpreferencescomment() {
        return sharedpreferencescomment;
    }

    public ClsSharedPreferences get_sharedpreferencespost() {
        return sharedpreferencespost;
    }

}

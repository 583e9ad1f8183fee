/*
 * Caches one homescreen card and its comment list in two preference files whose names are a
 * resource prefix plus the homescreen id. The constructor binds those files, and resume and
 * create_cache rebind them whenever the homescreen id or the signed-in user id differs from the
 * one last recorded. create_cache writes the card as a one-element JSON array, zeroes the
 * favorite, like, likes and comments counters, and empties the comments. update_cache rewrites the
 * card only when the stored copy is missing, fails validation or is older than the given date.
 * Both writers record the stored card's date as the last edit refresh in ClsHomescreenRefresh, and
 * every failure is logged through ClsError and swallowed.
 */
package com.garmera.creative.cls.homescreen;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.user.ClsSignIn;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClsHomescreenCardCache {

    private final Context context;
    private final ClsSignIn signin;

    /**
     * Id and user id the files were last bound for; empty strings stand for no homescreen id and a
     * signed-out user.
     */
    private String lasthomescreenid;
    private String lastsigninid;

    /**
     * Both stay null when no homescreen id was given, so callers must null-check the getters.
     */
    private ClsSharedPreferences sharedpreferenceshomescreen;
    private ClsSharedPreferences sharedpreferencescomment;

    private ClsHomescreenUtility homescreenutility;
    private ClsHomescreenRefresh homescreenrefresh;

    public ClsHomescreenCardCache(Context context, String home_screen_id, ClsSignIn sign_in) {
        this.context = context;
        this.signin = sign_in;
        try {
            this.homescreenutility = new ClsHomescreenUtility(context);
            // The steps run in this order, so if one throws, the fields set by later steps stay
            // null.
            this.initialize_cache(home_screen_id);
            this.homescreenrefresh = new ClsHomescreenRefresh(context);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsHomescreenCardCache", "ClsHomescreenCardCache", e.getMessage(), 0, false, 3);
        }
    }

    public void resume(String home_screen_id) {
        try {
            this.check_initializedcache(home_screen_id);
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsHomescreenCardCache", "resume", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * The file names use only the homescreen id, so a change of user alone re-creates objects for
     * the same two files.
     */
    private void initialize_cache(String home_screen_id) {
        try {
            // A signed-out user is recorded as an empty string, the same value
            // check_initializedcache computes, so staying signed out does not cause a rebind.
            if(this.signin.is_signedin()) {
                this.lastsigninid = this.signin.get_id();
            } else {
                this.lastsigninid = "";
            }
            if(home_screen_id != null && !home_screen_id.isEmpty()) {
                this.lasthomescreenid = home_screen_id;
                // Appending the id gives each homescreen its own card file and its own comment
                // file.
                this.sharedpreferenceshomescreen = new ClsSharedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_homescreencard_file) + home_screen_id);
                this.sharedpreferencescomment = new ClsSharedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_commenthomescreen_file) + home_screen_id);
            } else {
                this.lasthomescreenid = "";
                this.sharedpreferenceshomescreen = null;
                this.sharedpreferencescomment = null;
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsHomescreenCardCache", "initialize_cache", e.getMessage(), 0, false, 3);
        }
    }

    private void check_initializedcache(String home_screen_id) {
        try {
            String newsigninid = "";

            if(this.signin.is_signedin()) {
                newsigninid = this.signin.get_id();
            }

            // Example: bound to id "a" for user "u1"; resume("a") while "u1" is still signed in
            // changes nothing, but signing out gives "" instead of "u1" and triggers a rebind.
            if(!this.lasthomescreenid.equals(home_screen_id) || !this.lastsigninid.equals(newsigninid)) {
                this.initialize_cache(home_screen_id);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsHomescreenCardCache", "check_initializedcache", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Writes a fresh card, resets the favorite, like, likes and comments counters to 0, and
     * empties the comment list. The null checks are made on the files after
     * check_initializedcache has rebound them to the homescreen's id.
     */
    public void create_cache(ClsHomescreen homescreen) {
        try {
            // Rebinding is done only for a valid homescreen, and the same check is repeated below
            // because the write also needs both files to be bound.
            if(this.homescreenutility.check_homescreenid(homescreen)) {
                this.check_initializedcache(homescreen.get_id());
            }
            if(this.homescreenutility.check_homescreenid(homescreen) && this.get_sharedpreferenceshomescreen() != null && this.get_sharedpreferencescomment() != null) {

                JSONArray jsonarraysharedpreferenceshomescreen = new JSONArray();
                JSONObject jsonobjecthomescreen = this.homescreenutility.set_homescreenjson(homescreen);
                if(jsonobjecthomescreen != null) {
                    jsonarraysharedpreferenceshomescreen.put(jsonobjecthomescreen);
                    this.get_sharedpreferenceshomescreen().set_value(this.context.getResources().getString(R.string.sharedpreferences_homescreencard_key), jsonarraysharedpreferenceshomescreen.toString());
                }

                this.get_sharedpreferenceshomescreen().set_value(this.context.getResources().getString(R.string.sharedpreferences_homescreencarduserfavorite_key), String.valueOf(0));
                this.get_sharedpreferenceshomescreen().set_value(this.context.getResources().getString(R.string.sharedpreferences_homescreencarduserlike_key), String.valueOf(0));
                this.get_sharedpreferenceshomescreen().set_value(this.context.getResources().getString(R.string.sharedpreferences_homescreencardlikes_key), String.valueOf(0));
                this.get_sharedpreferenceshomescreen().set_value(this.context.getResources().getString(R.string.sharedpreferences_homescreencardcomments_key), String.valueOf(0));

                JSONArray jsonarraysharedpreferencescomment = new JSONArray();
                this.get_sharedpreferencescomment().set_value(this.context.getResources().getString(R.string.sharedpreferences_commenthomescreen_key), jsonarraysharedpreferencescomment.toString());

                // This reads the date stored with the card key; if the JSON could not be built,
                // the key was not rewritten and this is the older card's date.
                long lasteditrefresh = this.get_sharedpreferenceshomescreen().get_valuedatetime(this.context.getResources().getString(R.string.sharedpreferences_homescreencard_key));
                this.homescreenrefresh.set_lasteditrefresh(lasteditrefresh);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsHomescreenCardCache", "create_cache", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Unlike create_cache, this does not rebind the files, so it writes to whichever homescreen
     * the cache is currently bound to.
     */
    public void update_cache(ClsHomescreen homescreen, long updatedate, boolean refresh) {
        try {
            if(this.homescreenutility.check_homescreenid(homescreen) && this.get_sharedpreferenceshomescreen() != null) {
                String homescreenshareprefernces = this.get_sharedpreferenceshomescreen().get_value(this.context.getResources().getString(R.string.sharedpreferences_homescreencard_key));
                long homescerensharedpreferencesdate = this.get_sharedpreferenceshomescreen().get_valuedatetime(this.context.getResources().getString(R.string.sharedpreferences_homescreencard_key));

                // A stored value that fails validation is blanked so that the test below treats it
                // like a missing card and overwrites it.
                if(homescreenshareprefernces != null && !homescreenshareprefernces.isEmpty()) {
                    if(!this.check_homescreenjsonarray(homescreenshareprefernces)) {
                        homescreenshareprefernces = "";
                    }
                }

                // Example: if the stored card's date is 1000, an updatedate of 1500 rewrites it,
                // while 1000 or less keeps it unless the stored card is missing or invalid.
                if(homescreenshareprefernces == null || homescreenshareprefernces.isEmpty() || updatedate > homescerensharedpreferencesdate) {
                    JSONArray jsonarraysharedpreferences = new JSONArray();
                    JSONObject jsonobjecthomescreen = this.homescreenutility.set_homescreenjson(homescreen);
                    if(jsonobjecthomescreen != null) {
                        jsonarraysharedpreferences.put(jsonobjecthomescreen);
                        this.get_sharedpreferenceshomescreen().set_value(this.context.getResources().getString(R.string.sharedpreferences_homescreencard_key), jsonarraysharedpreferences.toString());
                        // Only when refresh is set is the new card's date copied into the last
                        // edit refresh value.
                        if(refresh) {
                            long newlasteditrefresh = this.get_sharedpreferenceshomescreen().get_valuedatetime(this.context.getResources().getString(R.string.sharedpreferences_homescreencard_key));
                            this.homescreenrefresh.set_lasteditrefresh(newlasteditrefresh);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsHomescreenCardCache", "update_cache", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Only the first element is decoded and checked; an unparsable string or an empty array
     * throws, which is logged and yields false.
     */
    private boolean check_homescreenjsonarray(String homescreen) {
        boolean success = false;
        try {
            if(homescreen != null && !homescreen.isEmpty()) {
                JSONArray homescreenjsonarray = new JSONArray(homescreen);
                JSONObject homescreenjsonobject = homescreenjsonarray.getJSONObject(0);
                ClsHomescreen homescreentocheck = this.homescreenutility.get_homescreenjson(homescreenjsonobject, null);
                success = this.homescreenutility.check_homescreenid(homescreentocheck);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsHomescreenCardCache", "check_homescreenjsonarray", e.getMessage(), 0, false, 3);
        }
        return success;
    }

    /**
     * Null while no homescreen id is bound.
     */
    public ClsSharedPreferences get_sharedpreferencescomment() {
        return sharedpreferencescomment;
    }

    public ClsSharedPreferences get_sharedpreferenceshomescreen() {
        return sharedpreferenceshomescreen;
    }
}

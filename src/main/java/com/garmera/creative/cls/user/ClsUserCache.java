/*
 * Keeps two per-account caches in shared preferences: one file per user id holding that user's
 * profile as a one-element JSON array, and one file per upper-cased creative nickname holding only
 * the id that nickname belongs to. The constructor opens both stores for the given id and nickname
 * and records the signed-in account; resume reopens them only when one of those three values has
 * changed. update_cache rewrites the profile only when the cached copy is missing, unreadable or
 * older than the given update time, can record that write time in ClsUserRefresh, and then applies
 * the same rule to the nickname store. Failures are logged through ClsError rather than thrown.
 */
package com.garmera.creative.cls.user;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClsUserCache {

    /**
     * Profile store for the current user id; it is null when no id was given, so every writer
     * checks it before use.
     */
    private ClsSharedPreferences sharedpreferencesuser;
    private ClsSharedPreferences sharedpreferencesusercreativenickname;
    /**
     * lastuserid, lastusercreativenickname and lastsigninid hold the values the stores were opened
     * for, and initialize_cache sets each to "" rather than null when absent;
     * check_initializedcache compares against them.
     */
    private String lastuserid;
    private String lastusercreativenickname;
    private String lastsigninid;
    private ClsUserUtility userutility;
    private final Context context;
    private final ClsSignIn signin;

    /**
     * userutility must exist before initialize_cache runs; if its creation throws, the stores are
     * never opened and the last* fields stay null.
     */
    public ClsUserCache(Context context, ClsSignIn signin, String userid, String usercreativenickname) {
        this.context = context;
        this.signin = signin;
        try {
            userutility = new ClsUserUtility(context, signin);
            initialize_cache(userid, usercreativenickname);
        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserCache", "ClsUserCache", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Call on each resume with the current id and nickname, so the stores follow account switches
     * made while the screen was away.
     */
    public void resume(String userid, String usercreativenickname) {
        try {
            check_initializedcache(userid, usercreativenickname);
        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserCache", "resume", e.getMessage(), 0, false, 3);
        }
    }

    private void initialize_cache(String userid, String usercreativenickname) {
        try {

            // A signed-out state is recorded as "", so signing in or out later counts as a change
            // on resume.
            if(signin.is_signedin()) {
                this.lastsigninid = signin.get_id();
            } else {
                this.lastsigninid = "";
            }

            if(userid != null && !userid.isEmpty()) {
                this.lastuserid = userid;
                // The file name is the resource prefix plus the raw id, giving each user a
                // separate preferences file.
                this.sharedpreferencesuser = new ClsSharedPreferences(context,context.getResources().getString(R.string.sharedpreferences_user_file) + userid);
            } else {
                this.lastuserid = "";
                this.sharedpreferencesuser = null;
            }

            if(usercreativenickname != null && !usercreativenickname.isEmpty()) {
                this.lastusercreativenickname = usercreativenickname;
                // Upper-casing makes the nickname file case-insensitive: "ann" and "Ann" both open
                // the file ending in "ANN".
                this.sharedpreferencesusercreativenickname = new ClsSharedPreferences(context,context.getResources().getString(R.string.sharedpreferences_usercreativenickname_file) + usercreativenickname.toUpperCase());
            } else {
                this.lastusercreativenickname = "";
                this.sharedpreferencesusercreativenickname = null;
            }

        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserCache", "initialize_cache", e.getMessage(), 0, false, 3);
        }
    }

    private void check_initializedcache(String userid, String usercreativenickname) {
        try {

            String signinid = "";

            if(signin.is_signedin()) {
                signinid = signin.get_id();
            }

            // Any one difference reopens both stores. A null argument never equals the stored "",
            // so passing null reopens them on every resume.
            if(!lastuserid.equals(userid) || !lastusercreativenickname.equals(usercreativenickname) || !lastsigninid.equals(signinid)) {
                initialize_cache(userid, usercreativenickname);
            }

        } catch (Exception e){
            new ClsError().add_error(context,"ClsUserCache", "check_initializedcache", e.getMessage(), 0, false, 3);
        }
    }

    public void update_cacheuser(String cacheuserjson) {
        try {

            // The raw string is stored without parsing; if it is not a valid array,
            // check_userjsonarray rejects it on the next update_cache, which then overwrites it.
            if(cacheuserjson != null && !cacheuserjson.isEmpty()){

                if(get_sharedpreferencesuser() != null) {
                    get_sharedpreferencesuser().set_value(context.getResources().getString(R.string.sharedpreferences_user_key), cacheuserjson);
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserCache", "update_cacheuser", e.getMessage(), 0, false, 3);
        }
    }

    public void update_cache(ClsUser user, long lastupdate, boolean refresh) {
        try {

            // Only users with a non-empty id are cached, because the store is keyed by that id.
            if(userutility.check_userid(user)) {

                if(get_sharedpreferencesuser() != null) {

                    String cacheuserjson = get_sharedpreferencesuser().get_value(context.getResources().getString(R.string.sharedpreferences_user_key));
                    long cachelastupdate = get_sharedpreferencesuser().get_valuedatetime(context.getResources().getString(R.string.sharedpreferences_user_key));

                    // A cached value that does not parse to an array whose first object has an id
                    // is treated as empty, so it is overwritten below.
                    if (cacheuserjson != null && !cacheuserjson.isEmpty() && !check_userjsonarray(cacheuserjson)) {
                        cacheuserjson = "";
                    }

                    // Rewrite when there is no usable copy or the incoming data is newer; e.g.
                    // lastupdate 2000 against a cached time of 1500 writes, while 1500 against
                    // 1500 keeps the cache.
                    if(cacheuserjson == null || cacheuserjson.isEmpty() || lastupdate > cachelastupdate) {

                        JSONArray arraycacheuser = new JSONArray();
                        JSONObject jsonobjectcacheuser = userutility.set_userjson(user);

                        if(jsonobjectcacheuser != null) {

                            arraycacheuser.put(jsonobjectcacheuser);

                            get_sharedpreferencesuser().set_value(context.getResources().getString(R.string.sharedpreferences_user_key),arraycacheuser.toString());

                            // The edit-refresh mark is read back from the store after the write,
                            // so it matches the store's own time for this key rather than
                            // lastupdate.
                            if(refresh) {
                                ClsUserRefresh userrefresh = new ClsUserRefresh(context);
                                long reflastupdate = get_sharedpreferencesuser().get_valuedatetime(context.getResources().getString(R.string.sharedpreferences_user_key));
                                userrefresh.set_lasteditrefresh(reflastupdate);
                            }

                        }

                    }

                }

            }

            // Runs whether or not the profile was rewritten, so the nickname store is checked
            // independently with the same lastupdate.
            update_cachecreativenickname(user, lastupdate);

        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserCache", "update_cache", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Valid only when the text parses as a JSON array whose element 0 is an object with a
     * non-empty id; "[]" or "{}" throws inside, is logged and returns false.
     */
    private boolean check_userjsonarray(String cacheuserjson) {

        boolean result = false;

        try {

            if(cacheuserjson != null && !cacheuserjson.isEmpty()){

                JSONArray arraycacheuser = new JSONArray(cacheuserjson);
                JSONObject jsonobjectcacheuser = arraycacheuser.getJSONObject(0);

                ClsUser cacheuser = userutility.get_userjson(jsonobjectcacheuser);

                result = userutility.check_userid(cacheuser);

            }

        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserCache", "check_userjsonarray", e.getMessage(), 0, false, 3);
        }

        return result;
    }

    public void update_cachecreativenickname(ClsUser user, long lastupdate) {
        try {

            if(userutility.check_userid(user)){

                // Null when no nickname was given, in which case nothing is written.
                if(get_sharedpreferencesusercreativenickname() != null) {

                    String cacheusercreativenickname = get_sharedpreferencesusercreativenickname().get_value(context.getResources().getString(R.string.sharedpreferences_usercreativenickname_key));
                    long cachelastupdate = get_sharedpreferencesusercreativenickname().get_valuedatetime(context.getResources().getString(R.string.sharedpreferences_usercreativenickname_key));

                    if (cacheusercreativenickname != null && !cacheusercreativenickname.isEmpty() && !check_usercreativenicknamejsonarray(cacheusercreativenickname)) {
                        cacheusercreativenickname = "";
                    }

                    if(cacheusercreativenickname == null || cacheusercreativenickname.isEmpty() || lastupdate > cachelastupdate) {

                        JSONArray arraycacheusercreativenickname = new JSONArray();
                        // Only the owner's id is stored here, wrapped in a one-element array like
                        // the profile cache.
                        JSONObject jsonobjectcacheusercreativenickname = userutility.set_usercreativenicknamejson(user);

                        if(jsonobjectcacheusercreativenickname != null) {
                            arraycacheusercreativenickname.put(jsonobjectcacheusercreativenickname);
                            get_sharedpreferencesusercreativenickname().set_value(context.getResources().getString(R.string.sharedpreferences_usercreativenickname_key), arraycacheusercreativenickname.toString());
                        }

                    }

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserCache", "update_cachecreativenickname", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Same test as check_userjsonarray, but reads only the id from element 0.
     */
    private boolean check_usercreativenicknamejsonarray(String cacheusercreativenickname) {

        boolean result = false;

        try {

            if(cacheusercreativenickname != null && !cacheusercreativenickname.isEmpty()){

                JSONArray arraycacheusercreativenickname = new JSONArray(cacheusercreativenickname);
                JSONObject jsonobjectcacheusercreativenickname = arraycacheusercreativenickname.getJSONObject(0);

                ClsUser usercreativenickname = userutility.get_usercreativenicknamejson(jsonobjectcacheusercreativenickname);

                result = userutility.check_userid(usercreativenickname);

            }

        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserCache", "check_usercreativenicknamejsonarray", e.getMessage(), 0, false, 3);
        }

        return result;
    }

    /**
     * Both getters return null when the matching store was not opened; callers must check.
     */
    public ClsSharedPreferences get_sharedpreferencesuser() { return sharedpreferencesuser; }

    public ClsSharedPreferences get_sharedpreferencesusercreativenickname() { return sharedpreferencesusercreativenickname; }

}

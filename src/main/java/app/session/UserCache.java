/*
 * Keeps two persisted copies of one user: a preferences file named from the user id and one named
 * from the creative nickname in upper case, each holding a one-element JSON array.
 * initialize_cache picks the files and records the signed-in id. resume rebuilds them only when
 * the user id, the nickname or the signed-in account differs from what was recorded. updateCache
 * writes the user file when its copy is missing, does not parse into a user with an id, or is
 * older than the given timestamp, and can record the saved time in UserRefresh. It then applies
 * the same rule to the nickname file.
 */
package app.session;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;

import android.content.Context;

import com.garmera.creative.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCache {

    private final Context context;
    private final SignInManager session;
    /**
     * Empty when no id was given; the user file is then null and user writes are skipped.
     */
    private String userKey;
    private TimestampedPreferences userPrefs;
    private String nicknameKey;
    private TimestampedPreferences nicknamePrefs;
    /**
     * Recorded so that resume rebuilds the files after a sign-in, a sign-out or an account switch,
     * even with the same user and nickname.
     */
    private String signedInUserId;
    private UserUtility userUtility;

    public UserCache(Context context, SignInManager session, String userId, String creativeNickname) {
        this.context = context;
        this.session = session;
        try {
            // If this or initialize_cache throws, the keys and files stay null and the failure is
            // only logged.
            this.userUtility = new UserUtility(this.context, this.session);
            this.initialize_cache(userId, creativeNickname);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsUserCache",
                    "ClsUserCache", e.getMessage(), 0, false, 3);
        }
    }

    private void check_initializedcache(String userId, String creativeNickname) {
        try {
            //first get the current signed in user id
            String current_signedinuserid;
            if(this.session.isSignedIn()) {
                current_signedinuserid = this.session.getId();
            } else {
                current_signedinuserid = "";
            }

            //check if the keys received are different from the ones stored
            if (this.userKey.equals(userId) && this.nicknameKey.equals(creativeNickname) && this.signedInUserId.equals(current_signedinuserid)) {
                //they are equals and we not need to reinitialize the cache
            } else {
                this.initialize_cache(userId, creativeNickname);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsUserCache",
                    "check_initializedcache", e.getMessage(), 0, false, 3);
        }
    }

    private boolean check_usercreativenicknamejsonarray(String user_json) {
        boolean response = false;
        try {
            if(user_json != null && !user_json.isEmpty()) {
                JSONArray jsonarray_user = new JSONArray(user_json);
                // Only the first element is checked. An empty array makes getJSONObject throw,
                // which is logged and counts as invalid, and malformed JSON is treated the same
                // way.
                JSONObject jsonobject_user = jsonarray_user.getJSONObject(0);
                User user = this.userUtility.getCreativeNicknameFromJson(jsonobject_user);
                //check if the user it's valid
                if(this.userUtility.hasId(user)) {
                    response = true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsUserCache",
                    "check_usercreativenicknamejsonarray", e.getMessage(), 0, false, 3);
        }
        return response;
    }

    private boolean check_userjsonarray(String user_json) {
        boolean response = false;
        try {
            if(user_json != null && !user_json.isEmpty()) {
                JSONArray jsonarray_user = new JSONArray(user_json);
                JSONObject jsonobject_user = jsonarray_user.getJSONObject(0);
                User user = this.userUtility.getUserFromJson(jsonobject_user);
                //check if the user it's valid
                if(this.userUtility.hasId(user)) {
                    response = true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsUserCache",
                    "check_userjsonarray", e.getMessage(), 0, false, 3);
        }
        return response;
    }

    private void initialize_cache(String userId, String creativeNickname) {
        try {
            //check which user it's signed in
            if(this.session.isSignedIn()) {
                this.signedInUserId = this.session.getId();
            } else {
                this.signedInUserId = "";
            }

            if (userId != null && !userId.isEmpty()) {
                this.userKey = userId;
                // The id is appended unchanged to the sharedpreferences_user_file name, so each
                // user id gets its own file.
                this.userPrefs = new TimestampedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_user_file) + userId);
            } else {
                this.userKey = "";
                this.userPrefs = null;
            }

            if (creativeNickname != null && !creativeNickname.isEmpty()) {
                this.nicknameKey = creativeNickname;
                // Upper-casing makes nicknames that differ only in letter case, such as "Ana" and
                // "ANA", share one file.
                this.nicknamePrefs = new TimestampedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_usercreativenickname_file) + creativeNickname.toUpperCase());
            } else {
                this.nicknameKey = "";
                this.nicknamePrefs = null;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsUserCache", "initialize_cache", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Null when no user id was given, so callers must check before reading.
     */
    public TimestampedPreferences getUserCache() {
        return userPrefs;
    }

    public TimestampedPreferences getNicknameCache() {
        return nicknamePrefs;
    }

    public void resume(String userId, String creativeNickname) {
        try {
            this.check_initializedcache(userId, creativeNickname);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsUserCache",
                    "resume", e.getMessage(), 0, false, 3);
        }
    }

    public void updateCache(User user, long updateTimestamp, boolean setLastEditRefresh) {
        try {
            // Nothing is written to the user file for a user without an id or when no user file
            // exists, but the nickname update at the end still runs.
            if (this.userUtility.hasId(user) && this.getUserCache() != null) {
                //if the cached user isn't valid it's cleared,
                //in this way it forces the update of the user
                String user_json = this.getUserCache().getString(this.context.getResources().getString(R.string.sharedpreferences_user_key));
                //get the timestamp of the current user file
                long current_timestamp = this.getUserCache().getTimestamp(this.context.getResources().getString(R.string.sharedpreferences_user_key));
                //check if the user cached it's valid
                if(user_json != null && !user_json.isEmpty() && !this.check_userjsonarray(user_json)) {
                    // Clearing the invalid copy makes the check below rewrite it whatever the
                    // timestamps say.
                    user_json = "";
                }
                //update if nothing valid is cached or the new timestamp is newer
                if (user_json == null || user_json.isEmpty() || updateTimestamp > current_timestamp) {
                    JSONArray jsonarray_user = new JSONArray();
                    JSONObject jsonobject_user = this.userUtility.toUserJson(user);
                    if(jsonobject_user != null) {
                        jsonarray_user.put(jsonobject_user);
                        this.getUserCache().putString(this.context.getResources().getString(R.string.sharedpreferences_user_key), jsonarray_user.toString());

                        //update the last edit refresh value
                        if(setLastEditRefresh) {
                            // Read back after the write so that UserRefresh gets the stamp
                            // actually stored with the entry, not updateTimestamp.
                            long timestamp_saved = this.getUserCache().getTimestamp(this.context.getResources().getString(R.string.sharedpreferences_user_key));
                            new UserRefresh(this.context).setLastEditRefresh(timestamp_saved);
                        }
                    }
                }
            }

            //also update the nickname
            this.updateCreativeNicknameCache(user, updateTimestamp);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsUserCache",
                    "update_cache", e.getMessage(), 0, false, 3);
        }
    }

    public void updateCreativeNicknameCache(User user, long updateTimestamp) {
        try {
            if (this.userUtility.hasId(user) && this.getNicknameCache() != null) {
                //if the cached user isn't valid it's cleared,
                //in this way it forces the update of the user
                String user_json = this.getNicknameCache().getString(this.context.getResources().getString(R.string.sharedpreferences_usercreativenickname_key));
                //get the timestamp of the current user file
                long current_timestamp = this.getNicknameCache().getTimestamp(this.context.getResources().getString(R.string.sharedpreferences_usercreativenickname_key));
                //check if the user cached it's valid
                if(user_json != null && !user_json.isEmpty() && !this.check_usercreativenicknamejsonarray(user_json)) {
                    user_json = "";
                }
                //update if nothing valid is cached or the new timestamp is newer
                if (user_json == null || user_json.isEmpty() || updateTimestamp > current_timestamp) {
                    JSONArray jsonarray_user = new JSONArray();
                    // Stored in the shape built by toCreativeNicknameJson, which
                    // check_usercreativenicknamejsonarray reads back; no edit refresh is recorded
                    // for this file.
                    JSONObject jsonobject_user = this.userUtility.toCreativeNicknameJson(user);
                    if(jsonobject_user != null) {
                        jsonarray_user.put(jsonobject_user);
                        this.getNicknameCache().putString(this.context.getResources().getString(R.string.sharedpreferences_usercreativenickname_key), jsonarray_user.toString());
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsUserCache", "update_cachecreativenickname",
                    e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Writes the string as given, with no JSON check and no timestamp comparison, so it replaces
     * even a newer entry. A later updateCache rewrites it if it does not parse into a user with an
     * id.
     */
    public void updateUserCache(String user_json) {
        try {
            if (user_json != null && !user_json.isEmpty() && this.getUserCache() != null) {
                this.getUserCache().putString(this.context.getResources().getString(R.string.sharedpreferences_user_key), user_json);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUserCache", "update_cacheuser",
                    e.getMessage(), 0, false, 3);
        }
    }
}

/*
 * Caches one ringtone card and its comment list on disk, in two preferences files whose names end
 * with the ringtone id. It tells ClsRingtonesRefresh when the card was last written. The cache is
 * bound to a ringtone id and the signed-in user id. create_cache and resume compare both with the
 * values from the last initialization and reopen the files when either has changed. create_cache
 * writes a fresh card with zeroed counters and an empty comment list. update_cache rewrites the
 * card only when the stored copy is missing, unreadable or older than the source.
 */
package com.garmera.creative.cls.ringtones;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.user.ClsSignIn;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClsRingtonesCardCache {

    private final Context context;
    /**
     * Read at each initialization and each check, to compare the current user with lastsigninid.
     */
    private final ClsSignIn signin;

    private ClsRingtonesUtility ringtonesutility;
    private ClsSharedPreferences sharedpreferencesringtones;
    private ClsSharedPreferences sharedpreferencescomment;

    /**
     * The ids the files were last opened for. An empty string stands for no ringtone or no
     * signed-in user.
     */
    private String lastringtonesid;
    private String lastsigninid;

    private ClsRingtonesRefresh ringtonesrefresh;

    /**
     * If constructing ClsRingtonesUtility throws, the rest of the setup is skipped, so the
     * preferences fields and ringtonesrefresh stay null.
     */
    public ClsRingtonesCardCache(Context argcontext, String ringtonesid, ClsSignIn argsignin) {

        this.context = argcontext;
        this.signin = argsignin;

        try {
            this.ringtonesutility = new ClsRingtonesUtility(argcontext);
            this.initialize_cache(ringtonesid);
            ringtonesrefresh = new ClsRingtonesRefresh(argcontext);
        } catch (Exception e) {
            new ClsError().add_error(argcontext, "ClsRingtonesCardCache", "ClsRingtonesCardCache", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Reopens the files before the next read when the ringtone id or the signed-in user has
     * changed since the last initialization.
     */
    public void resume(String ringtonesid) {

        try {
            this.check_initializedcache(ringtonesid);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsRingtonesCardCache", "resume", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * With a null or empty id, both preferences fields become null, which makes create_cache and
     * update_cache do nothing until a real id arrives.
     */
    private void initialize_cache(String ringtonesid) {

        try {
            if (this.signin.is_signedin()) {
                this.lastsigninid = this.signin.get_id();
            } else {
                this.lastsigninid = "";
            }

            if (ringtonesid != null && !ringtonesid.isEmpty()) {
                this.lastringtonesid = ringtonesid;
                this.sharedpreferencesringtones = new ClsSharedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_ringtonescard_file) + ringtonesid);
                this.sharedpreferencescomment = new ClsSharedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_commentringtones_file) + ringtonesid);
            } else {
                this.lastringtonesid = "";
                this.sharedpreferencesringtones = null;
                this.sharedpreferencescomment = null;
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsRingtonesCardCache", "initialize_cache", e.getMessage(), 0, false, 3);
        }

    }

    private void check_initializedcache(String ringtonesid) {

        try {
            String signinid = "";
            if (this.signin.is_signedin()) {
                signinid = this.signin.get_id();
            }

            // Reinitializes when either id differs. For example, viewing the same ringtone after
            // signing out compares "" with the stored user id, so the files are reopened and
            // lastsigninid becomes empty.
            if (!this.lastringtonesid.equals(ringtonesid) || !this.lastsigninid.equals(signinid)) {
                this.initialize_cache(ringtonesid);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsRingtonesCardCache", "check_initializedcache", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Both files must be open before anything is written. The bound id is checked only after that
     * test, so the card may be written to the files for ringtones.get_id() if that id differs from
     * the one bound before.
     */
    public void create_cache(ClsRingtones ringtones) {

        try {
            if (this.ringtonesutility.check_ringtonesid(ringtones)) {
                if (this.get_sharedpreferencesringtones() != null && this.get_sharedpreferencescomment() != null) {
                    this.check_initializedcache(ringtones.get_id());

                    JSONArray jsonarrayringtones = new JSONArray();
                    JSONObject jsonobjectringtones = this.ringtonesutility.set_ringtonesjson(ringtones);

                    if (jsonobjectringtones != null) {
                        jsonarrayringtones.put(jsonobjectringtones);
                        // The card is stored as a one-element JSON array; check_ringtonesjsonarray
                        // expects this shape when the value is validated later.
                        this.get_sharedpreferencesringtones().set_value(this.context.getResources().getString(R.string.sharedpreferences_ringtonescard_key), jsonarrayringtones.toString());
                    }

                    // These separate keys are set to 0 whatever counters the ringtone object
                    // itself carries.
                    this.get_sharedpreferencesringtones().set_value(this.context.getResources().getString(R.string.sharedpreferences_ringtonescarduserfavorite_key), String.valueOf(0));
                    this.get_sharedpreferencesringtones().set_value(this.context.getResources().getString(R.string.sharedpreferences_ringtonescarduserlike_key), String.valueOf(0));
                    this.get_sharedpreferencesringtones().set_value(this.context.getResources().getString(R.string.sharedpreferences_ringtonescardlikes_key), String.valueOf(0));
                    this.get_sharedpreferencesringtones().set_value(this.context.getResources().getString(R.string.sharedpreferences_ringtonescardcomments_key), String.valueOf(0));

                    JSONArray jsonarraycomment = new JSONArray();

                    // Each time the card is created, the comment list is cleared to an empty
                    // array.
                    this.get_sharedpreferencescomment().set_value(this.context.getResources().getString(R.string.sharedpreferences_commentringtones_key), jsonarraycomment.toString());

                    // The refresh mark is the value get_valuedatetime returns for the card key
                    // just written, not a fresh clock reading.
                    long lasteditrefresh = this.get_sharedpreferencesringtones().get_valuedatetime(this.context.getResources().getString(R.string.sharedpreferences_ringtonescard_key));
                    ringtonesrefresh.set_lasteditrefresh(lasteditrefresh);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsRingtonesCardCache", "create_cache", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Unlike create_cache, this needs only the card file and does not re-check the bound id, so it
     * writes to whichever files the last initialization opened. updatelasteditdatetime decides
     * whether ClsRingtonesRefresh hears about the rewrite.
     */
    public void update_cache(ClsRingtones ringtones, long sourcelasteditdatetime, boolean updatelasteditdatetime) {

        try {
            if (this.ringtonesutility.check_ringtonesid(ringtones)) {
                if (this.get_sharedpreferencesringtones() != null) {
                    String value_ringtonescard = this.get_sharedpreferencesringtones().get_value(this.context.getResources().getString(R.string.sharedpreferences_ringtonescard_key));
                    long destlasteditdatetime = this.get_sharedpreferencesringtones().get_valuedatetime(this.context.getResources().getString(R.string.sharedpreferences_ringtonescard_key));

                    if (value_ringtonescard != null && !value_ringtonescard.isEmpty()) {
                        // A stored value that is not an array whose first entry yields a ringtone
                        // with a valid id is treated as empty, which forces a rewrite.
                        boolean isinit = this.check_ringtonesjsonarray(value_ringtonescard);
                        if (!isinit) { value_ringtonescard = ""; }
                    }

                    // Example: with a source edit time of 2000 and a stored time of 1500, the card
                    // is rewritten. With equal times and a valid stored card, it is left alone.
                    if (value_ringtonescard == null || value_ringtonescard.isEmpty() || sourcelasteditdatetime > destlasteditdatetime) {
                        JSONArray jsonarrayringtones = new JSONArray();
                        JSONObject jsonobjectringtones = this.ringtonesutility.set_ringtonesjson(ringtones);

                        if (jsonobjectringtones != null) {
                            jsonarrayringtones.put(jsonobjectringtones);
                            this.get_sharedpreferencesringtones().set_value(this.context.getResources().getString(R.string.sharedpreferences_ringtonescard_key), jsonarrayringtones.toString());

                            if (updatelasteditdatetime) {
                                long lasteditrefresh = this.get_sharedpreferencesringtones().get_valuedatetime(this.context.getResources().getString(R.string.sharedpreferences_ringtonescard_key));
                                ringtonesrefresh.set_lasteditrefresh(lasteditrefresh);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsRingtonesCardCache", "update_cache", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Only the first array element is checked. An empty array or malformed JSON throws inside the
     * try, is reported, and gives false.
     */
    private boolean check_ringtonesjsonarray(String value_ringtones) {

        boolean isringtones = false;

        try {
            if (value_ringtones != null && !value_ringtones.isEmpty()) {
                JSONArray jsonarrayringtones = new JSONArray(value_ringtones);
                JSONObject jsonobjectringtones = jsonarrayringtones.getJSONObject(0);
                ClsRingtones ringtones = this.ringtonesutility.get_ringtonesjson(jsonobjectringtones, null);
                isringtones = this.ringtonesutility.check_ringtonesid(ringtones);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsRingtonesCardCache", "check_ringtonesjsonarray", e.getMessage(), 0, false, 3);
        }

        return isringtones;

    }

    public ClsSharedPreferences get_sharedpreferencescomment() { return sharedpreferencescomment; }

    public ClsSharedPreferences get_sharedpreferencesringtones() {
        return sharedpreferencesringtones;
    }

}

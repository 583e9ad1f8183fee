/*
 * Keeps two per-mockup shared-preference stores, one for the card JSON and its counters and one
 * for its comment list, opened on file names built from a resource base name plus the mockup id.
 * The mockup id and the signed-in user id at open time are remembered, and check_initializedcache
 * reopens the stores when either changes; create_cache and update_cache call it before writing.
 * create_cache seeds a fresh card, while update_cache overwrites the card only when it is missing,
 * invalid or older. After card writes, the card key's timestamp goes into the shared
 * ClsMockupRefresh store. Errors are logged through ClsError and not rethrown.
 */
package com.garmera.creative.cls.mockup;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.user.ClsSignIn;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClsMockupCardCache {

    private final Context context;

    /**
     * Store for the card JSON and its four counters. It is null while no mockup id is set.
     */
    private ClsSharedPreferences sharedpreferencesmockup;
    /**
     * Store for the mockup's comment list, opened and cleared together with the card store.
     */
    private ClsSharedPreferences sharedpreferencescomment;
    private ClsMockupUtility mockuputility;
    /**
     * Mockup id the stores were last opened for, or an empty string when none was given.
     */
    private String lastmockupid;
    private final ClsSignIn signin;
    /**
     * Signed-in user id at the last open, or an empty string when signed out, so signing in or out
     * also triggers a reopen.
     */
    private String lastsigninid;

    private ClsMockupRefresh mockuprefresh;

    public ClsMockupCardCache(Context context, String mockupid, ClsSignIn signin) {

        this.context = context;
        this.signin = signin;

        try {

            mockuputility = new ClsMockupUtility(this.context);
            initialize_cache(mockupid);

            mockuprefresh = new ClsMockupRefresh(this.context);

        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsMockupCardCache", "ClsMockupCardCache", err.getMessage(), 0, false, 3);
        }
    }

    /**
     * Re-checks the stores against a mockup id and reopens them only when the id or the signed-in
     * user has changed since the last open.
     */
    public void resume(String mockupid) {
        try {
            check_initializedcache(mockupid);
        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsMockupCardCache", "resume", err.getMessage(), 0, false, 3);
        }
    }

    private void initialize_cache(String mockupid) {

        try {

            if (signin.is_signedin()) {
                lastsigninid = signin.get_id();
            } else {
                lastsigninid = "";
            }

            // A null or empty id leaves both stores null, which makes create_cache and
            // update_cache skip all writes.
            if (mockupid != null && !mockupid.isEmpty()) {
                lastmockupid = mockupid;
                sharedpreferencesmockup = new ClsSharedPreferences(context, context.getResources().getString(R.string.sharedpreferences_mockupcard_file) + mockupid);
                sharedpreferencescomment = new ClsSharedPreferences(context, context.getResources().getString(R.string.sharedpreferences_commentmockup_file) + mockupid);
            } else {
                lastmockupid = "";
                sharedpreferencesmockup = null;
                sharedpreferencescomment = null;
            }

        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsMockupCardCache", "initialize_cache", err.getMessage(), 0, false, 3);
        }

    }

    private void check_initializedcache(String mockupid) {

        try {

            String currentsigninid;
            if (signin.is_signedin()) {
                currentsigninid = signin.get_id();
            } else {
                currentsigninid = "";
            }

            // Reopens when either the mockup id or the user differs. For example, stores opened
            // for id "a" and a call with "b" switch to the files for "b". A null id never equals
            // the stored one, so it reopens and clears both stores.
            if (!lastmockupid.equals(mockupid) || !lastsigninid.equals(currentsigninid)) {
                initialize_cache(mockupid);
            }

        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsMockupCardCache", "check_initializedcache", err.getMessage(), 0, false, 3);
        }

    }

    public void create_cache(ClsMockup mockup) {

        try {

            // The files are switched to this mockup's id before the null checks. Once
            // check_initializedcache swaps them to this mockup's id, the getters are read again
            // rather than kept in locals.
            if (mockuputility.check_mockupid(mockup)) {
                check_initializedcache(mockup.get_id());
            }

            if (mockuputility.check_mockupid(mockup) && get_sharedpreferencesmockup() != null && get_sharedpreferencescomment() != null) {

                JSONArray mockupjsonarray = new JSONArray();
                // The card is stored as a one-element JSON array. If set_mockupjson returns null,
                // the card key keeps its old value, but the counters and comments below are still
                // reset.
                JSONObject mockupjsonobject = mockuputility.set_mockupjson(mockup);
                if (mockupjsonobject != null) {
                    mockupjsonarray.put(mockupjsonobject);
                    get_sharedpreferencesmockup().set_value(context.getResources().getString(R.string.sharedpreferences_mockupcard_key), mockupjsonarray.toString());
                }

                // The four counters are each reset to "0" for a newly created card.
                get_sharedpreferencesmockup().set_value(context.getResources().getString(R.string.sharedpreferences_mockupcarduserfavorite_key), String.valueOf(0));
                get_sharedpreferencesmockup().set_value(context.getResources().getString(R.string.sharedpreferences_mockupcarduserlike_key), String.valueOf(0));
                get_sharedpreferencesmockup().set_value(context.getResources().getString(R.string.sharedpreferences_mockupcardlikes_key), String.valueOf(0));
                get_sharedpreferencesmockup().set_value(context.getResources().getString(R.string.sharedpreferences_mockupcardcomments_key), String.valueOf(0));

                JSONArray jsonarray = new JSONArray();
                // The comment store gets an empty JSON array, "[]".
                get_sharedpreferencescomment().set_value(context.getResources().getString(R.string.sharedpreferences_commentmockup_key), jsonarray.toString());

                // The timestamp the card store reports for the card key is copied into the shared
                // last-edit value.
                long editdatetime = get_sharedpreferencesmockup().get_valuedatetime(context.getResources().getString(R.string.sharedpreferences_mockupcard_key));
                mockuprefresh.set_lasteditrefresh(editdatetime);

            }

        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsMockupCardCache", "create_cache", err.getMessage(), 0, false, 3);
        }

    }

    public void update_cache(ClsMockup mockup, long createdatetime, boolean editmode) {

        try {

            // Like create_cache, this calls check_initializedcache first. It writes to the
            // files opened for this mockup's id.
            if (mockuputility.check_mockupid(mockup)) {
                check_initializedcache(mockup.get_id());
            }

            if (mockuputility.check_mockupid(mockup) && get_sharedpreferencesmockup() != null) {

                // Both the stored card text and the timestamp the store reports for it are read
                // before deciding whether to overwrite.
                String mockupjsonstring = get_sharedpreferencesmockup().get_value(context.getResources().getString(R.string.sharedpreferences_mockupcard_key));
                long mockupdatetime = get_sharedpreferencesmockup().get_valuedatetime(context.getResources().getString(R.string.sharedpreferences_mockupcard_key));

                // Text that does not parse back to a mockup with a valid id is treated as empty,
                // so a corrupt or missing card is rewritten whatever the timestamps say.
                if (mockupjsonstring == null || mockupjsonstring.isEmpty() || !check_mockupjsonarray(mockupjsonstring)) {
                    mockupjsonstring = "";
                }

                // Otherwise the card is rewritten only when createdatetime is newer. With
                // createdatetime 2000 and a stored time of 1500 it is rewritten; at 1500 against
                // 1500 the stored card is kept.
                if (mockupjsonstring == null || mockupjsonstring.isEmpty() || createdatetime > mockupdatetime) {

                    JSONArray mockupjsonarray = new JSONArray();
                    JSONObject mockupjsonobject = mockuputility.set_mockupjson(mockup);
                    if (mockupjsonobject != null) {
                        mockupjsonarray.put(mockupjsonobject);
                        get_sharedpreferencesmockup().set_value(context.getResources().getString(R.string.sharedpreferences_mockupcard_key), mockupjsonarray.toString());

                        // Only edit-mode updates move the shared last-edit value; other updates
                        // leave it unchanged.
                        if (editmode) {
                            long editdatetime = get_sharedpreferencesmockup().get_valuedatetime(context.getResources().getString(R.string.sharedpreferences_mockupcard_key));
                            mockuprefresh.set_lasteditrefresh(editdatetime);
                        }
                    }

                }

            }

        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsMockupCardCache", "update_cache", err.getMessage(), 0, false, 3);
        }

    }

    /**
     * Checks that the stored text is a JSON array whose first object converts back to a mockup
     * with a valid id. An empty array "[]" or malformed text throws, is logged, and yields false.
     */
    private boolean check_mockupjsonarray(String json) {

        try {

            if (json != null && !json.isEmpty()) {
                JSONArray jsonarray = new JSONArray(json);
                JSONObject mockupjsonobject = jsonarray.getJSONObject(0);
                ClsMockup mockup = mockuputility.get_mockupjson(mockupjsonobject, null);
                return mockuputility.check_mockupid(mockup);
            }

        } catch (Exception err) {
            new ClsError().add_error(this.context, "ClsMockupCardCache", "check_mockupjsonarray", err.getMessage(), 0, false, 3);
        }

        return false;
    }

    public ClsSharedPreferences get_sharedpreferencescomment() {
        return sharedpreferencescomment;
    }

    public ClsSharedPreferences get_sharedpreferencesmockup() {
        return sharedpreferencesmockup;
    }

}

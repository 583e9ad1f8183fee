/*
 * Caches one ringtone card in two preference files chosen by a key: one holds the card JSON and
 * its counters, the other its comments. initializeCache opens both files and records the key and
 * the signed-in user, and refreshIfChanged reopens them when either one differs. createCache seeds
 * a card with zeroed counters and no comments. updateCache replaces the card when the stored copy
 * is missing, invalid or older. Both can record the card's write timestamp as the last edit
 * refresh in RingtoneRefresh. Failures are logged instead of thrown.
 */
package ringtones;

import app.core.ErrorLogger;
import app.core.PrefsCache;
import app.core.TimestampedPreferences;
import app.session.SignInManager;

import android.content.Context;

import com.garmera.creative.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class RingtoneCardCache {
    private final Context context;
    private final SignInManager session;
    /**
     * Null while the key is empty; the getters then return null.
     */
    private PrefsCache commentPrefs;
    private PrefsCache cardPrefs;
    /**
     * Together with cacheUserId, records what the open files belong to. refreshIfChanged compares
     * both before it reopens the files.
     */
    private String cacheKey;
    private String cacheUserId;
    private RingtonesUtility converter;
    private RingtoneRefresh refresh;

    /**
     * Builds the converter first, then opens the files for key, then creates the refresh store. A
     * failure is logged and leaves the fields that come after it null.
     */
    public RingtoneCardCache(Context context, String key, SignInManager accountPrefs) {
        this.context = context;
        this.session = accountPrefs;
        try {
            this.converter = new RingtonesUtility(context);
            initializeCache(key);
            this.refresh = new RingtoneRefresh(context);
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsRingtonesCardCache", "ClsRingtonesCardCache", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Reopens the files when the key or the signed-in user differs from what they were opened for.
     * Example: the files were opened for "a" while signed out, and the call with "a" comes after
     * sign-in. The ids differ, so the files are reopened, under the same names, since the names
     * depend only on the key.
     */
    private void refreshIfChanged(String key) {
        try {
            // A signed-out session maps to "", the same value initializeCache stores, so it
            // compares equal to a cache opened while signed out.
            String id = this.session.isSignedIn() ? this.session.getId() : "";
            if (this.cacheKey.equals(key) && this.cacheUserId.equals(id)) {
                return;
            }
            initializeCache(key);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsRingtonesCardCache", "check_initializedcache", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * True only when json parses as an array whose first element converts to a ringtone the
     * converter accepts. Later elements are not checked.
     */
    private boolean isValidJsonArray(String json) {
        try {
            if (json != null) {
                if (!json.isEmpty()) {
                    // An empty array makes getJSONObject(0) throw JSONException, which is logged
                    // and gives false.
                    return this.converter.isValid(this.converter.getRingtoneFromJson(new JSONArray(json).getJSONObject(0), null));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsRingtonesCardCache", "check_ringtonesjsonarray", e.getMessage(), 0, false, 3);
        }
        return false;
    }

    /**
     * cacheUserId holds the signed-in account id, or empty when signed out. A null or empty key
     * leaves both preference files null, and createCache and updateCache then do nothing.
     */
    private void initializeCache(String key) {
        try {
            if (this.session.isSignedIn()) {
                this.cacheUserId = this.session.getId();
            } else {
                this.cacheUserId = "";
            }
            if (key != null) {
                if (!key.isEmpty()) {
                    this.cacheKey = key;
                    // Each name is the resource prefix with the key appended, so every key has its
                    // own pair of files. The user id is not part of the name.
                    this.cardPrefs = new PrefsCache(this.context, this.context.getResources().getString(R.string.sharedpreferences_ringtonescard_file) + key);
                    this.commentPrefs = new PrefsCache(this.context, this.context.getResources().getString(R.string.sharedpreferences_commentringtones_file) + key);
                    return;
                }
            }
            this.cacheKey = "";
            this.cardPrefs = null;
            this.commentPrefs = null;
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsRingtonesCardCache", "initialize_cache", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Needs both files. The ringtone's id may switch files before writing. The counters are
     * reset to "0" and the comments to an empty array. The timestamp is read after the write so
     * the refresh time matches the stored card.
     */
    public void createCache(Ringtone ringtone) {
        try {
            // Both files are checked before refreshIfChanged. A cache opened with an empty key is
            // therefore not switched to the ringtone's id here, and nothing is written.
            if (this.converter.isValid(ringtone) && getCardPrefs() != null && getCommentPrefs() != null) {
                refreshIfChanged(ringtone.getId());
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = this.converter.toJson(ringtone);
                // When toJson returns null the card is not written, but the counters and comments
                // below are still reset.
                if (jsonObject != null) {
                    jsonArray.put(jsonObject);
                    getCardPrefs().putString(this.context.getResources().getString(R.string.sharedpreferences_ringtonescard_key), jsonArray.toString());
                }
                // Counters are stored as decimal strings, here "0".
                getCardPrefs().putString(this.context.getResources().getString(R.string.sharedpreferences_ringtonescarduserfavorite_key), String.valueOf(0));
                getCardPrefs().putString(this.context.getResources().getString(R.string.sharedpreferences_ringtonescarduserlike_key), String.valueOf(0));
                getCardPrefs().putString(this.context.getResources().getString(R.string.sharedpreferences_ringtonescardlikes_key), String.valueOf(0));
                getCardPrefs().putString(this.context.getResources().getString(R.string.sharedpreferences_ringtonescardcomments_key), String.valueOf(0));
                JSONArray commentArray = new JSONArray();
                getCommentPrefs().putString(this.context.getResources().getString(R.string.sharedpreferences_commentringtones_key), commentArray.toString());
                long timestamp = getCardPrefs().getTimestamp(this.context.getResources().getString(R.string.sharedpreferences_ringtonescard_key));
                this.refresh.setLastEditRefresh(timestamp);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsRingtonesCardCache", "create_cache", e.getMessage(), 0, false, 3);
        }
    }

    public PrefsCache getCommentPrefs() {
        return this.commentPrefs;
    }

    public PrefsCache getCardPrefs() {
        return this.cardPrefs;
    }

    public void resume(String key) {
        try {
            refreshIfChanged(key);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsRingtonesCardCache", "resume", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Does not call refreshIfChanged, so it writes to whatever files are open. It needs only the
     * card file, not the comments file.
     */
    public void updateCache(Ringtone ringtone, long lastEdit, boolean updateRefresh) {
        try {
            if (this.converter.isValid(ringtone) && getCardPrefs() != null) {
                String json = getCardPrefs().getString(this.context.getResources().getString(R.string.sharedpreferences_ringtonescard_key));
                long timestamp = getCardPrefs().getTimestamp(this.context.getResources().getString(R.string.sharedpreferences_ringtonescard_key));
                // A stored card that cannot be read is treated as absent, which forces an
                // overwrite whatever lastEdit is.
                if (json != null && !json.isEmpty() && !isValidJsonArray(json)) {
                    json = "";
                }
                // Example: a stored timestamp of 1000 with lastEdit 1000 keeps the card, and
                // lastEdit 1001 replaces it.
                if (json == null || json.isEmpty() || lastEdit > timestamp) {
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = this.converter.toJson(ringtone);
                    if (jsonObject != null) {
                        jsonArray.put(jsonObject);
                        getCardPrefs().putString(this.context.getResources().getString(R.string.sharedpreferences_ringtonescard_key), jsonArray.toString());
                        // With updateRefresh false the card is replaced, but the last edit refresh
                        // keeps its old value.
                        if (updateRefresh) {
                            long newTimestamp = getCardPrefs().getTimestamp(this.context.getResources().getString(R.string.sharedpreferences_ringtonescard_key));
                            this.refresh.setLastEditRefresh(newTimestamp);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsRingtonesCardCache", "update_cache", e.getMessage(), 0, false, 3);
        }
    }

    /*
     * The card reads the two caches under these names too.
     */
    public PrefsCache getUserFavoriteCache() { return getCardPrefs(); }
    /**
     * These return the same objects as getCardPrefs and getCommentPrefs, so both are null while no
     * key is set.
     */
    public PrefsCache getCommentCache() { return getCommentPrefs(); }
}

/*
 * Caches one mockup's card in two TimestampedPreferences stores whose file names append the cache
 * id, the mockup id, to resource names: one for the card JSON and counters, one for comments.
 * Before writing, createCache and updateCache call checkInitializedCache, which reopens the stores
 * when the id or the signed-in user differs from the recorded ones. createCache writes a fresh
 * card with zeroed counters and an empty comment list. updateCache replaces the card only when it
 * is missing, invalid or older than the given timestamp. After a write the card key's stored
 * timestamp goes to MockupRefresh as the last edit time; errors are logged and swallowed.
 */
package app.mockup2;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.session.SignInManager;

import android.content.Context;

import com.garmera.creative.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MockupCardCache {
    private final Context context;
    private final SignInManager session;
    /**
     * Converts Mockup to and from JSON and judges validity; the writes and the stored-card check
     * both go through it.
     */
    private MockupUtility mockupFactory;
    private TimestampedPreferences mockupCardPrefs;
    private TimestampedPreferences commentPrefs;

    private MockupRefresh refresh;
    /**
     * The mockup id the stores were opened for, or "" when none are open.
     */
    private String cacheId;
    private String cacheUserId;

    /**
     * An exception here is logged and leaves the later fields unset, so the public methods then
     * fall into their own catch blocks.
     */
    public MockupCardCache(Context context, String cacheId, SignInManager session) {
        this.context = context;
        this.session = session;

        try {
            this.mockupFactory = new MockupUtility(context);

            this.initializeCache(cacheId);

            this.refresh= new MockupRefresh(context);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsMockupCardCache", "ClsMockupCardCache", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * A null or empty id leaves both stores null, so the getters return null and createCache and
     * updateCache write nothing.
     */
    private void initializeCache(String cacheId) {
        try {
            // cacheUserId holds the signed-in user's id, or "" when signed out.
            // checkInitializedCache compares against it to notice a user switch.
            if (this.session.isSignedIn()) { this.cacheUserId = this.session.getId(); }
            else { this.cacheUserId = ""; }

            if (cacheId == null || cacheId.isEmpty()) {
                this.cacheId = "";
                this.mockupCardPrefs = null;
                this.commentPrefs = null;
            } else {
                this.cacheId = cacheId;
                this.mockupCardPrefs = new TimestampedPreferences(context, this.context.getResources().getString(R.string.sharedpreferences_mockupcard_file) + cacheId);
                this.commentPrefs = new TimestampedPreferences(context, this.context.getResources().getString(R.string.sharedpreferences_commentmockup_file) + cacheId);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsMockupCardCache", "initialize_cache", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Reopens the stores only when the requested id or the current user differs from the recorded
     * ones; for example, the same mockup after sign-out compares "" with the old user id and
     * reopens.
     */
    private void checkInitializedCache(String cacheId) {
        try {
            String cachedUserId = "";
            if (this.session.isSignedIn()) { cachedUserId = this.session.getId(); }

            if (!this.cacheId.equals(cacheId) || !this.cacheUserId.equals(cachedUserId)) {
                this.initializeCache(cacheId);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsMockupCardCache", "check_initializedcache", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Only the first element of the array is parsed and validated; an empty array makes
     * getJSONObject throw, which is logged and gives false.
     */
    private boolean validateMockupJson(String jsonArray) {
        try {
            if (jsonArray != null && !jsonArray.isEmpty()) {
                JSONArray jsonMockup = new JSONArray(jsonArray);
                JSONObject jsonObject = jsonMockup.getJSONObject(0);
                Mockup mockup = this.mockupFactory.mockupFromJson(jsonObject, null);
                return this.mockupFactory.isValidMockup(mockup);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsMockupCardCache", "check_mockupjsonarray", e.getMessage(), 0, false, 3);
        }

        return false;
    }

    public TimestampedPreferences getMockupCardCache() {
        return this.mockupCardPrefs;
    }

    public TimestampedPreferences getCommentCache() {
        return this.commentPrefs;
    }

    /**
     * Overwrites whatever is cached for this mockup: the card JSON, the four counters reset to "0"
     * and the comment list reset to "[]". It needs both stores open. If mockupToJson returns null,
     * counters and comments are still reset while the card key keeps its earlier value.
     */
    public void createCache(Mockup mockup) {
        try {
            //controllo se il mockup è valido per stare in cache
            if (this.mockupFactory.isValidMockup(mockup)) {
                this.checkInitializedCache(mockup.getMockupId());
                if (this.getMockupCardCache() != null && this.getCommentCache() != null) {

                    JSONArray jsonMockup = new JSONArray();
                    JSONObject jsonObject = this.mockupFactory.mockupToJson(mockup);
                    if (jsonObject != null) {
                        jsonMockup.put(jsonObject);
                        this.getMockupCardCache().putString(this.context.getResources().getString(R.string.sharedpreferences_mockupcard_key), jsonMockup.toString());
                    }

                    this.getMockupCardCache().putString(this.context.getResources().getString(R.string.sharedpreferences_mockupcarduserfavorite_key), String.valueOf(0));
                    this.getMockupCardCache().putString(this.context.getResources().getString(R.string.sharedpreferences_mockupcarduserlike_key), String.valueOf(0));
                    this.getMockupCardCache().putString(this.context.getResources().getString(R.string.sharedpreferences_mockupcardlikes_key), String.valueOf(0));
                    this.getMockupCardCache().putString(this.context.getResources().getString(R.string.sharedpreferences_mockupcardcomments_key), String.valueOf(0));

                    JSONArray jsonArray00 = new JSONArray();
                    this.getCommentCache().putString(this.context.getResources().getString(R.string.sharedpreferences_commentmockup_key), jsonArray00.toString());

                    // The timestamp is read back from the store rather than the clock, so the
                    // refresh time matches the one stored with the card.
                    long timestamp = this.getMockupCardCache().getTimestamp(this.context.getResources().getString(R.string.sharedpreferences_mockupcard_key));
                    this.refresh.setLastEditRefresh(timestamp);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsMockupCardCache", "create_cache", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Only the card JSON is written; counters and comments stay as they are, so the comment store
     * need not be open.
     */
    public void updateCache(Mockup mockup, long timestamp, boolean autoRefresh) {
        try {
            //controllo se il mockup è valido per stare in cache
            if (this.mockupFactory.isValidMockup(mockup)) {
                this.checkInitializedCache(mockup.getMockupId());

                if (this.getMockupCardCache() != null) {
                    String cachedJson = this.getMockupCardCache().getString3(this.context.getResources().getString(R.string.sharedpreferences_mockupcard_key));
                    long cachedTimestamp = this.getMockupCardCache().getTimestamp(this.context.getResources().getString(R.string.sharedpreferences_mockupcard_key));

                    if (cachedJson != null && !cachedJson.isEmpty()) {
                        // A stored card that does not parse into a valid mockup counts as empty
                        // and is replaced whatever the timestamps.
                        if (!this.validateMockupJson(cachedJson)) { cachedJson = ""; }
                    }

                    //se non c'è niente in cache oppure il timestamp del mockup scaricato è più recente di quello in cache
                    if (cachedJson == null || cachedJson.isEmpty() || timestamp > cachedTimestamp) {
                        // For example, a cached timestamp of 1000 is replaced by a mockup at 1200
                        // but kept for one at 1000.
                        JSONArray jsonMockup = new JSONArray();
                        JSONObject jsonObject = this.mockupFactory.mockupToJson(mockup);
                        if (jsonObject != null) {
                            jsonMockup.put(jsonObject);
                            this.getMockupCardCache().putString(this.context.getResources().getString(R.string.sharedpreferences_mockupcard_key), jsonMockup.toString());

                            // With autoRefresh false the card is written but the last edit time is
                            // left alone.
                            if (autoRefresh) {
                                long newTimestamp = this.getMockupCardCache().getTimestamp(this.context.getResources().getString(R.string.sharedpreferences_mockupcard_key));
                                this.refresh.setLastEditRefresh(newTimestamp);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsMockupCardCache", "update_cache", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Opens or reopens the stores for an id without writing anything.
     */
    public void resume(String cacheId) {
        try {
            this.checkInitializedCache(cacheId);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsMockupCardCache", "resume", e.getMessage(), 0, false, 3);
        }
    }

    public void saveMockup(Mockup mockup, long timestamp, boolean autoRefresh) { updateCache(mockup, timestamp, autoRefresh); }
}

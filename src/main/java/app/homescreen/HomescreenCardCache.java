/*
 * Caches one card, its counters and its comment list in two timestamped preference stores whose
 * file names are built from a path. initializeCache opens the stores and records the path and
 * signed-in user id; checkInitializedCache reopens them when either changes. createCache writes a
 * fresh card with zeroed counters and an empty comment list. updateCache replaces only the card
 * entry, and only when the stored one is missing, invalid or older. Either can pass the card
 * entry's timestamp to HomescreenRefresh as the last edit time.
 */
package app.homescreen;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;

import android.content.Context;

import com.garmera.creative.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.session.SignInManager;

public class HomescreenCardCache {

    private final Context context;
    private final SignInManager session;
    private HomescreenUtility cardHelper;
    private TimestampedPreferences cardPrefs;
    private TimestampedPreferences commentPrefs;
    private HomescreenRefresh refresh;
    /**
     * cacheKey and cacheUserId record the path and user the stores were opened for;
     * checkInitializedCache compares against them.
     */
    private String cacheKey;
    private String cacheUserId;

    public HomescreenCardCache(Context cnt, String sPath, SignInManager signInManager)
    {
        context = cnt;
        session = signInManager;
        try {
            cardHelper = new HomescreenUtility(context);
            initializeCache(sPath);

            refresh = new HomescreenRefresh(context);

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenCardCache", "ClsHomescreenCardCache", e.getMessage(), 0, false,3);
        }
    }

    //check_homescreenjsonarray
    private boolean checkHomescreenJsonValid(String json_string)
    {
        // Null or empty text returns false without logging. Otherwise only the first array element
        // is checked, so an empty array or non-array text throws, is logged and counts as invalid.
        try {
            if (json_string != null && !json_string.isEmpty()) {
                JSONArray json_array = new JSONArray(json_string);
                JSONObject card_object = json_array.getJSONObject(0);

                HomescreenCard2 card = cardHelper.fromJson(card_object, null);
                return cardHelper.isValid(card);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenCardCache", "check_homescreenjsonarray", e.getMessage(), 0, false,3);
        }
        return false;
    }

    //check_initializedcache
    private void checkInitializedCache(String sPath)
    {
        try {
            // A signed-out user is an empty id, matching what initializeCache stores, so staying
            // signed out never triggers a reopen.
            String userId = "";
            if (session.isSignedIn())
            {
                userId = session.getId();
            }
            // The user id is not part of the file names, so a user change alone reopens the same
            // two files.
            if (!cacheKey.equals(sPath) || !cacheUserId.equals(userId))
            {
                initializeCache(sPath);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenCardCache", "check_initializedcache", e.getMessage(), 0, false,3);
        }
    }

    //initialize_cache
    private void initializeCache(String sPath)
    {
        try{
            if (session.isSignedIn())
            {
                cacheUserId = session.getId();
            }
            else
            {
                cacheUserId = "";
            }
            // A null or empty path leaves both stores null, so callers must check the getters
            // before use.
            if (sPath != null && !sPath.isEmpty()) {
                cacheKey = sPath;
                // Each path gets its own card file and comment file, named by appending the path
                // to a resource prefix.
                cardPrefs = new TimestampedPreferences(context, context.getResources().getString(R.string.sharedpreferences_homescreencard_file) + sPath);
                commentPrefs = new TimestampedPreferences(context, context.getResources().getString(R.string.sharedpreferences_commenthomescreen_file) + sPath);
            } else {
                cacheKey = "";
                cardPrefs = null;
                commentPrefs = null;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenCardCache", "initialize_cache", e.getMessage(), 0, false,3);
        }
    }

    public void createCache(HomescreenCard2 card)
    {
        try {
            // The card's id is passed as the path to compare against, so an id
            // differing from the current key reopens the stores under that name before they are
            // checked.
            if (cardHelper.isValid(card)) {
                checkInitializedCache(card.getId());
            }
            if (cardHelper.isValid(card) && getCardPrefs() != null && getCommentPrefs() != null) {

                JSONArray card_array = new JSONArray();
                JSONObject card_object = cardHelper.toJson(card);
                // If toJson returns null the card entry keeps its earlier value, while the
                // counters and comment list below are still reset.
                if (card_object != null) {
                    card_array.put(card_object);
                    getCardPrefs().putString(context.getResources().getString(R.string.sharedpreferences_homescreencard_key), card_array.toString());
                }

                getCardPrefs().putString(context.getResources().getString(R.string.sharedpreferences_homescreencarduserfavorite_key), String.valueOf(0));
                getCardPrefs().putString(context.getResources().getString(R.string.sharedpreferences_homescreencarduserlike_key), String.valueOf(0));
                getCardPrefs().putString(context.getResources().getString(R.string.sharedpreferences_homescreencardlikes_key), String.valueOf(0));
                getCardPrefs().putString(context.getResources().getString(R.string.sharedpreferences_homescreencardcomments_key), String.valueOf(0));

                JSONArray comment_array = new JSONArray();
                getCommentPrefs().putString(context.getResources().getString(R.string.sharedpreferences_commenthomescreen_key), comment_array.toString());

                // The timestamp is read back from the card entry after the writes, so the refresh
                // record matches the time stored for that entry.
                long lastUpdate = getCardPrefs().getTimestamp(context.getResources().getString(R.string.sharedpreferences_homescreencard_key));
                refresh.setLastEditRefresh(lastUpdate);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenCardCache", "create_cache", e.getMessage(), 0, false,3);
        }
    }

    public TimestampedPreferences getCommentPrefs() { return commentPrefs; }

    public TimestampedPreferences getCardPrefs() { return cardPrefs; }

    public void resume(String sPath)
    {
        try {
            //check_initializedcache
            checkInitializedCache(sPath);

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenCardCache", "resume", e.getMessage(), 0, false,3);
        }
    }

    public void updateCache(HomescreenCard2 card, long lastEditTime, boolean lastEditRefresh)
    {
        try {
            // Unlike createCache, this skips checkInitializedCache and writes to whichever card
            // store is open.
            if (cardHelper.isValid(card) && getCardPrefs() != null) {
                String cardCacheString = getCardPrefs().getString3(context.getResources().getString(R.string.sharedpreferences_homescreencard_key));
                long cardTimestamp = getCardPrefs().getTimestamp(context.getResources().getString(R.string.sharedpreferences_homescreencard_key));

                if (cardCacheString != null && !cardCacheString.isEmpty()) {
                    // Stored text failing the check is treated as empty, so a corrupt entry is
                    // replaced by the new card.
                    boolean validResult = checkHomescreenJsonValid(cardCacheString);
                    if (!validResult) {
                        cardCacheString = "";
                    }
                }

                // A strictly newer edit is required: with a stored timestamp of 1000, a
                // lastEditTime of 1200 overwrites and 1000 keeps the stored card.
                if (cardCacheString == null || cardCacheString.isEmpty() || lastEditTime > cardTimestamp) {
                    JSONArray card_array = new JSONArray();
                    JSONObject card_object = cardHelper.toJson(card);

                    if (card_object != null) {
                        card_array.put(card_object);
                        getCardPrefs().putString(context.getResources().getString(R.string.sharedpreferences_homescreencard_key), card_array.toString());

                        // The refresh time changes only when the caller asks and a write happened.
                        if (lastEditRefresh) {
                            long lastUpdate = getCardPrefs().getTimestamp(context.getResources().getString(R.string.sharedpreferences_homescreencard_key));
                            refresh.setLastEditRefresh(lastUpdate);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenCardCache", "update_cache", e.getMessage(), 0, false,3);
        }
    }
}

/*
 * Keeps one wallpaper card as a JSON array in a per-key card preference file, next to a per-key
 * comment file, both opened by initializeCache. createCache first switches the files to the
 * wallpaper's id, then writes the card, an optional home screen card, zeroed user flags and
 * counters and an empty comment thread, and finally stamps WallpaperRefresh with the card's write
 * time. updateCache rewrites only the card entry, and only when the stored one is missing,
 * unreadable or older than the given edit time. Every method logs and swallows its exceptions.
 */
package app.item;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenUtility;
import app.session.SignInManager;

import android.content.Context;

import com.garmera.creative.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperCardCache {
    /* ======================================================================
       CLASS DOCUMENTATION
       ====================================================================== */

    // Caches a single wallpaper card and its comment thread in two preference
    // files named after the cache key. The files are reopened when the cache key
    // or the signed-in user changes.

    /* ======================================================================
       PROPERTIES
       ====================================================================== */

    private final Context context;
    /**
     * Read on every key check; if it is null, initializeCache fails and both files stay null, so
     * later calls do nothing or only log.
     */
    private final SignInManager userSession;
    private TimestampedPreferences cardPrefs;
    private TimestampedPreferences commentPrefs;
    private WallpaperUtility jsonHelper;
    private HomescreenUtility homeScreenHelper;
    private WallpaperRefresh refresh;

    private String cacheKey;
    /**
     * Empty when nobody is signed in, so signing in or out changes it and forces a reopen on the
     * next check.
     */
    private String cacheUserId;

    /* ======================================================================
       CONSTRUCTOR
       ====================================================================== */

    public WallpaperCardCache(Context context, String cacheKey, SignInManager session) {
        this.context = context;
        this.userSession = session;

        try {
            // If either helper's constructor throws, the remaining steps are skipped and their
            // fields stay null; later calls then fail inside their own try blocks and only log.
            jsonHelper = new WallpaperUtility(context);
            homeScreenHelper = new HomescreenUtility(context);

            initializeCache(cacheKey);

            refresh = new WallpaperRefresh(context);
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCardCache", "ClsWallpaperCardCache", e.getMessage(), 0, false, 3);
        }
    }

    /* ======================================================================
       METHODS
       ====================================================================== */

    public void resume(String cacheKey) {
        try {
            checkInitializedCache(cacheKey);
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCardCache", "resume", e.getMessage(), 0, false, 3);
        }
    }

    public TimestampedPreferences getCardPrefs() {
        return cardPrefs;
    }

    public TimestampedPreferences getCommentPrefs() {
        return commentPrefs;
    }

    /**
     * Does nothing unless the wallpaper is valid and both files are already open, so a cache built
     * with an empty key never writes here, even for a wallpaper with an id.
     */
    public void createCache(Wallpaper mainWallpaper, HomescreenCard2 homescreenCard) {
        try {
            if (jsonHelper.isValidWallpaper(mainWallpaper)) {
                if (getCardPrefs() != null && getCommentPrefs() != null) {
                    // Passes the wallpaper id as the key, so the files are reopened under that
                    // id if it differs from the current key.
                    checkInitializedCache(mainWallpaper.getId());

                    // Main wallpaper
                    JSONArray array = new JSONArray();
                    JSONObject object = jsonHelper.wallpaperToJson(mainWallpaper);
                    if (object != null) {
                        array.put(object);
                        // If conversion gives null the card write is skipped, but the reset below
                        // still runs and any earlier card entry stays.
                        getCardPrefs().putString(context.getResources().getString(R.string.sharedpreferences_wallpapercard_key), array.toString());
                    }

                    // Related home screen card
                    if (homeScreenHelper.isValid(homescreenCard)) {
                        // The home screen count is the string 1 or 0; the single home screen entry
                        // is written only on the 1 path, so a 0 leaves any earlier entry in the
                        // file.
                        getCardPrefs().putString(context.getResources().getString(R.string.sharedpreferences_wallpapercardhomescreens_key), String.valueOf(1));
                        JSONArray array2 = new JSONArray();
                        JSONObject object2 = homeScreenHelper.toJson(homescreenCard);
                        if (object2 != null) {
                            array2.put(object2);
                            getCardPrefs().putString(context.getResources().getString(R.string.sharedpreferences_wallpapercardhomescreensingle_key), array2.toString());
                        }
                    } else {
                        getCardPrefs().putString(context.getResources().getString(R.string.sharedpreferences_wallpapercardhomescreens_key), String.valueOf(0));
                    }

                    // Current user state
                    getCardPrefs().putString(context.getResources().getString(R.string.sharedpreferences_wallpapercarduserfavorite_key), String.valueOf(0));
                    // The favorite flag above and this like flag restart at the string 0 for the
                    // new card, whatever the wallpaper object holds.
                    getCardPrefs().putString(context.getResources().getString(R.string.sharedpreferences_wallpapercarduserlike_key), String.valueOf(0));

                    // Counters
                    getCardPrefs().putString(context.getResources().getString(R.string.sharedpreferences_wallpapercardlikes_key), String.valueOf(0));
                    getCardPrefs().putString(context.getResources().getString(R.string.sharedpreferences_wallpapercardcomments_key), String.valueOf(0));

                    // Empty comment thread
                    array = new JSONArray();
                    // Replaces any earlier thread with an empty JSON array.
                    getCommentPrefs().putString(context.getResources().getString(R.string.sharedpreferences_commentwallpaper_key), array.toString());

                    // Last edit refresh
                    long cardEdit = getCardPrefs().getTimestamp(context.getResources().getString(R.string.sharedpreferences_wallpapercard_key));
                    // The stamp is the time recorded for the card key; if the card write above was
                    // skipped, it belongs to whatever card entry was there before.
                    refresh.setLastEditRefresh(cardEdit);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCardCache", "create_cache", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Unlike createCache it neither reopens files for the wallpaper's id nor checks the comment
     * file, and touches only the card entry.
     */
    public void updateCache(Wallpaper wallpaper, long lastWallpaperEdit, boolean updateLastRefresh) {
        try {
            if (jsonHelper.isValidWallpaper(wallpaper)) {
                if (getCardPrefs() != null) {
                    // Rewrite the cached card when it is missing, invalid or older than the given edit
                    boolean create = false;
                    String cardCache = getCardPrefs().getString3(context.getResources().getString(R.string.sharedpreferences_wallpapercard_key));
                    long cardTimestamp = getCardPrefs().getTimestamp(context.getResources().getString(R.string.sharedpreferences_wallpapercard_key));

                    if (cardCache != null && (!cardCache.isEmpty())) {
                        if (!isValidWallpaperJson(cardCache)) {
                            create = true;
                        }
                    } else {
                        create = true;
                    }

                    // Example: a valid cached card stamped 1000 is rewritten when
                    // lastWallpaperEdit is 1500 and kept when it is 900; an invalid or empty cache
                    // is rewritten either way.
                    if (create || (lastWallpaperEdit > cardTimestamp)) {
                        JSONArray array = new JSONArray();
                        JSONObject object = jsonHelper.wallpaperToJson(wallpaper);

                        if (object != null) {
                            array.put(object);
                            getCardPrefs().putString(context.getResources().getString(R.string.sharedpreferences_wallpapercard_key), array.toString());

                            // With updateLastRefresh false the refresh stamp keeps its old value
                            // even though the card changed.
                            if (updateLastRefresh) {
                                long cardEdit = getCardPrefs().getTimestamp(context.getResources().getString(R.string.sharedpreferences_wallpapercard_key));
                                refresh.setLastEditRefresh(cardEdit);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCardCache", "update_cache", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * The user id is recorded before the key is checked, so even an empty key updates it; each
     * non-empty key gets its own pair of files, named by appending it to the resource prefixes.
     */
    private void initializeCache(String cacheKey) {
        try {
            if (userSession.isSignedIn()) {
                cacheUserId = userSession.getId();
            } else {
                cacheUserId = "";
            }

            if (cacheKey != null && (!cacheKey.isEmpty())) {
                this.cacheKey = cacheKey;

                cardPrefs = new TimestampedPreferences(context, context.getResources().getString(R.string.sharedpreferences_wallpapercard_file) + cacheKey);
                commentPrefs = new TimestampedPreferences(context, context.getResources().getString(R.string.sharedpreferences_commentwallpaper_file) + cacheKey);
            } else {
                this.cacheKey = "";
                cardPrefs = null;
                commentPrefs = null;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCardCache", "initialize_cache", e.getMessage(), 0, false, 3);
        }
    }

    private void checkInitializedCache(String cacheKey) {
        String userId = "";

        try {
            if (userSession.isSignedIn()) {
                userId = userSession.getId();
            }

            // A null argument never equals the stored key, so it reaches initializeCache and
            // clears both files. Example: files opened for key k and user u are kept for another
            // call with k while u is signed in, and reopened for a different key or after
            // sign-out.
            if (!this.cacheKey.equals(cacheKey) || !cacheUserId.equals(userId)) {
                initializeCache(cacheKey);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCardCache", "check_initializedcache", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Validates only the first object of the parsed array; an empty array or non-JSON text throws,
     * is logged and gives false.
     */
    private boolean isValidWallpaperJson(String walllpaperJsonArray) {
        boolean check = false;

        try {
            if (walllpaperJsonArray != null && (!walllpaperJsonArray.isEmpty())) {
                JSONArray array = new JSONArray(walllpaperJsonArray);

                JSONObject object = array.getJSONObject(0);
                Wallpaper wallpaper = jsonHelper.wallpaperFromJson(object, null);

                check = jsonHelper.isValidWallpaper(wallpaper);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCardCache", "check_wallpaperjsonarray", e.getMessage(), 0, false, 3);
        }

        return check;
    }

    // the same steps under the names the fullscreen pager calls
    public TimestampedPreferences getPreferences() { return getCardPrefs(); }
    public void refresh(String cacheKey) { resume(cacheKey); }
    /**
     * save is updateCache, not createCache, so the home screen entry, user flags, counters and
     * comments stay as they were.
     */
    public void save(Wallpaper wallpaper, long lastWallpaperEdit, boolean updateLastRefresh) { updateCache(wallpaper, lastWallpaperEdit, updateLastRefresh); }
}

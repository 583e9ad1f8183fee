/*
 * Converts Wallpaper objects to and from a Bundle, Intent extras and a JSONObject under one set of
 * keys: id, user, url, thumb, tags, date, resolution, title, size, downloads, colorpalette, text,
 * views and downloadenabled. Each to* method writes these keys only for a wallpaper that passes
 * isValidWallpaper, and each from* method fills a Wallpaper from them, so a key renamed on one
 * side must be renamed on the other. Other methods build intents that open WallpaperCard from a
 * notification, choose the grid column count from saved settings, and check whether the signed-in
 * account created a wallpaper. Each of those methods catches any exception, logs it through
 * ErrorLogger and returns a fallback.
 */
package app.item;

import app.core.ErrorLogger;
import app.core.SettingsPreferences;
import app.session.SignInManager;
import app.session.User;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.garmera.creative.wallpaper.WallpaperCard;

import analytics.AnalyticsHelper;

import org.json.JSONObject;

public class WallpaperUtility {

    /**
     * Used to build every Wallpaper, SettingsPreferences, AnalyticsHelper and WallpaperCard
     * intent, and for error logging.
     */
    private final Context context;

    public WallpaperUtility(Context context) {
        this.context = context;
    }

    /**
     * Valid means non-null, a non-empty id and not deleted. The to* writers emit nothing for an
     * invalid wallpaper, and wallpaperFromJson swaps an invalid target for a fresh one.
     */
    public boolean isValidWallpaper(Wallpaper wallpaper) {
        // The null check comes first, so getId and isDeleted are never called on a null wallpaper.
        return wallpaper != null &&
                wallpaper.getId() != null &&
                !wallpaper.getId().isEmpty() &&
                !wallpaper.isDeleted();
    }

    /**
     * isSignedInUser checks this first, so a wallpaper with no creator is never matched against a
     * signed-in id.
     */
    public boolean hasUploader(Wallpaper wallpaper) {
        return wallpaper != null &&
                wallpaper.getCreator() != null &&
                !wallpaper.getCreator().isEmpty();
    }

    /**
     * Returns null if reading the setting or building the manager throws, so a caller must check
     * before using the result.
     */
    public StaggeredGridLayoutManager createLayoutManager() {

        try {

            SettingsPreferences settingsPreferences = new SettingsPreferences(context);
            int layoutPreference = settingsPreferences.getWallpaperLayout();
            final int span;

            // Column count follows the saved layout setting; unknown values fall back to one column
            switch (layoutPreference) {

                case 1:
                    span = 2;
                    break;

                case 2:
                    span = 3;
                    break;

                default:
                    span = 1;
            }

            // With VERTICAL orientation the span is the number of columns; setting 1 gives 2
            // columns, setting 2 gives 3, and any other value gives 1.
            return new StaggeredGridLayoutManager(span, StaggeredGridLayoutManager.VERTICAL);
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperUtility", "get_layoutmanager", e.getMessage(), 0, false, 3);
            return null;
        }

    }

    /**
     * A null bundle gives a fresh Wallpaper. Missing keys fall back to Bundle defaults: null for
     * strings, 0 for counts and false for downloadenabled. If a setter throws, the fields set
     * before it stay and the partly filled wallpaper is still returned.
     */
    public Wallpaper wallpaperFromBundle(Bundle wallpaperBundle) {

        Wallpaper wallpaper = new Wallpaper(context);

        if (wallpaperBundle != null) {

            try {

                wallpaper.setId(wallpaperBundle.getString("id"));
                wallpaper.setCreator(wallpaperBundle.getString("user"));
                wallpaper.setUrl(wallpaperBundle.getString("url"));
                wallpaper.setThumb(wallpaperBundle.getString("thumb"));
                wallpaper.setTags(wallpaperBundle.getString("tags"));
                wallpaper.setDate(wallpaperBundle.getString("date"));
                wallpaper.setResolution(wallpaperBundle.getString("resolution"));
                wallpaper.setTitle(wallpaperBundle.getString("title"));
                wallpaper.setSize(wallpaperBundle.getString("size"));
                wallpaper.setDownloadCount(wallpaperBundle.getInt("downloads"));
                wallpaper.setColorPalette(wallpaperBundle.getInt("colorpalette"));
                wallpaper.setText(wallpaperBundle.getString("text"));
                wallpaper.setViewCount(wallpaperBundle.getInt("views"));
                wallpaper.setDownloadable(wallpaperBundle.getBoolean("downloadenabled"));

            } catch (Exception e) {
                new ErrorLogger().logError(context, "ClsWallpaperUtility", "get_wallpaperbundle", e.getMessage(), 0, false, 3);
            }

        }

        return wallpaper;
    }

    /**
     * Works like wallpaperFromBundle, but a missing downloadenabled extra defaults to true, so a
     * wallpaper opened without that key counts as downloadable here and not from a bundle.
     */
    public Wallpaper wallpaperFromIntent(Intent wallpaperIntent) {

        Wallpaper wallpaper = new Wallpaper(context);

        if (wallpaperIntent != null) {

            try {

                wallpaper.setId(wallpaperIntent.getStringExtra("id"));
                wallpaper.setCreator(wallpaperIntent.getStringExtra("user"));
                wallpaper.setUrl(wallpaperIntent.getStringExtra("url"));
                wallpaper.setThumb(wallpaperIntent.getStringExtra("thumb"));
                wallpaper.setTags(wallpaperIntent.getStringExtra("tags"));
                wallpaper.setDate(wallpaperIntent.getStringExtra("date"));
                wallpaper.setResolution(wallpaperIntent.getStringExtra("resolution"));
                wallpaper.setTitle(wallpaperIntent.getStringExtra("title"));
                wallpaper.setSize(wallpaperIntent.getStringExtra("size"));
                wallpaper.setDownloadCount(wallpaperIntent.getIntExtra("downloads", 0));
                wallpaper.setColorPalette(wallpaperIntent.getIntExtra("colorpalette", 0));
                wallpaper.setText(wallpaperIntent.getStringExtra("text"));
                wallpaper.setViewCount(wallpaperIntent.getIntExtra("views", 0));
                wallpaper.setDownloadable(wallpaperIntent.getBooleanExtra("downloadenabled", true));

            } catch (Exception e) {
                new ErrorLogger().logError(context, "ClsWallpaperUtility", "get_wallpaperintent", e.getMessage(), 0, false, 3);
            }

        }

        return wallpaper;
    }

    /**
     * The passed wallpaper is updated in place when it is valid; otherwise a fresh one is filled.
     * JSONObject.getString and getInt throw on a missing key, so reading stops there. For JSON
     * without "tags", id, user, url and thumb are set, while tags and the later fields keep their
     * old values or defaults, and the error is logged.
     */
    public Wallpaper wallpaperFromJson(JSONObject wallpaperJson, Wallpaper wallpaper) {

        if (!isValidWallpaper(wallpaper)) {
            wallpaper = new Wallpaper(context);
        }

        if (wallpaperJson != null) {

            try {

                wallpaper.setId(wallpaperJson.getString("id"));
                wallpaper.setCreator(wallpaperJson.getString("user"));
                wallpaper.setUrl(wallpaperJson.getString("url"));
                wallpaper.setThumb(wallpaperJson.getString("thumb"));
                wallpaper.setTags(wallpaperJson.getString("tags"));
                wallpaper.setDate(wallpaperJson.getString("date"));
                wallpaper.setResolution(wallpaperJson.getString("resolution"));
                wallpaper.setTitle(wallpaperJson.getString("title"));
                wallpaper.setSize(wallpaperJson.getString("size"));
                wallpaper.setDownloadCount(wallpaperJson.getInt("downloads"));
                wallpaper.setColorPalette(wallpaperJson.getInt("colorpalette"));
                wallpaper.setText(wallpaperJson.getString("text"));
                wallpaper.setViewCount(wallpaperJson.getInt("views"));
                // JSON stores downloadenabled as an int, read through setDownloadableInt, to match
                // wallpaperToJson; Bundle and Intent store it as a boolean.
                wallpaper.setDownloadableInt(wallpaperJson.getInt("downloadenabled"));

            } catch (Exception e) {
                new ErrorLogger().logError(context, "ClsWallpaperUtility", "get_wallpaperjson", e.getMessage(), 0, false, 3);
            }

        }

        return wallpaper;
    }

    /**
     * The three checks short-circuit, so signInManager is not touched when the wallpaper has no
     * creator. If getId returns null, equals throws and the catch turns it into false.
     */
    public boolean isSignedInUser(Wallpaper wallpaper, SignInManager signInManager) {

        try {

            if (hasUploader(wallpaper) && signInManager.isSignedIn() && signInManager.getId().equals(wallpaper.getCreator())) {
                return true;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperUtility", "is_signinuser", e.getMessage(), 0, false, 3);
        }

        return false;
    }

    /**
     * A non-null user whose isSignedInUser is true wins at once, even when the wallpaper has no
     * creator or signInManager is null. Otherwise this matches isSignedInUser. Errors are logged
     * under the same tag as isSignedInUser.
     */
    public boolean isSignedInUserOrOwner(Wallpaper wallpaper, User user, SignInManager signInManager) {

        try {

            if (user != null && user.isSignedInUser()) {
                return true;
            }

            if (!hasUploader(wallpaper) || !signInManager.isSignedIn()) {
                return false;
            }

            return signInManager.getId().equals(wallpaper.getCreator());

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperUtility", "is_signinuser", e.getMessage(), 0, false, 3);
        }

        return false;
    }

    /**
     * Only id and creator are set. Because wallpaperToBundle needs a non-empty id, a null or
     * empty wallpaperId leaves just "refresh" and "scrollcomment" in the extras. If anything throws,
     * the intent is returned with no extras.
     */
    public Intent notificationWallpaperIntent(String wallpaperId, String wallpaperUser, boolean scrollComment) {

        Intent wallpaperIntent = new Intent(context, WallpaperCard.class);

        try {

            Wallpaper wallpaper = new Wallpaper(context);
            wallpaper.setId(wallpaperId);
            wallpaper.setCreator(wallpaperUser);

            Bundle wallpaperBundle = wallpaperToBundle(wallpaper);
            // "refresh" is written as a long 0 and "scrollcomment" as the given flag, whether or
            // not the id made the bundle non-empty.
            wallpaperBundle.putLong("refresh", 0);
            wallpaperBundle.putBoolean("scrollcomment", scrollComment);

            final AnalyticsHelper analyticsHelper = new AnalyticsHelper(context);
            // The bundle is logged before it is copied into the intent, so the analytics event has
            // the same keys as the extras.
            analyticsHelper.logEvent(null, wallpaperBundle);

            wallpaperIntent.putExtras(wallpaperBundle);

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperUtility", "set_notificationwallpaperintent", e.getMessage(), 0, false, 3);
        }

        return wallpaperIntent;
    }

    /**
     * Same as notificationWallpaperIntent, except that it also adds "notificationid".
     */
    public Intent notificationWallpaperIntentWithId(String wallpaperId, String wallpaperUser, boolean scrollComment, long notificationId) {

        Intent wallpaperIntent = new Intent(context, WallpaperCard.class);

        try {

            Wallpaper wallpaper = new Wallpaper(context);
            wallpaper.setId(wallpaperId);
            wallpaper.setCreator(wallpaperUser);

            Bundle wallpaperBundle = wallpaperToBundle(wallpaper);
            wallpaperBundle.putLong("refresh", 0);
            wallpaperBundle.putBoolean("scrollcomment", scrollComment);

            final AnalyticsHelper analyticsHelper = new AnalyticsHelper(context);
            analyticsHelper.logEvent(null, wallpaperBundle);

            // Added after the analytics call, so the id is in the intent extras but not yet in the
            // bundle when logEvent runs.
            wallpaperBundle.putLong("notificationid", notificationId);

            wallpaperIntent.putExtras(wallpaperBundle);

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperUtility", "set_notificationwallpaperintent", e.getMessage(), 0, false, 3);
        }

        return wallpaperIntent;
    }

    /**
     * An invalid wallpaper gives an empty bundle, which wallpaperFromBundle turns back into a
     * wallpaper with default fields.
     */
    public Bundle wallpaperToBundle(Wallpaper wallpaper) {

        Bundle wallpaperBundle = new Bundle();

        try {

            if (isValidWallpaper(wallpaper)) {

                wallpaperBundle.putString("id", wallpaper.getId());
                wallpaperBundle.putString("user", wallpaper.getCreator());
                wallpaperBundle.putString("url", wallpaper.getUrl());
                wallpaperBundle.putString("thumb", wallpaper.getThumb());
                wallpaperBundle.putString("tags", wallpaper.getTags());
                wallpaperBundle.putString("date", wallpaper.getDate());
                wallpaperBundle.putString("resolution", wallpaper.getResolution());
                wallpaperBundle.putString("title", wallpaper.getTitle());
                wallpaperBundle.putString("size", wallpaper.getSize());
                wallpaperBundle.putInt("downloads", wallpaper.getDownloadCount());
                wallpaperBundle.putInt("colorpalette", wallpaper.getColorPalette());
                wallpaperBundle.putString("text", wallpaper.getText());
                wallpaperBundle.putInt("views", wallpaper.getViewCount());
                wallpaperBundle.putBoolean("downloadenabled", wallpaper.isDownloadable());

            }

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperUtility", "set_wallpaperbundle", e.getMessage(), 0, false, 3);
        }

        return wallpaperBundle;
    }

    public Intent wallpaperToIntent(Wallpaper wallpaper) {

        // No target component is set; the intent only carries extras under the keys
        // wallpaperFromIntent reads.
        Intent wallpaperIntent = new Intent();

        try {

            if (isValidWallpaper(wallpaper)) {

                wallpaperIntent.putExtra("id", wallpaper.getId());
                wallpaperIntent.putExtra("user", wallpaper.getCreator());
                wallpaperIntent.putExtra("url", wallpaper.getUrl());
                wallpaperIntent.putExtra("thumb", wallpaper.getThumb());
                wallpaperIntent.putExtra("tags", wallpaper.getTags());
                wallpaperIntent.putExtra("date", wallpaper.getDate());
                wallpaperIntent.putExtra("resolution", wallpaper.getResolution());
                wallpaperIntent.putExtra("title", wallpaper.getTitle());
                wallpaperIntent.putExtra("size", wallpaper.getSize());
                wallpaperIntent.putExtra("downloads", wallpaper.getDownloadCount());
                wallpaperIntent.putExtra("colorpalette", wallpaper.getColorPalette());
                wallpaperIntent.putExtra("text", wallpaper.getText());
                wallpaperIntent.putExtra("views", wallpaper.getViewCount());
                wallpaperIntent.putExtra("downloadenabled", wallpaper.isDownloadable());

            }

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperUtility", "set_wallpaperintent", e.getMessage(), 0, false, 3);
        }

        return wallpaperIntent;
    }

    /**
     * An invalid wallpaper gives an empty object. In org.json, putting a null value removes the
     * key, so a wallpaper with a null title yields JSON without "title", and wallpaperFromJson
     * stops reading at that key.
     */
    public JSONObject wallpaperToJson(Wallpaper wallpaper) {

        JSONObject wallpaperJson = new JSONObject();

        try {

            if (isValidWallpaper(wallpaper)) {

                wallpaperJson.put("id", wallpaper.getId());
                wallpaperJson.put("user", wallpaper.getCreator());
                wallpaperJson.put("url", wallpaper.getUrl());
                wallpaperJson.put("thumb", wallpaper.getThumb());
                wallpaperJson.put("tags", wallpaper.getTags());
                wallpaperJson.put("date", wallpaper.getDate());
                wallpaperJson.put("resolution", wallpaper.getResolution());
                wallpaperJson.put("title", wallpaper.getTitle());
                wallpaperJson.put("size", wallpaper.getSize());
                wallpaperJson.put("downloads", wallpaper.getDownloadCount());
                wallpaperJson.put("colorpalette", wallpaper.getColorPalette());
                wallpaperJson.put("text", wallpaper.getText());
                wallpaperJson.put("views", wallpaper.getViewCount());
                // Written as an int through getDownloadableInt, so wallpaperFromJson can read it
                // back with getInt.
                wallpaperJson.put("downloadenabled", wallpaper.getDownloadableInt());

            }

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperUtility", "set_wallpaperjson", e.getMessage(), 0, false, 3);
        }

        return wallpaperJson;
    }

    // the same conversions under the names the fullscreen pager, upload and browse screens call
    public boolean isValid(Wallpaper wallpaper) { return isValidWallpaper(wallpaper); }
    /**
     * Tests only for a non-empty creator, the same as hasUploader, not the validity of the
     * wallpaper.
     */
    public boolean isUserValid(Wallpaper wallpaper) { return hasUploader(wallpaper); }
    public boolean isAuthor(Wallpaper wallpaper, SignInManager signInManager) { return isSignedInUser(wallpaper, signInManager); }
    public Bundle toBundle(Wallpaper wallpaper) { return wallpaperToBundle(wallpaper); }
    public Intent toIntent(Wallpaper wallpaper) { return wallpaperToIntent(wallpaper); }
    public JSONObject toJson(Wallpaper wallpaper) { return wallpaperToJson(wallpaper); }
    public Wallpaper fromBundle(Bundle bundle) { return wallpaperFromBundle(bundle); }
    public Wallpaper fromIntent(Intent intent) { return wallpaperFromIntent(intent); }
    /**
     * Like wallpaperFromJson, this may update the passed wallpaper in place rather than return a
     * new one.
     */
    public Wallpaper fromJson(JSONObject json, Wallpaper wallpaper) { return wallpaperFromJson(json, wallpaper); }
    /**
     * Same behaviour as fromJson, under a second name.
     */
    public Wallpaper parseWallpaper(JSONObject json, Wallpaper wallpaper) { return wallpaperFromJson(json, wallpaper); }
    public JSONObject toJsonObject(Wallpaper wallpaper) { return wallpaperToJson(wallpaper); }
}

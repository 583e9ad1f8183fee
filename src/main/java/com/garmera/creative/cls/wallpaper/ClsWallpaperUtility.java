/*
 * Copies ClsWallpaper fields to and from a Bundle, a JSONObject and Intent extras under the same
 * fourteen keys. It also checks a wallpaper's id and user, decides whether the signed-in account
 * owns a wallpaper, builds intents that open WallpaperCard from a notification, and turns the
 * layout setting into a StaggeredGridLayoutManager. The set_ builders write fields only when
 * check_wallpaperid passes, so a null, id-less or deleted wallpaper yields an empty container. The
 * get_ readers always return a ClsWallpaper, which holds only defaults when the source is null.
 * Errors are logged through ClsError and not rethrown.
 */
package com.garmera.creative.cls.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVarsUtility;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.wallpaper.WallpaperCard;

import org.json.JSONObject;

public class ClsWallpaperUtility {

    /**
     * Bounds of the stored layout setting: get_layoutmanager maps 0 to one column and 2 to three
     * columns.
     */
    public static final int WALLPAPER_MINLAYOUT = 0;
    public static final int WALLPAPER_MAXLAYOUT = 2;

    private final Context context;

    public ClsWallpaperUtility(Context context) {

        this.context = context;

    }

    /**
     * The checks run in order so that get_id is never called on a null wallpaper; a deleted
     * wallpaper fails even when its id is set.
     */
    public boolean check_wallpaperid(ClsWallpaper wallpaper) {
        boolean check = true;
        if (wallpaper == null) check = false;
        else if (wallpaper.get_id() == null) check = false;
        else if (wallpaper.get_id().isEmpty()) check = false;
        else if (wallpaper.is_deleted()) check = false;
        return check;
    }

    /**
     * Checks only that an owner id is present; unlike check_wallpaperid it does not look at the
     * deleted flag.
     */
    public boolean check_wallpaperuser(ClsWallpaper wallpaper) {
        boolean check = true;
        if (wallpaper == null) check = false;
        else if (wallpaper.get_user() == null) check = false;
        else if (wallpaper.get_user().isEmpty()) check = false;
        return check;
    }

    /**
     * downloadenabled is stored here as a boolean, while the JSON form stores
     * get_downloadenabledint; get_wallpaperbundle must read with the same keys and types.
     */
    public Bundle set_wallpaperbundle(ClsWallpaper wallpaper) {
        Bundle bundle = new Bundle();
        try {
            if (check_wallpaperid(wallpaper)) {
                bundle.putString("id", wallpaper.get_id());
                bundle.putString("user", wallpaper.get_user());
                bundle.putString("url", wallpaper.get_url());
                bundle.putString("thumb", wallpaper.get_thumb());
                bundle.putString("tags", wallpaper.get_tags());
                bundle.putString("date", wallpaper.get_date());
                bundle.putString("resolution", wallpaper.get_resolution());
                bundle.putString("title", wallpaper.get_title());
                bundle.putString("size", wallpaper.get_size());
                bundle.putInt("downloads", wallpaper.get_downloads());
                bundle.putInt("colorpalette", wallpaper.get_colorpalette());
                bundle.putString("text", wallpaper.get_text());
                bundle.putInt("views", wallpaper.get_views());
                bundle.putBoolean("downloadenabled", wallpaper.get_downloadenabled());
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperUtility", "set_wallpaperbundle", e.getMessage(), 0, false, 3);
        }
        return bundle;
    }

    /**
     * Keys absent from the bundle read as null strings, 0 for ints and false for downloadenabled,
     * following the Bundle getters' defaults.
     */
    public ClsWallpaper get_wallpaperbundle(Bundle bundle) {
        ClsWallpaper wallpaper = new ClsWallpaper(context);
        try {
            if (bundle != null) {
                wallpaper.set_id(bundle.getString("id"));
                wallpaper.set_user(bundle.getString("user"));
                wallpaper.set_url(bundle.getString("url"));
                wallpaper.set_thumb(bundle.getString("thumb"));
                wallpaper.set_tags(bundle.getString("tags"));
                wallpaper.set_date(bundle.getString("date"));
                wallpaper.set_resolution(bundle.getString("resolution"));
                wallpaper.set_title(bundle.getString("title"));
                wallpaper.set_size(bundle.getString("size"));
                wallpaper.set_downloads(bundle.getInt("downloads"));
                wallpaper.set_colorpalette(bundle.getInt("colorpalette"));
                wallpaper.set_text(bundle.getString("text"));
                wallpaper.set_views(bundle.getInt("views"));
                wallpaper.set_downloadenabled(bundle.getBoolean("downloadenabled"));
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperUtility", "get_wallpaperbundle", e.getMessage(), 0, false, 3);
        }

        return wallpaper;
    }

    /**
     * On Android's org.json, putting a null value removes that key, so a wallpaper with a null
     * field yields JSON without it.
     */
    public JSONObject set_wallpaperjson(ClsWallpaper wallpaper) {
        JSONObject json = new JSONObject();
        try {
            if (check_wallpaperid(wallpaper)) {
                json.put("id", wallpaper.get_id());
                json.put("user", wallpaper.get_user());
                json.put("url", wallpaper.get_url());
                json.put("thumb", wallpaper.get_thumb());
                json.put("tags", wallpaper.get_tags());
                json.put("date", wallpaper.get_date());
                json.put("resolution", wallpaper.get_resolution());
                json.put("title", wallpaper.get_title());
                json.put("size", wallpaper.get_size());
                json.put("downloads", wallpaper.get_downloads());
                json.put("colorpalette", wallpaper.get_colorpalette());
                json.put("text", wallpaper.get_text());
                json.put("views", wallpaper.get_views());
                json.put("downloadenabled", wallpaper.get_downloadenabledint());
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperUtility", "set_wallpaperjson", e.getMessage(), 0, false, 3);
        }
        return json;
    }

    /**
     * The given wallpaper is filled in place only if it passes check_wallpaperid; otherwise a new
     * one is made. Fields are copied in order, and a missing or mistyped key throws JSONException
     * at that field. Earlier fields then hold the new values, and later ones keep what they had.
     * For example, a JSON object without "tags" updates id, user, url and thumb and leaves tags
     * through downloadenabled unchanged.
     */
    public ClsWallpaper get_wallpaperjson(JSONObject json, ClsWallpaper wallpaper) {
        if (!check_wallpaperid(wallpaper)) wallpaper = new ClsWallpaper(context);
        try {
            if (json != null) {
                wallpaper.set_id(json.getString("id"));
                wallpaper.set_user(json.getString("user"));
                wallpaper.set_url(json.getString("url"));
                wallpaper.set_thumb(json.getString("thumb"));
                wallpaper.set_tags(json.getString("tags"));
                wallpaper.set_date(json.getString("date"));
                wallpaper.set_resolution(json.getString("resolution"));
                wallpaper.set_title(json.getString("title"));
                wallpaper.set_size(json.getString("size"));
                wallpaper.set_downloads(json.getInt("downloads"));
                wallpaper.set_colorpalette(json.getInt("colorpalette"));
                wallpaper.set_text(json.getString("text"));
                wallpaper.set_views(json.getInt("views"));
                // Read as an int to match the get_downloadenabledint value written by
                // set_wallpaperjson.
                wallpaper.set_downloadenabled(json.getInt("downloadenabled"));
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperUtility", "get_wallpaperjson", e.getMessage(), 0, false, 3);
        }
        return wallpaper;
    }

    /**
     * Uses the same keys and value types as set_wallpaperbundle, including the boolean form of
     * downloadenabled.
     */
    public Intent set_wallpaperintent(ClsWallpaper wallpaper) {
        Intent intent = new Intent();
        try {
            if (check_wallpaperid(wallpaper)) {
                intent.putExtra("id", wallpaper.get_id());
                intent.putExtra("user", wallpaper.get_user());
                intent.putExtra("url", wallpaper.get_url());
                intent.putExtra("thumb", wallpaper.get_thumb());
                intent.putExtra("tags", wallpaper.get_tags());
                intent.putExtra("date", wallpaper.get_date());
                intent.putExtra("resolution", wallpaper.get_resolution());
                intent.putExtra("title", wallpaper.get_title());
                intent.putExtra("size", wallpaper.get_size());
                intent.putExtra("downloads", wallpaper.get_downloads());
                intent.putExtra("colorpalette", wallpaper.get_colorpalette());
                intent.putExtra("text", wallpaper.get_text());
                intent.putExtra("views", wallpaper.get_views());
                intent.putExtra("downloadenabled", wallpaper.get_downloadenabled());
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperUtility", "set_wallpaperintent", e.getMessage(), 0, false, 3);
        }
        return intent;
    }

    /**
     * Missing extras give null strings and 0 for ints, but downloadenabled defaults to true here,
     * whereas get_wallpaperbundle gives false for the same missing key.
     */
    public ClsWallpaper get_wallpaperintent(Intent intent) {
        ClsWallpaper wallpaper = new ClsWallpaper(context);
        try {
            if (intent != null) {
                wallpaper.set_id(intent.getStringExtra("id"));
                wallpaper.set_user(intent.getStringExtra("user"));
                wallpaper.set_url(intent.getStringExtra("url"));
                wallpaper.set_thumb(intent.getStringExtra("thumb"));
                wallpaper.set_tags(intent.getStringExtra("tags"));
                wallpaper.set_date(intent.getStringExtra("date"));
                wallpaper.set_resolution(intent.getStringExtra("resolution"));
                wallpaper.set_title(intent.getStringExtra("title"));
                wallpaper.set_size(intent.getStringExtra("size"));
                wallpaper.set_downloads(intent.getIntExtra("downloads", 0));
                wallpaper.set_colorpalette(intent.getIntExtra("colorpalette", 0));
                wallpaper.set_text(intent.getStringExtra("text"));
                wallpaper.set_views(intent.getIntExtra("views", 0));
                wallpaper.set_downloadenabled(intent.getBooleanExtra("downloadenabled", true));
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperUtility", "get_wallpaperintent", e.getMessage(), 0, false, 3);
        }
        return wallpaper;
    }

    /**
     * A user object that reports a signed-in user decides the result alone; only otherwise is the
     * signed-in id compared with the wallpaper's owner. A null signin or a null signin id throws
     * inside the try, and false is returned.
     */
    public boolean is_signinuser(ClsWallpaper wallpaper, ClsUser user, ClsSignIn signin) {
        boolean check = false;
        try {
            if (user != null && user.is_signinuser()) {
                check = true;
            } else if (check_wallpaperuser(wallpaper) && signin.is_signedin()) {
                // Exact string match; the signed-in id must equal the wallpaper's stored user id.
                if (signin.get_id().equals(wallpaper.get_user())) {
                    check = true;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperUtility", "is_signinuser", e.getMessage(), 0, false, 3);
        }
        return check;
    }

    /**
     * Same ownership test as the three-argument form, minus the user-object shortcut.
     */
    public boolean is_signinuser(ClsWallpaper wallpaper, ClsSignIn signin) {
        boolean check = false;
        try {
            if (check_wallpaperuser(wallpaper) && signin.is_signedin()) {
                if (signin.get_id().equals(wallpaper.get_user())) {
                    check = true;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperUtility", "is_signinuser", e.getMessage(), 0, false, 3);
        }
        return check;
    }

    /**
     * Only id and user are set. If wallpaperid is null or empty, set_wallpaperbundle returns an
     * empty bundle, and the intent carries only the extra keys added below. The other wallpaper
     * keys go in with null or 0 values.
     */
    public Intent set_notificationwallpaperintent(String wallpaperid, String walletuser, boolean scrollcomment, long notificationid) {
        Intent intent_wallpaper = new Intent(context, WallpaperCard.class);
        try {
            ClsWallpaper wallpaper = new ClsWallpaper(context);
            wallpaper.set_id(wallpaperid);
            wallpaper.set_user(walletuser);

            Bundle bundle_wallpaper = set_wallpaperbundle(wallpaper);
            // refresh is always 0 for notification intents.
            bundle_wallpaper.putLong("refresh", 0);
            bundle_wallpaper.putBoolean("scrollcomment", scrollcomment);
            // Runs on the bundle after refresh and scrollcomment are put and before it is attached
            // to the intent, so whatever it adds is part of the extras.
            new ClsInitializeContentVarsUtility(context).set_initializecontentvarsbundle(null, bundle_wallpaper);
            // Only this overload sets notificationid; intents built by the three-argument form
            // carry no such key.
            bundle_wallpaper.putLong("notificationid", notificationid);
            intent_wallpaper.putExtras(bundle_wallpaper);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperUtility", "set_notificationwallpaperintent", e.getMessage(), 0, false, 3);
        }
        return intent_wallpaper;
    }

    /**
     * Same construction as the four-argument overload but without a notificationid extra.
     */
    public Intent set_notificationwallpaperintent(String wallpaperid, String walletuser, boolean scrollcomment) {
        Intent intent_wallpaper = new Intent(context, WallpaperCard.class);
        try {
            ClsWallpaper wallpaper = new ClsWallpaper(context);
            wallpaper.set_id(wallpaperid);
            wallpaper.set_user(walletuser);

            Bundle bundle_wallpaper = set_wallpaperbundle(wallpaper);
            bundle_wallpaper.putLong("refresh", 0);
            bundle_wallpaper.putBoolean("scrollcomment", scrollcomment);
            new ClsInitializeContentVarsUtility(context).set_initializecontentvarsbundle(null, bundle_wallpaper);
            intent_wallpaper.putExtras(bundle_wallpaper);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperUtility", "set_notificationwallpaperintent", e.getMessage(), 0, false, 3);
        }
        return intent_wallpaper;
    }


    /**
     * Maps the layout setting 0, 1 or 2 to 1, 2 or 3 columns; any other value gives 1. Returns
     * null if reading the setting or building the manager throws.
     */
    public StaggeredGridLayoutManager get_layoutmanager() {
        StaggeredGridLayoutManager layoutmanager = null;
        try {
            int wallpaper_column_count = new ClsSettings(context).get_wallpaperlayout();

            switch (wallpaper_column_count) {
                case ClsWallpaperUtility.WALLPAPER_MINLAYOUT:
                    wallpaper_column_count = 1;
                    break;
                case 1:
                    wallpaper_column_count = 2;
                    break;
                case ClsWallpaperUtility.WALLPAPER_MAXLAYOUT:
                    wallpaper_column_count = 3;
                    break;
                default:
                    // Out-of-range settings, such as -1 or 5, fall back to a single column.
                    wallpaper_column_count = 1;
            }

            layoutmanager = new StaggeredGridLayoutManager(wallpaper_column_count, StaggeredGridLayoutManager.VERTICAL);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWallpaperUtility", "get_layoutmanager", e.getMessage(), 0, false, 3);
        }
        return layoutmanager;
    }

}

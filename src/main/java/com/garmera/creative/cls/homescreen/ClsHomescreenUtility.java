/*
 * Converts a homescreen record (ClsHomescreen) to and from a Bundle, a JSONObject and Intent
 * extras, using the same eighteen key names in every direction so that any writer pairs with its
 * matching reader. The writers first run check_homescreenid and produce an empty container when it
 * fails, while the readers fill a ClsHomescreen from whatever keys are present. The notification
 * helpers build on set_homescreenbundle to make an Intent that opens HomescreenCard, and
 * get_layoutmanager turns the saved layout setting into a column count. Each method catches any
 * exception, reports it through ClsError and returns whatever it had built so far.
 */
package com.garmera.creative.cls.homescreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVarsUtility;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.homescreen.HomescreenCard;

import org.json.JSONObject;

public class ClsHomescreenUtility {

    /**
     * Needed for building ClsHomescreen and ClsSettings, for Intent targets, and for every
     * ClsError report.
     */
    private final Context context;
    /**
     * Together with HOMESCREEN_MAXLAYOUT this spans the layout values 0 to 2, the ones
     * get_layoutmanager maps to one, two or three columns.
     */
    public static final int HOMESCREEN_MINLAYOUT = 0;
    public static final int HOMESCREEN_MAXLAYOUT = 2;

    public ClsHomescreenUtility(Context context){
        super();
        this.context = context;
    }

    /**
     * True only when the record exists, has a non-empty id and is not flagged deleted. A deleted
     * record therefore fails, and every writer below returns an empty container for it.
     */
    public boolean check_homescreenid(ClsHomescreen homescreen) { return (homescreen != null && homescreen.get_id() != null && !homescreen.get_id().isEmpty() && !homescreen.is_deleted()); }

    /**
     * Checks only that the owner field is non-empty and ignores the deleted flag, so a deleted
     * record can still pass this check.
     */
    public boolean check_homescreenuser(ClsHomescreen homescreen) { return (homescreen != null && homescreen.get_user() != null && !homescreen.get_user().isEmpty()); }

    /**
     * Returns an empty Bundle when check_homescreenid fails. If a getter throws partway through,
     * the Bundle keeps the keys written before the failure.
     */
    public Bundle set_homescreenbundle(ClsHomescreen homescreen){
        Bundle ret = new Bundle();
        try {
            if (check_homescreenid(homescreen)){
                ret.putString("id", homescreen.get_id());
                ret.putString("user", homescreen.get_user());
                ret.putString("url", homescreen.get_url());
                ret.putString("date", homescreen.get_date());
                ret.putString("launchername", homescreen.get_launchername());
                ret.putString("launcherurl", homescreen.get_launcherurl());
                ret.putString("widgetname", homescreen.get_widgetname());
                ret.putString("widgetprovider", homescreen.get_widgetprovider());
                ret.putString("widgeturl", homescreen.get_widgeturl());
                ret.putString("iconname", homescreen.get_iconname());
                ret.putString("iconurl", homescreen.get_iconurl());
                ret.putString("wallpaperid", homescreen.get_wallpaperid());
                ret.putString("wallpaperurl", homescreen.get_wallpaperurl());
                ret.putString("launcherbackup", homescreen.get_launcherbackup());
                // The two int fields use putInt, and get_homescreenbundle reads them with getInt,
                // which gives 0 for a missing key.
                ret.putInt("colorpalette", homescreen.get_colorpalette());
                ret.putString("tags", homescreen.get_tags());
                ret.putString("text", homescreen.get_text());
                ret.putInt("views", homescreen.get_views());
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsHomescreenUtility", "set_homescreenbundle", e.getMessage(), Toast.LENGTH_SHORT, false, Log.DEBUG);
        }
        return ret;
    }

    /**
     * Always returns a fresh record. A null Bundle yields an unfilled record, and any string key
     * absent from the Bundle sets that field to null.
     */
    public ClsHomescreen get_homescreenbundle(Bundle bundle){
        ClsHomescreen ret = new ClsHomescreen(context);
        try {
            if (bundle != null){
                ret.set_id(bundle.getString("id"));
                ret.set_user(bundle.getString("user"));
                ret.set_url(bundle.getString("url"));
                ret.set_date(bundle.getString("date"));
                ret.set_launchername(bundle.getString("launchername"));
                ret.set_launcherurl(bundle.getString("launcherurl"));
                ret.set_widgetname(bundle.getString("widgetname"));
                ret.set_widgetprovider(bundle.getString("widgetprovider"));
                ret.set_widgeturl(bundle.getString("widgeturl"));
                ret.set_iconname(bundle.getString("iconname"));
                ret.set_iconurl(bundle.getString("iconurl"));
                ret.set_wallpaperid(bundle.getString("wallpaperid"));
                ret.set_wallpaperurl(bundle.getString("wallpaperurl"));
                ret.set_launcherbackup(bundle.getString("launcherbackup"));
                ret.set_colorpalette(bundle.getInt("colorpalette"));
                ret.set_tags(bundle.getString("tags"));
                ret.set_text(bundle.getString("text"));
                ret.set_views(bundle.getInt("views"));
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsHomescreenUtility", "get_homescreenbundle", e.getMessage(), Toast.LENGTH_SHORT, false, Log.DEBUG);
        }
        return ret;
    }

    /**
     * Returns an empty JSONObject when check_homescreenid fails. Key names match
     * get_homescreenjson exactly, so renaming one here breaks the round trip.
     */
    public JSONObject set_homescreenjson(ClsHomescreen homescreen){
        JSONObject ret = new JSONObject();
        try {
            if (check_homescreenid(homescreen)){
                ret.put("id", homescreen.get_id());
                ret.put("user", homescreen.get_user());
                ret.put("url", homescreen.get_url());
                ret.put("date", homescreen.get_date());
                ret.put("launchername", homescreen.get_launchername());
                ret.put("launcherurl", homescreen.get_launcherurl());
                ret.put("widgetname", homescreen.get_widgetname());
                ret.put("widgetprovider", homescreen.get_widgetprovider());
                ret.put("widgeturl", homescreen.get_widgeturl());
                ret.put("iconname", homescreen.get_iconname());
                ret.put("iconurl", homescreen.get_iconurl());
                ret.put("wallpaperid", homescreen.get_wallpaperid());
                ret.put("wallpaperurl", homescreen.get_wallpaperurl());
                ret.put("launcherbackup", homescreen.get_launcherbackup());
                ret.put("colorpalette", homescreen.get_colorpalette());
                ret.put("tags", homescreen.get_tags());
                ret.put("text", homescreen.get_text());
                ret.put("views", homescreen.get_views());
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsHomescreenUtility", "set_homescreenjson", e.getMessage(), Toast.LENGTH_SHORT, false, Log.DEBUG);
        }
        return ret;
    }

    /**
     * Writes into the caller's own record when that record passes check_homescreenid, which
     * mutates it in place; otherwise a fresh record is filled. getString and getInt throw when a
     * key is absent. Reading therefore stops at the first missing key: fields before it are
     * already set, and later fields keep their earlier values.
     */
    public ClsHomescreen get_homescreenjson(JSONObject jsonobject, ClsHomescreen homescreen){
        ClsHomescreen ret;
        if (!check_homescreenid(homescreen)) {
            ret = new ClsHomescreen(context);
        }else{
            ret = homescreen;
        }
        try {
            if (jsonobject != null) {
                ret.set_id(jsonobject.getString("id"));
                ret.set_user(jsonobject.getString("user"));
                ret.set_url(jsonobject.getString("url"));
                ret.set_date(jsonobject.getString("date"));
                ret.set_launchername(jsonobject.getString("launchername"));
                ret.set_launcherurl(jsonobject.getString("launcherurl"));
                ret.set_widgetname(jsonobject.getString("widgetname"));
                ret.set_widgetprovider(jsonobject.getString("widgetprovider"));
                ret.set_widgeturl(jsonobject.getString("widgeturl"));
                ret.set_iconname(jsonobject.getString("iconname"));
                ret.set_iconurl(jsonobject.getString("iconurl"));
                ret.set_wallpaperid(jsonobject.getString("wallpaperid"));
                ret.set_wallpaperurl(jsonobject.getString("wallpaperurl"));
                ret.set_launcherbackup(jsonobject.getString("launcherbackup"));
                ret.set_colorpalette(jsonobject.getInt("colorpalette"));
                ret.set_tags(jsonobject.getString("tags"));
                ret.set_text(jsonobject.getString("text"));
                ret.set_views(jsonobject.getInt("views"));
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsHomescreenUtility", "get_homescreenjson", e.getMessage(), Toast.LENGTH_SHORT, false, Log.DEBUG);
        }
        return ret;
    }

    /**
     * Same keys as the Bundle form, but as Intent extras. An Intent with no extras comes back when
     * the check fails.
     */
    public Intent set_homescreenintent(ClsHomescreen homescreen){
        Intent ret = new Intent();
        try {
            if (check_homescreenid(homescreen)){
                ret.putExtra("id", homescreen.get_id());
                ret.putExtra("user", homescreen.get_user());
                ret.putExtra("url", homescreen.get_url());
                ret.putExtra("date", homescreen.get_date());
                ret.putExtra("launchername", homescreen.get_launchername());
                ret.putExtra("launcherurl", homescreen.get_launcherurl());
                ret.putExtra("widgetname", homescreen.get_widgetname());
                ret.putExtra("widgetprovider", homescreen.get_widgetprovider());
                ret.putExtra("widgeturl", homescreen.get_widgeturl());
                ret.putExtra("iconname", homescreen.get_iconname());
                ret.putExtra("iconurl", homescreen.get_iconurl());
                ret.putExtra("wallpaperid", homescreen.get_wallpaperid());
                ret.putExtra("wallpaperurl", homescreen.get_wallpaperurl());
                ret.putExtra("launcherbackup", homescreen.get_launcherbackup());
                ret.putExtra("colorpalette", homescreen.get_colorpalette());
                ret.putExtra("tags", homescreen.get_tags());
                ret.putExtra("text", homescreen.get_text());
                ret.putExtra("views", homescreen.get_views());
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsHomescreenUtility", "set_homescreenintent", e.getMessage(), Toast.LENGTH_SHORT, false, Log.DEBUG);
        }
        return ret;
    }

    /**
     * Mirrors set_homescreenintent, and a null Intent yields an unfilled fresh record.
     */
    public ClsHomescreen get_homescreenintent(Intent intent){
        ClsHomescreen ret = new ClsHomescreen(context);
        try {
            if (intent != null){
                ret.set_id(intent.getStringExtra("id"));
                ret.set_user(intent.getStringExtra("user"));
                ret.set_url(intent.getStringExtra("url"));
                ret.set_date(intent.getStringExtra("date"));
                ret.set_launchername(intent.getStringExtra("launchername"));
                ret.set_launcherurl(intent.getStringExtra("launcherurl"));
                ret.set_widgetname(intent.getStringExtra("widgetname"));
                ret.set_widgetprovider(intent.getStringExtra("widgetprovider"));
                ret.set_widgeturl(intent.getStringExtra("widgeturl"));
                ret.set_iconname(intent.getStringExtra("iconname"));
                ret.set_iconurl(intent.getStringExtra("iconurl"));
                ret.set_wallpaperid(intent.getStringExtra("wallpaperid"));
                ret.set_wallpaperurl(intent.getStringExtra("wallpaperurl"));
                ret.set_launcherbackup(intent.getStringExtra("launcherbackup"));
                // A missing extra reads as 0, the same default as for views below.
                ret.set_colorpalette(intent.getIntExtra("colorpalette", 0));
                ret.set_tags(intent.getStringExtra("tags"));
                ret.set_text(intent.getStringExtra("text"));
                ret.set_views(intent.getIntExtra("views", 0));
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsHomescreenUtility", "get_homescreenintent", e.getMessage(), Toast.LENGTH_SHORT, false, Log.DEBUG);
        }
        return ret;
    }

    /**
     * Decides whether the viewer owns this homescreen. A user object already flagged as the
     * signed-in user wins outright. Otherwise the signed-in id must equal the record's owner
     * field. Any exception, such as a null signin, leaves the result false.
     */
    public boolean is_signinuser(ClsHomescreen homescreen, ClsUser user, ClsSignIn signin){
        boolean ret = false;
        try {
            if (user != null && user.is_signinuser()) {
                ret = true;
            }else if (check_homescreenuser(homescreen) && signin.is_signedin()) {
                // The signed-in id is the receiver of equals, so a null id throws and the result
                // stays false.
                if(signin.get_id().equals(homescreen.get_user())){
                    ret = true;
                }
            }
        }catch (Exception e){
            new ClsError().add_error(context, "ClsHomescreenUtility", "is_signinuser", e.getMessage(), Toast.LENGTH_SHORT, false, Log.DEBUG);
        }
        return ret;
    }

    /**
     * Builds an Intent that opens HomescreenCard from a notification, carrying only id and owner.
     * Both go through set_homescreenbundle, so they appear only if the temporary record passes
     * check_homescreenid. The refresh and scrollcomment entries are added either way. For example,
     * id "abc" and owner "u1" give id, user, refresh 0, scrollcomment, the content-variable
     * entries and notificationid.
     */
    public Intent set_notificationhomescreenintent(String homescreenid, String homescreenuser, boolean scrollcomment, long notificationid) {
        Intent ret = new Intent(context, HomescreenCard.class);
        try {
            ClsHomescreen homescreen = new ClsHomescreen(context);
            homescreen.set_id(homescreenid);
            homescreen.set_user(homescreenuser);
            Bundle homescreenbundle = set_homescreenbundle(homescreen);
            homescreenbundle.putLong("refresh", 0);
            homescreenbundle.putBoolean("scrollcomment", scrollcomment);
            // The Bundle is handed over before putExtras copies it into the Intent, so anything
            // this call writes into it travels with the Intent.
            new ClsInitializeContentVarsUtility(context).set_initializecontentvarsbundle(null, homescreenbundle);
            // Added after the content-variable step, so that step cannot see it.
            homescreenbundle.putLong("notificationid", notificationid);
            ret.putExtras(homescreenbundle);
        }catch (Exception e){
            new ClsError().add_error(context, "ClsHomescreenUtility", "set_notificationhomescreenintent", e.getMessage(), Toast.LENGTH_SHORT, false, Log.DEBUG);
        }
        return ret;
    }

    /**
     * Same as the overload above but without a notificationid entry.
     */
    public Intent set_notificationhomescreenintent(String homescreenid, String homescreenuser, boolean scrollcomment) {
        Intent ret = new Intent(context, HomescreenCard.class);
        try {
            ClsHomescreen homescreen = new ClsHomescreen(context);
            homescreen.set_id(homescreenid);
            homescreen.set_user(homescreenuser);
            Bundle homescreenbundle = set_homescreenbundle(homescreen);
            homescreenbundle.putLong("refresh", 0);
            homescreenbundle.putBoolean("scrollcomment", scrollcomment);
            new ClsInitializeContentVarsUtility(context).set_initializecontentvarsbundle(null, homescreenbundle);
            ret.putExtras(homescreenbundle);
        }catch (Exception e){
            new ClsError().add_error(context, "ClsHomescreenUtility", "set_notificationhomescreenintent", e.getMessage(), Toast.LENGTH_SHORT, false, Log.DEBUG);
        }
        return ret;
    }

    /**
     * Returns a vertical staggered grid whose span count comes from the saved layout setting; for
     * example, setting 2 gives three columns. If reading settings or building the manager throws,
     * the result is null, so callers must handle null.
     */
    public StaggeredGridLayoutManager get_layoutmanager(){
        StaggeredGridLayoutManager ret = null;
        try {
            // Default of one column covers setting 0 and any value outside 1 and 2.
            int layoutcolumns = 1;
            ClsSettings settings = new ClsSettings(context);
            int homescreenlayout = settings.get_homescreenlayout();
            // layout setting 1 shows two columns, 2 shows three, anything else one
            switch (homescreenlayout){
                case 1:
                    layoutcolumns = 2;
                    break;
                case 2:
                    layoutcolumns = 3;
                    break;
            }
            // Vertical orientation means the count is the number of columns, and items flow down
            // them.
            ret = new StaggeredGridLayoutManager(layoutcolumns, StaggeredGridLayoutManager.VERTICAL);
        }catch (Exception e) {
            new ClsError().add_error(context, "ClsHomescreenUtility", "get_layoutmanager", e.getMessage(), Toast.LENGTH_SHORT, false, Log.DEBUG);
        }
        return ret;
    }

}

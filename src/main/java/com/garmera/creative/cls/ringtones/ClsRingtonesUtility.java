/*
 * Converts ringtone items to and from Bundles and JSON objects under the same thirteen keys, and
 * builds Intents that open RingtonesCard for one ringtone. It also picks grid span counts from the
 * saved layout setting, and adapter background colours from a position. set_ringtonesbundle and
 * set_ringtonesjson only fill output when check_ringtonesid accepts the item, so deleted or
 * id-less items give empty containers. Both notification-intent builders reuse set_ringtonesbundle
 * and then add their own extras. Almost every method logs exceptions via ClsError and returns
 * whatever default it had built.
 */
package com.garmera.creative.cls.ringtones;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVarsUtility;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.ringtones.RingtonesCard;

import org.json.JSONObject;

public class ClsRingtonesUtility {

    private final Context context;

    /**
     * Lowest layout setting value; get_layoutmanager maps it to one column.
     */
    public static final int RINGTONES_MINLAYOUT = 0;
    /**
     * Highest layout setting value; get_layoutmanager maps it to three columns, and MAXLAYOUT - 1
     * (that is, 1) to two.
     */
    public static final int RINGTONES_MAXLAYOUT = 2;

    public ClsRingtonesUtility(Context context) {

        this.context = context;

    }

    /**
     * An item counts as valid only with a non-null, non-empty id and not flagged deleted.
     */
    public boolean check_ringtonesid(ClsRingtones item) {

        return (item != null && item.get_id() != null && !item.get_id().isEmpty() && !item.is_deleted());

    }

    public boolean check_ringtonesuser(ClsRingtones item) {

        return (item != null && item.get_user() != null && !item.get_user().isEmpty());

    }

    /**
     * Returns an empty Bundle when the item fails check_ringtonesid, so receivers then read null
     * strings and 0 ints.
     */
    public Bundle set_ringtonesbundle(ClsRingtones item) {

        Bundle result = new Bundle();

        try
        {

            if (check_ringtonesid(item))
            {
                result.putString("id", item.get_id());
                result.putString("user", item.get_user());
                result.putString("url", item.get_url());
                result.putString("tags", item.get_tags());
                result.putString("date", item.get_date());
                result.putString("size", item.get_size());
                result.putString("title", item.get_title());
                result.putString("author", item.get_author());
                result.putString("duration", item.get_duration());
                result.putInt("downloads", item.get_downloads());
                result.putString("text", item.get_text());
                result.putInt("type", item.get_type());
                result.putInt("views", item.get_views());
            }

        }
        catch (Exception ex) { new ClsError().add_error(context,"ClsRingtonesUtility", "set_ringtonesbundle", ex.getMessage(), 0, false, 3); }

        return result;

    }

    /**
     * Always returns a fresh item; keys absent from the bundle give null for strings and 0 for
     * ints, and a null bundle gives an unpopulated item.
     */
    public ClsRingtones get_ringtonesbundle(Bundle bundle) {

        ClsRingtones result = new ClsRingtones(this.context);

        try
        {

            if (bundle != null)
            {
                result.set_id(bundle.getString("id"));
                result.set_user(bundle.getString("user"));
                result.set_url(bundle.getString("url"));
                result.set_tags(bundle.getString("tags"));
                result.set_date(bundle.getString("date"));
                result.set_size(bundle.getString("size"));
                result.set_title(bundle.getString("title"));
                result.set_author(bundle.getString("author"));
                result.set_duration(bundle.getString("duration"));
                result.set_downloads(bundle.getInt("downloads"));
                result.set_text(bundle.getString("text"));
                result.set_type(bundle.getInt("type"));
                result.set_views(bundle.getInt("views"));
            }

        }
        catch (Exception ex) { new ClsError().add_error(context,"ClsRingtonesUtility", "get_ringtonesbundle", ex.getMessage(), 0, false, 3); }

        return result;

    }

    /**
     * Numeric fields are stored as JSON numbers, matching the getInt reads in get_ringtonesjson.
     */
    public JSONObject set_ringtonesjson(ClsRingtones item) {

        JSONObject result = new JSONObject();

        try
        {

            if (check_ringtonesid(item))
            {
                result.put("id", item.get_id());
                result.put("user", item.get_user());
                result.put("url", item.get_url());
                result.put("tags", item.get_tags());
                result.put("date", item.get_date());
                result.put("size", item.get_size());
                result.put("title", item.get_title());
                result.put("author", item.get_author());
                result.put("duration", item.get_duration());
                result.put("downloads", item.get_downloads());
                result.put("text", item.get_text());
                result.put("type", item.get_type());
                result.put("views", item.get_views());
            }

        }
        catch (Exception ex) { new ClsError().add_error(context,"ClsRingtonesUtility", "set_ringtonesjson", ex.getMessage(), 0, false, 3); }

        return result;

    }

    /**
     * The passed item is reused and overwritten only when it already holds a valid id; otherwise a
     * new item replaces it.
     */
    public ClsRingtones get_ringtonesjson(JSONObject item, ClsRingtones result) {

        if (!check_ringtonesid(result))
        {
            result = new ClsRingtones(this.context);
        }

        try
        {

            // getString and getInt throw on a missing or mistyped key, so parsing stops at that
            // key and the fields before it stay set on the returned item.
            if (item != null)
            {
                result.set_id(item.getString("id"));
                result.set_user(item.getString("user"));
                result.set_url(item.getString("url"));
                result.set_tags(item.getString("tags"));
                result.set_date(item.getString("date"));
                result.set_size(item.getString("size"));
                result.set_title(item.getString("title"));
                result.set_author(item.getString("author"));
                result.set_duration(item.getString("duration"));
                result.set_downloads(item.getInt("downloads"));
                result.set_text(item.getString("text"));
                result.set_type(item.getInt("type"));
                result.set_views(item.getInt("views"));
            }

        }
        catch (Exception ex) { new ClsError().add_error(context,"ClsRingtonesUtility", "get_ringtonesjson", ex.getMessage(), 0, false, 3); }

        return result;

    }

    /**
     * True when the given user is signed in, or when the ringtone has an owner equal to the
     * signed-in account id; any exception in the check yields false.
     */
    public boolean is_signinuser(ClsRingtones item, ClsUser user, ClsSignIn sign) {

        try
        {

            // sign is only dereferenced when the first clause fails and the item has a user, so a
            // null sign in that case throws, is logged, and the method returns false.
            if ((user != null && user.is_signinuser()) || (check_ringtonesuser(item) && sign.is_signedin() && sign.get_id().equals(item.get_user())))
            {
                return true;
            }

        }
        catch (Exception ex) { new ClsError().add_error(context,"ClsRingtonesUtility", "is_signinuser", ex.getMessage(), 0, false, 3); }

        return false;

    }

    /**
     * Builds an Intent for RingtonesCard carrying only id and user from the notification, plus
     * refresh 0, the scroll-to-comment flag and the notification id.
     */
    public Intent set_notificationringtonesintent(String id, String user, boolean comment, long notificationid) {

        Intent result = new Intent(this.context, RingtonesCard.class);

        try
        {

            ClsRingtones ringtones = new ClsRingtones(context);
            ringtones.set_id(id);
            ringtones.set_user(user);

            // If the id is null or empty, check_ringtonesid fails and the bundle has no ringtone
            // fields, but the extras added below are still put.
            Bundle ringtonesbundle = set_ringtonesbundle(ringtones);

            ringtonesbundle.putLong("refresh", 0);
            ringtonesbundle.putBoolean("scrollcomment", comment);

            ClsInitializeContentVarsUtility utility = new ClsInitializeContentVarsUtility(context);

            // Called before notificationid is added, so that key is not among what
            // set_initializecontentvarsbundle sees in the bundle.
            utility.set_initializecontentvarsbundle(null, ringtonesbundle);

            ringtonesbundle.putLong("notificationid", notificationid);

            result.putExtras(ringtonesbundle);

        }
        catch (Exception ex) { new ClsError().add_error(context,"ClsRingtonesUtility", "set_notificationringtonesintent", ex.getMessage(), 0, false, 3); }

        return result;

    }

    /**
     * Same as the overload above but without a notificationid extra.
     */
    public Intent set_notificationringtonesintent(String id, String user, boolean comment) {

        Intent result = new Intent(this.context, RingtonesCard.class);

        try
        {

            ClsRingtones ringtones = new ClsRingtones(context);
            ringtones.set_id(id);
            ringtones.set_user(user);

            Bundle ringtonesbundle = set_ringtonesbundle(ringtones);

            ringtonesbundle.putLong("refresh", 0);
            ringtonesbundle.putBoolean("scrollcomment", comment);

            ClsInitializeContentVarsUtility utility = new ClsInitializeContentVarsUtility(context);

            utility.set_initializecontentvarsbundle(null, ringtonesbundle);

            result.putExtras(ringtonesbundle);

        }
        catch (Exception ex) { new ClsError().add_error(context,"ClsRingtonesUtility", "set_notificationringtonesintent", ex.getMessage(), 0, false, 3); }

        return result;

    }

    /**
     * Returns null if reading settings or building the manager throws, so callers must handle a
     * null layout manager.
     */
    public GridLayoutManager get_layoutmanager() {

        GridLayoutManager result = null;

        try
        {

            ClsSettings settings = new ClsSettings(this.context);

            // Stays 1 for any setting outside 0..2, e.g. a stored 5 still gives one column.
            int spancount = 1;

            switch (settings.get_ringtoneslayout())
            {
                case ClsRingtonesUtility.RINGTONES_MINLAYOUT:
                    spancount = 1;
                    break;
                // A constant expression equal to 1, which maps to two columns.
                case ClsRingtonesUtility.RINGTONES_MAXLAYOUT - 1:
                    spancount = 2;
                    break;
                case ClsRingtonesUtility.RINGTONES_MAXLAYOUT:
                    spancount = 3;
                    break;
            }

            result = new GridLayoutManager(this.context, spancount, LinearLayoutManager.VERTICAL, false);

        }
        catch (Exception ex) { new ClsError().add_error(context,"ClsRingtonesUtility", "get_layoutmanager", ex.getMessage(), 0, false, 3); }

        return result;

    }

    /**
     * Cycles through ten adapter colours by list position, shifted by one so position 0 gets
     * colour 1 and position 9 gets colour 10.
     */
    public int get_backgroundcolor(int position) {

        // Resolved outside the try, so a failure here propagates to the caller instead of being
        // logged.
        int result = context.getResources().getColor(R.color.adaptercolor_1);
        int pos = position + 1;

        try
        {

            // E.g. position 19 gives pos 20 and 20 % 10 = 0, so colour 10; a negative position
            // such as -3 gives -2 % 10 = -2, which matches no case and keeps colour 1.
            switch (pos % 10)
            {
                case 0:
                    result = context.getResources().getColor(R.color.adaptercolor_10);
                    break;
                case 1:
                    result = context.getResources().getColor(R.color.adaptercolor_1);
                    break;
                case 2:
                    result = context.getResources().getColor(R.color.adaptercolor_2);
                    break;
                case 3:
                    result = context.getResources().getColor(R.color.adaptercolor_3);
                    break;
                case 4:
                    result = context.getResources().getColor(R.color.adaptercolor_4);
                    break;
                case 5:
                    result = context.getResources().getColor(R.color.adaptercolor_5);
                    break;
                case 6:
                    result = context.getResources().getColor(R.color.adaptercolor_6);
                    break;
                case 7:
                    result = context.getResources().getColor(R.color.adaptercolor_7);
                    break;
                case 8:
                    result = context.getResources().getColor(R.color.adaptercolor_8);
                    break;
                case 9:
                    result = context.getResources().getColor(R.color.adaptercolor_9);
                    break;
            }

        }
        catch (Exception ex) { new ClsError().add_error(context,"ClsRingtonesUtility", "get_backgroundcolor", ex.getMessage(), 0, false, 3); }

        return result;

    }

}

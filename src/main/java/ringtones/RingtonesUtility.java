/*
 * Helper bound to one Context that checks Ringtone objects, copies them into and out of Bundle and
 * JSONObject under the same thirteen keys, and builds intents that open RingtonesCard from a
 * notification. It also picks a card background color from a list position and a grid column count
 * from the stored ringtones layout setting. Every method except isValid, hasUser and the
 * forwarders at the end wraps its body in a try block. On an exception it logs through ErrorLogger
 * with its own label and returns whatever default, empty or partly filled result it held at that
 * point. The short methods at the end only forward to these.
 */
package ringtones;

import app.core.ErrorLogger;
import app.core.SettingsPreferences;
import app.session.SignInManager;
import app.session.User;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;

import com.garmera.creative.R;
import com.garmera.creative.ringtones.RingtonesCard;

import androidx.core.content.ContextCompat;

import analytics.AnalyticsHelper;

import org.json.JSONObject;

public class RingtonesUtility {

    /**
     * Used for colors, settings, new Ringtone objects and error logging; the constructor stores it
     * without a check.
     */
    private final Context context;

    public RingtonesUtility(Context c) { context = c; }

    /**
     * A ringtone counts as valid only when it is non-null, its id is non-empty and it is not
     * deleted. toBundle and toJson write nothing for an invalid one.
     */
    public boolean isValid(Ringtone r) {

        // getId is null-checked before isEmpty, so a ringtone with no id returns false instead of
        // throwing.
        return r != null && r.getId() != null && !r.getId().isEmpty() && !r.isDeleted();

    }

    /**
     * True only for a non-empty user. isSignInUser compares the user against the signed-in id.
     */
    public boolean hasUser(Ringtone r) {

        return  r != null && r.getUser() != null && !r.getUser().isEmpty();

    }

    public int getBackgroundColor(int position) {

        // This starting value is also the result when no case matches or a color lookup throws.
        int color = ContextCompat.getColor(context, R.color.adaptercolor_material_1);

        try  {

            // Colors repeat in a ten-position cycle keyed on position + 1. Position 0 gives 1,
            // which matches no case and keeps material_1. Position 1 gives 2 (material_2),
            // position 2 gives 3 (material_3) and position 9 gives 0 (material_1). So positions 0
            // to 9 get 1,2,3,1,2,3,1,2,3,1. A negative position yields a negative remainder,
            // matches no case and keeps material_1.
            switch ((position + 1) % 10) {

                case 0:
                    color = ContextCompat.getColor(context, R.color.adaptercolor_material_1);
                    break;
                case 2:
                    color = ContextCompat.getColor(context, R.color.adaptercolor_material_2);
                    break;
                case 3:
                    color = ContextCompat.getColor(context, R.color.adaptercolor_material_3);
                    break;
                case 4:
                    color = ContextCompat.getColor(context, R.color.adaptercolor_material_1);
                    break;
                case 5:
                    color = ContextCompat.getColor(context, R.color.adaptercolor_material_2);
                    break;
                case 6:
                    color = ContextCompat.getColor(context, R.color.adaptercolor_material_3);
                    break;
                case 7:
                    color = ContextCompat.getColor(context, R.color.adaptercolor_material_1);
                    break;
                case 8:
                    color = ContextCompat.getColor(context, R.color.adaptercolor_material_2);
                    break;
                case 9:
                    color = ContextCompat.getColor(context, R.color.adaptercolor_material_3);
                    break;

            }

        } catch (Exception e) {
            // On failure the color already set, normally material_1, is returned.
            new ErrorLogger().logError(context, "ClsRingtonesUtility", "get_backgroundcolor", e.getMessage(), 0, false, 3);
        }

        return color;

    }

    /**
     * Maps the stored ringtones layout to a vertical grid's column count: 1 gives 2 columns, 2
     * gives 3, and any other value gives 1. It returns null if reading settings or building the
     * manager throws, so callers must handle null.
     */
    public GridLayoutManager getLayoutManager() {

        GridLayoutManager glm = null;

        try {

            int spancount;
            SettingsPreferences ri = new SettingsPreferences(context);

            switch (ri.getRingtonesLayout()) {

                case 1:
                    spancount = 2;
                    break;
                case 2:
                    spancount = 3;
                    break;
                default:
                    spancount = 1;

            }

            glm = new GridLayoutManager(context, spancount, GridLayoutManager.VERTICAL, false);

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsRingtonesUtility", "get_layoutmanager", e.getMessage(), 0, false, 3);
        }

        return glm;

    }

    /**
     * Always returns a new Ringtone, and a null bundle leaves it empty. Missing string keys read
     * as null and missing int keys as 0, so a partial bundle still yields an object that may fail
     * isValid.
     */
    public Ringtone getRingtoneFromBundle(Bundle b) {
        Ringtone r = new Ringtone(context);

        if (b != null) {

            try {

                r.setId(b.getString("id"));
                r.setUser(b.getString("user"));
                r.setUrl(b.getString("url"));
                r.setTags(b.getString("tags"));
                r.setDate(b.getString("date"));
                r.setSize(b.getString("size"));
                r.setTitle(b.getString("title"));
                r.setAuthor(b.getString("author"));
                r.setDuration(b.getString("duration"));
                r.setDownloads(b.getInt("downloads"));
                r.setText(b.getString("text"));
                r.setIntType(b.getInt("type"));
                r.setViews(b.getInt("views"));

            } catch (Exception e) {
                new ErrorLogger().logError(context, "ClsRingtonesUtility", "get_ringtonesbundle", e.getMessage(), 0, false, 3);
            }

        }

        return r;
    }

    /**
     * A valid r is reused and its fields are overwritten in place; an invalid or null r is
     * replaced by a new Ringtone.
     */
    public Ringtone getRingtoneFromJson(JSONObject j, Ringtone r) {

        if (!(isValid(r))) {
            r = new Ringtone(context);
        }

        if (j != null) {

            try {

                // JSONObject.getString and getInt throw when a key is absent. Fields before the
                // first missing key are set and the rest keep their old values, then the exception
                // is logged and r is still returned. For example, JSON without "tags" sets only
                // id, user and url.
                r.setId(j.getString("id"));
                r.setUser(j.getString("user"));
                r.setUrl(j.getString("url"));
                r.setTags(j.getString("tags"));
                r.setDate(j.getString("date"));
                r.setSize(j.getString("size"));
                r.setTitle(j.getString("title"));
                r.setAuthor(j.getString("author"));
                r.setDuration(j.getString("duration"));
                r.setDownloads(j.getInt("downloads"));
                r.setText(j.getString("text"));
                r.setIntType(j.getInt("type"));
                r.setViews(j.getInt("views"));

            } catch (Exception e) {
                new ErrorLogger().logError(context, "ClsRingtonesUtility", "get_ringtonesjson", e.getMessage(), 0, false, 3);
            }

        }

        return r;
    }

    /**
     * Stays false unless one branch sets it; the signed-in id must match the user exactly, case
     * included.
     */
    public boolean isSignInUser(Ringtone r, User user, SignInManager si) {

        boolean issigninuser = false;

        try {

            // The User flag takes precedence. Otherwise the user must equal the signed-in id. A
            // null si or id throws and yields false.
            if (user != null && user.isSignedInUser()) issigninuser = true;
            else if (hasUser(r) && si.isSignedIn() && si.getId().equals(r.getUser())) issigninuser = true;


        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsRingtonesUtility", "is_signinuser", e.getMessage(), 0, false, 3);
        }

        return issigninuser;

    }

    /**
     * Opens RingtonesCard. If anything in the try throws before putExtras, the intent is returned
     * with no extras at all.
     */
    public Intent buildNotificationIntent(String ringtoneId, String user, boolean scrollcomment) {
        Intent i = new Intent(context, RingtonesCard.class);

        try {

            // Only id and user are set. If the id is null or empty, toBundle adds no ringtone
            // keys and only the extras below are sent.
            Ringtone r = new Ringtone(context);
            r.setId(ringtoneId);
            r.setUser(user);
            Bundle b = toBundle(r);
            // refresh is always 0 here and scrollcomment carries the caller's flag; both are in
            // the bundle before applyBundle receives it.
            b.putLong("refresh", 0);
            b.putBoolean("scrollcomment", scrollcomment);
            new AnalyticsHelper(context).applyBundle(null,b);
            i.putExtras(b);

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsRingtonesUtility", "set_notificationringtonesintent", e.getMessage(), 0, false, 3);
        }

        return i;

    }

    /**
     * Same steps as buildNotificationIntent plus a notificationid extra. Errors are logged under
     * the same label, so log entries do not tell the two methods apart.
     */
    public Intent buildNotificationIntentWithId(String ringtoneId, String user, boolean scrollcomment, long id) {
        Intent i = new Intent(context, RingtonesCard.class);

        try {

            Ringtone r = new Ringtone(context);
            r.setId(ringtoneId);
            r.setUser(user);
            Bundle b = toBundle(r);
            b.putLong("refresh", 0);
            b.putBoolean("scrollcomment", scrollcomment);
            new AnalyticsHelper(context).applyBundle(null,b);
            // Put after applyBundle, so this id replaces any notificationid value the helper may
            // have written to the bundle.
            b.putLong("notificationid", id);
            i.putExtras(b);

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsRingtonesUtility", "set_notificationringtonesintent", e.getMessage(), 0, false, 3);
        }

        return i;

    }

    /**
     * Returns an empty Bundle for an invalid ringtone, so callers always get a non-null bundle.
     */
    public Bundle toBundle(Ringtone r) {
        Bundle b = new Bundle();

        try {

            if (isValid(r)) {

                // Keys match the field names, except "type" for the int type. getRingtoneFromBundle
                // reads the same keys and both must change together.
                b.putString("id", r.getId());
                b.putString("user", r.getUser());
                b.putString("url", r.getUrl());
                b.putString("tags", r.getTags());
                b.putString("date", r.getDate());
                b.putString("size", r.getSize());
                b.putString("title", r.getTitle());
                b.putString("author",r.getAuthor());
                b.putString("duration", r.getDuration());
                b.putInt("downloads", r.getDownloads());
                b.putString("text", r.getText());
                b.putInt("type", r.getIntType());
                b.putInt("views", r.getViews());

            }

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsRingtonesUtility", "set_ringtonesbundle", e.getMessage(), 0, false, 3);
        }

        return b;
    }

    /**
     * Uses the same keys as toBundle and getRingtoneFromJson. JSONObject.put with a null value
     * removes the key, so a null field such as tags is left out. Reading that JSON back with
     * getRingtoneFromJson then stops at that key.
     */
    public JSONObject toJson(Ringtone r) {
        JSONObject j = new JSONObject();

        try {

            if (isValid(r)) {

                j.put("id", r.getId());
                j.put("user", r.getUser());
                j.put("url", r.getUrl());
                j.put("tags", r.getTags());
                j.put("date", r.getDate());
                j.put("size", r.getSize());
                j.put("title", r.getTitle());
                j.put("author", r.getAuthor());
                j.put("duration", r.getDuration());
                j.put("downloads", r.getDownloads());
                j.put("text", r.getText());
                j.put("type", r.getIntType());
                j.put("views", r.getViews());

            }

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsRingtonesUtility", "set_ringtonesjson", e.getMessage(), 0, false, 3);
        }

        return j;
    }

    /*
     * The screens call the methods above under these names too.
     */
    public boolean checkRingtone(Ringtone r) { return isValid(r); }
    public boolean checkRingtones(Ringtone r) { return isValid(r); }
    public boolean isRingtoneValid(Ringtone r) { return isValid(r); }
    public boolean isValidRingtone(Ringtone r) { return isValid(r); }
    /**
     * Unlike the names around it, this forwards to hasUser, so it only checks for a non-empty
     * user, not validity.
     */
    public boolean checkRingtonesApproval(Ringtone r) { return hasUser(r); }
    public Bundle createBundle(Ringtone r) { return toBundle(r); }
    public Bundle getBundle(Ringtone r) { return toBundle(r); }
    public JSONObject getRingtoneJson(Ringtone r) { return toJson(r); }
    public JSONObject toJsonObject(Ringtone r) { return toJson(r); }
    public Ringtone fromJson(JSONObject j, Ringtone r) { return getRingtoneFromJson(j, r); }
    public Ringtone parseRingtone(JSONObject j, Ringtone r) { return getRingtoneFromJson(j, r); }
    public GridLayoutManager createLayoutManager() { return getLayoutManager(); }
    public int getColor(int position) { return getBackgroundColor(position); }

}

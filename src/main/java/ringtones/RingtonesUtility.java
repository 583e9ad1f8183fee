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

/**
 * Helper bound to a Context. Every method catches any exception, logs it via ErrorLogger and
 * returns the fallback value.
 */
public class RingtonesUtility {

    private final Context context;

    public RingtonesUtility(Context c) { context = c; }

    /**
     * A ringtone counts as valid only when it is non-null, its type is non-empty and it is not
     * deleted. toBundle and toJson write nothing for an invalid one.
     */
    public boolean isValid(Ringtone r) {

        return r != null && r.getType() != null && !r.getType().isEmpty() && !r.isDeleted();

    }

    /**
     * True only for a non-empty title. isSignInUser compares the title against the signed-in id.
     */
    public boolean hasUser(Ringtone r) {

        return  r != null && r.getTitle() != null && !r.getTitle().isEmpty();

    }

    public int getBackgroundColor(int position) {

        int color = ContextCompat.getColor(context, R.color.adaptercolor_material_1);

        try  {

            // Positions 0..9 map to colors 1,2,3,1,2,3,1,2,3,1 and the cycle repeats every 10.
            // Remainder 1 has no case and keeps the initial material_1. A negative position gives
            // a negative remainder, which also keeps material_1.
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
            new ErrorLogger().logError(context, "ClsRingtonesUtility", "get_backgroundcolor", e.getMessage(), 0, false, 3);
        }

        return color;

    }

    public GridLayoutManager getLayoutManager() {

        // Stays null if anything throws, so callers must handle a null manager.
        GridLayoutManager glm = null;

        try {

            int spancount;
            SettingsPreferences ri = new SettingsPreferences(context);

            // Setting 1 gives 2 columns, 2 gives 3, and any other value gives 1.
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
     * A null bundle yields an empty Ringtone. Missing keys read as null strings or 0 ints. The
     * key-to-field mapping must match toBundle.
     */
    public Ringtone getRingtoneFromBundle(Bundle b) {
        Ringtone r = new Ringtone(context);

        if (b != null) {

            try {

                r.setType(b.getString("id"));
                r.setTitle(b.getString("user"));
                r.setArtist(b.getString("url"));
                r.setDescription(b.getString("tags"));
                r.setPath(b.getString("date"));
                r.setUrl(b.getString("size"));
                r.setImage(b.getString("title"));
                r.setPreviewUrl(b.getString("author"));
                r.setUserName(b.getString("duration"));
                r.setLikeCount(b.getInt("downloads"));
                r.setLanguage(b.getString("text"));
                r.setIntType(b.getInt("type"));
                r.setSortPosition(b.getInt("views"));

            } catch (Exception e) {
                new ErrorLogger().logError(context, "ClsRingtonesUtility", "get_ringtonesbundle", e.getMessage(), 0, false, 3);
            }

        }

        return r;
    }

    public Ringtone getRingtoneFromJson(JSONObject j, Ringtone r) {

        // The passed ringtone is reused only if valid; otherwise its values are not carried over.
        if (!(isValid(r))) {
            r = new Ringtone(context);
        }

        if (j != null) {

            // JSONObject getters throw on a missing key. Fields before the failing key stay set
            // and later ones keep their prior values.
            try {

                r.setType(j.getString("id"));
                r.setTitle(j.getString("user"));
                r.setArtist(j.getString("url"));
                r.setDescription(j.getString("tags"));
                r.setPath(j.getString("date"));
                r.setUrl(j.getString("size"));
                r.setImage(j.getString("title"));
                r.setPreviewUrl(j.getString("author"));
                r.setUserName(j.getString("duration"));
                r.setLikeCount(j.getInt("downloads"));
                r.setLanguage(j.getString("text"));
                r.setIntType(j.getInt("type"));
                r.setSortPosition(j.getInt("views"));

            } catch (Exception e) {
                new ErrorLogger().logError(context, "ClsRingtonesUtility", "get_ringtonesjson", e.getMessage(), 0, false, 3);
            }

        }

        return r;
    }

    public boolean isSignInUser(Ringtone r, User user, SignInManager si) {

        boolean issigninuser = false;

        try {

            // The User flag takes precedence. Otherwise the title must equal the signed-in id. A
            // null si or id throws and yields false.
            if (user != null && user.isSignedInUser()) issigninuser = true;
            else if (hasUser(r) && si.isSignedIn() && si.getId().equals(r.getTitle())) issigninuser = true;


        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsRingtonesUtility", "is_signinuser", e.getMessage(), 0, false, 3);
        }

        return issigninuser;

    }

    public Intent buildNotificationIntent(String type, String user, boolean scrollcomment) {
        Intent i = new Intent(context, RingtonesCard.class);

        try {

            // Only type and title are set. If type is null or empty, toBundle adds no ringtone
            // keys and only the extras below are sent.
            Ringtone r = new Ringtone(context);
            r.setType(type);
            r.setTitle(user);
            Bundle b = toBundle(r);
            b.putLong("refresh", 0);
            b.putBoolean("scrollcomment", scrollcomment);
            new AnalyticsHelper(context).applyBundle(null,b);
            i.putExtras(b);

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsRingtonesUtility", "set_notificationringtonesintent", e.getMessage(), 0, false, 3);
        }

        return i;

    }

    public Intent buildNotificationIntentWithId(String type, String user, boolean scrollcomment, long id) {
        Intent i = new Intent(context, RingtonesCard.class);

        try {

            Ringtone r = new Ringtone(context);
            r.setType(type);
            r.setTitle(user);
            Bundle b = toBundle(r);
            b.putLong("refresh", 0);
            b.putBoolean("scrollcomment", scrollcomment);
            new AnalyticsHelper(context).applyBundle(null,b);
            // Added after applyBundle, so it is present regardless of what that call puts. Errors
            // log under the same tag as buildNotificationIntent.
            b.putLong("notificationid", id);
            i.putExtras(b);

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsRingtonesUtility", "set_notificationringtonesintent", e.getMessage(), 0, false, 3);
        }

        return i;

    }

    public Bundle toBundle(Ringtone r) {
        Bundle b = new Bundle();

        try {

            if (isValid(r)) {

                // Keys do not match field names, e.g. "id" holds the type. getRingtoneFromBundle
                // reads the same keys and both must change together.
                b.putString("id", r.getType());
                b.putString("user", r.getTitle());
                b.putString("url", r.getArtist());
                b.putString("tags", r.getDescription());
                b.putString("date", r.getPath());
                b.putString("size", r.getUrl());
                b.putString("title", r.getImage());
                b.putString("author",r.getPreviewUrl());
                b.putString("duration", r.getUserName());
                b.putInt("downloads", r.getLikeCount());
                b.putString("text", r.getLanguage());
                b.putInt("type", r.getIntType());
                b.putInt("views", r.getSortPosition());

            }

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsRingtonesUtility", "set_ringtonesbundle", e.getMessage(), 0, false, 3);
        }

        return b;
    }

    public JSONObject toJson(Ringtone r) {
        JSONObject j = new JSONObject();

        try {

            if (isValid(r)) {

                // JSONObject.put with a null value removes the key. getRingtoneFromJson then
                // throws at that key and stops filling.
                j.put("id", r.getType());
                j.put("user", r.getTitle());
                j.put("url", r.getArtist());
                j.put("tags", r.getDescription());
                j.put("date", r.getPath());
                j.put("size", r.getUrl());
                j.put("title", r.getImage());
                j.put("author", r.getPreviewUrl());
                j.put("duration", r.getUserName());
                j.put("downloads", r.getLikeCount());
                j.put("text", r.getLanguage());
                j.put("type", r.getIntType());
                j.put("views", r.getSortPosition());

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

/*
 * Copies mockup records (ClsMockup) to and from Bundles, JSON objects and Intents, using one set
 * of string keys shared by all three formats. It also checks whether a mockup has a usable id or
 * owner and whether the signed-in account owns it, scales a mockup's size and corner points down
 * to fit the display, builds Intents that open MockupCard, and picks a grid span for mockup lists
 * from settings. Each writer fills its output only when check_mockupid passes. Each reader fills a
 * ClsMockup field by field. Every public method except the checks catches exceptions, logs them
 * through ClsError under its own method name, and returns whatever it built up to that point. The
 * only state is the Context, which is handed on to every helper object.
 */
package com.garmera.creative.cls.mockup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.garmera.creative.cls.ClsDisplaySize;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVarsUtility;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.mockup.MockupCard;

import org.json.JSONObject;

/**
 * Holds no data beyond the Context, so instances are cheap and can be created per call.
 */
public class ClsMockupUtility {

    /**
     * Passed on to every ClsMockup, ClsError, ClsSettings and ClsInitializeContentVarsUtility this
     * class creates.
     */
    private final Context context;

    public ClsMockupUtility(Context context) {
        this.context = context;
    }

    /**
     * Builds a new utility around the same Context instead of calling super.clone, so no Cloneable
     * support is needed.
     */
    @Override
    public ClsMockupUtility clone() {
        return new ClsMockupUtility(this.context);
    }

    /**
     * True only for a non-null mockup with a non-empty id that is not flagged deleted. Every
     * writer uses it as its guard, so a deleted or id-less mockup produces an empty Bundle,
     * JSONObject or Intent rather than an error.
     */
    public boolean check_mockupid(ClsMockup mockup) {
        return ((mockup != null)
                && (mockup.get_id() != null && !mockup.get_id().isEmpty())
                && (!mockup.is_deleted()));

    }

    /**
     * Looks only at the owner string; a deleted mockup or one with no id still passes if its user
     * is set.
     */
    public boolean check_mockupuser(ClsMockup mockup) {
        return ((mockup != null)
                && (mockup.get_user() != null && !mockup.get_user().isEmpty()));
    }

    /**
     * The keys written here must match those read by get_mockupbundle. A mockup that fails
     * check_mockupid yields an empty but non-null Bundle.
     */
    public Bundle set_mockupbundle(ClsMockup mockup) {
        Bundle mPackage = new Bundle();
        try {
            if (check_mockupid(mockup)) {
                mPackage.putString("id", mockup.get_id());
                mPackage.putString("user", mockup.get_user());
                // Stored as a long, so get_mockupbundle must read it with getLong, not getInt.
                mPackage.putLong("datetime", mockup.get_datetime());
                mPackage.putString("url", mockup.get_url());
                mPackage.putString("thumb", mockup.get_thumb());
                mPackage.putString("title", mockup.get_title());
                mPackage.putString("text", mockup.get_text());
                mPackage.putString("tags", mockup.get_tags());
                mPackage.putInt("colorpalette", mockup.get_colorpalette());
                mPackage.putInt("width", mockup.get_width());
                mPackage.putInt("height", mockup.get_height());
                mPackage.putString("screenresolution", mockup.get_screenresolution());
                mPackage.putInt("lefttopx", mockup.get_lefttopx());
                mPackage.putInt("lefttopy", mockup.get_lefttopy());
                mPackage.putInt("righttopx", mockup.get_righttopx());
                mPackage.putInt("righttopy", mockup.get_righttopy());
                mPackage.putInt("leftbottomx", mockup.get_leftbottomx());
                mPackage.putInt("leftbottomy", mockup.get_leftbottomy());
                mPackage.putInt("rightbottomx", mockup.get_rightbottomx());
                mPackage.putInt("rightbottomy", mockup.get_rightbottomy());
                // Stored as a boolean in Bundles and Intents, but as an int in JSON.
                mPackage.putBoolean("transparentbackground", mockup.get_transparentbackground());
                mPackage.putInt("screenshotwidth", mockup.get_screenshotwidth());
                mPackage.putInt("screenshotheight", mockup.get_screenshotheight());
                mPackage.putInt("screenshotcornerx", mockup.get_screenshotcornerx());
                mPackage.putInt("screenshotcornery", mockup.get_screenshotcornery());
                mPackage.putInt("views", mockup.get_views());
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsMockupUtility", "set_mockupbundle", e.getMessage(), 0, false, 3);
        }
        // If an exception is thrown mid-way, the keys put before it stay in the Bundle and the
        // rest are absent.
        return mPackage;
    }

    /**
     * Always returns a fresh ClsMockup; for a null Bundle it keeps the constructor's defaults.
     * Bundle getters return null, 0 or false for absent keys, so reading an empty Bundle (for
     * example one made from a deleted mockup) gives null strings and zero numbers rather than an
     * error.
     */
    public ClsMockup get_mockupbundle(Bundle mPackage) {
        ClsMockup mockup = new ClsMockup(this.context);
        try {
            if (mPackage != null) {
                mockup.set_id(mPackage.getString("id"));
                mockup.set_user(mPackage.getString("user"));
                // Uses getLong to match the putLong in set_mockupbundle.
                mockup.set_datetime(mPackage.getLong("datetime"));
                mockup.set_url(mPackage.getString("url"));
                mockup.set_thumb(mPackage.getString("thumb"));
                mockup.set_title(mPackage.getString("title"));
                mockup.set_text(mPackage.getString("text"));
                mockup.set_tags(mPackage.getString("tags"));
                mockup.set_colorpalette(mPackage.getInt("colorpalette"));
                mockup.set_width(mPackage.getInt("width"));
                mockup.set_height(mPackage.getInt("height"));
                mockup.set_screenresolution(mPackage.getString("screenresolution"));
                mockup.set_lefttopx(mPackage.getInt("lefttopx"));
                mockup.set_lefttopy(mPackage.getInt("lefttopy"));
                mockup.set_righttopx(mPackage.getInt("righttopx"));
                mockup.set_righttopy(mPackage.getInt("righttopy"));
                mockup.set_leftbottomx(mPackage.getInt("leftbottomx"));
                mockup.set_leftbottomy(mPackage.getInt("leftbottomy"));
                mockup.set_rightbottomx(mPackage.getInt("rightbottomx"));
                mockup.set_rightbottomy(mPackage.getInt("rightbottomy"));
                mockup.set_transparentbackground(mPackage.getBoolean("transparentbackground"));
                mockup.set_screenshotwidth(mPackage.getInt("screenshotwidth"));
                mockup.set_screenshotheight(mPackage.getInt("screenshotheight"));
                mockup.set_screenshotcornerx(mPackage.getInt("screenshotcornerx"));
                mockup.set_screenshotcornery(mPackage.getInt("screenshotcornery"));
                mockup.set_views(mPackage.getInt("views"));
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsMockupUtility", "get_mockupbundle", e.getMessage(), 0, false, 3);
        }
        return mockup;
    }

    /**
     * Same guard and keys as set_mockupbundle. Only the transparent-background flag differs: it
     * goes through get_transparentbackgroundint so that JSON carries a number.
     */
    public JSONObject set_mockupjson(ClsMockup mockup) {
        JSONObject mockupjson = new JSONObject();
        try {
            if (check_mockupid(mockup)) {
                mockupjson.put("id", mockup.get_id());
                mockupjson.put("user", mockup.get_user());
                mockupjson.put("datetime", mockup.get_datetime());
                mockupjson.put("url", mockup.get_url());
                mockupjson.put("thumb", mockup.get_thumb());
                mockupjson.put("title", mockup.get_title());
                mockupjson.put("text", mockup.get_text());
                mockupjson.put("tags", mockup.get_tags());
                mockupjson.put("colorpalette", mockup.get_colorpalette());
                mockupjson.put("width", mockup.get_width());
                mockupjson.put("height", mockup.get_height());
                mockupjson.put("screenresolution", mockup.get_screenresolution());
                mockupjson.put("lefttopx", mockup.get_lefttopx());
                mockupjson.put("lefttopy", mockup.get_lefttopy());
                mockupjson.put("righttopx", mockup.get_righttopx());
                mockupjson.put("righttopy", mockup.get_righttopy());
                mockupjson.put("leftbottomx", mockup.get_leftbottomx());
                mockupjson.put("leftbottomy", mockup.get_leftbottomy());
                mockupjson.put("rightbottomx", mockup.get_rightbottomx());
                mockupjson.put("rightbottomy", mockup.get_rightbottomy());
                // Written as an int so that get_mockupjson can read it back with getInt.
                mockupjson.put("transparentbackground", mockup.get_transparentbackgroundint());
                mockupjson.put("screenshotwidth", mockup.get_screenshotwidth());
                mockupjson.put("screenshotheight", mockup.get_screenshotheight());
                mockupjson.put("screenshotcornerx", mockup.get_screenshotcornerx());
                mockupjson.put("screenshotcornery", mockup.get_screenshotcornery());
                mockupjson.put("views", mockup.get_views());
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsMockupUtility", "set_mockupjson", e.getMessage(), 0, false, 3);
        }
        // Returns an empty JSONObject when the guard fails, and a partly filled one if a put
        // throws part-way.
        return mockupjson;
    }

    /**
     * Writes into the caller's mockup in place when it passes check_mockupid, so the caller sees
     * the changes through its own reference. Otherwise a new ClsMockup is filled and returned.
     */
    public ClsMockup get_mockupjson(JSONObject mockupjson, ClsMockup mockup) {
        if (!check_mockupid(mockup)) {
            mockup = new ClsMockup(this.context);
        }
        try {
            if (mockupjson != null) {
                // JSONObject getters throw when a key is missing or cannot be converted. The first
                // such key ends the copy: fields before it are already set, later ones keep their
                // earlier values, and the error is logged.
                mockup.set_id(mockupjson.getString("id"));
                mockup.set_user(mockupjson.getString("user"));
                mockup.set_datetime(mockupjson.getLong("datetime"));
                mockup.set_url(mockupjson.getString("url"));
                mockup.set_thumb(mockupjson.getString("thumb"));
                mockup.set_title(mockupjson.getString("title"));
                mockup.set_text(mockupjson.getString("text"));
                mockup.set_tags(mockupjson.getString("tags"));
                mockup.set_colorpalette(mockupjson.getInt("colorpalette"));
                mockup.set_width(mockupjson.getInt("width"));
                mockup.set_height(mockupjson.getInt("height"));
                mockup.set_screenresolution(mockupjson.getString("screenresolution"));
                mockup.set_lefttopx(mockupjson.getInt("lefttopx"));
                mockup.set_lefttopy(mockupjson.getInt("lefttopy"));
                mockup.set_righttopx(mockupjson.getInt("righttopx"));
                mockup.set_righttopy(mockupjson.getInt("righttopy"));
                mockup.set_leftbottomx(mockupjson.getInt("leftbottomx"));
                mockup.set_leftbottomy(mockupjson.getInt("leftbottomy"));
                mockup.set_rightbottomx(mockupjson.getInt("rightbottomx"));
                mockup.set_rightbottomy(mockupjson.getInt("rightbottomy"));
                // Reads the int written by set_mockupjson and passes it to the int overload of
                // set_transparentbackground.
                mockup.set_transparentbackground(mockupjson.getInt("transparentbackground"));
                mockup.set_screenshotwidth(mockupjson.getInt("screenshotwidth"));
                mockup.set_screenshotheight(mockupjson.getInt("screenshotheight"));
                mockup.set_screenshotcornerx(mockupjson.getInt("screenshotcornerx"));
                mockup.set_screenshotcornery(mockupjson.getInt("screenshotcornery"));
                mockup.set_views(mockupjson.getInt("views"));
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsMockupUtility", "get_mockupjson", e.getMessage(), 0, false, 3);
        }
        return mockup;
    }

    /**
     * Uses putExtra overloads chosen by each getter's type, so datetime goes in as a long, the
     * flag as a boolean and the rest as ints or strings. A mockup that fails the guard gives an
     * Intent with no extras.
     */
    public Intent set_mockupintent(ClsMockup mockup) {
        Intent intent = new Intent();
        try {
            if (check_mockupid(mockup)) {
                intent.putExtra("id", mockup.get_id());
                intent.putExtra("user", mockup.get_user());
                intent.putExtra("datetime", mockup.get_datetime());
                intent.putExtra("url", mockup.get_url());
                intent.putExtra("thumb", mockup.get_thumb());
                intent.putExtra("title", mockup.get_title());
                intent.putExtra("text", mockup.get_text());
                intent.putExtra("tags", mockup.get_tags());
                intent.putExtra("colorpalette", mockup.get_colorpalette());
                intent.putExtra("width", mockup.get_width());
                intent.putExtra("height", mockup.get_height());
                intent.putExtra("screenresolution", mockup.get_screenresolution());
                intent.putExtra("lefttopx", mockup.get_lefttopx());
                intent.putExtra("lefttopy", mockup.get_lefttopy());
                intent.putExtra("righttopx", mockup.get_righttopx());
                intent.putExtra("righttopy", mockup.get_righttopy());
                intent.putExtra("leftbottomx", mockup.get_leftbottomx());
                intent.putExtra("leftbottomy", mockup.get_leftbottomy());
                intent.putExtra("rightbottomx", mockup.get_rightbottomx());
                intent.putExtra("rightbottomy", mockup.get_rightbottomy());
                intent.putExtra("transparentbackground", mockup.get_transparentbackground());
                intent.putExtra("screenshotwidth", mockup.get_screenshotwidth());
                intent.putExtra("screenshotheight", mockup.get_screenshotheight());
                intent.putExtra("screenshotcornerx", mockup.get_screenshotcornerx());
                intent.putExtra("screenshotcornery", mockup.get_screenshotcornery());
                intent.putExtra("views", mockup.get_views());
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsMockupUtility", "set_mockupintent", e.getMessage(), 0, false, 3);
        }
        return intent;
    }

    /**
     * Always returns a fresh ClsMockup. Missing extras fall back to the defaults given here: 0 for
     * numbers, false for the flag, and null for strings.
     */
    public ClsMockup get_mockupintent(Intent intent) {
        ClsMockup mockup = new ClsMockup(this.context);
        try {
            if (intent != null) {
                mockup.set_id(intent.getStringExtra("id"));
                mockup.set_user(intent.getStringExtra("user"));
                // Reads with getLongExtra to match the long put by set_mockupintent.
                mockup.set_datetime(intent.getLongExtra("datetime", 0));
                mockup.set_url(intent.getStringExtra("url"));
                mockup.set_thumb(intent.getStringExtra("thumb"));
                mockup.set_title(intent.getStringExtra("title"));
                mockup.set_text(intent.getStringExtra("text"));
                mockup.set_tags(intent.getStringExtra("tags"));
                mockup.set_colorpalette(intent.getIntExtra("colorpalette", 0));
                mockup.set_width(intent.getIntExtra("width", 0));
                mockup.set_height(intent.getIntExtra("height", 0));
                mockup.set_screenresolution(intent.getStringExtra("screenresolution"));
                mockup.set_lefttopx(intent.getIntExtra("lefttopx", 0));
                mockup.set_lefttopy(intent.getIntExtra("lefttopy", 0));
                mockup.set_righttopx(intent.getIntExtra("righttopx", 0));
                mockup.set_righttopy(intent.getIntExtra("righttopy", 0));
                mockup.set_leftbottomx(intent.getIntExtra("leftbottomx", 0));
                mockup.set_leftbottomy(intent.getIntExtra("leftbottomy", 0));
                mockup.set_rightbottomx(intent.getIntExtra("rightbottomx", 0));
                mockup.set_rightbottomy(intent.getIntExtra("rightbottomy", 0));
                // Defaults to false when the extra is absent, for example for an Intent built from
                // a mockup that failed the guard.
                mockup.set_transparentbackground(intent.getBooleanExtra("transparentbackground", false));
                mockup.set_screenshotwidth(intent.getIntExtra("screenshotwidth", 0));
                mockup.set_screenshotheight(intent.getIntExtra("screenshotheight", 0));
                mockup.set_screenshotcornerx(intent.getIntExtra("screenshotcornerx", 0));
                mockup.set_screenshotcornery(intent.getIntExtra("screenshotcornery", 0));
                mockup.set_views(intent.getIntExtra("views", 0));
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsMockupUtility", "get_mockupintent", e.getMessage(), 0, false, 3);
        }
        return mockup;
    }

    /**
     * Returns true when the given user is itself the signed-in user, without looking at the
     * mockup. Otherwise it returns true only if the mockup has an owner and the signed-in id
     * equals that owner. Any exception is logged and yields false.
     */
    public boolean is_signinuser(ClsMockup mockup, ClsUser user, ClsSignIn signin) {
        boolean result = false;
        try {
            // A null user skips the shortcut and falls through to the ownership comparison.
            if (user != null && user.is_signinuser()) {
                result = true;
            } else {
                // The && stops before touching signin when the mockup has no owner. With an owner
                // present, a null signin throws, which is logged and gives false.
                if (check_mockupuser(mockup) && signin.is_signedin()) {
                    // Equality is checked on the signin id's side, so a null mockup owner cannot
                    // reach here; check_mockupuser has already ruled it out.
                    if (signin.get_id().equals(mockup.get_user())) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsMockupUtility", "is_signinuser", e.getMessage(), 0, false, 3);
        }
        return result;
    }

    /**
     * Same ownership check as the three-argument overload, without the user shortcut.
     */
    public boolean is_signinuser(ClsMockup mockup, ClsSignIn signin) {
        boolean result = false;
        try {
            if (check_mockupuser(mockup) && signin.is_signedin()) {
                if (signin.get_id().equals(mockup.get_user())) {
                    result = true;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsMockupUtility", "is_signinuser", e.getMessage(), 0, false, 3);
        }
        return result;
    }

    /**
     * Returns a clone whose longer side is at most the target size, with every corner and
     * screenshot value scaled by the same percentage. A null mockup gives a fresh default
     * ClsMockup. If an exception occurs after cloning, the clone is returned unscaled or partly
     * scaled.
     */
    public ClsMockup resize_mockup(Activity activity, ClsMockup mockup) {
        ClsMockup resizedmockup = new ClsMockup(this.context);
        try {
            if (mockup != null) {
                resizedmockup = mockup.clone();
                double proportion = 0.0d;
                // The target is the display's larger dimension, as reported by ClsDisplaySize.
                int targetsize = new ClsDisplaySize(activity).get_maxsize();
                // Raises the target to at least 1080, so small displays never shrink a mockup
                // below that size.
                if (targetsize < MOCKUP_MINRESOLUTION) targetsize = MOCKUP_MINRESOLUTION;
                // Ties (square mockups) take the height branch. Neither branch divides unless the
                // side exceeds the target, which is at least 1080, so a zero size cannot cause a
                // division by zero.
                if (mockup.get_height() >= mockup.get_width()) {
                    if (mockup.get_height() > targetsize) {
                        // The proportion is a percentage. For example, height 3000, width 1500 and
                        // target 1440 give 1440*100/3000 = 48.0, so the height becomes 1440 and
                        // the width becomes (int)(1500*48/100) = 720.
                        proportion = ((double) targetsize * 100.0) / (double) mockup.get_height();
                        resizedmockup.set_height(targetsize);
                        resizedmockup.set_width(get_resizevalue(mockup.get_width(), proportion));
                    }
                } else {
                    if (mockup.get_width() > targetsize) {
                        // Mirror of the height case. For example, width 4000 and target 2000 give
                        // a proportion of 50.0, and a height of 2500 becomes 1250.
                        proportion = ((double) targetsize * 100.0) / (double) mockup.get_width();
                        resizedmockup.set_width(targetsize);
                        resizedmockup.set_height(get_resizevalue(mockup.get_height(), proportion));
                    }
                }
                // The proportion stays 0 when the longer side already fits, which selects the copy
                // branch below.
                if (proportion > 0) {
                    // Each coordinate is scaled from the original mockup, not from the clone, so
                    // values are scaled exactly once. For example, a corner at x 1001 with a
                    // proportion of 48.0 becomes 480.
                    resizedmockup.set_lefttopx(get_resizevalue(mockup.get_lefttopx(), proportion));
                    resizedmockup.set_lefttopy(get_resizevalue(mockup.get_lefttopy(), proportion));
                    resizedmockup.set_righttopx(get_resizevalue(mockup.get_righttopx(), proportion));
                    resizedmockup.set_righttopy(get_resizevalue(mockup.get_righttopy(), proportion));
                    resizedmockup.set_leftbottomx(get_resizevalue(mockup.get_leftbottomx(), proportion));
                    resizedmockup.set_leftbottomy(get_resizevalue(mockup.get_leftbottomy(), proportion));
                    resizedmockup.set_rightbottomx(get_resizevalue(mockup.get_rightbottomx(), proportion));
                    resizedmockup.set_rightbottomy(get_resizevalue(mockup.get_rightbottomy(), proportion));
                    resizedmockup.set_screenshotwidth(get_resizevalue(mockup.get_screenshotwidth(), proportion));
                    resizedmockup.set_screenshotheight(get_resizevalue(mockup.get_screenshotheight(), proportion));
                    resizedmockup.set_screenshotcornerx(get_resizevalue(mockup.get_screenshotcornerx(), proportion));
                    resizedmockup.set_screenshotcornery(get_resizevalue(mockup.get_screenshotcornery(), proportion));
                } else {
                    // Copies the original geometry unchanged onto the clone when no scaling is
                    // needed.
                    resizedmockup.set_height(mockup.get_height());
                    resizedmockup.set_width(mockup.get_width());
                    resizedmockup.set_lefttopx(mockup.get_lefttopx());
                    resizedmockup.set_lefttopy(mockup.get_lefttopy());
                    resizedmockup.set_righttopx(mockup.get_righttopx());
                    resizedmockup.set_righttopy(mockup.get_righttopy());
                    resizedmockup.set_leftbottomx(mockup.get_leftbottomx());
                    resizedmockup.set_leftbottomy(mockup.get_leftbottomy());
                    resizedmockup.set_rightbottomx(mockup.get_rightbottomx());
                    resizedmockup.set_rightbottomy(mockup.get_rightbottomy());
                    resizedmockup.set_screenshotwidth(mockup.get_screenshotwidth());
                    resizedmockup.set_screenshotheight(mockup.get_screenshotheight());
                    resizedmockup.set_screenshotcornerx(mockup.get_screenshotcornerx());
                    resizedmockup.set_screenshotcornery(mockup.get_screenshotcornery());
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsMockupUtility", "resize_mockup", e.getMessage(), 0, false, 3);
        }
        return resizedmockup;
    }

    /**
     * Builds an explicit Intent for MockupCard that carries only the id and user. All other mockup
     * keys take the values a fresh ClsMockup returns. If the id is null or empty, or the new
     * mockup counts as deleted, no mockup keys are added at all.
     */
    public Intent set_notificationmockupintent(String id, String user, boolean scrolltocomment, long notificationid) {
        Intent intent = new Intent(this.context, MockupCard.class);
        try {
            ClsMockup mockup = new ClsMockup(this.context);
            mockup.set_id(id);
            mockup.set_user(user);
            // Reuses set_mockupbundle, so the keys match what get_mockupbundle reads on the
            // receiving side.
            Bundle mockupbundle = set_mockupbundle(mockup);
            // Puts refresh as a long 0, which the receiver must read with getLong.
            mockupbundle.putLong("refresh", 0);
            mockupbundle.putBoolean("scrollcomment", scrolltocomment);
            // The content-vars helper writes into the same Bundle, passing null for its first
            // argument.
            new ClsInitializeContentVarsUtility(this.context).set_initializecontentvarsbundle(null, mockupbundle);
            // Put after the helper has run, so this value replaces anything the helper might have
            // stored under the same key.
            mockupbundle.putLong("notificationid", notificationid);
            // Extras are copied onto the Intent only at the end. An exception before this point
            // leaves an Intent that targets MockupCard with no extras.
            intent.putExtras(mockupbundle);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsMockupUtility", "set_notificationmockupintent", e.getMessage(), 0, false, 3);
        }
        return intent;
    }

    /**
     * Same as the overload above, but without a notificationid key.
     */
    public Intent set_notificationmockupintent(String id, String user, boolean scrolltocomment) {
        Intent intent = new Intent(this.context, MockupCard.class);
        try {
            ClsMockup mockup = new ClsMockup(this.context);
            mockup.set_id(id);
            mockup.set_user(user);
            Bundle mockupbundle = set_mockupbundle(mockup);
            mockupbundle.putLong("refresh", 0);
            mockupbundle.putBoolean("scrollcomment", scrolltocomment);
            new ClsInitializeContentVarsUtility(this.context).set_initializecontentvarsbundle(null, mockupbundle);
            intent.putExtras(mockupbundle);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsMockupUtility", "set_notificationmockupintent", e.getMessage(), 0, false, 3);
        }
        return intent;
    }

    /**
     * Maps the stored layout setting to a column count: 0 gives 1, 1 gives 2 and 2 gives 3. Any
     * other value keeps the default of 1. Returns null when an exception occurs, so callers must
     * check before attaching the manager to a RecyclerView.
     */
    public StaggeredGridLayoutManager get_layoutmanager() {
        int span = 1;
        StaggeredGridLayoutManager result = null;
        try {
            ClsSettings settings = new ClsSettings(context);
            // The case labels must be compile-time constants, which the static final ints below
            // are.
            switch (settings.get_mockuplayout()) {
                case MOCKUP_MINLAYOUT:
                    span = 1;
                    break;
                case MOCKUP_MAXLAYOUT:
                    span = 3;
                    break;
                case 1:
                    span = 2;
                    break;
            }
            // Always uses vertical orientation; only the span count varies.
            result = new StaggeredGridLayoutManager(span, StaggeredGridLayoutManager.VERTICAL);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsMockupUtility", "get_layoutmanager", e.getMessage(), 0, false, 3);
        }
        return result;
    }

    /**
     * Scales a value by a percentage and truncates toward zero. For example, 1001 at 48.0 gives
     * 480.48, which becomes 480. Negative inputs also round toward zero.
     */
    private int get_resizevalue(int dimension, double proportion) {
        return ((int) (((double) dimension * proportion) / 100.0));
    }

    // CONST
    public static final int MOCKUP_MINLAYOUT = 0;
    /**
     * Together with the literal 1 in get_layoutmanager, these cover the three layout settings the
     * switch knows.
     */
    public static final int MOCKUP_MAXLAYOUT = 2;
    /**
     * Lower bound for the resize target in resize_mockup.
     */
    private static final int MOCKUP_MINRESOLUTION = 1080;
}

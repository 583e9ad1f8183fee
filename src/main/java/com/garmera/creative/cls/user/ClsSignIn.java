/*
 * Keeps the signed-in user's profile on the device, signs the user in with Google or Facebook, and
 * keeps that profile in step with a server. Id and email go through ClsBaseSignIn; every other
 * field lives in a shared-preferences file. A sign-in starts at signin_google or signin_facebook,
 * returns through result_signin, and ends in initialize_signingoogle or initialize_signinfacebook,
 * which store the account fields. Then a worker posts the profile to the server, and on success a
 * second worker fetches the full profile back and stores it. Both workers report to main-looper
 * handlers that call signincallback. Register the callbacks before starting a sign-in, and call
 * destroy when the owner goes away.
 */
package com.garmera.creative.cls.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.notification.ClsMessageServiceUtility;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.server.ClsHttpUtility;
import com.garmera.creative.cls.thread.ClsThreadUtility;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most methods catch their own exceptions and log them through ClsError. Callers therefore get
 * fallback values, such as "", the normal authorization level or 0, instead of an exception, and
 * must check is_signedin or the callbacks to learn whether anything worked.
 */
public class ClsSignIn {

    /**
     * Used for resource lookups, the preferences file, Google and messaging calls, and error
     * logging.
     */
    private final Context context;
    /**
     * Preferences file named by a string resource. It holds every profile field except id and
     * email, which basesignin keeps.
     */
    private ClsSharedPreferences sharedpreferences;
    private ClsHttpUtility httputility;
    /**
     * Created anew by each signin_facebook call. result_signin forwards Facebook activity results
     * to it, and while it is still null a Facebook result is reported as an error.
     */
    private CallbackManager facebookcallbackmanager = null;
    /**
     * Set only when initialize_sessionfacebook finds no current profile. It stops itself after its
     * first profile change, and destroy also stops it.
     */
    private ProfileTracker facebookprofiletracker = null;
    /**
     * Carries the email from the asynchronous Graph response, or from the stored email during
     * silent_signin, into initialize_signinfacebook, which runs later and reads it from here.
     */
    private String facebookemail = null;

    /**
     * One pair of outcomes, shared by sign-in, which reports through signincallback, and sign-out,
     * which reports through signoutcallback.
     */
    public interface Callback {
        void success();
        void error();
    }
    /**
     * Both stay null until the add_ methods set them, and every report checks for null first, so
     * outcomes with no listener are dropped silently.
     */
    private Callback signincallback = null;
    private Callback signoutcallback = null;

    /**
     * Passed as both width and height when asking Facebook for the profile picture URI.
     */
    private static final int PICTURE_RESIZE = 512;

    /**
     * Owns the id and email values; the rest of the profile goes straight to sharedpreferences.
     */
    private ClsBaseSignIn basesignin;

    /**
     * If any step here throws, the fields after it stay null. Each later accessor then fails
     * inside its own try and returns its fallback value. For example, a null basesignin makes
     * get_id return "", so is_signedin is false.
     */
    public ClsSignIn(Context current_context) {

        context = current_context;

        try {

            sharedpreferences = new ClsSharedPreferences(context, context.getResources().getString(R.string.sharedpreferences_signin_file));

            basesignin = new ClsBaseSignIn(context);
            httputility = new ClsHttpUtility(context);
            // Neither worker exists yet. insertupdate_user and update_userlocal create them.
            threadinsertupdateuser = null;
            threadupdateuserlocal = null;

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "ClsSignIn", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Stops both server workers through ClsThreadUtility, each with its own handler, and then
     * stops any pending Facebook profile tracker. A Facebook sign-in that is still waiting for a
     * profile gets no further event afterwards.
     */
    public void destroy() {

        try {

            ClsThreadUtility.interrupt(context, threadinsertupdateuser, this.handler_insertupdateuser, null);
            ClsThreadUtility.interrupt(context, threadupdateuserlocal, this.handler_updateuserlocal, null);

            stop_facebookprofiletracker();

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "destroy", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * The error listener runs before the reset, so it still sees the old profile. Failures in the
     * sign-in steps pass true and clear everything. Failures in the server sync pass false and
     * keep the locally stored profile.
     */
    private void send_signincallbackerror(boolean reset) {

        try {
            if (signincallback != null) {
                signincallback.error();
            }

            if (reset) {
                reset();
            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "send_signincallbackerror", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Returns the stored profile to its signed-out defaults: empty strings, normal authorization,
     * not banned, creativephoto "photo", and both timestamps at 0. The empty service makes both
     * is_google and is_facebook false.
     */
    private void reset() {

        try {

            // The topic name is the current id, so the unsubscribe has to happen while the id is
            // still stored. Once set_id("") has run, the id is gone and is_signedin is false.
            if (is_signedin()) {
                ClsMessageServiceUtility.unsubscribe_topic(context, get_id());
            }

            set_id("");
            set_displayname("");
            set_familyname("");
            set_givenname("");
            set_email("");
            set_photo("");
            set_country("");
            set_bio("");
            set_playstore("");
            set_instagram("");
            set_twitter("");
            set_facebook("");
            set_web("");
            set_youtube("");
            set_tiktok("");
            set_telegram("");
            set_authorization(context.getResources().getInteger(R.integer.userauthorization_normal));
            set_banned(context.getResources().getInteger(R.integer.user_notbanned));
            set_creativename("");
            // Unlike the other text fields, this one resets to the literal "photo" rather than to
            // "".
            set_creativephoto("photo");
            set_creativenickname("");
            set_service("");
            set_lastsigninrefresh(0);
            set_lastupdaterefresh(0);

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "reset", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Returns "" if basesignin throws, so a failure reads the same as being signed out.
     */
    public String get_id() {

        String id = "";

        try {
            id = basesignin.get_id();
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_id", e.getMessage(), 0, false, 3);
        }

        return id;

    }

    public void set_id(String id) {

        try {
            basesignin.set_id(id);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_id", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Same result as is_signedin, under a second name.
     */
    public boolean get_signedin() {
        return is_signedin();
    }

    /**
     * Signed in means basesignin returns a non-null, non-empty id. No server state is checked.
     */
    public boolean is_signedin() {
        return (get_id() != null && get_id().isEmpty() == false);
    }

    /**
     * Each text getter reads the preferences value under a key taken from string resources. It
     * returns "" only when the read throws; otherwise it passes on whatever get_value gives.
     */
    public String get_displayname() {

        String displayname = "";

        try {
            displayname = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_signindisplayname_key));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_displayname", e.getMessage(), 0, false, 3);
        }

        return displayname;

    }

    /**
     * Each text setter ignores null, so the previous value stays. Passing "" is how a field is
     * cleared.
     */
    public void set_displayname(String displayname) {

        try {
            if (displayname != null) {
                sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_signindisplayname_key), displayname);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_displayname", e.getMessage(), 0, false, 3);
        }

    }

    public String get_familyname() {

        String familyname = "";

        try {
            familyname = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_signinfamilyname_key));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_familyname", e.getMessage(), 0, false, 3);
        }

        return familyname;

    }

    public void set_familyname(String familyname) {

        try {
            if (familyname != null) {
                sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_signinfamilyname_key), familyname);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_familyname", e.getMessage(), 0, false, 3);
        }

    }

    public String get_givenname() {

        String givenname = "";

        try {
            givenname = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_signingivenname_key));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_givenname", e.getMessage(), 0, false, 3);
        }

        return givenname;

    }

    public void set_givenname(String givenname) {

        try {
            if (givenname != null) {
                sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_signingivenname_key), givenname);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_givenname", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Email comes from basesignin, not from the preferences file.
     */
    public String get_email() {

        String email = "";

        try {
            email = basesignin.get_email();
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_email", e.getMessage(), 0, false, 3);
        }

        return email;

    }

    /**
     * Unlike the preferences setters, this one has no null check; the value goes to basesignin as
     * given.
     */
    public void set_email(String email) {

        try {
            basesignin.set_email(email);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_email", e.getMessage(), 0, false, 3);
        }

    }

    public String get_photo() {

        String photo = "";

        try {
            photo = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_signinphoto_key));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_photo", e.getMessage(), 0, false, 3);
        }

        return photo;

    }

    public void set_photo(String photo) {

        try {
            if (photo != null) {
                sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_signinphoto_key), photo);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_photo", e.getMessage(), 0, false, 3);
        }

    }

    public String get_country() {

        String country = "";

        try {
            country = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_signincountry_key));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_country", e.getMessage(), 0, false, 3);
        }

        return country;

    }

    public void set_country(String country) {

        try {
            if (country != null) {
                sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_signincountry_key), country);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_country", e.getMessage(), 0, false, 3);
        }

    }

    public String get_bio() {

        String bio = "";

        try {
            bio = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_signinbio_key));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_bio", e.getMessage(), 0, false, 3);
        }

        return bio;

    }

    public void set_bio(String bio) {

        try {
            if (bio != null) {
                sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_signinbio_key), bio);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_bio", e.getMessage(), 0, false, 3);
        }

    }

    public String get_playstore() {

        String playstore = "";

        try {
            playstore = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_signinplaystore_key));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_playstore", e.getMessage(), 0, false, 3);
        }

        return playstore;

    }

    public void set_playstore(String playstore) {

        try {
            if (playstore != null) {
                sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_signinplaystore_key), playstore);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_playstore", e.getMessage(), 0, false, 3);
        }

    }

    public String get_instagram() {

        String instagram = "";

        try {
            instagram = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_signininstagram_key));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_instagram", e.getMessage(), 0, false, 3);
        }

        return instagram;

    }

    public void set_instagram(String instagram) {

        try {
            if (instagram != null) {
                sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_signininstagram_key), instagram);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_instagram", e.getMessage(), 0, false, 3);
        }

    }

    public String get_twitter() {

        String twitter = "";

        try {
            twitter = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_signintwitter_key));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_twitter", e.getMessage(), 0, false, 3);
        }

        return twitter;

    }

    public void set_twitter(String twitter) {

        try {
            if (twitter != null) {
                sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_signintwitter_key), twitter);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_twitter", e.getMessage(), 0, false, 3);
        }

    }

    public String get_facebook() {

        String facebook = "";

        try {
            facebook = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_signinfacebook_key));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_facebook", e.getMessage(), 0, false, 3);
        }

        return facebook;

    }

    public void set_facebook(String facebook) {

        try {
            if (facebook != null) {
                sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_signinfacebook_key), facebook);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_facebook", e.getMessage(), 0, false, 3);
        }

    }

    public String get_web() {

        String web = "";

        try {
            web = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_signinweb_key));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_web", e.getMessage(), 0, false, 3);
        }

        return web;

    }

    public void set_web(String web) {

        try {
            if (web  != null) {
                sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_signinweb_key), web );
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_web", e.getMessage(), 0, false, 3);
        }

    }

    public String get_youtube() {

        String youtube = "";

        try {
            youtube = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_signinyoutube_key));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_youtube", e.getMessage(), 0, false, 3);
        }

        return youtube;

    }

    public void set_youtube(String youtube) {

        try {
            if (youtube  != null) {
                sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_signinyoutube_key), youtube );
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_youtube", e.getMessage(), 0, false, 3);
        }

    }

    public String get_tiktok() {

        String tiktok = "";

        try {
            tiktok = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_signintiktok_key));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_tiktok", e.getMessage(), 0, false, 3);
        }

        return tiktok;

    }

    public void set_tiktok(String tiktok) {

        try {
            if (tiktok  != null) {
                sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_signintiktok_key), tiktok );
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_tiktok", e.getMessage(), 0, false, 3);
        }

    }

    public String get_telegram() {

        String telegram = "";

        try {
            telegram = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_signintelegram_key));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_telegram", e.getMessage(), 0, false, 3);
        }

        return telegram;

    }

    public void set_telegram(String telegram) {

        try {
            if (telegram  != null) {
                sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_signintelegram_key), telegram );
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_telegram", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Parses the stored decimal string, so "5" gives 5. A missing or empty value gives the
     * normal-level resource. A non-numeric value throws NumberFormatException, which is caught and
     * logged, and the normal level is returned.
     */
    public int get_authorization() {

        int authorization = context.getResources().getInteger(R.integer.userauthorization_normal);

        try {
            String authorization_string = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_signinauthorization_key));
            if (authorization_string != null && authorization_string.isEmpty() == false) {
                authorization = Integer.parseInt(authorization_string);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_authorization", e.getMessage(), 0, false, 3);
        }

        return authorization;

    }

    /**
     * Stored as decimal text, so 3 becomes "3", which get_authorization parses back.
     */
    public void set_authorization(int user_authorization) {

        try {
            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_signinauthorization_key), String.valueOf(user_authorization));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_authorization", e.getMessage(), 0, false, 3);
        }

    }

    public boolean is_normal() {
        return get_authorization() == context.getResources().getInteger(R.integer.userauthorization_normal);
    }

    /**
     * True for any level above the normal value. That includes moderator and admin whenever those
     * resources hold larger numbers.
     */
    public boolean is_vip() {
        return get_authorization() > context.getResources().getInteger(R.integer.userauthorization_normal);
    }

    public boolean is_moderator() {
        return get_authorization() == context.getResources().getInteger(R.integer.userauthorization_moderator);
    }

    public boolean is_admin() {
        return get_authorization() == context.getResources().getInteger(R.integer.userauthorization_admin);
    }

    /**
     * Same parsing as get_authorization: a missing, empty or unparsable value falls back to the
     * not-banned resource value.
     */
    public int get_banned() {

        int banned = context.getResources().getInteger(R.integer.user_notbanned);

        try {
            String banned_string = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_signinbanned_key));
            if (banned_string != null && banned_string.isEmpty() == false) {
                banned = Integer.parseInt(banned_string);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_banned", e.getMessage(), 0, false, 3);
        }

        return banned;

    }

    public void set_banned(int banned) {

        try {
            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_signinbanned_key), String.valueOf(banned));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_banned", e.getMessage(), 0, false, 3);
        }

    }

    public String get_creativename() {

        String creativename = "";

        try {
            creativename = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_signincreativename_key));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_creativename", e.getMessage(), 0, false, 3);
        }

        return creativename;

    }

    public void set_creativename(String creativename) {

        try {
            if (creativename != null) {
                sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_signincreativename_key), creativename);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_creativename", e.getMessage(), 0, false, 3);
        }

    }

    public String get_creativenickname() {

        String creativenickname = "";

        try {
            creativenickname = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_signincreativenickname_key));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_creativenickname", e.getMessage(), 0, false, 3);
        }

        return creativenickname;

    }

    public void set_creativenickname(String creativenickname) {

        try {
            if (creativenickname != null) {
                sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_signincreativenickname_key), creativenickname);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_creativenickname", e.getMessage(), 0, false, 3);
        }

    }

    public String get_creativephoto() {

        String creativephoto = "";

        try {
            creativephoto = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_signincreativephoto_key));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_creativephoto", e.getMessage(), 0, false, 3);
        }

        return creativephoto;

    }

    public void set_creativephoto(String creativephoto) {

        try {
            if (creativephoto != null) {
                sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_signincreativephoto_key), creativephoto);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_creativephoto", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Only the two sign-in initializers and reset write this value; is_google and is_facebook read
     * it.
     */
    private String get_service() {

        String service = "";

        try {
            service = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_signinservice_key));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_service", e.getMessage(), 0, false, 3);
        }

        return service;

    }

    private void set_service(String service) {

        try {
            if (service != null) {
                sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_signinservice_key), service);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_service", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Compares the stored service with the Google service resource string. After reset the service
     * is "", so this returns false.
     */
    public boolean is_google() {
        return get_service().equals(context.getResources().getString(R.string.signinservice_google));
    }

    public boolean is_facebook() {
        return get_service().equals(context.getResources().getString(R.string.signinservice_facebook));
    }

    /**
     * Milliseconds since the epoch, stored at each successful local sign-in. It reads as 0 when
     * missing, empty or unparsable.
     */
    public long get_lastsigninrefresh() {

        long lastsigninrefresh = 0;

        try {
            String lastsigninrefresh_string = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_signinlastsigninrefresh_key));
            if (lastsigninrefresh_string != null && lastsigninrefresh_string.isEmpty() == false) {
                lastsigninrefresh = Long.parseLong(lastsigninrefresh_string);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_lastsigninrefresh", e.getMessage(), 0, false, 3);
        }

        return lastsigninrefresh;

    }

    public void set_lastsigninrefresh(long lastsigninrefresh) {

        try {
            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_signinlastsigninrefresh_key), String.valueOf(lastsigninrefresh));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_lastsigninrefresh", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Stamped by handler_updateuserlocal when the server profile was fetched and stored; reset
     * sets it back to 0.
     */
    public long get_lastupdaterefresh() {

        long lastupdaterefresh = 0;

        try {
            String lastupdaterefresh_string = sharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_signinlastupdaterefresh_key));
            if (lastupdaterefresh_string != null && lastupdaterefresh_string.isEmpty() == false) {
                lastupdaterefresh = Long.parseLong(lastupdaterefresh_string);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "get_lastupdaterefresh", e.getMessage(), 0, false, 3);
        }

        return lastupdaterefresh;

    }

    public void set_lastupdaterefresh(long lastupdaterefresh) {

        try {
            sharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_signinlastupdaterefresh_key), String.valueOf(lastupdaterefresh));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "set_lastupdaterefresh", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Only starts the Google account picker, asking for the email scope. The result arrives in the
     * calling activity under the Google request code, and the activity must pass it to
     * result_signin. A failure before launch reports an error and resets.
     */
    public void signin_google(Activity activity) {

        try {

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail().build();

            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, context.getResources().getInteger(R.integer.requestcode_googlesignin));

        } catch (Exception e) {
            send_signincallbackerror(true);
            new ClsError().add_error(context, "ClsSignIn", "signin_google", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Stores a Google account and starts the server sync. If a different id is stored, reset runs
     * first: it unsubscribes the old topic and clears the old fields, so the new account inherits
     * nothing. The same account keeps its stored extras, such as country or bio, until
     * update_userlocal replaces them. A null account is reported as an error with a reset.
     */
    private void initialize_signingoogle(GoogleSignInAccount googlesigninaccount) {

        try {

            if (googlesigninaccount != null) {

                if (is_signedin()) {
                    if (get_id().equals(googlesigninaccount.getId()) == false) {
                        reset();
                    }
                }

                String displayname = "";
                String familyname = "";
                String givenname = "";
                String email = "";
                String photo = "";

                // Each account field counts as present only if it is non-null, non-empty and not
                // the text "null"; otherwise "" is stored.
                if (googlesigninaccount.getDisplayName() != null && googlesigninaccount.getDisplayName().equals("null") == false
                        && googlesigninaccount.getDisplayName().isEmpty() == false) {
                    displayname = googlesigninaccount.getDisplayName();
                }
                if (googlesigninaccount.getFamilyName() != null && googlesigninaccount.getFamilyName().equals("null") == false
                        && googlesigninaccount.getFamilyName().isEmpty() == false) {
                    familyname = googlesigninaccount.getFamilyName();
                }
                if (googlesigninaccount.getGivenName() != null && googlesigninaccount.getGivenName().equals("null") == false
                        && googlesigninaccount.getGivenName().isEmpty() == false) {
                    givenname = googlesigninaccount.getGivenName();
                }
                if (googlesigninaccount.getEmail() != null && googlesigninaccount.getEmail().equals("null") == false
                        && googlesigninaccount.getEmail().isEmpty() == false) {
                    email = googlesigninaccount.getEmail();
                }
                if (googlesigninaccount.getPhotoUrl() != null && googlesigninaccount.getPhotoUrl().toString().equals("null") == false
                        && googlesigninaccount.getPhotoUrl().toString().isEmpty() == false) {
                    photo = googlesigninaccount.getPhotoUrl().toString();
                }

                // Google ids are stored as returned, while Facebook ids get a service prefix, so
                // the two services can never produce the same stored id.
                set_id(googlesigninaccount.getId());
                // The email goes right after the id: a new email starts a new session, which
                // changes the key of the stored values, so fields stored before it read back "".
                set_email(email);
                set_displayname(displayname);
                set_familyname(familyname);
                set_givenname(givenname);
                set_photo(photo);
                set_service(context.getResources().getString(R.string.signinservice_google));
                // Set last, once every field is stored, so the timestamp marks a completed local
                // sign-in.
                set_lastsigninrefresh(System.currentTimeMillis());

                // From here on, outcomes arrive asynchronously through the handlers. This method
                // returns before the server answers.
                insertupdate_user();

            } else {
                send_signincallbackerror(true);
            }

        } catch (Exception e) {
            send_signincallbackerror(true);
            new ClsError().add_error(context, "ClsSignIn", "initialize_signingoogle", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Sets up a Facebook login on the given button and launches it with performClick. On success
     * it makes an asynchronous Graph /me request for the email, then continues in
     * initialize_sessionfacebook. Cancel and error end in the error path with a reset. The
     * activity result still has to reach result_signin so the callback manager can dispatch it.
     */
    public void signin_facebook(LoginButton loginbutton, final Activity activity) {

        try {

            facebookcallbackmanager = CallbackManager.Factory.create();
            // Clears any email left from an earlier attempt, so a failed Graph request cannot
            // reuse it.
            facebookemail = "";

            loginbutton.setPermissions(Arrays.asList("public_profile", "email" ));
            loginbutton.registerCallback(facebookcallbackmanager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {

                    try {

                        // The lambda runs when the Graph response arrives, after onSuccess has
                        // already returned.
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                                (graphobject, graphresponse) -> {

                                    try {

                                        facebookemail = "";
                                        // org.json's getString throws when the key is missing, so
                                        // a response without an email field ends in the catch,
                                        // which reports an error and resets. A present but empty
                                        // value, or the text "null", leaves the email as "".
                                        if (graphobject != null && graphobject.getString("email").equals("null") == false
                                                && graphobject.getString("email").isEmpty() == false) {
                                            facebookemail = graphobject.getString("email");
                                        }

                                        initialize_sessionfacebook(activity);

                                    } catch (Exception cbme) {
                                        send_signincallbackerror(true);
                                        new ClsError().add_error(context, "ClsSignIn", "onSuccess", cbme.getMessage(), 0, false, 3);
                                    }

                                });

                        Bundle parameters = new Bundle();
                        // Asks only for the email field, the single value this callback reads.
                        parameters.putString("fields", "email");
                        request.setParameters(parameters);
                        request.executeAsync();

                    } catch (Exception rolme) {
                        send_signincallbackerror(true);
                        new ClsError().add_error(context, "ClsSignIn", "onSuccess", rolme.getMessage(), 0, false, 3);
                    }

                }

                @Override
                public void onCancel() {
                    try {
                        send_signincallbackerror(true);
                    } catch (Exception ce) {
                        send_signincallbackerror(true);
                        new ClsError().add_error(context, "ClsSignIn", "onCancel", ce.getMessage(), 0, false, 3);
                    }
                }

                @Override
                public void onError(FacebookException fbe) {
                    try {
                        send_signincallbackerror(true);
                    } catch (Exception e) {
                        send_signincallbackerror(true);
                        new ClsError().add_error(context, "ClsSignIn", "onError", e.getMessage(), 0, false, 3);
                    }
                }

            });

            // Starts the login flow as if the user had tapped the button, so the callback
            // registered above is in place before any result can arrive.
            loginbutton.performClick();

        } catch (Exception e) {
            send_signincallbackerror(true);
            new ClsError().add_error(context, "ClsSignIn", "signin_facebook", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Gets the Facebook profile, either right away or on its first change. The Facebook SDK's
     * ProfileTracker starts tracking when constructed, so the tracker created here is live
     * immediately. It handles one change and then stops. A null new profile goes to
     * initialize_signinfacebook, which reports an error.
     */
    private void initialize_sessionfacebook(Activity activity) {

        try {

            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
            Profile profile = Profile.getCurrentProfile();
            if(profile != null) {
                initialize_signinfacebook(profile);
            }else {
                facebookprofiletracker = new ProfileTracker() {
                    @Override
                    protected void onCurrentProfileChanged(Profile profile_old, Profile profile_new) {
                        try {
                            initialize_signinfacebook(profile_new);
                            stopTracking();
                        } catch (Exception cbe) {
                            stopTracking();
                            send_signincallbackerror(true);
                            new ClsError().add_error(context, "ClsSignIn", "onCurrentProfileChanged", cbe.getMessage(), 0, false, 3);
                        }
                    }
                };
            }

        } catch (Exception e) {
            send_signincallbackerror(true);
            new ClsError().add_error(context, "ClsSignIn", "initialize_sessionfacebook", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Stores a Facebook profile and starts the server sync. The stored id is the Facebook service
     * resource string followed directly by the profile id. A stored id that differs triggers reset
     * first, as in the Google path. The email comes from facebookemail, not from the profile.
     */
    private void initialize_signinfacebook(Profile facebookprofile) {

        try {
            if (facebookprofile != null) {

                // Facebook ids are stored prefixed with the service name
                String id = context.getResources().getString(R.string.signinservice_facebook) + facebookprofile.getId();

                if (is_signedin()) {
                    if (get_id().equals(id) == false) {
                        reset();
                    }
                }

                String firstname = "";
                String middlename = "";
                String lastname = "";
                String photo = "";

                if (facebookprofile.getFirstName() != null && facebookprofile.getFirstName().equals("null") == false
                        && facebookprofile.getFirstName().isEmpty() == false) {
                    firstname = facebookprofile.getFirstName();
                }
                if (facebookprofile.getMiddleName() != null && facebookprofile.getMiddleName().equals("null") == false
                        && facebookprofile.getMiddleName().isEmpty() == false) {
                    middlename = facebookprofile.getMiddleName();
                }
                if (facebookprofile.getLastName() != null && facebookprofile.getLastName().equals("null") == false
                        && facebookprofile.getLastName().isEmpty() == false) {
                    lastname = facebookprofile.getLastName();
                }
                // The picture URI is requested at PICTURE_RESIZE by PICTURE_RESIZE, and it is
                // checked only against "null" and "", not against a null result.
                if (facebookprofile.getProfilePictureUri(PICTURE_RESIZE, PICTURE_RESIZE).toString().equals("null") == false
                        && facebookprofile.getProfilePictureUri(PICTURE_RESIZE, PICTURE_RESIZE).toString().isEmpty() == false) {
                    photo = facebookprofile.getProfilePictureUri(PICTURE_RESIZE, PICTURE_RESIZE).toString();
                }

                // Joins the non-empty name parts with single spaces. For example, first F, middle
                // empty and last L give "F L". Only a middle M gives "M". All parts empty leaves
                // "".
                String displayname = "";

                if (firstname.isEmpty() == false) {
                    displayname = firstname;
                    if (middlename.isEmpty() == false) {
                        displayname = displayname + " " + middlename;
                    }
                    if (lastname.isEmpty() == false) {
                        displayname = displayname + " " + lastname;
                    }
                } else if (middlename.isEmpty() == false) {
                    displayname = middlename;
                    if (lastname.isEmpty() == false) {
                        displayname = displayname + " " + lastname;
                    }
                } else if (lastname.isEmpty() == false) {
                    displayname = lastname;
                }

                set_id(id);
                set_email(facebookemail);
                set_displayname(displayname);
                // Only the joined display name is built here, so the separate family and given
                // names are stored empty.
                set_familyname("");
                set_givenname("");
                set_photo(photo);
                set_service(context.getResources().getString(R.string.signinservice_facebook));
                set_lastsigninrefresh(System.currentTimeMillis());

                insertupdate_user();

            } else {
                send_signincallbackerror(true);
            }
        } catch (Exception e) {
            send_signincallbackerror(true);
            new ClsError().add_error(context, "ClsSignIn", "initialize_signinfacebook", e.getMessage(), 0, false, 3);
        }

    }

    private void stop_facebookprofiletracker() {

        try {
            if (facebookprofiletracker != null) {
                facebookprofiletracker.stopTracking();
            }
        }catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "stop_facebookprofiletracker", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Routes an activity result to the right service. The Google branch tests requestCode. The
     * Facebook branch tests the separate facebookrequestcode argument and forwards the original
     * three values to the callback manager. Anything else is an error with a reset.
     * getResult(ApiException.class) throws when Google sign-in failed or was cancelled, and the
     * catch reports that as an error and resets.
     */
    public void result_signin(int requestCode, int resultCode, Intent data, int facebookrequestcode) {

        try {

            if (requestCode == context.getResources().getInteger(R.integer.requestcode_googlesignin)) {

                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                initialize_signingoogle(task.getResult(ApiException.class));

            } else if (facebookrequestcode == context.getResources().getInteger(R.integer.requestcode_facebooksignin)) {
                if (facebookcallbackmanager != null) {
                    facebookcallbackmanager.onActivityResult(requestCode, resultCode, data);
                } else {
                    send_signincallbackerror(true);
                }
            } else {
                send_signincallbackerror(true);
            }

        } catch (Exception e) {
            send_signincallbackerror(true);
            new ClsError().add_error(context, "ClsSignIn", "result_signin", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Restores a stored session without showing a login screen, and works only when an id is
     * already stored. Otherwise, or when the stored service is neither Google nor Facebook, it
     * reports an error and resets. Success still goes through the full store, insert and fetch
     * sequence, so the callback fires only after the server round trips.
     */
    public void silent_signin(Activity activity) {

        try {

            if (is_signedin()) {

                if (is_google()) {

                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
                    GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context, gso);

                    // If Google still holds a last signed-in account, it is used directly;
                    // otherwise the client tries a silent sign-in.
                    GoogleSignInAccount googlesigninaccount = GoogleSignIn.getLastSignedInAccount(context);
                    if (googlesigninaccount == null) {

                        mGoogleSignInClient.silentSignIn().addOnCompleteListener(
                                task -> {
                                    try {
                                        // On a failed task getResult throws, so this lambda's
                                        // catch reports the error and resets. The cancel and
                                        // failure listeners below only reset and report nothing
                                        // themselves.
                                        initialize_signingoogle(task.getResult());
                                    } catch (Exception oce) {
                                        send_signincallbackerror(true);
                                        new ClsError().add_error(context, "ClsSignIn", "onComplete", oce.getMessage(), 0, false, 3);
                                    }

                                });
                        mGoogleSignInClient.silentSignIn().addOnCanceledListener(
                                () -> {
                                    try {
                                        reset();
                                    } catch (Exception ce) {
                                        send_signincallbackerror(true);
                                        new ClsError().add_error(context, "ClsSignIn", "onCanceled", ce.getMessage(), 0, false, 3);
                                    }
                                });
                        mGoogleSignInClient.silentSignIn().addOnFailureListener(
                                e -> {
                                    try {
                                        reset();
                                    } catch (Exception fe) {
                                        send_signincallbackerror(true);
                                        new ClsError().add_error(context, "ClsSignIn", "onFailure", fe.getMessage(), 0, false, 3);
                                    }
                                });

                    } else {
                        initialize_signingoogle(googlesigninaccount);
                    }

                } else if (is_facebook()) {
                    // The Graph email request is not repeated on a silent sign-in, so the stored
                    // email is carried over through facebookemail.
                    facebookemail = get_email();
                    initialize_sessionfacebook(activity);
                } else {
                    send_signincallbackerror(true);
                }
            } else {
                send_signincallbackerror(true);
            }

        } catch (Exception e) {
            send_signincallbackerror(true);
            new ClsError().add_error(context, "ClsSignIn", "silent_signin", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Replaced on each insertupdate_user call, after the previous thread has been passed to
     * ClsThreadUtility.interrupt.
     */
    private Thread threadinsertupdateuser = null;

    /**
     * Runs on the main looper, so the chained update_userlocal call and any error callback happen
     * on the UI thread. Action 0 means the server accepted the profile. Action 1 reports an error
     * without a reset, so the local profile survives a server failure.
     */
    private final Handler handler_insertupdateuser = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {

            try {
                int action = msg.getData().getInt("action");

                switch (action) {
                    case 0:
                        update_userlocal();
                        break;
                    case 1:
                        send_signincallbackerror(false);
                        new ClsError().add_error(context, "ClsSignIn", "handler_insertupdateuser", context.getResources().getString(R.string.handler_error), 1, false, 3);
                        break;
                }
            } catch (Exception hue) {
                send_signincallbackerror(false);
                new ClsError().add_error(context, "ClsSignIn", "handler_insertupdateuser", hue.getMessage(), 1, false, 3);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Tries the server request at most twice, sleeping serverurl_sleep milliseconds between
     * attempts. Any exception, including an interrupt during the sleep, is sent to the handler as
     * action 1.
     */
    private final Runnable runnable_insertupdateuser = new Runnable() {
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                if (run_insertupdateuser()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(context.getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_insertupdateuser()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                handler_insertupdateuser.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_insertupdateuser.sendMessage(message);
                new ClsError().add_error(context, "ClsSignIn", "runnable_insertupdateuser", e.getMessage(), 1, false, 3);
            }

        }
    };

    /**
     * Subscribes the messaging topic named by the new id before posting, so the subscription
     * exists even if the server post fails. Any earlier worker is passed to
     * ClsThreadUtility.interrupt before the new one starts.
     */
    private void insertupdate_user() {

        try {

            ClsMessageServiceUtility.subscribe_topic(context, get_id());

            ClsThreadUtility.interrupt(context, threadinsertupdateuser, this.handler_insertupdateuser, null);
            threadinsertupdateuser = new Thread(runnable_insertupdateuser);
            threadinsertupdateuser.start();
        } catch (Exception e) {
            send_signincallbackerror(false);
            new ClsError().add_error(context, "ClsSignIn", "insertupdate_user", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Reads the four fields back from storage, so it must run after the sign-in initializer has
     * stored them. The call counts as a success only when the response is non-empty and
     * response_success accepts it. Exceptions are logged and return false.
     */
    private boolean run_insertupdateuser() {

        try {

            ClsInitializeContentVars initializecontentvars = new ClsInitializeContentVars(context);

            initializecontentvars.add_httpbody(new ClsHttpBody(context.getResources().getString(R.string.httpbody_request), "user/insertupdate_user"));
            initializecontentvars.add_httpbody(new ClsHttpBody("displayname", get_displayname()));
            initializecontentvars.add_httpbody(new ClsHttpBody("familyname", get_familyname()));
            initializecontentvars.add_httpbody(new ClsHttpBody("givenname", get_givenname()));
            initializecontentvars.add_httpbody(new ClsHttpBody("photo", get_photo()));

            String result = httputility.execute_request(initializecontentvars.get_httpbody(), true);

            if (result != null && result.isEmpty() == false) {
                if (httputility.response_success(result)) {
                    return true;
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "run_insertupdateuser", e.getMessage(), 1, false, 3);
        }

        return false;

    }

    /**
     * Same lifecycle as threadinsertupdateuser: replaced on each update_userlocal call after the
     * old thread is interrupted.
     */
    private Thread threadupdateuserlocal = null;

    /**
     * The only place sign-in success is reported. The timestamp is stored before the listener
     * runs, so the listener sees the fresh value. Action 1 keeps the stored profile and reports an
     * error.
     */
    private final Handler handler_updateuserlocal = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {

            try {
                int action = msg.getData().getInt("action");

                switch (action) {
                    case 0:
                        set_lastupdaterefresh(System.currentTimeMillis());
                        if (signincallback != null) {
                            signincallback.success();
                        }
                        break;
                    case 1:
                        send_signincallbackerror(false);
                        new ClsError().add_error(context, "ClsSignIn", "handler_updateuserlocal", context.getResources().getString(R.string.handler_error), 1, false, 3);
                        break;
                }
            } catch (Exception hue) {
                send_signincallbackerror(false);
                new ClsError().add_error(context, "ClsSignIn", "handler_updateuserlocal", hue.getMessage(), 1, false, 3);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Same two-attempt pattern as runnable_insertupdateuser, using the same sleep between
     * attempts.
     */
    private final Runnable runnable_updateuserlocal = new Runnable() {
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                if (run_updateuserlocal()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(context.getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_updateuserlocal()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                handler_updateuserlocal.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_updateuserlocal.sendMessage(message);
                new ClsError().add_error(context, "ClsSignIn", "runnable_updateuserlocal", e.getMessage(), 1, false, 3);
            }

        }
    };

    /**
     * Public so an owner can refresh the stored profile from the server without signing in again.
     * Its outcome also goes to signincallback.
     */
    public void update_userlocal() {

        try {
            ClsThreadUtility.interrupt(context, threadupdateuserlocal, this.handler_updateuserlocal, null);
            threadupdateuserlocal = new Thread(runnable_updateuserlocal);
            threadupdateuserlocal.start();
        } catch (Exception e) {
            send_signincallbackerror(false);
            new ClsError().add_error(context, "ClsSignIn", "update_userlocal", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Needs a stored id and sends it with an empty creativenickname. The response must be a JSON
     * array, and only element 0 is read. An empty array, a missing key or a non-array body throws,
     * which is logged and returns false. Fields are written as they are read, so a failure partway
     * through leaves the earlier fields updated.
     */
    private boolean run_updateuserlocal() {

        try {
            if (get_id() != null && get_id().isEmpty() == false) {

                ClsInitializeContentVars initializecontentvars = new ClsInitializeContentVars(context);

                initializecontentvars.add_httpbody(new ClsHttpBody(context.getResources().getString(R.string.httpbody_request), "user/get_user"));
                initializecontentvars.add_httpbody(new ClsHttpBody("id", get_id()));
                initializecontentvars.add_httpbody(new ClsHttpBody("creativenickname", ""));

                String result = httputility.execute_request(initializecontentvars.get_httpbody(), true);

                if (result != null && result.isEmpty() == false) {
                    JSONArray jsonarray = new JSONArray(result);
                    JSONObject jsonobject = jsonarray.getJSONObject(0);

                    set_displayname(jsonobject.getString("displayname"));
                    set_familyname(jsonobject.getString("familyname"));
                    set_givenname(jsonobject.getString("givenname"));
                    set_photo(jsonobject.getString("photo"));

                    set_country(jsonobject.getString("country"));
                    set_bio(jsonobject.getString("bio"));

                    set_playstore(jsonobject.getString("playstore"));
                    set_instagram(jsonobject.getString("instagram"));
                    set_twitter(jsonobject.getString("twitter"));
                    set_facebook(jsonobject.getString("facebook"));
                    set_web(jsonobject.getString("web"));
                    set_youtube(jsonobject.getString("youtube"));
                    set_tiktok(jsonobject.getString("tiktok"));
                    set_telegram(jsonobject.getString("telegram"));

                    // org.json's getInt also accepts numeric strings, so "2" and 2 both store as
                    // "2".
                    set_authorization(jsonobject.getInt("authorization"));
                    set_banned(jsonobject.getInt("banned"));

                    set_creativename(jsonobject.getString("creativename"));
                    set_creativephoto(jsonobject.getString("creativephoto"));
                    set_creativenickname(jsonobject.getString("creativenickname"));

                    // Built after creativenickname is stored, because the cache takes it along
                    // with the id. It receives the whole raw response.
                    ClsUserCache usercache = new ClsUserCache(context, this, get_id(), get_creativenickname());
                    usercache.update_cacheuser(result);

                    return true;
                }

            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsSignIn", "run_updateuserlocal", e.getMessage(), 1, false, 3);
        }

        return false;

    }

    /**
     * Signs out of the provider matching the stored service, then clears the local profile. If
     * nobody is signed in, the success listener still runs. The Google sign-out task is not
     * awaited, so reset and success follow right after it starts. An exception reports an error to
     * signoutcallback and skips any remaining steps.
     */
    public void sign_out() {

        try {

            if (is_signedin()) {

                if (is_google()) {

                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
                    GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context, gso);

                    mGoogleSignInClient.signOut();

                } else if (is_facebook()) {
                    LoginManager.getInstance().logOut();
                }

                reset();

            }

            if (signoutcallback != null) {
                signoutcallback.success();
            }

        } catch (Exception e) {
            if (signoutcallback != null) {
                signoutcallback.error();
            }
            new ClsError().add_error(context, "ClsSignIn", "sign_out", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Keeps a single listener, so a later call replaces the earlier one, and passing null stops
     * reports.
     */
    public void add_signincallback(Callback callback) {
        this.signincallback = callback;
    }

    /**
     * Same single-listener rule, for sign_out outcomes.
     */
    public void add_signoutcallback(Callback callback) {
        this.signoutcallback = callback;
    }

}

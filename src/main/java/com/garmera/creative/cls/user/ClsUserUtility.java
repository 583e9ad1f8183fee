/*
 * Converts user records between the sign-in account, Android Bundles and JSON objects, and derives
 * what the UI shows for a user: a public photo, a display name and an @nickname, plus a
 * single-column vertical grid for user lists. Each writer and its matching reader use the same key
 * names, so a user written by set_userjson is read back by get_userjson and one written by
 * set_userbundle by get_userbundle. The check_ methods decide validity throughout: a record counts
 * only with a non-empty id or nickname, and ClsUserCache relies on check_userid to accept or
 * reject cached data. Errors are logged through ClsError and the partly filled result is returned.
 */
package com.garmera.creative.cls.user;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

import org.json.JSONObject;

public class ClsUserUtility {

    private final Context context;
    private final ClsSignIn signin;
    /**
     * One span, so the grid from get_layoutmanager shows users as a plain vertical list.
     */
    private static final int USER_SPANCOUNT = 1;

    public ClsUserUtility(Context context, ClsSignIn signin) {
        this.context = context;
        this.signin = signin;
    }

    /**
     * Valid only with a non-null, non-empty id; a null user returns false instead of throwing,
     * which the cache and serializers depend on.
     */
    public boolean check_userid(ClsUser user) {
        return user != null && user.get_id() != null && !user.get_id().isEmpty();
    }

    public boolean check_usercreativenickname(ClsUser user) {
        return user != null && user.get_creativenickname() != null && !user.get_creativenickname().isEmpty();
    }

    /**
     * Tests the passed-in sign-in rather than the field, and the nickname counts only while that
     * account is signed in.
     */
    public boolean check_signincreativenickname(ClsSignIn signin) {
        return signin != null && signin.is_signedin() && signin.get_creativenickname() != null && !signin.get_creativenickname().isEmpty();
    }

    /**
     * Copies every profile field from the sign-in account; if a getter throws, fields copied
     * before it stay set and the rest keep the ClsUser defaults.
     */
    public ClsUser get_signinuser() {

        ClsUser user = new ClsUser(context, signin);

        try {

            user.set_id(signin.get_id());
            user.set_displayname(signin.get_displayname());
            user.set_familyname(signin.get_familyname());
            user.set_givenname(signin.get_givenname());
            user.set_photo(signin.get_photo());
            user.set_country(signin.get_country());
            user.set_bio(signin.get_bio());
            user.set_playstore(signin.get_playstore());
            user.set_instagram(signin.get_instagram());
            user.set_twitter(signin.get_twitter());
            user.set_facebook(signin.get_facebook());
            user.set_web(signin.get_web());
            user.set_youtube(signin.get_youtube());
            user.set_tiktok(signin.get_tiktok());
            user.set_telegram(signin.get_telegram());
            user.set_authorization(signin.get_authorization());
            user.set_banned(signin.get_banned());
            user.set_creativename(signin.get_creativename());
            user.set_creativephoto(signin.get_creativephoto());
            user.set_creativenickname(signin.get_creativenickname());

        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserUtility", "get_signinuser", e.getMessage(), 0, false, 3);
        }

        return user;
    }

    public String get_publicphoto(ClsUser user) {

        String publicphoto = "";

        try {

            // Set once the creative photo has decided the result, so the account photo is then not
            // consulted.
            boolean takecreativephoto = false;

            if(user.get_creativephoto() != null) {
                // a creative photo of "null" leaves no public photo and skips the account photo
                if(user.get_creativephoto().equals("null")) {
                    takecreativephoto = true;
                } else if(!user.get_creativephoto().equals("photo") && !user.get_creativephoto().isEmpty()) {
                    takecreativephoto = true;
                    publicphoto = user.get_creativephoto();
                }
            }

            // An account photo of "null" or "" leaves the result "", which initialize_glidephoto
            // shows as the login image; a null user throws, is logged and also gives "".
            if(!takecreativephoto && user.get_photo() != null && !user.get_photo().equals("null") && !user.get_photo().isEmpty()) {
                publicphoto = user.get_photo();
            }

        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserUtility", "get_publicphoto", e.getMessage(), 0, false, 3);
        }

        return publicphoto;
    }

    public void initialize_glidephoto(ClsUser user, ImageView imageview) {
        try {

            String photo = get_publicphoto(user);

            // An empty photo skips Glide and shows the login drawable directly.
            if(!photo.isEmpty()) {
                // Caches both source and transformed images on disk, crops to fill the view and
                // shows the login drawable while loading.
                Glide.with(context)
                        .load(photo)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .placeholder(R.drawable.img_login)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
                                try {
                                    // On failure the view falls back to the login drawable;
                                    // returning false lets Glide go on with its own failure
                                    // handling.
                                    imageview.setImageResource(R.drawable.img_login);
                                } catch (Exception e) {
                                    new ClsError().add_error(context,"ClsUserUtility", "onLoadFailed", e.getMessage(), 0, false, 3);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false leaves Glide to put the loaded drawable into the
                                // view.
                                return false;
                            }
                        })
                        .into(imageview);

            } else {
                imageview.setImageResource(R.drawable.img_login);
            }

        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserUtility", "initialize_glidephoto", e.getMessage(), 0, false, 3);
        }
    }

    public String get_publicname(ClsUser user) {

        String username = "";

        try {

            // The first non-empty of creative name, display name, family name and given name wins;
            // e.g. creative name "" with display name "Ann" gives "Ann", and all empty gives "".
            if(user.get_creativename() != null && !user.get_creativename().isEmpty()) {
                username = user.get_creativename();
            }
            if(username.isEmpty() && user.get_displayname() != null && !user.get_displayname().isEmpty()) {
                username = user.get_displayname();
            }
            if(username.isEmpty() && user.get_familyname() != null && !user.get_familyname().isEmpty()) {
                username = user.get_familyname();
            }
            if(username.isEmpty() && user.get_givenname() != null && !user.get_givenname().isEmpty()) {
                username = user.get_givenname();
            }

        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserUtility", "get_publicname", e.getMessage(), 0, false, 3);
        }

        return username;
    }

    public String get_publicnickname(ClsUser user) {

        String nickname = "";

        try {

            if(check_usercreativenickname(user)) {
                // E.g. creative nickname "ann" gives "@ann"; an absent or empty nickname gives "".
                nickname = "@" + user.get_creativenickname();
            }

        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserUtility", "get_publicnickname", e.getMessage(), 0, false, 3);
        }

        return nickname;
    }

    public Bundle set_userbundle(ClsUser user, Bundle boundle, boolean ignoreid) {

        // A new Bundle is made only when none is passed, so callers can add user fields to an
        // existing one.
        if(boundle == null) {
            boundle = new Bundle();
        }

        try {

            // The id is written whenever ignoreid is false, even for a user with no id, in which
            // case that null is stored.
            if(!ignoreid) {
                boundle.putString("id", user.get_id());
            }

            // Profile fields go in only for a user with an id or a nickname, so a nickname-only
            // user is still carried; authorization and banned are stored as ints.
            if(check_userid(user) || check_usercreativenickname(user)) {
                boundle.putString("displayname", user.get_displayname());
                boundle.putString("familyname", user.get_familyname());
                boundle.putString("givenname", user.get_givenname());
                boundle.putString("photo", user.get_photo());
                boundle.putString("country", user.get_country());
                boundle.putString("bio", user.get_bio());
                boundle.putString("playstore", user.get_playstore());
                boundle.putString("instagram", user.get_instagram());
                boundle.putString("twitter", user.get_twitter());
                boundle.putString("facebook", user.get_facebook());
                boundle.putString("web", user.get_web());
                boundle.putString("youtube", user.get_youtube());
                boundle.putString("tiktok", user.get_tiktok());
                boundle.putString("telegram", user.get_telegram());
                boundle.putInt("authorization", user.get_authorization());
                boundle.putInt("banned", user.get_banned());
                boundle.putString("creativename", user.get_creativename());
                boundle.putString("creativephoto", user.get_creativephoto());
                boundle.putString("creativenickname", user.get_creativenickname());
            }

        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserUtility", "set_userbundle", e.getMessage(), 0, false, 3);
        }

        return boundle;
    }

    public ClsUser get_userbundle(Bundle boundle, boolean extrakeyuser) {

        ClsUser user = new ClsUser(context, signin);

        if(boundle != null) {
            try {

                // extrakeyuser takes the id from the "user" key instead of "id". Missing string
                // keys read as null and missing int keys as 0.
                if(extrakeyuser) {
                    user.set_id(boundle.getString("user"));
                } else {
                    user.set_id(boundle.getString("id"));
                }
                user.set_displayname(boundle.getString("displayname"));
                user.set_familyname(boundle.getString("familyname"));
                user.set_givenname(boundle.getString("givenname"));
                user.set_photo(boundle.getString("photo"));
                user.set_country(boundle.getString("country"));
                user.set_bio(boundle.getString("bio"));
                user.set_playstore(boundle.getString("playstore"));
                user.set_instagram(boundle.getString("instagram"));
                user.set_twitter(boundle.getString("twitter"));
                user.set_facebook(boundle.getString("facebook"));
                user.set_web(boundle.getString("web"));
                user.set_youtube(boundle.getString("youtube"));
                user.set_tiktok(boundle.getString("tiktok"));
                user.set_telegram(boundle.getString("telegram"));
                user.set_authorization(boundle.getInt("authorization"));
                user.set_banned(boundle.getInt("banned"));
                user.set_creativename(boundle.getString("creativename"));
                user.set_creativephoto(boundle.getString("creativephoto"));
                user.set_creativenickname(boundle.getString("creativenickname"));

            } catch (Exception e) {
                new ClsError().add_error(context,"ClsUserUtility", "get_userbundle", e.getMessage(), 0, false, 3);
            }
        }

        return user;
    }

    public JSONObject set_userjson(ClsUser user) {

        JSONObject jsonobject = new JSONObject();

        try {

            // A user without an id yields an empty object. A null field value removes its key, and
            // get_userjson reads a missing optional key back as null.
            if(check_userid(user)) {
                jsonobject.put("id",user.get_id());
                jsonobject.put("displayname",user.get_displayname());
                jsonobject.put("familyname",user.get_familyname());
                jsonobject.put("givenname",user.get_givenname());
                jsonobject.put("photo",user.get_photo());
                jsonobject.put("country",user.get_country());
                jsonobject.put("bio",user.get_bio());
                jsonobject.put("playstore",user.get_playstore());
                jsonobject.put("instagram",user.get_instagram());
                jsonobject.put("twitter",user.get_twitter());
                jsonobject.put("facebook",user.get_facebook());
                jsonobject.put("web",user.get_web());
                jsonobject.put("youtube",user.get_youtube());
                jsonobject.put("tiktok", user.get_tiktok());
                jsonobject.put("telegram",user.get_telegram());
                jsonobject.put("authorization",user.get_authorization());
                jsonobject.put("banned",user.get_banned());
                jsonobject.put("creativename",user.get_creativename());
                jsonobject.put("creativephoto",user.get_creativephoto());
                jsonobject.put("creativenickname",user.get_creativenickname());
            }

        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserUtility", "set_userjson", e.getMessage(), 0, false, 3);
        }

        return jsonobject;
    }

    /**
     * A missing optional string field is read as null. A missing id or int field stops reading;
     * that field and the ones after it keep their defaults, and the error is logged.
     */
    public ClsUser get_userjson(JSONObject jsonobject) {

        ClsUser user = new ClsUser(context, signin);

        if(jsonobject != null) {
            try {

                user.set_id(jsonobject.getString("id"));
                user.set_displayname(jsonobject.optString("displayname", null));
                user.set_familyname(jsonobject.optString("familyname", null));
                user.set_givenname(jsonobject.optString("givenname", null));
                user.set_photo(jsonobject.optString("photo", null));
                user.set_country(jsonobject.optString("country", null));
                user.set_bio(jsonobject.optString("bio", null));
                user.set_playstore(jsonobject.optString("playstore", null));
                user.set_instagram(jsonobject.optString("instagram", null));
                user.set_twitter(jsonobject.optString("twitter", null));
                user.set_facebook(jsonobject.optString("facebook", null));
                user.set_web(jsonobject.optString("web", null));
                user.set_youtube(jsonobject.optString("youtube", null));
                user.set_tiktok(jsonobject.optString("tiktok", null));
                user.set_telegram(jsonobject.optString("telegram", null));
                user.set_authorization(jsonobject.getInt("authorization"));
                user.set_banned(jsonobject.getInt("banned"));
                user.set_creativename(jsonobject.optString("creativename", null));
                user.set_creativephoto(jsonobject.optString("creativephoto", null));
                user.set_creativenickname(jsonobject.optString("creativenickname", null));

            } catch (Exception e) {
                new ClsError().add_error(context,"ClsUserUtility", "get_userjson", e.getMessage(), 0, false, 3);
            }
        }

        return user;
    }

    /**
     * Writes only the id, because the nickname store maps a nickname to its owner's id; a user
     * without an id yields an empty object.
     */
    public JSONObject set_usercreativenicknamejson(ClsUser user) {

        JSONObject jsonobject = new JSONObject();

        try {

            if(check_userid(user)) {
                jsonobject.put("id",user.get_id());
            }

        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserUtility", "set_usercreativenicknamejson", e.getMessage(), 0, false, 3);
        }

        return jsonobject;
    }

    /**
     * Reads only the id; if it is missing, the error is logged and the id keeps its ClsUser
     * default.
     */
    public ClsUser get_usercreativenicknamejson(JSONObject jsonobject) {

        ClsUser user = new ClsUser(context, signin);

        if(jsonobject != null) {
            try {
                user.set_id(jsonobject.getString("id"));
            } catch (Exception e) {
                new ClsError().add_error(context,"ClsUserUtility", "get_usercreativenicknamejson", e.getMessage(), 0, false, 3);
            }
        }

        return user;
    }

    /**
     * Returns null if the layout manager cannot be created; callers must check before attaching it
     * to a RecyclerView.
     */
    public GridLayoutManager get_layoutmanager() {

        GridLayoutManager layoutmanager = null;

        try {

            layoutmanager = new GridLayoutManager(context, USER_SPANCOUNT, RecyclerView.VERTICAL, false);

        } catch (Exception e) {
            new ClsError().add_error(context,"ClsUserUtility", "get_layoutmanager", e.getMessage(), 0, false, 3);
        }

        return layoutmanager;
    }

}

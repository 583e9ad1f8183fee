/*
 * Builds user profile records and converts them between the signed-in session, Android Bundles,
 * JSON objects and image views. A User can be filled from the session, from a Bundle or from JSON,
 * and written back out to a Bundle or JSON with matching key names, so putUserBundle pairs with
 * getUserFromBundle and toUserJson with getUserFromJson. The public name, nickname and photo are
 * resolved through fallback orders, and the photo is loaded with Glide. Each method that converts,
 * resolves or loads data catches its own exceptions and logs them through ErrorLogger. It then
 * returns what it had built so far: a partly filled User, an empty string or an empty JSON object.
 */
package app.session;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmera.creative.R;

import app.core.ErrorLogger;

import org.json.JSONObject;

public class UserUtility {

    /**
     * Used to create each User, for Glide requests and for error logging; the same instance serves
     * every call.
     */
    private final Context context;
    /**
     * Passed to every User this class creates, and read field by field in getSignInUser.
     */
    private final SignInManager session;

    public UserUtility(Context context, SignInManager session) {
        this.context = context;
        this.session = session;
    }

    /**
     * Null-safe: a null user, a null nickname or an empty nickname each give false, so callers may
     * pass a user from a failed parse.
     */
    public boolean hasNickname(final User gUser) {
        return (gUser != null
                && gUser.getCreativeNickname() != null
                && !gUser.getCreativeNickname().isEmpty());

    }

    /**
     * The same null-safe test on the user id. toUserJson and toCreativeNicknameJson write nothing
     * without an id, and putUserBundle needs an id or a nickname before it writes the profile
     * fields.
     */
    public boolean hasId(final User gUser) {
        return (gUser != null
                && gUser.getUserId() != null
                && !gUser.getUserId().isEmpty());

    }

    /**
     * Builds a single-column vertical grid that is not reversed. If construction throws, the error
     * is logged and null is returned, so callers must handle a null manager.
     */
    public GridLayoutManager createLayoutManager() {
        GridLayoutManager gridLayoutManager = null;

        try {
            gridLayoutManager = new GridLayoutManager(context, 1,
                    GridLayoutManager.VERTICAL, false);
        } catch (Exception e) {
            new ErrorLogger().log(context, "ClsUserUtility", "get_layoutmanager", e.getMessage(), 0, false, 3);
        }

        return gridLayoutManager;
    }

    /**
     * Takes the first non-empty value among creative name, display name, family name and given
     * name. For example, creative name "" and display name "Ann" give "Ann". A null user throws
     * inside the try, is logged, and yields the empty string.
     */
    public String getPublicName(User gUser) {
        String gPublicname = "";

        try {
            if (gUser.getCreativeName() != null && !gUser.getCreativeName().isEmpty())
                gPublicname = gUser.getCreativeName();

            if (gPublicname.isEmpty() && gUser.getDisplayName() != null && !gUser.getDisplayName().isEmpty())
                gPublicname = gUser.getDisplayName();

            if (gPublicname.isEmpty() && gUser.getFamilyName() != null && !gUser.getFamilyName().isEmpty())
                gPublicname = gUser.getFamilyName();

            if (gPublicname.isEmpty() && gUser.getGivenName() != null && !gUser.getGivenName().isEmpty())
                gPublicname = gUser.getGivenName();

        } catch (Exception e) {
            new ErrorLogger().log(context, "ClsUserUtility", "get_publicname", e.getMessage(), 0, false, 3);
        }

        return gPublicname;
    }

    /**
     * Returns the nickname only when hasNickname passes, otherwise the empty string. hasNickname
     * already handles a null user, so that case is not logged.
     */
    public String getPublicNickname(User gUser) {
        String gPublicnickname = "";

        try {
            if (hasNickname(gUser))
                gPublicnickname = gUser.getCreativeNickname();

        } catch (Exception e) {
            new ErrorLogger().log(context, "ClsUserUtility", "get_publicnickname", e.getMessage(), 0, false, 3);
        }

        return gPublicnickname;
    }

    /**
     * Uses the creative photo unless it is null, empty or the word "photo". In those cases it uses
     * the account photo if that is non-null, non-empty and not "null". Trace: creative "photo"
     * with account "a.png" gives "a.png", and creative "b.png" gives "b.png". Creative "null"
     * gives "" even when the account photo is set. An empty result means there is no photo to
     * load.
     */
    public String getPublicPhoto(User gUser) {
        String gPublicphoto = "";

        try {
            boolean gPhoto = false;

            if (gUser.getCreativePhoto() != null) {
                // the literal "null" counts as set and blocks the fallback to the account photo
                gPhoto = true;
                if (!gUser.getCreativePhoto().equals("null")) {
                    if (!gUser.getCreativePhoto().equals("photo") && !gUser.getCreativePhoto().isEmpty())
                        gPublicphoto = gUser.getCreativePhoto();
                    else
                        gPhoto = false;
                }
            }

            if (gPhoto == false && gUser.getPhoto() != null && !gUser.getPhoto().equals("null") && !gUser.getPhoto().isEmpty())
                gPublicphoto = gUser.getPhoto();

        } catch (Exception e) {
            new ErrorLogger().log(context, "ClsUserUtility", "get_publicphoto", e.getMessage(), 0, false, 3);
        }

        return gPublicphoto;
    }

    /**
     * Copies each profile field from the session in a fixed order. If one getter throws, later
     * fields keep the User's defaults, and the partly filled User is still returned, never null.
     */
    public User getSignInUser() {
        User gUser = new User(context, session);

        try {
            gUser.setUserId(session.getId());
            gUser.setDisplayName(session.getDisplayName());
            gUser.setFamilyName(session.getFamilyName());
            gUser.setGivenName(session.getGivenName());
            gUser.setPhoto(session.getPhoto());
            gUser.setCountry(session.getCountry());
            gUser.setBio(session.getBio());
            gUser.setPlayStore(session.getPlayStore());
            gUser.setInstagram(session.getInstagram());
            gUser.setThreads(session.getThreads());
            gUser.setTwitter(session.getTwitter());
            gUser.setFacebook(session.getFacebook());
            gUser.setWeb(session.getWeb());
            gUser.setYoutube(session.getYoutube());
            gUser.setTiktok(session.getTiktok());
            gUser.setTelegram(session.getTelegram());
            gUser.setAuthorization(session.getAuthorization());
            gUser.setBanned(session.getBanned());
            gUser.setCreativeName(session.getCreativeName());
            gUser.setCreativePhoto(session.getCreativePhoto());
            gUser.setCreativeNickname(session.getCreativeNickname());

        } catch (Exception e) {
            new ErrorLogger().log(context, "ClsUserUtility", "get_signinuser", e.getMessage(), 0, false, 3);
        }

        return gUser;
    }

    /**
     * gCustomid selects the key the id is read from: "user" when true, "id" when false. Missing
     * string keys give null and missing int keys give 0, following Bundle's defaults. A null
     * bundle returns an unfilled User.
     */
    public User getUserFromBundle(Bundle gBundle, boolean gCustomid) {
        User gUser = new User(context, session);

        if (gBundle != null) {
            try {
                if (gCustomid)
                    gUser.setUserId(gBundle.getString("user"));
                else
                    gUser.setUserId(gBundle.getString("id"));

                gUser.setDisplayName(gBundle.getString("displayname"));
                gUser.setFamilyName(gBundle.getString("familyname"));
                gUser.setGivenName(gBundle.getString("givenname"));
                gUser.setPhoto(gBundle.getString("photo"));
                gUser.setCountry(gBundle.getString("country"));
                gUser.setBio(gBundle.getString("bio"));
                gUser.setPlayStore(gBundle.getString("playstore"));
                gUser.setInstagram(gBundle.getString("instagram"));
                gUser.setThreads(gBundle.getString("threads"));
                gUser.setTwitter(gBundle.getString("twitter"));
                gUser.setFacebook(gBundle.getString("facebook"));
                gUser.setWeb(gBundle.getString("web"));
                gUser.setYoutube(gBundle.getString("youtube"));
                gUser.setTiktok(gBundle.getString("tiktok"));
                gUser.setTelegram(gBundle.getString("telegram"));
                gUser.setAuthorization(gBundle.getInt("authorization"));
                gUser.setBanned(gBundle.getInt("banned"));
                gUser.setCreativeName(gBundle.getString("creativename"));
                gUser.setCreativePhoto(gBundle.getString("creativephoto"));
                gUser.setCreativeNickname(gBundle.getString("creativenickname"));

            } catch (Exception e) {
                new ErrorLogger().log(context, "ClsUserUtility", "get_userbundle", e.getMessage(), 0, false, 3);
            }
        }

        return gUser;
    }

    /**
     * Reads only the "id" key. A missing key makes getString throw, which is logged and leaves the
     * returned User without an id. This is the reader for toCreativeNicknameJson, whose output may
     * be an empty object.
     */
    public User getCreativeNicknameFromJson(JSONObject gUserjson) {
        User gUser = new User(context, session);

        if (gUserjson != null) {
            try {
                gUser.setUserId(gUserjson.getString("id"));

            } catch (Exception e) {
                new ErrorLogger().log(context, "ClsUserUtility", "get_usercreativenicknamejson", e.getMessage(), 0, false, 3);
            }
        }

        return gUser;
    }

    /**
     * A missing optional string field is read as null. A missing id or int field stops parsing
     * there and later fields keep their defaults. A JSON null comes back as the text "null",
     * which getPublicPhoto checks for.
     */
    public User getUserFromJson(JSONObject gUserjson) {
        User gUser = new User(context, session);

        if (gUserjson != null) {
            try {
                gUser.setUserId(gUserjson.getString("id"));
                gUser.setDisplayName(gUserjson.optString("displayname", null));
                gUser.setFamilyName(gUserjson.optString("familyname", null));
                gUser.setGivenName(gUserjson.optString("givenname", null));
                gUser.setPhoto(gUserjson.optString("photo", null));
                gUser.setCountry(gUserjson.optString("country", null));
                gUser.setBio(gUserjson.optString("bio", null));
                gUser.setPlayStore(gUserjson.optString("playstore", null));
                gUser.setInstagram(gUserjson.optString("instagram", null));
                gUser.setThreads(gUserjson.optString("threads", null));
                gUser.setTwitter(gUserjson.optString("twitter", null));
                gUser.setFacebook(gUserjson.optString("facebook", null));
                gUser.setWeb(gUserjson.optString("web", null));
                gUser.setYoutube(gUserjson.optString("youtube", null));
                gUser.setTiktok(gUserjson.optString("tiktok", null));
                gUser.setTelegram(gUserjson.optString("telegram", null));
                // authorization and banned are read with getInt before the creative fields. So
                // JSON lacking "banned" leaves the creative name, photo and nickname null, and
                // getPublicPhoto then falls back to the account photo.
                gUser.setAuthorization(gUserjson.getInt("authorization"));
                gUser.setBanned(gUserjson.getInt("banned"));
                gUser.setCreativeName(gUserjson.optString("creativename", null));
                gUser.setCreativePhoto(gUserjson.optString("creativephoto", null));
                gUser.setCreativeNickname(gUserjson.optString("creativenickname", null));

            } catch (Exception e) {
                new ErrorLogger().log(context, "ClsUserUtility", "get_userjson", e.getMessage(), 0, false, 3);
            }
        }

        return gUser;
    }

    /**
     * Resolves the photo through getPublicPhoto. It then either starts a Glide load into the view
     * or, when there is no photo, shows the login image.
     */
    public void loadPhoto(User gUser, ImageView gImageview) {
        try {
            String gPublicphoto = getPublicPhoto(gUser);

            if (!gPublicphoto.isEmpty()) {

                // Caches both the original and the transformed image on disk, skips the fade-in
                // and shows the login image while loading.
                Glide.with(context)
                        .load(gPublicphoto)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .placeholder(R.drawable.img_login)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                try {
                                    // No error drawable is set on the request, so the failure
                                    // handler puts the login image in place itself.
                                    gImageview.setImageResource(R.drawable.img_login);
                                } catch (Exception ez) {
                                    new ErrorLogger().log(context, "ClsUserUtility", "onLoadFailed", ez.getMessage(), 0, false, 3);
                                }

                                // Returning false lets Glide carry on with its normal failure
                                // handling on the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false leaves Glide to set the loaded drawable into the
                                // view.
                                return false;
                            }
                        })
                        .into(gImageview);

            } else {
                // Clearing first cancels any earlier request on this view, so a late result for a
                // previous user, as in a recycled list row, cannot replace the login image.
                Glide.with(context).clear(gImageview);
                gImageview.setImageResource(R.drawable.img_login);
            }

        } catch (Exception e) {
            new ErrorLogger().log(context, "ClsUserUtility", "initialize_glidephoto", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Writes into the given bundle, or into a new one when it is null, and returns it. With
     * gCustomid true no "id" key is written. Profile fields are copied only when the user has an
     * id or a nickname; otherwise the bundle holds at most the id.
     */
    public Bundle putUserBundle(User gUser, Bundle gBundle, boolean gCustomid) {
        if (gBundle == null)
            gBundle = new Bundle();

        try {
            if (!gCustomid)
                gBundle.putString("id", gUser.getUserId());

            // A user with a nickname but no id still gets every profile field. With gCustomid
            // false, its "id" entry is then null or empty.
            if (hasId(gUser) || hasNickname(gUser)) {

                gBundle.putString("displayname", gUser.getDisplayName());
                gBundle.putString("familyname", gUser.getFamilyName());
                gBundle.putString("givenname", gUser.getGivenName());
                gBundle.putString("photo", gUser.getPhoto());
                gBundle.putString("country", gUser.getCountry());
                gBundle.putString("bio", gUser.getBio());
                gBundle.putString("playstore", gUser.getPlayStore());
                gBundle.putString("instagram", gUser.getInstagram());
                gBundle.putString("threads", gUser.getThreads());
                gBundle.putString("twitter", gUser.getTwitter());
                gBundle.putString("facebook", gUser.getFacebook());
                gBundle.putString("web", gUser.getWeb());
                gBundle.putString("youtube", gUser.getYoutube());
                gBundle.putString("tiktok", gUser.getTiktok());
                gBundle.putString("telegram", gUser.getTelegram());
                gBundle.putInt("authorization", gUser.getAuthorization());
                gBundle.putInt("banned", gUser.getBanned());
                gBundle.putString("creativename", gUser.getCreativeName());
                gBundle.putString("creativephoto", gUser.getCreativePhoto());
                gBundle.putString("creativenickname", gUser.getCreativeNickname());
            }

        } catch (Exception e) {
            new ErrorLogger().log(context, "ClsUserUtility", "set_userbundle", e.getMessage(), 0, false, 3);
        }

        return gBundle;
    }

    /**
     * Writes only "id", and only when hasId passes; otherwise it returns an empty object.
     * getCreativeNicknameFromJson reads that back, after logging, as a User without an id.
     */
    public JSONObject toCreativeNicknameJson(User gUser) {
        JSONObject gOutput = new JSONObject();

        try {
            if (hasId(gUser))
                gOutput.put("id", gUser.getUserId());

        } catch (Exception e) {
            new ErrorLogger().log(context, "ClsUserUtility", "set_usercreativenicknamejson", e.getMessage(), 0, false, 3);
        }

        return gOutput;
    }

    /**
     * Returns an empty object when hasId fails. authorization and banned are ints, so they are
     * always present whenever the id is. For a user with id "7" and only a display name set, the
     * output holds id, displayname, authorization and banned.
     */
    public JSONObject toUserJson(User gUser) {
        JSONObject gOutput = new JSONObject();

        try {
            if (hasId(gUser)) {
                // put with a null value removes the key, so null fields are absent.
                // getUserFromJson reads them back as null.
                gOutput.put("id", gUser.getUserId());
                gOutput.put("displayname", gUser.getDisplayName());
                gOutput.put("familyname", gUser.getFamilyName());
                gOutput.put("givenname", gUser.getGivenName());
                gOutput.put("photo", gUser.getPhoto());
                gOutput.put("country", gUser.getCountry());
                gOutput.put("bio", gUser.getBio());
                gOutput.put("playstore", gUser.getPlayStore());
                gOutput.put("instagram", gUser.getInstagram());
                gOutput.put("threads", gUser.getThreads());
                gOutput.put("twitter", gUser.getTwitter());
                gOutput.put("facebook", gUser.getFacebook());
                gOutput.put("web", gUser.getWeb());
                gOutput.put("youtube", gUser.getYoutube());
                gOutput.put("tiktok", gUser.getTiktok());
                gOutput.put("telegram", gUser.getTelegram());
                gOutput.put("authorization", gUser.getAuthorization());
                gOutput.put("banned", gUser.getBanned());
                gOutput.put("creativename", gUser.getCreativeName());
                gOutput.put("creativephoto", gUser.getCreativePhoto());
                gOutput.put("creativenickname", gUser.getCreativeNickname());
            }

        } catch (Exception e) {
            new ErrorLogger().log(context, "ClsUserUtility", "set_userjson", e.getMessage(), 0, false, 3);
        }

        return gOutput;
    }

    // The same calls under the other names the screens use.
    public boolean checkUser(User gUser) { return hasId(gUser); }
    public boolean isValid(User gUser) { return hasId(gUser); }
    public boolean isUserValid(User gUser) { return hasId(gUser); }
    public boolean isValidUser(User gUser) { return hasId(gUser); }
    public boolean hasUserId(User gUser) { return hasId(gUser); }
    public boolean isRegisteredUser(User gUser) { return hasId(gUser); }
    public boolean hasUserImage(User gUser) { return hasId(gUser); }
    public boolean hasPhoto(User gUser) { return hasId(gUser); }
    /**
     * These return the resolved public name, not the raw display name field, so a user with a
     * creative name gets that name here.
     */
    public String getDisplayName(User gUser) { return getPublicName(gUser); }
    public String getUserName(User gUser) { return getPublicName(gUser); }
    public String getUserDisplayName(User gUser) { return getPublicName(gUser); }
    public String getName(User gUser) { return getPublicName(gUser); }
    public String getTitle(User gUser) { return getPublicName(gUser); }
    public String getNickname(User gUser) { return getPublicNickname(gUser); }
    public String getNick(User gUser) { return getPublicNickname(gUser); }
    public String getUserNick(User gUser) { return getPublicNickname(gUser); }
    public String getUserNickname(User gUser) { return getPublicNickname(gUser); }
    public String getDisplayNickname(User gUser) { return getPublicNickname(gUser); }
    /**
     * Returns the resolved public photo from getPublicPhoto, not the account photo field, so it
     * can be empty while the account photo is set.
     */
    public String getPhoto(User gUser) { return getPublicPhoto(gUser); }
    public void loadUserImage(User gUser, ImageView gImageview) { loadPhoto(gUser, gImageview); }
    public void loadUserPhoto(User gUser, ImageView gImageview) { loadPhoto(gUser, gImageview); }
    public void loadAvatar(User gUser, ImageView gImageview) { loadPhoto(gUser, gImageview); }
    public void loadImage(User gUser, ImageView gImageview) { loadPhoto(gUser, gImageview); }
    public void setUserPhoto(User gUser, ImageView gImageview) { loadPhoto(gUser, gImageview); }
    public void setUserImage(User gUser, ImageView gImageview) { loadPhoto(gUser, gImageview); }
    public void setImage(User gUser, ImageView gImageview) { loadPhoto(gUser, gImageview); }
    public void setPhoto(User gUser, ImageView gImageview) { loadPhoto(gUser, gImageview); }
    public User getSignedInUser() { return getSignInUser(); }
    /**
     * Each bundle alias passes gCustomid through unchanged, so the same key rules as putUserBundle
     * apply.
     */
    public Bundle createBundle(User gUser, Bundle gBundle, boolean gCustomid) { return putUserBundle(gUser, gBundle, gCustomid); }
    public Bundle createUserBundle(User gUser, Bundle gBundle, boolean gCustomid) { return putUserBundle(gUser, gBundle, gCustomid); }
    public Bundle getUserBundle(User gUser, Bundle gBundle, boolean gCustomid) { return putUserBundle(gUser, gBundle, gCustomid); }
    public Bundle getBundle(User gUser, Bundle gBundle, boolean gCustomid) { return putUserBundle(gUser, gBundle, gCustomid); }
    public Bundle toBundle(User gUser, Bundle gBundle, boolean gCustomid) { return putUserBundle(gUser, gBundle, gCustomid); }
    /**
     * Both return an empty object for a user without an id, as toUserJson does.
     */
    public JSONObject toJson(User gUser) { return toUserJson(gUser); }
    public JSONObject toJsonObject(User gUser) { return toUserJson(gUser); }
}

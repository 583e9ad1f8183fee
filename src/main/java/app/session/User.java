/*
 * Holds the profile of one user as plain fields. These start empty, with the normal authorization
 * level and the not-banned value taken from integer resources. When the user is the signed-in
 * account, matched against SignInManager by id or by creative nickname, most getters return the
 * session's values and ignore the local fields. A profile of oneself therefore shows the session's
 * current data. The role checks build on getAuthorization or the local authorization and compare
 * it with integer resources, and the alias methods at the end forward to the same checks and
 * getters.
 */
package app.session;

import android.content.Context;

import com.garmera.creative.R;

import app.core.ErrorLogger;

public class User {

    private final Context context;
    /**
     * May be null; isSignedInUser then reports false and every getter falls back to the local
     * fields.
     */
    private final SignInManager session;
    /**
     * Never replaced by the session's id, because it is one of the two values isSignedInUser
     * matches against.
     */
    private String userId;
    private String displayName;
    private String familyName;
    private String givenName;
    private String photo;
    private String country;
    private String bio;
    private String playStore;
    private String instagram;
    private String threads;
    private String twitter;
    private String facebook;
    private String web;
    private String youtube;
    private String tiktok;
    private String telegram;
    /**
     * Compared against the userauthorization integer resources; this local value is used only when
     * this is not the signed-in user.
     */
    private int authorization;
    /**
     * Any value above user_notbanned counts as banned in isBanned.
     */
    private int banned;
    private String creativeName;
    private String creativePhoto;
    private String creativeNickname;

    /**
     * Every string starts as empty rather than null, so a fresh instance never matches the session
     * by id or by nickname until a setter fills one in.
     */
    public User(Context context, SignInManager session) {
        this.context = context;
        this.session = session;
        this.userId = "";
        this.displayName = "";
        this.familyName = "";
        this.givenName = "";
        this.photo = "";
        this.country = "";
        this.bio = "";
        this.playStore = "";
        this.instagram = "";
        this.threads = "";
        this.twitter = "";
        this.facebook = "";
        this.web = "";
        this.youtube = "";
        this.tiktok = "";
        this.telegram = "";
        this.authorization = context.getResources().getInteger(R.integer.userauthorization_normal);
        this.banned = context.getResources().getInteger(R.integer.user_notbanned);
        this.creativeName = "";
        this.creativePhoto = "";
        this.creativeNickname = "";
    }

    /**
     * In both branches the level is compared for equality with userauthorization_normal; the
     * signed-in branch reads it through getAuthorization, which returns the session's level. On an
     * exception the user is reported as normal, whereas the admin, moderator and above-normal
     * checks report false.
     */
    public boolean isNormalUser() {
        try {
            if (this.isSignedInUser()) {
                if (this.getAuthorization() == context.getResources().getInteger(R.integer.userauthorization_normal)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (this.authorization == context.getResources().getInteger(R.integer.userauthorization_normal)) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser",
                    "get_authorization", e.getMessage(), 0, false, 3);
            return true;
        }
    }

    /**
     * Matches by id first, then by creative nickname, and both sides must be non-empty and equal.
     * For example, a session whose id does not match but whose nickname is "abc" matches a User
     * with nickname "abc"; the comparison is case-sensitive, so "ABC" would not match. Any
     * exception gives false, which makes the getters fall back to the local fields.
     */
    public boolean isSignedInUser() {
        try {
            if(this.session != null && this.session.isSignedIn()) {
                if(this.session.getId() != null && !this.session.getId().isEmpty() && this.userId != null && !this.userId.isEmpty() && this.session.getId().equals(this.userId)) {
                    return true;
                } else if(this.session.getCreativeNickname() != null && !this.session.getCreativeNickname().isEmpty() && this.creativeNickname != null && !this.creativeNickname.isEmpty() && this.session.getCreativeNickname().equals(this.creativeNickname)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "is_signinuser",
                    e.getMessage(), 0, false, 3);
            return false;
        }
    }

    /**
     * Strictly greater than userauthorization_normal, so any numerically higher level counts and
     * an equal or lower one does not. The signed-in branch reads the session's level, and a
     * failure gives false.
     */
    public boolean isAboveNormal() {
        try {
            if (this.isSignedInUser()) {
                if (this.getAuthorization() > context.getResources().getInteger(R.integer.userauthorization_normal)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (this.authorization > context.getResources().getInteger(R.integer.userauthorization_normal)) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "get_authorization", e.getMessage(), 0, false, 3);
            return false;
        }
    }

    /**
     * For the signed-in user this value is stored but not returned, because getAuthorization reads
     * the session instead.
     */
    public void setAuthorization(int value) {
        this.authorization = value;
    }

    public void setBanned(int value) {
        this.banned = value;
    }

    public void setBio(String value) {
        this.bio = value;
    }

    public void setCountry(String value) {
        this.country = value;
    }

    public void setCreativeName(String value) {
        this.creativeName = value;
    }

    public void setCreativeNickname(String value) {
        this.creativeNickname = value;
    }

    public void setCreativePhoto(String value) {
        this.creativePhoto = value;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public void setFacebook(String value) {
        this.facebook = value;
    }

    public void setFamilyName(String value) {
        this.familyName = value;
    }

    public void setGivenName(String value) {
        this.givenName = value;
    }

    /**
     * Changing the id can change whether this user matches the session, and with it where every
     * delegated getter reads from.
     */
    public void setUserId(String value) {
        this.userId = value;
    }

    public void setInstagram(String value) {
        this.instagram = value;
    }

    public void setPhoto(String value) {
        this.photo = value;
    }

    public void setPlayStore(String value) {
        this.playStore = value;
    }

    public void setTelegram(String value) {
        this.telegram = value;
    }

    public void setThreads(String value) {
        this.threads = value;
    }

    public void setTiktok(String value) {
        this.tiktok = value;
    }

    public void setTwitter(String value) {
        this.twitter = value;
    }

    public void setWeb(String value) {
        this.web = value;
    }

    public void setYoutube(String value) {
        this.youtube = value;
    }

    @Override
    public User clone() {
        // Builds a fresh User with the same context and session and copies each local field
        // through its setter, so the copy resolves to the session in the same cases as the
        // original. The local fields are copied, not the session values the getters might return.
        // If a setter throws, the partly filled copy is still returned.
        User user = new User(context, session);
        try {
            user.setUserId(this.userId);
            user.setDisplayName(this.displayName);
            user.setFamilyName(this.familyName);
            user.setGivenName(this.givenName);
            user.setPhoto(this.photo);
            user.setCountry(this.country);
            user.setBio(this.bio);
            user.setPlayStore(this.playStore);
            user.setInstagram(this.instagram);
            user.setThreads(this.threads);
            user.setTwitter(this.twitter);
            user.setFacebook(this.facebook);
            user.setWeb(this.web);
            user.setYoutube(this.youtube);
            user.setTiktok(this.tiktok);
            user.setTelegram(this.telegram);
            user.setAuthorization(this.authorization);
            user.setBanned(this.banned);
            user.setCreativeName(this.creativeName);
            user.setCreativePhoto(this.creativePhoto);
            user.setCreativeNickname(this.creativeNickname);
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPost", "clone", e.getMessage(), 0, false, 3);
        }
        return user;
    }

    /**
     * Each call runs isSignedInUser again, so the source can change between calls if the session
     * signs in or out. On failure the local level is returned.
     */
    public int getAuthorization() {
        try {
            if (this.isSignedInUser()) {
                return this.session.getAuthorization();
            } else {
                return this.authorization;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "get_authorization", e.getMessage(), 0, false, 3);
            return this.authorization;
        }
    }

    /**
     * Same pattern as getAuthorization; isBanned uses it for the signed-in user.
     */
    public int getBanned() {
        try {
            if (this.isSignedInUser()) {
                return this.session.getBanned();
            } else {
                return this.banned;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "get_banned", e.getMessage(), 0, false, 3);
            return this.banned;
        }
    }

    /**
     * Like the other profile getters below, returns the session's value for the signed-in user and
     * the local field otherwise, and also on error. A value set through a setter is therefore not
     * visible while the user matches the session.
     */
    public String getBio() {
        try {
            if (this.isSignedInUser()) {
                return this.session.getBio();
            } else {
                return this.bio;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "get_bio", e.getMessage(), 0, false, 3);
            return this.bio;
        }
    }

    public String getCountry() {
        try {
            if (this.isSignedInUser()) {
                return this.session.getCountry();
            } else {
                return this.country;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "get_country", e.getMessage(), 0, false, 3);
            return this.country;
        }
    }

    public String getCreativeName() {
        try {
            if (this.isSignedInUser()) {
                return this.session.getCreativeName();
            } else {
                return this.creativeName;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "get_creativename", e.getMessage(), 0, false, 3);
            return this.creativeName;
        }
    }

    /**
     * For the signed-in user this is the session's nickname even when the match was made by id, so
     * it can differ from the local nickname field.
     */
    public String getCreativeNickname() {
        try {
            if (this.isSignedInUser()) {
                return this.session.getCreativeNickname();
            } else {
                return this.creativeNickname;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "get_creativenickname", e.getMessage(), 0, false, 3);
            return this.creativeNickname;
        }
    }

    public String getCreativePhoto() {
        try {
            if (this.isSignedInUser()) {
                return this.session.getCreativePhoto();
            } else {
                return this.creativePhoto;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "get_creativephoto", e.getMessage(), 0, false, 3);
            return this.creativePhoto;
        }
    }

    /**
     * For one's own profile the session's current name is shown, so a display name set locally
     * earlier does not appear.
     */
    public String getDisplayName() {
        try {
            if (this.isSignedInUser()) {
                return this.session.getDisplayName();
            } else {
                return this.displayName;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "get_displayname", e.getMessage(), 0, false, 3);
            return this.displayName;
        }
    }

    public String getFacebook() {
        try {
            if (this.isSignedInUser()) {
                return this.session.getFacebook();
            } else {
                return this.facebook;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "get_facebook", e.getMessage(), 0, false, 3);
            return this.facebook;
        }
    }

    public String getFamilyName() {
        try {
            if (this.isSignedInUser()) {
                return this.session.getFamilyName();
            } else {
                return this.familyName;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "get_familyname", e.getMessage(), 0, false, 3);
            return this.familyName;
        }
    }

    public String getGivenName() {
        try {
            if (this.isSignedInUser()) {
                return this.session.getGivenName();
            } else {
                return this.givenName;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "get_givenname", e.getMessage(), 0, false, 3);
            return this.givenName;
        }
    }

    /**
     * Always the local field, never the session's id; the aliases getId and getUsername return
     * this same value.
     */
    public String getUserId() {
        return this.userId;
    }

    public String getInstagram() {
        try {
            if (this.isSignedInUser()) {
                return this.session.getInstagram();
            } else {
                return this.instagram;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "get_instagram", e.getMessage(), 0, false, 3);
            return this.instagram;
        }
    }

    public String getPhoto() {
        try {
            if (this.isSignedInUser()) {
                return this.session.getPhoto();
            } else {
                return this.photo;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "get_photo", e.getMessage(), 0, false, 3);
            return this.photo;
        }
    }

    public String getPlayStore() {
        try {
            if (this.isSignedInUser()) {
                return this.session.getPlayStore();
            } else {
                return this.playStore;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "get_playstore", e.getMessage(), 0, false, 3);
            return this.playStore;
        }
    }

    public String getTelegram() {
        try {
            if (this.isSignedInUser()) {
                return this.session.getTelegram();
            } else {
                return this.telegram;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "get_telegram", e.getMessage(), 0, false, 3);
            return this.telegram;
        }
    }

    public String getThreads() {
        try {
            if (this.isSignedInUser()) {
                return this.session.getThreads();
            } else {
                return this.threads;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "get_threads", e.getMessage(), 0, false, 3);
            return this.threads;
        }
    }

    public String getTiktok() {
        try {
            if (this.isSignedInUser()) {
                return this.session.getTiktok();
            } else {
                return this.tiktok;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "get_tiktok", e.getMessage(), 0, false, 3);
            return this.tiktok;
        }
    }

    public String getTwitter() {
        try {
            if (this.isSignedInUser()) {
                return this.session.getTwitter();
            } else {
                return this.twitter;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "get_twitter", e.getMessage(), 0, false, 3);
            return this.twitter;
        }
    }

    public String getWeb() {
        try {
            if (this.isSignedInUser()) {
                return this.session.getWeb();
            } else {
                return this.web;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "get_web", e.getMessage(), 0, false, 3);
            return this.web;
        }
    }

    public String getYoutube() {
        try {
            if (this.isSignedInUser()) {
                return this.session.getYoutube();
            } else {
                return this.youtube;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "get_youtube", e.getMessage(), 0, false, 3);
            return this.youtube;
        }
    }

    /**
     * Exact match with userauthorization_admin, with the session's level used for the signed-in
     * user; a failure gives false.
     */
    public boolean isAdmin() {
        try {
            if (this.isSignedInUser()) {
                if (this.getAuthorization() == context.getResources().getInteger(R.integer.userauthorization_admin)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (this.authorization == context.getResources().getInteger(R.integer.userauthorization_admin)) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "get_authorization", e.getMessage(), 0, false, 3);
            return false;
        }
    }

    /**
     * Banned means a value greater than user_notbanned, so any higher value counts whatever it is.
     * The signed-in branch reads the session's value through getBanned.
     */
    public boolean isBanned() {
        try {
            if (this.isSignedInUser()) {
                if (this.getBanned() > context.getResources().getInteger(R.integer.user_notbanned)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (this.banned > context.getResources().getInteger(R.integer.user_notbanned)) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "is_banned", e.getMessage(), 0, false, 3);
            return false;
        }
    }

    /**
     * Compares only the local id, so the result does not depend on the session. The resource
     * string is the receiver of equals, so a null user id gives false rather than throwing.
     */
    public boolean isOfficialAccount() {
        //check if the user id matches the official account id
        if(context.getResources().getString(R.string.userid_garmera).equals(this.getUserId())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Exact match with userauthorization_moderator, read from the session for the signed-in user;
     * a failure gives false.
     */
    public boolean isModerator() {
        try {
            if (this.isSignedInUser()) {
                if (this.getAuthorization() == context.getResources().getInteger(R.integer.userauthorization_moderator)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (this.authorization == context.getResources().getInteger(R.integer.userauthorization_moderator)) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsUser", "get_authorization", e.getMessage(), 0, false, 3);
            return false;
        }
    }

    // The same calls under the other names the screens use.
    public String getId() { return getUserId(); }
    /**
     * Returns the user id, not the display name.
     */
    public String getUsername() { return getUserId(); }
    /**
     * True only when this profile matches the signed-in session by id or nickname.
     */
    public boolean isCurrentUser() { return isSignedInUser(); }
    /**
     * isBlocked and isDisabled both mean banned here, not a separate block state.
     */
    public boolean isBlocked() { return isBanned(); }
    public boolean isDisabled() { return isBanned(); }
    public boolean isRegularUser() { return isNormalUser(); }
    /**
     * Any level above normal, which includes admin or moderator only when their resource values
     * exceed normal.
     */
    public boolean isCreative() { return isAboveNormal(); }
    /**
     * This and the four level aliases after it all return the same getAuthorization value,
     * including the session's level for the signed-in user.
     */
    public int getRoleLevel() { return getAuthorization(); }
    public int getRole() { return getAuthorization(); }
    public int getRank() { return getAuthorization(); }
    public int getLevel() { return getAuthorization(); }
    public int getAuthorizationLevel() { return getAuthorization(); }
}

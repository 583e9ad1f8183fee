/*
 * Holds one notification's fields as parsed by NotificationList and derives display categories
 * from them. getExtraType classifies the extra string by its leading resource prefix, getPeriod
 * reads a numeric period from the first extra segment, and isCommentReply and isSocialType test
 * the derived or raw type against fixed sets. Segments inside extra are separated by "<;>". Every
 * string field starts empty and every number starts at zero, so the getters return null only if a
 * setter was given null.
 */
package app.notification3;

import android.content.Context;

import com.garmera.creative.R;

public class NotificationItem {

    private long id;
    private int type;
    private String datetime;
    private String message;
    private String extra;
    private int status;
    private String idSenderUser;
    private String displayNameSenderUser;
    private String photoSenderUser;
    private String idRecipientUser;
    /**
     * A nonzero value is the id of another notification that this one cancels. NotificationList
     * treats zero as cancelling nothing, and the field stays zero when the JSON has no usable
     * id_cancel.
     */
    private long idCancel;

    public NotificationItem() {
        id = 0;
        type = 0;
        datetime = "";
        message = "";
        extra = "";
        status = 0;
        idSenderUser = "";
        displayNameSenderUser = "";
        photoSenderUser = "";
        idRecipientUser = "";
        idCancel = 0;
    }

    public long getIdCancel() {
        return this.idCancel;
    }

    public String getDatetime() {
        return this.datetime;
    }

    public String getExtra() {
        return this.extra;
    }

    /**
     * Returns 1 to 5 when extra starts with the wallpaper, ringtones, homescreen, post or mockup
     * prefix, checked in that order so the first matching prefix wins. A comment prefix instead
     * tests the second "<;>" segment against the same five prefixes and returns 6 to 10. A comment
     * extra with no second segment or no match returns 0, as does any other extra.
     */
    public int getExtraType(Context context) {

        if (this.extra.startsWith(context.getResources().getString(R.string.notificationextra_wallpaper))) {
            return 1;
        } else if (this.extra.startsWith(context.getResources().getString(R.string.notificationextra_ringtones))) {
            return 2;
        } else if (this.extra.startsWith(context.getResources().getString(R.string.notificationextra_homescreen))) {
            return 3;
        } else if (this.extra.startsWith(context.getResources().getString(R.string.notificationextra_post))) {
            return 4;
        } else if (this.extra.startsWith(context.getResources().getString(R.string.notificationextra_mockup))) {
            return 5;
        } else if (this.extra.startsWith(context.getResources().getString(R.string.notificationextra_comment))) {
            String[] typeparams = this.extra.split("<;>");
            if (typeparams.length>1) {
                if (typeparams[1].startsWith(context.getResources().getString(R.string.notificationextra_wallpaper))) {
                    return 6;
                } else if (typeparams[1].startsWith(context.getResources().getString(R.string.notificationextra_ringtones))) {
                    return 7;
                } else if (typeparams[1].startsWith(context.getResources().getString(R.string.notificationextra_homescreen))) {
                    return 8;
                } else if (typeparams[1].startsWith(context.getResources().getString(R.string.notificationextra_post))) {
                    return 9;
                } else if (typeparams[1].startsWith(context.getResources().getString(R.string.notificationextra_mockup))) {
                    return 10;
                }
            }
        }

        return 0;
    }

    /**
     * Takes the first "<;>" segment and reads the integer after its last "?period=", skipping
     * those 8 characters. It returns 1 if that integer equals the week resource value, 2 for the
     * month value, and 0 otherwise. For a segment ending "?period=30" the parsed text is "30". A
     * non-numeric tail throws NumberFormatException to the caller.
     */
    public int getPeriod(Context context) {
        String[] typeparams = this.extra.split("<;>");

        String urldestination = typeparams[0];

        int periodpos = urldestination.lastIndexOf("?period=") + 8;
        int period = Integer.parseInt(urldestination.substring(periodpos));
        if (period==context.getResources().getInteger(R.integer.bestcontentperiod_week)) {
            return 1;
        } else if (period==context.getResources().getInteger(R.integer.bestcontentperiod_month)) {
            return 2;
        }

        return 0;
    }

    public long getId() {
        return this.id;
    }

    public String getMessage() {
        return this.message;
    }

    public String getIdRecipientUser() {
        return this.idRecipientUser;
    }

    public String getDisplayNameSenderUser() {
        return this.displayNameSenderUser;
    }

    public String getIdSenderUser() {
        return this.idSenderUser;
    }

    public String getPhotoSenderUser() {
        return this.photoSenderUser;
    }

    public int getStatus() {
        return this.status;
    }

    public int getType() {
        return this.type;
    }

    public boolean isCommentReply(Context context) {

        // True exactly for the comment-reply codes 6 to 10 from getExtraType. Each comparison
        // calls getExtraType again, so the resources are read once per test.
        if ((getExtraType(context)==6)||(getExtraType(context)==7)||(getExtraType(context)==8)||(getExtraType(context)==9)||(getExtraType(context)==10)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSocialType(Context context) {

        // Counts the follower, like, comment, quote and comment-on-other-user types as social.
        // NotificationList adds a notification to an existing bundle only when that bundle's first
        // item passes this test.
        if ((this.type == context.getResources().getInteger(R.integer.notificationtype_follower))||(this.type == context.getResources().getInteger(R.integer.notificationtype_like))||(this.type == context.getResources().getInteger(R.integer.notificationtype_comment))||(this.type == context.getResources().getInteger(R.integer.notificationtype_quote))||(this.type == context.getResources().getInteger(R.integer.notificationtype_commentotheruser))) {
            return true;
        } else {
            return false;
        }
    }

    public void setIdCancel(long idcancel) {
        this.idCancel = idcancel;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIdRecipientUser(String idrecipientuser) {
        this.idRecipientUser = idrecipientuser;
    }

    public void setDisplayNameSenderUser(String displaynamesenderuser) {
        this.displayNameSenderUser = displaynamesenderuser;
    }

    public void setIdSenderUser(String idsenderuser) {
        this.idSenderUser = idsenderuser;
    }

    public void setPhotoSenderUser(String photosenderuser) {
        this.photoSenderUser = photosenderuser;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }
}

/*
 * Holds one notification record as received from the server and classifies it from its type code
 * and its extra string. The extra starts with a resource-defined prefix naming the content kind.
 * For comments it is the comment prefix, then SEPARATOR, then the prefix of the commented content,
 * so get_extracontent and get_extracontentperiod parse it by prefix and split. Type, status and
 * prefixes are compared against integer and string resources, so every classification method needs
 * a Context.
 */
package com.garmera.creative.cls.notification;

import android.content.Context;

import com.garmera.creative.R;

public class ClsNotification {

    /**
     * Id value meaning unset; a cancelid equal to it marks a notification that withdraws nothing.
     */
    public static final int ID_DEFAULT = 0;

    /**
     * Codes returned by get_extracontent; EXTRA_EMPTY means no known prefix matched.
     */
    public static final int EXTRA_EMPTY = 0;
    public static final int EXTRA_WALLPAPER = 1;
    public static final int EXTRA_RINGTONES = 2;
    public static final int EXTRA_HOMESCREEN = 3;
    public static final int EXTRA_POST = 4;
    public static final int EXTRA_MOCKUP = 5;
    public static final int EXTRA_COMMENTWALLPAPER = 6;
    public static final int EXTRA_COMMENTRINGTONES = 7;
    public static final int EXTRA_COMMENTHOMESCREEN = 8;
    public static final int EXTRA_COMMENTPOST = 9;
    public static final int EXTRA_COMMENTMOCKUP = 10;

    /**
     * Codes returned by get_extracontentperiod.
     */
    public static final int EXTRA_CONTENTPERIODDAY = 0;
    public static final int EXTRA_CONTENTPERIODWEEK = 1;
    public static final int EXTRA_CONTENTPERIODMONTH = 2;

    public static final int ACTION_CANCEL = 1;
    public static final int ACTION_READ = 2;

    /**
     * Divides an extra into segments; in a comment extra, index 1 holds the prefix of the
     * commented content.
     */
    public static final String SEPARATOR = "<;>";


    private long id = ID_DEFAULT;
    private int type = 0;
    private String datetime = "";
    private String message = "";
    private String extra = "";
    private int status = 0;
    private String senderiduser = "";
    private String senderdisplaynameuser = "";
    private String senderphotouser = "";
    private String recipientiduser = "";
    /**
     * Id of another notification this one withdraws; ClsNotificationListUtility drops both when it
     * is set.
     */
    private long cancelid = ID_DEFAULT;


    public ClsNotification () {

    }


    /**
     * True only for the five types, read from integer resources, whose notifications
     * ClsNotificationListUtility may merge into one summary.
     */
    public boolean is_groupabletype (final Context context) {

        return type == context.getResources().getInteger(R.integer.notificationtype_follower) ||
                type == context.getResources().getInteger(R.integer.notificationtype_like) ||
                type == context.getResources().getInteger(R.integer.notificationtype_comment) ||
                type == context.getResources().getInteger(R.integer.notificationtype_quote) ||
                type == context.getResources().getInteger(R.integer.notificationtype_commentotheruser);

    }


    public int get_extracontent (final Context context) {

        int extracontent = EXTRA_EMPTY;

        // Prefixes are tested in this order and the first match wins, so the comment branch is
        // reached only when none of the five content prefixes match. For example, an extra made of
        // the comment prefix, SEPARATOR and the post prefix falls through to the comment branch
        // and yields EXTRA_COMMENTPOST.
        if (extra.startsWith(context.getResources().getString(R.string.notificationextra_wallpaper))) { extracontent = EXTRA_WALLPAPER; } else
        if (extra.startsWith(context.getResources().getString(R.string.notificationextra_ringtones))) { extracontent = EXTRA_RINGTONES; } else
        if (extra.startsWith(context.getResources().getString(R.string.notificationextra_homescreen))) { extracontent = EXTRA_HOMESCREEN; } else
        if (extra.startsWith(context.getResources().getString(R.string.notificationextra_post))) { extracontent = EXTRA_POST; } else
        if (extra.startsWith(context.getResources().getString(R.string.notificationextra_mockup))) { extracontent = EXTRA_MOCKUP; } else
        if (extra.startsWith(context.getResources().getString(R.string.notificationextra_comment))) {

            String[] split = extra.split(SEPARATOR);

            // A comment extra with no SEPARATOR, or whose second segment matches no content
            // prefix, stays EXTRA_EMPTY.
            if (split.length > 1) {
                if (split[1].startsWith(context.getResources().getString(R.string.notificationextra_wallpaper))) { extracontent = EXTRA_COMMENTWALLPAPER; } else
                if (split[1].startsWith(context.getResources().getString(R.string.notificationextra_ringtones))) { extracontent = EXTRA_COMMENTRINGTONES; } else
                if (split[1].startsWith(context.getResources().getString(R.string.notificationextra_homescreen))) { extracontent = EXTRA_COMMENTHOMESCREEN; } else
                if (split[1].startsWith(context.getResources().getString(R.string.notificationextra_post))) { extracontent = EXTRA_COMMENTPOST; } else
                if (split[1].startsWith(context.getResources().getString(R.string.notificationextra_mockup))) { extracontent = EXTRA_COMMENTMOCKUP; }
            }

        }

        return extracontent;

    }


    public boolean is_extracomment (final Context context) {

        // Each comparison parses the extra again; the result is true only for the five
        // EXTRA_COMMENT codes.
        return get_extracontent(context) == EXTRA_COMMENTWALLPAPER ||
                get_extracontent(context) == EXTRA_COMMENTRINGTONES ||
                get_extracontent(context) == EXTRA_COMMENTHOMESCREEN ||
                get_extracontent(context) == EXTRA_COMMENTPOST ||
                get_extracontent(context) == EXTRA_COMMENTMOCKUP;

    }


    public int get_extracontentperiod (final Context context) {

        int extradata = EXTRA_CONTENTPERIODDAY;

        // Reads the number after the last "?period=" in the first segment; 8 is the length of that
        // marker, so "x?period=7" gives "7". A non-numeric remainder makes Integer.parseInt throw,
        // and nothing here catches it.
        String[] split = extra.split(SEPARATOR);
        String periodcontent = split[0].substring(split[0].lastIndexOf("?period=") + 8);
        int content_period = Integer.parseInt(periodcontent);

        // Only the week and month resource values are told apart; any other number maps to
        // EXTRA_CONTENTPERIODDAY.
        if (content_period == context.getResources().getInteger(R.integer.bestcontentperiod_week)) {
            extradata = EXTRA_CONTENTPERIODWEEK;
        } else if (content_period == context.getResources().getInteger(R.integer.bestcontentperiod_month)) {
            extradata = EXTRA_CONTENTPERIODMONTH;
        } else {
            extradata = EXTRA_CONTENTPERIODDAY;
        }

        return extradata;

    }


    public long get_cancelid () {
        return cancelid;
    }

    public String get_datetime () {
        return datetime;
    }

    public String get_extra () {
        return extra;
    }

    public long get_id () {
        return id;
    }

    public String get_message () {
        return message;
    }

    public String get_recipientiduser () {
        return recipientiduser;
    }

    public String get_senderdisplaynameuser () {
        return senderdisplaynameuser;
    }

    public String get_senderiduser () {
        return senderiduser;
    }

    public String get_senderphotouser () {
        return senderphotouser;
    }

    public int get_status () {
        return status;
    }

    public int get_type () {
        return type;
    }

    public void set_cancelid (long cancelid) {
        this.cancelid = cancelid;
    }

    public void set_datetime(String datetime) {
        this.datetime = datetime;
    }

    public void set_extra (String extra) {
        this.extra = extra;
    }

    public void set_id (long id) {
        this.id = id;
    }

    public void set_message (String message) {
        this.message = message;
    }

    public void set_recipientiduser (String recipientiduser) {
        this.recipientiduser = recipientiduser;
    }

    public void set_senderdisplaynameuser (String senderdisplaynameuser) {
        this.senderdisplaynameuser = senderdisplaynameuser;
    }

    public void set_senderiduser(String senderiduser) {
        this.senderiduser = senderiduser;
    }

    public void set_senderphotouser (String senderphotouser) {
        this.senderphotouser = senderphotouser;
    }

    public void set_status (int status) {
        this.status = status;
    }

    public void set_type (int type) {
        this.type = type;
    }

}

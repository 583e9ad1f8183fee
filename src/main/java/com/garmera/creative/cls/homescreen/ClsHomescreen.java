/*
 * Holds one homescreen record in memory: id, owner, links for the launcher, widget, icon and
 * wallpaper, tags and text, counters, and the current user's view, favorite and like flags. The
 * Context is kept only to read resources. Id prefixes decide the approval state, and configured
 * integers translate the favorite and like flags to and from ints. Setters for likes, comments and
 * views clamp negatives to 0, and get_views raises views to match likes when read.
 */
package com.garmera.creative.cls.homescreen;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

public class ClsHomescreen {

    private final Context context;

    /**
     * Record id; its leading characters also encode the state tested by is_approved,
     * is_tobeapproved and is_deleted.
     */
    private String id;
    private String user;
    private String url;
    private String date;
    private String launchername;
    private String launcherurl;
    private String widgetname;
    private String widgetprovider;
    private String widgeturl;
    private String iconname;
    private String iconurl;
    private String wallpaperid;
    private String wallpaperurl;
    private String launcherbackup;
    private int colorpalette;
    private String tags;
    private String text;
    private int views;
    private boolean userview;
    private boolean userfavorite;
    private boolean userlike;
    private int likes;
    private int comments;
    /**
     * Stored as plain ints and copied through clone; no method in this class interprets them.
     */
    private int insertremoveuserfavorite;
    private int insertremoveuserlike;
    private int downloadlauncherbackup;

    public static final int COLORPALETTE_DEFAULT = 0;

    public static final int VIEWS_DEFAULT = 0;

    /**
     * Starts every string as empty and every number and flag at its default, so the getters of a
     * fresh record return no nulls.
     */
    public ClsHomescreen(Context context) {
        this.context = context;

        this.id = "";
        this.user = "";
        this.url = "";
        this.date = "";
        this.launchername = "";
        this.launcherurl = "";
        this.widgetname = "";
        this.widgetprovider = "";
        this.widgeturl = "";
        this.iconname = "";
        this.iconurl = "";
        this.wallpaperid = "";
        this.wallpaperurl = "";
        this.launcherbackup = "";
        this.colorpalette = ClsHomescreen.COLORPALETTE_DEFAULT;
        this.tags = "";
        this.text = "";
        this.views = ClsHomescreen.VIEWS_DEFAULT;
        this.userview = false;
        this.userfavorite = false;
        this.userlike = false;
        this.likes = 0;
        this.comments = 0;
        this.insertremoveuserfavorite = 0;
        this.insertremoveuserlike = 0;
        this.downloadlauncherbackup = 0;
    }

    /**
     * Builds a field-by-field copy that shares the same Context. views is copied as stored rather
     * than through get_views, so the copy carries the raw value until its own get_views raises it
     * to likes.
     */
    @Override
    public ClsHomescreen clone() {

        ClsHomescreen homescreen = new ClsHomescreen(this.context);

        try {

            homescreen.set_id(this.id);
            homescreen.set_user(this.user);
            homescreen.set_url(this.url);
            homescreen.set_date(this.date);
            homescreen.set_launchername(this.launchername);
            homescreen.set_launcherurl(this.launcherurl);
            homescreen.set_widgetname(this.widgetname);
            homescreen.set_widgetprovider(this.widgetprovider);
            homescreen.set_widgeturl(this.widgeturl);
            homescreen.set_iconname(this.iconname);
            homescreen.set_iconurl(this.iconurl);
            homescreen.set_wallpaperid(this.wallpaperid);
            homescreen.set_wallpaperurl(this.wallpaperurl);
            homescreen.set_launcherbackup(this.launcherbackup);
            homescreen.set_colorpalette(this.colorpalette);
            homescreen.set_tags(this.tags);
            homescreen.set_text(this.text);
            homescreen.set_views(this.views);
            homescreen.set_userview(this.userview);
            homescreen.set_userfavorite(this.userfavorite);
            homescreen.set_userlike(this.userlike);
            homescreen.set_likes(this.likes);
            homescreen.set_comments(this.comments);
            homescreen.set_insertremoveuserfavorite(this.insertremoveuserfavorite);
            homescreen.set_insertremoveuserlike(this.insertremoveuserlike);
            homescreen.set_downloadlauncherbackup(this.downloadlauncherbackup);

        } catch (Exception err) {
            new ClsError().add_error(this.context, "Clshomescreen", "clone", err.getMessage(), 0, false, 3);
        }

        return homescreen;
    }

    /**
     * State is derived from the id alone: true when the id begins with the configured approved
     * prefix. The three state checks are separate prefix tests on the same id.
     */
    public boolean is_approved() {
        return this.id.startsWith(this.context.getResources().getString(R.string.homescreentype_approved));
    }

    public boolean is_tobeapproved() {
        return this.id.startsWith(this.context.getResources().getString(R.string.homescreentype_tobeapproved));
    }

    public boolean is_deleted() {
        return this.id.startsWith(this.context.getResources().getString(R.string.homescreentype_deleted));
    }

    /**
     * Converts the flag to the configured true or false integer so it can be handled as a number;
     * set_userfavorite(int) performs the reverse conversion.
     */
    public int get_userfavoriteint() {

        if (this.userfavorite) {
            return this.context.getResources().getInteger(R.integer.booleantype_true);
        } else {
            return this.context.getResources().getInteger(R.integer.booleantype_false);
        }

    }

    /**
     * Any value above the configured false integer counts as true; with false configured as 0,
     * both 1 and 2 give true while 0 and -1 give false.
     */
    public void set_userfavorite(int value) {
        this.userfavorite = value > this.context.getResources().getInteger(R.integer.booleantype_false);
    }

    public int get_userlikeint() {

        if (this.userlike) {
            return this.context.getResources().getInteger(R.integer.booleantype_true);
        } else {
            return this.context.getResources().getInteger(R.integer.booleantype_false);
        }

    }

    /**
     * Same threshold rule as set_userfavorite(int), applied to the like flag.
     */
    public void set_userlike(int value) {
        this.userlike = value > this.context.getResources().getInteger(R.integer.booleantype_false);
    }

    public int get_colorpalette() {
        return this.colorpalette;
    }

    public int get_comments() {
        return this.comments;
    }

    public String get_date() {
        return this.date;
    }

    public int get_downloadlauncherbackup() {
        return this.downloadlauncherbackup;
    }

    public String get_iconname() {
        return this.iconname;
    }

    public String get_iconurl() {
        return this.iconurl;
    }

    public String get_id() {
        return this.id;
    }

    public int get_insertremoveuserfavorite() {
        return this.insertremoveuserfavorite;
    }

    public int get_insertremoveuserlike() {
        return this.insertremoveuserlike;
    }

    public String get_launcherbackup() {
        return this.launcherbackup;
    }

    public String get_launchername() {
        return this.launchername;
    }

    public String get_launcherurl() {
        return this.launcherurl;
    }

    public int get_likes() {
        return this.likes;
    }

    public String get_tags() {
        return this.tags;
    }

    public String get_text() {
        return this.text;
    }

    public String get_url() {
        return this.url;
    }

    public String get_user() {
        return this.user;
    }

    public boolean get_userfavorite() {
        return this.userfavorite;
    }

    public boolean get_userlike() {
        return this.userlike;
    }

    public boolean get_userview() {
        return this.userview;
    }

    /**
     * Reading views has a side effect on the stored field: a record with 10 likes and 4 views
     * stores and returns 10, while one with 4 likes and 10 views returns 10 unchanged.
     */
    public int get_views() {

        if (this.views < this.likes) {//this is to ensure views are updated from eventual new likes
            this.views = this.likes;
        }

        return this.views;
    }

    public String get_wallpaperid() {
        return this.wallpaperid;
    }

    public String get_wallpaperurl() {
        return this.wallpaperurl;
    }

    public String get_widgetname() {
        return this.widgetname;
    }

    public String get_widgetprovider() {
        return this.widgetprovider;
    }

    public String get_widgeturl() {
        return this.widgeturl;
    }

    public void set_colorpalette(int value) {
        this.colorpalette = value;
    }

    /**
     * Negative counts are stored as 0, so -3 becomes 0; set_likes and set_views clamp in the same
     * way.
     */
    public void set_comments(int value) {
        if (value >= 0) {
            this.comments = value;
        } else {
            this.comments = 0;
        }
    }

    public void set_date(String date) {
        this.date = date;
    }

    public void set_downloadlauncherbackup(int value) {
        this.downloadlauncherbackup = value;
    }

    public void set_iconname(String iconname) {
        this.iconname = iconname;
    }

    public void set_iconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public void set_id(String id) {
        this.id = id;
    }

    public void set_insertremoveuserfavorite(int value) {
        this.insertremoveuserfavorite = value;
    }

    public void set_insertremoveuserlike(int value) {
        this.insertremoveuserlike = value;
    }

    public void set_launcherbackup(String launcherbackup) {
        this.launcherbackup = launcherbackup;
    }

    public void set_launchername(String launchername) {
        this.launchername = launchername;
    }

    public void set_launcherurl(String launcherurl) {
        this.launcherurl = launcherurl;
    }

    /**
     * Likes also feed get_views, which raises views to at least this number.
     */
    public void set_likes(int value) {
        if (value >= 0) {
            this.likes = value;
        } else {
            this.likes = 0;
        }
    }

    public void set_tags(String tags) {
        this.tags = tags;
    }

    public void set_text(String text) {
        this.text = text;
    }

    public void set_url(String url) {
        this.url = url;
    }

    public void set_user(String user) {
        this.user = user;
    }

    /**
     * Direct boolean setter; the int overload with the same name applies the resource-based
     * threshold instead.
     */
    public void set_userfavorite(boolean value) {
        this.userfavorite = value;
    }

    public void set_userlike(boolean value) {
        this.userlike = value;
    }

    public void set_userview(boolean value) {
        this.userview = value;
    }

    /**
     * Clamped like likes and comments; a later get_views may still raise the value if likes is
     * higher.
     */
    public void set_views(int value) {
        if (value >= 0) {
            this.views = value;
        } else {
            this.views = 0;
        }
    }

    public void set_wallpaperid(String wallpaperid) {
        this.wallpaperid = wallpaperid;
    }

    public void set_wallpaperurl(String wallpaperurl) {
        this.wallpaperurl = wallpaperurl;
    }

    public void set_widgetname(String widgetname) {
        this.widgetname = widgetname;
    }

    public void set_widgetprovider(String widgetprovider) {
        this.widgetprovider = widgetprovider;
    }

    public void set_widgeturl(String widgeturl) {
        this.widgeturl = widgeturl;
    }

}

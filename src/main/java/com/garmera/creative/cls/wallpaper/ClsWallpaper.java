/*
 * Holds one wallpaper's data in mutable fields that start as empty strings, zero counters,
 * download enabled and all user flags off. The status checks compare prefixes of the id with
 * string resources, and the int forms of the download, favorite and like flags map to and from
 * resource integers, so both rely on the Context kept at construction. The setters for comments,
 * homescreens, likes and views turn negative values into zero, and get_views raises views to
 * likes, so reading it can change the object. clone copies every field through the setters into a
 * new instance that shares the same Context.
 */
package com.garmera.creative.cls.wallpaper;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

public class ClsWallpaper {

    //declare the default values
    public static final String RESOLUTION_SEPARATOR = "x";
    public static final int VIEWS_DEFAULT = 0;
    public static final int DOWNLOADS_DEFAULT = 0;
    public static final int COLORPALETTE_DEFAULT = 0;

    //private variables
    private final Context context;

    //declare the private properties
        private String id;
        private String user;
        private String url;
        private String thumb;
        private String tags;
        private String date;
        private String resolution;
        private String title;
        private String size;
        private int downloads;
        private int colorpalette;
        private String text;
        private int views;
        private boolean downloadenabled;
        private int homescreens;
        private boolean userview;
        private boolean userfavorite;
        private boolean userlike;
        private int likes;
        private int comments;
        /**
         * These three ints are stored exactly as given, with no clamping, and clone copies them.
         */
        private int insertremoveuserfavorite;
        private int insertremoveuserlike;
        private int setdownload;

    //declare the public class initializer
    public ClsWallpaper(Context context) {
        this.context = context;
        this.id = "";
        this.user = "";
        this.url = "";
        this.thumb = "";
        this.tags = "";
        this.date = "";
        this.resolution = "";
        this.title = "";
        this.size = "";
        this.downloads = DOWNLOADS_DEFAULT;
        this.colorpalette = COLORPALETTE_DEFAULT;
        this.text = "";
        this.views = VIEWS_DEFAULT;
        this.downloadenabled = true;
        this.homescreens = 0;
        this.userview = false;
        this.userfavorite = false;
        this.userlike = false;
        this.likes = 0;
        this.comments = 0;
        this.insertremoveuserfavorite = 0;
        this.insertremoveuserlike = 0;
        this.setdownload = 0;

    }

    /**
     * The copy is built through the setters, so the clamping runs again, which leaves the already
     * non-negative stored values unchanged. Views is copied as stored, not as get_views would
     * raise it. The catch only logs, so if a setter throws, the partly filled copy is still
     * returned with defaults for the remaining fields.
     */
    @Override
    public ClsWallpaper clone() {

        ClsWallpaper newwallpaper = new ClsWallpaper(this.context);

        try {

            newwallpaper.set_id(this.id);
            newwallpaper.set_user(this.user);
            newwallpaper.set_url(this.url);
            newwallpaper.set_thumb(this.thumb);
            newwallpaper.set_tags(this.tags);
            newwallpaper.set_date(this.date);
            newwallpaper.set_resolution(this.resolution);
            newwallpaper.set_title(this.title);
            newwallpaper.set_size(this.size);
            newwallpaper.set_downloads(this.downloads);
            newwallpaper.set_colorpalette(this.colorpalette);
            newwallpaper.set_text(this.text);
            newwallpaper.set_views(this.views);
            newwallpaper.set_downloadenabled(this.downloadenabled);
            newwallpaper.set_homescreens(this.homescreens);
            newwallpaper.set_userview(this.userview);
            newwallpaper.set_userfavorite(this.userfavorite);
            newwallpaper.set_userlike(this.userlike);
            newwallpaper.set_likes(this.likes);
            newwallpaper.set_comments(this.comments);
            newwallpaper.set_insertremoveuserfavorite(this.insertremoveuserfavorite);
            newwallpaper.set_insertremoveuserlike(this.insertremoveuserlike);
            newwallpaper.set_setdownload(this.setdownload);

        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsWallpaper", "clone", e.getMessage(), 0, false, 3);
        }

        return newwallpaper;

    }

    /**
     * Returns booleantype_true or booleantype_false from the integer resources, which is the form
     * that set_downloadenabled(int) reads back.
     */
    public int get_downloadenabledint() {

        if (this.downloadenabled) {
            return this.context.getResources().getInteger(R.integer.booleantype_true);
        } else {
            return this.context.getResources().getInteger(R.integer.booleantype_false);
        }
    }

    //set the downloadenabled property according to the related int value (true if greater than booleantype_false)
    public void set_downloadenabled(int downloadenabled) {
        // The comparison is strict: only values above booleantype_false give true, and values
        // equal to it or below it, including negatives, give false.
        this.downloadenabled = (downloadenabled > this.context.getResources().getInteger(R.integer.booleantype_false));
    }

    /**
     * Approval depends only on the id prefix. An id with the garmera prefix is approved and also
     * matches is_garmera.
     */
    public boolean is_approved() {
        return (this.id.startsWith(this.context.getResources().getString(R.string.wallpapertype_user))
                || this.id.startsWith(this.context.getResources().getString(R.string.wallpapertype_garmera)));
    }

    /**
     * Like the other status checks, this looks only at the id prefix; an id that matches no type
     * prefix is neither approved, waiting for approval, nor deleted.
     */
    public boolean is_tobeapproved() {
        return this.id.startsWith(this.context.getResources().getString(R.string.wallpapertype_tobeapproved));
    }

    public boolean is_deleted() {
        return this.id.startsWith(this.context.getResources().getString(R.string.wallpapertype_deleted));
    }

    public boolean is_garmera() {
        return this.id.startsWith(this.context.getResources().getString(R.string.wallpapertype_garmera));
    }

    /**
     * Uses the same resource mapping as get_downloadenabledint, applied to the favorite flag.
     */
    public int get_userfavoriteint() {

        if (this.userfavorite) {
            return this.context.getResources().getInteger(R.integer.booleantype_true);
        } else {
            return this.context.getResources().getInteger(R.integer.booleantype_false);
        }
    }

    //set the userfavorite property according to the related int value (true if greater than booleantype_false)
    public void set_userfavorite(int userfavorite) {
        this.userfavorite = (userfavorite > this.context.getResources().getInteger(R.integer.booleantype_false));
    }

    /**
     * Uses the same resource mapping as get_downloadenabledint, applied to the like flag.
     */
    public int get_userlikeint() {

        if (this.userlike) {
            return this.context.getResources().getInteger(R.integer.booleantype_true);
        } else {
            return this.context.getResources().getInteger(R.integer.booleantype_false);
        }
    }

    //set the userlike property according to the related int value (true if greater than booleantype_false)
    public void set_userlike(int userlike) {
        this.userlike = (userlike > this.context.getResources().getInteger(R.integer.booleantype_false));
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

    public boolean get_downloadenabled() {
        return this.downloadenabled;
    }

    public int get_downloads() {
        return this.downloads;
    }

    public int get_homescreens() {
        return this.homescreens;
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

    public int get_likes() {
        return this.likes;
    }

    public String get_resolution() {
        return this.resolution;
    }

    public int get_setdownload() {
        return this.setdownload;
    }

    public String get_size() {
        return this.size;
    }
    public String get_tags() {
        return this.tags;
    }

    public String get_text() {
        return this.text;
    }

    public String get_thumb() {
        return this.thumb;
    }

    public String get_title() {
        return this.title;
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
     * Reading views enforces views ≥ likes by writing likes back into the field. With views 3 and
     * likes 5 it stores and returns 5; with views 7 and likes 5 it returns 7 unchanged.
     */
    public int get_views() {
        if (this.views < this.likes)
            this.views = this.likes;

        return this.views;
    }

    public void set_colorpalette(int colorpalette) {
        this.colorpalette = colorpalette;
    }

    public void set_comments(int comments) {
        // Negative counts are stored as zero, so set_comments(-2) stores 0; the setters for
        // homescreens, likes and views use the same floor.
        if (comments < 0)
            comments = 0;

        this.comments = comments;
    }

    public void set_date(String date) {
        this.date = date;
    }

    public void set_downloadenabled(boolean downloadenabled) {
        this.downloadenabled = downloadenabled;
    }

    /**
     * Unlike the other counters, downloads is not floored, so a negative value is kept.
     */
    public void set_downloads(int downloads) {
        this.downloads = downloads;
    }

    public void set_homescreens(int homescreens) {
        if (homescreens < 0)
            homescreens = 0;

        this.homescreens = homescreens;
    }

    /**
     * The id drives every is_ status check, so changing it changes the reported status; storing
     * null makes those checks throw when startsWith runs.
     */
    public void set_id(String id) {
        this.id = id;
    }

    public void set_insertremoveuserfavorite(int insertremoveuserfavorite) {
        this.insertremoveuserfavorite = insertremoveuserfavorite;
    }

    public void set_insertremoveuserlike(int insertremoveuserlike) {
        this.insertremoveuserlike = insertremoveuserlike;
    }

    /**
     * Likes also set the minimum that get_views returns, so raising likes can raise views on the
     * next read.
     */
    public void set_likes(int likes) {
        if (likes < 0)
            likes = 0;

        this.likes = likes;
    }

    public void set_resolution(String resolution) {
        this.resolution = resolution;
    }

    public void set_setdownload(int setdownload) {
        this.setdownload = setdownload;
    }

    public void set_size(String size) {
        this.size = size;
    }

    public void set_tags(String tags) {
        this.tags = tags;
    }

    public void set_text(String text) {
        this.text = text;
    }

    public void set_thumb(String thumb) {
        this.thumb = thumb;
    }

    public void set_title(String title) {
        this.title = title;
    }

    public void set_url(String url) {
        this.url = url;
    }

    public void set_user(String user) {
        this.user = user;
    }

    /**
     * The boolean overload stores the flag directly, while the int overload converts the value
     * against booleantype_false.
     */
    public void set_userfavorite(boolean userfavorite) {
        this.userfavorite = userfavorite;
    }

    public void set_userlike(boolean userlike) {
        this.userlike = userlike;
    }

    public void set_userview(boolean userview) {
        this.userview = userview;
    }

    /**
     * A views value below likes is accepted here, but get_views replaces it with likes when it is
     * read.
     */
    public void set_views(int views) {
        if (views < 0)
            views = 0;

        this.views = views;
    }

}

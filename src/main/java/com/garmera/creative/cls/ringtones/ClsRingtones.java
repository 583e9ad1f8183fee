/*
 * Holds one ringtone as the app uses it. This covers its descriptive strings; its counters for
 * views, likes, comments and downloads; flags for what the current user has done with it; and
 * fields for pending favorite, like and download actions. The Context is used only to read
 * resource values: the id prefixes that mark a ringtone's status, the integers used to store
 * booleans, and the default type. Setters for likes, comments and views clamp negatives to zero.
 * get_views never reports fewer views than likes.
 */
package com.garmera.creative.cls.ringtones;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

public class ClsRingtones {

    private String id;
    private String user;
    private String url;
    private String tags;
    private String date;
    private String size;
    private String title;
    private String author;
    private String duration;
    private int downloads;
    private String text;
    private int type;

    private int views;
    private boolean userview;

    private boolean userfavorite;
    private boolean userlike;
    private int likes;
    private int comments;

    private int insertremoveuserfavorite;
    private int insertremoveuserlike;

    private int setdownload;

    /**
     * Passed on to the copy made by clone and used by the status and boolean-conversion methods to
     * read resources.
     */
    private final Context context;

    public static final int VIEWS_DEFAULT = 0;
    public static final int DOWNLOADS_DEFAULT = 0;
    public static final int DURATION_DEFAULT = 0;

    /**
     * Strings start empty rather than null, so callers can use startsWith or equals on id and the
     * other text fields without null checks.
     */
    public ClsRingtones(Context argContext) {

        context = argContext;
        id = "";
        user = "";
        url = "";
        tags = "";
        date = "";
        size = "";
        title = "";
        author = "";
        duration = "";
        downloads = DOWNLOADS_DEFAULT;
        text = "";
        // The starting type is read from a resource, so this is the one field whose default
        // depends on the context.
        type = argContext.getResources().getInteger(R.integer.ringtonesinttype_none);

        views = VIEWS_DEFAULT;

        userview = false;
        userfavorite = false;
        userlike = false;
        likes = 0;
        comments = 0;

        insertremoveuserfavorite = 0;
        insertremoveuserlike = 0;

        setdownload = 0;

    }

    /**
     * Builds a new instance on the same Context and copies each field through its setter, so the
     * clamping in set_likes, set_comments and set_views also applies to the copy. If a setter
     * throws, the error is reported and the partly filled copy is still returned.
     */
    @Override
    public ClsRingtones clone() {

        ClsRingtones ringtones2 = new ClsRingtones(context);

        try {
            ringtones2.set_id(id);
            ringtones2.set_user(user);
            ringtones2.set_url(url);
            ringtones2.set_tags(tags);
            ringtones2.set_date(date);
            ringtones2.set_size(size);
            ringtones2.set_title(title);
            ringtones2.set_author(author);
            ringtones2.set_duration(duration);
            ringtones2.set_downloads(downloads);
            ringtones2.set_text(text);
            ringtones2.set_type(type);

            ringtones2.set_views(views);

            ringtones2.set_userview(userview);
            ringtones2.set_userfavorite(userfavorite);
            ringtones2.set_userlike(userlike);
            ringtones2.set_likes(likes);
            ringtones2.set_comments(comments);

            ringtones2.set_insertremoveuserfavorite(insertremoveuserfavorite);
            ringtones2.set_insertremoveuserlike(insertremoveuserlike);

            ringtones2.set_setdownload(setdownload);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsRingtones", "clone", e.getMessage(), 0, false, 3);
        }

        return ringtones2;

    }

    /**
     * A ringtone's status is encoded as a prefix of its id. Approved means the id starts with
     * either the ringtone or the tone type string.
     */
    public boolean is_approved() {

        boolean isapproved = false;

        if (id.startsWith(context.getResources().getString(R.string.ringtonestype_ringtone)) || id.startsWith(context.getResources().getString(R.string.ringtonestype_tone))) {
            isapproved = true;
        }

        return isapproved;

    }

    /**
     * Pending review is marked by its own id prefix and is checked separately from is_approved.
     */
    public boolean is_tobeapproved() {

        boolean tobeapproved = false;

        if (id.startsWith(context.getResources().getString(R.string.ringtonestype_tobeapproved))) {
            tobeapproved = true;
        }

        return tobeapproved;

    }

    /**
     * A deleted ringtone is recognised only by the deleted prefix on its id; no other field is
     * consulted.
     */
    public boolean is_deleted() {

        boolean deleted = false;

        if (id.startsWith(context.getResources().getString(R.string.ringtonestype_deleted))) {
            deleted = true;
        }

        return deleted;

    }

    /**
     * Converts the flag to the integer form defined in resources; set_userfavorite(int) reads it
     * back.
     */
    public int get_userfavoriteint() {

        int userfavoriteint;

        if (userfavorite) {
            userfavoriteint = this.context.getResources().getInteger(R.integer.booleantype_true);
        } else {
            userfavoriteint = this.context.getResources().getInteger(R.integer.booleantype_false);
        }

        return userfavoriteint;

    }

    /**
     * Any integer strictly greater than the resource's false value counts as favorited, not only
     * the exact true value. Values at or below false count as not favorited.
     */
    public void set_userfavorite(int userfavorite_int) {

        this.userfavorite = userfavorite_int > this.context.getResources().getInteger(R.integer.booleantype_false);

    }

    /**
     * Same conversion as get_userfavoriteint, applied to the like flag.
     */
    public int get_userlikeint() {

        int userlikeint;

        if (userlike) {
            userlikeint = this.context.getResources().getInteger(R.integer.booleantype_true);
        } else {
            userlikeint = this.context.getResources().getInteger(R.integer.booleantype_false);
        }

        return userlikeint;

    }

    /**
     * Same rule as set_userfavorite(int): anything above the false value is read as a like.
     */
    public void set_userlike(int userlike_int) {

        this.userlike = userlike_int > this.context.getResources().getInteger(R.integer.booleantype_false);

    }

    public String get_author() {
        return author;
    }

    public int get_comments() {
        return comments;
    }

    public String get_date() {
        return date;
    }

    public int get_downloads() {
        return downloads;
    }

    public String get_duration() {
        return duration;
    }

    public String get_id() {
        return id;
    }

    public int get_insertremoveuserfavorite() {
        return insertremoveuserfavorite;
    }

    public int get_insertremoveuserlike() {
        return insertremoveuserlike;
    }

    public int get_likes() {
        return likes;
    }

    public int get_setdownload() { return setdownload; }

    public String get_size() {
        return size;
    }

    public String get_tags() {
        return tags;
    }

    public String get_text() {
        return text;
    }

    public String get_title() {
        return title;
    }

    public int get_type() {
        return type;
    }

    public String get_url() {
        return url;
    }

    public String get_user() {
        return user;
    }

    public boolean get_userfavorite() {
        return userfavorite;
    }

    public boolean get_userlike() {
        return userlike;
    }

    public boolean get_userview() { return userview; }

    /**
     * Raises views to at least the like count and writes the raised value back to the field, so
     * calling the getter changes state. With views 3 and likes 5, this returns 5, and views stays
     * 5 afterwards.
     */
    public int get_views() {

        if (views < likes) {
            views = likes;
        }

        return views;

    }

    public void set_author(String author) {
        this.author = author;
    }

    /**
     * Negative counts are stored as 0. set_likes and set_views follow the same rule, while
     * set_downloads stores any value as given.
     */
    public void set_comments(int comments) {

        if (comments >= 0) {
            this.comments = comments;
        } else {
            this.comments = 0;
        }

    }

    public void set_date(String date) {
        this.date = date;
    }

    public void set_downloads(int downloads) {
        this.downloads = downloads;
    }

    public void set_duration(String duration) {
        this.duration = duration;
    }

    public void set_id(String id) {
        this.id = id;
    }

    public void set_insertremoveuserfavorite(int insertremoveuserfavorite) {
        this.insertremoveuserfavorite = insertremoveuserfavorite;
    }

    public void set_insertremoveuserlike(int insertremoveuserlike) {
        this.insertremoveuserlike = insertremoveuserlike;
    }

    public void set_likes(int likes) {

        if (likes >= 0) {
            this.likes = likes;
        } else {
            this.likes = 0;
        }

    }

    public void set_setdownload(int setdownload) { this.setdownload = setdownload; }

    public void set_size(String size) {
        this.size = size;
    }

    public void set_tags(String tags) {
        this.tags = tags;
    }

    public void set_text(String text) {
        this.text = text;
    }

    public void set_title(String title) {
        this.title = title;
    }

    public void set_type(int type) {
        this.type = type;
    }

    public void set_url(String url) {
        this.url = url;
    }

    public void set_user(String user) {
        this.user = user;
    }

    /**
     * Overload of the int form that stores the flag as given.
     */
    public void set_userfavorite(boolean userfavorite) {
        this.userfavorite = userfavorite;
    }

    public void set_userlike(boolean userlike) {
        this.userlike = userlike;
    }

    public void set_userview(boolean userview) { this.userview = userview; }

    /**
     * A negative value becomes 0; get_views may still raise the stored value to the like count
     * later.
     */
    public void set_views(int views) {

        if (views >= 0) {
            this.views = views;
        } else {
            this.views = 0;
        }

    }

}

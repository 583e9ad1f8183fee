/*
 * Mutable record of one ringtone: its text fields, its counters, and the user's favorite and like
 * flags. The stored Context fetches resources when they are needed, so the type checks, the
 * boolean-to-integer mappings and the default int type all follow the current resource values.
 * clone copies every field through the setters and reuses the same Context. getViews raises the
 * view count to at least the like count when it is read. Aliases at the end give the same values
 * under the names the screens use.
 */
package ringtones;

import app.core.ErrorLogger;

import android.content.Context;

import com.garmera.creative.R;

/**
 * String fields start empty rather than null, unless a setter passes null. Type checks match the
 * id by prefix against string resources, so an id with extra text after the prefix still counts.
 */
public class Ringtone {
    private int insertRemoveFavorite;
    private final Context context;
    private int insertRemoveLike;
    /**
     * Starts at the ringtonesinttype_none resource integer. setIntType stores any value without
     * checking it.
     */
    private int intType;
    private int downloads;
    private int setDownloadCount;
    private int comments;
    private int views;
    /**
     * Kept apart from the views count; nothing here ties the flag to that number.
     */
    private boolean viewed;
    private boolean userFavorite;
    private boolean userLike;
    private int likes;
    private String date;
    private String id;
    private String user;
    private String url;
    private String size;
    private String tags;
    private String text;
    private String title;
    private String author;
    private String duration;

    /**
     * Reads an integer resource at once, so the context must not be null. Every other field starts
     * empty, zero or false.
     */
    public Ringtone(Context context) {
        this.context = context;
        this.id = "";
        this.user = "";
        this.url = "";
        this.tags = "";
        this.date = "";
        this.size = "";
        this.title = "";
        this.author = "";
        this.duration = "";
        this.downloads = 0;
        this.text = "";
        this.intType = context.getResources().getInteger(R.integer.ringtonesinttype_none);
        this.views = 0;
        this.viewed = false;
        this.userFavorite = false;
        this.userLike = false;
        this.likes = 0;
        this.comments = 0;
        this.insertRemoveFavorite = 0;
        this.insertRemoveLike = 0;
        this.setDownloadCount = 0;
    }

    public boolean isToBeApproved() {
        // The prefix string is fetched from resources on every call. A null id throws
        // NullPointerException here and in the other prefix checks.
        return this.id.startsWith(this.context.getResources().getString(R.string.ringtonestype_tobeapproved));
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Negative comment counts are stored as 0; likes and views are clamped the same way.
     */
    public void setComments(int comments) {
        this.comments = comments <= 0 ? 0 : comments;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Unlike comments, likes and views, downloads is stored without clamping, so negative values
     * stay as they are.
     */
    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * The type checks take their answer from this id's prefix, so changing the id can change
     * isApproved, isToBeApproved and isDeleted.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Stored as given, with no clamping; clone carries the value over.
     */
    public void setInsertRemoveFavorite(int insertRemoveFavorite) {
        this.insertRemoveFavorite = insertRemoveFavorite;
    }

    public void setInsertRemoveLike(int insertRemoveLike) {
        this.insertRemoveLike = insertRemoveLike;
    }

    public void setLikes(int likes) {
        this.likes = likes <= 0 ? 0 : likes;
    }

    public void setSetDownloadCount(int setDownloadCount) {
        this.setDownloadCount = setDownloadCount;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIntType(int intType) {
        this.intType = intType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Any value greater than booleantype_false counts as the user's favorite, not only
     * booleantype_true.
     */
    public void setUserFavoriteType(int userFavoriteType) {
        this.userFavorite = userFavoriteType > this.context.getResources().getInteger(R.integer.booleantype_false);
    }

    /**
     * Sets the flag directly, without the resource comparison that setUserFavoriteType uses.
     */
    public void setUserFavorite(boolean userFavorite) {
        this.userFavorite = userFavorite;
    }

    public void setUserLikeType(int userLikeType) {
        // Same rule as setUserFavoriteType: a value above booleantype_false sets the flag, and a
        // value equal to it or below clears it.
        this.userLike = userLikeType > this.context.getResources().getInteger(R.integer.booleantype_false);
    }

    public void setUserLike(boolean userLike) {
        this.userLike = userLike;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public void setViews(int views) {
        this.views = views <= 0 ? 0 : views;
    }

    @Override
    public Ringtone clone() {
        // The copy is built by the constructor first, so any field that a failing setter never
        // reaches keeps its default value.
        Ringtone ringtone = new Ringtone(this.context);
        try {
            // The order of these calls does not matter, because no setter reads another field.
            ringtone.setId(this.id);
            ringtone.setUser(this.user);
            ringtone.setUrl(this.url);
            ringtone.setTags(this.tags);
            ringtone.setDate(this.date);
            ringtone.setSize(this.size);
            ringtone.setTitle(this.title);
            ringtone.setAuthor(this.author);
            ringtone.setDuration(this.duration);
            ringtone.setDownloads(this.downloads);
            ringtone.setText(this.text);
            ringtone.setIntType(this.intType);
            // Passes the raw field rather than getViews(), so the copy raises views to likes only
            // when its own getViews runs.
            ringtone.setViews(this.views);
            ringtone.setViewed(this.viewed);
            ringtone.setUserFavorite(this.userFavorite);
            ringtone.setUserLike(this.userLike);
            ringtone.setLikes(this.likes);
            ringtone.setComments(this.comments);
            ringtone.setInsertRemoveFavorite(this.insertRemoveFavorite);
            ringtone.setInsertRemoveLike(this.insertRemoveLike);
            ringtone.setSetDownloadCount(this.setDownloadCount);
        } catch (Exception e) {
            // The error is logged and the partly filled copy is still returned, not null.
            new ErrorLogger().logError(this.context, "ClsRingtones", "clone", e.getMessage(), 0, false, 3);
        }
        return ringtone;
    }

    public String getAuthor() {
        return this.author;
    }

    public int getComments() {
        return this.comments;
    }

    public String getDate() {
        return this.date;
    }

    public int getDownloads() {
        return this.downloads;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getId() {
        return this.id;
    }

    public int getInsertRemoveFavorite() {
        return this.insertRemoveFavorite;
    }

    public int getInsertRemoveLike() {
        return this.insertRemoveLike;
    }

    public int getLikes() {
        return this.likes;
    }

    public int getSetDownloadCount() {
        return this.setDownloadCount;
    }

    public String getSize() {
        return this.size;
    }

    public String getTags() {
        return this.tags;
    }

    public String getText() {
        return this.text;
    }

    public String getTitle() {
        return this.title;
    }

    public int getIntType() {
        return this.intType;
    }

    public String getUrl() {
        return this.url;
    }

    public String getUser() {
        return this.user;
    }

    public boolean isUserFavorite() {
        return this.userFavorite;
    }

    /**
     * Maps back to the resource integers, so setUserFavoriteType(getUserFavoriteType()) gives the
     * same flag.
     */
    public int getUserFavoriteType() {
        return this.userFavorite ? this.context.getResources().getInteger(R.integer.booleantype_true) : this.context.getResources().getInteger(R.integer.booleantype_false);
    }

    public boolean isUserLike() {
        return this.userLike;
    }

    public int getUserLikeType() {
        // Same mapping as getUserFavoriteType, applied to the like flag.
        return this.userLike ? this.context.getResources().getInteger(R.integer.booleantype_true) : this.context.getResources().getInteger(R.integer.booleantype_false);
    }

    public boolean isViewed() {
        return this.viewed;
    }

    /**
     * This getter can change state: a view count below the like count is raised to it and stored.
     * Example: views 2, likes 5 returns 5, and 5 is kept.
     */
    public int getViews() {
        int views = this.views;
        int min = this.likes;
        // Equal counts leave the field unchanged; only a view count below the like count is
        // overwritten.
        if (views < min) {
            this.views = min;
        }
        return this.views;
    }

    /**
     * Approved means published: both the ringtone and the tone id prefixes count (not
     * tobeapproved or deleted).
     */
    public boolean isApproved() {
        return this.id.startsWith(this.context.getResources().getString(R.string.ringtonestype_ringtone)) || this.id.startsWith(this.context.getResources().getString(R.string.ringtonestype_tone));
    }

    public boolean isDeleted() {
        // Uses a prefix match like the other type checks. An id with none of the prefixes is not
        // approved, not to be approved and not deleted.
        return this.id.startsWith(this.context.getResources().getString(R.string.ringtonestype_deleted));
    }

    /*
     * Further names the screens call for members above: the user id, the user's favorite and like
     * flags as resource integers, the int type, and the approved (published) and to-be-approved
     * checks under the names of what they gate.
     */
    public String getUserId() { return getUser(); }
    /**
     * These return the resource integers, not the booleans. isUserFavorite and isUserLike give the
     * flags.
     */
    public int getUserFavorite() { return getUserFavoriteType(); }
    public int getUserLike() { return getUserLikeType(); }
    public int getTypeInt() { return getIntType(); }
    /**
     * The three enabled checks all return isApproved, so all three are false for any id without
     * the ringtone or tone prefix.
     */
    public boolean isEnabled() { return isApproved(); }
    public boolean isCommentsEnabled() { return isApproved(); }
    public boolean isReportable() { return isApproved(); }
    public boolean isPendingApproval() { return isToBeApproved(); }
}

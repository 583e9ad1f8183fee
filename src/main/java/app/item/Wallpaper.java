/*
 * Holds one wallpaper's text fields, counters and the current user's flags, with plain accessors
 * and a field-by-field clone. The wallpaper's type is never stored; it is tested on each call from
 * the prefix of the id against string resources. The favorite, liked and downloadable flags also
 * convert to and from ints through two integer resources. Several count setters floor negatives at
 * zero, and getViewCount lifts the view count to the like count, so a value read back can differ
 * from the one set. The one-line members at the end only forward to the main accessors.
 */
package app.item;

import app.core.ErrorLogger;

import android.content.Context;

import com.garmera.creative.R;

/**
 * Plain holder for one wallpaper's fields. String fields start empty rather than null, so the type
 * checks below can call startsWith on the id of a freshly built instance.
 */
public class Wallpaper {

    /**
     * Used only to read resources for the type prefixes and the boolean int constants, and handed
     * to each copy made by clone.
     */
    private final Context context;
    private String title;
    private String creator;
    private String url;
    private String tags;
    private String date;
    private String text;
    private String thumb;
    private String size;
    /**
     * Kept at zero or above by setViewCount, and overwritten with likeCount whenever getViewCount
     * finds it lower.
     */
    private int viewCount;
    private int homescreenCount;
    private int downloadCount;
    private int colorPalette;
    private int likeCount;
    private int commentCount;
    private int insertRemoveFavoriteCount;
    private int insertRemoveLikeCount;
    private int setDownloadCount;
    private String id;
    private String resolution;
    /**
     * The only flag that starts true, so a new instance counts as downloadable until a setter says
     * otherwise.
     */
    private boolean downloadable;
    private boolean favorite;
    private boolean viewed;
    private boolean liked;

    /**
     * Sets every string field to empty and every count to zero, so the getters never return null
     * for a fresh instance; only the setters can bring null in.
     */
    public Wallpaper(Context c) {
        context = c;

        title = "";
        creator = "";
        url = "";
        thumb = "";
        tags = "";
        date = "";
        resolution = "";
        text = "";
        size = "";
        downloadable = true;
        favorite = false;
        viewed = false;
        liked = false;
        downloadCount = 0;
        colorPalette = 0;
        viewCount = 0;
        likeCount = 0;
        commentCount = 0;
        insertRemoveFavoriteCount = 0;
        insertRemoveLikeCount = 0;
        setDownloadCount = 0;
        homescreenCount = 0;
        id = "";
    }

    /**
     * Types are matched as a prefix of the id, so any id beginning with the resource value counts.
     * The id must not be null here.
     */
    public boolean isToBeApproved() {
        // Reads the prefix resource on each call, so the result follows the current id with
        // nothing cached.
        return getId().startsWith(context.getResources().getString(R.string.wallpapertype_tobeapproved));
    }

    /**
     * Same prefix test as isToBeApproved against the official prefix; the isPro and isOfficial
     * aliases both end here.
     */
    public boolean isOfficialType() {
        return getId().startsWith(context.getResources().getString(R.string.wallpapertype_garmera));
    }

    /**
     * Prefix test against the deleted type resource; nothing else in the class calls it.
     */
    public boolean isDeleted() {
        return getId().startsWith(context.getResources().getString(R.string.wallpapertype_deleted));
    }

    /**
     * True when the id begins with either the user or the official prefix.
     */
    public boolean isUserOrOfficialType() {
        // Starts false and is set only on a match, so the result is the OR of the two prefix
        // tests; the official half repeats the check of isOfficialType inline.
        boolean b = false;

        if (getId().startsWith(context.getResources().getString(R.string.wallpapertype_user))
                || getId().startsWith(context.getResources().getString(R.string.wallpapertype_garmera))) {
            b = true;
        }

        return b;
    }

    /**
     * Builds a fresh instance on the same context and copies every field through its setter, so
     * the zero floors in the count setters run again on the copy. If anything throws, the error is
     * logged and the copy is returned with only the fields set before that point.
     */
    @Override
    public Wallpaper clone() {
        Wallpaper wallpaper = new Wallpaper(context);

        try {
            wallpaper.setTitle(this.getTitle());
            wallpaper.setUrl(this.getUrl());
            wallpaper.setCreator(this.getCreator());
            wallpaper.setTags(this.getTags());
            wallpaper.setDate(this.getDate());
            wallpaper.setText(this.getText());
            wallpaper.setThumb(this.getThumb());
            wallpaper.setSize(this.getSize());
            wallpaper.setDownloadable(this.isDownloadable());
            wallpaper.setFavorite(this.isFavorite());
            wallpaper.setViewed(this.isViewed());
            wallpaper.setLiked(this.isLiked());
            wallpaper.setDownloadCount(this.getDownloadCount());
            wallpaper.setColorPalette(this.getColorPalette());
            // Copies the raw field, not the getter, so the floor from likeCount is not applied
            // here; the copy's getter applies it later because likeCount is copied too.
            wallpaper.setViewCount(this.viewCount);
            wallpaper.setLikeCount(this.getLikeCount());
            wallpaper.setCommentCount(this.getCommentCount());
            wallpaper.setInsertRemoveFavoriteCount(this.getInsertRemoveFavoriteCount());
            wallpaper.setInsertRemoveLikeCount(this.getInsertRemoveLikeCount());
            wallpaper.setSetDownloadCount(this.getSetDownloadCount());
            wallpaper.setHomescreenCount(this.getHomescreenCount());
            wallpaper.setId(this.getId());
            wallpaper.setResolution(this.getResolution());
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaper", "clone", e.getMessage(), 0, false, 3);
        }

        return wallpaper;
    }

    public void setId(String s) {
        id = s;
    }

    public void setResolution(String s) {
        resolution = s;
    }

    public void setTitle(String s) {
        title = s;
    }

    public void setUrl(String s) {
        url = s;
    }

    public void setCreator(String s) {
        creator = s;
    }

    public void setTags(String s) {
        tags = s;
    }

    public void setDate(String s) {
        date = s;
    }
    public void setText(String s) {
        text = s;
    }

    public void setThumb(String s) {
        thumb = s;
    }

    public void setSize(String s) {
        size = s;
    }

    public void setDownloadable(boolean b) {
        downloadable = b;
    }

    /**
     * Any value greater than the false resource constant sets the flag, not just the true
     * constant: one above the false constant or any larger number gives true, while the false
     * constant itself or anything below gives false.
     */
    public void setDownloadableInt(int i) {
        if (i > context.getResources().getInteger(R.integer.booleantype_false)) {
            downloadable = true;
        } else {
            downloadable = false;
        }
    }

    public void setFavorite(boolean b) {
        favorite = b;
    }

    /**
     * Same rule as setDownloadableInt.
     */
    public void setFavoriteInt(int i) {
        if (i > context.getResources().getInteger(R.integer.booleantype_false)) {
            favorite = true;
        } else {
            favorite = false;
        }
    }

    public void setViewed(boolean b) {
        viewed = b;
    }

    public void setLiked(boolean b) {
        liked = b;
    }

    /**
     * Applies the same greater-than-false test as setDownloadableInt and setFavoriteInt, here to
     * the liked flag.
     */
    public void setLikedInt(int i) {
        if (i > context.getResources().getInteger(R.integer.booleantype_false)) {
            liked = true;
        } else {
            liked = false;
        }
    }

    /**
     * Stores the value as given, negatives included.
     */
    public void setDownloadCount(int i) {
        downloadCount = i;
    }

    public void setInsertRemoveFavoriteCount(int i) {
        insertRemoveFavoriteCount = i;
    }

    /**
     * Stores the like toggle count as given, with no floor, like the favorite toggle count above
     * it.
     */
    public void setInsertRemoveLikeCount(int i) {
        insertRemoveLikeCount = i;
    }

    public void setColorPalette(int i) {
        colorPalette = i;
    }

    /**
     * Negative counts are stored as zero; the download count, the color palette, the user's
     * favorite and like toggle counts and the set-download count have no such floor.
     */
    public void setLikeCount(int i) {
        if (i < 0) {
            i = 0;
        }

        likeCount = i;
    }

    /**
     * Floors negatives at zero; a later getViewCount may still raise the stored value to the like
     * count.
     */
    public void setViewCount(int i) {
        if (i < 0) {
            i = 0;
        }

        viewCount = i;
    }

    /**
     * Example: -4 is stored as 0 and 6 as 6.
     */
    public void setCommentCount(int i) {
        if (i < 0) {
            i = 0;
        }

        commentCount = i;
    }

    public void setSetDownloadCount(int i) {
        setDownloadCount = i;
    }

    /**
     * Clamped to zero, so a home screen count of -1 cannot be stored.
     */
    public void setHomescreenCount(int i) {
        if (i < 0) {
            i = 0;
        }

        homescreenCount = i;
    }

    public String getId() {
        return id;
    }

    public String getResolution() {
        return resolution;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getCreator() {
        return creator;
    }

    public String getTags() {
        return tags;
    }

    public String getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public String getThumb() {
        return thumb;
    }

    public String getSize() {
        return size;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    /**
     * Converts back with the two resource constants, so a value read in through setDownloadableInt
     * keeps only its truth, not its exact number.
     */
    public int getDownloadableInt() {
        // Starts from the false constant and switches to the true constant only when the flag is
        // set.
        int i = context.getResources().getInteger(R.integer.booleantype_false);

        if (downloadable) {
            i = context.getResources().getInteger(R.integer.booleantype_true);
        }

        return i;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Returns only one of the two resource constants, so any int passed to setFavoriteInt comes
     * back as the true or the false constant.
     */
    public int getFavoriteInt() {
        int i = context.getResources().getInteger(R.integer.booleantype_false);

        if (favorite) {
            i = context.getResources().getInteger(R.integer.booleantype_true);
        }

        return i;
    }

    public boolean isViewed() {
        return viewed;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Same two-constant output as getFavoriteInt, for the liked flag.
     */
    public int getLikedInt() {
        int i = context.getResources().getInteger(R.integer.booleantype_false);

        if (liked) {
            i = context.getResources().getInteger(R.integer.booleantype_true);
        }

        return i;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public int getInsertRemoveFavoriteCount() {
        return insertRemoveFavoriteCount;
    }

    public int getInsertRemoveLikeCount() {
        return insertRemoveLikeCount;
    }

    public int getColorPalette() {
        return colorPalette;
    }

    /**
     * Returns the floored like count; getViewCount compares against this value.
     */
    public int getLikeCount() {
        return likeCount;
    }

    public int getViewCount() {
        // Raises the stored count to the like count, not just the returned value. Example:
        // viewCount 5 and likeCount 12 return 12 and leave viewCount at 12 even if likeCount later
        // drops.
        if (viewCount < likeCount) {
            viewCount = likeCount;
        }

        return viewCount;
    }

    public int getSetDownloadCount() {
        return setDownloadCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getHomescreenCount() {
        return homescreenCount;
    }

    // the same fields under the names the fullscreen pager and the upload/set screens call (the
    // user's own view, favourite and like flags as the card keeps them: viewed, favorite, liked)
    public boolean isPro() { return isOfficialType(); }
    public boolean isOfficial() { return isOfficialType(); }
    /**
     * isPublished reuses the user-or-official prefix test, so no published flag is stored.
     */
    public boolean isPublished() { return isUserOrOfficialType(); }
    public String getUser() { return getCreator(); }
    /**
     * getThumbUrl returns the thumb field as stored, with no URL building.
     */
    public String getThumbUrl() { return getThumb(); }
    /**
     * getColor returns the palette int exactly as set.
     */
    public int getColor() { return getColorPalette(); }
    public int getLikes() { return getLikeCount(); }
    /**
     * setLikes keeps the zero floor of setLikeCount.
     */
    public void setLikes(int i) { setLikeCount(i); }
    /**
     * Goes through getViewCount, so reading views can also change the stored view count.
     */
    public int getViews() { return getViewCount(); }
    public void setViews(int i) { setViewCount(i); }
    public int getDownloads() { return getDownloadCount(); }
    /**
     * setDownloads has no zero floor, unlike setLikes and setViews.
     */
    public void setDownloads(int i) { setDownloadCount(i); }
    public int getInsertRemoveFavorite() { return getInsertRemoveFavoriteCount(); }
    public void setInsertRemoveFavorite(int i) { setInsertRemoveFavoriteCount(i); }
    public int getInsertRemoveLike() { return getInsertRemoveLikeCount(); }
    public void setInsertRemoveLike(int i) { setInsertRemoveLikeCount(i); }
    public int getSetDownload() { return getSetDownloadCount(); }
    public void setSetDownload(int i) { setSetDownloadCount(i); }
    public boolean isDownloadEnabled() { return isDownloadable(); }
    /**
     * The user view flag is the viewed field; it has no int form, unlike the like and favorite
     * flags.
     */
    public boolean isUserView() { return isViewed(); }
    public void setUserView(boolean b) { setViewed(b); }
    public boolean isUserLike() { return isLiked(); }
    /**
     * setUserLike only sets the flag; the like count and its toggle count are left unchanged.
     */
    public void setUserLike(boolean b) { setLiked(b); }
    /**
     * Returns the true or false resource constant, as getLikedInt does.
     */
    public int getUserLikeInt() { return getLikedInt(); }
    public void setUserLikeInt(int i) { setLikedInt(i); }
    public boolean isUserFavorite() { return isFavorite(); }
    /**
     * setUserFavorite only sets the flag; the favorite toggle count is left alone.
     */
    public void setUserFavorite(boolean b) { setFavorite(b); }
    public int getUserFavoriteInt() { return getFavoriteInt(); }
    /**
     * Same greater-than-false rule as setFavoriteInt.
     */
    public void setUserFavoriteInt(int i) { setFavoriteInt(i); }
}

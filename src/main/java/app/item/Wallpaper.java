package app.item;

import app.core.ErrorLogger;

import android.content.Context;

import com.garmera.creative.R;

/**
 * Plain holder for one wallpaper's fields. String fields start empty rather than null, so the type
 * checks below can call startsWith on a freshly built instance.
 */
public class Wallpaper {

    private final Context context;
    private String wallpaperId;
    private String creator;
    private String title;
    private String url;
    private String imageUrl;
    private String category;
    private String date;
    private String author;
    private int viewCount;
    private int position;
    private int likeCount;
    private int favoriteCount;
    private int minViewCount;
    private int downloadCount;
    private int userCount;
    private int officialCount;
    private int rank;
    private String type;
    private String tags;
    private boolean visible;
    private boolean liked;
    private boolean favorite;
    private boolean reported;

    public Wallpaper(Context c) {
        context = c;

        wallpaperId = "";
        creator = "";
        title = "";
        date = "";
        url = "";
        imageUrl = "";
        tags = "";
        category = "";
        author = "";
        visible = true;
        liked = false;
        favorite = false;
        reported = false;
        likeCount = 0;
        favoriteCount = 0;
        viewCount = 0;
        minViewCount = 0;
        downloadCount = 0;
        userCount = 0;
        officialCount = 0;
        rank = 0;
        position = 0;
        type = "";
    }

    /**
     * Types are matched by prefix, so any type string beginning with the resource value counts.
     * The type must not be null here.
     */
    public boolean isToBeApproved() {
        return getType().startsWith(context.getResources().getString(R.string.wallpapertype_tobeapproved));
    }

    public boolean isOfficialType() {
        return getType().startsWith(context.getResources().getString(R.string.wallpapertype_garmera));
    }

    public boolean isDeleted() {
        return getType().startsWith(context.getResources().getString(R.string.wallpapertype_deleted));
    }

    /**
     * True when the type begins with either the user or the official prefix.
     */
    public boolean isUserOrOfficialType() {
        boolean b = false;

        if (getType().startsWith(context.getResources().getString(R.string.wallpapertype_user))
                || getType().startsWith(context.getResources().getString(R.string.wallpapertype_garmera))) {
            b = true;
        }

        return b;
    }

    @Override
    public Wallpaper clone() {
        // The copy shares this instance's Context. If a setter throws, the error is logged and a
        // partly filled copy is returned.
        Wallpaper wallpaper = new Wallpaper(context);

        try {
            wallpaper.setWallpaperId(this.getWallpaperId());
            wallpaper.setTitle(this.getTitle());
            wallpaper.setCreator(this.getCreator());
            wallpaper.setUrl(this.getUrl());
            wallpaper.setImageUrl(this.getImageUrl());
            wallpaper.setCategory(this.getCategory());
            wallpaper.setDate(this.getDate());
            wallpaper.setAuthor(this.getAuthor());
            wallpaper.setVisible(this.isVisible());
            wallpaper.setLiked(this.isLiked());
            wallpaper.setFavorite(this.isFavorite());
            wallpaper.setReported(this.isReported());
            wallpaper.setLikeCount(this.getLikeCount());
            wallpaper.setFavoriteCount(this.getFavoriteCount());
            // Copies the raw field, not the getter, so the floor from minViewCount is not applied
            // here; the copy's getter applies it later because minViewCount is copied too.
            wallpaper.setViewCount(this.viewCount);
            wallpaper.setMinViewCount(this.getMinViewCount());
            wallpaper.setDownloadCount(this.getDownloadCount());
            wallpaper.setUserCount(this.getUserCount());
            wallpaper.setOfficialCount(this.getOfficialCount());
            wallpaper.setRank(this.getRank());
            wallpaper.setPosition(this.getPosition());
            wallpaper.setType(this.getType());
            wallpaper.setTags(this.getTags());
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaper", "clone", e.getMessage(), 0, false, 3);
        }

        return wallpaper;
    }

    public void setType(String s) {
        type = s;
    }

    public void setTags(String s) {
        tags = s;
    }

    public void setWallpaperId(String s) {
        wallpaperId = s;
    }

    public void setTitle(String s) {
        title = s;
    }

    public void setCreator(String s) {
        creator = s;
    }

    public void setUrl(String s) {
        url = s;
    }

    public void setImageUrl(String uri) {
        imageUrl = uri;
    }
    public void setCategory(String s) {
        category = s;
    }

    public void setDate(String s) {
        date = s;
    }

    public void setAuthor(String s) {
        author = s;
    }

    public void setVisible(boolean b) {
        visible = b;
    }

    /**
     * Any value above booleantype_false means true, not only booleantype_true; equal or lower
     * values mean false.
     */
    public void setVisibleInt(int i) {
        if (i > context.getResources().getInteger(R.integer.booleantype_false)) {
            visible = true;
        } else {
            visible = false;
        }
    }

    public void setLiked(boolean b) {
        liked = b;
    }

    /**
     * Same rule as setVisibleInt.
     */
    public void setLikedInt(int i) {
        if (i > context.getResources().getInteger(R.integer.booleantype_false)) {
            liked = true;
        } else {
            liked = false;
        }
    }

    public void setFavorite(boolean b) {
        favorite = b;
    }

    public void setReported(boolean b) {
        reported = b;
    }

    public void setReportedInt(int i) {
        if (i > context.getResources().getInteger(R.integer.booleantype_false)) {
            reported = true;
        } else {
            reported = false;
        }
    }

    public void setLikeCount(int i) {
        likeCount = i;
    }

    public void setUserCount(int i) {
        userCount = i;
    }

    public void setOfficialCount(int i) {
        officialCount = i;
    }

    public void setFavoriteCount(int i) {
        favoriteCount = i;
    }

    /**
     * Negative counts are stored as zero; the like, favorite, user and official counts and rank
     * have no such floor.
     */
    public void setMinViewCount(int i) {
        if (i < 0) {
            i = 0;
        }

        minViewCount = i;
    }

    public void setViewCount(int i) {
        if (i < 0) {
            i = 0;
        }

        viewCount = i;
    }

    public void setDownloadCount(int i) {
        if (i < 0) {
            i = 0;
        }

        downloadCount = i;
    }

    public void setRank(int i) {
        rank = i;
    }

    /**
     * Clamped to zero, so a position of -1 cannot be stored.
     */
    public void setPosition(int i) {
        if (i < 0) {
            i = 0;
        }

        position = i;
    }

    public String getType() {
        return type;
    }

    public String getTags() {
        return tags;
    }

    public String getWallpaperId() {
        return wallpaperId;
    }

    public String getTitle() {
        return title;
    }

    public String getCreator() {
        return creator;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getDate() {
        return date;
    }

    public String getAuthor() {
        return author;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Converts back with the two resource constants, so a value read in through setVisibleInt
     * keeps only its truth, not its exact number.
     */
    public int getVisibleInt() {
        int i = context.getResources().getInteger(R.integer.booleantype_false);

        if (visible) {
            i = context.getResources().getInteger(R.integer.booleantype_true);
        }

        return i;
    }

    public boolean isLiked() {
        return liked;
    }

    public int getLikedInt() {
        int i = context.getResources().getInteger(R.integer.booleantype_false);

        if (liked) {
            i = context.getResources().getInteger(R.integer.booleantype_true);
        }

        return i;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isReported() {
        return reported;
    }

    public int getReportedInt() {
        int i = context.getResources().getInteger(R.integer.booleantype_false);

        if (reported) {
            i = context.getResources().getInteger(R.integer.booleantype_true);
        }

        return i;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getOfficialCount() {
        return officialCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public int getMinViewCount() {
        return minViewCount;
    }

    public int getViewCount() {
        // Raises the stored count to the minimum, not just the returned value. Example: viewCount
        // 5 and minViewCount 12 return 12 and leave viewCount at 12 even if minViewCount later
        // drops.
        if (viewCount < minViewCount) {
            viewCount = minViewCount;
        }

        return viewCount;
    }

    public int getRank() {
        return rank;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public int getPosition() {
        return position;
    }

    // the same fields under the names the fullscreen pager and the upload/set screens call (the
    // user's own view, favourite and like flags as the card keeps them: favorite, liked, reported)
    public boolean isPro() { return isOfficialType(); }
    public boolean isOfficial() { return isOfficialType(); }
    public boolean isPublished() { return isUserOrOfficialType(); }
    public String getUser() { return getCreator(); }
    public String getThumbUrl() { return getDate(); }
    public int getColor() { return getFavoriteCount(); }
    public int getLikes() { return getMinViewCount(); }
    public void setLikes(int i) { setMinViewCount(i); }
    public int getViews() { return getViewCount(); }
    public void setViews(int i) { setViewCount(i); }
    public int getDownloads() { return getLikeCount(); }
    public void setDownloads(int i) { setLikeCount(i); }
    public int getInsertRemoveFavorite() { return getUserCount(); }
    public void setInsertRemoveFavorite(int i) { setUserCount(i); }
    public int getInsertRemoveLike() { return getOfficialCount(); }
    public void setInsertRemoveLike(int i) { setOfficialCount(i); }
    public int getSetDownload() { return getRank(); }
    public void setSetDownload(int i) { setRank(i); }
    public boolean isDownloadEnabled() { return isVisible(); }
    public boolean isUserView() { return isFavorite(); }
    public void setUserView(boolean b) { setFavorite(b); }
    public boolean isUserLike() { return isReported(); }
    public void setUserLike(boolean b) { setReported(b); }
    public int getUserLikeInt() { return getReportedInt(); }
    public void setUserLikeInt(int i) { setReportedInt(i); }
    public boolean isUserFavorite() { return isLiked(); }
    public void setUserFavorite(boolean b) { setLiked(b); }
    public int getUserFavoriteInt() { return getLikedInt(); }
    public void setUserFavoriteInt(int i) { setLikedInt(i); }
}

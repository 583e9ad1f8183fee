package app.mockup2;

import app.core.ErrorLogger;
import app.core.RoundingUtility;

import android.content.Context;

import com.garmera.creative.R;

/**
 * Holds one mockup record. Every string starts as "" and every number as 0 or false, so getters
 * return no null unless a setter stores one.
 */
public class Mockup {
    private final Context context;

    private String type;
    private String title;
    private long timestamp;
    private String description;

    private String thumbnail;
    private String fullImage;
    private String preview;
    private String previewUrl;

    private int likes;
    private int favoriteCount;
    private int rank;

    private String size;
    private int corner1X;
    private int corner1Y;
    private int corner2X;
    private int corner2Y;
    private int corner3X;
    private int corner3Y;
    private int corner4X;
    private int corner4Y;
    private boolean favorite;
    private int screenshotWidth;
    private int screenshotHeight;
    private int pageWidth;
    private int pageHeight;
    private int minimumValue;

    private boolean deleted;
    private boolean liked;
    private boolean published;
    private int minimumLimit;
    private int commentCount;
    private int views;
    private int sortOrder;


    public Mockup(Context context) {
        this.context = context;
        this.type = "";
        this.title = "";
        this.timestamp = 0;
        this.description = "";
        this.thumbnail = "";
        this.fullImage = "";
        this.preview = "";
        this.previewUrl = "";

        this.likes = 0;
        this.favoriteCount = 0;
        this.rank = 0;
        this.size = "";
        this.corner1X = 0;
        this.corner1Y = 0;
        this.corner2X = 0;
        this.corner2Y = 0;
        this.corner3X = 0;
        this.corner3Y = 0;
        this.corner4X = 0;
        this.corner4Y = 0;
        this.favorite = false;
        this.screenshotWidth = 0;
        this.screenshotHeight = 0;
        this.pageWidth = 0;
        this.pageHeight = 0;
        this.minimumValue = 0;

        this.deleted = false;
        this.liked = false;
        this.published = false;
        this.minimumLimit = 0;
        this.commentCount = 0;
        this.views = 0;
        this.sortOrder = 0;
    }

    @Override
    public Mockup clone() {
        Mockup mockup = new Mockup(this.context);
        mockup.setType(this.type);
        mockup.setTitle(this.title);
        mockup.setTimestamp(this.timestamp);
        mockup.setDescription(this.description);
        mockup.setThumbnail(this.thumbnail);
        mockup.setFullImage(this.fullImage);
        mockup.setPreviewValue(this.preview);
        mockup.setPreviewUrlValue(this.previewUrl);

        mockup.setLikes(this.likes);
        mockup.setFavoriteCount(this.favoriteCount);
        mockup.setRank(this.rank);
        mockup.setSize(this.size);
        mockup.setCorner1X(this.corner1X);
        mockup.setCorner1Y(this.corner1Y);
        mockup.setCorner2X(this.corner2X);
        mockup.setCorner2Y(this.corner2Y);
        mockup.setCorner3X(this.corner3X);
        mockup.setCorner3Y(this.corner3Y);
        mockup.setCorner4X(this.corner4X);
        mockup.setCorner4Y(this.corner4Y);
        mockup.setFavorite(this.favorite);
        mockup.setScreenshotWidth(this.screenshotWidth);
        mockup.setScreenshotHeight(this.screenshotHeight);
        mockup.setPageWidth(this.pageWidth);
        mockup.setPageHeight(this.pageHeight);
        // Copies the stored minimumValue, not getMinimumValue(). The clone still lifts it on its
        // first read because minimumLimit is copied too.
        mockup.setMinimumValue(this.minimumValue);

        mockup.setDeleted(this.deleted);
        mockup.setLiked(this.liked);
        mockup.setPublished(this.published);
        mockup.setMinimumLimit(this.minimumLimit);
        mockup.setCommentCount(this.commentCount);
        mockup.setViews(this.views);
        mockup.setSortOrder(this.sortOrder);
        return mockup;
    }

    public String getType() {
        return this.type;
    }

    public String getPreview() {
        return this.preview;
    }

    public String getPreviewUrl() {
        return this.previewUrl;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public String getFullImage() {
        return this.fullImage;
    }

    public String getSize() {
        return this.size;
    }

    /**
     * Returns the part before "x" only when size splits into exactly two parts. For example,
     * "1080x1920" gives "1080". Null, "" or "1080" gives "". Parse errors are logged and also give
     * "".
     */
    public String getScreenWidth() {
        try {
            if (this.size != null && !this.size.isEmpty()) {
                String[] resolution = this.size.split("x");
                if (resolution.length == 2) { return resolution[0]; }
            }
            return "";
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsMockup", "get_screenwidth", e.getMessage(), 0, false, 3);
            return "";
        }
    }

    /**
     * Same split as getScreenWidth but returns the second part. For example, "1080x1920" gives
     * "1920".
     */
    public String getScreenHeight() {
        try {
            if (this.size != null && !this.size.isEmpty()) {
                String[] resolution = this.size.split("x");
                if (resolution.length == 2) { return resolution[1]; }
            }
            return "";
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsMockup", "get_screenheight", e.getMessage(), 0, false, 3);
            return "";
        }
    }

    /**
     * Derives a corner size from the smaller screenshot side, cut to a fifth by integer division.
     * For example, 1080x2340 gives 216 before rounding. Both sides are 0 until
     * initializeScreenshotSize or the setters run, which gives 0.
     */
    public int getScreenshotCornerMax() {
        try {
            int cornerSize = Math.min(this.getScreenshotWidth(), this.getScreenshotHeight());
            cornerSize = cornerSize / 5;
            cornerSize = RoundingUtility.roundToMultiple(cornerSize, 5);
            cornerSize = RoundingUtility.roundToMultiple(cornerSize, 1);
            return cornerSize;
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsMockup", "get_screenshotcornermax", e.getMessage(), 0, false, 3);
            return 0;
        }
    }

    public int getNoneValue() {
        return 0;
    }

    public int getOneValue() {
        return 1;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public int getFavoriteFlag() {
        // Maps the boolean to the app's integer resource values. The flag setters turn those
        // values back into a boolean.
        if (this.favorite) { return context.getResources().getInteger(R.integer.booleantype_true); }
        else { return context.getResources().getInteger(R.integer.booleantype_false); }
    }

    public String getDescription() {
        return this.description;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isLiked() {
        return this.liked;
    }

    public int getLikedFlag() {
        if (this.liked) { return context.getResources().getInteger(R.integer.booleantype_true); }
        else { return context.getResources().getInteger(R.integer.booleantype_false); }
    }

    public boolean isPublished() {
        return this.published;
    }

    public int getPublishedFlag() {
        if (this.published) { return context.getResources().getInteger(R.integer.booleantype_true); }
        else { return context.getResources().getInteger(R.integer.booleantype_false); }
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    public int getCorner1X() {
        return this.corner1X;
    }

    public int getCorner1Y() {
        return this.corner1Y;
    }

    public int getCorner2X() {
        return this.corner2X;
    }

    public int getCorner2Y() {
        return this.corner2Y;
    }

    public int getCorner3X() {
        return this.corner3X;
    }

    public int getCorner3Y() {
        return this.corner3Y;
    }

    public int getCorner4X() {
        return this.corner4X;
    }

    public int getCorner4Y() {
        return this.corner4Y;
    }

    public int getScreenshotWidth() {
        return this.screenshotWidth;
    }

    public int getScreenshotHeight() {
        return this.screenshotHeight;
    }

    public int getPageWidth() {
        return this.pageWidth;
    }

    public int getPageHeight() {
        return this.pageHeight;
    }

    public int getMinimumLimit() {
        return this.minimumLimit;
    }

    public int getLikes() {
        return this.likes;
    }

    public int getFavoriteCount() {
        return this.favoriteCount;
    }

    public int getCommentCount() {
        return this.commentCount;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getRank() {
        return this.rank;
    }

    /**
     * This getter has a side effect: it raises the stored value to minimumLimit and keeps it
     * there. Lowering the limit afterwards does not bring the old value back.
     */
    public int getMinimumValue() {
        if (this.minimumValue < this.minimumLimit) { this.minimumValue = this.minimumLimit; }
        return this.minimumValue;
    }

    public int getViews() {
        return this.views;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    /**
     * Width is the distance between the midpoint of corners 1 and 3 and the midpoint of corners 2
     * and 4. Height is the distance between the midpoint of corners 1 and 2 and the midpoint of
     * corners 3 and 4. For example, corners (0,0), (100,0), (0,200) and (100,200) give width 100
     * and height 200. The corners must be set first. Both results are truncated to int and
     * overwrite any stored size.
     */
    public void initializeScreenshotSize() {
        try {
            int sourcePoint1 = (this.getCorner1X() + this.getCorner3X()) / 2;
            int sourcePoint2 = (this.getCorner1Y() + this.getCorner3Y()) / 2;
            int sourcePoint3 = (this.getCorner2X() + this.getCorner4X()) / 2;
            int sourcePoint4 = (this.getCorner2Y() + this.getCorner4Y()) / 2;
            int sourcePoint5 = (this.getCorner1X() + this.getCorner2X()) / 2;
            int sourcePoint6 = (this.getCorner1Y() + this.getCorner2Y()) / 2;
            int sourcePoint7 = (this.getCorner3X() + this.getCorner4X()) / 2;
            int sourcePoint8 = (this.getCorner3Y() + this.getCorner4Y()) / 2;
            // Math.abs is applied to each coordinate before subtracting, so the result equals the
            // plain distance only when all coordinates are non-negative.
            this.screenshotWidth = (int) Math.hypot(Math.abs(sourcePoint1) - Math.abs(sourcePoint3), Math.abs(sourcePoint2) - Math.abs(sourcePoint4));
            this.screenshotHeight = (int) Math.hypot(Math.abs(sourcePoint5) - Math.abs(sourcePoint7), Math.abs(sourcePoint6) - Math.abs(sourcePoint8));
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsMockup", "initialize_screenshotsize", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Prefix match against a resource string. The type must be non-null here, because the call has
     * no catch.
     */
    public boolean isStatusApproved() {
        return this.type.startsWith(context.getResources().getString(R.string.mockuptype_approved));
    }

    public boolean isStatusDeleted() {
        return this.type.startsWith(context.getResources().getString(R.string.mockuptype_deleted));
    }

    public boolean isStatusPending() {
        return this.type.startsWith(context.getResources().getString(R.string.homescreentype_tobeapproved));
    }


    public void setPreviewValue(String preview) {
        this.preview = preview;
    }

    public void setPreviewUrlValue(String preview) {
        this.previewUrl = preview;
    }

    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }

    public void setFullImage(String fullImage) { this.fullImage = fullImage; }

    public void setSize(String size) { this.size = size; }

    public void setCorner1X(int corner) {
        this.corner1X = corner;
    }

    public void setCorner1Y(int corner) {
        this.corner1Y = corner;
    }

    public void setCorner2X(int corner) {
        this.corner2X = corner;
    }

    public void setCorner2Y(int corner) {
        this.corner2Y = corner;
    }

    public void setCorner3X(int corner) {
        this.corner3X = corner;
    }

    public void setCorner3Y(int corner) {
        this.corner3Y = corner;
    }

    public void setCorner4X(int corner) {
        this.corner4X = corner;
    }

    public void setCorner4Y(int corner) {
        this.corner4Y = corner;
    }

    public void setFavorite(boolean isFavorite) {
        this.favorite = isFavorite;
    }

    public void setFavoriteFlag(int favorite) {
        // Any value greater than the resource's false value counts as true. Values at or below it
        // count as false.
        this.favorite = favorite > context.getResources().getInteger(R.integer.booleantype_false);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setLikedFlag(int liked) {
        this.liked = liked > context.getResources().getInteger(R.integer.booleantype_false);
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setPublishedFlag(int published) {
        this.published = published > context.getResources().getInteger(R.integer.booleantype_false);
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setScreenshotHeight(int screenshotHeight) {
        this.screenshotHeight = screenshotHeight;
    }

    public void setScreenshotWidth(int screenshotWidth) {
        this.screenshotWidth = screenshotWidth;
    }

    public void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    public void setMinimumLimit(int minimumLimit) {
        // Negative limits are stored as 0.
        this.minimumLimit = minimumLimit < 0 ? 0 : minimumLimit;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public void setCommentCount(int commentCount) {
        // Negative counts are stored as 0.
        this.commentCount = commentCount < 0 ? 0 : commentCount;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setMinimumValue(int minimum) {
        // Clamps only at 0. The minimumLimit floor is applied when the value is read.
        this.minimumValue = minimum < 0 ? 0 : minimum;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Builds the "WxH" form that getScreenWidth and getScreenHeight split. For example, "1080" and
     * "1920" give "1080x1920". A part that itself contains "x" breaks the split.
     */
    public void setSizeFromDimensions(String width, String height) {
        this.size = width + "x" + height;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getClampedMinimumValue() { return getMinimumValue(); }
    // "colorpalette" is kept in likes (see MockupUtility.mockupFromJson).
    public int getColor() { return getLikes(); }
    public void setColor(int color) { setLikes(color); }

    // The names the fullscreen pager calls; each reads the field that holds that JSON key or
    // state (id in type, user in title, userview in deleted, userfavorite in liked, userlike in
    // published, the favourite and like insert/remove counts in views and sortOrder).
    public String getId() { return getType(); }
    public String getUser() { return getTitle(); }
    public boolean isApproved() { return isStatusApproved(); }
    public boolean isUserView() { return isDeleted(); }
    public boolean isUserFavorite() { return isLiked(); }
    public int getUserFavoriteValue() { return getLikedFlag(); }
    public boolean isUserLike() { return isPublished(); }
    public int getUserLikeValue() { return getPublishedFlag(); }
    public int getInsertRemoveLikes() { return getSortOrder(); }
    public void setInsertRemoveLikes(int count) { setSortOrder(count); }
    // The screenshot's corner radii ("screenshotcornerx", "screenshotcornery").
    public int getCornersRadiusX() { return getPageWidth(); }
    public int getCornersRadiusY() { return getPageHeight(); }
    public int getMinCornersRadius() { return getNoneValue(); }
    // "transparentbackground": the area around the phone is coloured from the image's palette.
    public boolean hasBackground() { return isFavorite(); }
    public boolean isPaletteBackground() { return isFavorite(); }
}

/*
 * Holds one mockup record: ids and text, a width, height and colour palette, a resolution string
 * and four corner points, the screenshot's size and corner radii, and view, like and comment
 * counters with the current user's viewed, favorited and liked flags. Some values are derived, not
 * stored. Screen width and height are split out of the "WxH" resolution, and
 * initializeScreenshotSize computes the screenshot size from the corners. getViews lifts views to
 * at least likes, and the status checks match prefixes of the id. Three boolean flags also convert
 * to and from integer resource values, and the shared Context serves those lookups and
 * ErrorLogger.
 */
package app.mockup2;

import app.core.ErrorLogger;
import app.core.RoundingUtility;

import android.content.Context;

import com.garmera.creative.R;

public class Mockup {
    /**
     * Used for the integer and string resources behind the flag conversions and status prefixes,
     * and for error logging; clone hands the same Context to the copy.
     */
    private final Context context;

    /**
     * Its prefix decides the status checks, and MockupCardCache passes it as the cache id that
     * names its preference files.
     */
    private String mockupId;
    private String userId;
    private long timestamp;
    private String url;

    private String thumbnail;
    private String title;
    private String text;
    private String tags;

    private int colorPalette;
    private int width;
    private int height;

    /**
     * Expected as width, lowercase x, height, such as "1080x1920"; getScreenWidth and
     * getScreenHeight parse it, and any other shape makes both return "".
     */
    private String screenResolution;
    /**
     * The four corners feed initializeScreenshotSize: corners 1 and 3 are averaged against 2 and 4
     * for the width, corners 1 and 2 against 3 and 4 for the height.
     */
    private int corner1X;
    private int corner1Y;
    private int corner2X;
    private int corner2Y;
    private int corner3X;
    private int corner3Y;
    private int corner4X;
    private int corner4Y;
    private boolean transparentBackground;
    /**
     * Derived by initializeScreenshotSize, though the setters can also write it;
     * getScreenshotCornerMax reads both.
     */
    private int screenshotWidth;
    private int screenshotHeight;
    private int screenshotCornerX;
    private int screenshotCornerY;
    /**
     * Can sit below likes while stored; only getViews and getClampedViews lift it.
     */
    private int views;

    private boolean viewedByUser;
    private boolean favoritedByUser;
    private boolean likedByUser;
    /**
     * Kept at 0 or above by setLikes, and acts as the floor for views on every read.
     */
    private int likes;
    private int commentCount;
    /**
     * Unlike likes and commentCount, these two counts are stored as given, negatives included.
     */
    private int insertRemoveFavoriteCount;
    private int insertRemoveLikeCount;


    /**
     * Strings start as "" and numbers as 0, so a fresh object holds no nulls and the status checks
     * can run before any setter.
     */
    public Mockup(Context context) {
        this.context = context;
        this.mockupId = "";
        this.userId = "";
        this.timestamp = 0;
        this.url = "";
        this.thumbnail = "";
        this.title = "";
        this.text = "";
        this.tags = "";

        this.colorPalette = 0;
        this.width = 0;
        this.height = 0;
        this.screenResolution = "";
        this.corner1X = 0;
        this.corner1Y = 0;
        this.corner2X = 0;
        this.corner2Y = 0;
        this.corner3X = 0;
        this.corner3Y = 0;
        this.corner4X = 0;
        this.corner4Y = 0;
        this.transparentBackground = false;
        this.screenshotWidth = 0;
        this.screenshotHeight = 0;
        this.screenshotCornerX = 0;
        this.screenshotCornerY = 0;
        this.views = 0;

        this.viewedByUser = false;
        this.favoritedByUser = false;
        this.likedByUser = false;
        this.likes = 0;
        this.commentCount = 0;
        this.insertRemoveFavoriteCount = 0;
        this.insertRemoveLikeCount = 0;
    }

    /**
     * Builds a new object on the same Context and copies every field through its setter, so the
     * setters' 0 clamps run again; values stored here are already clamped, so nothing changes.
     * Strings are shared references.
     */
    @Override
    public Mockup clone() {
        Mockup mockup = new Mockup(this.context);
        mockup.setMockupId(this.mockupId);
        mockup.setUserId(this.userId);
        mockup.setTimestamp(this.timestamp);
        mockup.setUrl(this.url);
        mockup.setThumbnail(this.thumbnail);
        mockup.setTitle(this.title);
        mockup.setText(this.text);
        mockup.setTags(this.tags);

        mockup.setColorPalette(this.colorPalette);
        mockup.setWidth(this.width);
        mockup.setHeight(this.height);
        mockup.setScreenResolution(this.screenResolution);
        mockup.setCorner1X(this.corner1X);
        mockup.setCorner1Y(this.corner1Y);
        mockup.setCorner2X(this.corner2X);
        mockup.setCorner2Y(this.corner2Y);
        mockup.setCorner3X(this.corner3X);
        mockup.setCorner3Y(this.corner3Y);
        mockup.setCorner4X(this.corner4X);
        mockup.setCorner4Y(this.corner4Y);
        mockup.setTransparentBackground(this.transparentBackground);
        mockup.setScreenshotWidth(this.screenshotWidth);
        mockup.setScreenshotHeight(this.screenshotHeight);
        mockup.setScreenshotCornerX(this.screenshotCornerX);
        mockup.setScreenshotCornerY(this.screenshotCornerY);
        // Copies the stored views, not getViews(). The clone still lifts it on its first read
        // because likes is copied too.
        mockup.setViews(this.views);

        mockup.setViewedByUser(this.viewedByUser);
        mockup.setFavoritedByUser(this.favoritedByUser);
        mockup.setLikedByUser(this.likedByUser);
        mockup.setLikes(this.likes);
        mockup.setCommentCount(this.commentCount);
        mockup.setInsertRemoveFavoriteCount(this.insertRemoveFavoriteCount);
        mockup.setInsertRemoveLikeCount(this.insertRemoveLikeCount);
        return mockup;
    }

    public String getMockupId() {
        return this.mockupId;
    }

    public String getText() {
        return this.text;
    }

    public String getTags() {
        return this.tags;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public String getTitle() {
        return this.title;
    }

    public String getScreenResolution() {
        return this.screenResolution;
    }

    /**
     * Returns the part before "x" only when screenResolution splits into exactly two parts. For
     * example, "1080x1920" gives "1080". Null, "" or "1080" gives "". Parse errors are logged and
     * also give "".
     */
    public String getScreenWidth() {
        try {
            if (this.screenResolution != null && !this.screenResolution.isEmpty()) {
                String[] resolution = this.screenResolution.split("x");
                if (resolution.length == 2) { return resolution[0]; }
            }
            return "";
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsMockup", "get_screenwidth", e.getMessage(), 0, false, 3);
            return "";
        }
    }

    /**
     * Mirror of getScreenWidth, returning the part after "x": "1080x1920" gives "1920". Because
     * split drops trailing empty parts, "1080x" yields one part and so "", while "x1920" yields
     * two parts, giving "1920" here and "" for the width.
     */
    public String getScreenHeight() {
        try {
            if (this.screenResolution != null && !this.screenResolution.isEmpty()) {
                String[] resolution = this.screenResolution.split("x");
                if (resolution.length == 2) { return resolution[1]; }
            }
            return "";
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsMockup", "get_screenheight", e.getMessage(), 0, false, 3);
            return "";
        }
    }

    /**
     * Takes the shorter screenshot side, divides it by 5 with integer division and passes it
     * through RoundingUtility.roundToMultiple with 5, then with 1. For a 1080 by 1920 screenshot
     * the value before rounding is 216. While the screenshot size is still 0 the input is 0, so
     * call initializeScreenshotSize or the setters first.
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

    /**
     * Fixed lower bound, also returned by getMinCornersRadius.
     */
    public int getNoneValue() {
        return 0;
    }

    public int getOneValue() {
        return 1;
    }

    public boolean isTransparentBackground() {
        return this.transparentBackground;
    }

    /**
     * Maps the flag to the integer resources booleantype_true or booleantype_false.
     * setTransparentBackgroundFlag reads any value above the false resource as true, so the round
     * trip holds only while the true value is the larger one.
     */
    public int getTransparentBackgroundFlag() {
        if (this.transparentBackground) { return context.getResources().getInteger(R.integer.booleantype_true); }
        else { return context.getResources().getInteger(R.integer.booleantype_false); }
    }

    public String getUrl() {
        return this.url;
    }

    public String getUserId() {
        return this.userId;
    }

    public boolean isFavoritedByUser() {
        return this.favoritedByUser;
    }

    /**
     * Same mapping as getTransparentBackgroundFlag, applied to the favorited flag.
     */
    public int getFavoritedByUserFlag() {
        if (this.favoritedByUser) { return context.getResources().getInteger(R.integer.booleantype_true); }
        else { return context.getResources().getInteger(R.integer.booleantype_false); }
    }

    public boolean isLikedByUser() {
        return this.likedByUser;
    }

    /**
     * Same mapping again, for the liked flag.
     */
    public int getLikedByUserFlag() {
        if (this.likedByUser) { return context.getResources().getInteger(R.integer.booleantype_true); }
        else { return context.getResources().getInteger(R.integer.booleantype_false); }
    }

    public boolean isViewedByUser() {
        return this.viewedByUser;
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

    public int getScreenshotCornerX() {
        return this.screenshotCornerX;
    }

    public int getScreenshotCornerY() {
        return this.screenshotCornerY;
    }

    public int getLikes() {
        return this.likes;
    }

    public int getColorPalette() {
        return this.colorPalette;
    }

    public int getWidth() {
        return this.width;
    }

    public int getCommentCount() {
        return this.commentCount;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * This getter has a side effect: it raises the stored view count to the like count and keeps
     * it there. Lowering the likes afterwards does not bring the old value back.
     */
    public int getViews() {
        if (this.views < this.likes) { this.views = this.likes; }
        return this.views;
    }

    public int getInsertRemoveFavoriteCount() {
        return this.insertRemoveFavoriteCount;
    }

    public int getInsertRemoveLikeCount() {
        return this.insertRemoveLikeCount;
    }

    /**
     * Measures the quadrilateral from its corners: width is the distance between the midpoint of
     * corners 1 and 3 and the midpoint of corners 2 and 4, height the distance between the
     * midpoints of 1 and 2 and of 3 and 4. Midpoints use integer division and each coordinate is
     * made absolute before subtracting. Example: corners (0,0), (100,0), (0,200), (100,200) give
     * midpoints (0,100) and (100,100), so width 100, and (50,0) and (50,200), so height 200. Any
     * size set earlier is overwritten.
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
            this.screenshotWidth = (int) Math.hypot(Math.abs(sourcePoint1) - Math.abs(sourcePoint3), Math.abs(sourcePoint2) - Math.abs(sourcePoint4));
            this.screenshotHeight = (int) Math.hypot(Math.abs(sourcePoint5) - Math.abs(sourcePoint7), Math.abs(sourcePoint6) - Math.abs(sourcePoint8));
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsMockup", "initialize_screenshotsize", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Prefix match against a resource string. The mockup id must be non-null here, because the
     * call has no catch.
     */
    public boolean isStatusApproved() {
        return this.mockupId.startsWith(context.getResources().getString(R.string.mockuptype_approved));
    }

    /**
     * Same prefix test against the deleted-type resource; a null id throws to the caller.
     */
    public boolean isStatusDeleted() {
        return this.mockupId.startsWith(context.getResources().getString(R.string.mockuptype_deleted));
    }

    /**
     * Pending takes its prefix from the homescreentype resource family rather than mockuptype.
     */
    public boolean isStatusPending() {
        return this.mockupId.startsWith(context.getResources().getString(R.string.homescreentype_tobeapproved));
    }


    public void setText(String text) {
        this.text = text;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }

    public void setTitle(String title) { this.title = title; }

    /**
     * Stored as given; a null here makes both screen getters return "".
     */
    public void setScreenResolution(String resolution) { this.screenResolution = resolution; }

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

    public void setTransparentBackground(boolean transparentBackground) {
        this.transparentBackground = transparentBackground;
    }

    /**
     * Any value greater than the false resource counts as true, so values other than the two
     * resources are accepted as well.
     */
    public void setTransparentBackgroundFlag(int flag) {
        this.transparentBackground = flag > context.getResources().getInteger(R.integer.booleantype_false);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFavoritedByUser(boolean favoritedByUser) {
        this.favoritedByUser = favoritedByUser;
    }

    public void setFavoritedByUserFlag(int flag) {
        this.favoritedByUser = flag > context.getResources().getInteger(R.integer.booleantype_false);
    }

    public void setLikedByUser(boolean likedByUser) {
        this.likedByUser = likedByUser;
    }

    public void setLikedByUserFlag(int flag) {
        this.likedByUser = flag > context.getResources().getInteger(R.integer.booleantype_false);
    }

    public void setViewedByUser(boolean viewedByUser) {
        this.viewedByUser = viewedByUser;
    }

    public void setScreenshotHeight(int screenshotHeight) {
        this.screenshotHeight = screenshotHeight;
    }

    public void setScreenshotWidth(int screenshotWidth) {
        this.screenshotWidth = screenshotWidth;
    }

    public void setScreenshotCornerX(int screenshotCornerX) {
        this.screenshotCornerX = screenshotCornerX;
    }

    public void setScreenshotCornerY(int screenshotCornerY) {
        this.screenshotCornerY = screenshotCornerY;
    }

    /**
     * Negatives become 0. Raising likes above the stored views makes the next getViews raise views
     * to match.
     */
    public void setLikes(int likes) {
        this.likes = likes < 0 ? 0 : likes;
    }

    public void setColorPalette(int colorPalette) {
        this.colorPalette = colorPalette;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Negatives become 0, for example -3 gives 0.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount < 0 ? 0 : commentCount;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setViews(int views) {
        // Clamps only at 0. The likes floor is applied when the value is read.
        this.views = views < 0 ? 0 : views;
    }

    public void setInsertRemoveFavoriteCount(int insertRemoveFavoriteCount) {
        this.insertRemoveFavoriteCount = insertRemoveFavoriteCount;
    }

    public void setInsertRemoveLikeCount(int insertRemoveLikeCount) {
        this.insertRemoveLikeCount = insertRemoveLikeCount;
    }

    /**
     * Builds the string getScreenWidth and getScreenHeight split again: "1080" and "1920" give
     * "1080x1920". Concatenation turns a null argument into "null", which then comes back from the
     * matching getter.
     */
    public void setScreenResolutionFromDimensions(String width, String height) {
        this.screenResolution = width + "x" + height;
    }

    public void setMockupId(String mockupId) {
        this.mockupId = mockupId;
    }

    /**
     * Goes through getViews, so reading it also stores the likes floor.
     */
    public int getClampedViews() { return getViews(); }
    // "colorpalette" is kept in colorPalette (see MockupUtility.mockupFromJson).
    public int getColor() { return getColorPalette(); }
    /**
     * Writes colorPalette, the same field getColorPalette and getColor read.
     */
    public void setColor(int color) { setColorPalette(color); }

    // The names the fullscreen pager calls; each reads the field that holds that JSON key or
    // state (id in mockupId, user in userId, userview in viewedByUser, userfavorite in
    // favoritedByUser, userlike in likedByUser, the like insert/remove count in
    // insertRemoveLikeCount).
    public String getId() { return getMockupId(); }
    public String getUser() { return getUserId(); }
    /**
     * Same non-null id precondition as isStatusApproved.
     */
    public boolean isApproved() { return isStatusApproved(); }
    public boolean isUserView() { return isViewedByUser(); }
    public boolean isUserFavorite() { return isFavoritedByUser(); }
    public int getUserFavoriteValue() { return getFavoritedByUserFlag(); }
    public boolean isUserLike() { return isLikedByUser(); }
    public int getUserLikeValue() { return getLikedByUserFlag(); }
    public int getInsertRemoveLikes() { return getInsertRemoveLikeCount(); }
    public void setInsertRemoveLikes(int count) { setInsertRemoveLikeCount(count); }
    // The screenshot's corner radii ("screenshotcornerx", "screenshotcornery").
    public int getCornersRadiusX() { return getScreenshotCornerX(); }
    public int getCornersRadiusY() { return getScreenshotCornerY(); }
    /**
     * Always 0, the lower bound for the corner radii.
     */
    public int getMinCornersRadius() { return getNoneValue(); }
    // "transparentbackground": the area around the phone is coloured from the image's palette.
    public boolean hasBackground() { return isTransparentBackground(); }
    public boolean isPaletteBackground() { return isTransparentBackground(); }
}

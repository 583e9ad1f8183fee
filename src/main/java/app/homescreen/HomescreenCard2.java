/*
 * Holds one homescreen card as plain fields and derives a few answers through the stored Context's
 * resources. The id is tested against three string-resource prefixes to report the card's state.
 * The favorite and like flags convert to and from the integer resources booleantype_false and
 * booleantype_true, so they can round-trip through numeric storage. Counts are clamped at zero on
 * entry, and getViewCount lifts the stored views to the like count when read. clone builds the
 * copy through the public setters, so copies pass through the same clamps.
 */
package app.homescreen;

import app.core.ErrorLogger;

import android.content.Context;

import com.garmera.creative.R;

/**
 * Plain holder for one card. Only the view, like and comment counts are checked when set;
 * everything else is stored as given.
 */
public class HomescreenCard2 {

    /**
     * Used only for resource lookups: the state checks and the numeric flag conversions read
     * through it on every call, and clone hands the same Context to the copy.
     */
    private final Context context;

    private String id;
    private String user;
    private String url;
    private String date;
    private String launcherName;
    private String launcherUrl;
    private String widgetName;
    private String widgetProvider;
    private String widgetUrl;
    private String iconName;
    private String iconUrl;
    private String wallpaperId;
    private String wallpaperUrl;
    private String launcherBackup;
    private int colorPalette;
    private String tags;
    private String text;
    private int viewCount;
    private boolean userView;
    /**
     * userFavorite and userLike are the only flags with numeric conversions; userView has just its
     * boolean setter and getter.
     */
    private boolean userFavorite;
    private boolean userLike;
    private int likeCount;
    private int commentCount;
    /**
     * These three ints are never read or changed by the card beyond their own getters, setters and
     * clone.
     */
    private int insertRemoveFavorite;
    private int insertRemoveLike;
    private int downloadLauncherBackup;

    /**
     * Every string starts empty and every number and flag starts at zero or false, so the getters
     * return non-null values unless a setter stores null.
     */
    public HomescreenCard2(Context c)
    {
        context = c;

        id = "";
        user = "";
        url = "";
        date = "";
        launcherName = "";
        launcherUrl = "";
        widgetName = "";
        widgetProvider = "";
        widgetUrl = "";
        iconName = "";
        iconUrl = "";
        wallpaperId = "";
        wallpaperUrl = "";
        launcherBackup = "";
        colorPalette = 0;
        tags = "";
        text = "";
        viewCount = 0;
        userView = false;
        userFavorite = false;
        userLike = false;
        likeCount = 0;
        commentCount = 0;
        insertRemoveFavorite = 0;
        insertRemoveLike = 0;
        downloadLauncherBackup = 0;
    }

    //general get
    public String getWidgetName() { return widgetName; }
    public String getWidgetProvider() { return widgetProvider; }
    public String getWidgetUrl() { return widgetUrl; }

    //get logic
    public boolean isApproved() { return id.startsWith(context.getResources().getString(R.string.homescreentype_approved)); }
    /**
     * Like isApproved, this compares the start of the id with a string resource read fresh on each
     * call, so the answer follows whatever id was last set.
     */
    public boolean isDeleted() { return id.startsWith(context.getResources().getString(R.string.homescreentype_deleted)); }
    public boolean isToBeApproved() { return id.startsWith(context.getResources().getString(R.string.homescreentype_tobeapproved)); }

    //general set
    public void setColorPalette(int p) { colorPalette = p; }
    /**
     * Negative input is stored as 0, e.g. -3 becomes 0. The launcher backup download and the
     * favorite and like insert/remove counts below are stored as given.
     */
    public void setCommentCount(int count) { commentCount = (count < 0 ? 0 : count); }
    public void setDate(String s) { date = s; }
    public void setDownloadLauncherBackup(int count) { downloadLauncherBackup = count; }
    public void setIconName(String s) { iconName = s; }
    public void setIconUrl(String s) { iconUrl = s; }
    /**
     * The id is the only input to isApproved, isDeleted and isToBeApproved, so changing it can
     * change the card's reported state.
     */
    public void setId(String s) { id = s; }
    public void setInsertRemoveFavorite(int count) { insertRemoveFavorite = count; }
    public void setInsertRemoveLike(int count) { insertRemoveLike = count; }
    public void setLauncherBackup(String s) { launcherBackup = s; }
    public void setLauncherName(String s) { launcherName = s; }
    public void setLauncherUrl(String s) { launcherUrl = s; }
    /**
     * Same clamp as the comment count, so the floor getViewCount takes from it is never negative.
     */
    public void setLikeCount(int count) { likeCount = (count < 0 ? 0 : count); }
    public void setTags(String s) { tags = s; }
    public void setText(String s) { text = s; }
    public void setUrl(String s) { url = s; }
    public void setUser(String s) { user = s; }

    //get/set value original
    public void setUserFavorite(boolean b) { userFavorite = b; }
    /**
     * Reads the flag set by either overload; the int overload below stores true only for a value
     * strictly greater than booleantype_false, so a value equal to it or below it gives false.
     */
    public boolean isUserFavorite() { return userFavorite; }

    //get/set value numeric
    public void setUserFavorite(int number_int) { userFavorite = (number_int > context.getResources().getInteger(R.integer.booleantype_false)); }
    /**
     * Returns the resource integers, so setUserFavorite(getUserFavoriteValue()) keeps the flag
     * only while booleantype_true is above booleantype_false.
     */
    public int getUserFavoriteValue() { return (isUserFavorite() ? context.getResources().getInteger(R.integer.booleantype_true) : context.getResources().getInteger(R.integer.booleantype_false)); }

        //get/set value numeric
    public void setUserLike(int number_int) { userLike = (number_int > context.getResources().getInteger(R.integer.booleantype_false)); }

    //clone
    @Override
    public HomescreenCard2 clone()
    {
        // The copy shares this card's Context, and each field is then copied through its setter
        // rather than assigned directly.
        HomescreenCard2 homescreen = new HomescreenCard2(context);
        try {
            homescreen.setId(this.id);
            homescreen.setUser(this.user);
            homescreen.setUrl(this.url);
            homescreen.setDate(this.date);
            homescreen.setLauncherName(this.launcherName);
            homescreen.setLauncherUrl(this.launcherUrl);
            homescreen.setWidgetName(this.widgetName);
            homescreen.setWidgetProvider(this.widgetProvider);
            homescreen.setWidgetUrl(this.widgetUrl);
            homescreen.setIconName(this.iconName);
            homescreen.setIconUrl(this.iconUrl);
            homescreen.setWallpaperId(this.wallpaperId);
            homescreen.setWallpaperUrl(this.wallpaperUrl);
            homescreen.setLauncherBackup(this.launcherBackup);

            homescreen.setColorPalette(this.colorPalette);
            homescreen.setTags(this.tags);
            homescreen.setText(this.text);
            // The raw viewCount is copied rather than getViewCount, so reading this card does not
            // change it and the copy gets any lift to the like count only on its own next read.
            homescreen.setViewCount(this.viewCount);
            homescreen.setUserView(this.userView);
            // The boolean field picks the boolean overload, so the flag is copied without the
            // resource comparison the int overload makes.
            homescreen.setUserFavorite(this.userFavorite);
            homescreen.setUserLike(this.userLike);
            homescreen.setLikeCount(this.likeCount);
            homescreen.setCommentCount(this.commentCount);
            homescreen.setInsertRemoveFavorite(this.insertRemoveFavorite);
            homescreen.setInsertRemoveLike(this.insertRemoveLike);
            homescreen.setDownloadLauncherBackup(this.downloadLauncherBackup);
        } catch (Exception e) {
            // If a setter throws, the error is logged and the partly filled copy is still
            // returned, its remaining fields left at the constructor defaults.
            new ErrorLogger().logError(context, "Clshomescreen", "clone", e.getMessage(), 0, false,3);
        }
        return homescreen;
    }

    //user like
    public void setUserLike(boolean b) { userLike = b; }
    /**
     * setUserLike(int) above uses the same comparison with booleantype_false as the favorite flag,
     * so the like flag round-trips through getUserLikeValue under the same condition.
     */
    public boolean isUserLike() { return userLike; }
    public int getUserLikeValue() { return (isUserLike() ? context.getResources().getInteger(R.integer.booleantype_true) : context.getResources().getInteger(R.integer.booleantype_false)); }

    //color palette
    public int getColorPalette() { return colorPalette; }

    //user view
    public void setUserView(boolean b) { userView = b; }
    public boolean isUserView() { return userView; }

    //comment count
    public int getCommentCount() { return commentCount; }

    //view count
    public void setViewCount(int count)
    {
        // Same zero clamp as the like and comment counts; getViewCount may raise the stored value
        // later but never lowers it.
        viewCount = (count < 0 ? 0 : count);
    }

    /**
     * Calling this before setLikeCount compares against the old like count, so read it after both
     * counts are set.
     */
    public int getViewCount()
    {
        // Reading raises the stored views to the like count and keeps them. With 2 views and 5
        // likes this returns 5, and it stays 5 even if the like count is later lowered.
        if (viewCount < likeCount) { viewCount = likeCount; }
        return viewCount;
    }

    //general get
    public String getDate() { return date; }
    public String getWallpaperId() { return wallpaperId; }
    public String getWallpaperUrl() { return wallpaperUrl; }
    public String getIconName() { return iconName; }
    public String getIconUrl() { return iconUrl; }
    public String getId() { return id; }
    public int getInsertRemoveFavorite() { return insertRemoveFavorite; }
    public int getInsertRemoveLike() { return insertRemoveLike; }
    public int getDownloadLauncherBackup() { return downloadLauncherBackup; }
    public String getLauncherBackup() { return launcherBackup; }
    public String getLauncherName() { return launcherName; }
    public String getLauncherUrl() { return launcherUrl; }
    public int getLikeCount() { return likeCount; }
    public String getTags() { return tags; }
    public String getText() { return text; }
    public String getUrl() { return url; }
    public String getUser() { return user; }

    //general set
    public void setWallpaperId(String s) { wallpaperId = s; }
    /**
     * The wallpaper and widget setters store their strings unchecked, and clone relies on them to
     * copy those fields.
     */
    public void setWallpaperUrl(String s) { wallpaperUrl = s; }
    public void setWidgetName(String s) { widgetName = s; }
    public void setWidgetProvider(String s) { widgetProvider = s; }
    public void setWidgetUrl(String s) { widgetUrl = s; }
}

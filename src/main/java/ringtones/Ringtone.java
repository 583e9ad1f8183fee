package ringtones;

import app.core.ErrorLogger;

import android.content.Context;

import com.garmera.creative.R;

/**
 * String fields start empty rather than null, unless a setter passes null. Type checks match by
 * prefix against string resources, so a type with extra text after the prefix still counts.
 */
public class Ringtone {
    private int insertRemoveFavorite;
    private final Context context;
    private int insertRemoveLike;
    private int intType;
    private int downloads;
    private int setDownloadCount;
    private int comments;
    private int views;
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
        // The default int type is read from resources, so construction needs a Context with
        // resources.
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
        return this.id.startsWith(this.context.getResources().getString(R.string.ringtonestype_tobeapproved));
    }

    public void setAuthor(String url) {
        this.author = url;
    }

    /**
     * Negative rates are stored as 0; minPosition and sortPosition are clamped the same way.
     */
    public void setComments(int rate) {
        this.comments = rate <= 0 ? 0 : rate;
    }

    public void setDate(String path) {
        this.date = path;
    }

    public void setDownloads(int likeCount) {
        this.downloads = likeCount;
    }

    public void setDuration(String userName) {
        this.duration = userName;
    }

    public void setId(String type) {
        this.id = type;
    }

    public void setInsertRemoveFavorite(int commentCount) {
        this.insertRemoveFavorite = commentCount;
    }

    public void setInsertRemoveLike(int favoriteCount) {
        this.insertRemoveLike = favoriteCount;
    }

    public void setLikes(int minPosition) {
        this.likes = minPosition <= 0 ? 0 : minPosition;
    }

    public void setSetDownloadCount(int listens) {
        this.setDownloadCount = listens;
    }

    public void setSize(String url) {
        this.size = url;
    }

    public void setTags(String description) {
        this.tags = description;
    }

    public void setText(String language) {
        this.text = language;
    }

    public void setTitle(String image) {
        this.title = image;
    }

    public void setIntType(int intType) {
        this.intType = intType;
    }

    public void setUrl(String artist) {
        this.url = artist;
    }

    public void setUser(String title) {
        this.user = title;
    }

    /**
     * Any value greater than booleantype_false counts as liked, not only booleantype_true.
     */
    public void setUserFavoriteType(int likedType) {
        this.userFavorite = likedType > this.context.getResources().getInteger(R.integer.booleantype_false);
    }

    public void setUserFavorite(boolean liked) {
        this.userFavorite = liked;
    }

    public void setUserLikeType(int visibleType) {
        this.userLike = visibleType > this.context.getResources().getInteger(R.integer.booleantype_false);
    }

    public void setUserLike(boolean visible) {
        this.userLike = visible;
    }

    public void setViewed(boolean favorite) {
        this.viewed = favorite;
    }

    public void setViews(int sortPosition) {
        this.views = sortPosition <= 0 ? 0 : sortPosition;
    }

    /**
     * Copies through the setters, so clamped fields stay clamped. The context is shared with the
     * copy. If a setter throws, the error is logged and the partly filled copy is still returned.
     */
    @Override
    public Ringtone clone() {
        Ringtone ringtone = new Ringtone(this.context);
        try {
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
     * Maps back to the resource integers, so setLikedType(getLikedType()) gives the same flag.
     */
    public int getUserFavoriteType() {
        return this.userFavorite ? this.context.getResources().getInteger(R.integer.booleantype_true) : this.context.getResources().getInteger(R.integer.booleantype_false);
    }

    public boolean isUserLike() {
        return this.userLike;
    }

    public int getUserLikeType() {
        return this.userLike ? this.context.getResources().getInteger(R.integer.booleantype_true) : this.context.getResources().getInteger(R.integer.booleantype_false);
    }

    public boolean isViewed() {
        return this.viewed;
    }

    /**
     * This getter can change state: a sort position below minPosition is raised to it and stored.
     * Example: sortPosition 2, minPosition 5 returns 5, and 5 is kept.
     */
    public int getViews() {
        int position = this.views;
        int min = this.likes;
        if (position < min) {
            this.views = min;
        }
        return this.views;
    }

    /**
     * Both the ringtone and the tone type prefixes count.
     */
    public boolean isApproved() {
        return this.id.startsWith(this.context.getResources().getString(R.string.ringtonestype_ringtone)) || this.id.startsWith(this.context.getResources().getString(R.string.ringtonestype_tone));
    }

    public boolean isDeleted() {
        return this.id.startsWith(this.context.getResources().getString(R.string.ringtonestype_deleted));
    }

    /*
     * The screens read and set the fields above under the names of the server's keys (the keys
     * toBundle and toJson write): id is the type, user the title, author the preview url, text the
     * language, tags the description, duration the user name, size the url, date the path,
     * downloads the like count, likes the min position, comments the rate, the user's favorite and
     * like changes the comment and favorite counts, the user's favorite the liked flag, the user's
     * like the visible flag and the user's view the favorite flag.
     */
    public String getUserId() { return getUser(); }
    public int getUserFavorite() { return getUserFavoriteType(); }
    public int getUserLike() { return getUserLikeType(); }
    public int getTypeInt() { return getIntType(); }
    public boolean isEnabled() { return isApproved(); }
    public boolean isCommentsEnabled() { return isApproved(); }
    public boolean isReportable() { return isApproved(); }
    public boolean isPendingApproval() { return isToBeApproved(); }
}

package ringtones;

import app.core.ErrorLogger;

import android.content.Context;

import com.garmera.creative.R;

/**
 * String fields start empty rather than null, unless a setter passes null. Type checks match by
 * prefix against string resources, so a type with extra text after the prefix still counts.
 */
public class Ringtone {
    private int commentCount;
    private final Context context;
    private int favoriteCount;
    private int intType;
    private int likeCount;
    private int listens;
    private int rate;
    private int sortPosition;
    private boolean favorite;
    private boolean liked;
    private boolean visible;
    private int minPosition;
    private String path;
    private String type;
    private String title;
    private String artist;
    private String url;
    private String description;
    private String language;
    private String image;
    private String previewUrl;
    private String userName;

    public Ringtone(Context context) {
        this.context = context;
        this.type = "";
        this.title = "";
        this.artist = "";
        this.description = "";
        this.path = "";
        this.url = "";
        this.image = "";
        this.previewUrl = "";
        this.userName = "";
        this.likeCount = 0;
        this.language = "";
        // The default int type is read from resources, so construction needs a Context with
        // resources.
        this.intType = context.getResources().getInteger(R.integer.ringtonesinttype_none);
        this.sortPosition = 0;
        this.favorite = false;
        this.liked = false;
        this.visible = false;
        this.minPosition = 0;
        this.rate = 0;
        this.commentCount = 0;
        this.favoriteCount = 0;
        this.listens = 0;
    }

    public boolean isToBeApproved() {
        return this.type.startsWith(this.context.getResources().getString(R.string.ringtonestype_tobeapproved));
    }

    public void setPreviewUrl(String url) {
        this.previewUrl = url;
    }

    /**
     * Negative rates are stored as 0; minPosition and sortPosition are clamped the same way.
     */
    public void setRate(int rate) {
        this.rate = rate <= 0 ? 0 : rate;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public void setMinPosition(int minPosition) {
        this.minPosition = minPosition <= 0 ? 0 : minPosition;
    }

    public void setListens(int listens) {
        this.listens = listens;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIntType(int intType) {
        this.intType = intType;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Any value greater than booleantype_false counts as liked, not only booleantype_true.
     */
    public void setLikedType(int likedType) {
        this.liked = likedType > this.context.getResources().getInteger(R.integer.booleantype_false);
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setVisibleType(int visibleType) {
        this.visible = visibleType > this.context.getResources().getInteger(R.integer.booleantype_false);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setSortPosition(int sortPosition) {
        this.sortPosition = sortPosition <= 0 ? 0 : sortPosition;
    }

    /**
     * Copies through the setters, so clamped fields stay clamped. The context is shared with the
     * copy. If a setter throws, the error is logged and the partly filled copy is still returned.
     */
    @Override
    public Ringtone clone() {
        Ringtone ringtone = new Ringtone(this.context);
        try {
            ringtone.setType(this.type);
            ringtone.setTitle(this.title);
            ringtone.setArtist(this.artist);
            ringtone.setDescription(this.description);
            ringtone.setPath(this.path);
            ringtone.setUrl(this.url);
            ringtone.setImage(this.image);
            ringtone.setPreviewUrl(this.previewUrl);
            ringtone.setUserName(this.userName);
            ringtone.setLikeCount(this.likeCount);
            ringtone.setLanguage(this.language);
            ringtone.setIntType(this.intType);
            ringtone.setSortPosition(this.sortPosition);
            ringtone.setFavorite(this.favorite);
            ringtone.setLiked(this.liked);
            ringtone.setVisible(this.visible);
            ringtone.setMinPosition(this.minPosition);
            ringtone.setRate(this.rate);
            ringtone.setCommentCount(this.commentCount);
            ringtone.setFavoriteCount(this.favoriteCount);
            ringtone.setListens(this.listens);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsRingtones", "clone", e.getMessage(), 0, false, 3);
        }
        return ringtone;
    }

    public String getPreviewUrl() {
        return this.previewUrl;
    }

    public int getRate() {
        return this.rate;
    }

    public String getPath() {
        return this.path;
    }

    public int getLikeCount() {
        return this.likeCount;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getType() {
        return this.type;
    }

    public int getCommentCount() {
        return this.commentCount;
    }

    public int getFavoriteCount() {
        return this.favoriteCount;
    }

    public int getMinPosition() {
        return this.minPosition;
    }

    public int getListens() {
        return this.listens;
    }

    public String getUrl() {
        return this.url;
    }

    public String getDescription() {
        return this.description;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getImage() {
        return this.image;
    }

    public int getIntType() {
        return this.intType;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isLiked() {
        return this.liked;
    }

    /**
     * Maps back to the resource integers, so setLikedType(getLikedType()) gives the same flag.
     */
    public int getLikedType() {
        return this.liked ? this.context.getResources().getInteger(R.integer.booleantype_true) : this.context.getResources().getInteger(R.integer.booleantype_false);
    }

    public boolean isVisible() {
        return this.visible;
    }

    public int getVisibleType() {
        return this.visible ? this.context.getResources().getInteger(R.integer.booleantype_true) : this.context.getResources().getInteger(R.integer.booleantype_false);
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    /**
     * This getter can change state: a sort position below minPosition is raised to it and stored.
     * Example: sortPosition 2, minPosition 5 returns 5, and 5 is kept.
     */
    public int getSortPosition() {
        int position = this.sortPosition;
        int min = this.minPosition;
        if (position < min) {
            this.sortPosition = min;
        }
        return this.sortPosition;
    }

    /**
     * Both the ringtone and the tone type prefixes count.
     */
    public boolean isRingtone() {
        return this.type.startsWith(this.context.getResources().getString(R.string.ringtonestype_ringtone)) || this.type.startsWith(this.context.getResources().getString(R.string.ringtonestype_tone));
    }

    public boolean isDeleted() {
        return this.type.startsWith(this.context.getResources().getString(R.string.ringtonestype_deleted));
    }

    /*
     * The screens read and set the fields above under the names of the server's keys (the keys
     * toBundle and toJson write): id is the type, user the title, author the preview url, text the
     * language, tags the description, duration the user name, size the url, date the path,
     * downloads the like count, likes the min position, comments the rate, the user's favorite and
     * like changes the comment and favorite counts, the user's favorite the liked flag, the user's
     * like the visible flag and the user's view the favorite flag.
     */
    public String getId() { return getType(); }
    public void setId(String id) { setType(id); }
    public String getUser() { return getTitle(); }
    public String getUserId() { return getTitle(); }
    public String getAuthor() { return getPreviewUrl(); }
    public void setAuthor(String author) { setPreviewUrl(author); }
    public String getText() { return getLanguage(); }
    public void setText(String text) { setLanguage(text); }
    public String getTags() { return getDescription(); }
    public void setTags(String tags) { setDescription(tags); }
    public String getDuration() { return getUserName(); }
    public void setDuration(String duration) { setUserName(duration); }
    public String getSize() { return getUrl(); }
    public void setSize(String size) { setUrl(size); }
    public void setDate(String date) { setPath(date); }
    public int getDownloads() { return getLikeCount(); }
    public int getLikes() { return getMinPosition(); }
    public int getLikeSingleType() { return getMinPosition(); }
    public int getComments() { return getRate(); }
    public void setComments(int comments) { setRate(comments); }
    public int getFavorites() { return getCommentCount(); }
    public void setFavorites(int favorites) { setCommentCount(favorites); }
    public int getUserFavorite() { return getLikedType(); }
    public int getUserLike() { return getVisibleType(); }
    public boolean isViewed() { return isFavorite(); }
    public int getTypeInt() { return getIntType(); }
    public boolean isApproved() { return isRingtone(); }
    public boolean isEnabled() { return isRingtone(); }
    public boolean isCommentsEnabled() { return isRingtone(); }
    public boolean isReportable() { return isRingtone(); }
    public boolean isPendingApproval() { return isToBeApproved(); }
}

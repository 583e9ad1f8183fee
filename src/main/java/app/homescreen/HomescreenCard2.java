package app.homescreen;

import app.core.ErrorLogger;

import android.content.Context;

import com.garmera.creative.R;

/**
 * Plain holder for one card. Only the visible, minimum and like counts are checked when set;
 * everything else is stored as given.
 */
public class HomescreenCard2 {

    private final Context context;

    private String status;
    private String title;
    private String subtitle;
    private String url;
    private String type;
    private String imageUrl;
    private String bodyText1;
    private String bodyText2;
    private String bodyText3;
    private String userName;
    private String userImage;
    private String updateTime;
    private String commentLink;
    private String footerText;
    private int position;
    private String extraText;
    private String extraLink;
    private int visibleCount;
    private boolean favorite;
    private boolean liked;
    private boolean flagged;
    private int minCount;
    private int likeCount;
    private int commentCount;
    private int favoriteCount;
    private int viewCount;

    public HomescreenCard2(Context c)
    {
        // Every string starts empty and every number at zero, so getters return "" rather than
        // null unless a setter is handed null.
        context = c;

        status = "";
        title = "";
        subtitle = "";
        url = "";
        type = "";
        imageUrl = "";
        bodyText1 = "";
        bodyText2 = "";
        bodyText3 = "";
        userName = "";
        userImage = "";
        updateTime = "";
        commentLink = "";
        footerText = "";
        position = 0;
        extraText = "";
        extraLink = "";
        visibleCount = 0;
        favorite = false;
        liked = false;
        flagged = false;
        minCount = 0;
        likeCount = 0;
        commentCount = 0;
        favoriteCount = 0;
        viewCount = 0;
    }

    //general get
    public String getBodyText1() { return bodyText1; }
    public String getBodyText2() { return bodyText2; }
    public String getBodyText3() { return bodyText3; }

    //get logic
    public boolean isApproved() { return status.startsWith(context.getResources().getString(R.string.homescreentype_approved)); }
    public boolean isDeleted() { return status.startsWith(context.getResources().getString(R.string.homescreentype_deleted)); }
    public boolean isToBeApproved() { return status.startsWith(context.getResources().getString(R.string.homescreentype_tobeapproved)); }

    //general set
    public void setPosition(int p) { position = p; }
    /**
     * Negative input is stored as 0, e.g. -3 becomes 0. View, comment and favorite counts below
     * are stored as given.
     */
    public void setLikeCount(int count) { likeCount = (count < 0 ? 0 : count); }
    public void setUrl(String s) { url = s; }
    public void setViewCount(int count) { viewCount = count; }
    public void setUserName(String s) { userName = s; }
    public void setUserImage(String s) { userImage = s; }
    public void setStatus(String s) { status = s; }
    public void setCommentCount(int count) { commentCount = count; }
    public void setFavoriteCount(int count) { favoriteCount = count; }
    public void setFooterText(String s) { footerText = s; }
    public void setType(String s) { type = s; }
    public void setImageUrl(String s) { imageUrl = s; }
    /**
     * Same clamp as the like count, so the minimum used by getVisibleCount is never negative.
     */
    public void setMinCount(int count) { minCount = (count < 0 ? 0 : count); }
    public void setExtraText(String s) { extraText = s; }
    public void setExtraLink(String s) { extraLink = s; }
    public void setSubtitle(String s) { subtitle = s; }
    public void setTitle(String s) { title = s; }

    //get/set value original
    public void setLiked(boolean b) { liked = b; }
    public boolean isLiked() { return liked; }

    //get/set value numeric
    public void setLiked(int number_int) { liked = (number_int > context.getResources().getInteger(R.integer.booleantype_false)); }
    /**
     * Returns the resource integers, so setLiked(getLikedValue()) keeps the flag only while
     * booleantype_true is above booleantype_false.
     */
    public int getLikedValue() { return (isLiked() ? context.getResources().getInteger(R.integer.booleantype_true) : context.getResources().getInteger(R.integer.booleantype_false)); }

        //get/set value numeric
    public void setFlagged(int number_int) { flagged = (number_int > context.getResources().getInteger(R.integer.booleantype_false)); }

    //clone
    @Override
    public HomescreenCard2 clone()
    {
        // Copies through the setters, so the copy gets the same clamping. Strings and the context
        // are shared with this card.
        HomescreenCard2 homescreen = new HomescreenCard2(context);
        try {
            homescreen.setStatus(this.status);
            homescreen.setTitle(this.title);
            homescreen.setSubtitle(this.subtitle);
            homescreen.setUrl(this.url);
            homescreen.setType(this.type);
            homescreen.setImageUrl(this.imageUrl);
            homescreen.setBodyText1(this.bodyText1);
            homescreen.setBodyText2(this.bodyText2);
            homescreen.setBodyText3(this.bodyText3);
            homescreen.setUserName(this.userName);
            homescreen.setUserImage(this.userImage);
            homescreen.setUpdateTime(this.updateTime);
            homescreen.setCommentLink(this.commentLink);
            homescreen.setFooterText(this.footerText);

            homescreen.setPosition(this.position);
            homescreen.setExtraText(this.extraText);
            homescreen.setExtraLink(this.extraLink);
            homescreen.setVisibleCount(this.visibleCount);
            homescreen.setFavorite(this.favorite);
            homescreen.setLiked(this.liked);
            homescreen.setFlagged(this.flagged);
            homescreen.setMinCount(this.minCount);
            homescreen.setLikeCount(this.likeCount);
            homescreen.setCommentCount(this.commentCount);
            homescreen.setFavoriteCount(this.favoriteCount);
            homescreen.setViewCount(this.viewCount);
        } catch (Exception e) {
            // If a setter throws, the partly filled copy is still returned, with the remaining
            // fields at constructor defaults.
            new ErrorLogger().logError(context, "Clshomescreen", "clone", e.getMessage(), 0, false,3);
        }
        return homescreen;
    }

    //flagged
    public void setFlagged(boolean b) { flagged = b; }
    public boolean isFlagged() { return flagged; }
    public int getFlaggedValue() { return (isFlagged() ? context.getResources().getInteger(R.integer.booleantype_true) : context.getResources().getInteger(R.integer.booleantype_false)); }

    //position
    public int getPosition() { return position; }

    //favorite
    public void setFavorite(boolean b) { favorite = b; }
    public boolean isFavorite() { return favorite; }

    //like count
    public int getLikeCount() { return likeCount; }

    //visible count
    public void setVisibleCount(int count)
    {
        // Negative input is stored as 0.
        visibleCount = (count < 0 ? 0 : count);
    }

    public int getVisibleCount()
    {
        // Reading raises the stored value to the minimum and keeps it. With visible 2 and minimum
        // 5 this returns 5, and it stays 5 even if the minimum is later lowered.
        if (visibleCount < minCount) { visibleCount = minCount; }
        return visibleCount;
    }

    //general get
    public String getUrl() { return url; }
    public String getUpdateTime() { return updateTime; }
    public String getCommentLink() { return commentLink; }
    public String getUserName() { return userName; }
    public String getUserImage() { return userImage; }
    public String getStatus() { return status; }
    public int getCommentCount() { return commentCount; }
    public int getFavoriteCount() { return favoriteCount; }
    public int getViewCount() { return viewCount; }
    public String getFooterText() { return footerText; }
    public String getType() { return type; }
    public String getImageUrl() { return imageUrl; }
    public int getMinCount() { return minCount; }
    public String getExtraText() { return extraText; }
    public String getExtraLink() { return extraLink; }
    public String getSubtitle() { return subtitle; }
    public String getTitle() { return title; }

    //general set
    public void setUpdateTime(String s) { updateTime = s; }
    public void setCommentLink(String s) { commentLink = s; }
    public void setBodyText1(String s) { bodyText1 = s; }
    public void setBodyText2(String s) { bodyText2 = s; }
    public void setBodyText3(String s) { bodyText3 = s; }

    // the id under the name the search tab reads it (status holds the "id" key)
    public String getId() { return getStatus(); }
}

package app.post;

import android.content.Context;
import android.text.SpannableStringBuilder;

import app.core.ErrorLogger;
import app.session.SignInManager;
import app.session.User;

import com.garmera.creative.R;

/**
 * Every text field starts as "" and every number as 0, so getters return null only if a setter was
 * given null.
 */
public class Post {

    private final Context context;
    private final SignInManager userSession;

    private String type;
    private User user;
    private String dateTime;
    private String editDateTime;
    private String text;
    private String extraContent;
    private String creatorId;
    private String creatorName;
    private String signature;
    private int votes;
    private int minVotes;
    private int rating;
    private boolean hidden;
    private boolean reported;
    private boolean favorite;
    private boolean locked;
    private int commentCount;
    private int viewCount;

    public Post(Context context, SignInManager userSession) {

        this.context = context;
        this.userSession = userSession;

        this.type = "";
        this.user = new User(this.context, this.userSession);
        this.dateTime = "";
        this.editDateTime = "";
        this.creatorName = "";
        this.creatorId = "";
        this.text = "";
        this.extraContent = "";
        this.signature = "";
        this.votes = 0;
        this.minVotes = 0;
        this.rating = 0;
        this.hidden = false;
        this.favorite = false;
        this.reported = false;
        this.locked = false;
        this.commentCount = 0;
        this.viewCount = 0;
    }

    public String getType() {
        return this.type;
    }

    public int getCommentCount() {
        return this.commentCount;
    }

    public int getViewCount() {
        return this.viewCount;
    }

    public int getMinVotes() {
        return this.minVotes;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    /**
     * Converts to the integer resource values. The matching setter treats anything above
     * booleantype_false as true.
     */
    public int getHiddenFlag() {
        int flag;
        if(this.isHidden()) {
            flag = this.context.getResources().getInteger(R.integer.booleantype_true);
        } else {
            flag = this.context.getResources().getInteger(R.integer.booleantype_false);
        }
        return flag;
    }

    public String getSignature() {
        return this.signature;
    }

    /**
     * With filter false the stored text is returned unchanged. With filter true, image spans are
     * removed for extra type 8. If an exception occurs, the unfiltered text is returned, because
     * text is reassigned only after the loop.
     */
    public String getText(boolean filter) {
        String text = this.text;
        if(filter) {
            try {
                if(this.getExtraType() == 8) {
                    SpannableStringBuilder textSpan = new SpannableStringBuilder(text);
                    int textLength = textSpan.length();
                    String[] textSpanListStr = this.getExtraContent().split("<;>");
                    for (String textSpanStr : textSpanListStr) {
                        PostTextSpan postTextSpan = new PostTextSpan(this.context, textSpanStr);
                        if (postTextSpan.isParsed()) {

                            // image spans are cut out; later positions move back by what was already removed
                            if (postTextSpan.isObjectImage() && new PostImage(this.context, postTextSpan.getValue()).isLoaded() && textLength >= textSpan.length()) {
                                // Assumes spans are listed in ascending order. Example: in a
                                // 20-character text, removing an image span at 2–5 leaves 17
                                // characters, so a later span at 10–12 is cut at 7–9.
                                int spanShift = textLength - textSpan.length();
                                textSpan.replace(postTextSpan.getStart() - spanShift, postTextSpan.getEnd() - spanShift, "");
                            }

                        }
                    }
                    text = textSpan.toString();
                }
            } catch (Exception e) {
                new ErrorLogger().logError(this.context, "ClsPost", "get_text", e.getMessage(), 0, false, 3);
            }
        }
        return text;
    }

    public String getDateTime() {
        return this.dateTime;
    }

    public String getEditDateTime() {
        return this.editDateTime;
    }

    public String getExtraContent() {
        return this.extraContent;
    }

    // 8 when the extra content holds text spans, 0 otherwise
    public int getExtraType() {
        try {
            String extraContent = this.getExtraContent();
            // Null or empty extra content gives type 0.
            if(extraContent != null && !extraContent.isEmpty()) {

                if(extraContent.startsWith(this.context.getResources().getString(R.string.postextra_textspan))) {
                    return 8;
                }

            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsPost", "get_extracontent", e.getMessage(), 0, false, 3);
        }
        return 0;
    }

    public String getCreatorId() {
        return this.creatorId;
    }

    public String getCreatorName() {
        return this.creatorName;
    }

    public User getUser() {
        return this.user;
    }

    /**
     * Reading raises the stored vote count to minVotes, so this getter changes state.
     */
    public int getVotes() {
        if(this.votes < this.minVotes) {
            this.votes = this.minVotes;
        }
        return this.votes;
    }

    public boolean isReported() {
        return this.reported;
    }

    public boolean isApproved() {
        // Type is matched by prefix. These checks need a non-null type, which setType does not
        // enforce.
        return this.type.startsWith(this.context.getResources().getString(R.string.posttype_approved));
    }

    public boolean isLocked() {
        return this.locked;
    }

    public int getLockedFlag() {
        int flag;
        if(this.isLocked()) {
            flag = this.context.getResources().getInteger(R.integer.booleantype_true);
        } else {
            flag = this.context.getResources().getInteger(R.integer.booleantype_false);
        }
        return flag;
    }

    public int getRating() {
        return this.rating;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public int getFavoriteFlag() {
        int flag;
        if(this.isFavorite()) {
            flag = this.context.getResources().getInteger(R.integer.booleantype_true);
        } else {
            flag = this.context.getResources().getInteger(R.integer.booleantype_false);
        }
        return flag;
    }

    public boolean isDeleted() {
        return this.type.startsWith(this.context.getResources().getString(R.string.posttype_deleted));
    }

    public boolean isToBeApproved() {
        return this.type.startsWith(this.context.getResources().getString(R.string.posttype_tobeapproved));
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setFavoriteFlag(int flag) {
        // Any flag above the false value counts as true, so unexpected values read as favorite.
        this.favorite = flag > this.context.getResources().getInteger(R.integer.booleantype_false);
    }

    /**
     * Negative ratings are stored as 0, and the same clamp applies to votes and minVotes.
     */
    public void setRating(int rating) {
        this.rating = rating;
        if(this.rating < 0) {
            this.rating = 0;
        }
    }

    /**
     * Stores the number as its decimal string form, the same form setDateTimeText accepts.
     */
    public void setDateTime(long dateTime) {
        try {
            this.dateTime = String.valueOf(dateTime);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsPost", "set_datetime", e.getMessage(), 0, false, 3);
        }
    }

    public void setDateTimeText(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setEditDateTime(long editDateTime) {
        try {
            this.editDateTime = String.valueOf(editDateTime);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsPost", "set_editdatetime", e.getMessage(), 0, false, 3);
        }
    }

    public void setEditDateTimeText(String editDateTime) {
        this.editDateTime = editDateTime;
    }

    public void setExtraContent(String extraContent) {
        this.extraContent = extraContent;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setLockedFlag(int flag) {
        this.locked = flag > this.context.getResources().getInteger(R.integer.booleantype_false);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setMinVotes(int minVotes) {
        this.minVotes = minVotes;
        if(this.minVotes < 0) {
            this.minVotes = 0;
        }
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setHiddenFlag(int flag) {
        this.hidden = flag > this.context.getResources().getInteger(R.integer.booleantype_false);
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    /**
     * Replaces the user with a new one holding only this id, dropping any other user fields.
     */
    public void setUserId(String userId) {
        this.user = new User(this.context, this.userSession);
        this.user.setUserId(userId);
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setVotes(int votes) {
        this.votes = votes;
        if(this.votes < 0) {
            this.votes = 0;
        }
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    /**
     * Copies the raw text so the spans in the extra content still line up with it. The user is
     * cloned, while context and session are shared.
     */
    @Override
    public Post clone() {
        Post post = new Post(this.context, this.userSession);
        try {
            post.setType(this.getType());
            post.setUser(this.getUser().clone());
            post.setDateTimeText(this.getDateTime());
            post.setEditDateTimeText(this.getEditDateTime());
            post.setText(this.getText(false));
            post.setCreatorId(this.getCreatorId());
            post.setCreatorName(this.getCreatorName());
            post.setExtraContent(this.getExtraContent());
            post.setSignature(this.getSignature());
            // Reads the field directly so cloning does not apply the minVotes raise. The clone's
            // getVotes still applies it, because minVotes is copied too.
            post.setVotes(this.votes);
            post.setMinVotes(this.getMinVotes());
            post.setRating(this.getRating());
            post.setReported(this.isReported());
            post.setHidden(this.isHidden());
            post.setFavorite(this.isFavorite());
            post.setLocked(this.isLocked());
            post.setCommentCount(this.getCommentCount());
            post.setViewCount(this.getViewCount());
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsPost", "clone", e.getMessage(), 0, false, 3);
        }
        return post;
    }

}

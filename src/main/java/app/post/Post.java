/*
 * Holds one post: its id, author, date strings, title, text, topic, tags, extra content, counts
 * and boolean flags, all reached through getters and setters. The id's prefix carries the post's
 * status, which isApproved, isDeleted and isToBeApproved read. Boolean flags also travel as
 * integers through the booleantype resources. getText(true) strips loaded image spans when the
 * extra content holds a text-span list. clone builds a field-by-field copy with a cloned author.
 */
package app.post;

import android.content.Context;
import android.text.SpannableStringBuilder;

import app.core.ErrorLogger;
import app.session.SignInManager;
import app.session.User;

import com.garmera.creative.R;

public class Post {

    private final Context context;
    private final SignInManager userSession;

    private String id;
    private User user;
    /**
     * Dates are kept as strings: setDateTime stores the decimal form of a long, and
     * setDateTimeText stores text unchanged.
     */
    private String dateTime;
    private String editDateTime;
    private String text;
    private String extraContent;
    private String title;
    private String topic;
    private String tags;
    private int viewCount;
    private int likeCount;
    private int commentCount;
    private boolean likeUser;
    private boolean viewUser;
    private boolean commentUser;
    private boolean favoriteUser;
    /**
     * The two action counts have no lower clamp, unlike viewCount, likeCount and commentCount.
     */
    private int favoriteActionCount;
    private int likeActionCount;

    public Post(Context context, SignInManager userSession) {

        this.context = context;
        this.userSession = userSession;

        // Each string starts empty and the author starts as a fresh User, so a new Post has no
        // null fields until a setter stores one.
        this.id = "";
        this.user = new User(this.context, this.userSession);
        this.dateTime = "";
        this.editDateTime = "";
        this.topic = "";
        this.title = "";
        this.text = "";
        this.extraContent = "";
        this.tags = "";
        this.viewCount = 0;
        this.likeCount = 0;
        this.commentCount = 0;
        this.likeUser = false;
        this.commentUser = false;
        this.viewUser = false;
        this.favoriteUser = false;
        this.favoriteActionCount = 0;
        this.likeActionCount = 0;
    }

    public String getId() {
        return this.id;
    }

    public int getFavoriteActionCount() {
        return this.favoriteActionCount;
    }

    public int getLikeActionCount() {
        return this.likeActionCount;
    }

    public int getLikeCount() {
        return this.likeCount;
    }

    public boolean isLikeUser() {
        return this.likeUser;
    }

    /**
     * Maps the flag onto the booleantype resource integers. setLikeUserFlag reads them back, so a
     * round trip keeps the value as long as the true value is above the false one.
     */
    public int getLikeUserFlag() {
        int flag;
        if(this.isLikeUser()) {
            flag = this.context.getResources().getInteger(R.integer.booleantype_true);
        } else {
            flag = this.context.getResources().getInteger(R.integer.booleantype_false);
        }
        return flag;
    }

    public String getTags() {
        return this.tags;
    }

    /**
     * With filter false, returns the stored text unchanged, which is what duplicate checks and
     * clone use. With filter true and extra type 8, the extra content is split on "<;>" into span
     * descriptions. Each parsed image span whose image descriptor loads is removed from the text,
     * and all other spans are left in place.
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
                                // For example, in a 20-character text with image spans at 2–5 and
                                // 10–14, the first removal leaves 17 characters, so the second
                                // span is shifted by 3 and removed at 7–11. The spans therefore
                                // have to be listed in ascending, non-overlapping order.
                                int spanShift = textLength - textSpan.length();
                                textSpan.replace(postTextSpan.getStart() - spanShift, postTextSpan.getEnd() - spanShift, "");
                            }

                        }
                    }
                    // Only reached when every span was handled; any exception skips this
                    // assignment, so the caller gets the unfiltered text.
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

    public String getTitle() {
        return this.title;
    }

    public String getTopic() {
        return this.topic;
    }

    public User getUser() {
        return this.user;
    }

    /**
     * Reading raises the stored view count to likeCount, so this getter changes state.
     */
    public int getViewCount() {
        // For example, a stored view count of 3 with 5 likes returns 5 and stores 5.
        if(this.viewCount < this.likeCount) {
            this.viewCount = this.likeCount;
        }
        return this.viewCount;
    }

    public boolean isViewUser() {
        return this.viewUser;
    }

    public boolean isApproved() {
        // The id is matched by its type prefix. These checks need a non-null id, which setId does
        // not enforce.
        return this.id.startsWith(this.context.getResources().getString(R.string.posttype_approved));
    }

    public boolean isFavoriteUser() {
        return this.favoriteUser;
    }

    public int getFavoriteUserFlag() {
        int flag;
        if(this.isFavoriteUser()) {
            flag = this.context.getResources().getInteger(R.integer.booleantype_true);
        } else {
            flag = this.context.getResources().getInteger(R.integer.booleantype_false);
        }
        return flag;
    }

    public int getCommentCount() {
        return this.commentCount;
    }

    public boolean isCommentUser() {
        return this.commentUser;
    }

    public int getCommentUserFlag() {
        int flag;
        if(this.isCommentUser()) {
            flag = this.context.getResources().getInteger(R.integer.booleantype_true);
        } else {
            flag = this.context.getResources().getInteger(R.integer.booleantype_false);
        }
        return flag;
    }

    public boolean isDeleted() {
        return this.id.startsWith(this.context.getResources().getString(R.string.posttype_deleted));
    }

    public boolean isToBeApproved() {
        return this.id.startsWith(this.context.getResources().getString(R.string.posttype_tobeapproved));
    }

    public void setCommentUser(boolean commentUser) {
        this.commentUser = commentUser;
    }

    public void setCommentUserFlag(int flag) {
        // Any flag above the false value counts as true, so unexpected values read as commented.
        this.commentUser = flag > this.context.getResources().getInteger(R.integer.booleantype_false);
    }

    /**
     * Negative comment counts are stored as 0, and the same clamp applies to viewCount and
     * likeCount.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
        if(this.commentCount < 0) {
            this.commentCount = 0;
        }
    }

    public void setDateTime(long dateTime) {
        try {
            this.dateTime = String.valueOf(dateTime);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsPost", "set_datetime", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Used by clone to copy the stored string without converting it through a long.
     */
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

    public void setFavoriteUser(boolean favoriteUser) {
        this.favoriteUser = favoriteUser;
    }

    public void setFavoriteUserFlag(int flag) {
        // Same above-false rule as setCommentUserFlag.
        this.favoriteUser = flag > this.context.getResources().getInteger(R.integer.booleantype_false);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFavoriteActionCount(int favoriteActionCount) {
        this.favoriteActionCount = favoriteActionCount;
    }

    public void setLikeActionCount(int likeActionCount) {
        this.likeActionCount = likeActionCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
        if(this.likeCount < 0) {
            this.likeCount = 0;
        }
    }

    public void setLikeUser(boolean likeUser) {
        this.likeUser = likeUser;
    }

    public void setLikeUserFlag(int flag) {
        this.likeUser = flag > this.context.getResources().getInteger(R.integer.booleantype_false);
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

    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * Replaces the author with a new User that carries only this id, so other details of the
     * previous author are dropped; the old User object itself is not modified.
     */
    public void setUserId(String userId) {
        this.user = new User(this.context, this.userSession);
        this.user.setUserId(userId);
    }

    public void setUser(User user) {
        // Stores the given object itself, so later changes to that User show through this post.
        this.user = user;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
        if(this.viewCount < 0) {
            this.viewCount = 0;
        }
    }

    public void setViewUser(boolean viewUser) {
        this.viewUser = viewUser;
    }

    @Override
    public Post clone() {
        // If an exception occurs part-way, the copy keeps the values set so far and constructor
        // defaults for the rest, and it is still returned.
        Post post = new Post(this.context, this.userSession);
        try {
            post.setId(this.getId());
            // The author goes through User.clone rather than being shared by reference.
            post.setUser(this.getUser().clone());
            post.setDateTimeText(this.getDateTime());
            post.setEditDateTimeText(this.getEditDateTime());
            // The raw text is copied so that span positions in the copied extra content still line
            // up with it.
            post.setText(this.getText(false));
            post.setTitle(this.getTitle());
            post.setTopic(this.getTopic());
            post.setExtraContent(this.getExtraContent());
            post.setTags(this.getTags());
            // Reads the field directly so cloning does not apply the likeCount raise. The clone's
            // getViewCount still applies it, because likeCount is copied too.
            post.setViewCount(this.viewCount);
            post.setLikeCount(this.getLikeCount());
            post.setCommentCount(this.getCommentCount());
            post.setViewUser(this.isViewUser());
            post.setLikeUser(this.isLikeUser());
            post.setCommentUser(this.isCommentUser());
            post.setFavoriteUser(this.isFavoriteUser());
            post.setFavoriteActionCount(this.getFavoriteActionCount());
            post.setLikeActionCount(this.getLikeActionCount());
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsPost", "clone", e.getMessage(), 0, false, 3);
        }
        return post;
    }

}

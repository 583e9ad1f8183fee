/*
 * Holds one post's data: id, author, timestamps, topic, title, text, an extra field with
 * formatting data, tags, counters and the signed-in user's like, comment, view and favorite flags.
 * The constructor sets every string to an empty string and creates a blank ClsUser, so the getters
 * return non-null values unless a setter stores null. Counters are clamped at zero when set, and
 * the int flag setters and getters translate to and from the booleantype resource values.
 * get_text(true) rebuilds the text with the image spans described in extra removed, and the
 * approved, to-be-approved and deleted states are read from a prefix of the id.
 */
package com.garmera.creative.cls.post;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUser;

public class ClsPost {

    /**
     * Delimiters for encoded lists; get_text splits extra on SEPARATOR to get one text span
     * description per piece.
     */
    public static final String SEPARATOR = "<;>";
    public static final String SUBSEPARATOR = "<;;>";
    public static final String SUBSUBSEPARATOR = "<;;;>";
    /**
     * Codes returned by get_extracontent.
     */
    public static final int EXTRA_EMPTY = 0;
    public static final int EXTRA_TEXTSPAN = 8;

    private final Context context;
    private String id;
    private ClsUser user;
    private String datetime;
    private String editdatetime;
    private String topic;
    private String title;
    private String text;
    private String extra;
    private String tags;
    private int views;
    private int likes;
    private int comments;
    private boolean likeuser;
    private boolean commentuser;
    private boolean viewuser;
    private boolean favoriteuser;
    /**
     * Stored and returned as given; clone copies them.
     */
    private int insertremovefavoriteuser;
    private int insertremovelikeuser;
    private final ClsSignIn signin;

    public ClsPost(Context activitycontext, ClsSignIn activitysignin) {
        context = activitycontext;
        signin = activitysignin;

        id = "";
        user = new ClsUser(context, signin);
        datetime = "";
        editdatetime = "";
        topic = "";
        title = "";
        text = "";
        extra = "";
        tags = "";
        views = 0;
        likes = 0;
        comments = 0;
        likeuser = false;
        commentuser = false;
        viewuser = false;
        favoriteuser = false;
        insertremovefavoriteuser = 0;
        insertremovelikeuser = 0;
    }

    /**
     * Copies every field into a new post that has the same context and sign-in. The user goes
     * through ClsUser.clone instead of being assigned directly, while the strings are shared
     * because they are immutable.
     */
    @Override
    public ClsPost clone() {
        ClsPost post = new ClsPost(context, signin);

        try {
            post.set_id(id);
            post.set_user(user.clone());
            post.set_datetime(datetime);
            post.set_editdatetime(editdatetime);
            post.set_topic(topic);
            post.set_title(title);
            post.set_text(text);
            post.set_extra(extra);
            post.set_tags(tags);
            post.set_views(views);
            post.set_likes(likes);
            post.set_comments(comments);
            post.set_likeuser(likeuser);
            post.set_commentuser(commentuser);
            post.set_viewuser(viewuser);
            post.set_favoriteuser(favoriteuser);
            post.set_insertremovefavoriteuser(insertremovefavoriteuser);
            post.set_insertremovelikeuser(insertremovelikeuser);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPost", "clone", e.getMessage(), 0, false, 3);
        }

        return post;
    }

    public String get_datetime() { return datetime; }

    public String get_editdatetime() { return editdatetime; }

    public String get_extra() { return extra; }

    public boolean get_favoriteuser() { return favoriteuser; }

    public String get_id() { return id; }

    public int get_insertremovefavoriteuser() { return insertremovefavoriteuser; }

    public int get_insertremovelikeuser() { return insertremovelikeuser; }

    public String get_tags() { return tags; }

    /**
     * With textspan false, the stored text is returned unchanged; ClsDuplicatePost uses this form
     * for its comparisons. With true and an extra of the text span kind, each valid span in extra
     * that points at a valid ClsPostImage has its character range deleted from the text.
     */
    public String get_text(boolean textspan) {
        String result = text;

        if (textspan) {
            try {
                if (get_extracontent() == EXTRA_TEXTSPAN) {
                    SpannableStringBuilder spannabletextposition = new SpannableStringBuilder(result);

                    int spanlengthbeforeclean = spannabletextposition.length();
                    String[] extrapost = get_extra().split(SEPARATOR);
                    for (String extraspantext: extrapost) {
                        ClsPostTextSpan postabletextspan = new ClsPostTextSpan(context, extraspantext);
                        if (postabletextspan.is_valid() && postabletextspan.is_spanobjectimage()) {
                            ClsPostImage postimage = new ClsPostImage(context, postabletextspan.get_spanvalue());
                            if (postimage.is_valid()) {
                                if (spanlengthbeforeclean >= spannabletextposition.length()) {
                                    // Span offsets refer to the original text, so each one is
                                    // shifted left by the number of characters already removed.
                                    // For example, in a 20-character text, removing 2..5 leaves 17
                                    // characters, and a later span at 10..12 is cut at 7..9.
                                    int markcleanshift = spanlengthbeforeclean - spannabletextposition.length();
                                    spannabletextposition.replace(postabletextspan.get_spanstart() - markcleanshift, postabletextspan.get_spanend() - markcleanshift, "");
                                }
                            }
                        }
                    }

                    result = spannabletextposition.toString();
                }
            } catch (Exception e) {
                new ClsError().add_error(context, "ClsPost", "get_text", e.getMessage(), 0, false, 3);
            }
        }

        return result;
    }

    public String get_title() { return title; }

    public String get_topic() { return topic; }

    public ClsUser get_user() { return user; }


    /**
     * Stores the numeric time as its decimal string, so 1500 becomes "1500", the same form the
     * String setter accepts.
     */
    public void set_datetime(long datetime) {
        try {
            this.datetime = String.valueOf(datetime);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPost", "set_datetime", e.getMessage(), 0, false, 3);
        }
    }

    public void set_editdatetime(long editdatetime) {
        try {
            this.editdatetime = String.valueOf(editdatetime);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPost", "set_editdatetime", e.getMessage(), 0, false, 3);
        }
    }

    public void set_datetime(String datetime) { this.datetime = datetime; }

    public void set_editdatetime(String editdatetime) { this.editdatetime = editdatetime; }

    public void set_extra(String extra) { this.extra = extra; }

    public void set_favoriteuser(boolean favoriteuser) { this.favoriteuser = favoriteuser; }

    public void set_id(String id) { this.id = id; }

    public void set_insertremovefavoriteuser(int insertremovefavoriteuser) { this.insertremovefavoriteuser = insertremovefavoriteuser; }

    public void set_insertremovelikeuser(int insertremovelikeuser) { this.insertremovelikeuser = insertremovelikeuser; }

    public void set_tags(String tags) { this.tags = tags; }

    public void set_text(String text) { this.text = text; }

    public void set_title(String title) { this.title = title; }

    public void set_topic(String topic) { this.topic = topic; }

    public void set_user(ClsUser user) { this.user = user; }

    /**
     * Replaces the author with a new user that has only the given id set.
     */
    public void set_user(String user) {
        this.user = new ClsUser(context, signin);
        this.user.set_id(user);
    }

    /**
     * Raises views to at least the like count and keeps that value in the field, so views never
     * reads lower than likes. For example, views 3 with likes 5 returns and stores 5.
     */
    public int get_views() {
        if (views < likes) {
            views = likes;
        }

        return views;
    }

    /**
     * Negative counts are stored as 0; likes and comments below follow the same rule.
     */
    public void set_views(int views) {
        this.views = views;
        if (this.views < 0) {
            this.views = 0;
        }
    }

    public int get_likes() { return likes; }

    public void set_likes(int likes) {
        this.likes = likes;
        if (this.likes < 0) {
            this.likes = 0;
        }
    }

    public int get_comments() { return comments; }

    public void set_comments(int comments) {
        this.comments = comments;
        if (this.comments < 0) {
            this.comments = 0;
        }
    }

    public boolean get_likeuser() { return likeuser; }

    /**
     * Maps the flag to the booleantype_true or the booleantype_false integer resource; the other
     * int getters follow the same rule.
     */
    public int get_likeuserint() {
        if (likeuser) {
            return context.getResources().getInteger(R.integer.booleantype_true);
        } else {
            return context.getResources().getInteger(R.integer.booleantype_false);
        }
    }

    public void set_likeuser(boolean likeuser) { this.likeuser = likeuser;}

    /**
     * Any value greater than the booleantype_false resource counts as true, so a larger unexpected
     * code also sets the flag.
     */
    public void set_likeuser(int likeuser) {
        if (likeuser > context.getResources().getInteger(R.integer.booleantype_false)) {
            this.likeuser = true;
        } else {
            this.likeuser = false;
        }
    }

    public boolean get_commentuser() { return commentuser; }

    public int get_commentuserint() {
        if (commentuser) {
            return context.getResources().getInteger(R.integer.booleantype_true);
        } else {
            return context.getResources().getInteger(R.integer.booleantype_false);
        }
    }

    public void set_commentuser(boolean commentuser) { this.commentuser = commentuser; }

    public void set_commentuser(int commentuser) {
        if (commentuser > context.getResources().getInteger(R.integer.booleantype_false)) {
            this.commentuser = true;
        } else {
            this.commentuser = false;
        }
    }

    public boolean get_viewuser() { return viewuser; }

    public void set_viewuser(boolean viewuser) { this.viewuser = viewuser; }

    /**
     * Post state is encoded as a prefix of the id. An id that starts with none of the posttype
     * prefixes makes all three checks return false.
     */
    public boolean is_approved() { return id.startsWith(context.getResources().getString(R.string.posttype_approved)); }

    public boolean is_tobeapproved() { return id.startsWith(context.getResources().getString(R.string.posttype_tobeapproved)); }

    public boolean is_deleted() { return id.startsWith(context.getResources().getString(R.string.posttype_deleted)); }

    /**
     * Returns EXTRA_TEXTSPAN when extra starts with the postextra_textspan resource string, and
     * EXTRA_EMPTY for null, empty or any other extra.
     */
    public int get_extracontent() {
        int result = EXTRA_EMPTY;

        try {
            if (extra != null && !extra.isEmpty()) {
                if (extra.startsWith(context.getResources().getString(R.string.postextra_textspan))) {
                    result = EXTRA_TEXTSPAN;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPost", "get_extracontent", e.getMessage(), 0, false, 3);
        }

        return result;
    }

    public int get_favoriteuserint() {
        if (favoriteuser) {
            return context.getResources().getInteger(R.integer.booleantype_true);
        } else {
            return context.getResources().getInteger(R.integer.booleantype_false);
        }
    }

    public void set_favoriteuser(int favoriteuser) {
        if (favoriteuser > context.getResources().getInteger(R.integer.booleantype_false)) {
            this.favoriteuser = true;
        } else {
            this.favoriteuser = false;
        }
    }

}

/*
 * Converts Comment objects to and from JSONObject and Bundle form, using one flat key set. The
 * keys are id, user, the parent id under a key the caller picks, datetime, text, and the author's
 * names, photo, authorization and creative fields. Both writers skip invalid comments and return
 * an empty container. Both readers return a Comment built from the given session even when the
 * input is null or incomplete. DuplicateCommentCache passes its thread id as the parent-id key,
 * and each method logs and swallows its own exceptions.
 */
package comment;

import app.core.ErrorLogger;
import app.session.SignInManager;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import org.json.JSONObject;

public class CommentSerializer {

    private final Context context;

    public CommentSerializer(Context current) {
        this.context = current;
    }

    /**
     * A single-column vertical staggered grid, which lays items out as a plain list; null comes
     * back only if construction throws.
     */
    public StaggeredGridLayoutManager createLayoutManager() {

        try {

            return new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        } catch (Exception ex) {

            ErrorLogger error = new ErrorLogger();

            error.logError(this.context, "ClsCommentUtility", "get_layoutmanager", ex.getMessage(), 0, false, 3);

            return null;

        }

    }

    /**
     * Creates the object before the try so the caller gets a non-null JSONObject even on failure.
     * Fields are written only when isValid passes, so a null, blank-id or deleted comment
     * serializes to {}. If a put throws partway, the keys already written stay.
     */
    public JSONObject toJson(Comment comment, String bundlekey) {

        JSONObject commentObj = new JSONObject();

        try {

            if (isValid(comment)) {

                commentObj.put("id", comment.getId());
                // Only the author's user id is stored under "user"; fromJson rebuilds the author
                // from it through Comment.setUser before filling in the other author fields.
                commentObj.put("user", comment.getAuthor().getUserId());
                commentObj.put(bundlekey, comment.getParentId());
                commentObj.put("datetime", comment.getDatetime());
                commentObj.put("text", comment.getText());

                commentObj.put("displayname", comment.getAuthor().getDisplayName());
                commentObj.put("familyname", comment.getAuthor().getFamilyName());
                commentObj.put("givenname", comment.getAuthor().getGivenName());
                commentObj.put("photo", comment.getAuthor().getPhoto());
                // Authorization is an int here and in toBundle, matching the getInt reads in both
                // readers.
                commentObj.put("authorization", comment.getAuthor().getAuthorization());

                commentObj.put("creativename", comment.getAuthor().getCreativeName());
                commentObj.put("creativephoto", comment.getAuthor().getCreativePhoto());
                commentObj.put("creativenickname", comment.getAuthor().getCreativeNickname());

            }

        } catch (Exception ex) {

            ErrorLogger error = new ErrorLogger();

            error.logError(this.context, "ClsCommentUtility", "set_commentjson", ex.getMessage(), 0, false, 3);

        }

        return commentObj;

    }

    /**
     * Mirrors toJson with Bundle string entries and one int entry, so both forms carry the same
     * keys; an invalid comment yields an empty Bundle.
     */
    public Bundle toBundle(Comment comment, String key) {

        Bundle commentBundle = new Bundle();

        try {

            if (isValid(comment)) {

                commentBundle.putString("id", comment.getId());
                commentBundle.putString("user", comment.getAuthor().getUserId());
                commentBundle.putString(key, comment.getParentId());
                commentBundle.putString("datetime", comment.getDatetime());
                commentBundle.putString("text", comment.getText());

                commentBundle.putString("displayname", comment.getAuthor().getDisplayName());
                commentBundle.putString("familyname", comment.getAuthor().getFamilyName());
                commentBundle.putString("givenname", comment.getAuthor().getGivenName());
                commentBundle.putString("photo", comment.getAuthor().getPhoto());
                commentBundle.putInt("authorization", comment.getAuthor().getAuthorization());

                commentBundle.putString("creativename", comment.getAuthor().getCreativeName());
                commentBundle.putString("creativephoto", comment.getAuthor().getCreativePhoto());
                commentBundle.putString("creativenickname", comment.getAuthor().getCreativeNickname());

            }

        } catch (Exception ex) {

            ErrorLogger error = new ErrorLogger();

            error.logError(this.context, "ClsCommentUtility", "set_commentbundle", ex.getMessage(), 0, false, 3);

        }

        return commentBundle;

    }

    /**
     * A null object gives a blank Comment. Optional fields missing from the JSON come back as empty
     * strings. getString and getInt throw on a missing id, user or authorization key, so reading
     * stops there: earlier fields keep their values, later ones keep defaults, and the error is
     * logged.
     */
    public Comment fromJson(JSONObject jsonOB, SignInManager session, String bundleKey) {

        Comment comment = new Comment(this.context, session);

        try {

            if (jsonOB != null) {

                comment.setId(jsonOB.getString("id"));
                // setUser replaces the author with a fresh User, so it must run before the author
                // setters below; otherwise their values would land on the discarded object.
                comment.setUser(jsonOB.getString("user"));
                comment.setParentId(jsonOB.optString(bundleKey));
                comment.setDatetime(jsonOB.optString("datetime"));
                comment.setText(jsonOB.optString("text"));
                comment.getAuthor().setDisplayName(jsonOB.optString("displayname"));
                comment.getAuthor().setFamilyName(jsonOB.optString("familyname"));
                comment.getAuthor().setGivenName(jsonOB.optString("givenname"));
                comment.getAuthor().setPhoto(jsonOB.optString("photo"));
                comment.getAuthor().setAuthorization(jsonOB.getInt("authorization"));

                comment.getAuthor().setCreativeName(jsonOB.optString("creativename"));
                comment.getAuthor().setCreativePhoto(jsonOB.optString("creativephoto"));
                comment.getAuthor().setCreativeNickname(jsonOB.optString("creativenickname"));

            }

        } catch (Exception ex) {

            ErrorLogger error = new ErrorLogger();

            error.logError(this.context, "ClsCommentUtility", "get_commentjson", ex.getMessage(), 0, false, 3);

        }

        return comment;

    }

    /**
     * Bundle.getString returns null for an absent key instead of throwing, so missing string
     * fields here become null rather than empty. getInt returns 0 for a missing authorization. A
     * null bundle gives a blank Comment.
     */
    public Comment fromBundle(Bundle cmBundle, SignInManager session, String bundleKey) {

        Comment comment = new Comment(this.context, session);

        try {

            if (cmBundle != null) {

                comment.setId(cmBundle.getString("id"));
                comment.setUser(cmBundle.getString("user"));
                comment.setParentId(cmBundle.getString(bundleKey));
                comment.setDatetime(cmBundle.getString("datetime"));
                comment.setText(cmBundle.getString("text"));
                comment.getAuthor().setDisplayName(cmBundle.getString("displayname"));
                comment.getAuthor().setFamilyName(cmBundle.getString("familyname"));
                comment.getAuthor().setGivenName(cmBundle.getString("givenname"));
                comment.getAuthor().setPhoto(cmBundle.getString("photo"));
                comment.getAuthor().setAuthorization(cmBundle.getInt("authorization"));

                comment.getAuthor().setCreativeName(cmBundle.getString("creativename"));
                comment.getAuthor().setCreativePhoto(cmBundle.getString("creativephoto"));
                comment.getAuthor().setCreativeNickname(cmBundle.getString("creativenickname"));

            }

        } catch (Exception ex) {

            ErrorLogger error = new ErrorLogger();

            error.logError(this.context, "ClscommentUtility", "get_commentbundle", ex.getMessage(), 0, false, 3);

        }

        return comment;

    }

    /**
     * Requires a non-null comment with a non-empty id that isDeleted does not match. The null
     * check on the id comes first because isDeleted calls startsWith on it, and fromBundle can
     * leave the id null.
     */
    public boolean isValid(Comment cmComment) {

        if (cmComment != null) {
            return cmComment.getId() != null && !cmComment.getId().isEmpty() && !cmComment.isDeleted();
        } else {
            return false;
        }

    }

}

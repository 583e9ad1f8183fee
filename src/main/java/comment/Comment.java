/*
 * Holds one comment's id, author, parent id, datetime and text as mutable fields. Id, parent id,
 * datetime and text start as empty strings, and the author starts as a fresh User built from the
 * same context and session. Those stored references are reused whenever setUser replaces the
 * author, and isDeleted checks the id against a string resource.
 */
package comment;

import app.core.ErrorLogger;
import app.session.SignInManager;
import app.session.User;

import android.content.Context;

import com.garmera.creative.R;

public class Comment {

    private final Context context;
    private final SignInManager session;

    private String id;
    private User author;
    private String parentId;
    private String datetime;
    private String text;

    public Comment(Context current, SignInManager session) {

        this.context = current;
        this.session = session;

        this.id = "";
        this.author = new User(this.context, this.session);

        this.parentId = "";
        this.datetime = "";
        this.text = "";

    }

    public String getId() {
        return this.id;
    }

    public User getAuthor() {
        return this.author;
    }

    public String getParentId() {
        return this.parentId;
    }

    public String getDatetime() {
        return this.datetime;
    }

    public String getText() {
        return this.text;
    }

    public void setDatetime(String value) {
        this.datetime = value;
    }

    public void setId(String value) {
        this.id = value;
    }

    /**
     * Builds a new User instead of changing the current one, so an author object handed out
     * earlier keeps its old id and fields; only the user id is set on the replacement.
     */
    public void setUser(String value) {

        this.author = new User(this.context, this.session);
        this.author.setUserId(value);

    }

    public void setAuthor(User value) {
        this.author = value;
    }

    public void setParentId(String value) {
        this.parentId = value;
    }

    /**
     * Stores the number as its decimal string, e.g. 1500 becomes "1500".
     */
    public void setDatetime(long value) {

        try {

            this.datetime = String.valueOf(value);

        } catch (Exception ex) {

            ErrorLogger error = new ErrorLogger();

            error.logError(context, "ClsComment", "set_datetime", ex.getMessage(), 0, false, 3);

        }

    }

    public void setText(String value) {
        this.text = value;
    }

    /**
     * A comment counts as deleted when its id begins with the deleted-type resource string;
     * CommentSerializer.isValid relies on this to skip such comments.
     */
    public boolean isDeleted() {
        return this.id.startsWith(this.context.getResources().getString(R.string.commenttype_deleted));
    }

}

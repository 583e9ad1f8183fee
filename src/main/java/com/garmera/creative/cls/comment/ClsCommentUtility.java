/*
 * Converts a ClsComment to and from an Android Bundle and a JSON object, using the same field
 * names in both forms plus a caller-chosen key for the reference. Writers first pass the comment
 * through check_commentid and produce an empty container when it fails. Readers always return a
 * comment object, filled as far as the input allowed. It also supplies a single-column vertical
 * staggered layout manager.
 */
package com.garmera.creative.cls.comment;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.user.ClsSignIn;

import org.json.JSONObject;

public class ClsCommentUtility {

    //SPAN COUNT STATIC VAR
    private static final int SPAN_COUNT = 1;

    private final Context context;

    public ClsCommentUtility(Context context){
        this.context = context;
    }

    /**
     * A comment counts as valid only if it exists, has a non-empty id and its id does not carry
     * the deleted prefix that ClsComment.is_deleted tests.
     */
    public boolean check_commentid(ClsComment comment){
        return comment != null && comment.get_id() != null &&  !comment.get_id().isEmpty() && !comment.is_deleted();
    }

    /**
     * The reference goes under referencekey rather than a fixed name, so the same comment can be
     * written for different reference types; the author is flattened to its id and profile fields
     * beside the comment fields.
     */
    public Bundle set_commentbundle(ClsComment comment, String referencekey){
        Bundle result = new Bundle();

        try {

            // A null, id-less or deleted comment yields an empty Bundle rather than null.
            if(this.check_commentid(comment)) {
                result.putString("id", comment.get_id());
                result.putString("user", comment.get_user().get_id());
                result.putString(referencekey, comment.get_reference());
                result.putString("datetime", comment.get_datetime());
                result.putString("text", comment.get_text());

                result.putString("displayname", comment.get_user().get_displayname());
                result.putString("familyname", comment.get_user().get_familyname());
                result.putString("givenname", comment.get_user().get_givenname());
                result.putString("photo", comment.get_user().get_photo());

                result.putInt("authorization", comment.get_user().get_authorization());
                result.putString("creativename", comment.get_user().get_creativename());
                result.putString("creativephoto", comment.get_user().get_creativephoto());
                result.putString("creativenickname", comment.get_user().get_creativenickname());
            }

        }catch (Exception e){
            new ClsError().add_error(this.context, "ClsCommentUtility", "set_commentbundle", e.getMessage(), 0, false, 3);
        }

        return result;
    }

    /**
     * Bundle.getString returns null and getInt returns 0 for absent keys, so a partial bundle
     * gives a comment with null fields there instead of failing; a null bundle returns the blank
     * comment from the constructor.
     */
    public ClsComment get_commentbundle(Bundle bundle, ClsSignIn signin, String referencekey){
        ClsComment result = new ClsComment(this.context, signin);

        if(bundle != null) {
            try {
                result.set_id(bundle.getString("id"));
                // set_user builds a new author from the id, so the profile fields must be applied
                // after this call or they would be lost.
                result.set_user(bundle.getString("user"));
                result.set_reference(bundle.getString(referencekey));
                result.set_datetime(bundle.getString("datetime"));
                result.set_text(bundle.getString("text"));

                result.get_user().set_displayname(bundle.getString("displayname"));
                result.get_user().set_familyname(bundle.getString("familyname"));
                result.get_user().set_givenname(bundle.getString("givenname"));
                result.get_user().set_photo(bundle.getString("photo"));

                result.get_user().set_authorization(bundle.getInt("authorization"));
                result.get_user().set_creativename(bundle.getString("creativename"));
                result.get_user().set_creativephoto(bundle.getString("creativephoto"));
                result.get_user().set_creativenickname(bundle.getString("creativenickname"));

            } catch (Exception e) {
                new ClsError().add_error(this.context, "ClscommentUtility", "get_commentbundle", e.getMessage(), 0, false, 3);
            }
        }

        return result;

    }

    /**
     * Mirrors set_commentbundle field for field, so a comment written here can be read back by
     * get_commentjson with the same referencekey.
     */
    public JSONObject set_commentjson(ClsComment comment, String referencekey){
        JSONObject result = new JSONObject();

        try {

            // Failing the check gives an empty JSONObject; put with a null value removes the key,
            // so null profile fields are simply absent from the output.
            if(this.check_commentid(comment)) {
                result.put("id", comment.get_id());
                result.put("user", comment.get_user().get_id());
                result.put(referencekey, comment.get_reference());
                result.put("datetime", comment.get_datetime());
                result.put("text", comment.get_text());

                result.put("displayname", comment.get_user().get_displayname());
                result.put("familyname", comment.get_user().get_familyname());
                result.put("givenname", comment.get_user().get_givenname());
                result.put("photo", comment.get_user().get_photo());

                result.put("authorization", comment.get_user().get_authorization());
                result.put("creativename", comment.get_user().get_creativename());
                result.put("creativephoto", comment.get_user().get_creativephoto());
                result.put("creativenickname", comment.get_user().get_creativenickname());
            }

        }catch (Exception e){
            new ClsError().add_error(this.context, "ClsCommentUtility", "set_commentjson", e.getMessage(), 0, false, 3);
        }

        return result;
    }

    /**
     * Optional fields missing from the JSON come back as empty strings. getString and getInt throw
     * on a missing id, user or authorization key. Fields read before the failing key are kept,
     * the error is logged with the JSON text, and the comment is still returned.
     */
    public ClsComment get_commentjson(JSONObject json_obj, ClsSignIn signin, String referencekey){
        ClsComment result = new ClsComment(this.context, signin);

        if(json_obj != null) {
            try {
                result.set_id(json_obj.getString("id"));
                result.set_user(json_obj.getString("user"));
                result.set_reference(json_obj.optString(referencekey));
                result.set_datetime(json_obj.optString("datetime"));
                result.set_text(json_obj.optString("text"));

                result.get_user().set_displayname(json_obj.optString("displayname"));
                result.get_user().set_familyname(json_obj.optString("familyname"));
                result.get_user().set_givenname(json_obj.optString("givenname"));
                result.get_user().set_photo(json_obj.optString("photo"));

                // Example: {"id":"c1","user":"u1","text":"hi"} sets id, author, text and empty
                // profile fields, then getInt throws here, so authorization and the three creative
                // fields are never set.
                result.get_user().set_authorization(json_obj.getInt("authorization"));
                result.get_user().set_creativename(json_obj.optString("creativename"));
                result.get_user().set_creativephoto(json_obj.optString("creativephoto"));
                result.get_user().set_creativenickname(json_obj.optString("creativenickname"));

            } catch (Exception e) {
                new ClsError().add_error(this.context, "ClsCommentUtility", "get_commentjson", e.getMessage() + " " + json_obj, 0, false, 3);
            }
        }

        return result;
    }

    /**
     * Returns null only if construction throws, after logging; each call hands out a new manager.
     */
    public StaggeredGridLayoutManager get_layoutmanager(){
        StaggeredGridLayoutManager result = null;
        try{
            result = new StaggeredGridLayoutManager(ClsCommentUtility.SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL);
        }catch (Exception e){
            new ClsError().add_error(this.context,"ClsCommentUtility","get_layoutmanager",e.getMessage(),0, false, 3);
        }
        return result;
    }

}

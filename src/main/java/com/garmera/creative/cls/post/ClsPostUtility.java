/*
 * Converts posts between ClsPost objects, Android Bundles and JSONObjects using one shared set of
 * string keys in both directions, builds intents that open the CommunityPost screen from a
 * notification, and supplies list-display helpers. check_postid gates every export, so a null,
 * id-less or deleted post yields an empty Bundle or JSON. Each method catches any exception, logs
 * it through ClsError and returns what it had built so far, so results may be partly filled or
 * null. Image extraction parses the post's extra field into spans, orders them by start position
 * and keeps only image spans that pass their checks.
 */
package com.garmera.creative.cls.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.community.CommunityPost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class ClsPostUtility {

    private final Context context;

    /**
     * A span count of 1 makes the staggered grid a single vertical column.
     */
    private static final int SPAN_COUNT  = 1;

    public ClsPostUtility(Context context) {
        this.context = context;
    }

    /**
     * True only when the post exists, has a non-null non-empty id and is not deleted; the
     * exporters and get_listpostimage use it as their precondition, and get_postjson uses it to
     * decide whether to reuse the post it is given.
     */
    public boolean check_postid(ClsPost post) {
        return post != null && post.get_id() != null && !post.get_id().isEmpty() && !post.is_deleted();
    }

    /**
     * Flattens the post and its user's profile fields into one flat Bundle whose keys must stay
     * identical to those read by get_postbundle; when check_postid fails the Bundle comes back
     * empty.
     */
    public Bundle set_postbundle(ClsPost post) {
        Bundle bundle =  new Bundle();

        try {
            if (check_postid(post)) {
                bundle.putString("id", post.get_id());
                // The user's id goes under "user", not "id", which already holds the post id;
                // get_user() is not null-checked, so a throw here leaves only "id" in the Bundle.
                bundle.putString("user", post.get_user().get_id());
                bundle.putString("datetime", post.get_datetime());
                bundle.putString("editdatetime", post.get_editdatetime());
                bundle.putString("topic", post.get_topic());
                bundle.putString("title", post.get_title());
                // get_text(false) is the text variant that get_postbundle writes back through
                // set_text.
                bundle.putString("text", post.get_text(false));
                bundle.putString("extra", post.get_extra());
                bundle.putString("tags", post.get_tags());
                bundle.putInt("views", post.get_views());
                bundle.putInt("likes", post.get_likes());
                bundle.putInt("comments", post.get_comments());
                bundle.putBoolean("likeuser", post.get_likeuser());
                bundle.putBoolean("commentuser", post.get_commentuser());
                bundle.putString("displayname", post.get_user().get_displayname());
                bundle.putString("familyname", post.get_user().get_familyname());
                bundle.putString("givenname", post.get_user().get_givenname());
                bundle.putString("photo", post.get_user().get_photo());
                bundle.putInt("authorization", post.get_user().get_authorization());
                bundle.putString("creativename", post.get_user().get_creativename());
                bundle.putString("creativephoto", post.get_user().get_creativephoto());
                bundle.putString("creativenickname", post.get_user().get_creativenickname());
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPostUtility", "set_postbundle", e.getMessage(), 0, false, 3);
        }

        return bundle;
    }

    /**
     * Always returns a new ClsPost; a null Bundle gives a default post, and missing keys read as
     * null strings, 0 ints and false booleans per the Bundle API.
     */
    public ClsPost get_postbundle(Bundle bundle, ClsSignIn signin) {
        ClsPost post = new ClsPost(context, signin);

        if (bundle != null) {
            try {
                post.set_id(bundle.getString("id"));
                // set_user takes only the id string, so the profile fields below are applied to
                // get_user() afterwards and must follow this call.
                post.set_user(bundle.getString("user"));
                post.set_datetime(bundle.getString("datetime"));
                post.set_editdatetime(bundle.getString("editdatetime"));
                post.set_topic(bundle.getString("topic"));
                post.set_title(bundle.getString("title"));
                post.set_text(bundle.getString("text"));
                post.set_extra(bundle.getString("extra"));
                post.set_tags(bundle.getString("tags"));
                post.set_views(bundle.getInt("views"));
                post.set_likes(bundle.getInt("likes"));
                post.set_comments(bundle.getInt("comments"));
                post.set_likeuser(bundle.getBoolean("likeuser"));
                post.set_commentuser(bundle.getBoolean("commentuser"));
                post.get_user().set_displayname(bundle.getString("displayname"));
                post.get_user().set_familyname(bundle.getString("familyname"));
                post.get_user().set_givenname(bundle.getString("givenname"));
                post.get_user().set_photo(bundle.getString("photo"));
                post.get_user().set_authorization(bundle.getInt("authorization"));
                post.get_user().set_creativename(bundle.getString("creativename"));
                post.get_user().set_creativephoto(bundle.getString("creativephoto"));
                post.get_user().set_creativenickname(bundle.getString("creativenickname"));
            } catch (Exception e) {
                new ClsError().add_error(context, "ClsPostUtility", "get_postbundle", e.getMessage(), 0, false, 3);
            }
        }

        return post;
    }

    /**
     * Mirrors set_postbundle with the same keys, except likeuser and commentuser are written as
     * ints, which get_postjson reads back with getInt.
     */
    public JSONObject set_postjson(ClsPost post) {
        JSONObject json = new JSONObject();

        try {
            if (check_postid(post)) {
                json.put("id", post.get_id());
                json.put("user", post.get_user().get_id());
                json.put("datetime", post.get_datetime());
                json.put("editdatetime", post.get_editdatetime());
                json.put("topic", post.get_topic());
                json.put("title", post.get_title());
                json.put("text", post.get_text(false));
                json.put("extra", post.get_extra());
                json.put("tags", post.get_tags());
                json.put("views", post.get_views());
                json.put("likes", post.get_likes());
                json.put("comments", post.get_comments());
                json.put("likeuser", post.get_likeuserint());
                json.put("commentuser", post.get_commentuserint());
                json.put("displayname", post.get_user().get_displayname());
                json.put("familyname", post.get_user().get_familyname());
                json.put("givenname", post.get_user().get_givenname());
                json.put("photo", post.get_user().get_photo());
                json.put("authorization", post.get_user().get_authorization());
                json.put("creativename", post.get_user().get_creativename());
                json.put("creativephoto", post.get_user().get_creativephoto());
                // JSONObject.put with a null value removes that key rather than storing null, so a
                // post with an unset field produces JSON lacking that key.
                json.put("creativenickname", post.get_user().get_creativenickname());
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPostUtility", "set_postjson", e.getMessage(), 0, false, 3);
        }

        return json;
    }

    /**
     * Reuses the given post only when it passes check_postid, otherwise starts from a fresh
     * ClsPost; callers must use the returned object since it may not be the one passed in.
     */
    public ClsPost get_postjson(JSONObject json, ClsPost post, ClsSignIn signin) {
        if (!check_postid(post)) {
            post = new ClsPost(context, signin);
        }

        if (json != null) {
            try {
                // getString and getInt throw JSONException on a missing key, so the first absent
                // field stops parsing and the post keeps only the fields set before it.
                post.set_id(json.getString("id"));
                post.set_user(json.getString("user"));
                post.set_datetime(json.getString("datetime"));
                post.set_editdatetime(json.getString("editdatetime"));
                post.set_topic(json.getString("topic"));
                post.set_title(json.getString("title"));
                post.set_text(json.getString("text"));
                post.set_extra(json.getString("extra"));
                post.set_tags(json.getString("tags"));
                post.set_views(json.getInt("views"));
                post.set_likes(json.getInt("likes"));
                post.set_comments(json.getInt("comments"));
                post.set_likeuser(json.getInt("likeuser"));
                post.set_commentuser(json.getInt("commentuser"));
                post.get_user().set_displayname(json.getString("displayname"));
                post.get_user().set_familyname(json.getString("familyname"));
                post.get_user().set_givenname(json.getString("givenname"));
                post.get_user().set_photo(json.getString("photo"));
                post.get_user().set_authorization(json.getInt("authorization"));
                post.get_user().set_creativename(json.getString("creativename"));
                post.get_user().set_creativephoto(json.getString("creativephoto"));
                post.get_user().set_creativenickname(json.getString("creativenickname"));
            } catch (Exception e) {
                new ClsError().add_error(context, "ClsPostUtility", "get_postjson", e.getMessage(), 0, false, 3);
            }
        }

        return post;
    }

    /**
     * Builds a minimal post holding just the post and author ids, so the opened screen has to load
     * everything else; if that post fails check_postid the extras hold only refresh, scrollcomment
     * and notificationid.
     */
    public Intent set_notificationpostintent(String postid, String postuserid, boolean scrollcomment, long notificationid, ClsSignIn signin) {
        Intent intPost = new Intent(context, CommunityPost.class);

        try {
            ClsPost post = new ClsPost(context, signin);

            post.set_id(postid);
            post.set_user(postuserid);

            Bundle bundlePost = set_postbundle(post);
            // refresh is stored as a long of 0, next to the post fields from set_postbundle.
            bundlePost.putLong("refresh", 0);
            bundlePost.putBoolean("scrollcomment", scrollcomment);
            bundlePost.putLong("notificationid", notificationid);

            intPost.putExtras(bundlePost);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPostUtility", "set_notificationpostintent", e.getMessage(), 0, false, 3);
        }

        return intPost;
    }

    /**
     * Same as the overload above but without the notificationid extra.
     */
    public Intent set_notificationpostintent(String postid, String postuserid, boolean scrollcomment, ClsSignIn signin) {
        Intent intPost = new Intent(context, CommunityPost.class);

        try {
            ClsPost post = new ClsPost(context, signin);

            post.set_id(postid);
            post.set_user(postuserid);

            Bundle bundlePost = set_postbundle(post);
            bundlePost.putLong("refresh", 0);
            bundlePost.putBoolean("scrollcomment", scrollcomment);

            intPost.putExtras(bundlePost);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPostUtility", "set_notificationpostintent", e.getMessage(), 0, false, 3);
        }

        return intPost;
    }

    /**
     * Returns null if building the layout manager throws.
     */
    public StaggeredGridLayoutManager get_layoutmanager() {
        StaggeredGridLayoutManager layoutManager = null;

        try {
            layoutManager = new StaggeredGridLayoutManager(SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPostUtility", "get_layoutmanager", e.getMessage(), 0, false, 3);
        }

        return layoutManager;
    }

    /**
     * Loads the ic_no_wallpaper placeholder and sets its bounds to the size ClsPostImageResize
     * computes from its intrinsic width and height and the RecyclerView width; returns null if the
     * resource cannot be loaded or anything throws.
     */
    public Drawable get_postimageloadingdrawable(Activity activity, int recyclerviewwidth, View view) {
        Drawable drawable = null;

        try {
            drawable = ContextCompat.getDrawable(context, R.drawable.ic_no_wallpaper);

            if (drawable != null) {
                ClsPostImageResize postImageResize = new ClsPostImageResize(activity, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), recyclerviewwidth, view);
                drawable.setBounds(0, 0, postImageResize.get_resizewidth(), postImageResize.get_resizeheight());
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPostUtility", "get_postimageloadingdrawable", e.getMessage(), 0, false, 3);
        }

        return drawable;
    }

    /**
     * Returns an empty list unless the post passes check_postid and its extra content type is 8;
     * otherwise each "<;>"-separated span of extra becomes a ClsPostTextSpan, invalid ones are
     * dropped, and image spans become ClsPostImage entries in span-start order.
     */
    public ArrayList<ClsPostImage> get_listpostimage(ClsPost post) {
        ArrayList<ClsPostImage> listImage = new ArrayList<>();

        try {
            if (check_postid(post) && post.get_extracontent() == 8) {
                ArrayList<ClsPostTextSpan> listSpan = new ArrayList<>();

                // For example "a<;>b" splits into "a" and "b"; String.split drops trailing empty
                // segments, so a trailing separator adds no span.
                String[] spansarray = post.get_extra().split("<;>");

                for (String spanstring : spansarray) {
                    ClsPostTextSpan span = new ClsPostTextSpan(context, spanstring);

                    if (span.is_valid()) {
                        listSpan.add(span);
                    }
                }

                // Comparator.comparingInt needs API 24 (N), so older devices sort with an
                // equivalent subtraction lambda; Collections.sort is stable, so spans with equal
                // starts keep their order from extra.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                    Collections.sort(listSpan, Comparator.comparingInt(ClsPostTextSpan::get_spanstart));
                } else {
                    Collections.sort(listSpan, (spanone, spantwo) -> spanone.get_spanstart() - spantwo.get_spanstart());
                }

                for (ClsPostTextSpan span : listSpan) {
                    if (span.is_spanobjectimage()) {
                        ClsPostImage image = new ClsPostImage(context, span.get_spanvalue());

                        // An image is kept only when it is valid and both its URL and thumbnail
                        // checks pass.
                        if (image.is_valid() && image.check_imageurl() && image.check_imagethumb()) {
                            listImage.add(image);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPostUtility", "get_listpostimage", e.getMessage(), 0, false, 3);
        }

        return listImage;
    }

}

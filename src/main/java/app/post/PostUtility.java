/*
 * Helpers around Post objects for one Context: a validity test, a single-column list layout, the
 * ordered image list encoded in a post's extra content, a sized placeholder drawable, and
 * conversions between Post and JSONObject or Bundle. toBundle feeds both createPostIntent methods,
 * which open CommunityPost with those extras, and getPostFromBundle rebuilds a Post from keys of
 * the same names. Apart from isPostValid and the constructor, each method logs and swallows its
 * own exceptions. It then returns whatever it has built so far: null, an empty or partly filled
 * object, or an intent without extras.
 */
package app.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import androidx.core.content.ContextCompat;
import com.garmera.creative.R;
import com.garmera.creative.community.CommunityPost;

import app.core.ErrorLogger;
import app.session.SignInManager;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONObject;

public class PostUtility {

    private final Context context;

    public PostUtility(Context context) {

        this.context = context;

    }

    /**
     * A post is valid only when it is non-null, has a non-empty id and is not deleted.
     * getPostImages, getPostFromJson, toJson and toBundle all depend on this test.
     */
    public boolean isPostValid(Post post) {
        return post != null && post.getId() != null && !post.getId().isEmpty() && !post.isDeleted();
    }

    /**
     * With one span in vertical orientation, the staggered grid lays items out as a single-column
     * list. Returns null if construction throws.
     */
    public StaggeredGridLayoutManager createLayoutManager() {

        StaggeredGridLayoutManager layoutManager = null;

        try {
            layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPostUtility", "get_layoutmanager", e.getMessage(), 0, false, 3);
        }

        return layoutManager;
    }

    /**
     * Returns a raw list of PostImage objects in text order. Only posts whose extra type equals 8
     * are read; any other post yields an empty list.
     */
    public ArrayList getPostImages(Post post) {

        // On exception the list holds whatever images were added before it.
        ArrayList images = new ArrayList<>();

        try {

            if(isPostValid(post) && post.getExtraType() == 8) {

                ArrayList<PostTextSpan> spans = new ArrayList<>();

                // Each "<;>"-separated part is one serialized span. Parts that PostTextSpan cannot
                // parse are dropped instead of failing the whole post.
                String[] text_components = post.getExtraContent().split("<;>");
                for (String text_component : text_components) {

                    PostTextSpan text_span = new PostTextSpan(context, text_component);

                    if (text_span.isParsed()) {
                        spans.add(text_span);
                    }

                }

                //sort the list
                spans.sort(Comparator.comparingInt(PostTextSpan::getStart));

                // Spans were sorted by start offset, so images follow their position in the text:
                // starts of 40 and 5 put the image at 5 first. List.sort is stable, so equal
                // starts keep their input order.
                for(PostTextSpan span : spans) {

                    if(span.isObjectImage()) {

                        PostImage image = new PostImage(context, span.getValue());
                        // An image is kept only when PostImage reports it loaded with both a url
                        // and a thumbnail; other image spans are skipped silently.
                        if(image.isLoaded() && image.hasUrl() && image.hasThumb()) {
                            images.add(image);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPostUtility", "get_listpostimage", e.getMessage(), 0, false, 3);
        }

        return images;
    }

    /**
     * Returns the placeholder drawable with bounds taken from PostImageSizer, so it is fitted to
     * focusview's inner width and scaled by imagesize percent. With a null focusview, the
     * intrinsic size is used and imagesize has no effect. Returns null if the resource is missing
     * or loading fails.
     */
    public Drawable getLoadingDrawable(Activity activity, int imagesize, View focusview) {

        Drawable drawable = null;

        try {

            drawable = ContextCompat.getDrawable(context, R.drawable.ic_no_wallpaper);

            if(drawable != null) {
                PostImageSizer resize = new PostImageSizer(activity, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), imagesize, focusview);
                // A freshly loaded drawable has empty bounds, so without this call it would draw
                // at zero size.
                drawable.setBounds(0,0, resize.getWidth(), resize.getHeight());
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPostUtility", "get_postimageloadingdrawable", e.getMessage(), 0, false, 3);
        }

        return drawable;
    }

    /**
     * Fills actual in place when it is valid, otherwise a new Post. JSON keys must match toJson;
     * id goes to setId, views to setViewCount, likeuser to setLikeUserFlag. getString and
     * getInt throw on a missing key. Fields after the first missing key keep their old values,
     * while earlier fields are already overwritten.
     */
    public Post getPostFromJson(JSONObject jsonObject, Post actual, SignInManager session) {

        // Keeping actual lets a caller refresh an existing post in place. A null, id-less or
        // deleted post is replaced by a fresh Post bound to session.
        Post post = actual;

        if(!isPostValid(post)) {
            post = new Post(context, session);
        }

        try {

            // A null jsonObject returns the chosen post untouched, with nothing logged.
            if(jsonObject != null) {

                post.setId(jsonObject.getString("id"));
                post.setUserId(jsonObject.getString("user"));
                post.setDateTimeText(jsonObject.getString("datetime"));
                post.setEditDateTimeText(jsonObject.getString("editdatetime"));
                post.setTopic(jsonObject.getString("topic"));
                post.setTitle(jsonObject.getString("title"));
                post.setText(jsonObject.getString("text"));
                post.setExtraContent(jsonObject.getString("extra"));
                post.setTags(jsonObject.getString("tags"));
                // Counters and flags go through getInt, which also accepts numeric strings; a
                // non-numeric value throws and stops the copy here.
                post.setViewCount(jsonObject.getInt("views"));
                post.setLikeCount(jsonObject.getInt("likes"));
                post.setCommentCount(jsonObject.getInt("comments"));
                post.setLikeUserFlag(jsonObject.getInt("likeuser"));
                post.setCommentUserFlag(jsonObject.getInt("commentuser"));
                // User fields go onto the nested object from getUser, while the user id above goes
                // through setUserId on the post itself.
                post.getUser().setDisplayName(jsonObject.getString("displayname"));
                post.getUser().setFamilyName(jsonObject.getString("familyname"));
                post.getUser().setGivenName(jsonObject.getString("givenname"));
                post.getUser().setPhoto(jsonObject.getString("photo"));
                post.getUser().setAuthorization(jsonObject.getInt("authorization"));
                post.getUser().setCreativeName(jsonObject.getString("creativename"));
                post.getUser().setCreativePhoto(jsonObject.getString("creativephoto"));
                post.getUser().setCreativeNickname(jsonObject.getString("creativenickname"));

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPostUtility", "get_postjson", e.getMessage(), 0, false, 3);
        }

        return post;
    }

    /**
     * Always builds a new Post. Bundle getters return null, 0 or false for missing keys, so unlike
     * getPostFromJson a missing key does not stop the rest.
     */
    public Post getPostFromBundle(Bundle bundle, SignInManager session) {

        // A fresh Post is made every time, so nothing from an earlier post carries over. A null
        // bundle returns it as constructed.
        Post post = new Post(context, session);

        try {

            if(bundle != null) {

                post.setId(bundle.getString("id"));
                post.setUserId(bundle.getString("user"));
                post.setDateTimeText(bundle.getString("datetime"));
                post.setEditDateTimeText(bundle.getString("editdatetime"));
                post.setTopic(bundle.getString("topic"));
                post.setTitle(bundle.getString("title"));
                post.setText(bundle.getString("text"));
                post.setExtraContent(bundle.getString("extra"));
                post.setTags(bundle.getString("tags"));
                post.setViewCount(bundle.getInt("views"));
                post.setLikeCount(bundle.getInt("likes"));
                post.setCommentCount(bundle.getInt("comments"));
                // Like and comment state travel as booleans here, matching toBundle, whereas the
                // JSON path uses integer flags.
                post.setLikeUser(bundle.getBoolean("likeuser"));
                post.setCommentUser(bundle.getBoolean("commentuser"));
                post.getUser().setDisplayName(bundle.getString("displayname"));
                post.getUser().setFamilyName(bundle.getString("familyname"));
                post.getUser().setGivenName(bundle.getString("givenname"));
                post.getUser().setPhoto(bundle.getString("photo"));
                post.getUser().setAuthorization(bundle.getInt("authorization"));
                post.getUser().setCreativeName(bundle.getString("creativename"));
                post.getUser().setCreativePhoto(bundle.getString("creativephoto"));
                post.getUser().setCreativeNickname(bundle.getString("creativenickname"));

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPostUtility", "get_postbundle", e.getMessage(), 0, false, 3);
        }

        return post;
    }

    /**
     * Returns an empty object for an invalid post. Key names must stay in step with getPostFromJson.
     * Putting a null value removes the key, and getPostFromJson then throws on that key.
     */
    public JSONObject toJson(Post post) {

        JSONObject jsonObject = new JSONObject();

        try {

            // Because the object stays empty for an invalid post, passing it to getPostFromJson
            // changes nothing: the first getString there throws.
            if(isPostValid(post)) {

                jsonObject.put("id", post.getId());
                // The user id is read from the nested user object and written under "user", which
                // getPostFromJson passes to setUserId.
                jsonObject.put("user", post.getUser().getUserId());
                jsonObject.put("datetime", post.getDateTime());
                jsonObject.put("editdatetime", post.getEditDateTime());
                jsonObject.put("topic", post.getTopic());
                jsonObject.put("title", post.getTitle());
                jsonObject.put("text", post.getText(false));
                jsonObject.put("extra", post.getExtraContent());
                jsonObject.put("tags", post.getTags());
                jsonObject.put("views", post.getViewCount());
                jsonObject.put("likes", post.getLikeCount());
                jsonObject.put("comments", post.getCommentCount());
                // Flags go out as integers and come back through getInt into setLikeUserFlag and
                // setCommentUserFlag.
                jsonObject.put("likeuser", post.getLikeUserFlag());
                jsonObject.put("commentuser", post.getCommentUserFlag());
                jsonObject.put("displayname", post.getUser().getDisplayName());
                jsonObject.put("familyname", post.getUser().getFamilyName());
                jsonObject.put("givenname", post.getUser().getGivenName());
                jsonObject.put("photo", post.getUser().getPhoto());
                jsonObject.put("authorization", post.getUser().getAuthorization());
                jsonObject.put("creativename", post.getUser().getCreativeName());
                jsonObject.put("creativephoto", post.getUser().getCreativePhoto());
                jsonObject.put("creativenickname", post.getUser().getCreativeNickname());

            }

        }
        catch (Exception e) {
            // On exception the object keeps the keys written before it.
            new ErrorLogger().logError(context, "ClsPostUtility", "set_postjson", e.getMessage(), 0, false, 3);
        }

        return jsonObject;
    }

    /**
     * Returns an empty bundle for an invalid post. Keys must stay in step with getPostFromBundle,
     * with likeuser and commentuser carried as booleans.
     */
    public Bundle toBundle(Post post) {

        Bundle bundle = new Bundle();

        try {

            // For an invalid post the bundle stays empty, so getPostFromBundle would build a Post
            // with a null id, which is again invalid.
            if(isPostValid(post)) {

                bundle.putString("id", post.getId());
                bundle.putString("user", post.getUser().getUserId());
                bundle.putString("datetime", post.getDateTime());
                bundle.putString("editdatetime", post.getEditDateTime());
                bundle.putString("topic", post.getTopic());
                bundle.putString("title", post.getTitle());
                bundle.putString("text", post.getText(false));
                bundle.putString("extra", post.getExtraContent());
                bundle.putString("tags", post.getTags());
                bundle.putInt("views", post.getViewCount());
                bundle.putInt("likes", post.getLikeCount());
                bundle.putInt("comments", post.getCommentCount());
                bundle.putBoolean("likeuser", post.isLikeUser());
                bundle.putBoolean("commentuser", post.isCommentUser());
                bundle.putString("displayname", post.getUser().getDisplayName());
                bundle.putString("familyname", post.getUser().getFamilyName());
                bundle.putString("givenname", post.getUser().getGivenName());
                bundle.putString("photo", post.getUser().getPhoto());
                bundle.putInt("authorization", post.getUser().getAuthorization());
                bundle.putString("creativename", post.getUser().getCreativeName());
                bundle.putString("creativephoto", post.getUser().getCreativePhoto());
                bundle.putString("creativenickname", post.getUser().getCreativeNickname());

            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPostUtility", "set_postbundle", e.getMessage(), 0, false, 3);
        }

        return bundle;
    }

    /**
     * Opens CommunityPost for a post known only by id and user id. Sends refresh as 0 and passes
     * the notification id on.
     */
    public Intent createPostIntent(String id, String userid, boolean comment_focus, long idnotification, SignInManager session) {

        // The intent is returned even if building the extras fails, and in that case it carries
        // none.
        Intent intent = new Intent(context, CommunityPost.class);

        try {

            // The post holds only an id and a user id; toBundle copies its other fields as Post's
            // constructor left them.
            Post post = new Post(context, session);
            post.setId(id);
            post.setUserId(userid);

            // A null or empty id makes the post invalid, so the bundle then carries only the
            // extras added below.
            Bundle bundle = toBundle(post);
            // These extras are added after toBundle, so they are present even when the post part
            // of the bundle is empty.
            bundle.putLong("refresh", 0);
            bundle.putBoolean("scrollcomment", comment_focus);
            bundle.putLong("notificationid", idnotification);
            intent.putExtras(bundle);

        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPostUtility", "set_notificationpostintent", e.getMessage(), 0, false, 3);
        }

        return intent;
    }

    /**
     * Same as the overload above, but without a notificationid extra.
     */
    public Intent createPostIntent(String id, String userid, boolean comment_focus, SignInManager session) {

        Intent intent = new Intent(context, CommunityPost.class);

        try {

            Post post = new Post(context, session);
            post.setId(id);
            post.setUserId(userid);

            Bundle bundle = toBundle(post);
            bundle.putLong("refresh", 0);
            bundle.putBoolean("scrollcomment", comment_focus);
            intent.putExtras(bundle);

        }
        catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPostUtility", "set_notificationpostintent", e.getMessage(), 0, false, 3);
        }

        return intent;
    }

}

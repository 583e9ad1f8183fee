/*
 * Feeds a RecyclerView with community posts from two parallel lists, list_post and list_user,
 * where index i of one belongs to index i of the other. For users without silver premium it puts a
 * native ad row after every seven posts, so an adapter position must be mapped back with
 * get_reallistposition before either list is read. Binding a post row first merges JSON cache
 * files newer than the activity's last full load into the list, then parses the post's extra
 * string into an image, link preview, shared post, wallpaper, ringtone or home screen attachment,
 * and wires listeners that open other screens. Binding the last row may start a page load, and a
 * like tap starts a like request; both send HTTP POSTs on plain threads and report back through
 * Handlers on the main looper, which update flags and call notify methods. destroy() clears the
 * queued handler messages and releases the held ads when the screen goes away.
 */
package com.garmera.creative.community;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.button.MaterialButton;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.cls.ClsCacheLinkPreview;
import com.garmera.creative.cls.ClsColorizeChars;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsLinkPreview;
import com.garmera.creative.cls.ClsPost;
import com.garmera.creative.cls.ClsRoundThousands;
import com.garmera.creative.cls.ClsServerControl;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.cls.user.ClsUserUtility;
import com.garmera.creative.homescreen.HomescreenCard;
import com.garmera.creative.ringtones.RingtonesCard;
import com.garmera.creative.search.SearchActivity;
import com.garmera.creative.wallpaper.WallpaperCard;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.ponnamkarthik.richlinkpreview.MetaData;
import io.github.ponnamkarthik.richlinkpreview.ResponseListener;
import io.github.ponnamkarthik.richlinkpreview.RichPreview;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves two view types, posts and ads. Nearly each method wraps its body in try/catch and logs
 * failures through ClsError, passing the activity's activitystatus, instead of throwing; a failure
 * therefore shows as a row that is blank or only partly filled, and the exception does not reach
 * RecyclerView. The numeric argument given to add_error differs between call sites and is passed
 * through unchanged.
 */
public class CommunityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of a post row. getItemViewType also returns it when the ad test fails or throws,
     * so a broken premium lookup shows posts rather than ads.
     */
    private static final int VIEWTYPECOMMUNITY = 0;
    /**
     * View type of an ad row, inflated from recycler_ad and backed by ViewHolderAd, which starts
     * loading its ad in its constructor.
     */
    private static final int VIEWTYPEAD = 1;
    /**
     * Ad spacing. For users without silver premium, adapter positions 7, 14, 21 and so on hold
     * ads; get_reallistposition subtracts position / 7 to find the list index, and getItemCount
     * adds the matching number of rows.
     */
    private static final int SHOWPOSITIONAD = 7;

    /**
     * Owning activity. The adapter reads its premium state, settings, sign-in, refresh trackers,
     * cache paths, server URLs and refresh_inizializepost, and uses it as the Context for
     * inflation, Picasso, toasts and startActivity.
     */
    private final CommunityActivity communityactivity;
    /**
     * Formats the like, share and comment counts into the short text shown on the three buttons.
     */
    private ClsRoundThousands roundthousands;
    /**
     * Supplies the public name, nickname and photo of a user, the signed-in user for like
     * requests, and loads avatars with Picasso.
     */
    private ClsUserUtility userutility;
    /**
     * Single Picasso instance built in the constructor; it loads avatars, post images, thumbnails
     * and link preview images for all rows.
     */
    private Picasso picasso;
    /**
     * The activity's post list, kept by reference. The cache readers replace entries in it during
     * binding and loadmore_postjsonarray appends to it from the worker thread; entry i must stay
     * aligned with list_user entry i.
     */
    private final List<ClsPost> list_post;
    /**
     * Authors, parallel to list_post. The loader appends one user for each post, and
     * update_cachefollowingpost and the bind step read both lists at the same index.
     */
    private final List<ClsUser> list_user;
    /**
     * Saved link previews keyed by web URL; read while binding and updated by
     * inizialize_richpreview, which then saves it.
     */
    private ClsCacheLinkPreview cachelinkpreview;

    /**
     * Facebook native ad of the most recently created ad holder. Each new ViewHolderAd overwrites
     * it, onAdLoaded compares its ad against it, and destroy() releases only the ad held here.
     */
    private NativeAd nativeadfacebook;
    /**
     * Google fallback ad view, set each time a Google ad loads after a Facebook error; destroy()
     * releases the one held at that time.
     */
    private UnifiedNativeAdView adviewgoogle;

    /**
     * True while runnable_loadmorepost runs, so onBindViewHolder does not start a second page
     * load. It is set and cleared inside the runnable.
     */
    private boolean running_loadmorepost;
    /**
     * Time in milliseconds of the last page load that added fewer posts than a full page; 0 until
     * then. While the refresh interval since this time has not passed and no refresh tracker
     * reports a newer change, onBindViewHolder starts no further load.
     */
    private long lastresult_loadmorepost;
    /**
     * Set by handler_loadmorepost before it reads the result and cleared only by a success on a
     * non-empty list. While it is true, the next qualifying bind of the last row clears it instead
     * of loading, so a failed load is retried one bind later.
     */
    private boolean failed_loadmorepost;
    /**
     * Set by loadmore_postjsonarray when the server returns a post already in the list. It keeps
     * onBindViewHolder from starting loads and makes the handler call reinizialize_post; only the
     * start of a runnable_loadmorepost run resets it.
     */
    private boolean duplicated_loadmorepost;
    /**
     * One flag shared by all six like and unlike runnables. While any of them runs, a tap on any
     * like button shows a toast instead of sending another request.
     */
    private boolean running_insertremovepostlike;

    /**
     * Stores the lists by reference, not as copies, so changes the adapter makes to them are the
     * activity's changes too, and the activity's own changes appear here on the next bind.
     */
    CommunityAdapter(List<ClsPost> list_post, List<ClsUser> list_user, CommunityActivity communityactivity) {
        this.list_post = list_post;
        this.list_user = list_user;
        this.communityactivity = communityactivity;

        try {

            roundthousands = new ClsRoundThousands(this.communityactivity);
            userutility = new ClsUserUtility(this.communityactivity);
            cachelinkpreview = new ClsCacheLinkPreview(this.communityactivity);

            // Picasso gets its own OkHttp client through OkHttp3Downloader; it is built once here
            // and reused by every load in the adapter.
            OkHttpClient okhttpclient = new OkHttpClient();
            picasso = new Picasso.Builder(communityactivity).downloader(new OkHttp3Downloader(okhttpclient)).build();

            // Starts with no load running, no failure or duplicate recorded and lastresult 0, so
            // the time test in onBindViewHolder passes on the first bind of the last row.
            running_loadmorepost = false;
            lastresult_loadmorepost = 0;
            failed_loadmorepost = false;
            duplicated_loadmorepost = false;
            running_insertremovepostlike = false;

        } catch (Exception e) {
            // A failure while building the helpers is logged; any field not reached before the
            // exception stays null.
            new ClsError().add_error(communityactivity, "CommunityAdapter", "CommunityAdapter", e.getMessage(), 0, true, communityactivity.activitystatus);
        }
    }

    /**
     * Called by the owner when the list is torn down. It removes the queued messages and callbacks
     * of all nine main-looper handlers, so no queued result reaches notify methods on this adapter
     * afterwards, then destroys the Facebook ad and Google ad view held in the two fields, if any.
     */
    public void destroy() {

        try {

            handler_loadmorepost.removeCallbacksAndMessages(null);
            handler_insertpostlike.removeCallbacksAndMessages(null);
            handler_removepostlike.removeCallbacksAndMessages(null);
            handler_insertwallpaperlike.removeCallbacksAndMessages(null);
            handler_removewallpaperlike.removeCallbacksAndMessages(null);
            handler_insertringtoneslike.removeCallbacksAndMessages(null);
            handler_removeringtoneslike.removeCallbacksAndMessages(null);
            handler_inserthomescreenlike.removeCallbacksAndMessages(null);
            handler_removehomescreenlike.removeCallbacksAndMessages(null);

            // Each field is null when no ad holder was created or no Google fallback ad loaded,
            // hence the checks.
            if (nativeadfacebook != null) nativeadfacebook.destroy();
            if (adviewgoogle != null) adviewgoogle.destroy();

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "destroy", e.getMessage(), 0, true, communityactivity.activitystatus);
        }
    }

    /**
     * Marks positions 7, 14, 21 and so on as ads when the user lacks silver premium. Position 0 is
     * excluded explicitly because 0 % 7 is also 0. Silver users see only posts. This rule must
     * stay in step with getItemCount and get_reallistposition, which use the same constant.
     */
    @Override
    public int getItemViewType(int position) {

        try {

            if (communityactivity.premium.get_silver() == false && position > 0 && position % SHOWPOSITIONAD == 0) {
                return VIEWTYPEAD;
            }

        } catch (Exception e) {
            // Falls through to the post type after logging.
            new ClsError().add_error(communityactivity, "CommunityAdapter", "getItemViewType", e.getMessage(), 0, true, communityactivity.activitystatus);
        }

        return VIEWTYPECOMMUNITY;
    }

    // Maps an adapter position to the list index, skipping the ad rows
    public int get_reallistposition(int position) {

        try {

            // Example: position 8 gives 8 - 8 / 7 = 7, the first post after the ad at 7; position
            // 15 gives 15 - 2 = 13. Positions below 7 map to themselves. For an ad position such
            // as 7 the result, 6, belongs to the post before the ad, so only post rows use it.
            if (communityactivity.premium.get_silver() == false && position >= SHOWPOSITIONAD) {
                return position - position / SHOWPOSITIONAD;
            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "get_reallistposition", e.getMessage(), 0, true, communityactivity.activitystatus);
        }

        return position;
    }

    /**
     * Picks the layout by view type. On an exception it logs and returns null.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        try {

            RecyclerView.ViewHolder viewholder;
            View view;

            if (viewType == VIEWTYPEAD) {
                // Ad rows use one layout whatever the community layout setting is.
                view = LayoutInflater.from(communityactivity).inflate(R.layout.recycler_ad, parent, false);
                viewholder = new ViewHolderAd(view);
            } else {
                // A community layout setting of 1 selects the compact post layout; any other value
                // selects the normal one. The setting is read when a holder is created, not when
                // it is bound.
                if (communityactivity.settings.get_communitylayout() == 1) {
                    view = LayoutInflater.from(communityactivity).inflate(R.layout.recycler_community_post_compact, parent, false);
                } else {
                    view = LayoutInflater.from(communityactivity).inflate(R.layout.recycler_community_post, parent, false);
                }

                viewholder = new ViewHolder(view);
            }

            return viewholder;

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "onCreateViewHolder", e.getMessage(), 0, true, communityactivity.activitystatus);
        }

        return null;
    }

    /**
     * Runs for each row as it comes into view. For the last row it may start the next page load;
     * for a post row it resets the reused views, merges cache files into the list entry, fills
     * user, text, date and attachment views from the post's extra string, and attaches listeners
     * that capture this position and post. Ad rows get nothing here because ViewHolderAd loads its
     * ad when it is built.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        try {

            // Computed for each row but read only in the post branch; for an ad row it would point
            // at the post before the ad.
            final int listpos = get_reallistposition(position);

            // The load check runs only on the last row, which the getItemCount formula keeps a
            // post row.
            if (position == getItemCount() - 1) {
                // Starts a load only when the list holds a whole number of pages (with a page size
                // of 20, 40 posts pass and 37 do not, since a short last page means the server had
                // no more), no load or initial load is running, and either the refresh interval
                // has passed since lastresult_loadmorepost or one of the post, user, follower,
                // wallpaper, ringtone or home screen trackers reports a change newer than it. With
                // lastresult 0 the interval test passes at once.
                if (list_post.size() % communityactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0 && running_loadmorepost == false && communityactivity.running_inizializepost == false && (System.currentTimeMillis() - lastresult_loadmorepost > communityactivity.getResources().getInteger(R.integer.serverurl_refresh) || communityactivity.postrefresh.get_lasteditrefresh() > lastresult_loadmorepost || communityactivity.userrefresh.get_lasteditrefresh() > lastresult_loadmorepost || communityactivity.userrefresh.get_lastfollowerrefresh() > lastresult_loadmorepost || communityactivity.wallpaperrefresh.get_lasteditrefresh() > lastresult_loadmorepost || communityactivity.ringtonesrefresh.get_lasteditrefresh() > lastresult_loadmorepost || communityactivity.homescreenrefresh.get_lasteditrefresh() > lastresult_loadmorepost)) {
                    // After a failure, the first qualifying bind only clears failed_loadmorepost
                    // and the retry waits for the next bind of the last row. While
                    // duplicated_loadmorepost is set, this branch starts no load.
                    if (failed_loadmorepost == false && duplicated_loadmorepost == false) {
                        // The runnable performs the request off the main thread and hands its
                        // result to handler_loadmorepost.
                        new Thread(runnable_loadmorepost).start();
                    } else {
                        failed_loadmorepost = false;
                    }
                }
            }

            if (getItemViewType(position) == VIEWTYPECOMMUNITY) {

                // Becomes true when the extra names a wallpaper, ringtone or home screen. Those
                // posts take their text and counts from the item's own cache files, and the post
                // cache file is then skipped.
                final boolean[] extraisavailable = {false};

                // The cast holds because this branch runs only for the post view type, for which
                // onCreateViewHolder builds ViewHolder.
                final ViewHolder viewholder = (ViewHolder) holder;
                // Holders are reused for other posts, so each optional view is hidden and cleared
                // before this post decides what to show; without this an earlier post's image,
                // link card or quote would stay on a post that has none.
                reset_previewlayout(viewholder);
                reset_sharelayout(viewholder);

                // Both lists are read at the same mapped index, which relies on them staying
                // aligned.
                final ClsPost clspost = list_post.get(listpos);
                final ClsUser clsuser = list_user.get(listpos);

                if (clspost.extra != null && clspost.extra.isEmpty() == false) {
                    // Extra strings are segments separated by '<;>' whose first segment starts
                    // with a type prefix. The id is the text after the prefix: for
                    // "wallpaper?id=42<;>wallpaper?thumb=..." lastIndexOf finds the prefix at 0,
                    // and adding 13, its length, starts the substring at "42".
                    if (clspost.extra.startsWith("wallpaper?id=")) {
                        String[] array_extra = clspost.extra.split("<;>");
                        String wallpaperid = array_extra[0].substring(array_extra[0].lastIndexOf("wallpaper?id=") + 13);
                        // Passes the list's own ClsPost object, so the text and counts written
                        // into it are already in place for the rendering further down.
                        inizialize_cachewallpaper(position, wallpaperid, clspost);

                        extraisavailable[0] = true;
                    } else if (clspost.extra.startsWith("ringtones?id=")) {
                        String[] array_extra = clspost.extra.split("<;>");
                        // "ringtones?id=" is also 13 characters, so the offset matches the
                        // wallpaper case.
                        String ringtonesid = array_extra[0].substring(array_extra[0].lastIndexOf("ringtones?id=") + 13);
                        inizialize_cacheringtones(position, ringtonesid, clspost);

                        extraisavailable[0] = true;
                    } else if (clspost.extra.startsWith("homescreen?id=")) {
                        String[] array_extra = clspost.extra.split("<;>");
                        // "homescreen?id=" is 14 characters, hence the offset of 14.
                        String homescreenid = array_extra[0].substring(array_extra[0].lastIndexOf("homescreen?id=") + 14);
                        inizialize_cachehomescreen(position, homescreenid, clspost);

                        extraisavailable[0] = true;
                    }
                }

                // Plain posts and image, link or shared-post extras refresh from POST_<signed-in
                // id>_<post id>. That reader puts a new object into the list, so clspost above
                // keeps the values it had; the cached ones appear when this row is bound again.
                if (extraisavailable[0] == false) inizialize_cachepost(position, clspost.id);

                // Looks up the author's cache by the post's user id. It also puts a new object
                // into list_user, so clsuser above is not changed by it.
                inizialize_cacheuser(position, clspost.user);

                // Loads the author's avatar with the shared Picasso instance; the URL and fallback
                // chosen are up to ClsUserUtility.
                userutility.inizialize_picassophoto(clsuser, picasso, viewholder.imageviewuser);

                // Name and nickname are taken from ClsUserUtility, which decides which of the
                // user's names is public.
                viewholder.textviewuser.setText(userutility.get_publicname(clsuser));
                viewholder.textviewnickname.setText(userutility.get_publicnickname(clsuser));

                // A null or empty text shows as an empty view.
                if (clspost.text != null && clspost.text.isEmpty() == false) {
                    viewholder.textview.setText(clspost.text);
                } else {
                    viewholder.textview.setText("");
                }

                if (clspost.datetime != null && clspost.datetime.isEmpty() == false) {
                    // datetime holds seconds since the epoch as a decimal string; multiplying by
                    // 1000 gives the milliseconds Date expects. A value that is not a number
                    // throws NumberFormatException, which the outer catch logs.
                    Date date = new Date(Long.parseLong(clspost.datetime) * 1000);
                    // Only the date is shown, in medium style and the device's locale; the time of
                    // day is dropped.
                    DateFormat dateformat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                    viewholder.textviewdatetime.setText(dateformat.format(date));
                } else {
                    viewholder.textviewdatetime.setText("");
                }

                if (clspost.extra != null && clspost.extra.isEmpty() == false) {
                    // Image extra: segment 1 holds "image?thumb=" followed by the thumbnail URL (a
                    // 12-character prefix), and that thumbnail, not the full image named in
                    // segment 0, is what the row loads.
                    if (clspost.extra.startsWith("image?url=")) {
                        String[] array_extra = clspost.extra.split("<;>");
                        final String url = array_extra[1].substring(array_extra[1].lastIndexOf("image?thumb=") + 12);

                        // fit() waits for the view's size and centerCrop fills it; noFade skips
                        // the fade-in. The placeholder shows while loading, and onError puts the
                        // same drawable back.
                        picasso.load(url).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageviewpost, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {

                                try {
                                    viewholder.imageviewpost.setImageResource(R.drawable.ic_no_wallpaper);
                                } catch (Exception e) {
                                    new ClsError().add_error(communityactivity, "CommunityAdapter", "onError", e.getMessage(), 0, true, communityactivity.activitystatus);
                                }

                            }
                        });

                        // Both the image and its card are made visible because reset_previewlayout
                        // hid them.
                        viewholder.imageviewpost.setVisibility(View.VISIBLE);
                        viewholder.cardviewimage.setVisibility(View.VISIBLE);

                        // An image post may carry a link as a fourth segment; only exactly four
                        // segments count. The link card then shows without its own picture
                        // (showimage false) because the post image already fills the row.
                        if (array_extra.length == 4 && array_extra[3].startsWith("link?url=")) {
                            String link = array_extra[3].substring(array_extra[3].lastIndexOf("link?url=") + 9);

                            // The card is filled from the preview cache, or with the bare URL
                            // while a preview is fetched.
                            inizialize_cachelinkpreview(viewholder, position, link, false);

                        }
                    } else if (clspost.extra.startsWith("link?url=")) {
                        String[] array_extra = clspost.extra.split("<;>");
                        String link = array_extra[0].substring(array_extra[0].lastIndexOf("link?url=") + 9);

                        // showimage true: a link post has no other picture, so the preview image
                        // may show in the card.
                        inizialize_cachelinkpreview(viewholder, position, link, true);

                    } else if (clspost.extra.startsWith("post?id=")) {
                        String[] array_extra = clspost.extra.split("<;>");
                        String sharepostid = array_extra[0].substring(array_extra[0].lastIndexOf("post?id=") + 8);
                        // An id starting with "D" is shown as a post that cannot be found: a blank
                        // avatar and the post_notfound text fill the quote box, and no other
                        // segment is parsed.
                        if (sharepostid.substring(0,1).equals("D")) {
                            viewholder.layoutpostquote.setVisibility(View.VISIBLE);
                            viewholder.textviewuserquote.setText("");
                            // ic_img_login serves as the blank avatar here and in
                            // inizialize_sharepostlayout.
                            viewholder.imageviewuserquote.setImageResource(R.drawable.ic_img_login);
                            viewholder.textviewnicknamequote.setText("");
                            viewholder.textviewquote.setText(communityactivity.getResources().getString(R.string.post_notfound));
                        } else {
                            // Each part is taken after the last occurrence of its prefix; for
                            // "post?user=7" that is 0 + 10, giving "7". The user id is kept final
                            // so the listeners below can capture it.
                            String sharepostuser = array_extra[1].substring(array_extra[1].lastIndexOf("post?user=") + 10);
                            final String sharepostuserfinal = sharepostuser;
                            // Segment 2, the datetime, is skipped here and read only when the
                            // quote is tapped.
                            String sharepostext = array_extra[3].substring(array_extra[3].lastIndexOf("post?text=") + 10);
                            final String sharepostextfinal = sharepostext;
                            // The quoted post's own extra is nested in this one with '<;;>'
                            // between its parts. "<;>" does not occur inside "<;;>", so the outer
                            // split leaves the nested extra in one piece.
                            String sharepostextra = array_extra[4].substring(array_extra[4].lastIndexOf("post?extra=") + 11);
                            final String sharepostextrafinal = sharepostextra;
                            String sharepostdisplayname = array_extra[5].substring(array_extra[5].lastIndexOf("user?name=") + 10);
                            String sharepostphoto = array_extra[6].substring(array_extra[6].lastIndexOf("user?photo=") + 11);
                            String sharepostcreativenickname = "";

                            // A share with seven segments has no nickname; the out-of-range access
                            // is swallowed and the nickname stays empty.
                            try {
                                sharepostcreativenickname = array_extra[7].substring(array_extra[7].lastIndexOf("user?nickname=") + 14);
                            } catch (Exception ignored) {

                            }

                            // Draws the quote box from the parsed parts; the quoted extra still
                            // uses '<;;>' separators at this point.
                            inizialize_sharepostlayout(viewholder, position, sharepostdisplayname, sharepostphoto, sharepostcreativenickname, sharepostext, sharepostextra);

                            // Tapping the quoted author's avatar opens AuthorActivity with that
                            // author's user id.
                            viewholder.imageviewuserquote.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    try {

                                        // The author is named by the id extra here; the tag
                                        // handler in ViewHolder names one by creativenickname
                                        // instead.
                                        Intent authoractivity = new Intent(communityactivity, AuthorActivity.class);
                                        authoractivity.putExtra("id", sharepostuserfinal);
                                        communityactivity.startActivity(authoractivity);

                                    } catch (Exception e) {
                                        new ClsError().add_error(communityactivity, "CommunityAdapter", "onClick", e.getMessage(), 2, true, communityactivity.activitystatus);
                                    }

                                }
                            });

                            // Tapping the quote opens the quoted item: a wallpaper, ringtone or
                            // home screen card when the nested extra names one, otherwise the
                            // quoted post itself. Only the fields the share carries are filled;
                            // the other keys are empty strings or zero.
                            viewholder.layoutpostquote.setOnClickListener(view -> {
                                Intent intent = null;

                                try {

                                    if (sharepostextrafinal != null && sharepostextrafinal.isEmpty() == false) {
                                        if (sharepostextrafinal.startsWith("wallpaper?id=")) {
                                            // Nested extras split on '<;;>'. Their parts have the
                                            // same order and prefixes as a top-level wallpaper
                                            // extra, so adding 13 and 16 skips "wallpaper?id=" and
                                            // "wallpaper?thumb=".
                                            String[] array_shareextra = sharepostextrafinal.split("<;;>");
                                            String wallpaperid = array_shareextra[0].substring(array_shareextra[0].lastIndexOf("wallpaper?id=") + 13);
                                            String url = array_shareextra[1].substring(array_shareextra[1].lastIndexOf("wallpaper?thumb=") + 16);

                                            Bundle bundle = new Bundle();
                                            bundle.putString("id", wallpaperid);
                                            bundle.putString("user", sharepostuserfinal);
                                            // The full image URL is left empty; only the id, owner
                                            // and thumbnail travel with a share.
                                            bundle.putString("url", "");
                                            bundle.putString("tags", "");
                                            bundle.putString("date", "");
                                            bundle.putString("thumb", url);
                                            bundle.putString("resolution", "");
                                            bundle.putString("title", "");
                                            bundle.putString("credit", "");
                                            bundle.putString("size", "");
                                            // Numeric keys are present but zero, as the share
                                            // carries no counts or colours.
                                            bundle.putInt("downloads", 0);
                                            bundle.putInt("colorpalette", 0);
                                            bundle.putString("text", "");
                                            bundle.putLong("refresh", 0);
                                            bundle.putString("serverurl", "");
                                            bundle.putString("serverpost", "");
                                            bundle.putString("cachefolderpath", "");
                                            bundle.putString("cachefilepath", "");

                                            // WallpaperCard is started with the bundle as its
                                            // extras.
                                            intent = new Intent(communityactivity, WallpaperCard.class);
                                            intent.putExtras(bundle);
                                        } else if (sharepostextrafinal.startsWith("ringtones?id=")) {
                                            String[] array_shareextra = sharepostextrafinal.split("<;;>");
                                            // Ringtone parts: the id, then the title after the
                                            // 16-character "ringtones?title=", then the author
                                            // after the 17-character "ringtones?author=".
                                            String ringtonesid = array_shareextra[0].substring(array_shareextra[0].lastIndexOf("ringtones?id=") + 13);
                                            String ringtonestitle = array_shareextra[1].substring(array_shareextra[1].lastIndexOf("ringtones?title=") + 16);
                                            String ringtonesauthor = array_shareextra[2].substring(array_shareextra[2].lastIndexOf("ringtones?author=") + 17);

                                            Bundle bundle = new Bundle();
                                            bundle.putString("id", ringtonesid);
                                            bundle.putString("title", ringtonestitle);
                                            bundle.putString("author", ringtonesauthor);
                                            bundle.putString("user", sharepostuserfinal);
                                            bundle.putString("url", "");
                                            bundle.putString("tags", "");
                                            bundle.putString("date", "");
                                            bundle.putString("duration", "");
                                            bundle.putString("size", "");
                                            bundle.putInt("downloads", 0);
                                            bundle.putString("text", "");
                                            bundle.putLong("refresh", 0);
                                            bundle.putInt("colorstart", 0);
                                            bundle.putInt("colorend", 0);

                                            intent = new Intent(communityactivity, RingtonesCard.class);
                                            intent.putExtras(bundle);
                                        } else if (sharepostextrafinal.startsWith("homescreen?id=")) {
                                            String[] array_shareextra = sharepostextrafinal.split("<;;>");
                                            String homescreenid = array_shareextra[0].substring(array_shareextra[0].lastIndexOf("homescreen?id=") + 14);
                                            // The home screen's second part carries its image
                                            // after the 15-character "homescreen?url=", and it is
                                            // stored under the url key.
                                            String homescreenthumb = array_shareextra[1].substring(array_shareextra[1].lastIndexOf("homescreen?url=") + 15);

                                            Bundle bundle = new Bundle();
                                            bundle.putString("id", homescreenid);
                                            bundle.putString("user", sharepostuserfinal);
                                            bundle.putString("url",homescreenthumb);
                                            bundle.putString("date", "");
                                            bundle.putString("launchername", "");
                                            bundle.putString("launcherurl", "");
                                            bundle.putString("widgetname", "");
                                            bundle.putString("widgetprovider", "");
                                            bundle.putString("widgeturl", "");
                                            bundle.putString("iconname", "");
                                            bundle.putString("iconurl", "");
                                            bundle.putString("wallpaperid", "");
                                            bundle.putString("wallpaperurl", "");
                                            bundle.putString("info", "");
                                            bundle.putString("launcherbackup", "");
                                            bundle.putInt("colorpalette", 0);
                                            bundle.putString("tags", "");
                                            bundle.putString("text", "");
                                            bundle.putLong("refresh", 0);
                                            bundle.putString("serverurl", "");
                                            bundle.putString("serverpost", "");
                                            bundle.putString("cachefolderpath", "");
                                            bundle.putString("cachefilepath", "");

                                            intent = new Intent(communityactivity, HomescreenCard.class);
                                            intent.putExtras(bundle);
                                        }
                                    }

                                    // Still null when the nested extra is empty or names another
                                    // type, such as an image or a link.
                                    if (intent == null) {
                                        // The datetime segment is parsed only now, at tap time,
                                        // from the array captured when the row was bound.
                                        String sharepostdatetime = array_extra[2].substring(array_extra[2].lastIndexOf("post?datetime=") + 14);

                                        Bundle bundle = new Bundle();
                                        bundle.putString("id", sharepostid);
                                        bundle.putString("user", sharepostuserfinal);
                                        bundle.putString("datetime", sharepostdatetime);
                                        bundle.putString("editdatetime", "");
                                        bundle.putInt("type", 0);
                                        bundle.putString("text", sharepostextfinal);
                                        // Turns the nested separators back into top-level ones, so
                                        // CommunityPost receives the quoted extra in the form a
                                        // normal post has.
                                        bundle.putString("extra", sharepostextrafinal.replaceAll("<;;>", "<;>"));
                                        bundle.putString("tags", "");
                                        bundle.putInt("likes", 0);
                                        bundle.putInt("comments", 0);
                                        bundle.putInt("likeuser", 0);
                                        bundle.putInt("shared", 0);
                                        bundle.putString("displayname", "");
                                        bundle.putString("familyname", "");
                                        bundle.putString("givenname", "");
                                        bundle.putString("photo", "");
                                        bundle.putString("creativename", "");
                                        bundle.putString("creativephoto", "");
                                        bundle.putString("creativenickname", "");
                                        bundle.putLong("refresh", 0);

                                        intent = new Intent(communityactivity, CommunityPost.class);
                                        intent.putExtras(bundle);
                                    }

                                    // Starts whichever screen was chosen above.
                                    communityactivity.startActivity(intent);

                                } catch (Exception e) {
                                    new ClsError().add_error(communityactivity, "CommunityAdapter", "onClick", e.getMessage(), 2, true, communityactivity.activitystatus);
                                }

                            });

                            // Tapping the quote text acts like tapping the quote box; tags,
                            // mentions and links in it are handled separately by the
                            // ClsColorizeChars helper set up in ViewHolder.
                            viewholder.textviewquote.setOnClickListener(view -> {


                                try {

                                    viewholder.layoutpostquote.performClick();

                                } catch (Exception e) {
                                    new ClsError().add_error(communityactivity, "CommunityAdapter", "onClick", e.getMessage(), 2, true, communityactivity.activitystatus);
                                }


                            });

                        }

                    } else if (clspost.extra.startsWith("wallpaper?id=")) {
                        // Wallpaper post: segment 1 carries the thumbnail after the 16-character
                        // "wallpaper?thumb=", shown in the same image card as an image post.
                        String[] array_extra = clspost.extra.split("<;>");

                        final String url = array_extra[1].substring(array_extra[1].lastIndexOf("wallpaper?thumb=") + 16);

                        picasso.load(url).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageviewpost, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {

                                try {
                                    viewholder.imageviewpost.setImageResource(R.drawable.ic_no_wallpaper);
                                } catch (Exception e) {
                                    new ClsError().add_error(communityactivity, "CommunityAdapter", "onError", e.getMessage(), 0, true, communityactivity.activitystatus);
                                }

                            }
                        });

                        viewholder.imageviewpost.setVisibility(View.VISIBLE);
                        viewholder.cardviewimage.setVisibility(View.VISIBLE);

                    } else if (clspost.extra.startsWith("ringtones?id=")) {

                        // Ringtone post: no remote picture is loaded; a bundled drawable, the
                        // title and the author fill the link card, which is why tapping that card
                        // opens the ringtone.
                        viewholder.imageviewurlpost.setImageResource(R.drawable.preview_ringtones);

                        String[] array_extra = clspost.extra.split("<;>");
                        String title = array_extra[1].substring(array_extra[1].lastIndexOf("ringtones?title=") + 16);
                        String author = array_extra[2].substring(array_extra[2].lastIndexOf("ringtones?author=") + 17);

                        // Title and author reuse the link card's title and summary views.
                        viewholder.textviewurlpost.setText(title);
                        viewholder.textviewsummaryurlpost.setText(author);
                        viewholder.layouturlpost.setVisibility(View.VISIBLE);

                    } else if (clspost.extra.startsWith("homescreen?id=")) {
                        String[] array_extra = clspost.extra.split("<;>");

                        // Home screen post: segment 1 holds the image after the 15-character
                        // "homescreen?url=".
                        final String url = array_extra[1].substring(array_extra[1].lastIndexOf("homescreen?url=") + 15);

                        picasso.load(url).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageviewpost, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {

                                try {
                                    viewholder.imageviewpost.setImageResource(R.drawable.ic_no_wallpaper);
                                } catch (Exception e) {
                                    new ClsError().add_error(communityactivity, "CommunityAdapter", "onError", e.getMessage(), 0, true, communityactivity.activitystatus);
                                }

                            }
                        });

                        viewholder.imageviewpost.setVisibility(View.VISIBLE);
                        viewholder.cardviewimage.setVisibility(View.VISIBLE);

                    }
                }

                // Clamps a negative count in the list entry itself, so the displayed count and
                // later like or unlike arithmetic start from 0.
                if (clspost.likes < 0) clspost.likes = 0;

                // Counts are shown in the rounded form ClsRoundThousands produces.
                viewholder.buttonlikes.setText(roundthousands.get_roundthousands(clspost.likes));
                viewholder.buttonshared.setText(roundthousands.get_roundthousands(clspost.shared));
                viewholder.buttoncomments.setText(roundthousands.get_roundthousands(clspost.comments));

                // The button shows as liked only when this user liked the post and the count is
                // positive; a likeuser of 1 with 0 likes shows unliked.
                if (clspost.likes > 0 && clspost.likeuser > 0) {
                    viewholder.buttonlikes.setChecked(true);
                } else {
                    viewholder.buttonlikes.setChecked(false);
                }

                // Tapping the author's avatar opens AuthorActivity with the post's user id.
                viewholder.imageviewuser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {

                            Intent authoractivity = new Intent(communityactivity, AuthorActivity.class);
                            authoractivity.putExtra("id", clspost.user);
                            communityactivity.startActivity(authoractivity);

                        } catch (Exception e) {
                            new ClsError().add_error(communityactivity, "CommunityAdapter", "onClick", e.getMessage(), 2, true, communityactivity.activitystatus);
                        }

                    }
                });

                // Tapping the post body opens the item behind the extra for wallpaper, ringtone
                // and home screen posts and CommunityPost otherwise. Before starting the screen it
                // records on postrefresh the adapter position, the post id and, for a non-empty
                // extra, the extra string.
                viewholder.linearpost.setOnClickListener(view -> {
                    Intent intent = null;

                    try {

                        // The extra is parsed again at tap time from the captured post, not from
                        // values saved during binding.
                        if (clspost.extra != null && clspost.extra.isEmpty() == false) {
                            if (clspost.extra.startsWith("wallpaper?id=")) {
                                String[] array_extra = clspost.extra.split("<;>");
                                // Same offsets as in binding: 13 for "wallpaper?id=" and 16 for
                                // "wallpaper?thumb=".
                                String wallpaperid = array_extra[0].substring(array_extra[0].lastIndexOf("wallpaper?id=") + 13);
                                String url = array_extra[1].substring(array_extra[1].lastIndexOf("wallpaper?thumb=") + 16);

                                Bundle bundle = new Bundle();
                                bundle.putString("id", wallpaperid);
                                bundle.putString("user", clspost.user);
                                bundle.putString("url", "");
                                bundle.putString("tags", "");
                                bundle.putString("date", "");
                                bundle.putString("thumb", url);
                                bundle.putString("resolution", "");
                                bundle.putString("title", "");
                                bundle.putString("credit", "");
                                bundle.putString("size", "");
                                bundle.putInt("downloads", 0);
                                bundle.putInt("colorpalette", 0);
                                bundle.putString("text", "");
                                bundle.putLong("refresh", 0);
                                bundle.putString("serverurl", "");
                                bundle.putString("serverpost", "");
                                bundle.putString("cachefolderpath", "");
                                bundle.putString("cachefilepath", "");

                                // WallpaperCard receives the id, owner and thumbnail; the other
                                // keys are empty or zero.
                                intent = new Intent(communityactivity, WallpaperCard.class);
                                intent.putExtras(bundle);
                            } else if (clspost.extra.startsWith("ringtones?id=")) {
                                String[] array_extra = clspost.extra.split("<;>");
                                String ringtonesid = array_extra[0].substring(array_extra[0].lastIndexOf("ringtones?id=") + 13);
                                String ringtonestitle = array_extra[1].substring(array_extra[1].lastIndexOf("ringtones?title=") + 16);
                                String ringtonesauthor = array_extra[2].substring(array_extra[2].lastIndexOf("ringtones?author=") + 17);

                                Bundle bundle = new Bundle();
                                bundle.putString("id", ringtonesid);
                                bundle.putString("title", ringtonestitle);
                                bundle.putString("author", ringtonesauthor);
                                bundle.putString("user", clspost.user);
                                bundle.putString("url", "");
                                bundle.putString("tags", "");
                                bundle.putString("date", "");
                                bundle.putString("duration", "");
                                bundle.putString("size", "");
                                bundle.putInt("downloads", 0);
                                bundle.putString("text", "");
                                bundle.putLong("refresh", 0);
                                bundle.putInt("colorstart", 0);
                                bundle.putInt("colorend", 0);

                                // RingtonesCard gets the id, title, author and owner parsed from
                                // the extra.
                                intent = new Intent(communityactivity, RingtonesCard.class);
                                intent.putExtras(bundle);
                            } else if (clspost.extra.startsWith("homescreen?id=")) {
                                String[] array_extra = clspost.extra.split("<;>");
                                String homescreenid = array_extra[0].substring(array_extra[0].lastIndexOf("homescreen?id=") + 14);
                                String homescreenthumb = array_extra[1].substring(array_extra[1].lastIndexOf("homescreen?url=") + 15);

                                Bundle bundle = new Bundle();
                                bundle.putString("id", homescreenid);
                                bundle.putString("user", clspost.user);
                                bundle.putString("url",homescreenthumb);
                                bundle.putString("date", "");
                                bundle.putString("launchername", "");
                                bundle.putString("launcherurl", "");
                                bundle.putString("widgetname", "");
                                bundle.putString("widgetprovider", "");
                                bundle.putString("widgeturl", "");
                                bundle.putString("iconname", "");
                                bundle.putString("iconurl", "");
                                bundle.putString("wallpaperid", "");
                                bundle.putString("wallpaperurl", "");
                                bundle.putString("info", "");
                                bundle.putString("launcherbackup", "");
                                bundle.putInt("colorpalette", 0);
                                bundle.putString("tags", "");
                                bundle.putString("text", "");
                                bundle.putLong("refresh", 0);
                                bundle.putString("serverurl", "");
                                bundle.putString("serverpost", "");
                                bundle.putString("cachefolderpath", "");
                                bundle.putString("cachefilepath", "");

                                intent = new Intent(communityactivity, HomescreenCard.class);
                                intent.putExtras(bundle);
                            }

                            // Recorded for each non-empty extra, including image, link and shared
                            // posts that go on to CommunityPost.
                            communityactivity.postrefresh.set_lastextraclick(clspost.extra);
                        }

                        // Image, link, shared and plain posts open CommunityPost with the whole
                        // post, its author and the activity's refresh_inizializepost time.
                        if (intent == null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", clspost.id);
                            bundle.putString("user", clspost.user);
                            bundle.putString("datetime", clspost.datetime);
                            bundle.putString("editdatetime", clspost.editdatetime);
                            bundle.putInt("type", clspost.type);
                            bundle.putString("text", clspost.text);
                            bundle.putString("extra", clspost.extra);
                            bundle.putString("tags", clspost.tags);
                            bundle.putInt("likes", clspost.likes);
                            bundle.putInt("comments", clspost.comments);
                            bundle.putInt("likeuser", clspost.likeuser);
                            bundle.putInt("shared", clspost.shared);
                            bundle.putString("displayname", clsuser.get_displayname());
                            bundle.putString("familyname", clsuser.get_familyname());
                            bundle.putString("givenname", clsuser.get_givenname());
                            bundle.putString("photo", clsuser.get_photo());
                            bundle.putString("creativename", clsuser.get_creativename());
                            bundle.putString("creativephoto", clsuser.get_creativephoto());
                            bundle.putString("creativenickname", clsuser.get_creativenickname());
                            // Passes the time of the activity's last full load along with the
                            // post.
                            bundle.putLong("refresh", communityactivity.refresh_inizializepost);

                            intent = new Intent(communityactivity, CommunityPost.class);
                            intent.putExtras(bundle);
                        }

                        // Recorded for both kinds of target; position is the adapter position, ad
                        // rows included.
                        communityactivity.postrefresh.set_lastpositionclick(position);
                        communityactivity.postrefresh.set_lastidclick(clspost.id);

                        communityactivity.startActivity(intent);

                    } catch (Exception e) {
                        new ClsError().add_error(communityactivity, "CommunityAdapter", "onClick", e.getMessage(), 2, true, communityactivity.activitystatus);
                    }
                });

                // Text and date taps are forwarded to linearpost, so the whole card responds as
                // one target.
                viewholder.textview.setOnClickListener(view -> {

                    try {

                        viewholder.linearpost.performClick();

                    } catch (Exception e) {
                        new ClsError().add_error(communityactivity, "CommunityAdapter", "onClick", e.getMessage(), 2, true, communityactivity.activitystatus);
                    }

                });

                viewholder.textviewdatetime.setOnClickListener(view -> {

                    try {

                        viewholder.linearpost.performClick();

                    } catch (Exception e) {
                        new ClsError().add_error(communityactivity, "CommunityAdapter", "onClick", e.getMessage(), 2, true, communityactivity.activitystatus);
                    }

                });

                // The link card opens the browser for image-with-link and link posts and
                // RingtonesCard for ringtone posts; for other types the tap does nothing. Only the
                // ringtone case records the click on postrefresh.
                viewholder.layouturlpost.setOnClickListener(view -> {

                    try {

                        if (clspost.extra != null && clspost.extra.isEmpty() == false) {
                            if (clspost.extra.startsWith("image?url=")) {
                                String[] array_extra = clspost.extra.split("<;>");

                                // Same four-segment rule as in binding, so the browser opens only
                                // when the card was shown for a link.
                                if (array_extra.length == 4 && array_extra[3].startsWith("link?url=")) {
                                    String link = array_extra[3].substring(array_extra[3].lastIndexOf("link?url=") + 9);
                                    // ACTION_VIEW with the parsed URL lets the system pick the app
                                    // that handles it.
                                    Intent webintentimage = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                    communityactivity.startActivity(webintentimage);
                                }

                            } else if (clspost.extra.startsWith("link?url=")) {
                                String[] array_extra = clspost.extra.split("<;>");
                                String link = array_extra[0].substring(array_extra[0].lastIndexOf("link?url=") + 9);
                                Intent webintent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                communityactivity.startActivity(webintent);
                            } else if (clspost.extra.startsWith("ringtones?id=")) {
                                String[] array_extra = clspost.extra.split("<;>");
                                String ringtonesid = array_extra[0].substring(array_extra[0].lastIndexOf("ringtones?id=") + 13);
                                String ringtonestitle = array_extra[1].substring(array_extra[1].lastIndexOf("ringtones?title=") + 16);
                                String ringtonesauthor = array_extra[2].substring(array_extra[2].lastIndexOf("ringtones?author=") + 17);

                                Bundle bundle = new Bundle();
                                bundle.putString("id", ringtonesid);
                                bundle.putString("title", ringtonestitle);
                                bundle.putString("author", ringtonesauthor);
                                bundle.putString("user", clspost.user);
                                bundle.putString("url", "");
                                bundle.putString("tags", "");
                                bundle.putString("date", "");
                                bundle.putString("duration", "");
                                bundle.putString("size", "");
                                bundle.putInt("downloads", 0);
                                bundle.putString("text", "");
                                bundle.putLong("refresh", 0);
                                bundle.putInt("colorstart", 0);
                                bundle.putInt("colorend", 0);

                                Intent intent = new Intent(communityactivity, RingtonesCard.class);
                                intent.putExtras(bundle);

                                // Ringtone taps on this card record the same click details as a
                                // body tap.
                                communityactivity.postrefresh.set_lastextraclick(clspost.extra);
                                communityactivity.postrefresh.set_lastpositionclick(position);
                                communityactivity.postrefresh.set_lastidclick(clspost.id);

                                communityactivity.startActivity(intent);
                            }
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(communityactivity, "CommunityAdapter", "onClick", e.getMessage(), 2, true, communityactivity.activitystatus);
                    }

                });

                // The listener returns true for each event, so the button's own toggle and click
                // do not run on touch; its checked state and count change only here and during
                // binding. Work is done on ACTION_UP only, once per tap.
                viewholder.buttonlikes.setOnTouchListener((view, motionEvent) -> {

                    try {

                        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                            // One like request at a time across all rows; a tap while one runs
                            // gets the error_severalactions toast.
                            if (running_insertremovepostlike == false) {
                                Thread thread = null;

                                // A likeuser above 0 means this user already liked the post, so
                                // the tap removes the like.
                                if (clspost.likeuser > 0) {
                                    // The button changes at once with an estimated count. The list
                                    // entry changes only if the server answers "Ok", and the
                                    // handler then rebinds the row from the list, so after a
                                    // failed request the row shows its earlier state again.
                                    viewholder.buttonlikes.setChecked(false);
                                    // Not shown below 0: with 0 likes, 0 - 1 gives -1, which is
                                    // clamped to 0.
                                    int likes = clspost.likes - 1;
                                    if (likes < 0) likes = 0;

                                    viewholder.buttonlikes.setText(roundthousands.get_roundthousands(likes));

                                    // Wallpaper, ringtone and home screen posts like the
                                    // underlying item by its own id; other posts like the post
                                    // itself.
                                    if (clspost.extra != null && clspost.extra.isEmpty() == false) {
                                        if (clspost.extra.startsWith("wallpaper?id=")) {
                                            String[] array_extra = clspost.extra.split("<;>");
                                            String wallpaperid = array_extra[0].substring(array_extra[0].lastIndexOf("wallpaper?id=") + 13);
                                            // Each runnable_ method returns a new Runnable that
                                            // captures this position and id.
                                            thread = new Thread(runnable_removewallpaperlike(position, wallpaperid));
                                        } else if (clspost.extra.startsWith("ringtones?id=")) {
                                            String[] array_extra = clspost.extra.split("<;>");
                                            String ringtonesid = array_extra[0].substring(array_extra[0].lastIndexOf("ringtones?id=") + 13);
                                            thread = new Thread(runnable_removeringtoneslike(position, ringtonesid));
                                        } else if (clspost.extra.startsWith("homescreen?id=")) {
                                            String[] array_extra = clspost.extra.split("<;>");
                                            String homescreenid = array_extra[0].substring(array_extra[0].lastIndexOf("homescreen?id=") + 14);
                                            thread = new Thread(runnable_removehomescreenlike(position, homescreenid));
                                        }
                                    }

                                    // Falls back to the post like when the extra is empty or of
                                    // another type.
                                    if (thread == null) thread = new Thread(runnable_removepostlike(position, clspost));
                                } else {
                                    viewholder.buttonlikes.setChecked(true);
                                    // Estimated count: with 4 likes the button shows 5 before the
                                    // server replies.
                                    int likes = clspost.likes + 1;

                                    viewholder.buttonlikes.setText(roundthousands.get_roundthousands(likes));

                                    if (clspost.extra != null && clspost.extra.isEmpty() == false) {
                                        if (clspost.extra.startsWith("wallpaper?id=")) {
                                            String[] array_extra = clspost.extra.split("<;>");
                                            String wallpaperid = array_extra[0].substring(array_extra[0].lastIndexOf("wallpaper?id=") + 13);
                                            thread = new Thread(runnable_insertwallpaperlike(position, wallpaperid, clspost));
                                        } else if (clspost.extra.startsWith("ringtones?id=")) {
                                            String[] array_extra = clspost.extra.split("<;>");
                                            String ringtonesid = array_extra[0].substring(array_extra[0].lastIndexOf("ringtones?id=") + 13);
                                            thread = new Thread(runnable_insertringtoneslike(position, ringtonesid, clspost));
                                        } else if (clspost.extra.startsWith("homescreen?id=")) {
                                            String[] array_extra = clspost.extra.split("<;>");
                                            String homescreenid = array_extra[0].substring(array_extra[0].lastIndexOf("homescreen?id=") + 14);
                                            thread = new Thread(runnable_inserthomescreenlike(position, homescreenid, clspost));
                                        }
                                    }

                                    if (thread == null) thread = new Thread(runnable_insertpostlike(position, clspost));
                                }

                                // thread is not null here, since both branches end with a fallback
                                // assignment.
                                thread.start();
                            } else {
                                // Shown instead of queueing a second request.
                                Toast.makeText(communityactivity, communityactivity.getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(communityactivity, "CommunityAdapter", "onTouch", e.getMessage(), 2, true, communityactivity.activitystatus);
                    }

                    // Consumes the event in every case, including errors.
                    return true;
                });

                // Comments button: consumes touches, clears its checked state on release and opens
                // the post the same way as a body tap.
                viewholder.buttoncomments.setOnTouchListener((view, motionEvent) -> {

                    try {

                        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                            // Cleared at once so the comments button does not stay checked.
                            viewholder.buttoncomments.setChecked(false);
                            viewholder.linearpost.performClick();
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(communityactivity, "CommunityAdapter", "onTouch", e.getMessage(), 2, true, communityactivity.activitystatus);
                    }

                    return true;
                });

                // Share button: on release opens CommunityAddPost with the ADDPOST_SHARE action
                // value and a copy of this post and its author.
                viewholder.buttonshared.setOnTouchListener((view, motionEvent) -> {

                    try {

                        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                            viewholder.buttonshared.setChecked(false);

                            Bundle bundle = new Bundle();
                            // The action value comes from an integer resource, so this adapter and
                            // CommunityAddPost read the same number.
                            bundle.putInt("action", communityactivity.getResources().getInteger(R.integer.ADDPOST_SHARE));
                            bundle.putString("id", clspost.id);
                            bundle.putString("user", clspost.user);
                            bundle.putString("datetime", clspost.datetime);
                            bundle.putString("editdatetime", clspost.editdatetime);
                            bundle.putInt("type", clspost.type);
                            bundle.putString("text", clspost.text);
                            bundle.putString("extra", clspost.extra);
                            bundle.putString("tags", clspost.tags);
                            bundle.putInt("likes", clspost.likes);
                            bundle.putInt("comments", clspost.comments);
                            bundle.putInt("likeuser", clspost.likeuser);
                            bundle.putInt("shared", clspost.shared);
                            bundle.putString("displayname", clsuser.get_displayname());
                            bundle.putString("familyname", clsuser.get_familyname());
                            bundle.putString("givenname", clsuser.get_givenname());
                            bundle.putString("photo", clsuser.get_photo());
                            bundle.putString("creativename", clsuser.get_creativename());
                            bundle.putString("creativephoto", clsuser.get_creativephoto());
                            bundle.putString("creativenickname", clsuser.get_creativenickname());

                            Intent intent = new Intent(communityactivity, CommunityAddPost.class);
                            intent.putExtras(bundle);
                            communityactivity.startActivity(intent);
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(communityactivity, "CommunityAdapter", "onTouch", e.getMessage(), 2, true, communityactivity.activitystatus);
                    }

                    return true;
                });

            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "onBindViewHolder", e.getMessage(), 0, true, communityactivity.activitystatus);
        }
    }

    /**
     * Counts rows from list_post alone; binding reads list_user at the same indexes, so both lists
     * must have the same size. After an exception the plain post count is returned.
     */
    @Override
    public int getItemCount() {

        try {

            // Adds one ad row for each full block of seven that still has a post after it, so the
            // list never ends on an ad. Eight posts give 8 + 6/6 = 9 rows with the ad at 7. Seven
            // posts give 7 rows and no ad. Fifteen posts give 15 + 13/6 = 17 rows with ads at 7
            // and 14. Because of this the last row, where load more is checked, is always a post.
            if (communityactivity.premium.get_silver() == false && list_post.size() - 1 >= SHOWPOSITIONAD) return list_post.size() + (list_post.size() - 2) / (SHOWPOSITIONAD - 1);
            else return list_post.size();

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "getItemCount", e.getMessage(), 0, true, communityactivity.activitystatus);
        }

        return list_post.size();
    }

    //############################################################
    //LAYOUT
    //############################################################

    public class ViewHolderAd extends RecyclerView.ViewHolder {

        /**
         * Creates and starts loading an ad as soon as the holder is built: a Facebook native ad
         * first and, only after that reports an error, a Google native ad in the frame beside it.
         * Binding does not reload, so a reused ad holder keeps the ad it loaded first.
         */
        ViewHolderAd(@NonNull View itemView) {
            super(itemView);

            try {

                // Two containers in recycler_ad: one for the Facebook ad and one frame for the
                // Google fallback.
                NativeAdLayout nativeadlayoutfacebook = itemView.findViewById(R.id.nativeadlayoutfacebook_ad);
                FrameLayout framelayoutgoogle = itemView.findViewById(R.id.framelayoutgoogle_ad);

                // Initializes the Audience Network SDK with the activity each time an ad holder is
                // created.
                AudienceNetworkAds.initialize(communityactivity);

                // Stored in the shared field, replacing the ad of any earlier ad holder;
                // onAdLoaded compares its ad against this field.
                nativeadfacebook = new NativeAd(communityactivity, communityactivity.getResources().getString(R.string.facebook_native));

                NativeAdListener nativeadlistener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    // Facebook failure: hides the Facebook layout and requests a Google native ad
                    // with the nativeadvanced unit string.
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        AdLoader.Builder builder;

                        try {

                            nativeadlayoutfacebook.setVisibility(View.GONE);

                            builder = new AdLoader.Builder(communityactivity, communityactivity.getResources().getString(R.string.nativeadvanced));

                            // When the Google ad arrives, inflates recycler_nativeadgoogle,
                            // registers the icon, headline, body, media and call-to-action views,
                            // fills them, hands the ad to the view and swaps the view into the
                            // frame.
                            builder.forUnifiedNativeAd(unifiedNativeAd -> {

                                try {

                                    LayoutInflater layoutinflater = LayoutInflater.from(communityactivity);
                                    // Stored in the shared field so destroy() can release it; a
                                    // later fallback load replaces it.
                                    adviewgoogle = (UnifiedNativeAdView) layoutinflater.inflate(R.layout.recycler_nativeadgoogle, framelayoutgoogle, false);

                                    adviewgoogle.setIconView(adviewgoogle.findViewById(R.id.imageviewicon_nativeadgoogle));
                                    adviewgoogle.setHeadlineView(adviewgoogle.findViewById(R.id.textviewheadline_nativeadgoogle));
                                    adviewgoogle.setBodyView(adviewgoogle.findViewById(R.id.textviewbody_nativeadgoogle));
                                    adviewgoogle.setMediaView((com.google.android.gms.ads.formats.MediaView) adviewgoogle.findViewById(R.id.mediaview_nativeadgoogle));
                                    adviewgoogle.setCallToActionView(adviewgoogle.findViewById(R.id.materialbutton_nativeadgoogle));

                                    // An ad without an icon shows the ic_img_login drawable
                                    // instead.
                                    if (unifiedNativeAd.getIcon() != null) {
                                        ((ImageView)adviewgoogle.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                                    } else {
                                        ((ImageView)adviewgoogle.getIconView()).setImageResource(R.drawable.ic_img_login);
                                    }

                                    ((TextView)adviewgoogle.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

                                    // Optional body text; GONE removes its space from the layout.
                                    if (unifiedNativeAd.getBody() != null) {
                                        ((TextView) adviewgoogle.getBodyView()).setText(unifiedNativeAd.getBody());
                                        adviewgoogle.getBodyView().setVisibility(View.VISIBLE);
                                    } else {
                                        adviewgoogle.getBodyView().setVisibility(View.GONE);
                                    }

                                    adviewgoogle.getMediaView().setMediaContent(unifiedNativeAd.getMediaContent());

                                    // Optional call to action; INVISIBLE keeps the button's space,
                                    // unlike the body.
                                    if (unifiedNativeAd.getCallToAction() != null) {
                                        adviewgoogle.getCallToActionView().setVisibility(View.VISIBLE);
                                        ((Button) adviewgoogle.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                                    } else {
                                        adviewgoogle.getCallToActionView().setVisibility(View.INVISIBLE);
                                    }

                                    // The ad is set on the view after its asset views are
                                    // registered and filled.
                                    adviewgoogle.setNativeAd(unifiedNativeAd);

                                    // Clears any earlier ad view from the frame before adding this
                                    // one.
                                    framelayoutgoogle.removeAllViews();
                                    framelayoutgoogle.addView(adviewgoogle);
                                    framelayoutgoogle.setVisibility(View.VISIBLE);

                                } catch (Exception e) {
                                    new ClsError().add_error(communityactivity, "CommunityAdapter", "onUnifiedNativeAdLoaded", e.getMessage(), 0, false, communityactivity.activitystatus);
                                }

                            });

                            // If Google also fails, the frame is hidden and the ad row stays
                            // empty.
                            builder.withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {

                                    try {
                                        framelayoutgoogle.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        new ClsError().add_error(communityactivity, "CommunityAdapter", "onAdFailedToLoad", e.getMessage(), 0, false, communityactivity.activitystatus);
                                    }

                                }
                            }).build().loadAd(new AdRequest.Builder().build());
                        } catch (Exception e) {
                            new ClsError().add_error(communityactivity, "CommunityAdapter", "onError", e.getMessage(), 0, false, communityactivity.activitystatus);
                        }

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        LinearLayout nativeadlayout;
                        ImageView nativeadicon;
                        TextView nativeadadvertiser;
                        TextView nativeadbody;
                        com.facebook.ads.MediaView nativeadmedia;
                        MaterialButton nativeadbutton;
                        List<View> viewclick = new ArrayList<>();

                        try {

                            // The field may by now hold a newer holder's ad; this holder's layout
                            // is then hidden rather than filled.
                            if (nativeadfacebook != ad) {
                                nativeadlayoutfacebook.setVisibility(View.GONE);
                            } else {
                                // Drops any earlier view registration of this ad before the new
                                // layout is registered.
                                nativeadfacebook.unregisterView();

                                nativeadlayout = (LinearLayout) LayoutInflater.from(communityactivity).inflate(R.layout.recycler_nativeadfacebook, nativeadlayoutfacebook, false);
                                nativeadlayoutfacebook.addView(nativeadlayout);

                                nativeadicon = nativeadlayout.findViewById(R.id.imageviewicon_nativeadfacebook);
                                nativeadadvertiser = nativeadlayout.findViewById(R.id.textviewadvertiser_nativeadfacebook);
                                nativeadbody = nativeadlayout.findViewById(R.id.textviewbody_nativeadfacebook);
                                nativeadmedia = nativeadlayout.findViewById(R.id.mediaview_nativeadfacebook);
                                nativeadbutton = nativeadlayout.findViewById(R.id.materialbutton_nativeadfacebook);

                                // A missing advertiser name shows as empty text.
                                if (nativeadfacebook.getAdvertiserName() != null) {
                                    nativeadadvertiser.setText(nativeadfacebook.getAdvertiserName());
                                } else {
                                    nativeadadvertiser.setText("");
                                }

                                if (nativeadfacebook.getAdBodyText() != null) {
                                    nativeadbody.setText(nativeadfacebook.getAdBodyText());
                                    nativeadbody.setVisibility(View.VISIBLE);
                                } else {
                                    nativeadbody.setVisibility(View.GONE);
                                }

                                // The button shows only when the ad reports a call to action and
                                // its text is not null.
                                if (nativeadfacebook.hasCallToAction() && nativeadfacebook.getAdCallToAction() != null) {
                                    nativeadbutton.setText(nativeadfacebook.getAdCallToAction());
                                    nativeadbutton.setVisibility(View.VISIBLE);
                                } else {
                                    nativeadbutton.setVisibility(View.GONE);
                                }

                                // Only the advertiser name and the button are passed as clickable
                                // views; media and icon go as the separate arguments of
                                // registerViewForInteraction.
                                viewclick.add(nativeadadvertiser);
                                viewclick.add(nativeadbutton);

                                nativeadfacebook.registerViewForInteraction(nativeadlayout, nativeadmedia, nativeadicon, viewclick);

                                nativeadlayoutfacebook.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                            new ClsError().add_error(communityactivity, "CommunityAdapter", "onAdLoaded", e.getMessage(), 0, false, communityactivity.activitystatus);
                        }

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                };

                // Loads with the listener above; the outcome arrives through its callbacks.
                NativeAdBase.NativeLoadAdConfig loadadconfig = nativeadfacebook.buildLoadAdConfig().withAdListener(nativeadlistener).build();
                nativeadfacebook.loadAd(loadadconfig);

            } catch (Exception e) {
                new ClsError().add_error(communityactivity, "CommunityAdapter", "ViewHolderAd", e.getMessage(), 0, true, communityactivity.activitystatus);
            }

        }
    }

    /**
     * Holds the views of one post row; both the compact and the normal layout must define each id
     * looked up here, because binding uses them without null checks. The two ClsColorizeChars
     * helpers are set up once per holder, so their tap callbacks depend only on the activity and
     * the tapped word, not on the bound post.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Post body container; body, date and comments taps are forwarded to its click listener.
         */
        private LinearLayout linearpost;
        private CircleImageView imageviewuser;
        private TextView textviewuser;
        private TextView textviewnickname;
        private TextView textviewdatetime;
        private TextView textview;
        private CardView cardviewimage;
        private ImageView imageviewpost;
        /**
         * Card shared by link previews and ringtone posts.
         */
        private CardView layouturlpost;
        private ImageView imageviewurlpost;
        private TextView textviewurlpost;
        private TextView textviewsummaryurlpost;
        /**
         * Quote box of a shared post, hidden unless the post is a share.
         */
        private CardView layoutpostquote;
        private CircleImageView imageviewuserquote;
        private TextView textviewuserquote;
        private TextView textviewnicknamequote;
        private TextView textviewquote;
        private ImageView imageviewbigquote;
        /**
         * Card around the quoted item's big image; shown together with imageviewbigquote.
         */
        private ConstraintLayout cardviewimagebigquote;
        /**
         * Quoted item's link or ringtone preview box.
         */
        private ConstraintLayout layoutpreviewquote;
        private ImageView imageviewsmallquote;
        private TextView textviewtitlequote;
        private TextView textviewsummaryquote;
        /**
         * Checkable buttons; the likes button's checked state marks this user's like.
         */
        private MaterialButton buttonlikes;
        private MaterialButton buttonshared;
        private MaterialButton buttoncomments;

        public ViewHolder(View view) {
            super(view);

            try {

                linearpost = view.findViewById(R.id.linear_post);

                imageviewuser = view.findViewById(R.id.imageviewuser_post);
                textviewuser = view.findViewById(R.id.textviewuser_post);
                textviewnickname = view.findViewById(R.id.textviewusernick_post);
                textviewdatetime = view.findViewById(R.id.textviewdatetime_post);
                textview = view.findViewById(R.id.textview_community);
                cardviewimage = view.findViewById(R.id.cardview_image);
                imageviewpost = view.findViewById(R.id.imageview_post);
                layouturlpost = view.findViewById(R.id.layouturl_post);
                imageviewurlpost = view.findViewById(R.id.imageviewurl_post);
                textviewurlpost = view.findViewById(R.id.textviewurl_post);
                textviewsummaryurlpost = view.findViewById(R.id.textviewsummaryurl_post);

                layoutpostquote = view.findViewById(R.id.layout_post_quote);
                imageviewuserquote = view.findViewById(R.id.imageview_user_quote);
                textviewuserquote = view.findViewById(R.id.textview_user_quote);
                textviewnicknamequote = view.findViewById(R.id.textview_nickname_quote);
                textviewquote = view.findViewById(R.id.textview_post_quote);
                imageviewbigquote = view.findViewById(R.id.imageview_big_quote);
                cardviewimagebigquote = view.findViewById(R.id.cardview_quote);
                layoutpreviewquote = view.findViewById(R.id.layout_url_quote);
                imageviewsmallquote = view.findViewById(R.id.imageview_small_url_quote);
                textviewtitlequote = view.findViewById(R.id.textview_title_url_quote);
                textviewsummaryquote = view.findViewById(R.id.textview_summary_url_quote);

                buttonlikes = view.findViewById(R.id.button_likes);
                // The share button uses the button_quote id.
                buttonshared = view.findViewById(R.id.button_quote);
                buttoncomments = view.findViewById(R.id.button_comments);

                new ClsColorizeChars(communityactivity, textview, true, true, true, s -> {
                    Intent intent;
                    Bundle bundle;

                    try {

                        if (s.startsWith("#")) {
                            String search = s.replace("#", "");

                            bundle = new Bundle();
                            bundle.putString("search", search);
                            bundle.putInt("tab", 1);

                            intent = new Intent(communityactivity, SearchActivity.class);
                            intent.putExtras(bundle);

                            communityactivity.startActivity(intent);
                        } else if (s.startsWith("@")) {
                            String author = s.replace("@", "");

                            intent = new Intent(communityactivity, AuthorActivity.class);
                            intent.putExtra("creativenickname", author);
                            communityactivity.startActivity(intent);
                        } else if (s.toLowerCase().startsWith("http://") || s.toLowerCase().startsWith("https://")) {
                            Intent webintent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                            communityactivity.startActivity(webintent);
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(communityactivity, "CommunityAdapter", "onColorizeClicked", e.getMessage(), 2, true, communityactivity.activitystatus);
                    }

                });

                // Same handling for the quoted post's text.
                new ClsColorizeChars(communityactivity, textviewquote, true, true, true, s -> {
                    Intent intent;
                    Bundle bundle;

                    try {

                        if (s.startsWith("#")) {
                            String search = s.replace("#", "");

                            bundle = new Bundle();
                            bundle.putString("search", search);
                            bundle.putInt("tab", 1);

                            intent = new Intent(communityactivity, SearchActivity.class);
                            intent.putExtras(bundle);

                            communityactivity.startActivity(intent);
                        } else if (s.startsWith("@")) {
                            String author = s.replace("@", "");

                            intent = new Intent(communityactivity, AuthorActivity.class);
                            intent.putExtra("creativenickname", author);
                            communityactivity.startActivity(intent);
                        } else if (s.toLowerCase().startsWith("http://") || s.toLowerCase().startsWith("https://")) {
                            Intent webintent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                            communityactivity.startActivity(webintent);
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(communityactivity, "CommunityAdapter", "onColorizeClicked", e.getMessage(), 2, true, communityactivity.activitystatus);
                    }

                });

            } catch (Exception e) {
                new ClsError().add_error(communityactivity, "CommunityAdapter", "ViewHolder", e.getMessage(), 0, true, communityactivity.activitystatus);
            }

        }
    }

    /**
     * Returns the main post views to a blank, hidden state before each bind. The nickname is not
     * cleared here because binding sets it for each post.
     */
    private void reset_previewlayout(final ViewHolder viewholder) {

        try {

            viewholder.layouturlpost.setVisibility(View.GONE);
            viewholder.imageviewpost.setVisibility(View.GONE);
            viewholder.cardviewimage.setVisibility(View.GONE);

            // setImageResource(0) removes whatever picture the reused view showed.
            viewholder.imageviewuser.setImageResource(0);
            viewholder.imageviewpost.setImageResource(0);
            viewholder.imageviewurlpost.setImageResource(0);

            viewholder.textviewuser.setText("");
            viewholder.textviewdatetime.setText("");
            viewholder.textview.setText("");
            viewholder.textviewurlpost.setText("");
            viewholder.textviewsummaryurlpost.setText("");


        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "reset_previewlayout", e.getMessage(), 0, true, communityactivity.activitystatus);
        }

    }

    /**
     * Does the same for the quote box, its big image and its preview box.
     */
    private void reset_sharelayout(final ViewHolder viewholder) {

        try {

            viewholder.layoutpostquote.setVisibility(View.GONE);
            viewholder.imageviewbigquote.setVisibility(View.GONE);
            viewholder.layoutpreviewquote.setVisibility(View.GONE);
            viewholder.cardviewimagebigquote.setVisibility(View.GONE);

            viewholder.imageviewuserquote.setImageResource(0);
            viewholder.imageviewbigquote.setImageResource(0);
            viewholder.imageviewsmallquote.setImageResource(0);

            viewholder.textviewuserquote.setText("");
            viewholder.textviewnicknamequote.setText("");
            viewholder.textviewquote.setText("");
            viewholder.textviewtitlequote.setText("");
            viewholder.textviewsummaryquote.setText("");


        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "reset_sharelayout", e.getMessage(), 0, true, communityactivity.activitystatus);
        }

    }

    /**
     * Fills the link card from the saved preview whose URL matches the link, ignoring case, and
     * requests a fresh preview when that entry is older than the refresh interval or there is
     * none. With no entry the card shows the bare URL and no image; the fetch then calls
     * notifyItemChanged, and the next bind finds the entry.
     */
    private void inizialize_cachelinkpreview(final ViewHolder viewholder, final int position, final String link, final boolean showimage) {

        try {

            boolean linkfound = false;

            if (cachelinkpreview.list_linkpreview != null) {
                // The loop does not stop at a match; if the cache held the same URL twice, each
                // match would be applied in turn and the last one would show.
                for (int i = 0; i < cachelinkpreview.list_linkpreview.size(); i++) {
                    if (cachelinkpreview.list_linkpreview.get(i).weburl.equalsIgnoreCase(link)) {
                        // showimage false is used for image posts, whose own picture already fills
                        // the row.
                        if (showimage == true) {
                            if (cachelinkpreview.list_linkpreview.get(i).imageurl != null) {
                                picasso.load(cachelinkpreview.list_linkpreview.get(i).imageurl).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageviewurlpost, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {

                                        try {
                                            viewholder.imageviewurlpost.setImageResource(R.drawable.ic_no_wallpaper);
                                        } catch (Exception e) {
                                            new ClsError().add_error(communityactivity, "CommunityAdapter", "onError", e.getMessage(), 0, true, communityactivity.activitystatus);
                                        }

                                    }
                                });

                                viewholder.imageviewurlpost.setVisibility(View.VISIBLE);
                            } else {
                                viewholder.imageviewurlpost.setImageResource(R.drawable.ic_no_wallpaper);
                                viewholder.imageviewurlpost.setVisibility(View.GONE);
                            }
                        } else {
                            viewholder.imageviewurlpost.setImageResource(R.drawable.ic_no_wallpaper);
                            viewholder.imageviewurlpost.setVisibility(View.GONE);
                        }

                        // The title falls back to the link itself and the description to empty
                        // text.
                        if (cachelinkpreview.list_linkpreview.get(i).webtitle != null && cachelinkpreview.list_linkpreview.get(i).webtitle.isEmpty() == false) {
                            viewholder.textviewurlpost.setText(cachelinkpreview.list_linkpreview.get(i).webtitle);
                        } else {
                            viewholder.textviewurlpost.setText(link);
                        }

                        if (cachelinkpreview.list_linkpreview.get(i).webdescription != null && cachelinkpreview.list_linkpreview.get(i).webdescription.isEmpty() == false) {
                            viewholder.textviewsummaryurlpost.setText(cachelinkpreview.list_linkpreview.get(i).webdescription);
                        } else {
                            viewholder.textviewsummaryurlpost.setText("");
                        }

                        viewholder.layouturlpost.setVisibility(View.VISIBLE);

                        // A stale entry is still shown while the new fetch runs.
                        if (System.currentTimeMillis() - cachelinkpreview.list_linkpreview.get(i).lastrefresh > communityactivity.getResources().getInteger(R.integer.serverurl_refresh)) {
                            inizialize_richpreview(position, link);
                        }

                        linkfound = true;
                    }
                }
            }

            // No saved entry: a fetch starts and the card shows the URL alone.
            if (linkfound == false) {
                inizialize_richpreview(position, link);

                viewholder.imageviewurlpost.setImageResource(R.drawable.ic_no_wallpaper);
                viewholder.imageviewurlpost.setVisibility(View.GONE);

                viewholder.textviewurlpost.setText(link);
                viewholder.textviewsummaryurlpost.setText("");

                viewholder.layouturlpost.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "inizialize_cachelinkpreview", e.getMessage(), 1, false, communityactivity.activitystatus);
        }

    }

    /**
     * Fetches page metadata for the link asynchronously through RichPreview and merges it into the
     * preview cache. On data it updates each entry with that URL or appends a new one, stamps
     * lastrefresh with the current time, saves the cache and asks the row at position to rebind.
     * Errors are ignored, so an uncached link keeps showing its bare URL and is fetched again on
     * its next bind.
     */
    private void inizialize_richpreview(final int position, final String link) {

        try {

            RichPreview richpreview = new RichPreview(new ResponseListener() {
                @Override
                public void onData(MetaData metadata) {

                    if (metadata != null) {
                        try {

                            // Created here when the cache had no list.
                            if (cachelinkpreview.list_linkpreview == null) cachelinkpreview.list_linkpreview = new ArrayList<>();

                            boolean linkfound = false;
                            for (int i = 0; i < cachelinkpreview.list_linkpreview.size(); i++) {
                                if (cachelinkpreview.list_linkpreview.get(i).weburl.equalsIgnoreCase(link)) {
                                    // An existing image URL is kept unless the new one is
                                    // non-empty; title and description are replaced whenever they
                                    // are not null, even when empty.
                                    if (metadata.getImageurl() != null && metadata.getImageurl().isEmpty() == false) cachelinkpreview.list_linkpreview.get(i).imageurl = metadata.getImageurl();
                                    if (metadata.getTitle() != null) cachelinkpreview.list_linkpreview.get(i).webtitle = metadata.getTitle();
                                    if (metadata.getDescription() != null) cachelinkpreview.list_linkpreview.get(i).webdescription = metadata.getDescription();
                                    // The fresh stamp keeps the rebind below from starting another
                                    // fetch straight away.
                                    cachelinkpreview.list_linkpreview.get(i).lastrefresh = System.currentTimeMillis();

                                    linkfound = true;
                                }
                            }

                            if (linkfound == false) {
                                ClsLinkPreview linkpreview = new ClsLinkPreview();
                                linkpreview.weburl = link;
                                // A new entry takes any image URL that is not null, an empty one
                                // included.
                                if (metadata.getImageurl() != null) linkpreview.imageurl = metadata.getImageurl();
                                if (metadata.getTitle() != null) linkpreview.webtitle = metadata.getTitle();
                                if (metadata.getDescription() != null) linkpreview.webdescription = metadata.getDescription();
                                linkpreview.lastrefresh = System.currentTimeMillis();

                                cachelinkpreview.list_linkpreview.add(linkpreview);
                            }

                            // Persists the whole cache after each fetch.
                            cachelinkpreview.save_cachelinkpreview();
                            // Rebinds by the adapter position captured when the fetch started; the
                            // rebind reads the cache again and now finds the entry.
                            notifyItemChanged(position);

                        } catch (Exception e) {
                            new ClsError().add_error(communityactivity, "CommunityAdapter", "onData", e.getMessage(), 0, true, communityactivity.activitystatus);
                        }
                    }

                }

                @Override
                public void onError(Exception e) {

                }
            });

            richpreview.getPreview(link);

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "inizialize_richpreview", e.getMessage(), 0, true, communityactivity.activitystatus);
        }

    }

    /**
     * Fills the quote box of a shared post from values parsed out of the outer extra. The quoted
     * extra is split on '<;;>' and drawn as a big image for image, wallpaper and home screen
     * items, or in the small preview box for ringtones and links; a link is looked up in the same
     * preview cache as top-level links.
     */
    private void inizialize_sharepostlayout(final ViewHolder viewholder, final int position, final String name, final String photo, String nickname, final String text, final  String extra) {

        try {

            viewholder.layoutpostquote.setVisibility(View.VISIBLE);

            viewholder.textviewuserquote.setText(name);

            boolean userphotoavailable = false;

            // The strings "null" and "photo" are rejected like an empty one and fall back to the
            // placeholder avatar.
            if (photo != null && photo.equals("null") == false && photo.equals("photo") == false && photo.isEmpty() == false) {

                String url = photo;

                picasso.load(url).centerCrop().noFade().fit().placeholder(R.drawable.ic_img_login).into(viewholder.imageviewuserquote, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        try {
                            viewholder.imageviewuserquote.setImageResource(R.drawable.ic_img_login);
                        } catch (Exception e) {
                            new ClsError().add_error(communityactivity, "CommunityAdapter", "onError", e.getMessage(), 0, true, communityactivity.activitystatus);
                        }
                    }
                });

                userphotoavailable = true;
            }

            if (userphotoavailable == false) {
                viewholder.imageviewuserquote.setImageResource(R.drawable.ic_img_login);
            }

            // Adds '@' only when a nickname exists, so a missing nickname leaves the line empty.
            if (nickname.isEmpty() == false) nickname = "@" + nickname;
            viewholder.textviewnicknamequote.setText(nickname);

            if (text != null && text.isEmpty() == false) {
                viewholder.textviewquote.setText(text);
            } else {
                viewholder.textviewquote.setText("");
            }

            String link = "";
            // Thumbnail of a shared image; when set, the link preview shows no small image
            String imageurl = "";

            if (extra != null && extra.isEmpty() == false) {
                if (extra.startsWith("image?url=")) {
                    String[] array_extra = extra.split("<;;>");
                    // Same layout as a top-level image extra: segment 1 holds the thumbnail after
                    // "image?thumb=".
                    final String url = array_extra[1].substring(array_extra[1].lastIndexOf("image?thumb=") + 12);
                    imageurl = url;

                    picasso.load(url).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageviewbigquote, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {

                            try {
                                viewholder.imageviewbigquote.setImageResource(R.drawable.ic_no_wallpaper);
                            } catch (Exception e) {
                                new ClsError().add_error(communityactivity, "CommunityAdapter", "onError", e.getMessage(), 0, true, communityactivity.activitystatus);
                            }

                        }
                    });

                    viewholder.imageviewbigquote.setVisibility(View.VISIBLE);
                    viewholder.cardviewimagebigquote.setVisibility(View.VISIBLE);

                    // Only a four-part image share carries a link, in its last part.
                    if (array_extra.length == 4 && array_extra[3].startsWith("link?url=")) {
                        link = array_extra[3].substring(array_extra[3].lastIndexOf("link?url=") + 9);
                    }
                } else if (extra.startsWith("link?url=")) {
                    String[] array_extra = extra.split("<;;>");
                    link = array_extra[0].substring(array_extra[0].lastIndexOf("link?url=") + 9);
                } else if (extra.startsWith("wallpaper?id=")) {
                    String[] array_extra = extra.split("<;;>");
                    final String url = array_extra[1].substring(array_extra[1].lastIndexOf("wallpaper?thumb=") + 16);

                    picasso.load(url).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageviewbigquote, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {

                            try {
                                viewholder.imageviewbigquote.setImageResource(R.drawable.ic_no_wallpaper);
                            } catch (Exception e) {
                                new ClsError().add_error(communityactivity, "CommunityAdapter", "onError", e.getMessage(), 0, true, communityactivity.activitystatus);
                            }

                        }
                    });

                    viewholder.imageviewbigquote.setVisibility(View.VISIBLE);
                    viewholder.cardviewimagebigquote.setVisibility(View.VISIBLE);
                } else if (extra.startsWith("ringtones?id=")) {

                    // Ringtone shares use the preview box with a bundled drawable, title and
                    // author, like ringtone posts.
                    viewholder.imageviewsmallquote.setImageResource(R.drawable.preview_ringtones);

                    String[] array_extra = extra.split("<;;>");
                    String title = array_extra[1].substring(array_extra[1].lastIndexOf("ringtones?title=") + 16);
                    String author = array_extra[2].substring(array_extra[2].lastIndexOf("ringtones?author=") + 17);

                    viewholder.textviewtitlequote.setText(title);
                    viewholder.textviewsummaryquote.setText(author);
                    viewholder.layoutpreviewquote.setVisibility(View.VISIBLE);

                } else if (extra.startsWith("homescreen?id=")) {
                    String[] array_extra = extra.split("<;;>");
                    final String url = array_extra[1].substring(array_extra[1].lastIndexOf("homescreen?url=") + 15);

                    picasso.load(url).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageviewbigquote, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {

                            try {
                                viewholder.imageviewbigquote.setImageResource(R.drawable.ic_no_wallpaper);
                            } catch (Exception e) {
                                new ClsError().add_error(communityactivity, "CommunityAdapter", "onError", e.getMessage(), 0, true, communityactivity.activitystatus);
                            }

                        }
                    });

                    viewholder.imageviewbigquote.setVisibility(View.VISIBLE);
                    viewholder.cardviewimagebigquote.setVisibility(View.VISIBLE);
                }

                // The link lookup mirrors inizialize_cachelinkpreview but writes into the quote's
                // small preview views.
                if (link.isEmpty() == false) {
                    boolean linkfound = false;

                    if (cachelinkpreview.list_linkpreview != null) {
                        for (int i = 0; i < cachelinkpreview.list_linkpreview.size(); i++) {
                            if (cachelinkpreview.list_linkpreview.get(i).weburl.equalsIgnoreCase(link)) {
                                if (imageurl.isEmpty() == true) {
                                    if (cachelinkpreview.list_linkpreview.get(i).imageurl != null) {
                                        picasso.load(cachelinkpreview.list_linkpreview.get(i).imageurl).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageviewsmallquote, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                            }

                                            @Override
                                            public void onError() {

                                                try {
                                                    viewholder.imageviewsmallquote.setImageResource(R.drawable.ic_no_wallpaper);
                                                } catch (Exception e) {
                                                    new ClsError().add_error(communityactivity, "CommunityAdapter", "onError", e.getMessage(), 0, true, communityactivity.activitystatus);
                                                }

                                            }
                                        });

                                        viewholder.imageviewsmallquote.setVisibility(View.VISIBLE);
                                    } else {
                                        viewholder.imageviewsmallquote.setImageResource(R.drawable.ic_no_wallpaper);
                                        viewholder.imageviewsmallquote.setVisibility(View.GONE);
                                    }
                                } else {
                                    viewholder.imageviewsmallquote.setImageResource(R.drawable.ic_no_wallpaper);
                                    viewholder.imageviewsmallquote.setVisibility(View.GONE);
                                }

                                if (cachelinkpreview.list_linkpreview.get(i).webtitle != null && cachelinkpreview.list_linkpreview.get(i).webtitle.isEmpty() == false) {
                                    viewholder.textviewtitlequote.setText(cachelinkpreview.list_linkpreview.get(i).webtitle);
                                } else {
                                    viewholder.textviewtitlequote.setText(link);
                                }

                                if (cachelinkpreview.list_linkpreview.get(i).webdescription != null && cachelinkpreview.list_linkpreview.get(i).webdescription.isEmpty() == false) {
                                    viewholder.textviewsummaryquote.setText(cachelinkpreview.list_linkpreview.get(i).webdescription);
                                } else {
                                    viewholder.textviewsummaryquote.setText("");
                                }

                                viewholder.layoutpreviewquote.setVisibility(View.VISIBLE);

                                if (System.currentTimeMillis() - cachelinkpreview.list_linkpreview.get(i).lastrefresh > communityactivity.getResources().getInteger(R.integer.serverurl_refresh)) {
                                    inizialize_richpreview(position, link);
                                }

                                linkfound = true;
                            }
                        }
                    }

                    if (linkfound == false) {
                        inizialize_richpreview(position, link);

                        viewholder.imageviewsmallquote.setImageResource(R.drawable.ic_no_wallpaper);
                        viewholder.imageviewsmallquote.setVisibility(View.GONE);

                        viewholder.textviewtitlequote.setText(link);
                        viewholder.textviewsummaryquote.setText("");
                    }

                    // The preview box is shown whether or not the link was found in the cache.
                    viewholder.layoutpreviewquote.setVisibility(View.VISIBLE);

                }
            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "inizialize_sharepostlayout", e.getMessage(), 0, true, communityactivity.activitystatus);
        }

    }

    /**
     * Reads POST_<signed-in id>_<post id> from the post cache folder, the file update_cachepost
     * writes after a like, and replaces the matching list entry with a post built from its first
     * JSON object. A file not modified after refresh_inizializepost is ignored, so data loaded
     * from the server later than the file wins.
     */
    private void inizialize_cachepost(int position, String postid) {

        try {

            String path = communityactivity.CACHEFOLDERPATH_POST + "POST_" + communityactivity.signin.get_id() + "_" + postid;
            File file = new File(path);

            // refresh_inizializepost is compared with File.lastModified, which counts milliseconds
            // since the epoch.
            if (file.exists() && file.lastModified() > communityactivity.refresh_inizializepost) {
                FileInputStream fileinputstream = new FileInputStream(file);
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                String receiveString;
                StringBuilder stringbuilder = new StringBuilder();

                // Lines are joined without separators; update_cachepost writes the array's
                // toString form on one line.
                while ( (receiveString = bufferedreader.readLine()) != null ) {
                    stringbuilder.append(receiveString);
                }

                bufferedreader.close();
                fileinputstream.close();

                // An empty file or an empty array leaves the list untouched.
                if (stringbuilder.toString().isEmpty() == false) {
                    JSONArray jsonarray = new JSONArray(stringbuilder.toString());

                    if (jsonarray.length() > 0) {
                        JSONObject jsonobject = jsonarray.getJSONObject(0);

                        ClsPost clspost = new ClsPost();
                        clspost.id = jsonobject.getString("id");
                        clspost.user = jsonobject.getString("user");
                        clspost.datetime = jsonobject.getString("datetime");
                        clspost.editdatetime = jsonobject.getString("editdatetime");
                        clspost.type = jsonobject.getInt("type");
                        clspost.text = jsonobject.getString("text");
                        clspost.extra = jsonobject.getString("extra");
                        clspost.tags = jsonobject.getString("tags");
                        clspost.likes = jsonobject.getInt("likes");
                        clspost.comments = jsonobject.getInt("comments");
                        clspost.likeuser = jsonobject.getInt("likeuser");
                        clspost.shared = jsonobject.getInt("shared");

                        // Tries the mapped position first and, when the entry there has another
                        // id, scans for the first entry with this id; only that one is replaced.
                        if (list_post != null && list_post.size() > 0) {
                            if (list_post.get(get_reallistposition(position)).id.equals(postid)) {
                                list_post.set(get_reallistposition(position), clspost);
                            } else {
                                for (int i = 0; i < list_post.size(); i++) {
                                    if (list_post.get(i).id.equals(postid)) {
                                        list_post.set(i, clspost);
                                        break;
                                    }
                                }
                            }
                        }

                    }
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "inizialize_cachepost", e.getMessage(), 0, true, communityactivity.activitystatus);
        }

    }

    /**
     * Merges a wallpaper's cache files into the given post, which is the list's own object: text
     * from WALLPAPER_<id>, this user's like flag from WALLPAPERLIKE_<signed-in id>_<id>, and the
     * likes, comments and shared counts from their own files. Each file is read in its own try
     * block and only when newer than refresh_inizializepost, so a missing, older or unreadable
     * file leaves just that field unchanged.
     */
    private void inizialize_cachewallpaper(int position, String postid, ClsPost clspost) {

        try {
            boolean update = false;

            // postid holds the wallpaper id parsed from the extra, not the post id.
            try {

                String path = communityactivity.CACHEFOLDERPATH_WALLPAPER + "WALLPAPER_" + postid;
                File file = new File(path);

                if (file.exists() && file.lastModified() > communityactivity.refresh_inizializepost) {
                    FileInputStream fileinputstream = new FileInputStream(file);
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                    String receiveString;
                    StringBuilder stringbuilder = new StringBuilder();

                    while ( (receiveString = bufferedreader.readLine()) != null ) {
                        stringbuilder.append(receiveString);
                    }

                    bufferedreader.close();
                    fileinputstream.close();

                    if (stringbuilder.toString().isEmpty() == false) {
                        JSONArray jsonarray = new JSONArray(stringbuilder.toString());

                        if (jsonarray.length() > 0) {
                            JSONObject jsonobject = jsonarray.getJSONObject(0);
                            String text = jsonobject.getString("text");

                            // Empty cached text is ignored and the post keeps its own text.
                            if (text.isEmpty() == false) {
                                clspost.text = text;
                                update = true;
                            }
                        }
                    }
                }
            } catch (Exception ignored) {}

            // The like flag is kept per signed-in user as 1 or 0 by update_cachewallpaperlike.
            // Reading it does not set update, but the post object is changed in place either way.
            try {

                String path = communityactivity.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKE_" + communityactivity.signin.get_id() + "_" + postid;
                File file = new File(path);

                if (file.exists() && file.lastModified() > communityactivity.refresh_inizializepost) {
                    FileInputStream fileinputstream = new FileInputStream(file);
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                    String receiveString;
                    StringBuilder stringbuilder = new StringBuilder();

                    while ( (receiveString = bufferedreader.readLine()) != null ) {
                        stringbuilder.append(receiveString);
                    }

                    bufferedreader.close();
                    fileinputstream.close();

                    if (stringbuilder.toString().isEmpty() == false) {
                        // parseInt accepts only the bare number these files hold; other content
                        // throws and is swallowed.
                        clspost.likeuser = Integer.parseInt(stringbuilder.toString());
                    }
                }
            } catch (Exception ignored) {}

            try {

                String path = communityactivity.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKES_" + postid;
                File file = new File(path);

                if (file.exists() && file.lastModified() > communityactivity.refresh_inizializepost) {
                    FileInputStream fileinputstream = new FileInputStream(file);
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                    String receiveString;
                    StringBuilder stringbuilder = new StringBuilder();

                    while ( (receiveString = bufferedreader.readLine()) != null ) {
                        stringbuilder.append(receiveString);
                    }

                    bufferedreader.close();
                    fileinputstream.close();

                    if (stringbuilder.toString().isEmpty() == false) {
                        // Count files hold one integer, as written by update_cachewallpaperlikes
                        // after a like or unlike.
                        clspost.likes = Integer.parseInt(stringbuilder.toString());
                        update = true;
                    }
                }
            } catch (Exception ignored) {}

            try {

                String path = communityactivity.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERCOMMENTS_" + postid;
                File file = new File(path);

                if (file.exists() && file.lastModified() > communityactivity.refresh_inizializepost) {
                    FileInputStream fileinputstream = new FileInputStream(file);
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                    String receiveString;
                    StringBuilder stringbuilder = new StringBuilder();

                    while ( (receiveString = bufferedreader.readLine()) != null ) {
                        stringbuilder.append(receiveString);
                    }

                    bufferedreader.close();
                    fileinputstream.close();

                    if (stringbuilder.toString().isEmpty() == false) {
                        clspost.comments = Integer.parseInt(stringbuilder.toString());
                        update = true;
                    }
                }
            } catch (Exception ignored) {}

            try {

                String path = communityactivity.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERSHARED_" + postid;
                File file = new File(path);

                if (file.exists() && file.lastModified() > communityactivity.refresh_inizializepost) {
                    FileInputStream fileinputstream = new FileInputStream(file);
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                    String receiveString;
                    StringBuilder stringbuilder = new StringBuilder();

                    while ( (receiveString = bufferedreader.readLine()) != null ) {
                        stringbuilder.append(receiveString);
                    }

                    bufferedreader.close();
                    fileinputstream.close();

                    if (stringbuilder.toString().isEmpty() == false) {
                        clspost.shared = Integer.parseInt(stringbuilder.toString());
                        update = true;
                    }
                }
            } catch (Exception ignored) {}

            // Writes the object back at the mapped position or, if the entry there has another id,
            // at the first entry whose id matches clspost.id, the post's id.
            if (update == true && list_post != null && list_post.size() > 0) {
                if (list_post.get(get_reallistposition(position)).id.equals(clspost.id)) {
                    list_post.set(get_reallistposition(position), clspost);
                } else {
                    for (int i = 0; i < list_post.size(); i++) {
                        if (list_post.get(i).id.equals(clspost.id)) {
                            list_post.set(i, clspost);
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "inizialize_cachewallpaper", e.getMessage(), 0, true, communityactivity.activitystatus);
        }

    }

    /**
     * Merges a ringtone's cache files into the list's own post object: text, likes, comments and
     * shared, each from its own file under the same newer-than-refresh rule. It reads no per-user
     * like file.
     */
    private void inizialize_cacheringtones(int position, String postid, ClsPost clspost) {

        try {
            boolean update = false;

            try {

                // postid holds the ringtone id parsed from the extra; file names use the RINGTONES
                // prefixes.
                String path = communityactivity.CACHEFOLDERPATH_RINGTONES + "RINGTONES_" + postid;
                File file = new File(path);

                if (file.exists() && file.lastModified() > communityactivity.refresh_inizializepost) {
                    FileInputStream fileinputstream = new FileInputStream(file);
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                    String receiveString;
                    StringBuilder stringbuilder = new StringBuilder();

                    while ( (receiveString = bufferedreader.readLine()) != null ) {
                        stringbuilder.append(receiveString);
                    }

                    bufferedreader.close();
                    fileinputstream.close();

                    if (stringbuilder.toString().isEmpty() == false) {
                        JSONArray jsonarray = new JSONArray(stringbuilder.toString());

                        if (jsonarray.length() > 0) {
                            JSONObject jsonobject = jsonarray.getJSONObject(0);
                            String text = jsonobject.getString("text");

                            if (text.isEmpty() == false) {
                                clspost.text = text;
                                update = true;
                            }
                        }
                    }
                }
            } catch (Exception ignored) {}

            try {

                String path = communityactivity.CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKES_" + postid;
                File file = new File(path);

                if (file.exists() && file.lastModified() > communityactivity.refresh_inizializepost) {
                    FileInputStream fileinputstream = new FileInputStream(file);
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                    String receiveString;
                    StringBuilder stringbuilder = new StringBuilder();

                    while ( (receiveString = bufferedreader.readLine()) != null ) {
                        stringbuilder.append(receiveString);
                    }

                    bufferedreader.close();
                    fileinputstream.close();

                    if (stringbuilder.toString().isEmpty() == false) {
                        // The likes file is written by update_cacheringtoneslikes after a like or
                        // unlike.
                        clspost.likes = Integer.parseInt(stringbuilder.toString());
                        update = true;
                    }
                }
            } catch (Exception ignored) {}

            try {

                String path = communityactivity.CACHEFOLDERPATH_RINGTONES + "RINGTONESCOMMENTS_" + postid;
                File file = new File(path);

                if (file.exists() && file.lastModified() > communityactivity.refresh_inizializepost) {
                    FileInputStream fileinputstream = new FileInputStream(file);
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                    String receiveString;
                    StringBuilder stringbuilder = new StringBuilder();

                    while ( (receiveString = bufferedreader.readLine()) != null ) {
                        stringbuilder.append(receiveString);
                    }

                    bufferedreader.close();
                    fileinputstream.close();

                    if (stringbuilder.toString().isEmpty() == false) {
                        clspost.comments = Integer.parseInt(stringbuilder.toString());
                        update = true;
                    }
                }
            } catch (Exception ignored) {}

            try {

                String path = communityactivity.CACHEFOLDERPATH_RINGTONES + "RINGTONESSHARED_" + postid;
                File file = new File(path);

                if (file.exists() && file.lastModified() > communityactivity.refresh_inizializepost) {
                    FileInputStream fileinputstream = new FileInputStream(file);
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                    String receiveString;
                    StringBuilder stringbuilder = new StringBuilder();

                    while ( (receiveString = bufferedreader.readLine()) != null ) {
                        stringbuilder.append(receiveString);
                    }

                    bufferedreader.close();
                    fileinputstream.close();

                    if (stringbuilder.toString().isEmpty() == false) {
                        clspost.shared = Integer.parseInt(stringbuilder.toString());
                        update = true;
                    }
                }
            } catch (Exception ignored) {}

            // Same write-back rule as the wallpaper reader: mapped position first, then a scan by
            // post id.
            if (update == true && list_post != null && list_post.size() > 0) {
                if (list_post.get(get_reallistposition(position)).id.equals(clspost.id)) {
                    list_post.set(get_reallistposition(position), clspost);
                } else {
                    for (int i = 0; i < list_post.size(); i++) {
                        if (list_post.get(i).id.equals(clspost.id)) {
                            list_post.set(i, clspost);
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "inizialize_cacheringtones", e.getMessage(), 0, true, communityactivity.activitystatus);
        }

    }

    /**
     * Merges a home screen's cache files into the list's own post object: text, likes, comments
     * and shared, each read on its own and only when newer than refresh_inizializepost. No
     * per-user like file is read.
     */
    private void inizialize_cachehomescreen(int position, String postid, ClsPost clspost) {

        try {
            boolean update = false;

            try {

                // postid holds the home screen id; file names use the HOMESCREEN prefixes.
                String path = communityactivity.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREEN_" + postid;
                File file = new File(path);

                if (file.exists() && file.lastModified() > communityactivity.refresh_inizializepost) {
                    FileInputStream fileinputstream = new FileInputStream(file);
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                    String receiveString;
                    StringBuilder stringbuilder = new StringBuilder();

                    while ( (receiveString = bufferedreader.readLine()) != null ) {
                        stringbuilder.append(receiveString);
                    }

                    bufferedreader.close();
                    fileinputstream.close();

                    if (stringbuilder.toString().isEmpty() == false) {
                        JSONArray jsonarray = new JSONArray(stringbuilder.toString());

                        if (jsonarray.length() > 0) {
                            JSONObject jsonobject = jsonarray.getJSONObject(0);
                            String text = jsonobject.getString("text");

                            if (text.isEmpty() == false) {
                                clspost.text = text;
                                update = true;
                            }
                        }
                    }
                }
            } catch (Exception ignored) {}

            try {

                String path = communityactivity.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKES_" + postid;
                File file = new File(path);

                if (file.exists() && file.lastModified() > communityactivity.refresh_inizializepost) {
                    FileInputStream fileinputstream = new FileInputStream(file);
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                    String receiveString;
                    StringBuilder stringbuilder = new StringBuilder();

                    while ( (receiveString = bufferedreader.readLine()) != null ) {
                        stringbuilder.append(receiveString);
                    }

                    bufferedreader.close();
                    fileinputstream.close();

                    if (stringbuilder.toString().isEmpty() == false) {
                        // The likes file is written by update_cachehomescreenlikes after a like or
                        // unlike.
                        clspost.likes = Integer.parseInt(stringbuilder.toString());
                        update = true;
                    }
                }
            } catch (Exception ignored) {}

            try {

                String path = communityactivity.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENCOMMENTS_" + postid;
                File file = new File(path);

                if (file.exists() && file.lastModified() > communityactivity.refresh_inizializepost) {
                    FileInputStream fileinputstream = new FileInputStream(file);
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                    String receiveString;
                    StringBuilder stringbuilder = new StringBuilder();

                    while ( (receiveString = bufferedreader.readLine()) != null ) {
                        stringbuilder.append(receiveString);
                    }

                    bufferedreader.close();
                    fileinputstream.close();

                    if (stringbuilder.toString().isEmpty() == false) {
                        clspost.comments = Integer.parseInt(stringbuilder.toString());
                        update = true;
                    }
                }
            } catch (Exception ignored) {}

            try {

                String path = communityactivity.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENSHARED_" + postid;
                File file = new File(path);

                if (file.exists() && file.lastModified() > communityactivity.refresh_inizializepost) {
                    FileInputStream fileinputstream = new FileInputStream(file);
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                    String receiveString;
                    StringBuilder stringbuilder = new StringBuilder();

                    while ( (receiveString = bufferedreader.readLine()) != null ) {
                        stringbuilder.append(receiveString);
                    }

                    bufferedreader.close();
                    fileinputstream.close();

                    if (stringbuilder.toString().isEmpty() == false) {
                        clspost.shared = Integer.parseInt(stringbuilder.toString());
                        update = true;
                    }
                }
            } catch (Exception ignored) {}

            // Written back only when at least one field was taken from a file.
            if (update == true && list_post != null && list_post.size() > 0) {
                if (list_post.get(get_reallistposition(position)).id.equals(clspost.id)) {
                    list_post.set(get_reallistposition(position), clspost);
                } else {
                    for (int i = 0; i < list_post.size(); i++) {
                        if (list_post.get(i).id.equals(clspost.id)) {
                            list_post.set(i, clspost);
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "inizialize_cachehomescreen", e.getMessage(), 0, true, communityactivity.activitystatus);
        }

    }

    /**
     * Reads USER_<user id> from the user cache folder and, when it is newer than
     * refresh_inizializepost, replaces the author at the mapped position with a user built from
     * its first JSON object. Unlike the post readers it does not scan: if the author there has
     * another id, nothing is replaced.
     */
    private void inizialize_cacheuser(int position, String userid) {

        try {

            String path = communityactivity.CACHEFOLDERPATH_USER + "USER_" + userid;
            File file = new File(path);

            if (file.exists() && file.lastModified() > communityactivity.refresh_inizializepost) {
                FileInputStream fileinputstream = new FileInputStream(file);
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                String receiveString;
                StringBuilder stringbuilder = new StringBuilder();

                while ( (receiveString = bufferedreader.readLine()) != null ) {
                    stringbuilder.append(receiveString);
                }

                bufferedreader.close();
                fileinputstream.close();

                if (stringbuilder.toString().isEmpty() == false) {
                    JSONArray jsonarray = new JSONArray(stringbuilder.toString());

                    if (jsonarray.length() > 0) {
                        JSONObject jsonobject = jsonarray.getJSONObject(0);

                        ClsUser clsuser = new ClsUser(communityactivity);
                        // All eight keys must be present; getString throws on a missing one and
                        // the outer catch drops the whole update.
                        clsuser.set_id(jsonobject.getString("id"));
                        clsuser.set_displayname(jsonobject.getString("displayname"));
                        clsuser.set_familyname(jsonobject.getString("familyname"));
                        clsuser.set_givenname(jsonobject.getString("givenname"));
                        clsuser.set_photo(jsonobject.getString("photo"));
                        clsuser.set_creativename(jsonobject.getString("creativename"));
                        clsuser.set_creativephoto(jsonobject.getString("creativephoto"));
                        clsuser.set_creativenickname(jsonobject.getString("creativenickname"));

                        // Only the user at the mapped position is checked.
                        if (list_user != null && list_user.size() > 0) {
                            if (list_user.get(get_reallistposition(position)).get_id().equals(userid)) {
                                list_user.set(get_reallistposition(position), clsuser);
                            }
                        }

                    }
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "inizialize_cacheuser", e.getMessage(), 0, true, communityactivity.activitystatus);
        }

    }

    //############################################################
    //LOAD MORE POST
    //############################################################

    private final Handler handler_loadmorepost = new Handler(Looper.getMainLooper()) {
        // Runs on the main thread with the result of runnable_loadmorepost: action 0 means
        // success, 1 failure. It records a failure first, clears it only on success with a
        // non-empty list, and then redraws all rows because the list may have grown.
        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                // Assumed failed until the success branch below clears it.
                failed_loadmorepost = true;

                if (action == 1) {
                    // On a duplicate the activity's reinizialize_post is called; other failures
                    // are only logged.
                    if (duplicated_loadmorepost == true) {
                        communityactivity.reinizialize_post();
                    } else {
                        new ClsError().add_error(communityactivity, "CommunityAdapter", "handler_loadmorepost", "Handler received error from runnable", 1, true, communityactivity.activitystatus);
                    }
                } else if (action == 0) {
                    if (list_post != null && list_post.size() > 0) {
                        int postsizebefore = bundle.getInt("postsizebefore");
                        // Fewer new posts than a page marks the end of the feed, and
                        // lastresult_loadmorepost is stamped so no load starts until the refresh
                        // interval passes or a tracker reports a change. With a page size of 20,
                        // going from 40 to 52 posts adds 12 and stamps the time; going from 40 to
                        // 60 does not.
                        if (list_post.size() - postsizebefore < communityactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) lastresult_loadmorepost = System.currentTimeMillis();
                        failed_loadmorepost = false;
                    }
                }

                // Called for success and failure alike; all rows rebind, including those the
                // worker appended.
                notifyDataSetChanged();

            } catch (Exception e) {
                new ClsError().add_error(communityactivity, "CommunityAdapter", "handler_loadmorepost", e.getMessage(), 1, true, communityactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Worker body started on a new Thread from onBindViewHolder. It remembers the list size, tries
     * run_loadmorepost and, if that fails without a duplicate, sleeps serverurl_sleep milliseconds
     * and tries once more. The outcome and the earlier size go to handler_loadmorepost.
     */
    private final Runnable runnable_loadmorepost = new Runnable() {
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            boolean result;

            try {

                // Marks the load as running and resets the duplicate flag for this attempt.
                running_loadmorepost = true;
                duplicated_loadmorepost = false;

                // With a null list no message is sent and the handler does not run.
                if (list_post != null) {
                    int postsizebefore = list_post.size();
                    result = run_loadmorepost();
                    if (result == true) {
                        bundle.putInt("action", 0);
                        bundle.putInt("postsizebefore", postsizebefore);
                    } else {
                        if (duplicated_loadmorepost == false) {
                            // One retry after the pause; a second failure is reported as action 1.
                            Thread.sleep(communityactivity.getResources().getInteger(R.integer.serverurl_sleep));
                            result = run_loadmorepost();
                            if (result == true) {
                                bundle.putInt("action", 0);
                                bundle.putInt("postsizebefore", postsizebefore);
                            } else {
                                bundle.putInt("action", 1);
                            }
                        } else {
                            // A duplicate fails at once, without the retry.
                            bundle.putInt("action", 1);
                        }
                    }

                    msg.setData(bundle);
                    handler_loadmorepost.sendMessage(msg);
                }

            } catch (Exception e) {
                // Any exception, including an interrupted sleep, is reported as a failure.
                bundle.putInt("action", 1);
                msg.setData(bundle);
                handler_loadmorepost.sendMessage(msg);
                new ClsError().add_error(communityactivity, "CommunityAdapter", "runnable_loadmorepost", e.getMessage(), 1, false, communityactivity.activitystatus);
            }

            // Cleared on each path, after success and failure alike.
            running_loadmorepost = false;

        }

    };

    /**
     * Requests the next page with a form-encoded POST to SERVERURL_POST: the encoded control
     * token, the activity's SERVERPOST_POST text appended as it is, lastlimit set to the current
     * list size as the offset and limit set to the page size. The reply is read whole and passed
     * to loadmore_postjsonarray; when that succeeds the following-post cache file is rewritten.
     * Returns false for an empty list, an I/O error or a rejected reply.
     */
    private boolean run_loadmorepost() {

        try {

            if (list_post != null && list_post.size() > 0) {

                // Example: with 40 posts and a page size of 20 the body ends with
                // "&lastlimit=40&limit=20".
                String urlParameter = "control=" + Uri.encode(new ClsServerControl(communityactivity).get_control()) + communityactivity.SERVERPOST_POST + "&lastlimit=" + list_post.size() + "&limit=" + communityactivity.getResources().getInteger(R.integer.serverurl_scrolllimit);
                URL url = new URL(communityactivity.SERVERURL_POST);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(communityactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setReadTimeout(communityactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // Same timeout for connect and read, taken from serverurl_timeout.
                urlConnection.setRequestMethod("POST");

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(urlParameter);
                outputStreamWriter.flush();
                outputStreamWriter.close();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                StringBuilder answer = new StringBuilder();

                // Lines are joined without separators before parsing.
                while ((line = bufferedReader.readLine()) != null) {
                    answer.append(line);
                }

                bufferedReader.close();
                urlConnection.disconnect();

                // The list is extended here on the worker thread; the handler redraws afterwards.
                boolean loadpostok = loadmore_postjsonarray(answer.toString());

                if (loadpostok == true) {
                    update_cachefollowingpost();
                }

                return loadpostok;

            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "run_loadmorepost", e.getMessage(), 1, false, communityactivity.activitystatus);
        }

        return false;
    }

    /**
     * Parses the reply as a JSON array of rows, each with a post's fields plus its author's names
     * and photos, and appends one ClsPost and one ClsUser per row so the two lists stay aligned. A
     * null or empty reply counts as success with nothing added; a parse error returns false.
     */
    private boolean loadmore_postjsonarray(String sql) {

        try {

            if (list_post != null && list_user != null) {

                // An empty reply adds nothing but still returns true, which the handler reads as
                // an end of feed.
                if (sql != null && sql.isEmpty() == false) {
                    JSONArray jsonarray = new JSONArray(sql);

                    for (int i=0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);

                        ClsPost clspost = new ClsPost();
                        ClsUser clsuser = new ClsUser(communityactivity);

                        clspost.id = jsonobject.getString("id");
                        clspost.user = jsonobject.getString("user");
                        clspost.datetime = jsonobject.getString("datetime");
                        clspost.editdatetime = jsonobject.getString("editdatetime");
                        clspost.type = jsonobject.getInt("type");
                        clspost.text = jsonobject.getString("text");
                        clspost.extra = jsonobject.getString("extra");
                        clspost.tags = jsonobject.getString("tags");
                        clspost.likes = jsonobject.getInt("likes");
                        clspost.comments = jsonobject.getInt("comments");
                        clspost.likeuser = jsonobject.getInt("likeuser");
                        clspost.shared = jsonobject.getInt("shared");

                        // The author's id is taken from the post's user field.
                        clsuser.set_id(jsonobject.getString("user"));
                        clsuser.set_displayname(jsonobject.getString("displayname"));
                        clsuser.set_familyname(jsonobject.getString("familyname"));
                        clsuser.set_givenname(jsonobject.getString("givenname"));
                        clsuser.set_photo(jsonobject.getString("photo"));
                        clsuser.set_creativename(jsonobject.getString("creativename"));
                        clsuser.set_creativephoto(jsonobject.getString("creativephoto"));
                        clsuser.set_creativenickname(jsonobject.getString("creativenickname"));

                        // Compares the incoming id with each entry, including rows appended
                        // earlier from this same reply.
                        for (int z = 0; z < list_post.size(); z++) {
                            if (list_post.get(z).id.equals(clspost.id)) {
                                duplicated_loadmorepost = true;
                            }
                        }

                        // Stops at the first duplicate: rows before it stay appended, it and the
                        // rows after it are dropped, and the caller gets false with
                        // duplicated_loadmorepost set.
                        if (duplicated_loadmorepost == true) {
                            return false;
                        }

                        list_post.add(clspost);
                        list_user.add(clsuser);
                    }
                }

                // Reached after all rows were appended without a duplicate.
                return true;
            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "loadmore_postjsonarray", e.getMessage(), 1, false, communityactivity.activitystatus);
        }

        return false;
    }

    //############################################################
    //INSERT LIKE POST
    //############################################################

    private final Handler handler_insertpostlike = new Handler(Looper.getMainLooper()) {
        // Main-thread end of a post like. On success it stamps postrefresh's like time; in each
        // case it rebinds the tapped row, which replaces the button's estimated state with the
        // list entry's actual one.
        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                int position = bundle.getInt("position");

                // A failure is logged after both attempts.
                if (action == 1) {
                    new ClsError().add_error(communityactivity, "CommunityAdapter", "handler_insertpostlike", "Handler received error from runnable", 2, true, communityactivity.activitystatus);
                } else if (action == 0) {
                    communityactivity.postrefresh.set_lastlikerefresh(System.currentTimeMillis());
                }

                // Rebinds by the adapter position captured at tap time.
                notifyItemChanged(position);

            } catch (Exception e) {
                new ClsError().add_error(communityactivity, "CommunityAdapter", "handler_insertpostlike", e.getMessage(), 2, true, communityactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Builds the worker for a post like: up to two attempts with serverurl_sleep milliseconds
     * between them, then one message with the result and the adapter position.
     * running_insertremovepostlike stays set for the whole run, the pause included.
     */
    private Runnable runnable_insertpostlike(int position, ClsPost clspost) {
        return () -> {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            boolean result;

            try {

                running_insertremovepostlike = true;

                result = run_insertpostlike(position, clspost);
                if (result == true) {
                    bundle.putInt("action", 0);
                } else {
                    // Pause before the single retry.
                    Thread.sleep(communityactivity.getResources().getInteger(R.integer.serverurl_sleep));
                    result = run_insertpostlike(position, clspost);
                    if (result == true) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                // The position goes with the result so the handler knows which row to rebind.
                bundle.putInt("position", position);
                msg.setData(bundle);
                handler_insertpostlike.sendMessage(msg);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                msg.setData(bundle);
                handler_insertpostlike.sendMessage(msg);
                new ClsError().add_error(communityactivity, "CommunityAdapter", "runnable_insertpostlike", e.getMessage(), 2, false, communityactivity.activitystatus);
            }

            // Cleared after the message is queued, after success and failure alike.
            running_insertremovepostlike = false;
        };
    }

    /**
     * Sends insert_likepost.php the control token, the signed-in user's id, public name and photo,
     * the post id and the post's owner. Only a reply body of exactly "Ok" counts as success; the
     * entry at the mapped position then gets likeuser 1 and one more like, and the following-post
     * file and this post's cache file are rewritten so later binds read the new count.
     */
    private boolean run_insertpostlike(int position, ClsPost clspost) {

        try {

            if (clspost.id != null && clspost.id.isEmpty() == false) {

                // The signed-in user's public name and photo are sent with the like.
                ClsUser clsuser = userutility.get_signinuser(communityactivity.signin);

                String link = communityactivity.getResources().getString(R.string.serverurl_phplike) + "insert_likepost.php";
                String urlParameter = "control=" + Uri.encode(new ClsServerControl(communityactivity).get_control()) + "&user=" + Uri.encode(communityactivity.signin.get_id()) + "&post=" + Uri.encode(clspost.id) + "&userdisplayname=" + Uri.encode(userutility.get_publicname(clsuser)) + "&userphoto=" + Uri.encode(userutility.get_publicphoto(clsuser)) + "&postuser=" + Uri.encode(clspost.user);
                URL url = new URL(link);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(communityactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setReadTimeout(communityactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(urlParameter);
                outputStreamWriter.flush();
                outputStreamWriter.close();

                final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String buffer;
                StringBuilder line = new StringBuilder();

                while((buffer = bufferedReader.readLine()) != null) {
                    line.append(buffer);
                }

                bufferedReader.close();
                urlConnection.disconnect();

                // Any other reply, an empty one included, returns false and leads to the retry.
                if (line.toString().equals("Ok")) {
                    // The entry is found by position; the clspost argument supplies only the id
                    // and owner for the request.
                    list_post.get(get_reallistposition(position)).likeuser = 1;
                    list_post.get(get_reallistposition(position)).likes++;

                    update_cachefollowingpost();
                    // Writes POST_<signed-in id>_<post id>, which inizialize_cachepost reads on
                    // the next bind.
                    update_cachepost(list_post.get(get_reallistposition(position)));

                    return true;
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "run_insertpostlike", e.getMessage(), 2, false, communityactivity.activitystatus);
        }

        return false;
    }

    //############################################################
    //REMOVE LIKE POST
    //############################################################

    private final Handler handler_removepostlike = new Handler(Looper.getMainLooper()) {
        // Main-thread end of removing a post like: stamps postrefresh's like time on success and
        // rebinds the row in each case.
        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                int position = bundle.getInt("position");

                if (action == 1) {
                    new ClsError().add_error(communityactivity, "CommunityAdapter", "handler_removepostlike", "Handler received error from runnable", 2, true, communityactivity.activitystatus);
                } else if (action == 0) {
                    communityactivity.postrefresh.set_lastlikerefresh(System.currentTimeMillis());
                }

                notifyItemChanged(position);

            } catch (Exception e) {
                new ClsError().add_error(communityactivity, "CommunityAdapter", "handler_removepostlike", e.getMessage(), 2, true, communityactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Worker for removing a post like, with the same two attempts, pause and message as
     * runnable_insertpostlike.
     */
    private Runnable runnable_removepostlike(int position, ClsPost clspost) {
        return () -> {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            boolean result;

            try {

                running_insertremovepostlike = true;

                result = run_removepostlike(position, clspost);
                if (result == true) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(communityactivity.getResources().getInteger(R.integer.serverurl_sleep));
                    result = run_removepostlike(position, clspost);
                    if (result == true) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                msg.setData(bundle);
                handler_removepostlike.sendMessage(msg);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                msg.setData(bundle);
                handler_removepostlike.sendMessage(msg);
                new ClsError().add_error(communityactivity, "CommunityAdapter", "runnable_removepostlike", e.getMessage(), 2, false, communityactivity.activitystatus);
            }

            running_insertremovepostlike = false;
        };
    }

    /**
     * Sends remove_likepost.php only the control token, the user id and the post id. On "Ok" the
     * entry gets likeuser 0 and one like fewer, and the following-post file and the post cache
     * file are rewritten.
     */
    private boolean run_removepostlike(int position, ClsPost clspost) {

        try {

            if (clspost.id != null && clspost.id.isEmpty() == false) {

                String link = communityactivity.getResources().getString(R.string.serverurl_phplike) + "remove_likepost.php";
                // No name, photo or owner is sent when removing a like.
                String urlParameter = "control=" + Uri.encode(new ClsServerControl(communityactivity).get_control()) + "&user=" + Uri.encode(communityactivity.signin.get_id()) + "&post=" + Uri.encode(clspost.id);
                URL url = new URL(link);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(communityactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setReadTimeout(communityactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(urlParameter);
                outputStreamWriter.flush();
                outputStreamWriter.close();

                final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String buffer;
                StringBuilder line = new StringBuilder();

                while((buffer = bufferedReader.readLine()) != null) {
                    line.append(buffer);
                }

                bufferedReader.close();
                urlConnection.disconnect();

                if (line.toString().equals("Ok")) {
                    list_post.get(get_reallistposition(position)).likeuser = 0;
                    list_post.get(get_reallistposition(position)).likes--;

                    // Floors the count at 0: a count of 0 becomes -1 and is set back to 0.
                    if (list_post.get(get_reallistposition(position)).likes < 0) list_post.get(get_reallistposition(position)).likes = 0;

                    update_cachefollowingpost();
                    update_cachepost(list_post.get(get_reallistposition(position)));

                    return true;
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "run_removepostlike", e.getMessage(), 2, false, communityactivity.activitystatus);
        }

        return false;
    }

    //############################################################
    //INSERT LIKE WALLPAPER
    //############################################################

    private final Handler handler_insertwallpaperlike = new Handler(Looper.getMainLooper()) {
        // Main-thread end of a wallpaper like; it stamps wallpaperrefresh's like time instead of
        // postrefresh's and rebinds the row in each case.
        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                int position = bundle.getInt("position");

                if (action == 1) {
                    new ClsError().add_error(communityactivity, "CommunityAdapter", "handler_insertwallpaperlike", "Handler received error from runnable", 2, true, communityactivity.activitystatus);
                } else if (action == 0) {
                    communityactivity.wallpaperrefresh.set_lastlikerefresh(System.currentTimeMillis());
                }

                notifyItemChanged(position);

            } catch (Exception e) {
                new ClsError().add_error(communityactivity, "CommunityAdapter", "handler_insertwallpaperlike", e.getMessage(), 2, true, communityactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Worker for a wallpaper like; the wallpaper id was parsed from the extra at tap time.
     */
    private Runnable runnable_insertwallpaperlike(int position, String wallpaperid, ClsPost clspost) {
        return () -> {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            boolean result;

            try {

                running_insertremovepostlike = true;

                result = run_insertwallpaperlike(position, wallpaperid, clspost);
                if (result == true) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(communityactivity.getResources().getInteger(R.integer.serverurl_sleep));
                    result = run_insertwallpaperlike(position, wallpaperid, clspost);
                    if (result == true) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                msg.setData(bundle);
                handler_insertwallpaperlike.sendMessage(msg);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                msg.setData(bundle);
                handler_insertwallpaperlike.sendMessage(msg);
                new ClsError().add_error(communityactivity, "CommunityAdapter", "runnable_insertwallpaperlike", e.getMessage(), 2, false, communityactivity.activitystatus);
            }

            running_insertremovepostlike = false;
        };
    }

    /**
     * Likes the wallpaper itself through insert_likewallpaper.php, sending the post's owner as
     * wallpaperuser. On "Ok" it sets likeuser and raises the count on the post entry, rewrites the
     * following-post file, and writes the new count and this user's flag 1 to the WALLPAPERLIKES_
     * and WALLPAPERLIKE_ files that inizialize_cachewallpaper reads. No POST_ file is written.
     */
    private boolean run_insertwallpaperlike(int position, String wallpaperid, ClsPost clspost) {

        try {

            if (wallpaperid != null && wallpaperid.isEmpty() == false && clspost != null) {

                ClsUser clsuser = userutility.get_signinuser(communityactivity.signin);

                String link = communityactivity.getResources().getString(R.string.serverurl_phplike) + "insert_likewallpaper.php";
                // clspost is only read for its owner; a null post skips the request.
                String urlParameter = "control=" + Uri.encode(new ClsServerControl(communityactivity).get_control()) + "&user=" + Uri.encode(communityactivity.signin.get_id()) + "&wallpaper=" + Uri.encode(wallpaperid) + "&userdisplayname=" + Uri.encode(userutility.get_publicname(clsuser)) + "&userphoto=" + Uri.encode(userutility.get_publicphoto(clsuser)) + "&wallpaperuser=" + Uri.encode(clspost.user);
                URL url = new URL(link);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(communityactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setReadTimeout(communityactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(urlParameter);
                outputStreamWriter.flush();
                outputStreamWriter.close();

                final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String buffer;
                StringBuilder line = new StringBuilder();

                while((buffer = bufferedReader.readLine()) != null) {
                    line.append(buffer);
                }

                bufferedReader.close();
                urlConnection.disconnect();

                if (line.toString().equals("Ok")) {
                    list_post.get(get_reallistposition(position)).likeuser = 1;
                    list_post.get(get_reallistposition(position)).likes++;

                    update_cachefollowingpost();
                    // The count written is the entry's count after the increment.
                    update_cachewallpaperlikes(wallpaperid, list_post.get(get_reallistposition(position)).likes);
                    update_cachewallpaperlike(wallpaperid, 1);

                    return true;
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "run_insertwallpaperlike", e.getMessage(), 2, false, communityactivity.activitystatus);
        }

        return false;
    }

    //############################################################
    //REMOVE LIKE WALLPAPER
    //############################################################

    private final Handler handler_removewallpaperlike = new Handler(Looper.getMainLooper()) {
        // Main-thread end of removing a wallpaper like; stamps wallpaperrefresh on success and
        // rebinds the row in each case.
        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                int position = bundle.getInt("position");

                if (action == 1) {
                    new ClsError().add_error(communityactivity, "CommunityAdapter", "handler_removewallpaperlike", "Handler received error from runnable", 2, true, communityactivity.activitystatus);
                } else if (action == 0) {
                    communityactivity.wallpaperrefresh.set_lastlikerefresh(System.currentTimeMillis());
                }

                notifyItemChanged(position);

            } catch (Exception e) {
                new ClsError().add_error(communityactivity, "CommunityAdapter", "handler_removewallpaperlike", e.getMessage(), 2, true, communityactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Worker for removing a wallpaper like, two attempts with a pause between them.
     */
    private Runnable runnable_removewallpaperlike(int position, String wallpaperid) {
        return () -> {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            boolean result;

            try {

                running_insertremovepostlike = true;

                result = run_removewallpaperlike(position, wallpaperid);
                if (result == true) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(communityactivity.getResources().getInteger(R.integer.serverurl_sleep));
                    result = run_removewallpaperlike(position, wallpaperid);
                    if (result == true) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                msg.setData(bundle);
                handler_removewallpaperlike.sendMessage(msg);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                msg.setData(bundle);
                handler_removewallpaperlike.sendMessage(msg);
                new ClsError().add_error(communityactivity, "CommunityAdapter", "runnable_removewallpaperlike", e.getMessage(), 2, false, communityactivity.activitystatus);
            }

            running_insertremovepostlike = false;
        };
    }

    /**
     * Calls remove_likewallpaper.php with the user and wallpaper ids. On "Ok" it clears likeuser,
     * lowers the count with a floor of 0, and writes the new count and flag 0 to the wallpaper
     * cache files.
     */
    private boolean run_removewallpaperlike(int position, String wallpaperid) {

        try {

            if (wallpaperid != null && wallpaperid.isEmpty() == false) {

                String link = communityactivity.getResources().getString(R.string.serverurl_phplike) + "remove_likewallpaper.php";
                String urlParameter = "control=" + Uri.encode(new ClsServerControl(communityactivity).get_control()) + "&user=" + Uri.encode(communityactivity.signin.get_id()) + "&wallpaper=" + Uri.encode(wallpaperid);
                URL url = new URL(link);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(communityactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setReadTimeout(communityactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(urlParameter);
                outputStreamWriter.flush();
                outputStreamWriter.close();

                final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String buffer;
                StringBuilder line = new StringBuilder();

                while((buffer = bufferedReader.readLine()) != null) {
                    line.append(buffer);
                }

                bufferedReader.close();
                urlConnection.disconnect();

                if (line.toString().equals("Ok")) {
                    list_post.get(get_reallistposition(position)).likeuser = 0;
                    list_post.get(get_reallistposition(position)).likes--;

                    if (list_post.get(get_reallistposition(position)).likes < 0) list_post.get(get_reallistposition(position)).likes = 0;

                    update_cachefollowingpost();
                    update_cachewallpaperlikes(wallpaperid, list_post.get(get_reallistposition(position)).likes);
                    update_cachewallpaperlike(wallpaperid, 0);

                    return true;
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "run_removewallpaperlike", e.getMessage(), 2, false, communityactivity.activitystatus);
        }

        return false;
    }

    //############################################################
    //INSERT LIKE RINGTONES
    //############################################################

    private final Handler handler_insertringtoneslike = new Handler(Looper.getMainLooper()) {
        // Main-thread end of a ringtone like; stamps ringtonesrefresh's like time on success and
        // rebinds the row in each case.
        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                int position = bundle.getInt("position");

                if (action == 1) {
                    new ClsError().add_error(communityactivity, "CommunityAdapter", "handler_insertringtoneslike", "Handler received error from runnable", 2, true, communityactivity.activitystatus);
                } else if (action == 0) {
                    communityactivity.ringtonesrefresh.set_lastlikerefresh(System.currentTimeMillis());
                }

                notifyItemChanged(position);

            } catch (Exception e) {
                new ClsError().add_error(communityactivity, "CommunityAdapter", "handler_insertringtoneslike", e.getMessage(), 2, true, communityactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Worker for a ringtone like, with the usual two attempts and one result message.
     */
    private Runnable runnable_insertringtoneslike(int position, String ringtonesid, ClsPost clspost) {
        return () -> {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            boolean result;

            try {

                running_insertremovepostlike = true;

                result = run_insertringtoneslike(position, ringtonesid, clspost);
                if (result == true) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(communityactivity.getResources().getInteger(R.integer.serverurl_sleep));
                    result = run_insertringtoneslike(position, ringtonesid, clspost);
                    if (result == true) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                msg.setData(bundle);
                handler_insertringtoneslike.sendMessage(msg);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                msg.setData(bundle);
                handler_insertringtoneslike.sendMessage(msg);
                new ClsError().add_error(communityactivity, "CommunityAdapter", "runnable_insertringtoneslike", e.getMessage(), 2, false, communityactivity.activitystatus);
            }

            running_insertremovepostlike = false;
        };
    }

    /**
     * Likes the ringtone through insert_likeringtones.php, sending the post's owner as
     * ringtonesuser. On "Ok" it updates the post entry, rewrites the following-post file, and
     * writes the new count to RINGTONESLIKES_ and flag 1 to RINGTONESLIKE_ for the signed-in user.
     */
    private boolean run_insertringtoneslike(int position, String ringtonesid, ClsPost clspost) {

        try {

            if (ringtonesid != null && ringtonesid.isEmpty() == false && clspost != null) {

                ClsUser clsuser = userutility.get_signinuser(communityactivity.signin);

                String link = communityactivity.getResources().getString(R.string.serverurl_phplike) + "insert_likeringtones.php";
                // Same parameters as the wallpaper like, with the ringtones keys.
                String urlParameter = "control=" + Uri.encode(new ClsServerControl(communityactivity).get_control()) + "&user=" + Uri.encode(communityactivity.signin.get_id()) + "&ringtones=" + Uri.encode(ringtonesid) + "&userdisplayname=" + Uri.encode(userutility.get_publicname(clsuser)) + "&userphoto=" + Uri.encode(userutility.get_publicphoto(clsuser)) + "&ringtonesuser=" + Uri.encode(clspost.user);
                URL url = new URL(link);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(communityactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setReadTimeout(communityactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(urlParameter);
                outputStreamWriter.flush();
                outputStreamWriter.close();

                final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String buffer;
                StringBuilder line = new StringBuilder();

                while((buffer = bufferedReader.readLine()) != null) {
                    line.append(buffer);
                }

                bufferedReader.close();
                urlConnection.disconnect();

                if (line.toString().equals("Ok")) {
                    list_post.get(get_reallistposition(position)).likeuser = 1;
                    list_post.get(get_reallistposition(position)).likes++;

                    update_cachefollowingpost();
                    // The count written is the entry's count after the increment.
                    update_cacheringtoneslikes(ringtonesid, list_post.get(get_reallistposition(position)).likes);
                    update_cacheringtoneslike(ringtonesid, 1);

                    return true;
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "run_insertringtoneslike", e.getMessage(), 2, false, communityactivity.activitystatus);
        }

        return false;
    }

    //############################################################
    //REMOVE LIKE RINGTONES
    //############################################################

    private final Handler handler_removeringtoneslike = new Handler(Looper.getMainLooper()) {
        // Main-thread end of removing a ringtone like; stamps ringtonesrefresh on success and
        // rebinds the row.
        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                int position = bundle.getInt("position");

                if (action == 1) {
                    new ClsError().add_error(communityactivity, "CommunityAdapter", "handler_removeringtoneslike", "Handler received error from runnable", 2, true, communityactivity.activitystatus);
                } else if (action == 0) {
                    communityactivity.ringtonesrefresh.set_lastlikerefresh(System.currentTimeMillis());
                }

                notifyItemChanged(position);

            } catch (Exception e) {
                new ClsError().add_error(communityactivity, "CommunityAdapter", "handler_removeringtoneslike", e.getMessage(), 2, true, communityactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Worker for removing a ringtone like, two attempts with a pause.
     */
    private Runnable runnable_removeringtoneslike(int position, String ringtonesid) {
        return () -> {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            boolean result;

            try {

                running_insertremovepostlike = true;

                result = run_removeringtoneslike(position, ringtonesid);
                if (result == true) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(communityactivity.getResources().getInteger(R.integer.serverurl_sleep));
                    result = run_removeringtoneslike(position, ringtonesid);
                    if (result == true) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                msg.setData(bundle);
                handler_removeringtoneslike.sendMessage(msg);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                msg.setData(bundle);
                handler_removeringtoneslike.sendMessage(msg);
                new ClsError().add_error(communityactivity, "CommunityAdapter", "runnable_removeringtoneslike", e.getMessage(), 2, false, communityactivity.activitystatus);
            }

            running_insertremovepostlike = false;
        };
    }

    /**
     * Calls remove_likeringtones.php. On "Ok" it clears likeuser, lowers the count with a floor of
     * 0, and writes the count and flag 0 to the ringtone cache files.
     */
    private boolean run_removeringtoneslike(int position, String ringtonesid) {

        try {

            if (ringtonesid != null && ringtonesid.isEmpty() == false) {

                String link = communityactivity.getResources().getString(R.string.serverurl_phplike) + "remove_likeringtones.php";
                String urlParameter = "control=" + Uri.encode(new ClsServerControl(communityactivity).get_control()) + "&user=" + Uri.encode(communityactivity.signin.get_id()) + "&ringtones=" + Uri.encode(ringtonesid);
                URL url = new URL(link);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(communityactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setReadTimeout(communityactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(urlParameter);
                outputStreamWriter.flush();
                outputStreamWriter.close();

                final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String buffer;
                StringBuilder line = new StringBuilder();

                while((buffer = bufferedReader.readLine()) != null) {
                    line.append(buffer);
                }

                bufferedReader.close();
                urlConnection.disconnect();

                if (line.toString().equals("Ok")) {
                    list_post.get(get_reallistposition(position)).likeuser = 0;
                    list_post.get(get_reallistposition(position)).likes--;

                    if (list_post.get(get_reallistposition(position)).likes < 0) list_post.get(get_reallistposition(position)).likes = 0;

                    update_cachefollowingpost();
                    update_cacheringtoneslikes(ringtonesid, list_post.get(get_reallistposition(position)).likes);
                    update_cacheringtoneslike(ringtonesid, 0);

                    return true;
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "run_removeringtoneslike", e.getMessage(), 2, false, communityactivity.activitystatus);
        }

        return false;
    }

    //############################################################
    //INSERT LIKE HOMESCREEN
    //############################################################

    private final Handler handler_inserthomescreenlike = new Handler(Looper.getMainLooper()) {
        // Main-thread end of a home screen like; stamps homescreenrefresh's like time on success
        // and rebinds the row in each case.
        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                int position = bundle.getInt("position");

                if (action == 1) {
                    new ClsError().add_error(communityactivity, "CommunityAdapter", "handler_inserthomescreenlike", "Handler received error from runnable", 2, true, communityactivity.activitystatus);
                } else if (action == 0) {
                    communityactivity.homescreenrefresh.set_lastlikerefresh(System.currentTimeMillis());
                }

                notifyItemChanged(position);

            } catch (Exception e) {
                new ClsError().add_error(communityactivity, "CommunityAdapter", "handler_inserthomescreenlike", e.getMessage(), 2, true, communityactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Worker for a home screen like, with the usual two attempts and one result message.
     */
    private Runnable runnable_inserthomescreenlike(int position, String homescreenid, ClsPost clspost) {
        return () -> {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            boolean result;

            try {

                running_insertremovepostlike = true;

                result = run_inserthomescreenlike(position, homescreenid, clspost);
                if (result == true) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(communityactivity.getResources().getInteger(R.integer.serverurl_sleep));
                    result = run_inserthomescreenlike(position, homescreenid, clspost);
                    if (result == true) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                msg.setData(bundle);
                handler_inserthomescreenlike.sendMessage(msg);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                msg.setData(bundle);
                handler_inserthomescreenlike.sendMessage(msg);
                new ClsError().add_error(communityactivity, "CommunityAdapter", "runnable_inserthomescreenlike", e.getMessage(), 2, false, communityactivity.activitystatus);
            }

            running_insertremovepostlike = false;
        };
    }

    /**
     * Likes the home screen through insert_likehomescreen.php, sending the post's owner as
     * homescreenuser. On "Ok" it updates the post entry, rewrites the following-post file, and
     * writes the new count to HOMESCREENLIKES_ and flag 1 to HOMESCREENLIKE_ for the signed-in
     * user.
     */
    private boolean run_inserthomescreenlike(int position, String homescreenid, ClsPost clspost) {

        try {

            if (homescreenid != null && homescreenid.isEmpty() == false && clspost != null) {

                ClsUser clsuser = userutility.get_signinuser(communityactivity.signin);

                String link = communityactivity.getResources().getString(R.string.serverurl_phplike) + "insert_likehomescreen.php";
                String urlParameter = "control=" + Uri.encode(new ClsServerControl(communityactivity).get_control()) + "&user=" + Uri.encode(communityactivity.signin.get_id()) + "&homescreen=" + Uri.encode(homescreenid) + "&userdisplayname=" + Uri.encode(userutility.get_publicname(clsuser)) + "&userphoto=" + Uri.encode(userutility.get_publicphoto(clsuser)) + "&homescreenuser=" + Uri.encode(clspost.user);
                URL url = new URL(link);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(communityactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setReadTimeout(communityactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(urlParameter);
                outputStreamWriter.flush();
                outputStreamWriter.close();

                final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String buffer;
                StringBuilder line = new StringBuilder();

                while((buffer = bufferedReader.readLine()) != null) {
                    line.append(buffer);
                }

                bufferedReader.close();
                urlConnection.disconnect();

                if (line.toString().equals("Ok")) {
                    list_post.get(get_reallistposition(position)).likeuser = 1;
                    list_post.get(get_reallistposition(position)).likes++;

                    update_cachefollowingpost();
                    update_cachehomescreenlikes(homescreenid, list_post.get(get_reallistposition(position)).likes);
                    update_cachehomescreenlike(homescreenid, 1);

                    return true;
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "run_inserthomescreenlike", e.getMessage(), 2, false, communityactivity.activitystatus);
        }

        return false;
    }

    //############################################################
    //REMOVE LIKE HOMESCREEN
    //############################################################

    private final Handler handler_removehomescreenlike = new Handler(Looper.getMainLooper()) {
        // Main-thread end of removing a home screen like; stamps homescreenrefresh on success and
        // rebinds the row.
        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                int position = bundle.getInt("position");

                if (action == 1) {
                    new ClsError().add_error(communityactivity, "CommunityAdapter", "handler_removehomescreenlike", "Handler received error from runnable", 2, true, communityactivity.activitystatus);
                } else if (action == 0) {
                    communityactivity.homescreenrefresh.set_lastlikerefresh(System.currentTimeMillis());
                }

                notifyItemChanged(position);

            } catch (Exception e) {
                new ClsError().add_error(communityactivity, "CommunityAdapter", "handler_removehomescreenlike", e.getMessage(), 2, true, communityactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Worker for removing a home screen like, two attempts with a pause.
     */
    private Runnable runnable_removehomescreenlike(int position, String homescreenid) {
        return () -> {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            boolean result;

            try {

                running_insertremovepostlike = true;

                result = run_removehomescreenlike(position, homescreenid);
                if (result == true) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(communityactivity.getResources().getInteger(R.integer.serverurl_sleep));
                    result = run_removehomescreenlike(position, homescreenid);
                    if (result == true) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                msg.setData(bundle);
                handler_removehomescreenlike.sendMessage(msg);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                msg.setData(bundle);
                handler_removehomescreenlike.sendMessage(msg);
                new ClsError().add_error(communityactivity, "CommunityAdapter", "runnable_removehomescreenlike", e.getMessage(), 2, false, communityactivity.activitystatus);
            }

            running_insertremovepostlike = false;
        };
    }

    /**
     * Calls remove_likehomescreen.php. On "Ok" it clears likeuser, lowers the count with a floor
     * of 0, and writes the count and flag 0 to the home screen cache files.
     */
    private boolean run_removehomescreenlike(int position, String homescreenid) {

        try {

            if (homescreenid != null && homescreenid.isEmpty() == false) {

                String link = communityactivity.getResources().getString(R.string.serverurl_phplike) + "remove_likehomescreen.php";
                String urlParameter = "control=" + Uri.encode(new ClsServerControl(communityactivity).get_control()) + "&user=" + Uri.encode(communityactivity.signin.get_id()) + "&homescreen=" + Uri.encode(homescreenid);
                URL url = new URL(link);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(communityactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setReadTimeout(communityactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(urlParameter);
                outputStreamWriter.flush();
                outputStreamWriter.close();

                final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String buffer;
                StringBuilder line = new StringBuilder();

                while((buffer = bufferedReader.readLine()) != null) {
                    line.append(buffer);
                }

                bufferedReader.close();
                urlConnection.disconnect();

                if (line.toString().equals("Ok")) {
                    list_post.get(get_reallistposition(position)).likeuser = 0;
                    list_post.get(get_reallistposition(position)).likes--;

                    if (list_post.get(get_reallistposition(position)).likes < 0) list_post.get(get_reallistposition(position)).likes = 0;

                    update_cachefollowingpost();
                    update_cachehomescreenlikes(homescreenid, list_post.get(get_reallistposition(position)).likes);
                    update_cachehomescreenlike(homescreenid, 0);

                    return true;
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "run_removehomescreenlike", e.getMessage(), 2, false, communityactivity.activitystatus);
        }

        return false;
    }

    //############################################################
    //CACHE VARIABLES
    //############################################################

    private void update_cachefollowingpost() {

        // Serializes both lists, row i of each into one JSON object with the post's fields and its
        // author's names and photos, and replaces CACHEFILEPATH_FOLLOWINGPOST with the resulting
        // array. Called from page loads and like results on worker threads.
        try {

            // The activity's flag is checked and then set, so a call made while another write is
            // in progress returns without writing.
            if (communityactivity.running_updatecachefollowingpost == false) {
                communityactivity.running_updatecachefollowingpost = true;

                if (list_post != null && list_user != null) {
                    JSONArray jsonarray = new JSONArray();

                    // list_user is read with the same i, so it must be at least as long as
                    // list_post.
                    for (int i = 0; i < list_post.size(); i++) {
                        JSONObject jsonobject = new JSONObject();
                        jsonobject.put("id", list_post.get(i).id);
                        jsonobject.put("user", list_post.get(i).user);
                        jsonobject.put("datetime", list_post.get(i).datetime);
                        jsonobject.put("editdatetime", list_post.get(i).editdatetime);
                        jsonobject.put("type", list_post.get(i).type);
                        jsonobject.put("text", list_post.get(i).text);
                        jsonobject.put("extra", list_post.get(i).extra);
                        jsonobject.put("tags", list_post.get(i).tags);
                        jsonobject.put("likes", list_post.get(i).likes);
                        jsonobject.put("comments", list_post.get(i).comments);
                        jsonobject.put("likeuser", list_post.get(i).likeuser);
                        jsonobject.put("shared", list_post.get(i).shared);
                        jsonobject.put("displayname", list_user.get(i).get_displayname());
                        jsonobject.put("familyname", list_user.get(i).get_familyname());
                        jsonobject.put("givenname", list_user.get(i).get_givenname());
                        jsonobject.put("photo", list_user.get(i).get_photo());
                        jsonobject.put("creativename", list_user.get(i).get_creativename());
                        jsonobject.put("creativephoto", list_user.get(i).get_creativephoto());
                        jsonobject.put("creativenickname", list_user.get(i).get_creativenickname());
                        jsonarray.put(jsonobject);
                    }

                    // Makes sure the post cache folder exists before the file is created.
                    File createdir = new File(communityactivity.CACHEFOLDERPATH_POST); if (createdir.exists() == false) {createdir.mkdirs();}

                    File file = new File(communityactivity.CACHEFILEPATH_FOLLOWINGPOST);
                    // The old file is deleted first, then created fresh and written with the
                    // array's single-line text.
                    if (file.exists()) file.delete();

                    if (file.createNewFile()) {
                        FileOutputStream fileoutputstream = new FileOutputStream(file);
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileoutputstream);
                        outputStreamWriter.append(jsonarray.toString());
                        outputStreamWriter.close();
                        fileoutputstream.flush();
                        fileoutputstream.close();
                    }
                }

                // Released after the write, so later calls can write again.
                communityactivity.running_updatecachefollowingpost = false;
            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "update_cachefollowingpost", e.getMessage(), 1, false, communityactivity.activitystatus);
        }

    }

    /**
     * Writes one post as a one-element JSON array to POST_<signed-in id>_<post id>, the format
     * inizialize_cachepost reads back.
     */
    private void update_cachepost(ClsPost clspost) {

        try {

            // Skipped unless id, user, datetime and editdatetime are non-empty and text, extra and
            // tags are not null, so a post with an empty editdatetime is not cached here.
            if (clspost != null && clspost.id != null && clspost.id.isEmpty() == false && clspost.user != null && clspost.user.isEmpty() == false && clspost.datetime != null && clspost.datetime.isEmpty() == false && clspost.editdatetime != null && clspost.editdatetime.isEmpty() == false && clspost.text != null && clspost.extra != null && clspost.tags != null) {
                String path = communityactivity.CACHEFOLDERPATH_POST + "POST_" + communityactivity.signin.get_id() + "_" + clspost.id;
                File file = new File(path);

                JSONArray jsonarray = new JSONArray();
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("id", clspost.id);
                jsonobject.put("user", clspost.user);
                jsonobject.put("datetime", clspost.datetime);
                jsonobject.put("editdatetime", clspost.editdatetime);
                jsonobject.put("type", clspost.type);
                jsonobject.put("text", clspost.text);
                jsonobject.put("extra", clspost.extra);
                jsonobject.put("tags", clspost.tags);
                jsonobject.put("likes", clspost.likes);
                jsonobject.put("comments", clspost.comments);
                jsonobject.put("likeuser", clspost.likeuser);
                jsonobject.put("shared", clspost.shared);
                jsonarray.put(jsonobject);

                // Replaces any earlier copy of this post's cache.
                if (file.exists()) file.delete();

                if (file.createNewFile()) {
                    FileOutputStream fileoutputstream = new FileOutputStream(file);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileoutputstream);
                    outputStreamWriter.append(jsonarray.toString());
                    outputStreamWriter.close();
                    fileoutputstream.flush();
                    fileoutputstream.close();
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "update_cachepost", e.getMessage(), 1, false, communityactivity.activitystatus);
        }

    }

    /**
     * Stores a wallpaper's like count as plain decimal text in WALLPAPERLIKES_<id>, creating the
     * folder first; inizialize_cachewallpaper reads it back while it is newer than
     * refresh_inizializepost.
     */
    private void update_cachewallpaperlikes(String wallpaperid, int likes) {

        try {

            String path = communityactivity.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKES_" + wallpaperid;

            File createdir = new File(communityactivity.CACHEFOLDERPATH_WALLPAPER); if (createdir.exists() == false) {createdir.mkdirs();}

            File file = new File(path);
            if (file.exists()) file.delete();

            if (file.createNewFile()) {
                FileOutputStream fileoutputstream = new FileOutputStream(file);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileoutputstream);
                outputStreamWriter.append(String.valueOf(likes));
                outputStreamWriter.close();
                fileoutputstream.flush();
                fileoutputstream.close();
            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "update_cachewallpaperlikes", e.getMessage(), 1, false, communityactivity.activitystatus);
        }

    }

    /**
     * Stores the signed-in user's flag, 1 for liked and 0 for not, in WALLPAPERLIKE_<signed-in
     * id>_<id>, replacing any earlier file.
     */
    private void update_cachewallpaperlike(String wallpaperid, int userlike) {

        try {

            String path = communityactivity.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKE_" + communityactivity.signin.get_id() + "_" + wallpaperid;

            File createdir = new File(communityactivity.CACHEFOLDERPATH_WALLPAPER); if (createdir.exists() == false) {createdir.mkdirs();}

            File file = new File(path);
            if (file.exists()) file.delete();

            if (file.createNewFile()) {
                FileOutputStream fileoutputstream = new FileOutputStream(file);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileoutputstream);
                outputStreamWriter.append(String.valueOf(userlike));
                outputStreamWriter.close();
                fileoutputstream.flush();
                fileoutputstream.close();
            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "update_cachewallpaperlike", e.getMessage(), 1, false, communityactivity.activitystatus);
        }

    }

    /**
     * Stores a ringtone's like count as decimal text in RINGTONESLIKES_<id>, the file
     * inizialize_cacheringtones reads.
     */
    private void update_cacheringtoneslikes(String ringtonesid, int likes) {

        try {

            String path = communityactivity.CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKES_" + ringtonesid;

            File createdir = new File(communityactivity.CACHEFOLDERPATH_RINGTONES); if (createdir.exists() == false) {createdir.mkdirs();}

            File file = new File(path);
            if (file.exists()) file.delete();

            if (file.createNewFile()) {
                FileOutputStream fileoutputstream = new FileOutputStream(file);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileoutputstream);
                outputStreamWriter.append(String.valueOf(likes));
                outputStreamWriter.close();
                fileoutputstream.flush();
                fileoutputstream.close();
            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "update_cacheringtoneslikes", e.getMessage(), 1, false, communityactivity.activitystatus);
        }

    }

    /**
     * Stores the signed-in user's ringtone like flag, 1 or 0, in RINGTONESLIKE_<signed-in
     * id>_<id>.
     */
    private void update_cacheringtoneslike(String ringtonesid, int userlike) {

        try {

            String path = communityactivity.CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKE_" + communityactivity.signin.get_id() + "_" + ringtonesid;

            File createdir = new File(communityactivity.CACHEFOLDERPATH_RINGTONES); if (createdir.exists() == false) {createdir.mkdirs();}

            File file = new File(path);
            if (file.exists()) file.delete();

            if (file.createNewFile()) {
                FileOutputStream fileoutputstream = new FileOutputStream(file);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileoutputstream);
                outputStreamWriter.append(String.valueOf(userlike));
                outputStreamWriter.close();
                fileoutputstream.flush();
                fileoutputstream.close();
            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "update_cacheringtoneslike", e.getMessage(), 1, false, communityactivity.activitystatus);
        }

    }

    /**
     * Stores a home screen's like count as decimal text in HOMESCREENLIKES_<id>, the file
     * inizialize_cachehomescreen reads.
     */
    private void update_cachehomescreenlikes(String homescreenid, int likes) {

        try {

            String path = communityactivity.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKES_" + homescreenid;

            File createdir = new File(communityactivity.CACHEFOLDERPATH_HOMESCREEN); if (createdir.exists() == false) {createdir.mkdirs();}

            File file = new File(path);
            if (file.exists()) file.delete();

            if (file.createNewFile()) {
                FileOutputStream fileoutputstream = new FileOutputStream(file);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileoutputstream);
                outputStreamWriter.append(String.valueOf(likes));
                outputStreamWriter.close();
                fileoutputstream.flush();
                fileoutputstream.close();
            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "update_cachehomescreenlikes", e.getMessage(), 1, false, communityactivity.activitystatus);
        }

    }

    /**
     * Stores the signed-in user's home screen like flag, 1 or 0, in HOMESCREENLIKE_<signed-in
     * id>_<id>.
     */
    private void update_cachehomescreenlike(String homescreenid, int userlike) {

        try {

            String path = communityactivity.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKE_" + communityactivity.signin.get_id() + "_" + homescreenid;

            File createdir = new File(communityactivity.CACHEFOLDERPATH_HOMESCREEN); if (createdir.exists() == false) {createdir.mkdirs();}

            File file = new File(path);
            if (file.exists()) file.delete();

            if (file.createNewFile()) {
                FileOutputStream fileoutputstream = new FileOutputStream(file);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileoutputstream);
                outputStreamWriter.append(String.valueOf(userlike));
                outputStreamWriter.close();
                fileoutputstream.flush();
                fileoutputstream.close();
            }

        } catch (Exception e) {
            new ClsError().add_error(communityactivity, "CommunityAdapter", "update_cachehomescreenlike", e.getMessage(), 1, false, communityactivity.activitystatus);
        }

    }

}

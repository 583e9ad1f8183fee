/*
 * Shows one tag's community posts in a RecyclerView, inserting an ad row at every fifth position
 * for users without the silver tier and requesting the next page when the last row binds. The post
 * and author lists are shared with the owning TagTab1 and paired by index, and each bind first
 * overlays cached JSON and counter files newer than the refresh timestamp. Like taps change the
 * row at once; a worker thread then posts to the server, updates lists and cache files, and a
 * main-looper Handler rebinds the row. Paging takes the same worker-then-handler route, and
 * destroy() drops pending handler messages and releases the ads.
 */
package com.garmera.creative.tag;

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
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.OkHttp3Downloader;
import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.cls.ClsCacheLinkPreview;
import com.garmera.creative.cls.ClsColorizeChars;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsHomescreenRefresh;
import com.garmera.creative.cls.ClsLinkPreview;
import com.garmera.creative.cls.ClsPost;
import com.garmera.creative.cls.ClsPostRefresh;
import com.garmera.creative.cls.premium.ClsPremium;
import com.garmera.creative.cls.ClsRingtonesRefresh;
import com.garmera.creative.cls.ClsRoundThousands;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsSha256;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.cls.user.ClsUserRefresh;
import com.garmera.creative.cls.ClsWallpaperRefresh;
import com.garmera.creative.community.CommunityAddPost;
import com.garmera.creative.community.CommunityPost;
import com.garmera.creative.homescreen.HomescreenCard;
import com.garmera.creative.ringtones.RingtonesCard;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Two view types share one adapter position space: community rows held by ViewHolder and ad rows
 * held by ViewHolderAd. Every method that reads list_post or list_user converts the adapter
 * position with get_reallistposition first, including the like workers, which capture the position
 * at tap time and convert it again when the server answers.
 */
public class TagTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Serves as the Context for inflation, resources, intents and Picasso, and its activitystatus
     * is passed along with every error report made through ClsError.
     */
    private final TagActivity tagactivity;
    /**
     * Owning tab: it supplies the tag sent to the server, every cache folder and file path, the
     * running_inizializepost and running_updatecachepost flags, and reinizialize_post(), which the
     * paging handler calls after a duplicate page.
     */
    private final TagTab1 tagtab1;
    /**
     * Shared with the tab and changed in place by paging, cache overlays and like results.
     * Binding, caching and paging all read this list and list_user at the same index, so every
     * append or replacement has to keep the two lists aligned entry for entry.
     */
    private final List<ClsPost> list_post;
    private final List<ClsUser> list_user;
    /**
     * Millisecond timestamp compared with File.lastModified: cache files older than it are ignored
     * by every inizialize_cache method. It is also forwarded to CommunityPost in the click bundle.
     */
    private final long refresh;

    private ClsSettings settings;
    private ClsPremium premium;
    private ClsSignIn signin;
    private ClsRoundThousands roundthousands;
    /**
     * get_sha256 digest of the current day of month written as decimal text, e.g. the digest of
     * "7" on the seventh, sent as the control field of every POST request. It is computed once in
     * the constructor, so an adapter that stays alive into the next day keeps sending the previous
     * day's value.
     */
    private String CONTROL;
    /**
     * In-memory list of link previews matched by URL; binding reads it, and the RichPreview
     * callback adds or updates entries and saves the list.
     */
    private ClsCacheLinkPreview cachelinkpreview;
    private Picasso picasso;
    private ClsPostRefresh postrefresh;
    private ClsUserRefresh userrefresh;
    private ClsWallpaperRefresh wallpaperrefresh;
    private ClsRingtonesRefresh ringtonesrefresh;
    private ClsHomescreenRefresh homescreenrefresh;
    /**
     * Set by the paging worker for the whole request, including its retry pause; while set,
     * binding neither starts another page nor hides the spinner on the last row.
     */
    private boolean running_loadmorepost;
    /**
     * Time of the last page that came back short; it starts at 0, so the first request always
     * passes the refresh-interval test in the bind check.
     */
    private long lastresult_loadmorepost;
    /**
     * Raised by the paging handler unless a page succeeded. The next bind of the last row clears
     * it instead of requesting, so after a failure one trigger is skipped and the following one
     * tries again.
     */
    private boolean failed_loadmorepost;
    /**
     * Raised when the server returns a post id already present. While it is set, binding stops
     * starting page requests, and the paging handler asks the tab to reload its posts.
     */
    private boolean duplicated_loadmorepost;
    /**
     * Allows one like or unlike request at a time across all rows; a tap while it is set only
     * shows a toast and changes nothing.
     */
    private boolean running_insertremovepostlike;

    /**
     * View type for post rows; also the fallback that getItemViewType returns when an exception
     * occurs.
     */
    private static final int VIEWTYPECOMMUNITY = 0;
    private static final int VIEWTYPEAD = 1;
    /**
     * Every position divisible by this value, apart from 0, is an ad row for users without the
     * silver tier: positions 5, 10, 15 and so on. getItemCount and get_reallistposition derive
     * their arithmetic from the same value.
     */
    private static final int SHOWPOSITIONAD = 5;

    /**
     * Stores the shared lists and context first; the helpers are created inside a try, so if one
     * constructor throws, the fields after it stay null and later calls on them fail inside each
     * method's own catch.
     */
    TagTab1Adapter(List<ClsPost> list_post, List<ClsUser> list_user, long refresh, TagActivity tagactivity, TagTab1 tagtab1) {
        this.list_post = list_post;
        this.list_user = list_user;
        this.refresh = refresh;
        this.tagactivity = tagactivity;
        this.tagtab1 = tagtab1;

        try {
            this.settings = new ClsSettings(this.tagactivity);
            this.premium = new ClsPremium(this.tagactivity);
            this.signin = new ClsSignIn(this.tagactivity);
            this.roundthousands = new ClsRoundThousands();
            ClsSha256 sha256 = new ClsSha256();
            // The day comes from Calendar in the device's default time zone, so the digest changes
            // at local midnight.
            this.CONTROL = sha256.get_sha256(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
            this.cachelinkpreview = new ClsCacheLinkPreview(this.tagactivity);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // A single Picasso instance backed by a new OkHttp client, used for every avatar,
            // thumbnail, link preview and quote image in this adapter.
            this.picasso = new Picasso.Builder(this.tagactivity).downloader(new OkHttp3Downloader(builder.build())).build();
            this.postrefresh = new ClsPostRefresh(this.tagactivity);
            this.userrefresh = new ClsUserRefresh(this.tagactivity);
            this.wallpaperrefresh = new ClsWallpaperRefresh(this.tagactivity);
            this.ringtonesrefresh = new ClsRingtonesRefresh(this.tagactivity);
            this.homescreenrefresh = new ClsHomescreenRefresh(this.tagactivity);
            // The paging and like flags start cleared, so the first bind of the last row can
            // request a page and the first tap can send a like.
            this.running_loadmorepost = false;
            this.lastresult_loadmorepost = 0;
            this.failed_loadmorepost = false;
            this.duplicated_loadmorepost = false;
            this.running_insertremovepostlike = false;
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "TagTab1Adapter", e.getMessage(), 0, true, this.tagactivity.activitystatus);
        }
    }

    /**
     * Meant to be called by the owner when the screen goes away. Removing every callback and
     * message from the nine handlers keeps queued results from rebinding rows or touching the
     * lists afterwards; worker threads already running are not stopped and can still send new
     * messages after this call.
     */
    public void destroy() {
        try {
            this.handler_loadmorepost.removeCallbacksAndMessages(null);

            this.handler_insertpostlike.removeCallbacksAndMessages(null);
            this.handler_removepostlike.removeCallbacksAndMessages(null);

            this.handler_insertwallpaperlike.removeCallbacksAndMessages(null);
            this.handler_removewallpaperlike.removeCallbacksAndMessages(null);

            this.handler_insertringtoneslike.removeCallbacksAndMessages(null);
            this.handler_removeringtoneslike.removeCallbacksAndMessages(null);

            this.handler_inserthomescreenlike.removeCallbacksAndMessages(null);
            this.handler_removehomescreenlike.removeCallbacksAndMessages(null);

            // These fields hold only the ads created by the most recent ad holder, because each
            // new ad holder overwrites them, so only those ads are destroyed here.
            if (this.nativeadfacebook != null) {
                this.nativeadfacebook.destroy();
            }

            if (this.adviewgoogle != null) {
                this.adviewgoogle.destroy();
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "destroy", e.getMessage(), 0, true, this.tagactivity.activitystatus);
        }
    }

    /**
     * Ads are shown only to users without the silver tier, at positions 5, 10, 15 and so on;
     * position 0 is excluded explicitly because 0 % 5 is also 0. If premium throws, the row falls
     * back to a community row.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            if (!this.premium.get_silver() && position > 0 && (position % TagTab1Adapter.SHOWPOSITIONAD) == 0) {
                return TagTab1Adapter.VIEWTYPEAD;
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "getItemViewType", e.getMessage(), 0, true, this.tagactivity.activitystatus);
        }

        return TagTab1Adapter.VIEWTYPECOMMUNITY;
    }

    /**
     * Removes the ad rows above a position: each block of five positions holds one ad, so position
     * p maps to p - p/5. Examples: 4 gives 4, 6 gives 5, 9 gives 8, 11 gives 9. Given an ad
     * position such as 10 it returns 8, the post just before the ad, so callers pass only
     * community positions. Silver users and positions below 5 are returned unchanged.
     */
    public int get_reallistposition(int position) {
        try {
            if (!this.premium.get_silver() && position >= TagTab1Adapter.SHOWPOSITIONAD) {
                return position - (position / TagTab1Adapter.SHOWPOSITIONAD);
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "get_reallistposition", e.getMessage(), 0, true, this.tagactivity.activitystatus);
        }

        return position;
    }

    /**
     * Chooses the layout by view type; for post rows a community layout setting of 1 selects the
     * compact variant and any other value the full one. If inflation throws, the error is reported
     * and null is returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
        RecyclerView.ViewHolder viewholder = null;

        try {
            if (viewtype == TagTab1Adapter.VIEWTYPEAD) {
                View view = LayoutInflater.from(this.tagactivity).inflate(R.layout.recycler_ad, parent, false);
                // Constructing an ad holder starts loading its ad straight away; nothing
                // ad-related happens later during binding.
                viewholder = new ViewHolderAd(view);
            }
            else {
                View view;
                if (this.settings.get_communitylayout() == 1) {
                    view = LayoutInflater.from(this.tagactivity).inflate(R.layout.recycler_community_post_compact, parent, false);
                }
                else {
                    view = LayoutInflater.from(this.tagactivity).inflate(R.layout.recycler_community_post, parent, false);
                }

                viewholder = new ViewHolder(view);
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "onCreateViewHolder", e.getMessage(), 0, true, this.tagactivity.activitystatus);
        }

        return viewholder;
    }

    /**
     * Binds a row in three stages: decide whether to request the next page, then for community
     * rows overlay cached values onto the post and author, then fill the views and attach click
     * and touch handlers. Those handlers capture this adapter position together with the post and
     * user objects read here.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {
            // The empty branch means paging should not start. Paging starts only when all of these
            // hold: this is the last row; the list size is a whole number of pages (with a page
            // limit of 20, 40 posts qualify and 37 do not); no page or initial load is running;
            // and either the refresh interval has passed since the last short page, or a post,
            // user, follower, wallpaper, ringtones or homescreen refresh time is at least that
            // moment.
            if (!(position == (this.getItemCount() - 1) && (this.list_post.size() % this.tagactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) == 0 && !this.running_loadmorepost &&  !this.tagtab1.running_inizializepost && ((System.currentTimeMillis() - this.lastresult_loadmorepost) >= this.tagactivity.getResources().getInteger(R.integer.serverurl_refresh) || this.postrefresh.get_lasteditrefresh() >= this.lastresult_loadmorepost || this.userrefresh.get_lasteditrefresh() >= this.lastresult_loadmorepost || this.userrefresh.get_lastfollowerrefresh() >= this.lastresult_loadmorepost || this.wallpaperrefresh.get_lasteditrefresh() >= this.lastresult_loadmorepost || this.ringtonesrefresh.get_lasteditrefresh() >= this.lastresult_loadmorepost|| this.homescreenrefresh.get_lasteditrefresh() >= this.lastresult_loadmorepost))) {
            }
            else if (!this.failed_loadmorepost && !this.duplicated_loadmorepost) {
                // The request runs on a plain thread; its result comes back through
                // handler_loadmorepost on the main looper.
                Thread t = new Thread(runnable_loadmorepost);
                t.start();
            }
            else {
                // Only the failure flag is reset here, letting the next bind of the last row try
                // again; duplicated_loadmorepost is cleared only at the start of
                // runnable_loadmorepost.
                this.failed_loadmorepost = false;
            }

            // Ad rows need nothing more here, since their content is loaded once when the holder
            // is created.
            if (this.getItemViewType(position) == TagTab1Adapter.VIEWTYPECOMMUNITY) {
                ViewHolder viewholdercommunity = (ViewHolder) holder;

                // The spinner shows only on the last row and only while a page or the tab's
                // initial load is running; every other row hides it explicitly because a recycled
                // holder may still have it visible.
                if (position == this.getItemCount() - 1) {
                    if (this.running_loadmorepost || this.tagtab1.running_inizializepost) {
                        viewholdercommunity.circularprogressbar.setVisibility(View.VISIBLE);
                    }
                    else {
                        viewholdercommunity.circularprogressbar.setVisibility(View.GONE);
                    }
                }
                else {
                    viewholdercommunity.circularprogressbar.setVisibility(View.GONE);
                }

                // A recycled holder still carries the previous post's images, texts and visible
                // preview blocks, so both preview areas are hidden and blanked before this post
                // turns on only the parts it needs.
                this.reset_previewlayout(viewholdercommunity);
                this.reset_sharelayout(viewholdercommunity);

                // Both lists are read at the same mapped index; for example, with ads shown,
                // position 7 reads index 6 from each.
                ClsPost post = this.list_post.get(this.get_reallistposition(position));
                ClsUser user = this.list_user.get(this.get_reallistposition(position));

                // Wallpaper, ringtones and homescreen posts take their text and counters from that
                // item's own cache files; every other post is refreshed from its POST_ cache file
                // instead.
                boolean extradone = false;

                if (post.extra != null && !post.extra.isEmpty()) {
                    // Extras are '<;>'-separated segments whose first segment names the item. For
                    // example "wallpaper?id=42<;>wallpaper?thumb=..." gives extra[0]
                    // "wallpaper?id=42", and lastIndexOf plus 13, the prefix length, leaves "42".
                    if (post.extra.startsWith("wallpaper?id=")) {
                        extradone = true;
                        String[] extra = post.extra.split("<;>");
                        String idwallpaper = extra[0].substring(extra[0].lastIndexOf("wallpaper?id=") + 13);
                        // The cached values are written into this same post object, so they are
                        // already visible to the view code further down in this bind.
                        this.inizialize_cachewallpaper(position, idwallpaper, post);
                    }

                    if (post.extra.startsWith("ringtones?id=")) {
                        extradone = true;
                        String[] extra = post.extra.split("<;>");
                        // "ringtones?id=" is also 13 characters long, hence the same offset as the
                        // wallpaper prefix.
                        String idringtones = extra[0].substring(extra[0].lastIndexOf("ringtones?id=") + 13);
                        this.inizialize_cacheringtones(position, idringtones, post);
                    }

                    if (post.extra.startsWith("homescreen?id=")) {
                        extradone = true;
                        String[] extra = post.extra.split("<;>");
                        // "homescreen?id=" is 14 characters long, so the id starts one character
                        // later than for the other two prefixes.
                        String idhomescreen = extra[0].substring(extra[0].lastIndexOf("homescreen?id=") + 14);
                        this.inizialize_cachehomescreen(position, idhomescreen, post);
                    }
                }

                if (!extradone) {
                    // inizialize_cachepost stores a new object in the list, while the local post
                    // keeps referring to the object read above, so cached post values appear from
                    // the next bind of this row onward.
                    this.inizialize_cachepost(position, post.id);
                }

                // The same applies to the author: a cached user replaces the list entry, but this
                // bind keeps drawing the user read above.
                this.inizialize_cacheuser(position, post.user);

                boolean done = false;

                // creativephoto is used unless it is the literal text "null", "photo" or empty.
                // The text "null" shows the default icon at once without trying the account photo,
                // whereas "photo", an empty string or a null reference fall through to the photo
                // field; e.g. creativephoto "photo" with a non-empty photo loads that photo.
                if (user.get_creativephoto() != null) {
                    if (!user.get_creativephoto().equals("null")) {
                        if (!user.get_creativephoto().equals("photo") && !user.get_creativephoto().isEmpty()) {
                            done = true;
                            this.picasso.load(user.get_creativephoto()).centerCrop().noFade().fit().placeholder(R.drawable.ic_img_login).into(viewholdercommunity.imageviewuser);
                        }
                    }
                    else {
                        done = true;
                        viewholdercommunity.imageviewuser.setImageResource(R.drawable.ic_img_login);
                    }
                }

                // Fallback to the account photo, with the default icon when it is a null
                // reference, the text "null" or empty.
                if (!done) {
                    if (user.get_photo() != null) {
                        if (!user.get_photo().equals("null")) {
                            if (!user.get_photo().isEmpty()) {
                                this.picasso.load(user.get_photo()).centerCrop().noFade().fit().placeholder(R.drawable.ic_img_login).into(viewholdercommunity.imageviewuser);
                            }
                            else {
                                viewholdercommunity.imageviewuser.setImageResource(R.drawable.ic_img_login);
                            }
                        }
                        else {
                            viewholdercommunity.imageviewuser.setImageResource(R.drawable.ic_img_login);
                        }
                    }
                    else {
                        viewholdercommunity.imageviewuser.setImageResource(R.drawable.ic_img_login);
                    }
                }

                // The shown name falls back in order: creativename, displayname, familyname,
                // givenname. The first non-null, non-empty value wins, and if none qualifies the
                // name text is cleared.
                String displayname = null;

                if (user.get_creativename() != null && !user.get_creativename().isEmpty()) {
                    displayname = user.get_creativename();
                }

                if (displayname == null && user.get_displayname() != null && !user.get_displayname().isEmpty()) {
                    displayname = user.get_displayname();
                }

                if (displayname == null && user.get_familyname() != null && !user.get_familyname().isEmpty()) {
                    displayname = user.get_familyname();
                }

                if (displayname == null && user.get_givenname() != null && !user.get_givenname().isEmpty()) {
                    displayname = user.get_givenname();
                }

                if (displayname == null) {
                    viewholdercommunity.textviewuser.setText("");
                }
                else {
                    viewholdercommunity.textviewuser.setText(displayname);
                }

                // The nickname is shown with an @ prefix, e.g. "abc" becomes "@abc"; a missing or
                // empty nickname clears the text.
                if (user.get_creativenickname() != null && !user.get_creativenickname().isEmpty()) {
                    viewholdercommunity.textviewnickname.setText("@" + user.get_creativenickname());
                }
                else {
                    viewholdercommunity.textviewnickname.setText("");
                }

                if (post.text != null && !post.text.isEmpty()) {
                    viewholdercommunity.textview.setText(post.text);
                }
                else {
                    viewholdercommunity.textview.setText("");
                }

                // datetime holds whole seconds since the epoch as text; multiplying by 1000 gives
                // the milliseconds Date expects, e.g. "90" becomes 90000. A value that is not a
                // number throws here and the outer catch ends the rest of this bind.
                if (post.datetime != null && !post.datetime.isEmpty()) {
                    Date date = new Date((Long.parseLong(post.datetime)) * 1000);
                    DateFormat dateformat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                    // Formatted as a medium-length date in the device locale, without a time of
                    // day.
                    viewholdercommunity.textviewdatetime.setText(dateformat.format(date));
                }
                else {
                    viewholdercommunity.textviewdatetime.setText("");
                }

                // This second pass over the extra chooses which preview block to show; the
                // branches are exclusive, so one post shows one kind of preview.
                if (post.extra != null && !post.extra.isEmpty()) {
                    // Image posts: the second segment holds the thumbnail after the 12-character
                    // "image?thumb=" prefix.
                    if (post.extra.startsWith("image?url=")) {
                        String[] extra = post.extra.split("<;>");
                        String thumb = extra[1].substring(extra[1].lastIndexOf("image?thumb=") + 12);
                        this.picasso.load(thumb).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholdercommunity.imageviewpost);
                        viewholdercommunity.imageviewpost.setVisibility(View.VISIBLE);
                        viewholdercommunity.cardviewimage.setVisibility(View.VISIBLE);

                        // A link card is added below the image only when the extra has exactly
                        // four segments and the fourth starts with link?url=; in that case the
                        // card hides its preview image because the post already shows one.
                        if (extra.length == 4 && extra[3].startsWith("link?url=")) {
                            String urlcharacter = extra[3].substring(extra[3].lastIndexOf("link?url=") + 9);
                            this.inizialize_cachelinkpreview(viewholdercommunity, position, urlcharacter, false);
                        }
                    }
                    else if (post.extra.startsWith("link?url=")) {
                        String[] extra = post.extra.split("<;>");
                        String urlcharacter = extra[0].substring(extra[0].lastIndexOf("link?url=") + 9);
                        // A link-only post shows the fetched preview image inside its link card,
                        // so the image argument is true.
                        this.inizialize_cachelinkpreview(viewholdercommunity, position, urlcharacter, true);
                    }
                    else if (post.extra.startsWith("post?id=")) {
                        String[] extra = post.extra.split("<;>");
                        String idpostquote = extra[0].substring(extra[0].lastIndexOf("post?id=") + 8);

                        // An id beginning with "D" is drawn as a placeholder carrying the
                        // post_notfound text and gets no new click handlers. An empty id makes
                        // substring(0, 1) throw, which ends the bind through the outer catch.
                        if (idpostquote.substring(0, 1).equals("D")) {
                            viewholdercommunity.layoutpostquote.setVisibility(View.VISIBLE);
                            viewholdercommunity.textviewuserquote.setText("");
                            viewholdercommunity.imageviewuserquote.setImageResource(R.drawable.ic_img_login);
                            viewholdercommunity.textviewnicknamequote.setText("");
                            viewholdercommunity.textviewquote.setText(this.tagactivity.getResources().getString(R.string.post_notfound));
                        }
                        else {
                            // Segments 1, 3, 4, 5 and 6 hold the quoted author id, text, extra,
                            // name and photo; their prefixes are 10, 10, 11, 10 and 11 characters
                            // long, and segment 2 is not read here.
                            String iduserquote = extra[1].substring(extra[1].lastIndexOf("post?user=") + 10);

                            String textpostquote = extra[3].substring(extra[3].lastIndexOf("post?text=") + 10);
                            String extrapostquote = extra[4].substring(extra[4].lastIndexOf("post?extra=") + 11);

                            String creativenameuserquote = extra[5].substring(extra[5].lastIndexOf("user?name=") + 10);
                            String creativephotouserquote = extra[6].substring(extra[6].lastIndexOf("user?photo=") + 11);

                            // The nickname segment is optional: a shorter extra throws on
                            // extra[7], the exception is swallowed and the empty default is kept.
                            String creativenicknameuserquote = "";

                            try {
                                creativenicknameuserquote = extra[7].substring(extra[7].lastIndexOf("user?nickname=") + 14);
                            }
                            catch (Exception e) {
                            }

                            // Fills the quote card, including the quote's own image or link
                            // preview, from the values parsed above.
                            this.inizialize_sharepostlayout(viewholdercommunity, position, creativenameuserquote, creativephotouserquote, creativenicknameuserquote, textpostquote, extrapostquote);

                            // Reassigned on each bind of a quote row, so the lambda opens the
                            // author of this row's quoted post.
                            viewholdercommunity.imageviewuserquote.setOnClickListener(v -> {
                                try {
                                    Intent intent = new Intent(this.tagactivity, AuthorActivity.class);
                                    intent.putExtra("id", iduserquote);
                                    this.tagactivity.startActivity(intent);
                                }
                                catch (Exception e) {
                                    new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "onClick", e.getMessage(), 2, true, this.tagactivity.activitystatus);
                                }
                            });

                            // The quoted extra uses '<;;>' between its segments, one level deeper
                            // than the outer '<;>'. Wallpaper, ringtones and homescreen quotes
                            // open their own cards by id; any other quote opens CommunityPost with
                            // only the quoted post id.
                            viewholdercommunity.layoutpostquote.setOnClickListener(v -> {
                                try {
                                    Intent intent = null;
                                    boolean extraclick = false;

                                    if (extrapostquote.startsWith("wallpaper?id=")) {
                                        extraclick = true;
                                        // For example "wallpaper?id=9<;;>wallpaper?thumb=..."
                                        // yields "9" from the first segment.
                                        String[] extra1 = extrapostquote.split("<;;>");
                                        String idwallpaper = extra1[0].substring(extra1[0].lastIndexOf("wallpaper?id=") + 13);

                                        intent = new Intent(this.tagactivity, WallpaperCard.class);
                                        intent.putExtra("id", idwallpaper);
                                    }

                                    if (extrapostquote.startsWith("ringtones?id=")) {
                                        extraclick = true;
                                        String[] extra1 = extrapostquote.split("<;;>");
                                        String idringtones = extra1[0].substring(extra1[0].lastIndexOf("ringtones?id=") + 13);

                                        intent = new Intent(this.tagactivity, RingtonesCard.class);
                                        intent.putExtra("id", idringtones);
                                    }

                                    if (extrapostquote.startsWith("homescreen?id=")) {
                                        extraclick = true;
                                        String[] extra1 = extrapostquote.split("<;;>");
                                        String idhomescreen = extra1[0].substring(extra1[0].lastIndexOf("homescreen?id=") + 14);

                                        intent = new Intent(this.tagactivity, HomescreenCard.class);
                                        intent.putExtra("id", idhomescreen);
                                    }

                                    // Any quote without one of the three item extras opens the
                                    // quoted post itself, passing only its id.
                                    if (!extraclick) {
                                        intent = new Intent(this.tagactivity, CommunityPost.class);
                                        intent.putExtra("id", idpostquote);
                                    }

                                    this.tagactivity.startActivity(intent);
                                }
                                catch (Exception e) {
                                    new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "onClick", e.getMessage(), 2, true, this.tagactivity.activitystatus);
                                }
                            });

                            // A tap on the quote text is forwarded to the quote card, so both open
                            // the same target.
                            viewholdercommunity.textviewquote.setOnClickListener(v -> {
                                try {
                                    viewholdercommunity.layoutpostquote.performClick();
                                }
                                catch (Exception e) {
                                    new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "onClick", e.getMessage(), 2, true, this.tagactivity.activitystatus);
                                }
                            });
                        }
                    }
                    else if (post.extra.startsWith("wallpaper?id=")) {
                        String[] extra = post.extra.split("<;>");
                        String thumb = extra[1].substring(extra[1].lastIndexOf("wallpaper?thumb=") + 16);
                        this.picasso.load(thumb).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholdercommunity.imageviewpost);
                        viewholdercommunity.imageviewpost.setVisibility(View.VISIBLE);
                        viewholdercommunity.cardviewimage.setVisibility(View.VISIBLE);
                    }
                    else if (post.extra.startsWith("ringtones?id=")) {
                        viewholdercommunity.imageviewurlpost.setImageResource(R.drawable.preview_ringtones);

                        String[] extra = post.extra.split("<;>");
                        String title = extra[1].substring(extra[1].lastIndexOf("ringtones?title=") + 16);
                        String author = extra[2].substring(extra[2].lastIndexOf("ringtones?author=") + 17);

                        viewholdercommunity.textviewurlpost.setText(title);
                        viewholdercommunity.textviewsummaryurlpost.setText(author);
                        viewholdercommunity.layouturlpost.setVisibility(View.VISIBLE);
                    }
                    else if (post.extra.startsWith("homescreen?id=")) {
                        String[] extra = post.extra.split("<;>");
                        String thumb = extra[1].substring(extra[1].lastIndexOf("homescreen?url=") + 15);
                        this.picasso.load(thumb).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholdercommunity.imageviewpost);
                        viewholdercommunity.imageviewpost.setVisibility(View.VISIBLE);
                        viewholdercommunity.cardviewimage.setVisibility(View.VISIBLE);
                    }
                }

                // Negative like counts are clamped to 0 on the post object before they are
                // displayed or used by the tap handler below.
                if (post.likes < 0) {
                    post.likes = 0;
                }

                // All three counters are formatted by get_roundthousands, the same call the like
                // tap uses for its immediate update.
                viewholdercommunity.buttonlikes.setText(this.roundthousands.get_roundthousands(this.tagactivity, post.likes));
                viewholdercommunity.buttonshared.setText(this.roundthousands.get_roundthousands(this.tagactivity, post.shared));
                viewholdercommunity.buttoncomments.setText(this.roundthousands.get_roundthousands(this.tagactivity, post.comments));

                // The like button is checked only when the post has at least one like and the
                // user's like flag is positive; e.g. likeuser 1 with likes 0 shows unchecked.
                if (post.likes > 0 && post.likeuser > 0) {
                    viewholdercommunity.buttonlikes.setChecked(true);
                }
                else {
                    viewholdercommunity.buttonlikes.setChecked(false);
                }

                // Tapping the avatar opens the author's page by user id.
                viewholdercommunity.imageviewuser.setOnClickListener(v -> {
                    try {
                        Intent intent = new Intent(this.tagactivity, AuthorActivity.class);
                        intent.putExtra("id", post.user);
                        this.tagactivity.startActivity(intent);
                    }
                    catch (Exception e) {
                        new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "onClick", e.getMessage(), 2, true, this.tagactivity.activitystatus);
                    }
                });

                // Tapping the post body opens the wallpaper, ringtones or homescreen card for
                // those extras; otherwise it opens CommunityPost with every post field and the
                // author's fields copied into a bundle.
                viewholdercommunity.linearpost.setOnClickListener(v -> {
                    try {
                        Intent intent = null;
                        boolean withextra = false;

                        if (post.extra != null && !post.extra.isEmpty()) {
                            // These are independent ifs, but the three prefixes are distinct, so
                            // at most one of them matches and sets the intent.
                            if (post.extra.startsWith("wallpaper?id=")) {
                                withextra = true;
                                String[] extra = post.extra.split("<;>");
                                String idwallpaper = extra[0].substring(extra[0].lastIndexOf("wallpaper?id=") + 13);

                                intent = new Intent(this.tagactivity, WallpaperCard.class);
                                intent.putExtra("id", idwallpaper);
                            }

                            if (post.extra.startsWith("ringtones?id=")) {
                                withextra = true;
                                String[] extra = post.extra.split("<;>");
                                String idringtones = extra[0].substring(extra[0].lastIndexOf("ringtones?id=") + 13);

                                intent = new Intent(this.tagactivity, RingtonesCard.class);
                                intent.putExtra("id", idringtones);
                            }

                            if (post.extra.startsWith("homescreen?id=")) {
                                withextra = true;
                                String[] extra = post.extra.split("<;>");
                                String idwallpaper = extra[0].substring(extra[0].lastIndexOf("homescreen?id=") + 14);

                                intent = new Intent(this.tagactivity, HomescreenCard.class);
                                intent.putExtra("id", idwallpaper);
                            }

                            // Any non-empty extra is recorded here, including image, link and
                            // quote extras that still open CommunityPost.
                            this.postrefresh.set_lastextraclick(post.extra);
                        }

                        if (!withextra) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", post.id);
                            bundle.putString("user", post.user);
                            bundle.putString("datetime", post.datetime);
                            bundle.putString("editdatetime", post.editdatetime);
                            bundle.putInt("type", post.type);
                            bundle.putString("text", post.text);
                            bundle.putString("extra", post.extra);
                            bundle.putString("tags", post.tags);
                            bundle.putInt("likes", post.likes);
                            bundle.putInt("comments", post.comments);
                            bundle.putInt("likeuser", post.likeuser);
                            bundle.putInt("shared", post.shared);
                            bundle.putString("displayname", user.get_displayname());
                            bundle.putString("familyname", user.get_familyname());
                            bundle.putString("givenname", user.get_givenname());
                            bundle.putString("photo", user.get_photo());
                            bundle.putString("creativename", user.get_creativename());
                            bundle.putString("creativephoto", user.get_creativephoto());
                            bundle.putString("creativenickname", user.get_creativenickname());
                            // The adapter's refresh timestamp travels with the post to
                            // CommunityPost.
                            bundle.putLong("refresh", this.refresh);

                            intent = new Intent(this.tagactivity, CommunityPost.class);
                            intent.putExtras(bundle);
                        }

                        // Position and id are recorded before the activity starts, whichever
                        // target is opened; intent is never null here because either an item card
                        // or CommunityPost has been chosen.
                        this.postrefresh.set_lastpositionclick(position);
                        this.postrefresh.set_lastidclick(post.id);
                        this.tagactivity.startActivity(intent);
                    }
                    catch (Exception e) {
                        new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "onClick", e.getMessage(), 2, true, this.tagactivity.activitystatus);
                    }
                });

                // A tap on the post text is forwarded to the post body's click handler.
                viewholdercommunity.textview.setOnClickListener(v -> {
                    try {
                        viewholdercommunity.linearpost.performClick();
                    }
                    catch (Exception e) {
                        new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "onClick", e.getMessage(), 2, true, this.tagactivity.activitystatus);
                    }
                });

                // A tap on the date is forwarded the same way, so text, date and body all open one
                // target.
                viewholdercommunity.textviewdatetime.setOnClickListener(v -> {
                    try {
                        viewholdercommunity.linearpost.performClick();
                    }
                    catch (Exception e) {
                        new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "onClick", e.getMessage(), 2, true, this.tagactivity.activitystatus);
                    }
                });

                // The link card opens the link in an external viewer for link posts and for image
                // posts with a link, or opens the ringtones card; for any other extra the tap does
                // nothing.
                viewholdercommunity.layouturlpost.setOnClickListener(v -> {
                    try {
                        if (post.extra != null && !post.extra.isEmpty()) {
                            if (post.extra.startsWith("image?url=")) {
                                String[] extra = post.extra.split("<;>");

                                // Same four-segment check as during binding, so only an image post
                                // that showed a link card opens a link here.
                                if (extra.length == 4 && extra[3].startsWith("link?url=")) {
                                    String urlcharacter = extra[3].substring(extra[3].lastIndexOf("link?url=") + 9);

                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlcharacter));
                                    this.tagactivity.startActivity(intent);
                                }
                            }
                            else if (post.extra.startsWith("link?url=")) {
                                String[] extra = post.extra.split("<;>");
                                String urlcharacter = extra[0].substring(extra[0].lastIndexOf("link?url=") + 9);

                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlcharacter));
                                this.tagactivity.startActivity(intent);
                            }
                            else if (post.extra.startsWith("ringtones?id=")) {
                                String[] extra = post.extra.split("<;>");
                                String idringtones = extra[0].substring(extra[0].lastIndexOf("ringtones?id=") + 13);

                                Intent intent = new Intent(this.tagactivity, RingtonesCard.class);
                                intent.putExtra("id", idringtones);

                                // Same bookkeeping as a tap on the post body, since the ringtones
                                // card can also be opened from the link card.
                                this.postrefresh.set_lastextraclick(post.extra);
                                this.postrefresh.set_lastpositionclick(position);
                                this.postrefresh.set_lastidclick(post.id);
                                this.tagactivity.startActivity(intent);
                            }
                        }
                    }
                    catch (Exception e) {
                        new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "onClick", e.getMessage(), 2, true, this.tagactivity.activitystatus);
                    }
                });

                // A touch listener is used, and it returns true below, so every event is consumed
                // and MaterialButton never toggles its checked state by itself; this code sets the
                // state instead. Only ACTION_UP acts, and other events are swallowed.
                viewholdercommunity.buttonlikes.setOnTouchListener((v, event) -> {
                    try {
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_UP:
                                // Only one like request may run across the whole list; the flag is
                                // raised before the thread starts, so a second quick tap on any
                                // row sees it.
                                if (!this.running_insertremovepostlike) {
                                    // Unlike path: the button is unchecked and the count shown
                                    // minus one, floored at 0, without changing the post. The
                                    // worker updates the post only after the server answers Ok and
                                    // the handler then rebinds, so a failed request restores the
                                    // old count and checked state.
                                    if (post.likeuser > 0) {
                                        viewholdercommunity.buttonlikes.setChecked(false);
                                        int likes = post.likes - 1;
                                        if (likes < 0) {
                                            likes = 0;
                                        }
                                        // Only the displayed text changes here; post.likes is left
                                        // as it was until the worker succeeds.
                                        viewholdercommunity.buttonlikes.setText(this.roundthousands.get_roundthousands(this.tagactivity, likes));

                                        boolean runnableright = false;

                                        Thread t = null;

                                        // For wallpaper, ringtones and homescreen posts the id
                                        // comes from the first extra segment, and the unlike is
                                        // sent for that item instead of for the post.
                                        if (post.extra != null && !post.extra.isEmpty()) {
                                            if (post.extra.startsWith("wallpaper?id=")) {
                                                runnableright = true;
                                                String[] extra = post.extra.split("<;>");
                                                String idwallpaper = extra[0].substring(extra[0].lastIndexOf("wallpaper?id=") + 13);
                                                // The adapter position is passed along so the worker
                                                // can find the post again and its handler can rebind
                                                // this row.
                                                t = new Thread(this.runnable_removewallpaperlike(position, idwallpaper));
                                            }

                                            if (post.extra.startsWith("ringtones?id=")) {
                                                runnableright = true;
                                                String[] extra = post.extra.split("<;>");
                                                String idringtones = extra[0].substring(extra[0].lastIndexOf("ringtones?id=") + 13);
                                                t = new Thread(this.runnable_removeringtoneslike(position, idringtones));
                                            }

                                            if (post.extra.startsWith("homescreen?id=")) {
                                                runnableright = true;
                                                String[] extra = post.extra.split("<;>");
                                                String idhomescreen = extra[0].substring(extra[0].lastIndexOf("homescreen?id=") + 14);
                                                t = new Thread(this.runnable_removehomescreenlike(position, idhomescreen));
                                            }
                                        }

                                        // Plain posts, and posts whose extra is of any other kind,
                                        // unlike the post itself.
                                        if (!runnableright) {
                                            t = new Thread(this.runnable_removepostlike(position, post));
                                        }

                                        this.running_insertremovepostlike = true;
                                        t.start();
                                    }
                                    else {
                                        // Like path mirrors the unlike path with the count shown
                                        // plus one; there is no upper clamp.
                                        viewholdercommunity.buttonlikes.setChecked(true);
                                        int likes = post.likes + 1;
                                        viewholdercommunity.buttonlikes.setText(this.roundthousands.get_roundthousands(this.tagactivity, likes));

                                        boolean runnableright = false;

                                        Thread t = null;

                                        if (post.extra != null && !post.extra.isEmpty()) {
                                            if (post.extra.startsWith("wallpaper?id=")) {
                                                runnableright = true;
                                                String[] extra = post.extra.split("<;>");
                                                String idwallpaper = extra[0].substring(extra[0].lastIndexOf("wallpaper?id=") + 13);
                                                // Insert workers also receive the post, because the
                                                // like request names the item's author from
                                                // post.user.
                                                t = new Thread(this.runnable_insertwallpaperlike(position, idwallpaper, post));
                                            }

                                            if (post.extra.startsWith("ringtones?id=")) {
                                                runnableright = true;
                                                String[] extra = post.extra.split("<;>");
                                                String idringtones = extra[0].substring(extra[0].lastIndexOf("ringtones?id=") + 13);
                                                t = new Thread(this.runnable_insertringtoneslike(position, idringtones, post));
                                            }

                                            if (post.extra.startsWith("homescreen?id=")) {
                                                runnableright = true;
                                                String[] extra = post.extra.split("<;>");
                                                String idhomescreen = extra[0].substring(extra[0].lastIndexOf("homescreen?id=") + 14);
                                                t = new Thread(this.runnable_inserthomescreenlike(position, idhomescreen, post));
                                            }
                                        }

                                        if (!runnableright) {
                                            // Plain posts and other extras like the post itself,
                                            // using the post id.
                                            t = new Thread(this.runnable_insertpostlike(position, post));
                                        }

                                        this.running_insertremovepostlike = true;
                                        t.start();
                                    }
                                }
                                else {
                                    // Shown when a tap arrives while another like or unlike
                                    // request is still running; the row is left unchanged.
                                    Toast.makeText(this.tagactivity, this.tagactivity.getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    }
                    catch (Exception e) {
                        new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "onTouch", e.getMessage(), 2, true, this.tagactivity.activitystatus);
                    }

                    // Consuming the event is what keeps the button's own checked toggle from
                    // running.
                    return true;
                });

                // The comments button only opens the post, like a tap on its body; it is unchecked
                // by hand because its events are consumed here.
                viewholdercommunity.buttoncomments.setOnTouchListener((v, event) -> {
                    try {
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_UP:
                                viewholdercommunity.buttoncomments.setChecked(false);
                                viewholdercommunity.linearpost.performClick();
                                break;
                        }
                    }
                    catch (Exception e) {
                        new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "onTouch", e.getMessage(), 2, true, this.tagactivity.activitystatus);
                    }

                    return true;
                });

                // The share button opens CommunityAddPost with the ADDPOST_SHARE resource integer
                // as its action, plus the full post and author; the share counter is not changed
                // here.
                viewholdercommunity.buttonshared.setOnTouchListener((v, event) -> {
                    try {
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_UP:
                                // Unchecked by hand for the same reason as the comments button.
                                viewholdercommunity.buttonshared.setChecked(false);

                                Bundle bundle = new Bundle();
                                bundle.putInt("action", this.tagactivity.getResources().getInteger(R.integer.ADDPOST_SHARE));
                                bundle.putString("id", post.id);
                                bundle.putString("user", post.user);
                                bundle.putString("datetime", post.datetime);
                                bundle.putString("editdatetime", post.editdatetime);
                                bundle.putInt("type", post.type);
                                bundle.putString("text", post.text);
                                bundle.putString("extra", post.extra);
                                bundle.putString("tags", post.tags);
                                bundle.putInt("likes", post.likes);
                                bundle.putInt("comments", post.comments);
                                bundle.putInt("likeuser", post.likeuser);
                                bundle.putInt("shared", post.shared);
                                bundle.putString("displayname", user.get_displayname());
                                bundle.putString("familyname", user.get_familyname());
                                bundle.putString("givenname", user.get_givenname());
                                bundle.putString("photo", user.get_photo());
                                bundle.putString("creativename", user.get_creativename());
                                bundle.putString("creativephoto", user.get_creativephoto());
                                bundle.putString("creativenickname", user.get_creativenickname());

                                Intent intent = new Intent(this.tagactivity, CommunityAddPost.class);
                                intent.putExtras(bundle);
                                this.tagactivity.startActivity(intent);
                                break;
                        }
                    }
                    catch (Exception e) {
                        new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "onTouch", e.getMessage(), 2, true, this.tagactivity.activitystatus);
                    }

                    return true;
                });

            }
        }
        catch (Exception e) {
            // An exception anywhere in binding, such as a malformed extra, is reported, and the
            // row keeps whatever had been set before it.
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "onBindViewHolder", e.getMessage(), 0, true, this.tagactivity.activitystatus);
        }

    }

    /**
     * The last row is always a post rather than an ad, because the division rounds down before a
     * trailing ad would be counted; for example 9 posts give 10 rows and 10 posts give 12.
     */
    @Override
    public int getItemCount() {

        try {
            // Ads are inserted only from six posts up (size - 1 >= 5); with five or fewer posts,
            // and for silver users, the row count is the post count.
            if (!this.premium.get_silver() && (this.list_post.size() - 1) >= TagTab1Adapter.SHOWPOSITIONAD) {
                // Row count is posts plus the interleaved ad slots. For example, 11 posts give 11
                // + 9/4 = 13 rows: posts at positions 0-4, 6-9 and 11-12, and ads at 5 and 10.
                // Position 12 maps back to index 12 - 2 = 10, the last post.
                return this.list_post.size() + ((this.list_post.size() - 2) / (TagTab1Adapter.SHOWPOSITIONAD - 1));
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "getItemCount", e.getMessage(), 0, true, this.tagactivity.activitystatus);
        }

        return this.list_post.size();
    }

    /**
     * Runs on the main looper after each paging attempt. It assumes failure first, then clears the
     * flag only for a successful page on a non-empty list; a short page stamps
     * lastresult_loadmorepost, so the bind check waits for the refresh interval or a newer refresh
     * marker before asking again.
     */
    private final Handler handler_loadmorepost = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {
                int passaction;
                Bundle bundle = msg.getData();
                // Action 0 is a successful page; action 1 is a failure or a duplicate.
                passaction = bundle.getInt("action");
                int postsizebefore = 0;

                TagTab1Adapter.this.failed_loadmorepost = true;

                switch (passaction) {
                    case 0:
                        // The success branch requires a non-empty list; otherwise
                        // failed_loadmorepost stays raised even for action 0.
                        if (TagTab1Adapter.this.list_post != null && TagTab1Adapter.this.list_post.size() > 0) {
                            postsizebefore = bundle.getInt("postsizebefore");
                            // Example with a page limit of 20: 40 posts before and 52 after means
                            // 12 new ones, fewer than a page, so the time is recorded; 60 after is
                            // a full page and records nothing. Zero new posts also records the
                            // time, which matters because the size then stays a whole number of
                            // pages.
                            if ((TagTab1Adapter.this.list_post.size() - postsizebefore) < TagTab1Adapter.this.tagactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                TagTab1Adapter.this.lastresult_loadmorepost = System.currentTimeMillis();
                            }

                            TagTab1Adapter.this.failed_loadmorepost = false;
                        }
                        break;
                    // On a duplicate, the tab reloads its posts through reinizialize_post(); any
                    // other failure is only reported.
                    case 1:
                        if (TagTab1Adapter.this.duplicated_loadmorepost) {
                            TagTab1Adapter.this.tagtab1.reinizialize_post();
                        }
                        else {
                            new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "handler_loadmorepost", "Handler received error from runnable", 1, true, TagTab1Adapter.this.tagactivity.activitystatus);
                        }
                        break;
                }

                // A full refresh runs on every outcome, which rebinds the appended rows and the
                // last row's spinner.
                TagTab1Adapter.this.notifyDataSetChanged();
            }
            catch (Exception e) {
                new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "handler_loadmorepost", e.getMessage(), 1, true, TagTab1Adapter.this.tagactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Worker body for one paging request: one attempt, then, unless a duplicate was seen, a pause
     * of serverurl_sleep milliseconds and one retry. A duplicate skips the retry. The outcome goes
     * to handler_loadmorepost as action 0 with the size before loading, or as action 1.
     */
    private final Runnable runnable_loadmorepost = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {
                // Set on the worker and cleared only after the message is sent, so the bind check
                // and the spinner see it for the whole request, retry pause included.
                TagTab1Adapter.this.running_loadmorepost = true;

                // Each run starts with no duplicate recorded; loadmore_postjsonarray raises the
                // flag if it meets a known id.
                TagTab1Adapter.this.duplicated_loadmorepost = false;

                int postsizebefore;

                if (TagTab1Adapter.this.list_post != null) {
                    // The size is taken before loading so the handler can count how many posts
                    // this request added; append_loadmorepost finishes before the message is sent,
                    // so the new size is already in place.
                    postsizebefore = TagTab1Adapter.this.list_post.size();
                    if (TagTab1Adapter.this.run_loadmorepost()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("postsizebefore", postsizebefore);
                    }
                    else if (!TagTab1Adapter.this.duplicated_loadmorepost) {
                        // The pause happens on the worker thread, so the main thread keeps
                        // running.
                        Thread.sleep(TagTab1Adapter.this.tagactivity.getResources().getInteger(R.integer.serverurl_sleep));

                        if (TagTab1Adapter.this.run_loadmorepost()) {
                            bundle.putInt("action", 0);
                            bundle.putInt("postsizebefore", postsizebefore);
                        }
                        else {
                            bundle.putInt("action", 1);
                        }
                    }
                    else {
                        bundle.putInt("action", 1);
                    }

                    // No message is sent when list_post is null, so the handler does not run for
                    // that case.
                    msg.setData(bundle);
                    TagTab1Adapter.this.handler_loadmorepost.sendMessage(msg);
                }
            }
            catch (Exception e) {
                // Any exception, including an interrupted sleep, still sends action 1 so the
                // handler runs its failure branch.
                bundle.putInt("action", 1);
                msg.setData(bundle);
                TagTab1Adapter.this.handler_loadmorepost.sendMessage(msg);
                new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "runnable_loadmorepost", e.getMessage(), 1, false, TagTab1Adapter.this.tagactivity.activitystatus);
            }

            // Cleared on every path, success or failure, once the message is on its way.
            TagTab1Adapter.this.running_loadmorepost = false;
        }
    };

    /**
     * Requests the next page from get_tagpost.php as a form-encoded POST: lastlimit is the number
     * of posts already held, used as the offset, and limit is the page size, e.g.
     * lastlimit=40&limit=20 after two pages. Returns false without a request when the list is null
     * or empty, and otherwise returns what parsing reports.
     */
    private boolean run_loadmorepost() {
        try {
            if (this.list_post != null && this.list_post.size() > 0) {
                String urldata = this.tagactivity.getResources().getString(R.string.serverurl_phppost) + "get_tagpost.php";
                // Only the user id and tag are URL-encoded; CONTROL and the two numbers are
                // appended as they are.
                String data =
                        "control=" + CONTROL +
                        "&user=" + Uri.encode(this.signin.get_id()) +
                        "&tag=" + Uri.encode(this.tagtab1.tag) +
                        "&lastlimit=" + this.list_post.size() +
                        "&limit=" + this.tagactivity.getResources().getInteger(R.integer.serverurl_scrolllimit);

                URL url = new URL(urldata);
                HttpURLConnection uc = (HttpURLConnection) url.openConnection();
                // The same resource timeout applies both to connecting and to each read.
                uc.setConnectTimeout(this.tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                uc.setReadTimeout(this.tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                uc.setDoInput(true);
                uc.setDoOutput(true);
                uc.setRequestMethod("POST");

                OutputStreamWriter wr = new OutputStreamWriter(uc.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();

                StringBuilder sb = new StringBuilder();
                BufferedReader reader = null;

                // Reader and connection are closed in finally, so a read error still releases the
                // connection before the outer catch reports it.
                try {
                    reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                    String line;

                    while ((line = reader.readLine()) != null) {
                        // readLine drops line breaks, so a JSON body spread over several lines is
                        // joined into one string, which the JSON parser still accepts.
                        sb.append(line);
                    }
                }
                finally {
                    if (reader != null) {
                        reader.close();
                    }
                    uc.disconnect();
                }

                // Parsing also appends the new posts on the main thread before it returns.
                boolean ret = loadmore_postjsonarray(sb.toString());

                // The tag cache is rewritten only after a page was accepted, so it reflects the
                // lists including the new posts.
                if (ret) {
                    this.update_cachetagpost();
                }

                return ret;
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "run_loadmorepost", e.getMessage(), 1, false, this.tagactivity.activitystatus);
        }

        return false;
    }

    /**
     * Turns a JSON array of post objects, each carrying the post fields and its author's fields,
     * into paired ClsPost and ClsUser lists, stopping at the first id already known. Returns true
     * when the whole array was accepted, an empty result string counting as accepted with nothing
     * added, and false on a duplicate, on any JSON error or when either list is null.
     */
    private boolean loadmore_postjsonarray(String result) {

        try {
            if (this.list_post != null && this.list_user != null) {
                if (result != null && !result.isEmpty()) {
                    // The body must be a JSON array; an object or plain error text throws here and
                    // the method returns false.
                    JSONArray jsonarray = new JSONArray(result);
                    List<ClsPost> list_newpost = new ArrayList<>();
                    List<ClsUser> list_newuser = new ArrayList<>();

                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobj = jsonarray.getJSONObject(i);
                        ClsPost post = new ClsPost();
                        // The author record comes from the same JSON object, and its id is the
                        // post's user field.
                        ClsUser user = new ClsUser(this.tagactivity, null);

                        // Every listed key is required: a missing one throws JSONException and the
                        // whole page is dropped, including posts already parsed earlier in this
                        // loop.
                        post.id = jsonobj.getString("id");
                        post.user = jsonobj.getString("user");
                        post.datetime = jsonobj.getString("datetime");
                        post.editdatetime = jsonobj.getString("editdatetime");
                        // type, likes, comments, likeuser and shared must be numeric; getInt also
                        // accepts a string that parses as a number.
                        post.type = jsonobj.getInt("type");
                        post.text = jsonobj.getString("text");
                        post.extra = jsonobj.getString("extra");
                        post.tags = jsonobj.getString("tags");
                        post.likes = jsonobj.getInt("likes");
                        post.comments = jsonobj.getInt("comments");
                        post.likeuser = jsonobj.getInt("likeuser");
                        post.shared = jsonobj.getInt("shared");

                        user.set_id(jsonobj.getString("user"));
                        user.set_displayname(jsonobj.getString("displayname"));
                        user.set_familyname(jsonobj.getString("familyname"));
                        user.set_givenname(jsonobj.getString("givenname"));
                        user.set_photo(jsonobj.getString("photo"));
                        user.set_creativename(jsonobj.getString("creativename"));
                        user.set_creativephoto(jsonobj.getString("creativephoto"));
                        user.set_creativenickname(jsonobj.getString("creativenickname"));

                        // Each incoming id is compared against every post already held, including
                        // ones collected earlier from this same response.
                        for (int j = 0; j < this.list_post.size(); j++) {
                            // Ids are compared with equals on the held entry, so every post in
                            // list_post needs a non-null id.
                            if (this.list_post.get(j).id.equals(post.id)) {
                                this.duplicated_loadmorepost = true;
                            }
                        }
                        for (int j = 0; j < list_newpost.size(); j++) {
                            if (list_newpost.get(j).id.equals(post.id)) {
                                this.duplicated_loadmorepost = true;
                            }
                        }

                        // On a duplicate the posts read before it are still appended, then failure
                        // is reported. Example: incoming ids A, B, C with B already held appends
                        // only A and returns false.
                        if (this.duplicated_loadmorepost) {
                            this.append_loadmorepost(list_newpost, list_newuser);
                            return false;
                        }

                        // Both lists grow together on the UI thread, which keeps the index pairing
                        // that the bind code and update_cachetagpost rely on.
                        list_newpost.add(post);
                        list_newuser.add(user);
                    }

                    // All objects were new: they are appended in one main-thread step.
                    this.append_loadmorepost(list_newpost, list_newuser);
                }

                return true;
            }

        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "loadmore_postjsonarray", e.getMessage(), 1, false, this.tagactivity.activitystatus);
        }

        return false;
    }

    /**
     * Adds the batch on the main looper and blocks the calling worker until that has run, so the
     * lists change only on the UI thread and the caller sees the new size right after. It must be
     * called from a worker thread: on the main thread the await would wait for a runnable queued
     * behind it. An empty batch returns at once without touching the lists.
     */
    private void append_loadmorepost(List<ClsPost> list_newpost, List<ClsUser> list_newuser) throws InterruptedException {
        if (list_newpost.isEmpty()) {
            return;
        }

        CountDownLatch latch = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                this.list_post.addAll(list_newpost);
                this.list_user.addAll(list_newuser);
                this.notifyDataSetChanged();
            }
            finally {
                // countDown sits in finally so the worker is released even if addAll or the notify
                // throws.
                latch.countDown();
            }
        });
        // An interrupt raises InterruptedException into the caller's catch, which reports it and
        // returns false.
        latch.await();
    }

    /**
     * Main-looper receiver for post like results: on success it stores the current time through
     * set_lastlikerefresh, on failure it reports; in both cases the tapped row is rebound from the
     * list.
     */
    private final Handler handler_insertpostlike = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {
                int passaction, passposition;
                Bundle bundle = msg.getData();
                passaction = bundle.getInt("action");
                passposition = bundle.getInt("position");

                switch (passaction) {
                    case 0:
                        // Only the timestamp is stored here; the post itself was already updated
                        // by the worker.
                        TagTab1Adapter.this.postrefresh.set_lastlikerefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "handler_insertpostlike", "Handler received error from runnable", 2, true, TagTab1Adapter.this.tagactivity.activitystatus);
                        break;
                }

                // Rebinding replaces the count shown at tap time with the list value: incremented
                // after Ok, unchanged after a failure.
                TagTab1Adapter.this.notifyItemChanged(passposition);
            }
            catch (Exception e) {
                new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "handler_insertpostlike", e.getMessage(), 2, true, TagTab1Adapter.this.tagactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Wraps run_insertpostlike with one retry after serverurl_sleep milliseconds and reports
     * action 0 or 1, plus the tap position, to handler_insertpostlike.
     */
    private Runnable runnable_insertpostlike(int position, ClsPost post) {
        return new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                Message msg = Message.obtain();

                try {
                    // The busy flag is raised by the tap handler before start and kept raised here.
                    TagTab1Adapter.this.running_insertremovepostlike = true;

                    // False covers a reply other than Ok, an empty post id and any exception
                    // caught inside the request alike.
                    if (TagTab1Adapter.this.run_insertpostlike(position, post)) {
                        bundle.putInt("action", 0);
                    }
                    else {
                        // The sleep happens on the worker, so the like lock stays held during the
                        // pause and further taps keep getting the toast.
                        Thread.sleep(TagTab1Adapter.this.tagactivity.getResources().getInteger(R.integer.serverurl_sleep));
                        if (TagTab1Adapter.this.run_insertpostlike(position, post)) {
                            bundle.putInt("action", 0);
                        }
                        else {
                            bundle.putInt("action", 1);
                        }
                    }

                    // The adapter position, not the list index, is sent, because notifyItemChanged
                    // works on adapter positions.
                    bundle.putInt("position", position);
                    msg.setData(bundle);
                    TagTab1Adapter.this.handler_insertpostlike.sendMessage(msg);
                }
                catch (Exception e) {
                    bundle.putInt("action", 1);
                    bundle.putInt("position", position);
                    msg.setData(bundle);
                    TagTab1Adapter.this.handler_insertpostlike.sendMessage(msg);
                    new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "runnable_insertpostlike", e.getMessage(), 2, false, TagTab1Adapter.this.tagactivity.activitystatus);
                }

                // Cleared on every path, releasing the one-request-at-a-time lock taken by the
                // tap.
                TagTab1Adapter.this.running_insertremovepostlike = false;
            }
        };
    }

    /**
     * Posts a like by the signed-in user to insert_likepost.php, sending the liker's name and
     * photo along with the post and its author. A reply of exactly Ok, with lines joined, marks
     * the post liked and adds one to its count at the mapped index, then rewrites the tag cache
     * and the post's own cache file; anything else, an empty id or an exception returns false.
     */
    private boolean run_insertpostlike(int position, ClsPost post) {

        try {
            if (post.id != null && !post.id.isEmpty()) {
                // Same name order as the row title, applied to the signed-in user: creativename,
                // displayname, familyname, givenname, and an empty string when none is set.
                String displayname = null;
                String photo = "";

                if (this.signin.get_creativename() != null && !this.signin.get_creativename().isEmpty()) {
                    displayname = this.signin.get_creativename();
                }

                if (displayname == null && this.signin.get_displayname() != null && !this.signin.get_displayname().isEmpty()) {
                    displayname = this.signin.get_displayname();
                }

                if (displayname == null && this.signin.get_familyname() != null && !this.signin.get_familyname().isEmpty()) {
                    displayname = this.signin.get_familyname();
                }

                if (displayname == null && this.signin.get_givenname() != null && !this.signin.get_givenname().isEmpty()) {
                    displayname = this.signin.get_givenname();
                }

                if (displayname == null) {
                    displayname = "";
                }

                // Photo choice: a usable creativephoto is sent; the literal text "null" sends an
                // empty photo without looking at the account photo; otherwise the account photo is
                // sent when it is set and not "null", and an empty string when it is not.
                boolean done = false;

                if (this.signin.get_creativephoto() != null) {
                    if (!this.signin.get_creativephoto().equals("null")) {
                        if (!this.signin.get_creativephoto().equals("photo") && !this.signin.get_creativephoto().isEmpty()) {
                            done = true;
                            photo = this.signin.get_creativephoto();
                        }
                    }
                    else {
                        done = true;
                    }
                }

                if (!done) {
                    if (this.signin.get_photo() != null && !this.signin.get_photo().equals("null") && !this.signin.get_photo().isEmpty()) {
                        photo = this.signin.get_photo();
                    }
                }

                String urldata = this.tagactivity.getResources().getString(R.string.serverurl_phplike) + "insert_likepost.php";
                // Every value except CONTROL is URL-encoded, so names containing & or = do not
                // break the form body.
                String data =
                        "control=" + this.CONTROL +
                                "&user=" + Uri.encode(this.signin.get_id()) +
                                "&post=" + Uri.encode(post.id) +
                                "&userdisplayname=" + Uri.encode(displayname) +
                                "&userphoto=" + Uri.encode(photo) +
                                "&postuser=" + Uri.encode(post.user);

                URL url = new URL(urldata);
                HttpURLConnection uc = (HttpURLConnection) url.openConnection();
                uc.setConnectTimeout(this.tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                uc.setReadTimeout(this.tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                uc.setDoInput(true);
                uc.setDoOutput(true);
                uc.setRequestMethod("POST");

                OutputStreamWriter wr = new OutputStreamWriter(uc.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                uc.disconnect();

                // Only the exact text Ok counts; "OK" or "Ok " is treated as a failure and leads
                // to the runnable's single retry.
                if (sb.toString().equals("Ok")) {
                    // The post is found again from the captured position, so the list must not
                    // have shifted since the tap, or another post's entry is changed.
                    this.list_post.get(this.get_reallistposition(position)).likeuser = 1;
                    // The stored count rises by exactly one, matching the value the tap already
                    // showed.
                    this.list_post.get(this.get_reallistposition(position)).likes++;
                    // The tag cache write is skipped if another write holds the tab's flag; the
                    // POST_ file write below always runs.
                    this.update_cachetagpost();
                    this.update_cachepost(this.list_post.get(this.get_reallistposition(position)));
                    return true;
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "run_insertpostlike", e.getMessage(), 2, false, this.tagactivity.activitystatus);
        }

        return false;
    }

    /**
     * Unlike worker for plain posts, with the same single retry, reporting to
     * handler_removepostlike.
     */
    private Runnable runnable_removepostlike(int position, ClsPost post) {
        return new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                Message msg = Message.obtain();

                try {
                    TagTab1Adapter.this.running_insertremovepostlike = true;

                    if (TagTab1Adapter.this.run_removepostlike(position, post)) {
                        bundle.putInt("action", 0);
                    }
                    else {
                        Thread.sleep(TagTab1Adapter.this.tagactivity.getResources().getInteger(R.integer.serverurl_sleep));
                        if (TagTab1Adapter.this.run_removepostlike(position, post)) {
                            bundle.putInt("action", 0);
                        }
                        else {
                            // Both attempts failed, so the handler reports an error and rebinds
                            // the old state.
                            bundle.putInt("action", 1);
                        }
                    }

                    bundle.putInt("position", position);
                    msg.setData(bundle);
                    TagTab1Adapter.this.handler_removepostlike.sendMessage(msg);
                }
                catch (Exception e) {
                    bundle.putInt("action", 1);
                    bundle.putInt("position", position);
                    msg.setData(bundle);
                    TagTab1Adapter.this.handler_removepostlike.sendMessage(msg);
                    new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "runnable_removepostlike", e.getMessage(), 2, false, TagTab1Adapter.this.tagactivity.activitystatus);
                }

                // Cleared on every path, so a later tap on any row can send again.
                TagTab1Adapter.this.running_insertremovepostlike = false;
            }
        };
    }

    /**
     * Mirror of handler_insertpostlike for unlikes; set_lastlikerefresh is stamped for both
     * directions.
     */
    private final Handler handler_removepostlike = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {
                int passaction, passposition;
                Bundle bundle = msg.getData();
                passaction = bundle.getInt("action");
                passposition = bundle.getInt("position");

                switch (passaction) {
                    case 0:
                        TagTab1Adapter.this.postrefresh.set_lastlikerefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "handler_removepostlike", "Handler received error from runnable", 2, true, TagTab1Adapter.this.tagactivity.activitystatus);
                        break;
                }

                TagTab1Adapter.this.notifyItemChanged(passposition);
            }
            catch (Exception e) {
                new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "handler_removepostlike", e.getMessage(), 2, true, TagTab1Adapter.this.tagactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Sends only the user and post ids to remove_likepost.php. After Ok the like flag becomes 0
     * and the count drops by one with a floor of 0, so a count of 0 stays 0, before both cache
     * files are rewritten.
     */
    private boolean run_removepostlike(int position, ClsPost post) {

        try {
            if (post.id != null && !post.id.isEmpty()) {
                String urldata = this.tagactivity.getResources().getString(R.string.serverurl_phplike) + "remove_likepost.php";
                String data =
                        "control=" + CONTROL +
                        "&user=" + Uri.encode(this.signin.get_id()) +
                        "&post=" + Uri.encode(post.id);

                URL url = new URL(urldata);
                HttpURLConnection uc = (HttpURLConnection) url.openConnection();
                uc.setConnectTimeout(this.tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                uc.setReadTimeout(this.tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                uc.setDoInput(true);
                uc.setDoOutput(true);
                uc.setRequestMethod("POST");

                OutputStreamWriter wr = new OutputStreamWriter(uc.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                uc.disconnect();

                if (sb.toString().equals("Ok")) {
                    this.list_post.get(this.get_reallistposition(position)).likeuser = 0;
                    this.list_post.get(this.get_reallistposition(position)).likes--;
                    if (this.list_post.get(this.get_reallistposition(position)).likes < 0) {
                        this.list_post.get(this.get_reallistposition(position)).likes = 0;
                    }
                    this.update_cachetagpost();
                    // Rewritten with likeuser 0, so a later inizialize_cachepost reads the unliked
                    // state.
                    this.update_cachepost(this.list_post.get(this.get_reallistposition(position)));
                    return true;
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "run_removepostlike", e.getMessage(), 2, false, this.tagactivity.activitystatus);
        }

        return false;
    }

    /**
     * For posts whose extra names a wallpaper, the like is sent for the wallpaper id with the same
     * single-retry pattern, and the result goes to handler_insertwallpaperlike.
     */
    private Runnable runnable_insertwallpaperlike(int position, String id, ClsPost post) {
        return new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                Message msg = Message.obtain();

                try {
                    TagTab1Adapter.this.running_insertremovepostlike = true;

                    if (TagTab1Adapter.this.run_insertwallpaperlike(position, id, post)) {
                        bundle.putInt("action", 0);
                    }
                    else {
                        Thread.sleep(TagTab1Adapter.this.tagactivity.getResources().getInteger(R.integer.serverurl_sleep));
                        if (TagTab1Adapter.this.run_insertwallpaperlike(position, id, post)) {
                            bundle.putInt("action", 0);
                        }
                        else {
                            bundle.putInt("action", 1);
                        }
                    }

                    bundle.putInt("position", position);
                    msg.setData(bundle);
                    TagTab1Adapter.this.handler_insertwallpaperlike.sendMessage(msg);
                }
                catch (Exception e) {
                    bundle.putInt("action", 1);
                    bundle.putInt("position", position);
                    msg.setData(bundle);
                    TagTab1Adapter.this.handler_insertwallpaperlike.sendMessage(msg);
                    new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "runnable_insertwallpaperlike", e.getMessage(), 2, false, TagTab1Adapter.this.tagactivity.activitystatus);
                }

                // Cleared on every path, like the post variants, ending the lock taken by the tap.
                TagTab1Adapter.this.running_insertremovepostlike = false;
            }
        };
    }

    /**
     * On success stamps the wallpaper like-refresh time instead of the post one, then rebinds the
     * tapped row in either case.
     */
    private final Handler handler_insertwallpaperlike = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {
                int passaction, passposition;
                Bundle bundle = msg.getData();
                passaction = bundle.getInt("action");
                passposition = bundle.getInt("position");

                switch (passaction) {
                    case 0:
                        TagTab1Adapter.this.wallpaperrefresh.set_lastlikerefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "handler_insertwallpaperlike", "Handler received error from runnable", 2, true, TagTab1Adapter.this.tagactivity.activitystatus);
                        break;
                }

                TagTab1Adapter.this.notifyItemChanged(passposition);
            }
            catch (Exception e) {
                new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "handler_insertwallpaperlike", e.getMessage(), 2, true, TagTab1Adapter.this.tagactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Like run_insertpostlike, but targets insert_likewallpaper.php with the wallpaper id and
     * sends the post author as wallpaperuser. A null post returns false before any request, since
     * post.user is needed for the body.
     */
    private boolean run_insertwallpaperlike(int position, String id, ClsPost post) {

        try {
            if (id != null && !id.isEmpty() && post != null) {
                String displayname = null;
                String photo = "";

                if (this.signin.get_creativename() != null && !this.signin.get_creativename().isEmpty()) {
                    displayname = this.signin.get_creativename();
                }

                if (displayname == null && this.signin.get_displayname() != null && !this.signin.get_displayname().isEmpty()) {
                    displayname = this.signin.get_displayname();
                }

                if (displayname == null && this.signin.get_familyname() != null && !this.signin.get_familyname().isEmpty()) {
                    displayname = this.signin.get_familyname();
                }

                if (displayname == null && this.signin.get_givenname() != null && !this.signin.get_givenname().isEmpty()) {
                    displayname = this.signin.get_givenname();
                }

                if (displayname == null) {
                    displayname = "";
                }

                boolean done = false;

                if (this.signin.get_creativephoto() != null) {
                    if (!this.signin.get_creativephoto().equals("null")) {
                        if (!this.signin.get_creativephoto().equals("photo") && !this.signin.get_creativephoto().isEmpty()) {
                            done = true;
                            photo = this.signin.get_creativephoto();
                        }
                    }
                    else {
                        done = true;
                    }
                }

                if (!done) {
                    if (this.signin.get_photo() != null && !this.signin.get_photo().equals("null") && !this.signin.get_photo().isEmpty()) {
                        photo = this.signin.get_photo();
                    }
                }

                String urldata = this.tagactivity.getResources().getString(R.string.serverurl_phplike) + "insert_likewallpaper.php";
                String data =
                        "control=" + this.CONTROL +
                                "&user=" + Uri.encode(this.signin.get_id()) +
                                "&wallpaper=" + Uri.encode(id) +
                                "&userdisplayname=" + Uri.encode(displayname) +
                                "&userphoto=" + Uri.encode(photo) +
                                "&wallpaperuser=" + Uri.encode(post.user);

                URL url = new URL(urldata);
                HttpURLConnection uc = (HttpURLConnection) url.openConnection();
                uc.setConnectTimeout(this.tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                uc.setReadTimeout(this.tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                uc.setDoInput(true);
                uc.setDoOutput(true);
                uc.setRequestMethod("POST");

                OutputStreamWriter wr = new OutputStreamWriter(uc.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                uc.disconnect();

                // After Ok the post row is updated as for a plain post; then the wallpaper's
                // like-count file and the user's per-wallpaper like file are rewritten, so the
                // wallpaper overlay reads match, while the POST_ cache is not touched.
                if (sb.toString().equals("Ok")) {
                    this.list_post.get(this.get_reallistposition(position)).likeuser = 1;
                    this.list_post.get(this.get_reallistposition(position)).likes++;
                    this.update_cachetagpost();
                    this.update_cachewallpaperlikes(id, this.list_post.get(this.get_reallistposition(position)).likes);
                    // The flag 1 is written under the signed-in user's id, so the next bind's
                    // overlay reads the row as liked.
                    this.update_cachewallpaperlike(id, 1);
                    return true;
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "run_insertwallpaperlike", e.getMessage(), 2, false, this.tagactivity.activitystatus);
        }

        return false;
    }

    /**
     * Unlike worker for wallpapers; it needs only the position and id, because the removal request
     * carries no author.
     */
    private Runnable runnable_removewallpaperlike(int position, String id) {
        return new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                Message msg = Message.obtain();

                try {
                    TagTab1Adapter.this.running_insertremovepostlike = true;

                    if (TagTab1Adapter.this.run_removewallpaperlike(position, id)) {
                        bundle.putInt("action", 0);
                    }
                    else {
                        Thread.sleep(TagTab1Adapter.this.tagactivity.getResources().getInteger(R.integer.serverurl_sleep));
                        if (TagTab1Adapter.this.run_removewallpaperlike(position, id)) {
                            bundle.putInt("action", 0);
                        }
                        else {
                            // Both attempts failed; the handler will rebind the row from the
                            // unchanged post.
                            bundle.putInt("action", 1);
                        }
                    }

                    bundle.putInt("position", position);
                    msg.setData(bundle);
                    TagTab1Adapter.this.handler_removewallpaperlike.sendMessage(msg);
                }
                catch (Exception e) {
                    bundle.putInt("action", 1);
                    bundle.putInt("position", position);
                    msg.setData(bundle);
                    TagTab1Adapter.this.handler_removewallpaperlike.sendMessage(msg);
                    new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "runnable_removewallpaperlike", e.getMessage(), 2, false, TagTab1Adapter.this.tagactivity.activitystatus);
                }

                TagTab1Adapter.this.running_insertremovepostlike = false;
            }
        };
    }

    /**
     * Stamps the wallpaper like-refresh time on success and rebinds the tapped row either way.
     */
    private final Handler handler_removewallpaperlike = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {
                int passaction, passposition;
                Bundle bundle = msg.getData();
                passaction = bundle.getInt("action");
                passposition = bundle.getInt("position");

                switch (passaction) {
                    case 0:
                        TagTab1Adapter.this.wallpaperrefresh.set_lastlikerefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "handler_removewallpaperlike", "Handler received error from runnable", 2, true, TagTab1Adapter.this.tagactivity.activitystatus);
                        break;
                }

                TagTab1Adapter.this.notifyItemChanged(passposition);
            }
            catch (Exception e) {
                new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "handler_removewallpaperlike", e.getMessage(), 2, true, TagTab1Adapter.this.tagactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Sends user and wallpaper id to remove_likewallpaper.php. On Ok it clears the like, lowers
     * the count with a floor of 0, and writes the new count to the wallpaper's likes file and 0 to
     * the user's like file.
     */
    private boolean run_removewallpaperlike(int position, String id) {

        try {
            if (id != null && !id.isEmpty()) {
                String urldata = this.tagactivity.getResources().getString(R.string.serverurl_phplike) + "remove_likewallpaper.php";
                String data =
                        "control=" + CONTROL +
                        "&user=" + Uri.encode(this.signin.get_id()) +
                        "&wallpaper=" + Uri.encode(id);

                URL url = new URL(urldata);
                HttpURLConnection uc = (HttpURLConnection) url.openConnection();
                uc.setConnectTimeout(this.tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                uc.setReadTimeout(this.tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                uc.setDoInput(true);
                uc.setDoOutput(true);
                uc.setRequestMethod("POST");

                OutputStreamWriter wr = new OutputStreamWriter(uc.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                uc.disconnect();

                if (sb.toString().equals("Ok")) {
                    this.list_post.get(this.get_reallistposition(position)).likeuser = 0;
                    this.list_post.get(this.get_reallistposition(position)).likes--;
                    if (this.list_post.get(this.get_reallistposition(position)).likes < 0) {
                        this.list_post.get(this.get_reallistposition(position)).likes = 0;
                    }
                    this.update_cachetagpost();
                    this.update_cachewallpaperlikes(id, this.list_post.get(this.get_reallistposition(position)).likes);
                    this.update_cachewallpaperlike(id, 0);
                    return true;
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "run_removewallpaperlike", e.getMessage(), 2, false, this.tagactivity.activitystatus);
        }

        return false;
    }

    /**
     * Ringtones counterpart of the wallpaper like worker: one attempt, a pause, one retry, and the
     * result sent to handler_insertringtoneslike.
     */
    private Runnable runnable_insertringtoneslike(int position, String id, ClsPost post) {
        return new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                Message msg = Message.obtain();

                try {
                    TagTab1Adapter.this.running_insertremovepostlike = true;

                    if (TagTab1Adapter.this.run_insertringtoneslike(position, id, post)) {
                        bundle.putInt("action", 0);
                    }
                    else {
                        Thread.sleep(TagTab1Adapter.this.tagactivity.getResources().getInteger(R.integer.serverurl_sleep));
                        if (TagTab1Adapter.this.run_insertringtoneslike(position, id, post)) {
                            bundle.putInt("action", 0);
                        }
                        else {
                            bundle.putInt("action", 1);
                        }
                    }

                    bundle.putInt("position", position);
                    msg.setData(bundle);
                    TagTab1Adapter.this.handler_insertringtoneslike.sendMessage(msg);
                }
                catch (Exception e) {
                    bundle.putInt("action", 1);
                    bundle.putInt("position", position);
                    msg.setData(bundle);
                    TagTab1Adapter.this.handler_insertringtoneslike.sendMessage(msg);
                    new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "runnable_insertringtoneslike", e.getMessage(), 2, false, TagTab1Adapter.this.tagactivity.activitystatus);
                }

                TagTab1Adapter.this.running_insertremovepostlike = false;
            }
        };
    }

    /**
     * On success stamps the ringtones like-refresh time, then rebinds the tapped row in either
     * case.
     */
    private final Handler handler_insertringtoneslike = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {
                int passaction, passposition;
                Bundle bundle = msg.getData();
                passaction = bundle.getInt("action");
                passposition = bundle.getInt("position");

                switch (passaction) {
                    case 0:
                        TagTab1Adapter.this.ringtonesrefresh.set_lastlikerefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "handler_insertringtoneslike", "Handler received error from runnable", 2, true, TagTab1Adapter.this.tagactivity.activitystatus);
                        break;
                }

                TagTab1Adapter.this.notifyItemChanged(passposition);
            }
            catch (Exception e) {
                new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "handler_insertringtoneslike", e.getMessage(), 2, true, TagTab1Adapter.this.tagactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Posts the like to insert_likeringtones.php with the ringtones id and the post author as
     * ringtonesuser. Name and photo follow the same fallback rules as the post variant, and a null
     * post returns false before any request.
     */
    private boolean run_insertringtoneslike(int position, String id, ClsPost post) {

        try {
            if (id != null && !id.isEmpty() && post != null) {
                String displayname = null;
                String photo = "";

                if (this.signin.get_creativename() != null && !this.signin.get_creativename().isEmpty()) {
                    displayname = this.signin.get_creativename();
                }

                if (displayname == null && this.signin.get_displayname() != null && !this.signin.get_displayname().isEmpty()) {
                    displayname = this.signin.get_displayname();
                }

                if (displayname == null && this.signin.get_familyname() != null && !this.signin.get_familyname().isEmpty()) {
                    displayname = this.signin.get_familyname();
                }

                if (displayname == null && this.signin.get_givenname() != null && !this.signin.get_givenname().isEmpty()) {
                    displayname = this.signin.get_givenname();
                }

                if (displayname == null) {
                    displayname = "";
                }

                boolean done = false;

                if (this.signin.get_creativephoto() != null) {
                    if (!this.signin.get_creativephoto().equals("null")) {
                        if (!this.signin.get_creativephoto().equals("photo") && !this.signin.get_creativephoto().isEmpty()) {
                            done = true;
                            photo = this.signin.get_creativephoto();
                        }
                    }
                    else {
                        done = true;
                    }
                }

                if (!done) {
                    if (this.signin.get_photo() != null && !this.signin.get_photo().equals("null") && !this.signin.get_photo().isEmpty()) {
                        photo = this.signin.get_photo();
                    }
                }

                String urldata = this.tagactivity.getResources().getString(R.string.serverurl_phplike) + "insert_likeringtones.php";
                String data =
                        "control=" + this.CONTROL +
                                "&user=" + Uri.encode(this.signin.get_id()) +
                                "&ringtones=" + Uri.encode(id) +
                                "&userdisplayname=" + Uri.encode(displayname) +
                                "&userphoto=" + Uri.encode(photo) +
                                "&ringtonesuser=" + Uri.encode(post.user);

                URL url = new URL(urldata);
                HttpURLConnection uc = (HttpURLConnection) url.openConnection();
                uc.setConnectTimeout(this.tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                uc.setReadTimeout(this.tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                uc.setDoInput(true);
                uc.setDoOutput(true);
                uc.setRequestMethod("POST");

                OutputStreamWriter wr = new OutputStreamWriter(uc.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                uc.disconnect();

                // After Ok the row's post gains the like, then the tag cache, the ringtones likes
                // file and the user's ringtones like file are rewritten.
                if (sb.toString().equals("Ok")) {
                    this.list_post.get(this.get_reallistposition(position)).likeuser = 1;
                    this.list_post.get(this.get_reallistposition(position)).likes++;
                    this.update_cachetagpost();
                    this.update_cacheringtoneslikes(id, this.list_post.get(this.get_reallistposition(position)).likes);
                    this.update_cacheringtoneslike(id, 1);
                    return true;
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "run_insertringtoneslike", e.getMessage(), 2, false, this.tagactivity.activitystatus);
        }

        return false;
    }

    /**
     * Unlike worker for ringtones items, reporting to handler_removeringtoneslike.
     */
    private Runnable runnable_removeringtoneslike(int position, String id) {
        return new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                Message msg = Message.obtain();

                try {
                    TagTab1Adapter.this.running_insertremovepostlike = true;

                    if (TagTab1Adapter.this.run_removeringtoneslike(position, id)) {
                        bundle.putInt("action", 0);
                    }
                    else {
                        Thread.sleep(TagTab1Adapter.this.tagactivity.getResources().getInteger(R.integer.serverurl_sleep));
                        if (TagTab1Adapter.this.run_removeringtoneslike(position, id)) {
                            bundle.putInt("action", 0);
                        }
                        else {
                            bundle.putInt("action", 1);
                        }
                    }

                    bundle.putInt("position", position);
                    msg.setData(bundle);
                    TagTab1Adapter.this.handler_removeringtoneslike.sendMessage(msg);
                }
                catch (Exception e) {
                    bundle.putInt("action", 1);
                    bundle.putInt("position", position);
                    msg.setData(bundle);
                    TagTab1Adapter.this.handler_removeringtoneslike.sendMessage(msg);
                    new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "runnable_removeringtoneslike", e.getMessage(), 2, false, TagTab1Adapter.this.tagactivity.activitystatus);
                }

                TagTab1Adapter.this.running_insertremovepostlike = false;
            }
        };
    }

    /**
     * Stamps the ringtones like-refresh time on success; the tapped row is rebound either way.
     */
    private final Handler handler_removeringtoneslike = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {
                int passaction, passposition;
                Bundle bundle = msg.getData();
                passaction = bundle.getInt("action");
                passposition = bundle.getInt("position");

                switch (passaction) {
                    case 0:
                        TagTab1Adapter.this.ringtonesrefresh.set_lastlikerefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "handler_removeringtoneslike", "Handler received error from runnable", 2, true, TagTab1Adapter.this.tagactivity.activitystatus);
                        break;
                }

                TagTab1Adapter.this.notifyItemChanged(passposition);
            }
            catch (Exception e) {
                new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "handler_removeringtoneslike", e.getMessage(), 2, true, TagTab1Adapter.this.tagactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Sends user and ringtones id to remove_likeringtones.php; an empty or null id returns false
     * without a request.
     */
    private boolean run_removeringtoneslike(int position, String id) {

        try {
            if (id != null && !id.isEmpty()) {
                String urldata = this.tagactivity.getResources().getString(R.string.serverurl_phplike) + "remove_likeringtones.php";
                String data =
                        "control=" + CONTROL +
                        "&user=" + Uri.encode(this.signin.get_id()) +
                        "&ringtones=" + Uri.encode(id);

                URL url = new URL(urldata);
                HttpURLConnection uc = (HttpURLConnection) url.openConnection();
                uc.setConnectTimeout(this.tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                uc.setReadTimeout(this.tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                uc.setDoInput(true);
                uc.setDoOutput(true);
                uc.setRequestMethod("POST");

                OutputStreamWriter wr = new OutputStreamWriter(uc.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                uc.disconnect();

                // On Ok the like flag becomes 0, the count drops with a floor of 0, and the
                // ringtones counter files are rewritten with the new count and flag 0.
                if (sb.toString().equals("Ok")) {
                    this.list_post.get(this.get_reallistposition(position)).likeuser = 0;
                    this.list_post.get(this.get_reallistposition(position)).likes--;
                    if (this.list_post.get(this.get_reallistposition(position)).likes < 0) {
                        this.list_post.get(this.get_reallistposition(position)).likes = 0;
                    }
                    this.update_cachetagpost();
                    this.update_cacheringtoneslikes(id, this.list_post.get(this.get_reallistposition(position)).likes);
                    this.update_cacheringtoneslike(id, 0);
                    return true;
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "run_removeringtoneslike", e.getMessage(), 2, false, this.tagactivity.activitystatus);
        }

        return false;
    }

    /**
     * Homescreen counterpart of the like worker, reporting to handler_inserthomescreenlike.
     */
    private Runnable runnable_inserthomescreenlike(int position, String id, ClsPost post) {
        return new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                Message msg = Message.obtain();

                try {
                    TagTab1Adapter.this.running_insertremovepostlike = true;

                    if (TagTab1Adapter.this.run_inserthomescreenlike(position, id, post)) {
                        bundle.putInt("action", 0);
                    }
                    else {
                        Thread.sleep(TagTab1Adapter.this.tagactivity.getResources().getInteger(R.integer.serverurl_sleep));
                        if (TagTab1Adapter.this.run_inserthomescreenlike(position, id, post)) {
                            bundle.putInt("action", 0);
                        }
                        else {
                            bundle.putInt("action", 1);
                        }
                    }

                    bundle.putInt("position", position);
                    msg.setData(bundle);
                    TagTab1Adapter.this.handler_inserthomescreenlike.sendMessage(msg);
                }
                catch (Exception e) {
                    bundle.putInt("action", 1);
                    bundle.putInt("position", position);
                    msg.setData(bundle);
                    TagTab1Adapter.this.handler_inserthomescreenlike.sendMessage(msg);
                    new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "runnable_inserthomescreenlike", e.getMessage(), 2, false, TagTab1Adapter.this.tagactivity.activitystatus);
                }

                TagTab1Adapter.this.running_insertremovepostlike = false;
            }
        };
    }

    /**
     * On success stamps the homescreen like-refresh time, then rebinds the tapped row either way.
     */
    private final Handler handler_inserthomescreenlike = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {
                int passaction, passposition;
                Bundle bundle = msg.getData();
                passaction = bundle.getInt("action");
                passposition = bundle.getInt("position");

                switch (passaction) {
                    case 0:
                        TagTab1Adapter.this.homescreenrefresh.set_lastlikerefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "handler_inserthomescreenlike", "Handler received error from runnable", 2, true, TagTab1Adapter.this.tagactivity.activitystatus);
                        break;
                }

                TagTab1Adapter.this.notifyItemChanged(passposition);
            }
            catch (Exception e) {
                new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "handler_inserthomescreenlike", e.getMessage(), 2, true, TagTab1Adapter.this.tagactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Posts the like to insert_likehomescreen.php with the homescreen id and the post author as
     * homescreenuser; name and photo use the same fallbacks as the other like requests.
     */
    private boolean run_inserthomescreenlike(int position, String id, ClsPost post) {

        try {
            if (id != null && !id.isEmpty() && post != null) {
                String displayname = null;
                String photo = "";

                if (this.signin.get_creativename() != null && !this.signin.get_creativename().isEmpty()) {
                    displayname = this.signin.get_creativename();
                }

                if (displayname == null && this.signin.get_displayname() != null && !this.signin.get_displayname().isEmpty()) {
                    displayname = this.signin.get_displayname();
                }

                if (displayname == null && this.signin.get_familyname() != null && !this.signin.get_familyname().isEmpty()) {
                    displayname = this.signin.get_familyname();
                }

                if (displayname == null && this.signin.get_givenname() != null && !this.signin.get_givenname().isEmpty()) {
                    displayname = this.signin.get_givenname();
                }

                if (displayname == null) {
                    displayname = "";
                }

                boolean done = false;

                if (this.signin.get_creativephoto() != null) {
                    if (!this.signin.get_creativephoto().equals("null")) {
                        if (!this.signin.get_creativephoto().equals("photo") && !this.signin.get_creativephoto().isEmpty()) {
                            done = true;
                            photo = this.signin.get_creativephoto();
                        }
                    }
                    else {
                        done = true;
                    }
                }

                if (!done) {
                    if (this.signin.get_photo() != null && !this.signin.get_photo().equals("null") && !this.signin.get_photo().isEmpty()) {
                        photo = this.signin.get_photo();
                    }
                }

                String urldata = this.tagactivity.getResources().getString(R.string.serverurl_phplike) + "insert_likehomescreen.php";
                String data =
                        "control=" + this.CONTROL +
                                "&user=" + Uri.encode(this.signin.get_id()) +
                                "&homescreen=" + Uri.encode(id) +
                                "&userdisplayname=" + Uri.encode(displayname) +
                                "&userphoto=" + Uri.encode(photo) +
                                "&homescreenuser=" + Uri.encode(post.user);

                URL url = new URL(urldata);
                HttpURLConnection uc = (HttpURLConnection) url.openConnection();
                uc.setConnectTimeout(this.tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                uc.setReadTimeout(this.tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                uc.setDoInput(true);
                uc.setDoOutput(true);
                uc.setRequestMethod("POST");

                OutputStreamWriter wr = new OutputStreamWriter(uc.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                uc.disconnect();

                // After Ok the row's post gains the like, then the tag cache, the homescreen likes
                // file and the user's homescreen like file are rewritten.
                if (sb.toString().equals("Ok")) {
                    this.list_post.get(this.get_reallistposition(position)).likeuser = 1;
                    this.list_post.get(this.get_reallistposition(position)).likes++;
                    this.update_cachetagpost();
                    this.update_cachehomescreenlikes(id, this.list_post.get(this.get_reallistposition(position)).likes);
                    this.update_cachehomescreenlike(id, 1);
                    return true;
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "run_inserthomescreenlike", e.getMessage(), 2, false, this.tagactivity.activitystatus);
        }

        return false;
    }

    /**
     * Unlike worker for homescreen items, reporting to handler_removehomescreenlike.
     */
    private Runnable runnable_removehomescreenlike(int position, String id) {
        return new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                Message msg = Message.obtain();

                try {
                    TagTab1Adapter.this.running_insertremovepostlike = true;

                    if (TagTab1Adapter.this.run_removehomescreenlike(position, id)) {
                        bundle.putInt("action", 0);
                    }
                    else {
                        Thread.sleep(TagTab1Adapter.this.tagactivity.getResources().getInteger(R.integer.serverurl_sleep));
                        if (TagTab1Adapter.this.run_removehomescreenlike(position, id)) {
                            bundle.putInt("action", 0);
                        }
                        else {
                            bundle.putInt("action", 1);
                        }
                    }

                    bundle.putInt("position", position);
                    msg.setData(bundle);
                    TagTab1Adapter.this.handler_removehomescreenlike.sendMessage(msg);
                }
                catch (Exception e) {
                    bundle.putInt("action", 1);
                    bundle.putInt("position", position);
                    msg.setData(bundle);
                    TagTab1Adapter.this.handler_removehomescreenlike.sendMessage(msg);
                    new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "runnable_removehomescreenlike", e.getMessage(), 2, false, TagTab1Adapter.this.tagactivity.activitystatus);
                }

                TagTab1Adapter.this.running_insertremovepostlike = false;
            }
        };
    }

    /**
     * Stamps the homescreen like-refresh time on success; the tapped row is rebound either way.
     */
    private final Handler handler_removehomescreenlike = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {
                int passaction, passposition;
                Bundle bundle = msg.getData();
                passaction = bundle.getInt("action");
                passposition = bundle.getInt("position");

                switch (passaction) {
                    case 0:
                        TagTab1Adapter.this.homescreenrefresh.set_lastlikerefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "handler_removehomescreenlike", "Handler received error from runnable", 2, true, TagTab1Adapter.this.tagactivity.activitystatus);
                        break;
                }

                TagTab1Adapter.this.notifyItemChanged(passposition);
            }
            catch (Exception e) {
                new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "handler_removehomescreenlike", e.getMessage(), 2, true, TagTab1Adapter.this.tagactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Sends user and homescreen id to remove_likehomescreen.php; an empty or null id returns false
     * without a request.
     */
    private boolean run_removehomescreenlike(int position, String id) {

        try {
            if (id != null && !id.isEmpty()) {
                String urldata = this.tagactivity.getResources().getString(R.string.serverurl_phplike) + "remove_likehomescreen.php";
                String data =
                        "control=" + CONTROL +
                        "&user=" + Uri.encode(this.signin.get_id()) +
                        "&homescreen=" + Uri.encode(id);

                URL url = new URL(urldata);
                HttpURLConnection uc = (HttpURLConnection) url.openConnection();
                uc.setConnectTimeout(this.tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                uc.setReadTimeout(this.tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                uc.setDoInput(true);
                uc.setDoOutput(true);
                uc.setRequestMethod("POST");

                OutputStreamWriter wr = new OutputStreamWriter(uc.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                uc.disconnect();

                // On Ok the like flag becomes 0, the count drops with a floor of 0, and the
                // homescreen counter files get the new count and flag 0.
                if (sb.toString().equals("Ok")) {
                    this.list_post.get(this.get_reallistposition(position)).likeuser = 0;
                    this.list_post.get(this.get_reallistposition(position)).likes--;
                    if (this.list_post.get(this.get_reallistposition(position)).likes < 0) {
                        this.list_post.get(this.get_reallistposition(position)).likes = 0;
                    }
                    this.update_cachetagpost();
                    this.update_cachehomescreenlikes(id, this.list_post.get(this.get_reallistposition(position)).likes);
                    this.update_cachehomescreenlike(id, 0);
                    return true;
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "run_removehomescreenlike", e.getMessage(), 2, false, this.tagactivity.activitystatus);
        }

        return false;
    }

    /**
     * Writes the whole paired post and author list to the tag's cache file as one JSON array with
     * the same keys loadmore_postjsonarray reads. The tab's running_updatecachepost flag acts as a
     * guard: if a write is already under way the call returns without writing, so the file holds
     * whichever write finished last. It is called from paging and like workers, off the main
     * thread.
     */
    private void update_cachetagpost() {

        try {
            if (!this.tagtab1.running_updatecachepost) {
                // Raised before writing and lowered in finally, so an exception does not leave
                // later writes blocked.
                this.tagtab1.running_updatecachepost = true;
                try {

                if (this.list_post != null && this.list_user != null) {
                    JSONArray jsonarray = new JSONArray();

                    for (int i = 0; i < this.list_post.size(); i++) {
                        JSONObject jsonobj = new JSONObject();

                        // Entries are read by the same index from both lists, so list_user must be
                        // at least as long as list_post, or the loop throws and nothing is
                        // written.
                        jsonobj.put("id", this.list_post.get(i).id);
                        jsonobj.put("user", this.list_post.get(i).user);
                        jsonobj.put("datetime", this.list_post.get(i).datetime);
                        jsonobj.put("editdatetime", this.list_post.get(i).editdatetime);
                        jsonobj.put("type", this.list_post.get(i).type);
                        jsonobj.put("text", this.list_post.get(i).text);
                        jsonobj.put("extra", this.list_post.get(i).extra);
                        jsonobj.put("tags", this.list_post.get(i).tags);
                        jsonobj.put("likes", this.list_post.get(i).likes);
                        jsonobj.put("comments", this.list_post.get(i).comments);
                        jsonobj.put("likeuser", this.list_post.get(i).likeuser);
                        jsonobj.put("shared", this.list_post.get(i).shared);

                        jsonobj.put("user", this.list_post.get(i).user);
                        jsonobj.put("displayname", this.list_user.get(i).get_displayname());
                        jsonobj.put("familyname", this.list_user.get(i).get_familyname());
                        jsonobj.put("givenname", this.list_user.get(i).get_givenname());
                        jsonobj.put("photo", this.list_user.get(i).get_photo());
                        jsonobj.put("creativename", this.list_user.get(i).get_creativename());
                        jsonobj.put("creativephoto", this.list_user.get(i).get_creativephoto());
                        jsonobj.put("creativenickname", this.list_user.get(i).get_creativenickname());

                        jsonarray.put(jsonobj);
                    }

                    // The folder, including missing parents, is created on demand.
                    File cachefolder = new File(this.tagtab1.CACHEFOLDERPATH_POSTTAG);
                    if (!cachefolder.exists()) {
                        cachefolder.mkdirs();
                    }

                    // The old file is deleted and a new one created; if createNewFile reports
                    // false, the old content is already gone and nothing is written.
                    File file = new File(this.tagtab1.CACHEFILEPATH_POST);
                    if (file.exists()) {
                        file.delete();
                    }

                    boolean created = file.createNewFile();

                    if (created) {
                        FileOutputStream fos = new FileOutputStream(file);
                        OutputStreamWriter w = new OutputStreamWriter(fos);
                        w.append(jsonarray.toString());
                        w.close();
                        fos.flush();
                        fos.close();
                    }
                }

                }
                finally {
                    this.tagtab1.running_updatecachepost = false;
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "update_cachetagpost", e.getMessage(), 1, false, this.tagactivity.activitystatus);
        }
    }

    /**
     * Writes one post, without author fields, as a one-element JSON array to POST_<id> in the post
     * cache folder, the format inizialize_cachepost reads. Every string field must be non-null and
     * id, user, datetime and editdatetime non-empty, otherwise nothing is written. The folder is
     * not created here, so a missing folder makes createNewFile throw and the error is reported.
     */
    private void update_cachepost(ClsPost post) {

        try {
            if (post != null) {
                if (post.id != null && !post.id.isEmpty()) {
                    if (post.user != null && !post.user.isEmpty()) {
                        if (post.datetime != null && !post.datetime.isEmpty()) {
                            if (post.editdatetime != null && !post.editdatetime.isEmpty()) {
                                if (post.text != null) {
                                    if (post.extra != null) {
                                        if (post.tags != null) {
                                            String postcache = this.tagtab1.CACHEFOLDERPATH_POST + "POST_" + post.id;

                                            File file = new File(postcache);
                                            // A one-element array is written because the reader
                                            // takes element 0.
                                            JSONArray jsonarray = new JSONArray();
                                            JSONObject jsonobj = new JSONObject();

                                            jsonobj.put("id", post.id);
                                            jsonobj.put("user", post.user);
                                            jsonobj.put("datetime", post.datetime);
                                            jsonobj.put("editdatetime", post.editdatetime);
                                            jsonobj.put("type", post.type);
                                            jsonobj.put("text", post.text);
                                            jsonobj.put("extra", post.extra);
                                            jsonobj.put("tags", post.tags);
                                            jsonobj.put("likes", post.likes);
                                            jsonobj.put("comments", post.comments);
                                            jsonobj.put("likeuser", post.likeuser);
                                            jsonobj.put("shared", post.shared);

                                            jsonarray.put(jsonobj);

                                            if (file.exists()) {
                                                file.delete();
                                            }

                                            boolean created = file.createNewFile();

                                            if (created) {
                                                FileOutputStream fos = new FileOutputStream(file);
                                                OutputStreamWriter w = new OutputStreamWriter(fos);
                                                w.append(jsonarray.toString());
                                                w.close();
                                                fos.flush();
                                                fos.close();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "update_cachepost", e.getMessage(), 1, false, this.tagactivity.activitystatus);
        }
    }

    /**
     * Stores the wallpaper's like count as plain decimal text in WALLPAPERLIKES_<id>, e.g. 12
     * becomes the content "12", which inizialize_cachewallpaper reads back with Integer.parseInt.
     */
    private void update_cachewallpaperlikes(String idwallpaper, int likes) {

        try {
            String cachefile = this.tagtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKES_" + idwallpaper;

            File cachefolder = new File(this.tagtab1.CACHEFOLDERPATH_WALLPAPER);
            if (!cachefolder.exists()) {
                cachefolder.mkdirs();
            }

            File file = new File(cachefile);

            if (file.exists()) {
                file.delete();
            }

            boolean cachecreated = file.createNewFile();

            if (cachecreated) {
                FileOutputStream fos = new FileOutputStream(file);
                OutputStreamWriter w = new OutputStreamWriter(fos);
                w.append(String.valueOf(likes));
                w.close();
                fos.flush();
                fos.close();
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "update_cachewallpaperlikes", e.getMessage(), 1, false, this.tagactivity.activitystatus);
        }
    }

    /**
     * Stores 1 or 0 for the signed-in user in WALLPAPERLIKE_<user id>_<wallpaper id>, so each
     * account keeps its own like flag per wallpaper.
     */
    private void update_cachewallpaperlike(String idwallpaper, int like) {

        try {
            String cachefile = this.tagtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKE_" + this.signin.get_id() + "_" + idwallpaper;

            File cachefolder = new File(this.tagtab1.CACHEFOLDERPATH_WALLPAPER);
            if (!cachefolder.exists()) {
                cachefolder.mkdirs();
            }

            File file = new File(cachefile);

            if (file.exists()) {
                file.delete();
            }

            boolean cachecreated = file.createNewFile();

            if (cachecreated) {
                FileOutputStream fos = new FileOutputStream(file);
                OutputStreamWriter w = new OutputStreamWriter(fos);
                w.append(String.valueOf(like));
                w.close();
                fos.flush();
                fos.close();
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "update_cachewallpaperlike", e.getMessage(), 1, false, this.tagactivity.activitystatus);
        }
    }

    /**
     * Ringtones like count as decimal text in RINGTONESLIKES_<id>, read back by
     * inizialize_cacheringtones.
     */
    private void update_cacheringtoneslikes(String idringtones, int likes) {

        try {
            String cachefile = this.tagtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKES_" + idringtones;

            File cachefolder = new File(this.tagtab1.CACHEFOLDERPATH_RINGTONES);
            if (!cachefolder.exists()) {
                cachefolder.mkdirs();
            }

            File file = new File(cachefile);

            if (file.exists()) {
                file.delete();
            }

            boolean cachecreated = file.createNewFile();

            if (cachecreated) {
                FileOutputStream fos = new FileOutputStream(file);
                OutputStreamWriter w = new OutputStreamWriter(fos);
                w.append(String.valueOf(likes));
                w.close();
                fos.flush();
                fos.close();
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "update_cacheringtoneslikes", e.getMessage(), 1, false, this.tagactivity.activitystatus);
        }
    }

    /**
     * Per-user ringtones like flag, 1 or 0, in RINGTONESLIKE_<user id>_<ringtones id>.
     */
    private void update_cacheringtoneslike(String idringtones, int like) {

        try {
            String cachefile = this.tagtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKE_" + this.signin.get_id() + "_" + idringtones;

            File cachefolder = new File(this.tagtab1.CACHEFOLDERPATH_RINGTONES);
            if (!cachefolder.exists()) {
                cachefolder.mkdirs();
            }

            File file = new File(cachefile);

            if (file.exists()) {
                file.delete();
            }

            boolean cachecreated = file.createNewFile();

            if (cachecreated) {
                FileOutputStream fos = new FileOutputStream(file);
                OutputStreamWriter w = new OutputStreamWriter(fos);
                w.append(String.valueOf(like));
                w.close();
                fos.flush();
                fos.close();
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "update_cacheringtoneslike", e.getMessage(), 1, false, this.tagactivity.activitystatus);
        }
    }

    /**
     * Homescreen like count as decimal text in HOMESCREENLIKES_<id>, read back by
     * inizialize_cachehomescreen.
     */
    private void update_cachehomescreenlikes(String idhomescreen, int likes) {

        try {
            String cachefile = this.tagtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKES_" + idhomescreen;

            File cachefolder = new File(this.tagtab1.CACHEFOLDERPATH_HOMESCREEN);
            if (!cachefolder.exists()) {
                cachefolder.mkdirs();
            }

            File file = new File(cachefile);

            if (file.exists()) {
                file.delete();
            }

            boolean cachecreated = file.createNewFile();

            if (cachecreated) {
                FileOutputStream fos = new FileOutputStream(file);
                OutputStreamWriter w = new OutputStreamWriter(fos);
                w.append(String.valueOf(likes));
                w.close();
                fos.flush();
                fos.close();
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "update_cachehomescreenlikes", e.getMessage(), 1, false, this.tagactivity.activitystatus);
        }
    }

    /**
     * Per-user homescreen like flag, 1 or 0, in HOMESCREENLIKE_<user id>_<homescreen id>.
     */
    private void update_cachehomescreenlike(String idhomescreen, int like) {

        try {
            String cachefile = this.tagtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKE_" + this.signin.get_id() + "_" + idhomescreen;

            File cachefolder = new File(this.tagtab1.CACHEFOLDERPATH_HOMESCREEN);
            if (!cachefolder.exists()) {
                cachefolder.mkdirs();
            }

            File file = new File(cachefile);

            if (file.exists()) {
                file.delete();
            }

            boolean cachecreated = file.createNewFile();

            if (cachecreated) {
                FileOutputStream fos = new FileOutputStream(file);
                OutputStreamWriter w = new OutputStreamWriter(fos);
                w.append(String.valueOf(like));
                w.close();
                fos.flush();
                fos.close();
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "update_cachehomescreenlike", e.getMessage(), 1, false, this.tagactivity.activitystatus);
        }
    }

    /**
     * Hides the image and link-card blocks and blanks the row's avatar, post image, link image and
     * texts, so a recycled holder shows nothing from its previous post. The nickname is not
     * blanked here because binding sets it in both of its branches.
     */
    private void reset_previewlayout(ViewHolder viewholdercommunity) {

        try {
            viewholdercommunity.layouturlpost.setVisibility(View.GONE);
            viewholdercommunity.imageviewpost.setVisibility(View.GONE);
            viewholdercommunity.cardviewimage.setVisibility(View.GONE);
            viewholdercommunity.imageviewuser.setImageResource(0);
            viewholdercommunity.imageviewpost.setImageResource(0);
            viewholdercommunity.imageviewurlpost.setImageResource(0);
            viewholdercommunity.textviewuser.setText("");
            viewholdercommunity.textviewdatetime.setText("");
            viewholdercommunity.textview.setText("");
            viewholdercommunity.textviewurlpost.setText("");
            viewholdercommunity.textviewsummaryurlpost.setText("");
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "reset_previewlayout", e.getMessage(), 0, true, this.tagactivity.activitystatus);
        }
    }

    /**
     * Hides the quote card with its big image, small preview block and image card, and blanks
     * their images and texts. The visibility of the small quote image is not reset here;
     * inizialize_sharepostlayout sets it whenever it shows a link.
     */
    private void reset_sharelayout(ViewHolder viewholdercommunity) {

        try {
            viewholdercommunity.layoutpostquote.setVisibility(View.GONE);
            viewholdercommunity.imageviewbigquote.setVisibility(View.GONE);
            viewholdercommunity.layoutpreviewquote.setVisibility(View.GONE);
            viewholdercommunity.cardviewimagebigquote.setVisibility(View.GONE);

            viewholdercommunity.imageviewuserquote.setImageResource(0);
            viewholdercommunity.imageviewbigquote.setImageResource(0);
            viewholdercommunity.imageviewsmallquote.setImageResource(0);

            viewholdercommunity.textviewuserquote.setText("");
            viewholdercommunity.textviewnicknamequote.setText("");
            viewholdercommunity.textviewquote.setText("");
            viewholdercommunity.textviewtitlequote.setText("");
            viewholdercommunity.textviewsummaryquote.setText("");
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "reset_sharelayout", e.getMessage(), 0, true, this.tagactivity.activitystatus);
        }
    }

    /**
     * Fills the row's link card from the preview cache, matching the URL without regard to case,
     * and asks RichPreview for fresh data when the entry is older than serverurl_refresh
     * milliseconds or missing. With image false, as image posts pass, the preview image stays
     * hidden. Without a cache entry the card shows the raw URL as its title until the fetch
     * finishes and rebinds the row.
     */
    private void inizialize_cachelinkpreview(ViewHolder viewholdercommunity, int position, String urlcharacter, boolean image) {

        try {
            boolean found = false;

            if (this.cachelinkpreview.list_linkpreview != null) {
                // The loop does not stop at the first match, so if the cache held the same URL
                // twice, the later entry's values stay on screen and each stale entry starts its
                // own fetch.
                for (int i = 0; i < this.cachelinkpreview.list_linkpreview.size(); i++) {
                    if (this.cachelinkpreview.list_linkpreview.get(i).weburl.equalsIgnoreCase(urlcharacter) == true) {
                        found = true;

                        if (image) {
                            if (this.cachelinkpreview.list_linkpreview.get(i).imageurl != null) {
                                this.picasso.load(this.cachelinkpreview.list_linkpreview.get(i).imageurl).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholdercommunity.imageviewurlpost);
                                viewholdercommunity.imageviewurlpost.setVisibility(View.VISIBLE);
                            }
                            else {
                                viewholdercommunity.imageviewurlpost.setImageResource(R.drawable.ic_no_wallpaper);
                                viewholdercommunity.imageviewurlpost.setVisibility(View.GONE);
                            }
                        }
                        else {
                            viewholdercommunity.imageviewurlpost.setImageResource(R.drawable.ic_no_wallpaper);
                            viewholdercommunity.imageviewurlpost.setVisibility(View.GONE);
                        }

                        if (this.cachelinkpreview.list_linkpreview.get(i).webtitle != null && !this.cachelinkpreview.list_linkpreview.get(i).webtitle.isEmpty()) {
                            viewholdercommunity.textviewurlpost.setText(this.cachelinkpreview.list_linkpreview.get(i).webtitle);
                        }
                        else {
                            // A missing or empty title falls back to the URL itself.
                            viewholdercommunity.textviewurlpost.setText(urlcharacter);
                        }

                        if (this.cachelinkpreview.list_linkpreview.get(i).webdescription != null && !this.cachelinkpreview.list_linkpreview.get(i).webdescription.isEmpty()) {
                            viewholdercommunity.textviewsummaryurlpost.setText(this.cachelinkpreview.list_linkpreview.get(i).webdescription);
                        }
                        else {
                            viewholdercommunity.textviewsummaryurlpost.setText("");
                        }

                        viewholdercommunity.layouturlpost.setVisibility(View.VISIBLE);

                        // Example: with a refresh interval of one hour, an entry refreshed 90
                        // minutes ago is still shown and is also fetched again.
                        if ((System.currentTimeMillis() - this.cachelinkpreview.list_linkpreview.get(i).lastrefresh) >= this.tagactivity.getResources().getInteger(R.integer.serverurl_refresh)) {
                            this.inizialize_richpreview(position, urlcharacter);
                        }
                    }
                }
            }

            // Unknown URL: a fetch starts and the card shows the bare URL with no image or summary
            // until the result arrives.
            if (!found) {
                this.inizialize_richpreview(position, urlcharacter);
                viewholdercommunity.imageviewurlpost.setImageResource(R.drawable.ic_no_wallpaper);
                viewholdercommunity.imageviewurlpost.setVisibility(View.GONE);
                viewholdercommunity.textviewurlpost.setText(urlcharacter);
                viewholdercommunity.textviewsummaryurlpost.setText("");
                viewholdercommunity.layouturlpost.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "inizialize_cachelinkpreview", e.getMessage(), 1, false, this.tagactivity.activitystatus);
        }
    }

    /**
     * Fetches page metadata for a URL through RichPreview; onData merges it into the shared
     * preview cache, saves it and rebinds the row at the given adapter position. Errors are
     * ignored, leaving the raw URL on screen, so each later bind of an uncached link starts
     * another fetch.
     */
    private void inizialize_richpreview(int position, String urlcharacter) {

        try {
            RichPreview richPreview = new RichPreview(new ResponseListener() {
                @Override
                public void onData(MetaData metaData) {
                    try {
                        if (metaData != null) {
                            // The preview list is created on first use when the cache held none.
                            if (TagTab1Adapter.this.cachelinkpreview.list_linkpreview == null) {
                                TagTab1Adapter.this.cachelinkpreview.list_linkpreview = new ArrayList<>();
                            }

                            boolean found = false;

                            for (int i = 0; i < TagTab1Adapter.this.cachelinkpreview.list_linkpreview.size(); i++) {
                                if (TagTab1Adapter.this.cachelinkpreview.list_linkpreview.get(i).weburl.equalsIgnoreCase(urlcharacter) == true) {
                                    found = true;

                                    // An existing entry keeps its old image when the new one is
                                    // missing or empty, while title and description take any
                                    // non-null value, even an empty one.
                                    if (metaData.getImageurl() != null && !metaData.getImageurl().isEmpty()) {
                                        TagTab1Adapter.this.cachelinkpreview.list_linkpreview.get(i).imageurl = metaData.getImageurl();
                                    }

                                    if (metaData.getTitle() != null) {
                                        TagTab1Adapter.this.cachelinkpreview.list_linkpreview.get(i).webtitle = metaData.getTitle();
                                    }

                                    if (metaData.getDescription() != null) {
                                        TagTab1Adapter.this.cachelinkpreview.list_linkpreview.get(i).webdescription = metaData.getDescription();
                                    }

                                    TagTab1Adapter.this.cachelinkpreview.list_linkpreview.get(i).lastrefresh = System.currentTimeMillis();
                                }
                            }

                            // A new entry takes whichever fields are non-null, so its imageurl may
                            // be an empty string.
                            if (!found) {
                                ClsLinkPreview linkpreview = new ClsLinkPreview();
                                linkpreview.weburl = urlcharacter;

                                if (metaData.getImageurl() != null) {
                                    linkpreview.imageurl = metaData.getImageurl();
                                }

                                if (metaData.getTitle() != null) {
                                    linkpreview.webtitle = metaData.getTitle();
                                }

                                if (metaData.getDescription() != null) {
                                    linkpreview.webdescription = metaData.getDescription();
                                }

                                linkpreview.lastrefresh = System.currentTimeMillis();

                                TagTab1Adapter.this.cachelinkpreview.list_linkpreview.add(linkpreview);
                            }

                            // Saved after every response, so the preview survives leaving the
                            // screen.
                            TagTab1Adapter.this.cachelinkpreview.save_cachelinkpreview();

                            // The row is rebound by the stored adapter position; if rows have
                            // moved since the request, a different row is rebound and this link
                            // keeps its raw URL until its own next bind.
                            TagTab1Adapter.this.notifyItemChanged(position);
                        }
                    }
                    catch (Exception e) {
                        new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "onData", e.getMessage(), 0, true, TagTab1Adapter.this.tagactivity.activitystatus);
                    }
                }

                @Override
                public void onError(Exception e) {
                }
            });
            // getPreview starts the fetch; the listener above receives the result or the error.
            richPreview.getPreview(urlcharacter);
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "inizialize_richpreview", e.getMessage(), 0, true, this.tagactivity.activitystatus);
        }
    }

    private void inizialize_sharepostlayout(ViewHolder viewholdercommunity, int position, String creativenameuserquote, String creativephotouserquote, String creativenicknameuserquote, String textpostquote, String extrapostquote) {

        try {
            viewholdercommunity.layoutpostquote.setVisibility(View.VISIBLE);

            viewholdercommunity.textviewuserquote.setText(creativenameuserquote);

            boolean done = false;

            // The quoted avatar has no second field to fall back on: anything other than a usable
            // photo URL shows the default icon.
            if (creativephotouserquote != null && !creativephotouserquote.equals("null") && !creativephotouserquote.equals("photo") && !creativephotouserquote.isEmpty()) {
                done = true;
                this.picasso.load(creativephotouserquote).centerCrop().noFade().fit().placeholder(R.drawable.ic_img_login).into(viewholdercommunity.imageviewuserquote);
            }

            if (!done) {
                viewholdercommunity.imageviewuserquote.setImageResource(R.drawable.ic_img_login);
            }

            String creativenickname;
            // The only caller passes an empty string, never null, when the nickname segment is
            // missing.
            if (!creativenicknameuserquote.isEmpty()) {
                creativenickname = "@" + creativenicknameuserquote;
            }
            else {
                creativenickname = "";
            }

            viewholdercommunity.textviewnicknamequote.setText(creativenickname);

            if (textpostquote != null && !textpostquote.isEmpty()) {
                viewholdercommunity.textviewquote.setText(textpostquote);
            }
            else {
                viewholdercommunity.textviewquote.setText("");
            }

            if (extrapostquote != null && !extrapostquote.isEmpty()) {
                String urlcharacter = "", thumb = "";

                if (extrapostquote.startsWith("image?url=")) {
                    String[] extra = extrapostquote.split("<;;>");
                    // The quote's image segment uses the same 12-character "image?thumb=" prefix
                    // as a top-level image post.
                    thumb = extra[1].substring(extra[1].lastIndexOf("image?thumb=") + 12);
                    this.picasso.load(thumb).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholdercommunity.imageviewbigquote);
                    viewholdercommunity.imageviewbigquote.setVisibility(View.VISIBLE);
                    viewholdercommunity.cardviewimagebigquote.setVisibility(View.VISIBLE);

                    // The link in an image quote is the fourth segment, as for top-level image
                    // posts.
                    if (extra.length == 4 && extra[3].startsWith("link?url=")) {
                        urlcharacter = extra[3].substring(extra[3].lastIndexOf("link?url=") + 9);
                    }
                }
                else if (extrapostquote.startsWith("link?url=")) {
                    String[] extra = extrapostquote.split("<;;>");
                    urlcharacter = extra[0].substring(extra[0].lastIndexOf("link?url=") + 9);
                }
                else {
                    if (extrapostquote.startsWith("wallpaper?id=")) {
                        String[] extra = extrapostquote.split("<;;>");
                        // Quoted wallpapers show their thumbnail from the second segment
                        // (16-character prefix).
                        thumb = extra[1].substring(extra[1].lastIndexOf("wallpaper?thumb=") + 16);
                        this.picasso.load(thumb).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholdercommunity.imageviewbigquote);
                        viewholdercommunity.imageviewbigquote.setVisibility(View.VISIBLE);
                        viewholdercommunity.cardviewimagebigquote.setVisibility(View.VISIBLE);
                    }

                    // Ringtones reuse the small preview block with a fixed icon; title and author
                    // come from segments 1 and 2.
                    if (extrapostquote.startsWith("ringtones?id=")) {
                        viewholdercommunity.imageviewsmallquote.setImageResource(R.drawable.preview_ringtones);

                        String[] extra = extrapostquote.split("<;;>");
                        String title = extra[1].substring(extra[1].lastIndexOf("ringtones?title=") + 16);
                        String author = extra[2].substring(extra[2].lastIndexOf("ringtones?author=") + 17);

                        viewholdercommunity.textviewtitlequote.setText(title);
                        viewholdercommunity.textviewsummaryquote.setText(author);
                        viewholdercommunity.layoutpreviewquote.setVisibility(View.VISIBLE);
                    }

                    if (extrapostquote.startsWith("homescreen?id=")) {
                        String[] extra = extrapostquote.split("<;;>");
                        // Quoted homescreen items show the second segment's URL (15-character
                        // prefix) as the big image.
                        thumb = extra[1].substring(extra[1].lastIndexOf("homescreen?url=") + 15);
                        this.picasso.load(thumb).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholdercommunity.imageviewbigquote);
                        viewholdercommunity.imageviewbigquote.setVisibility(View.VISIBLE);
                        viewholdercommunity.cardviewimagebigquote.setVisibility(View.VISIBLE);
                    }
                }

                // Only image and link quotes set urlcharacter, so only they reach the link preview
                // lookup.
                if (!urlcharacter.isEmpty()) {
                    boolean found = false;

                    if (this.cachelinkpreview.list_linkpreview != null) {
                        for (int i = 0; i < this.cachelinkpreview.list_linkpreview.size(); i++) {
                            if (this.cachelinkpreview.list_linkpreview.get(i).weburl.equalsIgnoreCase(urlcharacter) == true) {
                                found = true;

                                // A quote that already shows a big thumbnail hides the small image
                                // even when the cache holds one for the link.
                                if (thumb.isEmpty()) {
                                    if (this.cachelinkpreview.list_linkpreview.get(i).imageurl != null) {
                                        this.picasso.load(this.cachelinkpreview.list_linkpreview.get(i).imageurl).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholdercommunity.imageviewsmallquote);
                                        viewholdercommunity.imageviewsmallquote.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        viewholdercommunity.imageviewsmallquote.setImageResource(R.drawable.ic_no_wallpaper);
                                        viewholdercommunity.imageviewsmallquote.setVisibility(View.GONE);
                                    }
                                }
                                else {
                                    viewholdercommunity.imageviewsmallquote.setImageResource(R.drawable.ic_no_wallpaper);
                                    viewholdercommunity.imageviewsmallquote.setVisibility(View.GONE);
                                }

                                if (this.cachelinkpreview.list_linkpreview.get(i).webtitle != null && !this.cachelinkpreview.list_linkpreview.get(i).webtitle.isEmpty()) {
                                    viewholdercommunity.textviewtitlequote.setText(this.cachelinkpreview.list_linkpreview.get(i).webtitle);
                                }
                                else {
                                    viewholdercommunity.textviewtitlequote.setText(urlcharacter);
                                }

                                if (this.cachelinkpreview.list_linkpreview.get(i).webdescription != null && !this.cachelinkpreview.list_linkpreview.get(i).webdescription.isEmpty()) {
                                    viewholdercommunity.textviewsummaryquote.setText(this.cachelinkpreview.list_linkpreview.get(i).webdescription);
                                }
                                else {
                                    viewholdercommunity.textviewsummaryquote.setText("");
                                }

                                viewholdercommunity.layoutpreviewquote.setVisibility(View.VISIBLE);

                                // Stale quote previews are refetched on the same interval as row
                                // link cards, and the result rebinds this row.
                                if ((System.currentTimeMillis() - this.cachelinkpreview.list_linkpreview.get(i).lastrefresh) >= this.tagactivity.getResources().getInteger(R.integer.serverurl_refresh)) {
                                    this.inizialize_richpreview(position, urlcharacter);
                                }
                            }
                        }
                    }

                    // Unknown quoted link: a fetch starts and the block shows the bare URL until
                    // the result rebinds the row.
                    if (!found) {
                        this.inizialize_richpreview(position, urlcharacter);
                        viewholdercommunity.imageviewsmallquote.setImageResource(R.drawable.ic_no_wallpaper);
                        viewholdercommunity.imageviewsmallquote.setVisibility(View.GONE);
                        viewholdercommunity.textviewtitlequote.setText(urlcharacter);
                        viewholdercommunity.textviewsummaryquote.setText("");
                    }

                    // Made visible after the lookup in both cases, covering the not-found path,
                    // which sets only texts.
                    viewholdercommunity.layoutpreviewquote.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "inizialize_sharepostlayout", e.getMessage(), 0, true, this.tagactivity.activitystatus);
        }
    }

    /**
     * Reads POST_<id> from the post cache when the file is at least as new as refresh, builds a
     * new ClsPost from its first element and stores it in list_post: at the mapped index when the
     * id matches there, otherwise at the first index holding that id. Nothing changes when the
     * file is stale, missing, empty or an empty array.
     */
    private void inizialize_cachepost(int position, String id) {

        try {
            String cacheidpost = this.tagtab1.CACHEFOLDERPATH_POST + "POST_" + id;

            boolean cachedone = false;

            File cachepost = new File(cacheidpost);
            // lastModified is in milliseconds like refresh; with refresh 5000, a file modified at
            // 4999 is skipped and one at 5000 is used.
            if (cachepost.exists() && (cachepost.lastModified() >= this.refresh)) {
                cachedone = true;
            }

            if (cachedone) {
                FileInputStream fis = new FileInputStream(cachepost);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                fis.close();

                if (!sb.toString().isEmpty()) {
                    JSONArray jsonarray = new JSONArray(sb.toString());

                    if (jsonarray.length() > 0) {
                        JSONObject jsonobj = jsonarray.getJSONObject(0);

                        ClsPost item = new ClsPost();

                        item.id = jsonobj.getString("id");
                        item.user = jsonobj.getString("user");
                        item.datetime = jsonobj.getString("datetime");
                        item.editdatetime = jsonobj.getString("editdatetime");
                        item.type = jsonobj.getInt("type");
                        item.text = jsonobj.getString("text");
                        item.extra = jsonobj.getString("extra");
                        item.tags = jsonobj.getString("tags");
                        item.likes = jsonobj.getInt("likes");
                        item.comments = jsonobj.getInt("comments");
                        item.likeuser = jsonobj.getInt("likeuser");
                        item.shared = jsonobj.getInt("shared");

                        if (this.list_post != null && this.list_post.size() > 0) {
                            // The search covers a list that has shifted since binding, where the
                            // mapped index now holds another post.
                            if (this.list_post.get(this.get_reallistposition(position)).id.equals(id)) {
                                this.list_post.set(this.get_reallistposition(position), item);
                            }
                            else {
                                for (int i = 0; i < this.list_post.size(); i++) {
                                    if (this.list_post.get(i).id.equals(id)) {
                                        this.list_post.set(i, item);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "inizialize_cachepost", e.getMessage(), 0, true, this.tagactivity.activitystatus);
        }
    }

    /**
     * Overlays up to five wallpaper cache files onto the post object in place: the text from the
     * WALLPAPER_ JSON, the user's like flag, and the like, comment and share counts as plain
     * integers. Each file is read in its own try, so a stale, missing or unreadable file skips
     * only that field, silently. cached records whether anything besides the like flag was taken,
     * and only then is the post written back into list_post.
     */
    private void inizialize_cachewallpaper(int position, String idwallpaper, ClsPost post) {
        boolean cached = false;

        try {
            String cachewallpaper = this.tagtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPER_" + idwallpaper;

            boolean cachedone = false;

            File cachefile = new File(cachewallpaper);
            if (cachefile.exists() && (cachefile.lastModified() >= this.refresh)) {
                cachedone = true;
            }

            if (cachedone) {
                FileInputStream fis = new FileInputStream(cachefile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                fis.close();

                if (!sb.toString().isEmpty()) {
                    JSONArray jsonarray = new JSONArray(sb.toString());

                    if (jsonarray.length() > 0) {
                        JSONObject jsonobj = jsonarray.getJSONObject(0);

                        String wallpapertext = jsonobj.getString("text");

                        // An empty cached text keeps the post's own text and does not count as
                        // cached.
                        if (!wallpapertext.isEmpty()) {
                            post.text = wallpapertext;
                            cached = true;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
        }

        try {
            // Same file name as update_cachewallpaperlike writes, so a like made from this list is
            // read back here on later binds.
            String cachewallpaperlike = this.tagtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKE_" + this.signin.get_id() + "_" + idwallpaper;

            boolean cachedone = false;

            File cachefile = new File(cachewallpaperlike);
            if (cachefile.exists() && (cachefile.lastModified() >= this.refresh)) {
                cachedone = true;
            }

            if (cachedone) {
                FileInputStream fis = new FileInputStream(cachefile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                fis.close();

                if (!sb.toString().isEmpty()) {
                    // The like flag alone does not set cached; the post object still carries the
                    // flag, but it is not written back into the list.
                    post.likeuser = Integer.parseInt(sb.toString());
                }
            }
        }
        catch (Exception e) {
        }

        try {
            String cachewallpaperlikes = this.tagtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKES_" + idwallpaper;

            boolean cachedone = false;

            File cachefile = new File(cachewallpaperlikes);
            if (cachefile.exists() && (cachefile.lastModified() >= this.refresh)) {
                cachedone = true;
            }

            if (cachedone) {
                FileInputStream fis = new FileInputStream(cachefile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                fis.close();

                if (!sb.toString().isEmpty()) {
                    // A file holding non-numeric text throws in parseInt, and likes keep their
                    // previous value.
                    post.likes = Integer.parseInt(sb.toString());
                    cached = true;
                }
            }
        }
        catch (Exception e) {
        }

        try {
            String cachewallpapercomments = this.tagtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERCOMMENTS_" + idwallpaper;

            boolean cachedone = false;

            File cachefile = new File(cachewallpapercomments);
            if (cachefile.exists() && (cachefile.lastModified() >= this.refresh)) {
                cachedone = true;
            }

            if (cachedone) {
                FileInputStream fis = new FileInputStream(cachefile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                fis.close();

                if (!sb.toString().isEmpty()) {
                    post.comments = Integer.parseInt(sb.toString());
                    cached = true;
                }
            }
        }
        catch (Exception e) {
        }

        try {
            String cachewallpapershared = this.tagtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERSHARED_" + idwallpaper;

            boolean cachedone = false;

            File cachefile = new File(cachewallpapershared);
            if (cachefile.exists() && (cachefile.lastModified() >= this.refresh)) {
                cachedone = true;
            }

            if (cachedone) {
                FileInputStream fis = new FileInputStream(cachefile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                fis.close();

                if (!sb.toString().isEmpty()) {
                    post.shared = Integer.parseInt(sb.toString());
                    cached = true;
                }
            }
        }
        catch (Exception e) {
        }

        try {
            // The write-back uses the same id match and fallback search as inizialize_cachepost.
            if (cached) {
                if (this.list_post != null && this.list_post.size() > 0) {
                    if (this.list_post.get(this.get_reallistposition(position)).id.equals(post.id)) {
                        this.list_post.set(this.get_reallistposition(position), post);
                    }
                    else {
                        for (int i = 0; i < this.list_post.size(); i++) {
                            if (this.list_post.get(i).id.equals(post.id)) {
                                this.list_post.set(i, post);
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "inizialize_cachewallpaper", e.getMessage(), 0, true, this.tagactivity.activitystatus);
        }
    }

    /**
     * Same overlay as the wallpaper variant, using the ringtones folder and file names RINGTONES_,
     * RINGTONESLIKE_, RINGTONESLIKES_, RINGTONESCOMMENTS_ and RINGTONESSHARED_.
     */
    private void inizialize_cacheringtones(int position, String idringtones, ClsPost post) {
        boolean cached = false;

        try {
            String cacheringtones = this.tagtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONES_" + idringtones;

            boolean cachedone = false;

            File cachefile = new File(cacheringtones);
            if (cachefile.exists() && (cachefile.lastModified() >= this.refresh)) {
                cachedone = true;
            }

            if (cachedone) {
                FileInputStream fis = new FileInputStream(cachefile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                fis.close();

                if (!sb.toString().isEmpty()) {
                    JSONArray jsonarray = new JSONArray(sb.toString());

                    if (jsonarray.length() > 0) {
                        JSONObject jsonobj = jsonarray.getJSONObject(0);

                        String ringtonestext = jsonobj.getString("text");

                        if (!ringtonestext.isEmpty()) {
                            post.text = ringtonestext;
                            cached = true;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
        }

        try {
            // Same file name as update_cacheringtoneslike writes, so the user's own ringtones like
            // shows on later binds.
            String cacheringtoneslike = this.tagtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKE_" + this.signin.get_id() + "_" + idringtones;

            boolean cachedone = false;

            File cachefile = new File(cacheringtoneslike);
            if (cachefile.exists() && (cachefile.lastModified() >= this.refresh)) {
                cachedone = true;
            }

            if (cachedone) {
                FileInputStream fis = new FileInputStream(cachefile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                fis.close();

                if (!sb.toString().isEmpty()) {
                    // As with wallpapers, the flag alone does not mark the post as cached.
                    post.likeuser = Integer.parseInt(sb.toString());
                }
            }
        }
        catch (Exception e) {
        }

        try {
            String cacheringtoneslikes = this.tagtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKES_" + idringtones;

            boolean cachedone = false;

            File cachefile = new File(cacheringtoneslikes);
            if (cachefile.exists() && (cachefile.lastModified() >= this.refresh)) {
                cachedone = true;
            }

            if (cachedone) {
                FileInputStream fis = new FileInputStream(cachefile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                fis.close();

                if (!sb.toString().isEmpty()) {
                    // A non-numeric count throws in parseInt and the previous likes value stays.
                    post.likes = Integer.parseInt(sb.toString());
                    cached = true;
                }
            }
        }
        catch (Exception e) {
        }

        try {
            String cacheringtonescomments = this.tagtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESCOMMENTS_" + idringtones;

            boolean cachedone = false;

            File cachefile = new File(cacheringtonescomments);
            if (cachefile.exists() && (cachefile.lastModified() >= this.refresh)) {
                cachedone = true;
            }

            if (cachedone) {
                FileInputStream fis = new FileInputStream(cachefile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                fis.close();

                if (!sb.toString().isEmpty()) {
                    post.comments = Integer.parseInt(sb.toString());
                    cached = true;
                }
            }
        }
        catch (Exception e) {
        }

        try {
            String cacheringtonesshared = this.tagtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESSHARED_" + idringtones;

            boolean cachedone = false;

            File cachefile = new File(cacheringtonesshared);
            if (cachefile.exists() && (cachefile.lastModified() >= this.refresh)) {
                cachedone = true;
            }

            if (cachedone) {
                FileInputStream fis = new FileInputStream(cachefile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                fis.close();

                if (!sb.toString().isEmpty()) {
                    post.shared = Integer.parseInt(sb.toString());
                    cached = true;
                }
            }
        }
        catch (Exception e) {
        }

        try {
            // Written back only when text or a counter came from cache, found by id as in the
            // other overlays.
            if (cached) {
                if (this.list_post != null && this.list_post.size() > 0) {
                    if (this.list_post.get(this.get_reallistposition(position)).id.equals(post.id)) {
                        this.list_post.set(this.get_reallistposition(position), post);
                    }
                    else {
                        for (int i = 0; i < this.list_post.size(); i++) {
                            if (this.list_post.get(i).id.equals(post.id)) {
                                this.list_post.set(i, post);
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "inizialize_cacheringtones", e.getMessage(), 0, true, this.tagactivity.activitystatus);
        }
    }

    /**
     * Same overlay for homescreen items, from the HOMESCREEN_, HOMESCREENLIKE_, HOMESCREENLIKES_,
     * HOMESCREENCOMMENTS_ and HOMESCREENSHARED_ files in the homescreen folder.
     */
    private void inizialize_cachehomescreen(int position, String idhomescreen, ClsPost post) {
        boolean cached = false;

        try {
            String cachehomescreen = this.tagtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREEN_" + idhomescreen;

            boolean cachedone = false;

            File cachehomescreenfile = new File(cachehomescreen);
            if (cachehomescreenfile.exists() && (cachehomescreenfile.lastModified() >= this.refresh)) {
                cachedone = true;
            }

            if (cachedone) {
                FileInputStream fis = new FileInputStream(cachehomescreenfile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                fis.close();

                if (!sb.toString().isEmpty()) {
                    JSONArray jsonarray = new JSONArray(sb.toString());

                    if (jsonarray.length() > 0) {
                        JSONObject jsonobj = jsonarray.getJSONObject(0);

                        String homescreentext = jsonobj.getString("text");

                        if (!homescreentext.isEmpty()) {
                            post.text = homescreentext;
                            cached = true;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
        }

        try {
            // Same file name as update_cachehomescreenlike writes, so the user's own homescreen
            // like shows on later binds.
            String cachehomescreenlike = this.tagtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKE_" + this.signin.get_id() + "_" + idhomescreen;

            boolean cachedone = false;

            File cachehomescreenfile = new File(cachehomescreenlike);
            if (cachehomescreenfile.exists() && (cachehomescreenfile.lastModified() >= this.refresh)) {
                cachedone = true;
            }

            if (cachedone) {
                FileInputStream fis = new FileInputStream(cachehomescreenfile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                fis.close();

                if (!sb.toString().isEmpty()) {
                    post.likeuser = Integer.parseInt(sb.toString());
                }
            }
        }
        catch (Exception e) {
        }

        try {
            String cachehomescreenlikes = this.tagtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKES_" + idhomescreen;

            boolean cachedone = false;

            File cachehomescreenfile = new File(cachehomescreenlikes);
            if (cachehomescreenfile.exists() && (cachehomescreenfile.lastModified() >= this.refresh)) {
                cachedone = true;
            }

            if (cachedone) {
                FileInputStream fis = new FileInputStream(cachehomescreenfile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                fis.close();

                if (!sb.toString().isEmpty()) {
                    // The cached count replaces the one from the server list and marks the post
                    // for write-back.
                    post.likes = Integer.parseInt(sb.toString());
                    cached = true;
                }
            }
        }
        catch (Exception e) {
        }

        try {
            String cachehomescreencomments = this.tagtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENCOMMENTS_" + idhomescreen;

            boolean cachedone = false;

            File cachehomescreenfile = new File(cachehomescreencomments);
            if (cachehomescreenfile.exists() && (cachehomescreenfile.lastModified() >= this.refresh)) {
                cachedone = true;
            }

            if (cachedone) {
                FileInputStream fis = new FileInputStream(cachehomescreenfile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                fis.close();

                if (!sb.toString().isEmpty()) {
                    post.comments = Integer.parseInt(sb.toString());
                    cached = true;
                }
            }
        }
        catch (Exception e) {
        }

        try {
            String cachehomescreenshared = this.tagtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENSHARED_" + idhomescreen;

            boolean cachedone = false;

            File cachehomescreenfile = new File(cachehomescreenshared);
            if (cachehomescreenfile.exists() && (cachehomescreenfile.lastModified() >= this.refresh)) {
                cachedone = true;
            }

            if (cachedone) {
                FileInputStream fis = new FileInputStream(cachehomescreenfile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                fis.close();

                if (!sb.toString().isEmpty()) {
                    post.shared = Integer.parseInt(sb.toString());
                    cached = true;
                }
            }
        }
        catch (Exception e) {
        }

        try {
            // Written back only when text or a counter came from cache, found by id as in the
            // other overlays.
            if (cached) {
                if (this.list_post != null && this.list_post.size() > 0) {
                    if (this.list_post.get(this.get_reallistposition(position)).id.equals(post.id)) {
                        this.list_post.set(this.get_reallistposition(position), post);
                    }
                    else {
                        for (int i = 0; i < this.list_post.size(); i++) {
                            if (this.list_post.get(i).id.equals(post.id)) {
                                this.list_post.set(i, post);
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "inizialize_cachehomescreen", e.getMessage(), 0, true, this.tagactivity.activitystatus);
        }
    }

    /**
     * Reads USER_<id> from the user cache when it is at least as new as refresh and replaces the
     * author at the mapped index, but only when that entry already has the same id. Unlike the
     * post overlays there is no fallback search, so a shifted list leaves the author unchanged.
     */
    private void inizialize_cacheuser(int position, String iduser) {

        try {
            String cacheuser = this.tagtab1.CACHEFOLDERPATH_USER + "USER_" + iduser;

            boolean cachedone = false;

            File cachefile = new File(cacheuser);
            if (cachefile.exists() && (cachefile.lastModified() >= this.refresh)) {
                cachedone = true;
            }

            if (cachedone) {
                FileInputStream fis = new FileInputStream(cachefile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
                fis.close();

                if (!sb.toString().isEmpty()) {
                    JSONArray jsonarray = new JSONArray(sb.toString());

                    if (jsonarray.length() > 0) {
                        JSONObject jsonobj = jsonarray.getJSONObject(0);

                        // The cached user JSON uses the same name and photo keys as the page
                        // records, plus its own id key.
                        ClsUser item = new ClsUser(this.tagactivity, null);
                        item.set_id(jsonobj.getString("id"));
                        item.set_displayname(jsonobj.getString("displayname"));
                        item.set_familyname(jsonobj.getString("familyname"));
                        item.set_givenname(jsonobj.getString("givenname"));
                        item.set_photo(jsonobj.getString("photo"));
                        item.set_creativename(jsonobj.getString("creativename"));
                        item.set_creativephoto(jsonobj.getString("creativephoto"));
                        item.set_creativenickname(jsonobj.getString("creativenickname"));

                        if (this.list_user != null && this.list_user.size() > 0) {
                            // The entry's get_id() must be non-null, or the comparison throws and
                            // the outer catch reports it.
                            if (this.list_user.get(this.get_reallistposition(position)).get_id().equals(iduser)) {
                                this.list_user.set(this.get_reallistposition(position), item);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(this.tagactivity, "TagTab1Adapter", "inizialize_cacheuser", e.getMessage(), 0, true, this.tagactivity.activitystatus);
        }
    }

    /**
     * Shared by all ad rows: each new ad holder overwrites these with its own ads, and destroy()
     * releases whatever they hold at that moment.
     */
    private UnifiedNativeAdView adviewgoogle;
    private NativeAd nativeadfacebook;

    /**
     * Ad row holder that loads its own ad when constructed: an Audience Network native ad first,
     * and, if that reports an error, a Google native ad into the row's frame. Binding does not
     * reload anything, so a recycled ad holder keeps the ad it loaded.
     */
    public class ViewHolderAd extends RecyclerView.ViewHolder {

        ViewHolderAd(View itemView) {
            super(itemView);

            try {
                NativeAdLayout nativeadlayoutfacebook = itemView.findViewById(R.id.nativeadlayoutfacebook_ad);
                FrameLayout framelayoutgoogle = itemView.findViewById(R.id.framelayoutgoogle_ad);

                // Runs each time an ad holder is created, before the ad below is requested.
                AudienceNetworkAds.initialize(TagTab1Adapter.this.tagactivity);

                // The shared field is replaced before loading starts, so onAdLoaded can compare
                // against it to tell whether its ad is still the newest one.
                TagTab1Adapter.this.nativeadfacebook = new NativeAd(TagTab1Adapter.this.tagactivity, TagTab1Adapter.this.tagactivity.getResources().getString(R.string.facebook_native));

                NativeAdListener nativeadlistenerfacebook = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        try {
                            // The failed Audience Network layout is hidden before the fallback
                            // starts, so only the Google frame can become visible.
                            nativeadlayoutfacebook.setVisibility(View.GONE);

                            // Facebook failed, fall back to a Google native ad
                            AdLoader.Builder builder = new AdLoader.Builder(TagTab1Adapter.this.tagactivity, TagTab1Adapter.this.tagactivity.getResources().getString(R.string.nativeadvanced));
                            // When the Google ad loads, its view is inflated for this row's frame,
                            // its asset views are registered and filled, and it replaces anything
                            // the frame held before.
                            builder.forUnifiedNativeAd(unifiedNativeAd -> {
                                try {
                                    LayoutInflater inflater = LayoutInflater.from(TagTab1Adapter.this.tagactivity);
                                    TagTab1Adapter.this.adviewgoogle = (UnifiedNativeAdView) inflater.inflate(R.layout.recycler_nativeadgoogle, framelayoutgoogle, false);

                                    TagTab1Adapter.this.adviewgoogle.setIconView(TagTab1Adapter.this.adviewgoogle.findViewById(R.id.imageviewicon_nativeadgoogle));
                                    TagTab1Adapter.this.adviewgoogle.setHeadlineView(TagTab1Adapter.this.adviewgoogle.findViewById(R.id.textviewheadline_nativeadgoogle));
                                    TagTab1Adapter.this.adviewgoogle.setBodyView(TagTab1Adapter.this.adviewgoogle.findViewById(R.id.textviewbody_nativeadgoogle));
                                    TagTab1Adapter.this.adviewgoogle.setMediaView(TagTab1Adapter.this.adviewgoogle.findViewById(R.id.mediaview_nativeadgoogle));
                                    TagTab1Adapter.this.adviewgoogle.setCallToActionView(TagTab1Adapter.this.adviewgoogle.findViewById(R.id.materialbutton_nativeadgoogle));

                                    // A missing icon shows the default icon; a missing body is
                                    // hidden with GONE, and a missing call to action with
                                    // INVISIBLE, so the button keeps its space.
                                    if (unifiedNativeAd.getIcon() != null) {
                                        ((ImageView) TagTab1Adapter.this.adviewgoogle.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                                    }
                                    else {
                                        ((ImageView) TagTab1Adapter.this.adviewgoogle.getIconView()).setImageResource(R.drawable.ic_img_login);
                                    }

                                    ((TextView) TagTab1Adapter.this.adviewgoogle.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

                                    if (unifiedNativeAd.getBody() != null) {
                                        TagTab1Adapter.this.adviewgoogle.getBodyView().setVisibility(View.VISIBLE);
                                        ((TextView) TagTab1Adapter.this.adviewgoogle.getBodyView()).setText(unifiedNativeAd.getBody());
                                    }
                                    else {
                                        TagTab1Adapter.this.adviewgoogle.getBodyView().setVisibility(View.GONE);
                                    }

                                    TagTab1Adapter.this.adviewgoogle.getMediaView().setMediaContent(unifiedNativeAd.getMediaContent());

                                    if (unifiedNativeAd.getCallToAction() != null) {
                                        TagTab1Adapter.this.adviewgoogle.getCallToActionView().setVisibility(View.VISIBLE);
                                        ((Button) TagTab1Adapter.this.adviewgoogle.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                                    }
                                    else {
                                        TagTab1Adapter.this.adviewgoogle.getCallToActionView().setVisibility(View.INVISIBLE);
                                    }

                                    // The ad is attached after its asset views are registered and
                                    // filled.
                                    TagTab1Adapter.this.adviewgoogle.setNativeAd(unifiedNativeAd);

                                    framelayoutgoogle.removeAllViews();
                                    framelayoutgoogle.addView(TagTab1Adapter.this.adviewgoogle);
                                    framelayoutgoogle.setVisibility(View.VISIBLE);
                                }
                                catch (Exception e) {
                                    new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "onUnifiedNativeAdLoaded", e.getMessage(), 0, false, TagTab1Adapter.this.tagactivity.activitystatus);
                                }
                            });
                            // If the fallback also fails, the Google frame is hidden as well.
                            AdListener adlistener = new AdListener() {
                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    try {
                                        framelayoutgoogle.setVisibility(View.GONE);
                                    }
                                    catch (Exception e) {
                                        new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "onAdFailedToLoad", e.getMessage(), 0, false, TagTab1Adapter.this.tagactivity.activitystatus);
                                    }
                                }
                            };
                            builder.withAdListener(adlistener).build().loadAd(new AdRequest.Builder().build());
                        }
                        catch (Exception e) {
                            new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "onError", e.getMessage(), 0, false, TagTab1Adapter.this.tagactivity.activitystatus);
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        try {
                            // A newer ad holder may have replaced the shared field before this ad
                            // finished loading; the late ad's layout is then hidden instead of
                            // shown.
                            if (TagTab1Adapter.this.nativeadfacebook != ad) {
                                nativeadlayoutfacebook.setVisibility(View.GONE);
                                return;
                            }

                            // Detaches the ad from any views registered earlier before the new
                            // layout is registered.
                            TagTab1Adapter.this.nativeadfacebook.unregisterView();

                            LayoutInflater inflater = LayoutInflater.from(TagTab1Adapter.this.tagactivity);
                            LinearLayout adRoot = (LinearLayout) inflater.inflate(R.layout.recycler_nativeadfacebook, nativeadlayoutfacebook, false);
                            nativeadlayoutfacebook.addView(adRoot);

                            ImageView nativeadIconIconView = adRoot.findViewById(R.id.imageviewicon_nativeadfacebook);
                            TextView nativeadAdvertiserView = adRoot.findViewById(R.id.textviewadvertiser_nativeadfacebook);
                            TextView nativeadBodyView = adRoot.findViewById(R.id.textviewbody_nativeadfacebook);
                            com.facebook.ads.MediaView nativeadMediaView = adRoot.findViewById(R.id.mediaview_nativeadfacebook);
                            MaterialButton nativeadCallToActionView = adRoot.findViewById(R.id.materialbutton_nativeadfacebook);

                            if (TagTab1Adapter.this.nativeadfacebook.getAdvertiserName() != null) {
                                nativeadAdvertiserView.setText(TagTab1Adapter.this.nativeadfacebook.getAdvertiserName());
                            }
                            else {
                                nativeadAdvertiserView.setText("");
                            }

                            if (TagTab1Adapter.this.nativeadfacebook.getAdBodyText() != null) {
                                nativeadBodyView.setText(TagTab1Adapter.this.nativeadfacebook.getAdBodyText());
                                nativeadBodyView.setVisibility(View.VISIBLE);
                            }
                            else {
                                nativeadBodyView.setVisibility(View.GONE);
                            }

                            // The button shows only when the ad has a call to action and its text
                            // is non-null.
                            if (TagTab1Adapter.this.nativeadfacebook.hasCallToAction()) {
                                if (TagTab1Adapter.this.nativeadfacebook.getAdCallToAction() != null) {
                                    nativeadCallToActionView.setText(TagTab1Adapter.this.nativeadfacebook.getAdCallToAction());
                                    nativeadCallToActionView.setVisibility(View.VISIBLE);
                                }
                                else {
                                    nativeadCallToActionView.setVisibility(View.GONE);
                                }
                            }
                            else {
                                nativeadCallToActionView.setVisibility(View.GONE);
                            }

                            // Only the advertiser text and the button are registered as clickable;
                            // the media and icon views are passed separately to
                            // registerViewForInteraction.
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(nativeadAdvertiserView);
                            clickableViews.add(nativeadCallToActionView);

                            TagTab1Adapter.this.nativeadfacebook.registerViewForInteraction(adRoot, nativeadMediaView, nativeadIconIconView, clickableViews);

                            nativeadlayoutfacebook.setVisibility(View.VISIBLE);
                        }
                        catch (Exception e) {
                            new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "onAdLoaded", e.getMessage(), 0, false, TagTab1Adapter.this.tagactivity.activitystatus);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };

                // Loading starts at once from the constructor, with the listener above attached
                // through the load config.
                NativeAdBase.NativeLoadAdConfig nativeadfacebookloadadconfig = TagTab1Adapter.this.nativeadfacebook.buildLoadAdConfig().withAdListener(nativeadlistenerfacebook).build();
                TagTab1Adapter.this.nativeadfacebook.loadAd(nativeadfacebookloadadconfig);
            }
            catch (Exception e) {
                new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "ViewHolderAd", e.getMessage(), 0, true, TagTab1Adapter.this.tagactivity.activitystatus);
            }

        }
    }

    /**
     * Holds the views of one community row, looked up once by id, and attaches colorized, tappable
     * tokens to the post text and the quote text. Both the compact and the full layout have to
     * provide every id, or the missing field stays null and binding throws.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout linearpost;
        private CircleImageView imageviewuser;
        private TextView textviewuser;
        private TextView textviewnickname;
        private TextView textviewdatetime;
        private TextView textview;
        private CardView cardviewimage;
        private ImageView imageviewpost;
        private CardView layouturlpost;
        private ImageView imageviewurlpost;
        private TextView textviewurlpost;
        private TextView textviewsummaryurlpost;
        private CardView layoutpostquote;
        private CircleImageView imageviewuserquote;
        private TextView textviewuserquote;
        private TextView textviewnicknamequote;
        private TextView textviewquote;
        private ImageView imageviewbigquote;
        private ConstraintLayout cardviewimagebigquote;
        private ConstraintLayout layoutpreviewquote;
        private ImageView imageviewsmallquote;
        private TextView textviewtitlequote;
        private TextView textviewsummaryquote;
        private MaterialButton buttonlikes;
        private MaterialButton buttonshared;
        private MaterialButton buttoncomments;
        private CircularProgressView circularprogressbar;

        public ViewHolder(View itemView) {
            super(itemView);

            try {
                linearpost = itemView.findViewById(R.id.linear_post);
                imageviewuser = itemView.findViewById(R.id.imageviewuser_post);
                textviewuser = itemView.findViewById(R.id.textviewuser_post);
                textviewnickname = itemView.findViewById(R.id.textviewusernick_post);
                textviewdatetime = itemView.findViewById(R.id.textviewdatetime_post);
                textview = itemView.findViewById(R.id.textview_community);
                cardviewimage = itemView.findViewById(R.id.cardview_image);
                imageviewpost = itemView.findViewById(R.id.imageview_post);
                layouturlpost = itemView.findViewById(R.id.layouturl_post);
                imageviewurlpost = itemView.findViewById(R.id.imageviewurl_post);
                textviewurlpost = itemView.findViewById(R.id.textviewurl_post);
                textviewsummaryurlpost = itemView.findViewById(R.id.textviewsummaryurl_post);
                layoutpostquote = itemView.findViewById(R.id.layout_post_quote);
                imageviewuserquote = itemView.findViewById(R.id.imageview_user_quote);
                textviewuserquote = itemView.findViewById(R.id.textview_user_quote);
                textviewnicknamequote = itemView.findViewById(R.id.textview_nickname_quote);
                textviewquote = itemView.findViewById(R.id.textview_post_quote);
                imageviewbigquote = itemView.findViewById(R.id.imageview_big_quote);
                cardviewimagebigquote = itemView.findViewById(R.id.cardview_quote);
                layoutpreviewquote = itemView.findViewById(R.id.layout_url_quote);
                imageviewsmallquote = itemView.findViewById(R.id.imageview_small_url_quote);
                textviewtitlequote = itemView.findViewById(R.id.textview_title_url_quote);
                textviewsummaryquote = itemView.findViewById(R.id.textview_summary_url_quote);
                buttonlikes = itemView.findViewById(R.id.button_likes);
                buttonshared = itemView.findViewById(R.id.button_quote);
                buttoncomments = itemView.findViewById(R.id.button_comments);
                circularprogressbar = itemView.findViewById(R.id.circularprogressbar_community);

                // Tapped tokens in the post text: a #tag opens the tag screen on tab 0, an @name
                // opens that author by nickname, and an http or https link, matched without regard
                // to case, opens an external viewer. replace removes every # or @ in the token,
                // e.g. "#a#b" becomes "ab".
                ClsColorizeChars colorizecharspost = new ClsColorizeChars(TagTab1Adapter.this.tagactivity, textview, true, true, true, character -> {
                    try {
                        if (character.startsWith("#")) {
                            String tag = character.replace("#", "");
                            Bundle bundle = new Bundle();
                            bundle.putString("tag", tag);
                            bundle.putInt("tab", 0);

                            Intent intent = new Intent(TagTab1Adapter.this.tagactivity, TagActivity.class);
                            intent.putExtras(bundle);
                            TagTab1Adapter.this.tagactivity.startActivity(intent);
                        }
                        else if (character.startsWith("@")) {
                            String creativenickname = character.replace("@", "");
                            Intent intent = new Intent(TagTab1Adapter.this.tagactivity, AuthorActivity.class);
                            intent.putExtra("creativenickname", creativenickname);
                            TagTab1Adapter.this.tagactivity.startActivity(intent);
                        }
                        else if (character.toLowerCase().startsWith("http://") || character.toLowerCase().startsWith("https://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(character));
                            TagTab1Adapter.this.tagactivity.startActivity(intent);
                        }
                    }
                    catch (Exception e) {
                        new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "onColorizeClicked", e.getMessage(), 2, true, TagTab1Adapter.this.tagactivity.activitystatus);
                    }
                });

                // Same token handling for the quoted post's text, so tags, names and links inside
                // a quote are tappable too.
                ClsColorizeChars colorizecharsquote = new ClsColorizeChars(TagTab1Adapter.this.tagactivity, textviewquote, true, true, true, character -> {
                    try {
                        if (character.startsWith("#")) {
                            String tag = character.replace("#", "");
                            Bundle bundle = new Bundle();
                            bundle.putString("tag", tag);
                            bundle.putInt("tab", 0);

                            Intent intent = new Intent(TagTab1Adapter.this.tagactivity, TagActivity.class);
                            intent.putExtras(bundle);
                            TagTab1Adapter.this.tagactivity.startActivity(intent);
                        }
                        else if (character.startsWith("@")) {
                            String creativenickname = character.replace("@", "");
                            Intent intent = new Intent(TagTab1Adapter.this.tagactivity, AuthorActivity.class);
                            intent.putExtra("creativenickname", creativenickname);
                            TagTab1Adapter.this.tagactivity.startActivity(intent);
                        }
                        else if (character.toLowerCase().startsWith("http://") || character.toLowerCase().startsWith("https://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(character));
                            TagTab1Adapter.this.tagactivity.startActivity(intent);
                        }
                    }
                    catch (Exception e) {
                        new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "onColorizeClicked", e.getMessage(), 2, true, TagTab1Adapter.this.tagactivity.activitystatus);
                    }
                });
            }
            catch (Exception e) {
                new ClsError().add_error(TagTab1Adapter.this.tagactivity, "TagTab1Adapter", "ViewHolder", e.getMessage(), 0, true, TagTab1Adapter.this.tagactivity.activitystatus);
            }
        }

    }

}

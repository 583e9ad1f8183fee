/*
 * Shows a RecyclerView list of community posts from list_post and a parallel list_user, with an ad
 * row at every seventh position unless premium.get_silver() is true, so adapter positions are
 * mapped to list indexes through get_reallistposition. Binding a row first refreshes its post and
 * user from cache files newer than refresh_inizializepost, then fills text, images, link previews,
 * quoted posts and the like, comment and share buttons. Paging and like requests run on worker
 * threads, retry once after serverurl_sleep, and report through main-looper handlers that rebind
 * rows. Successful requests update list_post and rewrite the cache files that later binds read
 * back.
 */
package com.garmera.creative.author;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsCacheLinkPreview;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsPost;
import com.garmera.creative.cls.ClsPremium;
import com.garmera.creative.cls.user.ClsUser;
import com.squareup.picasso.Picasso;
import java.util.List;

import okhttp3.OkHttpClient;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.Toast;
import com.garmera.creative.community.CommunityAddPost;
import com.garmera.creative.community.CommunityPost;
import com.garmera.creative.homescreen.HomescreenCard;
import com.garmera.creative.ringtones.RingtonesCard;
import com.garmera.creative.wallpaper.WallpaperCard;
import com.squareup.picasso.Callback;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import com.garmera.creative.cls.ClsLinkPreview;
import io.github.ponnamkarthik.richlinkpreview.MetaData;
import io.github.ponnamkarthik.richlinkpreview.ResponseListener;
import io.github.ponnamkarthik.richlinkpreview.RichPreview;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import org.json.JSONArray;
import org.json.JSONObject;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import com.garmera.creative.cls.ClsServerControl;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.FileOutputStream;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.material.button.MaterialButton;
import com.garmera.creative.cls.ClsColorizeChars;
import com.garmera.creative.search.SearchActivity;
import de.hdodenhof.circleimageview.CircleImageView;

public class AuthorUploadTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row type for a post; onBindViewHolder compares getItemViewType against the literal 0, so
     * this value and that check must stay the same.
     */
    private final static int VIEWTYPECOMMUNITY = 0;
    /**
     * Row type for an ad row, created by ViewHolderAd and given no per-position binding.
     */
    private final static int VIEWTYPEAD = 1;
    /**
     * Ad rows fall on adapter positions 7, 14, 21 and so on; position 0 is never an ad because
     * getItemViewType also requires position > 0, and getItemCount and get_reallistposition use
     * the same spacing.
     */
    private final static int SHOWPOSITIONAD = 7;

    /**
     * list_post and list_user are parallel: index i of list_user is the author of index i of
     * list_post. loadmore_postjsonarray appends to both together and update_cacheuserpost reads
     * both at the same index, so they must keep the same length.
     */
    private final List<ClsPost> list_post;
    /**
     * The constructor stores the references it is given, so the caller that owns these lists sees
     * every change this adapter makes and the reverse.
     */
    private final List<ClsUser> list_user;
    /**
     * Host activity that supplies resources, settings, the signed-in account, the refresh-time
     * objects and user helpers used throughout binding and requests.
     */
    private final AuthorActivity authoractivity;
    /**
     * Owning tab that supplies the cache folder and file paths, the server url and post
     * parameters, refresh_inizializepost and the running_inizializepost and
     * running_updatecachepost flags.
     */
    private final AuthorUploadTab1 authoruploadtab1;
    /**
     * Google native ad view, set only when the fallback ad loads, kept so destroy() can release
     * it.
     */
    private UnifiedNativeAdView adviewgoogle;
    /**
     * Holds the NativeAd created by the most recent ViewHolderAd; each new ad holder overwrites
     * it, and destroy() releases whichever one it holds.
     */
    private NativeAd nativeadfacebook;
    /**
     * Created once in the constructor, so getItemViewType, get_reallistposition and getItemCount
     * all consult the same ClsPremium.
     */
    private ClsPremium premium;
    /**
     * Shared link preview cache: inizialize_cachelinkpreview and inizialize_sharepostlayout read
     * list_linkpreview, and inizialize_richpreview adds to it and saves it.
     */
    private ClsCacheLinkPreview cachelinkpreview;
    /**
     * One Picasso instance serves every image this adapter loads: post images, thumbnails, quote
     * avatars and link preview images.
     */
    private Picasso picasso;
    /**
     * True while runnable_loadmorepost is running, so onBindViewHolder does not start a second
     * page load.
     */
    private boolean running_loadmorepost;
    /**
     * Milliseconds timestamp of the last page that added fewer posts than a full page; 0 until
     * then, which makes the first staleness test in onBindViewHolder pass.
     */
    private long lastresult_loadmorepost;
    /**
     * Set true by handler_loadmorepost on any outcome other than a success with a non-empty list;
     * onBindViewHolder then skips one load and clears it, so the next qualifying bind tries again.
     */
    private boolean failed_loadmorepost;
    /**
     * Set by loadmore_postjsonarray when a returned post id is already in list_post; it stops the
     * retry, makes the handler call reinizialize_post and blocks new loads in onBindViewHolder.
     * Only runnable_loadmorepost clears it, at its start.
     */
    private boolean duplicated_loadmorepost;
    /**
     * Shared by all six like runnables: true while any like or unlike request is in flight, so a
     * tap on any like button in the meantime shows error_severalactions instead of starting
     * another request.
     */
    private boolean running_insertremovepostlike;

    /**
     * Main-thread receiver of runnable_loadmorepost's result. The bundle carries action 0 for
     * success together with postsizebefore, the list size before the request, or action 1 for
     * failure.
     */
    private final Handler handler_loadmorepost = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message message) {

            try {

                // A message without data yields an empty bundle, whose getInt returns 0 for both
                // keys.
                Bundle message_data = message.getData();
                int action = message_data.getInt("action");

                // Failure is assumed first; only the success branch with a non-empty list clears
                // it again.
                failed_loadmorepost = true;


                switch (action) {
                    case 0:

                        // A success with an empty list leaves failed_loadmorepost true, so the
                        // next load attempt is skipped once.
                        if (list_post != null && list_post.size() > 0) {

                            // Example with a page size of 20: 40 posts before and 52 after gives
                            // 12 new posts, fewer than 20, so the end of the list is taken as
                            // reached and lastresult_loadmorepost is stamped. A full page of 20
                            // leaves the timestamp alone, so the next bind of the last row may
                            // load again.
                            int postsizebefore = message_data.getInt("postsizebefore");

                            if (list_post.size() - postsizebefore <  authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                                lastresult_loadmorepost = System.currentTimeMillis();

                            // Cleared only here, after a success that leaves the list non-empty.
                            failed_loadmorepost = false;

                        }

                        break;

                    case 1:

                        // A duplicate post id in the page makes the activity reload the posts
                        // through reinizialize_post; any other failure is logged.
                        if (duplicated_loadmorepost) authoractivity.reinizialize_post();
                        else new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_loadmorepost", "Handler received error from runnable", 1, true, authoractivity.activitystatus);

                        break;
                }

                // Rebinds every row after both outcomes, including the last row, whose bind is
                // where the next load is decided.
                notifyDataSetChanged();

            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_loadmorepost", e.getMessage(), 1, true, authoractivity.activitystatus);
            }

            super.handleMessage(message);
        }

    };


    /**
     * Worker body for paging. It must run on its own thread: run_loadmorepost does network I/O and
     * then blocks until the main thread has merged the page, so running it on the main thread
     * would wait on itself.
     */
    private final Runnable runnable_loadmorepost = new Runnable() {

        @Override
        public void run() {

            // The message is built here so both the normal path and the catch block can send it.
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                // Marks the load as running and clears the duplicate flag, which
                // loadmore_postjsonarray sets again only if this page repeats a post already in
                // the list.
                running_loadmorepost = true;
                duplicated_loadmorepost = false;

                // When list_post is null no message is sent and the handler is never called for
                // this run.
                if (list_post != null) {

                    // Read before the request so the handler can count how many posts the page
                    // added.
                    int postsizebefore = list_post.size();

                    // A duplicate is not retried, because repeating the request would return the
                    // same page.
                    if (run_loadmorepost()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("postsizebefore", postsizebefore);
                    } else if (!duplicated_loadmorepost) {
                        // retry once after a pause
                        Thread.sleep(authoractivity.getResources().getInteger(R.integer.serverurl_sleep));
                        if (run_loadmorepost()) {
                            bundle.putInt("action", 0);
                            bundle.putInt("postsizebefore", postsizebefore);
                        } else bundle.putInt("action", 1);
                    } else bundle.putInt("action", 1);

                    // Every outcome inside this branch sends exactly one message to
                    // handler_loadmorepost.
                    message.setData(bundle);
                    handler_loadmorepost.sendMessage(message);

                }

            } catch (Exception e) {
                // Any exception, including an interrupted sleep, reaches the handler as action 1
                // so the failure flags are still updated and the list is redrawn.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmorepost.sendMessage(message);
                new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "runnable_loadmorepost", e.getMessage(), 1, false, authoractivity.activitystatus);
            }

            // Cleared on both the normal and the exception path, after the result message has been
            // posted.
            running_loadmorepost = false;

        }

    };


    /**
     * Main-thread receiver of runnable_insertpostlike. On success it stamps postrefresh with the
     * time of the like; on failure it logs. Both outcomes rebind the row.
     */
    private final Handler handler_insertpostlike = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle message_data = msg.getData();

                // action 0 means the server answered Ok within two attempts, 1 means both attempts
                // failed or an exception occurred.
                int action = message_data.getInt("action");
                int position = message_data.getInt("position");

                switch (action) {
                    case 0:

                        // Records when a like last changed so other code holding postrefresh can
                        // compare against it.
                        authoractivity.postrefresh.set_lastlikerefresh(System.currentTimeMillis());

                        break;

                    case 1:

                        new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_insertpostlike", "Handler received error from runnable", 2, true, authoractivity.activitystatus);

                        break;

                }

                // list_post only changes when the server answered Ok, so this rebind puts back the
                // earlier count and checked state after a failure and shows the stored values
                // after a success, replacing the optimistic values set in the touch listener.
                notifyItemChanged(position);

            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_insertpostlike", e.getMessage(), 2, true, authoractivity.activitystatus);
            }

            super.handleMessage(msg);

        }

    };


    /**
     * Receiver for runnable_removepostlike; same outcome handling as handler_insertpostlike, also
     * stamping postrefresh on success.
     */
    private final Handler handler_removepostlike = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle message_data = msg.getData();

                int action = message_data.getInt("action");
                int position = message_data.getInt("position");

                switch (action) {
                    case 0:

                        // A successful unlike counts as a like change just as a like does.
                        authoractivity.postrefresh.set_lastlikerefresh(System.currentTimeMillis());

                        break;

                    case 1:

                        new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_removepostlike", "Handler received error from runnable", 2, true, authoractivity.activitystatus);

                        break;

                }

                // Rebinding restores the stored like state whether the unlike succeeded or not.
                notifyItemChanged(position);

            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_removepostlike", e.getMessage(), 2, true, authoractivity.activitystatus);
            }

            super.handleMessage(msg);

        }

    };


    /**
     * Receiver for runnable_insertwallpaperlike; on success it stamps wallpaperrefresh rather than
     * postrefresh, since the like went to the wallpaper named in the post's extra.
     */
    private final Handler handler_insertwallpaperlike = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle message_data = msg.getData();

                int action = message_data.getInt("action");
                int position = message_data.getInt("position");

                switch (action) {
                    case 0:

                        // wallpaperrefresh is the activity's record for wallpaper changes, shared
                        // with the remove handler below.
                        authoractivity.wallpaperrefresh.set_lastlikerefresh(System.currentTimeMillis());

                        break;

                    case 1:

                        new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_insertwallpaperlike", "Handler received error from runnable", 2, true, authoractivity.activitystatus);

                        break;

                }

                // The row shows the like count stored in list_post, which run_insertwallpaperlike
                // raised only on an Ok answer.
                notifyItemChanged(position);

            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_insertwallpaperlike", e.getMessage(), 2, true, authoractivity.activitystatus);
            }

            super.handleMessage(msg);

        }

    };


    /**
     * Receiver for runnable_removewallpaperlike; same handling, stamping wallpaperrefresh on
     * success.
     */
    private final Handler handler_removewallpaperlike = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle message_data = msg.getData();

                int action = message_data.getInt("action");
                int position = message_data.getInt("position");

                switch (action) {
                    case 0:

                        authoractivity.wallpaperrefresh.set_lastlikerefresh(System.currentTimeMillis());

                        break;

                    case 1:

                        new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_removewallpaperlike", "Handler received error from runnable", 2, true, authoractivity.activitystatus);

                        break;

                }

                notifyItemChanged(position);

            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_removewallpaperlike", e.getMessage(), 2, true, authoractivity.activitystatus);
            }

            super.handleMessage(msg);

        }

    };


    /**
     * Receiver for runnable_insertringtoneslike; on success it stamps ringtonesrefresh.
     */
    private final Handler handler_insertringtoneslike = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle message_data = msg.getData();

                int action = message_data.getInt("action");
                int position = message_data.getInt("position");

                switch (action) {
                    case 0:

                        authoractivity.ringtonesrefresh.set_lastlikerefresh(System.currentTimeMillis());

                        break;

                    case 1:

                        new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_insertringtoneslike", "Handler received error from runnable", 2, true, authoractivity.activitystatus);

                        break;

                }

                notifyItemChanged(position);

            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_insertringtoneslike", e.getMessage(), 2, true, authoractivity.activitystatus);
            }

            super.handleMessage(msg);

        }

    };


    /**
     * Receiver for runnable_removeringtoneslike; on success it stamps ringtonesrefresh.
     */
    private final Handler handler_removeringtoneslike = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle message_data = msg.getData();

                int action = message_data.getInt("action");
                int position = message_data.getInt("position");

                switch (action) {
                    case 0:

                        authoractivity.ringtonesrefresh.set_lastlikerefresh(System.currentTimeMillis());

                        break;

                    case 1:

                        new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_removeringtoneslike", "Handler received error from runnable", 2, true, authoractivity.activitystatus);

                        break;

                }

                notifyItemChanged(position);

            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_removeringtoneslike", e.getMessage(), 2, true, authoractivity.activitystatus);
            }

            super.handleMessage(msg);

        }

    };


    /**
     * Receiver for runnable_inserthomescreenlike; on success it stamps homescreenrefresh.
     */
    private final Handler handler_inserthomescreenlike = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle message_data = msg.getData();

                int action = message_data.getInt("action");
                int position = message_data.getInt("position");

                switch (action) {
                    case 0:

                        authoractivity.homescreenrefresh.set_lastlikerefresh(System.currentTimeMillis());

                        break;

                    case 1:

                        new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_inserthomescreenlike", "Handler received error from runnable", 2, true, authoractivity.activitystatus);

                        break;

                }

                notifyItemChanged(position);

            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_inserthomescreenlike", e.getMessage(), 2, true, authoractivity.activitystatus);
            }

            super.handleMessage(msg);

        }

    };


    /**
     * Receiver for runnable_removehomescreenlike; on success it stamps homescreenrefresh.
     */
    private final Handler handler_removehomescreenlike = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle message_data = msg.getData();

                int action = message_data.getInt("action");
                int position = message_data.getInt("position");

                switch (action) {
                    case 0:

                        authoractivity.homescreenrefresh.set_lastlikerefresh(System.currentTimeMillis());

                        break;

                    case 1:

                        new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_removehomescreenlike", "Handler received error from runnable", 2, true, authoractivity.activitystatus);

                        break;

                }

                notifyItemChanged(position);

            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_removehomescreenlike", e.getMessage(), 2, true, authoractivity.activitystatus);
            }

            super.handleMessage(msg);

        }

    };


    // constructor
    AuthorUploadTab1Adapter(List<ClsPost> list_post, List<ClsUser> list_user, AuthorActivity authoractivity, AuthorUploadTab1 authoruploadtab1) {

        // The lists are stored by reference; no copy is made.
        this.list_post = list_post;
        this.list_user = list_user;
        this.authoractivity = authoractivity;
        this.authoruploadtab1 = authoruploadtab1;

        try {

            // If this constructor throws, premium stays null and every premium.get_silver() call
            // later fails into its catch, so getItemViewType and get_reallistposition then behave
            // as if no ads were shown.
            premium = new ClsPremium(authoractivity);

            // Loads the stored link preview cache that the preview methods search by url.
            cachelinkpreview = new ClsCacheLinkPreview(authoractivity);

            // Picasso fetches images through this OkHttp client by way of OkHttp3Downloader.
            OkHttpClient client = new OkHttpClient();
            picasso = new Picasso.Builder(authoractivity).downloader(new OkHttp3Downloader(client)).build();

            // These repeat Java's defaults for the fields, so they hold the same values even if an
            // earlier step in the try throws.
            running_loadmorepost = false;
            lastresult_loadmorepost = 0L;
            failed_loadmorepost = false;
            duplicated_loadmorepost = false;
            running_insertremovepostlike = false;

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "AuthorUploadTab1Adapter", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

    }


    /**
     * Must be called when the owning screen goes away. It drops pending messages of all nine
     * handlers so no result reaches this adapter later, then destroys the ad objects. Worker
     * threads already running are not interrupted by it.
     */
    public void destroy() {

        try {

            // removeCallbacksAndMessages(null) clears every pending message and callback of the
            // handler, whatever its contents.
            handler_loadmorepost.removeCallbacksAndMessages(null);

            handler_insertpostlike.removeCallbacksAndMessages(null);
            handler_removepostlike.removeCallbacksAndMessages(null);

            handler_insertwallpaperlike.removeCallbacksAndMessages(null);
            handler_removewallpaperlike.removeCallbacksAndMessages(null);
            handler_insertringtoneslike.removeCallbacksAndMessages(null);
            handler_removeringtoneslike.removeCallbacksAndMessages(null);
            handler_inserthomescreenlike.removeCallbacksAndMessages(null);
            handler_removehomescreenlike.removeCallbacksAndMessages(null);

            // Only the ad objects currently held by the fields are destroyed.
            if (nativeadfacebook != null) nativeadfacebook.destroy();
            if (adviewgoogle != null) adviewgoogle.destroy();

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "destroy", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

    }


    /**
     * Example for a non-premium user: positions 7 and 14 return VIEWTYPEAD and position 0 does
     * not. With premium.get_silver() true, or if it throws, every row is a post row.
     */
    @Override
    public int getItemViewType(int position) {

        try {

            // position > 0 keeps the first row a post even though 0 % 7 is 0.
            if (!premium.get_silver() && position > 0 && position % SHOWPOSITIONAD == 0) return VIEWTYPEAD;

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "getItemViewType", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

        return VIEWTYPECOMMUNITY;

    }


    /**
     * Maps an adapter position to an index in list_post and list_user by subtracting the number of
     * ad rows at or before it. Example: position 8 passes one ad row (7) and maps to 7; position
     * 15 passes two (7 and 14) and maps to 13. Positions below 7 map to themselves.
     */
    public int get_reallistposition(int position) {

        try {

            // position / SHOWPOSITIONAD counts the ad rows up to this position, because ads sit on
            // every multiple of 7 from 7 upward.
            if (!premium.get_silver() && position >= SHOWPOSITIONAD) return position - (position / SHOWPOSITIONAD);

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "get_reallistposition", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

        return position;

    }


    /**
     * Inflates recycler_ad for ad rows; for post rows recycler_community_post_compact when
     * settings.get_communitylayout() is 1 and recycler_community_post for any other value.
     * ViewHolder looks up the same ids in both post layouts.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        try {

            if (viewType == VIEWTYPEAD) {

                View view = LayoutInflater.from(authoractivity).inflate(R.layout.recycler_ad, parent, false);
                return new ViewHolderAd(view);

            } else {

                View view;

                // The layout setting is read each time a holder is created, so rows created after
                // a change of setting use the new layout while existing holders keep theirs.
                if (authoractivity.settings.get_communitylayout() == 1) view = LayoutInflater.from(authoractivity).inflate(R.layout.recycler_community_post_compact, parent, false);
                else view = LayoutInflater.from(authoractivity).inflate(R.layout.recycler_community_post, parent, false);

                return new ViewHolder(view);

            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onCreateViewHolder", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

        // Reached only if inflating or building a holder threw.
        return null;

    }


    /**
     * Binds one row. It first decides whether to start the next page load, then for post rows
     * clears recycled state, refreshes the post and user from cache and fills views and listeners.
     * Any exception ends the whole bind at the final catch, so the steps after it are skipped for
     * that row.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        try
        {
            // load the next page when the last item of a full page is shown and data may be stale
            if((position == getItemCount() - 1) && (list_post.size() % authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) && !running_loadmorepost && !authoruploadtab1.running_inizializepost)
            {
                // Goes ahead when serverurl_refresh milliseconds have passed since
                // lastresult_loadmorepost, or when any refresh object holds an edit or follower
                // change newer than it. While lastresult_loadmorepost is 0 the first test passes.
                if (((System.currentTimeMillis() - lastresult_loadmorepost) > authoractivity.getResources().getInteger(R.integer.serverurl_refresh)) || (authoractivity.postrefresh.get_lasteditrefresh() > lastresult_loadmorepost) || (authoractivity.userrefresh.get_lasteditrefresh() > lastresult_loadmorepost) || (authoractivity.userrefresh.get_lastfollowerrefresh() > lastresult_loadmorepost) || (authoractivity.wallpaperrefresh.get_lasteditrefresh() > lastresult_loadmorepost) || (authoractivity.ringtonesrefresh.get_lasteditrefresh() > lastresult_loadmorepost) || (authoractivity.homescreenrefresh.get_lasteditrefresh() > lastresult_loadmorepost))
                {
                    // A load starts only if the last attempt neither failed nor hit a duplicate.
                    if(!failed_loadmorepost && !duplicated_loadmorepost)
                    {
                        new Thread(runnable_loadmorepost).start();
                    }else{
                        // Clearing the failed flag lets the next qualifying bind try again;
                        // duplicated_loadmorepost is left set, so while it stays true this branch
                        // starts no load.
                        failed_loadmorepost = false;
                    }
                }
            }

            // 0 is VIEWTYPECOMMUNITY; ad rows get nothing here beyond the paging check above.
            if (getItemViewType(position) == 0)
            {
                ViewHolder viewholder = (ViewHolder) holder;
                // Holders are recycled, so images, previews and quote views left from an earlier
                // post are hidden and cleared before this post fills them.
                reset_previewlayout(viewholder);
                reset_sharelayout(viewholder);

                // Stays true unless the extra names a wallpaper, ringtone or homescreen; those
                // posts refresh from their own cache files instead of the POST_ file.
                boolean loadphoto = true;

                // clspost and clsuser are the objects this bind and its listeners use from here
                // on, even if a cache step below replaces the entry in the list.
                ClsPost clspost = list_post.get(get_reallistposition(position));
                ClsUser clsuser = list_user.get(get_reallistposition(position));

                // An extra is a string of parts joined by "<;>", each part starting with a key
                // such as wallpaper?id= or image?url=; the first part's key decides how the post
                // is shown.
                if(clspost.extra != null && !clspost.extra.isEmpty())
                {
                    // Example: "wallpaper?id=42<;>wallpaper?thumb=..." splits into two parts, and
                    // the text after the 13 characters of "wallpaper?id=" in the first part gives
                    // the id "42".
                    if(clspost.extra.startsWith("wallpaper?id="))
                    {
                        loadphoto = false;
                        String[] extrarray = clspost.extra.split("<;>");
                        String idwallpaper = extrarray[0].substring(extrarray[0].lastIndexOf("wallpaper?id=") + 13);
                        // postitem is this same clspost, so values read from cache are already in
                        // place when the text and counts are shown below.
                        inizialize_cachewallpaper(position, idwallpaper,  clspost);

                    }
                    else if(clspost.extra.startsWith("ringtones?id="))
                    {
                        loadphoto = false;
                        String[] extrarray = clspost.extra.split("<;>");
                        // "ringtones?id=" is also 13 characters long, so the id starts right after
                        // it.
                        String idringtones = extrarray[0].substring(extrarray[0].lastIndexOf("ringtones?id=") + 13);
                        inizialize_cacheringtones(position, idringtones, clspost);

                    }
                    else if(clspost.extra.startsWith("homescreen?id="))
                    {
                        loadphoto = false;
                        String[] extrarray = clspost.extra.split("<;>");
                        // "homescreen?id=" is 14 characters long, one more than the other two
                        // keys.
                        String idhomescreen = extrarray[0].substring(extrarray[0].lastIndexOf("homescreen?id=") + 14);
                        inizialize_cachehomescreen(position, idhomescreen, clspost);

                    }
                }

                // Plain, image, link and quote posts refresh from their POST_ file.
                // inizialize_cachepost puts a new object in list_post, so its values appear on a
                // later bind while this one keeps using clspost.
                if(loadphoto) {inizialize_cachepost(position, clspost.id);}
                // Cached user data replaces list_user's entry only when the id at this row still
                // matches; this bind keeps using clsuser.
                inizialize_cacheuser(position, clspost.user);

                // The avatar goes through userutility with this adapter's Picasso instance.
                authoractivity.userutility.inizialize_picassophoto(clsuser, picasso, viewholder.imageviewuser);

                // Public name and nickname come from userutility, not straight from the user
                // fields.
                viewholder.textviewuser.setText(authoractivity.userutility.get_publicname(clsuser));
                viewholder.textviewnickname.setText(authoractivity.userutility.get_publicnickname(clsuser));

                // A null or empty text clears the view instead of leaving a recycled row's text.
                if (clspost.text != null && !clspost.text.isEmpty())
                {
                    viewholder.textview.setText(clspost.text);
                }else{
                    viewholder.textview.setText("");
                }

                if (clspost.datetime != null && !clspost.datetime.isEmpty())
                {
                    // datetime holds seconds since the epoch, while Date expects milliseconds,
                    // hence the multiplication by 1000. A non-numeric value throws and ends the
                    // bind at the final catch.
                    Date date = new Date(Long.parseLong(clspost.datetime) * 1000L);
                    DateFormat dateformat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                    viewholder.textviewdatetime.setText(dateformat.format(date));
                }else{
                    viewholder.textviewdatetime.setText("");
                }

                if (clspost.extra != null && !clspost.extra.isEmpty())
                {
                    // The image post format puts the full image url first and the thumbnail
                    // second; only the thumbnail is loaded here.
                    if(clspost.extra.startsWith("image?url="))
                    {
                        String[] extrarray = clspost.extra.split("<;>");
                        // 12 is the length of "image?thumb=", so the url starts right after that
                        // key.
                        String imageurl = extrarray[1].substring(extrarray[1].lastIndexOf("image?thumb=") + 12);
                        // The placeholder shows while the image loads, and onError puts the same
                        // drawable back if the download fails.
                        picasso.load(imageurl).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageviewpost, new Callback()
                        {
                            @Override
                            public void onSuccess(){}

                            @Override
                            public void onError()
                            {
                                try
                                {
                                    viewholder.imageviewpost.setImageResource(R.drawable.ic_no_wallpaper);
                                }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onError", e.getMessage(), 0, true, authoractivity.activitystatus);}
                            }

                        });
                        viewholder.imageviewpost.setVisibility(View.VISIBLE);
                        viewholder.cardviewimage.setVisibility(View.VISIBLE);

                        // An image post may carry a fourth part with a link. Its preview is shown
                        // with image set to false, so imageviewurlpost stays hidden and only the
                        // title and description appear under the post image.
                        if(extrarray.length == 4 && extrarray[3].startsWith("link?url="))
                        {
                            // 9 is the length of "link?url=".
                            String urllink = extrarray[3].substring(extrarray[3].lastIndexOf("link?url=") + 9);
                            inizialize_cachelinkpreview(viewholder, position, urllink, false);
                        }
                    }
                    else if(clspost.extra.startsWith("link?url="))
                    {
                        // A link post keeps the url in its first part.
                        String[] extrarray = clspost.extra.split("<;>");
                        String urllink = extrarray[0].substring(extrarray[0].lastIndexOf("link?url=") + 9);
                        // image is true here, so a cached preview image may be shown.
                        inizialize_cachelinkpreview(viewholder, position, urllink, true);
                    }
                    else if(clspost.extra.startsWith("post?id="))
                    {
                        // 8 is the length of "post?id="; the rest of the part is the quoted post's
                        // id.
                        String[] extrarray = clspost.extra.split("<;>");
                        String idpost = extrarray[0].substring(extrarray[0].lastIndexOf("post?id=") + 8);

                        // An id beginning with D is shown as not found: the quote box gets
                        // post_notfound, an empty name and nickname and the default avatar, and no
                        // quote listeners are set. An empty id makes substring(0,1) throw and ends
                        // this bind.
                        if(idpost.substring(0,1).equals("D"))
                        {
                            viewholder.layoutpostquote.setVisibility(View.VISIBLE);
                            viewholder.textviewuserquote.setText("");
                            viewholder.imageviewuserquote.setImageResource(R.drawable.ic_img_login);
                            viewholder.textviewnicknamequote.setText("");

                            viewholder.textviewquote.setText(authoractivity.getResources().getString(R.string.post_notfound));
                        }
                        else
                        {
                            // Quote parts are read by index: 1 user id, 3 text, 4 extra, 5 name, 6
                            // photo and optionally 7 nickname. Part 2 is skipped here; open_post
                            // reads it as post?datetime=. Each value is what follows its key, e.g.
                            // the 10 characters of "post?user=".
                            String useridquote = extrarray[1].substring(extrarray[1].lastIndexOf("post?user=") + 10);
                            String selectedtextquote = extrarray[3].substring(extrarray[3].lastIndexOf("post?text=") + 10);
                            String selectedextraquote = extrarray[4].substring(extrarray[4].lastIndexOf("post?extra=") + 11);

                            String usernamequote = extrarray[5].substring(extrarray[5].lastIndexOf("user?name=") + 10);
                            String userphotoquote = extrarray[6].substring(extrarray[6].lastIndexOf("user?photo=") + 11);
                            String usernicknamequote = "";

                            // A missing eighth part throws ArrayIndexOutOfBoundsException, which
                            // is swallowed so the nickname stays empty.
                            try
                            {
                                usernicknamequote = extrarray[7].substring(extrarray[7].lastIndexOf("user?nickname=") + 14);
                            }catch(Exception e){}

                            // The quoted extra keeps its own parts joined by "<;;>", which
                            // inizialize_sharepostlayout splits.
                            inizialize_sharepostlayout(viewholder, position, usernamequote, userphotoquote, usernicknamequote, selectedtextquote, selectedextraquote);

                            // The quoted author's avatar opens that author's page by user id.
                            viewholder.imageviewuserquote.setOnClickListener(v ->
                            {
                                try
                                {
                                    Intent intent = new Intent(authoractivity, AuthorActivity.class);
                                    intent.putExtra("id", useridquote);
                                    authoractivity.startActivity(intent);
                                }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);}
                            });

                            // Opens the quoted item: a card for wallpaper, ringtone or homescreen
                            // extras, otherwise CommunityPost with the quote's text and extra.
                            // Nothing opens when the quoted extra is empty. Fields the quote does
                            // not carry are passed as empty strings and zeros.
                            viewholder.layoutpostquote.setOnClickListener(v ->
                            {
                                try
                                {
                                    if (selectedextraquote != null && !selectedextraquote.isEmpty())
                                    {
                                        if (selectedextraquote.startsWith("wallpaper?id="))
                                        {
                                            String[] extrasharearray = selectedtextquote.split("<;>");
                                            String idwallpapershare = extrasharearray[0].substring(extrasharearray[0].lastIndexOf("wallpaper?id=") + 13);
                                            String thumbwallpapershare = extrasharearray[1].substring(extrasharearray[1].lastIndexOf("wallpaper?thumb=") + 16);

                                            Bundle bundle = new Bundle();
                                            bundle.putString("id", idwallpapershare);
                                            bundle.putString("user", useridquote);
                                            bundle.putString("url", "");
                                            bundle.putString("tags", "");
                                            bundle.putString("date", "");
                                            bundle.putString("thumb", thumbwallpapershare);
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
                                            Intent intent = new Intent(authoractivity, WallpaperCard.class);
                                            intent.putExtras(bundle);
                                            authoractivity.startActivity(intent);
                                        }
                                        else if (selectedextraquote.startsWith("ringtones?id="))
                                        {
                                            String[] extrasharearray = selectedtextquote.split("<;>");
                                            String idringtonesshare = extrarray[0].substring(extrarray[0].lastIndexOf("ringtones?id=") + 13);
                                            String titlesshare = extrasharearray[1].substring(extrasharearray[1].lastIndexOf("ringtones?title=") + 16);
                                            String authorshare = extrasharearray[2].substring(extrasharearray[2].lastIndexOf("ringtones?author=") + 17);

                                            Bundle bundle = new Bundle();
                                            bundle.putString("id", idringtonesshare);
                                            bundle.putString("title", titlesshare);
                                            bundle.putString("author", authorshare);
                                            bundle.putString("user", useridquote);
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
                                            Intent intent = new Intent(authoractivity, RingtonesCard.class);
                                            intent.putExtras(bundle);
                                            authoractivity.startActivity(intent);
                                        }
                                        else if (selectedextraquote.startsWith("homescreen?id="))
                                        {
                                            String[] extrasharearray = selectedtextquote.split("<;>");
                                            String idhomescreentext = extrasharearray[0].substring(extrasharearray[0].lastIndexOf("homescreen?id=") + 14);
                                            String urlhomescreenshare = extrasharearray[1].substring(extrasharearray[1].lastIndexOf("homescreen?url=") + 15);

                                            Bundle bundle = new Bundle();
                                            bundle.putString("id", idhomescreentext);
                                            bundle.putString("user", useridquote);
                                            bundle.putString("url", urlhomescreenshare);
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
                                            Intent intent = new Intent(authoractivity, HomescreenCard.class);
                                            intent.putExtras(bundle);
                                            authoractivity.startActivity(intent);
                                        }
                                        else
                                        {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("id", idpost);
                                            bundle.putString("user", useridquote);
                                            bundle.putString("datetime", "");
                                            bundle.putString("editdatetime", "");
                                            bundle.putInt("type", 0);
                                            bundle.putString("text", selectedtextquote);
                                            bundle.putString("extra", selectedextraquote);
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
                                            Intent intent = new Intent(authoractivity, CommunityPost.class);
                                            intent.putExtras(bundle);
                                            authoractivity.startActivity(intent);
                                        }
                                    }
                                } catch (Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);}
                            });

                            // A tap on the quote text runs layoutpostquote's listener, so both
                            // areas open the same item.
                            viewholder.textviewquote.setOnClickListener(v ->
                            {
                                try
                                {
                                    viewholder.layoutpostquote.performClick();
                                }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);}
                            });

                        }

                    }
                    else if(clspost.extra.startsWith("wallpaper?id="))
                    {
                        // 16 is the length of "wallpaper?thumb="; the thumbnail url is shown as
                        // the post image.
                        String[] extrarray = clspost.extra.split("<;>");
                        String imageurl = extrarray[1].substring(extrarray[1].lastIndexOf("wallpaper?thumb=") + 16);
                        picasso.load(imageurl).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageviewpost, new Callback()
                        {
                            @Override
                            public void onSuccess(){}

                            @Override
                            public void onError()
                            {
                                try
                                {
                                    viewholder.imageviewpost.setImageResource(R.drawable.ic_no_wallpaper);
                                }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onError", e.getMessage(), 0, true, authoractivity.activitystatus);}
                            }

                        });
                        viewholder.imageviewpost.setVisibility(View.VISIBLE);
                        viewholder.cardviewimage.setVisibility(View.VISIBLE);

                    }
                    else if(clspost.extra.startsWith("ringtones?id="))
                    {
                        // Ringtone posts have no picture, so the link preview box is reused with a
                        // fixed drawable, the title and the author.
                        viewholder.imageviewurlpost.setImageResource(R.drawable.preview_ringtones);
                        String[] extrarray = clspost.extra.split("<;>");
                        // Title and author sit in the second and third parts, after keys of 16 and
                        // 17 characters.
                        String ringtonestitle = extrarray[1].substring(extrarray[1].lastIndexOf("ringtones?title=") + 16);
                        String ringtonesauthor = extrarray[2].substring(extrarray[2].lastIndexOf("ringtones?author=") + 17);
                        viewholder.textviewurlpost.setText(ringtonestitle);
                        viewholder.textviewsummaryurlpost.setText(ringtonesauthor);
                        viewholder.layouturlpost.setVisibility(View.VISIBLE);

                    }
                    else if(clspost.extra.startsWith("homescreen?id="))
                    {
                        String[] extrarray = clspost.extra.split("<;>");
                        // 15 is the length of "homescreen?url="; that url is loaded as the post
                        // image.
                        String imageurl = extrarray[1].substring(extrarray[1].lastIndexOf("homescreen?url=") + 15);
                        picasso.load(imageurl).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageviewpost, new Callback()
                        {
                            @Override
                            public void onSuccess(){}

                            @Override
                            public void onError()
                            {
                                try
                                {
                                    viewholder.imageviewpost.setImageResource(R.drawable.ic_no_wallpaper);
                                }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onError", e.getMessage(), 0, true, authoractivity.activitystatus);}
                            }

                        });
                        viewholder.imageviewpost.setVisibility(View.VISIBLE);
                        viewholder.cardviewimage.setVisibility(View.VISIBLE);

                    }

                }

                // A negative count is clamped on the object itself, so the list, later taps and
                // cache writes see 0 too.
                if(clspost.likes < 0)
                {
                    clspost.likes = 0;
                }
                // roundthousands turns each count into the short label shown on its button.
                viewholder.buttonlikes.setText(authoractivity.roundthousands.get_roundthousands(clspost.likes));
                viewholder.buttonshared.setText(authoractivity.roundthousands.get_roundthousands(clspost.shared));
                viewholder.buttoncomments.setText(authoractivity.roundthousands.get_roundthousands(clspost.comments));

                // The button shows liked only when the user has liked and the count is positive;
                // likeuser above 0 with likes at 0 shows unchecked.
                if(clspost.likes > 0 && clspost.likeuser > 0)
                {
                    viewholder.buttonlikes.setChecked(true);
                }
                else
                {
                    viewholder.buttonlikes.setChecked(false);
                }

                // The author avatar opens AuthorActivity with the post's user id.
                viewholder.imageviewuser.setOnClickListener(v ->
                {
                    try
                    {
                        Intent intent = new Intent(authoractivity, AuthorActivity.class);
                        intent.putExtra("id", clspost.user);
                        authoractivity.startActivity(intent);
                    }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);}
                });

                // Opens the item behind the post: a card for wallpaper, ringtone or homescreen
                // extras, otherwise CommunityPost with every field of clspost and clsuser. Before
                // starting, the position and id are recorded in postrefresh.
                viewholder.linearpost.setOnClickListener(v ->
                {
                    try
                    {
                        Intent intent = null;

                        // Image, link and quote extras match none of the branches below, so they
                        // fall through to CommunityPost.
                        if(clspost.extra != null && !clspost.extra.isEmpty())
                        {
                            if(clspost.extra.startsWith("wallpaper?id="))
                            {
                                String[] extrarray = clspost.extra.split("<;>");
                                String idwallpaper = extrarray[0].substring(extrarray[0].lastIndexOf("wallpaper?id=") + 13);
                                String thumbwallpaper = extrarray[1].substring(extrarray[1].lastIndexOf("wallpaper?thumb=") + 16);

                                Bundle bundle = new Bundle();
                                bundle.putString("id", idwallpaper);
                                bundle.putString("user", clspost.user);
                                bundle.putString("url", "");
                                bundle.putString("tags", "");
                                bundle.putString("date", "");
                                bundle.putString("thumb", thumbwallpaper);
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
                                intent = new Intent(authoractivity, WallpaperCard.class);
                                intent.putExtras(bundle);
                            }
                            else if(clspost.extra.startsWith("ringtones?id="))
                            {
                                String[] extrarray = clspost.extra.split("<;>");
                                String idringtones = extrarray[0].substring(extrarray[0].lastIndexOf("ringtones?id=") + 13);
                                String title = extrarray[1].substring(extrarray[1].lastIndexOf("ringtones?title=") + 16);
                                String author = extrarray[2].substring(extrarray[2].lastIndexOf("ringtones?author=") + 17);

                                Bundle bundle = new Bundle();
                                bundle.putString("id", idringtones);
                                bundle.putString("title", title);
                                bundle.putString("author", author);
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
                                intent = new Intent(authoractivity, RingtonesCard.class);
                                intent.putExtras(bundle);
                            }
                            else if(clspost.extra.startsWith("homescreen?id="))
                            {
                                String[] extrarray = clspost.extra.split("<;>");
                                String idhomescreen = extrarray[0].substring(extrarray[0].lastIndexOf("homescreen?id=") + 14);
                                String url = extrarray[1].substring(extrarray[1].lastIndexOf("homescreen?url=") + 15);

                                Bundle bundle = new Bundle();
                                bundle.putString("id", idhomescreen);
                                bundle.putString("user", clspost.user);
                                bundle.putString("url", url);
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
                                intent = new Intent(authoractivity, HomescreenCard.class);
                                intent.putExtras(bundle);
                            }
                            // Recorded for any non-empty extra, including image, link and quote
                            // posts that end up in CommunityPost.
                            authoractivity.postrefresh.set_lastextraclick(clspost.extra);
                        }

                        // intent is still null for posts without a card, so this builds the full
                        // post view.
                        if(intent == null)
                        {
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
                            // Passes the tab's refresh_inizializepost along unchanged.
                            bundle.putLong("refresh", authoruploadtab1.refresh_inizializepost);

                            intent = new Intent(authoractivity, CommunityPost.class);
                            intent.putExtras(bundle);
                        }

                        // The clicked position and id are stored before the activity starts, so
                        // they are already set when it opens.
                        authoractivity.postrefresh.set_lastpositionclick(position);
                        authoractivity.postrefresh.set_lastidclick(clspost.id);
                        authoractivity.startActivity(intent);

                    }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);}
                });

                // Taps on the text and the date go through linearpost's listener, so they open the
                // same item as a tap on the post.
                viewholder.textview.setOnClickListener(v ->
                {
                    try
                    {
                        viewholder.linearpost.performClick();
                    }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);}
                });

                viewholder.textviewdatetime.setOnClickListener(v ->
                {
                    try
                    {
                        viewholder.linearpost.performClick();
                    }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);}
                });

                // The preview box opens the link in a browser for link posts and for image posts
                // with a link part, and opens RingtonesCard with only the id for ringtone posts.
                // Wallpaper and homescreen posts do not show this box, so their taps never reach
                // it.
                viewholder.layouturlpost.setOnClickListener(v ->
                {
                    try
                    {
                        if(clspost.extra != null && !clspost.extra.isEmpty())
                        {
                            if(clspost.extra.startsWith("image?url="))
                            {
                                String[] extrarray = clspost.extra.split("<;>");

                                // The same four-part test as in binding, so the box opens a link
                                // only when it was shown with one.
                                if(extrarray.length == 4 && extrarray[3].startsWith("link?url="))
                                {
                                    String urllink = extrarray[3].substring(extrarray[3].lastIndexOf("link?url=") + 9);
                                    Intent intenturl = new Intent(Intent.ACTION_VIEW, Uri.parse(urllink));
                                    authoractivity.startActivity(intenturl);
                                }
                            }
                            else if(clspost.extra.startsWith("link?url="))
                            {
                                String[] extrarray = clspost.extra.split("<;>");
                                String urllink = extrarray[0].substring(extrarray[0].lastIndexOf("link?url=") + 9);
                                Intent intenturl = new Intent(Intent.ACTION_VIEW, Uri.parse(urllink));
                                authoractivity.startActivity(intenturl);
                            }
                            else if(clspost.extra.startsWith("ringtones?id="))
                            {
                                // Unlike linearpost's listener this passes only the id, with no
                                // title or author.
                                String[] extrarray = clspost.extra.split("<;>");
                                String idringtones = extrarray[0].substring(extrarray[0].lastIndexOf("ringtones?id=") + 13);

                                Intent intent = new Intent(authoractivity, RingtonesCard.class);
                                intent.putExtra("id", idringtones);

                                authoractivity.postrefresh.set_lastextraclick(clspost.extra);
                                authoractivity.postrefresh.set_lastpositionclick(position);
                                authoractivity.postrefresh.set_lastidclick(clspost.id);
                                authoractivity.startActivity(intent);
                            }
                        }
                    }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);}
                });

                // Handles only ACTION_UP and returns true for every event, which consumes it so
                // the button never toggles itself. The checked state and count are set here as an
                // optimistic update before the request runs; the handler's rebind later shows the
                // stored values.
                viewholder.buttonlikes.setOnTouchListener((v, event) ->
                {
                    try
                    {
                        // Acting on the release alone means one tap starts one request, not one
                        // per touch event.
                        if(event.getActionMasked() == MotionEvent.ACTION_UP)
                        {
                            // Only one like or unlike request runs at a time across all rows,
                            // through this shared flag.
                            if(!running_insertremovepostlike)
                            {
                                int likesmodified;
                                Thread thread = null;

                                // likeuser above 0 means the signed-in user already likes the
                                // item, so this tap unlikes it. Example: likes 5 shows 4 at once,
                                // and likes 0 stays 0.
                                if(clspost.likeuser > 0)
                                {
                                    viewholder.buttonlikes.setChecked(false);
                                    likesmodified = clspost.likes - 1;
                                    if(likesmodified < 0) {likesmodified = 0;}
                                    viewholder.buttonlikes.setText(authoractivity.roundthousands.get_roundthousands(likesmodified));

                                    // For wallpaper, ringtone and homescreen posts the unlike goes
                                    // to the item named in the extra, not to the post itself.
                                    if(clspost.extra != null && !clspost.extra.isEmpty())
                                    {
                                        if(clspost.extra.startsWith("wallpaper?id="))
                                        {
                                            String[] extrarray = clspost.extra.split("<;>");
                                            String idwallpaper = extrarray[0].substring(extrarray[0].lastIndexOf("wallpaper?id=") + 13);
                                            thread = new Thread(runnable_removewallpaperlike(position, idwallpaper));
                                        }
                                        else if(clspost.extra.startsWith("ringtones?id="))
                                        {
                                            String[] extrarray = clspost.extra.split("<;>");
                                            String idringtones = extrarray[0].substring(extrarray[0].lastIndexOf("ringtones?id=") + 13);
                                            thread = new Thread(runnable_removeringtoneslike(position, idringtones));
                                        }
                                        else if(clspost.extra.startsWith("homescreen?id="))
                                        {
                                            String[] extrarray = clspost.extra.split("<;>");
                                            String idhomescreen = extrarray[0].substring(extrarray[0].lastIndexOf("homescreen?id=") + 14);
                                            thread = new Thread(runnable_removehomescreenlike(position, idhomescreen));
                                        }
                                    }

                                    // Any other extra, or none, removes the like from the post
                                    // itself.
                                    if(thread == null) {thread = new Thread(runnable_removepostlike(position, clspost));}
                                    thread.start();

                                }
                                else
                                {
                                    // Example: likes 5 shows 6 at once. The stored count changes
                                    // only when the server answers Ok.
                                    viewholder.buttonlikes.setChecked(true);
                                    likesmodified = clspost.likes + 1;
                                    viewholder.buttonlikes.setText(authoractivity.roundthousands.get_roundthousands(likesmodified));

                                    if(clspost.extra != null && !clspost.extra.isEmpty())
                                    {
                                        if(clspost.extra.startsWith("wallpaper?id="))
                                        {
                                            String[] extrarray = clspost.extra.split("<;>");
                                            String idwallpaper = extrarray[0].substring(extrarray[0].lastIndexOf("wallpaper?id=") + 13);
                                            thread = new Thread(runnable_insertwallpaperlike(position, idwallpaper, clspost));
                                        }
                                        else if(clspost.extra.startsWith("ringtones?id="))
                                        {
                                            String[] extrarray = clspost.extra.split("<;>");
                                            String idringtones = extrarray[0].substring(extrarray[0].lastIndexOf("ringtones?id=") + 13);
                                            thread = new Thread(runnable_insertringtoneslike(position, idringtones, clspost));
                                        }
                                        else if(clspost.extra.startsWith("homescreen?id="))
                                        {
                                            String[] extrarray = clspost.extra.split("<;>");
                                            String idhomescreen = extrarray[0].substring(extrarray[0].lastIndexOf("homescreen?id=") + 14);
                                            thread = new Thread(runnable_inserthomescreenlike(position, idhomescreen, clspost));
                                        }
                                    }

                                    // Posts without a wallpaper, ringtone or homescreen extra are
                                    // liked as posts.
                                    if(thread == null) {thread = new Thread(runnable_insertpostlike(position, clspost));}
                                    thread.start();

                                }

                            }
                            else
                            {
                                // Shown when a like request is already running anywhere in the
                                // list.
                                Toast.makeText(authoractivity, authoractivity.getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onTouch", e.getMessage(), 2, true, authoractivity.activitystatus);}

                    // Returning true on every event keeps the button's own click handling from
                    // running.
                    return true;
                });

                // A tap on the comments button opens the post through linearpost's listener;
                // setChecked(false) keeps the checkable button unhighlighted.
                viewholder.buttoncomments.setOnTouchListener((v, event) ->
                {
                    try
                    {
                        if (event.getActionMasked() == MotionEvent.ACTION_UP)
                        {
                            viewholder.buttoncomments.setChecked(false);
                            viewholder.linearpost.performClick();
                        }
                    }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onTouch", e.getMessage(), 2, true, authoractivity.activitystatus);}

                    return true;
                });

                // The share button opens CommunityAddPost with the whole post and its author so a
                // new post can quote it.
                viewholder.buttonshared.setOnTouchListener((v, event) ->
                {
                    try
                    {
                        if(event.getActionMasked() == MotionEvent.ACTION_UP)
                        {
                            viewholder.buttonshared.setChecked(false);

                            Bundle bundle = new Bundle();
                            // ADDPOST_SHARE is read from resources and passed as the action.
                            bundle.putInt("action", authoractivity.getResources().getInteger(R.integer.ADDPOST_SHARE));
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

                            Intent intent = new Intent(authoractivity, CommunityAddPost.class);
                            intent.putExtras(bundle);
                            authoractivity.startActivity(intent);
                        }
                    }catch(Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onTouch", e.getMessage(), 2, true, authoractivity.activitystatus);}

                    return true;
                });

            }

        } catch (Exception e) {new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onBindViewHolder", e.getMessage(), 0, true, authoractivity.activitystatus);}
    }

    // Opens the card of the shared upload, or the community post when the extra names none
    public void open_post(String extra, String user, String[] extraarray, String id, String text, View view) {

        try {

            Intent intentcard = null;

            // extra here uses "<;;>", the separator of an extra nested inside another post's
            // extra. Since "<;;>" does not contain "<;>", the outer split of the quoting post
            // leaves it whole. Ids, thumbnails, titles, authors and urls are cut after their keys
            // as in onBindViewHolder.
            if (extra.startsWith("wallpaper?id=")) {

                // A wallpaper extra needs at least two parts here; fewer throws and is logged by
                // the catch.
                String[] arrayurl = extra.split("<;;>");

                String id0 = arrayurl[0].substring(arrayurl[0].lastIndexOf("wallpaper?id=") + 13);
                String thumb1 = arrayurl[1].substring(arrayurl[1].lastIndexOf("wallpaper?thumb=") + 16);

                Bundle bundle = new Bundle();
                bundle.putString("id", id0);
                bundle.putString("user", user);
                bundle.putString("url", "");
                bundle.putString("tags", "");
                bundle.putString("date", "");
                bundle.putString("thumb", thumb1);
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

                intentcard = new Intent(authoractivity, WallpaperCard.class);
                intentcard.putExtras(bundle);
            }

            else if (extra.startsWith("ringtones?id=")) {

                String[] arrayurl = extra.split("<;;>");

                String id0 = arrayurl[0].substring(arrayurl[0].lastIndexOf("ringtones?id=") + 13);
                String title1 = arrayurl[1].substring(arrayurl[1].lastIndexOf("ringtones?title=") + 16);
                String author2 = arrayurl[2].substring(arrayurl[2].lastIndexOf("ringtones?author=") + 17);

                Bundle bundle = new Bundle();
                bundle.putString("id", id0);
                bundle.putString("title", title1);
                bundle.putString("author", author2);
                bundle.putString("user", user);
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

                intentcard = new Intent(authoractivity, RingtonesCard.class);
                intentcard.putExtras(bundle);
            }

            else if (extra.startsWith("homescreen?id=")) {

                String[] arrayurl = extra.split("<;;>");

                String id0 = arrayurl[0].substring(arrayurl[0].lastIndexOf("homescreen?id=") + 14);
                String url1 = arrayurl[1].substring(arrayurl[1].lastIndexOf("homescreen?url=") + 15);

                Bundle bundle = new Bundle();
                bundle.putString("id", id0);
                bundle.putString("user", user);
                bundle.putString("url", url1);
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

                intentcard = new Intent(authoractivity, HomescreenCard.class);
                intentcard.putExtras(bundle);
            }

            // Non-card extras open the quoted post itself. extraarray is the quoting post's "<;>"
            // split, whose third part is post?datetime=, 14 characters long.
            if (intentcard == null) {

                //post?datetime=
                String datetime = extraarray[2].substring(extraarray[2].lastIndexOf("post?datetime=") + 14);

                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                bundle.putString("user", user);
                bundle.putString("datetime", datetime);
                bundle.putString("editdatetime", "");
                bundle.putInt("type", 0);
                bundle.putString("text", text);
                // Restores single separators so CommunityPost receives the extra in the form a
                // top-level post uses.
                bundle.putString("extra", extra.replaceAll("<;;>", "<;>"));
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

                intentcard = new Intent(authoractivity, CommunityPost.class);
                intentcard.putExtras(bundle);
            }

            // intentcard is set in every path that reaches this line; a parsing failure throws
            // before it and is logged.
            authoractivity.startActivity(intentcard);

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onClick", e.getMessage(), 2, true, authoractivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {

        try {
            // Without silver premium, an ad slot is counted at rows 7, 14, ..., never after the
            // last post. With 8 posts (8-2)/6 = 1 gives 9 rows, 14 posts give 16, and 7 or fewer add nothing.
            // An empty list gives 0.
            if (!premium.get_silver()) {
                // size - 1 >= 7 is the same test as size >= 8. The count matches
                // get_reallistposition: with 14 posts there are 16 rows, ads at 7 and 14, and the
                // last row 15 maps to 15 - 2 = 13, the last post.
                if ((list_post.size() - 1) >= 7) {
                    return list_post.size() + ((list_post.size() - 2) / 6);
                } else {
                    return list_post.size();
                }
            } else {
                return list_post.size();
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "getItemCount", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

        return list_post.size();

    }

    /**
     * Hides the image and link preview containers and empties the avatar, text and preview views,
     * so a recycled holder shows nothing from its earlier post.
     */
    private void reset_previewlayout(ViewHolder holder) {

        try {

            holder.layouturlpost.setVisibility(View.GONE);
            holder.imageviewpost.setVisibility(View.GONE);
            holder.cardviewimage.setVisibility(View.GONE);

            // setImageResource(0) clears the drawable instead of setting a placeholder.
            holder.imageviewuser.setImageResource(0);
            holder.imageviewpost.setImageResource(0);
            holder.imageviewurlpost.setImageResource(0);
            holder.textviewuser.setText("");
            holder.textviewdatetime.setText("");
            holder.textview.setText("");
            holder.textviewurlpost.setText("");
            holder.textviewsummaryurlpost.setText("");

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "reset_previewlayout", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Hides and empties the quote box and its previews; inizialize_sharepostlayout turns them back
     * on for quote posts only.
     */
    private void reset_sharelayout(ViewHolder holder) {

        try {

            holder.layoutpostquote.setVisibility(View.GONE);
            holder.imageviewbigquote.setVisibility(View.GONE);

            holder.layoutpreviewquote.setVisibility(View.GONE);
            holder.cardviewimagebigquote.setVisibility(View.GONE);

            holder.imageviewuserquote.setImageResource(0);
            holder.imageviewbigquote.setImageResource(0);
            holder.imageviewsmallquote.setImageResource(0);
            holder.textviewuserquote.setText("");
            holder.textviewnicknamequote.setText("");
            holder.textviewquote.setText("");
            holder.textviewtitlequote.setText("");
            holder.textviewsummaryquote.setText("");

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "reset_sharelayout", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Fills layouturlpost from the cached preview whose weburl equals url ignoring case. image
     * chooses whether the cached image is loaded into imageviewurlpost or the view is hidden. A
     * missing entry, or one older than serverurl_refresh milliseconds, starts
     * inizialize_richpreview, whose callback rebinds the row.
     */
    private void inizialize_cachelinkpreview(ViewHolder holder, int position, String url, boolean image) {

        try {

            boolean found = false;

            if (cachelinkpreview.list_linkpreview != null) {
                // The loop has no break, so every entry with a matching url is applied and the
                // last one sets the views.
                for (int i=0; i<cachelinkpreview.list_linkpreview.size(); i++) {
                    if (cachelinkpreview.list_linkpreview.get(i).weburl.equalsIgnoreCase(url)) {
                        found = true;

                        // With image true but no cached image url, the image view is hidden and
                        // only the text shows.
                        if (image) {
                            if (cachelinkpreview.list_linkpreview.get(i).imageurl != null) {
                                picasso.load(cachelinkpreview.list_linkpreview.get(i).imageurl).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(holder.imageviewurlpost, new Callback() {

                                    @Override
                                    public void onSuccess() {}

                                    @Override
                                    public void onError() {
                                        try {
                                            holder.imageviewurlpost.setImageResource(R.drawable.ic_no_wallpaper);
                                        } catch (Exception e) {
                                            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onError", e.getMessage(), 0, true, authoractivity.activitystatus);
                                        }
                                    }
                                });

                                holder.imageviewurlpost.setVisibility(View.VISIBLE);
                            } else {
                                holder.imageviewurlpost.setImageResource(R.drawable.ic_no_wallpaper);
                                holder.imageviewurlpost.setVisibility(View.GONE);
                            }
                        } else {
                            holder.imageviewurlpost.setImageResource(R.drawable.ic_no_wallpaper);
                            holder.imageviewurlpost.setVisibility(View.GONE);
                        }

                        // Without a title the url itself is shown; without a description the
                        // summary stays blank.
                        if (cachelinkpreview.list_linkpreview.get(i).webtitle != null && !cachelinkpreview.list_linkpreview.get(i).webtitle.isEmpty()) {
                            holder.textviewurlpost.setText(cachelinkpreview.list_linkpreview.get(i).webtitle);
                        } else {
                            holder.textviewurlpost.setText(url);
                        }

                        if (cachelinkpreview.list_linkpreview.get(i).webdescription != null && !cachelinkpreview.list_linkpreview.get(i).webdescription.isEmpty()) {
                            holder.textviewsummaryurlpost.setText(cachelinkpreview.list_linkpreview.get(i).webdescription);
                        } else {
                            holder.textviewsummaryurlpost.setText("");
                        }

                        holder.layouturlpost.setVisibility(View.VISIBLE);

                        // A stale entry is still shown now and refetched; the rebind after the
                        // fetch shows the new values.
                        if ((System.currentTimeMillis() - cachelinkpreview.list_linkpreview.get(i).lastrefresh) > authoractivity.getResources().getInteger(R.integer.serverurl_refresh)) {
                            inizialize_richpreview(position, url);
                        }
                    }
                }
            }

            // Until a fetch answers, the row shows only the url, with no image and no summary.
            if (!found) {
                inizialize_richpreview(position, url);

                holder.imageviewurlpost.setImageResource(R.drawable.ic_no_wallpaper);
                holder.imageviewurlpost.setVisibility(View.GONE);
                holder.textviewurlpost.setText(url);
                holder.textviewsummaryurlpost.setText("");

                holder.layouturlpost.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "inizialize_cachelinkpreview", e.getMessage(), 1, false, authoractivity.activitystatus);
        }
    }

    /**
     * Fetches page metadata for url with RichPreview and merges it into cachelinkpreview, updating
     * a matching entry or appending a new one. The cache is saved and the row at position rebound;
     * that bind finds a fresh entry and does not fetch again. onError does nothing, so a failed
     * fetch leaves the cache as it was and the next bind fetches again.
     */
    private void inizialize_richpreview(int position, String url) {

        try {

            RichPreview richPreview = new RichPreview(new ResponseListener() {
                @Override
                public void onData(MetaData metaData) {
                    if (metaData != null) {
                        try {
                            // Created on first use when cachelinkpreview holds no list.
                            if (cachelinkpreview.list_linkpreview == null) {
                                cachelinkpreview.list_linkpreview = new ArrayList<>();
                            }

                            // Every entry with the same url, compared ignoring case, is updated,
                            // since the loop does not stop at the first.
                            boolean found = false;

                            for (int i=0; i<cachelinkpreview.list_linkpreview.size(); i++) {
                                if (cachelinkpreview.list_linkpreview.get(i).weburl.equalsIgnoreCase(url)) {
                                    found = true;

                                    // An existing image url is replaced only by a non-empty one,
                                    // while title and description are replaced by any non-null
                                    // value, even an empty one.
                                    if (metaData.getImageurl() != null && !metaData.getImageurl().isEmpty()) {
                                        cachelinkpreview.list_linkpreview.get(i).imageurl = metaData.getImageurl();
                                    }

                                    if (metaData.getTitle() != null) {
                                        cachelinkpreview.list_linkpreview.get(i).webtitle = metaData.getTitle();
                                    }

                                    if (metaData.getDescription() != null) {
                                        cachelinkpreview.list_linkpreview.get(i).webdescription = metaData.getDescription();
                                    }

                                    // Stamping lastrefresh makes the rebind below treat this entry
                                    // as fresh.
                                    cachelinkpreview.list_linkpreview.get(i).lastrefresh = System.currentTimeMillis();
                                }
                            }

                            // A new entry takes the image url even when it is empty, unlike the
                            // update above.
                            if (!found) {
                                ClsLinkPreview item = new ClsLinkPreview();
                                item.weburl = url;
                                if (metaData.getImageurl() != null) {
                                    item.imageurl = metaData.getImageurl();
                                }
                                if (metaData.getTitle() != null) {
                                    item.webtitle = metaData.getTitle();
                                }
                                if (metaData.getDescription() != null) {
                                    item.webdescription = metaData.getDescription();
                                }
                                item.lastrefresh = System.currentTimeMillis();

                                cachelinkpreview.list_linkpreview.add(item);
                            }

                            // Saved before the rebind, so the stored cache already holds the entry
                            // the row reads.
                            cachelinkpreview.save_cachelinkpreview();
                            notifyItemChanged(position);
                        } catch (Exception e) {
                            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onData", e.getMessage(), 0, true, authoractivity.activitystatus);
                        }
                    }
                }

                // Errors are ignored; the row keeps showing the url alone.
                @Override
                public void onError(Exception e) {}

            });

            // position and url are fixed at this call; the callback rebinds that position whatever
            // it holds then.
            richPreview.getPreview(url);

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "inizialize_richpreview", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    private void inizialize_sharepostlayout(ViewHolder holder, int position, String userquote, String imagequote, String nicknamequote, String textquote, String extraquote) {
        try {
            holder.layoutpostquote.setVisibility(VISIBLE);

            holder.textviewuserquote.setText(userquote);

            int inizializeimage = 0;

            // The avatar loads only when imagequote is not null, not the text "null", not "photo"
            // and not empty; otherwise inizializeimage stays 0 and the default avatar is set
            // below.
            if (imagequote != null) {
                if (!imagequote.equals("null")) {
                    if (!imagequote.equals("photo")) {
                        if (!imagequote.isEmpty()) {
                            picasso.load(imagequote).centerCrop().noFade().fit().placeholder(R.drawable.ic_img_login).into(holder.imageviewuserquote, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    try {
                                        holder.imageviewuserquote.setImageResource(R.drawable.ic_img_login);
                                    } catch (Exception e) {
                                        new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onError", e.getMessage(), 0, true, authoractivity.activitystatus);
                                    }
                                }
                            });

                            inizializeimage = 1;

                        }

                    }

                }

            }

            // Covers every case where no avatar download was started.
            if (inizializeimage == 0) {
                holder.imageviewuserquote.setImageResource(R.drawable.ic_img_login);
            }

            String nicknamequoted = "";
            // An empty nickname shows nothing rather than a lone @.
            if (!nicknamequote.isEmpty()) {
                nicknamequoted = "@" + nicknamequote;
            }

            holder.textviewnicknamequote.setText(nicknamequoted);

            // A null or empty quote text clears the view.
            if (textquote != null) {
                if (!textquote.isEmpty()) {
                    holder.textviewquote.setText(textquote);
                } else {
                    holder.textviewquote.setText("");
                }
            } else {
                holder.textviewquote.setText("");
            }

            if (extraquote != null) {
                if (!extraquote.isEmpty()) {

                    String imagevalue = "";
                    String urlvalue = "";

                    // An image quote loads its thumbnail into the large image; a fourth part
                    // starting link?url= also sets urlvalue for the preview below.
                    if (extraquote.startsWith("image?url=")) {

                        String[] splitextra = extraquote.split("<;;>");

                        imagevalue = splitextra[1].substring(splitextra[1].lastIndexOf("image?thumb=") + 12);

                        picasso.load(imagevalue).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(holder.imageviewbigquote, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                try {
                                    holder.imageviewbigquote.setImageResource(R.drawable.ic_no_wallpaper);
                                } catch (Exception e) {
                                    new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onError", e.getMessage(), 0, true, authoractivity.activitystatus);
                                }
                            }
                        });

                        holder.imageviewbigquote.setVisibility(VISIBLE);
                        holder.cardviewimagebigquote.setVisibility(VISIBLE);

                        // Example: "image?url=A<;;>image?thumb=B<;;>X<;;>link?url=C" has four
                        // parts, so C becomes urlvalue after the 9 characters of "link?url=".
                        if (splitextra.length == 4) {

                            if (splitextra[3].startsWith("link?url=")) {
                                urlvalue = splitextra[3].substring(splitextra[3].lastIndexOf("link?url=") + 9);
                            }

                        }

                    } else if (extraquote.startsWith("link?url=")) {

                        // A link quote keeps its url in the first part and gets no large image.
                        String[] splitextra = extraquote.split("<;;>");

                        urlvalue = splitextra[0].substring(splitextra[0].lastIndexOf("link?url=") + 9);

                    } else if (extraquote.startsWith("wallpaper?id=")) {

                        // Wallpaper quotes show their thumbnail, found after the 16 characters of
                        // "wallpaper?thumb=".
                        String[] splitextra = extraquote.split("<;;>");

                        imagevalue = splitextra[1].substring(splitextra[1].lastIndexOf("wallpaper?thumb=") + 16);

                        picasso.load(imagevalue).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(holder.imageviewbigquote, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                try {
                                    holder.imageviewbigquote.setImageResource(R.drawable.ic_no_wallpaper);
                                } catch (Exception e) {
                                    new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onError", e.getMessage(), 0, true, authoractivity.activitystatus);
                                }
                            }
                        });

                        holder.imageviewbigquote.setVisibility(VISIBLE);
                        holder.cardviewimagebigquote.setVisibility(VISIBLE);

                    } else if (extraquote.startsWith("ringtones?id=")) {

                        // Ringtone quotes use the small preview box with a fixed drawable;
                        // urlvalue stays empty, so the link step below is skipped.
                        holder.imageviewsmallquote.setImageResource(R.drawable.preview_ringtones);

                        String[] splitextra = extraquote.split("<;;>");

                        String titlevalue = splitextra[1].substring(splitextra[1].lastIndexOf("ringtones?title=") + 16);
                        String authorvalue = splitextra[2].substring(splitextra[2].lastIndexOf("ringtones?author=") + 17);

                        holder.textviewtitlequote.setText(titlevalue);
                        holder.textviewsummaryquote.setText(authorvalue);

                        holder.layoutpreviewquote.setVisibility(VISIBLE);

                    } else if (extraquote.startsWith("homescreen?id=")) {

                        // Homescreen quotes load the url after the 15 characters of
                        // "homescreen?url=" as the large image.
                        String[] splitextra = extraquote.split("<;;>");

                        imagevalue = splitextra[1].substring(splitextra[1].lastIndexOf("homescreen?url=") + 15);

                        picasso.load(imagevalue).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(holder.imageviewbigquote, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                try {
                                    holder.imageviewbigquote.setImageResource(R.drawable.ic_no_wallpaper);
                                } catch (Exception e) {
                                    new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onError", e.getMessage(), 0, true, authoractivity.activitystatus);
                                }
                            }
                        });

                        holder.imageviewbigquote.setVisibility(VISIBLE);
                        holder.cardviewimagebigquote.setVisibility(VISIBLE);

                    }

                    // Only link and image-with-link quotes reach this step; all others leave
                    // urlvalue empty.
                    if (!urlvalue.isEmpty()) {

                        boolean linkfound = false;

                        if (cachelinkpreview.list_linkpreview != null) {
                            for (int i = 0; i < cachelinkpreview.list_linkpreview.size(); i++) {

                                if (cachelinkpreview.list_linkpreview.get(i).weburl.equalsIgnoreCase(urlvalue)) {

                                    // The cached preview image goes into the small view only when
                                    // no large image was loaded, that is when imagevalue is empty.
                                    if (imagevalue.isEmpty()) {

                                        if (cachelinkpreview.list_linkpreview.get(i).imageurl != null) {

                                            picasso.load(cachelinkpreview.list_linkpreview.get(i).imageurl).centerCrop().noFade().fit().
                                                    placeholder(R.drawable.ic_no_wallpaper).into(holder.imageviewsmallquote, new Callback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onError() {
                                                    try {
                                                        holder.imageviewsmallquote.setImageResource(R.drawable.ic_no_wallpaper);
                                                    } catch (Exception e) {
                                                        new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onError", e.getMessage(), 0, true, authoractivity.activitystatus);
                                                    }
                                                }
                                            });

                                            holder.imageviewsmallquote.setVisibility(VISIBLE);

                                        } else {
                                            holder.imageviewsmallquote.setImageResource(R.drawable.ic_no_wallpaper);
                                            holder.imageviewsmallquote.setVisibility(GONE);
                                        }

                                    } else {
                                        holder.imageviewsmallquote.setImageResource(R.drawable.ic_no_wallpaper);
                                        holder.imageviewsmallquote.setVisibility(GONE);
                                    }

                                    if (cachelinkpreview.list_linkpreview.get(i).webtitle != null && !cachelinkpreview.list_linkpreview.get(i).webtitle.isEmpty()) {
                                        holder.textviewtitlequote.setText(cachelinkpreview.list_linkpreview.get(i).webtitle);
                                    } else {
                                        holder.textviewtitlequote.setText(urlvalue);
                                    }

                                    if (cachelinkpreview.list_linkpreview.get(i).webdescription != null && !cachelinkpreview.list_linkpreview.get(i).webdescription.isEmpty()) {
                                        holder.textviewsummaryquote.setText(cachelinkpreview.list_linkpreview.get(i).webdescription);
                                    } else {
                                        holder.textviewsummaryquote.setText("");
                                    }

                                    holder.layoutpreviewquote.setVisibility(VISIBLE);

                                    // A stale entry is shown now and refetched, as in
                                    // inizialize_cachelinkpreview.
                                    if (System.currentTimeMillis() - cachelinkpreview.list_linkpreview.get(i).lastrefresh > authoractivity.getResources().getInteger(R.integer.serverurl_refresh)) {
                                        inizialize_richpreview(position, urlvalue);
                                    }

                                    linkfound = true;

                                }
                            }
                        }

                        // Without a cached entry the preview shows the url alone until the fetch
                        // rebinds the row.
                        if (!linkfound) {

                            inizialize_richpreview(position, urlvalue);

                            holder.imageviewsmallquote.setImageResource(R.drawable.ic_no_wallpaper);
                            holder.imageviewsmallquote.setVisibility(GONE);

                            holder.textviewtitlequote.setText(urlvalue);
                            holder.textviewsummaryquote.setText("");
                        }

                        // The preview box is shown for both the cached and uncached cases.
                        holder.layoutpreviewquote.setVisibility(VISIBLE);

                    }

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "inizialize_sharepostlayout", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Reads POST_<signed-in id>_<post id> and, when the file is newer than refresh_inizializepost,
     * parses its first JSON object into a new ClsPost and puts it in list_post. A missing key or
     * bad content throws before the list is touched and is logged, leaving the list as it was.
     */
    private void inizialize_cachepost(int position, String idpost) {
        try {

            // The same name pattern that update_cachepost writes, so a like saved for one
            // signed-in account is not read for another.
            String fullfilenamecache = authoruploadtab1.CACHEFOLDERPATH_POST + "POST_" + authoractivity.signin.get_id() + "_" + idpost;

            File sourcecachefile = new File(fullfilenamecache);

            // Files last written before the list was initialized are ignored, since the list
            // already holds data at least that new.
            if (sourcecachefile.exists() && sourcecachefile.lastModified() > authoruploadtab1.refresh_inizializepost) {

                FileInputStream fis = new FileInputStream(sourcecachefile);
                BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb_cache = new StringBuilder();

                String line_cache;
                // readLine drops line breaks, so the lines are joined without them;
                // update_cachepost writes the JSON on one line.
                while ((line_cache = in.readLine()) != null) {
                    sb_cache.append(line_cache);
                }
                in.close();
                fis.close();

                String json_cache = sb_cache.toString();

                if (!json_cache.isEmpty()) {

                    JSONArray jsonarray = new JSONArray(json_cache);

                    if (jsonarray.length() > 0) {

                        // Only the first element is read; update_cachepost writes an array with
                        // one post.
                        JSONObject jsonobject = jsonarray.getJSONObject(0);

                        ClsPost ret_post = new ClsPost();

                        ret_post.id = jsonobject.getString("id");
                        ret_post.user = jsonobject.getString("user");
                        ret_post.datetime = jsonobject.getString("datetime");
                        ret_post.editdatetime = jsonobject.getString("editdatetime");
                        ret_post.type = jsonobject.getInt("type");
                        ret_post.text = jsonobject.getString("text");
                        ret_post.extra = jsonobject.getString("extra");
                        ret_post.tags = jsonobject.getString("tags");
                        ret_post.likes = jsonobject.getInt("likes");
                        ret_post.comments = jsonobject.getInt("comments");
                        ret_post.likeuser = jsonobject.getInt("likeuser");
                        ret_post.shared = jsonobject.getInt("shared");

                        if (list_post != null) {
                            if (list_post.size() > 0) {

                                // The row is checked first at its mapped index; if another post
                                // sits there now, the list is searched by id and the first match
                                // replaced. A post no longer in the list is ignored.
                                if (list_post.get(get_reallistposition(position)).id.equals(idpost)) {
                                    list_post.set(get_reallistposition(position), ret_post);
                                } else {
                                    for (int i = 0; i < list_post.size(); i++) {
                                        if (list_post.get(i).id.equals(idpost)) {
                                            list_post.set(i, ret_post);
                                            break;
                                        }
                                    }
                                }

                            }
                        }

                    }

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "inizialize_cachepost", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Refreshes a wallpaper post from five files in CACHEFOLDERPATH_WALLPAPER, each read only when
     * newer than refresh_inizializepost: WALLPAPER_ for the text, WALLPAPERLIKE_<user>_ for
     * likeuser, and WALLPAPERLIKES_, WALLPAPERCOMMENTS_ and WALLPAPERSHARED_ for the counts. Each
     * read has its own catch, so a missing or bad file skips only its field.
     */
    private void inizialize_cachewallpaper(int position, String idwallpaper, ClsPost postitem) {
        try {
            boolean update = false;

            try {

                String fullfilenamecache = authoruploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPER_" + idwallpaper;

                File sourcecachefile = new File(fullfilenamecache);

                // The same freshness rule as the POST_ file applies to each of the five files.
                if (sourcecachefile.exists() && sourcecachefile.lastModified() > authoruploadtab1.refresh_inizializepost) {

                    FileInputStream fis = new FileInputStream(sourcecachefile);
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb_cache = new StringBuilder();

                    String line_cache;
                    while ((line_cache = in.readLine()) != null) {
                        sb_cache.append(line_cache);
                    }
                    in.close();
                    fis.close();

                    String json_cache = sb_cache.toString();

                    if (!json_cache.isEmpty()) {

                        JSONArray jsonarray = new JSONArray(json_cache);

                        if (jsonarray.length() > 0) {

                            JSONObject jsonobject = jsonarray.getJSONObject(0);

                            String ret_text = jsonobject.getString("text");

                            // An empty text in the cache does not overwrite the post's text.
                            if (!ret_text.isEmpty()) {

                                postitem.text = ret_text;

                                update = true;

                            }

                        }

                    }

                }

            } catch (Exception ignored) {
            }

            try {

                String fullfilenamecache = authoruploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKE_" + authoractivity.signin.get_id() + "_" + idwallpaper;

                File sourcecachefile = new File(fullfilenamecache);

                if (sourcecachefile.exists() && sourcecachefile.lastModified() > authoruploadtab1.refresh_inizializepost) {

                    FileInputStream fis = new FileInputStream(sourcecachefile);
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb_cache = new StringBuilder();

                    String line_cache;
                    while ((line_cache = in.readLine()) != null) {
                        sb_cache.append(line_cache);
                    }
                    in.close();
                    fis.close();

                    String json_cache = sb_cache.toString();

                    if (!json_cache.isEmpty()) {

                        // The like flag is plain integer text written by
                        // update_cachewallpaperlike. It does not set update, but postitem is the
                        // list's own object, so the value applies anyway.
                        postitem.likeuser = Integer.parseInt(json_cache);

                    }

                }

            } catch (Exception ignored) {
            }

            try {

                String fullfilenamecache = authoruploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKES_" + idwallpaper;

                File sourcecachefile = new File(fullfilenamecache);

                if (sourcecachefile.exists() && sourcecachefile.lastModified() > authoruploadtab1.refresh_inizializepost) {

                    FileInputStream fis = new FileInputStream(sourcecachefile);
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb_cache = new StringBuilder();

                    String line_cache;
                    while ((line_cache = in.readLine()) != null) {
                        sb_cache.append(line_cache);
                    }
                    in.close();
                    fis.close();

                    String json_cache = sb_cache.toString();

                    if (!json_cache.isEmpty()) {

                        // The count file holds plain integer text written by
                        // update_cachewallpaperlikes after a like or unlike succeeds.
                        postitem.likes = Integer.parseInt(json_cache);

                        update = true;
                    }

                }

            } catch (Exception ignored) {
            }

            try {

                String fullfilenamecache = authoruploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERCOMMENTS_" + idwallpaper;

                File sourcecachefile = new File(fullfilenamecache);

                if (sourcecachefile.exists() && sourcecachefile.lastModified() > authoruploadtab1.refresh_inizializepost) {

                    FileInputStream fis = new FileInputStream(sourcecachefile);
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb_cache = new StringBuilder();

                    String line_cache;
                    while ((line_cache = in.readLine()) != null) {
                        sb_cache.append(line_cache);
                    }
                    in.close();
                    fis.close();

                    String json_cache = sb_cache.toString();

                    if (!json_cache.isEmpty()) {

                        postitem.comments = Integer.parseInt(json_cache);

                        update = true;
                    }

                }

            } catch (Exception ignored) {
            }

            try {

                String fullfilenamecache = authoruploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERSHARED_" + idwallpaper;

                File sourcecachefile = new File(fullfilenamecache);

                if (sourcecachefile.exists() && sourcecachefile.lastModified() > authoruploadtab1.refresh_inizializepost) {

                    FileInputStream fis = new FileInputStream(sourcecachefile);
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb_cache = new StringBuilder();

                    String line_cache;
                    while ((line_cache = in.readLine()) != null) {
                        sb_cache.append(line_cache);
                    }
                    in.close();
                    fis.close();

                    String json_cache = sb_cache.toString();

                    if (!json_cache.isEmpty()) {

                        postitem.shared = Integer.parseInt(json_cache);

                        update = true;
                    }

                }

            } catch (Exception ignored) {

            }

            // update only decides whether the entry is set again; the fields above were already
            // changed on postitem itself.
            if (update) {

                if (list_post != null) {
                    if (list_post.size() > 0) {

                        if (list_post.get(get_reallistposition(position)).id.equals(postitem.id)) {
                            list_post.set(get_reallistposition(position), postitem);
                        } else {
                            for (int i = 0; i < list_post.size(); i++) {
                                if (list_post.get(i).id.equals(postitem.id)) {
                                    list_post.set(i, postitem);
                                    break;
                                }
                            }
                        }

                    }
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "inizialize_cachewallpaper", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * The same five-file refresh as inizialize_cachewallpaper, using the RINGTONES prefixes in
     * CACHEFOLDERPATH_RINGTONES; update_cacheringtoneslike and update_cacheringtoneslikes write
     * the like files read here.
     */
    private void inizialize_cacheringtones(int position, String idringtones, ClsPost postitem) {
        try {
            boolean update = false;

            try {

                String fullfilenamecache = authoruploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONES_" + idringtones;

                File sourcecachefile = new File(fullfilenamecache);

                if (sourcecachefile.exists() && sourcecachefile.lastModified() > authoruploadtab1.refresh_inizializepost) {

                    FileInputStream fis = new FileInputStream(sourcecachefile);
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb_cache = new StringBuilder();

                    String line_cache;
                    while ((line_cache = in.readLine()) != null) {
                        sb_cache.append(line_cache);
                    }
                    in.close();
                    fis.close();

                    String json_cache = sb_cache.toString();

                    if (!json_cache.isEmpty()) {

                        JSONArray jsonarray = new JSONArray(json_cache);

                        if (jsonarray.length() > 0) {

                            JSONObject jsonobject = jsonarray.getJSONObject(0);

                            String ret_text = jsonobject.getString("text");

                            if (!ret_text.isEmpty()) {

                                postitem.text = ret_text;

                                update = true;

                            }

                        }

                    }

                }

            } catch (Exception ignored) {
            }

            try {

                String fullfilenamecache = authoruploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKE_" + authoractivity.signin.get_id() + "_" + idringtones;

                File sourcecachefile = new File(fullfilenamecache);

                if (sourcecachefile.exists() && sourcecachefile.lastModified() > authoruploadtab1.refresh_inizializepost) {

                    FileInputStream fis = new FileInputStream(sourcecachefile);
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb_cache = new StringBuilder();

                    String line_cache;
                    while ((line_cache = in.readLine()) != null) {
                        sb_cache.append(line_cache);
                    }
                    in.close();
                    fis.close();

                    String json_cache = sb_cache.toString();

                    if (!json_cache.isEmpty()) {

                        // Like the wallpaper flag, this does not set update but still changes the
                        // list's own object.
                        postitem.likeuser = Integer.parseInt(json_cache);

                    }

                }

            } catch (Exception ignored) {
            }

            try {

                String fullfilenamecache = authoruploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKES_" + idringtones;

                File sourcecachefile = new File(fullfilenamecache);

                if (sourcecachefile.exists() && sourcecachefile.lastModified() > authoruploadtab1.refresh_inizializepost) {

                    FileInputStream fis = new FileInputStream(sourcecachefile);
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb_cache = new StringBuilder();

                    String line_cache;
                    while ((line_cache = in.readLine()) != null) {
                        sb_cache.append(line_cache);
                    }
                    in.close();
                    fis.close();

                    String json_cache = sb_cache.toString();

                    if (!json_cache.isEmpty()) {

                        postitem.likes = Integer.parseInt(json_cache);

                        update = true;
                    }

                }

            } catch (Exception ignored) {
            }

            try {

                String fullfilenamecache = authoruploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESCOMMENTS_" + idringtones;

                File sourcecachefile = new File(fullfilenamecache);

                if (sourcecachefile.exists() && sourcecachefile.lastModified() > authoruploadtab1.refresh_inizializepost) {

                    FileInputStream fis = new FileInputStream(sourcecachefile);
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb_cache = new StringBuilder();

                    String line_cache;
                    while ((line_cache = in.readLine()) != null) {
                        sb_cache.append(line_cache);
                    }
                    in.close();
                    fis.close();

                    String json_cache = sb_cache.toString();

                    if (!json_cache.isEmpty()) {

                        postitem.comments = Integer.parseInt(json_cache);

                        update = true;
                    }

                }

            } catch (Exception ignored) {
            }

            try {

                String fullfilenamecache = authoruploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESSHARED_" + idringtones;

                File sourcecachefile = new File(fullfilenamecache);

                if (sourcecachefile.exists() && sourcecachefile.lastModified() > authoruploadtab1.refresh_inizializepost) {

                    FileInputStream fis = new FileInputStream(sourcecachefile);
                    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb_cache = new StringBuilder();

                    String line_cache;
                    while ((line_cache = in.readLine()) != null) {
                        sb_cache.append(line_cache);
                    }
                    in.close();
                    fis.close();

                    String json_cache = sb_cache.toString();

                    if (!json_cache.isEmpty()) {

                        postitem.shared = Integer.parseInt(json_cache);

                        update = true;
                    }

                }

            } catch (Exception ignored) {

            }

            // The entry is set again at its mapped index, or found by id if the list has shifted.
            if (update) {

                if (list_post != null) {
                    if (list_post.size() > 0) {

                        if (list_post.get(get_reallistposition(position)).id.equals(postitem.id)) {
                            list_post.set(get_reallistposition(position), postitem);
                        } else {
                            for (int i = 0; i < list_post.size(); i++) {
                                if (list_post.get(i).id.equals(postitem.id)) {
                                    list_post.set(i, postitem);
                                    break;
                                }
                            }
                        }

                    }
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "inizialize_cacheringtones", e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * The same five-file refresh for homescreen posts in CACHEFOLDERPATH_HOMESCREEN; here post_id
     * is the homescreen id taken from the extra, and post is the list's own object.
     */
    private void inizialize_cachehomescreen(int position, String post_id, ClsPost post) {

        // Declared outside the reads so each independent try can set it.
        boolean update = false;

        try {

            String filename = authoruploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREEN_" + post_id;
            File file = new File(filename);
            if(file.exists() && file.lastModified() > authoruploadtab1.refresh_inizializepost) {

                FileInputStream fis = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder stringbuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    stringbuilder.append(line);
                reader.close();
                fis.close();

                if(!stringbuilder.toString().isEmpty()) {

                    JSONArray arraypost = new JSONArray(stringbuilder.toString());
                    if(arraypost.length() > 0) {

                        String text = arraypost.getJSONObject(0).getString("text");
                        if(!text.isEmpty()) {
                            post.text = text;
                            update = true;
                        }

                    }

                }

            }

        } catch (Exception ignored) { }

        try {

            String filename = authoruploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKE_" + authoractivity.signin.get_id() + "_" + post_id;
            File file = new File(filename);
            if(file.exists() && file.lastModified() > authoruploadtab1.refresh_inizializepost) {

                FileInputStream fis = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder stringbuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    stringbuilder.append(line);
                reader.close();
                fis.close();

                // Parsed as a plain integer; text that is not a number throws and is ignored.
                if(!stringbuilder.toString().isEmpty())
                    post.likeuser = Integer.parseInt(stringbuilder.toString());

            }

        } catch (Exception ignored) { }

        try {

            String filename = authoruploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKES_" + post_id;
            File file = new File(filename);
            if(file.exists() && file.lastModified() > authoruploadtab1.refresh_inizializepost) {

                FileInputStream fis = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder stringbuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    stringbuilder.append(line);
                reader.close();
                fis.close();

                if(!stringbuilder.toString().isEmpty()) {
                    post.likes = Integer.parseInt(stringbuilder.toString());
                    update = true;
                }

            }

        } catch (Exception ignored) { }

        try {

            String filename = authoruploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENCOMMENTS_" + post_id;
            File file = new File(filename);
            if(file.exists() && file.lastModified() > authoruploadtab1.refresh_inizializepost) {

                FileInputStream fis = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder stringbuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    stringbuilder.append(line);
                reader.close();
                fis.close();

                if(!stringbuilder.toString().isEmpty()) {
                    post.comments = Integer.parseInt(stringbuilder.toString());
                    update = true;
                }

            }

        } catch (Exception ignored) { }

        try {

            String filename = authoruploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENSHARED_" + post_id;
            File file = new File(filename);
            if(file.exists() && file.lastModified() > authoruploadtab1.refresh_inizializepost) {

                FileInputStream fis = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder stringbuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    stringbuilder.append(line);
                reader.close();
                fis.close();

                if(!stringbuilder.toString().isEmpty()) {
                    post.shared = Integer.parseInt(stringbuilder.toString());
                    update = true;
                }

            }

        } catch (Exception ignored) { }

        try {

            if(update) {

                if(this.list_post != null && this.list_post.size() > 0) {

                    if(this.list_post.get(get_reallistposition(position)).id.equals(post.id))
                        this.list_post.set(get_reallistposition(position), post);
                    else {
                        // the post is no longer at its position, look it up by id
                        for(int i = 0; i < this.list_post.size(); i++) {
                            if(this.list_post.get(i).id.equals(post.id)) {
                                this.list_post.set(i, post);
                                break;
                            }
                        }
                    }

                }

            }

        } catch (Exception e) { new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter","inizialize_cachehomescreen", e.getMessage(), 0, true, this.authoractivity.activitystatus); }

    }

    /**
     * Reads USER_<id> from authoractivity.CACHEFOLDERPATH_USER and, when newer than
     * refresh_inizializepost, replaces list_user's entry at this row with a new ClsUser built from
     * it. Unlike the post refreshes there is no search by id, so a mismatch leaves the list
     * unchanged.
     */
    private void inizialize_cacheuser(int position, String user_id) {

        try {

            String filename = this.authoractivity.CACHEFOLDERPATH_USER + "USER_" + user_id;
            File file = new File(filename);
            if(file.exists() && file.lastModified() > authoruploadtab1.refresh_inizializepost) {

                FileInputStream fis = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder stringbuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    stringbuilder.append(line);
                reader.close();
                fis.close();

                if(!stringbuilder.toString().isEmpty()) {

                    JSONArray arraypost = new JSONArray(stringbuilder.toString());
                    if(arraypost.length() > 0) {

                        JSONObject jsonobject = arraypost.getJSONObject(0);
                        ClsUser user = new ClsUser(this.authoractivity);
                        user.set_id(jsonobject.getString("id"));
                        user.set_displayname(jsonobject.getString("displayname"));
                        user.set_familyname(jsonobject.getString("familyname"));
                        user.set_givenname(jsonobject.getString("givenname"));
                        user.set_photo(jsonobject.getString("photo"));
                        user.set_creativename(jsonobject.getString("creativename"));
                        user.set_creativephoto(jsonobject.getString("creativephoto"));
                        user.set_creativenickname(jsonobject.getString("creativenickname"));

                        if(this.list_user != null && this.list_user.size() > 0) {
                            // Replaces the entry only when the user at the mapped index is the
                            // same id.
                            if(this.list_user.get(get_reallistposition(position)).get_id().equals(user_id))
                                this.list_user.set(get_reallistposition(position), user);
                        }

                    }

                }

            }

        } catch (Exception e) { new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter","inizialize_cacheuser", e.getMessage(), 0, true, this.authoractivity.activitystatus); }

    }

    /**
     * POSTs the next page request to SERVERURL_POST and returns true when the page was merged. It
     * returns false without a request when the list is empty, nobody is signed in or
     * authoractivity.user has no id. It must run off the main thread, because it does network I/O
     * and then waits for the main thread to merge the page.
     */
    private boolean run_loadmorepost() {

        try {

            if(this.list_post != null && this.list_post.size() > 0) {

                // Paging needs a signed-in account; otherwise the runnable reports a failure.
                if(authoractivity.signin.get_signedin()) {

                    if (this.authoractivity.user != null && this.authoractivity.user.get_id() != null && !this.authoractivity.user.get_id().isEmpty()) {

                        ClsServerControl servercontrol = new ClsServerControl(this.authoractivity);
                        // The control value from ClsServerControl is URL-encoded before it goes
                        // into the body.
                        String control = Uri.encode(servercontrol.get_control());

                        // lastlimit is the current number of posts: with 40 posts and a limit of
                        // 20 the body carries lastlimit=40 and limit=20.
                        String message = "control=" + control + authoruploadtab1.SERVERPOST_POST + "&lastlimit=" + this.list_post.size() + "&limit=" + this.authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit);

                        URL url = new URL(authoruploadtab1.SERVERURL_POST);
                        HttpURLConnection urlconnection = (HttpURLConnection) url.openConnection();
                        urlconnection.setConnectTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                        urlconnection.setReadTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                        urlconnection.setDoInput(true);
                        urlconnection.setDoOutput(true);
                        urlconnection.setRequestMethod("POST");

                        OutputStreamWriter writer = new OutputStreamWriter(urlconnection.getOutputStream());
                        writer.write(message);
                        writer.flush();
                        writer.close();

                        // getInputStream throws for an error status, which ends in the catch below
                        // and returns false.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
                        StringBuilder stringbuilder = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null)
                            stringbuilder.append(line);
                        reader.close();
                        urlconnection.disconnect();

                        // The cache is rewritten only after the new posts have been appended, so
                        // it holds the merged list.
                        // The page is parsed on the main thread, where the adapter reads the
                        // list, and the adapter is told of the new rows in the same step.
                        FutureTask<Boolean> task_loadmore = new FutureTask<>(() -> {
                            boolean loaded = loadmore_postjsonarray(stringbuilder.toString());
                            notifyDataSetChanged();
                            return loaded;
                        });
                        this.authoractivity.runOnUiThread(task_loadmore);
                        // get() blocks this worker until the main thread has run the task; an
                        // exception inside it arrives as ExecutionException, is logged below and
                        // gives false.
                        boolean cacheuserpost = task_loadmore.get();
                        if(cacheuserpost)
                            update_cacheuserpost();
                        // false here covers both a parse failure and a duplicate post, which the
                        // caller tells apart by duplicated_loadmorepost.
                        return cacheuserpost;

                    }

                }

            }

        } catch (Exception e) {

            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter","run_loadmorepost", e.getMessage(), 1, false, this.authoractivity.activitystatus);

        }

        return false;

    }

    /**
     * Parses the JSON array and appends each post and its author to list_post and list_user in
     * step. A null or empty body appends nothing and returns true, which the handler reads as a
     * short page. A repeated post id sets duplicated_loadmorepost and returns false at once;
     * earlier posts of the same page stay appended.
     */
    private boolean loadmore_postjsonarray(String jsonarray) {

        try {

            if(this.list_post != null && this.list_user != null) {

                // With no body the method still returns true below, so an empty answer counts as
                // success with no new posts.
                if(jsonarray != null && !jsonarray.isEmpty()) {

                    JSONArray arraypost = new JSONArray(jsonarray);
                    for(int x = 0; x < arraypost.length(); x++) {

                        JSONObject jsonobject = arraypost.getJSONObject(x);
                        ClsPost post = new ClsPost();
                        ClsUser user = new ClsUser(this.authoractivity);

                        post.id = jsonobject.getString("id");
                        post.user = jsonobject.getString("user");
                        post.datetime = jsonobject.getString("datetime");
                        post.editdatetime = jsonobject.getString("editdatetime");
                        post.type = jsonobject.getInt("type");
                        post.text = jsonobject.getString("text");
                        post.extra = jsonobject.getString("extra");
                        post.tags = jsonobject.getString("tags");
                        post.likes = jsonobject.getInt("likes");
                        post.comments = jsonobject.getInt("comments");
                        post.likeuser = jsonobject.getInt("likeuser");
                        post.shared = jsonobject.getInt("shared");

                        // The author's id comes from the post's user key; the other author fields
                        // come from the same JSON object.
                        user.set_id(jsonobject.getString("user"));
                        user.set_displayname(jsonobject.getString("displayname"));
                        user.set_familyname(jsonobject.getString("familyname"));
                        user.set_givenname(jsonobject.getString("givenname"));
                        user.set_photo(jsonobject.getString("photo"));
                        user.set_creativename(jsonobject.getString("creativename"));
                        user.set_creativephoto(jsonobject.getString("creativephoto"));
                        user.set_creativenickname(jsonobject.getString("creativenickname"));

                        // The scan does not stop at the first match; checking the rest of the list
                        // only sets the flag again.
                        for(int i = 0; i < this.list_post.size(); i++) {
                            if(this.list_post.get(i).id.equals(post.id))
                                duplicated_loadmorepost = true;
                        }

                        // Returning here leaves this page partly merged: posts before the
                        // duplicate remain in both lists.
                        if(duplicated_loadmorepost)
                            return false;
                        else {
                            // Both lists grow together, keeping the index pairing that binding and
                            // update_cacheuserpost rely on.
                            this.list_post.add(post);
                            this.list_user.add(user);
                        }

                    }

                }

                // Reached after the whole page was appended, or when the body was empty.
                return true;

            }

        } catch (Exception e) {

            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter","loadmore_postjsonarray", e.getMessage(), 1, false, this.authoractivity.activitystatus);

        }

        return false;

    }

    /**
     * Builds the worker for a like on a post: one attempt, a pause of serverurl_sleep, a second
     * attempt, then one message to handler_insertpostlike with action 0 or 1 and the row's
     * position. running_insertremovepostlike is set at the start and cleared at the end on every
     * path.
     */
    private Runnable runnable_insertpostlike(int position, ClsPost post) {

        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                // Set on the worker thread once it starts running.
                running_insertremovepostlike = true;

                boolean likepost;
                likepost = run_insertpostlike(position, post);

                if(likepost) {

                    bundle.putInt("action", 0);

                } else {

                    // One pause before the second and last attempt; an interrupt here goes to the
                    // catch and is reported as a failure.
                    Thread.sleep(authoractivity.getResources().getInteger(R.integer.serverurl_sleep));
                    likepost = run_insertpostlike(position, post);

                    if (likepost) {

                        bundle.putInt("action", 0);

                    } else {

                        bundle.putInt("action", 1);

                    }

                }

                // The handler rebinds this position, the one captured when the button was tapped.
                bundle.putInt("position", position);
                message.setData(bundle);
                handler_insertpostlike.sendMessage(message);

            } catch (Exception e) {

                // An exception is reported as action 1 so the row is still rebound to its stored
                // state.
                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                message.setData(bundle);
                handler_insertpostlike.sendMessage(message);

                new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter", "runnable_insertpostlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);

            }

            running_insertremovepostlike = false;

        };

    }

    /**
     * Sends the like with the signed-in user's public name and photo and the post author's id.
     * Only a body of exactly Ok counts: then the row's likeuser becomes 1 and likes rises by 1,
     * and the list cache and the post's POST_ file are rewritten. Any other body or an exception
     * returns false.
     */
    private boolean run_insertpostlike(int position, ClsPost post) {

        try {

            if(post.id != null && !post.id.isEmpty()) {

                // get_signinuser supplies the account whose name and photo go with the like.
                ClsUser user = this.authoractivity.userutility.get_signinuser(this.authoractivity.signin);

                String serverurl = this.authoractivity.getResources().getString(R.string.serverurl_phplike) + "insert_likepost.php";
                ClsServerControl servercontrol = new ClsServerControl(this.authoractivity);
                String control = Uri.encode(servercontrol.get_control());
                // Each value goes through Uri.encode, so ids and names containing & or = cannot
                // break the form body.
                String message = "control=" + control + "&user=" + Uri.encode(this.authoractivity.signin.get_id()) + "&post=" + Uri.encode(post.id) + "&userdisplayname=" + Uri.encode(this.authoractivity.userutility.get_publicname(user)) + "&userphoto=" + Uri.encode(this.authoractivity.userutility.get_publicphoto(user)) + "&postuser=" + Uri.encode(post.user);

                URL url = new URL(serverurl);
                HttpURLConnection urlconnection = (HttpURLConnection) url.openConnection();
                urlconnection.setConnectTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlconnection.setReadTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlconnection.setDoInput(true);
                urlconnection.setDoOutput(true);
                urlconnection.setRequestMethod("POST");

                OutputStreamWriter writer = new OutputStreamWriter(urlconnection.getOutputStream());
                writer.write(message);
                writer.flush();
                writer.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
                StringBuilder stringbuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    stringbuilder.append(line);
                reader.close();
                urlconnection.disconnect();

                // readLine strips line breaks, so a body of Ok followed by a newline still
                // compares equal.
                if(stringbuilder.toString().equals("Ok")){

                    // The row is found again through the position captured at tap time, not
                    // through the post argument.
                    this.list_post.get(get_reallistposition(position)).likeuser = 1;
                    this.list_post.get(get_reallistposition(position)).likes = this.list_post.get(get_reallistposition(position)).likes + 1;
                    // The whole list is saved first, then the single post file that
                    // inizialize_cachepost reads on later binds.
                    update_cacheuserpost();
                    update_cachepost(this.list_post.get(get_reallistposition(position)));
                    return true;

                }

            }

        } catch (Exception e) {

            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter", "run_insertpostlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);

        }

        return false;

    }

    /**
     * Builds the worker for removing a post like, with the same two attempts and reporting as
     * runnable_insertpostlike, sent to handler_removepostlike.
     */
    private Runnable runnable_removepostlike(int position, ClsPost post) {

        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                running_insertremovepostlike = true;

                boolean likepost;
                likepost = run_removepostlike(position, post);

                if(likepost) {

                    bundle.putInt("action", 0);

                } else {

                    Thread.sleep(authoractivity.getResources().getInteger(R.integer.serverurl_sleep));
                    likepost = run_removepostlike(position, post);

                    if (likepost) {

                        bundle.putInt("action", 0);

                    } else {

                        bundle.putInt("action", 1);

                    }

                }

                bundle.putInt("position", position);
                message.setData(bundle);
                handler_removepostlike.sendMessage(message);

            } catch (Exception e) {

                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                message.setData(bundle);
                handler_removepostlike.sendMessage(message);

                new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter", "runnable_removepostlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);

            }

            running_insertremovepostlike = false;

        };

    }

    /**
     * Sends only the user and post ids. On Ok the row's likeuser becomes 0 and likes drops by 1,
     * clamped at 0, and both caches are rewritten; anything else returns false.
     */
    private boolean run_removepostlike(int position, ClsPost post) {

        try {

            if(post.id != null && !post.id.isEmpty()) {

                String serverurl = this.authoractivity.getResources().getString(R.string.serverurl_phplike) + "remove_likepost.php";
                ClsServerControl servercontrol = new ClsServerControl(this.authoractivity);
                String control = Uri.encode(servercontrol.get_control());
                // No name or photo is sent for an unlike.
                String message = "control=" + control + "&user=" + Uri.encode(this.authoractivity.signin.get_id()) + "&post=" + Uri.encode(post.id);

                URL url = new URL(serverurl);
                HttpURLConnection urlconnection = (HttpURLConnection) url.openConnection();
                urlconnection.setConnectTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlconnection.setReadTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlconnection.setDoInput(true);
                urlconnection.setDoOutput(true);
                urlconnection.setRequestMethod("POST");

                OutputStreamWriter writer = new OutputStreamWriter(urlconnection.getOutputStream());
                writer.write(message);
                writer.flush();
                writer.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
                StringBuilder stringbuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    stringbuilder.append(line);
                reader.close();
                urlconnection.disconnect();

                if(stringbuilder.toString().equals("Ok")){

                    // Example: likes 3 becomes 2; likes 0 becomes -1 and is clamped back to 0.
                    this.list_post.get(get_reallistposition(position)).likeuser = 0;
                    this.list_post.get(get_reallistposition(position)).likes = this.list_post.get(get_reallistposition(position)).likes - 1;
                    if(this.list_post.get(get_reallistposition(position)).likes < 0)
                        this.list_post.get(get_reallistposition(position)).likes = 0;
                    update_cacheuserpost();
                    update_cachepost(this.list_post.get(get_reallistposition(position)));
                    return true;

                }

            }

        } catch (Exception e) {

            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter", "run_removepostlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);

        }

        return false;

    }

    /**
     * Builds the worker for liking the wallpaper named in a post's extra; reports to
     * handler_insertwallpaperlike with the usual two attempts.
     */
    private Runnable runnable_insertwallpaperlike(int position, String wallpaper_id, ClsPost post) {

        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                running_insertremovepostlike = true;

                boolean likewallpaper;
                likewallpaper = run_insertwallpaperlike(position, wallpaper_id, post);

                if(likewallpaper) {

                    bundle.putInt("action", 0);

                } else {

                    Thread.sleep(authoractivity.getResources().getInteger(R.integer.serverurl_sleep));
                    likewallpaper = run_insertwallpaperlike(position, wallpaper_id, post);

                    if (likewallpaper) {

                        bundle.putInt("action", 0);

                    } else {

                        bundle.putInt("action", 1);

                    }

                }

                bundle.putInt("position", position);
                message.setData(bundle);
                handler_insertwallpaperlike.sendMessage(message);

            } catch (Exception e) {

                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                message.setData(bundle);
                handler_insertwallpaperlike.sendMessage(message);

                new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter", "runnable_insertwallpaperlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);

            }

            running_insertremovepostlike = false;

        };

    }

    /**
     * Likes the wallpaper rather than the post and sends the post author as wallpaperuser. On Ok
     * the row changes as for a post like, and the WALLPAPERLIKES_ and WALLPAPERLIKE_ files read by
     * inizialize_cachewallpaper are rewritten; no POST_ file is written.
     */
    private boolean run_insertwallpaperlike(int position, String wallpaper_id, ClsPost post) {

        try {

            if(wallpaper_id != null && !wallpaper_id.isEmpty() && post != null) {

                ClsUser user = this.authoractivity.userutility.get_signinuser(this.authoractivity.signin);

                String serverurl = this.authoractivity.getResources().getString(R.string.serverurl_phplike) + "insert_likewallpaper.php";
                ClsServerControl servercontrol = new ClsServerControl(this.authoractivity);
                String control = Uri.encode(servercontrol.get_control());
                // The parameter names match the wallpaper form: wallpaper for the id and
                // wallpaperuser for the owner.
                String message = "control=" + control + "&user=" + Uri.encode(this.authoractivity.signin.get_id()) + "&wallpaper=" + Uri.encode(wallpaper_id) + "&userdisplayname=" + Uri.encode(this.authoractivity.userutility.get_publicname(user)) + "&userphoto=" + Uri.encode(this.authoractivity.userutility.get_publicphoto(user)) + "&wallpaperuser=" + Uri.encode(post.user);

                URL url = new URL(serverurl);
                HttpURLConnection urlconnection = (HttpURLConnection) url.openConnection();
                urlconnection.setConnectTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlconnection.setReadTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlconnection.setDoInput(true);
                urlconnection.setDoOutput(true);
                urlconnection.setRequestMethod("POST");

                OutputStreamWriter writer = new OutputStreamWriter(urlconnection.getOutputStream());
                writer.write(message);
                writer.flush();
                writer.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
                StringBuilder stringbuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    stringbuilder.append(line);
                reader.close();
                urlconnection.disconnect();

                if(stringbuilder.toString().equals("Ok")){

                    this.list_post.get(get_reallistposition(position)).likeuser = 1;
                    this.list_post.get(get_reallistposition(position)).likes = this.list_post.get(get_reallistposition(position)).likes + 1;
                    update_cacheuserpost();
                    // The count written is the row's new likes value, so a later cache read gives
                    // the number the list holds.
                    update_cachewallpaperlikes(wallpaper_id, this.list_post.get(get_reallistposition(position)).likes);
                    update_cachewallpaperlike(wallpaper_id, 1);
                    return true;

                }

            }

        } catch (Exception e) {

            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter", "run_insertwallpaperlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);

        }

        return false;

    }

    /**
     * Worker for removing a wallpaper like, reported to handler_removewallpaperlike.
     */
    private Runnable runnable_removewallpaperlike(int position, String idwallpaper) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                this.running_insertremovepostlike = true;

                if (this.run_removewallpaperlike(position, idwallpaper)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(this.authoractivity.getResources().getInteger(R.integer.serverurl_sleep));
                    if (this.run_removewallpaperlike(position, idwallpaper)) {
                        bundle.putInt("action",0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                message.setData(bundle);
                this.handler_removewallpaperlike.sendMessage(message);

            } catch(Exception e){
                bundle.putInt("action",1);
                bundle.putInt("position", position);
                message.setData(bundle);
                this.handler_removewallpaperlike.sendMessage(message);
                new ClsError().add_error(this.authoractivity,"AuthorUploadTab1Adapter","runnable_removewallpaperlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);
            }

            this.running_insertremovepostlike = false;
        };
    }
    /**
     * Sends the user and wallpaper ids; on Ok it clears likeuser, lowers likes with a floor of 0
     * and rewrites both wallpaper like files with the new values.
     */
    private boolean run_removewallpaperlike(int position, String idwallpaper) {

        try {

            if ((idwallpaper != null) && (!idwallpaper.isEmpty())) {

                String serverurl = this.authoractivity.getResources().getString(R.string.serverurl_phplike) + "remove_likewallpaper.php";

                String urlParameters =
                        "control=" + Uri.encode(new ClsServerControl(this.authoractivity).get_control()) +
                        "&user=" + Uri.encode(authoractivity.signin.get_id()) +
                        "&wallpaper=" + Uri.encode(idwallpaper);

                HttpURLConnection connection = (HttpURLConnection) (new URL(serverurl)).openConnection();
                connection.setConnectTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setReadTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(connection.getOutputStream());
                outputstreamwriter.write(urlParameters);
                outputstreamwriter.flush();

                outputstreamwriter.close();

                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = bufferedreader.readLine()) != null) {
                    response.append(line);
                }

                bufferedreader.close();
                connection.disconnect();

                String str_response = response.toString();
                if (str_response.equals("Ok")) {

                    // Same row lookup by captured position and the same clamp at 0 as
                    // run_removepostlike.
                    this.list_post.get(this.get_reallistposition(position)).likeuser = 0;
                    this.list_post.get(this.get_reallistposition(position)).likes = this.list_post.get(this.get_reallistposition(position)).likes - 1;
                    if (this.list_post.get(this.get_reallistposition(position)).likes < 0) {
                        this.list_post.get(this.get_reallistposition(position)).likes = 0;
                    }

                    this.update_cacheuserpost();
                    this.update_cachewallpaperlikes(idwallpaper, this.list_post.get(this.get_reallistposition(position)).likes);
                    this.update_cachewallpaperlike(idwallpaper, 0);

                    return true;

                } else {
                    return false;
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter", "run_removewallpaperlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);
        }

        return false;
    }

    /**
     * Worker for liking the ringtone named in a post's extra, reported to
     * handler_insertringtoneslike.
     */
    private Runnable runnable_insertringtoneslike(int position, String idringtones, ClsPost post) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                this.running_insertremovepostlike = true;

                if (this.run_insertringtoneslike(position, idringtones, post)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(this.authoractivity.getResources().getInteger(R.integer.serverurl_sleep));
                    if (this.run_insertringtoneslike(position, idringtones, post)) {
                        bundle.putInt("action",0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                message.setData(bundle);
                this.handler_insertringtoneslike.sendMessage(message);

            } catch(Exception e){
                bundle.putInt("action",1);
                bundle.putInt("position", position);
                message.setData(bundle);
                this.handler_insertringtoneslike.sendMessage(message);
                new ClsError().add_error(this.authoractivity,"AuthorUploadTab1Adapter","runnable_insertringtoneslike", e.getMessage(), 2, false, this.authoractivity.activitystatus);
            }

            this.running_insertremovepostlike = false;
        };
    }
    /**
     * Likes the ringtone and sends the post author as ringtonesuser. On Ok the row changes as for
     * a post like and the RINGTONESLIKES_ and RINGTONESLIKE_ files are rewritten.
     */
    private boolean run_insertringtoneslike(int position, String idringtones, ClsPost post) {

        try {

            if (((idringtones != null) && (!idringtones.isEmpty())) && (post != null)) {

                ClsUser user = this.authoractivity.userutility.get_signinuser(authoractivity.signin);

                String serverurl = this.authoractivity.getResources().getString(R.string.serverurl_phplike) + "insert_likeringtones.php";

                String urlParameters =
                        "control=" + Uri.encode(new ClsServerControl(this.authoractivity).get_control()) +
                        "&user=" + Uri.encode(authoractivity.signin.get_id()) +
                        "&ringtones=" + Uri.encode(idringtones) +
                        "&userdisplayname=" + Uri.encode(this.authoractivity.userutility.get_publicname(user)) +
                        "&userphoto=" + Uri.encode(this.authoractivity.userutility.get_publicphoto(user)) +
                        "&ringtonesuser=" + Uri.encode(post.user);

                HttpURLConnection connection = (HttpURLConnection) (new URL(serverurl)).openConnection();
                connection.setConnectTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setReadTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(connection.getOutputStream());
                outputstreamwriter.write(urlParameters);
                outputstreamwriter.flush();

                outputstreamwriter.close();

                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = bufferedreader.readLine()) != null) {
                    response.append(line);
                }

                bufferedreader.close();
                connection.disconnect();

                String str_response = response.toString();
                // Only the exact body Ok counts as success; any other answer leads to the single
                // retry in the runnable.
                if (str_response.equals("Ok")) {

                    this.list_post.get(this.get_reallistposition(position)).likeuser = 1;
                    this.list_post.get(this.get_reallistposition(position)).likes = this.list_post.get(this.get_reallistposition(position)).likes + 1;

                    this.update_cacheuserpost();
                    this.update_cacheringtoneslikes(idringtones, this.list_post.get(this.get_reallistposition(position)).likes);
                    this.update_cacheringtoneslike(idringtones, 1);

                    return true;

                } else {
                    return false;
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter", "run_insertringtoneslike", e.getMessage(), 2, false, this.authoractivity.activitystatus);
        }

        return false;
    }

    /**
     * Worker for removing a ringtone like, reported to handler_removeringtoneslike.
     */
    private Runnable runnable_removeringtoneslike(int position, String idringtones) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                this.running_insertremovepostlike = true;

                if (this.run_removeringtoneslike(position, idringtones)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(this.authoractivity.getResources().getInteger(R.integer.serverurl_sleep));
                    if (this.run_removeringtoneslike(position, idringtones)) {
                        bundle.putInt("action",0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                message.setData(bundle);
                this.handler_removeringtoneslike.sendMessage(message);

            } catch(Exception e){
                bundle.putInt("action",1);
                bundle.putInt("position", position);
                message.setData(bundle);
                this.handler_removeringtoneslike.sendMessage(message);
                new ClsError().add_error(this.authoractivity,"AuthorUploadTab1Adapter","runnable_removeringtoneslike", e.getMessage(), 2, false, this.authoractivity.activitystatus);
            }

            this.running_insertremovepostlike = false;
        };
    }
    /**
     * Sends the user and ringtone ids; on Ok it clears likeuser, lowers likes with a floor of 0
     * and rewrites both ringtone like files.
     */
    private boolean run_removeringtoneslike(int position, String idringtones) {

        try {

            if ((idringtones != null) && (!idringtones.isEmpty())) {

                String serverurl = this.authoractivity.getResources().getString(R.string.serverurl_phplike) + "remove_likeringtones.php";

                String urlParameters =
                        "control=" + Uri.encode(new ClsServerControl(this.authoractivity).get_control()) +
                        "&user=" + Uri.encode(authoractivity.signin.get_id()) +
                        "&ringtones=" + Uri.encode(idringtones);

                HttpURLConnection connection = (HttpURLConnection) (new URL(serverurl)).openConnection();
                connection.setConnectTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setReadTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(connection.getOutputStream());
                outputstreamwriter.write(urlParameters);
                outputstreamwriter.flush();

                outputstreamwriter.close();

                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = bufferedreader.readLine()) != null) {
                    response.append(line);
                }

                bufferedreader.close();
                connection.disconnect();

                String str_response = response.toString();
                if (str_response.equals("Ok")) {

                    this.list_post.get(this.get_reallistposition(position)).likeuser = 0;
                    this.list_post.get(this.get_reallistposition(position)).likes = this.list_post.get(this.get_reallistposition(position)).likes - 1;
                    if (this.list_post.get(this.get_reallistposition(position)).likes < 0) {
                        this.list_post.get(this.get_reallistposition(position)).likes = 0;
                    }

                    this.update_cacheuserpost();
                    this.update_cacheringtoneslikes(idringtones, this.list_post.get(this.get_reallistposition(position)).likes);
                    this.update_cacheringtoneslike(idringtones, 0);

                    return true;

                } else {
                    return false;
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter", "run_removeringtoneslike", e.getMessage(), 2, false, this.authoractivity.activitystatus);
        }

        return false;
    }

    /**
     * Worker for liking the homescreen named in a post's extra, reported to
     * handler_inserthomescreenlike.
     */
    private Runnable runnable_inserthomescreenlike(int position, String idhomescreen, ClsPost post) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                this.running_insertremovepostlike = true;

                if (this.run_inserthomescreenlike(position, idhomescreen, post)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(this.authoractivity.getResources().getInteger(R.integer.serverurl_sleep));
                    if (this.run_inserthomescreenlike(position, idhomescreen, post)) {
                        bundle.putInt("action",0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                message.setData(bundle);
                this.handler_inserthomescreenlike.sendMessage(message);

            } catch(Exception e){
                bundle.putInt("action",1);
                bundle.putInt("position", position);
                message.setData(bundle);
                this.handler_inserthomescreenlike.sendMessage(message);
                new ClsError().add_error(this.authoractivity,"AuthorUploadTab1Adapter","runnable_inserthomescreenlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);
            }

            this.running_insertremovepostlike = false;
        };
    }
    /**
     * Likes the homescreen and sends the post author as homescreenuser. On Ok the row changes as
     * for a post like and the HOMESCREENLIKES_ and HOMESCREENLIKE_ files are rewritten.
     */
    private boolean run_inserthomescreenlike(int position, String idhomescreen, ClsPost post) {

        try {

            if (((idhomescreen != null) && (!idhomescreen.isEmpty())) && (post != null)) {

                ClsUser user = this.authoractivity.userutility.get_signinuser(authoractivity.signin);

                String serverurl = this.authoractivity.getResources().getString(R.string.serverurl_phplike) + "insert_likehomescreen.php";

                String urlParameters =
                        "control=" + Uri.encode(new ClsServerControl(this.authoractivity).get_control()) +
                        "&user=" + Uri.encode(authoractivity.signin.get_id()) +
                        "&homescreen=" + Uri.encode(idhomescreen) +
                        "&userdisplayname=" + Uri.encode(this.authoractivity.userutility.get_publicname(user)) +
                        "&userphoto=" + Uri.encode(this.authoractivity.userutility.get_publicphoto(user)) +
                        "&homescreenuser=" + Uri.encode(post.user);

                HttpURLConnection connection = (HttpURLConnection) (new URL(serverurl)).openConnection();
                connection.setConnectTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setReadTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(connection.getOutputStream());
                outputstreamwriter.write(urlParameters);
                outputstreamwriter.flush();

                outputstreamwriter.close();

                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = bufferedreader.readLine()) != null) {
                    response.append(line);
                }

                bufferedreader.close();
                connection.disconnect();

                String str_response = response.toString();
                if (str_response.equals("Ok")) {

                    this.list_post.get(this.get_reallistposition(position)).likeuser = 1;
                    this.list_post.get(this.get_reallistposition(position)).likes = this.list_post.get(this.get_reallistposition(position)).likes + 1;

                    this.update_cacheuserpost();
                    this.update_cachehomescreenlikes(idhomescreen, this.list_post.get(this.get_reallistposition(position)).likes);
                    this.update_cachehomescreenlike(idhomescreen, 1);

                    return true;

                } else {
                    return false;
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter", "run_inserthomescreenlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);
        }

        return false;
    }

    /**
     * Worker for removing a homescreen like, reported to handler_removehomescreenlike.
     */
    private Runnable runnable_removehomescreenlike(int position, String idhomescreen) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                this.running_insertremovepostlike = true;

                if (this.run_removehomescreenlike(position, idhomescreen)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(this.authoractivity.getResources().getInteger(R.integer.serverurl_sleep));
                    if (this.run_removehomescreenlike(position, idhomescreen)) {
                        bundle.putInt("action",0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                message.setData(bundle);
                this.handler_removehomescreenlike.sendMessage(message);

            } catch(Exception e){
                bundle.putInt("action",1);
                bundle.putInt("position", position);
                message.setData(bundle);
                this.handler_removehomescreenlike.sendMessage(message);
                new ClsError().add_error(this.authoractivity,"AuthorUploadTab1Adapter","runnable_removehomescreenlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);
            }

            this.running_insertremovepostlike = false;
        };
    }
    /**
     * Sends the user and homescreen ids; on Ok it clears likeuser, lowers likes with a floor of 0
     * and rewrites both homescreen like files.
     */
    private boolean run_removehomescreenlike(int position, String idhomescreen) {

        try {

            if ((idhomescreen != null) && (!idhomescreen.isEmpty())) {

                String serverurl = this.authoractivity.getResources().getString(R.string.serverurl_phplike) + "remove_likehomescreen.php";

                String urlParameters =
                        "control=" + Uri.encode(new ClsServerControl(this.authoractivity).get_control()) +
                        "&user=" + Uri.encode(authoractivity.signin.get_id()) +
                        "&homescreen=" + Uri.encode(idhomescreen);

                HttpURLConnection connection = (HttpURLConnection) (new URL(serverurl)).openConnection();
                connection.setConnectTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setReadTimeout(this.authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(connection.getOutputStream());
                outputstreamwriter.write(urlParameters);
                outputstreamwriter.flush();

                outputstreamwriter.close();

                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = bufferedreader.readLine()) != null) {
                    response.append(line);
                }

                bufferedreader.close();
                connection.disconnect();

                String str_response = response.toString();
                if (str_response.equals("Ok")) {

                    this.list_post.get(this.get_reallistposition(position)).likeuser = 0;
                    this.list_post.get(this.get_reallistposition(position)).likes = this.list_post.get(this.get_reallistposition(position)).likes - 1;
                    if (this.list_post.get(this.get_reallistposition(position)).likes < 0) {
                        this.list_post.get(this.get_reallistposition(position)).likes = 0;
                    }

                    this.update_cacheuserpost();
                    this.update_cachehomescreenlikes(idhomescreen, this.list_post.get(this.get_reallistposition(position)).likes);
                    this.update_cachehomescreenlike(idhomescreen, 0);

                    return true;

                } else {
                    return false;
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter", "run_removehomescreenlike", e.getMessage(), 2, false, this.authoractivity.activitystatus);
        }

        return false;
    }

    /**
     * Writes the whole list, each post merged with its author's fields by index, to
     * CACHEFILEPATH_USERPOST, replacing the old file. running_updatecachepost on AuthorUploadTab1
     * keeps two writers from overlapping; a call made while it is set writes nothing, so that save
     * is skipped, not queued.
     */
    private void update_cacheuserpost() {
        try {

            // The flag lives on the tab, so it also guards any writer there that checks it.
            if (!this.authoruploadtab1.running_updatecachepost) {

                this.authoruploadtab1.running_updatecachepost = true;

                if ((this.list_post != null) && (this.list_user != null)) {

                    JSONArray jsonarray = new JSONArray();

                    // list_user must be at least as long as list_post, since both are read at
                    // index i.
                    for(int i = 0; i < this.list_post.size(); i++) {
                        JSONObject jsonobject = new JSONObject();
                        jsonobject.put("id", this.list_post.get(i).id);
                        jsonobject.put("user", this.list_post.get(i).user);
                        jsonobject.put("datetime", this.list_post.get(i).datetime);
                        jsonobject.put("editdatetime", this.list_post.get(i).editdatetime);
                        jsonobject.put("type", this.list_post.get(i).type);
                        jsonobject.put("text", this.list_post.get(i).text);
                        jsonobject.put("extra", this.list_post.get(i).extra);
                        jsonobject.put("tags", this.list_post.get(i).tags);
                        jsonobject.put("likes", this.list_post.get(i).likes);
                        jsonobject.put("comments", this.list_post.get(i).comments);
                        jsonobject.put("likeuser", this.list_post.get(i).likeuser);
                        jsonobject.put("shared", this.list_post.get(i).shared);
                        jsonobject.put("displayname", this.list_user.get(i).get_displayname());
                        jsonobject.put("familyname", this.list_user.get(i).get_familyname());
                        jsonobject.put("givenname", this.list_user.get(i).get_givenname());
                        jsonobject.put("photo", this.list_user.get(i).get_photo());
                        jsonobject.put("creativename", this.list_user.get(i).get_creativename());
                        jsonobject.put("creativephoto", this.list_user.get(i).get_creativephoto());
                        jsonobject.put("creativenickname", this.list_user.get(i).get_creativenickname());
                        jsonarray.put(jsonobject);
                    }

                    // The folder is created when missing so createNewFile below can succeed.
                    File cachefolder = new File(this.authoruploadtab1.CACHEFOLDERPATH_USERPOST);
                    if (!cachefolder.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        cachefolder.mkdirs();
                    }

                    File cachefile = new File(this.authoruploadtab1.CACHEFILEPATH_USERPOST);

                    // The old file is deleted and created again instead of being truncated; if
                    // createNewFile returns false nothing is written.
                    if (cachefile.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        cachefile.delete();
                    }

                    // The JSON is written on one line, which the line-joining readers handle.
                    if (cachefile.createNewFile()) {
                        FileOutputStream fileoutputstream = new FileOutputStream(cachefile);
                        OutputStreamWriter outputstreamwriter = new OutputStreamWriter(fileoutputstream);
                        outputstreamwriter.append(jsonarray.toString());
                        outputstreamwriter.close();
                        fileoutputstream.flush();
                        fileoutputstream.close();
                    }

                }

                this.authoruploadtab1.running_updatecachepost = false;

            }

        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter","update_cacheuserpost", e.getMessage(), 1, false, this.authoractivity.activitystatus);
        }
    }

    /**
     * Writes a one-element JSON array for one post to POST_<signed-in id>_<post id>, the file
     * inizialize_cachepost reads. Nothing is written unless id, user, datetime and editdatetime
     * are non-empty and text, extra and tags are non-null.
     */
    private void update_cachepost(ClsPost clspost) {
        try {

            // editdatetime must be non-empty too, so a post with an empty edit time is not cached.
            if ((clspost != null) && (clspost.id != null) && (!clspost.id.isEmpty()) && (clspost.user != null) && (!clspost.user.isEmpty()) && (clspost.datetime != null) && (!clspost.datetime.isEmpty()) && (clspost.editdatetime != null) && (!clspost.editdatetime.isEmpty()) && (clspost.text != null) && (clspost.extra != null) && (clspost.tags != null)) {

                // This method does not create CACHEFOLDERPATH_POST; when the folder is missing,
                // createNewFile throws and the error is logged.
                String CACHEFILEPATH = this.authoruploadtab1.CACHEFOLDERPATH_POST + "POST_" + this.authoractivity.signin.get_id() + "_" + clspost.id;
                File cachefile = new File(CACHEFILEPATH);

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

                if (cachefile.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    cachefile.delete();
                }

                if (cachefile.createNewFile()) {
                    FileOutputStream fileoutputstream = new FileOutputStream(cachefile);
                    OutputStreamWriter outputstreamwriter = new OutputStreamWriter(fileoutputstream);
                    outputstreamwriter.append(jsonarray.toString());
                    outputstreamwriter.close();
                    fileoutputstream.flush();
                    fileoutputstream.close();
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter","update_cachepost", e.getMessage(), 1, false, this.authoractivity.activitystatus);
        }
    }

    /**
     * Stores likes as decimal text, e.g. 12 as "12", in WALLPAPERLIKES_<id>, creating the folder
     * when needed; inizialize_cachewallpaper parses it back with Integer.parseInt.
     */
    private void update_cachewallpaperlikes(String idwallpaper, int likes) {
        try {

            String CACHEFILEPATH = this.authoruploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKES_" + idwallpaper;
            File cachefolder = new File(this.authoruploadtab1.CACHEFOLDERPATH_WALLPAPER);
            if (!cachefolder.exists()) {
                //noinspection ResultOfMethodCallIgnored
                cachefolder.mkdirs();
            }
            File cachefile = new File(CACHEFILEPATH);

            // Replacing the file also gives it a new modification time, which the cache readers
            // compare with refresh_inizializepost.
            if (cachefile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                cachefile.delete();
            }

            if (cachefile.createNewFile()) {
                FileOutputStream fileoutputstream = new FileOutputStream(cachefile);
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(fileoutputstream);
                outputstreamwriter.append(String.valueOf(likes));
                outputstreamwriter.close();
                fileoutputstream.flush();
                fileoutputstream.close();
            }

        } catch (Exception e) {
            new ClsError().add_error(this.authoractivity, "AuthorUploadTab1Adapter","update_cachewallpaperlikes", e.getMessage(), 1, false, this.authoractivity.activitystatus);
        }
    }


    /**
     * Stores 1 or 0 for the signed-in user's like of a wallpaper in WALLPAPERLIKE_<user id>_<id>,
     * the file read back into likeuser.
     */
    private void update_cachewallpaperlike(String idupload, int likevalue){

        try{

            String filepath = authoruploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKE_" +
                    authoractivity.signin.get_id() + "_" + idupload;

            File cachefolder = new File(authoruploadtab1.CACHEFOLDERPATH_WALLPAPER);

            if(!cachefolder.exists()){
                cachefolder.mkdirs();
            }

            File cachefile = new File(filepath);

            if(cachefile.exists()){
                cachefile.delete();
            }

            if(cachefile.createNewFile()) {
                FileOutputStream fOut = new FileOutputStream(cachefile);
                OutputStreamWriter osw = new OutputStreamWriter(fOut);
                osw.append(String.valueOf(likevalue));
                osw.close();
                fOut.flush();
                fOut.close();
            }

        }catch (Exception e) {
            ClsError clserror=new ClsError();
            clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","update_cachewallpaperlike",e.getMessage(),1, false,authoractivity.activitystatus);
        }

    }

    /**
     * Stores the ringtone's like count as decimal text in RINGTONESLIKES_<id>, read back by
     * inizialize_cacheringtones.
     */
    private void update_cacheringtoneslikes(String idupload, int likesvalue){

        try{

            String filepath = authoruploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKES_" + idupload;

            File cachefolder = new File(authoruploadtab1.CACHEFOLDERPATH_RINGTONES);

            if(!cachefolder.exists()){
                cachefolder.mkdirs();
            }

            File cachefile = new File(filepath);

            if(cachefile.exists()){
                cachefile.delete();
            }

            if(cachefile.createNewFile()) {
                FileOutputStream fOut = new FileOutputStream(cachefile);
                OutputStreamWriter osw = new OutputStreamWriter(fOut);
                osw.append(String.valueOf(likesvalue));
                osw.close();
                fOut.flush();
                fOut.close();
            }

        }catch (Exception e) {
            ClsError clserror=new ClsError();
            clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","update_cacheringtoneslikes",e.getMessage(),1, false,authoractivity.activitystatus);
        }

    }

    /**
     * Stores 1 or 0 for the signed-in user's ringtone like in RINGTONESLIKE_<user id>_<id>.
     */
    private void update_cacheringtoneslike(String idupload, int likevalue){

        try{

            String filepath = authoruploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKE_" +
                    authoractivity.signin.get_id() + "_" + idupload;

            File cachefolder = new File(authoruploadtab1.CACHEFOLDERPATH_RINGTONES);

            if(!cachefolder.exists()){
                cachefolder.mkdirs();
            }

            File cachefile = new File(filepath);

            if(cachefile.exists()){
                cachefile.delete();
            }

            if(cachefile.createNewFile()) {
                FileOutputStream fOut = new FileOutputStream(cachefile);
                OutputStreamWriter osw = new OutputStreamWriter(fOut);
                osw.append(String.valueOf(likevalue));
                osw.close();
                fOut.flush();
                fOut.close();
            }

        }catch (Exception e) {
            ClsError clserror=new ClsError();
            clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","update_cacheringtoneslike",e.getMessage(),1, false,authoractivity.activitystatus);
        }

    }

    /**
     * Stores the homescreen's like count as decimal text in HOMESCREENLIKES_<id>, read back by
     * inizialize_cachehomescreen.
     */
    private void update_cachehomescreenlikes(String idupload, int likesvalue){

        try{

            String filepath = authoruploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKES_" + idupload;

            File cachefolder = new File(authoruploadtab1.CACHEFOLDERPATH_HOMESCREEN);

            if(!cachefolder.exists()){
                cachefolder.mkdirs();
            }

            File cachefile = new File(filepath);

            if(cachefile.exists()){
                cachefile.delete();
            }

            if(cachefile.createNewFile()) {
                FileOutputStream fOut = new FileOutputStream(cachefile);
                OutputStreamWriter osw = new OutputStreamWriter(fOut);
                osw.append(String.valueOf(likesvalue));
                osw.close();
                fOut.flush();
                fOut.close();
            }

        }catch (Exception e) {
            ClsError clserror=new ClsError();
            clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","update_cachehomescreenlikes",e.getMessage(),1, false,authoractivity.activitystatus);
        }

    }

    /**
     * Stores 1 or 0 for the signed-in user's homescreen like in HOMESCREENLIKE_<user id>_<id>.
     */
    private void update_cachehomescreenlike(String idupload, int likevalue){

        try{

            String filepath = authoruploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKE_" +
                    authoractivity.signin.get_id() + "_" + idupload;

            File cachefolder = new File(authoruploadtab1.CACHEFOLDERPATH_HOMESCREEN);

            if(!cachefolder.exists()){
                cachefolder.mkdirs();
            }

            File cachefile = new File(filepath);

            if(cachefile.exists()){
                cachefile.delete();
            }

            if(cachefile.createNewFile()) {
                FileOutputStream fOut = new FileOutputStream(cachefile);
                OutputStreamWriter osw = new OutputStreamWriter(fOut);
                osw.append(String.valueOf(likevalue));
                osw.close();
                fOut.flush();
                fOut.close();
            }

        }catch (Exception e) {
            ClsError clserror=new ClsError();
            clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","update_cachehomescreenlike",e.getMessage(),1, false,authoractivity.activitystatus);
        }

    }

    /**
     * Each ad holder starts loading an Audience Network native ad as soon as it is created and
     * stores it in the adapter's nativeadfacebook field. If that ad fails, its layout is hidden
     * and a Google native ad is requested into framelayoutgoogle; if that fails too, the frame is
     * hidden. Binding loads nothing again, so a recycled ad holder keeps its first ad.
     */
    public class ViewHolderAd extends RecyclerView.ViewHolder {

        ViewHolderAd(View view) {
            super(view);

            try{

                // Two containers, one per ad source; each is shown only after its own ad has
                // loaded.
                NativeAdLayout nativeadlayoutfacebook= view.findViewById(R.id.nativeadlayoutfacebook_ad);
                FrameLayout framelayoutgoogle= view.findViewById(R.id.framelayoutgoogle_ad);

                // Initialization is requested on every ad holder creation, before the NativeAd is
                // built.
                AudienceNetworkAds.initialize(authoractivity);
                nativeadfacebook = new NativeAd(authoractivity,authoractivity.getResources().getString(R.string.facebook_native));

                NativeAdListener nal = new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(com.facebook.ads.Ad ad) {

                    }

                    // The Audience Network failure callback is where the Google fallback starts.
                    @Override
                    public void onError(com.facebook.ads.Ad ad, AdError adError) {

                        try{

                            nativeadlayoutfacebook.setVisibility(View.GONE);

                            // The Google native ad unit id comes from the nativeadvanced string
                            // resource.
                            AdLoader.Builder builder = new AdLoader.Builder(authoractivity,authoractivity.getResources().getString(R.string.nativeadvanced));

                            builder.forUnifiedNativeAd(unifiedNativeAd -> {

                                try{

                                    LayoutInflater adlayoutInflater = LayoutInflater.from(authoractivity);
                                    // The ad view is inflated without attaching, then placed into
                                    // framelayoutgoogle after any earlier content is removed.
                                    adviewgoogle = (UnifiedNativeAdView)adlayoutInflater.inflate(R.layout.recycler_nativeadgoogle, framelayoutgoogle,false);
                                    adviewgoogle.setIconView(adviewgoogle.findViewById(R.id.imageviewicon_nativeadgoogle));
                                    adviewgoogle.setHeadlineView(adviewgoogle.findViewById(R.id.textviewheadline_nativeadgoogle));
                                    adviewgoogle.setBodyView(adviewgoogle.findViewById(R.id.textviewbody_nativeadgoogle));
                                    adviewgoogle.setMediaView((MediaView) adviewgoogle.findViewById(R.id.mediaview_nativeadgoogle));
                                    adviewgoogle.setCallToActionView(adviewgoogle.findViewById(R.id.materialbutton_nativeadgoogle));

                                    // A missing icon shows ic_img_login; a missing body is hidden.
                                    if(unifiedNativeAd.getIcon()!=null) {
                                        ((ImageView) adviewgoogle.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                                    } else {
                                        ((ImageView) adviewgoogle.getIconView()).setImageResource(R.drawable.ic_img_login);
                                    }

                                    ((TextView) adviewgoogle.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

                                    if(unifiedNativeAd.getBody()!=null) {
                                        ((TextView) adviewgoogle.getBodyView()).setText(unifiedNativeAd.getBody());
                                        adviewgoogle.getBodyView().setVisibility(View.VISIBLE);
                                    } else {
                                        adviewgoogle.getBodyView().setVisibility(View.GONE);
                                    }

                                    adviewgoogle.getMediaView().setMediaContent(unifiedNativeAd.getMediaContent());

                                    // A missing call to action is made INVISIBLE rather than GONE,
                                    // so it keeps its space.
                                    if (unifiedNativeAd.getCallToAction() == null) {
                                        adviewgoogle.getCallToActionView().setVisibility(View.INVISIBLE);
                                    } else {
                                        adviewgoogle.getCallToActionView().setVisibility(View.VISIBLE);
                                        ((Button) adviewgoogle.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                                    }

                                    adviewgoogle.setNativeAd(unifiedNativeAd);
                                    // removeAllViews keeps only the newest Google ad in the frame.
                                    framelayoutgoogle.removeAllViews();
                                    framelayoutgoogle.addView(adviewgoogle);
                                    framelayoutgoogle.setVisibility(View.VISIBLE);

                                }catch (Exception e) {
                                    ClsError clserror=new ClsError();
                                    clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","onUnifiedNativeAdLoaded",e.getMessage(),0, false,authoractivity.activitystatus);
                                }

                            });

                            // A failed Google ad hides its frame, leaving the row with no visible
                            // ad.
                            com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError adError) {

                                    try{

                                        framelayoutgoogle.setVisibility(View.GONE);

                                    }catch (Exception e) {
                                        ClsError clserror=new ClsError();
                                        clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","onAdFailedToLoad",e.getMessage(),0, false,authoractivity.activitystatus);
                                    }

                                }

                            };

                            AdLoader adLoader = builder.withAdListener(adListener).build();
                            // A default request with no extra targeting.
                            AdRequest adRequest = new AdRequest.Builder().build();
                            adLoader.loadAd(adRequest);

                        }catch (Exception e) {
                            ClsError clserror=new ClsError();
                            clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","onError",e.getMessage(),0, false,authoractivity.activitystatus);
                        }

                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {

                        try{

                            // Each new ad holder replaces nativeadfacebook, so an ad that is not
                            // the current one hides this layout instead of filling it.
                            if (nativeadfacebook != ad) {
                                nativeadlayoutfacebook.setVisibility(View.GONE);
                                return;
                            }

                            // Unregister last ad
                            nativeadfacebook.unregisterView();

                            LinearLayout adView = (LinearLayout)LayoutInflater.from(authoractivity).inflate(R.layout.recycler_nativeadfacebook, nativeadlayoutfacebook, false);
                            // The inflated ad view is added to the layout without removing earlier
                            // children.
                            nativeadlayoutfacebook.addView(adView);

                            ImageView nativeAdIcon = adView.findViewById(R.id.imageviewicon_nativeadfacebook);
                            TextView nativeAdTitle = adView.findViewById(R.id.textviewadvertiser_nativeadfacebook);
                            TextView nativeAdBody = adView.findViewById(R.id.textviewbody_nativeadfacebook);
                            com.facebook.ads.MediaView nativeAdMedia = adView.findViewById(R.id.mediaview_nativeadfacebook);
                            MaterialButton nativeAdCallToAction = adView.findViewById(R.id.materialbutton_nativeadfacebook);

                            if(nativeadfacebook.getAdvertiserName()!= null) {
                                nativeAdTitle.setText(nativeadfacebook.getAdvertiserName());
                            } else {
                                nativeAdTitle.setText("");
                            }

                            if(nativeadfacebook.getAdBodyText()!= null) {
                                nativeAdBody.setText(nativeadfacebook.getAdBodyText());
                                nativeAdBody.setVisibility(View.VISIBLE);
                            } else {
                                nativeAdBody.setVisibility(View.GONE);
                            }

                            if((nativeadfacebook.hasCallToAction())&&(nativeadfacebook.getAdCallToAction()!= null)) {
                                nativeAdCallToAction.setText(nativeadfacebook.getAdCallToAction());
                                nativeAdCallToAction.setVisibility(View.VISIBLE);
                            } else {
                                nativeAdCallToAction.setVisibility(View.GONE);
                            }

                            // The title and call-to-action button are registered as clickable,
                            // with the media and icon views passed separately.
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(nativeAdTitle);
                            clickableViews.add(nativeAdCallToAction);

                            nativeadfacebook.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);

                            nativeadlayoutfacebook.setVisibility(View.VISIBLE);

                        }catch (Exception e) {
                            ClsError clserror=new ClsError();
                            clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","onAdLoaded",e.getMessage(),0, false,authoractivity.activitystatus);
                        }

                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }

                };

                // The listener goes in through the load config, and loading starts at once.
                NativeAdBase.NativeLoadAdConfig loadAdConfig = nativeadfacebook.buildLoadAdConfig().withAdListener(nal).build();
                nativeadfacebook.loadAd(loadAdConfig);

            }
            catch (Exception e) {
                ClsError clserror=new ClsError();
                clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","ViewHolderAd",e.getMessage(),0, true,authoractivity.activitystatus);
            }
        }

    }

    /**
     * Looks up every view of a post row once; the compact and full layouts share these ids. It
     * also makes the post text and quote text tappable: ClsColorizeChars reports a tapped token,
     * and a leading # opens SearchActivity on tab 1, @ opens AuthorActivity by creativenickname,
     * and an http or https prefix opens a browser.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The tap target for the whole post; the text, date and comments button forward to it with
         * performClick.
         */
        private LinearLayout linearpost;

        //layout user
        private CircleImageView imageviewuser;
        private TextView textviewuser;
        private TextView textviewnickname;
        private TextView textviewdatetime;

        //layout content
        private TextView textview;

        //preview image post
        private CardView cardviewimage;
        private ImageView imageviewpost;

        //preview url post
        private CardView layouturlpost;
        private ImageView imageviewurlpost;
        private TextView textviewurlpost;
        private TextView textviewsummaryurlpost;

        //layout quote
        private CardView layoutpostquote;

        //user quote
        private CircleImageView imageviewuserquote;
        private TextView textviewuserquote;
        private TextView textviewnicknamequote;

        private TextView textviewquote;

        //preview image quote
        private ImageView imageviewbigquote;
        private ConstraintLayout cardviewimagebigquote;

        //preview url quote
        private ConstraintLayout layoutpreviewquote;

        private ImageView imageviewsmallquote;
        private TextView textviewtitlequote;
        private TextView textviewsummaryquote;

        //bottom buttons
        private MaterialButton buttonlikes;
        private MaterialButton buttonshared;
        private MaterialButton buttoncomments;

        /**
         * findViewById returns null for an id the inflated layout lacks, and binding that view
         * later throws into onBindViewHolder's catch.
         */
        public ViewHolder(View view){
            super(view);

            try {

                linearpost =  view.findViewById(R.id.linear_post);

                imageviewuser =  view.findViewById(R.id.imageviewuser_post);
                textviewuser =  view.findViewById(R.id.textviewuser_post);
                textviewnickname =  view.findViewById(R.id.textviewusernick_post);
                textviewdatetime =  view.findViewById(R.id.textviewdatetime_post);

                textview =  view.findViewById(R.id.textview_community);

                cardviewimage =  view.findViewById(R.id.cardview_image);
                imageviewpost =  view.findViewById(R.id.imageview_post);

                layouturlpost =  view.findViewById(R.id.layouturl_post);

                imageviewurlpost =  view.findViewById(R.id.imageviewurl_post);
                textviewurlpost =  view.findViewById(R.id.textviewurl_post);
                textviewsummaryurlpost =  view.findViewById(R.id.textviewsummaryurl_post);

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

                //bottom buttons
                buttonlikes = view.findViewById(R.id.button_likes);
                // The share button's id is button_quote; its tap opens CommunityAddPost with
                // ADDPOST_SHARE.
                buttonshared = view.findViewById(R.id.button_quote);
                buttoncomments = view.findViewById(R.id.button_comments);

                // Token taps in the post text are handled here, separate from the text view's
                // click, which opens the post.
                new ClsColorizeChars(authoractivity, textview, true, true, true, (text) -> {

                    try{

                        if(text.startsWith("#")){

                            // replace removes every #, not only the first: "#a#b" searches for
                            // "ab".
                            String searchvalue = text.replace("#","");

                            Bundle bundlesearch = new Bundle();
                            bundlesearch.putString("search", searchvalue);
                            bundlesearch.putInt("tab", 1);

                            final Intent searchIntent = new Intent(authoractivity, SearchActivity.class);
                            searchIntent.putExtras(bundlesearch);
                            authoractivity.startActivity(searchIntent);

                        } else if(text.startsWith("@")){

                            // Every @ is removed the same way before the nickname is passed on.
                            String creativenickname = text.replace("@","");

                            Intent activity = new Intent(authoractivity, AuthorActivity.class);
                            activity.putExtra("creativenickname", creativenickname);
                            authoractivity.startActivity(activity);

                        } else if (text.toLowerCase().startsWith("http://")||text.toLowerCase().startsWith("https://")){

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
                            authoractivity.startActivity(browserIntent);

                        }

                    }catch (Exception e) {
                        ClsError clserror=new ClsError();
                        clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","onColorizeClicked",e.getMessage(),2, true,authoractivity.activitystatus);
                    }

                });

                // The same token handling for the quoted post's text.
                new ClsColorizeChars(authoractivity, textviewquote, true, true, true, (text) -> {

                    try{

                        if(text.startsWith("#")){

                            String searchvalue = text.replace("#","");

                            Bundle bundlesearch = new Bundle();
                            bundlesearch.putString("search", searchvalue);
                            bundlesearch.putInt("tab", 1);

                            final Intent searchIntent = new Intent(authoractivity, SearchActivity.class);
                            searchIntent.putExtras(bundlesearch);
                            authoractivity.startActivity(searchIntent);

                        } else if(text.startsWith("@")){

                            String creativenickname = text.replace("@","");

                            Intent activity = new Intent(authoractivity, AuthorActivity.class);
                            activity.putExtra("creativenickname", creativenickname);
                            authoractivity.startActivity(activity);

                        } else if (text.toLowerCase().startsWith("http://")||text.toLowerCase().startsWith("https://")){

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
                            authoractivity.startActivity(browserIntent);

                        }

                    }catch (Exception e) {
                        ClsError clserror=new ClsError();
                        clserror.add_error(authoractivity,"AuthorUploadTab1Adapter","onColorizeClicked",e.getMessage(),2, true,authoractivity.activitystatus);
                    }

                });

            }catch(Exception e){
                ClsError clserror=new ClsError();
                clserror.add_error(authoractivity, "AuthorUploadTab1Adapter", "ViewHolder", e.getMessage(), 0, true,authoractivity.activitystatus);
            }

        }

    }

}

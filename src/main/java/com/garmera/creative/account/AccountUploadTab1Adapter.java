/*
 * Feeds a RecyclerView with the account's community posts from two index-aligned lists, posts and
 * their authors. Unless premium.get_silver() is true, it puts a native ad row at every seventh
 * position. Binding a post row first overlays newer on-disk cache files onto the list entries. It
 * then builds the card from the post's extra string, whose "<;>"-separated segments describe an
 * image, link, quoted post, wallpaper, ringtone or homescreen. Reaching the last row may start a
 * worker thread that fetches the next page. Like taps also run on worker threads with one retry,
 * report to main-looper Handlers, and rewrite the cache files that later binds read.
 */
package com.garmera.creative.account;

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
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.community.CommunityAddPost;
import com.garmera.creative.community.CommunityPost;
import com.garmera.creative.homescreen.HomescreenCard;
import com.garmera.creative.ringtones.RingtonesCard;
import com.garmera.creative.wallpaper.WallpaperCard;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import com.garmera.creative.cls.ClsLinkPreview;
import io.github.ponnamkarthik.richlinkpreview.MetaData;
import io.github.ponnamkarthik.richlinkpreview.ResponseListener;
import io.github.ponnamkarthik.richlinkpreview.RichPreview;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import com.squareup.picasso.Callback;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import org.json.JSONArray;
import org.json.JSONObject;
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
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.material.button.MaterialButton;
import com.garmera.creative.cls.ClsColorizeChars;
import com.garmera.creative.search.SearchActivity;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Row positions mix post rows and ad rows, so every lookup into list_post or list_user goes
 * through get_reallistposition. The two lists are kept index-aligned: entry i of list_user is the
 * author of entry i of list_post. Pages are appended to both together, and update_cacheuserpost
 * reads them pairwise by the same index. Any change that adds to or removes from one list must do
 * the same to the other.
 */
public class AccountUploadTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The hosting activity supplies resources, settings, the signed-in user, the refresh trackers
     * and the user cache folder. It is also the Context for every Intent, inflater and Picasso
     * builder here.
     */
    private final AccountActivity accountactivity;
    /**
     * The owning tab provides the cache folder paths, the server URL and parameters,
     * refresh_inizializepost, running_inizializepost, running_updatecachepost and the per-type
     * refresh trackers that this adapter reads and stamps.
     */
    private final AccountUploadTab1 accountuploadtab1;
    /**
     * The constructor stores the caller's list reference, so the adapter and the tab share one
     * list. Pages appended here and cache entries swapped in here are visible to the tab, and
     * changes made by the tab are visible here.
     */
    private final List<ClsPost> list_post;
    /**
     * Kept parallel to list_post: index i holds the author of post i. loadmore_postjsonarray
     * appends to both in the same step, and inizialize_cacheuser replaces an entry only at the
     * mapped index of its post.
     */
    private final List<ClsUser> list_user;
    /**
     * Holds fetched link previews matched by weburl ignoring case. Bind reads from it,
     * inizialize_richpreview adds or updates entries in it, and each successful fetch saves the
     * whole list back through save_cachelinkpreview.
     */
    private ClsCacheLinkPreview cachelinkpreview;
    /**
     * get_silver() switches the ad rows off entirely. It is asked again in getItemCount,
     * getItemViewType and get_reallistposition, so all three use the same answer within one layout
     * pass.
     */
    private ClsPremium premium;
    /**
     * A single Picasso instance for this adapter, built on its own OkHttp client rather than the
     * library's default singleton, loads every avatar, thumbnail and preview image in the rows.
     */
    private Picasso picasso;

    /**
     * VIEWTYPECOMMUNITY has to remain 0, because onBindViewHolder compares getItemViewType with
     * the literal 0. SHOWPOSITIONAD is the ad spacing: for non-premium users positions 7, 14, 21
     * and so on are ad rows, and 0 never is.
     */
    private final static int VIEWTYPECOMMUNITY = 0, VIEWTYPEAD = 1, SHOWPOSITIONAD = 7;

    /**
     * Assigned by each ViewHolderAd when it builds its Facebook request, so the field refers to
     * the most recently created ad holder's ad. destroy() releases whichever ad is stored here.
     */
    private NativeAd nativeadfacebook;
    /**
     * Assigned only when the Google fallback ad actually loads in a ViewHolderAd; destroy()
     * releases the last one stored.
     */
    private UnifiedNativeAdView adviewgoogle;

    /**
     * running_loadmorepost is true while a page thread runs, so bind does not start another.
     * failed_loadmorepost makes the next end-of-list bind skip one start and clear itself.
     * duplicated_loadmorepost records that a fetched id already existed.
     * running_insertremovepostlike lets one like request run at a time across all rows.
     */
    private boolean running_loadmorepost, failed_loadmorepost, duplicated_loadmorepost, running_insertremovepostlike;
    /**
     * Time in milliseconds when the last page came back shorter than serverurl_scrolllimit. Zero
     * until that happens, so the refresh interval counts as already elapsed on the first check.
     */
    private long lastresult_loadmorepost;

    /**
     * Package-private; expects both lists non-null and index-aligned. All setup sits in one try,
     * so an exception is logged through ClsError and any fields not yet assigned stay null.
     */
    AccountUploadTab1Adapter (List<ClsPost> list_post, List<ClsUser> list_user, AccountActivity accountactivity, AccountUploadTab1 accountuploadtab1) {
        this.list_post = list_post;
        this.list_user = list_user;
        this.accountactivity = accountactivity;
        this.accountuploadtab1 = accountuploadtab1;

        try {
            premium = new ClsPremium(accountactivity);
            cachelinkpreview = new ClsCacheLinkPreview(accountactivity);
            // A plain OkHttpClient is built for each adapter and handed to Picasso through
            // OkHttp3Downloader, so image requests here go through this client.
            OkHttpClient okhttpc = new OkHttpClient();
            picasso = new Picasso.Builder(accountactivity).downloader(new OkHttp3Downloader(okhttpc)).build();

            // All four flags start cleared and lastresult_loadmorepost starts at 0. The first bind
            // of the last row can therefore start a load immediately, because the current time
            // minus 0 exceeds serverurl_refresh.
            running_loadmorepost = false;
            lastresult_loadmorepost = 0;
            failed_loadmorepost = false;
            duplicated_loadmorepost = false;
            running_insertremovepostlike = false;
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "AccountUploadTab1Adapter", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    /**
     * Clears messages already queued on the nine main-looper result handlers, then releases the
     * stored ads. A worker thread still running can enqueue one more message afterwards, because
     * removeCallbacksAndMessages affects only what is already in the queue.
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

            // Each ad is released only if one was created, since a premium user or a list with no
            // ad rows never sets these fields.
            if (nativeadfacebook != null) { nativeadfacebook.destroy(); }
            if (adviewgoogle != null) { adviewgoogle.destroy(); }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "destroy", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    /**
     * Non-premium rows at positive multiples of SHOWPOSITIONAD are ads: positions 7 and 14 are
     * ads, while 0, 6 and 8 are posts. Excluding position 0 keeps an ad from opening the list. An
     * exception logs and falls back to a post row.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            if (premium.get_silver()) {
                return VIEWTYPECOMMUNITY;
            } else if (position > 0 && position % SHOWPOSITIONAD == 0) {
                return VIEWTYPEAD;
            } else {
                return VIEWTYPECOMMUNITY;
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "getItemViewType", e.getMessage(), 0, true, accountactivity.activitystatus);
            return VIEWTYPECOMMUNITY;
        }
    }

    /**
     * Maps an adapter position to an index in list_post and list_user by subtracting the ad rows
     * at or before it. Position 9 gives 9 - 9/7 = 8, and position 15 gives 15 - 15/7 = 13. Premium
     * users have no ad rows, so the position is returned unchanged.
     */
    public int get_reallistposition(int position) {
        try {
            if (premium.get_silver()) {
                return position;
            } else {
                // Below the first ad slot nothing needs shifting: positions 0 to 6 map to
                // themselves. This branch gives the same result as the formula, since position / 7
                // is 0 there.
                if (position >= SHOWPOSITIONAD) {
                    // Integer division counts the ad rows up to this position. For 14 it is 2, so
                    // an ad position maps to the same index as the post row just before it: 14 and
                    // 13 both give 12.
                    int adposition = position / SHOWPOSITIONAD;
                    return position - adposition;
                } else {
                    return position;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "get_reallistposition", e.getMessage(), 0, true, accountactivity.activitystatus);
            return position;
        }
    }

    /**
     * Ad rows get a ViewHolderAd, which starts its ad request while being built. Post rows use the
     * compact layout when settings.get_communitylayout() returns 1 and the full layout otherwise.
     * Both post layouts need every view id that ViewHolder looks up, because bind uses those views
     * without null checks. An exception logs and returns null.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            if (viewType == VIEWTYPEAD) {
                View view_ad = LayoutInflater.from(accountactivity).inflate(R.layout.recycler_ad, parent, false);
                return new ViewHolderAd(view_ad);
            } else {
                View view;
                if (accountactivity.settings.get_communitylayout() == 1) {
                    view = LayoutInflater.from(accountactivity).inflate(R.layout.recycler_community_post_compact, parent, false);
                } else {
                    view = LayoutInflater.from(accountactivity).inflate(R.layout.recycler_community_post, parent, false);
                }

                return new ViewHolder(view);
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "onCreateViewHolder", e.getMessage(), 0, true, accountactivity.activitystatus);
            return null;
        }
    }

    /**
     * Runs on the main thread with the result of runnable_loadmorepost, where action 0 is success
     * and 1 is failure. failed_loadmorepost is set first and cleared only for a success while the
     * list is non-empty. Every other outcome therefore makes the next end-of-list bind skip one
     * load start. notifyDataSetChanged runs for every message, whatever the action.
     */
    private final Handler handler_loadmorepost = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                int action_loadmore;
                Bundle bundle_result = msg.getData();
                action_loadmore = bundle_result.getInt("action");
                // Set before the switch so that a failure, an unknown action or an empty list all
                // leave the flag set; only the success branch below clears it.
                failed_loadmorepost = true;

                switch (action_loadmore) {
                    case 0:
                        if (list_post != null && list_post.size() > 0) {
                            // postsizebefore was taken on the worker thread before the request, so
                            // the difference is the number of posts this run appended. That
                            // includes posts kept from a page that later hit a duplicate.
                            int postsizebefore = bundle_result.getInt("postsizebefore");
                            int postsizeafter = list_post.size();

                            // A page shorter than serverurl_scrolllimit marks the end of what the
                            // server had. If the limit were 20, growing from 40 to 52 posts adds
                            // 12, and 12 < 20 stamps the time. Bind then waits serverurl_refresh
                            // milliseconds, or for a newer edit on a refresh tracker, before
                            // asking again.
                            if (postsizeafter - postsizebefore < accountactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                lastresult_loadmorepost = System.currentTimeMillis();
                            }

                            failed_loadmorepost = false;
                        }
                        break;
                    case 1:
                        // A duplicate id in the fetched page leads to a full reload through the
                        // activity's reinizialize_post instead of an error log. Any other failure
                        // is logged at level 1.
                        if (duplicated_loadmorepost) {
                            accountactivity.reinizialize_post();
                        } else {
                            new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "handler_loadmorepost", "Handler received error from runnable", 1, true, accountactivity.activitystatus);
                        }
                        break;
                }

                // The whole list is redrawn because appended rows and possibly new ad rows change
                // positions and the item count.
                notifyDataSetChanged();
            } catch (Exception e) {
                new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "handler_loadmorepost", e.getMessage(), 1, true, accountactivity.activitystatus);
            }

            // Handler's own handleMessage does nothing, so this call adds no behavior beyond the
            // work above.
            super.handleMessage(msg);
        }
    };

    /**
     * Worker body of a page load. It records the list size before fetching so the handler can
     * count the new posts. It tries run_loadmorepost twice, with serverurl_sleep milliseconds
     * between the tries. It skips the second try when the first one found a duplicate id and
     * reports failure straight away.
     */
    private final Runnable runnable_loadmorepost = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                // duplicated_loadmorepost is reset for each run, so only this run's parse can set
                // it. The handler's reload decision then reflects this page alone.
                running_loadmorepost = true;
                duplicated_loadmorepost = false;

                // With a null list no message is sent, so the handler does not run and the failure
                // flag keeps its earlier value.
                if (list_post != null) {
                    int postsizebefore = list_post.size();

                    if (run_loadmorepost()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("postsizebefore", postsizebefore);
                    } else {
                        // The retry only makes sense when the first try failed for a reason other
                        // than a duplicate. A duplicate goes straight to action 1, so the handler
                        // can call reinizialize_post.
                        if (!duplicated_loadmorepost) {
                            // serverurl_sleep is passed to Thread.sleep, so it is a delay in
                            // milliseconds before the single retry.
                            Thread.sleep(accountactivity.getResources().getInteger(R.integer.serverurl_sleep));

                            if (run_loadmorepost()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("postsizebefore", postsizebefore);
                            } else {
                                bundle.putInt("action", 1);
                            }
                        } else { bundle.putInt("action", 1); }
                    }

                    // The Message comes from Message.obtain() and is handed to the main-looper
                    // handler; the Bundle carries action and, on success, postsizebefore.
                    message.setData(bundle);
                    handler_loadmorepost.sendMessage(message);
                }
            } catch (Exception e) {
                // Any exception, including an interrupted sleep or one rethrown from
                // run_loadmorepost's main-thread task, still sends action 1. The handler therefore
                // always gets to update the failure flag and redraw.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmorepost.sendMessage(message);
                new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "runnable_loadmorepost", e.getMessage(), 1, false, accountactivity.activitystatus);
            }

            // Cleared on every path, since the catch above does not rethrow; only after this can
            // bind start another page thread.
            running_loadmorepost = false;
        }
    };

    /**
     * Main-thread result of runnable_insertpostlike. Success stamps the current time into
     * postrefresh's like timestamp. Either way the row at the position captured at tap time is
     * redrawn. A failure therefore replaces the optimistic checked state and count set on tap with
     * the values still held in list_post.
     */
    private final android.os.Handler handler_insertpostlike = new android.os.Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                int action_likedislike;
                Bundle bundle_result = msg.getData();
                action_likedislike = bundle_result.getInt("action");
                // The adapter position stored by the runnable, ad rows included; it is the row
                // that was tapped, not a list index.
                int listelementposition = bundle_result.getInt("position");

                switch (action_likedislike) {
                    case 0:
                        // Only a confirmed server change moves the like timestamp; a failed
                        // request leaves postrefresh untouched.
                        accountuploadtab1.postrefresh.set_lastlikerefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "handler_insertpostlike", "Handler received error from runnable", 2, true, accountactivity.activitystatus);
                        break;
                }

                // Redrawing only this row is enough because a like changes neither the item count
                // nor any other row.
                notifyItemChanged(listelementposition);
            } catch (Exception e) {
                new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "handler_insertpostlike", e.getMessage(), 2, true, accountactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Main-thread result of runnable_removepostlike, with the same shape as the insert handler.
     * After a failure, the redraw turns the button back on and restores the count, because
     * list_post still has likeuser set.
     */
    private final android.os.Handler handler_removepostlike = new android.os.Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                int action_likedislike;
                Bundle bundle_result = msg.getData();
                action_likedislike = bundle_result.getInt("action");
                int listelementposition = bundle_result.getInt("position");

                switch (action_likedislike) {
                    case 0:
                        accountuploadtab1.postrefresh.set_lastlikerefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "handler_removepostlike", "Handler received error from runnable", 2, true, accountactivity.activitystatus);
                        break;
                }

                notifyItemChanged(listelementposition);
            } catch (Exception e) {
                new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "handler_removepostlike", e.getMessage(), 2, true, accountactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Result of a wallpaper like on a wallpaper post. It stamps wallpaperrefresh rather than
     * postrefresh, because the like was applied to the wallpaper item, not to the community post.
     */
    private final android.os.Handler handler_insertwallpaperlike = new android.os.Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                int action_likedislike;
                Bundle bundle_result = msg.getData();
                action_likedislike = bundle_result.getInt("action");
                int listelementposition = bundle_result.getInt("position");

                switch (action_likedislike) {
                    case 0:
                        accountuploadtab1.wallpaperrefresh.set_lastlikerefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "handler_insertwallpaperlike", "Handler received error from runnable", 2, true, accountactivity.activitystatus);
                        break;
                }

                notifyItemChanged(listelementposition);
            } catch (Exception e) {
                new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "handler_insertwallpaperlike", e.getMessage(), 2, true, accountactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Result of removing a wallpaper like. Success stamps wallpaperrefresh; failure only logs.
     * Both then redraw the tapped row from list_post.
     */
    private final android.os.Handler handler_removewallpaperlike = new android.os.Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                int action_likedislike;
                Bundle bundle_result = msg.getData();
                action_likedislike = bundle_result.getInt("action");
                int listelementposition = bundle_result.getInt("position");

                switch (action_likedislike) {
                    case 0:
                        accountuploadtab1.wallpaperrefresh.set_lastlikerefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "handler_removewallpaperlike", "Handler received error from runnable", 2, true, accountactivity.activitystatus);
                        break;
                }

                notifyItemChanged(listelementposition);
            } catch (Exception e) {
                new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "handler_removewallpaperlike", e.getMessage(), 2, true, accountactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Result of liking a ringtone item through its post; the time goes to ringtonesrefresh on
     * success.
     */
    private final android.os.Handler handler_insertringtoneslike = new android.os.Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                int action_likedislike;
                Bundle bundle_result = msg.getData();
                action_likedislike = bundle_result.getInt("action");
                int listelementposition = bundle_result.getInt("position");

                switch (action_likedislike) {
                    case 0:
                        accountuploadtab1.ringtonesrefresh.set_lastlikerefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "handler_insertringtoneslike", "Handler received error from runnable", 2, true, accountactivity.activitystatus);
                        break;
                }

                notifyItemChanged(listelementposition);
            } catch (Exception e) {
                new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "handler_insertringtoneslike", e.getMessage(), 2, true, accountactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Result of removing a ringtone like. On failure the redraw restores the checked button,
     * because run_removeringtoneslike changes list_post only after an "Ok" reply.
     */
    private final android.os.Handler handler_removeringtoneslike = new android.os.Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                int action_likedislike;
                Bundle bundle_result = msg.getData();
                action_likedislike = bundle_result.getInt("action");
                int listelementposition = bundle_result.getInt("position");

                switch (action_likedislike) {
                    case 0:
                        accountuploadtab1.ringtonesrefresh.set_lastlikerefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "handler_removeringtoneslike", "Handler received error from runnable", 2, true, accountactivity.activitystatus);
                        break;
                }

                notifyItemChanged(listelementposition);
            } catch (Exception e) {
                new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "handler_removeringtoneslike", e.getMessage(), 2, true, accountactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Result of liking a homescreen item through its post; the time goes to homescreenrefresh on
     * success.
     */
    private final android.os.Handler handler_inserthomescreenlike = new android.os.Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                int action_likedislike;
                Bundle bundle_result = msg.getData();
                action_likedislike = bundle_result.getInt("action");
                int listelementposition = bundle_result.getInt("position");

                switch (action_likedislike) {
                    case 0:
                        accountuploadtab1.homescreenrefresh.set_lastlikerefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "handler_inserthomescreenlike", "Handler received error from runnable", 2, true, accountactivity.activitystatus);
                        break;
                }

                notifyItemChanged(listelementposition);
            } catch (Exception e) {
                new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "handler_inserthomescreenlike", e.getMessage(), 2, true, accountactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Result of removing a homescreen like; as with the other handlers, the redraw shows whatever
     * list_post holds after the request.
     */
    private final android.os.Handler handler_removehomescreenlike = new android.os.Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                int action_likedislike;
                Bundle bundle_result = msg.getData();
                action_likedislike = bundle_result.getInt("action");
                int listelementposition = bundle_result.getInt("position");

                switch (action_likedislike) {
                    case 0:
                        accountuploadtab1.homescreenrefresh.set_lastlikerefresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "handler_removehomescreenlike", "Handler received error from runnable", 2, true, accountactivity.activitystatus);
                        break;
                }

                notifyItemChanged(listelementposition);
            } catch (Exception e) {
                new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "handler_removehomescreenlike", e.getMessage(), 2, true, accountactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int index) {
        // The end-of-list check comes first. A page load starts only when the last row, ad rows
        // counted, is bound and the post count is a whole number of pages, size %
        // serverurl_scrolllimit == 0. No page load or tab initialization may be running. Either
        // serverurl_refresh milliseconds must have passed since the last short page, or a refresh
        // tracker must record an edit or follower change after it. With a limit of 20, 40 posts
        // qualify and 45 do not.
        try {
            //linear load more
            if (index == getItemCount() - 1 && list_post.size() % accountactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0 && !running_loadmorepost && !accountuploadtab1.running_inizializepost && (System.currentTimeMillis() - lastresult_loadmorepost > accountactivity.getResources().getInteger(R.integer.serverurl_refresh) || accountuploadtab1.postrefresh.get_lasteditrefresh() > lastresult_loadmorepost || accountactivity.userrefresh.get_lasteditrefresh() > lastresult_loadmorepost || accountactivity.userrefresh.get_lastfollowerrefresh() > lastresult_loadmorepost || accountuploadtab1.wallpaperrefresh.get_lasteditrefresh() > lastresult_loadmorepost || accountuploadtab1.ringtonesrefresh.get_lasteditrefresh() > lastresult_loadmorepost || accountuploadtab1.homescreenrefresh.get_lasteditrefresh() > lastresult_loadmorepost))  {
                // A failed previous load uses up this trigger instead of retrying at once: the
                // flag is cleared and the next qualifying bind starts a load. While
                // duplicated_loadmorepost is set, no load starts from here, and the else branch
                // only clears the failure flag.
                if (!failed_loadmorepost && !duplicated_loadmorepost) new Thread(runnable_loadmorepost).start();
                else failed_loadmorepost = false;
            }

            //card
            if (getItemViewType(index) == 0) {
                // 0 is VIEWTYPECOMMUNITY. Ad rows need nothing bound here, because ViewHolderAd
                // starts its ad when it is created.
                ViewHolder viewholder = (ViewHolder) holder;

                //reset layout
                reset_previewlayout(viewholder);
                // Holders are recycled, so reset_previewlayout just above and this call hide every
                // optional area and clear every text and image. The branches below then turn on
                // only the views this post uses.
                reset_sharelayout(viewholder);

                // Both lists are read at the same mapped index. post and user are read before the
                // cache overlays below, so objects swapped into the lists by those overlays appear
                // from the next bind of this row.
                ClsPost post = list_post.get(get_reallistposition(index));
                ClsUser user = list_user.get(get_reallistposition(index));

                // Wallpaper, ringtone and homescreen posts take text and counters from their item
                // caches. Only other posts read the per-post POST_ cache, gated by this flag.
                boolean check_useridplatform = true;

                //cache post extra (creative)
                if (post.extra != null && !post.extra.isEmpty()) {
                    // The id is everything after the last occurrence of the 13-character prefix in
                    // segment 0. For an extra starting "wallpaper?id=42<;>wallpaper?thumb=…" this
                    // gives "42". The overlay changes this same post object, so its text and
                    // counters show in this bind.
                    if (post.extra.startsWith("wallpaper?id=")) {
                        String[] splitextra = post.extra.split("<;>");
                        String walpaperid = splitextra[0].substring(splitextra[0].lastIndexOf("wallpaper?id=") + 13);
                        inizialize_cachewallpaper(index, walpaperid, post);
                        check_useridplatform = false;
                    } else if (post.extra.startsWith("ringtones?id=")) {
                        String[] splitextra = post.extra.split("<;>");
                        String ringtonesid = splitextra[0].substring(splitextra[0].lastIndexOf("ringtones?id=") + 13);
                        inizialize_cacheringtones(index, ringtonesid, post);
                        check_useridplatform = false;
                    } else if (post.extra.startsWith("homescreen?id=")) {
                        String[] splitextra = post.extra.split("<;>");
                        String homescreenid = splitextra[0].substring(splitextra[0].lastIndexOf("homescreen?id=") + 14);
                        inizialize_cachehomescreen(index, homescreenid, post);
                        check_useridplatform = false;
                    }
                }

                //cache post
                if (check_useridplatform) inizialize_cachepost(index, post.id);

                //cache user
                inizialize_cacheuser(index, post.user);

                //inizialize post layout
                accountactivity.userutility.inizialize_picassophoto(user, picasso, viewholder.imageviewuser);
                // inizialize_cachepost and inizialize_cacheuser above may put new objects into the
                // lists. This bind still shows the user and post read at the start, and the cached
                // versions appear when the row is bound again.
                viewholder.textviewuser.setText(accountactivity.userutility.get_publicname(user));
                viewholder.textviewnickname.setText(accountactivity.userutility.get_publicnickname(user));
                // The text is set even when empty, so a recycled row never keeps a previous post's
                // text.
                if (post.text != null && !post.text.isEmpty()) viewholder.textview.setText(post.text); else viewholder.textview.setText("");
                // datetime holds Unix seconds as a string. Multiplying by 1000 gives the
                // milliseconds Date expects, so "90" becomes 90000 ms. A non-numeric value throws
                // here, and the rest of this bind is skipped into the outer catch.
                if (post.datetime != null && !post.datetime.isEmpty()) {
                    Date mydate = new Date(Long.parseLong(post.datetime) * 1000);
                    // MEDIUM date style in the device locale shows the date only, with no time of
                    // day.
                    DateFormat mydateformat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                    String datetext = mydateformat.format(mydate);
                    viewholder.textviewdatetime.setText(datetext);
                } else {
                    viewholder.textviewdatetime.setText("");
                }

                //inizialize image or wallpaper post
                if (post.extra != null && !post.extra.isEmpty()) {
                    // Image posts keep the full-size url in segment 0 and the thumbnail in segment
                    // 1 as "image?thumb=<url>"; only the thumbnail is loaded into the card.
                    // "image?thumb=" is 12 characters, hence +12.
                    if (post.extra.startsWith("image?url=")) {
                        String[] splitextra = post.extra.split("<;>");
                        String imagepost = splitextra[1].substring(splitextra[1].lastIndexOf("image?thumb=") + 12);
                        // fit() with centerCrop() sizes the request to the ImageView after layout.
                        // The placeholder shows while loading, and onError sets the same drawable
                        // explicitly so a failed load does not leave an empty view.
                        picasso.load(imagepost).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageviewpost, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                //success
                            }

                            @Override
                            public void onError() {
                                try {
                                    viewholder.imageviewpost.setImageResource(R.drawable.ic_no_wallpaper);
                                } catch (Exception e) {
                                    new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onError", e.getMessage(), 0, true, accountactivity.activitystatus);
                                }
                            }
                        });
                        // The image and its CardView were hidden by reset_previewlayout, so both
                        // are shown again for this post type.
                        viewholder.imageviewpost.setVisibility(View.VISIBLE);
                        viewholder.cardviewimage.setVisibility(View.VISIBLE);

                        //cache linkpreview post
                        if (splitextra.length == 4 && splitextra[3].startsWith("link?url=")) {
                            // A fourth segment starting with "link?url=" adds a link card under
                            // the image. "link?url=" is 9 characters. Passing false keeps the
                            // preview's own picture hidden, since the post already shows one.
                            String linkpostpreview = splitextra[3].substring(splitextra[3].lastIndexOf("link?url=") + 9);
                            inizialize_cachelinkpreview(viewholder, index, linkpostpreview, false);
                        }

                    } else if (post.extra.startsWith("link?url=")) {
                        // A link-only post keeps the url in segment 0; passing true lets the
                        // cached preview image appear in the link card.
                        String[] splitextra = post.extra.split("<;>");
                        String linkpostpreview = splitextra[0].substring(splitextra[0].lastIndexOf("link?url=") + 9);
                        inizialize_cachelinkpreview(viewholder, index, linkpostpreview, true);

                    } else if (post.extra.startsWith("post?id=")) {
                        // A quoted post keeps its fields at fixed segment indices: 0 id, 1 user, 3
                        // text, 4 extra, 5 name, 6 photo, 7 nickname; index 2 is not read. A
                        // shorter extra throws into the outer catch, except for the nickname
                        // handled below. "post?id=" is 8 characters, hence +8.
                        String[] splitextra = post.extra.split("<;>");
                        String useridpostpreview = splitextra[0].substring(splitextra[0].lastIndexOf("post?id=") + 8);
                        String postuserpreview, posttextpreview, postextrapreview, usernamepreview, userphotopreview, usernicknamepreview = "";
                        // An id whose first character is "D" shows the quote card with empty
                        // author fields, the default avatar and the post_notfound text instead of
                        // a preview. An empty id makes substring(0, 1) throw.
                        if (useridpostpreview.substring(0, 1).equals("D")) {
                            viewholder.layoutpostquote.setVisibility(View.VISIBLE);
                            viewholder.textviewuserquote.setText("");
                            viewholder.imageviewuserquote.setImageResource(R.drawable.ic_img_login);
                            viewholder.textviewnicknamequote.setText("");
                            viewholder.textviewquote.setText(accountactivity.getResources().getString(R.string.post_notfound));
                        } else {

                            postuserpreview = splitextra[1].substring(splitextra[1].lastIndexOf("post?user=") + 10);
                            posttextpreview = splitextra[3].substring(splitextra[3].lastIndexOf("post?text=") + 10);
                            postextrapreview = splitextra[4].substring(splitextra[4].lastIndexOf("post?extra=") + 11);
                            usernamepreview = splitextra[5].substring(splitextra[5].lastIndexOf("user?name=") + 10);
                            userphotopreview = splitextra[6].substring(splitextra[6].lastIndexOf("user?photo=") + 11);
                            // The nickname segment is optional. If index 7 is missing, the
                            // exception is swallowed and usernicknamepreview keeps its initial "".
                            try {
                                usernicknamepreview = splitextra[7].substring(splitextra[7].lastIndexOf("user?nickname=") + 14);
                            } catch (Exception e) {
                            }

                            //inizialize post preview share
                            inizialize_sharepostlayout(viewholder, index, usernamepreview, userphotopreview, usernicknamepreview, posttextpreview, postextrapreview);

                            // Copied into an effectively final local so the click lambdas below
                            // can capture it.
                            String finalpostuserpreview = postuserpreview;
                            // Tapping the quoted author's avatar opens AuthorActivity with the
                            // quoted post's user id as "id".
                            viewholder.imageviewuserquote.setOnClickListener(view -> {
                                try {
                                    Intent i = new Intent(accountactivity, AuthorActivity.class);
                                    i.putExtra("id", finalpostuserpreview);
                                    accountactivity.startActivity(i);
                                } catch (Exception e) {
                                    new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                                }
                            });

                            //listener open quoted post
                            viewholder.layoutpostquote.setOnClickListener(view -> {
                                // Opens the quoted post in CommunityPost with only id, user, text
                                // and extra, so that screen receives none of the counters or
                                // author fields that the full open path sends.
                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", useridpostpreview);
                                    bundle.putString("user", finalpostuserpreview);
                                    bundle.putString("text", posttextpreview);
                                    bundle.putString("extra", postextrapreview);
                                    Intent i = new Intent(accountactivity, CommunityPost.class);
                                    i.putExtras(bundle);
                                    accountactivity.startActivity(i);
                                } catch (Exception e) {
                                    new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                                }
                            });
                            // Taps on the quoted text go to the quote card's listener.
                            // ClsColorizeChars, attached in ViewHolder, handles taps on tagged
                            // words inside it.
                            viewholder.textviewquote.setOnClickListener(view -> {
                                try {
                                    viewholder.layoutpostquote.performClick();
                                } catch (Exception e) {
                                    new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                                }
                            });
                        }
                    } else if (post.extra.startsWith("wallpaper?id=")) {
                        // Wallpaper posts show the thumbnail from segment 1; "wallpaper?thumb=" is
                        // 16 characters, hence +16.
                        String[] splitextra = post.extra.split("<;>");
                        String wallpaperthumb = splitextra[1].substring(splitextra[1].lastIndexOf("wallpaper?thumb=") + 16);
                        picasso.load(wallpaperthumb).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageviewpost, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                //success
                            }

                            @Override
                            public void onError() {
                                try {
                                    viewholder.imageviewpost.setImageResource(R.drawable.ic_no_wallpaper);
                                } catch (Exception e) {
                                    new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onError", e.getMessage(), 0, true, accountactivity.activitystatus);
                                }
                            }
                        });
                        viewholder.imageviewpost.setVisibility(View.VISIBLE);
                        viewholder.cardviewimage.setVisibility(View.VISIBLE);
                    } else if (post.extra.startsWith("ringtones?id=")) {
                        // Ringtone posts use the link card rather than the image card. It shows a
                        // fixed ringtone drawable, with the title from segment 1 and the author
                        // from segment 2 (prefixes of 16 and 17 characters).
                        viewholder.imageviewurlpost.setImageResource(R.drawable.preview_ringtones);
                        String[] splitextra = post.extra.split("<;>");
                        String title = splitextra[1].substring(splitextra[1].lastIndexOf("ringtones?title=") + 16);
                        String author = splitextra[2].substring(splitextra[2].lastIndexOf("ringtones?author=") + 17);
                        viewholder.textviewurlpost.setText(title);
                        viewholder.textviewsummaryurlpost.setText(author);
                        viewholder.layouturlpost.setVisibility(View.VISIBLE);
                    } else if (post.extra.startsWith("homescreen?id=")) {
                        // Homescreen posts load the image url from segment 1; "homescreen?url=" is
                        // 15 characters, hence +15.
                        String[] splitextra = post.extra.split("<;>");
                        String homescreen = splitextra[1].substring(splitextra[1].lastIndexOf("homescreen?url=") + 15);
                        picasso.load(homescreen).centerCrop().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageviewpost, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                //success
                            }

                            @Override
                            public void onError() {
                                try {
                                    viewholder.imageviewpost.setImageResource(R.drawable.ic_no_wallpaper);
                                } catch (Exception e) {
                                    new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onError", e.getMessage(), 0, true, accountactivity.activitystatus);
                                }
                            }
                        });
                        viewholder.imageviewpost.setVisibility(View.VISIBLE);
                        viewholder.cardviewimage.setVisibility(View.VISIBLE);
                    }
                }

                //inizialize post buttons
                if (post.likes < 0) post.likes = 0;
                // Just before this line a negative like count is clamped to 0 in the model itself,
                // so later taps and cache writes start from 0. get_roundthousands formats all
                // three counters for display.
                viewholder.buttonlikes.setText(accountactivity.roundthousands.get_roundthousands(post.likes));
                viewholder.buttonshared.setText(accountactivity.roundthousands.get_roundthousands(post.shared));
                viewholder.buttoncomments.setText(accountactivity.roundthousands.get_roundthousands(post.comments));

                //check like post
                if (post.likes > 0 && post.likeuser > 0)  {
                    // The button shows as liked only when the user has liked the post and the
                    // count is positive, so likeuser 1 with likes 0 shows unchecked.
                    viewholder.buttonlikes.setChecked(true);
                } else {
                    viewholder.buttonlikes.setChecked(false);
                }

                //listener open author
                viewholder.imageviewuser.setOnClickListener(view -> {
                    // Opens the post author's profile with post.user as "id"; post and user here
                    // are the objects read at the start of this bind.
                    try {
                        Intent i = new Intent(accountactivity, AuthorActivity.class);
                        i.putExtra("id", post.user);
                        accountactivity.startActivity(i);
                    } catch (Exception e) {
                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                    }
                });

                //listener open single post
                viewholder.linearpost.setOnClickListener(view -> {
                    // Creative posts open their own card screens with only the id, user and
                    // thumbnail or url filled in and neutral values elsewhere. Every other post
                    // opens CommunityPost with the whole post and author. Before launching, the
                    // adapter position and post id are recorded in postrefresh, and
                    // set_lastextraclick records the extra for every post that has one.
                    try {
                        Intent i;
                        // i stays null for posts without a creative extra. The null check below
                        // turns that into the CommunityPost intent.
                        if (post.extra != null && !post.extra.isEmpty()) {
                            if (post.extra.startsWith("wallpaper?id=")) {
                                String[] splitextra = post.extra.split("<;>");
                                String wallpaperid = splitextra[0].substring(splitextra[0].lastIndexOf("wallpaper?id=") + 13);
                                // The card screen gets the thumbnail as "thumb" and an empty
                                // "url". Anything it needs beyond these fields it has to obtain
                                // itself.
                                String wallpapercard = splitextra[1].substring(splitextra[1].lastIndexOf("wallpaper?thumb=") + 16);

                                Bundle bundle = new Bundle();
                                bundle.putString("id", wallpaperid);
                                bundle.putString("user", post.user);
                                bundle.putString("url", "");
                                bundle.putString("tags", "");
                                bundle.putString("date", "");
                                bundle.putString("thumb", wallpapercard);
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

                                i = new Intent(accountactivity, WallpaperCard.class);
                                i.putExtras(bundle);
                                // The extra is recorded before launch, so whoever reads
                                // postrefresh later can match the opened item to this post.
                                accountuploadtab1.postrefresh.set_lastextraclick(post.extra);

                            } else if (post.extra.startsWith("ringtones?id=")) {
                                String[] splitextra = post.extra.split("<;>");
                                String ringtonesid = splitextra[0].substring(splitextra[0].lastIndexOf("ringtones?id=") + 13);
                                // Title and author come from segments 1 and 2, the same positions
                                // the bind code used for the ringtone link card.
                                String ringtonestitle = splitextra[1].substring(splitextra[1].lastIndexOf("ringtones?title=") + 16);
                                String ringtonesauthor = splitextra[2].substring(splitextra[2].lastIndexOf("ringtones?author=") + 17);

                                Bundle bundle = new Bundle();
                                bundle.putString("id", ringtonesid);
                                bundle.putString("title", ringtonestitle);
                                bundle.putString("author", ringtonesauthor);
                                bundle.putString("user", post.user);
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

                                i = new Intent(accountactivity, RingtonesCard.class);
                                i.putExtras(bundle);
                                accountuploadtab1.postrefresh.set_lastextraclick(post.extra);

                            } else if (post.extra.startsWith("homescreen?id=")) {
                                String[] splitextra = post.extra.split("<;>");

                                String homescreenid = splitextra[0].substring(splitextra[0].lastIndexOf("homescreen?id=") + 14);
                                // Unlike the wallpaper card, the homescreen card receives the
                                // image url from segment 1 as "url" and no thumbnail.
                                String homescreenurl = splitextra[1].substring(splitextra[1].lastIndexOf("homescreen?url=") + 15);

                                Bundle bundle = new Bundle();
                                bundle.putString("id", homescreenid);
                                bundle.putString("user", post.user);
                                bundle.putString("url", homescreenurl);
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

                                i = new Intent(accountactivity, HomescreenCard.class);
                                i.putExtras(bundle);
                                accountuploadtab1.postrefresh.set_lastextraclick(post.extra);

                            } else {
                                // Image, link and quote posts reach here: the extra is recorded,
                                // and the null intent falls through to CommunityPost below.
                                i = null;
                                accountuploadtab1.postrefresh.set_lastextraclick(post.extra);
                            }
                        } else {
                            i = null;
                        }

                        if (i == null) {
                            // The full post and author snapshot lets CommunityPost show the post
                            // at once. refresh passes the tab's refresh_inizializepost time.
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
                            bundle.putLong("refresh", accountuploadtab1.refresh_inizializepost);
                            i = new Intent(accountactivity, CommunityPost.class);
                            i.putExtras(bundle);
                        }

                        // index is the adapter position, ad rows included, not the list index.
                        accountuploadtab1.postrefresh.set_lastpositionclick(index);
                        accountuploadtab1.postrefresh.set_lastidclick(post.id);

                        accountactivity.startActivity(i);
                    } catch (Exception e) {
                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                    }
                });

                //listener text post
                viewholder.textview.setOnClickListener(view -> {
                    // Taps on the post text and on the date both go to the card's listener.
                    // ClsColorizeChars handles taps on tagged words inside the text.
                    try {
                        viewholder.linearpost.performClick();
                    } catch (Exception e) {
                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                    }
                });

                //listener text datetime
                viewholder.textviewdatetime.setOnClickListener(view -> {
                    try {
                        viewholder.linearpost.performClick();
                    } catch (Exception e) {
                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                    }
                });

                //listener url post
                viewholder.layouturlpost.setOnClickListener(view -> {
                    // The link card opens the link in a browser for image-with-link and link
                    // posts. For ringtone posts it opens RingtonesCard with only the id and
                    // records the click in postrefresh. Any other extra ignores the tap.
                    try {
                        if (post.extra != null && !post.extra.isEmpty()) {
                            if (post.extra.startsWith("image?url=")) {
                                String[] splitextra = post.extra.split("<;>");
                                if (splitextra.length == 4 && splitextra[3].startsWith("link?url=")) {
                                    String linkpostpreview = splitextra[3].substring(splitextra[3].lastIndexOf("link?url=") + 9);
                                    // ACTION_VIEW lets the system choose an app for the url. If
                                    // none can handle it, startActivity throws, and the catch
                                    // below logs the error.
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpostpreview));
                                    accountactivity.startActivity(browserIntent);
                                }
                            } else if (post.extra.startsWith("link?url=")) {
                                String[] splitextra = post.extra.split("<;>");
                                String linkpostpreview = splitextra[0].substring(splitextra[0].lastIndexOf("link?url=") + 9);
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpostpreview));
                                accountactivity.startActivity(browserIntent);
                            } else if (post.extra.startsWith("ringtones?id=")) {
                                String[] splitextra = post.extra.split("<;>");
                                String ringtonesid = splitextra[0].substring(splitextra[0].lastIndexOf("ringtones?id=") + 13);

                                // This path passes only "id", unlike the card click above, which
                                // also sends title, author and the other keys.
                                Intent i = new Intent(accountactivity, RingtonesCard.class);
                                i.putExtra("id", ringtonesid);

                                accountuploadtab1.postrefresh.set_lastextraclick(post.extra);
                                accountuploadtab1.postrefresh.set_lastpositionclick(index);
                                accountuploadtab1.postrefresh.set_lastidclick(post.id);

                                accountactivity.startActivity(i);
                            }
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                    }
                });

                //listener like
                viewholder.buttonlikes.setOnTouchListener((view, motionEvent) -> {
                    // Returning true for every touch event consumes it, so the button's own click
                    // and checkable toggle never run. The checked state and count are set by hand
                    // instead, as an optimistic update. The handler later redraws the row from
                    // list_post, which keeps the change on success and reverts it on failure.
                    try {
                        // Acts once per gesture, on ACTION_UP; the down and move events are
                        // consumed without effect.
                        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP){
                            // A single flag covers all rows and all item types. A tap while any
                            // like request is running only shows the error_severalactions toast.
                            if (!running_insertremovepostlike) {
                                Thread thread = null;

                                // likeuser > 0 means the user already likes this post, so the tap
                                // removes the like.
                                if (post.likeuser > 0) {
                                    viewholder.buttonlikes.setChecked(false);
                                    // Only the display is lowered, clamped at zero: 5 shows 4, and
                                    // 0 stays 0. list_post changes only after the server confirms.
                                    int likes = post.likes -1;
                                    if (likes < 0) likes = 0;
                                    viewholder.buttonlikes.setText(accountactivity.roundthousands.get_roundthousands(likes));
                                    // Creative posts change the like on the wallpaper, ringtone or
                                    // homescreen item itself, with the id taken from segment 0.
                                    // Other posts use the post endpoint.
                                    if (post.extra != null && !post.extra.isEmpty()) {
                                        if (post.extra.startsWith("wallpaper?id=")) {
                                            String[] splitextra = post.extra.split("<;>");
                                            String wallpaperid = splitextra[0].substring(splitextra[0].lastIndexOf("wallpaper?id=") + 13);
                                            thread = new Thread(runnable_removewallpaperlike(index, wallpaperid));
                                        } else if (post.extra.startsWith("ringtones?id=")) {
                                            String[] splitextra = post.extra.split("<;>");
                                            String ringtonesid = splitextra[0].substring(splitextra[0].lastIndexOf("ringtones?id=") + 13);
                                            thread = new Thread(runnable_removeringtoneslike(index, ringtonesid));
                                        } else if (post.extra.startsWith("homescreen?id=")) {
                                            String[] splitextra = post.extra.split("<;>");
                                            String homescreenid = splitextra[0].substring(splitextra[0].lastIndexOf("homescreen?id=") + 14);
                                            thread = new Thread(runnable_removehomescreenlike(index, homescreenid));
                                        }
                                    }
                                    // Any post without a matching creative prefix, including
                                    // image, link and quote posts, falls back to removing the like
                                    // on the post itself.
                                    if (thread == null) thread = new Thread(runnable_removepostlike(index, post));

                                } else {
                                    viewholder.buttonlikes.setChecked(true);
                                    // The display is raised by one with no upper clamp, so 5 shows
                                    // 6. The model is updated only after an "Ok" reply.
                                    int likes = post.likes + 1;
                                    viewholder.buttonlikes.setText(accountactivity.roundthousands.get_roundthousands(likes));
                                    if (post.extra != null && !post.extra.isEmpty()) {
                                        if (post.extra.startsWith("wallpaper?id=")) {
                                            String[] splitextra = post.extra.split("<;>");
                                            String wallpaperid = splitextra[0].substring(splitextra[0].lastIndexOf("wallpaper?id=") + 13);
                                            thread = new Thread(runnable_insertwallpaperlike(index, wallpaperid, post));
                                        } else if (post.extra.startsWith("ringtones?id=")) {
                                            String[] splitextra = post.extra.split("<;>");
                                            String ringtonesid = splitextra[0].substring(splitextra[0].lastIndexOf("ringtones?id=") + 13);
                                            thread = new Thread(runnable_insertringtoneslike(index, ringtonesid, post));
                                        } else if (post.extra.startsWith("homescreen?id=")) {
                                            String[] splitextra = post.extra.split("<;>");
                                            String homescreenid = splitextra[0].substring(splitextra[0].lastIndexOf("homescreen?id=") + 14);
                                            thread = new Thread(runnable_inserthomescreenlike(index, homescreenid, post));
                                        }
                                    }
                                    // Both branches end with this kind of fallback, so thread is
                                    // non-null when start() is reached.
                                    if (thread == null) thread = new Thread(runnable_insertpostlike(index, post));
                                }

                                // One new thread per tap. Its runnable sends the handler a message
                                // even on failure, so the row is always redrawn.
                                thread.start();

                            } else {
                                // The toast is the only feedback; the optimistic change above is
                                // not applied while another like request is in flight.
                                Toast.makeText(accountactivity, accountactivity.getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onTouch", e.getMessage(), 2, true, accountactivity.activitystatus);
                    }
                    // Consumes the event in every case, including after an exception, so the
                    // MaterialButton's own toggle never runs.
                    return true;
                });

                //listener comment
                viewholder.buttoncomments.setOnTouchListener((view, motionEvent) -> {
                    // The touch is consumed, so the button is unchecked by hand before opening the
                    // post through the same path as tapping the card.
                    try {
                        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP){
                            viewholder.buttoncomments.setChecked(false);
                            viewholder.linearpost.performClick();
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onTouch", e.getMessage(), 2, true, accountactivity.activitystatus);
                    }
                    return true;
                });

                //listener share
                viewholder.buttonshared.setOnTouchListener((view, motionEvent) -> {
                    // Opens CommunityAddPost with action ADDPOST_SHARE and the whole post and
                    // author. The button is unchecked first, because the consumed touch would
                    // otherwise leave it looking pressed.
                    try {
                        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP){
                            viewholder.buttonshared.setChecked(false);
                            Bundle bundle = new Bundle();
                            bundle.putInt("action", accountactivity.getResources().getInteger(R.integer.ADDPOST_SHARE));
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
                            Intent i = new Intent(accountactivity, CommunityAddPost.class);
                            i.putExtras(bundle);
                            accountactivity.startActivity(i);
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onTouch", e.getMessage(), 2, true, accountactivity.activitystatus);
                    }
                    return true;
                });
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onBindViewHolder", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    /**
     * The count has to match getItemViewType and get_reallistposition. A count that included an
     * extra row would map the last position past the end of list_post in onBindViewHolder.
     */
    @Override
    public int getItemCount() {
        int result = 0;
        try {
            // Non-premium rows get an ad slot at rows 7, 14, ..., never after the last post. For
            // example, 8 posts give 8 + 6/6 = 9 and 14 posts give 14 + 12/6 = 16. Up to 7 posts, including
            // an empty list, the count is just the size.
            if (premium.get_silver() || list_post.size() - 1 < 7) {
                result = list_post.size();
            } else {
                // non-premium users get one extra item for every 7 posts
                result = list_post.size() + (list_post.size() - 2) / 6;
            }
        } catch (Exception e) {
            // On exception the count falls back to the plain post count, without ad rows, and the
            // error is logged.
            result = list_post.size();
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "getItemCount", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
        return result;
    }

    //ON_POST_CLICK

    public void on_post_click(String extra, String user, String[] arraypost, String id, String text, View view) {
        // Opens the screen for a post given as loose fields rather than a ClsPost. Here extra is
        // split on "<;;>", the separator used inside quoted extras. Creative types open their card
        // screens. Any other extra opens CommunityPost with the datetime from arraypost[2], the
        // extra converted to "<;>" separators, and zeros or empty strings for every counter and
        // author field.
        try {
            //CREATE_INTENT

            Intent mIntent = null;
            if (extra.startsWith("wallpaper?id=")) {
                // "wallpaper?id=" and "wallpaper?thumb=" are 13 and 16 characters: for
                // "wallpaper?id=5<;;>wallpaper?thumb=t" the id is "5" and the thumbnail "t".
                String[] array = extra.split("<;;>");
                String wallpaperid = array[0].substring(array[0].lastIndexOf("wallpaper?id=") + 13);
                String urlsmall = array[1].substring(array[1].lastIndexOf("wallpaper?thumb=") + 16);
                Bundle mBundle = new Bundle();
                mBundle.putString("id", wallpaperid);
                mBundle.putString("user", user);
                mBundle.putString("url", "");
                mBundle.putString("tags", "");
                mBundle.putString("date", "");
                mBundle.putString("thumb", urlsmall);
                mBundle.putString("resolution", "");
                mBundle.putString("title", "");
                mBundle.putString("credit", "");
                mBundle.putString("size", "");
                mBundle.putInt("downloads", 0);
                mBundle.putInt("colorpalette", 0);
                mBundle.putString("text", "");
                mBundle.putLong("refresh", 0);
                mBundle.putString("serverurl", "");
                mBundle.putString("serverpost", "");
                mBundle.putString("cachefolderpath", "");
                mBundle.putString("cachefilepath", "");
                mIntent = new Intent(accountactivity, WallpaperCard.class);
                mIntent.putExtras(mBundle);
            } else if (extra.startsWith("ringtones?id=")) {
                // Title and author sit in segments 1 and 2, as in the bind code, but separated by
                // "<;;>".
                String[] array = extra.split("<;;>");
                String ringtonesid = array[0].substring(array[0].lastIndexOf("ringtones?id=") + 13);
                String title = array[1].substring(array[1].lastIndexOf("ringtones?title=") + 16);
                String author = array[2].substring(array[2].lastIndexOf("ringtones?author=") + 17);
                Bundle mBundle = new Bundle();
                mBundle.putString("id", ringtonesid);
                mBundle.putString("title", title);
                mBundle.putString("author", author);
                mBundle.putString("user", user);
                mBundle.putString("url", "");
                mBundle.putString("tags", "");
                mBundle.putString("date", "");
                mBundle.putString("duration", "");
                mBundle.putString("size", "");
                mBundle.putInt("downloads", 0);
                mBundle.putString("text", "");
                mBundle.putLong("refresh", 0);
                mBundle.putInt("colorstart", 0);
                mBundle.putInt("colorend", 0);
                mIntent = new Intent(accountactivity, RingtonesCard.class);
                mIntent.putExtras(mBundle);
            } else if (extra.startsWith("homescreen?id=")) {
                // The homescreen image url from segment 1 goes to the card as "url".
                String[] array = extra.split("<;;>");
                String homescreenid = array[0].substring(array[0].lastIndexOf("homescreen?id=") + 14);
                String url = array[1].substring(array[1].lastIndexOf("homescreen?url=") + 15);
                Bundle mBundle = new Bundle();
                mBundle.putString("id", homescreenid);
                mBundle.putString("user", user);
                mBundle.putString("url", url);
                mBundle.putString("date", "");
                mBundle.putString("launchername", "");
                mBundle.putString("launcherurl", "");
                mBundle.putString("widgetname", "");
                mBundle.putString("widgetprovider", "");
                mBundle.putString("widgeturl", "");
                mBundle.putString("iconname", "");
                mBundle.putString("iconurl", "");
                mBundle.putString("wallpaperid", "");
                mBundle.putString("wallpaperurl", "");
                mBundle.putString("info", "");
                mBundle.putString("launcherbackup", "");
                mBundle.putInt("colorpalette", 0);
                mBundle.putString("tags", "");
                mBundle.putString("text", "");
                mBundle.putLong("refresh", 0);
                mBundle.putString("serverurl", "");
                mBundle.putString("serverpost", "");
                mBundle.putString("cachefolderpath", "");
                mBundle.putString("cachefilepath", "");
                mIntent = new Intent(accountactivity, HomescreenCard.class);
                mIntent.putExtras(mBundle);
            }

            // Reached for image, link, quote and plain extras. CommunityPost then gets only id,
            // user, datetime, text and extra from the caller, with everything else neutral.
            if (mIntent == null) {
                // arraypost must have at least three elements, the third holding
                // "post?datetime=<value>" (14-character prefix). A shorter array throws and is
                // only logged, and nothing opens.
                String postdatetime = arraypost[2].substring(arraypost[2].lastIndexOf("post?datetime=") + 14);
                // Converting "<;;>" back to "<;>" gives CommunityPost an extra in the outer
                // format: "link?url=a<;;>x" becomes "link?url=a<;>x".
                String postextra = extra.replaceAll("<;;>", "<;>");
                Bundle mBundle = new Bundle();
                mBundle.putString("id", id);
                mBundle.putString("user", user);
                mBundle.putString("datetime", postdatetime);
                mBundle.putString("editdatetime", "");
                mBundle.putInt("type", 0);
                mBundle.putString("text", text);
                mBundle.putString("extra", postextra);
                mBundle.putString("tags", "");
                mBundle.putInt("likes", 0);
                mBundle.putInt("comments", 0);
                mBundle.putInt("likeuser", 0);
                mBundle.putInt("shared", 0);
                mBundle.putString("displayname", "");
                mBundle.putString("familyname", "");
                mBundle.putString("givenname", "");
                mBundle.putString("photo", "");
                mBundle.putString("creativename", "");
                mBundle.putString("creativephoto", "");
                mBundle.putString("creativenickname", "");
                mBundle.putLong("refresh", 0);
                mIntent = new Intent(accountactivity, CommunityPost.class);
                mIntent.putExtras(mBundle);
            }
            accountactivity.startActivity(mIntent);
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
        }
    }

    //RESET_PREVIEWLAYOUT

    private void reset_previewlayout(ViewHolder holder) {
        // Hides the image card and link card and clears every text and image of the post body.
        // setImageResource(0) removes the drawable, so a recycled row shows no stale picture while
        // Picasso loads the new one. textviewnickname is not cleared here; bind sets it on every
        // post row.
        try {
            holder.layouturlpost.setVisibility(View.GONE);
            holder.imageviewpost.setVisibility(View.GONE);
            holder.cardviewimage.setVisibility(View.GONE);
            holder.imageviewuser.setImageResource(0);
            holder.imageviewpost.setImageResource(0);
            holder.imageviewurlpost.setImageResource(0);
            holder.textviewuser.setText("");
            holder.textviewdatetime.setText("");
            holder.textview.setText("");
            holder.textviewurlpost.setText("");
            holder.textviewsummaryurlpost.setText("");
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "reset_previewlayout", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    //RESET_SHARELAYOUT

    private void reset_sharelayout(ViewHolder holder) {
        // Hides the quote card with its large image and preview area, and clears their texts and
        // images. Click listeners attached by an earlier bind stay on the views, but the quote
        // card stays hidden unless this post is a quote.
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
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "reset_sharelayout", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    //INIZIALIZE_CACHELINKPREVIEW

    private void inizialize_cachelinkpreview(ViewHolder holder, int position, String linkweb, boolean linkpreview) {
        // Fills the link card from the cached preview whose weburl equals linkweb ignoring case.
        // linkpreview false keeps the preview image hidden. Entries older than serverurl_refresh
        // milliseconds, and links not cached at all, are fetched again through
        // inizialize_richpreview, whose callback redraws the row. Until then an uncached link
        // shows its url as the title.
        try {
            // Marks whether any cache entry matched. The loop does not stop at the first match, so
            // each matching entry fills the views and can trigger its own refresh.
            boolean linktrovato = false;
            // list_linkpreview may be null before anything was cached; that case skips straight to
            // the uncached branch.
            if (cachelinkpreview.list_linkpreview != null) {
                for (int y=0; y<cachelinkpreview.list_linkpreview.size(); y++) {
                    if (cachelinkpreview.list_linkpreview.get(y).weburl.equalsIgnoreCase(linkweb)) {
                        if (linkpreview) {
                            // Without a cached image url the image view is hidden, leaving only
                            // title and description in the card.
                            if (cachelinkpreview.list_linkpreview.get(y).imageurl != null) {
                                picasso.load(cachelinkpreview.list_linkpreview.get(y).imageurl).centerCrop().noFade().fit()
                                        .placeholder(R.drawable.ic_no_wallpaper)
                                        .into(holder.imageviewurlpost, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {}

                                            @Override
                                            public void onError() {
                                                try {
                                                    holder.imageviewurlpost.setImageResource(R.drawable.ic_no_wallpaper);
                                                } catch (Exception e) {
                                                    new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onError", e.getMessage(), 0, true, accountactivity.activitystatus);
                                                }
                                            }
                                        });
                                holder.imageviewurlpost.setVisibility(View.VISIBLE);
                            } else {
                                holder.imageviewurlpost.setImageResource(R.drawable.ic_no_wallpaper);
                                holder.imageviewurlpost.setVisibility(View.GONE);
                            }
                        } else {
                            // Image posts already show their own picture above, so the link card's
                            // image is hidden whatever the cache holds.
                            holder.imageviewurlpost.setImageResource(R.drawable.ic_no_wallpaper);
                            holder.imageviewurlpost.setVisibility(View.GONE);
                        }

                        // The title falls back to the bare url and the description to empty, so
                        // the card is never blank.
                        if (cachelinkpreview.list_linkpreview.get(y).webtitle != null && !cachelinkpreview.list_linkpreview.get(y).webtitle.isEmpty()) {
                            holder.textviewurlpost.setText(cachelinkpreview.list_linkpreview.get(y).webtitle);
                        } else {
                            holder.textviewurlpost.setText(linkweb);
                        }

                        if (cachelinkpreview.list_linkpreview.get(y).webdescription != null && !cachelinkpreview.list_linkpreview.get(y).webdescription.isEmpty()) {
                            holder.textviewsummaryurlpost.setText(cachelinkpreview.list_linkpreview.get(y).webdescription);
                        } else {
                            holder.textviewsummaryurlpost.setText("");
                        }
                        // The card is shown before the staleness check, so cached data appears at
                        // once even when a refresh follows.
                        holder.layouturlpost.setVisibility(View.VISIBLE);

                        long datetime = System.currentTimeMillis();
                        long lastrefresh = cachelinkpreview.list_linkpreview.get(y).lastrefresh;
                        long difference = datetime - lastrefresh;
                        // If serverurl_refresh were 1000 ms and the entry was refreshed 1500 ms
                        // ago, 1500 > 1000 would trigger a new fetch. The cached values stay on
                        // screen until the callback redraws the row.
                        if (difference > accountactivity.getResources().getInteger(R.integer.serverurl_refresh)) {
                            inizialize_richpreview(position, linkweb);
                        }
                        linktrovato = true;
                    }
                }
            }

            if (!linktrovato) {
                // The fetch starts before the placeholder content is set. Its result arrives later
                // through the callback and redraws the row at position.
                inizialize_richpreview(position, linkweb);

                holder.imageviewurlpost.setImageResource(R.drawable.ic_no_wallpaper);
                holder.imageviewurlpost.setVisibility(View.GONE);

                holder.textviewurlpost.setText(linkweb);

                holder.textviewsummaryurlpost.setText("");
                holder.layouturlpost.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "inizialize_cachelinkpreview", e.getMessage(), 1, false, accountactivity.activitystatus);
        }
    }

    //INIZIALIZE_RICHPREVIEW

    private void inizialize_richpreview(int position, String linkweb) {
        // Asks RichPreview for the metadata of linkweb. onData updates or adds the cache entry,
        // stamps lastrefresh, saves the cache and redraws the row. onError does nothing. A failed
        // fetch therefore leaves the row on its fallback text, and the next bind of the row
        // fetches again, because no lastrefresh was written.
        try {
            RichPreview mRichText = new RichPreview(new ResponseListener() {
                @Override
                public void onData(MetaData mMetaData) {
                    // A null result is ignored the same way as an error.
                    if (mMetaData != null) {
                        try {
                            // The list is created on first use so the first preview ever fetched
                            // can be stored.
                            if (cachelinkpreview.list_linkpreview == null) {
                                cachelinkpreview.list_linkpreview = new ArrayList<>();
                            }

                            boolean linktrovato = false;
                            for (int y=0; y<cachelinkpreview.list_linkpreview.size(); y++) {
                                if (cachelinkpreview.list_linkpreview.get(y).weburl.equalsIgnoreCase(linkweb)) {
                                    // An empty image url does not overwrite a known one. Title and
                                    // description are replaced whenever they are non-null, even
                                    // when empty.
                                    if (mMetaData.getImageurl() != null && !mMetaData.getImageurl().isEmpty()) {
                                        cachelinkpreview.list_linkpreview.get(y).imageurl = mMetaData.getImageurl();
                                    }
                                    if (mMetaData.getTitle() != null) {
                                        cachelinkpreview.list_linkpreview.get(y).webtitle = mMetaData.getTitle();
                                    }
                                    if (mMetaData.getDescription() != null) {
                                        cachelinkpreview.list_linkpreview.get(y).webdescription = mMetaData.getDescription();
                                    }
                                    // Stamping the time stops the next bind from refetching until
                                    // serverurl_refresh milliseconds have passed again.
                                    cachelinkpreview.list_linkpreview.get(y).lastrefresh = System.currentTimeMillis();
                                    linktrovato = true;
                                }
                            }

                            // A link seen for the first time becomes a new entry with whatever
                            // fields the metadata had; fields it lacked stay at ClsLinkPreview's
                            // defaults.
                            if (!linktrovato) {
                                ClsLinkPreview mLinkPreview = new ClsLinkPreview();
                                mLinkPreview.weburl = linkweb;
                                if (mMetaData.getImageurl() != null) {
                                    mLinkPreview.imageurl = mMetaData.getImageurl();
                                }
                                if (mMetaData.getTitle() != null) {
                                    mLinkPreview.webtitle = mMetaData.getTitle();
                                }
                                if (mMetaData.getDescription() != null) {
                                    mLinkPreview.webdescription = mMetaData.getDescription();
                                }
                                mLinkPreview.lastrefresh = System.currentTimeMillis();
                                cachelinkpreview.list_linkpreview.add(mLinkPreview);
                            }

                            // The whole preview list is saved after each fetch, so previews
                            // survive into later sessions of the screen.
                            cachelinkpreview.save_cachelinkpreview();
                            // position is the adapter position captured when the row was bound.
                            // The redraw takes the freshly cached data through
                            // inizialize_cachelinkpreview.
                            notifyItemChanged(position);
                        } catch (Exception e) {
                            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onData", e.getMessage(), 0, true, accountactivity.activitystatus);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {}
            });
            // getPreview starts the fetch; the result arrives through the listener above.
            mRichText.getPreview(linkweb);
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "inizialize_richpreview", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    /**
     * Fills the quote card from fields parsed out of the quoting post's extra. The quoted extra
     * uses "<;;>" as separator, which contains no "<;>", so the outer split leaves it intact. The
     * parameter named displayname receives the quoted nickname and is shown with an "@" prefix.
     * position is passed on for preview refreshes.
     */
    private void inizialize_sharepostlayout(final ViewHolder holder, final int position, String username, String userimage, String displayname, String text, String extra) {

        try {

            //visibilità layout post condiviso
            holder.layoutpostquote.setVisibility(View.VISIBLE);

            //nome utente del post condiviso
            holder.textviewuserquote.setText(username);

            //immagine utente del post condiviso
            boolean loadimage_error = true;
            // The strings "null" and "photo" count as no photo, like null or empty, and leave the
            // default avatar.
            if (userimage != null && !userimage.equals("null") && !userimage.equals("photo") && !userimage.isEmpty()) {

                picasso.load(userimage)
                        .centerCrop()
                        .noFade()
                        .fit()
                        .placeholder(R.drawable.ic_img_login)
                        .into(holder.imageviewuserquote, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                try {
                                    holder.imageviewuserquote.setImageResource(R.drawable.ic_img_login);
                                } catch (Exception ex) {
                                    new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onError", ex.getMessage(), 0, true, accountactivity.activitystatus);
                                }
                            }
                        });

                // A Picasso load was started, so the placeholder and error drawable now cover the
                // avatar and the fallback below is skipped.
                loadimage_error = false;
            }

            // Without a usable photo url the default login drawable is set directly.
            if (loadimage_error) {
                holder.imageviewuserquote.setImageResource(R.drawable.ic_img_login);
            }

            //nickname utente del post condiviso
            String nickname = "";
            // displayname must not be null here. An empty value shows no nickname, and "abc" shows
            // "@abc".
            if (!displayname.isEmpty()) {
                nickname = "@" + displayname;
            }

            holder.textviewnicknamequote.setText(nickname);

            //testo post condiviso
            if (text != null && !text.isEmpty()) {
                // The quote text is set in both cases, so a recycled quote card never keeps an
                // earlier quote's text.
                holder.textviewquote.setText(text);
            } else {
                holder.textviewquote.setText("");
            }

            //contenuto extra post condiviso
            if (extra != null && !extra.isEmpty()) {

                // weburl is filled only for link and image-with-link quotes and imageurl only for
                // image, wallpaper and homescreen quotes. Both stay "" otherwise, which the
                // preview section below relies on.
                String weburl = "";
                String imageurl = "";

                // Image quotes put the thumbnail from segment 1 into the large quote image. A
                // fourth segment starting with "link?url=" also sets weburl, so a link preview
                // shows below the picture.
                if (extra.startsWith("image?url=")) {

                    String[] splitextra = extra.split("<;;>");

                    imageurl = splitextra[1].substring(splitextra[1].lastIndexOf("image?thumb=") + 12);
                    picasso.load(imageurl)
                            .centerCrop()
                            .noFade()
                            .fit()
                            .placeholder(R.drawable.ic_no_wallpaper)
                            .into(holder.imageviewbigquote, new Callback() {
                                @Override
                                public void onSuccess() {}

                                @Override
                                public void onError() {
                                    try {
                                        holder.imageviewbigquote.setImageResource(R.drawable.ic_no_wallpaper);
                                    } catch (Exception ex) {
                                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onError", ex.getMessage(), 0, true, accountactivity.activitystatus);
                                    }
                                }
                            });

                    holder.imageviewbigquote.setVisibility(View.VISIBLE);
                    holder.cardviewimagebigquote.setVisibility(View.VISIBLE);

                    if (splitextra.length == 4 && splitextra[3].startsWith("link?url=")) {

                        weburl = splitextra[3].substring(splitextra[3].lastIndexOf("link?url=") + 9);
                    }

                } else if (extra.startsWith("link?url=")) {

                    // A link-only quote keeps its url in segment 0 and gets no large image; the
                    // preview section below fills the small preview area.
                    String[] splitextra = extra.split("<;;>");

                    weburl = splitextra[0].substring(splitextra[0].lastIndexOf("link?url=") + 9);

                } else if (extra.startsWith("wallpaper?id=")) {

                    // Wallpaper quotes show their thumbnail from segment 1 in the large image, the
                    // same segment the bind code uses for wallpaper posts.
                    String[] splitextra = extra.split("<;;>");

                    imageurl = splitextra[1].substring(splitextra[1].lastIndexOf("wallpaper?thumb=") + 16);
                    picasso.load(imageurl)
                            .centerCrop()
                            .noFade()
                            .fit()
                            .placeholder(R.drawable.ic_no_wallpaper)
                            .into(holder.imageviewbigquote, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    try {
                                        holder.imageviewbigquote.setImageResource(R.drawable.ic_no_wallpaper);
                                    } catch (Exception ex) {
                                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onError", ex.getMessage(), 0, true, accountactivity.activitystatus);
                                    }
                                }
                            });

                    holder.imageviewbigquote.setVisibility(View.VISIBLE);
                    holder.cardviewimagebigquote.setVisibility(View.VISIBLE);

                } else if (extra.startsWith("ringtones?id=")) {

                    // Ringtone quotes reuse the preview area with a fixed drawable, the title from
                    // segment 1 and the author from segment 2, and set neither weburl nor
                    // imageurl.
                    holder.imageviewsmallquote.setImageResource(R.drawable.preview_ringtones);

                    String title = "";
                    String author = "";

                    String[] splitextra = extra.split("<;;>");

                    title = splitextra[1].substring(splitextra[1].lastIndexOf("ringtones?title=") + 16);
                    author = splitextra[2].substring(splitextra[2].lastIndexOf("ringtones?author=") + 17);

                    holder.textviewtitlequote.setText(title);
                    holder.textviewsummaryquote.setText(author);

                    holder.layoutpreviewquote.setVisibility(View.VISIBLE);

                } else if (extra.startsWith("homescreen?id=")) {

                    // Homescreen quotes load the image url from segment 1 into the large quote
                    // image.
                    String[] splitextra = extra.split("<;;>");

                    imageurl = splitextra[1].substring(splitextra[1].lastIndexOf("homescreen?url=") + 15);
                    picasso.load(imageurl)
                            .centerCrop()
                            .noFade()
                            .fit()
                            .placeholder(R.drawable.ic_no_wallpaper)
                            .into(holder.imageviewbigquote, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    try {
                                        holder.imageviewbigquote.setImageResource(R.drawable.ic_no_wallpaper);
                                    } catch (Exception ex) {
                                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onError", ex.getMessage(), 0, true, accountactivity.activitystatus);
                                    }
                                }
                            });

                    holder.imageviewbigquote.setVisibility(View.VISIBLE);
                    holder.cardviewimagebigquote.setVisibility(View.VISIBLE);
                }

                // Runs only when the quote carries a link. The small preview image is shown only
                // when the quote has no large image (imageurl empty). An image-with-link quote
                // therefore gets title and description without a second picture.
                if (!weburl.isEmpty()) {

                    boolean previewfounded = false;

                    // Same case-insensitive lookup as inizialize_cachelinkpreview, writing into
                    // the quote's preview views instead of the post's link card.
                    if (cachelinkpreview.list_linkpreview != null) {
                        for (int i = 0; i < cachelinkpreview.list_linkpreview.size(); i++) {
                            if (cachelinkpreview.list_linkpreview.get(i).weburl.equalsIgnoreCase(weburl)) {

                                if (imageurl.isEmpty()) {

                                    //imposto l'image retrieve dall'url
                                    if (cachelinkpreview.list_linkpreview.get(i).imageurl != null) {

                                        picasso.load(cachelinkpreview.list_linkpreview.get(i).imageurl)
                                                .centerCrop()
                                                .noFade()
                                                .fit()
                                                .placeholder(R.drawable.ic_no_wallpaper)
                                                .into(holder.imageviewsmallquote, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        try {
                                                            holder.imageviewsmallquote.setImageResource(R.drawable.ic_no_wallpaper);
                                                        } catch (Exception ex) {
                                                            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onError", ex.getMessage(), 0, true, accountactivity.activitystatus);
                                                        }
                                                    }
                                                });

                                        holder.imageviewsmallquote.setVisibility(View.VISIBLE);

                                    } else {

                                        holder.imageviewsmallquote.setImageResource(R.drawable.ic_no_wallpaper);
                                        holder.imageviewsmallquote.setVisibility(View.GONE);
                                    }

                                } else {

                                    // A large image is already shown for this quote, so the small
                                    // preview image is hidden even when the cache has one.
                                    holder.imageviewsmallquote.setImageResource(R.drawable.ic_no_wallpaper);
                                    holder.imageviewsmallquote.setVisibility(View.GONE);
                                }

                                //imposto il title retrieve dall'url
                                if (cachelinkpreview.list_linkpreview.get(i).webtitle != null && !cachelinkpreview.list_linkpreview.get(i).webtitle.isEmpty()) {
                                    // The title falls back to the url and the description to
                                    // empty, as in the post's own link card.
                                    holder.textviewtitlequote.setText(cachelinkpreview.list_linkpreview.get(i).webtitle);
                                } else {
                                    holder.textviewtitlequote.setText(weburl);
                                }

                                //imposto la description retrieve dall'url
                                if (cachelinkpreview.list_linkpreview.get(i).webdescription != null && !cachelinkpreview.list_linkpreview.get(i).webdescription.isEmpty()) {
                                    holder.textviewsummaryquote.setText(cachelinkpreview.list_linkpreview.get(i).webdescription);
                                } else {
                                    holder.textviewsummaryquote.setText("");
                                }

                                //rendo visibile il layout del rich preview link
                                holder.layoutpreviewquote.setVisibility(View.VISIBLE);

                                //verifico se i dati sono datti, in caso negativo aggiorno la preview
                                if ((System.currentTimeMillis() - cachelinkpreview.list_linkpreview.get(i).lastrefresh) > accountactivity.getResources().getInteger(R.integer.serverurl_refresh)) {
                                    inizialize_richpreview(position, weburl);
                                }

                                previewfounded = true;
                            }
                        }
                    }


                    // An uncached link starts a fetch and shows the url as title with no image
                    // until the callback redraws the row.
                    if (!previewfounded) {

                        //inizializzo la rich preview
                        inizialize_richpreview(position, weburl);

                        holder.imageviewsmallquote.setImageResource(R.drawable.ic_no_wallpaper);
                        holder.imageviewsmallquote.setVisibility(View.GONE);

                        holder.textviewtitlequote.setText(weburl);
                        holder.textviewsummaryquote.setText("");
                    }

                    // Shown in both branches; the found branch above has already made it visible.
                    holder.layoutpreviewquote.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception ex) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "inizialize_sharepostlayout", ex.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    /**
     * Replaces the list entry for idpost with the post stored in POST_<signed-in id>_<idpost>, but
     * only if the file was modified after the tab's refresh_inizializepost. Caches older than the
     * last full load are ignored. The file holds a JSON array whose first object has twelve post
     * fields. The row's mapped index is tried first; otherwise the first post with that id
     * anywhere in the list is replaced.
     */
    private void inizialize_cachepost(int position, String idpost) {

        try {

            //path cache
            String path = accountuploadtab1.CACHEFOLDERPATH_POST + "POST_" + accountactivity.signin.get_id() + "_" + idpost;

            // update_cachepost writes this same file after a confirmed like change, so a like
            // survives a redraw before the next full load.
            File CacheView = new File(path);

            //check cache view esistente
            if (CacheView.exists()) {

                //check cache view aggiornata
                if (CacheView.lastModified() > accountuploadtab1.refresh_inizializepost) {

                    //dichiaro il file input reader
                    FileInputStream cachereader = new FileInputStream(CacheView);

                    //dichiaro il buffer
                    BufferedReader cachebuffered = new BufferedReader(new InputStreamReader(cachereader));

                    //creo la stringa in append
                    StringBuilder result_cache = new StringBuilder();

                    // readLine drops line breaks, so a file written over several lines is joined
                    // into one string before parsing.
                    String line;
                    while ((line = cachebuffered.readLine()) != null) {

                        result_cache.append(line);
                    }

                    //chiudo cachebuffered e cachereader
                    cachebuffered.close();
                    cachereader.close();

                    //creo l'engine
                    if (!result_cache.toString().isEmpty()) {

                        // Any missing field in the first object throws, and nothing in the list is
                        // replaced; the exception is logged.
                        JSONArray engine = new JSONArray(result_cache.toString());

                        //leggo dall'engine
                        if (engine.length() > 0){

                            JSONObject jsonobject = engine.getJSONObject(0);

                            // A new ClsPost object is built. The bind that called this still holds
                            // the old object, so the cached values show from the next bind of this
                            // row.
                            ClsPost post = new ClsPost();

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

                            if (list_post != null) {
                                if (list_post.size() > 0) {
                                    // The fast path checks the index this row maps to. The search
                                    // below covers the case where the entry at that index has a
                                    // different id.
                                    if (list_post.get(get_reallistposition(position)).id.equals(idpost)) {
                                        list_post.set(get_reallistposition(position), post);
                                    } else {
                                        for (int i = 0; i < list_post.size(); i++) {
                                            if (list_post.get(i).id.equals(idpost)) {
                                                list_post.set(i, post);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "inizialize_cachepost", ex.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    /**
     * Overlays a wallpaper post with five cache files under CACHEFOLDERPATH_WALLPAPER: WALLPAPER_
     * for text, WALLPAPERLIKE_<signed-in id>_ for this user's like, and WALLPAPERLIKES_,
     * WALLPAPERCOMMENTS_ and WALLPAPERSHARED_ for the counters. Each applies only if newer than
     * refresh_inizializepost. The post is changed in place, and text or a counter sets the
     * write-back flag; the like-state file does not.
     */
    private void inizialize_cachewallpaper(int position, String idpost, ClsPost post) {

        //check cachewall engine
        boolean cachewall = false;

        // Each of the five blocks has its own empty catch, so a missing, unreadable or malformed
        // file skips only that block.
        try {

            // idpost is the wallpaper id taken from the extra, not the community post id.
            String path = accountuploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPER_" + idpost;

            File CachePost = new File(path);

            if (CachePost.exists()) {

                if (CachePost.lastModified() > accountuploadtab1.refresh_inizializepost) {

                    FileInputStream cachereader = new FileInputStream(CachePost);

                    BufferedReader cachebuffered = new BufferedReader(new InputStreamReader(cachereader));

                    StringBuilder result_cache = new StringBuilder();

                    String line;
                    while ((line = cachebuffered.readLine()) != null) {
                        result_cache.append(line);
                    }

                    cachebuffered.close();
                    cachereader.close();

                    if (!result_cache.toString().isEmpty()) {

                        //dichiaro l'engine
                        JSONArray engine = new JSONArray(result_cache.toString());

                        if (engine.length() > 0) {

                            String text = engine.getJSONObject(0).getString("text");

                            // An empty cached text does not blank the post; the flag is set only
                            // when text is actually replaced.
                            if (!text.isEmpty()) {

                                post.text = text;

                                cachewall = true;
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {

        }

        //like user
        try {

            String path = accountuploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKE_" + accountactivity.signin.get_id() + "_" + idpost;

            File CachePost = new File(path);

            if (CachePost.exists()) {

                if (CachePost.lastModified() > accountuploadtab1.refresh_inizializepost) {

                    FileInputStream cachereader = new FileInputStream(CachePost);

                    BufferedReader cachebuffered = new BufferedReader(new InputStreamReader(cachereader));

                    StringBuilder result_cache = new StringBuilder();

                    String line;
                    while ((line = cachebuffered.readLine()) != null) {
                        result_cache.append(line);
                    }

                    cachebuffered.close();
                    cachereader.close();

                    if (!result_cache.toString().isEmpty()) {

                        // The file holds a plain integer written by update_cachewallpaperlike, 1
                        // or 0. A non-numeric value makes parseInt throw, and this block is
                        // skipped.
                        post.likeuser = Integer.parseInt(result_cache.toString());

                    }
                }
            }

        } catch (Exception ex) {

        }

        //likes
        try {

            String path = accountuploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKES_" + idpost;

            File CachePost = new File(path);

            if (CachePost.exists()) {

                if (CachePost.lastModified() > accountuploadtab1.refresh_inizializepost) {

                    FileInputStream cachereader = new FileInputStream(CachePost);

                    BufferedReader cachebuffered = new BufferedReader(new InputStreamReader(cachereader));

                    StringBuilder result_cache = new StringBuilder();

                    String line;
                    while ((line = cachebuffered.readLine()) != null) {
                        result_cache.append(line);
                    }

                    cachebuffered.close();
                    cachereader.close();

                    if (!result_cache.toString().isEmpty()) {

                        // Written by update_cachewallpaperlikes as a decimal string, so "12" gives
                        // 12 likes.
                        post.likes = Integer.parseInt(result_cache.toString());
                        cachewall = true;

                    }
                }
            }

        } catch (Exception ex) {

        }

        //comments
        try {

            String path = accountuploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERCOMMENTS_" + idpost;

            File CachePost = new File(path);

            if (CachePost.exists()) {

                if (CachePost.lastModified() > accountuploadtab1.refresh_inizializepost) {

                    FileInputStream cachereader = new FileInputStream(CachePost);

                    BufferedReader cachebuffered = new BufferedReader(new InputStreamReader(cachereader));

                    StringBuilder result_cache = new StringBuilder();

                    String line;
                    while ((line = cachebuffered.readLine()) != null) {
                        result_cache.append(line);
                    }

                    cachebuffered.close();
                    cachereader.close();

                    if (!result_cache.toString().isEmpty()) {

                        post.comments = Integer.parseInt(result_cache.toString());
                        cachewall = true;

                    }
                }
            }

        } catch (Exception ex) {

        }

        //shared
        try {

            String path = accountuploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERSHARED_" + idpost;

            File CachePost = new File(path);

            if (CachePost.exists()) {

                if (CachePost.lastModified() > accountuploadtab1.refresh_inizializepost) {

                    FileInputStream cachereader = new FileInputStream(CachePost);

                    BufferedReader cachebuffered = new BufferedReader(new InputStreamReader(cachereader));

                    StringBuilder result_cache = new StringBuilder();

                    String line;
                    while ((line = cachebuffered.readLine()) != null) {
                        result_cache.append(line);
                    }

                    cachebuffered.close();
                    cachereader.close();

                    if (!result_cache.toString().isEmpty()) {

                        post.shared = Integer.parseInt(result_cache.toString());
                        cachewall = true;

                    }
                }
            }

        } catch (Exception ex) {

        }

        //elaboro la cache
        try {

            // The write-back runs only if text or a counter came from cache. It looks the entry up
            // by post.id, the community post id, not the wallpaper id.
            if (cachewall) {
                if (list_post != null && list_post.size() > 0) {

                    // Tries the row's mapped index first, then the first entry with the same id.
                    if (list_post.get(get_reallistposition(position)).id.equals(post.id)) {

                        list_post.set(get_reallistposition(position), post);
                    } else {

                        for (int i = 0; i < list_post.size(); i++) {
                            if (list_post.get(i).id.equals(post.id)) {
                                list_post.set(i, post);
                                break;
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "inizialize_cachewallpaper", ex.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    /**
     * Same scheme as inizialize_cachewallpaper, with RINGTONES_, RINGTONESLIKE_, RINGTONESLIKES_,
     * RINGTONESCOMMENTS_ and RINGTONESSHARED_ files under CACHEFOLDERPATH_RINGTONES. The post is
     * changed in place; text and counters set the write-back flag, and the like-state file sets
     * only likeuser.
     */
    private void inizialize_cacheringtones(int position, String idpost, ClsPost post) {
        //check cachering engine
        boolean cacherings = false;

        try {

            String path = accountuploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONES_" + idpost;

            File CachePost = new File(path);

            if (CachePost.exists()) {

                if (CachePost.lastModified() > accountuploadtab1.refresh_inizializepost) {

                    FileInputStream cachereader = new FileInputStream(CachePost);

                    BufferedReader cachebuffered = new BufferedReader(new InputStreamReader(cachereader));

                    StringBuilder result_cache = new StringBuilder();

                    String line;
                    while ((line = cachebuffered.readLine()) != null) {
                        result_cache.append(line);
                    }

                    cachebuffered.close();
                    cachereader.close();

                    if (!result_cache.toString().isEmpty()) {

                        //dichiaro l'engine
                        JSONArray engine = new JSONArray(result_cache.toString());

                        if (engine.length() > 0) {

                            String text = engine.getJSONObject(0).getString("text");

                            if (!text.isEmpty()) {

                                post.text = text;

                                cacherings = true;
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {

        }

        //like user
        try {

            // Keyed by the signed-in id as well as the ringtone id, so the like state belongs to
            // the current account.
            String path = accountuploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKE_" + accountactivity.signin.get_id() + "_" + idpost;

            File CachePost = new File(path);

            if (CachePost.exists()) {

                if (CachePost.lastModified() > accountuploadtab1.refresh_inizializepost) {

                    FileInputStream cachereader = new FileInputStream(CachePost);

                    BufferedReader cachebuffered = new BufferedReader(new InputStreamReader(cachereader));

                    StringBuilder result_cache = new StringBuilder();

                    String line;
                    while ((line = cachebuffered.readLine()) != null) {
                        result_cache.append(line);
                    }

                    cachebuffered.close();
                    cachereader.close();

                    if (!result_cache.toString().isEmpty()) {

                        post.likeuser = Integer.parseInt(result_cache.toString());

                    }
                }
            }

        } catch (Exception ex) {

        }

        //likes
        try {

            String path = accountuploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKES_" + idpost;

            File CachePost = new File(path);

            if (CachePost.exists()) {

                if (CachePost.lastModified() > accountuploadtab1.refresh_inizializepost) {

                    FileInputStream cachereader = new FileInputStream(CachePost);

                    BufferedReader cachebuffered = new BufferedReader(new InputStreamReader(cachereader));

                    StringBuilder result_cache = new StringBuilder();

                    String line;
                    while ((line = cachebuffered.readLine()) != null) {
                        result_cache.append(line);
                    }

                    cachebuffered.close();
                    cachereader.close();

                    if (!result_cache.toString().isEmpty()) {

                        post.likes = Integer.parseInt(result_cache.toString());
                        cacherings = true;

                    }
                }
            }

        } catch (Exception ex) {

        }

        //comments
        try {

            String path = accountuploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESCOMMENTS_" + idpost;

            File CachePost = new File(path);

            if (CachePost.exists()) {

                if (CachePost.lastModified() > accountuploadtab1.refresh_inizializepost) {

                    FileInputStream cachereader = new FileInputStream(CachePost);

                    BufferedReader cachebuffered = new BufferedReader(new InputStreamReader(cachereader));

                    StringBuilder result_cache = new StringBuilder();

                    String line;
                    while ((line = cachebuffered.readLine()) != null) {
                        result_cache.append(line);
                    }

                    cachebuffered.close();
                    cachereader.close();

                    if (!result_cache.toString().isEmpty()) {

                        post.comments = Integer.parseInt(result_cache.toString());
                        cacherings = true;

                    }
                }
            }

        } catch (Exception ex) {

        }

        //shared
        try {

            String path = accountuploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESSHARED_" + idpost;

            File CachePost = new File(path);

            if (CachePost.exists()) {

                if (CachePost.lastModified() > accountuploadtab1.refresh_inizializepost) {

                    FileInputStream cachereader = new FileInputStream(CachePost);

                    BufferedReader cachebuffered = new BufferedReader(new InputStreamReader(cachereader));

                    StringBuilder result_cache = new StringBuilder();

                    String line;
                    while ((line = cachebuffered.readLine()) != null) {
                        result_cache.append(line);
                    }

                    cachebuffered.close();
                    cachereader.close();

                    if (!result_cache.toString().isEmpty()) {

                        post.shared = Integer.parseInt(result_cache.toString());
                        cacherings = true;

                    }
                }
            }

        } catch (Exception ex) {

        }

        //elaboro la cache
        try {

            // The list entry is written back only when text or a counter came from cache, matched
            // first at the mapped index, then by post.id.
            if (cacherings) {
                if (list_post != null && list_post.size() > 0) {

                    if (list_post.get(get_reallistposition(position)).id.equals(post.id)) {

                        list_post.set(get_reallistposition(position), post);
                    } else {

                        for (int i = 0; i < list_post.size(); i++) {
                            if (list_post.get(i).id.equals(post.id)) {
                                list_post.set(i, post);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "inizialize_cacheringtones", ex.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    /**
     * Same scheme as the wallpaper and ringtone readers, with HOMESCREEN_ files under
     * CACHEFOLDERPATH_HOMESCREEN. Existence and freshness are tested in one condition per file.
     * Each block swallows its own errors, and only text and counters set executecheck for the
     * write-back.
     */
    private void inizialize_cachehomescreen(int position, String postid, ClsPost post) {
        String FILEPATH_HOMESCREEN;
        String RESPONSE_HOMESCREEN;
        String post_text;

        try {
            // Set by the text and counter blocks; it gates the list write-back at the end.
            boolean executecheck = false;

            //POST TEXT
            try {
                //HOMESCREEN
                FILEPATH_HOMESCREEN = accountuploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREEN_" + postid;

                File FILEHOMESCREEN = new File(FILEPATH_HOMESCREEN);

                // A file is used only if it was modified after refresh_inizializepost, the time of
                // the tab's last full load.
                if (FILEHOMESCREEN.exists() && FILEHOMESCREEN.lastModified() > accountuploadtab1.refresh_inizializepost) {
                    FileInputStream homescreenfileinputstream = new FileInputStream(FILEHOMESCREEN);
                    BufferedReader homescreenbufferedreader = new BufferedReader(new InputStreamReader(homescreenfileinputstream));
                    StringBuilder homescreenstringbuilder = new StringBuilder();
                    String homescreenline;
                    while ((homescreenline = homescreenbufferedreader.readLine()) != null) {
                        homescreenstringbuilder.append(homescreenline);
                    }
                    homescreenbufferedreader.close();

                    homescreenfileinputstream.close();

                    RESPONSE_HOMESCREEN = homescreenstringbuilder.toString();

                    // Clears the builder after its content was copied into RESPONSE_HOMESCREEN;
                    // the builder is not used again.
                    homescreenstringbuilder.setLength(0);

                    if (!RESPONSE_HOMESCREEN.isEmpty()) {
                        JSONArray jsonarray = new JSONArray(RESPONSE_HOMESCREEN);
                        if (jsonarray.length() > 0) {
                            post_text = jsonarray.getJSONObject(0).getString("text");
                            if (!post_text.isEmpty()) {
                                post.text = post_text;
                                executecheck = true;
                            }
                        }
                    }
                }
            } catch (Exception ignored) { }

            //LIKE USER
            try {
                //HOMESCREENLIKE
                FILEPATH_HOMESCREEN = accountuploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKE_" + accountactivity.signin.get_id() + "_" + postid;

                File HOMESCREENLIKE = new File(FILEPATH_HOMESCREEN);

                // This user's like state, 1 or 0, as written by update_cachehomescreenlike; it
                // does not set executecheck.
                if (HOMESCREENLIKE.exists() && HOMESCREENLIKE.lastModified() > accountuploadtab1.refresh_inizializepost) {
                    FileInputStream homescreenlikefileinputstream = new FileInputStream(HOMESCREENLIKE);
                    BufferedReader homescreenlikebufferedreader = new BufferedReader(new InputStreamReader(homescreenlikefileinputstream));
                    StringBuilder homescreenlikestringbuilder = new StringBuilder();
                    String homescreenlikeline;
                    while ((homescreenlikeline = homescreenlikebufferedreader.readLine()) != null) {
                        homescreenlikestringbuilder.append(homescreenlikeline);
                    }
                    homescreenlikebufferedreader.close();

                    homescreenlikefileinputstream.close();

                    RESPONSE_HOMESCREEN = homescreenlikestringbuilder.toString();

                    homescreenlikestringbuilder.setLength(0);

                    if (!RESPONSE_HOMESCREEN.isEmpty()) {
                        post.likeuser = Integer.parseInt(RESPONSE_HOMESCREEN);
                    }
                }
            } catch (Exception ignored) { }

            //LIKES
            try {
                //HOMESCREENLIKES
                FILEPATH_HOMESCREEN = accountuploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKES_" + postid;

                File HOMESCREENLIKES = new File(FILEPATH_HOMESCREEN);

                if (HOMESCREENLIKES.exists() && HOMESCREENLIKES.lastModified() > accountuploadtab1.refresh_inizializepost) {
                    FileInputStream homescreenlikesfileinputstream = new FileInputStream(HOMESCREENLIKES);
                    BufferedReader homescreenlikesbufferedreader = new BufferedReader(new InputStreamReader(homescreenlikesfileinputstream));
                    StringBuilder homescreenlikesstringbuilder = new StringBuilder();
                    String homescreenlikesline;
                    while ((homescreenlikesline = homescreenlikesbufferedreader.readLine()) != null) {
                        homescreenlikesstringbuilder.append(homescreenlikesline);
                    }
                    homescreenlikesbufferedreader.close();

                    homescreenlikesfileinputstream.close();

                    RESPONSE_HOMESCREEN = homescreenlikesstringbuilder.toString();

                    homescreenlikesstringbuilder.setLength(0);

                    if (!RESPONSE_HOMESCREEN.isEmpty()) {
                        post.likes = Integer.parseInt(RESPONSE_HOMESCREEN);
                        executecheck = true;
                    }
                }
            } catch (Exception ignored) { }

            //COMMENTS
            try {
                //HOMESCREENCOMMENTS
                FILEPATH_HOMESCREEN = accountuploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENCOMMENTS_" + postid;

                File HOMESCREENCOMMENTS = new File(FILEPATH_HOMESCREEN);

                if (HOMESCREENCOMMENTS.exists() && HOMESCREENCOMMENTS.lastModified() > accountuploadtab1.refresh_inizializepost) {
                    FileInputStream homescreencommentsfileinputstream = new FileInputStream(HOMESCREENCOMMENTS);
                    BufferedReader homescreencommentsbufferedreader = new BufferedReader(new InputStreamReader(homescreencommentsfileinputstream));
                    StringBuilder homescreencommentsstringbuilder = new StringBuilder();
                    String homescreencommentsline;
                    while ((homescreencommentsline = homescreencommentsbufferedreader.readLine()) != null) {
                        homescreencommentsstringbuilder.append(homescreencommentsline);
                    }
                    homescreencommentsbufferedreader.close();

                    homescreencommentsfileinputstream.close();

                    RESPONSE_HOMESCREEN = homescreencommentsstringbuilder.toString();

                    homescreencommentsstringbuilder.setLength(0);

                    if (!RESPONSE_HOMESCREEN.isEmpty()) {
                        post.comments = Integer.parseInt(RESPONSE_HOMESCREEN);
                        executecheck = true;
                    }
                }
            } catch (Exception ignored) { }

            //SHARED
            try {
                //HOMESCREENSHARED
                FILEPATH_HOMESCREEN = accountuploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENSHARED_" + postid;

                File HOMESCREENSHARED = new File(FILEPATH_HOMESCREEN);

                if (HOMESCREENSHARED.exists() && HOMESCREENSHARED.lastModified() > accountuploadtab1.refresh_inizializepost) {
                    FileInputStream homescreensharedfileinputstream = new FileInputStream(HOMESCREENSHARED);
                    BufferedReader homescreensharedbufferedreader = new BufferedReader(new InputStreamReader(homescreensharedfileinputstream));
                    StringBuilder homescreensharedstringbuilder = new StringBuilder();
                    String homescreensharedline;
                    while ((homescreensharedline = homescreensharedbufferedreader.readLine()) != null) {
                        homescreensharedstringbuilder.append(homescreensharedline);
                    }
                    homescreensharedbufferedreader.close();

                    homescreensharedfileinputstream.close();

                    RESPONSE_HOMESCREEN = homescreensharedstringbuilder.toString();

                    homescreensharedstringbuilder.setLength(0);

                    if (!RESPONSE_HOMESCREEN.isEmpty()) {
                        post.shared = Integer.parseInt(RESPONSE_HOMESCREEN);
                        executecheck = true;
                    }
                }
            } catch (Exception ignored) { }

            // Looks the entry up by post.id, the community post id, first at the mapped index and
            // then across the list.
            if (executecheck) {
                if (list_post != null && list_post.size() > 0) {
                    if (list_post.get(get_reallistposition(position)).id.equals(post.id)) {
                        list_post.set(get_reallistposition(position), post);
                    } else {
                        for (int i = 0; i < list_post.size(); i++) {
                            if (list_post.get(i).id.equals(post.id)) {
                                list_post.set(i, post);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "inizialize_cachehomescreen", e.getMessage(), 0,true, accountactivity.activitystatus);
        }
    }

    /**
     * Reads USER_<userid> from the activity's user cache folder if it is newer than
     * refresh_inizializepost. It builds a new ClsUser from the first JSON object and replaces
     * list_user's entry at the row's mapped index, but only when that entry's id equals userid.
     * Unlike the post readers, it does not search the rest of the list.
     */
    private void inizialize_cacheuser(int position, String userid) {
        String FILEPATH_USER;
        String FILERESULT_USER;

        try {
            // The user cache lives in the activity's folder, not in the tab's folders, so every
            // screen of the activity reads and writes the same USER_ files.
            FILEPATH_USER = accountactivity.CACHEFOLDERPATH_USER + "USER_" + userid;

            File FILEUSER = new File(FILEPATH_USER);

            if (FILEUSER.exists() && FILEUSER.lastModified() > accountuploadtab1.refresh_inizializepost) {
                FileInputStream fileinputstream = new FileInputStream(FILEUSER);
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
                StringBuilder stringbuilder = new StringBuilder();
                String line;
                while ((line = bufferedreader.readLine()) != null) {
                    stringbuilder.append(line);
                }
                bufferedreader.close();

                fileinputstream.close();

                FILERESULT_USER = stringbuilder.toString();

                stringbuilder.setLength(0);

                if (!FILERESULT_USER.isEmpty()) {
                    JSONArray jsonarray = new JSONArray(FILERESULT_USER);
                    if (jsonarray.length() > 0) {
                        JSONObject jsonobject = jsonarray.getJSONObject(0);

                        // A missing JSON field throws before the list is touched; the error is
                        // logged.
                        ClsUser user = new ClsUser(accountactivity);
                        user.set_id(jsonobject.getString("id"));
                        user.set_displayname(jsonobject.getString("displayname"));
                        user.set_familyname(jsonobject.getString("familyname"));
                        user.set_givenname(jsonobject.getString("givenname"));
                        user.set_photo(jsonobject.getString("photo"));
                        user.set_creativename(jsonobject.getString("creativename"));
                        user.set_creativephoto(jsonobject.getString("creativephoto"));
                        user.set_creativenickname(jsonobject.getString("creativenickname"));

                        if (list_user != null && list_user.size() > 0) {
                            // The cached user shows from the next bind of this row, because the
                            // current bind has already read the old object.
                            if (list_user.get(get_reallistposition(position)).get_id().equals(userid)) {
                                list_user.set(get_reallistposition(position), user);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "inizialize_cacheuser", e.getMessage(), 0,true, accountactivity.activitystatus);
        }
    }

    /**
     * Runs on the worker thread. It POSTs the control token, the tab's SERVERPOST_POST string,
     * lastlimit set to the current post count, and limit set to serverurl_scrolllimit, then reads
     * the whole reply. With 40 posts and a limit of 20 the body ends "&lastlimit=40&limit=20".
     * Parsing and appending happen on the main thread, and the result is returned to the worker.
     */
    private boolean run_loadmorepost() {
        HttpURLConnection urlConnection;
        BufferedReader bufferedReader;
        OutputStreamWriter outputStreamWriter;
        String RESPONSE_LOADMOREPOST;
        boolean execution;

        try {
            // Returns false without a request when the list is empty or nobody is signed in, so
            // the first page has to come from the tab's own load.
            if (list_post != null && list_post.size() > 0 && accountactivity.signin.get_signedin()) {
                // The control value is URL-encoded, while SERVERPOST_POST is inserted unencoded
                // between it and "&lastlimit".
                String postData = "control=" + Uri.encode(new ClsServerControl(accountactivity).get_control()) +
                        accountuploadtab1.SERVERPOST_POST +
                        "&lastlimit=" + list_post.size() +
                        "&limit=" + accountactivity.getResources().getInteger(R.integer.serverurl_scrolllimit);

                URL url = new URL(accountuploadtab1.SERVERURL_POST);

                urlConnection = (HttpURLConnection) url.openConnection();
                // Connect and read timeouts both use serverurl_timeout, so one stalled phase fails
                // the attempt and the caller's retry logic takes over.
                urlConnection.setConnectTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setReadTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setDoInput(true);

                // setDoOutput(true) is what lets the form body be written to the connection's
                // output stream below.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                // OutputStreamWriter without a charset uses the platform default, UTF-8 on
                // Android.
                outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(postData);
                outputStreamWriter.flush();
                outputStreamWriter.close();

                // getInputStream throws for HTTP error statuses, which lands in the catch and
                // returns false.
                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder resultLoadMorePost = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    resultLoadMorePost.append(line);
                }
                bufferedReader.close();
                // readLine drops line breaks, so a multi-line JSON reply is joined into one string
                // before parsing.
                urlConnection.disconnect();

                RESPONSE_LOADMOREPOST = resultLoadMorePost.toString();

                resultLoadMorePost.setLength(0);

                // The cache is updated only when parsing succeeded. A duplicate or parse error
                // leaves it untouched, even though earlier items of the batch may already be in
                // the lists.
                // The page is parsed on the main thread, where the adapter reads the list, and the
                // adapter is told of the new rows in the same step.
                FutureTask<Boolean> task_loadmore = new FutureTask<>(() -> {
                    // Parsing on the main thread keeps the list and the adapter's view of it in
                    // step.
                    boolean loaded = loadmore_postjsonarray(RESPONSE_LOADMOREPOST);
                    notifyDataSetChanged();
                    return loaded;
                });
                // runOnUiThread runs the task immediately if called on the main thread. Otherwise
                // it posts the task to the main thread.
                accountactivity.runOnUiThread(task_loadmore);
                // get() blocks this worker until the main thread has run the task. An exception
                // thrown inside the task is rethrown here as ExecutionException and lands in the
                // catch.
                execution = task_loadmore.get();

                if (execution) {
                    update_cacheuserpost();
                }

                // true also covers an empty reply. The handler then sees zero new posts, which
                // counts as a short page.
                return execution;
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "run_loadmorepost", e.getMessage(), 1,false, accountactivity.activitystatus);
        }

        // Reached on any exception and when the early-exit condition fails.
        return false;
    }

    /**
     * Parses a JSON array of posts that also carry their author's fields, and appends each post
     * and author to the two lists in step. Before each append it scans the whole list for the same
     * id; the first repeat sets duplicated_loadmorepost and returns false. A null or empty
     * response returns true with nothing added.
     */
    private boolean loadmore_postjsonarray(String result_onpostexecute) {
        String ARRAY_JSON_ID;
        String ARRAY_JSON_USER;
        String ARRAY_JSON_DATETIME;
        String ARRAY_JSON_EDITDATETIME;
        int ARRAY_JSON_TYPE;
        String ARRAY_JSON_TEXT;
        String ARRAY_JSON_EXTRA;
        String ARRAY_JSON_TAGS;
        int ARRAY_JSON_LIKES;
        int ARRAY_JSON_COMMENTS;
        int ARRAY_JSON_LIKEUSER;
        int ARRAY_JSON_SHARED;

        try {
            // If either list is null, nothing is parsed and the method returns false.
            if (list_post != null && list_user != null) {
                if (result_onpostexecute != null && !result_onpostexecute.isEmpty()) {
                    // A reply that is not a JSON array throws here, is logged and returns false.
                    JSONArray jsonArray = new JSONArray(result_onpostexecute);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // New objects for each element. ClsUser takes the activity, presumably for
                        // its own context needs.
                        ClsPost post = new ClsPost();
                        ClsUser user = new ClsUser(accountactivity);

                        ARRAY_JSON_ID = jsonObject.getString("id");
                        ARRAY_JSON_USER = jsonObject.getString("user");
                        ARRAY_JSON_DATETIME = jsonObject.getString("datetime");
                        ARRAY_JSON_EDITDATETIME = jsonObject.getString("editdatetime");
                        ARRAY_JSON_TYPE = jsonObject.getInt("type");
                        ARRAY_JSON_TEXT = jsonObject.getString("text");
                        ARRAY_JSON_EXTRA = jsonObject.getString("extra");
                        ARRAY_JSON_TAGS = jsonObject.getString("tags");
                        ARRAY_JSON_LIKES = jsonObject.getInt("likes");
                        ARRAY_JSON_COMMENTS = jsonObject.getInt("comments");
                        ARRAY_JSON_LIKEUSER = jsonObject.getInt("likeuser");
                        ARRAY_JSON_SHARED = jsonObject.getInt("shared");

                        /*USER PARSING*/
                        user.set_id(jsonObject.getString("user"));
                        // The author's id comes from the post's "user" field, so list_user entries
                        // match post.user, as inizialize_cacheuser expects.
                        user.set_displayname(jsonObject.getString("displayname"));
                        user.set_familyname(jsonObject.getString("familyname"));
                        user.set_givenname(jsonObject.getString("givenname"));
                        user.set_photo(jsonObject.getString("photo"));
                        user.set_creativename(jsonObject.getString("creativename"));
                        user.set_creativephoto(jsonObject.getString("creativephoto"));
                        user.set_creativenickname(jsonObject.getString("creativenickname"));

                        //CHECK PRESENCE IN LIST POST (BY ID)
                        for (int j = 0; j < list_post.size(); j++) {
                            // A linear scan per fetched item: a page of 20 against 100 existing
                            // posts makes up to 2000 comparisons. The field stays set once any
                            // match is seen.
                            if (list_post.get(j).id.equals(ARRAY_JSON_ID)) {
                                // Also set by an earlier item of the same page, because posts from
                                // this page are appended to list_post before later items are
                                // checked.
                                duplicated_loadmorepost = true;
                            }
                        }

                        //IF EXIST STOP
                        if (duplicated_loadmorepost) {
                            // Posts appended before the duplicate stay in both lists; this return
                            // only stops the rest of the page.
                            return false;
                        }

                        /*POST INFO*/
                        post.id = ARRAY_JSON_ID;
                        post.user = ARRAY_JSON_USER;
                        post.datetime = ARRAY_JSON_DATETIME;
                        post.editdatetime = ARRAY_JSON_EDITDATETIME;
                        post.type = ARRAY_JSON_TYPE;
                        post.text = ARRAY_JSON_TEXT;
                        post.extra = ARRAY_JSON_EXTRA;
                        post.tags = ARRAY_JSON_TAGS;
                        post.likes = ARRAY_JSON_LIKES;
                        post.comments = ARRAY_JSON_COMMENTS;
                        post.likeuser = ARRAY_JSON_LIKEUSER;
                        post.shared = ARRAY_JSON_SHARED;

                        // Appending to both lists in the same step keeps the two lists aligned by
                        // index.
                        list_post.add(post);
                        list_user.add(user);
                    }
                }

                // Reached also when the response is null or empty.
                return true;
            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "loadmore_postjsonarray", e.getMessage(), 1,false, accountactivity.activitystatus);
        }

        return false;
    }

    /**
     * Builds the worker body for liking a post. It tries run_insertpostlike twice with
     * serverurl_sleep milliseconds between, and always sends handler_insertpostlike action 0 or 1
     * with the tapped position. position is the adapter position at tap time, and post is the
     * object bound at that moment.
     */
    private Runnable runnable_insertpostlike(final int position, ClsPost post) {
        return () -> {
            Bundle bundledata = new Bundle();
            Message messagecallback = Message.obtain();

            try {
                // Set by the worker rather than by the tap. The button's check of this flag
                // therefore depends on the worker having started.
                running_insertremovepostlike = true;

                if (run_insertpostlike(position, post)) {
                    bundledata.putInt("action", 0);
                    //OK EXECUTED
                } else {
                    // One retry after serverurl_sleep milliseconds; a second failure reports
                    // action 1.
                    Thread.sleep(accountactivity.getResources().getInteger(R.integer.serverurl_sleep));
                    //SECOND TRY
                    if (run_insertpostlike(position, post)) {
                        bundledata.putInt("action", 0);
                        //OK EXECUTED SECOND TRY
                    } else {
                        bundledata.putInt("action", 1);
                        //NOT EXECUTED AFTER SECOND TRY
                    }
                }

                // The handler redraws this position, so it is stored for both outcomes.
                bundledata.putInt("position", position);

                messagecallback.setData(bundledata);
                handler_insertpostlike.sendMessage(messagecallback);

            } catch (Exception e) {
                // An exception, including an interrupted sleep, still reports failure, so the row
                // is redrawn from list_post.
                bundledata.putInt("action", 1);
                bundledata.putInt("position", position);

                messagecallback.setData(bundledata);
                handler_insertpostlike.sendMessage(messagecallback);

                new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "runnable_insertpostlike", e.getMessage(), 2,false, accountactivity.activitystatus);
            }

            // Cleared after the message is sent, on both paths, since the catch does not rethrow.
            running_insertremovepostlike = false;
        };
    }

    /**
     * POSTs the signed-in user's id, public name and photo, with the post id and its author, to
     * insert_likepost.php under serverurl_phplike. Only the exact reply "Ok" counts as success.
     * The list entry at the mapped position then gets likeuser 1 and one more like, and the list
     * cache and the per-post cache are both rewritten.
     */
    private boolean run_insertpostlike(final int position, ClsPost post) {
        HttpURLConnection urlConnection;
        BufferedReader bufferedReader;
        OutputStreamWriter outputStreamWriter;
        String RESPONSE_INSERTPOSTLIKE;

        try {
            // A null or empty post id sends nothing and returns false, which the runnable then
            // retries once.
            if (post.id != null && !post.id.isEmpty()) {
                // The signed-in user's public name and photo go with the request, in addition to
                // the ids.
                ClsUser user = accountactivity.userutility.get_signinuser(accountactivity.signin);

                // The endpoint is the serverurl_phplike string resource with the script name
                // appended, so that resource has to end with a path separator.
                String URL_INSERTPOSTLIKE = accountactivity.getResources().getString(R.string.serverurl_phplike) + "insert_likepost.php";

                // Every value is encoded with Uri.encode, so names or photo urls containing "&" or
                // "=" cannot split the form fields.
                String postData = "control=" + Uri.encode(new ClsServerControl(accountactivity).get_control()) +
                        "&user=" + Uri.encode(accountactivity.signin.get_id()) +
                        "&post=" + Uri.encode(post.id) +
                        "&userdisplayname=" + Uri.encode(accountactivity.userutility.get_publicname(user)) +
                        "&userphoto=" + Uri.encode(accountactivity.userutility.get_publicphoto(user)) +
                        "&postuser=" + Uri.encode(post.user);

                URL insertpostlike_url = new URL(URL_INSERTPOSTLIKE);

                urlConnection = (HttpURLConnection) insertpostlike_url.openConnection();
                urlConnection.setConnectTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setReadTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setDoInput(true);

                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(postData);
                outputStreamWriter.flush();
                outputStreamWriter.close();

                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder resultPostLike = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    resultPostLike.append(line);
                }
                bufferedReader.close();
                urlConnection.disconnect();

                RESPONSE_INSERTPOSTLIKE = resultPostLike.toString();

                resultPostLike.setLength(0);

                // readLine drops line breaks, so "Ok" followed by a newline still matches. Any
                // other reply, such as an error text, counts as failure.
                if (RESPONSE_INSERTPOSTLIKE.equals("Ok")) {
                    // The counters change on the list entry at the mapped position rather than on
                    // the post argument. Example: likes 5 and likeuser 0 become likes 6 and
                    // likeuser 1.
                    list_post.get(get_reallistposition(position)).likeuser = 1;
                    list_post.get(get_reallistposition(position)).likes++;
                    // The whole list is written to the tab's user-post cache first, then the
                    // single post is written to its POST_ file, which inizialize_cachepost reads
                    // on later binds.
                    update_cacheuserpost();
                    update_cachepost(list_post.get(get_reallistposition(position)));
                    return true;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "run_insertpostlike", e.getMessage(), 2,false, accountactivity.activitystatus);
        }

        return false;
    }

    /**
     * Builds the worker body for removing a post like, with the same retry and reporting as
     * runnable_insertpostlike, sending to handler_removepostlike.
     */
    private Runnable runnable_removepostlike(final int position, ClsPost post) {
         return () -> {
            Bundle bundledata = new Bundle();
            Message messagecallback = Message.obtain();

            try {
                running_insertremovepostlike = true;

                if (run_removepostlike(position, post)) {
                    bundledata.putInt("action", 0);
                    //OK EXECUTED
                } else {
                    Thread.sleep(accountactivity.getResources().getInteger(R.integer.serverurl_sleep));
                    //SECOND TRY
                    if (run_removepostlike(position, post)) {
                        bundledata.putInt("action", 0);
                        //OK EXECUTED SECOND TRY
                    } else {
                        bundledata.putInt("action", 1);
                        //NOT EXECUTED AFTER SECOND TRY
                    }
                }

                bundledata.putInt("position", position);

                messagecallback.setData(bundledata);
                handler_removepostlike.sendMessage(messagecallback);

            } catch (Exception e) {
                bundledata.putInt("action", 1);
                bundledata.putInt("position", position);

                messagecallback.setData(bundledata);
                handler_removepostlike.sendMessage(messagecallback);

                new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "runnable_removepostlike", e.getMessage(), 2,false, accountactivity.activitystatus);
            }

            running_insertremovepostlike = false;
        };
    }

    /**
     * POSTs only the signed-in user id and the post id to remove_likepost.php. On "Ok" it clears
     * likeuser and removes one like, clamped at zero, then rewrites both caches like the insert
     * path.
     */
    private boolean run_removepostlike(final int position, ClsPost post) {
        HttpURLConnection urlConnection;
        BufferedReader bufferedReader;
        OutputStreamWriter outputStreamWriter;
        String RESPONSE_REMOVEPOSTLIKE;

        try {
            if (post.id != null && !post.id.isEmpty()) {
                String URL_REMOVEPOSTLIKE = accountactivity.getResources().getString(R.string.serverurl_phplike) + "remove_likepost.php";

                // Unlike the insert request, no name, photo or post author is sent.
                String postData = "control=" + Uri.encode(new ClsServerControl(accountactivity).get_control()) +
                        "&user=" + Uri.encode(accountactivity.signin.get_id()) +
                        "&post=" + Uri.encode(post.id);

                URL removepostlike_url = new URL(URL_REMOVEPOSTLIKE);

                urlConnection = (HttpURLConnection) removepostlike_url.openConnection();
                urlConnection.setConnectTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setReadTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setDoInput(true);

                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(postData);
                outputStreamWriter.flush();
                outputStreamWriter.close();

                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder resultRemovePostLike = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    resultRemovePostLike.append(line);
                }
                bufferedReader.close();
                urlConnection.disconnect();

                RESPONSE_REMOVEPOSTLIKE = resultRemovePostLike.toString();

                resultRemovePostLike.setLength(0);

                if (RESPONSE_REMOVEPOSTLIKE.equals("Ok")) {
                    list_post.get(get_reallistposition(position)).likeuser = 0;
                    list_post.get(get_reallistposition(position)).likes--;
                    // Clamping keeps the count non-negative: likes 1 becomes 0, and likes 0 stays
                    // 0 after the decrement.
                    if (list_post.get(get_reallistposition(position)).likes < 0) {
                        list_post.get(get_reallistposition(position)).likes = 0;
                    }
                    update_cacheuserpost();
                    update_cachepost(list_post.get(get_reallistposition(position)));
                    return true;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "run_removepostlike", e.getMessage(), 2, false, accountactivity.activitystatus);
        }

        return false;
    }

    /**
     * Builds the worker body for liking the wallpaper behind a post, with one retry after
     * serverurl_sleep and a result message to handler_insertwallpaperlike carrying the tapped
     * position.
     */
    private Runnable runnable_insertwallpaperlike(final int position, final String wallpaperid, ClsPost post) {
        return () -> {
            Bundle bundledata = new Bundle();
            Message messagecallback = Message.obtain();

            try {
                running_insertremovepostlike = true;

                if (run_insertwallpaperlike(position, wallpaperid, post)) {
                    bundledata.putInt("action", 0);
                    //OK EXECUTED
                } else {
                    Thread.sleep(accountactivity.getResources().getInteger(R.integer.serverurl_sleep));
                    //SECOND TRY
                    if (run_insertwallpaperlike(position, wallpaperid, post)) {
                        bundledata.putInt("action", 0);
                        //OK EXECUTED SECOND TRY
                    } else {
                        bundledata.putInt("action", 1);
                        //NOT EXECUTED AFTER SECOND TRY
                    }
                }

                bundledata.putInt("position", position);

                messagecallback.setData(bundledata);
                handler_insertwallpaperlike.sendMessage(messagecallback);

            } catch (Exception e) {
                bundledata.putInt("action", 1);
                bundledata.putInt("position", position);

                messagecallback.setData(bundledata);
                handler_insertwallpaperlike.sendMessage(messagecallback);

                new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "runnable_insertwallpaperlike", e.getMessage(), 2,false, accountactivity.activitystatus);
            }

            running_insertremovepostlike = false;
        };
    }

    /**
     * POSTs the signed-in user, the wallpaper id, the user's public name and photo, and the post's
     * author to insert_likewallpaper.php. On "Ok" it updates the list entry, rewrites the list
     * cache, and writes the WALLPAPERLIKES_ and WALLPAPERLIKE_ files that
     * inizialize_cachewallpaper reads on later binds.
     */
    private boolean run_insertwallpaperlike(final int position, final String wallpaperid, ClsPost post) {
        HttpURLConnection urlConnection;
        BufferedReader bufferedReader;
        OutputStreamWriter outputStreamWriter;
        String RESPONSE_INSERTWALLPAPERLIKE;

        try {
            // A missing wallpaper id or post sends nothing and returns false.
            if (wallpaperid != null && !wallpaperid.isEmpty() && post != null) {
                ClsUser user = accountactivity.userutility.get_signinuser(accountactivity.signin);

                String URL_INSERTWALLPAPERLIKE = accountactivity.getResources().getString(R.string.serverurl_phplike) + "insert_likewallpaper.php";

                // The post's author goes as "wallpaperuser", so the like is tied to the wallpaper
                // item and its owner rather than to the community post id.
                String postData = "control=" + Uri.encode(new ClsServerControl(accountactivity).get_control()) +
                        "&user=" + Uri.encode(accountactivity.signin.get_id()) +
                        "&wallpaper=" + Uri.encode(wallpaperid) +
                        "&userdisplayname=" + Uri.encode(accountactivity.userutility.get_publicname(user)) +
                        "&userphoto=" + Uri.encode(accountactivity.userutility.get_publicphoto(user)) +
                        "&wallpaperuser=" + Uri.encode(post.user);

                URL insertwallpaperlike_url = new URL(URL_INSERTWALLPAPERLIKE);

                urlConnection = (HttpURLConnection) insertwallpaperlike_url.openConnection();
                urlConnection.setConnectTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setReadTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                urlConnection.setDoInput(true);

                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(postData);
                outputStreamWriter.flush();
                outputStreamWriter.close();

                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder resultInsertWallpaperLike = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    resultInsertWallpaperLike.append(line);
                }
                bufferedReader.close();
                urlConnection.disconnect();

                RESPONSE_INSERTWALLPAPERLIKE = resultInsertWallpaperLike.toString();

                resultInsertWallpaperLike.setLength(0);

                if (RESPONSE_INSERTWALLPAPERLIKE.equals("Ok")) {
                    list_post.get(get_reallistposition(position)).likeuser = 1;
                    list_post.get(get_reallistposition(position)).likes++;
                    update_cacheuserpost();
                    // The count written is the updated one: a post at 6 likes before the tap
                    // writes "7".
                    update_cachewallpaperlikes(wallpaperid, (list_post.get(get_reallistposition(position)).likes));
                    // 1 marks this account's like. The file name includes the signed-in id, so
                    // other accounts on the device keep their own state.
                    update_cachewallpaperlike(wallpaperid, 1);
                    return true;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "run_insertwallpaperlike", e.getMessage(), 2,false, accountactivity.activitystatus);
        }

        return false;
    }

    /**
     * Builds the worker body for removing a wallpaper like, retrying once and reporting to
     * handler_removewallpaperlike.
     */
    private Runnable runnable_removewallpaperlike(int position, String wallpaper) {
        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                running_insertremovepostlike = true;

                if (run_removewallpaperlike(position, wallpaper)) {
                    bundle.putInt("action", 0);

                } else {
                    Thread.sleep(accountactivity.getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_removewallpaperlike(position, wallpaper)) {
                        bundle.putInt("action", 0);

                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                message.setData(bundle);

                handler_removewallpaperlike.sendMessage(message);

            } catch (Exception e) {

                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                message.setData(bundle);

                handler_removewallpaperlike.sendMessage(message);

                ClsError clserror = new ClsError();
                clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "runnable_removewallpaperlike", e.getMessage(), 2, false, accountactivity.activitystatus);

            }

            running_insertremovepostlike = false;
        };
    }

    /**
     * POSTs the signed-in user and wallpaper id to remove_likewallpaper.php. On "Ok" it clears
     * likeuser, lowers likes with a clamp at zero, and writes the new count and a 0 like state to
     * the wallpaper cache files.
     */
    private boolean run_removewallpaperlike(int position, String wallpaper) {
        String result, string_url, string_data;
        HttpURLConnection httpurlconnection;
        URL url;
        OutputStreamWriter outputstreamwriter;
        BufferedReader bufferedreader;

        try {

            // An empty or null id returns false without a request.
            if (wallpaper != null && !wallpaper.isEmpty()) {

                string_url = accountactivity.getResources().getString(R.string.serverurl_phplike) + "remove_likewallpaper.php";
                string_data = "control=" + Uri.encode(new ClsServerControl(accountactivity).get_control()) +
                        "&user=" + Uri.encode(accountactivity.signin.get_id()) +
                        "&wallpaper=" + Uri.encode(wallpaper);

                url = new URL(string_url);
                httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setConnectTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setReadTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                httpurlconnection.setRequestMethod("POST");

                outputstreamwriter = new OutputStreamWriter(httpurlconnection.getOutputStream());
                outputstreamwriter.write(string_data);
                outputstreamwriter.flush();
                outputstreamwriter.close();

                bufferedreader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()));

                StringBuilder stringbuilder = new StringBuilder();

                while ((result = bufferedreader.readLine()) != null) {
                    stringbuilder.append(result);
                }

                bufferedreader.close();
                httpurlconnection.disconnect();

                // The reply is compared after joining lines, so only exactly "Ok" succeeds.
                if (stringbuilder.toString().equals("Ok")) {

                    list_post.get(get_reallistposition(position)).likeuser = 0;
                    list_post.get(get_reallistposition(position)).likes -= 1;

                    if (list_post.get(get_reallistposition(position)).likes < 0) {
                        list_post.get(get_reallistposition(position)).likes = 0;
                    }

                    update_cacheuserpost();

                    // The clamped count is cached, so a post at 0 writes "0", not "-1".
                    update_cachewallpaperlikes(wallpaper, list_post.get(get_reallistposition(position)).likes);
                    update_cachewallpaperlike(wallpaper, 0);

                    return true;

                } else {
                    return false;
                }

            }

        } catch (Exception e) {
            ClsError clserror = new ClsError();
            clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "run_removewallpaperlike", e.getMessage(), 2, false, accountactivity.activitystatus);
        }

        return false;
    }

    /**
     * Builds the worker body for liking a ringtone item, retrying once and reporting to
     * handler_insertringtoneslike.
     */
    private Runnable runnable_insertringtoneslike(int position, String ringtones, ClsPost postringtones) {
        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                running_insertremovepostlike = true;

                if (run_insertringtoneslike(position, ringtones, postringtones)) {
                    bundle.putInt("action", 0);

                } else {
                    Thread.sleep(accountactivity.getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_insertringtoneslike(position, ringtones, postringtones)) {
                        bundle.putInt("action", 0);

                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                message.setData(bundle);

                handler_insertringtoneslike.sendMessage(message);

            } catch (Exception e) {

                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                message.setData(bundle);

                handler_insertringtoneslike.sendMessage(message);

                ClsError clserror = new ClsError();
                clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "runnable_insertringtoneslike", e.getMessage(), 2, false, accountactivity.activitystatus);

            }

            running_insertremovepostlike = false;
        };
    }

    /**
     * POSTs the signed-in user, the ringtone id, the user's public name and photo, and the post's
     * author to insert_likeringtones.php. On "Ok" it updates the list entry and the list cache,
     * then writes RINGTONESLIKES_ with the new count and RINGTONESLIKE_ with 1.
     */
    private boolean run_insertringtoneslike(int position, String ringtones, ClsPost postringtones) {
        String result, string_url, string_data;
        HttpURLConnection httpurlconnection;
        URL url;
        OutputStreamWriter outputstreamwriter;
        BufferedReader bufferedreader;
        ClsUser user;

        try {

            // A missing ringtone id or post sends nothing and returns false.
            if (ringtones != null && !ringtones.isEmpty() && postringtones != null) {

                user = accountactivity.userutility.get_signinuser(accountactivity.signin);

                string_url = accountactivity.getResources().getString(R.string.serverurl_phplike) + "insert_likeringtones.php";
                string_data = "control=" + Uri.encode(new ClsServerControl(accountactivity).get_control()) +
                        "&user=" + Uri.encode(accountactivity.signin.get_id()) +
                        "&ringtones=" + Uri.encode(ringtones) +
                        "&userdisplayname=" + Uri.encode(accountactivity.userutility.get_publicname(user)) +
                        "&userphoto=" + Uri.encode(accountactivity.userutility.get_publicphoto(user)) +
                        "&ringtonesuser=" + Uri.encode(postringtones.user);

                url = new URL(string_url);
                httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setConnectTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setReadTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                httpurlconnection.setRequestMethod("POST");

                outputstreamwriter = new OutputStreamWriter(httpurlconnection.getOutputStream());
                outputstreamwriter.write(string_data);
                outputstreamwriter.flush();
                outputstreamwriter.close();

                bufferedreader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()));

                StringBuilder stringbuilder = new StringBuilder();

                while ((result = bufferedreader.readLine()) != null) {
                    stringbuilder.append(result);
                }

                bufferedreader.close();
                httpurlconnection.disconnect();

                if (stringbuilder.toString().equals("Ok")) {

                    list_post.get(get_reallistposition(position)).likeuser = 1;
                    list_post.get(get_reallistposition(position)).likes += 1;

                    update_cacheuserpost();

                    // These are the files inizialize_cacheringtones reads, so the like shows on
                    // later binds even before a full reload.
                    update_cacheringtoneslikes(ringtones, list_post.get(get_reallistposition(position)).likes);
                    update_cacheringtoneslike(ringtones, 1);

                    return true;

                } else {
                    return false;
                }

            }

        } catch (Exception e) {
            ClsError clserror = new ClsError();
            clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "run_insertringtoneslike", e.getMessage(), 2, false, accountactivity.activitystatus);
        }

        return false;
    }

    /**
     * Builds the worker body for removing a ringtone like, retrying once and reporting to
     * handler_removeringtoneslike.
     */
    private Runnable runnable_removeringtoneslike(int position, String ringtones) {
        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                running_insertremovepostlike = true;

                if (run_removeringtoneslike(position, ringtones)) {
                    bundle.putInt("action", 0);

                } else {
                    Thread.sleep(accountactivity.getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_removeringtoneslike(position, ringtones)) {
                        bundle.putInt("action", 0);

                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                message.setData(bundle);

                handler_removeringtoneslike.sendMessage(message);

            } catch (Exception e) {

                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                message.setData(bundle);

                handler_removeringtoneslike.sendMessage(message);

                ClsError clserror = new ClsError();
                clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "runnable_removeringtoneslike", e.getMessage(), 2, false, accountactivity.activitystatus);

            }

            running_insertremovepostlike = false;
        };
    }

    /**
     * POSTs the signed-in user and ringtone id to remove_likeringtones.php. On "Ok" it clears
     * likeuser, lowers the count with a clamp at zero, and writes both ringtone cache files.
     */
    private boolean run_removeringtoneslike(int position, String ringtones) {
        String result, string_url, string_data;
        HttpURLConnection httpurlconnection;
        URL url;
        OutputStreamWriter outputstreamwriter;
        BufferedReader bufferedreader;

        try {

            if (ringtones != null && !ringtones.isEmpty()) {

                string_url = accountactivity.getResources().getString(R.string.serverurl_phplike) + "remove_likeringtones.php";
                string_data = "control=" + Uri.encode(new ClsServerControl(accountactivity).get_control()) +
                        "&user=" + Uri.encode(accountactivity.signin.get_id()) +
                        "&ringtones=" + Uri.encode(ringtones);

                url = new URL(string_url);
                httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setConnectTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setReadTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                httpurlconnection.setRequestMethod("POST");

                outputstreamwriter = new OutputStreamWriter(httpurlconnection.getOutputStream());
                outputstreamwriter.write(string_data);
                outputstreamwriter.flush();
                outputstreamwriter.close();

                bufferedreader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()));

                StringBuilder stringbuilder = new StringBuilder();

                while ((result = bufferedreader.readLine()) != null) {
                    stringbuilder.append(result);
                }

                bufferedreader.close();
                httpurlconnection.disconnect();

                // Any reply other than "Ok" returns false, and the runnable retries once.
                if (stringbuilder.toString().equals("Ok")) {

                    list_post.get(get_reallistposition(position)).likeuser = 0;
                    list_post.get(get_reallistposition(position)).likes -= 1;

                    if (list_post.get(get_reallistposition(position)).likes < 0) {
                        list_post.get(get_reallistposition(position)).likes = 0;
                    }

                    update_cacheuserpost();

                    update_cacheringtoneslikes(ringtones, list_post.get(get_reallistposition(position)).likes);
                    update_cacheringtoneslike(ringtones, 0);

                    return true;

                } else {
                    return false;
                }

            }

        } catch (Exception e) {
            ClsError clserror = new ClsError();
            clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "run_removeringtoneslike", e.getMessage(), 2, false, accountactivity.activitystatus);
        }

        return false;
    }

    /**
     * Builds the worker body for liking a homescreen item, retrying once and reporting to
     * handler_inserthomescreenlike.
     */
    private Runnable runnable_inserthomescreenlike(int position, String homescreen, ClsPost posthomescreen) {
        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                running_insertremovepostlike = true;

                if (run_inserthomescreenlike(position, homescreen, posthomescreen)) {
                    bundle.putInt("action", 0);

                } else {
                    Thread.sleep(accountactivity.getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_inserthomescreenlike(position, homescreen, posthomescreen)) {
                        bundle.putInt("action", 0);

                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                message.setData(bundle);

                handler_inserthomescreenlike.sendMessage(message);

            } catch (Exception e) {

                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                message.setData(bundle);

                handler_inserthomescreenlike.sendMessage(message);

                ClsError clserror = new ClsError();
                clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "runnable_inserthomescreenlike", e.getMessage(), 2, false, accountactivity.activitystatus);

            }

            running_insertremovepostlike = false;
        };
    }

    /**
     * POSTs the signed-in user, the homescreen id, the user's public name and photo, and the
     * post's author to insert_likehomescreen.php. On "Ok" it raises the count, sets likeuser, and
     * writes HOMESCREENLIKES_ and HOMESCREENLIKE_ for inizialize_cachehomescreen.
     */
    private boolean run_inserthomescreenlike(int position, String homescreen, ClsPost posthomescreen) {
        String result, string_url, string_data;
        HttpURLConnection httpurlconnection;
        URL url;
        OutputStreamWriter outputstreamwriter;
        BufferedReader bufferedreader;
        ClsUser user;

        try {

            if (homescreen != null && !homescreen.isEmpty() && posthomescreen != null) {

                user = accountactivity.userutility.get_signinuser(accountactivity.signin);

                string_url = accountactivity.getResources().getString(R.string.serverurl_phplike) + "insert_likehomescreen.php";
                string_data = "control=" + Uri.encode(new ClsServerControl(accountactivity).get_control()) +
                        "&user=" + Uri.encode(accountactivity.signin.get_id()) +
                        "&homescreen=" + Uri.encode(homescreen) +
                        "&userdisplayname=" + Uri.encode(accountactivity.userutility.get_publicname(user)) +
                        "&userphoto=" + Uri.encode(accountactivity.userutility.get_publicphoto(user)) +
                        "&homescreenuser=" + Uri.encode(posthomescreen.user);

                url = new URL(string_url);
                httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setConnectTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setReadTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                httpurlconnection.setRequestMethod("POST");

                outputstreamwriter = new OutputStreamWriter(httpurlconnection.getOutputStream());
                outputstreamwriter.write(string_data);
                outputstreamwriter.flush();
                outputstreamwriter.close();

                bufferedreader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()));

                StringBuilder stringbuilder = new StringBuilder();

                while ((result = bufferedreader.readLine()) != null) {
                    stringbuilder.append(result);
                }

                bufferedreader.close();
                httpurlconnection.disconnect();

                // Only the exact reply "Ok" changes the model and the caches.
                if (stringbuilder.toString().equals("Ok")) {

                    list_post.get(get_reallistposition(position)).likeuser = 1;
                    list_post.get(get_reallistposition(position)).likes += 1;

                    update_cacheuserpost();

                    update_cachehomescreenlikes(homescreen, list_post.get(get_reallistposition(position)).likes);
                    update_cachehomescreenlike(homescreen, 1);

                    return true;

                } else {
                    return false;
                }

            }

        } catch (Exception e) {
            ClsError clserror = new ClsError();
            clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "run_inserthomescreenlike", e.getMessage(), 2, false, accountactivity.activitystatus);
        }

        return false;
    }

    /**
     * Builds the worker body for removing a homescreen like, retrying once and reporting to
     * handler_removehomescreenlike.
     */
    private Runnable runnable_removehomescreenlike(int position, String homescreen) {
        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                running_insertremovepostlike = true;

                if (run_removehomescreenlike(position, homescreen)) {
                    bundle.putInt("action", 0);

                } else {
                    Thread.sleep(accountactivity.getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_removehomescreenlike(position, homescreen)) {
                        bundle.putInt("action", 0);

                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putInt("position", position);
                message.setData(bundle);

                handler_removehomescreenlike.sendMessage(message);

            } catch (Exception e) {

                bundle.putInt("action", 1);
                bundle.putInt("position", position);
                message.setData(bundle);

                handler_removehomescreenlike.sendMessage(message);

                ClsError clserror = new ClsError();
                clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "runnable_removehomescreenlike", e.getMessage(), 2, false, accountactivity.activitystatus);

            }

            running_insertremovepostlike = false;
        };
    }

    /**
     * POSTs the signed-in user and homescreen id to remove_likehomescreen.php. On "Ok" it clears
     * likeuser, lowers the count with a clamp at zero, and writes the count and a 0 like state to
     * the homescreen cache.
     */
    private boolean run_removehomescreenlike(int position, String homescreen) {
        String result, string_url, string_data;
        HttpURLConnection httpurlconnection;
        URL url;
        OutputStreamWriter outputstreamwriter;
        BufferedReader bufferedreader;

        try {

            if (homescreen != null && !homescreen.isEmpty()) {

                string_url = accountactivity.getResources().getString(R.string.serverurl_phplike) + "remove_likehomescreen.php";
                string_data = "control=" + Uri.encode(new ClsServerControl(accountactivity).get_control()) +
                        "&user=" + Uri.encode(accountactivity.signin.get_id()) +
                        "&homescreen=" + Uri.encode(homescreen);

                url = new URL(string_url);
                httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setConnectTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setReadTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                httpurlconnection.setRequestMethod("POST");

                outputstreamwriter = new OutputStreamWriter(httpurlconnection.getOutputStream());
                outputstreamwriter.write(string_data);
                outputstreamwriter.flush();
                outputstreamwriter.close();

                bufferedreader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()));

                StringBuilder stringbuilder = new StringBuilder();

                while ((result = bufferedreader.readLine()) != null) {
                    stringbuilder.append(result);
                }

                bufferedreader.close();
                httpurlconnection.disconnect();

                // After "Ok", likes 3 becomes 2 in the list and "2" in HOMESCREENLIKES_.
                if (stringbuilder.toString().equals("Ok")) {

                    list_post.get(get_reallistposition(position)).likeuser = 0;
                    list_post.get(get_reallistposition(position)).likes -= 1;

                    if (list_post.get(get_reallistposition(position)).likes < 0) {
                        list_post.get(get_reallistposition(position)).likes = 0;
                    }

                    update_cacheuserpost();

                    update_cachehomescreenlikes(homescreen, list_post.get(get_reallistposition(position)).likes);
                    update_cachehomescreenlike(homescreen, 0);

                    return true;

                } else {
                    return false;
                }

            }

        } catch (Exception e) {
            ClsError clserror = new ClsError();
            clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "run_removehomescreenlike", e.getMessage(), 2, false, accountactivity.activitystatus);
        }

        return false;
    }

    /**
     * Serializes the whole post list, each post merged with its author's fields from list_user at
     * the same index, into CACHEFILEPATH_USERPOST, replacing the file. It runs on worker threads
     * after likes and page loads.
     */
    private void update_cacheuserpost() {
        JSONArray jsonarray;
        JSONObject jsonobject;
        File file, file_folder;
        FileOutputStream fileoutputstream;
        OutputStreamWriter outputstreamwriter;

        try {

            // accountuploadtab1.running_updatecachepost is a skip flag shared with the tab: while
            // a write is marked in progress, this call writes nothing.
            if (!accountuploadtab1.running_updatecachepost) {

                accountuploadtab1.running_updatecachepost = true;

                // If either list is null, no file is written, but the flag is still cleared below.
                if (list_post != null && list_user != null) {

                    jsonarray = new JSONArray();

                    // list_user must be at least as long as list_post. An index past its end
                    // throws, and nothing is written for this call.
                    for (int i = 0; i < list_post.size(); i++) {
                        jsonobject = new JSONObject();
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
                        // The author fields are written beside the post fields in one object per
                        // row, so a single file restores both lists.
                        jsonobject.put("displayname", list_user.get(i).get_displayname());
                        jsonobject.put("familyname", list_user.get(i).get_familyname());
                        jsonobject.put("givenname", list_user.get(i).get_givenname());
                        jsonobject.put("photo", list_user.get(i).get_photo());
                        jsonobject.put("creativename", list_user.get(i).get_creativename());
                        jsonobject.put("creativephoto", list_user.get(i).get_creativephoto());
                        jsonobject.put("creativenickname", list_user.get(i).get_creativenickname());
                        jsonarray.put(jsonobject);
                    }

                    // mkdirs creates any missing parent folders before the file is created.
                    file_folder = new File(accountuploadtab1.CACHEFOLDERPATH_USERPOST);
                    if (!file_folder.exists()) {
                        file_folder.mkdirs();
                    }

                    // Deleting and then creating the file rewrites it whole. If createNewFile
                    // returns false, nothing is written.
                    file = new File(accountuploadtab1.CACHEFILEPATH_USERPOST);
                    if (file.exists()) {
                        file.delete();
                    }

                    if (file.createNewFile()) {
                        fileoutputstream = new FileOutputStream(file);
                        outputstreamwriter = new OutputStreamWriter(fileoutputstream);
                        outputstreamwriter.append(jsonarray.toString());
                        // Closing the writer flushes its buffer into the file stream and closes
                        // that stream.
                        outputstreamwriter.close();
                        fileoutputstream.flush();
                        fileoutputstream.close();
                    }

                }

                // Cleared only after a completed write or a null-list skip.
                accountuploadtab1.running_updatecachepost = false;

            }

        } catch (Exception e) {
            ClsError clserror = new ClsError();
            clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "update_cacheuserpost", e.getMessage(), 1, false, accountactivity.activitystatus);
        }

    }

    /**
     * Writes one post as a one-element JSON array to POST_<signed-in id>_<post id>, the file
     * inizialize_cachepost reads. Posts with a null or empty id, user, datetime or editdatetime,
     * or a null text, extra or tags, are skipped, so a post with an empty editdatetime is not
     * cached.
     */
    private void update_cachepost(ClsPost post) {
        JSONArray jsonarray;
        JSONObject jsonobject;
        File file;
        FileOutputStream fileoutputstream;
        OutputStreamWriter outputstreamwriter;

        try {

            // text, extra and tags may be empty but not null; id, user, datetime and editdatetime
            // must be non-empty.
            if (post != null && post.id != null && !post.id.isEmpty() && post.user != null && !post.user.isEmpty() &&
                    post.datetime != null && !post.datetime.isEmpty() && post.editdatetime != null && !post.editdatetime.isEmpty() &&
                    post.text != null && post.extra != null && post.tags != null) {

                // The signed-in id is part of the name, so each account on the device has its own
                // cached copy of a post, including its like state.
                String cachepath = accountuploadtab1.CACHEFOLDERPATH_POST + "POST_" + accountactivity.signin.get_id() + "_" + post.id;
                file = new File(cachepath);

                jsonarray = new JSONArray();

                jsonobject = new JSONObject();
                jsonobject.put("id", post.id);
                jsonobject.put("user", post.user);
                jsonobject.put("datetime", post.datetime);
                jsonobject.put("editdatetime", post.editdatetime);
                jsonobject.put("type", post.type);
                jsonobject.put("text", post.text);
                jsonobject.put("extra", post.extra);
                jsonobject.put("tags", post.tags);
                jsonobject.put("likes", post.likes);
                jsonobject.put("comments", post.comments);
                jsonobject.put("likeuser", post.likeuser);
                jsonobject.put("shared", post.shared);
                jsonarray.put(jsonobject);

                // The folder is not created here; if it is missing, createNewFile throws and the
                // error is logged.
                if (file.exists()) {
                    file.delete();
                }

                if (file.createNewFile()) {
                    fileoutputstream = new FileOutputStream(file);
                    outputstreamwriter = new OutputStreamWriter(fileoutputstream);
                    outputstreamwriter.append(jsonarray.toString());
                    outputstreamwriter.close();
                    fileoutputstream.flush();
                    fileoutputstream.close();
                }

            }

        } catch (Exception e) {
            ClsError clserror = new ClsError();
            clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "update_cachepost", e.getMessage(), 1, false, accountactivity.activitystatus);
        }
    }

    /**
     * Stores the wallpaper's like count as a decimal string, so 7 becomes "7". It creates the
     * wallpaper cache folder if needed and replaces any earlier file.
     */
    private void update_cachewallpaperlikes(String wallpaper, int likes) {
        File file, file_folder;
        FileOutputStream fileoutputstream;
        OutputStreamWriter outputstreamwriter;

        try {

            // Not keyed by account: the total like count is shared by every account on the device.
            String cachepath = accountuploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKES_" + wallpaper;

            file_folder = new File(accountuploadtab1.CACHEFOLDERPATH_WALLPAPER);
            if (!file_folder.exists()) {
                file_folder.mkdirs();
            }

            file = new File(cachepath);
            if (file.exists()) {
                file.delete();
            }

            if (file.createNewFile()) {
                fileoutputstream = new FileOutputStream(file);
                outputstreamwriter = new OutputStreamWriter(fileoutputstream);
                outputstreamwriter.append(String.valueOf(likes));
                outputstreamwriter.close();
                fileoutputstream.flush();
                fileoutputstream.close();
            }

        } catch (Exception e) {
            ClsError clserror = new ClsError();
            clserror.add_error(accountactivity, "AccountUploadTab1Adapter", "update_cachewallpaperlikes", e.getMessage(), 1, false, accountactivity.activitystatus);
        }
    }


    /**
     * Stores 1 or 0 for the signed-in account's like on wallpaper id. The file name includes the
     * signed-in id, so accounts on the same device keep separate states.
     */
    private void update_cachewallpaperlike(String id, int like) {

        try {

            String filelikepath = accountuploadtab1.CACHEFOLDERPATH_WALLPAPER + "WALLPAPERLIKE_" + accountactivity.signin.get_id() + "_" + id;

            File folder = new File(accountuploadtab1.CACHEFOLDERPATH_WALLPAPER);
            if (!folder.exists()) { folder.mkdirs(); }

            File filel = new File(filelikepath);

            if(filel.exists()) { filel.delete(); }

            if(filel.createNewFile()) {

                FileOutputStream fileout = new FileOutputStream(filel);
                OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
                outputWriter.append(String.valueOf(like));
                outputWriter.close();
                fileout.flush();
                fileout.close();

            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "update_cachewallpaperlike", e.getMessage(), 1, false, accountactivity.activitystatus);
        }

    }

    /**
     * Stores the ringtone's like count as a decimal string in RINGTONESLIKES_<id>, replacing the
     * earlier file and creating the folder if needed.
     */
    private void update_cacheringtoneslikes(String id, int likes) {

        try {

            String fileringtoneslikespath = accountuploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKES_" + id;

            File folder = new File(accountuploadtab1.CACHEFOLDERPATH_RINGTONES);
            if (!folder.exists()) { folder.mkdirs(); }

            File filel = new File(fileringtoneslikespath);

            if(filel.exists()) { filel.delete(); }

            if(filel.createNewFile()) {

                FileOutputStream fileout = new FileOutputStream(filel);
                OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
                outputWriter.append(String.valueOf(likes));
                outputWriter.close();
                fileout.flush();
                fileout.close();

            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "update_cacheringtoneslikes", e.getMessage(), 1, false, accountactivity.activitystatus);
        }

    }

    /**
     * Stores the signed-in account's ringtone like state, 1 or 0, in RINGTONESLIKE_<signed-in
     * id>_<id>.
     */
    private void update_cacheringtoneslike(String id, int like) {

        try {

            String fileringtoneslikepath = accountuploadtab1.CACHEFOLDERPATH_RINGTONES + "RINGTONESLIKE_" + accountactivity.signin.get_id() + "_" + id;

            File folder = new File(accountuploadtab1.CACHEFOLDERPATH_RINGTONES);
            if (!folder.exists()) { folder.mkdirs(); }

            File filel = new File(fileringtoneslikepath);

            if(filel.exists()) { filel.delete(); }

            if(filel.createNewFile()) {

                FileOutputStream fileout = new FileOutputStream(filel);
                OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
                outputWriter.append(String.valueOf(like));
                outputWriter.close();
                fileout.flush();
                fileout.close();

            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "update_cacheringtoneslike", e.getMessage(), 1, false, accountactivity.activitystatus);
        }

    }

    /**
     * Stores the homescreen's like count as a decimal string in HOMESCREENLIKES_<id>, read back by
     * inizialize_cachehomescreen.
     */
    private void update_cachehomescreenlikes(String id, int likes) {

        try {

            String filehomescreenlikespath = accountuploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKES_" + id;

            File folder = new File(accountuploadtab1.CACHEFOLDERPATH_HOMESCREEN);
            if (!folder.exists()) { folder.mkdirs(); }

            File filel = new File(filehomescreenlikespath);

            if(filel.exists()) { filel.delete(); }

            if(filel.createNewFile()) {

                FileOutputStream fileout = new FileOutputStream(filel);
                OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
                outputWriter.append(String.valueOf(likes));
                outputWriter.close();
                fileout.flush();
                fileout.close();

            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "update_cachehomescreenlikes", e.getMessage(), 1, false, accountactivity.activitystatus);
        }

    }

    /**
     * Stores the signed-in account's homescreen like state, 1 or 0, in HOMESCREENLIKE_<signed-in
     * id>_<id>.
     */
    private void update_cachehomescreenlike(String id, int like) {

        try {

            String filehomescreenlikepath = accountuploadtab1.CACHEFOLDERPATH_HOMESCREEN + "HOMESCREENLIKE_" + accountactivity.signin.get_id() + "_" + id;

            File folder = new File(accountuploadtab1.CACHEFOLDERPATH_HOMESCREEN);
            if (!folder.exists()) { folder.mkdirs(); }

            File filel = new File(filehomescreenlikepath);

            if(filel.exists()) { filel.delete(); }

            if(filel.createNewFile()) {

                FileOutputStream fileout = new FileOutputStream(filel);
                OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
                outputWriter.append(String.valueOf(like));
                outputWriter.close();
                fileout.flush();
                fileout.close();

            }

        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "update_cachehomescreenlike", e.getMessage(), 1, false, accountactivity.activitystatus);
        }

    }


    /**
     * Ad row holder that requests its ad while being built, so each new ad holder makes its own
     * request. A recycled holder keeps the ad it already loaded, since bind skips ad rows.
     */
    public class ViewHolderAd extends RecyclerView.ViewHolder {

        /**
         * Inner class, so it writes the adapter's nativeadfacebook and adviewgoogle fields. Each
         * new ad holder replaces them, and destroy() releases the values stored last.
         */
        ViewHolderAd(View view) {
            super(view);
            try {

                // Both containers come from recycler_ad. The Facebook layout is filled first, and
                // the Google frame is used only after a Facebook error.
                final NativeAdLayout nativeadlayoutfacebook = view.findViewById(R.id.nativeadlayoutfacebook_ad);
                final FrameLayout framelayoutgoogle = view.findViewById(R.id.framelayoutgoogle_ad);
                // AudienceNetworkAds.initialize runs again for each ad holder created.
                AudienceNetworkAds.initialize(accountactivity);
                // The placement id is the facebook_native string resource, used with the activity
                // as context.
                nativeadfacebook = new NativeAd(accountactivity, accountactivity.getResources().getString(R.string.facebook_native));

                NativeAdListener nativeAdListener = new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    // When the Facebook ad fails, a Google native ad is loaded instead
                    @Override
                    public void onError(Ad ad, AdError adError) {

                        try {

                            // The Facebook layout is hidden before the Google request, so the row
                            // shows nothing until the fallback loads or also fails.
                            nativeadlayoutfacebook.setVisibility(View.GONE);
                            // The Google request uses the nativeadvanced string resource as its ad
                            // unit id.
                            AdLoader.Builder builder = new AdLoader.Builder(accountactivity, accountactivity.getResources().getString(R.string.nativeadvanced));
                            // Inflates the Google template and wires each asset view, then
                            // registers the ad with setNativeAd after the assets are set. A
                            // missing icon falls back to the login drawable. A missing body is
                            // hidden, and a missing call-to-action is made INVISIBLE, so its space
                            // stays.
                            builder.forUnifiedNativeAd(unifiedNativeAd -> {

                                try {

                                    LayoutInflater inflater = LayoutInflater.from(accountactivity);
                                    // The view is inflated with the frame as parent for layout
                                    // parameters but not attached; it is added to the frame below.
                                    adviewgoogle = (UnifiedNativeAdView) inflater.inflate(R.layout.recycler_nativeadgoogle, framelayoutgoogle, false);
                                    adviewgoogle.setIconView(adviewgoogle.findViewById(R.id.imageviewicon_nativeadgoogle));
                                    adviewgoogle.setHeadlineView(adviewgoogle.findViewById(R.id.textviewheadline_nativeadgoogle));
                                    adviewgoogle.setBodyView(adviewgoogle.findViewById(R.id.textviewbody_nativeadgoogle));
                                    adviewgoogle.setMediaView((MediaView) adviewgoogle.findViewById(R.id.mediaview_nativeadgoogle));
                                    adviewgoogle.setCallToActionView(adviewgoogle.findViewById(R.id.materialbutton_nativeadgoogle));

                                    if (unifiedNativeAd.getIcon() != null) { ((ImageView) adviewgoogle.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable()); }
                                    else { ((ImageView) adviewgoogle.getIconView()).setImageResource(R.drawable.ic_img_login); }

                                    ((TextView) adviewgoogle.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

                                    if (unifiedNativeAd.getBody() != null) {
                                        ((TextView) adviewgoogle.getBodyView()).setText(unifiedNativeAd.getBody());
                                        adviewgoogle.getBodyView().setVisibility(View.VISIBLE);
                                    } else {
                                        adviewgoogle.getBodyView().setVisibility(View.GONE);
                                    }

                                    // The media view receives the ad's media content directly,
                                    // whether it holds an image or a video.
                                    adviewgoogle.getMediaView().setMediaContent(unifiedNativeAd.getMediaContent());

                                    if (unifiedNativeAd.getCallToAction() != null) {
                                        adviewgoogle.getCallToActionView().setVisibility(View.VISIBLE);
                                        ((Button) adviewgoogle.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                                    } else {
                                        adviewgoogle.getCallToActionView().setVisibility(View.INVISIBLE);
                                    }

                                    // setNativeAd comes after all asset views are filled, so the
                                    // registered views already show the ad's content.
                                    adviewgoogle.setNativeAd(unifiedNativeAd);

                                    // removeAllViews keeps the frame to a single ad view if this
                                    // callback runs more than once.
                                    framelayoutgoogle.removeAllViews();
                                    framelayoutgoogle.addView(adviewgoogle);
                                    framelayoutgoogle.setVisibility(View.VISIBLE);

                                } catch (Exception e) {
                                    new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onUnifiedNativeAdLoaded", e.getMessage(), 0, false, accountactivity.activitystatus);
                                }

                            });

                            // If the Google ad also fails, its frame is hidden too and the ad row
                            // stays empty.
                            AdLoader adLoader = builder.withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {

                                    try {
                                        framelayoutgoogle.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onAdFailedToLoad", e.getMessage(), 0, false, accountactivity.activitystatus);
                                    }

                                }
                            }).build();
                            adLoader.loadAd(new AdRequest.Builder().build());

                        } catch (Exception e) {
                            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onError", e.getMessage(), 0, false, accountactivity.activitystatus);
                        }

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                        try {

                            // The callback acts only when the loaded ad is the one stored in the
                            // field. If a newer holder has replaced the field, this holder's
                            // layout is hidden instead.
                            if (nativeadfacebook == ad) {

                                // unregisterView detaches any previously registered views before
                                // new ones are registered below.
                                nativeadfacebook.unregisterView();

                                LayoutInflater inflater = LayoutInflater.from(accountactivity);
                                // The template is inflated with the ad layout as parent for layout
                                // parameters and added right after, before its views are filled.
                                LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.recycler_nativeadfacebook, nativeadlayoutfacebook, false);

                                nativeadlayoutfacebook.addView(adView);

                                ImageView imageviewicon = adView.findViewById(R.id.imageviewicon_nativeadfacebook);
                                TextView textviewadvertiser = adView.findViewById(R.id.textviewadvertiser_nativeadfacebook);
                                TextView textviewbody = adView.findViewById(R.id.textviewbody_nativeadfacebook);
                                com.facebook.ads.MediaView mediaviewnativead = adView.findViewById(R.id.mediaview_nativeadfacebook);
                                MaterialButton materialbutton = adView.findViewById(R.id.materialbutton_nativeadfacebook);

                                // A missing advertiser name shows empty text rather than hiding
                                // the view, because the view is registered as clickable below.
                                if (nativeadfacebook.getAdvertiserName() != null) { textviewadvertiser.setText(nativeadfacebook.getAdvertiserName()); }
                                else { textviewadvertiser.setText(""); }

                                if (nativeadfacebook.getAdBodyText() != null) {
                                    textviewbody.setText(nativeadfacebook.getAdBodyText());
                                    textviewbody.setVisibility(View.VISIBLE);
                                } else {
                                    textviewbody.setVisibility(View.GONE);
                                }

                                // The button is shown only when the ad has a call to action with a
                                // non-null label.
                                if (nativeadfacebook.hasCallToAction() && nativeadfacebook.getAdCallToAction() != null) {
                                    materialbutton.setText(nativeadfacebook.getAdCallToAction());
                                    materialbutton.setVisibility(View.VISIBLE);
                                } else {
                                    materialbutton.setVisibility(View.GONE);
                                }

                                // Only the advertiser name and the button react to taps; the media
                                // view and icon are passed to registerViewForInteraction
                                // separately.
                                List<View> clickable = new ArrayList<View>();
                                clickable.add(textviewadvertiser);
                                clickable.add(materialbutton);

                                nativeadfacebook.registerViewForInteraction(adView, mediaviewnativead, imageviewicon, clickable);

                                // The layout becomes visible only after registration, so the ad
                                // never shows unregistered.
                                nativeadlayoutfacebook.setVisibility(View.VISIBLE);

                            } else {

                                nativeadlayoutfacebook.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onAdLoaded", e.getMessage(), 0, false, accountactivity.activitystatus);
                        }

                    }

                    @Override
                    public void onAdClicked(Ad ad) { }

                    @Override
                    public void onLoggingImpression(Ad ad) { }
                };

                // The listener is attached through the load config, and the load starts right
                // after with that config.
                NativeAdBase.NativeLoadAdConfig adconfig = nativeadfacebook.buildLoadAdConfig().withAdListener(nativeAdListener).build();

                nativeadfacebook.loadAd(adconfig);

            } catch (Exception e) {
                new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "ViewHolderAd", e.getMessage(), 0, true, accountactivity.activitystatus);
            }

        }

    }

    /**
     * Post row holder. It looks up every view once, when created. It attaches the hashtag, mention
     * and link handling for the post text and the quote text. These stay for the holder's life,
     * while onBindViewHolder replaces the click and touch listeners on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * linearpost is the tap target that opens the post; the text, date and comment button
         * forward their taps to it.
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
         * The link card also serves ringtone posts, showing title and author in place of a page
         * title and summary.
         */
        private CardView layouturlpost;
        private ImageView imageviewurlpost;
        private TextView textviewurlpost;
        private TextView textviewsummaryurlpost;

        /**
         * The quote card with its author, text and large image; hidden by reset_sharelayout and
         * shown only for quote posts.
         */
        private CardView layoutpostquote;
        private CircleImageView imageviewuserquote;
        private TextView textviewuserquote;
        private TextView textviewnicknamequote;
        private TextView textviewquote;
        private ImageView imageviewbigquote;

        /**
         * Holds the quote's large image for image, wallpaper and homescreen quotes.
         */
        private ConstraintLayout cardviewimagebigquote;
        /**
         * The small preview area inside the quote, used by ringtone and link quotes.
         */
        private ConstraintLayout layoutpreviewquote;
        private ImageView imageviewsmallquote;
        private TextView textviewtitlequote;
        private TextView textviewsummaryquote;

        /**
         * Checkable MaterialButtons whose touch listeners consume every event; bind and the
         * handlers set their checked state and text.
         */
        private MaterialButton buttonlikes;
        private MaterialButton buttonshared;
        private MaterialButton buttoncomments;


        /**
         * Every lookup assumes the id exists in both the compact and the full layout. A missing id
         * leaves the field null, and bind then throws into its catch.
         */
        public ViewHolder(View view) {

            super(view);
            try {

                // The ids differ between the post body, suffixed _post, and the quote card,
                // suffixed _quote, so the two areas never share a view.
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
                // button_quote is the share button: its touch opens CommunityAddPost with the
                // share action.
                buttonlikes = view.findViewById(R.id.button_likes);
                buttonshared = view.findViewById(R.id.button_quote);
                buttoncomments = view.findViewById(R.id.button_comments);

                new ClsColorizeChars(accountactivity, textview, true, true, true, word -> {

                        try {

                            if (word.startsWith("#")) {

                                // replace removes every "#", not only the first, so "#sun#set"
                                // searches "sunset".
                                String hashtagopen = word.replace("#", "");

                                Bundle bundlesearch = new Bundle();
                                bundlesearch.putString("search", hashtagopen);
                                bundlesearch.putInt("tab", 1);

                                Intent search = new Intent(accountactivity, SearchActivity.class);
                                search.putExtras(bundlesearch);
                                accountactivity.startActivity(search);

                            } else if (word.startsWith("@")) {

                                // Every "@" is removed, and the rest is passed as creativenickname
                                // rather than as a user id, unlike the avatar taps that pass "id".
                                String authornick = word.replace("@", "");

                                Intent author = new Intent(accountactivity, AuthorActivity.class);
                                author.putExtra("creativenickname", authornick);
                                accountactivity.startActivity(author);

                            } else if (word.toLowerCase().startsWith("http://") || word.toLowerCase().startsWith("https://")) {

                                // The word is parsed as a url as it stands. If no app can open it,
                                // startActivity throws and the catch logs it.
                                Intent openurl = new Intent(Intent.ACTION_VIEW, Uri.parse(word));
                                accountactivity.startActivity(openurl);

                            }

                        } catch (Exception e) {
                            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onColorizeClicked", e.getMessage(), 2, true, accountactivity.activitystatus);
                        }

                });

                // The quote text gets the same word handling, so tags, mentions and links inside a
                // quoted post work the same way as in the post itself.
                new ClsColorizeChars(accountactivity, textviewquote, true, true, true, word -> {

                        try {

                            if (word.startsWith("#")) {

                                String hashtagopen = word.replace("#", "");

                                Bundle bundlesearch = new Bundle();
                                bundlesearch.putString("search", hashtagopen);
                                bundlesearch.putInt("tab", 1);

                                Intent search = new Intent(accountactivity, SearchActivity.class);
                                search.putExtras(bundlesearch);
                                accountactivity.startActivity(search);

                            } else if (word.startsWith("@")) {

                                String authornick = word.replace("@", "");

                                Intent author = new Intent(accountactivity, AuthorActivity.class);
                                author.putExtra("creativenickname", authornick);
                                accountactivity.startActivity(author);

                            } else if (word.toLowerCase().startsWith("http://") || word.toLowerCase().startsWith("https://")) {

                                Intent openurl = new Intent(Intent.ACTION_VIEW, Uri.parse(word));
                                accountactivity.startActivity(openurl);

                            }

                        } catch (Exception e) {
                            new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "onColorizeClicked", e.getMessage(), 2, true, accountactivity.activitystatus);
                        }

                });

            } catch (Exception e) {
                new ClsError().add_error(accountactivity, "AccountUploadTab1Adapter", "ViewHolder", e.getMessage(), 0, true, accountactivity.activitystatus);
            }

        }

    }

}

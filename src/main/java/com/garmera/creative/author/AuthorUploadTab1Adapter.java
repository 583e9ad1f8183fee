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

/**
 * Adapter for the author's uploaded posts. For users without silver premium it mixes a native ad
 * row into every SHOWPOSITIONAD-th adapter position. It also owns the main-thread handlers that
 * receive the results of loading more posts and of like changes.
 */
public class AuthorUploadTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int VIEWTYPECOMMUNITY = 0;
    private final static int VIEWTYPEAD = 1;
    /**
     * Ads go at adapter positions 7, 14, 21 and so on. Position 0 is never an ad.
     */
    private final static int SHOWPOSITIONAD = 7;

    private final List<ClsPost> list_post;
    private final List<ClsUser> list_user;
    private final AuthorActivity authoractivity;
    private final AuthorUploadTab1 authoruploadtab1;
    private UnifiedNativeAdView adviewgoogle;
    private NativeAd nativeadfacebook;
    private ClsPremium premium;
    private ClsCacheLinkPreview cachelinkpreview;
    private Picasso picasso;
    private boolean running_loadmorepost;
    private long lastresult_loadmorepost;
    private boolean failed_loadmorepost;
    private boolean duplicated_loadmorepost;
    private boolean running_insertremovepostlike;

    /**
     * This handler is bound to the main looper, so notifyDataSetChanged and the error reporting
     * run on the UI thread whichever thread ran the loader. A missing "action" key reads as 0.
     */
    private final Handler handler_loadmorepost = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message message) {

            try {

                Bundle message_data = message.getData();
                int action = message_data.getInt("action");

                // Treat the load as failed unless the success branch below proves otherwise. An
                // empty or null list after a reported success also counts as a failure.
                failed_loadmorepost = true;


                switch (action) {
                    case 0:

                        if (list_post != null && list_post.size() > 0) {

                            // The list size captured before the load lets the handler count how
                            // many posts were added.
                            int postsizebefore = message_data.getInt("postsizebefore");

                            // Fewer new posts than the scroll limit means the server returned a
                            // short page, so the time is recorded. For example, with 20 before and
                            // 25 after, 5 were added, and the time is stored if 5 is below the
                            // limit.
                            if (list_post.size() - postsizebefore <  authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                                lastresult_loadmorepost = System.currentTimeMillis();

                            failed_loadmorepost = false;

                        }

                        break;

                    case 1:

                        // A duplicated result reloads the whole post list instead of reporting an
                        // error.
                        if (duplicated_loadmorepost) authoractivity.reinizialize_post();
                        else new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_loadmorepost", "Handler received error from runnable", 1, true, authoractivity.activitystatus);

                        break;
                }

                // Runs on both success and failure so the list redraws either way.
                notifyDataSetChanged();

            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_loadmorepost", e.getMessage(), 1, true, authoractivity.activitystatus);
            }

            super.handleMessage(message);
        }

    };


    /**
     * Loads the next page of posts and reports the outcome to handler_loadmorepost as action 0
     * (success, with the old size) or action 1 (failure).
     */
    private final Runnable runnable_loadmorepost = new Runnable() {

        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                // running_loadmorepost is raised for the whole run and cleared at the end, even
                // after an exception.
                running_loadmorepost = true;
                // Reset before each run, so a duplicate flag from an earlier load cannot suppress
                // this run's retry or trigger a reload.
                duplicated_loadmorepost = false;

                // With a null list no message is sent, so the handler never runs for this attempt.
                if (list_post != null) {

                    int postsizebefore = list_post.size();

                    // A failed first attempt is retried once after the configured sleep, but only
                    // when it did not fail as a duplicate. A duplicate goes straight to action 1.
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

                    message.setData(bundle);
                    handler_loadmorepost.sendMessage(message);

                }

            } catch (Exception e) {
                // An exception, including an interrupted sleep, still delivers action 1 so the
                // handler finishes the load on the UI thread.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmorepost.sendMessage(message);
                new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "runnable_loadmorepost", e.getMessage(), 1, false, authoractivity.activitystatus);
            }

            running_loadmorepost = false;

        }

    };


    /**
     * The like handlers below share one pattern. Action 0 stamps the matching refresh object's
     * last-like time, and action 1 logs an error. The row at "position" is redrawn in both cases
     * so it shows the current like state. A missing "position" key reads as 0.
     */
    private final Handler handler_insertpostlike = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle message_data = msg.getData();

                int action = message_data.getInt("action");
                int position = message_data.getInt("position");

                switch (action) {
                    case 0:

                        authoractivity.postrefresh.set_lastlikerefresh(System.currentTimeMillis());

                        break;

                    case 1:

                        new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_insertpostlike", "Handler received error from runnable", 2, true, authoractivity.activitystatus);

                        break;

                }

                notifyItemChanged(position);

            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_insertpostlike", e.getMessage(), 2, true, authoractivity.activitystatus);
            }

            super.handleMessage(msg);

        }

    };


    private final Handler handler_removepostlike = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {

            try {

                Bundle message_data = msg.getData();

                int action = message_data.getInt("action");
                int position = message_data.getInt("position");

                switch (action) {
                    case 0:

                        authoractivity.postrefresh.set_lastlikerefresh(System.currentTimeMillis());

                        break;

                    case 1:

                        new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_removepostlike", "Handler received error from runnable", 2, true, authoractivity.activitystatus);

                        break;

                }

                notifyItemChanged(position);

            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_removepostlike", e.getMessage(), 2, true, authoractivity.activitystatus);
            }

            super.handleMessage(msg);

        }

    };


    /**
     * Same pattern as the post like handlers, applied to wallpaperrefresh.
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

                        authoractivity.wallpaperrefresh.set_lastlikerefresh(System.currentTimeMillis());

                        break;

                    case 1:

                        new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_insertwallpaperlike", "Handler received error from runnable", 2, true, authoractivity.activitystatus);

                        break;

                }

                notifyItemChanged(position);

            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "handler_insertwallpaperlike", e.getMessage(), 2, true, authoractivity.activitystatus);
            }

            super.handleMessage(msg);

        }

    };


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
     * Same pattern, applied to ringtonesrefresh.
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
     * Same pattern, applied to homescreenrefresh.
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

        this.list_post = list_post;
        this.list_user = list_user;
        this.authoractivity = authoractivity;
        this.authoruploadtab1 = authoruploadtab1;

        // If anything here throws, premium, the cache and picasso stay null. Later calls such as
        // getItemViewType then fail inside their own try blocks and fall back to their defaults.
        try {

            premium = new ClsPremium(authoractivity);

            cachelinkpreview = new ClsCacheLinkPreview(authoractivity);

            OkHttpClient client = new OkHttpClient();
            // This adapter uses its own Picasso instance, which downloads through OkHttp.
            picasso = new Picasso.Builder(authoractivity).downloader(new OkHttp3Downloader(client)).build();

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
     * Call this when the owning screen is torn down. It drops queued messages so no handler
     * touches the adapter afterwards, then releases any native ads.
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

            if (nativeadfacebook != null) nativeadfacebook.destroy();
            if (adviewgoogle != null) adviewgoogle.destroy();

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "destroy", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

    }


    @Override
    public int getItemViewType(int position) {

        try {

            // Silver premium users get no ad rows. Any exception, including a null premium, falls
            // back to a post row.
            if (!premium.get_silver() && position > 0 && position % SHOWPOSITIONAD == 0) return VIEWTYPEAD;

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "getItemViewType", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

        return VIEWTYPECOMMUNITY;

    }


    /**
     * Maps an adapter position to an index in list_post by subtracting the ad rows before it. For
     * example, position 8 gives 8 - 1 = 7, and position 15 gives 15 - 2 = 13. Without silver
     * premium, and for positions below 7, the position is returned unchanged.
     */
    public int get_reallistposition(int position) {

        try {

            if (!premium.get_silver() && position >= SHOWPOSITIONAD) return position - (position / SHOWPOSITIONAD);

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "get_reallistposition", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

        return position;

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        try {

            if (viewType == VIEWTYPEAD) {

                View view = LayoutInflater.from(authoractivity).inflate(R.layout.recycler_ad, parent, false);
                return new ViewHolderAd(view);

            } else {

                View view;

                // A community layout setting of 1 selects the compact post row. Any other value
                // uses the full row.
                if (authoractivity.settings.get_communitylayout() == 1) view = LayoutInflater.from(authoractivity).inflate(R.layout.recycler_community_post_compact, parent, false);
                else view = LayoutInflater.from(authoractivity).inflate(R.layout.recycler_community_post, parent, false);

                return new ViewHolder(view);

            }

        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab1Adapter", "onCreateViewHolder", e.getMessage(), 0, true, authoractivity.activitystatus);
        }

        return null;

    }
}

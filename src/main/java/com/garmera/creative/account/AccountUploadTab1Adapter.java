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

/**
 * Adapter for the account's uploaded posts. Unless the user is silver premium, an ad row is
 * interleaved every SHOWPOSITIONAD adapter positions, so adapter positions and list_post indexes
 * differ and must be mapped with get_reallistposition.
 */
public class AccountUploadTab1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final AccountActivity accountactivity;
    private final AccountUploadTab1 accountuploadtab1;
    private final List<ClsPost> list_post;
    private final List<ClsUser> list_user;
    private ClsCacheLinkPreview cachelinkpreview;
    private ClsPremium premium;
    private Picasso picasso;

    /**
     * The view type values are what getItemViewType returns and onCreateViewHolder compares
     * against. SHOWPOSITIONAD is shared by getItemViewType and get_reallistposition, so changing
     * it moves both the ad slots and the index mapping.
     */
    private final static int VIEWTYPECOMMUNITY = 0, VIEWTYPEAD = 1, SHOWPOSITIONAD = 7;

    private NativeAd nativeadfacebook;
    private UnifiedNativeAdView adviewgoogle;

    private boolean running_loadmorepost, failed_loadmorepost, duplicated_loadmorepost, running_insertremovepostlike;
    private long lastresult_loadmorepost;

    AccountUploadTab1Adapter (List<ClsPost> list_post, List<ClsUser> list_user, AccountActivity accountactivity, AccountUploadTab1 accountuploadtab1) {
        this.list_post = list_post;
        this.list_user = list_user;
        this.accountactivity = accountactivity;
        this.accountuploadtab1 = accountuploadtab1;

        try {
            premium = new ClsPremium(accountactivity);
            cachelinkpreview = new ClsCacheLinkPreview(accountactivity);
            OkHttpClient okhttpc = new OkHttpClient();
            // Picasso gets its own OkHttp-backed downloader built here rather than the default
            // instance.
            picasso = new Picasso.Builder(accountactivity).downloader(new OkHttp3Downloader(okhttpc)).build();

            // All load and like flags start cleared. lastresult_loadmorepost starts at 0, meaning
            // no partial page has been seen yet.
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
     * Drops every pending message so no result arrives after teardown and touches this adapter or
     * the activity. Both native ad objects are destroyed here as well.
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

            if (nativeadfacebook != null) { nativeadfacebook.destroy(); }
            if (adviewgoogle != null) { adviewgoogle.destroy(); }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "destroy", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // Silver premium users never get ad rows, so every position is a post.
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
     * Maps an adapter position to a list_post index by subtracting the ad rows before it. It must
     * use the same SHOWPOSITIONAD rule as getItemViewType. For example, position 8 maps to 8 - 8/7
     * = 7 and position 15 maps to 15 - 2 = 13. Positions 0 to 6 and every position for silver
     * users map to themselves.
     */
    public int get_reallistposition(int position) {
        try {
            if (premium.get_silver()) {
                return position;
            } else {
                if (position >= SHOWPOSITIONAD) {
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

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // Ad rows use their own holder type. Post rows pick the compact layout only when the
            // community layout setting equals 1, and any other value gets the full layout.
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
     * Bound to the main looper so results posted by runnable_loadmorepost update the adapter on
     * the UI thread.
     */
    private final Handler handler_loadmorepost = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                int action_loadmore;
                Bundle bundle_result = msg.getData();
                action_loadmore = bundle_result.getInt("action");
                // Assume failure first. Only a successful result with a non-empty list clears the
                // flag, so an empty list counts as a failed load.
                failed_loadmorepost = true;

                switch (action_loadmore) {
                    case 0:
                        if (list_post != null && list_post.size() > 0) {
                            int postsizebefore = bundle_result.getInt("postsizebefore");
                            int postsizeafter = list_post.size();

                            // Fewer new posts than the server's scroll limit means a partial page
                            // came back. The time of that result is recorded in
                            // lastresult_loadmorepost.
                            if (postsizeafter - postsizebefore < accountactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                lastresult_loadmorepost = System.currentTimeMillis();
                            }

                            failed_loadmorepost = false;
                        }
                        break;
                    case 1:
                        // If the duplicated flag was raised during the load, the activity
                        // reinitializes the posts instead of logging the error.
                        if (duplicated_loadmorepost) {
                            accountactivity.reinizialize_post();
                        } else {
                            new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "handler_loadmorepost", "Handler received error from runnable", 1, true, accountactivity.activitystatus);
                        }
                        break;
                }

                // Runs for success and failure alike, so the list redraws either with new items or
                // with the failed state.
                notifyDataSetChanged();
            } catch (Exception e) {
                new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "handler_loadmorepost", e.getMessage(), 1, true, accountactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Loads more posts and reports to handler_loadmorepost. Action 0 carries the list size before
     * loading so the handler can count how many posts arrived. Action 1 signals failure.
     */
    private final Runnable runnable_loadmorepost = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                // The duplicated flag is cleared before each attempt so a value left from an
                // earlier run cannot suppress the retry.
                running_loadmorepost = true;
                duplicated_loadmorepost = false;

                // With a null list no message is sent, so the handler is not called and
                // failed_loadmorepost keeps its previous value.
                if (list_post != null) {
                    int postsizebefore = list_post.size();

                    if (run_loadmorepost()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("postsizebefore", postsizebefore);
                    } else {
                        // A failed load is retried once after the configured sleep, unless it was
                        // flagged as duplicated. In that case it fails straight away and the
                        // handler reinitializes the posts.
                        if (!duplicated_loadmorepost) {
                            Thread.sleep(accountactivity.getResources().getInteger(R.integer.serverurl_sleep));

                            if (run_loadmorepost()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("postsizebefore", postsizebefore);
                            } else {
                                bundle.putInt("action", 1);
                            }
                        } else { bundle.putInt("action", 1); }
                    }

                    message.setData(bundle);
                    handler_loadmorepost.sendMessage(message);
                }
            } catch (Exception e) {
                // An exception is still reported as action 1, so the handler always resets the
                // view state.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmorepost.sendMessage(message);
                new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "runnable_loadmorepost", e.getMessage(), 1, false, accountactivity.activitystatus);
            }

            // Reached after both success and exception, because the catch does not rethrow, so the
            // running flag is always released.
            running_loadmorepost = false;
        }
    };

    /**
     * Result of inserting a post like. Action 0 stamps the post refresh time so the tab knows its
     * like data changed, and action 1 logs an error. The row at "position" is redrawn in both
     * cases. Bundle.getInt returns 0 when the key is absent, so a message without a position
     * refreshes row 0.
     */
    private final android.os.Handler handler_insertpostlike = new android.os.Handler(Looper.getMainLooper()) {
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
                        new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "handler_insertpostlike", "Handler received error from runnable", 2, true, accountactivity.activitystatus);
                        break;
                }

                notifyItemChanged(listelementposition);
            } catch (Exception e) {
                new ClsError().add_error(accountactivity, AccountUploadTab1Adapter.class.getSimpleName(), "handler_insertpostlike", e.getMessage(), 2, true, accountactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Same contract as handler_insertpostlike for removing a post like. Both stamp the same
     * postrefresh time.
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
     * Wallpaper counterpart of the post like handlers. Action 0 stamps wallpaperrefresh, and the
     * row at "position" is redrawn regardless of outcome.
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
     * Removal counterpart of handler_insertwallpaperlike, sharing the same wallpaperrefresh stamp.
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
     * Ringtones counterpart of the post like handlers. Action 0 stamps ringtonesrefresh, and the
     * row is always redrawn.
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
     * Removal counterpart of handler_insertringtoneslike, sharing the same ringtonesrefresh stamp.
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
     * Home screen counterpart of the post like handlers. Action 0 stamps homescreenrefresh, and
     * the row is always redrawn.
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
     * Removal counterpart of handler_inserthomescreenlike, sharing the same homescreenrefresh
     * stamp.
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

}

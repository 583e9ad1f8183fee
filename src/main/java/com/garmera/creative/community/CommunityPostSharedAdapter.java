/*
 * Shows a list of shared posts, one row per post with its author's photo, name and nickname, and
 * puts a native ad row at every tenth position unless the user has the silver premium tier.
 * list_post and list_user are parallel lists: index i of each describes the same row, and
 * get_reallistposition maps adapter positions around the ad slots onto that index. Binding the
 * last row can start a worker thread that asks the server for the next page, appends each parsed
 * row on the main thread, rewrites the on-disk cache and then posts a result message to a
 * main-looper handler. The running, failed and duplicated flags and a last-result timestamp decide
 * when another page may be requested. destroy() drops pending messages and releases the ads and
 * the image loader.
 */
package com.garmera.creative.community;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsPost;
import com.garmera.creative.cls.ClsPremium;
import com.garmera.creative.cls.ClsServerControl;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.cls.user.ClsUserUtility;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Two row kinds share this adapter: user rows bound from the lists, and ad rows that fill
 * themselves when their holder is created.
 */
public class CommunityPostSharedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Posts in display order; its size is also the page offset sent to the server, and its ids are
     * the ones checked for duplicates. New rows are appended only on the main thread.
     */
    private final List<ClsPost> list_post;
    /**
     * Authors, index-aligned with list_post: row i pairs list_post.get(i) with list_user.get(i),
     * so both lists must grow together.
     */
    private final List<ClsUser> list_user;
    private final CommunityPostSharedActivity communitypostsharedactivity;
    /**
     * When get_silver() is true, ad rows disappear; item count, view types and position mapping
     * all read it, so they change together.
     */
    private ClsPremium premium;
    private ClsUserUtility userutility;
    private Picasso picasso;

    /**
     * Every positive multiple of this value is an ad position; getItemCount, getItemViewType and
     * get_reallistposition all rely on the same spacing.
     */
    private static final int SHOWPOSITIONAD = 10;
    private static final int VIEWTYPEUSER = 0;
    private static final int VIEWTYPEAD = 1;

    /**
     * True while a load-more thread is active, so repeated binds of the last row don't start a
     * second one.
     */
    private boolean running_loadmoreshared;
    /**
     * Time of the last load that returned less than a full page; 0 until then, so the first
     * end-of-list check always counts as a refresh.
     */
    private long lastresult_loadmoreshared;
    /**
     * Set by the handler after a failed load; the next trigger clears it instead of loading, so
     * one failure skips one attempt.
     */
    private boolean failed_loadmoreshared;
    /**
     * Set when the server returns a post already in list_post; while true, onBindViewHolder starts
     * no further load.
     */
    private boolean duplicated_loadmoreshared;

    CommunityPostSharedAdapter(List<ClsPost> list_post, List<ClsUser> list_user, CommunityPostSharedActivity communitypostsharedactivity) {
        this.list_post = list_post;
        this.list_user = list_user;
        this.communitypostsharedactivity = communitypostsharedactivity;

        // Any exception is only logged, so fields assigned after the failing statement keep their
        // default values.
        try {
            premium = new ClsPremium(communitypostsharedactivity);
            userutility = new ClsUserUtility(communitypostsharedactivity);
            OkHttpClient okhttpclientphoto = new OkHttpClient();
            // The adapter builds its own Picasso instance with an OkHttp downloader, and destroy()
            // shuts it down.
            picasso = new Picasso.Builder(communitypostsharedactivity).downloader(new OkHttp3Downloader(okhttpclientphoto)).build();

            running_loadmoreshared = false;
            lastresult_loadmoreshared = 0;
            failed_loadmoreshared = false;
            duplicated_loadmoreshared = false;
        } catch (Exception e) {
            new ClsError().add_error(communitypostsharedactivity, "CommunityPostSharedAdapter", "CommunityPostSharedAdapter", e.getMessage(), 0, true, communitypostsharedactivity.activitystatus);
        }
    }

    /**
     * Holds the views of one post row from recycler_user; the whole layoutuser area is the click
     * target.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layoutuser;
        private ImageView imageviewuser;
        private TextView textviewuser;
        private TextView textviewnickname;

        private ViewHolder(View view) {
            super(view);
            try {
                layoutuser = view.findViewById(R.id.layoutuser_community);
                imageviewuser = view.findViewById(R.id.imageviewuser_post);
                textviewuser = view.findViewById(R.id.textviewuser_post);
                textviewnickname = view.findViewById(R.id.textviewusernick_post);

            } catch (Exception e) {
                new ClsError().add_error(communitypostsharedactivity, "CommunityPostSharedAdapter", "ViewHolder", e.getMessage(), 0, false, communitypostsharedactivity.activitystatus);
            }
        }
    }

    public void destroy() {
        try {
            // Drops any load result still queued on the main looper, so handleMessage won't call
            // notifyDataSetChanged or reinizialize_shared after teardown.
            handler_loadmoreshared.removeCallbacksAndMessages(null);

            // Each new ad holder overwrites the ad fields, so every ad object created is also
            // kept in a list and destroyed here.
            for (NativeAd nativead : list_nativeadfacebook) {
                nativead.destroy();
            }

            for (UnifiedNativeAdView adview : list_adviewgoogle) {
                adview.destroy();
            }

            // picasso is null if the constructor threw before building it.
            if (picasso != null) {
                picasso.shutdown();
            }
        } catch (Exception e) {
            new ClsError().add_error(communitypostsharedactivity, "CommunityPostSharedAdapter", "destroy", e.getMessage(), 0, true, communitypostsharedactivity.activitystatus);
        }
    }

    /**
     * For non-silver users positions 10, 20, 30 and so on are ads, while position 0 never is; if
     * get_silver() throws, the row falls back to a user row.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            if (!premium.get_silver()) {
                if (position > 0) {
                    if (position % SHOWPOSITIONAD == 0) {
                        return VIEWTYPEAD;
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(communitypostsharedactivity, "CommunityPostSharedAdapter", "getItemViewType", e.getMessage(), 0, true, communitypostsharedactivity.activitystatus);
        }

        return VIEWTYPEUSER;
    }

    /**
     * Converts an adapter position to a list index by subtracting the ad rows before it: position
     * 11 gives 11 - 1 = 10, position 21 gives 21 - 2 = 19, and positions below 10 map to
     * themselves. It is meaningful only for user rows; ad position 10 would give 9, which already
     * belongs to position 9.
     */
    private int get_reallistposition(int position) {
        try {
            if (!premium.get_silver()) {
                if (position >= SHOWPOSITIONAD) {
                    return position - (position / SHOWPOSITIONAD);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(communitypostsharedactivity, "CommunityPostSharedAdapter", "get_reallistposition", e.getMessage(), 0, true, communitypostsharedactivity.activitystatus);
        }

        return position;
    }

    /**
     * Returns null only when inflation throws, after the error is logged.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            if (viewType == VIEWTYPEAD) {
                // The ad load starts in the ViewHolderAd constructor and nothing is bound for ad
                // rows, so a recycled ad holder keeps the ad it already loaded.
                final View view = LayoutInflater.from(communitypostsharedactivity).inflate(R.layout.recycler_ad, parent, false);
                return new ViewHolderAd(view);
            } else {
                final View view = LayoutInflater.from(communitypostsharedactivity).inflate(R.layout.recycler_user, parent, false);
                return new ViewHolder(view);
            }
        } catch (Exception e) {
            new ClsError().add_error(communitypostsharedactivity, "CommunityPostSharedAdapter", "onCreateViewHolder", e.getMessage(), 0, true, communitypostsharedactivity.activitystatus);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        try {
            // The load-more check runs only when the last adapter position is bound, that is, when
            // the user reaches the end of the list.
            if(position == (this.getItemCount() - 1)) {
                // A size that is not a multiple of the page size means the last page came back
                // short. With a page size of, say, 20, a list of 40 allows a load and a list of 47
                // does not.
                if ((list_post.size() % communitypostsharedactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) == 0) {
                    if (!running_loadmoreshared) {
                        // Skipped while the activity is still loading the first page, so two
                        // requests don't fetch overlapping rows.
                        if (!communitypostsharedactivity.running_inizializeshared) {
                            // True when more than the serverurl_refresh interval has passed since
                            // lastresult_loadmoreshared; with lastresult still 0 it is always
                            // true.
                            boolean refresh = ((System.currentTimeMillis() - lastresult_loadmoreshared) > communitypostsharedactivity.getResources().getInteger(R.integer.serverurl_refresh));

                            // An edit or follower change that the activity's refresh trackers
                            // recorded after the last short result also allows another attempt
                            // before the interval has passed.
                            if (refresh || (communitypostsharedactivity.postrefresh.get_lasteditrefresh() > lastresult_loadmoreshared) ||
                                    (communitypostsharedactivity.userrefresh.get_lasteditrefresh() > lastresult_loadmoreshared) ||
                                    (communitypostsharedactivity.userrefresh.get_lastfollowerrefresh() > lastresult_loadmoreshared) ||
                                    (communitypostsharedactivity.wallpaperrefresh.get_lasteditrefresh() > lastresult_loadmoreshared) ||
                                    (communitypostsharedactivity.ringtonesrefresh.get_lasteditrefresh() > lastresult_loadmoreshared) ||
                                    (communitypostsharedactivity.homescreenrefresh.get_lasteditrefresh() > lastresult_loadmoreshared)) {

                                // After a failure this bind only clears failed, and the next bind
                                // of the last row retries. A duplicate keeps blocking here,
                                // because the flag is cleared only inside the runnable.
                                if (!failed_loadmoreshared && !duplicated_loadmoreshared) {
                                    // Set before start() so a bind arriving before the thread
                                    // begins sees a load in progress.
                                    running_loadmoreshared = true;
                                    new Thread(runnable_loadmoreshared).start();
                                } else {
                                    failed_loadmoreshared = false;
                                }
                            }
                        }
                    }
                }
            }

            // Ad rows need nothing bound here.
            if (getItemViewType(position) == VIEWTYPEUSER) {
                final ViewHolder listholder = (ViewHolder) holder;
                // The post and its author come from the same mapped index.
                final ClsPost post = list_post.get(get_reallistposition(position));
                final ClsUser user = list_user.get(get_reallistposition(position));

                userutility.inizialize_picassophoto(user, picasso, listholder.imageviewuser);
                listholder.textviewuser.setText(userutility.get_publicname(user));
                listholder.textviewnickname.setText(userutility.get_publicnickname(user));

                // The click opens CommunityPost and passes every post field and the author's
                // profile fields as extras, using the post and user captured at bind time.
                listholder.layoutuser.setOnClickListener(listener -> {
                    try {
                        final Bundle bundle = new Bundle();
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

                        // refresh carries the activity's refresh_inizializeshared value to the
                        // opened screen.
                        bundle.putLong("refresh", communitypostsharedactivity.refresh_inizializeshared);

                        final Intent intent = new Intent(communitypostsharedactivity, CommunityPost.class);
                        intent.putExtras(bundle);
                        communitypostsharedactivity.startActivity(intent);

                    } catch (Exception e) {
                        new ClsError().add_error(communitypostsharedactivity, "CommunityPostSharedAdapter", "onClick", e.getMessage(), 2, true, communitypostsharedactivity.activitystatus);
                    }
                });
            }
        } catch (Exception e) {
            new ClsError().add_error(communitypostsharedactivity, "CommunityPostSharedAdapter", "onBindViewHolder", e.getMessage(), 0, false, communitypostsharedactivity.activitystatus);
        }
    }

    /**
     * Adds ad rows for non-silver users. With n posts and n >= 11 the count is n + (n - 2) / 9: 11
     * posts give 12 rows (ad at 10), 19 give 20, and 20 give 22 (ads at 10 and 20). With 10 or
     * fewer posts no ad appears.
     */
    @Override
    public int getItemCount() {
        try {
            if (!premium.get_silver()) {
                if (((list_post.size() - 1)) >= SHOWPOSITIONAD) {
                    return (list_post.size() + ((list_post.size() - 2) / (SHOWPOSITIONAD - 1)));
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(communitypostsharedactivity, "CommunityPostSharedAdapter", "getItemCount", e.getMessage(), 0, true, communitypostsharedactivity.activitystatus);
        }

        return list_post.size();
    }

    /**
     * Receives the worker's result on the main thread: action 0 is a successful load and action 1
     * a failure.
     */
    private final Handler handler_loadmoreshared = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");
                // Assumed failed until case 0 shows otherwise, so action 1, a null list or an
                // empty list leaves it set.
                failed_loadmoreshared = true;

                switch (action) {
                    case 0: {
                        if (list_post != null) {
                            if (list_post.size() > 0) {
                                int sharedsizebefore = bundle.getInt("sharedsizebefore");
                                // Fewer new rows than a page means the server has no more rows for
                                // now. Stamping the time makes onBindViewHolder wait for the
                                // refresh interval or a newer edit: with a page of 20, growing
                                // from 40 to 47 rows adds 7, 7 < 20, so the time is recorded.
                                if ((list_post.size() - sharedsizebefore) < communitypostsharedactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                    lastresult_loadmoreshared = System.currentTimeMillis();
                                }
                                failed_loadmoreshared = false;
                            }
                        }
                        break;
                    }
                    case 1: {
                        if (duplicated_loadmoreshared) {
                            // When the response held a post already in list_post, the activity's
                            // reinizialize_shared() is called instead of logging an error.
                            communitypostsharedactivity.reinizialize_shared();

                        } else {
                            new ClsError().add_error(communitypostsharedactivity, "CommunityPostSharedAdapter", "handler_loadmoreshared", "Handler received error from runnable", 1, true, communitypostsharedactivity.activitystatus);
                        }
                        break;
                    }
                }

                // Runs for both success and failure, so rows appended during the load become
                // visible either way.
                notifyDataSetChanged();

            } catch (Exception e) {
                new ClsError().add_error(communitypostsharedactivity, "CommunityPostSharedAdapter", "handler_loadmoreshared", e.getMessage(), 1, true, communitypostsharedactivity.activitystatus);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Runs on a worker thread. The result is posted to handler_loadmoreshared on the main looper,
     * and the adapter and its lists are changed only on the main thread.
     */
    private final Runnable runnable_loadmoreshared = new Runnable() {
        // Loads one page and retries once after the serverurl_sleep delay, unless the failure came
        // from a duplicate id; the outcome is always sent to the handler as a message, except when
        // list_post is null.
        @Override
        public void run() {
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            try {
                // Also set before the thread starts, so a bind between start() and this line
                // already sees it as true.
                running_loadmoreshared = true;
                // Cleared for each attempt; loadmore_sharedjsonarray sets it when the response
                // repeats a known id.
                duplicated_loadmoreshared = false;
                if (list_post != null) {
                    // The size before the load lets the handler count how many rows this attempt
                    // appended.
                    int sharedsizebefore = list_post.size();

                    if (run_loadmoreshared()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("sharedsizebefore", sharedsizebefore);

                    } else {
                        if (!duplicated_loadmoreshared) {
                            Thread.sleep(communitypostsharedactivity.getResources().getInteger(R.integer.serverurl_sleep));

                            if (run_loadmoreshared()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("sharedsizebefore", sharedsizebefore);

                            } else {
                                bundle.putInt("action", 1);
                            }
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }

                    // When list_post is null no message is sent, and only running is cleared.
                    message.setData(bundle);
                    handler_loadmoreshared.sendMessage(message);
                }
            } catch (Exception e) {
                // Any exception, including an interrupted sleep, still reports action 1 so that
                // the handler runs.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmoreshared.sendMessage(message);

                new ClsError().add_error(communitypostsharedactivity, "CommunityPostSharedAdapter", "runnable_loadmoreshared", e.getMessage(), 1, false, communitypostsharedactivity.activitystatus);
            }

            // Cleared on every path, after the message has been queued.
            running_loadmoreshared = false;
        }
    };

    /**
     * Posts a form-encoded request for the next page and passes the response to the parser. It
     * returns true only when the whole response was parsed without a duplicate id, and it needs a
     * signed-in user and a non-empty list.
     */
    private boolean run_loadmoreshared() {
        boolean result = false;

        try {
            if (list_post != null && list_post.size() > 0 && communitypostsharedactivity.signin.get_signedin()) {
                String script;
                // lastlimit is the number of rows already held and limit is the page size, so the
                // server is asked for the rows after those already shown. The activity's
                // SERVERPOST_SHARED text is appended right after the control value.
                String data = "control=" + Uri.encode(new ClsServerControl(communitypostsharedactivity).get_control()) + communitypostsharedactivity.SERVERPOST_SHARED +
                        "&lastlimit=" + list_post.size() +
                        "&limit=" + communitypostsharedactivity.getResources().getInteger(R.integer.serverurl_scrolllimit);

                URL url = new URL(communitypostsharedactivity.SERVERURL_SHARED);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(communitypostsharedactivity.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setReadTimeout(communitypostsharedactivity.getResources().getInteger(R.integer.serverurl_timeout));
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");

                StringBuilder webjson = new StringBuilder();
                try {
                    try (OutputStreamWriter webwriter = new OutputStreamWriter(connection.getOutputStream())) {
                        webwriter.write(data);
                        webwriter.flush();
                    }

                    try (BufferedReader webreader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        // Lines are joined without their line breaks into one string for the JSON
                        // parser.
                        while ((script = webreader.readLine()) != null) {
                            webjson.append(script);
                        }
                    }
                } finally {
                    // Disconnect runs even when writing or reading throws; the exception then
                    // reaches the outer catch, and the method returns false.
                    connection.disconnect();
                }

                result = loadmore_sharedjsonarray(webjson.toString());

                // The cache is rewritten only after a successful page, from the lists as they
                // stand after the append.
                if (result) {
                    update_cacheshared();
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(communitypostsharedactivity, "CommunityPostSharedAdapter", "run_loadmoreshared", e.getMessage(), 1, false, communitypostsharedactivity.activitystatus);
        }

        return result;
    }

    /**
     * Parses a JSON array of post objects, each also carrying its author's fields, and appends the
     * rows one at a time. It returns true for an empty string or an empty array without adding
     * anything, and false on a duplicate id, a missing key or malformed JSON; rows appended before
     * the failing one stay in the lists.
     */
    private boolean loadmore_sharedjsonarray(String json) {
        try {
            if (list_post != null && list_user != null) {
                if (json != null && !json.isEmpty()) {
                    JSONArray jsonarray = new JSONArray(json);

                    for (int u = 0; u < jsonarray.length(); u++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(u);

                        ClsPost post = new ClsPost();
                        ClsUser user = new ClsUser(communitypostsharedactivity);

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

                        // The author's id is taken from the post's user field.
                        user.set_id(jsonobject.getString("user"));
                        user.set_displayname(jsonobject.getString("displayname"));
                        user.set_familyname(jsonobject.getString("familyname"));
                        user.set_givenname(jsonobject.getString("givenname"));
                        user.set_photo(jsonobject.getString("photo"));
                        user.set_creativename(jsonobject.getString("creativename"));
                        user.set_creativephoto(jsonobject.getString("creativephoto"));
                        user.set_creativenickname(jsonobject.getString("creativenickname"));

                        // Each new row is compared against every held post, so a page of p rows
                        // checked against n held posts costs about n times p comparisons.
                        for(int a = 0; a < list_post.size(); a++) {
                            if(list_post.get(a).id.equals(post.id)) {
                                duplicated_loadmoreshared = true;
                            }
                        }

                        // Stops at the first repeated id; the flag stays set so that the runnable
                        // and the handler can see it.
                        if(duplicated_loadmoreshared) {
                            return false;
                        }

                        add_loadedshared(post, user);

                    }
                }

                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(communitypostsharedactivity, "CommunityPostSharedAdapter", "loadmore_sharedjsonarray", e.getMessage(), 1, false, communitypostsharedactivity.activitystatus);
        }

        return false;
    }

    /**
     * Appends the row on the UI thread and blocks the worker until that is done, so the next row's
     * duplicate scan and the size the handler compares against both include this row.
     */
    private void add_loadedshared(final ClsPost post, final ClsUser user) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        communitypostsharedactivity.runOnUiThread(() -> {
            try {
                list_post.add(post);
                list_user.add(user);
                // Notifies once for each row, so rows appear as they are parsed.
                notifyDataSetChanged();
            } finally {
                latch.countDown();
            }
        });
        latch.await();
    }

    /**
     * Rewrites the cache file with every held row, one JSON object per row that holds the post and
     * author fields under the same keys loadmore_sharedjsonarray reads. The activity's
     * running_updatecacheshared flag keeps two writers from overlapping; it is cleared both on
     * success and on exception.
     */
    private void update_cacheshared() {
        try {
            if (!communitypostsharedactivity.running_updatecacheshared) {
                communitypostsharedactivity.running_updatecacheshared = true;

                if (list_post != null && list_user != null) {
                    JSONArray jsonarraysaveshared = new JSONArray();
                    // list_user.get(u) relies on list_user being at least as long as list_post.
                    for (int u = 0; u < list_post.size(); u++) {
                        JSONObject jsonobjectsaveshared = new JSONObject();

                        jsonobjectsaveshared.put("id", list_post.get(u).id);
                        jsonobjectsaveshared.put("user", list_post.get(u).user);
                        jsonobjectsaveshared.put("datetime", list_post.get(u).datetime);
                        jsonobjectsaveshared.put("editdatetime", list_post.get(u).editdatetime);
                        jsonobjectsaveshared.put("type", list_post.get(u).type);
                        jsonobjectsaveshared.put("text", list_post.get(u).text);
                        jsonobjectsaveshared.put("extra", list_post.get(u).extra);
                        jsonobjectsaveshared.put("tags", list_post.get(u).tags);
                        jsonobjectsaveshared.put("likes", list_post.get(u).likes);
                        jsonobjectsaveshared.put("comments", list_post.get(u).comments);
                        jsonobjectsaveshared.put("likeuser", list_post.get(u).likeuser);
                        jsonobjectsaveshared.put("shared", list_post.get(u).shared);

                        jsonobjectsaveshared.put("displayname", list_user.get(u).get_displayname());
                        jsonobjectsaveshared.put("familyname", list_user.get(u).get_familyname());
                        jsonobjectsaveshared.put("givenname", list_user.get(u).get_givenname());
                        jsonobjectsaveshared.put("photo", list_user.get(u).get_photo());
                        jsonobjectsaveshared.put("creativename", list_user.get(u).get_creativename());
                        jsonobjectsaveshared.put("creativephoto", list_user.get(u).get_creativephoto());
                        jsonobjectsaveshared.put("creativenickname", list_user.get(u).get_creativenickname());
                        jsonarraysaveshared.put(jsonobjectsaveshared);
                    }

                    File filedirectory = new File(communitypostsharedactivity.CACHEFOLDERPATH_POSTSHARED);
                    if (!filedirectory.exists()) {
                        filedirectory.mkdirs();
                    }

                    File filecache = new File(communitypostsharedactivity.CACHEFILEPATH_SHARED);
                    // The old file is deleted and recreated, so the cache holds only the latest
                    // full list; if createNewFile returns false, nothing is written.
                    if (filecache.exists()) {
                        filecache.delete();
                    }

                    if (filecache.createNewFile()) {
                        FileOutputStream fileoutputstream = new FileOutputStream(filecache);
                        OutputStreamWriter outputwriter = new OutputStreamWriter(fileoutputstream);
                        outputwriter.append(jsonarraysaveshared.toString());
                        outputwriter.close();
                        fileoutputstream.flush();
                        fileoutputstream.close();
                    }
                }

                communitypostsharedactivity.running_updatecacheshared = false;
            }
        } catch (Exception e) {
            communitypostsharedactivity.running_updatecacheshared = false;
            new ClsError().add_error(communitypostsharedactivity, "CommunityPostSharedAdapter", "update_cachepost", e.getMessage(), 1, false, communitypostsharedactivity.activitystatus);
        }
    }

    /**
     * The most recently created Facebook ad, overwritten by each new ViewHolderAd; onAdLoaded
     * compares against it.
     */
    private NativeAd nativeadfacebook;
    private UnifiedNativeAdView adviewgoogle;
    /**
     * Every ad object created, kept so that destroy() can release all of them.
     */
    private final List<NativeAd> list_nativeadfacebook = new ArrayList<>();
    private final List<UnifiedNativeAdView> list_adviewgoogle = new ArrayList<>();

    /**
     * An ad row that tries an Audience Network native ad first and falls back to a Google native
     * ad when that fails; the load starts as soon as the holder is created.
     */
    public class ViewHolderAd extends RecyclerView.ViewHolder {

        ViewHolderAd(View view) {
            super(view);
            try {
                final NativeAdLayout nativeadlayoutfacebook = view.findViewById(R.id.nativeadlayoutfacebook_ad);
                final FrameLayout framelayoutgoogle = view.findViewById(R.id.framelayoutgoogle_ad);

                AudienceNetworkAds.initialize(communitypostsharedactivity);
                nativeadfacebook = new NativeAd(communitypostsharedactivity, communitypostsharedactivity.getResources().getString(R.string.facebook_native));
                list_nativeadfacebook.add(nativeadfacebook);

                NativeAdListener nativeadlistener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        try {
                            nativeadlayoutfacebook.setVisibility(View.GONE);

                            final AdLoader.Builder builder = new AdLoader.Builder(communitypostsharedactivity, communitypostsharedactivity.getResources().getString(R.string.nativeadvanced));
                            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                @Override
                                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                    try {
                                        LayoutInflater inflater = LayoutInflater.from(communitypostsharedactivity);
                                        adviewgoogle = (UnifiedNativeAdView) inflater.inflate(R.layout.recycler_nativeadgoogle_compact, framelayoutgoogle, false);
                                        list_adviewgoogle.add(adviewgoogle);
                                        adviewgoogle.setIconView(adviewgoogle.findViewById(R.id.imageviewicon_nativeadgoogle_compact));
                                        adviewgoogle.setHeadlineView(adviewgoogle.findViewById(R.id.textviewheadline_nativeadgoogle_compact));
                                        adviewgoogle.setBodyView(adviewgoogle.findViewById(R.id.textviewbody_nativeadgoogle_compact));

                                        // Falls back to a local drawable when the ad has no icon.
                                        if (unifiedNativeAd.getIcon() != null) {
                                            ((ImageView) adviewgoogle.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                                        } else {
                                            ((ImageView) adviewgoogle.getIconView()).setImageResource(R.drawable.ic_no_wallpaper);
                                        }

                                        ((TextView) adviewgoogle.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

                                        if (unifiedNativeAd.getBody() != null) {
                                            ((TextView) adviewgoogle.getBodyView()).setText(unifiedNativeAd.getBody());
                                            adviewgoogle.getBodyView().setVisibility(View.VISIBLE);
                                        } else {
                                            adviewgoogle.getBodyView().setVisibility(View.GONE);
                                        }

                                        // The native ad is attached after its asset views are
                                        // filled, and the frame is emptied first so it shows only
                                        // one Google ad view.
                                        adviewgoogle.setNativeAd(unifiedNativeAd);
                                        framelayoutgoogle.removeAllViews();
                                        framelayoutgoogle.addView(adviewgoogle);
                                        framelayoutgoogle.setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                        new ClsError().add_error(communitypostsharedactivity, "CommunityPostSharedAdapter", "onUnifiedNativeAdLoaded", e.getMessage(), 0, false, communitypostsharedactivity.activitystatus);
                                    }
                                }
                            });
                            final AdListener adlistenergoogle = new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    try {
                                        // Once both networks have failed, the row keeps both of
                                        // its containers hidden.
                                        framelayoutgoogle.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        new ClsError().add_error(communitypostsharedactivity, "CommunityPostSharedAdapter", "onAdFailedToLoad", e.getMessage(), 0, false, communitypostsharedactivity.activitystatus);
                                    }
                                }
                            };
                            builder.withAdListener(adlistenergoogle).build().loadAd(new AdRequest.Builder().build());

                        } catch (Exception e) {
                            new ClsError().add_error(communitypostsharedactivity, "CommunityPostSharedAdapter", "onError", e.getMessage(), 0, false, communitypostsharedactivity.activitystatus);
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        try {
                            // Only the ad most recently created by any holder passes this check; a
                            // callback for an earlier holder's ad takes the else branch and hides
                            // that holder's layout.
                            if (nativeadfacebook == ad) {
                                nativeadfacebook.unregisterView();
                                LinearLayout adView = (LinearLayout) LayoutInflater.from(communitypostsharedactivity).inflate(R.layout.recycler_nativeadfacebook_compact, nativeadlayoutfacebook, false);
                                nativeadlayoutfacebook.addView(adView);
                                ImageView icon = adView.findViewById(R.id.imageviewicon_nativeadfacebook_compact);
                                TextView advertiser = adView.findViewById(R.id.textviewadvertiser_nativeadfacebook_compact);
                                TextView body = adView.findViewById(R.id.textviewbody_nativeadfacebook_compact);

                                if (nativeadfacebook.getAdvertiserName() != null) {
                                    advertiser.setText(nativeadfacebook.getAdvertiserName());
                                } else {
                                    advertiser.setText("");
                                }

                                if (nativeadfacebook.getAdBodyText() != null) {
                                    body.setText(nativeadfacebook.getAdBodyText());
                                    body.setVisibility(View.VISIBLE);
                                } else {
                                    body.setVisibility(View.GONE);
                                }

                                // Only the advertiser text is registered as clickable; the icon is
                                // passed as the ad icon view, and no media view is given.
                                List<View> clickableviews = new ArrayList<>();
                                clickableviews.add(advertiser);

                                nativeadfacebook.registerViewForInteraction(adView, null, icon, clickableviews);

                                nativeadlayoutfacebook.setVisibility(View.VISIBLE);
                            } else {
                                nativeadlayoutfacebook.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            new ClsError().add_error(communitypostsharedactivity, "CommunityPostSharedAdapter", "onAdLoaded", e.getMessage(), 0, false, communitypostsharedactivity.activitystatus);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };
                // The listener reaches the ad through the load config, so it must be built before
                // loadAd is called.
                NativeAdBase.NativeLoadAdConfig nativeAdConfig = nativeadfacebook.buildLoadAdConfig().withAdListener(nativeadlistener).build();
                nativeadfacebook.loadAd(nativeAdConfig);

            } catch (Exception e) {
                new ClsError().add_error(communitypostsharedactivity, "CommunityPostSharedAdapter", "ViewHolderAd", e.getMessage(), 0, true, communitypostsharedactivity.activitystatus);
            }
        }
    }
}

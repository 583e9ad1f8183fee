/*
 * Feeds a RecyclerView with homescreen cards for one tag and, for users without the silver premium
 * level, inserts a native ad row at positions 5, 10, 15 and so on, mapping adapter positions back
 * to list indexes. Binding the last row can start a worker thread that POSTs the tag, a day-based
 * control value and the current list size to the server. The worker parses the returned JSON page
 * on the main thread, appends new items to the list passed in and rewrites TagTab4's cache file. A
 * main-looper Handler then receives the outcome, clears the running flag, records short pages,
 * failures and duplicates that gate the next attempt, and refreshes the rows. Ad rows try an
 * Audience Network native ad first and fall back to a Google native ad; destroy releases them.
 */
package com.garmera.creative.tag;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.github.florent37.picassopalette.PicassoPalette;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.OkHttp3Downloader;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsHomescreen;
import com.garmera.creative.cls.ClsHomescreenRefresh;
import com.garmera.creative.cls.premium.ClsPremium;
import com.garmera.creative.cls.ClsSha256;
import com.garmera.creative.homescreen.HomescreenCard;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.FutureTask;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagTab4Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //ads
    private static final int VIEWTYPEHOMESCREEN = 0;
    /**
     * Ad rows use their own layout and holder, and onBindViewHolder fills only card rows, so each
     * ad holder keeps the ad it started loading when it was created.
     */
    private static final int VIEWTYPEAD = 1;
    /**
     * Every adapter position that is a positive multiple of this value is an ad row: 5, 10, 15 and
     * so on.
     */
    private static final int SHOWPOSITIONAD = 5;

    /**
     * Items in server order. The load-more path appends to this same list and the cache writer
     * serializes it, so adapter positions go through get_reallistposition before indexing it.
     */
    private final List<ClsHomescreen> list_homescreen;
    private final TagActivity tagactivity;
    private final TagTab4 tagtab4;
    /**
     * Checked in getItemViewType, get_reallistposition and getItemCount; when get_silver is true
     * no ad rows are inserted and positions equal list indexes.
     */
    private ClsPremium premium;
    /**
     * The value ClsSha256.get_sha256 returns for the day of the month as text. It is computed once
     * in the constructor and sent as the control field with each load-more request.
     */
    private String CONTROL;
    /**
     * A single Picasso instance with an OkHttp3 downloader, used for every card image.
     */
    private Picasso picasso;
    /**
     * Not used by the adapter itself; it is passed on to HomescreenCard in the click bundle.
     */
    private final long refresh;
    private ClsHomescreenRefresh homescreenrefresh;
    /**
     * True from the moment a load is started on the main thread until the handler processes its
     * result; volatile, as the worker writes it too and the main thread reads it. While it is
     * true, the last card row shows a spinner and no second load thread is started.
     */
    private volatile boolean running_loadmorehomescreen;
    /**
     * Time in milliseconds when a load last added fewer items than one page. It starts at 0, so
     * the time gate in onBindViewHolder passes for the first load.
     */
    private long lastresult_loadmorehomescreen;
    /**
     * The handler sets it after each result and clears it again only on a successful load; a set
     * flag makes the next last-row bind skip loading once and just clear it.
     */
    private boolean failed_loadmorehomescreen;
    /**
     * Set when a server page contains an id already in the list. While it is set, last-row binds
     * start no load, and the handler calls TagTab4's reinizialize_homescreen instead of logging an
     * error.
     */
    private boolean duplicated_loadmorehomescreen;

    /**
     * The Audience Network ad created by the most recently built ad holder; ViewHolderAd calls
     * loadAd on this field right after assigning it.
     */
    private NativeAd nativeadfacebook;
    /**
     * Every Audience Network ad created by this adapter, kept so destroy can release each of them.
     */
    private final List<NativeAd> list_nativeadfacebook = new ArrayList<>();
    /**
     * The Google native ad view from the latest fallback load; each new one replaces this
     * reference.
     */
    private UnifiedNativeAdView adviewgoogle;

    /**
     * A failure while building the helpers is only logged through ClsError. The four load flags
     * start cleared, so the first last-row bind can start a load.
     */
    TagTab4Adapter(List<ClsHomescreen> list_homescreen, long refresh, TagActivity tagactivity, TagTab4 tagtab4) {
        this.list_homescreen = list_homescreen;
        this.refresh = refresh;
        this.tagactivity = tagactivity;
        this.tagtab4 = tagtab4;

        try {
            premium = new ClsPremium(tagactivity);
            CONTROL = new ClsSha256().get_sha256(String.valueOf(Calendar.getInstance().get(Calendar.DATE)));
            OkHttpClient okHttpClient = new OkHttpClient();
            picasso = new Picasso.Builder(tagactivity).downloader(new OkHttp3Downloader(okHttpClient)).build();

            homescreenrefresh = new ClsHomescreenRefresh(tagactivity);

            running_loadmorehomescreen = false;
            lastresult_loadmorehomescreen = 0;
            failed_loadmorehomescreen = false;
            duplicated_loadmorehomescreen = false;
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab4Adapter", "TagTab4Adapter", e.getMessage(), 0, true, tagactivity.activitystatus);
        }
    }

    /**
     * Releases the Audience Network ads and the most recent Google ad held by this adapter. The
     * owner should call this when the list goes away.
     */
    public void destroy() {
        // The current nativeadfacebook is also in the list, so the loop skips it and each ad is
        // destroyed once; clearing the list then drops the references.
        try {
            if (nativeadfacebook != null) {
                nativeadfacebook.destroy();
            }
            for (NativeAd nativead : list_nativeadfacebook) {
                if (nativead != nativeadfacebook) {
                    nativead.destroy();
                }
            }
            list_nativeadfacebook.clear();
            if (adviewgoogle != null) {
                adviewgoogle.destroy();
            }
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab4Adapter", "destroy", e.getMessage(), 0, true, tagactivity.activitystatus);
        }
    }

    /**
     * Position 0 is never an ad. For non-silver users, position 10 returns VIEWTYPEAD and position
     * 11 returns VIEWTYPEHOMESCREEN; any exception falls back to a card row.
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

            return VIEWTYPEHOMESCREEN;
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab4Adapter", "getItemViewType", e.getMessage(), 0, true, tagactivity.activitystatus);
        }

        return VIEWTYPEHOMESCREEN;
    }

    /**
     * Subtracts the ad rows at or before the position. Position 7 has one ad above it (at 5) and
     * maps to index 6; position 12 has two (at 5 and 10) and maps to 10. In this adapter it is
     * called only for card positions, so the result for an ad position is not used.
     */
    private int get_reallistposition(int position) {
        try {
            if (!premium.get_silver()) {
                if (position >= SHOWPOSITIONAD) {
                    return position - (position / SHOWPOSITIONAD);
                }
            }

            return position;
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab4Adapter", "get_reallistposition", e.getMessage(), 0, true, tagactivity.activitystatus);
        }

        return position;
    }

    /**
     * Picks the layout from the type given by getItemViewType. Each ad holder starts an ad request
     * in its constructor, so every ad holder created means a new ad load. Returns null if
     * inflation throws.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            if (viewType == VIEWTYPEAD) {
                final View view = LayoutInflater.from(tagactivity).inflate(R.layout.recycler_ad, parent, false);
                return new ViewHolderAd(view);
            } else {
                final View view = LayoutInflater.from(tagactivity).inflate(R.layout.recycler_homescreen, parent, false);
                return new ViewHolder(view);
            }
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab4Adapter", "onCreateViewHolder", e.getMessage(), 0, true, tagactivity.activitystatus);
        }

        return null;
    }

    /**
     * Runs the load-more check for whichever row is last, ad or card, then fills card rows only.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            /*lastposition for load again the homescreen*/
            if (position == getItemCount() - 1) {
                // A load is considered only when the list length is an exact multiple of the page
                // size, meaning the last page came back full. With a page size of 20, 40 items
                // qualify and 37 do not. It also waits while a load-more or TagTab4's initial load
                // is running.
                if (((list_homescreen.size() % tagactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) == 0) && (!running_loadmorehomescreen) && (!tagtab4.running_inizializehomescreen)) {
                    // The time gate passes once serverurl_refresh milliseconds have gone by since
                    // the last short page, or when ClsHomescreenRefresh reports a value at or
                    // after that time. While lastresult is still 0 it passes at once.
                    if (((System.currentTimeMillis() - lastresult_loadmorehomescreen) >= tagactivity.getResources().getInteger(R.integer.serverurl_refresh)) || (homescreenrefresh.get_lasteditrefresh() >= lastresult_loadmorehomescreen)) {
                        // A previous failure blocks just this one attempt and is cleared here, so
                        // the next last-row bind retries. A duplicate is not cleared here and
                        // keeps blocking.
                        if ((!failed_loadmorehomescreen) && (!duplicated_loadmorehomescreen)) {
                            // Set on the main thread before the thread starts, so another bind of
                            // the last row cannot launch a second thread and the spinner below
                            // shows at once.
                            running_loadmorehomescreen = true;
                            Thread thread = new Thread(runnable_loadmorehomescreen);
                            thread.start();
                        } else {
                            failed_loadmorehomescreen = false;
                        }
                    }
                }
            }

            if (getItemViewType(position) == VIEWTYPEHOMESCREEN) {
                final ViewHolder viewholder = (ViewHolder) holder;

                // Only the last card row shows the spinner, and only while a load-more or
                // TagTab4's initial load is running; every other bind sets it to GONE, which
                // resets recycled holders.
                if (position == getItemCount() - 1) {
                    if ((running_loadmorehomescreen) || (tagtab4.running_inizializehomescreen)) {
                        viewholder.circularprogressbar.setVisibility(View.VISIBLE);
                    } else {
                        viewholder.circularprogressbar.setVisibility(View.GONE);
                    }
                } else {
                    viewholder.circularprogressbar.setVisibility(View.GONE);
                }

                final ClsHomescreen homescreen = list_homescreen.get(get_reallistposition(position));

                // A colorpalette of 0 marks an item whose color was never computed. Once computed
                // it is stored on the item, so later binds skip the palette step and the click
                // bundle and cache file carry the color.
                if (homescreen.colorpalette == 0) {
                    picasso.load(homescreen.url).centerInside().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageview,
                            PicassoPalette.with(homescreen.url, viewholder.imageview).use(3)
                                    .intoCallBack(palette -> {
                                        try {
                                            int colortheme = tagactivity.getResources().getColor(R.color.colorPrimary);

                                            homescreen.colorpalette = palette.getDominantColor(colortheme);

                                            // Dark colors are wanted: each candidate with
                                            // luminance of 0.5 or more is replaced, trying
                                            // dominant, then vibrant, then muted, and finally
                                            // colorPrimary with no further check. For example, a
                                            // pale dominant color with a dark vibrant one stores
                                            // the vibrant color.
                                            if (ColorUtils.calculateLuminance(homescreen.colorpalette) >= 0.5) {
                                                homescreen.colorpalette = palette.getVibrantColor(colortheme);

                                                if (ColorUtils.calculateLuminance(homescreen.colorpalette) >= 0.5) {
                                                    homescreen.colorpalette = palette.getMutedColor(colortheme);

                                                    if (ColorUtils.calculateLuminance(homescreen.colorpalette) >= 0.5) {
                                                        homescreen.colorpalette = tagactivity.getResources().getColor(R.color.colorPrimary);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            new ClsError().add_error(tagactivity, "TagTab4Adapter", "onPaletteLoaded", e.getMessage(), 0, false, tagactivity.activitystatus);
                                        }
                                    }));
                } else {
                    picasso.load(homescreen.url).centerInside().noFade().fit().placeholder(R.drawable.ic_no_wallpaper).into(viewholder.imageview);
                }

                // The listener captures the item of this bind, so a recycled holder opens the item
                // it was bound to last. HomescreenCard gets every item field plus refresh,
                // TagTab4's cache file path and the label Tag.
                viewholder.cardviewhomescreen.setOnClickListener(view -> {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", homescreen.id);
                        bundle.putString("user", homescreen.user);
                        bundle.putString("url", homescreen.url);
                        bundle.putString("date", homescreen.date);
                        bundle.putString("launchername", homescreen.launchername);
                        bundle.putString("launcherurl", homescreen.launcherurl);
                        bundle.putString("widgetname", homescreen.widgetname);
                        bundle.putString("widgetprovider", homescreen.widgetprovider);
                        bundle.putString("widgeturl", homescreen.widgeturl);
                        bundle.putString("iconname", homescreen.iconname);
                        bundle.putString("iconurl", homescreen.iconurl);
                        bundle.putString("wallpaperid", homescreen.wallpaperid);
                        bundle.putString("wallpaperurl", homescreen.wallpaperurl);
                        bundle.putString("info", homescreen.info);
                        bundle.putString("launcherbackup", homescreen.launcherbackup);
                        bundle.putInt("colorpalette", homescreen.colorpalette);
                        bundle.putString("tags", homescreen.tags);
                        bundle.putString("text", homescreen.text);
                        bundle.putLong("refresh", refresh);
                        bundle.putString("listfilepath", tagtab4.CACHEFILEPATH_HOMESCREEN);
                        bundle.putString("adapterclick", "Tag");

                        Intent intent = new Intent(tagactivity, HomescreenCard.class);
                        intent.putExtras(bundle);
                        tagactivity.startActivity(intent);
                    } catch (Exception e) {
                        new ClsError().add_error(tagactivity, "TagTab4Adapter", "onClick", e.getMessage(), 2, true, tagactivity.activitystatus);
                    }
                });
            }
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab4Adapter", "onBindViewHolder", e.getMessage(), 0, false, tagactivity.activitystatus);
        }
    }

    /**
     * Without ads the count equals the list size. Ads are counted only from six items on, since
     * the first ad sits at position 5 and needs an item after it.
     */
    @Override
    public int getItemCount() {
        try {
            if (!premium.get_silver()) {
                if (((list_homescreen.size() - 1) >= SHOWPOSITIONAD)) {
                    // Adds one ad slot for every full SHOWPOSITIONAD items after the first. For
                    // example, 6 items give 6 + 4/4 = 7 rows (items 0-4, the ad at 5, then item
                    // 5), and 11 items give 11 + 9/4 = 13 rows.
                    return list_homescreen.size() + ((list_homescreen.size() - 2) / (SHOWPOSITIONAD - 1));
                }
            }

            return list_homescreen.size();
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab4Adapter", "getItemCount", e.getMessage(), 0, true, tagactivity.activitystatus);
        }

        return list_homescreen.size();
    }

    /*runnable for load again the homescreen*/
    private final Runnable runnable_loadmorehomescreen = new Runnable() {
        // Runs on the worker thread. It tries one page; if that fails and no duplicate was seen,
        // it waits serverurl_sleep milliseconds and tries once more. The result goes to the
        // handler as action 0 with the size before loading, or as action 1.
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                running_loadmorehomescreen = true;
                // Cleared before parsing, so only a duplicate found in this run decides whether to
                // retry and how the handler reacts.
                duplicated_loadmorehomescreen = false;

                if (list_homescreen != null) {
                    // Taken before any page is appended, so the handler can count how many items
                    // this run added.
                    int homescreensizebefore = list_homescreen.size();

                    if (run_loadmorehomescreen()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("homescreensizebefore", homescreensizebefore);
                    } else {
                        if (!duplicated_loadmorehomescreen) {
                            Thread.sleep(tagactivity.getResources().getInteger(R.integer.serverurl_sleep));
                            if (run_loadmorehomescreen()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("homescreensizebefore", homescreensizebefore);
                            } else {
                                bundle.putInt("action", 1);
                            }
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }

                    message.setData(bundle);
                    handler_loadmorehomescreen.sendMessage(message);
                }
            } catch (Exception e) {
                // Exceptions here, such as an interrupted sleep, are still reported as action 1,
                // so the handler runs and clears the running flag.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmorehomescreen.sendMessage(message);
                new ClsError().add_error(tagactivity, "TagTab4Adapter", "runnable_loadmorehomescreen", e.getMessage(), 1, false, tagactivity.activitystatus);
            }

            // The handler clears the flag whenever a message is sent. When the list is null no
            // message is sent, so it is cleared here and the adapter is never left stuck as running.
            if (list_homescreen == null) {
                running_loadmorehomescreen = false;
            }
        }
    };

    /*handler for load again the homescreen*/
    private final Handler handler_loadmorehomescreen = new Handler(Looper.getMainLooper()) {
        // Runs on the main thread. It clears the running flag and marks a failure first, then
        // clears the failure only for action 0 with a non-empty list, so any other outcome makes
        // the next last-row bind skip once.
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                running_loadmorehomescreen = false;

                failed_loadmorehomescreen = true;

                switch (action) {
                    case 0: {
                        if ((list_homescreen != null) && (list_homescreen.size() > 0)) {
                            int homescreensizebefore = bundle.getInt("homescreensizebefore");

                            /*reset the last result, if the number of new homescreen is less
                            than the refresh limit*/
                            if (list_homescreen.size() - homescreensizebefore < tagactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                // For example, with a page size of 20, a load that grew the list
                                // from 40 to 47 records the time, and the time gate then holds
                                // further loads; 47 is also not a multiple of 20.
                                lastresult_loadmorehomescreen = System.currentTimeMillis();
                            }

                            failed_loadmorehomescreen = false;
                        }

                        break;
                    }
                    case 1: {
                        // A duplicate id hands control to TagTab4's reinizialize_homescreen; any
                        // other failure is logged.
                        if (duplicated_loadmorehomescreen) {
                            tagtab4.reinizialize_homescreen();
                        } else {
                            /*error from runnable function*/
                            new ClsError().add_error(tagactivity, "TagTab4Adapter", "handler_loadmorehomescreen", "Handler received error from runnable", 1, true, tagactivity.activitystatus);
                        }

                        break;
                    }
                }

                // Rebinds every row, so the last row's spinner follows the cleared flag and any
                // new items appear.
                notifyDataSetChanged();
            } catch (Exception e) {
                new ClsError().add_error(tagactivity, "TagTab4Adapter", "handler_loadmorehomescreen", e.getMessage(), 1, true, tagactivity.activitystatus);
            }

            super.handleMessage(message);
        }
    };

    /*run to go get the new homescreen from server, only if there are already loaded homescreen*/
    private boolean run_loadmorehomescreen() {
        // Returns false without a request unless the list and the tag are both non-empty. The body
        // is a form-encoded POST of control, the URI-encoded tag, lastlimit set to the list size
        // and limit set to the page size; with 40 items and a page of 20 it sends
        // lastlimit=40&limit=20.
        try {
            if ((list_homescreen != null) && (list_homescreen.size() > 0) && (tagtab4.tag != null) && !tagtab4.tag.isEmpty()) {
                String urlpath = tagactivity.getResources().getString(R.string.serverurl_phphomescreen) + "get_taghomescreen.php";
                String postdata = "control=" + CONTROL + "&tag=" + Uri.encode(tagtab4.tag) + "&lastlimit=" + list_homescreen.size() + "&limit=" + tagactivity.getResources().getInteger(R.integer.serverurl_scrolllimit);

                URL url = new URL(urlpath);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                OutputStreamWriter out = null;
                BufferedReader br = null;
                StringBuilder response = new StringBuilder();

                try {
                    // Both timeouts use serverurl_timeout milliseconds. A stalled server makes the
                    // call throw, and this attempt returns false.
                    conn.setConnectTimeout(tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                    conn.setReadTimeout(tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    out = new OutputStreamWriter(conn.getOutputStream());
                    out.write(postdata);
                    out.flush();
                    out.close();
                    // Lines are joined with no separators, which leaves a JSON body intact.
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;

                    while ((line = br.readLine()) != null) {
                        response.append(line);
                    }

                    br.close();
                } finally {
                    // If an exception skipped the closes above, the streams are closed here, close
                    // errors are ignored, and the connection is disconnected in every case.
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        if (br != null) {
                            br.close();
                        }
                    } catch (Exception ignored) {
                    }
                    conn.disconnect();
                }

                // An empty or unparseable response yields false, which the caller treats as a
                // failed load.
                // The page is parsed on the main thread, where the adapter reads the list, and the
                // adapter is told of the new rows in the same step.
                FutureTask<Boolean> task_loadmore = new FutureTask<>(() -> {
                    boolean loaded = loadmore_homescreenjsonarray(response.toString());
                    notifyDataSetChanged();
                    return loaded;
                });
                tagactivity.runOnUiThread(task_loadmore);
                // get blocks the worker until the main thread has run the task. An exception
                // inside the task comes back as an ExecutionException, which is caught and logged
                // below, so the method returns false.
                boolean result = task_loadmore.get();

                if (result) {
                    // The cache is rewritten on the worker thread, and only after a page was
                    // added.
                    update_cachehomescreen();
                }

                return result;
            }
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab4Adapter", "run_loadmorehomescreen", e.getMessage(), 1, false, tagactivity.activitystatus);
        }

        return false;
    }

    /*get the data from web response and save it in arraylist*/
    private boolean loadmore_homescreenjsonarray(String response) {
        try {
            // Parses a JSON array of objects with the same keys the cache writer uses. A missing
            // key or wrong type throws and returns false, but objects before it stay appended. An
            // empty array returns true and adds nothing.
            if ((list_homescreen != null) && (response != null) && !response.isEmpty()) {
                JSONArray jsonarray = new JSONArray(response);

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    ClsHomescreen homescreen = new ClsHomescreen();
                    homescreen.id = jsonobject.getString("id");
                    homescreen.user = jsonobject.getString("user");
                    homescreen.url = jsonobject.getString("url");
                    homescreen.date = jsonobject.getString("date");
                    homescreen.launchername = jsonobject.getString("launchername");
                    homescreen.launcherurl = jsonobject.getString("launcherurl");
                    homescreen.widgetname = jsonobject.getString("widgetname");
                    homescreen.widgetprovider = jsonobject.getString("widgetprovider");
                    homescreen.widgeturl = jsonobject.getString("widgeturl");
                    homescreen.iconname = jsonobject.getString("iconname");
                    homescreen.iconurl = jsonobject.getString("iconurl");
                    homescreen.wallpaperid = jsonobject.getString("wallpaperid");
                    homescreen.wallpaperurl = jsonobject.getString("wallpaperurl");
                    homescreen.info = jsonobject.getString("info");
                    homescreen.launcherbackup = jsonobject.getString("launcherbackup");
                    homescreen.colorpalette = jsonobject.getInt("colorpalette");
                    homescreen.tags = jsonobject.getString("tags");
                    homescreen.text = jsonobject.getString("text");

                    // Each new id is compared with every list entry. The first duplicate sets the
                    // shared flag and ends the page with false, keeping the page's earlier
                    // objects.
                    for (int i2 = 0; i2 < list_homescreen.size(); i2++) {
                        if (list_homescreen.get(i2).id.equals(homescreen.id)) {
                            duplicated_loadmorehomescreen = true;
                        }
                    }

                    if (duplicated_loadmorehomescreen) {
                        return false;
                    }

                    list_homescreen.add(homescreen);
                }

                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab4Adapter", "loadmore_homescreenjsonarray", e.getMessage(), 1, false, tagactivity.activitystatus);
        }

        return false;
    }

    /*save list_homescreen in the file*/
    private void update_cachehomescreen() {
        try {
            // The running_updatecachehomescreen flag is shared with TagTab4; if a write is already
            // in progress, this call writes nothing. Otherwise the whole list is written as one
            // JSON array that replaces the previous file.
            if (!tagtab4.running_updatecachehomescreen) {
                tagtab4.running_updatecachehomescreen = true;

                if (list_homescreen != null) {
                    JSONArray jsonarray = new JSONArray();

                    for (int i = 0; i < list_homescreen.size(); i++) {
                        JSONObject jsonobject = new JSONObject();
                        jsonobject.put("id", list_homescreen.get(i).id);
                        jsonobject.put("user", list_homescreen.get(i).user);
                        jsonobject.put("url", list_homescreen.get(i).url);
                        jsonobject.put("date", list_homescreen.get(i).date);
                        jsonobject.put("launchername", list_homescreen.get(i).launchername);
                        jsonobject.put("launcherurl", list_homescreen.get(i).launcherurl);
                        jsonobject.put("widgetname", list_homescreen.get(i).widgetname);
                        jsonobject.put("widgetprovider", list_homescreen.get(i).widgetprovider);
                        jsonobject.put("widgeturl", list_homescreen.get(i).widgeturl);
                        jsonobject.put("iconname", list_homescreen.get(i).iconname);
                        jsonobject.put("iconurl", list_homescreen.get(i).iconurl);
                        jsonobject.put("wallpaperid", list_homescreen.get(i).wallpaperid);
                        jsonobject.put("wallpaperurl", list_homescreen.get(i).wallpaperurl);
                        jsonobject.put("info", list_homescreen.get(i).info);
                        jsonobject.put("launcherbackup", list_homescreen.get(i).launcherbackup);
                        jsonobject.put("colorpalette", list_homescreen.get(i).colorpalette);
                        jsonobject.put("tags", list_homescreen.get(i).tags);
                        jsonobject.put("text", list_homescreen.get(i).text);

                        jsonarray.put(jsonobject);
                    }

                    // The path is built from the folder, HOMESCREEN_ and the tag only when TagTab4
                    // has none yet. It is stored back, so later click bundles carry the same path.
                    if ((tagtab4.CACHEFILEPATH_HOMESCREEN == null) || (tagtab4.CACHEFILEPATH_HOMESCREEN.isEmpty())) {
                        tagtab4.CACHEFILEPATH_HOMESCREEN = tagtab4.CACHEFOLDERPATH_HOMESCREENTAG + "HOMESCREEN_" + tagtab4.tag;
                    }

                    File folder = new File(tagtab4.CACHEFOLDERPATH_HOMESCREENTAG);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    // The old file is deleted first so that createNewFile can succeed; if
                    // createNewFile returns false, nothing is written.
                    File file = new File(tagtab4.CACHEFILEPATH_HOMESCREEN);
                    if (file.exists()) {
                        file.delete();
                    }

                    if (file.createNewFile()) {
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        OutputStreamWriter outputWriter = new OutputStreamWriter(fileOutputStream);

                        outputWriter.append(jsonarray.toString());
                        outputWriter.close();

                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                }

                tagtab4.running_updatecachehomescreen = false;
            }
        } catch (Exception e) {
            new ClsError().add_error(tagactivity, "TagTab4Adapter", "update_cachehomescreen", e.getMessage(), 1, false, tagactivity.activitystatus);
        }
    }

    /**
     * Holds the card, its image and the spinner that only the last row shows; the views are looked
     * up once per holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cardviewhomescreen;
        private ImageView imageview;
        private CircularProgressView circularprogressbar;

        private ViewHolder(View view) {
            super(view);

            try {
                cardviewhomescreen = view.findViewById(R.id.cardview_homescreen);
                imageview = view.findViewById(R.id.imageview_homescreen);
                circularprogressbar = view.findViewById(R.id.circularprogressbar_homescreen);
            } catch (Exception e) {
                new ClsError().add_error(tagactivity, "TagTab4Adapter", "ViewHolder", e.getMessage(), 0, false, tagactivity.activitystatus);
            }
        }
    }

    //ads
    public class ViewHolderAd extends RecyclerView.ViewHolder {
        /**
         * Starts a new Audience Network load for each holder created. On success the listener
         * fills this holder's layout. On error it hides that layout and requests a Google native
         * ad into the frame, and hides the frame too if that load fails.
         */
        ViewHolderAd(View view) {
            super(view);

            try {
                NativeAdLayout nativeadlayoutfacebook = view.findViewById(R.id.nativeadlayoutfacebook_ad);
                FrameLayout framelayoutgoogle = view.findViewById(R.id.framelayoutgoogle_ad);

                // Called for each holder before its ad is created.
                AudienceNetworkAds.initialize(tagactivity);
                final NativeAd nativeadholder = new NativeAd(tagactivity, tagactivity.getResources().getString(R.string.facebook_native));
                // Becomes the adapter-wide current ad and is added to the list, so destroy
                // releases it.
                nativeadfacebook = nativeadholder;
                list_nativeadfacebook.add(nativeadholder);

                NativeAdListener nativeAdListener = new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        try {
                            nativeadlayoutfacebook.setVisibility(View.GONE);

                            AdLoader.Builder builder = new AdLoader.Builder(tagactivity, tagactivity.getResources().getString(R.string.nativeadvanced));

                            builder.forUnifiedNativeAd(unifiedNativeAd -> {
                                try {
                                    LayoutInflater layoutInflater = LayoutInflater.from(tagactivity);
                                    // Inflated fresh on each Google load and stored in
                                    // adviewgoogle, replacing the previous view.
                                    adviewgoogle = (UnifiedNativeAdView) layoutInflater.inflate(R.layout.recycler_nativeadgoogle, framelayoutgoogle, false);

                                    adviewgoogle.setIconView(adviewgoogle.findViewById(R.id.imageviewicon_nativeadgoogle));
                                    adviewgoogle.setHeadlineView(adviewgoogle.findViewById(R.id.textviewheadline_nativeadgoogle));
                                    adviewgoogle.setBodyView(adviewgoogle.findViewById(R.id.textviewbody_nativeadgoogle));
                                    adviewgoogle.setMediaView(adviewgoogle.findViewById(R.id.mediaview_nativeadgoogle));
                                    adviewgoogle.setCallToActionView(adviewgoogle.findViewById(R.id.materialbutton_nativeadgoogle));

                                    // When the ad has no icon, the icon view falls back to
                                    // ic_img_login.
                                    if (unifiedNativeAd.getIcon() != null) {
                                        ((ImageView) adviewgoogle.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                                    } else {
                                        ((ImageView) adviewgoogle.getIconView()).setImageResource(R.drawable.ic_img_login);
                                    }

                                    ((TextView) adviewgoogle.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

                                    // An absent body hides its view, while an absent call to
                                    // action makes the button INVISIBLE, so it still takes up its
                                    // space.
                                    if (unifiedNativeAd.getBody() != null) {
                                        ((TextView) adviewgoogle.getBodyView()).setText(unifiedNativeAd.getBody());
                                        adviewgoogle.getBodyView().setVisibility(View.VISIBLE);
                                    } else {
                                        adviewgoogle.getBodyView().setVisibility(View.GONE);
                                    }

                                    adviewgoogle.getMediaView().setMediaContent(unifiedNativeAd.getMediaContent());

                                    if (unifiedNativeAd.getCallToAction() != null) {
                                        adviewgoogle.getCallToActionView().setVisibility(View.VISIBLE);
                                        ((Button) adviewgoogle.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                                    } else {
                                        adviewgoogle.getCallToActionView().setVisibility(View.INVISIBLE);
                                    }

                                    // Called after the asset views are filled, so the view is
                                    // registered with a complete ad.
                                    adviewgoogle.setNativeAd(unifiedNativeAd);

                                    // Removes any earlier ad view, so the frame holds one Google
                                    // ad.
                                    framelayoutgoogle.removeAllViews();
                                    framelayoutgoogle.addView(adviewgoogle);

                                    framelayoutgoogle.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    new ClsError().add_error(tagactivity, "TagTab4Adapter", "onUnifiedNativeAdLoaded", e.getMessage(), 0, false, tagactivity.activitystatus);
                                }
                            });

                            builder.withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    try {
                                        framelayoutgoogle.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        new ClsError().add_error(tagactivity, "TagTab4Adapter", "onAdFailedToLoad", e.getMessage(), 0, false, tagactivity.activitystatus);
                                    }
                                }
                            }).build().loadAd(new AdRequest.Builder().build());
                        } catch (Exception e) {
                            new ClsError().add_error(tagactivity, "TagTab4Adapter", "onError", e.getMessage(), 0, false, tagactivity.activitystatus);
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        try {
                            // Each ad holder keeps its own NativeAd. A callback for any other
                            // ad hides its layout instead of filling it.
                            if (nativeadholder == ad) {
                                // Only the ad this holder created is shown; unregisterView drops
                                // any earlier registration before the ad is registered with the
                                // new layout.
                                nativeadholder.unregisterView();

                                LayoutInflater layoutInflater = LayoutInflater.from(tagactivity);
                                LinearLayout inflatedView = (LinearLayout) layoutInflater.inflate(R.layout.recycler_nativeadfacebook, nativeadlayoutfacebook, false);
                                // Each successful load adds one inflated layout to
                                // nativeadlayoutfacebook.
                                nativeadlayoutfacebook.addView(inflatedView);

                                ImageView iconnativeadfacebook = inflatedView.findViewById(R.id.imageviewicon_nativeadfacebook);
                                TextView advertisernativeadfacebook = inflatedView.findViewById(R.id.textviewadvertiser_nativeadfacebook);
                                TextView bodynativeadfacebook = inflatedView.findViewById(R.id.textviewbody_nativeadfacebook);
                                com.facebook.ads.MediaView mediaviewnativeadfacebook = inflatedView.findViewById(R.id.mediaview_nativeadfacebook);
                                MaterialButton calltoactionnativeadfacebook = inflatedView.findViewById(R.id.materialbutton_nativeadfacebook);

                                // A missing advertiser name shows empty text rather than hiding
                                // the view, since that view is also registered as clickable.
                                if (nativeadholder.getAdvertiserName() != null) {
                                    advertisernativeadfacebook.setText(nativeadholder.getAdvertiserName());
                                } else {
                                    advertisernativeadfacebook.setText("");
                                }

                                if (nativeadholder.getAdBodyText() != null) {
                                    bodynativeadfacebook.setText(nativeadholder.getAdBodyText());
                                    bodynativeadfacebook.setVisibility(View.VISIBLE);
                                } else {
                                    bodynativeadfacebook.setVisibility(View.GONE);
                                }

                                if ((nativeadholder.hasCallToAction()) && (nativeadholder.getAdCallToAction() != null)) {
                                    calltoactionnativeadfacebook.setText(nativeadholder.getAdCallToAction());
                                    calltoactionnativeadfacebook.setVisibility(View.VISIBLE);
                                } else {
                                    calltoactionnativeadfacebook.setVisibility(View.GONE);
                                }

                                // Only the advertiser name and the call-to-action button are
                                // clickable; the media and icon views are passed to
                                // registerViewForInteraction separately.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(advertisernativeadfacebook);
                                clickableViews.add(calltoactionnativeadfacebook);

                                nativeadholder.registerViewForInteraction(inflatedView, mediaviewnativeadfacebook, iconnativeadfacebook, clickableViews);

                                nativeadlayoutfacebook.setVisibility(View.VISIBLE);
                            } else {
                                nativeadlayoutfacebook.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            new ClsError().add_error(tagactivity, "TagTab4Adapter", "onAdLoaded", e.getMessage(), 0, false, tagactivity.activitystatus);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };

                // At this point nativeadfacebook is this holder's nativeadholder, assigned above;
                // the listener is attached through the load config.
                NativeAdBase.NativeLoadAdConfig nativeloadadconfig = nativeadfacebook.buildLoadAdConfig().withAdListener(nativeAdListener).build();
                nativeadfacebook.loadAd(nativeloadadconfig);
            } catch (Exception e) {
                new ClsError().add_error(tagactivity, "TagTab4Adapter", "ViewHolderAd", e.getMessage(), 0, true, tagactivity.activitystatus);
            }
        }
    }

}

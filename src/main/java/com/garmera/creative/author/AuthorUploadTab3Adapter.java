/*
 * Fills a RecyclerView with an author's ringtones and, when get_silver returns false, puts a
 * native ad row at every positive multiple of ten. When the last row is bound, onBindViewHolder
 * starts runnable_loadmoreringtones on a new thread. run_loadmoreringtones fetches the next page,
 * has the main thread parse and append it to the shared list, and rewrites the cache file. The
 * runnable then posts the outcome to handler_loadmoreringtones. A single MediaPlayer previews one
 * ringtone at a time; playingposition and the remembered button and spinner views record which row
 * is playing. destroy() drops pending messages and releases both ads and the player.
 */
package com.garmera.creative.author;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import androidx.core.content.ContextCompat;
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
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsPremium;
import com.garmera.creative.cls.ClsRingtones;
import com.garmera.creative.cls.ClsServerControl;
import com.garmera.creative.ringtones.RingtonesCard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter positions count ringtone rows and ad rows together. getItemViewType,
 * get_reallistposition and getItemCount all compute the same layout from SHOWPOSITIONAD, so a
 * change to one must be matched in the other two.
 */
public class AuthorUploadTab3Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private final AuthorActivity authoractivity;
    private final AuthorUploadTab3 authoruploadtab3;
    /**
     * Held by reference and appended to in place by loadmore_ringtonesjsonarray, so the caller's
     * list gains each new page as well.
     */
    private final List<ClsRingtones> list_ringtones;

    private static final int VIEWTYPERINGTONES = 0;
    private static final int VIEWTYPEAD = 1;
    /**
     * When ads are on, every adapter position that is a positive multiple of this value is an ad
     * row, e.g. 10, 20 and 30; position 0 is always a ringtone.
     */
    private static final int SHOWPOSITIONAD = 10;
    /**
     * Each new ViewHolderAd overwrites these two fields, so they hold only the most recently
     * created ad of each network; destroy() releases what they hold.
     */
    private NativeAd nativeadfacebook;
    private UnifiedNativeAdView adviewgoogle;

    private ClsPremium premium;
    /**
     * play_audio replaces this with a fresh player for every preview. After stop_audio, or after a
     * clip ends, it stays non-null but reset, so playingposition, not this field, tells whether a
     * row is playing.
     */
    private MediaPlayer mediaplayer;
    /**
     * The button and spinner of the row whose preview is loading or playing. They are kept so
     * stop_audio can restore that row's play icon when a different row is tapped.
     */
    private ImageView lastimageviewbutton;
    private CircularProgressView lastcircularprogressbar;
    /**
     * A list index, not an adapter position, so it matches get_reallistposition results; -1 means
     * no preview.
     */
    private int playingposition;

    /**
     * Blocks a second page load while one is in flight. The runnable clears it only after posting
     * its message.
     */
    private boolean running_loadmoreringtones;
    /**
     * Stamped when a page brings fewer rows than serverurl_scrolllimit. onBindViewHolder then
     * waits serverurl_refresh milliseconds before fetching again, unless the activity reports a
     * later edit refresh.
     */
    private long lastresult_loadmoreringtones;
    /**
     * Set to true at the start of every handler message and cleared only on a success with a
     * non-empty list. After a failure, the next qualifying bind just clears it and the bind after
     * that retries.
     */
    private boolean failed_loadmoreringtones;
    /**
     * Set when the server returns an id that is already in the list. It stops onBindViewHolder
     * from starting loads and makes the handler ask the activity to reinitialize; only the
     * runnable clears it.
     */
    private boolean duplicated_loadmoreringtones;

    /**
     * Views of one ringtone row; onBindViewHolder and the audio methods read these fields
     * directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageviewbutton;
        private CircularProgressView circularprogressbar;
        private TextView textviewtitle;
        private TextView textviewauthor;
        private RelativeLayout rvsmall;

        private ViewHolder(View view) {

            super(view);

            try {
                // The whole-row tap target that opens RingtonesCard; the play button inside it has
                // its own listener.
                rvsmall = view.findViewById(R.id.rv_small);
                textviewtitle = view.findViewById(R.id.textviewtitle_ringtones);
                textviewauthor = view.findViewById(R.id.textviewauthor_ringtones);
                imageviewbutton = view.findViewById(R.id.imageviewbutton_ringtones);
                circularprogressbar = view.findViewById(R.id.circularprogressbar_ringtones);
            }
            catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "ViewHolder", e.getMessage(),
                        0, false, authoractivity.activitystatus);
            }

        }
    }

    /**
     * Each construction starts its own ad request. It tries Audience Network first, and the Google
     * container is filled only after that request reports an error.
     */
    public class ViewHolderAd extends RecyclerView.ViewHolder {

        ViewHolderAd(View view) {

            super(view);

            try {
                NativeAdLayout nativeadlayoutfacebook = view.findViewById(R.id.nativeadlayoutfacebook_ad);
                FrameLayout framelayoutgoogle = view.findViewById(R.id.framelayoutgoogle_ad);

                // Called again for every ad row that is created, always before the NativeAd below
                // is built.
                AudienceNetworkAds.initialize(authoractivity);

                // Overwrites the shared field; onAdLoaded compares against it to detect that a
                // newer ad row has taken over.
                nativeadfacebook = new NativeAd(authoractivity, authoractivity.getResources().getString(R.string.facebook_native));

                NativeAdListener nativeadlistener = new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError error) {

                        try {
                            nativeadlayoutfacebook.setVisibility(View.GONE);

                            AdLoader.Builder builder = new AdLoader.Builder(authoractivity, authoractivity.getResources().getString(R.string.nativeadvanced));

                            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                @Override
                                public void onUnifiedNativeAdLoaded(@NonNull UnifiedNativeAd ad) {

                                    try {
                                        LayoutInflater inflater = LayoutInflater.from(authoractivity);
                                        // Inflated without attaching, so it joins the frame only
                                        // after every asset is filled and the ad is bound.
                                        adviewgoogle = (UnifiedNativeAdView) inflater.inflate(R.layout.recycler_nativeadgoogle_compact, framelayoutgoogle, false);

                                        // The asset views are registered and filled before
                                        // setNativeAd, so the ad view knows which children belong
                                        // to the ad when it is bound.
                                        adviewgoogle.setIconView(adviewgoogle.findViewById(R.id.imageviewicon_nativeadgoogle_compact));
                                        adviewgoogle.setHeadlineView(adviewgoogle.findViewById(R.id.textviewheadline_nativeadgoogle_compact));
                                        adviewgoogle.setBodyView(adviewgoogle.findViewById(R.id.textviewbody_nativeadgoogle_compact));

                                        // A missing icon falls back to a local drawable, so the
                                        // icon slot is never left empty.
                                        if (ad.getIcon() != null) {
                                            ((ImageView) adviewgoogle.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
                                        } else {
                                            ((ImageView) adviewgoogle.getIconView()).setImageResource(R.drawable.ic_no_wallpaper);
                                        }

                                        ((TextView) adviewgoogle.getHeadlineView()).setText(ad.getHeadline());

                                        // The body is optional in a unified native ad; without
                                        // one, the view is hidden rather than shown blank.
                                        if (ad.getBody() != null) {
                                            ((TextView) adviewgoogle.getBodyView()).setText(ad.getBody());
                                            adviewgoogle.getBodyView().setVisibility(View.VISIBLE);
                                        } else {
                                            adviewgoogle.getBodyView().setVisibility(View.GONE);
                                        }

                                        adviewgoogle.setNativeAd(ad);

                                        // Clearing the frame first keeps it holding a single ad
                                        // view if this callback runs more than once.
                                        framelayoutgoogle.removeAllViews();
                                        framelayoutgoogle.addView(adviewgoogle);
                                        framelayoutgoogle.setVisibility(View.VISIBLE);
                                    }
                                    catch (Exception e) {
                                        new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "onUnifiedNativeAdLoaded", e.getMessage(),
                                                0, false, authoractivity.activitystatus);
                                    }

                                }
                            });

                            AdLoader adLoader = builder.withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {

                                    try {
                                        // Both networks have now failed, so the frame is hidden as
                                        // well, and the ad row shows no ad.
                                        framelayoutgoogle.setVisibility(View.GONE);
                                    }
                                    catch (Exception e) {
                                        new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter",
                                                "onAdFailedToLoad", e.getMessage(), 0, false, authoractivity.activitystatus);
                                    }

                                }
                            }).build();

                            // Google is asked only from this error callback, so a row whose
                            // Audience Network ad loaded does not request a second ad.
                            adLoader.loadAd(new AdRequest.Builder().build());

                        }
                        catch (Exception e) {
                            new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "onError", e.getMessage(), 0, false, authoractivity.activitystatus);
                        }

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                        try {
                            // The callback's ad is compared with the shared field. If a newer ad
                            // row has replaced the field meanwhile, this row's layout is hidden
                            // instead of being bound to the other row's ad.
                            if (nativeadfacebook == ad) {

                                // Drops any earlier view registration of this ad before it is
                                // bound to the freshly inflated layout.
                                nativeadfacebook.unregisterView();

                                LayoutInflater inflater = LayoutInflater.from(authoractivity);
                                LinearLayout adlayout = (LinearLayout) inflater.inflate(R.layout.recycler_nativeadfacebook_compact, nativeadlayoutfacebook, false);
                                nativeadlayoutfacebook.addView(adlayout);

                                ImageView imageviewicon = adlayout.findViewById(R.id.imageviewicon_nativeadfacebook_compact);
                                TextView textviewadvertiser = adlayout.findViewById(R.id.textviewadvertiser_nativeadfacebook_compact);
                                TextView textviewbody = adlayout.findViewById(R.id.textviewbody_nativeadfacebook_compact);

                                //Setting the Text
                                if (nativeadfacebook.getAdvertiserName() != null) {
                                    textviewadvertiser.setText(nativeadfacebook.getAdvertiserName());
                                } else {
                                    textviewadvertiser.setText("");
                                }

                                if (nativeadfacebook.getAdBodyText() != null) {
                                    textviewbody.setText(nativeadfacebook.getAdBodyText());
                                    textviewbody.setVisibility(View.VISIBLE);
                                } else {
                                    textviewbody.setVisibility(View.GONE);
                                }

                                // Only the advertiser text is passed as a click target. The icon
                                // is handed over separately as the ad icon view, and no media view
                                // is used (the null argument).
                                List<View> clickableviews = new ArrayList<>();
                                clickableviews.add(textviewadvertiser);

                                nativeadfacebook.registerViewForInteraction(adlayout, null, imageviewicon, clickableviews);

                                nativeadlayoutfacebook.setVisibility(View.VISIBLE);
                            } else {
                                nativeadlayoutfacebook.setVisibility(View.GONE);
                            }

                        }
                        catch (Exception e) {
                            new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "onAdLoaded", e.getMessage(), 0, false, authoractivity.activitystatus);
                        }

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                };

                // The listener travels inside the load config, so every callback above comes from
                // the loadAd call below.
                NativeAdBase.NativeLoadAdConfig loadAdConfig = nativeadfacebook.buildLoadAdConfig().withAdListener(nativeadlistener).build();

                nativeadfacebook.loadAd(loadAdConfig);
            }
            catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "ViewHolderAd", e.getMessage(), 0, true, authoractivity.activitystatus);
            }

        }
    }

    /**
     * Runs on the main looper, so it may change the list-driven UI. It reads action 0 (success,
     * with ringtonessizebefore) or 1 (failure) from the bundle the runnable sends.
     */
    private final Handler handler_loadmoreringtones = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {

            try {
                int size_before;
                Bundle data = message.getData();
                int action = data.getInt("action");

                // Assumed failed until the success branch confirms a non-empty list; the field
                // comment explains how this throttles retries.
                failed_loadmoreringtones = true;

                switch (action) {
                    case 0:
                        if ((list_ringtones != null) && (list_ringtones.size() > 0)) {
                            size_before = data.getInt("ringtonessizebefore");
                            // A page shorter than serverurl_scrolllimit means no further rows came
                            // back. If the limit were 30, a list going from 60 to 72 gains 12
                            // rows, so the time is stamped and later loads wait for the refresh
                            // interval.
                            if ((list_ringtones.size() - size_before) < authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                lastresult_loadmoreringtones = System.currentTimeMillis();
                            }
                            failed_loadmoreringtones = false;
                        }
                        break;

                    case 1:
                        // A duplicate id makes the activity reload the whole list from scratch
                        // rather than record an error.
                        if (duplicated_loadmoreringtones) {
                            authoractivity.reinizialize_ringtones();
                        }
                        else {
                            new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "handler_loadmoreringtones", "Handler received error from runnable",
                                    1, true, authoractivity.activitystatus);
                        }
                        break;

                }

                // Runs for both actions and redraws every row, including the last one, whose next
                // bind re-checks the load-more condition.
                AuthorUploadTab3Adapter.this.notifyDataSetChanged();

            }
            catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "handler_loadmoreringtones", e.getMessage(), 1,
                        true, authoractivity.activitystatus);
            }

            super.handleMessage(message);

        }
    };

    /**
     * Worker-thread body. It makes one attempt and, unless that attempt hit a duplicate, sleeps
     * serverurl_sleep milliseconds and tries once more. It then posts action 0 or 1 to the
     * handler.
     */
    private final Runnable runnable_loadmoreringtones = new Runnable() {

        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                int ringtones_size_before;

                // Also set before the thread is started, so onBindViewHolder does not start a
                // second concurrent load.
                running_loadmoreringtones = true;
                // Cleared before any attempt, so only a duplicate found by this run counts;
                // loadmore_ringtonesjsonarray sets it again when it meets one.
                duplicated_loadmoreringtones = false;

                if (list_ringtones != null) {

                    // Taken before anything is appended, so the handler can compute how many rows
                    // this page added.
                    ringtones_size_before = list_ringtones.size();

                    if (run_loadmoreringtones()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("ringtonessizebefore", ringtones_size_before);
                    }
                    else {
                        // A duplicate skips the retry and is reported at once as action 1, so the
                        // handler's reinitialize path runs.
                        if (!duplicated_loadmoreringtones) {
                            Thread.sleep(authoractivity.getResources().getInteger(R.integer.serverurl_sleep));
                            if (run_loadmoreringtones()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("ringtonessizebefore", ringtones_size_before);
                            }
                            else {
                                bundle.putInt("action", 1);
                            }
                        }
                        else {
                            bundle.putInt("action", 1);
                        }
                    }

                    // Nothing is posted when list_ringtones is null; the handler then does not
                    // run, and the failed flag keeps its earlier value.
                    message.setData(bundle);
                    handler_loadmoreringtones.sendMessage(message);
                }
            }
            catch (Exception e) {
                // Any exception, including an interrupted sleep, still posts action 1, so the
                // handler's failure branch and notifyDataSetChanged run.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmoreringtones.sendMessage(message);
                new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "runnable_loadmoreringtones", e.getMessage(), 1, false, authoractivity.activitystatus);
            }

            // Cleared only after the message is queued. Until then onBindViewHolder cannot start
            // another load, even if the handler has already redrawn the list.
            running_loadmoreringtones = false;
        }
    };

    /**
     * Starts with no preview playing and no page loaded. The list is kept by reference, so rows
     * added or removed through it elsewhere appear on the next notify.
     */
    AuthorUploadTab3Adapter(List<ClsRingtones> list_ringtones, AuthorActivity activity, AuthorUploadTab3 authoruploadtab3) {
        this.list_ringtones = list_ringtones;
        this.authoractivity = activity;
        this.authoruploadtab3 = authoruploadtab3;

        try {
            // get_silver is queried on every call of the position methods, not cached, so the ad
            // layout follows whatever it returns at each bind.
            premium = new ClsPremium(authoractivity);
            mediaplayer = null;
            lastimageviewbutton = null;
            lastcircularprogressbar = null;
            playingposition = -1;

            running_loadmoreringtones = false;
            // Zero makes the refresh-interval test in onBindViewHolder pass on the first
            // qualifying bind.
            lastresult_loadmoreringtones = 0;
            failed_loadmoreringtones = false;
            duplicated_loadmoreringtones = false;
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "AuthorUploadTab3Adapter", e.getMessage(),
                    0, true, authoractivity.activitystatus);
        }

    }

    /**
     * Handler messages are removed first, so a page result still queued cannot notify the adapter
     * after teardown. Then both ads and the player are released. The player field is nulled, so a
     * later preview builds a new player.
     */
    public void destroy() {

        try {
            handler_loadmoreringtones.removeCallbacksAndMessages(null);

            if (nativeadfacebook != null) {
                nativeadfacebook.destroy();
            }

            if (adviewgoogle != null) {
                adviewgoogle.destroy();
            }

            if (mediaplayer != null) {
                mediaplayer.release();
                mediaplayer = null;
            }
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "destroy", e.getMessage(),
                    0, true, authoractivity.activitystatus);
        }

    }

    /**
     * Ads are placed only when get_silver is false; for example, positions 10, 20 and 30 are ads.
     * If the premium check throws, the row is treated as a ringtone.
     */
    @Override
    public int getItemViewType(int position) {

        try {
            if (!premium.get_silver()) {
                if ((position > 0) && (position % SHOWPOSITIONAD == 0)) {
                    return VIEWTYPEAD;
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "getItemViewType", e.getMessage(),
                    0, true, authoractivity.activitystatus);
        }

        return VIEWTYPERINGTONES;
    }

    /**
     * Subtracts the ad rows that come before the position. Position 15 has 15 / 10 = 1 ad before
     * it and maps to index 14; position 25 maps to 23. Positions below 10 map to themselves, as
     * does every position when ads are off.
     */
    private int get_reallistposition(int position) {

        try
        {
            if (!premium.get_silver()) {
                int notused = position / SHOWPOSITIONAD;
                if (position >= SHOWPOSITIONAD) {
                    return position - notused;
                }
            }
        }
        catch(Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "get_reallistposition", e.getMessage(),
                    0, true, authoractivity.activitystatus);
        }

        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewtype) {

        try
        {
            if (viewtype == VIEWTYPEAD) {
                View view = LayoutInflater.from(authoractivity).inflate(R.layout.recycler_ad, parent, false);
                return new ViewHolderAd(view);
            }
            else {
                View view;
                if (authoractivity.settings.get_ringtoneslayout() == 0) {
                    view = LayoutInflater.from(authoractivity).inflate(R.layout.recycler_ringtones_one, parent, false);
                }
                else {
                    view = LayoutInflater.from(authoractivity).inflate(R.layout.recycler_ringtones_two, parent, false);
                }

                return new ViewHolder(view);
            }

        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "onCreateViewHolder", e.getMessage(),
                    0, true, authoractivity.activitystatus);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try {

            // A page load starts only when all of these hold: this is the last row; the list size
            // is a whole multiple of the page size, so the previous page was full; no load or
            // initial load is running; and either serverurl_refresh milliseconds have passed since
            // lastresult_loadmoreringtones, or the activity's last-edit stamp is newer than it.
            // With a page size of 30, a list of 60 qualifies and one of 72 does not.
            if ((position == (getItemCount() - 1)) && (list_ringtones.size() % authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) && (!running_loadmoreringtones) && (!authoruploadtab3.running_inizializeringtones) && ((System.currentTimeMillis() - lastresult_loadmoreringtones > authoractivity.getResources().getInteger(R.integer.serverurl_refresh)) || authoractivity.ringtonesrefresh.get_lasteditrefresh() > lastresult_loadmoreringtones)) {
                // A failed or duplicated state uses up this qualifying bind without loading. The
                // failed flag is cleared so the next such bind tries again; the duplicated flag is
                // left set here.
                if (!failed_loadmoreringtones && !duplicated_loadmoreringtones) {
                    running_loadmoreringtones = true;
                    new Thread(runnable_loadmoreringtones).start();
                }
                else {
                    failed_loadmoreringtones = false;
                }
            }

            if (getItemViewType(position) == VIEWTYPERINGTONES) {
                ViewHolder viewholder = (ViewHolder) holder;
                // Converted before indexing, because each ad row above shifts the later ringtones
                // by one position.
                ClsRingtones ringtones = list_ringtones.get(get_reallistposition(position));

                // Cycles through ten colour pairs by list index. Index 0 gives 1 (pair 1), index 8
                // gives 9, index 9 gives 0 and falls to the default pair 10, and index 10 starts
                // again at pair 1.
                int getdivision = (get_reallistposition(position) + 1) % 10;

                int colorstart;
                int colorend;

                switch (getdivision) {
                    case 1:
                        colorstart = authoractivity.getResources().getColor(R.color.ringtones_adaptercolor_1_start);
                        colorend = authoractivity.getResources().getColor(R.color.ringtones_adaptercolor_1_end);
                        break;
                    case 2:
                        colorstart = authoractivity.getResources().getColor(R.color.ringtones_adaptercolor_2_start);
                        colorend = authoractivity.getResources().getColor(R.color.ringtones_adaptercolor_2_end);
                        break;
                    case 3:
                        colorstart = authoractivity.getResources().getColor(R.color.ringtones_adaptercolor_3_start);
                        colorend = authoractivity.getResources().getColor(R.color.ringtones_adaptercolor_3_end);
                        break;
                    case 4:
                        colorstart = authoractivity.getResources().getColor(R.color.ringtones_adaptercolor_4_start);
                        colorend = authoractivity.getResources().getColor(R.color.ringtones_adaptercolor_4_end);
                        break;
                    case 5:
                        colorstart = authoractivity.getResources().getColor(R.color.ringtones_adaptercolor_5_start);
                        colorend = authoractivity.getResources().getColor(R.color.ringtones_adaptercolor_5_end);
                        break;
                    case 6:
                        colorstart = authoractivity.getResources().getColor(R.color.ringtones_adaptercolor_6_start);
                        colorend = authoractivity.getResources().getColor(R.color.ringtones_adaptercolor_6_end);
                        break;
                    case 7:
                        colorstart = authoractivity.getResources().getColor(R.color.ringtones_adaptercolor_7_start);
                        colorend = authoractivity.getResources().getColor(R.color.ringtones_adaptercolor_7_end);
                        break;
                    case 8:
                        colorstart = authoractivity.getResources().getColor(R.color.ringtones_adaptercolor_8_start);
                        colorend = authoractivity.getResources().getColor(R.color.ringtones_adaptercolor_8_end);
                        break;
                    case 9:
                        colorstart = authoractivity.getResources().getColor(R.color.ringtones_adaptercolor_9_start);
                        colorend = authoractivity.getResources().getColor(R.color.ringtones_adaptercolor_9_end);
                        break;
                    default:
                        colorstart = authoractivity.getResources().getColor(R.color.ringtones_adaptercolor_10_start);
                        colorend = authoractivity.getResources().getColor(R.color.ringtones_adaptercolor_10_end);
                        break;
                }

                // The start colour tints the play button and the end colour the loading spinner;
                // both are also passed on to RingtonesCard.
                viewholder.imageviewbutton.setColorFilter(colorstart);
                viewholder.circularprogressbar.setColor(colorend);

                viewholder.textviewtitle.setText(ringtones.title);
                viewholder.textviewauthor.setText(ringtones.author);

                // Holders are recycled, so the icon is rebuilt from playingposition on every bind.
                // Only the row whose list index matches shows the stop icon, and its spinner is
                // hidden here even if the preview is still preparing.
                if (mediaplayer != null) {
                    if (playingposition == get_reallistposition(position)) {
                        viewholder.circularprogressbar.setVisibility(View.GONE);
                        viewholder.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.ic_player_stop));
                        viewholder.imageviewbutton.setVisibility(View.VISIBLE);
                    }
                    else {
                        viewholder.circularprogressbar.setVisibility(View.GONE);
                        viewholder.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.ic_player_ringtones));
                        viewholder.imageviewbutton.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewholder.circularprogressbar.setVisibility(View.GONE);
                    viewholder.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.ic_player_ringtones));
                    viewholder.imageviewbutton.setVisibility(View.VISIBLE);
                }

                // The click re-derives the list index from the position captured at bind and
                // passes this holder, so the audio methods update the row that was tapped.
                viewholder.imageviewbutton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            check_audio(viewholder, ringtones, get_reallistposition(position));
                        }
                        catch (Exception e) {
                            new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "onClick", e.getMessage(), 2,
                                    true, authoractivity.activitystatus);
                        }
                    }
                });

                viewholder.rvsmall.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            // Every ringtone field is sent as an extra, together with the tab's
                            // refresh stamp and this row's two colours.
                            Bundle bundle = new Bundle();
                            bundle.putString("id", ringtones.id);
                            bundle.putString("title", ringtones.title);
                            bundle.putString("author", ringtones.author);
                            bundle.putString("user", ringtones.user);
                            bundle.putString("url", ringtones.url);
                            bundle.putString("tags", ringtones.tags);
                            bundle.putString("date", ringtones.date);
                            bundle.putString("duration", ringtones.duration);
                            bundle.putString("size", ringtones.size);
                            bundle.putInt("downloads", ringtones.downloads);
                            bundle.putString("text", ringtones.text);
                            bundle.putLong("refresh", authoruploadtab3.refresh_inizializeringtones);
                            bundle.putInt("colorstart", colorstart);
                            bundle.putInt("colorend", colorend);

                            Intent intent = new Intent(authoractivity, RingtonesCard.class);
                            intent.putExtras(bundle);

                            authoractivity.startActivity(intent);
                        }
                        catch (Exception e) {
                            new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "onClick", e.getMessage(), 2,
                                    true, authoractivity.activitystatus);
                        }

                    }

                });

            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "onBindViewHolder", e.getMessage(),
                    0, false, authoractivity.activitystatus);
        }

    }

    /**
     * Toggles a preview. Tapping the row that is playing stops it; tapping another row stops the
     * current preview first, then plays the new one. A player that was reset has playingposition
     * -1, so any tap on it plays.
     */
    private void check_audio(ViewHolder view, ClsRingtones ringtones, int position) {

        try {
            if (mediaplayer != null) {
                if (playingposition == position) {
                    stop_audio();
                } else {
                    stop_audio();
                    play_audio(view, ringtones, position);
                }
            } else {
                play_audio(view, ringtones, position);
            }
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "check_audio", e.getMessage(),
                    0, false, authoractivity.activitystatus);
        }

    }

    /**
     * Resets the player rather than releasing it; play_audio later releases and replaces it. The
     * catch repeats the UI restore, so the previous row gets its play icon back and the remembered
     * views are dropped even if reset throws.
     */
    public void stop_audio() {

        try {
            if (mediaplayer != null) {
                mediaplayer.reset();
            }

            playingposition = -1;

            if (lastcircularprogressbar != null) {
                lastcircularprogressbar.setVisibility(View.GONE);
            }

            if (lastimageviewbutton != null) {
                lastimageviewbutton.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.ic_player_ringtones));
                lastimageviewbutton.setVisibility(View.VISIBLE);
            }

            lastimageviewbutton = null;
            lastcircularprogressbar = null;
        }
        catch (Exception e) {
            playingposition = -1;

            if (lastcircularprogressbar != null) {
                lastcircularprogressbar.setVisibility(View.GONE);
            }

            if (lastimageviewbutton != null) {
                lastimageviewbutton.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.ic_player_ringtones));
                lastimageviewbutton.setVisibility(View.VISIBLE);
            }

            lastimageviewbutton = null;
            lastcircularprogressbar = null;

            new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "stop_audio", e.getMessage(),
                    0, false, authoractivity.activitystatus);
        }

    }

    /**
     * Records this row as playing, shows its spinner, replaces the player and prepares the URL
     * asynchronously; onPrepared swaps the spinner for the stop icon. The remembered views are set
     * first, so a tap on another row during preparation can restore this one.
     */
    private void play_audio(ViewHolder view, ClsRingtones ringtones, int position) {

        try
        {
            lastimageviewbutton = view.imageviewbutton;
            lastcircularprogressbar = view.circularprogressbar;

            view.imageviewbutton.setVisibility(View.GONE);
            view.circularprogressbar.setVisibility(View.VISIBLE);

            playingposition = position;

            // Releasing the previous player before creating a new one keeps a single player alive
            // at a time.
            if (mediaplayer != null) {
                mediaplayer.release();
            }
            mediaplayer = new MediaPlayer();

            mediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                public void onPrepared(MediaPlayer player) {

                    try {
                        // mediaplayer is null here only after destroy(); the row then gets its
                        // play icon back instead of starting playback.
                        if (mediaplayer != null) {
                            player.start();
                            view.circularprogressbar.setVisibility(View.GONE);
                            view.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.ic_player_stop));
                            view.imageviewbutton.setVisibility(View.VISIBLE);
                        } else {
                            playingposition = -1;
                            view.circularprogressbar.setVisibility(View.GONE);
                            view.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.ic_player_ringtones));
                            view.imageviewbutton.setVisibility(View.VISIBLE);
                        }
                    }
                    catch (Exception e) {
                        playingposition = -1;
                        view.circularprogressbar.setVisibility(View.GONE);
                        view.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.ic_player_ringtones));
                        view.imageviewbutton.setVisibility(View.VISIBLE);
                        lastimageviewbutton = null;
                        lastcircularprogressbar = null;
                        new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "onPrepared", e.getMessage(),
                                0, false, authoractivity.activitystatus);
                    }

                }
            });

            // At the end of a clip the player is reset but kept, and this row returns to its idle
            // icon with no row marked as playing.
            mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                public void onCompletion(MediaPlayer player) {

                    try {
                        if (mediaplayer != null) {
                            mediaplayer.reset();
                        }

                        playingposition = -1;
                        view.circularprogressbar.setVisibility(View.GONE);
                        view.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.ic_player_ringtones));
                        view.imageviewbutton.setVisibility(View.VISIBLE);
                        lastimageviewbutton = null;
                        lastcircularprogressbar = null;
                    }
                    catch (Exception e) {
                        playingposition = -1;
                        view.circularprogressbar.setVisibility(View.GONE);
                        view.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.ic_player_ringtones));
                        view.imageviewbutton.setVisibility(View.VISIBLE);
                        lastimageviewbutton = null;
                        lastcircularprogressbar = null;
                        new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "onCompletion", e.getMessage(),
                                0, false, authoractivity.activitystatus);
                    }

                }
            });

            // Returning false makes MediaPlayer also call the completion listener, which repeats
            // this reset and restore.
            mediaplayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    try {
                        if (mediaplayer != null) {
                            mediaplayer.reset();
                        }

                        playingposition = -1;
                        view.circularprogressbar.setVisibility(View.GONE);
                        view.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.ic_player_ringtones));
                        view.imageviewbutton.setVisibility(View.VISIBLE);
                        lastimageviewbutton = null;
                        lastcircularprogressbar = null;
                    }
                    catch (Exception e) {
                        playingposition = -1;
                        view.circularprogressbar.setVisibility(View.GONE);
                        view.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.ic_player_ringtones));
                        view.imageviewbutton.setVisibility(View.VISIBLE);
                        lastimageviewbutton = null;
                        lastcircularprogressbar = null;
                        new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "onError", e.getMessage(), 0, false, authoractivity.activitystatus);
                    }

                    return false;
                }

            });

            // The stream type and data source are set before prepareAsync. An invalid URL or
            // another failure from setDataSource lands in the catch below, which restores the row.
            mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaplayer.setDataSource(ringtones.url);
            mediaplayer.prepareAsync();
        }
        catch (Exception e) {
            playingposition = -1;
            view.circularprogressbar.setVisibility(View.GONE);
            view.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.ic_player_ringtones));
            view.imageviewbutton.setVisibility(View.VISIBLE);
            lastimageviewbutton = null;
            lastcircularprogressbar = null;
            new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "play_audio", e.getMessage(),
                    0, false, authoractivity.activitystatus);
        }

    }

    /**
     * Adds one ad row per nine ringtones once there are at least 11. For example, 11 ringtones
     * give (11 - 2) / 9 = 1 ad and 12 rows, 20 give 2 ads and 22 rows, and 29 give 3 ads and 32
     * rows. The count always ends on a ringtone row, so the last position is never an ad. With 10
     * or fewer ringtones, no ad row is counted.
     */
    @Override
    public int getItemCount() {

        try {
            if (!premium.get_silver()) {
                if ((list_ringtones.size() - 1) >= SHOWPOSITIONAD) {
                    int notused = (list_ringtones.size() - 2) / (SHOWPOSITIONAD - 1);
                    return list_ringtones.size() + notused;
                }
            }
        }
        catch(Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "getItemCount", e.getMessage(),
                    0, true, authoractivity.activitystatus);
        }

        return list_ringtones.size();
    }

    /**
     * Runs on the worker thread. It posts the offset and page size, reads the whole reply, then
     * waits while the main thread parses and appends it. Returns false without a request when the
     * list is empty or the user id is missing or empty; any network or parse failure also returns
     * false.
     */
    private boolean run_loadmoreringtones() {

        try
        {
            if ((list_ringtones != null) && (list_ringtones.size() > 0) && (authoractivity.user != null) && (authoractivity.user.get_id() != null) && (!authoractivity.user.get_id().isEmpty())) {

                ClsServerControl servercontrol = new ClsServerControl(authoractivity);

                //Create the post data
                String postDataParams = "control=" + Uri.encode(servercontrol.get_control()) + authoruploadtab3.SERVERPOST_RINGTONES + "&lastlimit=" + list_ringtones.size() + "&limit=" + authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit);

                //Connection url
                URL url = new URL(authoruploadtab3.SERVERURL_RINGTONES);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                StringBuilder sb = new StringBuilder();
                try {
                // The same timeout is used for connecting and for reading.
                conn.setConnectTimeout(authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                conn.setReadTimeout(authoractivity.getResources().getInteger(R.integer.serverurl_timeout));
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");

                //Post parameters
                try (OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream())) {
                    writer.write(postDataParams);
                    writer.flush();
                }

                //Response from url
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String line;

                    // Lines are joined without separators; the JSON parse below does not need line
                    // breaks.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                }
                } finally {
                    // The disconnect runs even if writing or reading throws. The exception then
                    // reaches the outer catch, and the method returns false.
                    conn.disconnect();
                }

                // The cache file is rewritten only when the page was parsed and appended without a
                // duplicate.
                // The page is parsed on the main thread, where the adapter reads the list, and the
                // adapter is told of the new rows in the same step.
                FutureTask<Boolean> task_loadmore = new FutureTask<>(() -> {
                    boolean loaded = loadmore_ringtonesjsonarray(sb.toString());
                    notifyDataSetChanged();
                    return loaded;
                });
                authoractivity.runOnUiThread(task_loadmore);
                // Blocks this worker until the main thread has run the task. An exception thrown
                // inside the task surfaces here, is logged, and gives false.
                boolean result = task_loadmore.get();
                if (result) {
                    update_cacheringtones();
                }
                return result;
            }
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "run_loadmoreringtones", e.getMessage(),
                    1, false, authoractivity.activitystatus);
        }

        return false;
    }

    /**
     * Parses a JSON array of ringtone objects and appends them in order. Each object needs all
     * eleven keys, or a JSONException ends the parse. Rows appended before a missing key or a
     * duplicate stay in the list while the method returns false. An empty array returns true with
     * nothing added; null or empty input returns false.
     */
    private boolean loadmore_ringtonesjsonarray(String input) {

        try {
            if ((list_ringtones != null) && (input != null) && (!input.isEmpty())) {

                JSONArray jsonarray = new JSONArray(input);

                for (int i = 0; i < jsonarray.length(); i++) {

                    //json array reading
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    ClsRingtones ringtones = new ClsRingtones();

                    ringtones.id = jsonobject.getString("id");
                    ringtones.user = jsonobject.getString("user");
                    ringtones.url = jsonobject.getString("url");
                    ringtones.tags = jsonobject.getString("tags");
                    ringtones.date = jsonobject.getString("date");
                    ringtones.size = jsonobject.getString("size");
                    ringtones.title = jsonobject.getString("title");
                    ringtones.author = jsonobject.getString("author");
                    ringtones.duration = jsonobject.getString("duration");
                    ringtones.downloads = jsonobject.getInt("downloads");
                    ringtones.text = jsonobject.getString("text");

                    // Scans the entire list, including rows appended earlier from this same page,
                    // so a repeated id within one reply also counts as a duplicate. The cost is
                    // list size times page size comparisons.
                    for (int a = 0; a < list_ringtones.size(); a++) {
                        if (list_ringtones.get(a).id.equals(ringtones.id)) {
                            duplicated_loadmoreringtones = true;
                        }
                    }

                    if (duplicated_loadmoreringtones) {
                        return false;
                    }

                    list_ringtones.add(ringtones);

                }

                return true;
            }
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "loadmore_ringtonesjsonarray", e.getMessage(),
                    1, false, authoractivity.activitystatus);
        }

        return false;
    }

    /**
     * Serializes the whole list, not just the new page, under the same eleven keys
     * loadmore_ringtonesjsonarray reads, and replaces the cache file. While the tab's flag is set,
     * a call does nothing. The catch resets the flag, so a failed write does not block later ones.
     */
    private void update_cacheringtones() {

        try
        {
            if (!authoruploadtab3.running_updatecacheringtones) {
                authoruploadtab3.running_updatecacheringtones = true;

                if (list_ringtones != null) {

                    JSONArray jsonarray = new JSONArray();

                    for (int i = 0; i < list_ringtones.size(); i++) {

                        JSONObject jsonobject = new JSONObject();

                        jsonobject.put("id", list_ringtones.get(i).id);
                        jsonobject.put("user", list_ringtones.get(i).user);
                        jsonobject.put("url", list_ringtones.get(i).url);
                        jsonobject.put("tags", list_ringtones.get(i).tags);
                        jsonobject.put("date", list_ringtones.get(i).date);
                        jsonobject.put("size", list_ringtones.get(i).size);
                        jsonobject.put("title", list_ringtones.get(i).title);
                        jsonobject.put("author", list_ringtones.get(i).author);
                        jsonobject.put("duration", list_ringtones.get(i).duration);
                        jsonobject.put("downloads", list_ringtones.get(i).downloads);
                        jsonobject.put("text", list_ringtones.get(i).text);

                        jsonarray.put(jsonobject);

                    }

                    File cachefolder = new File(authoruploadtab3.CACHEFOLDERPATH_USERRINGTONES);
                    if (!cachefolder.exists()) {
                        cachefolder.mkdirs();
                    }

                    File cachefile = new File(authoruploadtab3.CACHEFILEPATH_USERRINGTONES);
                    if (cachefile.exists()) {
                        cachefile.delete();
                    }

                    // createNewFile returns false if the file still exists, for instance when the
                    // delete above did not succeed. Nothing is written then, and the old cache
                    // stays.
                    boolean result = cachefile.createNewFile();
                    if (result) {
                        try (FileOutputStream outputstream = new FileOutputStream(cachefile);
                             OutputStreamWriter outputstreamwriter = new OutputStreamWriter(outputstream)) {
                            // Closing the writer at the end of the try block flushes the JSON text
                            // to the file.
                            outputstreamwriter.append(jsonarray.toString());
                        }
                    }
                }

                authoruploadtab3.running_updatecacheringtones = false;
            }
        }
        catch (Exception e) {
            authoruploadtab3.running_updatecacheringtones = false;
            new ClsError().add_error(authoractivity, "AuthorUploadTab3Adapter", "update_cacheringtones", e.getMessage(),
                    1, false, authoractivity.activitystatus);
        }

    }

}

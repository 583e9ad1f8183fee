/*
 * Feeds a RecyclerView with a user's uploaded ringtones. For users without the silver premium
 * level it inserts a native ad row at every tenth adapter position. It previews one ringtone at a
 * time through a single shared MediaPlayer. Once ads are shown, adapter rows and list indexes
 * differ, so get_reallistposition maps rows back to list entries and getItemCount adds the ad
 * rows. Binding the last row can start a worker thread that POSTs for the next page, has the main
 * thread parse it into the shared list, rewrites a cache file, and reports success or failure to a
 * main-looper Handler. Three flags steer paging: one for a load in progress, one for a failed load
 * and one for a duplicate id in a fetched page.
 */
package com.garmera.creative.account;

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
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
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
 * Serves two view types: ringtone rows bound from list_ringtones, and ad rows that request their
 * own ad once when their holder is created and get nothing on bind.
 */
public class AccountUploadTab3Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference as passed in, and appended to in place when a page loads, so the caller's
     * list grows with it.
     */
    private final List<ClsRingtones> list_ringtones;
    private final AccountActivity accountactivity;
    /**
     * The owning tab supplies the server url, the POST fragment, the cache paths, the refresh
     * timestamp and the shared flags running_inizializeringtones and running_updatecacheringtones.
     */
    private final AccountUploadTab3 accountuploadtab3;

    /**
     * play_audio creates a new player for each preview, and destroy releases it. stop_audio only
     * resets it, so after the first preview it stays non-null and bind relies on playingposition
     * alone.
     */
    private MediaPlayer mediaplayer;
    /**
     * The play button and spinner of the row last asked to play, kept so stop_audio can put that
     * row back to its play icon. Both are set to null whenever playback ends, fails or is stopped.
     */
    private ImageView lastimageviewbutton;
    private CircularProgressView lastcircularprogressbar;
    /**
     * List index, not adapter row, of the ringtone now preparing or playing, or -1 when none. It
     * is compared against get_reallistposition in bind and in check_audio.
     */
    private int playingposition;

    /**
     * Set on the main thread before the worker starts and cleared by the worker when it ends, so
     * binds during a load do not start a second one.
     */
    private boolean running_loadmoreringtones;
    /**
     * The handler sets this for any result other than a successful load into a non-empty list.
     * While it is set, the next qualifying bind clears it instead of loading, so a failure costs
     * one bind before a retry.
     */
    private boolean failed_loadmoreringtones;
    /**
     * Set by loadmore_ringtonesjsonarray when a fetched id is already in the list. It stops the
     * retry in the runnable, makes the handler call reinizialize_ringtones, and blocks loads from
     * bind while it stays set.
     */
    private boolean duplicated_loadmoreringtones;
    /**
     * Time in ms of the last page that came back shorter than serverurl_scrolllimit. It starts at
     * 0, so the elapsed-time test in onBindViewHolder passes for the first load.
     */
    private long lastresult_loadmoreringtones;

    private static final int VIEWTYPERINGTONES = 0;
    private static final int VIEWTYPEAD = 1;

    /**
     * Adapter rows 10, 20, 30 and so on are ads for non-silver users. The same value is the
     * divisor in get_reallistposition and getItemCount.
     */
    private static final int SHOWPOSITIONAD = 10;
    /**
     * getItemViewType, get_reallistposition and getItemCount each call get_silver separately.
     * Their row arithmetic matches only while it gives the same answer to all three.
     */
    private ClsPremium premium;
    /**
     * Each Google fallback replaces adviewgoogle, and each new ViewHolderAd replaces
     * nativeadfacebook. destroy releases whatever the two fields hold at that moment.
     */
    private UnifiedNativeAdView adviewgoogle;
    private NativeAd nativeadfacebook;

    AccountUploadTab3Adapter(List<ClsRingtones> listringtones, AccountActivity activity, AccountUploadTab3 adminuploadtab3) {
        list_ringtones = listringtones;
        accountactivity = activity;
        accountuploadtab3 = adminuploadtab3;

        try {
            premium = new ClsPremium(accountactivity);

            mediaplayer = null;
            lastimageviewbutton = null;
            lastcircularprogressbar = null;
            // -1 means no row is playing, since list indexes start at 0.
            playingposition = -1;

            running_loadmoreringtones = false;
            lastresult_loadmoreringtones = 0;
            failed_loadmoreringtones = false;
            duplicated_loadmoreringtones = false;
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "AccountUploadTab3Adapter", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    /**
     * Looks up the same five ids in both ringtone layouts, so recycler_ringtones_one and
     * recycler_ringtones_two must both define them. A missing id leaves its field null, and bind
     * then throws into its own catch.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rvsmall;
        private TextView textviewtitle;
        private TextView textviewauthor;
        private ImageView imageviewbutton;
        private CircularProgressView circularprogressbar;

        private ViewHolder(View itemView) {
            super(itemView);
            try {
                rvsmall = itemView.
                        findViewById(R.id.rv_small);
                textviewtitle = itemView.
                        findViewById(R.id.textviewtitle_ringtones);
                textviewauthor = itemView.
                        findViewById(R.id.textviewauthor_ringtones);
                imageviewbutton = itemView.
                        findViewById(R.id.imageviewbutton_ringtones);
                circularprogressbar = itemView.
                        findViewById(R.id.circularprogressbar_ringtones);
            } catch (Exception e) {
                new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "ViewHolder", e.getMessage(), 0, false, accountactivity.activitystatus);
            }
        }
    }

    /**
     * Requests an ad once, when the holder is created. onBindViewHolder never touches ad rows, so
     * a recycled ad holder keeps whatever ad it already shows.
     */
    public class ViewHolderAd extends RecyclerView.ViewHolder {

        ViewHolderAd(View itemView) {
            super(itemView);
            try {
                NativeAdLayout nativeadlayoutfacebook = itemView.
                        findViewById(R.id.nativeadlayoutfacebook_ad);
                FrameLayout framelayoutgoogle = itemView.
                        findViewById(R.id.framelayoutgoogle_ad);

                AudienceNetworkAds.initialize(accountactivity);
                // Stored in the adapter field, not in the holder. The newest ad row's NativeAd is
                // what onAdLoaded compares against and what destroy frees.
                nativeadfacebook = new NativeAd(accountactivity, accountactivity.getResources().getString(R.string.facebook_native));
                NativeAdListener native_ad_listener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        try {
                            // Native ad failed to load
                            nativeadlayoutfacebook.setVisibility(View.GONE);

                            // A failed Facebook load falls back to a Google unified native ad,
                            // placed in the FrameLayout of the same row.
                            AdLoader.Builder adloaderbuilder = new AdLoader.Builder(accountactivity, accountactivity.getResources().getString(R.string.nativeadvanced));
                            adloaderbuilder.forUnifiedNativeAd(unifiedNativeAd -> {
                                try {
                                    LayoutInflater inflater = LayoutInflater.from(accountactivity);
                                    // Inflated with attachToRoot false, then added to the frame
                                    // only after every asset is filled. Any earlier child of the
                                    // frame is removed first.
                                    adviewgoogle = (UnifiedNativeAdView) inflater.inflate(R.layout.recycler_nativeadgoogle_compact, framelayoutgoogle, false);

                                    adviewgoogle.setIconView(adviewgoogle.findViewById(R.id.imageviewicon_nativeadgoogle_compact));
                                    adviewgoogle.setHeadlineView(adviewgoogle.findViewById(R.id.textviewheadline_nativeadgoogle_compact));
                                    adviewgoogle.setBodyView(adviewgoogle.findViewById(R.id.textviewbody_nativeadgoogle_compact));

                                    // A missing icon falls back to a local drawable. A null body
                                    // hides the body view, so the headline stands alone.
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

                                    // Hands the ad to its view only after the icon, headline and
                                    // body views are assigned and filled.
                                    adviewgoogle.setNativeAd(unifiedNativeAd);

                                    framelayoutgoogle.removeAllViews();
                                    framelayoutgoogle.addView(adviewgoogle);
                                    framelayoutgoogle.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "onUnifiedNativeAdLoaded", e.getMessage(), 0, false, accountactivity.activitystatus);
                                }
                            });

                            // If Google fails as well, the frame is hidden, so a row where both
                            // networks fail shows neither ad.
                            AdLoader adloader = adloaderbuilder.withAdListener(new com.google.android.gms.ads.AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError adError) {
                                    try {
                                        framelayoutgoogle.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "onAdFailedToLoad", e.getMessage(), 0, false, accountactivity.activitystatus);
                                    }
                                }
                            }).build();

                            adloader.loadAd(new AdRequest.Builder().build());

                        } catch (Exception e) {
                            new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "onError", e.getMessage(), 0, false, accountactivity.activitystatus);
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        try {
                            // The field may already point to a newer holder's NativeAd. A callback
                            // for an older ad then hides this row's layout instead of filling it.
                            if (nativeadfacebook == ad) {
                                // Drops any earlier registration before the freshly inflated view
                                // is registered below.
                                nativeadfacebook.unregisterView();

                                LinearLayout nativeadview = (LinearLayout) LayoutInflater.from(accountactivity).inflate(R.layout.recycler_nativeadfacebook_compact, nativeadlayoutfacebook, false);
                                nativeadlayoutfacebook.addView(nativeadview);

                                ImageView imageviewicon = nativeadview.findViewById(R.id.imageviewicon_nativeadfacebook_compact);
                                TextView textviewadvertiser = nativeadview.findViewById(R.id.textviewadvertiser_nativeadfacebook_compact);
                                TextView textviewbody = nativeadview.findViewById(R.id.textviewbody_nativeadfacebook_compact);

                                // A null advertiser name becomes empty text so the view keeps its
                                // place. A null body hides the body view.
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

                                // Only the advertiser text is registered as clickable. The icon
                                // goes in as the ad icon view, and the media view is passed as
                                // null.
                                List<View> clickable_views = new ArrayList<>();
                                clickable_views.add(textviewadvertiser);

                                nativeadfacebook.registerViewForInteraction(nativeadview, null, imageviewicon, clickable_views);

                                nativeadlayoutfacebook.setVisibility(View.VISIBLE);
                            } else {
                                nativeadlayoutfacebook.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "onAdLoaded", e.getMessage(), 0, false, accountactivity.activitystatus);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };

                // Loading starts here. The listener above decides which of the row's two ad
                // layouts ends up visible.
                NativeAdBase.NativeLoadAdConfig load_ad_config = nativeadfacebook.buildLoadAdConfig().withAdListener(native_ad_listener).build();
                nativeadfacebook.loadAd(load_ad_config);
            } catch (Exception e) {
                new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "ViewHolderAd", e.getMessage(), 0, true, accountactivity.activitystatus);
            }
        }
    }

    /**
     * Called by the owner on teardown. It drops queued load results so the handler will not touch
     * the list afterwards, releases the player and nulls it so later checks see no player, and
     * destroys the latest ads.
     */
    public void destroy() {
        try {
            handler_loadmoreringtones.removeCallbacksAndMessages(null);
            if (mediaplayer != null) {
                mediaplayer.release();
                mediaplayer = null;
            }
            if (nativeadfacebook != null) {
                nativeadfacebook.destroy();
            }
            if (adviewgoogle != null) {
                adviewgoogle.destroy();
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "destroy", e.getMessage(), 0, true, accountactivity.activitystatus);
        }
    }

    /**
     * Row 0 is never an ad, and rows 10, 20 and so on are ads unless the user is silver. For
     * example, rows 9 and 11 are ringtones and row 10 is an ad. On an exception the row is treated
     * as a ringtone.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            if (!premium.get_silver() && position > 0 && position % SHOWPOSITIONAD == 0) {
                return VIEWTYPEAD;
            } else {
                return VIEWTYPERINGTONES;
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "getItemViewType", e.getMessage(), 0, true, accountactivity.activitystatus);
            return VIEWTYPERINGTONES;
        }
    }

    /**
     * Subtracts one for each ad row at or before the given row. For example, row 11 gives 11 - 1 =
     * 10, row 21 gives 21 - 2 = 19, and row 9 stays 9. It is meant for ringtone rows; for ad row
     * 10 it returns 9.
     */
    private int get_reallistposition(int position) {
        try {
            if (!premium.get_silver() && position >= SHOWPOSITIONAD) {
                return position - position / SHOWPOSITIONAD;
            } else {
                return position;
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "get_reallistposition", e.getMessage(), 0, true, accountactivity.activitystatus);
            return position;
        }
    }

    /**
     * Ad rows use recycler_ad. Ringtone rows use layout one when the setting is 0 and layout two
     * for any other value. Returns null if inflation throws.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            if (viewType == VIEWTYPEAD) {
                View viewitem = LayoutInflater.from(accountactivity).
                        inflate(R.layout.recycler_ad, parent, false);
                return new ViewHolderAd(viewitem);
            } else {
                View viewitem;
                if (accountactivity.settings.get_ringtoneslayout() == 0) {
                    viewitem = LayoutInflater.from(accountactivity).
                            inflate(R.layout.recycler_ringtones_one, parent, false);
                } else {
                    viewitem = LayoutInflater.from(accountactivity).
                            inflate(R.layout.recycler_ringtones_two, parent, false);
                }
                return new ViewHolder(viewitem);
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "onCreateViewHolder", e.getMessage(), 0, true, accountactivity.activitystatus);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewholder, final int position) {
        try {
            // Loads the next page when the last row is bound and the list size is a whole multiple
            // of serverurl_scrolllimit, meaning the last page came back full. No load or tab
            // initialisation may be running. Either serverurl_refresh ms must have passed since
            // the last short page, or the tab must have been edited after it. With a limit of 20,
            // 40 ringtones qualify and 47 do not.
            if (position == getItemCount() - 1 && list_ringtones.size() % accountactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0 && !running_loadmoreringtones && !accountuploadtab3.running_inizializeringtones &&
                    (System.currentTimeMillis() - lastresult_loadmoreringtones > accountactivity.getResources().getInteger(R.integer.serverurl_refresh) || accountuploadtab3.ringtonesrefresh.get_lasteditrefresh() > lastresult_loadmoreringtones)) {
                // A failure flag uses up this bind: it is cleared, and the load waits for the next
                // bind of the last row. A duplicate flag is left set, so no load starts while it
                // is on.
                if (!failed_loadmoreringtones && !duplicated_loadmoreringtones) {
                    running_loadmoreringtones = true;
                    // Network work runs on a plain thread, and results come back through
                    // handler_loadmoreringtones.
                    new Thread(runnable_loadmoreringtones).start();
                } else {
                    failed_loadmoreringtones = false;
                }
            }

            // Ad rows need no binding here, because their content loads when the holder is
            // created.
            if (getItemViewType(position) == VIEWTYPERINGTONES) {
                final ViewHolder viewholderringtones = (ViewHolder) viewholder;
                final ClsRingtones ringtones = list_ringtones.get(get_reallistposition(position));

                int colorstart;
                int colorend;

                // Ten gradient pairs cycle by list index: (index + 1) % 10 picks the palette,
                // where 0 means palette 10 and 1 falls to default. Index 0 gives palette 1, index
                // 9 gives palette 10, and index 12 gives palette 3. Using the list index keeps a
                // ringtone's colour the same whether or not ads are shown.
                switch ((get_reallistposition(position) + 1) % 10) {
                    case 0:
                        colorstart = accountactivity.getResources().getColor(R.color.ringtones_adaptercolor_10_start);
                        colorend = accountactivity.getResources().getColor(R.color.ringtones_adaptercolor_10_end);
                        break;

                    case 2:
                        colorstart = accountactivity.getResources().getColor(R.color.ringtones_adaptercolor_2_start);
                        colorend = accountactivity.getResources().getColor(R.color.ringtones_adaptercolor_2_end);
                        break;

                    case 3:
                        colorstart = accountactivity.getResources().getColor(R.color.ringtones_adaptercolor_3_start);
                        colorend = accountactivity.getResources().getColor(R.color.ringtones_adaptercolor_3_end);
                        break;

                    case 4:
                        colorstart = accountactivity.getResources().getColor(R.color.ringtones_adaptercolor_4_start);
                        colorend = accountactivity.getResources().getColor(R.color.ringtones_adaptercolor_4_end);
                        break;

                    case 5:
                        colorstart = accountactivity.getResources().getColor(R.color.ringtones_adaptercolor_5_start);
                        colorend = accountactivity.getResources().getColor(R.color.ringtones_adaptercolor_5_end);
                        break;

                    case 6:
                        colorstart = accountactivity.getResources().getColor(R.color.ringtones_adaptercolor_6_start);
                        colorend = accountactivity.getResources().getColor(R.color.ringtones_adaptercolor_6_end);
                        break;

                    case 7:
                        colorstart = accountactivity.getResources().getColor(R.color.ringtones_adaptercolor_7_start);
                        colorend = accountactivity.getResources().getColor(R.color.ringtones_adaptercolor_7_end);
                        break;

                    case 8:
                        colorstart = accountactivity.getResources().getColor(R.color.ringtones_adaptercolor_8_start);
                        colorend = accountactivity.getResources().getColor(R.color.ringtones_adaptercolor_8_end);
                        break;

                    case 9:
                        colorstart = accountactivity.getResources().getColor(R.color.ringtones_adaptercolor_9_start);
                        colorend = accountactivity.getResources().getColor(R.color.ringtones_adaptercolor_9_end);
                        break;

                    default:
                        colorstart = accountactivity.getResources().getColor(R.color.ringtones_adaptercolor_1_start);
                        colorend = accountactivity.getResources().getColor(R.color.ringtones_adaptercolor_1_end);
                        break;
                }

                // The start colour tints the play button and the end colour goes to the spinner.
                // Both are also passed to RingtonesCard on click.
                viewholderringtones.imageviewbutton.setColorFilter(colorstart);
                viewholderringtones.circularprogressbar.setColor(colorend);

                viewholderringtones.textviewtitle.setText(ringtones.title);
                viewholderringtones.textviewauthor.setText(ringtones.author);

                // Rebinding rebuilds the icon from playingposition: the active row shows stop and
                // every other row shows play. A row still preparing loses its spinner on rebind
                // and already shows the stop icon.
                if (mediaplayer != null) {
                    if (playingposition == get_reallistposition(position)) {
                        viewholderringtones.circularprogressbar.setVisibility(View.GONE);
                        viewholderringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(accountactivity, R.drawable.ic_player_stop));
                        viewholderringtones.imageviewbutton.setVisibility(View.VISIBLE);
                    } else {
                        viewholderringtones.circularprogressbar.setVisibility(View.GONE);
                        viewholderringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(accountactivity, R.drawable.ic_player_ringtones));
                        viewholderringtones.imageviewbutton.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewholderringtones.circularprogressbar.setVisibility(View.GONE);
                    viewholderringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(accountactivity, R.drawable.ic_player_ringtones));
                    viewholderringtones.imageviewbutton.setVisibility(View.VISIBLE);
                }

                // The list index is recomputed at click time from the row captured at bind.
                viewholderringtones.imageviewbutton.setOnClickListener(v -> {
                    try {
                        check_audio(viewholderringtones, ringtones, get_reallistposition(position));
                    } catch (Exception e) {
                        new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                    }
                });

                final int finalcolorstart = colorstart;
                final int finalcolorend = colorend;

                // Opens the detail screen with every field of the entry, the tab's refresh time
                // and this row's colour pair.
                viewholderringtones.rvsmall.setOnClickListener(v -> {
                    try {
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
                        bundle.putLong("refresh", accountuploadtab3.refresh_inizializeringtones);
                        bundle.putInt("colorstart", finalcolorstart);
                        bundle.putInt("colorend", finalcolorend);

                        Intent actIntent = new Intent(accountactivity, RingtonesCard.class);

                        actIntent.putExtras(bundle);
                        accountactivity.startActivity(actIntent);
                    } catch (Exception e) {
                        new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "onClick", e.getMessage(), 2, true, accountactivity.activitystatus);
                    }
                });
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "onBindViewHolder", e.getMessage(), 0, false, accountactivity.activitystatus);
        }
    }

    /**
     * Tapping the active row stops it. Tapping another row stops the current preview and plays the
     * new one. Once any preview has run the player is non-null, so a tap while idle takes the
     * stop-then-play branch, with playingposition at -1.
     */
    private void check_audio(ViewHolder viewholder, ClsRingtones ringtones, int position) {
        try {
            if (mediaplayer != null) {
                if (playingposition == position) {
                    stop_audio();
                } else {
                    stop_audio();
                    play_audio(viewholder, ringtones, position);
                }
            } else {
                play_audio(viewholder, ringtones, position);
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "check_audio", e.getMessage(), 0, false, accountactivity.activitystatus);
        }
    }

    /**
     * Resets rather than releases the player; the next play_audio releases it. Clears
     * playingposition so no row matches on rebind, then puts the last row's views back to the play
     * icon.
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
                lastimageviewbutton.setImageDrawable(ContextCompat.getDrawable(accountactivity, R.drawable.ic_player_ringtones));
                lastimageviewbutton.setVisibility(View.VISIBLE);
            }

            lastimageviewbutton = null;
            lastcircularprogressbar = null;
        } catch (Exception e) {
            // Repeats the UI cleanup so the row is restored even if reset throws.
            playingposition = -1;

            if (lastcircularprogressbar != null) {
                lastcircularprogressbar.setVisibility(View.GONE);
            }

            if (lastimageviewbutton != null) {
                lastimageviewbutton.setImageDrawable(ContextCompat.getDrawable(accountactivity, R.drawable.ic_player_ringtones));
                lastimageviewbutton.setVisibility(View.VISIBLE);
            }

            lastimageviewbutton = null;
            lastcircularprogressbar = null;

            new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "stop_audio", e.getMessage(), 0, false, accountactivity.activitystatus);
        }
    }

    /**
     * Shows the spinner and records this row as the one to restore. It sets playingposition before
     * preparation, so a rebind meanwhile shows this row as active. A new MediaPlayer is built for
     * each preview after the old one is released.
     */
    private void play_audio(ViewHolder viewholder, ClsRingtones ringtones, int position) {
        try {
            lastimageviewbutton = viewholder.imageviewbutton;
            lastcircularprogressbar = viewholder.circularprogressbar;

            viewholder.imageviewbutton.setVisibility(View.GONE);
            viewholder.circularprogressbar.setVisibility(View.VISIBLE);
            playingposition = position;

            if (mediaplayer != null) {
                mediaplayer.release();
            }
            mediaplayer = new MediaPlayer();

            // Runs when async preparation ends: starts playback and swaps the spinner for the stop
            // icon. The null check covers destroy having dropped the player.
            mediaplayer.setOnPreparedListener(mp -> {
                try {
                    if (mediaplayer != null) {
                        mp.start();
                        viewholder.circularprogressbar.setVisibility(View.GONE);
                        viewholder.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(accountactivity, R.drawable.ic_player_stop));
                        viewholder.imageviewbutton.setVisibility(View.VISIBLE);
                    } else {
                        playingposition = -1;
                        viewholder.circularprogressbar.setVisibility(View.GONE);
                        viewholder.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(accountactivity, R.drawable.ic_player_ringtones));
                        viewholder.imageviewbutton.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    playingposition = -1;
                    viewholder.circularprogressbar.setVisibility(View.GONE);
                    viewholder.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(accountactivity, R.drawable.ic_player_ringtones));
                    viewholder.imageviewbutton.setVisibility(View.VISIBLE);
                    lastimageviewbutton = null;
                    lastcircularprogressbar = null;

                    new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "onPrepared", e.getMessage(), 0, false, accountactivity.activitystatus);
                }
            });

            // At the end of playback, resets the player and restores this row through the captured
            // holder rather than through lastimageviewbutton.
            mediaplayer.setOnCompletionListener(mp -> {
                try {
                    if (mediaplayer != null) {
                        mediaplayer.reset();
                    }

                    playingposition = -1;

                    viewholder.circularprogressbar.setVisibility(View.GONE);
                    viewholder.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(accountactivity, R.drawable.ic_player_ringtones));
                    viewholder.imageviewbutton.setVisibility(View.VISIBLE);

                    lastimageviewbutton = null;
                    lastcircularprogressbar = null;
                } catch (Exception e) {
                    playingposition = -1;
                    viewholder.circularprogressbar.setVisibility(View.GONE);
                    viewholder.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(accountactivity, R.drawable.ic_player_ringtones));
                    viewholder.imageviewbutton.setVisibility(View.VISIBLE);
                    lastimageviewbutton = null;
                    lastcircularprogressbar = null;

                    new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "onCompletion", e.getMessage(), 0, false, accountactivity.activitystatus);
                }
            });

            // Returning false makes MediaPlayer also call the completion listener, which runs the
            // same cleanup again.
            mediaplayer.setOnErrorListener((mp, what, extra) -> {
                try {
                    if (mediaplayer != null) {
                        mediaplayer.reset();
                    }

                    playingposition = -1;

                    viewholder.circularprogressbar.setVisibility(View.GONE);
                    viewholder.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(accountactivity, R.drawable.ic_player_ringtones));
                    viewholder.imageviewbutton.setVisibility(View.VISIBLE);

                    lastimageviewbutton = null;
                    lastcircularprogressbar = null;
                } catch (Exception e) {
                    playingposition = -1;
                    viewholder.circularprogressbar.setVisibility(View.GONE);
                    viewholder.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(accountactivity, R.drawable.ic_player_ringtones));
                    viewholder.imageviewbutton.setVisibility(View.VISIBLE);
                    lastimageviewbutton = null;
                    lastcircularprogressbar = null;

                    new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "onError", e.getMessage(), 0, false, accountactivity.activitystatus);
                }
                return false;
            });

            // Streams from the entry's url. prepareAsync keeps the main thread free and hands off
            // to onPrepared or onError.
            mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaplayer.setDataSource(ringtones.url);
            mediaplayer.prepareAsync();
        } catch (Exception e) {
            // A setDataSource or setup failure puts the row straight back to its play icon.
            playingposition = -1;
            viewholder.circularprogressbar.setVisibility(View.GONE);
            viewholder.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(accountactivity, R.drawable.ic_player_ringtones));
            viewholder.imageviewbutton.setVisibility(View.VISIBLE);
            lastimageviewbutton = null;
            lastcircularprogressbar = null;

            new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "play_audio", e.getMessage(), 0, false, accountactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        try {
            if (!premium.get_silver() && (list_ringtones.size() - 1) >= SHOWPOSITIONAD) {
                // Ads sit at rows 10, 20 and so on, but never after the last ringtone. For 25
                // ringtones: 25 + (23 / 9) = 27 rows, with ads at rows 10 and 20. With exactly 10
                // ringtones, (10 - 1) is below 10, so no ad row is added and the count stays 10.
                return list_ringtones.size() + ((list_ringtones.size() - 2) / (SHOWPOSITIONAD - 1));
            } else {
                // Silver users, and lists of at most 10 ringtones, get one row per entry.
                return list_ringtones.size();
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "getItemCount", e.getMessage(), 0, true, accountactivity.activitystatus);
            return list_ringtones.size();
        }
    }

    /**
     * Runs on the main looper and receives action 0 (page loaded) or action 1 (failure) from
     * runnable_loadmoreringtones. It refreshes the list after either.
     */
    private final Handler handler_loadmoreringtones = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                // Starts by assuming failure; only a success with a non-empty list clears the flag
                // below.
                failed_loadmoreringtones = true;
                switch (action) {
                    case 0:
                        if (list_ringtones != null && list_ringtones.size() > 0) {
                            int ringtonessizebefore = bundle.getInt("ringtonessizebefore");

                            // Fewer new entries than the page limit means a short page, so the
                            // time is stored to throttle further loads. With a limit of 20, 40
                            // before and 52 after gives 12, which is below 20. An empty array adds
                            // 0 and counts too.
                            if ((list_ringtones.size() - ringtonessizebefore) < accountactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                lastresult_loadmoreringtones = System.currentTimeMillis();
                            }
                            failed_loadmoreringtones = false;
                        }
                        break;
                    case 1:
                        // A duplicate id hands over to the activity's reinizialize_ringtones; any
                        // other failure is logged.
                        if (duplicated_loadmoreringtones) {
                            accountactivity.reinizialize_ringtones();
                        } else {
                            new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "handler_loadmoreringtones", "Handler received error from runnable", 1, true, accountactivity.activitystatus);
                        }
                        break;
                    default:
                        break;
                }

                // Notifies in both cases. If the last row is on screen, this rebind is the one
                // that clears failed_loadmoreringtones.
                AccountUploadTab3Adapter.this.notifyDataSetChanged();
            } catch (Exception e) {
                new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "handler_loadmoreringtones", e.getMessage(), 1, true, accountactivity.activitystatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Worker-thread body: tries one page, and on failure waits serverurl_sleep ms and retries once
     * unless a duplicate was found. It then posts the result to the handler.
     */
    private final Runnable runnable_loadmoreringtones = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                // Also set by the bind before the thread starts, so a second bind in quick
                // succession does not start another load.
                running_loadmoreringtones = true;
                // Cleared before the attempts, so only this load's parsing can set it.
                duplicated_loadmoreringtones = false;
                // With a null list no message is sent, and only the running flag is cleared.
                if (list_ringtones != null) {
                    // The size before the fetch lets the handler count how many entries the page
                    // added.
                    int ringtonessizebefore = list_ringtones.size();

                    if (run_loadmoreringtones()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("ringtonessizebefore", ringtonessizebefore);
                    } else {
                        // A duplicate skips the retry and reports failure at once.
                        if (!duplicated_loadmoreringtones) {
                            Thread.sleep(accountactivity.getResources().getInteger(R.integer.serverurl_sleep));

                            if (run_loadmoreringtones()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("ringtonessizebefore", ringtonessizebefore);
                            } else {
                                bundle.putInt("action", 1);
                            }
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }

                    message.setData(bundle);
                    handler_loadmoreringtones.sendMessage(message);
                }
            } catch (Exception e) {
                bundle.putInt("action", 1);

                message.setData(bundle);
                handler_loadmoreringtones.sendMessage(message);

                new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "runnable_loadmoreringtones", e.getMessage(), 1, false, accountactivity.activitystatus);
            }
            // Cleared after the message is queued, on success, failure and exception alike.
            running_loadmoreringtones = false;
        }
    };

    /**
     * Fetches and merges one page. Returns true only if the response parsed with no duplicate, and
     * in that case the cache has been rewritten.
     */
    private boolean run_loadmoreringtones() {
        try {
            if (list_ringtones != null && list_ringtones.size() > 0) {
                // Form body: the URL-encoded control token, the tab's fixed POST fragment, the
                // current list size as lastlimit and the page size as limit. With 40 entries it
                // sends lastlimit=40.
                String post_data = "control=" + Uri.encode(new ClsServerControl(accountactivity).get_control())
                        + accountuploadtab3.SERVERPOST_RINGTONES + "&lastlimit=" + list_ringtones.size()
                        + "&limit=" + accountactivity.getResources().getInteger(R.integer.serverurl_scrolllimit);

                URL serverurlringtones = new URL(accountuploadtab3.SERVERURL_RINGTONES);

                HttpURLConnection connection = (HttpURLConnection) serverurlringtones.openConnection();
                StringBuilder stringbuilder = new StringBuilder();
                try {
                    // Both timeouts use serverurl_timeout, so a stalled server ends in an
                    // exception, caught below as a false result.
                    connection.setConnectTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                    connection.setReadTimeout(accountactivity.getResources().getInteger(R.integer.serverurl_timeout));
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");

                    try (OutputStreamWriter outputstreamwriter = new OutputStreamWriter(connection.getOutputStream())) {
                        outputstreamwriter.write(post_data);
                        outputstreamwriter.flush();
                    }

                    // Lines are joined without separators, which the JSON parser does not need.
                    try (BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        String json_data;

                        while ((json_data = bufferedreader.readLine()) != null) {
                            stringbuilder.append(json_data);
                        }
                    }
                } finally {
                    connection.disconnect();
                }

                // The page is parsed on the main thread, where the adapter reads the list, and the
                // adapter is told of the new rows in the same step.
                final String data = stringbuilder.toString();
                FutureTask<Boolean> task_loadmore = new FutureTask<>(() -> {
                    boolean loaded = loadmore_ringtonesjsonarray(data);
                    notifyDataSetChanged();
                    return loaded;
                });
                accountactivity.runOnUiThread(task_loadmore);
                // Blocks the worker until the main thread has run the task. An exception inside
                // the task comes out of get and becomes a false result.
                boolean loadmore_ringtonesjsonarray = task_loadmore.get();
                if (loadmore_ringtonesjsonarray) {
                    // The cache is written on the worker thread after the merge, and holds the
                    // whole list, not just this page.
                    update_cacheringtones();
                }
                return loadmore_ringtonesjsonarray;
            } else {
                return false;
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "run_loadmoreringtones", e.getMessage(), 1, false, accountactivity.activitystatus);
            return false;
        }
    }

    /**
     * Appends each object of the array in order. Each must carry all eleven keys, or
     * getString/getInt throws and the method returns false, keeping earlier objects of the page.
     * An empty or null string gives false; an empty array gives true and adds nothing.
     */
    private boolean loadmore_ringtonesjsonarray(String data) {
        try {
            if (list_ringtones != null && data != null && !data.isEmpty()) {
                JSONArray jsonarray = new JSONArray(data);

                for (int i = 0; i < jsonarray.length(); i++) {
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

                    // Checks each new id against every entry, including those added earlier from
                    // this page, so a repeat within one page also counts.
                    for (int o = 0; o < list_ringtones.size(); o++) {
                        if (list_ringtones.get(o).id.equals(ringtones.id)) {
                            duplicated_loadmoreringtones = true;
                        }
                    }

                    // Stops at the first duplicate; entries added before it stay in the list.
                    if (!duplicated_loadmoreringtones) {
                        list_ringtones.add(ringtones);
                    } else {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "loadmore_ringtonesjsonarray", e.getMessage(), 1, false, accountactivity.activitystatus);
            return false;
        }
    }

    /**
     * Serialises the whole list with the same eleven keys loadmore_ringtonesjsonarray reads. The
     * tab's running_updatecacheringtones flag skips the write while another one is in progress.
     */
    private void update_cacheringtones() {
        try {
            if (!accountuploadtab3.running_updatecacheringtones) {
                accountuploadtab3.running_updatecacheringtones = true;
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

                    // Creates the cache folder if it is missing, before the file inside it is
                    // made.
                    File filecache = new File(accountuploadtab3.CACHEFOLDERPATH_USERRINGTONES);
                    if (!filecache.exists()) {
                        filecache.mkdirs();
                    }

                    // Deletes and recreates the old file, so the write replaces it rather than
                    // appending.
                    filecache = new File(accountuploadtab3.CACHEFILEPATH_USERRINGTONES);
                    if (filecache.exists()) {
                        filecache.delete();
                    }

                    if (filecache.createNewFile()) {
                        FileOutputStream fileoutputstream = new FileOutputStream(filecache);
                        OutputStreamWriter outputstreamwriter = new OutputStreamWriter(fileoutputstream);
                        // Closing the writer flushes the JSON text through to the file stream.
                        outputstreamwriter.append(jsonarray.toString());
                        outputstreamwriter.close();
                        fileoutputstream.flush();
                        fileoutputstream.close();
                    }
                }
                accountuploadtab3.running_updatecacheringtones = false;
            }
        } catch (Exception e) {
            new ClsError().add_error(accountactivity, "AccountUploadTab3Adapter", "update_cacheringtones", e.getMessage(), 1, false, accountactivity.activitystatus);
        }
    }
}

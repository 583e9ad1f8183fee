/*
 * Fills a RecyclerView with the ringtones for one tag, puts native ad rows between them, plays a
 * short preview of a tapped ringtone, and fetches more pages from the server as the user scrolls
 * to the end. Adapter positions map to list indices through get_reallistposition, so getItemCount,
 * getItemViewType and that mapping must agree on where the ad rows sit. Paging runs on a worker
 * thread. It posts each parsed ringtone to the main thread through handler_loadmoreringtones,
 * rewrites the tag's cache file, and reports the result back to the same handler. One MediaPlayer
 * and the views of the row it serves are shared by all rows, so starting one preview stops the
 * previous one.
 */
package com.garmera.creative.tag;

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
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.premium.ClsPremium;
import com.garmera.creative.cls.ClsRingtones;
import com.garmera.creative.cls.ClsRingtonesRefresh;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsSha256;
import com.garmera.creative.ringtones.RingtonesCard;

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
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagTab3Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of ringtone rows. getItemViewType returns the literal 0, which matches this value
     * and is what onBindViewHolder compares against.
     */
    private final static int VIEWTYPERINGTONES = 0;
    /**
     * View type of ad rows. getItemViewType returns the literal 1 and onCreateViewHolder checks
     * for 1, so both must stay equal to this value.
     */
    private final static int VIEWTYPEAD = 1;
    /**
     * An ad row takes every adapter position that is a positive multiple of this value. With 10,
     * the ads sit at 10, 20, 30 and the ringtones fill the rows between them.
     */
    private final static int SHOWPOSITIONAD = 10;

    private final TagActivity tagactivity;
    private final TagTab3 tagtab3;

    /**
     * Passed unchanged to RingtonesCard under the "refresh" key.
     */
    private final long refresh;
    /**
     * Sent as the control parameter with every page request; it is computed once in the
     * constructor, not for each request.
     */
    private String CONTROL;
    private ClsSettings settings;
    private ClsPremium premium;
    /**
     * Owned by the caller and passed in. New pages are appended to this same list, and only on the
     * main thread through add_ringtonesmainthread.
     */
    private final List<ClsRingtones> list_ringtones;
    /**
     * One player serves every row. After stop_audio it stays non-null in a reset state; play_audio
     * releases it and makes a new one, and destroy releases it and sets the field to null.
     */
    private MediaPlayer mediaplayer;
    /**
     * The button and spinner of the row whose preview is loading or playing, so stop_audio can
     * restore that row's play icon. Both are cleared whenever playback ends.
     */
    private ImageView lastimageviewbutton;
    private CircularProgressView lastcircularprogressbar;
    /**
     * List index, not adapter position, of the ringtone being previewed, or -1 when none is.
     * onBindViewHolder compares it with each row's real index to pick the stop or play icon.
     */
    private int playingposition;
    private ClsRingtonesRefresh ringtonesrefresh;
    /**
     * Set before the paging thread starts and cleared when its runnable ends, so only one page
     * request runs at a time.
     */
    private boolean running_loadmoreringtones;
    /**
     * Time in ms when a page last came back shorter than serverurl_scrolllimit; it is 0 until
     * then. onBindViewHolder waits serverurl_refresh ms after this before it fetches again, unless
     * ringtonesrefresh reports a later time.
     */
    private long lastresult_loadmoreringtones;
    /**
     * Set at the start of every handler message and cleared only on the success path. After a
     * failure, the next bind of the last row clears it instead of fetching, and the bind after
     * that can fetch again.
     */
    private boolean failed_loadmoreringtones;
    /**
     * Set when a page holds an id that is already in the list. While it is set, onBindViewHolder
     * starts no fetch. It is cleared only at the start of the runnable.
     */
    private boolean duplicated_loadmoreringtones;
    /**
     * Written by whichever ad holder has most recently loaded a Google ad into its frame.
     */
    private UnifiedNativeAdView adviewgoogle;
    /**
     * The Facebook ad of the most recently created ad holder. onAdLoaded renders an ad only when
     * the ad is this object.
     */
    private NativeAd nativeadfacebook;
    /**
     * Every Facebook ad created by any ad holder, kept so that destroy can release them all.
     */
    private final List<NativeAd> list_nativeadfacebook = new ArrayList<>();

    /**
     * Stores the list and its owners, then builds the settings, premium and refresh helpers and
     * the control value. Any failure is logged through ClsError and leaves the later fields unset.
     */
    TagTab3Adapter(List<ClsRingtones> list_ringtones, long refresh, TagActivity tagactivity, TagTab3 tagtab3) {
        this.list_ringtones = list_ringtones;
        this.refresh = refresh;
        this.tagactivity = tagactivity;
        this.tagtab3 = tagtab3;

        try {

            settings = new ClsSettings(tagactivity);
            premium = new ClsPremium(tagactivity);
            ClsSha256 sha256 = new ClsSha256();
            // The input is the day of month as a decimal string; for example, on the 5th of a
            // month it is "5".
            CONTROL = sha256.get_sha256(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
            mediaplayer = null;
            lastimageviewbutton = null;
            lastcircularprogressbar = null;
            // -1 means no ringtone is being previewed, and it matches no real list index.
            playingposition = -1;
            ringtonesrefresh = new ClsRingtonesRefresh(tagactivity);

            // All paging flags start clear. A lastresult of 0 makes the time check in
            // onBindViewHolder pass at once, because the current time is far past 0.
            running_loadmoreringtones = false;
            lastresult_loadmoreringtones = 0;
            failed_loadmoreringtones = false;
            duplicated_loadmoreringtones = false;

        } catch (Exception e) {
            new ClsError().add_error(tagactivity,"TagTab3Adapter", "TagTab3Adapter", e.getMessage(), 0, true, tagactivity.activitystatus);
        }

    }

    /**
     * Releases the ad objects and the preview player. After this, mediaplayer is null, so later
     * binds show every row with the play icon until play_audio creates a new player.
     */
    public void destroy() {

        try {

            // Destroys the Facebook ads created by every ad holder, and the Google ad object the
            // field holds at this point, the most recently created one.
            for (NativeAd nativead : list_nativeadfacebook) {
                // Skips the ad held in the field so it is destroyed only once, by the null-checked
                // call below.
                if (nativead != nativeadfacebook) {
                    nativead.destroy();
                }
            }
            // Clearing the list keeps a second destroy call from destroying the same ads again.
            list_nativeadfacebook.clear();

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

        } catch (Exception e) {
            new ClsError().add_error(tagactivity,"TagTab3Adapter", "destroy", e.getMessage(), 0, true, tagactivity.activitystatus);
        }

    }

    /**
     * Marks ad rows: any positive position divisible by SHOWPOSITIONAD, unless
     * premium.get_silver() is true. Position 0 is never an ad. An exception falls through to a
     * ringtone row. For example, 20 is an ad and 21 is a ringtone.
     */
    @Override
    public int getItemViewType(int position) {

        try {
            if (!premium.get_silver()) {
                if (position > 0 && position % SHOWPOSITIONAD == 0) {
                    return 1;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(tagactivity,"TagTab3Adapter", "getItemViewType", e.getMessage(), 0, true, tagactivity.activitystatus);
        }

        return 0;

    }

    /**
     * Converts the adapter position of a ringtone row to its list index by subtracting the number
     * of ad rows before it, which is position/SHOWPOSITIONAD. Position 21 has two ads before it,
     * at 10 and 20, so it maps to index 19; position 9 maps to 9. The result has no meaning for an
     * ad position itself.
     */
    private int get_reallistposition(int position) {

        try {
            if (!premium.get_silver()) {
                if (position >= SHOWPOSITIONAD) {
                    return position - position/SHOWPOSITIONAD;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(tagactivity,"TagTab3Adapter", "get_reallistposition", e.getMessage(), 0, true, tagactivity.activitystatus);
        }

        return position;

    }

    /**
     * Holds the views of one ringtone row. They are looked up once here, so binding does not
     * search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ViewGroup rvsmall;
        private TextView textviewtitle;
        private TextView textviewauthor;
        private ImageView imageviewbutton;
        private CircularProgressView circularprogressbar;

        private ViewHolder(View view) {

            super(view);

            try {

                rvsmall = (ViewGroup) view.findViewById(R.id.rv_small);
                textviewtitle = (TextView) view.findViewById(R.id.textviewtitle_ringtones);
                textviewauthor = (TextView) view.findViewById(R.id.textviewauthor_ringtones);
                imageviewbutton = (ImageView) view.findViewById(R.id.imageviewbutton_ringtones);
                circularprogressbar = (CircularProgressView) view.findViewById(R.id.circularprogressbar_ringtones);

            } catch (Exception e) {
                new ClsError().add_error(tagactivity,"TagTab3Adapter", "ViewHolder", e.getMessage(), 0, false, tagactivity.activitystatus);
            }

        }

    }

    /**
     * Inflates the ad layout for type 1. Otherwise it inflates one of two ringtone layouts, chosen
     * by settings.get_ringtoneslayout(): 0 gives the "one" layout and any other value the "two"
     * layout. It returns null only after an exception has been logged.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {

            if (viewType == 1) {
                View view = LayoutInflater.from(tagactivity).inflate(R.layout.recycler_ad, parent, false);
                return new ViewHolderAd(view);
            } else {
                View view;
                if (settings.get_ringtoneslayout() == 0) {
                    view = LayoutInflater.from(tagactivity).inflate(R.layout.recycler_ringtones_one, parent, false);
                } else {
                    view = LayoutInflater.from(tagactivity).inflate(R.layout.recycler_ringtones_two, parent, false);
                }

                return new ViewHolder(view);
            }

        } catch (Exception e) {
            new ClsError().add_error(tagactivity,"TagTab3Adapter", "onCreateViewHolder", e.getMessage(), 0, true, tagactivity.activitystatus);
        }

        return null;

    }

    /**
     * Binds a row and also drives paging, since reaching the last row may start a background
     * fetch. For ringtone rows it sets the colours, the text, the play or stop icon, and the click
     * handlers for preview and details. Ad rows need nothing here, because ViewHolderAd loads its
     * ad when it is created.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        try {

            // A fetch is considered only on the last row, and only while the list length is a
            // multiple of serverurl_scrolllimit. With a limit of 20, a list of 40 ringtones can
            // trigger a fetch but a list of 47 cannot.
            if (position == getItemCount() - 1 && list_ringtones.size() % tagactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                // Skipped while a page fetch is running or while
                // tagtab3.running_inizializeringtones is set.
                if (!running_loadmoreringtones && !tagtab3.running_inizializeringtones) {
                    // Passes when serverurl_refresh ms have passed since the last short page, or
                    // when ringtonesrefresh.get_lasteditrefresh() is at or after that time. A
                    // lastresult of 0 passes at once.
                    if ((System.currentTimeMillis() - lastresult_loadmoreringtones) >= tagactivity.getResources().getInteger(R.integer.serverurl_refresh) || ringtonesrefresh.get_lasteditrefresh() >= lastresult_loadmoreringtones) {
                        // A set failed or duplicated flag blocks the fetch. Only the failed flag
                        // is cleared here, so the next bind of the last row may retry, while a
                        // duplicate stays set.
                        if (!failed_loadmoreringtones && !duplicated_loadmoreringtones) {
                            // Set here on the UI thread before the thread starts, so another bind
                            // in the meantime cannot start a second fetch.
                            running_loadmoreringtones = true;
                            Thread thread = new Thread(runnable_loadmoreringtones);
                            thread.start();
                        } else {
                            failed_loadmoreringtones = false;
                        }
                    }
                }
            }

            // Ad rows fall through with nothing to bind.
            if (getItemViewType(position) == VIEWTYPERINGTONES) {
                final ViewHolder ringtoneholder = (ViewHolder)holder;

                // get_reallistposition skips over the ad rows before this position.
                final ClsRingtones ringtones = list_ringtones.get(get_reallistposition(position));
                int backcolorprogressbar_start;
                int backcolorprogressbar_end;
                // Colours cycle with the list index, not the adapter position, so ad rows do not
                // shift them. Index 0 gives colour 1, index 8 gives colour 9, index 9 falls to the
                // default colour 10, and index 10 starts again at colour 1.
                switch((get_reallistposition(position) + 1) % 10) {
                    case 1:
                        backcolorprogressbar_start = tagactivity.getResources().getColor(R.color.ringtones_adaptercolor_1_start);
                        backcolorprogressbar_end = tagactivity.getResources().getColor(R.color.ringtones_adaptercolor_1_end);
                        break;
                    case 2:
                        backcolorprogressbar_start = tagactivity.getResources().getColor(R.color.ringtones_adaptercolor_2_start);
                        backcolorprogressbar_end = tagactivity.getResources().getColor(R.color.ringtones_adaptercolor_2_end);
                        break;
                    case 3:
                        backcolorprogressbar_start = tagactivity.getResources().getColor(R.color.ringtones_adaptercolor_3_start);
                        backcolorprogressbar_end = tagactivity.getResources().getColor(R.color.ringtones_adaptercolor_3_end);
                        break;
                    case 4:
                        backcolorprogressbar_start = tagactivity.getResources().getColor(R.color.ringtones_adaptercolor_4_start);
                        backcolorprogressbar_end = tagactivity.getResources().getColor(R.color.ringtones_adaptercolor_4_end);
                        break;
                    case 5:
                        backcolorprogressbar_start = tagactivity.getResources().getColor(R.color.ringtones_adaptercolor_5_start);
                        backcolorprogressbar_end = tagactivity.getResources().getColor(R.color.ringtones_adaptercolor_5_end);
                        break;
                    case 6:
                        backcolorprogressbar_start = tagactivity.getResources().getColor(R.color.ringtones_adaptercolor_6_start);
                        backcolorprogressbar_end = tagactivity.getResources().getColor(R.color.ringtones_adaptercolor_6_end);
                        break;
                    case 7:
                        backcolorprogressbar_start = tagactivity.getResources().getColor(R.color.ringtones_adaptercolor_7_start);
                        backcolorprogressbar_end = tagactivity.getResources().getColor(R.color.ringtones_adaptercolor_7_end);
                        break;
                    case 8:
                        backcolorprogressbar_start = tagactivity.getResources().getColor(R.color.ringtones_adaptercolor_8_start);
                        backcolorprogressbar_end = tagactivity.getResources().getColor(R.color.ringtones_adaptercolor_8_end);
                        break;
                    case 9:
                        backcolorprogressbar_start = tagactivity.getResources().getColor(R.color.ringtones_adaptercolor_9_start);
                        backcolorprogressbar_end = tagactivity.getResources().getColor(R.color.ringtones_adaptercolor_9_end);
                        break;
                    default:
                        backcolorprogressbar_start = tagactivity.getResources().getColor(R.color.ringtones_adaptercolor_10_start);
                        backcolorprogressbar_end = tagactivity.getResources().getColor(R.color.ringtones_adaptercolor_10_end);
                        break;
                }

                // The start colour tints the play button and the end colour paints the spinner.
                // Both are also passed to RingtonesCard.
                ringtoneholder.imageviewbutton.setColorFilter(backcolorprogressbar_start);
                ringtoneholder.circularprogressbar.setColor(backcolorprogressbar_end);
                ringtoneholder.textviewtitle.setText(ringtones.title);
                ringtoneholder.textviewauthor.setText(ringtones.author);

                // mediaplayer stays non-null after stop_audio, so the index check decides the
                // icon. Only the row whose index equals playingposition shows the stop icon, and
                // -1 matches none. This also gives recycled views the right icon again.
                if (mediaplayer != null) {
                    if (playingposition == get_reallistposition(position)) {
                        ringtoneholder.circularprogressbar.setVisibility(View.GONE);
                        ringtoneholder.imageviewbutton.setImageDrawable(tagactivity.getResources().getDrawable(R.drawable.ic_player_stop));
                        ringtoneholder.imageviewbutton.setVisibility(View.VISIBLE);
                    } else {
                        ringtoneholder.circularprogressbar.setVisibility(View.GONE);
                        ringtoneholder.imageviewbutton.setImageDrawable(tagactivity.getResources().getDrawable(R.drawable.ic_player_ringtones));
                        ringtoneholder.imageviewbutton.setVisibility(View.VISIBLE);
                    }
                } else {
                    ringtoneholder.circularprogressbar.setVisibility(View.GONE);
                    ringtoneholder.imageviewbutton.setImageDrawable(tagactivity.getResources().getDrawable(R.drawable.ic_player_ringtones));
                    ringtoneholder.imageviewbutton.setVisibility(View.VISIBLE);
                }

                // The listener captures this bind's position. Each appended ringtone calls
                // notifyDataSetChanged, which rebinds rows and replaces these listeners.
                ringtoneholder.imageviewbutton.setOnClickListener(view -> {

                    try {

                        check_audio(ringtoneholder, ringtones, get_reallistposition(position));

                    } catch (Exception e) {
                        new ClsError().add_error(tagactivity,"TagTab3Adapter", "onClick", e.getMessage(), 2, true, tagactivity.activitystatus);
                    }

                });

                // Copied into effectively final locals so that the lambda below can capture them.
                int finalBackcolorprogressbar_start = backcolorprogressbar_start;
                int finalBackcolorprogressbar_end = backcolorprogressbar_end;
                // Tapping the row body opens RingtonesCard with every field of this ringtone, plus
                // its colours, the refresh value and the cache file path.
                ringtoneholder.rvsmall.setOnClickListener(view -> {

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
                        bundle.putLong("refresh", refresh);

                        bundle.putInt("colorstart", finalBackcolorprogressbar_start);
                        bundle.putInt("colorend", finalBackcolorprogressbar_end);

                        // Passes the path of this tag's cache file. update_cacheringtones writes
                        // this file and fills in the path when it is empty.
                        bundle.putString("listfilepath", tagtab3.CACHEFILEPATH_RINGTONES);
                        // Passes the literal "Tab1" as the adapterclick value.
                        bundle.putString("adapterclick", "Tab1");

                        Intent intent = new Intent(tagactivity, RingtonesCard.class);
                        intent.putExtras(bundle);
                        tagactivity.startActivity(intent);

                    } catch (Exception e) {
                        new ClsError().add_error(tagactivity,"TagTab3Adapter", "onClick", e.getMessage(), 2, true, tagactivity.activitystatus);
                    }

                });

            }

        } catch (Exception e) {
            new ClsError().add_error(tagactivity,"TagTab3Adapter", "onBindViewHolder", e.getMessage(), 0, false, tagactivity.activitystatus);
        }

    }

    /**
     * Toggles the preview. Tapping the playing row stops it; tapping another row stops the current
     * preview first and then starts the new one; with no player yet, it just starts. position here
     * is a list index.
     */
    private void check_audio(ViewHolder holder, ClsRingtones ringtones, int position) {

        try {

            if (mediaplayer != null) {
                if (playingposition == position) {
                    stop_audio();
                } else {
                    stop_audio();
                    play_audio(holder, ringtones, position);
                }
            } else {
                play_audio(holder, ringtones, position);
            }

        } catch (Exception e) {
            new ClsError().add_error(tagactivity,"TagTab3Adapter", "check_audio", e.getMessage(), 0, false, tagactivity.activitystatus);
        }
    }

    /**
     * Returns the player to its idle state without releasing it, and restores the play icon on the
     * row that was loading or playing. The catch block repeats the UI reset, so the row is
     * restored even when reset throws.
     */
    public void stop_audio() {

        try {

            if (mediaplayer != null) {
                // reset, rather than release, keeps the object, so onBindViewHolder still sees a
                // non-null player.
                mediaplayer.reset();
            }

            playingposition = -1;

            if (lastcircularprogressbar != null) {
                lastcircularprogressbar.setVisibility(View.GONE);
            }

            if (lastimageviewbutton != null) {
                lastimageviewbutton.setImageDrawable(tagactivity.getResources().getDrawable(R.drawable.ic_player_ringtones));
                lastimageviewbutton.setVisibility(View.VISIBLE);
            }

            // Dropped so that a later stop does not change a row whose view may since have been
            // reused for another ringtone.
            lastimageviewbutton = null;
            lastcircularprogressbar = null;

        } catch (Exception e) {

            // Same UI reset as the normal path, run here because the try block may have thrown
            // before reaching it.
            playingposition = -1;

            if (lastcircularprogressbar != null) {
                lastcircularprogressbar.setVisibility(View.GONE);
            }

            if (lastimageviewbutton != null) {
                lastimageviewbutton.setImageDrawable(tagactivity.getResources().getDrawable(R.drawable.ic_player_ringtones));
                lastimageviewbutton.setVisibility(View.VISIBLE);
            }

            lastimageviewbutton = null;
            lastcircularprogressbar = null;

            new ClsError().add_error(tagactivity,"TagTab3Adapter", "stop_audio", e.getMessage(), 0, false, tagactivity.activitystatus);
        }

    }

    /**
     * Starts streaming a preview from ringtones.url. It shows the spinner, records this row and
     * index, builds a fresh player with its listeners, then prepares it asynchronously. The
     * listeners swap the spinner for the stop icon when the player is ready, and put the play icon
     * back on completion or error.
     */
    private void play_audio(final ViewHolder holder, final ClsRingtones ringtones, final int position) {

        try {

            // Remembered so stop_audio can restore this row if another row is tapped before
            // playback ends.
            lastimageviewbutton = holder.imageviewbutton;
            lastcircularprogressbar = holder.circularprogressbar;

            holder.imageviewbutton.setVisibility(View.GONE);
            holder.circularprogressbar.setVisibility(View.VISIBLE);

            // Set before preparing, so a rebind during loading already counts this row as the one
            // being previewed.
            playingposition = position;

            // Any earlier player is released before a new one is made.
            if (mediaplayer != null) mediaplayer.release();
            mediaplayer = new MediaPlayer();
            // Called when prepareAsync finishes. Playback starts only here, and the spinner is
            // swapped for the stop icon.
            mediaplayer.setOnPreparedListener(player -> {

                try {

                    // If destroy has run in the meantime, mediaplayer is null and the row is reset
                    // instead of started.
                    if (mediaplayer != null) {
                        player.start();
                        holder.circularprogressbar.setVisibility(View.GONE);
                        holder.imageviewbutton.setImageDrawable(tagactivity.getResources().getDrawable(R.drawable.ic_player_stop));
                        holder.imageviewbutton.setVisibility(View.VISIBLE);
                    }else{
                        playingposition = -1;
                        holder.circularprogressbar.setVisibility(View.GONE);
                        holder.imageviewbutton.setImageDrawable(tagactivity.getResources().getDrawable(R.drawable.ic_player_ringtones));
                        holder.imageviewbutton.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {

                    playingposition = -1;
                    holder.circularprogressbar.setVisibility(View.GONE);
                    holder.imageviewbutton.setImageDrawable(tagactivity.getResources().getDrawable(R.drawable.ic_player_ringtones));
                    holder.imageviewbutton.setVisibility(View.VISIBLE);
                    lastimageviewbutton = null;
                    lastcircularprogressbar = null;

                    new ClsError().add_error(tagactivity,"TagTab3Adapter", "onPrepared", e.getMessage(), 0, false, tagactivity.activitystatus);
                }


            });

            // At the end of the clip, the player is reset for reuse, the row goes back to the play
            // icon, and the stored row views are dropped.
            mediaplayer.setOnCompletionListener(player -> {

                try {

                    if (mediaplayer != null) {
                        mediaplayer.reset();
                    }

                    playingposition = -1;
                    holder.circularprogressbar.setVisibility(View.GONE);
                    holder.imageviewbutton.setImageDrawable(tagactivity.getResources().getDrawable(R.drawable.ic_player_ringtones));
                    holder.imageviewbutton.setVisibility(View.VISIBLE);
                    lastimageviewbutton = null;
                    lastcircularprogressbar = null;

                } catch (Exception e) {

                    playingposition = -1;
                    holder.circularprogressbar.setVisibility(View.GONE);
                    holder.imageviewbutton.setImageDrawable(tagactivity.getResources().getDrawable(R.drawable.ic_player_ringtones));
                    holder.imageviewbutton.setVisibility(View.VISIBLE);
                    lastimageviewbutton = null;
                    lastcircularprogressbar = null;

                    new ClsError().add_error(tagactivity,"TagTab3Adapter", "onCompletion", e.getMessage(), 0, false, tagactivity.activitystatus);
                }

            });

            // Resets the player and the row just as completion does. Returning false makes
            // MediaPlayer also call the completion listener, which runs the same reset again.
            mediaplayer.setOnErrorListener((player, i, i1) -> {

                try {

                    if (mediaplayer != null) {
                        mediaplayer.reset();
                    }

                    playingposition = -1;
                    holder.circularprogressbar.setVisibility(View.GONE);
                    holder.imageviewbutton.setImageDrawable(tagactivity.getResources().getDrawable(R.drawable.ic_player_ringtones));
                    holder.imageviewbutton.setVisibility(View.VISIBLE);
                    lastimageviewbutton = null;
                    lastcircularprogressbar = null;

                } catch (Exception e) {

                    playingposition = -1;
                    holder.circularprogressbar.setVisibility(View.GONE);
                    holder.imageviewbutton.setImageDrawable(tagactivity.getResources().getDrawable(R.drawable.ic_player_ringtones));
                    holder.imageviewbutton.setVisibility(View.VISIBLE);
                    lastimageviewbutton = null;
                    lastcircularprogressbar = null;

                    new ClsError().add_error(tagactivity,"TagTab3Adapter", "onError", e.getMessage(), 0, false, tagactivity.activitystatus);
                }

                return false;
            });

            // The listeners are attached before prepareAsync, so the prepared callback cannot be
            // missed. prepareAsync returns at once and the prepared listener finishes the start.
            mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaplayer.setDataSource(ringtones.url);
            mediaplayer.prepareAsync();

        } catch (Exception e) {

            // Any failure during setup returns the row to the play icon and forgets it.
            playingposition = -1;
            holder.circularprogressbar.setVisibility(View.GONE);
            holder.imageviewbutton.setImageDrawable(tagactivity.getResources().getDrawable(R.drawable.ic_player_ringtones));
            holder.imageviewbutton.setVisibility(View.VISIBLE);
            lastimageviewbutton = null;
            lastcircularprogressbar = null;

            new ClsError().add_error(tagactivity,"TagTab3Adapter", "play_audio", e.getMessage(), 0, false, tagactivity.activitystatus);
        }

    }

    @Override
    public int getItemCount() {

        try {

            if (!premium.get_silver()) {
                // Needs at least 11 ringtones. With 11, the formula gives 11 + 9/9 = 12 rows: the
                // ad at 10 and the eleventh ringtone at 11, which get_reallistposition maps to
                // index 10.
                if (list_ringtones.size() - 1 >= SHOWPOSITIONAD) {
                    // Adds one ad slot for every full block of SHOWPOSITIONAD ringtones that has
                    // another ringtone after it. With 25 ringtones that is 25 + 23/9 = 27 rows,
                    // with ads at 10 and 20. With exactly 10 ringtones there is no ad, because no
                    // ringtone would follow it.
                    return list_ringtones.size() + (((list_ringtones.size() - 2) / (SHOWPOSITIONAD - 1)));
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(tagactivity,"TagTab3Adapter", "getItemCount", e.getMessage(), 0, true, tagactivity.activitystatus);
        }

        return list_ringtones.size();

    }

    /**
     * Each ad holder creates and loads its own Audience Network native ad into the Facebook
     * layout. If that ad fails, it hides that layout and loads a Google native ad into the frame
     * instead. Loading starts in the constructor, so an ad is requested once for each created
     * holder, not for each bind.
     */
    public class ViewHolderAd extends RecyclerView.ViewHolder {

        ViewHolderAd(View view) {

            super(view);

            try {

                final NativeAdLayout nativeadlayoutfacebook = (NativeAdLayout) view.findViewById(R.id.nativeadlayoutfacebook_ad);
                final FrameLayout framelayoutgoogle = (FrameLayout) view.findViewById(R.id.framelayoutgoogle_ad);

                // Initialises the Audience Network SDK before the ad object is built. This runs
                // for every ad holder that is created.
                AudienceNetworkAds.initialize(tagactivity);

                // Replaces the shared field, so after this only the newest holder's ad passes the
                // identity check in onAdLoaded. The list keeps every ad for destroy.
                nativeadfacebook = new NativeAd(tagactivity, tagactivity.getResources().getString(R.string.facebook_native));
                list_nativeadfacebook.add(nativeadfacebook);
                NativeAdListener nativeadlistener = new NativeAdListener(){

                    @Override
                    public void onMediaDownloaded(Ad ad){
                    }

                    // The fallback path: the Facebook layout is hidden and a Google unified native
                    // ad is requested with the nativeadvanced unit id.
                    @Override
                    public void onError(Ad ad, AdError adError){

                        try {

                            nativeadlayoutfacebook.setVisibility(View.GONE);

                            //google advanced
                            AdLoader.Builder builder = new AdLoader.Builder(tagactivity, tagactivity.getResources().getString(R.string.nativeadvanced));
                            // On load, it inflates the compact Google layout, registers its icon,
                            // headline and body views, fills them, and attaches the ad before the
                            // view replaces whatever the frame holds.
                            builder.forUnifiedNativeAd(unifiedNativeAd -> {

                                try {

                                    LayoutInflater inflater = LayoutInflater.from(tagactivity);
                                    adviewgoogle = (UnifiedNativeAdView) inflater.inflate(R.layout.recycler_nativeadgoogle_compact, framelayoutgoogle, false);

                                    adviewgoogle.setIconView(adviewgoogle.findViewById(R.id.imageviewicon_nativeadgoogle_compact));
                                    adviewgoogle.setHeadlineView(adviewgoogle.findViewById(R.id.textviewheadline_nativeadgoogle_compact));
                                    adviewgoogle.setBodyView(adviewgoogle.findViewById(R.id.textviewbody_nativeadgoogle_compact));

                                    // A missing icon shows ic_no_wallpaper instead of an empty
                                    // image.
                                    if (unifiedNativeAd.getIcon() != null) {
                                        ((ImageView) adviewgoogle.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                                    } else {
                                        ((ImageView) adviewgoogle.getIconView()).setImageResource(R.drawable.ic_no_wallpaper);
                                    }

                                    ((TextView) adviewgoogle.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

                                    // A missing body text hides the body view instead of showing
                                    // an empty line.
                                    if (unifiedNativeAd.getBody() != null) {
                                        ((TextView) adviewgoogle.getBodyView()).setText(unifiedNativeAd.getBody());
                                        adviewgoogle.getBodyView().setVisibility(View.VISIBLE);
                                    }else{
                                        adviewgoogle.getBodyView().setVisibility(View.GONE);
                                    }

                                    adviewgoogle.setNativeAd(unifiedNativeAd);

                                    // removeAllViews keeps a repeated load from stacking several
                                    // ad views in the same frame.
                                    framelayoutgoogle.removeAllViews();
                                    framelayoutgoogle.addView(adviewgoogle);
                                    framelayoutgoogle.setVisibility(View.VISIBLE);

                                } catch (Exception e) {
                                    new ClsError().add_error(tagactivity,"TagTab3Adapter", "onUnifiedNativeAdLoaded", e.getMessage(), 0, false, tagactivity.activitystatus);
                                }
                            });

                            // If the Google ad also fails, the frame is hidden and the row shows
                            // neither ad.
                            builder.withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(int errorCode) {

                                    try {
                                        framelayoutgoogle.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        new ClsError().add_error(tagactivity,"TagTab3Adapter", "onAdFailedToLoad", e.getMessage(), 0, false, tagactivity.activitystatus);
                                    }
                                }
                            }).build().loadAd(new AdRequest.Builder().build());

                        } catch (Exception e) {
                            new ClsError().add_error(tagactivity,"TagTab3Adapter", "onError", e.getMessage(), 0, false, tagactivity.activitystatus);
                        }

                    }

                    @Override
                    public void onAdLoaded(Ad ad){

                        try {

                            // Only the ad held in the shared field is rendered. A holder whose ad
                            // finishes after a newer holder was created hides its Facebook layout
                            // instead.
                            if (nativeadfacebook == ad) {

                                // Detaches the ad from any earlier registered view before it is
                                // registered on the new layout below.
                                nativeadfacebook.unregisterView();

                                LayoutInflater inflater = LayoutInflater.from(tagactivity);
                                LinearLayout nativeadlayoutcompat = (LinearLayout) inflater.inflate(R.layout.recycler_nativeadfacebook_compact, nativeadlayoutfacebook, false);
                                // Added without removing any earlier children of the layout.
                                nativeadlayoutfacebook.addView(nativeadlayoutcompat);

                                ImageView imageviewicon = (ImageView) nativeadlayoutcompat.findViewById(R.id.imageviewicon_nativeadfacebook_compact);
                                TextView textviewadvertiser = (TextView) nativeadlayoutcompat.findViewById(R.id.textviewadvertiser_nativeadfacebook_compact);
                                TextView textviewbody = (TextView) nativeadlayoutcompat.findViewById(R.id.textviewbody_nativeadfacebook_compact);

                                // A null advertiser name gives an empty text.
                                if (nativeadfacebook.getAdvertiserName() != null) {
                                    textviewadvertiser.setText(nativeadfacebook.getAdvertiserName());
                                }else{
                                    textviewadvertiser.setText("");
                                }

                                if (nativeadfacebook.getAdBodyText() != null) {
                                    textviewbody.setText(nativeadfacebook.getAdBodyText());
                                    textviewbody.setVisibility(View.VISIBLE);
                                } else {
                                    textviewbody.setVisibility(View.GONE);
                                }

                                // Only the advertiser text is in the clickable list.
                                List<View> clickableviews = new ArrayList<>();
                                clickableviews.add(textviewadvertiser);

                                // Registers the compact layout as the ad view, with no media view
                                // and imageviewicon as the icon view.
                                nativeadfacebook.registerViewForInteraction(nativeadlayoutcompat, null, imageviewicon, clickableviews);

                                nativeadlayoutfacebook.setVisibility(View.VISIBLE);

                            } else {
                                nativeadlayoutfacebook.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            new ClsError().add_error(tagactivity,"TagTab3Adapter", "onAdLoaded", e.getMessage(), 0, false, tagactivity.activitystatus);
                        }

                    }

                    @Override
                    public void onAdClicked(Ad ad){
                    }

                    @Override
                    public void onLoggingImpression(Ad ad){
                    }
                };

                // The listener is attached through the load config, and loading starts at once.
                NativeAdBase.NativeLoadAdConfig loadadconfig = nativeadfacebook.buildLoadAdConfig().withAdListener(nativeadlistener).build();
                nativeadfacebook.loadAd(loadadconfig);

            } catch (Exception e) {
                new ClsError().add_error(tagactivity, "TagTab3Adapter", "ViewHolderAd", e.getMessage(), 0, true, tagactivity.activitystatus);
            }
        }

    }

    /**
     * Receives the results of runnable_loadmoreringtones on the main looper. It also runs the
     * appends that add_ringtonesmainthread posts, one per ringtone.
     */
    private final Handler handler_loadmoreringtones = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle bundle = msg.getData();
                // action 0 means a page was parsed and cached. 1 means both attempts failed, a
                // duplicate was found, or the worker threw.
                int action = bundle.getInt("action");

                // Assumed failed until the success branch clears it, so action 1 and any exception
                // leave it set.
                failed_loadmoreringtones = true;

                switch (action) {
                    case 0:

                        if (list_ringtones != null) {

                            if (list_ringtones.size() > 0) {

                                // The list size when the worker started, so the difference is how
                                // many ringtones this page added. With a limit of 20, 40 before
                                // and 45 after give 5 < 20, so the time is stamped and further
                                // fetches wait serverurl_refresh ms.
                                int ringtonessizebefore = bundle.getInt("ringtonessizebefore");

                                //fine download
                                if (list_ringtones.size() - ringtonessizebefore < tagactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                    //aggiungo il limite per il caricamento più nuovo
                                    lastresult_loadmoreringtones = System.currentTimeMillis();
                                }

                                // The only place this flag is cleared after a result.
                                failed_loadmoreringtones = false;

                            }

                        }

                        break;

                    case 1:

                        // A duplicate hands over to tagtab3.reinizialize_ringtones. Any other
                        // failure is only logged through ClsError.
                        if (duplicated_loadmoreringtones) {
                            tagtab3.reinizialize_ringtones();
                        } else {
                            new ClsError().add_error(tagactivity,"TagTab3Adapter", "handler_loadmoreringtones", "Handler received error from runnable", 1, true, tagactivity.activitystatus);
                        }

                        break;
                }

                // This handler runs on the main looper, so the adapter is refreshed on the UI
                // thread after the new page has been appended to list_ringtones.
                notifyDataSetChanged();

            } catch (Exception e) {
                new ClsError().add_error(tagactivity,"TagTab3Adapter", "handler_loadmoreringtones", e.getMessage(), 1, true, tagactivity.activitystatus);
            }
            super.handleMessage(msg);

        }

    };

    /**
     * Runs on a background thread started by onBindViewHolder. It makes one attempt and, unless
     * the failure was a duplicate, a second one after serverurl_sleep ms. The outcome goes to the
     * handler as action 0 or 1.
     */
    private final Runnable runnable_loadmoreringtones = new Runnable() {
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {

                // Already true when started from onBindViewHolder.
                running_loadmoreringtones = true;
                // The only place the duplicate flag is cleared; the parse below may set it again.
                duplicated_loadmoreringtones = false;

                if (list_ringtones != null) {
                    // Read before the fetch so the handler can count how many ringtones this page
                    // added.
                    int ringtonessizebefore = list_ringtones.size();

                    if (run_loadmoreringtones()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("ringtonessizebefore", ringtonessizebefore);
                    } else {
                        // A duplicate is reported at once, without the delayed retry.
                        if (!duplicated_loadmoreringtones) {
                            Thread.sleep(tagactivity.getResources().getInteger(R.integer.serverurl_sleep));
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

                    msg.setData(bundle);
                    // Nothing is sent if list_ringtones is null.
                    handler_loadmoreringtones.sendMessage(msg);
                }

            } catch (Exception e) {
                // An exception, including one from the sleep, still reports action 1, so the
                // handler runs and sets the failed flag.
                bundle.putInt("action", 1);
                msg.setData(bundle);
                handler_loadmoreringtones.sendMessage(msg);
                new ClsError().add_error(tagactivity,"TagTab3Adapter", "runnable_loadmoreringtones", e.getMessage(), 1, false, tagactivity.activitystatus);
            }

            // Cleared on the worker thread, only after the message has been sent. Until then
            // onBindViewHolder starts no new fetch.
            running_loadmoreringtones = false;

        }
    };

    /**
     * Requests the next page for tagtab3.tag by POST, parses it into the list, and rewrites the
     * cache file. It returns true only when parsing succeeded. An empty list or an empty tag
     * returns false without making any request.
     */
    private boolean run_loadmoreringtones() {

        try {

            if (list_ringtones != null && list_ringtones.size() > 0 && tagtab3.tag != null && !tagtab3.tag.isEmpty()) {

                String serverurlringtones = tagactivity.getResources().getString(R.string.serverurl_phpringtones) + "get_tagringtones.php";

                // lastlimit sends the current list length and limit sends the page size. The tag
                // is URL-encoded, while the control value is sent as it is.
                String urlParameters = "control=" + CONTROL + "&tag=" + Uri.encode(tagtab3.tag) + "&lastlimit=" + list_ringtones.size() + "&limit=" + tagactivity.getResources().getInteger(R.integer.serverurl_scrolllimit);
                URL url = new URL(serverurlringtones);
                HttpURLConnection HttpURLConnection = (HttpURLConnection) url.openConnection();
                // Both the connect and the read timeout come from serverurl_timeout, in ms. A
                // timeout throws, is logged, and makes the method return false.
                HttpURLConnection.setConnectTimeout(tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                HttpURLConnection.setReadTimeout(tagactivity.getResources().getInteger(R.integer.serverurl_timeout));
                HttpURLConnection.setDoInput(true);
                // Enabling output lets the form body be written to the request.
                HttpURLConnection.setDoOutput(true);
                HttpURLConnection.setRequestMethod("POST");
                OutputStreamWriter outputstreamwriter;
                outputstreamwriter = new OutputStreamWriter(HttpURLConnection.getOutputStream());
                outputstreamwriter.write(urlParameters);
                outputstreamwriter.flush();
                // The body is flushed and closed before getInputStream reads the response.
                outputstreamwriter.close();

                StringBuilder stringbuilder = new StringBuilder();
                BufferedReader bufferedreader = null;
                try {
                    bufferedreader = new BufferedReader(new InputStreamReader(HttpURLConnection.getInputStream()));
                    String line;

                    // readLine drops line breaks, so a response spread over several lines is
                    // joined without them.
                    while ((line = bufferedreader.readLine()) != null) {
                        stringbuilder.append(line);
                    }
                } finally {
                    if (bufferedreader != null) {
                        bufferedreader.close();
                    }
                    // Disconnected in finally, so the connection closes even when reading throws.
                    HttpURLConnection.disconnect();
                }
                String data = stringbuilder.toString();
                boolean fine_downloadringtones = loadmore_ringtonesjsonarray(data);

                // The cache is rewritten only after a complete page. A duplicate leaves the cache
                // as it was, although ringtones parsed before the duplicate stay in the list.
                if (fine_downloadringtones) {
                    update_cacheringtones();
                    return true;
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(tagactivity,"TagTab3Adapter", "run_loadmoreringtones", e.getMessage(), 1, false, tagactivity.activitystatus);
        }

        return false;
    }

    /**
     * Parses a JSON array of ringtone objects and appends each one on the main thread. It returns
     * true when the whole array was added, including an empty array, which adds nothing. A missing
     * key, or input that is not an array, throws; the error is logged and the method returns
     * false.
     */
    private boolean loadmore_ringtonesjsonarray(String result) {

        try {

            if (list_ringtones != null && result != null && !result.isEmpty()) {

                ClsRingtones ringtones;
                JSONArray jsonarray = new JSONArray(result);
                JSONObject jsonobject;

                for (int i = 0; i < jsonarray.length(); i++) {

                    jsonobject = jsonarray.getJSONObject(i);

                    ringtones = new ClsRingtones();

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

                    // Scans the whole list for each new item, so a page costs list size times page
                    // size comparisons. The scan also sees items added earlier in this page,
                    // because each append finishes before the next item is parsed.
                    for (int j = 0; j < list_ringtones.size(); j++) {
                        if (list_ringtones.get(j).id.equals(ringtones.id)) {
                            duplicated_loadmoreringtones = true;
                        }
                    }

                    // Stops at the first duplicate. Items before it in the array have already been
                    // appended.
                    if (duplicated_loadmoreringtones) {
                        return false;
                    }

                    // Blocks until the main thread has appended this ringtone.
                    add_ringtonesmainthread(ringtones);

                }

                return true;
            }

        } catch (Exception e) {
            new ClsError().add_error(tagactivity,"TagTab3Adapter", "loadmore_ringtonesjsonarray", e.getMessage(), 1, false, tagactivity.activitystatus);
        }

        return false;

    }

    /**
     * Runs the append and notifyDataSetChanged on the main looper, and blocks the calling worker
     * until they are done. The list therefore changes only on the UI thread, and the next
     * duplicate check sees the new item. It must not be called on the main thread, where await
     * would block the posted task forever.
     */
    private void add_ringtonesmainthread(final ClsRingtones ringtones) throws InterruptedException {
        final CountDownLatch countdownlatch = new CountDownLatch(1);
        handler_loadmoreringtones.post(() -> {
            try {
                list_ringtones.add(ringtones);
                notifyDataSetChanged();
            } finally {
                // Counted down in finally, so the worker is released even if the append throws.
                countdownlatch.countDown();
            }
        });
        countdownlatch.await();
    }

    /**
     * Writes the whole list as a JSON array to the tag's cache file, replacing the old file. It
     * uses the same eleven keys that loadmore_ringtonesjsonarray reads. The
     * running_updatecacheringtones flag on tagtab3 skips the write while one is already running.
     */
    private void update_cacheringtones() {

        try {

            if (!tagtab3.running_updatecacheringtones) {
                tagtab3.running_updatecacheringtones = true;
                if (list_ringtones != null) {

                    JSONArray jsonarray = new JSONArray();
                    JSONObject jsonobject;

                    for (int i = 0; i < list_ringtones.size(); i++) {

                        jsonobject = new JSONObject();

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

                    // An empty path is built from the folder path and the tag; for example, tag
                    // "rock" gives the folder path followed by "RINGTONES_rock". It is stored back
                    // on tagtab3 for later calls and for RingtonesCard.
                    if (tagtab3.CACHEFILEPATH_RINGTONES == null || tagtab3.CACHEFILEPATH_RINGTONES.isEmpty()) {
                        tagtab3.CACHEFILEPATH_RINGTONES = tagtab3.CACHEFOLDERPATH_RINGTONESTAG + "RINGTONES_" + tagtab3.tag;
                    }

                    // The folder is created first, so the file can be created inside it.
                    File folder = new File(tagtab3.CACHEFOLDERPATH_RINGTONESTAG);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    // Deleting the old file first means createNewFile normally succeeds. If it
                    // returns false, nothing is written.
                    File file = new File(tagtab3.CACHEFILEPATH_RINGTONES);
                    if (file.exists()) {
                        file.delete();
                    }

                    if (file.createNewFile()) {
                        FileOutputStream fileoutputstream = new FileOutputStream(file);
                        OutputStreamWriter outputstreamwriter = new OutputStreamWriter(fileoutputstream);
                        try {
                            outputstreamwriter.append(jsonarray.toString());
                        } finally {
                            try {
                                // The writer is closed first, which flushes its buffered text into
                                // the stream. The stream is then closed in the inner finally even
                                // if that step fails.
                                outputstreamwriter.close();
                                fileoutputstream.flush();
                            } finally {
                                fileoutputstream.close();
                            }
                        }
                    }

                }
                // Reset after the write so the next update can run.
                tagtab3.running_updatecacheringtones = false;
            }

        } catch (Exception e) {
            // Also reset on error; otherwise the guard above would skip every later update.
            tagtab3.running_updatecacheringtones = false;
            new ClsError().add_error(tagactivity,"TagTab3Adapter", "update_cacheringtones", e.getMessage(), 1, false, tagactivity.activitystatus);
        }

    }

}

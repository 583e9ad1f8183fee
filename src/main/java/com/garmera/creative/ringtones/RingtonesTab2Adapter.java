/*
 * Shows a scrolling list of ringtones, one row each with title, author and a tinted play button,
 * and previews one ringtone at a time by streaming its URL through a single shared MediaPlayer.
 * Which row is playing is tracked in fields shared by every row: the player, the playing position,
 * and that row's button and spinner. A tap on the button goes through check_audio to stop_audio or
 * play_audio, and the player callbacks and stop_audio all end in reset_audiolayout, which puts
 * those fields back to idle. Binding the last row can ask the tab for more items, and tapping a
 * row's body opens a RingtonesCard screen. The host should call pause to stop playback and destroy
 * to release the player.
 */
package com.garmera.creative.ringtones;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ringtones.ClsRingtones;
import com.garmera.creative.cls.ringtones.ClsRingtonesCardCache;

import java.util.ArrayList;

public class RingtonesTab2Adapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> {

    private final RingtonesActivity ringtonesactivity;
    private final RingtonesTab2 ringtonestab2;
    private final ArrayList<ClsRingtones> list_ringtones;

    /**
     * One player serves the whole list. It is created on the first play, kept after a stop and
     * released only in destroy or when play_audio replaces it.
     */
    private MediaPlayer mediaplayer;
    /**
     * The button and spinner of the row that is loading or playing, kept so reset_audiolayout can
     * restore them even when it is called without a holder, as pause and destroy do.
     */
    private ImageView playingimageviewbutton;
    private ProgressBar playingprogressbar;
    private int playingposition;
    /**
     * Marks that no row is playing. Adapter positions start at 0, so -1 never matches a bound row.
     */
    private static final int PLAYINGPOSITION_EMPTY = -1;

    RingtonesTab2Adapter(ArrayList<ClsRingtones> list_ringtones, RingtonesActivity ringtonesactivity, RingtonesTab2 ringtonestab2) {
        this.list_ringtones = list_ringtones;
        this.ringtonesactivity = ringtonesactivity;
        this.ringtonestab2 = ringtonestab2;
        try {
            this.mediaplayer = null;
            this.playingimageviewbutton = null;
            this.playingprogressbar = null;
            this.playingposition = PLAYINGPOSITION_EMPTY;
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity,"RingtonesTab2Adapter", "RingtonesTab2Adapter", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * Stops sound and restores the playing row, but keeps the player object so a later play can
     * reuse the field.
     */
    public void pause() {
        try {
            stop_audio(null);
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity,"RingtonesTab2Adapter", "pause", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * The order matters: the row is reset before the player is released. Nulling the field makes
     * onBindViewHolder show every row as idle and makes check_audio take the no-player branch.
     */
    public void destroy() {
        try {
            stop_audio(null);
            if (mediaplayer != null) { mediaplayer.release(); mediaplayer = null; }
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity,"RingtonesTab2Adapter", "destroy", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolderRingtones viewholderringtones = null;
        View view;
        try {
            // The layout setting decides which row layout is used; viewType is ignored, so all
            // rows in one adapter share the same layout.
            if (ringtonesactivity.settings.get_ringtoneslayout() == 0) {
                view = LayoutInflater.from(ringtonesactivity).inflate(R.layout.recycler_ringtones_one, parent, false);
            } else {
                view = LayoutInflater.from(ringtonesactivity).inflate(R.layout.recycler_ringtones_two, parent, false);
            }
            viewholderringtones = new ViewHolderRingtones(view);
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity,"RingtonesTab2Adapter", "onCreateViewHolder", e.getMessage() , 0, true, ringtonesactivity.activitystatus);
        }
        return viewholderringtones;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // Asks for more only when the last row is bound and the list size is an exact multiple
            // of the page size. If the resource were 20, a list of 40 loads more at position 39,
            // but a list of 45 does not (45 % 20 = 5), because a short last page means the server
            // had nothing left.
            if (position == getItemCount() - 1) {
                if (list_ringtones.size() % ringtonesactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) { ringtonestab2.loadmore_ringtones(); }
            }
            ViewHolderRingtones viewholderringtones = (ViewHolderRingtones) holder;
            ClsRingtones ringtones = list_ringtones.get(position);
            // The colour comes from the position and tints the button and the spinner, and it is
            // also passed to the card screen.
            int backgroundcolor = ringtonesactivity.ringtonesutility.get_backgroundcolor(position);
            viewholderringtones.imageviewbutton.setColorFilter(backgroundcolor);
            viewholderringtones.progressbar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
            viewholderringtones.progressbar.setIndeterminateTintList(ColorStateList.valueOf(backgroundcolor));
            viewholderringtones.textviewtitle.setText(ringtones.get_title());
            viewholderringtones.textviewauthor.setText(ringtones.get_author());

            // Holders are recycled, so the icon is set on every bind. A row shows the stop icon
            // only when a player exists and its position is the one playing; otherwise it shows
            // the idle icon.
            if (mediaplayer !=null) {
                if (playingposition == position) {
                    viewholderringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_stop));
                } else {
                    viewholderringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_ringtones));
                }
            } else {
                viewholderringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_ringtones));
            }
            // A reused holder may still be showing the loading spinner from an earlier row, so the
            // idle visibility is forced here.
            viewholderringtones.imageviewbutton.setVisibility(View.VISIBLE);
            viewholderringtones.progressbar.setVisibility(View.GONE);

            // The lambda captures the position and item as they were at bind time.
            viewholderringtones.imageviewbutton.setOnClickListener(view -> {
                try {
                    check_audio(viewholderringtones, ringtones, position);
                } catch (Exception e1) {
                    new ClsError().add_error(ringtonesactivity,"RingtonesTab2Adapter", "onClick", e1.getMessage(), 2, true, ringtonesactivity.activitystatus);
                }
            });

            viewholderringtones.relativelayout.setOnClickListener(view -> {
                try {
                    // Updates the cached card data with the tab's refresh value before the card
                    // screen opens.
                    new ClsRingtonesCardCache(ringtonesactivity, ringtones.get_id(), ringtonesactivity.signin).update_cache(ringtones, ringtonestab2.threadstatusinitializeringtones.get_refresh(), false);

                    // The bundle carries the item plus the refresh value, a flag not to scroll to
                    // comments, and the row colour, and then the tab's content variables are added
                    // to it.
                    Bundle bundle = ringtonesactivity.ringtonesutility.set_ringtonesbundle(ringtones);
                    bundle.putLong("refresh", ringtonestab2.threadstatusinitializeringtones.get_refresh());
                    bundle.putBoolean("scrollcomment", false);
                    bundle.putInt("backgroundcolor", backgroundcolor);
                    ringtonesactivity.initializecontentvarsutility.set_initializecontentvarsbundle(ringtonestab2.initializeringtonesvars, bundle);

                    ringtonesactivity.intentclick = new Intent(ringtonesactivity, RingtonesCard.class);
                    ringtonesactivity.intentclick.putExtras(bundle);
                    // The activity opens the intent stored in intentclick.
                    ringtonesactivity.initialize_openintent();
                } catch (Exception e1) {
                    new ClsError().add_error(ringtonesactivity,"RingtonesTab2Adapter", "onClick", e1.getMessage(), 2, true, ringtonesactivity.activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity,"RingtonesTab2Adapter", "onBindViewHolder", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * There are three cases. Tapping the row that is playing stops it. Tapping another row stops
     * the current one and plays the new one. With no player yet, it just plays. After a stop the
     * player still exists but playingposition is -1, so the next tap on any row takes the
     * stop-then-play branch.
     */
    private void check_audio(ViewHolderRingtones viewholderringtones, ClsRingtones ringtones, int position) {
        try {
            if (mediaplayer != null) {
                if (playingposition == position) {
                    stop_audio(viewholderringtones);
                } else {
                    stop_audio(viewholderringtones);
                    play_audio(viewholderringtones, ringtones, position);
                }
            } else {
                play_audio(viewholderringtones, ringtones, position);
            }
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab2Adapter", "check_audio", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * Accepts a null holder. reset() returns the player to its idle state so play_audio can
     * replace it. The layout is restored even if reset throws.
     */
    public void stop_audio(ViewHolderRingtones viewholderringtones) {
        try {
            if (mediaplayer != null) { mediaplayer.reset(); }
            reset_audiolayout(viewholderringtones);
        } catch (Exception e) {
            reset_audiolayout(viewholderringtones);
            new ClsError().add_error(ringtonesactivity,"RingtonesTab2Adapter", "stop_audio", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * The row's views and position are recorded before the player is built, so a stop or an error
     * during preparation can find and restore them. The spinner stays visible until the stream is
     * prepared.
     */
    private void play_audio(ViewHolderRingtones viewholderringtones, ClsRingtones ringtones, int position) {
        try {
            playingimageviewbutton = viewholderringtones.imageviewbutton;
            playingprogressbar = viewholderringtones.progressbar;
            viewholderringtones.imageviewbutton.setVisibility(View.GONE);
            viewholderringtones.progressbar.setVisibility(View.VISIBLE);
            playingposition = position;

            // The previous player is released before it is replaced so its native resources are
            // freed.
            if (mediaplayer != null) { mediaplayer.release(); }
            mediaplayer = new MediaPlayer();
            mediaplayer.setOnPreparedListener(mp -> {
                try {
                    // The field may have been nulled by destroy before preparation ends, and in
                    // that case the row is only restored.
                    if (mediaplayer != null) {
                        mediaplayer.start();
                        viewholderringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_stop));
                        viewholderringtones.imageviewbutton.setVisibility(View.VISIBLE);
                        viewholderringtones.progressbar.setVisibility(View.GONE);
                    } else {
                        reset_audiolayout(viewholderringtones);
                    }
                } catch (Exception e) {
                    reset_audiolayout(viewholderringtones);
                    new ClsError().add_error(ringtonesactivity, "RingtonesTab2Adapter", "onPrepared", e.getMessage(), 0, false, ringtonesactivity.activitystatus);
                }
            });

            // When playback finishes, the player is reset and the row goes back to the play icon,
            // so the next tap starts that row again.
            mediaplayer.setOnCompletionListener(mp -> {
                try {
                    if (mediaplayer != null) { mediaplayer.reset(); }
                    reset_audiolayout(viewholderringtones);
                } catch (Exception e) {
                    reset_audiolayout(viewholderringtones);
                    new ClsError().add_error(ringtonesactivity,"RingtonesTab2Adapter", "onCompletion", e.getMessage(), 0, false, ringtonesactivity.activitystatus);
                }
            });

            // Returning false means Android also calls the completion listener after an error, so
            // the reset and layout restore run there too.
            mediaplayer.setOnErrorListener((mp, what, extra) -> {
                try {
                    if (mediaplayer != null) { mediaplayer.reset(); }
                    reset_audiolayout(viewholderringtones);
                } catch (Exception e) {
                    reset_audiolayout(viewholderringtones);
                    new ClsError().add_error(ringtonesactivity,"RingtonesTab2Adapter", "onError", e.getMessage(), 0, false, ringtonesactivity.activitystatus);
                }
                return false;
            });

            mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaplayer.setDataSource(ringtones.get_url());
            // Prepares in the background so the network stream does not block the UI thread.
            // Playback starts in the prepared listener.
            mediaplayer.prepareAsync();
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab2Adapter", "play_audio", e.getMessage(), 2, true, ringtonesactivity.activitystatus);
        }
    }

    /**
     * Restores both the given holder, if any, and the saved playing views, then clears the saved
     * state. After this, playingposition is -1 and no views are kept.
     */
    private void reset_audiolayout(ViewHolderRingtones viewholderringtones) {
        try {
            if (viewholderringtones != null) {
                if (viewholderringtones.imageviewbutton != null) { viewholderringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_ringtones)); viewholderringtones.imageviewbutton.setVisibility(View.VISIBLE); }
                if (viewholderringtones.progressbar != null) {  viewholderringtones.progressbar.setVisibility(View.GONE); }
            }
            if (playingimageviewbutton != null) { playingimageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_ringtones)); playingimageviewbutton.setVisibility(View.VISIBLE); }
            if (playingprogressbar != null) { playingprogressbar.setVisibility(View.GONE); }
            playingimageviewbutton = null;
            playingprogressbar = null;
            playingposition = PLAYINGPOSITION_EMPTY;
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity,"RingtonesTab2Adapter", "reset_audiolayout", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        // Stays 0 if reading the list size throws.
        int itemcount = 0;
        try {
            itemcount = list_ringtones.size();
        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity,"RingtonesTab2Adapter", "getItemCount", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }
        return itemcount;
    }

    /**
     * Inner, not static, so its constructor can reach the activity to report errors.
     */
    public class ViewHolderRingtones extends RecyclerView.ViewHolder {

        private ConstraintLayout relativelayout;
        private TextView textviewtitle;
        private TextView textviewauthor;
        private ImageView imageviewbutton;
        private ProgressBar progressbar;

        private ViewHolderRingtones(View view) {
            super(view);
            try {
                // This container takes the row-body click that opens the card, while the button
                // next to it takes the play click.
                relativelayout = view.findViewById(R.id.rv_small);
                textviewtitle = view.findViewById(R.id.textviewtitle_ringtones);
                textviewauthor = view.findViewById(R.id.textviewauthor_ringtones);
                imageviewbutton = view.findViewById(R.id.imageviewbutton_ringtones);
                progressbar = view.findViewById(R.id.progressbar_ringtones);
            } catch (Exception e) {
                new ClsError().add_error(ringtonesactivity,"RingtonesTab2Adapter", "ViewHolderRingtones", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
            }
        }
    }

}

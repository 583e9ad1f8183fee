/*
 * Backs a RecyclerView of ringtones, where each row shows a title, an author and a play button
 * that swaps with a progress bar while a preview loads. One MediaPlayer is shared by every row, so
 * only one preview plays at a time. The fields playingposition, playingimageviewbutton and
 * playingprogressbar record which row owns that player, so a tap on another row first restores the
 * old row and then starts the new one. A tap on the row body writes the card cache, builds a
 * bundle and opens RingtonesCard through the activity. pause and destroy stop playback from
 * outside, and destroy also releases the player; every failure is passed to ClsError rather than
 * thrown.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ringtones.ClsRingtones;
import com.garmera.creative.cls.ringtones.ClsRingtonesCardCache;

import java.util.ArrayList;

public class RingtonesTab4Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Marks that no row is playing; -1 can never equal an adapter position, so no row shows the
     * stop icon while this is set.
     */
    private static final int PLAYINGPOSITION_EMPTY = -1;

    private final RingtonesActivity ringtonesactivity;
    private final ArrayList<ClsRingtones> list_ringtones;
    private final RingtonesTab4 ringtonestab4;
    /**
     * Null until the first play and again after destroy; a stop only resets it, so it stays
     * non-null between previews.
     */
    private MediaPlayer mediaplayer;
    /**
     * Views of the row that started the current preview, kept so reset_audiolayout can restore
     * that row even when the stop is triggered from a different row's holder.
     */
    private ImageView playingimageviewbutton;
    private ProgressBar playingprogressbar;
    /**
     * Adapter position of the row whose preview is loading or playing, or PLAYINGPOSITION_EMPTY.
     */
    private int playingposition;

    RingtonesTab4Adapter(ArrayList<ClsRingtones> list_ringtones,
                      RingtonesActivity ringtonesactivity,
                      RingtonesTab4 ringtonestab4) {

        this.list_ringtones = list_ringtones;
        this.ringtonesactivity = ringtonesactivity;
        this.ringtonestab4 = ringtonestab4;

        // Starts with no player and no playing row.
        try {

            this.mediaplayer = null;
            this.playingimageviewbutton = null;
            this.playingprogressbar = null;
            this.playingposition = PLAYINGPOSITION_EMPTY;

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab4Adapter", "RingtonesTab4Adapter", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

    }

    /**
     * Layout setting 0 inflates recycler_ringtones_one, and any other value inflates
     * recycler_ringtones_two; if inflation throws, the error is logged and null is returned as the
     * holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {

            View itemview = null;

            if (ringtonesactivity.settings.get_ringtoneslayout() == 0) {
                itemview = LayoutInflater.from(ringtonesactivity)
                        .inflate(R.layout.recycler_ringtones_one, parent, false);
            } else {
                itemview = LayoutInflater.from(ringtonesactivity)
                        .inflate(R.layout.recycler_ringtones_two, parent, false);
            }

            return new ViewHolderRingtones(itemview);

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab4Adapter", "onCreateViewHolder", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
            return null;
        }

    }

    /**
     * Caches the row's views once per holder; relativelayout is the ConstraintLayout with id
     * rv_small that takes the card click.
     */
    public class ViewHolderRingtones extends RecyclerView.ViewHolder {

        private ConstraintLayout relativelayout;
        private TextView textviewtitle;
        private TextView textviewauthor;
        private ImageView imageviewbutton;
        private ProgressBar progressbar;

        private ViewHolderRingtones(View itemview) {

            super(itemview);

            try {

                this.relativelayout = itemview.findViewById(R.id.rv_small);
                this.textviewtitle = itemview.findViewById(R.id.textviewtitle_ringtones);
                this.textviewauthor = itemview.findViewById(R.id.textviewauthor_ringtones);
                this.imageviewbutton = itemview.findViewById(R.id.imageviewbutton_ringtones);
                this.progressbar = itemview.findViewById(R.id.progressbar_ringtones);

            } catch (Exception e) {
                new ClsError().add_error(ringtonesactivity, "RingtonesTab4Adapter", "ViewHolderRingtones", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
            }

        }

    }

    /**
     * Holders are recycled, so every bind sets text, tint, icon, visibility and both click
     * listeners again instead of relying on earlier state.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        try {

            // Asks the tab for more only when the last row binds and the list size is an exact
            // multiple of the scroll limit; for example, with a limit of 20, a list of 40 triggers
            // at position 39, while a list of 45 triggers nothing. An empty list binds no rows, so
            // this never runs.
            if (position == getItemCount() - 1 && list_ringtones.size() % ringtonesactivity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0)
                ringtonestab4.loadmore_ringtones();

            final ViewHolderRingtones ringtones = (ViewHolderRingtones) holder;
            final ClsRingtones ringtone = list_ringtones.get(position);
            // The position-based colour tints both the button and the progress bar and is also
            // passed on to the card screen.
            final int backgroundcolor = ringtonesactivity.ringtonesutility
                    .get_backgroundcolor(position);

            ringtones.imageviewbutton.setColorFilter(backgroundcolor);

            ringtones.progressbar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
            ringtones.progressbar.setIndeterminateTintList(ColorStateList.valueOf(backgroundcolor));

            ringtones.textviewtitle.setText(ringtone.get_title());
            ringtones.textviewauthor.setText(ringtone.get_author());

            // The stop icon needs both a live player and a matching position; after a stop the
            // player is non-null but playingposition is -1, so every row falls to the play icon.
            if (mediaplayer != null) {
                if (playingposition == position)
                    ringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_stop));
                else
                    ringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_ringtones));
            } else {
                ringtones.imageviewbutton.setImageDrawable(ContextCompat.getDrawable(ringtonesactivity, R.drawable.player_rounded_ringtones));
            }

            ringtones.imageviewbutton.setVisibility(View.VISIBLE);
            ringtones.progressbar.setVisibility(View.GONE);

            // The listener captures the position and holder from this bind, and check_audio
            // compares that position with playingposition.
            ringtones.imageviewbutton.setOnClickListener(view -> {
                try {
                    check_audio(ringtones, ringtone, position);
                } catch (Exception e) {
                    new ClsError().add_error(ringtonesactivity, "RingtonesTab4Adapter", "onClick", e.getMessage(), 2, true, ringtonesactivity.activitystatus);
                }
            });

            ringtones.relativelayout.setOnClickListener(view -> {

                try {

                    // Updates the card cache for this ringtone, using the tab's refresh value,
                    // before the card screen is opened.
                    new ClsRingtonesCardCache(ringtonesactivity, ringtone.get_id(), ringtonesactivity.signin)
                            .update_cache(ringtone, ringtonestab4.threadstatusinitializeringtones.get_refresh(), false);

                    Bundle bundle = ringtonesactivity.ringtonesutility
                            .set_ringtonesbundle(ringtone);

                    bundle.putLong("refresh",
                            ringtonestab4.threadstatusinitializeringtones.get_refresh());
                    bundle.putBoolean("scrollcomment",
                            false);
                    bundle.putInt("backgroundcolor",
                            backgroundcolor);

                    // Adds the tab's initialize vars to the same bundle, so the card receives the
                    // list state along with the ringtone fields.
                    ringtonesactivity.initializecontentvarsutility.set_initializecontentvarsbundle(ringtonestab4.initializeringtonesvars, bundle);

                    // The intent is stored on the activity, and initialize_openintent is called
                    // after the extras are attached.
                    ringtonesactivity.intentclick = new Intent(ringtonesactivity, RingtonesCard.class);
                    ringtonesactivity.intentclick.putExtras(bundle);

                    ringtonesactivity.initialize_openintent();

                } catch (Exception e) {
                    new ClsError().add_error(ringtonesactivity, "RingtonesTab4Adapter", "onClick", e.getMessage(), 2, true, ringtonesactivity.activitystatus);
                }

            });

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab4Adapter", "onBindViewHolder", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

    }

    /**
     * Three cases: tapping the playing row stops it, which acts as a toggle; tapping another row
     * stops and then plays; with no player it just plays. After an earlier stop the player exists
     * but the position is -1, so the second branch runs and the extra reset is harmless.
     */
    private void check_audio(ViewHolderRingtones ringtones,
                             ClsRingtones ringtone,
                             int position) {

        try {

            if (this.mediaplayer != null) {
                if (playingposition == position) {
                    stop_audio(ringtones);
                } else {
                    stop_audio(ringtones);
                    play_audio(ringtones, ringtone, position);
                }
            } else {
                play_audio(ringtones, ringtone, position);
            }

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab4Adapter", "check_audio", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

    }

    /**
     * Resets the player to idle rather than releasing it, then restores both the given holder and
     * the remembered playing row. The layout is restored in the catch as well, so a failed reset
     * never leaves a spinner showing.
     */
    public void stop_audio(ViewHolderRingtones ringtones) {

        try {

            if (this.mediaplayer != null)
                mediaplayer.reset();

            reset_audiolayout(ringtones);

        } catch (Exception e) {
            reset_audiolayout(ringtones);
            new ClsError().add_error(ringtonesactivity, "RingtonesTab4Adapter", "stop_audio", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

    }

    /**
     * Records the row as playing and shows its spinner before any network work. It then releases
     * any earlier player and builds a fresh one. All three listeners are attached before
     * prepareAsync, so playback only starts inside the prepared callback once the URL has
     * buffered.
     */
    private void play_audio(ViewHolderRingtones ringtones,
                            ClsRingtones ringtone,
                            int position) {

        try {

            this.playingimageviewbutton = ringtones.imageviewbutton;
            this.playingprogressbar = ringtones.progressbar;
            ringtones.imageviewbutton.setVisibility(View.GONE);
            ringtones.progressbar.setVisibility(View.VISIBLE);
            this.playingposition = position;

            if (this.mediaplayer != null)
                this.mediaplayer.release();
            this.mediaplayer = new MediaPlayer();

            this.mediaplayer.setOnPreparedListener(player -> {
                try {
                    // The field is checked because destroy may have set it to null while
                    // preparation was still pending; in that case only the layout is restored.
                    if (this.mediaplayer != null) {
                        mediaplayer.start();
                        ringtones.imageviewbutton.setImageDrawable(ContextCompat
                                .getDrawable(ringtonesactivity, R.drawable.player_rounded_stop));
                        ringtones.imageviewbutton.setVisibility(View.VISIBLE);
                        ringtones.progressbar.setVisibility(View.GONE);
                    } else
                        reset_audiolayout(ringtones);
                } catch (Exception e) {
                    reset_audiolayout(ringtones);
                    new ClsError().add_error(ringtonesactivity, "RingtonesTab4Adapter", "onPrepared", e.getMessage(), 0, false, ringtonesactivity.activitystatus);
                }
            });

            // When playback ends, the player is reset and the row is returned to its play icon,
            // with no playing row recorded.
            this.mediaplayer.setOnCompletionListener(player -> {
                try {
                    if (this.mediaplayer != null)
                        mediaplayer.reset();
                    reset_audiolayout(ringtones);
                } catch (Exception e) {
                    reset_audiolayout(ringtones);
                    new ClsError().add_error(ringtonesactivity, "RingtonesTab4Adapter", "onCompletion", e.getMessage(), 0, false, ringtonesactivity.activitystatus);
                }
            });

            // On a playback error, the player is reset and the row is restored in the same way as
            // on completion.
            this.mediaplayer.setOnErrorListener((player, what, extra) -> {

                try {
                    if (this.mediaplayer != null)
                        mediaplayer.reset();
                    reset_audiolayout(ringtones);
                } catch (Exception e) {
                    reset_audiolayout(ringtones);
                    new ClsError().add_error(ringtonesactivity, "RingtonesTab4Adapter", "onError", e.getMessage(), 0, false, ringtonesactivity.activitystatus);
                }

                // Returning false makes MediaPlayer also invoke the completion listener, so the
                // reset and layout restore run a second time, which is harmless.
                return false;
            });

            mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaplayer.setDataSource(ringtone.get_url());

            mediaplayer.prepareAsync();

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab4Adapter", "play_audio", e.getMessage(), 2, true, ringtonesactivity.activitystatus);
        }

    }

    /**
     * Tolerates a null holder or null views, so pause and destroy can pass null and restore only
     * the remembered row. When a different row is passed, both that row and the remembered row are
     * set back to the play icon.
     */
    private void reset_audiolayout(ViewHolderRingtones ringtones) {

        try {

            if (ringtones!=null) {
                if (ringtones.imageviewbutton!=null) {
                    ringtones.imageviewbutton.setImageDrawable(ContextCompat
                            .getDrawable(ringtonesactivity, R.drawable.player_rounded_ringtones));
                    ringtones.imageviewbutton.setVisibility(View.VISIBLE);
                }
                if (ringtones.progressbar!=null) {
                    ringtones.progressbar.setVisibility(View.GONE);
                }
            }

            if (this.playingimageviewbutton != null) {
                playingimageviewbutton.setImageDrawable(ContextCompat
                        .getDrawable(ringtonesactivity, R.drawable.player_rounded_ringtones));
                playingimageviewbutton.setVisibility(View.VISIBLE);
            }

            if (this.playingprogressbar != null)
                playingprogressbar.setVisibility(View.GONE);

            // Clearing the tracking means later binds and taps treat no row as playing.
            this.playingimageviewbutton = null;
            this.playingprogressbar = null;
            this.playingposition = PLAYINGPOSITION_EMPTY;

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab4Adapter", "reset_audiolayout", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

    }

    /**
     * Stops any preview without a holder, relying on the remembered views to restore the playing
     * row.
     */
    public void pause() {

        try {

            stop_audio(null);

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab4Adapter", "pause", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

    }

    /**
     * Stops playback first so the row UI is restored, then releases and clears the player; a later
     * tap takes the branch that creates a new player.
     */
    public void destroy() {

        try {

            stop_audio(null);

            if (this.mediaplayer != null) {
                this.mediaplayer.release();
                this.mediaplayer = null;
            }

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab4Adapter", "destroy", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

    }

    /**
     * Falls back to 0 if reading the list size throws.
     */
    @Override
    public int getItemCount() {

        int returnitemcount = 0;

        try {

            returnitemcount =  list_ringtones.size();

        } catch (Exception e) {
            new ClsError().add_error(ringtonesactivity, "RingtonesTab4Adapter", "getItemCount", e.getMessage(), 0, true, ringtonesactivity.activitystatus);
        }

        return returnitemcount;

    }

}

/*
 * Binds a list of ClsRingtones to RecyclerView rows that show a title and author, tints each row
 * by its position, and streams a preview of the row's url through one shared MediaPlayer. A tap on
 * the row's button goes to check_audio, which stops any current preview and, for a different row,
 * calls play_audio to build a new player and prepare it asynchronously. The player's prepared,
 * completion and error callbacks then swap the spinner and icons back. The fields mediaplayer,
 * playingposition and the last button and spinner record which row is playing, so stop_audio and
 * onBindViewHolder can restore the icons. A tap elsewhere on the row opens RingtonesCard with the
 * ringtone's fields, its two gradient colors and the refresh value in a Bundle, and each step
 * catches its own exceptions and hands them to ClsError.
 */
package com.garmera.creative.search;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsRingtones;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.ringtones.RingtonesCard;

import java.util.List;

public class SearchRingtonesAdapter extends RecyclerView.Adapter<SearchRingtonesAdapter.ViewHolder> {

    /**
     * Used for resources, settings, error logging and starting RingtonesCard, and held for the
     * adapter's whole lifetime.
     */
    private Context context;
    /**
     * Backing rows, indexed by adapter position; the adapter only reads it, and getItemCount
     * reports its size.
     */
    private List<ClsRingtones> list_ringtones;
    /**
     * Not used for display; it is forwarded unchanged as the "refresh" extra of every
     * RingtonesCard launch.
     */
    private long refresh;
    /**
     * One player shared by all rows. It is null until the first play; after that stop_audio and
     * the callbacks only reset it, and play_audio releases and replaces it, so it never returns to
     * null here.
     */
    private MediaPlayer mediaplayer;
    /**
     * Adapter position of the row being prepared or played, or -1 after a stop, completion or
     * error. It is read only while mediaplayer is non-null, so its initial value of 0 has no
     * effect before the first play.
     */
    private int playingposition;
    /**
     * Button of the row that started the current playback, kept because stop_audio gets no holder
     * and must still put that row's play icon back; cleared whenever playback ends.
     */
    private ImageView lastimageviewbutton;
    /**
     * Spinner paired with lastimageviewbutton, hidden by stop_audio and cleared at the same
     * moments.
     */
    private CircularProgressView lastcircularprogressbar;

    public SearchRingtonesAdapter(List<ClsRingtones> list_ringtones, long refresh, Context context) {
        this.list_ringtones = list_ringtones;
        this.refresh = refresh;
        this.context = context;
    }

    /**
     * Caches the row views of either layout, so both layouts must define every id looked up here.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rvsmall;
        private TextView textviewtitle;
        private TextView textviewauthor;
        private ImageView imageviewbutton;
        private CircularProgressView circularprogressbar;

        private ViewHolder(View view) {
            super(view);
            // If a lookup or cast fails, the error is logged and the remaining fields stay null;
            // the later bind then fails on them and is logged by its own catch.
            try {
                rvsmall = (RelativeLayout) view.findViewById(R.id.rv_small);
                textviewtitle = (TextView) view.findViewById(R.id.textviewtitle_ringtones);
                textviewauthor = (TextView) view.findViewById(R.id.textviewauthor_ringtones);
                imageviewbutton = (ImageView) view.findViewById(R.id.imageviewbutton_ringtones);
                circularprogressbar = (CircularProgressView) view.findViewById(R.id.circularprogressbar_ringtones);
            } catch (Exception er) {
                // Inner class, so it reaches the adapter's context for logging.
                new ClsError().add_error(context, "SearchRingtonesAdapter", "ViewHolder", er.getMessage(), 0, false, 3);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        try {
            View view;
            // The layout is read from ClsSettings on every inflate: 0 picks recycler_ringtones_one
            // and any other value picks recycler_ringtones_two. A changed setting reaches only
            // holders created after the change.
            ClsSettings functionssetting = new ClsSettings(context);
            // select layout
            if (functionssetting.get_ringtoneslayout() == 0) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_ringtones_one, viewGroup, false);
            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_ringtones_two, viewGroup, false);
            }
            return new ViewHolder(view);
        } catch (Exception er) {
            new ClsError().add_error(context, "SearchRingtonesAdapter", "onCreateViewHolder", er.getMessage(), 0, false, 3);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int i) {
        try {
            int color_start = 0;
            int color_end = 0;
            // Uses the holder's current adapter position rather than the parameter i; that same
            // position both indexes the list and picks the color.
            final ClsRingtones ringtones = list_ringtones.get(holder.getAdapterPosition());

            // select color
            final int color = (holder.getAdapterPosition() + 1) % 10;

            // The palette index is (position + 1) % 10, so it stays in 0..9 and repeats every ten
            // rows. Position 0 gives 1 (adaptercolor_1), position 8 gives 9, position 9 gives 0
            // (adaptercolor_10), and position 10 starts again at 1. An id whose first character is
            // "R" takes this switch and any other id the one below. An empty id makes substring
            // throw, the outer catch logs it, and the row keeps whatever its views showed before.
            if (ringtones.id.substring(0, 1).equals("R")) {
                switch (color) {
                    case 0: {
                        color_start = context.getResources().getColor(R.color.ringtones_adaptercolor_10_start);
                        color_end = context.getResources().getColor(R.color.ringtones_adaptercolor_10_end);
                        break;
                    }
                    case 1: {
                        color_start = context.getResources().getColor(R.color.ringtones_adaptercolor_1_start);
                        color_end = context.getResources().getColor(R.color.ringtones_adaptercolor_1_end);
                        break;
                    }
                    case 2: {
                        color_start = context.getResources().getColor(R.color.ringtones_adaptercolor_2_start);
                        color_end = context.getResources().getColor(R.color.ringtones_adaptercolor_2_end);
                        break;
                    }
                    case 3: {
                        color_start = context.getResources().getColor(R.color.ringtones_adaptercolor_3_start);
                        color_end = context.getResources().getColor(R.color.ringtones_adaptercolor_3_end);
                        break;
                    }
                    case 4: {
                        color_start = context.getResources().getColor(R.color.ringtones_adaptercolor_4_start);
                        color_end = context.getResources().getColor(R.color.ringtones_adaptercolor_4_end);
                        break;
                    }
                    case 5: {
                        color_start = context.getResources().getColor(R.color.ringtones_adaptercolor_5_start);
                        color_end = context.getResources().getColor(R.color.ringtones_adaptercolor_5_end);
                        break;
                    }
                    case 6: {
                        color_start = context.getResources().getColor(R.color.ringtones_adaptercolor_6_start);
                        color_end = context.getResources().getColor(R.color.ringtones_adaptercolor_6_end);
                        break;
                    }
                    case 7: {
                        color_start = context.getResources().getColor(R.color.ringtones_adaptercolor_7_start);
                        color_end = context.getResources().getColor(R.color.ringtones_adaptercolor_7_end);
                        break;
                    }
                    case 8: {
                        color_start = context.getResources().getColor(R.color.ringtones_adaptercolor_8_start);
                        color_end = context.getResources().getColor(R.color.ringtones_adaptercolor_8_end);
                        break;
                    }
                    case 9: {
                        color_start = context.getResources().getColor(R.color.ringtones_adaptercolor_9_start);
                        color_end = context.getResources().getColor(R.color.ringtones_adaptercolor_9_end);
                        break;
                    }
                    default: {
                        color_start = context.getResources().getColor(R.color.ringtones_adaptercolor_1_end);
                        color_end = context.getResources().getColor(R.color.ringtones_adaptercolor_1_end);
                        break;
                    }
                }
            } else {
                switch (color) {
                    case 0: {
                        color_start = context.getResources().getColor(R.color.ringtones_adaptercolor_10_start);
                        color_end = context.getResources().getColor(R.color.ringtones_adaptercolor_10_end);
                        break;
                    }
                    case 1: {
                        color_start = context.getResources().getColor(R.color.ringtones_adaptercolor_1_start);
                        color_end = context.getResources().getColor(R.color.ringtones_adaptercolor_1_end);
                        break;
                    }
                    case 2: {
                        color_start = context.getResources().getColor(R.color.ringtones_adaptercolor_2_start);
                        color_end = context.getResources().getColor(R.color.ringtones_adaptercolor_2_end);
                        break;
                    }
                    case 3: {
                        color_start = context.getResources().getColor(R.color.ringtones_adaptercolor_3_start);
                        color_end = context.getResources().getColor(R.color.ringtones_adaptercolor_3_end);
                        break;
                    }
                    case 4: {
                        color_start = context.getResources().getColor(R.color.ringtones_adaptercolor_4_start);
                        color_end = context.getResources().getColor(R.color.ringtones_adaptercolor_4_end);
                        break;
                    }
                    case 5: {
                        color_start = context.getResources().getColor(R.color.ringtones_adaptercolor_5_start);
                        color_end = context.getResources().getColor(R.color.ringtones_adaptercolor_5_end);
                        break;
                    }
                    case 6: {
                        color_start = context.getResources().getColor(R.color.ringtones_adaptercolor_6_start);
                        color_end = context.getResources().getColor(R.color.ringtones_adaptercolor_6_end);
                        break;
                    }
                    case 7: {
                        color_start = context.getResources().getColor(R.color.ringtones_adaptercolor_7_start);
                        color_end = context.getResources().getColor(R.color.ringtones_adaptercolor_7_end);
                        break;
                    }
                    case 8: {
                        color_start = context.getResources().getColor(R.color.ringtones_adaptercolor_8_start);
                        color_end = context.getResources().getColor(R.color.ringtones_adaptercolor_8_end);
                        break;
                    }
                    case 9: {
                        color_start = context.getResources().getColor(R.color.ringtones_adaptercolor_9_start);
                        color_end = context.getResources().getColor(R.color.ringtones_adaptercolor_9_end);
                        break;
                    }
                    default: {
                        color_start = context.getResources().getColor(R.color.ringtones_adaptercolor_1_start);
                        color_end = context.getResources().getColor(R.color.ringtones_adaptercolor_1_end);
                        break;
                    }
                }
            }

            // color_start tints both the play icon and the spinner; color_end is not shown in the
            // row and is only forwarded to RingtonesCard.
            holder.imageviewbutton.setColorFilter(color_start);
            holder.circularprogressbar.setColor(color_start);
            holder.textviewtitle.setText(ringtones.title);
            holder.textviewauthor.setText(ringtones.author);

            // Holders are recycled, so the icon state is rebuilt on every bind. The row at
            // playingposition gets the stop icon and every other row the play icon. The spinner is
            // hidden in all three branches, even for a row whose preview is still preparing.
            if (mediaplayer != null) {
                if (playingposition == holder.getAdapterPosition()) {
                    holder.circularprogressbar.setVisibility(View.GONE);
                    holder.imageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_stop));
                    holder.imageviewbutton.setVisibility(View.VISIBLE);
                } else {
                    holder.circularprogressbar.setVisibility(View.GONE);
                    holder.imageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_ringtones));
                    holder.imageviewbutton.setVisibility(View.VISIBLE);
                }
            } else {
                holder.circularprogressbar.setVisibility(View.GONE);
                holder.imageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_ringtones));
                holder.imageviewbutton.setVisibility(View.VISIBLE);
            }

            // The position is read when the click happens, not at bind time, so a row that has
            // moved since binding reports where it is now.
            holder.imageviewbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The holder is passed on so play_audio can show the spinner on this row
                        // and save its views for stop_audio.
                        check_audio(holder, ringtones, holder.getAdapterPosition());
                    } catch (Exception er) {
                        new ClsError().add_error(context, "SearchRingtonesAdapter", "onClick", er.getMessage(), 2, true, 0);
                    }
                }
            });

            // Final copies let the anonymous listener capture the colors, because color_start and
            // color_end are reassigned inside the switches.
            final int background_start = color_start;
            final int background_end = color_end;

            holder.rvsmall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The keys set here must match the ones RingtonesCard reads; the colors go
                        // with the data so the card can reuse the row's gradient.
                        Bundle bundle = new Bundle();
                        bundle.putInt("start", background_start);
                        bundle.putInt("end", background_end);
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

                        Intent intent = new Intent(context, RingtonesCard.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    } catch (Exception er) {
                        new ClsError().add_error(context, "SearchRingtonesAdapter", "onClick", er.getMessage(), 2, true, 0);
                    }
                }
            });

        } catch (Exception er) {
            // Any failure while binding, including null views left by the ViewHolder constructor,
            // ends up here; the row stays partly bound.
            new ClsError().add_error(context, "SearchRingtonesAdapter", "onBindViewHolder", er.getMessage(), 0, false, 3);
        }
    }

    /**
     * Row count follows the list directly, so the list must not change size without the adapter
     * being notified.
     */
    @Override
    public int getItemCount() {
        return list_ringtones.size();
    }

    /**
     * The choice depends on mediaplayer and playingposition. A tap on the row that is playing
     * stops it, a tap on another row stops the current one and starts the new one, and with no
     * player yet the row just starts. Example: row 2 is playing and row 5 is tapped; stop_audio
     * restores row 2's icon and sets -1, then play_audio starts row 5. After any stop the player
     * is non-null and playingposition is -1, so every later tap takes the stop-then-play branch.
     */
    private void check_audio(ViewHolder holder, ClsRingtones ringtones, int position) {
        try {
            if (mediaplayer != null) {
                if (playingposition == position) {
                    stop_audio();
                } else {
                    stop_audio();
                    play_audio(holder, ringtones);
                }
            } else {
                play_audio(holder, ringtones);
            }
        } catch (Exception er) {
            new ClsError().add_error(context, "SearchRingtonesAdapter", "check_audio", er.getMessage(), 0, false, 3);
        }
    }

    /**
     * Public, so code outside the adapter can end the preview. It resets the player but keeps the
     * object, which is released only when play_audio replaces it. It then marks nothing as playing
     * and puts the play icon back on the saved views.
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
                lastimageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_ringtones));
                lastimageviewbutton.setVisibility(View.VISIBLE);
            }

            lastimageviewbutton = null;
            lastcircularprogressbar = null;
        } catch (Exception er) {
            // The catch repeats the UI reset without touching the player, so a reset that throws
            // still leaves the play icon shown and playingposition at -1.
            playingposition = -1;

            if (lastcircularprogressbar != null) {
                lastcircularprogressbar.setVisibility(View.GONE);
            }

            if (lastimageviewbutton != null) {
                lastimageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_ringtones));
                lastimageviewbutton.setVisibility(View.VISIBLE);
            }

            lastimageviewbutton = null;
            lastcircularprogressbar = null;

            new ClsError().add_error(context, "SearchRingtonesAdapter", "stop_audio", er.getMessage(), 0, false, 3);
        }
    }

    /**
     * Saves the holder's views for stop_audio, shows the spinner and records the position. It then
     * builds a fresh player, wires its callbacks and starts asynchronous preparation from the url;
     * sound begins only in onPrepared.
     */
    private void play_audio(final ViewHolder holder, ClsRingtones ringtones) {
        try {
            lastimageviewbutton = holder.imageviewbutton;
            lastcircularprogressbar = holder.circularprogressbar;

            holder.imageviewbutton.setVisibility(View.GONE);
            holder.circularprogressbar.setVisibility(View.VISIBLE);

            // Recorded before preparation, so a rebind while the clip is loading already treats
            // this row as the playing one.
            playingposition = holder.getAdapterPosition();

            // A new MediaPlayer is made for each playback; the earlier one is released first.
            if (mediaplayer != null) mediaplayer.release();
            mediaplayer = new MediaPlayer();
            // Each callback captures this holder and changes the views it had when playback began,
            // even if RecyclerView has since rebound that holder to another row.
            mediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        if (mediaplayer != null) {
                            // Playback starts only here, after asynchronous preparation; the
                            // spinner then gives way to the stop icon that lets the same row stop
                            // it.
                            mp.start();
                            holder.circularprogressbar.setVisibility(View.GONE);
                            holder.imageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_stop));
                            holder.imageviewbutton.setVisibility(View.VISIBLE);
                        } else {
                            playingposition = -1;
                            holder.circularprogressbar.setVisibility(View.GONE);
                            holder.imageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_ringtones));
                            holder.imageviewbutton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception er) {
                        playingposition = -1;
                        holder.circularprogressbar.setVisibility(View.GONE);
                        holder.imageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_ringtones));
                        holder.imageviewbutton.setVisibility(View.VISIBLE);

                        lastimageviewbutton = null;
                        lastcircularprogressbar = null;

                        new ClsError().add_error(context, "SearchRingtonesAdapter", "onPrepared", er.getMessage(), 0, false, 3);
                    }
                }
            });
            // When the clip ends, the player is reset, the row shows play again and the saved
            // views are cleared, so a later stop_audio has nothing left to restore.
            mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        if (mediaplayer != null) {
                            mediaplayer.reset();
                        }

                        playingposition = -1;
                        holder.circularprogressbar.setVisibility(View.GONE);
                        holder.imageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_ringtones));
                        holder.imageviewbutton.setVisibility(View.VISIBLE);

                        lastimageviewbutton = null;
                        lastcircularprogressbar = null;
                    } catch (Exception er) {
                        playingposition = -1;
                        holder.circularprogressbar.setVisibility(View.GONE);
                        holder.imageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_ringtones));
                        holder.imageviewbutton.setVisibility(View.VISIBLE);

                        lastimageviewbutton = null;
                        lastcircularprogressbar = null;

                        new ClsError().add_error(context, "SearchRingtonesAdapter", "onCompletion", er.getMessage(), 0, false, 3);
                    }
                }
            });
            // Does the same cleanup as completion. Returning false tells MediaPlayer the error was
            // not handled, and under the MediaPlayer contract it then also calls the completion
            // listener.
            mediaplayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    try {
                        if (mediaplayer != null) {
                            mediaplayer.reset();
                        }

                        playingposition = -1;
                        holder.circularprogressbar.setVisibility(View.GONE);
                        holder.imageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_ringtones));
                        holder.imageviewbutton.setVisibility(View.VISIBLE);

                        lastimageviewbutton = null;
                        lastcircularprogressbar = null;
                    } catch (Exception er) {
                        playingposition = -1;
                        holder.circularprogressbar.setVisibility(View.GONE);
                        holder.imageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_ringtones));
                        holder.imageviewbutton.setVisibility(View.VISIBLE);

                        lastimageviewbutton = null;
                        lastcircularprogressbar = null;

                        new ClsError().add_error(context, "SearchRingtonesAdapter", "onError", er.getMessage(), 0, false, 3);
                    }
                    return false;
                }
            });
            // The stream type has to be set before the player is prepared, so it comes ahead of
            // prepareAsync.
            mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // A null or malformed url makes setDataSource throw, and the catch below restores the
            // row.
            mediaplayer.setDataSource(ringtones.url);
            // prepareAsync returns at once, so the spinner stays up until onPrepared or onError
            // runs.
            mediaplayer.prepareAsync();

        } catch (Exception er) {
            // If setup throws, the row's icon and the shared state are restored and the error is
            // logged; the player that was being set up is left in the field and released by the
            // next play_audio.
            playingposition = -1;
            holder.circularprogressbar.setVisibility(View.GONE);
            holder.imageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_ringtones));
            holder.imageviewbutton.setVisibility(View.VISIBLE);

            lastimageviewbutton = null;
            lastcircularprogressbar = null;

            new ClsError().add_error(context, "SearchRingtonesAdapter", "play_audio", er.getMessage(), 0, false, 3);
        }
    }

}

/*
 * Binds a list of ClsRingtones to RecyclerView rows and colors each row with a gradient picked by
 * position from an eight-set cycle. Each row can preview its ringtone from a URL, one at a time.
 * Tapping the row body opens RingtonesCard with the row's data and colors in a Bundle, while
 * tapping its button goes through check_audio, which starts, switches or stops playback. The
 * shared state is one MediaPlayer plus the button and spinner of the row that owns it: play_audio
 * sets all three, stop_audio restores the row and clears them, and the player callbacks update
 * that row as loading ends, finishes or fails. Errors are logged through ClsError rather than
 * thrown.
 */
package com.garmera.creative.ringtones;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsRingtones;
import com.garmera.creative.cls.ClsSettings;

import java.util.List;

public class RingtonesFavoritesAdapter extends RecyclerView.Adapter<RingtonesFavoritesAdapter.ViewHolder> {

    /**
     * The list object passed in is kept and read directly by binding and getItemCount, so changes
     * to it appear only after the adapter is notified.
     */
    private List<ClsRingtones> list_ringtones;

    private Context context;
    /**
     * Non-null while a preview is loading or playing.
     */
    private MediaPlayer mediaplayer;
    /**
     * Play button of the row that owns mediaplayer: hidden while loading, and it shows the stop
     * icon while playing.
     */
    private ImageView lastimageviewbutton;
    /**
     * Spinner of that same row, visible only while the player is preparing.
     */
    private CircularProgressView lastcircularprogressbar;

    public RingtonesFavoritesAdapter(List<ClsRingtones> list_ringtones, Context context) {

        this.list_ringtones = list_ringtones;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = null;
        ViewHolder vh = null;

        try
        {

            // The layout is read from the current setting each time a holder is created. Value 0
            // selects the first row layout and any other value selects the second, so a changed
            // setting affects only holders created afterwards.
            ClsSettings clssettings = new ClsSettings(context);
            if (clssettings.get_ringtoneslayout() == 0) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_ringtones_one, parent, false);
            }
            else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_ringtones_two, parent, false);
            }

            vh = new RingtonesFavoritesAdapter.ViewHolder (v);

        }
        catch (Exception e)
        {
            new ClsError().add_error(context, "RingtonesFavoritesAdapter", "onCreateViewHolder", e.getMessage());
        }

        // Stays null if inflation failed, because the error is logged instead of thrown.
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        try
        {

            final ClsRingtones ringtones = list_ringtones.get(position);

            int start = 0;
            int end = 0;
            int bottomsheet = 0;

            // Colors cycle every eight rows by 1-based row number. Position 0 gives 1 and uses set
            // 1, position 7 gives 0 and uses set 8, and position 8 starts over at set 1. The
            // default branch runs only for a negative position and repeats set 1.
            switch ((position + 1) % 8) {
                case 0:

                    start = context.getResources().getColor(R.color.ringtones_adaptercolor_8_start);
                    end = context.getResources().getColor(R.color.ringtones_adaptercolor_8_end);
                    bottomsheet = context.getResources().getColor(R.color.ringtones_adaptercolor_8_bottomsheet);

                    break;
                case 1:

                    start = context.getResources().getColor(R.color.ringtones_adaptercolor_1_start);
                    end = context.getResources().getColor(R.color.ringtones_adaptercolor_1_end);
                    bottomsheet = context.getResources().getColor(R.color.ringtones_adaptercolor_1_bottomsheet);

                    break;
                case 2:

                    start = context.getResources().getColor(R.color.ringtones_adaptercolor_2_start);
                    end = context.getResources().getColor(R.color.ringtones_adaptercolor_2_end);
                    bottomsheet = context.getResources().getColor(R.color.ringtones_adaptercolor_2_bottomsheet);

                    break;
                case 3:

                    start = context.getResources().getColor(R.color.ringtones_adaptercolor_3_start);
                    end = context.getResources().getColor(R.color.ringtones_adaptercolor_3_end);
                    bottomsheet = context.getResources().getColor(R.color.ringtones_adaptercolor_3_bottomsheet);

                    break;
                case 4:

                    start = context.getResources().getColor(R.color.ringtones_adaptercolor_4_start);
                    end = context.getResources().getColor(R.color.ringtones_adaptercolor_4_end);
                    bottomsheet = context.getResources().getColor(R.color.ringtones_adaptercolor_4_bottomsheet);

                    break;
                case 5:

                    start = context.getResources().getColor(R.color.ringtones_adaptercolor_5_start);
                    end = context.getResources().getColor(R.color.ringtones_adaptercolor_5_end);
                    bottomsheet = context.getResources().getColor(R.color.ringtones_adaptercolor_5_bottomsheet);

                    break;
                case 6:

                    start = context.getResources().getColor(R.color.ringtones_adaptercolor_6_start);
                    end = context.getResources().getColor(R.color.ringtones_adaptercolor_6_end);
                    bottomsheet = context.getResources().getColor(R.color.ringtones_adaptercolor_6_bottomsheet);

                    break;

                case 7:

                    start = context.getResources().getColor(R.color.ringtones_adaptercolor_7_start);
                    end = context.getResources().getColor(R.color.ringtones_adaptercolor_7_end);
                    bottomsheet = context.getResources().getColor(R.color.ringtones_adaptercolor_7_bottomsheet);

                    break;
                default:

                    start = context.getResources().getColor(R.color.ringtones_adaptercolor_1_start);
                    end = context.getResources().getColor(R.color.ringtones_adaptercolor_1_end);
                    bottomsheet = context.getResources().getColor(R.color.ringtones_adaptercolor_1_bottomsheet);

                    break;
            }

            // Final copies so the row click listener below can capture them.
            final int background_start = start;
            final int background_end = end;
            final int background_bottomsheet = bottomsheet;

            int[] colorArray = new int[]{background_start, background_end};
            // BL_TR draws from the start color at the bottom-left corner to the end color at the
            // top-right.
            GradientDrawable gradientdrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colorArray);

            // The comparison is by reference: it matches whenever this holder, which owns the
            // playing button, is rebound.
            if (lastimageviewbutton != null && holder.imageviewbutton == lastimageviewbutton) {
                // This row's views are being reused, so the preview it owned ends here.
                stop_audio();
            }

            holder.imageview.setImageDrawable(gradientdrawable);
            holder.textviewtitle.setText(ringtones.title);
            holder.textviewauthor.setText(ringtones.author);

            holder.imageviewbutton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {

                    try {

                        // The shared player fields decide whether this tap starts, switches or
                        // stops a preview.
                        check_audio(holder, ringtones, 0);

                    } catch (Exception e) {
                        new ClsError().add_error(context, "RingtonesFavoritesAdapter", "onClick", e.getMessage());
                    }
                }
            });

            holder.rvsmall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {

                    try
                    {

                        // The extras carry the row's three colors so the detail screen can match
                        // the list tile, plus each ringtone field under fixed keys. The receiving
                        // screen must read the same keys and types: downloads as an int and the
                        // rest as strings.
                        Bundle bundle = new Bundle();
                        bundle.putInt("start", background_start);
                        bundle.putInt("end", background_end);
                        bundle.putInt("bottomsheet", background_bottomsheet);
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

                        // Starting an activity from a non-activity Context needs
                        // FLAG_ACTIVITY_NEW_TASK, so this call relies on the adapter being given
                        // an activity.
                        Intent ringtonesshowintent = new Intent(context, RingtonesCard.class);
                        ringtonesshowintent.putExtras(bundle);
                        context.startActivity(ringtonesshowintent);

                    } catch (Exception e) {
                        new ClsError().add_error(context, "RingtonesFavoritesAdapter", "onClick", e.getMessage());
                    }
                }
            });

        }
        catch (Exception e)
        {
            new ClsError().add_error(context, "RingtonesFavoritesAdapter", "onBindViewHolder", e.getMessage());
        }
    }

    @Override
    public int getItemCount() {

        return list_ringtones.size();
    }

    /**
     * Inner, not static, so the catch in its constructor can log with the adapter's context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rvsmall;
        public ImageView imageview;
        private TextView textviewtitle;
        private TextView textviewauthor;
        private ImageView imageviewbutton;
        private CircularProgressView circularprogressbar;


        /**
         * findViewById returns null rather than throwing when the inflated layout lacks an id, so
         * any of these fields may end up null.
         */
        private ViewHolder(View v) {

            super(v);

            try
            {

                rvsmall = (RelativeLayout) v.findViewById(R.id.rv_small);
                imageview = (ImageView) v.findViewById(R.id.imageview_ringtones);
                textviewtitle = (TextView) v.findViewById(R.id.textviewtitle_ringtones);
                textviewauthor = (TextView) v.findViewById(R.id.textviewauthor_ringtones);
                imageviewbutton = (ImageView) v.findViewById(R.id.imageviewbutton_ringtones);
                circularprogressbar = (CircularProgressView) v.findViewById(R.id.circularprogressbar_ringtones);

            }
            catch (Exception e)
            {
                new ClsError().add_error(context, "RingtonesFavoritesAdapter", "ViewHolder", e.getMessage());
            }
        }
    }

    /**
     * With a player active: if the tapped row's button and spinner both differ from the owner's,
     * the old preview stops and the new one starts; otherwise the tap only stops. With no player,
     * playback starts. Example: tapping row A plays A, tapping A again stops it, and tapping B
     * while A plays stops A and plays B.
     */
    private void check_audio(ViewHolder holder, ClsRingtones ringtones, int position) {

        try {

            if (mediaplayer != null)
            {
                if (lastimageviewbutton != holder.imageviewbutton && lastcircularprogressbar != holder.circularprogressbar)
                {
                    stop_audio();
                    play_audio(holder, ringtones, position);
                }
                else
                {
                    stop_audio();
                }
            }
            else
            {
                play_audio(holder, ringtones, position);
            }

        } catch (Exception e) {
            new ClsError().add_error(context, "RingtonesFavoritesAdapter", "check_audio", e.getMessage());
        }
    }

    /**
     * Restores the owning row to its idle play icon, releases the player, and clears all three
     * fields. With no player it only clears the fields.
     */
    public void stop_audio() {

        try {

            if (mediaplayer != null)
            {
                if (lastcircularprogressbar != null)
                {
                    lastcircularprogressbar.setVisibility(View.GONE);
                }

                if (lastimageviewbutton != null)
                {
                    lastimageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_ringtones));
                    lastimageviewbutton.setVisibility(View.VISIBLE);
                }

                // After release the native player cannot be reused, which is why the field is
                // cleared below.
                mediaplayer.release();
            }

            // Cleared even when there was no player, so stale row references are always dropped.
            mediaplayer = null;
            lastimageviewbutton = null;
            lastcircularprogressbar = null;

        } catch (Exception e) {
            new ClsError().add_error(context, "RingtonesFavoritesAdapter", "stop_audio", e.getMessage());
        }
    }

    /**
     * Marks the tapped row as the owner first, so the callbacks and stop_audio find its views. The
     * row then switches to its spinner, a new player gets its listeners, and loading starts
     * asynchronously. After that the UI changes only in onPrepared, onCompletion or onError.
     */
    private void play_audio(final ViewHolder holder, final ClsRingtones ringtones, final int position) {

        try {

            lastimageviewbutton = holder.imageviewbutton;
            lastcircularprogressbar = holder.circularprogressbar;

            if (lastimageviewbutton != null) {
                lastimageviewbutton.setVisibility(View.GONE);
            }

            if (lastcircularprogressbar != null) {
                lastcircularprogressbar.setVisibility(View.VISIBLE);
            }

            // A fresh player is created for each preview; check_audio has already released any
            // earlier one through stop_audio.
            mediaplayer = new MediaPlayer();
            mediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    try {

                        // Updates go through the shared fields, not holder, so they reach
                        // whichever row currently owns the player; when those fields are null,
                        // nothing is touched.
                        if (lastcircularprogressbar != null) {
                            lastcircularprogressbar.setVisibility(View.GONE);
                        }

                        if (lastimageviewbutton != null) {
                            lastimageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_stop));
                            lastimageviewbutton.setVisibility(View.VISIBLE);
                        }

                        // Playback can start only after preparation has completed, which is why it
                        // is triggered here rather than in play_audio.
                        mp.start();

                    } catch (Exception e) {
                        new ClsError().add_error(context, "RingtonesFavoritesAdapter", "onPrepared", e.getMessage());
                    }

                }
            });

            mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    try {

                        if (mediaplayer != null) {
                            // Releases the player and clears the fields, so the next tap plays
                            // again.
                            stop_audio();
                        }

                        if (lastcircularprogressbar != null) {
                            lastcircularprogressbar.setVisibility(View.GONE);
                        }

                        if (lastimageviewbutton != null) {
                            lastimageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_ringtones));
                            lastimageviewbutton.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(context, "RingtonesFavoritesAdapter", "onCompletion", e.getMessage());
                    }
                }
            });

            mediaplayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    try {

                        if (mediaplayer != null) {
                            // reset returns the player to its idle state, and the owning row then
                            // shows the play icon again.
                            mediaplayer.reset();
                        }

                        if (lastcircularprogressbar != null) {
                            lastcircularprogressbar.setVisibility(View.GONE);
                        }

                        if (lastimageviewbutton != null) {
                            lastimageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_ringtones));
                            lastimageviewbutton.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(context, "RingtonesFavoritesAdapter", "onError", e.getMessage());
                    }

                    // Returning false makes MediaPlayer also call the completion listener, which
                    // releases the player.
                    return false;
                }
            });

            // Routes the preview through the music stream, so the media volume controls it.
            mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // setDataSource can throw for a bad URL, and the catch below then logs the error and
            // lets stop_audio restore the row.
            mediaplayer.setDataSource(ringtones.url);
            // prepareAsync returns at once, and the spinner stays up until onPrepared or onError
            // fires.
            mediaplayer.prepareAsync();

        } catch (Exception e) {
            new ClsError().add_error(context, "RingtonesFavoritesAdapter", "play_audio", e.getMessage());
            stop_audio();
        }
    }
}

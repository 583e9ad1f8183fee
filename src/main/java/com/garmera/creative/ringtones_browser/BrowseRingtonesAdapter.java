/*
 * A RecyclerView adapter that lists ringtones, where each row shows a title, an author, a tinted
 * play button and a progress spinner, and one ringtone at a time plays through a single shared
 * MediaPlayer. A tap on the button goes through check_audio, which calls stop_audio and/or
 * play_audio. play_audio shows the spinner, creates a fresh player and prepares it asynchronously,
 * and its prepared, completion and error listeners later swap the spinner for a stop or play icon.
 * The fields mediaplayer, playingposition and the last button and spinner views are shared by
 * binding, the listeners and stop_audio, which uses the saved views to restore the row that was
 * last started. A tap elsewhere on the row hands the ringtone's id, title and author to the
 * hosting activity, and each method logs its own failures through ClsError.add_error.
 */
package com.garmera.creative.ringtones_browser;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsRingtones;
import com.garmera.creative.cls.ClsSettings;

import java.util.List;

public class BrowseRingtonesAdapter extends RecyclerView.Adapter<BrowseRingtonesAdapter.ViewHolder> {

    /**
     * Used for resources, settings and error logging, and cast to BrowseRingtonesActivity on row
     * taps, so the adapter must be created with that activity for those taps to work.
     */
    private Context context;
    private List<ClsRingtones> list_ringtones;
    /**
     * One player for the whole list, null until the first playback. stop_audio and the completion
     * and error listeners only reset it and never null it, so after the first play it stays
     * non-null and playingposition alone tells whether a row is active.
     */
    private MediaPlayer mediaplayer;
    /**
     * Adapter position of the row that is loading or playing, or -1 when none. The int default of
     * 0 is never consulted before the first play because binding checks mediaplayer for null
     * first.
     */
    private int playingposition;
    /**
     * The button and spinner of the row passed to the last play_audio call, kept so stop_audio can
     * put that row back to its play icon. Both are set to null once that row has been restored.
     */
    private ImageView lastimageviewbutton;
    private CircularProgressView lastcircularprogressbar;

    public BrowseRingtonesAdapter(List<ClsRingtones> list_ringtones, Context context) {
        this.list_ringtones = list_ringtones;
        this.context = context;
    }

    /**
     * Holds the views of one row, looked up once when the row view is created and reused on every
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ViewGroup rvsmall;
        private TextView textviewtitle, textviewauthor;
        private ImageView imageviewbutton;
        private CircularProgressView circularprogressbar;

        private ViewHolder(View itemView) {

            super(itemView);

            // If a cast or lookup throws, the error is logged and that field and any later ones
            // stay null. A later bind that uses them then throws inside onBindViewHolder's own
            // catch.
            try {

                rvsmall = (ViewGroup)itemView.findViewById(R.id.rv_small);
                textviewtitle = (TextView)itemView.findViewById(R.id.textviewtitle_ringtones);
                textviewauthor = (TextView)itemView.findViewById(R.id.textviewauthor_ringtones);
                imageviewbutton = (ImageView)itemView.findViewById(R.id.imageviewbutton_ringtones);
                circularprogressbar = (CircularProgressView)itemView.findViewById(R.id.circularprogressbar_ringtones);

            } catch (Exception e) {
                new ClsError().add_error(context,"BrowseRingtonesAdapter", "ViewHolder", e.getMessage(),0, false, 3);
            }

        }

    }

    /**
     * Picks the row layout from ClsSettings.get_ringtoneslayout(), where 0 selects
     * recycler_ringtones_one and any other value selects recycler_ringtones_two. Settings are read
     * again for each new holder, so a changed value only affects rows created after the change.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        try {

            ClsSettings settings = new ClsSettings(context);

            if(settings.get_ringtoneslayout() == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_ringtones_one, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_ringtones_two, parent, false);
            }

            return new ViewHolder(view);

        } catch (Exception e) {
            new ClsError().add_error(context,"BrowseRingtonesAdapter", "onCreateViewHolder", e.getMessage(),0, false, 3);
            return null;
        }

    }

    /**
     * Binds title, author, tint, icon state and the two click listeners. The item is read at
     * holder.getAdapterPosition() rather than the position argument.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        try {

            final ClsRingtones ringtones = list_ringtones.get(holder.getAdapterPosition());

            int color, color2;
            // Colour index cycles through ten sets. Position 0 gives 1 (set 1), position 8 gives 9
            // (set 9), position 9 gives 0 (set 10), and position 10 gives 1 again.
            int position_color_multi = ((holder.getAdapterPosition()+1) % 10);

            // Ids beginning with "R" take the first switch and all others take the second. The two
            // switches choose the same pair for indexes 0 to 9 and differ only in their default.
            // An empty id makes substring throw, so the row is left unbound and the error is
            // logged.
            if(ringtones.id.substring(0, 1).equals("R")) {

                switch (position_color_multi) {
                    case 0:
                        color = context.getResources().getColor(R.color.ringtones_adaptercolor_10_start);
                        color2 = context.getResources().getColor(R.color.ringtones_adaptercolor_10_end);

                        break;
                    case 1:
                        color = context.getResources().getColor(R.color.ringtones_adaptercolor_1_start);
                        color2 = context.getResources().getColor(R.color.ringtones_adaptercolor_1_end);
                        break;
                    case 2:
                        color = context.getResources().getColor(R.color.ringtones_adaptercolor_2_start);
                        color2 = context.getResources().getColor(R.color.ringtones_adaptercolor_2_end);
                        break;
                    case 3:
                        color = context.getResources().getColor(R.color.ringtones_adaptercolor_3_start);
                        color2 = context.getResources().getColor(R.color.ringtones_adaptercolor_3_end);
                        break;
                    case 4:
                        color = context.getResources().getColor(R.color.ringtones_adaptercolor_4_start);
                        color2 = context.getResources().getColor(R.color.ringtones_adaptercolor_4_end);
                        break;
                    case 5:
                        color = context.getResources().getColor(R.color.ringtones_adaptercolor_5_start);
                        color2 = context.getResources().getColor(R.color.ringtones_adaptercolor_5_end);
                        break;
                    case 6:
                        color = context.getResources().getColor(R.color.ringtones_adaptercolor_6_start);
                        color2 = context.getResources().getColor(R.color.ringtones_adaptercolor_6_end);
                        break;
                    case 7:
                        color = context.getResources().getColor(R.color.ringtones_adaptercolor_7_start);
                        color2 = context.getResources().getColor(R.color.ringtones_adaptercolor_7_end);
                        break;
                    case 8:
                        color = context.getResources().getColor(R.color.ringtones_adaptercolor_8_start);
                        color2 = context.getResources().getColor(R.color.ringtones_adaptercolor_8_end);
                        break;
                    case 9:
                        color = context.getResources().getColor(R.color.ringtones_adaptercolor_9_start);
                        color2 = context.getResources().getColor(R.color.ringtones_adaptercolor_9_end);
                        break;
                    default:
                        color = context.getResources().getColor(R.color.ringtones_adaptercolor_1_end);
                        color2 = context.getResources().getColor(R.color.ringtones_adaptercolor_1_end);
                        break;
                }

            } else {

                switch (position_color_multi) {
                    case 0:
                        color = context.getResources().getColor(R.color.ringtones_adaptercolor_10_start);
                        color2 = context.getResources().getColor(R.color.ringtones_adaptercolor_10_end);

                        break;
                    case 1:
                        color = context.getResources().getColor(R.color.ringtones_adaptercolor_1_start);
                        color2 = context.getResources().getColor(R.color.ringtones_adaptercolor_1_end);
                        break;
                    case 2:
                        color = context.getResources().getColor(R.color.ringtones_adaptercolor_2_start);
                        color2 = context.getResources().getColor(R.color.ringtones_adaptercolor_2_end);
                        break;
                    case 3:
                        color = context.getResources().getColor(R.color.ringtones_adaptercolor_3_start);
                        color2= context.getResources().getColor(R.color.ringtones_adaptercolor_3_end);
                        break;
                    case 4:
                        color = context.getResources().getColor(R.color.ringtones_adaptercolor_4_start);
                        color2 = context.getResources().getColor(R.color.ringtones_adaptercolor_4_end);
                        break;
                    case 5:
                        color = context.getResources().getColor(R.color.ringtones_adaptercolor_5_start);
                        color2 = context.getResources().getColor(R.color.ringtones_adaptercolor_5_end);
                        break;
                    case 6:
                        color = context.getResources().getColor(R.color.ringtones_adaptercolor_6_start);
                        color2 = context.getResources().getColor(R.color.ringtones_adaptercolor_6_end);
                        break;
                    case 7:
                        color = context.getResources().getColor(R.color.ringtones_adaptercolor_7_start);
                        color2 = context.getResources().getColor(R.color.ringtones_adaptercolor_7_end);
                        break;
                    case 8:
                        color = context.getResources().getColor(R.color.ringtones_adaptercolor_8_start);
                        color2 = context.getResources().getColor(R.color.ringtones_adaptercolor_8_end);
                        break;
                    case 9:
                        color = context.getResources().getColor(R.color.ringtones_adaptercolor_9_start);
                        color2 = context.getResources().getColor(R.color.ringtones_adaptercolor_9_end);
                        break;
                    default:
                        color = context.getResources().getColor(R.color.ringtones_adaptercolor_1_start);
                        color2 = context.getResources().getColor(R.color.ringtones_adaptercolor_1_end);
                        break;
                }

            }

            // Only the start colour of the pair tints the button and the spinner.
            holder.imageviewbutton.setColorFilter(color);
            holder.circularprogressbar.setColor(color);

            holder.textviewtitle.setText(ringtones.title);
            holder.textviewauthor.setText(ringtones.author);

            // Rebinding rebuilds the icon from shared state, because holders are recycled. The row
            // at playingposition shows the stop icon and every other row shows the play icon. The
            // spinner is hidden in every case, so a row rebound while its ringtone is still
            // preparing shows the stop icon instead of the spinner.
            if(mediaplayer != null) {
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

            // The position is read at click time, so a row that has moved since it was bound
            // passes its current position to check_audio.
            holder.imageviewbutton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {
                        check_audio(holder, ringtones, holder.getAdapterPosition());
                    } catch (Exception e) {
                        new ClsError().add_error(context,"BrowseRingtonesAdapter", "onClick", e.getMessage(),2, true, 0);
                    }

                }

            });

            // A tap on the row body, outside the button, passes the ringtone's data to the
            // activity. If the context is not a BrowseRingtonesActivity, the cast throws and the
            // error is logged.
            holder.rvsmall.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {
                        ((BrowseRingtonesActivity)context).set_browseringtones(ringtones.id, ringtones.title, ringtones.author);
                    } catch (Exception e) {
                        new ClsError().add_error(context,"BrowseRingtonesAdapter", "onClick", e.getMessage(),2, true, 0);
                    }

                }

            });

        } catch (Exception e) {
            new ClsError().add_error(context,"BrowseRingtonesAdapter", "onBindViewHolder", e.getMessage(),0, false, 3);
        }

    }

    @Override
    public int getItemCount() {
        return list_ringtones.size();
    }


    /**
     * Toggles playback for one row. If no player exists yet, it only plays. If the tapped row is
     * the active one, it only stops. Otherwise it stops the active row and then plays the tapped
     * one. For example, with row 3 playing, a tap on row 3 stops it, while a tap on row 5 restores
     * row 3's play icon and puts row 5 into its spinner state.
     */
    private void check_audio(ViewHolder holder, ClsRingtones ringtones, int position) {

        try {

            if(mediaplayer != null) {

                if(playingposition == position) {
                    stop_audio();
                } else {
                    stop_audio();
                    play_audio(holder, ringtones);
                }

            } else {
                play_audio(holder, ringtones);
            }

        } catch (Exception e) {
            new ClsError().add_error(context,"BrowseRingtonesAdapter", "check_audio", e.getMessage(),0, false, 3);
        }

    }

    /**
     * Public so the owner of the adapter can also stop playback. It resets the player without
     * releasing it, clears playingposition and returns the last started row to its play icon.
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

            // Clearing the saved views means a second stop_audio call leaves the UI alone.
            lastimageviewbutton = null;
            lastcircularprogressbar = null;

        } catch (Exception e) {
            // The same restoration is repeated here so the row and the state are reset even when
            // reset() throws.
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

            new ClsError().add_error(context,"BrowseRingtonesAdapter", "stop_audio", e.getMessage(),0, false, 3);
        }

    }

    /**
     * Starts loading ringtones.url into a new player for the given row. The row shows the spinner
     * until one of the listeners below replaces it with the stop icon on success or the play icon
     * on completion or failure.
     */
    private void play_audio(final ViewHolder holder, ClsRingtones ringtones) {

        try {

            // The views are saved first, so a stop_audio call made while the ringtone is still
            // preparing can restore this row.
            lastimageviewbutton = holder.imageviewbutton;
            lastcircularprogressbar = holder.circularprogressbar;
            holder.imageviewbutton.setVisibility(View.GONE);
            holder.circularprogressbar.setVisibility(View.VISIBLE);

            // The position is set before preparing, so a rebind during loading already treats this
            // row as the active one.
            playingposition = holder.getAdapterPosition();

            // The previous player is released before it is replaced, because stop_audio only
            // resets it and each play would otherwise leave one more native player alive.
            if (mediaplayer != null) {
                mediaplayer.release();
            }
            mediaplayer = new MediaPlayer();
            // Called when prepareAsync finishes. The icon switches to stop only if the holder is
            // still at playingposition, so a holder that was recycled to another item, or a row
            // that another tap has replaced, is left unchanged.
            mediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(final MediaPlayer player) {

                    try {

                        if(mediaplayer != null) {
                            player.start();
                            if (holder.getAdapterPosition() == playingposition) {
                                holder.circularprogressbar.setVisibility(View.GONE);
                                holder.imageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_stop));
                                holder.imageviewbutton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            playingposition = -1;
                            holder.circularprogressbar.setVisibility(View.GONE);
                            holder.imageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_ringtones));
                            holder.imageviewbutton.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        playingposition = -1;
                        holder.circularprogressbar.setVisibility(View.GONE);
                        holder.imageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_ringtones));
                        holder.imageviewbutton.setVisibility(View.VISIBLE);
                        lastimageviewbutton = null;
                        lastcircularprogressbar = null;
                        new ClsError().add_error(context,"BrowseRingtonesAdapter", "onPrepared", e.getMessage(),0, false, 3);
                    }

                }

            });

            // On natural end, the shared player is reset to idle, the active state is cleared and
            // the row gets its play icon back, matching what stop_audio does.
            mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(final MediaPlayer player) {

                    try {

                        if(mediaplayer != null) {
                            mediaplayer.reset();
                        }

                        playingposition = -1;
                        holder.circularprogressbar.setVisibility(View.GONE);
                        holder.imageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_ringtones));
                        holder.imageviewbutton.setVisibility(View.VISIBLE);
                        lastimageviewbutton = null;
                        lastcircularprogressbar = null;

                    } catch (Exception e) {
                        playingposition = -1;
                        holder.circularprogressbar.setVisibility(View.GONE);
                        holder.imageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_ringtones));
                        holder.imageviewbutton.setVisibility(View.VISIBLE);
                        lastimageviewbutton = null;
                        lastcircularprogressbar = null;
                        new ClsError().add_error(context,"BrowseRingtonesAdapter", "onCompletion", e.getMessage(),0, false, 3);
                    }

                }

            });

            // Returning false tells MediaPlayer the error was not handled, so the completion
            // listener is called as well and runs the same reset and restore a second time.
            mediaplayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(final MediaPlayer player, int what, int extra) {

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

                    } catch (Exception e) {
                        playingposition = -1;
                        holder.circularprogressbar.setVisibility(View.GONE);
                        holder.imageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_ringtones));
                        holder.imageviewbutton.setVisibility(View.VISIBLE);
                        lastimageviewbutton = null;
                        lastcircularprogressbar = null;
                        new ClsError().add_error(context,"BrowseRingtonesAdapter", "onError", e.getMessage(),0, false, 3);
                    }

                    return false;
                }

            });

            // The listeners are set before prepareAsync so none is missed. prepareAsync returns at
            // once, and the result arrives later through onPrepared or onError.
            mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaplayer.setDataSource(ringtones.url);
            mediaplayer.prepareAsync();

        } catch (Exception e) {
            playingposition = -1;
            holder.circularprogressbar.setVisibility(View.GONE);
            holder.imageviewbutton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_player_ringtones));
            holder.imageviewbutton.setVisibility(View.VISIBLE);
            lastimageviewbutton = null;
            lastcircularprogressbar = null;
            new ClsError().add_error(context,"BrowseRingtonesAdapter", "play_audio", e.getMessage(),0, false, 3);
        }

    }

}

/*
 * Binds a list of best-of ringtones to card rows; each row's adapter position is matched against
 * the day, week and month period resources to choose its label and background colour. One
 * MediaPlayer owned by the adapter previews a ringtone URL when a row's play button is tapped.
 * playingImage, playingProgress and playingPosition record which row's controls show that
 * playback, so stopAudio and resetAudioLayout can restore them even without a holder. checkAudio
 * first silences the host tab's other adapter, then stops, switches or starts playback. Tapping
 * the rest of a row refreshes the ringtone's card cache, packs extras into an Intent for
 * RingtonesCard and hands it to the activity, while the owner calls pause to stop audio and
 * destroy to release the player.
 */
package app.ringtones;

import app.core.ErrorLogger;

import ringtones.Ringtone;
import ringtones.RingtoneCardCache;

import android.content.Intent;
import android.media.AudioAttributes;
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
import com.garmera.creative.ringtones.RingtonesActivity;
import com.garmera.creative.ringtones.RingtonesCard;

import java.util.ArrayList;

public class RingtonesTab1BestAdapter extends RecyclerView.Adapter {

    private final RingtonesActivity activity;
    private final RingtonesTab host;
    private final ArrayList<Ringtone> items;
    /**
     * Created by the first playAudio and replaced by each later one; only destroy releases it and
     * sets it back to null. A non-null value therefore means a player exists, not that audio is
     * playing.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Controls of the row whose audio is loading or playing, kept so that row can be reset even
     * when stopAudio receives a null holder; cleared together with playingPosition.
     */
    private ImageView playingImage;
    private ProgressBar playingProgress;
    /**
     * Adapter position of the row being played, or -1 when none is; checkAudio compares it with
     * the tapped position to choose between stopping and switching.
     */
    private int playingPosition;

    RingtonesTab1BestAdapter(ArrayList<Ringtone> items, RingtonesActivity activity, RingtonesTab host) {
        this.items = items;
        this.activity = activity;
        this.host = host;

        try
        {
            // Starting with no player and position -1 sends the first tap on any row straight to
            // playAudio.
            this.mediaPlayer = null;
            this.playingImage = null;
            this.playingProgress = null;
            this.playingPosition = -1;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab1BestAdapter", "RingtonesTab1BestAdapter", e.getMessage(), 0, true, this.activity.lifecycleState);
        }

    }

    /**
     * Looks up the row's views once per inflated row, using the IDs of the recycler_best_ringtones
     * layout that onCreateViewHolder inflates.
     */
    public class BestRingtonesViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout layout;
        private TextView titleView;
        private TextView authorView;
        private ImageView playButton;
        private ProgressBar progressBar;
        private TextView bestLabel;

        private BestRingtonesViewHolder(@NonNull View itemView) {
            super(itemView);

            try
            {
                layout = (ConstraintLayout) itemView.findViewById(R.id.constraint_ringtones);
                titleView = (TextView) itemView.findViewById(R.id.textviewtitle_ringtones);
                authorView = (TextView) itemView.findViewById(R.id.textviewauthor_ringtones);
                playButton = (ImageView) itemView.findViewById(R.id.imageviewbutton_ringtones);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar_ringtones);
                bestLabel = (TextView) itemView.findViewById(R.id.textviewbest_ringtones);
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(activity,"ViewHolderBestRingtones", "ViewHolderRingtones", e.getMessage(), 0, true, activity.lifecycleState);
            }
        }

    }

    /**
     * Example: row 2 is playing and row 0 is tapped, so stopAudio resets row 2's controls through
     * playingImage and playAudio then starts row 0; a second tap on row 0 finds playingPosition 0
     * and only stops.
     */
    private void checkAudio(BestRingtonesViewHolder rv, Ringtone ringtones_item, int position) {

        try
        {
            // stop whatever the other ringtone list of the tab is playing
            if (host.adapter != null)
            {
                host.adapter.stopAudio(null);
            }

            // Once a player exists, mediaPlayer is only set back to null by destroy. After a stop,
            // completion or error, playingPosition is -1, so tapping the same row starts it again.
            if (mediaPlayer != null) {

                // tapping the item that is already playing only stops it
                if (playingPosition == position) {

                    stopAudio(rv);
                }
                else
                {
                    stopAudio(rv);
                    playAudio(rv, ringtones_item, position);
                }
            }
            else
            {
                playAudio(rv, ringtones_item, position);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity,"RingtonesTab1BestAdapter", "check_audio", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void playAudio(BestRingtonesViewHolder rv, Ringtone ringtones_item, int position) {

        try
        {
            // The row's controls are remembered before any step that can throw, so a later stop or
            // reset can restore them; the spinner replaces the button until onPrepared fires.
            playingImage = rv.playButton;
            playingProgress = rv.progressBar;

            rv.playButton.setVisibility(View.GONE);
            rv.progressBar.setVisibility(View.VISIBLE);

            playingPosition = position;

            // The previous player is released rather than reused, and the new one gets the
            // listeners below, which read the field rather than their mp argument.
            if (mediaPlayer != null) {mediaPlayer.release();}

            mediaPlayer = new MediaPlayer();

            // Runs once prepareAsync finishes: playback starts and the button becomes a stop icon.
            // If the field is null by then, the row is only reset.
            mediaPlayer.setOnPreparedListener(mp -> {

                try
                {
                    if(mediaPlayer != null)
                    {
                        mediaPlayer.start();

                        rv.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.player_rounded_stop));
                        rv.playButton.setVisibility(View.VISIBLE);
                        rv.progressBar.setVisibility(View.GONE);
                    }
                    else
                    {
                        resetAudioLayout(rv);
                    }
                }
                catch (Exception e)
                {
                    resetAudioLayout(rv);
                    new ErrorLogger().logError(activity,"RingtonesTab1BestAdapter", "onPrepared", e.getMessage(), 0, false, activity.lifecycleState);
                }
            });

            // At the natural end the player returns to idle through reset, and the row goes back
            // to the play icon with playingPosition -1, so the next tap on it starts again.
            mediaPlayer.setOnCompletionListener(mp -> {

                try
                {
                    if(mediaPlayer != null) {mediaPlayer.reset();}

                    resetAudioLayout(rv);
                }
                catch (Exception e)
                {
                    resetAudioLayout(rv);
                    new ErrorLogger().logError(activity,"RingtonesTab1BestAdapter", "onCompletion", e.getMessage(), 0, false, activity.lifecycleState);
                }
            });

            // Returning false tells MediaPlayer the error was not handled, so the completion
            // listener runs as well; both paths reset the player and the row, leaving the same end
            // state.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {

                try
                {
                    if(mediaPlayer != null) {mediaPlayer.reset();}

                    resetAudioLayout(rv);
                }
                catch (Exception e)
                {
                    resetAudioLayout(rv);
                    new ErrorLogger().logError(activity,"RingtonesTab1BestAdapter", "onError", e.getMessage(), 0, false, activity.lifecycleState);
                }

                return false;
            });

            // prepareAsync loads the URL without blocking the calling thread, and the start
            // happens in onPrepared rather than here.
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            mediaPlayer.setDataSource(ringtones_item.getUrl());

            mediaPlayer.prepareAsync();
        }
        catch (Exception e)
        {
            // A failure anywhere in setup, for example in setDataSource, resets the player and the
            // row so the spinner does not stay on screen.
            stopAudio(rv);
            new ErrorLogger().logError(activity,"RingtonesTab1BestAdapter", "play_audio", e.getMessage(), 2, true, activity.lifecycleState);
        }
    }

    /**
     * Both the given holder and the remembered playing controls are reset, because the tapped row
     * and the row that was playing may differ; with a null holder only the remembered ones change.
     * Afterwards no row is marked as playing.
     */
    private void resetAudioLayout(BestRingtonesViewHolder rv) {

        try
        {
            if (rv != null)
            {
                if (rv.playButton != null)
                {
                    rv.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.player_rounded_ringtones));
                    rv.playButton.setVisibility(View.VISIBLE);
                }

                if (rv.progressBar != null)
                {
                    rv.progressBar.setVisibility(View.GONE);
                }
            }

            if (playingImage != null)
            {
                playingImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.player_rounded_ringtones));
                playingImage.setVisibility(View.VISIBLE);
            }

            if (playingProgress != null)
            {
                playingProgress.setVisibility(View.GONE);
            }

            playingImage = null;
            playingProgress = null;
            playingPosition = -1;

        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity,"RingtonesTab1BestAdapter", "reset_audiolayout", e.getMessage(), 0, true, activity.lifecycleState);
        }

    }

    /**
     * Playback and controls are reset before the native player is released; the field is then
     * null, so a later tap creates a new player.
     */
    public void destroy() {

        try
        {
            stopAudio(null);

            if (mediaPlayer != null)
            {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity,"RingtonesTab1BestAdapter", "destroy", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Unlike destroy, this keeps the player object, so the next tap takes the non-null branch of
     * checkAudio.
     */
    public void pause() {

        try
        {
            stopAudio(null);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity,"RingtonesTab1BestAdapter", "pause", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * pause and destroy call this with null because they have no holder; reset returns the player
     * to idle without releasing it.
     */
    public void stopAudio(BestRingtonesViewHolder rv) {

        try
        {
            if(mediaPlayer != null) {mediaPlayer.reset();}

            resetAudioLayout(rv);
        }
        catch (Exception e)
        {
            resetAudioLayout(rv);
            new ErrorLogger().logError(activity,"RingtonesTab1BestAdapter", "stop_audio", e.getMessage(), 0, true, activity.lifecycleState);
        }

    }

    /**
     * One row per ringtone, with no banner rows in this list.
     */
    @Override
    public int getItemCount() {

        try
        {
            return items.size();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity,"RingtonesTab1BestAdapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try
        {
            BestRingtonesViewHolder rv = (BestRingtonesViewHolder) holder;

            final Ringtone ringtones_item = items.get(position);

            // the position selects the best-of period: day, week or month
            String bestLabelText = "";
            // The default colour and empty label apply to any position that matches none of the
            // three period resources. Example: if the week resource held 1, the row at position 1
            // gets the week label and the second colour.
            int backgroundColor = ContextCompat.getColor(activity, R.color.adaptercolor_material_1);

            if (position == activity.getResources().getInteger(R.integer.bestcontentperiod_day))
            {
                bestLabelText = activity.getResources().getString(R.string.best_day_ringtone);
            }
            else if (position == activity.getResources().getInteger(R.integer.bestcontentperiod_week))
            {
                bestLabelText = activity.getResources().getString(R.string.best_week_ringtone);
                backgroundColor = ContextCompat.getColor(activity, R.color.adaptercolor_material_2);
            }
            else if (position == activity.getResources().getInteger(R.integer.bestcontentperiod_month))
            {
                bestLabelText = activity.getResources().getString(R.string.best_month_ringtone);
                backgroundColor = ContextCompat.getColor(activity, R.color.adaptercolor_material_3);
            }

            rv.layout.setBackgroundColor(backgroundColor);

            rv.titleView.setText(ringtones_item.getTitle());
            rv.authorView.setText(ringtones_item.getAuthor());
            rv.bestLabel.setText(bestLabelText);

            // When a row is bound again after scrolling, only the playing position gets the stop
            // icon; the button is made visible and the spinner hidden here even if that row is
            // still preparing.
            if (mediaPlayer != null)
            {
                if (playingPosition == position)
                {
                    rv.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.player_rounded_stop));
                }
                else
                {
                    rv.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.player_rounded_ringtones));
                }
            }
            else
            {
                rv.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.player_rounded_ringtones));
            }

            rv.playButton.setVisibility(View.VISIBLE);
            rv.progressBar.setVisibility(View.GONE);

            // The lambda below can capture only effectively final values, and backgroundColor is
            // reassigned above, so it is copied here.
            final int color = backgroundColor;

            // position is captured at bind time, and checkAudio compares that value with
            // playingPosition.
            rv.playButton.setOnClickListener(v -> {

                try
                {
                    checkAudio(rv, ringtones_item, position);
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(activity, "RingtonesTab1BestAdapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            rv.layout.setOnClickListener(v -> {

                try
                {
                    // The cache is updated with the tab's load time before the card opens, and the
                    // same time goes into the extras as refresh, next to the row's colour.
                    new RingtoneCardCache(activity, ringtones_item.getId(), activity.userSession).updateCache(ringtones_item, host.ringtonesLoadState.getTime(), false);
                    Bundle extras = activity.ringtonesUtility.createBundle(ringtones_item);
                    extras.putLong("refresh", host.ringtonesLoadState.getTime());
                    extras.putBoolean("scrollcomment", false);
                    extras.putInt("backgroundcolor", color);
                    activity.analyticsHelper.put(host.ringtonesRequest, extras);
                    // The intent is stored on the activity, and handleOpenIntent is then called to
                    // act on it instead of the intent being started here.
                    activity.pendingIntent = new Intent(activity, RingtonesCard.class);
                    activity.pendingIntent.putExtras(extras);
                    activity.handleOpenIntent();
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(activity, "RingtonesTab1BestAdapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity,"RingtonesTab1BestAdapter", "onBindViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        try
        {
            View row;
            // attachToRoot is false because RecyclerView attaches the row itself, while parent is
            // still passed so the layout params are resolved.
            row = LayoutInflater.from(activity).inflate(R.layout.recycler_best_ringtones, parent, false);
            return new BestRingtonesViewHolder(row);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity,"RingtonesTab1BestAdapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }

        return null;
    }
}

/*
 * Binds a paged list of ringtones to rows and inserts a banner row after every
 * viewholderbanner_small_show ringtones, so adapter positions and list indexes differ and are
 * converted in getItemCount, getItemViewType and onBindViewHolder. Ringtone rows are tinted with a
 * colour chosen per list index and use one of two layouts, chosen from the activity's display
 * settings. The play button previews the ringtone URL through a single MediaPlayer owned by the
 * adapter, with playingImage, playingProgress and playingPosition tracking the row whose controls
 * show playback. Binding the last row of a full page asks the host tab for more, and tapping a row
 * opens its card through the activity.
 */
package app.ringtones;

import app.core.ErrorLogger;

import ads.BannerViewHolder;

import ringtones.Ringtone;
import ringtones.RingtoneCardCache;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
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

public class RingtonesTab3Adapter extends RecyclerView.Adapter {

    private final RingtonesActivity activity;
    private final RingtonesFollowingTab host;
    private final ArrayList<Ringtone> items;
    /**
     * Created by the first playAudio and replaced by each later one; only destroy releases it and
     * sets it to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Controls of the row currently loading or playing, kept so stopAudio can reset them without a
     * holder.
     */
    private ImageView playingImage;
    private ProgressBar playingProgress;
    /**
     * List index, not adapter position, of the ringtone being played, or -1; onBindViewHolder
     * passes item_position into checkAudio, so the comparisons stay in list indexes.
     */
    private int playingPosition;

    RingtonesTab3Adapter(ArrayList<Ringtone> items, RingtonesActivity activity, RingtonesFollowingTab host) {
        this.items = items;
        this.activity = activity;
        this.host = host;

        try
        {
            // With no player and index -1, the first tap goes straight to playAudio.
            this.mediaPlayer = null;
            this.playingImage = null;
            this.playingProgress = null;
            this.playingPosition = -1;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab3Adapter", "RingtonesTab3Adapter", e.getMessage(), 0, true, this.activity.lifecycleState);
        }

    }

    /**
     * Holds the views of a ringtone row; banner rows are built as BannerViewHolder, so the cast to
     * this type only happens for view type 0.
     */
    public class RingtonesTab3ViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout layout;
        private TextView titleView;
        private TextView authorView;
        private ImageView playButton;
        private ProgressBar progressBar;

        private RingtonesTab3ViewHolder(@NonNull View itemView) {
            super(itemView);

            try
            {
                layout = (ConstraintLayout) itemView.findViewById(R.id.rv_small);
                titleView = (TextView) itemView.findViewById(R.id.textviewtitle_ringtones);
                authorView = (TextView) itemView.findViewById(R.id.textviewauthor_ringtones);
                playButton = (ImageView) itemView.findViewById(R.id.imageviewbutton_ringtones);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar_ringtones);
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(activity,"RingtonesTab3Adapter", "ViewHolderRingtones", e.getMessage(), 0, true, activity.lifecycleState);
            }
        }

    }

    /**
     * Only this adapter's player is handled here; no other adapter is stopped first. Example:
     * index 3 is playing and index 7 is tapped, so stopAudio resets index 3's controls and
     * playAudio starts index 7.
     */
    private void checkAudio(RingtonesTab3ViewHolder rv, Ringtone ringtones_item, int position) {

        try
        {
            // Once a player has been created, mediaPlayer is only set back to null by destroy, so
            // this branch runs until then. After a stop, completion or error, playingPosition is -1,
            // so the next tap on that same row starts it again.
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
            new ErrorLogger().logError(activity,"RingtonesTab3Adapter", "check_audio", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void playAudio(RingtonesTab3ViewHolder rv, Ringtone ringtones_item, int position) {

        try
        {
            // The controls are saved before any step that can throw, so a reset can find them; the
            // spinner shows until onPrepared.
            playingImage = rv.playButton;
            playingProgress = rv.progressBar;

            rv.playButton.setVisibility(View.GONE);
            rv.progressBar.setVisibility(View.VISIBLE);

            playingPosition = position;

            // The old player is released, not reused, and the new one gets the listeners below,
            // which read the field rather than mp.
            if (mediaPlayer != null) {mediaPlayer.release();}

            mediaPlayer = new MediaPlayer();

            // Runs once prepareAsync finishes: playback starts and the stop icon appears; if the
            // field is null by then, the row is only reset.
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
                    new ErrorLogger().logError(activity,"RingtonesTab3Adapter", "onPrepared", e.getMessage(), 0, false, activity.lifecycleState);
                }
            });

            // At the natural end the player is reset to idle and playingPosition becomes -1, so a
            // tap on the same row plays it again.
            mediaPlayer.setOnCompletionListener(mp -> {

                try
                {
                    if(mediaPlayer != null) {mediaPlayer.reset();}

                    resetAudioLayout(rv);
                }
                catch (Exception e)
                {
                    resetAudioLayout(rv);
                    new ErrorLogger().logError(activity,"RingtonesTab3Adapter", "onCompletion", e.getMessage(), 0, false, activity.lifecycleState);
                }
            });

            // Returning false lets MediaPlayer also call the completion listener, which repeats
            // the same reset.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {

                try
                {
                    if(mediaPlayer != null) {mediaPlayer.reset();}

                    resetAudioLayout(rv);
                }
                catch (Exception e)
                {
                    resetAudioLayout(rv);
                    new ErrorLogger().logError(activity,"RingtonesTab3Adapter", "onError", e.getMessage(), 0, false, activity.lifecycleState);
                }

                return false;
            });

            // prepareAsync loads the URL without blocking the calling thread, and playback begins
            // in onPrepared.
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            mediaPlayer.setDataSource(ringtones_item.getUrl());

            mediaPlayer.prepareAsync();
        }
        catch (Exception e)
        {
            // On a setup failure only the layout is reset here and the player is left as it is;
            // the next playAudio releases it in any case.
            resetAudioLayout(rv);
            new ErrorLogger().logError(activity,"RingtonesTab3Adapter", "play_audio", e.getMessage(), 2, true, activity.lifecycleState);
        }
    }

    /**
     * Resets the given holder and the remembered playing controls, since they can belong to
     * different rows; with a null holder only the remembered ones change.
     */
    private void resetAudioLayout(RingtonesTab3ViewHolder rv) {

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
            new ErrorLogger().logError(activity,"RingtonesTab3Adapter", "reset_audiolayout", e.getMessage(), 0, true, activity.lifecycleState);
        }

    }

    /**
     * Resets playback and controls, then releases the native player and sets the field to null so
     * the next tap builds a new one.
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
            new ErrorLogger().logError(activity,"RingtonesTab3Adapter", "destroy", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Keeps the player object, unlike destroy.
     */
    public void pause() {

        try
        {
            stopAudio(null);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity,"RingtonesTab3Adapter", "pause", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * pause and destroy pass null because they have no holder; reset returns the player to idle
     * without releasing it.
     */
    public void stopAudio(RingtonesTab3ViewHolder rv) {

        try
        {
            if(mediaPlayer != null) {mediaPlayer.reset();}

            resetAudioLayout(rv);
        }
        catch (Exception e)
        {
            resetAudioLayout(rv);
            new ErrorLogger().logError(activity,"RingtonesTab3Adapter", "stop_audio", e.getMessage(), 0, true, activity.lifecycleState);
        }

    }

    /**
     * Example: with viewholderbanner_small_show 4 and 10 ringtones, 10 + 10 / 4 = 12 rows, two of
     * them banners; integer division gives a last group of fewer than 4 ringtones no banner.
     */
    @Override
    public int getItemCount() {

        try
        {
            // ringtones plus one banner for every viewholderbanner_small_show ringtones
            return items.size() + (items.size() / activity.getResources().getInteger(R.integer.viewholderbanner_small_show));
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity,"RingtonesTab3Adapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        try
        {
            // Counting from 1, every (k+1)th row is a banner. With k = 4, positions 4, 9 and 14
            // give (position + 1) % 5 == 0 and return type 1, which matches the two banners among
            // the 12 rows of the getItemCount example.
            int itemposition = position + 1;
            int framequantity = itemposition % (activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1);

            if (framequantity == 0)
            {
                return 1;
            }
            else
            {
                return 0;
            }

        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity,"RingtonesTab3Adapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try
        {
            // last row of a full page: ask the tab for the next page
            if (position == (getItemCount() - 1) && items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0)
            {
                // Example: if serverurl_scrolllimit were 20, 40 loaded items is a multiple, so
                // reaching the last row asks for more, while 35 means the last page came back
                // short and nothing is asked. The check runs on every bind of the last position,
                // so the host is asked again if that row is bound again before the list grows.
                host.loadMoreRingtones();
            }

            if (getItemViewType(position) == 1)
            {
                BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                // load runs on every bind of a banner row, including a row bound again after
                // scrolling.
                bannerViewHolder.load();
            }
            else
            {
                // index in the ringtone list, skipping the banners shown before this position
                int item_position = position - (position / (activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1));

                // With k = 4, position 5 maps to 5 - 5 / 5 = 4 and position 3 to 3 - 0 = 3, so
                // list index 4 comes right after the banner at position 4.
                RingtonesTab3ViewHolder rv = (RingtonesTab3ViewHolder) holder;

                final Ringtone ringtones_item = items.get(item_position);

                // The colour follows the list index rather than the adapter position, so banners
                // do not shift it; it tints the button and the spinner and is passed to the card.
                final int backgroundColor = activity.ringtonesUtility.getColor(item_position);

                rv.playButton.setColorFilter(backgroundColor);

                // SRC_ATOP draws the tint over the spinner's own pixels, so only its visible shape
                // takes the row colour.
                rv.progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
                rv.progressBar.setIndeterminateTintList(ColorStateList.valueOf(backgroundColor));

                rv.titleView.setText(ringtones_item.getTitle());
                rv.authorView.setText(ringtones_item.getAuthor());

                if (mediaPlayer != null)
                {
                    // Both values are list indexes, so a row bound again while its ringtone plays
                    // shows the stop icon; the button is still made visible and the spinner hidden
                    // even if that row is preparing.
                    if (playingPosition == item_position)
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

                rv.playButton.setOnClickListener(v -> {

                    try
                    {
                        // item_position is captured at bind time and becomes playingPosition when
                        // playback starts.
                        checkAudio(rv, ringtones_item, item_position);
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(activity, "RingtonesTab3Adapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                    }
                });

                rv.layout.setOnClickListener(v -> {

                    try
                    {
                        // The cache is updated with the tab's refresh time, and the same time is
                        // sent as refresh along with the row's colour.
                        new RingtoneCardCache(activity, ringtones_item.getId(), activity.userSession).updateCache(ringtones_item, host.refreshState.getTime(), false);
                        Bundle extras = activity.ringtonesUtility.createBundle(ringtones_item);
                        extras.putLong("refresh", host.refreshState.getTime());
                        extras.putBoolean("scrollcomment", false);
                        extras.putInt("backgroundcolor", backgroundColor);
                        activity.analyticsHelper.put(host.requestBuilder, extras);
                        // The intent is stored on the activity, and handleOpenIntent is then
                        // called to act on it.
                        activity.pendingIntent = new Intent(activity, RingtonesCard.class);
                        activity.pendingIntent.putExtras(extras);
                        activity.handleOpenIntent();
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(activity, "RingtonesTab3Adapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                    }
                });
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity,"RingtonesTab3Adapter", "onBindViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        try
        {
            // Type 1 comes from getItemViewType for banner positions.
            if (viewType ==1)
            {
                View row = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, parent, false);

                return new BannerViewHolder(activity, row);
            }
            else
            {
                View row;

                // Layout type 0 selects the one layout, and any other value selects the two
                // layout.
                if (activity.displaySettings.getLayoutType() == 0)
                {
                    row = LayoutInflater.from(activity).inflate(R.layout.recycler_ringtones_one, parent, false);
                }
                else
                {
                    row = LayoutInflater.from(activity).inflate(R.layout.recycler_ringtones_two, parent, false);
                }

                return new RingtonesTab3ViewHolder(row);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity,"RingtonesTab3Adapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }

        return null;
    }
}

/*
 * Backs a list of ringtones with rows that show a title, an author and a button that previews the
 * ringtone's audio through one shared MediaPlayer. A tap on the play button goes through
 * checkAudio, which stops any current preview and, unless the tapped row was the one playing,
 * starts preparing the new one in the background. The prepared, completion and error listeners
 * then swap the button icon and progress bar. The adapter remembers the playing row's button,
 * progress bar and position, so those views can be reset even when the caller has no holder, as in
 * pause and destroy. Binding the last row of a full page asks the activity for more items, and
 * tapping a row opens the ringtone's card screen.
 */
package com.garmera.creative.ringtones;

import app.core.ErrorLogger;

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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;

import androidx.core.content.ContextCompat;

import analytics.AnalyticsHelper;

import java.util.ArrayList;

import ringtones.Ringtone;

public class RingtonesApproveAdapter extends RecyclerView.Adapter {

    /**
     * Raw list holding the Ringtone objects passed in; each element is cast back to Ringtone on
     * bind, and its size drives both getItemCount and the paging check.
     */
    private final ArrayList items;
    private final RingtonesApprove activity;
    /**
     * Single player shared by all rows. It is null until the first preview and again after
     * destroy; between previews it is kept and reset rather than released.
     */
    private MediaPlayer player;
    /**
     * These three fields describe the row whose preview is loading or playing, and
     * resetAudioLayout clears them together; playingPosition -1 means no row is playing.
     */
    private ImageView playingButton;
    private ProgressBar playingProgress;
    private int playingPosition;

    RingtonesApproveAdapter(ArrayList<Ringtone> items, RingtonesApprove activity) {
        this.items = items;
        this.activity = activity;

        // Starts with no player and no playing row; since -1 never equals a bound position, every
        // row first shows the play icon.
        try {
            player = null;
            playingButton = null;
            playingProgress = null;
            playingPosition = -1;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesApproveAdapter", "RingtonesApproveAdapter",
                    e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    public class RingtonesViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView authorView;
        private ImageView playButton;
        private ProgressBar progressBar;
        private ConstraintLayout ringtoneLayout;

        /**
         * Looks up the row views once per inflated layout; both layouts chosen in
         * onCreateViewHolder are read through these same ids.
         */
        private RingtonesViewHolder(View view) {
            super(view);

            try {
                ringtoneLayout = (ConstraintLayout) view.findViewById(R.id.rv_small);
                titleView = (TextView) view.findViewById(R.id.textviewtitle_ringtones);
                authorView = (TextView) view.findViewById(R.id.textviewauthor_ringtones);
                playButton = (ImageView) view.findViewById(R.id.imageviewbutton_ringtones);
                progressBar = (ProgressBar) view.findViewById(R.id.progressbar_ringtones);
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "RingtonesApproveAdapter", "ViewHolderRingtones",
                        e.getMessage(), 0, true, activity.lifecycleState);
            }
        }
    }

    /**
     * Toggles the preview for a tapped row. With a player present, tapping the playing row only
     * stops it, while tapping another row stops the old preview and starts this one; with no
     * player yet, it just starts. Example: row 3 playing and row 5 tapped, so stopAudio resets row
     * 3's remembered views and playAudio starts row 5. Tapping row 3 twice stops and then restarts
     * it, because the stop set playingPosition to -1.
     */
    private void checkAudio(RingtonesViewHolder holder, Ringtone ringtone, int position) {
        try {
            if (player != null) {
                if (playingPosition == position) {
                    //STOP AUDIO
                    stopAudio(holder);
                } else {
                    stopAudio(holder);
                    playAudio(holder, ringtone, position);
                }
            } else {
                playAudio(holder, ringtone, position);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesApproveAdapter", "check_audio",
                    e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Puts the row into a loading state by hiding its button and showing the progress bar, and
     * records it as the playing row. It then replaces any old player with a fresh one and prepares
     * the ringtone URL in the background. The button comes back, now as a stop icon, only once
     * onPrepared runs.
     */
    private void playAudio(RingtonesViewHolder holder, Ringtone ringtone, int position) {
        try {
            playingButton = holder.playButton;
            playingProgress = holder.progressBar;
            holder.playButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            playingPosition = position;
            // Releasing before creating the new instance keeps at most one player alive at a time.
            if (player != null) player.release();
            player = new MediaPlayer();
            player.setOnPreparedListener(mediaPlayer -> {
                try {
                    // The field is checked rather than the callback argument, so a player nulled
                    // by destroy is not started, and the row gets its play icon back.
                    if (player != null) {
                        player.start();
                        holder.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.player_rounded_stop));
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        resetAudioLayout(holder);
                    }
                } catch (Exception e) {
                    resetAudioLayout(holder);
                    new ErrorLogger().logError(activity, "RingtonesApproveAdapter", "onPrepared",
                            e.getMessage(), 0, false, activity.lifecycleState);
                }
            });
            player.setOnCompletionListener(mediaPlayer -> {
                try {
                    if (player != null) {
                        // Resetting on completion returns the kept player to its idle state for
                        // the next preview; resetAudioLayout then clears the remembered row, so
                        // the next tap on that row starts playback again.
                        player.reset();
                    }
                    resetAudioLayout(holder);
                } catch (Exception e) {
                    resetAudioLayout(holder);
                    new ErrorLogger().logError(activity, "RingtonesApproveAdapter", "onCompletion",
                            e.getMessage(), 0, false, activity.lifecycleState);
                }
            });
            player.setOnErrorListener((mediaPlayer, what, extra) -> {
                try {
                    if (player != null) {
                        player.reset();
                    }
                    resetAudioLayout(holder);
                } catch (Exception e) {
                    resetAudioLayout(holder);
                    new ErrorLogger().logError(activity, "RingtonesApproveAdapter", "onError",
                            e.getMessage(), 0, false, activity.lifecycleState);
                }
                // Returning false tells MediaPlayer that this listener did not handle the error.
                return false;
            });
            // Audio attributes are applied before the data source and preparation, which is when
            // MediaPlayer accepts them.
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
            player.setAudioAttributes(audioAttributes);
            player.setDataSource(ringtone.getUrl());
            // prepareAsync returns at once, and the row stays in its loading state until
            // onPrepared or onError runs.
            player.prepareAsync();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesApproveAdapter", "play_audio",
                    e.getMessage(), 2, true, activity.lifecycleState);
        }
    }

    /**
     * Restores the play icon on both the given holder and the remembered playing views, because
     * the holder passed in need not be the one the preview started on; either may be null, as with
     * pause and destroy. Clearing the remembered views and setting playingPosition to -1 means the
     * next tap on any row starts a fresh preview.
     */
    private void resetAudioLayout(RingtonesViewHolder holder) {
        try {
            if (holder != null) {
                if (holder.playButton != null) {
                    holder.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.player_rounded_ringtones));
                    holder.playButton.setVisibility(View.VISIBLE);
                }
                if (holder.progressBar != null) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            }
            if (playingButton != null) {
                playingButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.player_rounded_ringtones));
                playingButton.setVisibility(View.VISIBLE);
            }
            if (playingProgress != null) {
                playingProgress.setVisibility(View.GONE);
            }
            playingButton = null;
            playingProgress = null;
            playingPosition = -1;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesApproveAdapter", "reset_audiolayout",
                    e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Stops with no holder, so only the remembered playing views are reset, then releases the player.
     */
    public void destroy() {
        try {
            stopAudio(null);
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesApproveAdapter", "destroy",
                    e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Like destroy, the current preview is stopped and only the remembered views are reset; the
     * player is kept for the next preview.
     */
    public void pause() {
        try {
            stopAudio(null);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesApproveAdapter", "pause",
                    e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * reset() keeps the MediaPlayer object, so player stays non-null once any preview has been
     * played, until destroy releases it. The layout is reset even if reset() throws.
     */
    public void stopAudio(RingtonesViewHolder holder) {
        try {
            if (player != null) {
                player.reset();
            }
            resetAudioLayout(holder);
        } catch (Exception e) {
            resetAudioLayout(holder);
            new ErrorLogger().logError(activity, "RingtonesApproveAdapter", "stop_audio",
                    e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public int getItemCount() {
        // Falls back to 0 only when reading the list size throws, after logging.
        try {
            return items.size();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesApproveAdapter", "getItemCount",
                    e.getMessage(), 0, true, activity.lifecycleState);
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // request the next page when the last item of a full page is bound
            if ((position == (getItemCount() - 1)) && items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                // Example with a page size of 20: with 40 items, binding position 39 requests
                // more, but with 45 items the last page was partial and no request is made.
                activity.loadMore();
            }
            RingtonesViewHolder ringtonesViewHolder = (RingtonesViewHolder) holder;
            Ringtone ringtone = (Ringtone) items.get(position);
            // The colour is chosen per position by the activity's helper and is used for the
            // button tint, the progress spinner and the card's background extra, so the card
            // screen keeps the row's colour.
            int color = activity.ringtoneJsonHelper.getColor(position);
            ringtonesViewHolder.playButton.setColorFilter(color);
            ringtonesViewHolder.progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
            ringtonesViewHolder.progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
            ringtonesViewHolder.titleView.setText(ringtone.getTitle());
            ringtonesViewHolder.authorView.setText(ringtone.getAuthor());
            // A recycled holder may still carry the stop icon from another row, so every bind sets
            // the icon from shared state: the stop icon goes only to the playing row while a
            // player exists, and both views are then forced back to button-visible.
            if (player != null) {
                if (playingPosition == position) {
                    ringtonesViewHolder.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.player_rounded_stop));
                } else {
                    ringtonesViewHolder.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.player_rounded_ringtones));
                }
            } else {
                ringtonesViewHolder.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.player_rounded_ringtones));
            }
            ringtonesViewHolder.playButton.setVisibility(View.VISIBLE);
            ringtonesViewHolder.progressBar.setVisibility(View.GONE);
            // The listener captures this bind's holder and position, and checkAudio compares that
            // position with playingPosition.
            ringtonesViewHolder.playButton.setOnClickListener(view -> {
                try {
                    checkAudio(ringtonesViewHolder, ringtone, position);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesApproveAdapter", "onClick",
                            e.getMessage(), 2, true, activity.lifecycleState);
                }
            });
            ringtonesViewHolder.ringtoneLayout.setOnClickListener(view -> {
                try {
                    // The card's extras come from the ringtone, plus the refresh time, a false
                    // scrollcomment flag and this row's colour; the same bundle is logged to
                    // analytics before the card opens.
                    Bundle ringtoneBundle = activity.ringtoneJsonHelper.getBundle(ringtone);
                    ringtoneBundle.putLong("refresh", activity.initializeState.getRefreshTime());
                    ringtoneBundle.putBoolean("scrollcomment", false);
                    ringtoneBundle.putInt("backgroundcolor", color);
                    new AnalyticsHelper(activity).logBundle(null, ringtoneBundle);
                    Intent intent = new Intent(activity, RingtonesCard.class);
                    intent.putExtras(ringtoneBundle);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesApproveAdapter", "onClick",
                            e.getMessage(), 2, true, activity.lifecycleState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesApproveAdapter", "onBindViewHolder",
                    e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view;
            // Layout type 0 selects the first row layout, and any other value selects the second.
            if (activity.darkThemeHelper.getLayoutType() == 0) {
                view = LayoutInflater.from(activity).inflate(R.layout.recycler_ringtones_one, parent, false);
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.recycler_ringtones_two, parent, false);
            }
            return new RingtonesViewHolder(view);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesApproveAdapter", "onCreateViewHolder",
                    e.getMessage(), 0, true, activity.lifecycleState);
            // On failure, null is returned after the error is logged.
            return null;
        }
    }

}

/*
 * Shows ringtones in a RecyclerView with banner-ad rows mixed in, and plays a streamed preview
 * when a row's button is tapped. An adapter position becomes a list index by subtracting the
 * banners before it, and one resource integer drives the item count, the view type and that
 * mapping. All rows share one MediaPlayer. playingPosition and the active button and progress
 * views record which row owns it, so togglePlayback, playAudio, stopAudio and resetAudioLayout
 * have to keep those three in step. Binding the last row can ask the fragment for more ringtones,
 * tapping a row opens its card through the activity, and owners call pause or release to stop or
 * free the player.
 */
package app.ringtones;

import app.core.ErrorLogger;
import androidx.core.content.ContextCompat;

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
import androidx.recyclerview.widget.RecyclerView;

import ads.BannerViewHolder;

import com.garmera.creative.R;
import com.garmera.creative.ringtones.RingtonesActivity;
import com.garmera.creative.ringtones.RingtonesCard;

import java.util.ArrayList;

import ringtones.Ringtone;
import ringtones.RingtoneCardCache;

public class RingtonesTab2Adapter extends RecyclerView.Adapter {

    /**
     * Ringtone objects in list order, cast on bind; playingPosition and the color lookup use
     * indexes into this list, not adapter positions.
     */
    private final ArrayList items;
    private final RingtonesActivity activity;
    private final RingtonesTabFragment tabFragment;
    /**
     * Shared preview player: null before the first play and after release, otherwise kept between
     * plays and only reset when stopped.
     */
    private MediaPlayer player;
    /**
     * Play button and progress bar of the row that last started playback, kept so they can be
     * restored even when resetAudioLayout is handed a different holder.
     */
    private ImageView activeButton;
    private ProgressBar activeProgress;
    /**
     * List index of the ringtone being prepared or played, or -1 when none is.
     */
    private int playingPosition;

    RingtonesTab2Adapter(ArrayList items, RingtonesActivity activity, RingtonesTabFragment tabFragment) {
        this.items = items;
        this.activity = activity;
        this.tabFragment = tabFragment;

        // Starts with no player and no active row.
        try {

            this.player = null;
            this.activeButton = null;
            this.activeProgress = null;
            this.playingPosition = -1;

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "RingtonesTab2Adapter", "RingtonesTab2Adapter", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    /**
     * Tapping the playing row stops it; tapping another row stops the current one and then starts
     * the new one. Because stopping only resets the player, player stays non-null afterwards while
     * playingPosition is -1, so the next tap goes to the second branch and simply starts again.
     */
    private void togglePlayback(RingtonesViewHolder holder, Ringtone ringtonesItem, int ringtonesPosition) {

        try {

            if (this.player != null) {

                if (this.playingPosition == ringtonesPosition) {
                    stopAudio(holder);
                } else {
                    stopAudio(holder);
                    playAudio(holder, ringtonesItem, ringtonesPosition);
                }

            } else {
                playAudio(holder, ringtonesItem, ringtonesPosition);
            }


        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "RingtonesTab2Adapter", "check_audio", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    private void playAudio(RingtonesViewHolder holder, Ringtone ringtonesItem, int ringtonesPosition) {

        try {

            // Records this row as active and shows the spinner in place of the button until
            // onPrepared swaps in the stop icon.
            this.activeButton = holder.playButton;
            this.activeProgress = holder.progressBar;
            holder.playButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            this.playingPosition = ringtonesPosition;

            // The earlier player is freed before a new one replaces it, so only one instance holds
            // native resources at a time.
            if (this.player != null) {
                this.player.release();
            }
            this.player = new MediaPlayer();

            // Runs when the asynchronous prepare finishes and updates the holder captured here.
            // That holder may be showing another row by then. If player was cleared in the
            // meantime, the row is reset instead.
            this.player.setOnPreparedListener(mediaPlayer -> {
                try {
                    if (this.player != null) {
                        this.player.start();
                        holder.playButton.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.player_rounded_stop));
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        resetAudioLayout(holder);
                    }
                } catch (Exception e) {
                    resetAudioLayout(holder);
                    new ErrorLogger().logError(activity, "RingtonesTab2Adapter", "onPrepared", e.getMessage(), 0, false, activity.lifecycleState);
                }
            });

            // On natural end the player goes back to idle, and both the captured holder and the
            // active views get the play icon back, with playingPosition cleared.
            this.player.setOnCompletionListener(mediaPlayer -> {
                try {
                    if (this.player != null) {
                        this.player.reset();
                    }
                    resetAudioLayout(holder);
                } catch (Exception e) {
                    resetAudioLayout(holder);
                    new ErrorLogger().logError(activity, "RingtonesTab2Adapter", "onCompletion", e.getMessage(), 0, false, activity.lifecycleState);
                }
            });

            // Load and playback errors get the same cleanup as completion.
            this.player.setOnErrorListener((mediaPlayer, what, extra) -> {
                try {
                    if (this.player != null) {
                        this.player.reset();
                    }
                    resetAudioLayout(holder);
                } catch (Exception e) {
                    resetAudioLayout(holder);
                    new ErrorLogger().logError(activity, "RingtonesTab2Adapter", "onError", e.getMessage(), 0, false, activity.lifecycleState);
                }

                // Returning false reports the error as unhandled, so MediaPlayer also calls the
                // completion listener afterwards.
                return false;
            });

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            this.player.setAudioAttributes(audioAttributes);

            // The ringtone is streamed from its URL; prepareAsync keeps the UI thread free and
            // ends in onPrepared or onError.
            this.player.setDataSource(ringtonesItem.getUrl());
            this.player.prepareAsync();

        } catch (Exception e) {
            // If setup throws, the spinner goes back to the play icon and the active state is
            // cleared.
            resetAudioLayout(holder);
            new ErrorLogger().logError(this.activity, "RingtonesTab2Adapter", "play_audio", e.getMessage(), 2, true, this.activity.lifecycleState);
        }
    }

    /**
     * Puts the play icon back on both the given holder and the tracked active views, because they
     * differ when switching rows: stopAudio(newHolder) restores the new row and the previously
     * playing one. It then forgets the active row. A null holder restores only the active views.
     */
    private void resetAudioLayout(RingtonesViewHolder holder) {

        try {

            if (holder != null) {

                if (holder.playButton != null) {
                    holder.playButton.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.player_rounded_ringtones));
                    holder.playButton.setVisibility(View.VISIBLE);
                }

                if (holder.progressBar != null) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            }

            if (this.activeButton != null) {
                this.activeButton.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.player_rounded_ringtones));
                this.activeButton.setVisibility(View.VISIBLE);
            }

            if (this.activeProgress != null) {
                this.activeProgress.setVisibility(View.GONE);
            }

            this.activeButton = null;
            this.activeProgress = null;
            this.playingPosition = -1;

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "RingtonesTab2Adapter", "reset_audiolayout", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    /**
     * Stops playback, then frees the player and clears it, so the next play creates a fresh
     * instance.
     */
    public void release() {

        try {

            stopAudio(null);

            if (this.player != null) {
                this.player.release();
                this.player = null;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "RingtonesTab2Adapter", "destroy", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    /**
     * Stops playback and restores the buttons but keeps the player for reuse.
     */
    public void pause() {

        try {

            stopAudio(null);

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "RingtonesTab2Adapter", "pause", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    /**
     * Returns the player to idle without freeing it, then restores the layout; the layout is
     * restored even if reset throws.
     */
    public void stopAudio(RingtonesViewHolder holder) {

        try {

            if (this.player != null) {
                this.player.reset();
            }

            resetAudioLayout(holder);

        } catch (Exception e) {
            resetAudioLayout(holder);
            new ErrorLogger().logError(this.activity, "RingtonesTab2Adapter", "stop_audio", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    @Override
    public int getItemCount() {

        try {

            int ringtonesItemCount = this.items.size();

            //banner

            int bannerShow = this.activity.getResources().getInteger(R.integer.viewholderbanner_small_show);
            // Adds one banner for every bannerShow ringtones: 10 items with a value of 4 give 10 +
            // 10/4 = 12 rows. A zero value throws, is logged, and the count falls back to 0.
            int bannerItemCount = this.items.size() / bannerShow;

            return ringtonesItemCount + bannerItemCount;

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "RingtonesTab2Adapter", "getItemCount", e.getMessage(), 0, true, this.activity.lifecycleState);

        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        try {

            //banner

            int bannerShow = this.activity.getResources().getInteger(R.integer.viewholderbanner_small_show);

            // Every (bannerShow + 1)th position is a banner: with a value of 4, positions 4, 9 and
            // 14 return type 1 and all others type 0.
            if ((position + 1) % (bannerShow + 1) == 0) {
                return 1;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "RingtonesTab2Adapter", "getItemCount", e.getMessage(), 0, true, this.activity.lifecycleState);

        }

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try {

            // Only the last row can trigger paging, and only when the list size is a whole
            // multiple of the page size. For example, 40 items with a limit of 20 loads more and
            // 37 does not.
            if (position == getItemCount() - 1) {

                int scrollLimit = this.activity.getResources().getInteger(R.integer.serverurl_scrolllimit);

                if (this.items.size() % scrollLimit == 0) {
                    this.tabFragment.loadMoreRingtones();
                }
            }

            if (getItemViewType(position) == 1) {
                ((BannerViewHolder) holder).load();

            } else {

                //banner

                int bannerShow = this.activity.getResources().getInteger(R.integer.viewholderbanner_small_show);
                // Counts the banners before this position: with a value of 4, position 7 has 7/5 =
                // 1 banner before it and maps to item 6.
                int bannerItemCount = position / (bannerShow + 1);

                final int ringtonesPosition = position - bannerItemCount;

                final RingtonesViewHolder ringtonesHolder = (RingtonesViewHolder) holder;

                // Only non-banner positions reach here, so the mapped index points into items.
                final Ringtone ringtonesItem = (Ringtone) this.items.get(ringtonesPosition);

                //extracting background color from cache

                int color = this.activity.ringtonesUtility.getColor(ringtonesPosition);

                // The button and the spinner take the row's cached color so both states match.
                ringtonesHolder.playButton.setColorFilter(color);

                ringtonesHolder.progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
                ringtonesHolder.progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));

                //adding content
                ringtonesHolder.titleView.setText(ringtonesItem.getTitle());
                ringtonesHolder.authorView.setText(ringtonesItem.getAuthor());

                // The icon follows the shared playback state, because a recycled holder may still
                // show the stop icon from another row.
                if (this.player != null) {

                    if (this.playingPosition == ringtonesPosition) {
                        ringtonesHolder.playButton.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.player_rounded_stop));
                    } else {
                        ringtonesHolder.playButton.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.player_rounded_ringtones));
                    }

                } else {
                    ringtonesHolder.playButton.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.player_rounded_ringtones));
                }

                // The spinner is always hidden on bind, so a row rebound while preparing shows its
                // button again.
                ringtonesHolder.playButton.setVisibility(View.VISIBLE);
                ringtonesHolder.progressBar.setVisibility(View.GONE);

                // Listeners are set on every bind so they capture this row's holder, item and
                // index rather than those of an earlier binding.
                ringtonesHolder.playButton.setOnClickListener(view -> {
                    try {

                        togglePlayback(ringtonesHolder, ringtonesItem, ringtonesPosition);

                    } catch (Exception e) {
                        new ErrorLogger().logError(this.activity, "RingtonesTab2Adapter", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                    }
                });

                // Opening a row refreshes its card cache with the fragment's refresh stamp, builds
                // the extras bundle and saves it for analytics. It stores the intent on the
                // activity before handleOpenIntent runs.
                ringtonesHolder.itemLayout.setOnClickListener(v -> {
                    try {

                        RingtoneCardCache ringtoneCardCache = new RingtoneCardCache(this.activity, ringtonesItem.getId(), this.activity.userSession);
                        ringtoneCardCache.updateCache(ringtonesItem, this.tabFragment.refreshState.getRefresh(), false);

                        Bundle bundle = this.activity.ringtonesUtility.getBundle(ringtonesItem);

                        bundle.putLong("refresh", this.tabFragment.refreshState.getRefresh());
                        bundle.putBoolean("scrollcomment", false);
                        bundle.putInt("backgroundcolor", color);

                        this.activity.analyticsHelper.saveBundle(this.tabFragment.ringtonesRequest, bundle);

                        this.activity.pendingIntent = new Intent(this.activity, RingtonesCard.class);
                        this.activity.pendingIntent.putExtras(bundle);

                        this.activity.handleOpenIntent();

                    } catch (Exception e) {
                        new ErrorLogger().logError(this.activity, "RingtonesTab2Adapter", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                    }
                });

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "RingtonesTab2Adapter", "onBindViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Stays null if inflation throws.
        RecyclerView.ViewHolder viewholder = null;

        try {

            // Type 1 from getItemViewType gets the banner layout; other rows use the first
            // ringtone layout when the layout type is 0 and the second for any other value.
            if (viewType == 1) {

                View view = LayoutInflater.from(this.activity).inflate(R.layout.recycler_ads_banner, parent, false);
                viewholder = new BannerViewHolder(this.activity, view);

            } else {

                View view;

                if (this.activity.displaySettings.getLayoutType() == 0) {
                    view = LayoutInflater.from(this.activity).inflate(R.layout.recycler_ringtones_one, parent, false);
                } else {
                    view = LayoutInflater.from(this.activity).inflate(R.layout.recycler_ringtones_two, parent, false);
                }

                viewholder = new RingtonesViewHolder(view);

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "RingtonesTab2Adapter", "onCreateViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
        }

        return viewholder;
    }

    /**
     * Views of one ringtone row; the enclosing adapter reads these fields directly.
     */
    public class RingtonesViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout itemLayout;
        private TextView titleView;
        private TextView authorView;
        private ImageView playButton;
        private ProgressBar progressBar;

        private RingtonesViewHolder(View view) {
            super(view);

            try {

                // findViewById returns null for an id missing from the inflated layout;
                // resetAudioLayout checks the button and bar for null.
                this.itemLayout = view.findViewById(R.id.rv_small);
                this.titleView = view.findViewById(R.id.textviewtitle_ringtones);
                this.authorView = view.findViewById(R.id.textviewauthor_ringtones);
                this.playButton = view.findViewById(R.id.imageviewbutton_ringtones);
                this.progressBar = view.findViewById(R.id.progressbar_ringtones);

            } catch (Exception e) {
                new ErrorLogger().logError(activity, "RingtonesTab2Adapter", "ViewHolderRingtones", e.getMessage(), 0, true, activity.lifecycleState);
            }
        }
    }
}

/*
 * Fills a RecyclerView with ringtone rows and periodic banner-ad rows, and streams a preview of a
 * ringtone when its play button is tapped. Adapter positions turn into list indexes by removing
 * the banners that come before them, and one integer resource sets the banner spacing everywhere.
 * A single MediaPlayer serves every row. Its owner is tracked through playingPosition and the
 * active button and progress views, and the play, stop and reset methods update these together.
 * The last bound row may trigger loading of another page, tapping a row opens its card, and pause
 * and release let the owner stop or dispose of playback.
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
import ringtones.RingtonesTab4Fragment;

public class RingtonesTab4Adapter extends RecyclerView.Adapter {

    /**
     * Ringtone entries in list order; playingPosition and the color lookup index this list, not
     * adapter positions.
     */
    private final ArrayList items;
    private final RingtonesActivity activity;
    private final RingtonesTab4Fragment tabFragment;
    /**
     * Single preview player: null at first and after release, otherwise reused across plays and
     * only reset on stop.
     */
    private MediaPlayer player;
    /**
     * Button and spinner of the row that started the current playback, restored on reset even when
     * a different holder is passed in.
     */
    private ImageView activeButton;
    private ProgressBar activeProgress;
    /**
     * List index of the ringtone being prepared or played; -1 means none.
     */
    private int playingPosition;

    public RingtonesTab4Adapter(ArrayList items, RingtonesActivity activity, RingtonesTab4Fragment tabFragment) {
        this.items = items;
        this.activity = activity;
        this.tabFragment = tabFragment;

        // Begins with no player and no active row.
        try {

            this.player = null;
            this.activeButton = null;
            this.activeProgress = null;
            this.playingPosition = -1;

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "RingtonesTab4Adapter", "RingtonesTab4Adapter", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    /**
     * The same row toggles off, while a different row first stops the current one and then starts.
     * After a stop, player remains non-null and playingPosition is -1, so the next tap uses the
     * second branch and plays afresh.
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
            new ErrorLogger().logError(this.activity, "RingtonesTab4Adapter", "check_audio", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    private void playAudio(RingtonesViewHolder holder, Ringtone ringtonesItem, int ringtonesPosition) {

        try {

            // Marks this row active and shows its spinner until preparation finishes.
            this.activeButton = holder.playButton;
            this.activeProgress = holder.progressBar;
            holder.playButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            this.playingPosition = ringtonesPosition;

            // Frees any earlier instance before replacing it, so native resources never pile up
            // across plays.
            if (this.player != null) {
                this.player.release();
            }

            this.player = new MediaPlayer();

            // Fires when prepareAsync completes. If player has been cleared in the meantime, the
            // captured holder is reset instead of started.
            this.player.setOnPreparedListener(mediaPlayer -> {
                try {
                    if (this.player != null) {
                        this.player.start();
                        // A holder rebound to another ringtone while preparing keeps its own icon.
                        int boundPosition = holder.getAdapterPosition();
                        // getAdapterPosition gives the holder's current row, and subtracting
                        // banners gives its item index: with a value of 4, row 7 gives 7 - 7/5 =
                        // 6. Only when that index still equals playingPosition does the stop icon
                        // replace the spinner. Otherwise the audio still starts, but the holder
                        // stays as its new binding left it.
                        if (boundPosition - boundPosition / (this.activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1) == this.playingPosition) {
                            holder.playButton.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.player_rounded_stop));
                            holder.playButton.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        resetAudioLayout(holder);
                    }
                } catch (Exception e) {
                    resetAudioLayout(holder);
                    new ErrorLogger().logError(activity, "RingtonesTab4Adapter", "onPrepared", e.getMessage(), 0, false, activity.lifecycleState);
                }
            });

            // At natural end the player goes back to idle, and both the captured holder and the
            // active views return to the play icon.
            this.player.setOnCompletionListener(mediaPlayer -> {
                try {
                    if (this.player != null) {
                        this.player.reset();
                    }
                    resetAudioLayout(holder);
                } catch (Exception e) {
                    resetAudioLayout(holder);
                    new ErrorLogger().logError(activity, "RingtonesTab4Adapter", "onCompletion", e.getMessage(), 0, false, activity.lifecycleState);
                }
            });

            // Load or playback errors get the same cleanup as completion.
            this.player.setOnErrorListener((mediaPlayer, what, extra) -> {
                try {
                    if (this.player != null) {
                        this.player.reset();
                    }
                    resetAudioLayout(holder);
                } catch (Exception e) {
                    resetAudioLayout(holder);
                    new ErrorLogger().logError(activity, "RingtonesTab4Adapter", "onError", e.getMessage(), 0, false, activity.lifecycleState);
                }

                // False marks the error as unhandled, so MediaPlayer then calls the completion
                // listener as well.
                return false;
            });

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            this.player.setAudioAttributes(audioAttributes);

            // Streams from the ringtone's URL; prepareAsync keeps the UI thread free and finishes
            // in onPrepared or onError.
            this.player.setDataSource(ringtonesItem.getUrl());
            this.player.prepareAsync();

        } catch (Exception e) {
            // On a setup failure, stopAudio resets the new player and restores the row, clearing
            // the active state.
            stopAudio(holder);
            new ErrorLogger().logError(this.activity, "RingtonesTab4Adapter", "play_audio", e.getMessage(), 2, true, this.activity.lifecycleState);
        }
    }

    /**
     * Restores the play icon on the given holder and on the tracked active views, which differ
     * when switching rows: stopAudio(newHolder) restores both the new row and the one that was
     * playing. It then clears the active row. With a null holder only the active views change.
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
            new ErrorLogger().logError(this.activity, "RingtonesTab4Adapter", "reset_audiolayout", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    /**
     * Stops playback, then frees the player and nulls it, so a later tap builds a new instance.
     */
    public void release() {

        try {

            stopAudio(null);

            if (this.player != null) {
                this.player.release();
                this.player = null;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "RingtonesTab4Adapter", "destroy", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    /**
     * Stops playback and restores the row but keeps the player for reuse.
     */
    public void pause() {

        try {

            stopAudio(null);

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "RingtonesTab4Adapter", "pause", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    /**
     * Puts the player back to idle without freeing it, then restores the layout, even when reset
     * throws.
     */
    public void stopAudio(RingtonesViewHolder holder) {

        try {

            if (this.player != null) {
                this.player.reset();
            }

            resetAudioLayout(holder);

        } catch (Exception e) {
            resetAudioLayout(holder);
            new ErrorLogger().logError(this.activity, "RingtonesTab4Adapter", "stop_audio", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    @Override
    public int getItemCount() {

        try {

            int ringtonesItemCount = this.items.size();

            //banner

            int bannerShow = this.activity.getResources().getInteger(R.integer.viewholderbanner_small_show);
            // One banner is added per bannerShow ringtones: 10 items with a value of 4 give 10 + 2
            // = 12 rows. A zero value throws, is logged, and the count returns 0.
            int bannerItemCount = this.items.size() / bannerShow;

            return ringtonesItemCount + bannerItemCount;

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "RingtonesTab4Adapter", "getItemCount", e.getMessage(), 0, true, this.activity.lifecycleState);

        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        try {

            //banner

            int bannerShow = this.activity.getResources().getInteger(R.integer.viewholderbanner_small_show);

            // Positions where (position + 1) is a multiple of bannerShow + 1 are banners: with a
            // value of 4, positions 4, 9 and 14 give type 1.
            if ((position + 1) % (bannerShow + 1) == 0) {
                return 1;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "RingtonesTab4Adapter", "getItemCount", e.getMessage(), 0, true, this.activity.lifecycleState);

        }

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try {

            // Only binding the final row can request more, and only when the list size divides
            // evenly by the page size. With a limit of 20, 40 items loads more and 37 items does
            // not.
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
                // Banners before this position: with a value of 4, position 7 has 7/5 = 1 and maps
                // to item 6.
                int bannerItemCount = position / (bannerShow + 1);

                final int ringtonesPosition = position - bannerItemCount;

                final RingtonesViewHolder ringtonesHolder = (RingtonesViewHolder) holder;

                // Banner positions take the other branch, so this index is always a ringtone slot.
                final Ringtone ringtonesItem = (Ringtone) this.items.get(ringtonesPosition);

                //extracting background color from cache

                int color = this.activity.ringtonesUtility.getColor(ringtonesPosition);

                // The button and spinner share the row's cached color.
                ringtonesHolder.playButton.setColorFilter(color);

                ringtonesHolder.progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
                ringtonesHolder.progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));

                //adding content
                ringtonesHolder.titleView.setText(ringtonesItem.getTitle());
                ringtonesHolder.authorView.setText(ringtonesItem.getAuthor());

                // A recycled holder may still carry the stop icon from another row, so the icon is
                // chosen again from the shared state.
                if (this.player != null) {

                    if (this.playingPosition == ringtonesPosition) {
                        ringtonesHolder.playButton.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.player_rounded_stop));
                    } else {
                        ringtonesHolder.playButton.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.player_rounded_ringtones));
                    }

                } else {
                    ringtonesHolder.playButton.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.player_rounded_ringtones));
                }

                // The spinner is hidden on every bind; a row rebound during preparation shows its
                // button until onPrepared decides.
                ringtonesHolder.playButton.setVisibility(View.VISIBLE);
                ringtonesHolder.progressBar.setVisibility(View.GONE);

                // Set on each bind so the lambdas capture this binding's holder, item and index.
                ringtonesHolder.playButton.setOnClickListener(view -> {
                    try {

                        togglePlayback(ringtonesHolder, ringtonesItem, ringtonesPosition);

                    } catch (Exception e) {
                        new ErrorLogger().logError(this.activity, "RingtonesTab4Adapter", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                    }
                });

                // Opening a row refreshes its card cache with the fragment's refresh stamp and
                // builds the extras with that stamp, the color and scrollcomment false. It saves
                // them for analytics under the fragment's request, then sets pendingIntent on the
                // activity before calling handleOpenIntent.
                ringtonesHolder.itemLayout.setOnClickListener(v -> {
                    try {

                        RingtoneCardCache ringtoneCardCache = new RingtoneCardCache(this.activity, ringtonesItem.getId(), this.activity.userSession);
                        ringtoneCardCache.updateCache(ringtonesItem, this.tabFragment.cache.getRefresh(), false);

                        Bundle bundle = this.activity.ringtonesUtility.getBundle(ringtonesItem);

                        bundle.putLong("refresh", this.tabFragment.cache.getRefresh());
                        bundle.putBoolean("scrollcomment", false);
                        bundle.putInt("backgroundcolor", color);

                        this.activity.analyticsHelper.saveBundle(this.tabFragment.cacheRequest, bundle);

                        this.activity.pendingIntent = new Intent(this.activity, RingtonesCard.class);
                        this.activity.pendingIntent.putExtras(bundle);

                        this.activity.handleOpenIntent();

                    } catch (Exception e) {
                        new ErrorLogger().logError(this.activity, "RingtonesTab4Adapter", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                    }
                });

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "RingtonesTab4Adapter", "onBindViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Remains null if inflation throws.
        RecyclerView.ViewHolder viewholder = null;

        try {

            // Type 1 inflates a banner; ringtone rows use the first layout when the layout type is
            // 0 and the second for any other value.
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
            new ErrorLogger().logError(this.activity, "RingtonesTab4Adapter", "onCreateViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
        }

        return viewholder;
    }

    /**
     * Views of one ringtone row; the adapter reads these fields directly.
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

                // A missing id leaves its field null; resetAudioLayout checks the button and bar
                // for null.
                this.itemLayout = view.findViewById(R.id.rv_small);
                this.titleView = view.findViewById(R.id.textviewtitle_ringtones);
                this.authorView = view.findViewById(R.id.textviewauthor_ringtones);
                this.playButton = view.findViewById(R.id.imageviewbutton_ringtones);
                this.progressBar = view.findViewById(R.id.progressbar_ringtones);

            } catch (Exception e) {
                new ErrorLogger().logError(activity, "RingtonesTab4Adapter", "ViewHolderRingtones", e.getMessage(), 0, true, activity.lifecycleState);
            }
        }
    }
}

/*
 * Adapts the ringtone list of a RingtonesTab into three row types: an optional header with a
 * carousel of best ringtones (type 0), ringtone rows (type 1) and banner ad rows (type 2) placed
 * after every N ringtones, N being the viewholderbanner_small_show integer resource. getItemCount,
 * getItemViewType and getRingtonePosition share that arithmetic to turn adapter positions into
 * list indices. Ringtone rows preview audio through one MediaPlayer owned by the adapter:
 * checkAudio toggles, playAudio prepares asynchronously, and stopAudio and resetAudioLayout
 * restore the idle icon and clear playingPosition. The owner calls pause and destroy, which also
 * reach the nested best adapter.
 */
package app.ringtones;

import app.core.ErrorLogger;

import ads.BannerViewHolder;

import androidx.core.content.ContextCompat;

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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.garmera.creative.R;
import com.garmera.creative.ringtones.RingtonesActivity;
import com.garmera.creative.ringtones.RingtonesCard;

import java.util.ArrayList;

public class RingtonesListAdapter extends RecyclerView.Adapter {

    private final RingtonesActivity activity;
    /**
     * Both lists are held by reference, so changes made by the fragment show up on the next
     * getItemCount; the raw types force the casts to Ringtone on binding.
     */
    private final ArrayList bestRingtones;
    private final ArrayList ringtones;
    private final RingtonesTab fragment;
    /**
     * Replaced each time the header is bound, and destroyed before a new preview starts so the
     * carousel and a list preview do not play together.
     */
    private RingtonesTab1BestAdapter bestAdapter;
    /**
     * Null until the first preview. stopAudio and pause only reset it, so after the first preview
     * it stays non-null; playAudio releases it before building a new one, and destroy releases it
     * and sets it to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Widgets of the row currently loading or playing, kept so resetAudioLayout can restore that
     * row even when it is given a different holder or null.
     */
    private ImageView currentPlayButton;
    private ProgressBar currentProgressBar;
    /**
     * Index into the ringtones list, not an adapter position; -1 means no preview.
     */
    private int playingPosition;
    /**
     * -1 means no count has been taken yet; getItemCount compares against it to spot a changed
     * count.
     */
    private int cachedItemCount = -1;

    RingtonesListAdapter(ArrayList bestRingtones, ArrayList ringtones, RingtonesActivity activity, RingtonesTab fragment) {
        this.bestRingtones = bestRingtones;
        this.ringtones = ringtones;
        this.activity = activity;
        this.fragment = fragment;
        try {
            bestAdapter = null;
            mediaPlayer = null;
            currentPlayButton = null;
            currentProgressBar = null;
            playingPosition = -1;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab1Adapter", "RingtonesTab1Adapter", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    public class ViewHolderBestRingtones extends RecyclerView.ViewHolder {

        private RecyclerView bestRecyclerView;

        private ViewHolderBestRingtones(View view) {
            super(view);
            try {
                bestRecyclerView = view.findViewById(R.id.recyclerview_best);
                // Carousel rows keep a fixed size and have no item animations; the
                // CarouselLayoutManager lays them out as a Material carousel.
                bestRecyclerView.setHasFixedSize(true);
                bestRecyclerView.setItemAnimator(null);
                bestRecyclerView.setLayoutManager(new CarouselLayoutManager());
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "RingtonesTab1Adapter", "ViewHolderBestRingtones", e.getMessage(), 0, true, activity.lifecycleState);
            }
        }

    }

    public class ViewHolderRingtones extends RecyclerView.ViewHolder {
        private ConstraintLayout smallLayout;
        private TextView titleView;
        private TextView authorView;
        private ImageView playButton;
        private ProgressBar progressBar;

        private ViewHolderRingtones(View view) {
            super(view);
            try {
                smallLayout = view.findViewById(R.id.rv_small);
                titleView = view.findViewById(R.id.textviewtitle_ringtones);
                authorView = view.findViewById(R.id.textviewauthor_ringtones);
                playButton = view.findViewById(R.id.imageviewbutton_ringtones);
                progressBar = view.findViewById(R.id.progressbar_ringtones);
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "RingtonesTab1Adapter", "ViewHolderRingtones", e.getMessage(), 0, true, activity.lifecycleState);
            }
        }

    }

    /**
     * A tap on the playing row stops it; a tap on any other row stops the current preview and
     * starts the new one. Because stopAudio leaves mediaPlayer non-null, playingPosition (reset to
     * -1 on stop) is what decides; after a stop, tapping the same row plays again.
     */
    private void checkAudio(RingtonesListAdapter.ViewHolderRingtones viewHolder, Ringtone ringtone, int position) {
        try {
            if (bestAdapter != null) {
                bestAdapter.destroy();
            }
            if (mediaPlayer != null) {
                if (playingPosition == position)
                    stopAudio(viewHolder);
                else {
                    stopAudio(viewHolder);
                    playAudio(viewHolder, ringtone, position);
                }
            } else
                playAudio(viewHolder, ringtone, position);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab1Adapter", "check_audio", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    // Maps an adapter position to an index in the ringtones list, skipping banners and the best header
    private int getRingtonePosition(int position) {
        int value = 0;
        try {
            value = position;
            // Subtracts the banners before the position. With N = 4 and a header, position 7 gives
            // 7 - 7/5 = 6, then 5 after the header, so it is the sixth ringtone. If the resource
            // lookup throws, 0 is returned.
            value -= position / (activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1);
            if(!(bestRingtones == null || bestRingtones.isEmpty())) {
                value--;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab1Adapter", "get_ringtonesposition", e.getMessage(), 0, true, activity.lifecycleState);
        }
        return value;
    }

    /**
     * The row shows its progress bar until the player is prepared. Playback starts only in the
     * onPrepared listener, after prepareAsync. The data source is whatever ringtone.getUrl()
     * returns.
     */
    private void playAudio(RingtonesListAdapter.ViewHolderRingtones viewHolder, Ringtone ringtone, int position) {
        try {
            // The tracked widgets and playingPosition are set before preparing so a stop or
            // completion can find this row.
            currentPlayButton = viewHolder.playButton;
            currentProgressBar = viewHolder.progressBar;
            viewHolder.playButton.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            playingPosition = position;

            RingtonesListAdapter instance = this;
            // The previous player is released, so each preview gets a fresh MediaPlayer.
            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(mp -> {
                try {
                    // destroy sets mediaPlayer to null, so a prepare that finishes afterwards only
                    // resets the row and does not start playback.
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                        // A holder rebound to another ringtone while preparing keeps its own icon.
                        if (getRingtonePosition(viewHolder.getAdapterPosition()) == playingPosition) {
                            viewHolder.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.player_rounded_stop));
                            viewHolder.playButton.setVisibility(View.VISIBLE);
                            viewHolder.progressBar.setVisibility(View.GONE);
                        }
                    } else
                        instance.resetAudioLayout(viewHolder);
                } catch (Exception e) {
                    instance.resetAudioLayout(viewHolder);
                    new ErrorLogger().logError(activity, "RingtonesTab1Adapter", "onPrepared", e.getMessage(), 0, false, activity.lifecycleState);
                }
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                try {
                    if (mediaPlayer != null)
                        mediaPlayer.reset();
                    instance.resetAudioLayout(viewHolder);
                } catch (Exception e) {
                    instance.resetAudioLayout(viewHolder);
                    new ErrorLogger().logError(activity, "RingtonesTab1Adapter", "onCompletion", e.getMessage(), 0, false, activity.lifecycleState);
                }
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                try {
                    if (mediaPlayer != null)
                        mediaPlayer.reset();
                    instance.resetAudioLayout(viewHolder);
                } catch (Exception e) {
                    instance.resetAudioLayout(viewHolder);
                    new ErrorLogger().logError(activity, "RingtonesTab1Adapter", "onError", e.getMessage(), 0, false, activity.lifecycleState);
                }
                // Returning false tells MediaPlayer the error was not handled, so it also calls
                // the completion listener, which resets the player and row again.
                return false;
            });
            // Audio attributes are set before setDataSource and prepareAsync because MediaPlayer
            // takes them only before preparing.
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            mediaPlayer.setDataSource(ringtone.getUrl());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any failure while setting up returns the row and the tracked widgets to the idle
            // icon, and the error is logged at level 2.
            resetAudioLayout(viewHolder);
            new ErrorLogger().logError(activity, "RingtonesTab1Adapter", "play_audio", e.getMessage(), 2, true, activity.lifecycleState);
        }
    }

    /**
     * Restores both the given holder and the tracked widgets, because they can differ; checkAudio
     * passes the newly tapped row, while the old playing row is reached only through
     * currentPlayButton and currentProgressBar.
     */
    private void resetAudioLayout(RingtonesListAdapter.ViewHolderRingtones viewHolder) {
        try {
            if (viewHolder != null) {
                if (viewHolder.playButton != null) {
                    viewHolder.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.player_rounded_ringtones));
                    viewHolder.playButton.setVisibility(View.VISIBLE);
                }
                if (viewHolder.progressBar != null) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }
            }
            if (currentPlayButton != null) {
                currentPlayButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.player_rounded_ringtones));
                currentPlayButton.setVisibility(View.VISIBLE);
            }
            if (currentProgressBar != null) {
                currentProgressBar.setVisibility(View.GONE);
            }
            currentPlayButton = null;
            currentProgressBar = null;
            playingPosition = -1;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab1Adapter", "reset_audiolayout", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    public void destroy() {
        try {
            // A null holder makes the stop restore only the tracked widgets; releasing and nulling
            // the player afterwards stops any pending prepare from starting playback.
            stopAudio(null);
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (bestAdapter != null) {
                bestAdapter.destroy();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab1Adapter", "destroy", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    public void pause() {
        try {
            // Unlike destroy, the player is kept for reuse; only playback and the row icon are
            // reset.
            stopAudio(null);
            if (bestAdapter != null) {
                bestAdapter.pause();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab1Adapter", "pause", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    public void stopAudio(RingtonesListAdapter.ViewHolderRingtones viewHolder) {
        try {
            if (mediaPlayer != null)
                mediaPlayer.reset();
            resetAudioLayout(viewHolder);
        } catch (Exception e) {
            resetAudioLayout(viewHolder);
            new ErrorLogger().logError(activity, "RingtonesTab1Adapter", "stop_audio", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public int getItemCount() {
        int value = 0;
        try {
            // With N = 4, a header and 10 ringtones the count is 1 + 10 + 10/4 = 13; the ringtones
            // then sit at positions 1–4, 6–9 and 11–12, with banners at 5 and 10.
            if(!(bestRingtones == null || bestRingtones.isEmpty())) {
                value++;
            }
            if (!(ringtones == null || ringtones.isEmpty())) {
                value += ringtones.size() + ringtones.size() / activity.getResources().getInteger(R.integer.viewholderbanner_small_show);
            }
            // The first call only records the count, so no refresh is posted.
            if(cachedItemCount == -1) {
                cachedItemCount = value;
            }
            // Refresh the whole list once the count changes
            if(cachedItemCount != value) {
                cachedItemCount = value;
                RingtonesListAdapter instance = this;
                // The refresh is posted to the RecyclerView's queue so it runs after the current
                // call, which RecyclerView may be making during layout; any exception it throws is
                // ignored.
                fragment.recyclerView.post(() -> {
                    try {
                        instance.notifyDataSetChanged();
                    } catch (Exception ignored) {}
                });
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab1Adapter", "getItemCount", e.getMessage(), 0, true, activity.lifecycleState);
        }
        return value;
    }

    @Override
    public int getItemViewType(int position) {
        // The header test runs first so that, when a header exists, position 0 is never treated as
        // a banner by the modulo below.
        if(!(bestRingtones == null || bestRingtones.isEmpty())) {
            if(position == 0) return 0;
        }
        int value = 1;
        try {
            // A banner follows every N ringtones. With N = 4 and a header, position 0 is the header
            // and positions 5, 10 and so on are banners; without one, positions 4, 9 and so on.
            if((position + (bestRingtones == null || bestRingtones.isEmpty() ? 1 : 0)) % (activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1) == 0) value = 2;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab1Adapter", "getItemViewType", e.getMessage(), 0, true, activity.lifecycleState);
        }
        return value;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        try {
            // Reaching the last position asks the fragment for more only when the list size is an
            // exact multiple of serverurl_scrolllimit; with a limit of 20, a list of 40 loads more
            // and 35 does not.
            if(position == getItemCount() - 1 && (ringtones.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit)) == 0) {
                fragment.loadMoreRingtones();
            }
            int dint = getItemViewType(position);
            // Each header bind destroys the old best adapter and attaches a new one built from the
            // current bestRingtones.
            if(dint == 0) {
                ViewHolderBestRingtones viewHolderBestRingtones = (ViewHolderBestRingtones)viewHolder;
                if (bestAdapter != null) {
                    bestAdapter.destroy();
                }
                bestAdapter = new RingtonesTab1BestAdapter(bestRingtones, activity, fragment);
                viewHolderBestRingtones.bestRecyclerView.setAdapter(bestAdapter);
            } else if(dint == 1) {
                ViewHolderRingtones viewHolderRingtones = (ViewHolderRingtones)viewHolder;
                Ringtone ringtone = (Ringtone) ringtones.get(getRingtonePosition(position));
                // The colour is picked by list index and used for the button tint, the progress
                // tint and the backgroundcolor extra sent to the card.
                int rcolor = activity.ringtonesUtility.getColor(getRingtonePosition(position));
                viewHolderRingtones.playButton.setColorFilter(rcolor);
                viewHolderRingtones.progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
                viewHolderRingtones.progressBar.setIndeterminateTintList(ColorStateList.valueOf(rcolor));
                viewHolderRingtones.titleView.setText(ringtone.getTitle());
                viewHolderRingtones.authorView.setText(ringtone.getAuthor());
                // Recycled holders show the stop icon only on the row whose index matches
                // playingPosition; the progress bar is hidden whatever the state.
                if (mediaPlayer != null) {
                    if (playingPosition == getRingtonePosition(position)) {
                        viewHolderRingtones.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.player_rounded_stop));
                    } else {
                        viewHolderRingtones.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.player_rounded_ringtones));
                    }
                } else {
                    viewHolderRingtones.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.player_rounded_ringtones));
                }
                viewHolderRingtones.playButton.setVisibility(View.VISIBLE);
                viewHolderRingtones.progressBar.setVisibility(View.GONE);
                RingtonesListAdapter instance = this;
                viewHolderRingtones.playButton.setOnClickListener(view -> {
                    try {
                        // The click uses the position captured when this holder was bound, turned
                        // into a list index at click time.
                        instance.checkAudio(viewHolderRingtones, ringtone, getRingtonePosition(position));
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "RingtonesTab1Adapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                    }
                });
                viewHolderRingtones.smallLayout.setOnClickListener(view -> {
                    try {
                        // The card cache is updated with the current refresh value before the card
                        // opens, and the same refresh value goes into the extras.
                        RingtoneCardCache ringtoneCardCache = new RingtoneCardCache(activity, ringtone.getId(), activity.userSession);
                        ringtoneCardCache.updateCache(ringtone, fragment.ringtonesLoadState.getRefresh(), false);

                        Bundle data = activity.ringtonesUtility.getBundle(ringtone);
                        data.putLong("refresh", fragment.ringtonesLoadState.getRefresh());
                        data.putBoolean("scrollcomment", false);
                        data.putInt("backgroundcolor", rcolor);
                        activity.analyticsHelper.save(fragment.ringtonesRequest, data);
                        // The intent is stored on the activity and opened by handleOpenIntent,
                        // after the analytics helper has saved the request and the data.
                        activity.pendingIntent = new Intent(activity, RingtonesCard.class);
                        activity.pendingIntent.putExtras(data);
                        activity.handleOpenIntent();
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "RingtonesTab1Adapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                    }
                });
            } else if(dint == 2) {
                BannerViewHolder bannerViewHolder = (BannerViewHolder)viewHolder;
                bannerViewHolder.load();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab1Adapter", "onBindViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            if(viewType == 0) {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_best_top, parent, false);
                return new ViewHolderBestRingtones(view);
            } else if(viewType == 1) {
                View view = null;
                // Layout type 0 selects the one-column row layout; any other value selects
                // recycler_ringtones_two.
                if (activity.displaySettings.getLayoutType() == 0)
                    view = LayoutInflater.from(activity).inflate(R.layout.recycler_ringtones_one, parent, false);
                else
                    view = LayoutInflater.from(activity).inflate(R.layout.recycler_ringtones_two, parent, false);
                return new ViewHolderRingtones(view);
            } else if(viewType == 2) {
                View view = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, parent, false);
                return new BannerViewHolder(activity, view);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab1Adapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.lifecycleState);
        }
        // Null is returned for an unknown view type or when inflation throws.
        return null;
    }

}

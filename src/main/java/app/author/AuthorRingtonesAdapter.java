/*
 * Feeds a RecyclerView with an author's ringtones and inserts a banner ad row after every N
 * ringtones, where N comes from a resource integer. One shared MediaPlayer plays previews. The
 * fields player, playingImageView, playingProgressBar and playingPosition track the single row
 * currently playing or loading, and resetAudioLayout clears them. The host calls pause() and
 * destroy() to stop or free playback. Binding the last row after a full page asks the tab to load
 * more. Tapping a card caches the ringtone and opens its detail screen through the activity.
 */
package app.author;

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

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ads.BannerViewHolder;

import androidx.core.content.ContextCompat;

import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.ringtones.RingtonesCard;

import ringtones.Ringtone;
import ringtones.RingtoneCardCache;

import java.util.ArrayList;

public class AuthorRingtonesAdapter extends RecyclerView.Adapter {

    /**
     * Holds Ringtone objects only. Adapter positions include banner rows and must be mapped back
     * to indices into this list.
     */
    private final ArrayList items;
    private final AuthorActivity activity;
    private final AuthorRingtonesTab tab;
    /**
     * One player shared by all rows. It is reset on stop, rebuilt on each new play and released
     * only in destroy().
     */
    private MediaPlayer player;
    private ImageView playingImageView;
    private ProgressBar playingProgressBar;
    /**
     * An index into items, not an adapter position, or -1 when nothing is playing.
     * onBindViewHolder compares it against ringtonepos to draw the stop icon.
     */
    private int playingPosition;

    AuthorRingtonesAdapter(ArrayList i, AuthorActivity a, AuthorRingtonesTab t) {

        items = i;
        activity = a;
        tab = t;

        try {
            player = null;
            playingImageView = null;
            playingProgressBar = null;
            playingPosition = -1;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab3RingtonesAdapter", "AuthorContentsTab3RingtonesAdapter", e.getMessage(), 0, true, activity.activityState);
        }
    }

    public class RingtonesViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout cardLayout;
        private TextView titleText, authorText;
        private ImageView playButton;
        private ProgressBar progressBar;

        private RingtonesViewHolder(View v) {

            super(v);

            try {
                cardLayout = (ConstraintLayout) v.findViewById(R.id.rv_small);
                titleText = (TextView) v.findViewById(R.id.textviewtitle_ringtones);
                authorText = (TextView) v.findViewById(R.id.textviewauthor_ringtones);
                playButton = (ImageView) v.findViewById(R.id.imageviewbutton_ringtones);
                progressBar = (ProgressBar) v.findViewById(R.id.progressbar_ringtones);
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "AuthorContentsTab3RingtonesAdapter", "ViewHolderRingtones", e.getMessage(), 0, true, activity.activityState);
            }
        }
    }

    /**
     * Toggles playback. A tap on the row already playing only stops it. A tap on any other row
     * stops the current one first, which also resets its views, and then starts the new one. After
     * a completed track the player is non-null but playingPosition is -1, so the second branch
     * runs.
     */
    private void checkAudio(RingtonesViewHolder holder, Ringtone ringtone, int position) {
        try {
            if (player != null) {
                if (playingPosition == position) {
                    stopAudio(holder);
                } else {
                    stopAudio(holder);
                    playAudio(holder, ringtone, position);
                }
            } else {
                playAudio(holder, ringtone, position);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab3RingtonesAdapter", "check_audio", e.getMessage(), 0, true, activity.activityState);
        }
    }

    private void playAudio(RingtonesViewHolder holder, Ringtone ringtone, int position) {
        try {
            // The views are remembered before preparation so that a later stop can reset this row
            // even when called with another holder or with null.
            playingImageView = holder.playButton;
            playingProgressBar = holder.progressBar;

            holder.playButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            playingPosition = position;

            AuthorRingtonesAdapter adapter = this;
            // Any earlier player is released and replaced, so listeners from a previous track can
            // never fire for this one.
            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();
            player.setOnPreparedListener((MediaPlayer mp) -> {
                try {
                    // The listener checks the field rather than mp. If destroy() has already
                    // cleared it, the row is put back to its idle look instead of starting
                    // playback.
                    if (adapter.player != null) {
                        adapter.player.start();
                        holder.playButton.setImageDrawable(ContextCompat.getDrawable(adapter.activity, R.drawable.player_rounded_stop));
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        adapter.resetAudioLayout(holder);
                    }
                } catch (Exception e) {
                    adapter.resetAudioLayout(holder);
                    new ErrorLogger().logError(adapter.activity, "AuthorContentsTab3RingtonesAdapter", "onPrepared", e.getMessage(), 0, false, adapter.activity.activityState);
                }
            });

            player.setOnCompletionListener((MediaPlayer mp) -> {
                try {
                    if (adapter.player != null) {
                        // Reset returns the player to its idle state but keeps the object. The
                        // button goes back to the play icon and the tracking fields are cleared.
                        adapter.player.reset();
                    }
                    adapter.resetAudioLayout(holder);
                } catch (Exception e) {
                    adapter.resetAudioLayout(holder);
                    new ErrorLogger().logError(adapter.activity, "AuthorContentsTab3RingtonesAdapter", "onCompletion", e.getMessage(), 0, false, adapter.activity.activityState);
                }
            });

            player.setOnErrorListener((MediaPlayer mp, int what, int extra) -> {
                try {
                    if (adapter.player != null) {
                        adapter.player.reset();
                    }
                    adapter.resetAudioLayout(holder);
                } catch (Exception e) {
                    adapter.resetAudioLayout(holder);
                    new ErrorLogger().logError(adapter.activity, "AuthorContentsTab3RingtonesAdapter", "onError", e.getMessage(), 0, false, adapter.activity.activityState);
                }
                // Returning false makes MediaPlayer also invoke the completion listener, which
                // resets the layout a second time; both paths end in the same state.
                return false;
            });

            player.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            player.setDataSource(ringtone.getUrl());
            // Preparation runs off the UI thread while the URL buffers. The spinner shown above
            // stays until onPrepared, onError or a stop.
            player.prepareAsync();
        } catch (Exception e) {
            resetAudioLayout(holder);
            new ErrorLogger().logError(activity, "AuthorContentsTab3RingtonesAdapter", "play_audio", e.getMessage(), 2, true, activity.activityState);
        }
    }

    /**
     * Resets two possibly different rows: the holder passed in, which may be null from pause() or
     * destroy(), and the stored playing row. This covers switching from one row to another. All
     * tracking is cleared afterwards.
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

            if (playingImageView != null) {
                playingImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.player_rounded_ringtones));
                playingImageView.setVisibility(View.VISIBLE);
            }

            if (playingProgressBar != null) {
                playingProgressBar.setVisibility(View.GONE);
            }

            playingImageView = null;
            playingProgressBar = null;
            playingPosition = -1;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab3RingtonesAdapter", "reset_audiolayout", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Stops playback and frees the player's native resources. A later tap builds a new player
     * through playAudio.
     */
    public void destroy() {
        try {
            stopAudio(null);
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab3RingtonesAdapter", "destroy", e.getMessage(), 0, true, activity.activityState);
        }
    }

    /**
     * Stops and resets the views but keeps the player object.
     */
    public void pause() {
        try {
            stopAudio(null);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab3RingtonesAdapter", "pause", e.getMessage(), 0, true, activity.activityState);
        }
    }

    public void stopAudio(RingtonesViewHolder holder) {
        try {
            if (player != null) {
                player.reset();
            }
            resetAudioLayout(holder);
        } catch (Exception e) {
            resetAudioLayout(holder);
            new ErrorLogger().logError(activity, "AuthorContentsTab3RingtonesAdapter", "stop_audio", e.getMessage(), 0, true, activity.activityState);
        }
    }

    @Override
    public int getItemCount() {
        try {
            // One banner is added per full group of N ringtones, using integer division. With N =
            // 5 and 12 ringtones this gives 12 + 2 = 14 rows. A zero interval throws, is logged,
            // and the count falls to 0.
            return items.size() + (items.size() / activity.getResources().getInteger(R.integer.viewholderbanner_small_show));
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab3RingtonesAdapter", "getItemCount", e.getMessage(), 0, true, activity.activityState);
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // Every (N+1)th position is a banner. With N = 5, positions 5 and 11 are banners, and
            // the other 12 of 14 positions are ringtones.
            if ((position + 1) % (activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1) == 0) {
                return 1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab3RingtonesAdapter", "getItemCount", e.getMessage(), 0, true, activity.activityState);
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // Reaching the last row asks for another page only when the item count is an exact
            // multiple of the page size, such as 40 items with a page size of 20. A partial last
            // page means the list is complete. An empty list has no rows, so this never fires.
            if (position == getItemCount() - 1 && items.size() % activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0) {
                tab.loadMoreRingtones();
            }

            if (getItemViewType(position) == 1) {
                BannerViewHolder bannerHolder = (BannerViewHolder) holder;
                bannerHolder.load();
            } else {
                // index into items, skipping the banner rows before this position
                int ringtonepos = position - (position / (activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1));
                RingtonesViewHolder ringtonesHolder = (RingtonesViewHolder) holder;
                final Ringtone ringtone = (Ringtone) items.get(ringtonepos);
                final int color = tab.ringtoneParser.getColor(ringtonepos);

                ringtonesHolder.playButton.setColorFilter(color);
                ringtonesHolder.progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
                ringtonesHolder.progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));

                ringtonesHolder.titleText.setText(ringtone.getTitle());
                ringtonesHolder.authorText.setText(ringtone.getAuthor());

                // Recycled holders are fully redrawn. Only the row whose item index matches
                // playingPosition gets the stop icon, and every row starts with the button shown
                // and the spinner hidden.
                if (player != null) {
                    if (playingPosition == ringtonepos) {
                        ringtonesHolder.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.player_rounded_stop));
                    } else {
                        ringtonesHolder.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.player_rounded_ringtones));
                    }
                } else {
                    ringtonesHolder.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.player_rounded_ringtones));
                }

                ringtonesHolder.playButton.setVisibility(View.VISIBLE);
                ringtonesHolder.progressBar.setVisibility(View.GONE);

                AuthorRingtonesAdapter adapter = this;
                // Captures the item index, not the adapter position, so it matches the indices
                // that playingPosition stores.
                ringtonesHolder.playButton.setOnClickListener((View v) -> {
                    try {
                        adapter.checkAudio(ringtonesHolder, ringtone, ringtonepos);
                    } catch (Exception e) {
                        new ErrorLogger().logError(adapter.activity, "AuthorContentsTab3RingtonesAdapter", "onClick", e.getMessage(), 2, true, adapter.activity.activityState);
                    }
                });

                ringtonesHolder.cardLayout.setOnClickListener((View v) -> {
                    try {
                        // Refreshes the cached card for this ringtone before opening its detail
                        // screen.
                        RingtoneCardCache cache = new RingtoneCardCache(adapter.activity, ringtone.getId(), adapter.activity.accountManager);
                        cache.updateCache(ringtone, adapter.tab.cacheState.getRefreshTime(), false);

                        // The extras carry the ringtone fields plus the refresh time, a scroll
                        // flag and this row's tint, so the detail screen can use the same color.
                        Bundle b = adapter.tab.ringtoneParser.toBundle(ringtone);
                        b.putLong("refresh", adapter.tab.cacheState.getRefreshTime());
                        b.putBoolean("scrollcomment", false);
                        b.putInt("backgroundcolor", color);
                        adapter.activity.analyticsHelper.saveBundle(adapter.tab.ringtonesRequest, b);

                        // The intent is handed to the activity through its pending fields and
                        // launched by openIntent(), with no transition options.
                        adapter.activity.pendingIntent = new Intent(adapter.activity, RingtonesCard.class);
                        adapter.activity.pendingIntent.putExtras(b);
                        adapter.activity.pendingOptions = null;
                        adapter.activity.openIntent();
                    } catch (Exception e) {
                        new ErrorLogger().logError(adapter.activity, "AuthorContentsTab3RingtonesAdapter", "onClick", e.getMessage(), 2, true, adapter.activity.activityState);
                    }
                });
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab3RingtonesAdapter", "onBindViewHolder", e.getMessage(), 0, true, activity.activityState);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            View itemview;

            // View type 1 matches the banner positions from getItemViewType. Ringtone rows use one
            // of two layouts depending on the theme's layout mode.
            if (viewType == 1) {
                itemview = LayoutInflater.from(activity).inflate(R.layout.recycler_ads_banner, parent, false);
                return new BannerViewHolder(activity, itemview);
            } else {
                if (activity.themeManager.getLayoutMode() == 0) {
                    itemview = LayoutInflater.from(activity).inflate(R.layout.recycler_ringtones_one, parent, false);
                } else {
                    itemview = LayoutInflater.from(activity).inflate(R.layout.recycler_ringtones_two, parent, false);
                }
                return new RingtonesViewHolder(itemview);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab3RingtonesAdapter", "onCreateViewHolder", e.getMessage(), 0, true, activity.activityState);
        }
        // Reached only after an inflation failure has been logged.
        return null;
    }
}

/*
 * Shows ringtone search results with a banner ad row after every viewholderbanner_small_show items
 * and lets one ringtone at a time be previewed in the list. The adapter owns a single MediaPlayer
 * plus the play button, spinner and item index of the current preview. checkAudio decides whether
 * a tap stops, switches or starts playback. playAudio shows a spinner, prepares the URL
 * asynchronously and swaps in a stop icon once playback starts. Completion, errors, stopAudio,
 * pause and destroy all reset the player and then call resetAudioLayout, which restores the icons
 * and clears the shared state. Binding uses the same row-to-index mapping and load-more rule as
 * the user list, and a row tap opens the ringtone card.
 */
package app.search;

import app.core.ErrorLogger;

import ads.BannerViewHolder;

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
import android.content.Intent;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.ringtones.RingtonesCard;
import com.garmera.creative.search.SearchActivity;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import ringtones.Ringtone;
import ringtones.RingtoneCardCache;

/* Lists ringtone search results with an inline preview player and banner rows between the items */

public class SearchTab4Adapter extends RecyclerView.Adapter {

    /**
     * The caller's list of Ringtone entries, indexed through the banner-adjusted position.
     */
    private final ArrayList items;
    private final SearchActivity activity;
    private final SearchRingtonesFragment callback;
    /**
     * Null until the first preview. After that it is reset and reused, and it is released only
     * when playAudio replaces it or destroy runs.
     */
    private MediaPlayer player;
    /**
     * Play button of the holder that started the current preview, remembered so resetAudioLayout
     * can restore it even after that holder has been rebound.
     */
    private ImageView activeImage;
    private ProgressBar activeProgress;
    /**
     * Index into items, not the row position, of the ringtone being prepared or played; -1 means
     * none.
     */
    private int playingPosition;

    SearchTab4Adapter(ArrayList items, SearchActivity activity, SearchRingtonesFragment callback){

        this.items = items;
        this.activity = activity;
        this.callback = callback;
        try {
            this.player = null;
            this.activeImage = null;
            this.activeProgress = null;
            this.playingPosition = -1;
        } catch (Exception e){
            new ErrorLogger().logError(activity,"SearchTab4Adapter", "SearchTab4Adapter", e.getMessage(), 0, true, this.activity.lifecycleState);
        }

    }

    /**
     * Tapping the item that is already active only stops it. Tapping another item stops the
     * current preview and then starts the new one. After a stop the player still exists but
     * playingPosition is -1, so the next tap always takes the stop-then-play path.
     */
    private void checkAudio(ViewHolderRingtones vh, Ringtone ringtone, int position){

        try {
            if (this.player != null) {
                if (playingPosition == position){
                    stopAudio(vh);
                } else {
                    stopAudio(vh);
                    playAudio(vh, ringtone, position);
                }
            } else {
                playAudio(vh, ringtone, position);
            }
        } catch (Exception e){
            new ErrorLogger().logError(this.activity,"SearchTab4Adapter", "check_audio", e.getMessage(), 0, true, this.activity.lifecycleState);
        }

    }

    /**
     * Starts a new preview. The holder's views become the active ones and show a spinner before
     * the data source is set, and prepareAsync runs last after all listeners and attributes are in
     * place.
     */
    private void playAudio(ViewHolderRingtones vh, Ringtone ringtone, int position){

        try {
            this.activeImage = vh.playButton;
            this.activeProgress = vh.progressBar;
            vh.playButton.setVisibility(View.GONE);
            vh.progressBar.setVisibility(View.VISIBLE);
            this.playingPosition = position;
            SearchTab4Adapter sta4a = this;
            // Any previous player is released before a new one is created, so only one MediaPlayer
            // is held at a time.
            if (this.player != null){ this.player.release(); }
            this.player = new MediaPlayer();
            // Runs when asynchronous preparation finishes. If destroy has already nulled the
            // player, the row is reset instead of started.
            this.player.setOnPreparedListener((mediaPlayer) -> {
                try {
                    if (sta4a.player != null){
                        sta4a.player.start();
                        // The holder may have been recycled for another row while preparing; only
                        // a holder still showing the playing item (bind's index mapping) gets the
                        // stop icon.
                        int row = vh.getAdapterPosition();
                        // With an interval of 5, a holder now at row 7 maps to item 7 - 7/6 = 6
                        // and gets the stop icon only if item 6 is still the one playing.
                        if (row - row / (sta4a.activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1) == sta4a.playingPosition) {
                            vh.playButton.setImageDrawable(ContextCompat.getDrawable(sta4a.activity, R.drawable.player_rounded_stop));
                            vh.playButton.setVisibility(View.VISIBLE);
                            vh.progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        resetAudioLayout(vh);
                    }
                } catch (Exception e){
                    resetAudioLayout(vh);
                    new ErrorLogger().logError(sta4a.activity,"SearchTab4Adapter", "onPrepared", e.getMessage(), 0, false, this.activity.lifecycleState);
                }
            });
            // At the end of a preview the player is reset for reuse rather than released, and the
            // row goes back to its play icon.
            this.player.setOnCompletionListener((mediaPlayer) -> {
                try {
                    if (sta4a.player != null){ sta4a.player.reset(); }
                    resetAudioLayout(vh);
                } catch (Exception e){
                    resetAudioLayout(vh);
                    new ErrorLogger().logError(sta4a.activity,"SearchTab4Adapter", "onCompletion", e.getMessage(), 0, false, this.activity.lifecycleState);
                }
            });
            this.player.setOnErrorListener((mediaPlayer, i0, i1) -> {
                try {
                    if (sta4a.player != null){ sta4a.player.reset(); }
                    resetAudioLayout(vh);
                } catch (Exception e){
                    resetAudioLayout(vh);
                    new ErrorLogger().logError(sta4a.activity,"SearchTab4Adapter", "onError", e.getMessage(), 0, false, this.activity.lifecycleState);
                }
                // Returning false makes MediaPlayer also call the completion listener, which runs
                // the same reset again.
                return false;
            });
            // Marks the stream as music content before the URL is set.
            AudioAttributes.Builder builder = new AudioAttributes.Builder();
            builder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
            this.player.setAudioAttributes(builder.build());
            this.player.setDataSource(ringtone.getUrl());
            this.player.prepareAsync();
        } catch (Exception e){
            new ErrorLogger().logError(this.activity,"SearchTab4Adapter", "play_audio", e.getMessage(), 2, true, this.activity.lifecycleState);
        }

    }

    /**
     * Restores the play icon on both the given holder and the remembered active views, because
     * they can be different views after recycling. vh may be null, as pause and destroy pass.
     * Clearing playingPosition here is what makes onBindViewHolder stop showing the stop icon.
     */
    private void resetAudioLayout(ViewHolderRingtones vh){

        try {
            if (vh != null){
                if (vh.playButton != null){
                    vh.playButton.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.player_rounded_ringtones));
                    vh.playButton.setVisibility(View.VISIBLE);
                }
                if (vh.progressBar != null){ vh.progressBar.setVisibility(View.GONE); }
            }
            if (this.activeImage != null){
                this.activeImage.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.player_rounded_ringtones));
                this.activeImage.setVisibility(View.VISIBLE);
            }
            if (this.activeProgress != null){ this.activeProgress.setVisibility(View.GONE); }
            this.activeImage = null;
            this.activeProgress = null;
            this.playingPosition = -1;
        } catch (Exception e){
            new ErrorLogger().logError(this.activity,"SearchTab4Adapter", "reset_audiolayout", e.getMessage(), 0, true, this.activity.lifecycleState);
        }

    }

    /**
     * Stops and restores the UI first, then releases and nulls the player so a late onPrepared
     * sees null and does not start.
     */
    public void destroy() {

        try {
            stopAudio(null);
            if (this.player != null){ this.player.release(); this.player = null; }
        } catch (Exception e){
            new ErrorLogger().logError(this.activity,"SearchTab4Adapter", "destroy", e.getMessage(), 0, true, this.activity.lifecycleState);
        }

    }

    /**
     * Stops the current preview but keeps the player object for later previews.
     */
    public void pause(){

        try {
            stopAudio(null);
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity,"SearchTab4Adapter", "pause", e.getMessage(), 0, true, this.activity.lifecycleState);
        }

    }

    /**
     * Resets the player whether or not it is playing. The layout is restored even when reset
     * throws, so the UI never stays stuck on a spinner.
     */
    public void stopAudio(ViewHolderRingtones vh){

        try {
            if (this.player != null){ this.player.reset(); }
            resetAudioLayout(vh);
        } catch (Exception e){
            resetAudioLayout(vh);
            new ErrorLogger().logError(this.activity,"SearchTab4Adapter", "stop_audio", e.getMessage(), 0, true, this.activity.lifecycleState);
        }

    }

    /**
     * Holds the views of one ringtone row. If a lookup or cast fails, the error is logged and the
     * fields stay null, so the next bind fails inside its own try block.
     */
    public class ViewHolderRingtones extends RecyclerView.ViewHolder {

        private ConstraintLayout layout;
        private TextView titleView;
        private TextView authorView;
        private ImageView playButton;
        private ProgressBar progressBar;

        private ViewHolderRingtones(View view) {
            super(view);

            try {
                this.layout = (ConstraintLayout) view.findViewById(R.id.rv_small);
                this.titleView = (TextView) view.findViewById(R.id.textviewtitle_ringtones);
                this.authorView = (TextView) view.findViewById(R.id.textviewauthor_ringtones);
                this.playButton = (ImageView) view.findViewById(R.id.imageviewbutton_ringtones);
                this.progressBar = (ProgressBar) view.findViewById(R.id.progressbar_ringtones);
            } catch (Exception e) {
                new ErrorLogger().logError(activity,"SearchTab4Adapter", "ViewHolderRingtones", e.getMessage(), 0, true, activity.lifecycleState);
            }

        }

    }

    // one banner row is added after every viewholderbanner_small_show items
    @Override
    public int getItemCount(){

        try {
            // With an interval of 4 and 10 ringtones, this gives 10 + 10/4 = 12 rows. A zero
            // interval throws ArithmeticException, which is logged, and the list then shows no
            // rows.
            return this.items.size() + (this.items.size() / this.activity.getResources().getInteger(R.integer.viewholderbanner_small_show));
        } catch (Exception e){
            new ErrorLogger().logError(this.activity,"SearchTab4Adapter", "getItemCount", e.getMessage(), 0, true, this.activity.lifecycleState);
            return 0;
        }

    }

    @Override
    public int getItemViewType(int position){

        try {
            // With an interval of 4, rows 4, 9, 14 are banners, because position + 1 is then a
            // multiple of 5.
            return (position + 1) % (this.activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1) == 0 ? 1 : 0;
        } catch (Exception e){
            new ErrorLogger().logError(this.activity,"SearchTab4Adapter", "getItemCount", e.getMessage(), 0, true, this.activity.lifecycleState);
            return 0;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){

        try {
            // last row of a full page: ask for the next page
            if ((position == this.getItemCount() -1) && (this.items.size() % this.activity.getResources().getInteger(R.integer.serverurl_scrolllimit) == 0)){
                // Fires only when the last row is bound and the item count is a whole multiple of
                // the page size; a short final page stops further requests.
                this.callback.loadMoreRingtones();
            }
            if (this.getItemViewType(position) == 1){

                BannerViewHolder vh = (BannerViewHolder) holder;
                vh.load();

            } else {

                // Subtracts the banners above this row. With an interval of 4, row 11 gives 11 -
                // 11/5 = 9, the last of 10 ringtones.
                int ringtonePosition = position - (position / (this.activity.getResources().getInteger(R.integer.viewholderbanner_small_show) + 1));
                ViewHolderRingtones vh = (ViewHolderRingtones) holder;
                Ringtone ringtone = (Ringtone) this.items.get(ringtonePosition);
                // The colour is picked from the row position, banners included, not from the item
                // index. The same value tints the button and spinner and is passed to the card.
                int backgroundColor = this.callback.ringtoneHelper.getColor(position);
                vh.playButton.setColorFilter(backgroundColor);
                vh.progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
                vh.progressBar.setIndeterminateTintList(ColorStateList.valueOf(backgroundColor));
                vh.titleView.setText(ringtone.getTitle());
                vh.authorView.setText(ringtone.getAuthor());
                // A rebound row shows the stop icon only while a player exists and its item is the
                // active one.
                if (this.player != null){
                    if (this.playingPosition == ringtonePosition) {
                        vh.playButton.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.player_rounded_stop));
                    } else {
                        vh.playButton.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.player_rounded_ringtones));
                    }
                } else {
                    vh.playButton.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.player_rounded_ringtones));
                }
                // Binding always shows the button and hides the spinner, so a row rebound during
                // preparation shows an icon and no spinner.
                vh.playButton.setVisibility(View.VISIBLE);
                vh.progressBar.setVisibility(View.GONE);

                // The listener captures this bind's holder and item index, which checkAudio
                // compares with playingPosition.
                vh.playButton.setOnClickListener(v -> {

                    try {
                        checkAudio(vh, ringtone, ringtonePosition);
                    } catch (Exception e){
                        new ErrorLogger().logError(activity,"SearchTab4Adapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                    }

                });

                vh.layout.setOnClickListener(v -> {

                    try {
                        // The tapped ringtone is cached first, using the same refresh value that
                        // the bundle carries.
                        RingtoneCardCache ringtoneCache = new RingtoneCardCache(activity, ringtone.getId(), activity.userSession);
                        ringtoneCache.updateCache(ringtone, this.callback.cacheInfo.getRefresh(),false);
                        Bundle bundle = this.callback.ringtoneHelper.getBundle(ringtone);
                        bundle.putLong("refresh", this.callback.cacheInfo.getRefresh());
                        bundle.putBoolean("scrollcomment", false);
                        bundle.putInt("backgroundcolor", backgroundColor);
                        // The finished bundle, together with the fragment's requestBuilder, is
                        // passed to the activity's analyticsHelper before the card is opened.
                        this.activity.analyticsHelper.track(this.callback.requestBuilder, bundle);
                        this.activity.pendingIntent = new Intent(activity, RingtonesCard.class);
                        this.activity.pendingIntent.putExtras(bundle);
                        // Transition options are cleared so that no transition set by an earlier
                        // tap carries over to this launch.
                        this.activity.transitionOptions = null;
                        this.activity.openIntentWithAds();
                    } catch (Exception e){
                        new ErrorLogger().logError(activity,"SearchTab4Adapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                    }

                });

            }
        } catch (Exception e){
            new ErrorLogger().logError(this.activity,"SearchTab4Adapter", "onBindViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        try {
            if (viewType == 1) {

                View view = LayoutInflater.from(this.activity).inflate(R.layout.recycler_ads_banner, parent, false);
                return new BannerViewHolder(this.activity, view);

            } else {

                // Layout mode 0 uses the one-column row layout; any other value uses the second
                // layout. Both must contain the view ids that ViewHolderRingtones looks up.
                View view = this.activity.settingsPreferences.getLayoutMode() == 0 ? LayoutInflater.from(this.activity).inflate(R.layout.recycler_ringtones_one, parent, false) : LayoutInflater.from(this.activity).inflate(R.layout.recycler_ringtones_two, parent, false);
                return new ViewHolderRingtones(view);

            }
        } catch (Exception e){
            new ErrorLogger().logError(this.activity,"SearchTab4Adapter", "onCreateViewHolder", e.getMessage(), 0, true, this.activity.lifecycleState);
            // A null holder is returned after the error is logged.
            return null;
        }

    }

}

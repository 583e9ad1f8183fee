/*
 * Stand-in for androidx.media3 (Media3 ExoPlayer), which the registry does not serve: the
 * members the ringtone editor calls, played through android.media.MediaPlayer.
 */
package androidx.media3.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import java.util.ArrayList;
import java.util.List;

public interface ExoPlayer extends Player {

    final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ExoPlayer build() {
            return new MediaPlayerExoPlayer(context);
        }
    }

    /** The stand-in player: one MediaPlayer, states reported to the listeners as Media3 does. */
    final class MediaPlayerExoPlayer implements ExoPlayer {
        private final Context context;
        private final List<Listener> listeners = new ArrayList<>();
        private MediaPlayer mediaPlayer;
        private MediaItem mediaItem;
        private boolean playWhenReady;
        private boolean prepared;
        private int state = STATE_IDLE;

        MediaPlayerExoPlayer(Context context) {
            this.context = context;
        }

        @Override
        public void setMediaItem(MediaItem mediaItem) {
            this.mediaItem = mediaItem;
        }

        @Override
        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        private void setState(int newState) {
            if (state != newState) {
                state = newState;
                for (Listener l : new ArrayList<>(listeners)) {
                    l.onPlaybackStateChanged(newState);
                }
            }
        }

        @Override
        public void prepare() {
            if (mediaItem == null) {
                return;
            }
            try {
                release();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(context, mediaItem.uri);
                mediaPlayer.setOnPreparedListener(mp -> {
                    prepared = true;
                    setState(STATE_READY);
                    if (playWhenReady) {
                        mp.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(mp -> setState(STATE_ENDED));
                mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                    PlaybackException error = new PlaybackException("MediaPlayer error " + what, null);
                    for (Listener l : new ArrayList<>(listeners)) {
                        l.onPlayerError(error);
                    }
                    setState(STATE_IDLE);
                    return true;
                });
                setState(STATE_BUFFERING);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                PlaybackException error = new PlaybackException(e.getMessage(), e);
                for (Listener l : new ArrayList<>(listeners)) {
                    l.onPlayerError(error);
                }
            }
        }

        @Override
        public void setPlayWhenReady(boolean playWhenReady) {
            this.playWhenReady = playWhenReady;
            if (mediaPlayer != null && prepared) {
                if (playWhenReady) {
                    if (state == STATE_ENDED) {
                        setState(STATE_READY);
                    }
                    mediaPlayer.start();
                } else if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        }

        @Override
        public void seekTo(long positionMs) {
            if (mediaPlayer != null && prepared) {
                mediaPlayer.seekTo((int) positionMs);
            }
        }

        @Override
        public long getCurrentPosition() {
            return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
        }

        @Override
        public long getDuration() {
            return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : -1;
        }

        @Override
        public void release() {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            prepared = false;
        }
    }
}

/*
 * Stand-in for androidx.media3 (Media3 ExoPlayer), which the registry does not serve: the
 * members the ringtone editor calls, played through android.media.MediaPlayer.
 */
package androidx.media3.common;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface Listener {
        default void onPlaybackStateChanged(int playbackState) {
        }

        default void onPlayerError(PlaybackException error) {
        }
    }

    void setMediaItem(MediaItem mediaItem);

    void addListener(Listener listener);

    void setPlayWhenReady(boolean playWhenReady);

    void prepare();

    void seekTo(long positionMs);

    long getCurrentPosition();

    long getDuration();

    void release();
}

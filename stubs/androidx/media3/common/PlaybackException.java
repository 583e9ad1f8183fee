/*
 * Stand-in for androidx.media3 (Media3 ExoPlayer), which the registry does not serve: the
 * members the ringtone editor calls, played through android.media.MediaPlayer.
 */
package androidx.media3.common;

public class PlaybackException extends Exception {

    public PlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}

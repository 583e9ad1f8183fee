/*
 * Stand-in for androidx.media3 (Media3 ExoPlayer), which the registry does not serve: the
 * members the ringtone editor calls, played through android.media.MediaPlayer.
 */
package androidx.media3.common;

import android.net.Uri;

public final class MediaItem {

    public final Uri uri;

    private MediaItem(Uri uri) {
        this.uri = uri;
    }

    public static MediaItem fromUri(Uri uri) {
        return new MediaItem(uri);
    }
}

package com.garmera.creative.editor_ringtones_utility;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Where the readers write a cut: the content Uri the editor created for it when there is one, else
 * the file path.
 */
final class SoundFileOutput {

    private SoundFileOutput() {
    }

    static OutputStream open(Context context, Uri uri, String path) throws IOException {
        OutputStream out;
        if (uri != null && context != null) {
            out = context.getContentResolver().openOutputStream(uri);
            if (out == null) {
                throw new IOException("No output stream for " + uri);
            }
        } else {
            out = new FileOutputStream(path);
        }
        return new BufferedOutputStream(out);
    }

    /** Clamps a frame range [start, start + count) to the frames there are. */
    static int[] clampRange(int start, int count, int numFrames) {
        int first = Math.max(0, Math.min(start, numFrames));
        int last = Math.max(first, Math.min(numFrames, first + Math.max(0, count)));
        return new int[]{first, last};
    }
}

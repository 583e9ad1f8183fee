package com.garmera.creative.editor_ringtones_utility;

/**
 * One point of the waveform that CheapSoundFile.FilterData keeps: its pixel offset, its drawn
 * height, its time in milliseconds and a score.
 */
public class SelectionPoint {

    public final int offset;
    public final int height;
    public final int millisecs;
    public final double score;

    public SelectionPoint(int offset, int height, int millisecs, double score) {
        this.offset = offset;
        this.height = height;
        this.millisecs = millisecs;
        this.score = score;
    }
}

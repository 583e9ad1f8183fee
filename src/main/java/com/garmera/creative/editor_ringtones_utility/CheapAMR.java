package com.garmera.creative.editor_ringtones_utility;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reader of AMR speech (narrow band and wide band), either as an AMR file ("#!AMR") or in a 3GP
 * file. A frame is one 20 ms speech frame; its gain comes from the frame type the encoder chose:
 * speech frames are loud, comfort-noise (SID) frames quiet and empty frames silent, so the
 * waveform shows where the encoder's voice activity detection heard sound. A cut is written as an
 * AMR file of the kept frames.
 */
public class CheapAMR extends CheapSoundFile {

    /** Speech bytes after the frame's table-of-contents byte, by frame type. */
    private static final int[] NB_SIZES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0};
    private static final int[] WB_SIZES = {17, 23, 32, 36, 40, 46, 50, 58, 60, 5, 0, 0, 0, 0, 0, 0};
    static final int GAIN_SPEECH = 200;
    static final int GAIN_COMFORT_NOISE = 20;

    private boolean wideBand;
    private int numFrames;
    private int[] frameGains;
    private long[] frameOffsets;
    private int[] frameLens;
    private int fileSize;

    public static Factory getFactory() {
        return new Factory() {
            public CheapSoundFile create() {
                return new CheapAMR();
            }

            public String[] getSupportedExtensions() {
                return new String[]{"3gpp", "3gp", "amr"};
            }
        };
    }

    public CheapAMR() {
    }

    @Override
    public int getNumFrames() {
        return numFrames;
    }

    @Override
    public int[] getFrameGains() {
        return frameGains;
    }

    @Override
    public int getSamplesPerFrame() {
        return wideBand ? 320 : 160;
    }

    @Override
    public int getFileSizeBytes() {
        return fileSize;
    }

    @Override
    public int getAvgBitrateKbps() {
        if (numFrames == 0) {
            return 0;
        }
        long bytes = 0;
        for (int i = 0; i < numFrames; i++) {
            bytes += frameLens[i];
        }
        // 50 frames a second.
        return (int) (bytes * 8 * 50 / numFrames / 1000);
    }

    @Override
    public int getSampleRate() {
        return wideBand ? 16000 : 8000;
    }

    @Override
    public int getChannels() {
        return 1;
    }

    @Override
    public String getFiletype() {
        return wideBand ? "AMR-WB" : "AMR";
    }

    @Override
    public int getSeekableFrameOffset(int frame) {
        if (numFrames == 0) {
            return -1;
        }
        return (int) frameOffsets[Math.max(0, Math.min(frame, numFrames - 1))];
    }

    @Override
    void ReadFile(File inputFile) throws IOException {
        super.ReadFile(inputFile);
        fileSize = (int) inputFile.length();
        numFrames = 0;
        frameOffsets = new long[64];
        frameLens = new int[64];
        frameGains = new int[64];
        try (RandomAccessFile in = new RandomAccessFile(inputFile, "r")) {
            byte[] head = new byte[(int) Math.min(9, in.length())];
            in.readFully(head);
            String magic = new String(head, StandardCharsets.ISO_8859_1);
            if (magic.startsWith("#!AMR-WB\n")) {
                wideBand = true;
                readFrames(in, 9, in.length(), true);
            } else if (magic.startsWith("#!AMR\n")) {
                wideBand = false;
                readFrames(in, 6, in.length(), true);
            } else if (Mp4Boxes.looksLikeMp4(head)) {
                Mp4Boxes.Track track = Mp4Boxes.readAudioTrack(in);
                if (!track.format.equals("samr") && !track.format.equals("sawb")) {
                    throw new IOException("Not an AMR track: " + track.format);
                }
                wideBand = track.format.equals("sawb");
                for (int i = 0; i < track.sampleSizes.length; i++) {
                    readFrames(in, track.sampleOffsets[i], track.sampleOffsets[i] + track.sampleSizes[i], false);
                    if (mProgressListener != null && !mProgressListener.reportProgress((i + 1) * 1.0 / track.sampleSizes.length)) {
                        break;
                    }
                }
            } else {
                throw new IOException("Not an AMR file");
            }
        }
        if (numFrames == 0) {
            throw new IOException("No AMR frames");
        }
    }

    /** Reads the frames stored one after another in [start, end) of the file. */
    private void readFrames(RandomAccessFile in, long start, long end, boolean report) throws IOException {
        long pos = start;
        while (pos < end) {
            in.seek(pos);
            int toc = in.readUnsignedByte();
            int type = (toc >> 3) & 15;
            int length = 1 + (wideBand ? WB_SIZES : NB_SIZES)[type];
            if (pos + length > end) {
                break;
            }
            if (numFrames == frameOffsets.length) {
                int capacity = numFrames * 2;
                frameOffsets = Arrays.copyOf(frameOffsets, capacity);
                frameLens = Arrays.copyOf(frameLens, capacity);
                frameGains = Arrays.copyOf(frameGains, capacity);
            }
            frameOffsets[numFrames] = pos;
            frameLens[numFrames] = length;
            frameGains[numFrames] = gain(type);
            numFrames++;
            pos += length;
            if (report && mProgressListener != null && !mProgressListener.reportProgress((pos - start) * 1.0 / (end - start))) {
                break;
            }
        }
    }

    /** Speech modes (0..7 narrow band, 0..8 wide band) are speech; the SID type is comfort noise. */
    private int gain(int type) {
        int speechModes = wideBand ? 9 : 8;
        if (type < speechModes) {
            return GAIN_SPEECH;
        }
        if (type == speechModes) {
            return GAIN_COMFORT_NOISE;
        }
        return 0;
    }

    /**
     * Writes the frames [startFrame, startFrame + numFrames) as an AMR file. The fade arguments do
     * not apply to frames copied without decoding.
     */
    @Override
    public void WriteFile(Context context, Uri inputUri, String outputFile, int startFrame, int numFrames,
                          boolean mSeekTimeLength, boolean mEndTimeLength, int wavbitrate) throws IOException {
        int[] range = SoundFileOutput.clampRange(startFrame, numFrames, this.numFrames);
        try (RandomAccessFile in = new RandomAccessFile(mInputFile, "r");
             OutputStream out = SoundFileOutput.open(context, inputUri, outputFile)) {
            out.write((wideBand ? "#!AMR-WB\n" : "#!AMR\n").getBytes(StandardCharsets.ISO_8859_1));
            byte[] buffer = new byte[64];
            for (int i = range[0]; i < range[1]; i++) {
                in.seek(frameOffsets[i]);
                in.readFully(buffer, 0, frameLens[i]);
                out.write(buffer, 0, frameLens[i]);
            }
        }
    }
}

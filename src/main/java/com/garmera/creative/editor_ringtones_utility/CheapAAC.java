/*
 * Reads AAC audio and cuts it without decoding. ReadFile checks the first bytes and fills the
 * parallel per-frame arrays either from the MP4 sample table that Mp4Boxes returns or by scanning
 * the bytes for ADTS headers. globalGain then reads each frame's level from its first 64 bytes
 * through BitReader. WriteFile needs a completed ReadFile: it uses the same offsets and lengths,
 * and a non-null track to choose MP4 output over raw ADTS frames.
 */
package com.garmera.creative.editor_ringtones_utility;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Reader of AAC audio, either in an MP4 (m4a) file or as an ADTS stream (aac). A frame is one AAC
 * access unit; its gain is the global_gain of the frame's first channel stream. A cut is written
 * in the input's form: an MP4 with the kept samples, or the kept ADTS frames.
 */
public class CheapAAC extends CheapSoundFile {

    /**
     * Indexed by the 4-bit sampling frequency index of an ADTS header, so index 4 gives 44100. The
     * reserved indices 13 to 15 give 0, which readAdts rejects as a false sync.
     */
    private static final int[] ADTS_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350, 0, 0, 0};

    /**
     * Count of valid entries in the parallel arrays below. In ADTS mode the arrays grow by
     * doubling, so they can be longer than this.
     */
    private int numFrames;
    private int[] frameGains;
    private long[] frameOffsets;
    private int[] frameLens;
    private int fileSize;
    private int sampleRate;
    private int channels;
    /**
     * Stays 1024 for ADTS input. An MP4 input replaces it with the first sample delta.
     */
    private int samplesPerFrame = 1024;
    /**
     * Set only by an MP4 read and null after an ADTS read. WriteFile uses it to choose the output
     * form.
     */
    private Mp4Boxes.Track track;

    public static Factory getFactory() {
        return new Factory() {
            public CheapSoundFile create() {
                return new CheapAAC();
            }

            public String[] getSupportedExtensions() {
                return new String[]{"aac", "m4a"};
            }
        };
    }

    public CheapAAC() {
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
        return samplesPerFrame;
    }

    @Override
    public int getFileSizeBytes() {
        return fileSize;
    }

    @Override
    public int getAvgBitrateKbps() {
        // Guards the division below when nothing was read or no rate is known.
        if (numFrames == 0 || sampleRate == 0) {
            return 0;
        }
        long bytes = 0;
        for (int i = 0; i < numFrames; i++) {
            bytes += frameLens[i];
        }
        // With 430 frames of 1024 samples at 44100 Hz this gives about 9.985 s. 124800 bytes then
        // give 998400 bits, about 99.99 kbit/s, which the cast truncates to 99.
        double seconds = numFrames * (double) samplesPerFrame / sampleRate;
        return (int) (bytes * 8 / seconds / 1000);
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int getChannels() {
        return channels;
    }

    @Override
    public String getFiletype() {
        return "AAC";
    }

    @Override
    public int getSeekableFrameOffset(int frame) {
        if (numFrames == 0) {
            return -1;
        }
        // Clamps the frame into the valid range, so -5 gives the first frame's offset and any
        // frame past the end gives the last.
        return (int) frameOffsets[Math.max(0, Math.min(frame, numFrames - 1))];
    }

    @Override
    void ReadFile(File inputFile) throws IOException {
        super.ReadFile(inputFile);
        fileSize = (int) inputFile.length();
        try (RandomAccessFile in = new RandomAccessFile(inputFile, "r")) {
            // Reads at most 8 bytes, so a shorter file is still sniffed without readFully failing.
            byte[] head = new byte[(int) Math.min(8, in.length())];
            in.readFully(head);
            if (Mp4Boxes.looksLikeMp4(head)) {
                readMp4(in);
            } else {
                readAdts(in);
            }
        }
    }

    private void readMp4(RandomAccessFile in) throws IOException {
        track = Mp4Boxes.readAudioTrack(in);
        if (!track.format.equals("mp4a")) {
            throw new IOException("Not an AAC track: " + track.format);
        }
        numFrames = track.sampleSizes.length;
        frameOffsets = track.sampleOffsets;
        frameLens = track.sampleSizes;
        frameGains = new int[numFrames];
        // Uses the track timescale, the unit of the sample deltas, when it is positive, so
        // sampleRate and samplesPerFrame share one unit.
        sampleRate = track.timescale > 0 ? track.timescale : track.sampleRate;
        channels = track.channels;
        if (track.sampleDeltas.length > 0) {
            samplesPerFrame = track.sampleDeltas[0];
        }
        // The gain lies in the first few bits of a frame, so 64 bytes are enough. Bits past n*8
        // read as 0.
        byte[] buffer = new byte[64];
        for (int i = 0; i < numFrames; i++) {
            int n = Math.min(buffer.length, frameLens[i]);
            in.seek(frameOffsets[i]);
            in.readFully(buffer, 0, n);
            frameGains[i] = globalGain(buffer, n * 8);
            // A listener returning false stops the loop, and the gains not yet read stay 0.
            if (mProgressListener != null && !mProgressListener.reportProgress((i + 1) * 1.0 / numFrames)) {
                break;
            }
        }
    }

    private void readAdts(RandomAccessFile in) throws IOException {
        track = null;
        int capacity = 64;
        frameOffsets = new long[capacity];
        frameLens = new int[capacity];
        frameGains = new int[capacity];
        numFrames = 0;
        long pos = 0;
        long length = in.length();
        byte[] header = new byte[9];
        byte[] payload = new byte[64];
        while (pos + 7 <= length) {
            in.seek(pos);
            in.readFully(header, 0, 7);
            // Mask 0xF6 checks the rest of the 12-bit sync word and the two layer bits, and
            // ignores the version and protection bits. On a mismatch the scan moves on by one byte
            // to resync.
            if ((header[0] & 0xFF) != 0xFF || (header[1] & 0xF6) != 0xF0) {
                pos++;
                continue;
            }
            // protection_absent 0 means a 2-byte CRC follows, making the header 9 bytes.
            boolean crc = (header[1] & 1) == 0;
            int rate = ADTS_RATES[(header[2] >> 2) & 15];
            // The 13-bit length, header included, is built from the low 2 bits of byte 3, all of
            // byte 4 and the top 3 bits of byte 5. The bytes 0x01, 0x20, 0x1F give 2048 + 256 + 0
            // = 2304.
            int frameLength = ((header[3] & 3) << 11) | ((header[4] & 0xFF) << 3) | ((header[5] & 0xFF) >> 5);
            int headerLength = crc ? 9 : 7;
            // A bad rate, a length shorter than its header or a frame running past the end is
            // taken as a false sync.
            if (rate == 0 || frameLength < headerLength || pos + frameLength > length) {
                pos++;
                continue;
            }
            if (numFrames == capacity) {
                capacity *= 2;
                frameOffsets = Arrays.copyOf(frameOffsets, capacity);
                frameLens = Arrays.copyOf(frameLens, capacity);
                frameGains = Arrays.copyOf(frameGains, capacity);
            }
            sampleRate = rate;
            // The 3-bit channel configuration is the low bit of byte 2 and the top two bits of
            // byte 3. The last valid frame's rate and channels are the ones kept.
            channels = ((header[2] & 1) << 2) | ((header[3] & 0xFF) >> 6);
            int n = Math.min(payload.length, frameLength - headerLength);
            in.seek(pos + headerLength);
            in.readFully(payload, 0, n);
            frameOffsets[numFrames] = pos;
            frameLens[numFrames] = frameLength;
            frameGains[numFrames] = globalGain(payload, n * 8);
            numFrames++;
            pos += frameLength;
            if (mProgressListener != null && length > 0 && !mProgressListener.reportProgress(pos * 1.0 / length)) {
                break;
            }
        }
        if (numFrames == 0) {
            throw new IOException("No AAC frames");
        }
    }

    /**
     * The global_gain (0..255) of the first channel stream of an AAC raw data block: after the
     * element id and tag of a single channel (or LFE) element, or after the common window, the
     * shared ics_info and the M/S mask of a channel pair element. Other first elements give 0.
     */
    static int globalGain(byte[] data, int bitLength) {
        BitReader r = new BitReader(data, bitLength);
        // Element ids 0 (single channel), 1 (channel pair) and 3 (LFE) are handled. The 4 bits
        // after the id are the element tag.
        int id = r.read(3);
        r.read(4);
        if (id == 0 || id == 3) {
            return r.read(8);
        }
        if (id != 1) {
            return 0;
        }
        // With common_window 0 the first channel's stream starts with global_gain, so the code
        // goes straight to the final read.
        if (r.read(1) == 1) {
            r.read(1);
            int windowSequence = r.read(2);
            r.read(1);
            int maxSfb;
            int groups = 1;
            // For eight short windows, each zero bit of the 7-bit grouping starts a new group, so
            // 0b1011011 gives 3 groups.
            if (windowSequence == 2) {
                maxSfb = r.read(4);
                int grouping = r.read(7);
                for (int b = 6; b >= 0; b--) {
                    if (((grouping >> b) & 1) == 0) {
                        groups++;
                    }
                }
            } else {
                maxSfb = r.read(6);
                // Predictor data are not parsed, so a frame that has them gives 0.
                if (r.read(1) == 1) {
                    return 0;
                }
            }
            // ms_mask_present 1 means one M/S bit per band per group, all skipped here.
            int msMask = r.read(2);
            if (msMask == 1) {
                r.skip(maxSfb * groups);
            }
        }
        return r.read(8);
    }

    /** Big-endian bit reader that reads 0 past the end. */
    static final class BitReader {
        private final byte[] data;
        private final int length;
        private int position;

        BitReader(byte[] data, int length) {
            this.data = data;
            this.length = length;
        }

        int read(int count) {
            int value = 0;
            for (int i = 0; i < count; i++) {
                int bit = 0;
                if (position < length) {
                    // Bits are read MSB first: position 10 is byte 1, shifted right by 5.
                    bit = (data[position >> 3] >> (7 - (position & 7))) & 1;
                }
                value = (value << 1) | bit;
                position++;
            }
            return value;
        }

        void skip(int count) {
            // May move past length, and later reads then return 0.
            position += count;
        }
    }

    /**
     * Writes the frames [startFrame, startFrame + numFrames): an MP4 (m4a) holding those samples
     * for an MP4 input, the ADTS frames themselves for an ADTS input. The fade arguments do not
     * apply to frames copied without decoding.
     */
    @Override
    public void WriteFile(Context context, Uri inputUri, String outputFile, int startFrame, int numFrames,
                          boolean mSeekTimeLength, boolean mEndTimeLength, int wavbitrate) throws IOException {
        // range[0] is the first frame written and range[1] the exclusive end.
        int[] range = SoundFileOutput.clampRange(startFrame, numFrames, this.numFrames);
        try (RandomAccessFile in = new RandomAccessFile(mInputFile, "r");
             OutputStream out = SoundFileOutput.open(context, inputUri, outputFile)) {
            if (track != null) {
                Mp4Boxes.writeAudio(in, track, range[0], range[1], "M4A ", out);
            } else {
                byte[] buffer = new byte[8192];
                for (int i = range[0]; i < range[1]; i++) {
                    // Grows to the largest frame so far, so one buffer is reused.
                    if (buffer.length < frameLens[i]) {
                        buffer = new byte[frameLens[i]];
                    }
                    in.seek(frameOffsets[i]);
                    in.readFully(buffer, 0, frameLens[i]);
                    // Each copied frame keeps its own ADTS header, so the output needs no separate
                    // file header.
                    out.write(buffer, 0, frameLens[i]);
                }
            }
        }
    }
}

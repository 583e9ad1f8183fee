/*
 * Scans an MP3 file for MPEG audio Layer III frames, skipping a leading ID3v2 tag. For each frame
 * it records the byte offset, the length and the largest global_gain from the side information.
 * ReadFile must run first, because it fills the parallel frame arrays and the stream properties
 * that the getters, getSeekableFrameOffset and WriteFile read. Bytes that do not start a valid
 * header are passed over one at a time until one does. WriteFile copies the recorded frames byte
 * for byte from the input file.
 */
package com.garmera.creative.editor_ringtones_utility;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Reader of MPEG audio Layer III files (MPEG 1, 2 and 2.5). Each frame's gain is the largest
 * global_gain of its side information; a cut is written by copying the whole frames of the range.
 */
public class CheapMP3 extends CheapSoundFile {

    /**
     * Bit rates in kbps, indexed by the header's four-bit bit-rate field: one table for MPEG 1 and
     * one for MPEG 2 and 2.5. Indexes 0 and 15 hold 0, and frameLength rejects both before any
     * frame reaches ReadFile's lookup.
     */
    private static final int[] BITRATES_MPEG1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final int[] BITRATES_MPEG2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
    /**
     * MPEG 1 sample rates, indexed by the two-bit rate field. sampleRate halves them for MPEG 2
     * and quarters them for MPEG 2.5, and frameLength rejects index 3.
     */
    private static final int[] SAMPLE_RATES_MPEG1 = {44100, 48000, 32000, 0};

    private int numFrames;
    /**
     * These three arrays are parallel and indexed by frame number, and only entries below
     * numFrames are filled. Their length is a doubling capacity, so getFrameGains can return zero
     * entries past numFrames.
     */
    private int[] frameOffsets;
    private int[] frameLens;
    private int[] frameGains;
    private int fileSize;
    private int avgBitrate;
    /**
     * sampleRate, channels and samplesPerFrame are overwritten by every accepted frame, so they
     * describe the last frame read.
     */
    private int sampleRate;
    private int channels;
    private int samplesPerFrame;

    public static Factory getFactory() {
        return new Factory() {
            public CheapSoundFile create() {
                return new CheapMP3();
            }

            public String[] getSupportedExtensions() {
                return new String[]{"mp3"};
            }
        };
    }

    public CheapMP3() {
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
        return avgBitrate;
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
        return "MP3";
    }

    @Override
    public int getSeekableFrameOffset(int frame) {
        // Frame 0 or below maps to byte 0, the start of the file before any ID3 tag; frame
        // numFrames or past maps to the file size.
        if (frame <= 0) {
            return 0;
        } else if (frame >= numFrames) {
            return fileSize;
        }
        return frameOffsets[frame];
    }

    @Override
    void ReadFile(File inputFile) throws IOException {
        super.ReadFile(inputFile);
        numFrames = 0;
        // The arrays start with room for 64 frames and double whenever numFrames reaches the
        // capacity.
        int capacity = 64;
        frameOffsets = new int[capacity];
        frameLens = new int[capacity];
        frameGains = new int[capacity];
        long bitrateSum = 0;
        fileSize = (int) inputFile.length();

        try (InputStream stream = new BufferedInputStream(new FileInputStream(inputFile))) {
            // pos always holds the file offset of header[0]; it starts just past any ID3v2 tag.
            int pos = skipId3v2(stream);
            byte[] frame = new byte[4096];
            byte[] header = new byte[4];
            int have = 0;
            // have counts the header bytes already held, so this loop only tops the window up to
            // four bytes.
            while (true) {
                while (have < 4) {
                    int b = stream.read();
                    if (b < 0) {
                        break;
                    }
                    header[have++] = (byte) b;
                }
                // If the stream ends before a full header, the scan ends.
                if (have < 4) {
                    break;
                }
                int length = frameLength(header);
                if (length <= 0) {
                    // Not a frame start: move on by one byte.
                    header[0] = header[1];
                    header[1] = header[2];
                    header[2] = header[3];
                    // Keeping three bytes and reading one more slides the four-byte window forward
                    // by one byte, so a header is found at any byte offset.
                    have = 3;
                    pos++;
                    continue;
                }
                System.arraycopy(header, 0, frame, 0, 4);
                int read = readFully(stream, frame, 4, length - 4);
                // A truncated last frame ends the scan and is not recorded.
                if (read < length - 4) {
                    break;
                }
                if (numFrames == capacity) {
                    capacity *= 2;
                    frameOffsets = Arrays.copyOf(frameOffsets, capacity);
                    frameLens = Arrays.copyOf(frameLens, capacity);
                    frameGains = Arrays.copyOf(frameGains, capacity);
                }
                // The version field is 3 only for MPEG 1. The other values frameLength accepts (2
                // and 0) use the MPEG 2 table and 576 samples per frame.
                boolean mpeg1 = ((header[1] >> 3) & 3) == 3;
                int bitrateIndex = (header[2] >> 4) & 15;
                bitrateSum += (mpeg1 ? BITRATES_MPEG1 : BITRATES_MPEG2)[bitrateIndex];
                sampleRate = sampleRate(header);
                // Channel mode 3 is single channel; the other three modes count as two channels.
                channels = ((header[3] >> 6) & 3) == 3 ? 1 : 2;
                samplesPerFrame = mpeg1 ? 1152 : 576;
                frameOffsets[numFrames] = pos;
                frameLens[numFrames] = length;
                frameGains[numFrames] = globalGain(frame, length);
                numFrames++;
                // After a whole frame, the next header is read fresh at the following byte, with
                // no resync step.
                pos += length;
                have = 0;

                // A false return from the listener stops the scan, keeping the frames already
                // recorded.
                if (mProgressListener != null && fileSize > 0 && !mProgressListener.reportProgress(pos * 1.0 / fileSize)) {
                    break;
                }
            }
        }
        // The average is the mean of the per-frame kbps values. For example, frames of 128, 128
        // and 192 give 448 / 3 = 149; with no frames the result is 0.
        avgBitrate = numFrames > 0 ? (int) (bitrateSum / numFrames) : 0;
    }

    /** Skips an ID3v2 tag at the start of the stream; returns the bytes skipped. */
    private static int skipId3v2(InputStream stream) throws IOException {
        // mark(10) lets reset return to the first byte when there is no tag; this relies on the
        // buffered stream supporting mark.
        stream.mark(10);
        byte[] tag = new byte[10];
        if (readFully(stream, tag, 0, 10) == 10 && tag[0] == 'I' && tag[1] == 'D' && tag[2] == '3') {
            // The size is synchsafe: four bytes of seven bits each. For example, bytes 0, 0, 2, 1
            // give 2*128 + 1 = 257, so 10 + 257 = 267 bytes are skipped.
            int size = ((tag[6] & 0x7F) << 21) | ((tag[7] & 0x7F) << 14) | ((tag[8] & 0x7F) << 7) | (tag[9] & 0x7F);
            // When the footer flag is set, a 10-byte footer follows the tag body and is skipped
            // too.
            if ((tag[5] & 0x10) != 0) {
                size += 10;
            }
            long skipped = 0;
            // skip may skip fewer bytes than asked, so it loops. It stops on a non-positive return
            // and reports only the bytes actually skipped.
            while (skipped < size) {
                long n = stream.skip(size - skipped);
                if (n <= 0) {
                    break;
                }
                skipped += n;
            }
            return 10 + (int) skipped;
        }
        stream.reset();
        return 0;
    }

    private static int readFully(InputStream stream, byte[] buffer, int offset, int length) throws IOException {
        int total = 0;
        // A single read may return fewer bytes than asked. The total falls short of length only at
        // end of stream, which callers detect by comparing.
        while (total < length) {
            int n = stream.read(buffer, offset + total, length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    private static int sampleRate(byte[] h) {
        // For example, version 2 with rate index 1 gives 48000 / 2 = 24000, and version 0 with the
        // same index gives 12000.
        int version = (h[1] >> 3) & 3;
        int rate = SAMPLE_RATES_MPEG1[(h[2] >> 2) & 3];
        if (version == 2) {
            rate /= 2;
        } else if (version == 0) {
            rate /= 4;
        }
        return rate;
    }

    /**
     * The length in bytes of the Layer III frame whose header is h, or 0 when h is not the header
     * of one (no sync, reserved version, not Layer III, free or bad bit rate, reserved rate).
     */
    static int frameLength(byte[] h) {
        // The sync pattern is 11 set bits: all of byte 0 and the top three bits of byte 1.
        if ((h[0] & 0xFF) != 0xFF || (h[1] & 0xE0) != 0xE0) {
            return 0;
        }
        int version = (h[1] >> 3) & 3;
        int layer = (h[1] >> 1) & 3;
        int bitrateIndex = (h[2] >> 4) & 15;
        int rateIndex = (h[2] >> 2) & 3;
        // Version 1 is reserved, and layer code 1 means Layer III. Bit-rate indexes 0 and 15 and
        // rate index 3 have no usable value.
        if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        boolean mpeg1 = version == 3;
        int bitrate = (mpeg1 ? BITRATES_MPEG1 : BITRATES_MPEG2)[bitrateIndex] * 1000;
        int padding = (h[2] >> 1) & 1;
        // Integer division drops the fraction. MPEG 1 at 128 kbps and 44100 Hz gives
        // 144*128000/44100 = 417 bytes, or 418 with padding. MPEG 2 at 64 kbps and 22050 Hz gives
        // 72*64000/22050 = 208.
        return (mpeg1 ? 144 : 72) * bitrate / sampleRate(h) + padding;
    }

    /** The largest global_gain of the frame's granules and channels (0..255). */
    static int globalGain(byte[] frame, int length) {
        boolean mpeg1 = ((frame[1] >> 3) & 3) == 3;
        // A protection bit of 0 means a 16-bit CRC follows the header, which moves the side
        // information two bytes later.
        boolean crc = (frame[1] & 1) == 0;
        boolean mono = ((frame[3] >> 6) & 3) == 3;
        int nch = mono ? 1 : 2;
        // bit becomes the offset of the first granule/channel entry. It passes the header and CRC,
        // then main_data_begin, the private bits and, for MPEG 1, four scfsi bits per channel. For
        // MPEG 1 stereo without CRC it is 32+9+3+8 = 52.
        int bit = (4 + (crc ? 2 : 0)) * 8;
        int granules;
        int granuleBits;
        if (mpeg1) {
            bit += 9 + (mono ? 5 : 3) + 4 * nch;
            granules = 2;
            granuleBits = 59;
        } else {
            bit += 8 + (mono ? 1 : 2);
            granules = 1;
            granuleBits = 63;
        }
        int gain = 0;
        for (int gr = 0; gr < granules; gr++) {
            for (int ch = 0; ch < nch; ch++) {
                // global_gain follows the 12-bit part2_3_length and the 9-bit big_values, hence
                // the +21. For MPEG 1 stereo without CRC, the four gains start at bits 73, 132,
                // 191 and 250.
                int at = bit + (gr * nch + ch) * granuleBits + 21;
                // If the frame is too short to hold an entry, the largest gain found so far is
                // returned.
                if (at + 8 > length * 8) {
                    return gain;
                }
                gain = Math.max(gain, bits(frame, at, 8));
            }
        }
        return gain;
    }

    static int bits(byte[] data, int bitOffset, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            int b = bitOffset + i;
            // Bits are read most significant first. For bit offset 73, the first bit is the
            // second-highest bit of byte 9.
            value = (value << 1) | ((data[b >> 3] >> (7 - (b & 7))) & 1);
        }
        return value;
    }

    /**
     * Writes the frames [startFrame, startFrame + numFrames) as an MP3 file, whole frames copied
     * as they are. The fade arguments do not apply to frames copied without decoding.
     */
    @Override
    public void WriteFile(Context context, Uri inputUri, String outputFile, int startFrame, int numFrames,
                          boolean mSeekTimeLength, boolean mEndTimeLength, int wavbitrate) throws IOException {
        // range[0] and range[1] serve as the half-open frame bounds for the copy.
        int[] range = SoundFileOutput.clampRange(startFrame, numFrames, this.numFrames);
        try (RandomAccessFile in = new RandomAccessFile(mInputFile, "r");
             OutputStream out = SoundFileOutput.open(context, inputUri, outputFile)) {
            byte[] buffer = new byte[4096];
            // Only frame bytes are written, so any ID3 tag and any bytes skipped during the scan
            // are left out of the output.
            for (int i = range[0]; i < range[1]; i++) {
                in.seek(frameOffsets[i]);
                // The largest length frameLength can return is 1441 bytes (320 kbps at 32000 Hz,
                // or 160 kbps at 8000 Hz), so any frame fits the 4096-byte buffer.
                in.readFully(buffer, 0, frameLens[i]);
                out.write(buffer, 0, frameLens[i]);
            }
        }
    }
}

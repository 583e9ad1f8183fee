/*
 * Walks the chunks of a RIFF/WAVE file to find its format and sample data, then measures the RMS
 * loudness of each block of 1024 sample frames as that frame's gain. ReadFile must run before
 * anything else, because it sets the format fields, the data chunk's offset and length, and the
 * frame count. The getters, getSeekableFrameOffset and WriteFile all rely on these values.
 * WriteFile copies a byte range of the data chunk behind a new 44-byte header. When a fade is
 * asked for, it rewrites samples in place through sample and scale.
 */
package com.garmera.creative.editor_ringtones_utility;

import android.content.Context;
import android.net.Uri;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Reader of RIFF/WAVE files holding PCM (8, 16, 24 or 32 bit integer, or 32 bit float). A frame is
 * 1024 samples per channel; its gain is the frame's loudness in decibels above -96 dB, scaled to
 * 0..240. A cut is written as a WAV file of the same format, with an optional fade in and out.
 */
public class CheapWAV extends CheapSoundFile {

    /**
     * A frame is 1024 sample frames, so it spans 1024 * blockAlign bytes; for 16-bit stereo that
     * is 4096 bytes.
     */
    static final int SAMPLES_PER_FRAME = 1024;

    private int numFrames;
    private int[] frameGains;
    private int fileSize;
    private int sampleRate;
    private int channels;
    private int bitsPerSample;
    /**
     * After a successful read, formatTag is 1 for integer PCM or 3 for float. For an extensible
     * file it holds the sub format's tag instead of the outer one.
     */
    private int formatTag;
    private int blockAlign;
    /**
     * dataOffset is the file offset of the data chunk body, and -1 until that chunk is found.
     * dataLength is the chunk size clipped to the bytes present in the file.
     */
    private long dataOffset;
    private long dataLength;

    public static Factory getFactory() {
        return new Factory() {
            public CheapSoundFile create() {
                return new CheapWAV();
            }

            public String[] getSupportedExtensions() {
                return new String[]{"wav"};
            }
        };
    }

    public CheapWAV() {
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
        return SAMPLES_PER_FRAME;
    }

    @Override
    public int getFileSizeBytes() {
        return fileSize;
    }

    @Override
    public int getAvgBitrateKbps() {
        // For example, 44100 Hz stereo at 16 bits gives 44100*2*16/1000 = 1411 kbps.
        return sampleRate * channels * bitsPerSample / 1000;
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
        return "WAV";
    }

    @Override
    public int getSeekableFrameOffset(int frame) {
        if (frame <= 0) {
            return (int) dataOffset;
        }
        // The arithmetic is done in long before the cast. For example, frame 10 at 16-bit stereo
        // lies 10*1024*4 = 40960 bytes into the data, capped at the data chunk's end.
        return (int) Math.min(dataOffset + (long) frame * SAMPLES_PER_FRAME * blockAlign, dataOffset + dataLength);
    }

    @Override
    void ReadFile(File inputFile) throws IOException {
        super.ReadFile(inputFile);
        fileSize = (int) inputFile.length();
        try (RandomAccessFile in = new RandomAccessFile(inputFile, "r")) {
            byte[] id = new byte[4];
            // RandomAccessFile reads big-endian, so every little-endian field below is
            // byte-reversed.
            in.readFully(id);
            if (!new String(id, "ISO-8859-1").equals("RIFF")) {
                throw new IOException("Not a RIFF file");
            }
            // The RIFF size field is ignored; the chunk walk is bounded by the real file length.
            in.skipBytes(4);
            in.readFully(id);
            if (!new String(id, "ISO-8859-1").equals("WAVE")) {
                throw new IOException("Not a WAVE file");
            }
            boolean haveFormat = false;
            dataOffset = -1;
            // The walk continues while a full 8-byte chunk header remains, and stops at the data
            // chunk.
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(id);
                String chunk = new String(id, "ISO-8859-1");
                long size = Integer.reverseBytes(in.readInt()) & 0xFFFFFFFFL;
                long body = in.getFilePointer();
                if (chunk.equals("fmt ")) {
                    formatTag = Short.reverseBytes(in.readShort()) & 0xFFFF;
                    channels = Short.reverseBytes(in.readShort()) & 0xFFFF;
                    sampleRate = Integer.reverseBytes(in.readInt());
                    // The stored byte rate is skipped; all later offsets come from blockAlign.
                    in.skipBytes(4);
                    blockAlign = Short.reverseBytes(in.readShort()) & 0xFFFF;
                    bitsPerSample = Short.reverseBytes(in.readShort()) & 0xFFFF;
                    // size >= 26 ensures the chunk reaches chunk offsets 24..25, which lie after
                    // the 8 bytes of extension size, valid bits and channel mask.
                    if (formatTag == 0xFFFE && size >= 26) {
                        // WAVE_FORMAT_EXTENSIBLE: the sub format's first two bytes are the tag.
                        in.skipBytes(8);
                        formatTag = Short.reverseBytes(in.readShort()) & 0xFFFF;
                    }
                    haveFormat = true;
                } else if (chunk.equals("data")) {
                    dataOffset = body;
                    dataLength = Math.min(size, in.length() - body);
                    // Chunks after data are never read, so a fmt chunk placed after the data chunk
                    // leaves haveFormat false and the file is rejected.
                    break;
                }
                // Chunk bodies are padded to an even length: a 7-byte chunk is followed by the
                // next header 8 bytes on.
                in.seek(body + size + (size & 1));
            }
            boolean pcm = formatTag == 1 && (bitsPerSample == 8 || bitsPerSample == 16 || bitsPerSample == 24 || bitsPerSample == 32);
            boolean floats = formatTag == 3 && bitsPerSample == 32;
            if (!haveFormat || dataOffset < 0 || channels <= 0 || blockAlign <= 0 || !(pcm || floats)) {
                throw new IOException("Unsupported WAV format");
            }

            long totalSamples = dataLength / blockAlign;
            // The frame count rounds up. One second of 44100 Hz 16-bit stereo holds 44100 sample
            // frames, giving 44 frames; the last frame has 176400 - 43*4096 = 272 bytes.
            numFrames = (int) ((totalSamples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME);
            frameGains = new int[numFrames];
            byte[] buffer = new byte[SAMPLES_PER_FRAME * blockAlign];
            in.seek(dataOffset);
            for (int f = 0; f < numFrames; f++) {
                // Every frame reads a full buffer except the last, which may be shorter.
                int bytes = (int) Math.min(buffer.length, dataLength - (long) f * buffer.length);
                in.readFully(buffer, 0, bytes);
                frameGains[f] = gain(buffer, bytes);
                // Stopping early leaves the remaining gains at 0 but keeps numFrames unchanged.
                if (mProgressListener != null && !mProgressListener.reportProgress((f + 1) * 1.0 / numFrames)) {
                    break;
                }
            }
        } catch (EOFException e) {
            // Any read that runs past the end of the file, in the header or in the data, surfaces
            // as this IOException.
            throw new IOException("Truncated WAV file", e);
        }
    }

    /** Loudness of the samples in buffer[0, bytes): RMS in dB above -96, times 2.5. */
    private int gain(byte[] buffer, int bytes) {
        int bytesPerSample = bitsPerSample / 8;
        // count covers every channel, so the RMS mixes all channels of the frame together.
        int count = bytes / bytesPerSample;
        if (count == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < count; i++) {
            double v = sample(buffer, i * bytesPerSample);
            sum += v * v;
        }
        double rms = Math.sqrt(sum / count);
        if (rms <= 0) {
            return 0;
        }
        // The scale runs from -96 dB up to 0 dB. RMS 1.0 gives 96*2.5 = 240, RMS 0.01 gives
        // (-40+96)*2.5 = 140, and anything below -96 dB clamps to 0.
        double db = 20 * Math.log10(rms) + 96;
        return (int) Math.max(0, Math.min(240, db * 2.5));
    }

    /** The sample at offset, scaled to -1..1. */
    private double sample(byte[] b, int o) {
        switch (bitsPerSample) {
            case 8:
                // 8-bit samples are unsigned and centred on 128.
                return ((b[o] & 0xFF) - 128) / 128.0;
            case 16:
                // The unmasked high byte and the short cast give the sign of the little-endian
                // 16-bit value.
                return (short) ((b[o] & 0xFF) | (b[o + 1] << 8)) / 32768.0;
            case 24:
                // The top byte is left unmasked so that it carries the sign of the 24-bit value.
                return ((b[o] & 0xFF) | ((b[o + 1] & 0xFF) << 8) | (b[o + 2] << 16)) / 8388608.0;
            default:
                int bits = (b[o] & 0xFF) | ((b[o + 1] & 0xFF) << 8) | ((b[o + 2] & 0xFF) << 16) | (b[o + 3] << 24);
                // At 32 bits, the same four bytes are either an IEEE float (tag 3) or a signed
                // integer.
                return formatTag == 3 ? Float.intBitsToFloat(bits) : bits / 2147483648.0;
        }
    }

    /**
     * Multiplies the sample at offset o in place by factor and writes it back in the buffer's own
     * format and width. WriteFile only passes factors from 0 to 1.
     */
    private void scale(byte[] b, int o, double factor) {
        double v = sample(b, o) * factor;
        switch (bitsPerSample) {
            case 8:
                b[o] = (byte) (Math.round(v * 127) + 128);
                break;
            case 16: {
                long s = Math.round(v * 32767);
                b[o] = (byte) s;
                b[o + 1] = (byte) (s >> 8);
                break;
            }
            case 24: {
                long s = Math.round(v * 8388607);
                b[o] = (byte) s;
                b[o + 1] = (byte) (s >> 8);
                b[o + 2] = (byte) (s >> 16);
                break;
            }
            default: {
                int s = formatTag == 3 ? Float.floatToIntBits((float) v) : (int) Math.round(v * 2147483647.0);
                b[o] = (byte) s;
                b[o + 1] = (byte) (s >> 8);
                b[o + 2] = (byte) (s >> 16);
                b[o + 3] = (byte) (s >> 24);
                break;
            }
        }
    }

    /**
     * Writes the frames [startFrame, startFrame + numFrames) as a WAV file of the input's format.
     * With mSeekTimeLength the first fadeFrames frames fade in, with mEndTimeLength the last
     * fadeFrames frames fade out (linearly).
     */
    @Override
    public void WriteFile(Context context, Uri inputUri, String outputFile, int startFrame, int numFrames,
                          boolean mSeekTimeLength, boolean mEndTimeLength, int fadeFrames) throws IOException {
        int[] range = SoundFileOutput.clampRange(startFrame, numFrames, this.numFrames);
        // first and last are byte offsets of the clip in the file. last is capped at the data end,
        // so a short final frame is copied only as far as it goes.
        long first = dataOffset + (long) range[0] * SAMPLES_PER_FRAME * blockAlign;
        long last = Math.min(dataOffset + dataLength, dataOffset + (long) range[1] * SAMPLES_PER_FRAME * blockAlign);
        long length = Math.max(0, last - first);
        long totalSamples = length / blockAlign;
        // fadeSamples is capped at the clip length, and a negative fadeFrames gives 0, which turns
        // fading off.
        long fadeSamples = Math.min(totalSamples, (long) Math.max(0, fadeFrames) * SAMPLES_PER_FRAME);

        try (RandomAccessFile in = new RandomAccessFile(mInputFile, "r");
             OutputStream stream = SoundFileOutput.open(context, inputUri, outputFile)) {
            DataOutputStream out = new DataOutputStream(stream);
            // The header goes first because the clip length is already known from the clamped
            // range.
            writeHeader(out, length);
            byte[] buffer = new byte[SAMPLES_PER_FRAME * blockAlign];
            in.seek(first);
            long done = 0;
            while (done < length) {
                int bytes = (int) Math.min(buffer.length, length - done);
                in.readFully(buffer, 0, bytes);
                if ((mSeekTimeLength || mEndTimeLength) && fadeSamples > 0) {
                    // sampleIndex counts sample frames from the start of the clip, continuing
                    // across buffers.
                    long sampleIndex = done / blockAlign;
                    for (int s = 0; s < bytes / blockAlign; s++, sampleIndex++) {
                        double factor = 1.0;
                        if (mSeekTimeLength && sampleIndex < fadeSamples) {
                            // Fade-in is linear: with fadeSamples 2048, sample 0 gets factor 0,
                            // sample 1024 gets 0.5, and sample 2048 onward gets 1.
                            factor = Math.min(factor, sampleIndex / (double) fadeSamples);
                        }
                        if (mEndTimeLength && sampleIndex >= totalSamples - fadeSamples) {
                            // Fade-out mirrors the fade-in, so the last sample gets 0. Where both
                            // fades overlap, the smaller factor wins.
                            factor = Math.min(factor, (totalSamples - 1 - sampleIndex) / (double) fadeSamples);
                        }
                        // Samples with factor 1 are not rewritten, so they are copied byte for
                        // byte.
                        if (factor < 1.0) {
                            for (int c = 0; c < channels; c++) {
                                // Each channel's sample sits bitsPerSample/8 bytes after the
                                // previous one within the sample frame.
                                scale(buffer, s * blockAlign + c * (bitsPerSample / 8), Math.max(0, factor));
                            }
                        }
                    }
                }
                out.write(buffer, 0, bytes);
                done += bytes;
            }
            out.flush();
        }
    }

    private void writeHeader(DataOutputStream out, long dataBytes) throws IOException {
        out.writeBytes("RIFF");
        // The RIFF size is the file size minus 8, which is 36 + dataBytes for this 44-byte header.
        out.writeInt(Integer.reverseBytes((int) (36 + dataBytes)));
        out.writeBytes("WAVE");
        out.writeBytes("fmt ");
        // The header always holds a plain 16-byte fmt chunk, so an extensible input is written
        // with its sub format tag instead.
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) formatTag));
        out.writeShort(Short.reverseBytes((short) channels));
        out.writeInt(Integer.reverseBytes(sampleRate));
        // The byte rate is sampleRate * blockAlign; for example, 44100 * 4 = 176400 for 16-bit
        // stereo.
        out.writeInt(Integer.reverseBytes(sampleRate * blockAlign));
        out.writeShort(Short.reverseBytes((short) blockAlign));
        out.writeShort(Short.reverseBytes((short) bitsPerSample));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataBytes));
    }
}

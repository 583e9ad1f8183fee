/*
 * Parses ISO base media boxes to collect the first audio track's sample entry, time scale, and
 * per-sample file offsets, sizes and durations into a Track. readAudioTrack descends through moov,
 * trak, mdia, minf and stbl, then converts the chunk tables into one offset per sample. writeAudio
 * rebuilds a minimal single-track movie around a run of those samples. It builds the moov in
 * memory twice, first to learn its size and then with the real data offset. It then streams the
 * chosen samples from the input into one mdat behind it.
 */
package com.garmera.creative.editor_ringtones_utility;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads the first audio track of an MP4/3GP file (ISO base media boxes): its sample entry, the
 * file offset and size of each sample and the time scale; and writes a one-track audio MP4 from
 * samples of such a track. Used by CheapAAC (m4a) and CheapAMR (3gp).
 */
final class Mp4Boxes {

    /** The audio track found by {@link #readAudioTrack}. */
    static final class Track {
        /**
         * The four-character code of the first sample entry in stsd; it stays "" until one is
         * read.
         */
        String format = "";
        /**
         * The whole stsd box, including its 8-byte header, which writeAudio copies unchanged into
         * the new stbl.
         */
        byte[] stsdBox;
        /**
         * Per-sample arrays. After readSampleTable, every index below sampleSizes.length has an
         * offset. sampleDeltas may differ in length, and delta falls back to 1024 past its end.
         */
        long[] sampleOffsets = new long[0];
        int[] sampleSizes = new int[0];
        int[] sampleDeltas = new int[0];
        /**
         * timescale comes from mdhd and sets the units of the deltas. sampleRate is the integer
         * part of the sample entry's 16.16 rate.
         */
        int timescale;
        int sampleRate;
        int channels;
    }

    private Mp4Boxes() {
    }

    /** True when the file starts with an MP4/3GP box (ftyp, moov, mdat, free, skip or wide). */
    static boolean looksLikeMp4(byte[] head) {
        if (head.length < 8) {
            return false;
        }
        // Only bytes 4..7 are checked: the type of the first box, with its size ignored.
        String type = new String(head, 4, 4, StandardCharsets.ISO_8859_1);
        return type.equals("ftyp") || type.equals("moov") || type.equals("mdat") || type.equals("free")
                || type.equals("skip") || type.equals("wide");
    }

    static Track readAudioTrack(RandomAccessFile file) throws IOException {
        // A one-element array lets nested walk calls report the track and stop every level of the
        // walk once it is found.
        Track[] found = new Track[1];
        walk(file, 0, file.length(), found, null);
        if (found[0] == null || found[0].sampleSizes.length == 0) {
            throw new IOException("No audio track");
        }
        return found[0];
    }

    private static void walk(RandomAccessFile file, long start, long end, Track[] found, Track current) throws IOException {
        long pos = start;
        while (pos + 8 <= end && found[0] == null) {
            file.seek(pos);
            long size = file.readInt() & 0xFFFFFFFFL;
            String type = fourCC(file.readInt());
            int header = 8;
            // Size 1 means a 64-bit size follows the type; size 0 means the box runs to the end of
            // the enclosing range.
            if (size == 1) {
                size = file.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            // A size smaller than the header, or one running past the parent, stops scanning at
            // this level.
            if (size < header || pos + size > end) {
                break;
            }
            long body = pos + header;
            long bodyEnd = pos + size;
            switch (type) {
                case "moov":
                case "mdia":
                case "minf":
                    // Plain containers recurse with the same current track.
                    walk(file, body, bodyEnd, found, current);
                    break;
                case "trak": {
                    // Each trak gets its own Track, which the stbl and mdhd inside it fill. It is
                    // kept only if it has a sample entry of an audio type and at least one sample.
                    Track track = new Track();
                    walk(file, body, bodyEnd, found, track);
                    if (found[0] == null && track.stsdBox != null && isAudio(track.format) && track.sampleSizes.length > 0) {
                        found[0] = track;
                    }
                    break;
                }
                case "stbl":
                    // stbl and mdhd boxes met outside a trak are ignored.
                    if (current != null) {
                        readSampleTable(file, body, bodyEnd, current);
                    }
                    break;
                case "mdhd":
                    if (current != null) {
                        file.seek(body);
                        int version = file.readUnsignedByte();
                        // The skip covers the 3 flag bytes and the creation and modification
                        // times, which take 8 bytes in version 0 and 16 in version 1.
                        file.skipBytes(3 + (version == 1 ? 16 : 8));
                        current.timescale = file.readInt();
                    }
                    break;
                default:
                    break;
            }
            pos = bodyEnd;
        }
    }

    private static boolean isAudio(String format) {
        return format.equals("mp4a") || format.equals("samr") || format.equals("sawb");
    }

    private static void readSampleTable(RandomAccessFile file, long start, long end, Track track) throws IOException {
        long[] chunkOffsets = new long[0];
        int[] stscFirst = new int[0];
        int[] stscCount = new int[0];
        long pos = start;
        // Children can come in any order, since sample offsets are only computed after this loop
        // has read every table.
        while (pos + 8 <= end) {
            file.seek(pos);
            long size = file.readInt() & 0xFFFFFFFFL;
            String type = fourCC(file.readInt());
            if (size < 8 || pos + size > end) {
                break;
            }
            long body = pos + 8;
            file.seek(body);
            switch (type) {
                case "stsd": {
                    track.stsdBox = new byte[(int) size];
                    file.seek(pos);
                    file.readFully(track.stsdBox);
                    // The seek skips version/flags and the entry count; the next 4 skipped bytes
                    // are the first entry's size.
                    file.seek(body + 8);
                    file.skipBytes(4);
                    track.format = fourCC(file.readInt());
                    // Audio sample entry: 6 reserved, data reference index, 8 reserved, then the
                    // channel count, sample size, 4 reserved and the 16.16 sample rate.
                    file.skipBytes(6 + 2 + 8);
                    track.channels = file.readUnsignedShort();
                    file.skipBytes(2 + 4);
                    // The top 16 bits of the 16.16 value are kept: 0xAC440000 gives 44100.
                    track.sampleRate = (int) ((file.readInt() & 0xFFFFFFFFL) >>> 16);
                    break;
                }
                case "stsz": {
                    file.skipBytes(4);
                    // A non-zero fixed size applies to every sample, and no per-sample table is
                    // read.
                    int fixed = file.readInt();
                    int count = file.readInt();
                    track.sampleSizes = new int[count];
                    for (int i = 0; i < count; i++) {
                        track.sampleSizes[i] = fixed != 0 ? fixed : file.readInt();
                    }
                    break;
                }
                case "stco":
                case "co64": {
                    file.skipBytes(4);
                    int count = file.readInt();
                    chunkOffsets = new long[count];
                    for (int i = 0; i < count; i++) {
                        // stco holds unsigned 32-bit offsets and co64 holds 64-bit ones.
                        chunkOffsets[i] = type.equals("stco") ? (file.readInt() & 0xFFFFFFFFL) : file.readLong();
                    }
                    break;
                }
                case "stsc": {
                    file.skipBytes(4);
                    int count = file.readInt();
                    stscFirst = new int[count];
                    stscCount = new int[count];
                    for (int i = 0; i < count; i++) {
                        stscFirst[i] = file.readInt();
                        stscCount[i] = file.readInt();
                        // The sample description index of each run is skipped.
                        file.skipBytes(4);
                    }
                    break;
                }
                case "stts": {
                    file.skipBytes(4);
                    int count = file.readInt();
                    int[] counts = new int[count];
                    int[] deltas = new int[count];
                    int total = 0;
                    // The runs are expanded to one delta per sample: counts 3, 1 with deltas 1024,
                    // 960 give 1024, 1024, 1024, 960.
                    for (int i = 0; i < count; i++) {
                        counts[i] = file.readInt();
                        deltas[i] = file.readInt();
                        total += counts[i];
                    }
                    track.sampleDeltas = new int[total];
                    int k = 0;
                    for (int i = 0; i < count; i++) {
                        for (int j = 0; j < counts[i]; j++) {
                            track.sampleDeltas[k++] = deltas[i];
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            pos += size;
        }
        // Sample offsets: chunk by chunk, each chunk holding the count its stsc run gives.
        int n = track.sampleSizes.length;
        track.sampleOffsets = new long[n];
        int sample = 0;
        for (int chunk = 0; chunk < chunkOffsets.length && sample < n; chunk++) {
            int perChunk = 0;
            for (int e = 0; e < stscFirst.length; e++) {
                // stsc first-chunk numbers are 1-based. With entries in ascending order, the last
                // match is the run covering this chunk. For example, runs (1,2), (3,1) give two
                // samples each to chunks 0 and 1, then one sample per chunk from chunk 2 on.
                if (stscFirst[e] - 1 <= chunk) {
                    perChunk = stscCount[e];
                }
            }
            long offset = chunkOffsets[chunk];
            for (int s = 0; s < perChunk && sample < n; s++) {
                // Samples inside a chunk are contiguous, so each offset is the chunk offset plus
                // the sizes of the samples before it.
                track.sampleOffsets[sample] = offset;
                offset += track.sampleSizes[sample];
                sample++;
            }
        }
        if (sample < n) {
            // Samples not covered by any chunk are dropped by shortening sampleSizes, so every
            // remaining size has an offset.
            int[] sizes = new int[sample];
            System.arraycopy(track.sampleSizes, 0, sizes, 0, sample);
            track.sampleSizes = sizes;
        }
    }

    static String fourCC(int value) {
        // Splits the big-endian int into four ISO-8859-1 characters: 0x6D6F6F76 gives "moov".
        return new String(new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value},
                StandardCharsets.ISO_8859_1);
    }

    /**
     * Writes an MP4 audio file holding the samples [first, last) of the track, read from the input
     * file: ftyp, moov (one track, the track's own sample entry) and mdat.
     */
    static void writeAudio(RandomAccessFile input, Track track, int first, int last, String brand,
                           java.io.OutputStream output) throws IOException {
        long duration = 0;
        for (int i = first; i < last; i++) {
            // duration is in track timescale units; for example, 100 samples of delta 1024 give
            // 102400.
            duration += delta(track, i);
        }
        // The mdat size includes its own 8-byte header and is written as a 32-bit field.
        long mdatSize = 8;
        for (int i = first; i < last; i++) {
            mdatSize += track.sampleSizes[i];
        }
        // The ftyp holds the major brand, minor version 0, and the compatible brands brand, mp42
        // and isom.
        byte[] ftyp = box("ftyp", concat(ascii(brand), int32(0), ascii(brand), ascii("mp42"), ascii("isom")));
        // The first moov uses a placeholder offset only to measure its length. The stco offset
        // field has a fixed width, so the second build has the same length.
        byte[] moov = moov(track, first, last, duration, 0);
        // The first kept sample begins after ftyp, moov and the mdat's 8-byte header.
        long dataOffset = ftyp.length + moov.length + 8;
        moov = moov(track, first, last, duration, dataOffset);

        DataOutputStream out = new DataOutputStream(output);
        out.write(ftyp);
        out.write(moov);
        out.writeInt((int) mdatSize);
        out.write(ascii("mdat"));
        byte[] buffer = new byte[4096];
        for (int i = first; i < last; i++) {
            int size = track.sampleSizes[i];
            // The buffer grows to fit the largest sample copied.
            if (buffer.length < size) {
                buffer = new byte[size];
            }
            input.seek(track.sampleOffsets[i]);
            input.readFully(buffer, 0, size);
            out.write(buffer, 0, size);
        }
        out.flush();
    }

    private static int delta(Track track, int i) {
        return i < track.sampleDeltas.length ? track.sampleDeltas[i] : 1024;
    }

    private static byte[] moov(Track track, int first, int last, long duration, long dataOffset) throws IOException {
        // The time scale falls back to the sample rate when mdhd gave none or 0.
        int timescale = track.timescale > 0 ? track.timescale : track.sampleRate;
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(mvhd);
        // mvhd version/flags, creation time and modification time are all written as 0.
        m.writeInt(0);
        m.writeInt(0);
        m.writeInt(0);
        m.writeInt(timescale);
        m.writeInt((int) duration);
        // Rate 1.0 in 16.16 fixed point and volume 1.0 in 8.8.
        m.writeInt(0x00010000);
        m.writeShort(0x0100);
        m.write(new byte[10]);
        for (int v : matrix) {
            m.writeInt(v);
        }
        m.write(new byte[24]);
        // The next track ID is 2, one past the only track.
        m.writeInt(2);

        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        DataOutputStream t = new DataOutputStream(tkhd);
        // tkhd version 0 with flags 7 (enabled, in movie, in preview); track ID 1 follows after
        // the times.
        t.writeInt(7);
        t.writeInt(0);
        t.writeInt(0);
        t.writeInt(1);
        t.writeInt(0);
        t.writeInt((int) duration);
        t.write(new byte[8]);
        t.writeShort(0);
        t.writeShort(0);
        t.writeShort(0x0100);
        t.writeShort(0);
        for (int v : matrix) {
            t.writeInt(v);
        }
        // Width and height are zero for an audio track.
        t.writeInt(0);
        t.writeInt(0);

        ByteArrayOutputStream mdhd = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(mdhd);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(0);
        // mdhd uses the same time scale and duration as mvhd, so movie and media units agree.
        d.writeInt(timescale);
        d.writeInt((int) duration);
        d.writeShort(0x55C4);
        d.writeShort(0);

        byte[] hdlr = box("hdlr", concat(int32(0), int32(0), ascii("soun"), new byte[12], ascii("SoundHandler"), new byte[1]));
        byte[] smhd = box("smhd", concat(int32(0), int32(0)));
        // The single data reference has flag 1, meaning the samples are in this same file.
        byte[] dinf = box("dinf", box("dref", concat(int32(0), int32(1), box("url ", int32(1)))));

        // stts: runs of equal deltas over the kept samples.
        ByteArrayOutputStream stts = new ByteArrayOutputStream();
        DataOutputStream s = new DataOutputStream(stts);
        int runs = 0;
        ByteArrayOutputStream entries = new ByteArrayOutputStream();
        DataOutputStream e = new DataOutputStream(entries);
        int i = first;
        while (i < last) {
            int value = delta(track, i);
            int j = i;
            // Each run extends while the delta repeats: 1024, 1024, 1024, 960 become the entries
            // (3, 1024) and (1, 960).
            while (j < last && delta(track, j) == value) {
                j++;
            }
            e.writeInt(j - i);
            e.writeInt(value);
            runs++;
            i = j;
        }
        s.writeInt(0);
        s.writeInt(runs);
        s.write(entries.toByteArray());

        ByteArrayOutputStream stsz = new ByteArrayOutputStream();
        DataOutputStream z = new DataOutputStream(stsz);
        // A sample size of 0 after version/flags means the per-sample sizes listed next apply.
        z.writeInt(0);
        z.writeInt(0);
        z.writeInt(last - first);
        for (int k = first; k < last; k++) {
            z.writeInt(track.sampleSizes[k]);
        }
        // A single stsc entry puts every kept sample in chunk 1 with description index 1, matching
        // the one chunk stco lists.
        byte[] stsc = box("stsc", concat(int32(0), int32(1), int32(1), int32(last - first), int32(1)));
        // The one chunk starts at dataOffset, where writeAudio places the first kept sample.
        byte[] stco = box("stco", concat(int32(0), int32(1), int32((int) dataOffset)));

        // The input's stsd is reused unchanged, so the original sample entry and its codec
        // settings carry over.
        byte[] stbl = box("stbl", concat(track.stsdBox, box("stts", stts.toByteArray()), stsc, box("stsz", stsz.toByteArray()), stco));
        byte[] minf = box("minf", concat(smhd, dinf, stbl));
        byte[] mdia = box("mdia", concat(box("mdhd", mdhd.toByteArray()), hdlr, minf));
        byte[] trak = box("trak", concat(box("tkhd", tkhd.toByteArray()), mdia));
        return box("moov", concat(box("mvhd", mvhd.toByteArray()), trak));
    }

    static byte[] box(String type, byte[] payload) {
        // The size counts the 8-byte header, so an empty payload gives a box of 8 bytes.
        return concat(int32(payload.length + 8), ascii(type), payload);
    }

    static byte[] int32(int value) {
        // The int is written big-endian, as every MP4 integer field is.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}

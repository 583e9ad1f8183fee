/*
 * Checks the ringtone editor's sound readers on small WAV, MP3, AAC, m4a and AMR files with
 * hand-built headers. Each file is opened through CheapSoundFile.create, and its frame count,
 * sample rate, channels and per-frame gains are compared with what the bytes were built to hold.
 * Tests then cut a range of frames with WriteFile and either compare the output bytes or reopen
 * the cut and read its frames again. The builders share concat and setBits, and write little- and
 * big-endian integers with le16, le32 and be32. A last test checks that an unknown extension gives
 * no reader.
 */
package com.garmera.creative.ringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garmera.creative.editor_ringtones_utility.CheapSoundFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The ringtone editor's readers, through CheapSoundFile.create as the editor opens a file: frames
 * and gains read from files made here, and the cut each one writes.
 */
public class CheapSoundFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Files go into the TemporaryFolder rule's folder, which JUnit deletes after each test;
     * newFile throws if the name already exists.
     */
    private File write(String name, byte[] data) throws IOException {
        File f = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    /**
     * Joins byte arrays in order; for example a 15-byte tag, a 417-byte frame and 2 more bytes
     * become 434 bytes.
     */
    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    // ---- WAV

    private static byte[] wav(short[] samples, int rate) {
        // Builds a 44-byte mono 16-bit PCM header followed by the samples, with 2 data bytes per
        // sample, so 8192 samples give 16384 bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int data = samples.length * 2;
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data,
        // which is 16420 for the tone test.
        out.writeBytes(le32(36 + data));
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(le32(16));
        out.writeBytes(le16(1));
        out.writeBytes(le16(1));
        out.writeBytes(le32(rate));
        // The byte rate is the rate times 2 bytes per single-channel frame, and the block align
        // that follows is that same 2.
        out.writeBytes(le32(rate * 2));
        out.writeBytes(le16(2));
        out.writeBytes(le16(16));
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(le32(data));
        // Samples go out little-endian, low byte first.
        for (short s : samples) {
            out.writeBytes(le16(s));
        }
        return out.toByteArray();
    }

    private static byte[] le32(int v) {
        // Writes the low byte first; each cast keeps only the low 8 bits, so negative values come
        // out as two's complement.
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static byte[] le16(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8)};
    }

    @Test
    public void wavFramesGainsAndCut() throws Exception {
        // 4 frames of silence, then 4 frames of a loud tone.
        short[] samples = new short[8 * 1024];
        // Samples from 4096 on hold a sine of amplitude 20000. With 1024 samples per frame, as the
        // 8-frame check implies, frames 0 to 3 stay silent and frames 4 to 7 carry the tone.
        for (int i = 4 * 1024; i < samples.length; i++) {
            samples[i] = (short) (Math.sin(i * 0.1) * 20000);
        }
        File in = write("tone.wav", wav(samples, 8000));
        CheapSoundFile sound = CheapSoundFile.create(in.getPath(), null);

        assertEquals("WAV", sound.getFiletype());
        assertEquals(8, sound.getNumFrames());
        assertEquals(8000, sound.getSampleRate());
        int[] gains = sound.getFrameGains();
        assertEquals(0, gains[0]);
        // Silence must give a gain of 0, and frame 5, inside the tone, more than 200.
        assertTrue(gains[5] > 200);

        File out = folder.newFile("cut.wav");
        // Cuts 2 frames starting at frame 3. At 1024 two-byte samples per frame the output holds
        // 44 + 4096 bytes, and its data must equal source bytes 44 + 6144 up to 44 + 10240.
        sound.WriteFile(null, null, out.getPath(), 3, 2, false, false, 0);
        byte[] cut = Files.readAllBytes(out.toPath());
        assertEquals(44 + 2 * 1024 * 2, cut.length);
        byte[] source = Files.readAllBytes(in.toPath());
        assertArrayEquals(Arrays.copyOfRange(source, 44 + 3 * 2048, 44 + 5 * 2048), Arrays.copyOfRange(cut, 44, cut.length));

        // The cut is a complete WAV file of its own, so it reopens with 2 frames.
        CheapSoundFile reread = CheapSoundFile.create(out.getPath(), null);
        assertEquals(2, reread.getNumFrames());
    }

    @Test
    public void wavFadeOutEndsInSilence() throws Exception {
        short[] samples = new short[4 * 1024];
        // A constant 10000 across all 4 frames means any change in the cut comes from the fade.
        Arrays.fill(samples, (short) 10000);
        File in = write("flat.wav", wav(samples, 8000));
        CheapSoundFile sound = CheapSoundFile.create(in.getPath(), null);
        File out = folder.newFile("fade.wav");
        // Writes all 4 frames with a fade-out; the first sample must keep 10000 and the last must
        // reach 0.
        sound.WriteFile(null, null, out.getPath(), 0, 4, false, true, 2);
        byte[] cut = Files.readAllBytes(out.toPath());
        // Reads a 16-bit little-endian sample: the low byte is masked to stop sign extension,
        // while the high byte keeps its sign through the shift.
        short first = (short) ((cut[44] & 0xFF) | (cut[45] << 8));
        short last = (short) ((cut[cut.length - 2] & 0xFF) | (cut[cut.length - 1] << 8));
        assertEquals(10000, first);
        assertEquals(0, last);
    }

    // ---- MP3

    /** An MPEG 1 Layer III mono 128 kbps 44.1 kHz frame whose granules have the given gains. */
    private static byte[] mp3Frame(int gain0, int gain1) {
        // 417 bytes is such a frame's length without padding, 144 * 128000 / 44100 rounded down;
        // the rest of the frame stays zero.
        byte[] f = new byte[417];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xFB;
        f[2] = (byte) 0x90;
        f[3] = (byte) 0xC0;
        // Side info: main_data_begin 9, private 5, scfsi 4, then 59 bits per granule with
        // global_gain 21 bits in.
        setBits(f, 32 + 18 + 21, 8, gain0);
        // setBits counts bits from the top bit of byte 0, so bit 32 + 18 + 21 = 71 is the lowest
        // bit of byte 8, and the second gain, at bit 130, starts at bit 5 of byte 16.
        setBits(f, 32 + 18 + 59 + 21, 8, gain1);
        return f;
    }

    /**
     * Writes the low count bits of value, most significant first, starting at bit offset. It only
     * sets ones, so the target must start zeroed, and a value of 0 leaves it unchanged.
     */
    private static void setBits(byte[] data, int offset, int count, int value) {
        for (int i = 0; i < count; i++) {
            int bit = (value >> (count - 1 - i)) & 1;
            int at = offset + i;
            if (bit == 1) {
                // at >> 3 picks the byte, and 7 - (at & 7) picks the bit within it, counted from
                // the top.
                data[at >> 3] |= (byte) (1 << (7 - (at & 7)));
            }
        }
    }

    @Test
    public void mp3SkipsTagAndGarbageAndCopiesFrames() throws Exception {
        // An ID3 header whose size field ends in 5, followed by 5 body bytes that the reader must
        // skip before the first frame.
        byte[] id3 = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 5, 1, 2, 3, 4, 5};
        byte[] a = mp3Frame(100, 140);
        byte[] b = mp3Frame(30, 20);
        byte[] c = mp3Frame(180, 10);
        // Two stray bytes between frames a and b must be skipped to find b.
        File in = write("song.mp3", concat(id3, a, new byte[]{0x12, 0x34}, b, c));

        CheapSoundFile sound = CheapSoundFile.create(in.getPath(), null);
        assertEquals("MP3", sound.getFiletype());
        assertEquals(3, sound.getNumFrames());
        assertEquals(1152, sound.getSamplesPerFrame());
        assertEquals(44100, sound.getSampleRate());
        assertEquals(1, sound.getChannels());
        assertEquals(128, sound.getAvgBitrateKbps());
        // Each frame's expected gain is the larger of its two granules' global gains: 140, 30 and
        // 180.
        assertArrayEquals(new int[]{140, 30, 180}, Arrays.copyOf(sound.getFrameGains(), 3));

        File out = folder.newFile("cut.mp3");
        // Asks for 5 frames from frame 1 while only 2 remain; the cut must be exactly b and c,
        // with neither the tag nor the stray bytes.
        sound.WriteFile(null, null, out.getPath(), 1, 5, false, false, 0);
        assertArrayEquals(concat(b, c), Files.readAllBytes(out.toPath()));
    }

    // ---- AAC

    /** An ADTS frame (AAC LC, 44.1 kHz, mono) holding a single channel element with the gain. */
    private static byte[] adts(int gain) {
        // The 20-byte payload starts with a 3-bit element id and a 4-bit tag, both 0, so those two
        // setBits calls change nothing; the gain follows at bit 7.
        byte[] payload = new byte[20];
        setBits(payload, 0, 3, 0);
        setBits(payload, 3, 4, 0);
        setBits(payload, 7, 8, gain);
        // The 13-bit frame length includes the 7-byte header. Here it is 27, spread as 27 >> 11 =
        // 0 in byte 3, 27 >> 3 = 3 in byte 4, and (27 & 7) << 5 = 0x60 in the top bits of byte 5.
        int length = 7 + payload.length;
        byte[] h = {(byte) 0xFF, (byte) 0xF1, (byte) (0x50 | (4 << 2)), (byte) (0x40 | (length >> 11)),
                (byte) (length >> 3), (byte) (((length & 7) << 5) | 0x1F), (byte) 0xFC};
        return concat(h, payload);
    }

    @Test
    public void aacAdtsGainsAndCut() throws Exception {
        byte[] a = adts(120);
        byte[] b = adts(60);
        byte[] c = adts(200);
        File in = write("voice.aac", concat(a, b, c));
        CheapSoundFile sound = CheapSoundFile.create(in.getPath(), null);
        assertEquals(3, sound.getNumFrames());
        assertEquals(44100, sound.getSampleRate());
        // Each frame holds a single element, so each frame's gain is that element's global gain.
        assertArrayEquals(new int[]{120, 60, 200}, Arrays.copyOf(sound.getFrameGains(), 3));
        File out = folder.newFile("cut.aac");
        // A cut of 1 frame from frame 2 must be the raw ADTS frame c, header included.
        sound.WriteFile(null, null, out.getPath(), 2, 1, false, false, 0);
        assertArrayEquals(c, Files.readAllBytes(out.toPath()));
    }

    /**
     * An MP4 box: a 4-byte big-endian size that counts the 8-byte header, then the type, then the
     * payloads joined.
     */
    private static byte[] box(String type, byte[]... payload) {
        byte[] body = concat(payload);
        return concat(be32(body.length + 8), type.getBytes(StandardCharsets.US_ASCII), body);
    }

    /**
     * Writes the top byte first, the order MP4 sizes and fields use.
     */
    private static byte[] be32(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    /** An m4a whose samples are raw data blocks (a channel pair with M/S off) of the gains. */
    private static byte[] m4a(int... gains) {
        // Each sample is 16 bytes, with the first channel's global gain at bit 21.
        byte[][] samples = new byte[gains.length][];
        for (int i = 0; i < gains.length; i++) {
            byte[] s = new byte[16];
            // CPE, tag 0, common_window 1, ics_info (long window, max_sfb 49, no predictor),
            // ms_mask_present 0, then the first channel's global_gain.
            setBits(s, 0, 3, 1);
            setBits(s, 7, 1, 1);
            setBits(s, 8, 4, 0);
            setBits(s, 12, 6, 49);
            setBits(s, 18, 1, 0);
            setBits(s, 19, 2, 0);
            setBits(s, 21, 8, gains[i]);
            samples[i] = s;
        }
        // The mp4a entry holds a channel count of 2 and a 16-bit sample size, with the rate in
        // 16.16 fixed point, hence 44100 << 16.
        byte[] sampleEntry = box("mp4a", new byte[6], new byte[]{0, 1}, new byte[8], new byte[]{0, 2, 0, 16},
                new byte[4], be32(44100 << 16));
        byte[] stsd = box("stsd", be32(0), be32(1), sampleEntry);
        // A single time-to-sample entry gives every sample 1024 ticks, matching the mdhd duration
        // of gains.length * 1024 at a timescale of 44100.
        byte[] stts = box("stts", be32(0), be32(1), be32(gains.length), be32(1024));
        // A single sample-to-chunk entry puts every sample in chunk 1, so one stco offset locates
        // them all.
        byte[] stsc = box("stsc", be32(0), be32(1), be32(1), be32(gains.length), be32(1));
        byte[][] sizes = new byte[gains.length][];
        for (int i = 0; i < gains.length; i++) {
            sizes[i] = be32(16);
        }
        // A sample size of 0 means sizes are listed per sample, here 16 for each.
        byte[] stsz = box("stsz", be32(0), be32(0), be32(gains.length), concat(sizes));
        byte[] ftyp = box("ftyp", "M4A ".getBytes(StandardCharsets.US_ASCII), be32(0));
        byte[] mdhd = box("mdhd", be32(0), be32(0), be32(0), be32(44100), be32(gains.length * 1024), be32(0));
        byte[] hdlr = box("hdlr", be32(0), be32(0), "soun".getBytes(StandardCharsets.US_ASCII), new byte[13]);
        // The chunk offset points past ftyp, moov and the mdat header; moov's size does not
        // depend on the offset's value, so it is built twice.
        byte[] moov = null;
        int offset = 0;
        for (int pass = 0; pass < 2; pass++) {
            byte[] stco = box("stco", be32(0), be32(1), be32(offset));
            byte[] stbl = box("stbl", stsd, stts, stsc, stsz, stco);
            moov = box("moov", box("trak", box("mdia", mdhd, hdlr, box("minf", stbl))));
            // The first pass runs with offset 0 only to learn moov's length. ftyp is 16 bytes and
            // the mdat header 8, so the second pass writes 16 + moov.length + 8.
            offset = ftyp.length + moov.length + 8;
        }
        // mdat holds the samples back to back, in the order stsz lists their sizes.
        return concat(ftyp, moov, box("mdat", concat(samples)));
    }

    @Test
    public void m4aSampleTableGainsAndCutRoundTrip() throws Exception {
        File in = write("song.m4a", m4a(90, 150, 30, 210));
        CheapSoundFile sound = CheapSoundFile.create(in.getPath(), null);
        assertEquals("AAC", sound.getFiletype());
        assertEquals(4, sound.getNumFrames());
        assertEquals(44100, sound.getSampleRate());
        // The channel count comes from the sample entry, which holds 2.
        assertEquals(2, sound.getChannels());
        assertArrayEquals(new int[]{90, 150, 30, 210}, sound.getFrameGains());

        File out = folder.newFile("cut.m4a");
        // Frames 1 and 2 are written out as an m4a again, so reopening the cut must give their
        // gains 150 and 30.
        sound.WriteFile(null, null, out.getPath(), 1, 2, false, false, 0);
        CheapSoundFile cut = CheapSoundFile.create(out.getPath(), null);
        assertEquals(2, cut.getNumFrames());
        assertArrayEquals(new int[]{150, 30}, cut.getFrameGains());
    }

    // ---- AMR

    @Test
    public void amrFrameTypesGiveGainsAndCut() throws Exception {
        // Builds a 32-byte speech frame, a 6-byte sid frame and a 1-byte no-data frame. Each
        // header byte holds the frame type shifted left by 3 with bit 2 set, for example 7 << 3 |
        // 4 = 60.
        byte[] speech = new byte[32];
        speech[0] = (byte) (7 << 3 | 4);
        byte[] sid = new byte[6];
        sid[0] = (byte) (8 << 3 | 4);
        byte[] none = {(byte) (15 << 3 | 4)};
        // The #!AMR\n magic starts the file, followed by the frames, with speech both first and
        // last.
        File in = write("call.amr", concat("#!AMR\n".getBytes(StandardCharsets.US_ASCII), speech, sid, none, speech));
        CheapSoundFile sound = CheapSoundFile.create(in.getPath(), null);
        assertEquals(4, sound.getNumFrames());
        assertEquals(8000, sound.getSampleRate());
        assertEquals(160, sound.getSamplesPerFrame());
        int[] gains = Arrays.copyOf(sound.getFrameGains(), 4);
        // Gains must fall from speech to sid to the no-data frame, which gives 0.
        assertTrue(gains[0] > gains[1]);
        assertTrue(gains[1] > gains[2]);
        assertEquals(0, gains[2]);

        File out = folder.newFile("cut.amr");
        // Frames 1 and 2 are the sid and no-data frames; the cut keeps the magic in front of them.
        sound.WriteFile(null, null, out.getPath(), 1, 2, false, false, 0);
        assertArrayEquals(concat("#!AMR\n".getBytes(StandardCharsets.US_ASCII), sid, none), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void unknownExtensionGivesNoReader() throws Exception {
        File in = write("notes.txt", new byte[]{1, 2, 3});
        // A .txt name gives no reader, and create returns null rather than throwing.
        assertNull(CheapSoundFile.create(in.getPath(), null));
        // The extension check ignores case, since a.M4A counts as supported.
        assertTrue(CheapSoundFile.isFilenameSupported("a.M4A"));
    }
}

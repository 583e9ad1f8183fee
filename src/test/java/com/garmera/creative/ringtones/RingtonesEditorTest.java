package com.garmera.creative.ringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.garmera.creative.R;
import com.garmera.creative.editor_ringtones.EditorRingtonesActivity;
import com.garmera.creative.editor_ringtones_utility.WaveformView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The ringtone editor opens a picked audio file and shows its waveform, with the end marker at the sound's end; its markers move the selection, which plays and saves as the cut file. */
@RunWith(RobolectricTestRunner.class)
public class RingtonesEditorTest {

    /** Two seconds of a 440 Hz tone, 8 kHz mono 16-bit PCM, as a WAV file. */
    private static byte[] wav() {
        return wav(8000, 2, 12000);
    }

    /** That many seconds of a 440 Hz tone of that amplitude at that rate, mono 16-bit PCM, as a WAV file. */
    private static byte[] wav(int rate, int seconds, int amplitude) {
        int samples = seconds * rate;
        ByteBuffer data = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) data.putShort((short) (amplitude * Math.sin(2 * Math.PI * 440 * i / rate)));
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        head.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head.array(), 0, 44);
        out.write(data.array(), 0, samples * 2);
        return out.toByteArray();
    }

    @Test
    public void pickedWavShowsItsWaveformWithTheEndMarkerAtTwoSeconds() throws Exception {
        File audio = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tone.wav");
        Files.write(audio.toPath(), wav());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // the editor reads the activity's display (its density) as it starts, as on a device
        System.setProperty("robolectric.createActivityContexts", "true");
        EditorRingtonesActivity editor;
        try {
            editor = Robolectric.buildActivity(EditorRingtonesActivity.class).setup().get();
            OPENED.add(editor);
        } finally {
            System.clearProperty("robolectric.createActivityContexts");
        }
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(audio)));
        WaveformView waveform = editor.findViewById(R.id.waveformview_editorringtones);
        EditText end = editor.findViewById(R.id.edittextviewend_editorringtones);
        // the end marker follows the player's duration, read when the player is ready
        whilePlayerRuns(() -> waveform.isInitialized() && !end.getText().toString().equals("0:00"));

        assertTrue(waveform.isInitialized());
        // seconds:hundredths of the selection's end, to the waveform's pixel
        String[] time = end.getText().toString().split(":");
        assertEquals(2.0, Integer.parseInt(time[0]) + Integer.parseInt(time[1]) / 100.0, 0.05);
    }
    /**
     * Waits for the condition while Media3's player works: its playback thread schedules its work
     * on the (paused) clock, so the main looper's clock is moved on in small steps.
     */
    private static void whilePlayerRuns(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The editors a test opened: their players are released after it, which ends their threads. */
    private static final List<EditorRingtonesActivity> OPENED = new ArrayList<>();

    @After
    public void releasePlayers() {
        for (EditorRingtonesActivity editor : OPENED) {
            if (player(editor) != null) player(editor).release();
        }
        OPENED.clear();
    }

    /** The editor's player (Media3's ExoPlayer), built once a picked file is loaded. */
    private static ExoPlayer player(EditorRingtonesActivity editor) {
        try {
            java.lang.reflect.Field field = EditorRingtonesActivity.class.getDeclaredField("player");
            field.setAccessible(true);
            return (ExoPlayer) field.get(editor);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The editor with the two-second WAV picked and shown, its player ready. */
    private static EditorRingtonesActivity openedWithTheWav() throws Exception {
        return openedWithTheWav(wav());
    }

    /** The editor with that WAV picked and shown, its player ready. */
    private static EditorRingtonesActivity openedWithTheWav(byte[] wav) throws Exception {
        File audio = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tone.wav");
        Files.write(audio.toPath(), wav);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        System.setProperty("robolectric.createActivityContexts", "true");
        EditorRingtonesActivity editor;
        try {
            editor = Robolectric.buildActivity(EditorRingtonesActivity.class).setup().get();
            OPENED.add(editor);
        } finally {
            System.clearProperty("robolectric.createActivityContexts");
        }
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(audio)));
        WaveformView waveform = editor.findViewById(R.id.waveformview_editorringtones);
        EditText end = editor.findViewById(R.id.edittextviewend_editorringtones);
        whilePlayerRuns(() -> waveform.isInitialized() && !end.getText().toString().equals("0:00")
                && player(editor) != null && player(editor).getPlaybackState() == Player.STATE_READY);
        return editor;
    }

    /** Drags the marker by that many seconds (negative: to the left). */
    private static void drag(EditorRingtonesActivity editor, int marker, double seconds) {
        WaveformView waveform = editor.findViewById(R.id.waveformview_editorringtones);
        View view = editor.findViewById(marker);
        float from = 500, to = from + (seconds < 0 ? -1 : 1) * waveform.secondsToPixels(Math.abs(seconds));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static double seconds(EditorRingtonesActivity editor, int field) {
        String[] time = ((EditText) editor.findViewById(field)).getText().toString().split(":");
        return Integer.parseInt(time[0]) + Integer.parseInt(time[1]) / 100.0;
    }

    @Test
    public void draggingTheMarkersMovesTheSelection() throws Exception {
        EditorRingtonesActivity editor = openedWithTheWav();

        // the end marker alone, then the start marker, which takes the end along
        drag(editor, R.id.markerviewend_editorringtones, -1.0);
        assertEquals(0.0, seconds(editor, R.id.edittextviewstart_editorringtones), 0.05);
        assertEquals(1.0, seconds(editor, R.id.edittextviewend_editorringtones), 0.05);
        drag(editor, R.id.markerviewstart_editorringtones, 0.5);
        assertEquals(0.5, seconds(editor, R.id.edittextviewstart_editorringtones), 0.05);
        assertEquals(1.5, seconds(editor, R.id.edittextviewend_editorringtones), 0.05);
    }

    @Test
    public void playPlaysTheSelectionFromItsStart() throws Exception {
        EditorRingtonesActivity editor = openedWithTheWav();
        drag(editor, R.id.markerviewstart_editorringtones, 0.5);

        // the player's seeks and its start (the short clip then plays out within a few steps here)
        ExoPlayer player = player(editor);
        List<Long> seeks = new ArrayList<>();
        List<Boolean> started = new ArrayList<>();
        player.addListener(new Player.Listener() {
            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) seeks.add(newPosition.positionMs);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying) started.add(true);
            }
        });
        editor.findViewById(R.id.buttonplaypause_editorringtones).performClick();
        whilePlayerRuns(() -> !started.isEmpty());

        assertEquals(1, started.size());
        assertEquals(1, seeks.size());
        assertEquals(500, seeks.get(0), 20);
    }

    @Test
    public void saveWritesTheCutSelectionToTheDevicesRingtones() throws Exception {
        EditorRingtonesActivity editor = openedWithTheWav();
        drag(editor, R.id.markerviewend_editorringtones, -1.0);
        drag(editor, R.id.markerviewstart_editorringtones, 0.5);
        ((EditText) editor.findViewById(R.id.edittextviewtitle_editorringtones)).setText("Bell");
        ((EditText) editor.findViewById(R.id.edittextviewauthor_editorringtones)).setText("Me");

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // a free user is offered the rewarded video first; the save follows it
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.buttonwatch_rewardedvideo).performClick();
        RingtonesScreens.waitFor(20, editor::isFinishing);

        byte[] saved;
        try (Cursor c = editor.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // named and typed as the WAV it holds
            assertEquals("Bell - Me.wav", c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
            assertEquals("audio/x-wav", c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            Uri entry = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
            try (InputStream in = editor.getContentResolver().openInputStream(entry)) {
                saved = in.readAllBytes();
            }
        }
        // a WAV of the one second between the markers (8 kHz mono 16-bit)
        ByteBuffer head = ByteBuffer.wrap(saved).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(saved, 0, 4));
        assertEquals(1.0, head.getInt(40) / 16000.0, 0.15);
    }

    @Test
    public void savedWavCutIsAnUntaggedRiffOfTheSelectedSamples() throws Exception {
        // near its end, this tone's samples read to mp3agic as an MPEG frame, so tagging it "succeeds"
        byte[] input = wav(44100, 3, 7000);
        EditorRingtonesActivity editor = openedWithTheWav(input);
        drag(editor, R.id.markerviewstart_editorringtones, 0.5);
        double start = seconds(editor, R.id.edittextviewstart_editorringtones), end = seconds(editor, R.id.edittextviewend_editorringtones);
        ((EditText) editor.findViewById(R.id.edittextviewtitle_editorringtones)).setText("Sine cut");
        ((EditText) editor.findViewById(R.id.edittextviewauthor_editorringtones)).setText("Bar band");

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.buttonwatch_rewardedvideo).performClick();
        RingtonesScreens.waitFor(20, editor::isFinishing);

        byte[] saved;
        try (Cursor c = editor.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Sine cut - Bar band.wav", c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
            Uri entry = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
            try (InputStream in = editor.getContentResolver().openInputStream(entry)) {
                saved = in.readAllBytes();
            }
        }
        // a RIFF header, then the selection's samples: the input's last (end - start) seconds, and nothing after them
        int length = ByteBuffer.wrap(saved).order(ByteOrder.LITTLE_ENDIAN).getInt(40);
        assertEquals("RIFF", new String(saved, 0, 4));
        assertEquals(end - start, length / 88200.0, 0.05);
        assertEquals(44 + length, saved.length);
        assertArrayEquals(Arrays.copyOfRange(input, input.length - length, input.length), Arrays.copyOfRange(saved, 44, saved.length));
    }
}

package com.garmera.creative.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.garmera.creative.R;
import com.garmera.creative.editor_ringtones.EditorRingtonesActivity;
import com.garmera.creative.editor_ringtones_utility.WaveformView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** The ringtone editor opens a picked audio file and shows its waveform, with the end marker at the sound's end. */
@RunWith(RobolectricTestRunner.class)
public class RingtonesEditorTest {

    /** Two seconds of a 440 Hz tone, 8 kHz mono 16-bit PCM, as a WAV file. */
    private static byte[] wav() {
        int rate = 8000, samples = 2 * rate;
        ByteBuffer data = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) data.putShort((short) (12000 * Math.sin(2 * Math.PI * 440 * i / rate)));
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
        // the editor plays its working copy of the file; the player reports that copy's two seconds
        String copy = RuntimeEnvironment.getApplication().getCacheDir()
                + RuntimeEnvironment.getApplication().getString(R.string.cachefolderpath_ringtoneseditor) + "RINGTONES.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(copy)), new ShadowMediaPlayer.MediaInfo(2000, 0));

        // the editor reads the activity's display (its density) as it starts, as on a device
        System.setProperty("robolectric.createActivityContexts", "true");
        EditorRingtonesActivity editor;
        try {
            editor = Robolectric.buildActivity(EditorRingtonesActivity.class).setup().get();
        } finally {
            System.clearProperty("robolectric.createActivityContexts");
        }
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(audio)));
        WaveformView waveform = editor.findViewById(R.id.waveformview_editorringtones);
        EditText end = editor.findViewById(R.id.edittextviewend_editorringtones);
        RingtonesScreens.waitFor(() -> waveform.isInitialized() && !end.getText().toString().equals("0:00"));

        assertTrue(waveform.isInitialized());
        // seconds:hundredths of the selection's end, to the waveform's pixel
        String[] time = end.getText().toString().split(":");
        assertEquals(2.0, Integer.parseInt(time[0]) + Integer.parseInt(time[1]) / 100.0, 0.05);
    }
}

/*
 * Decodes the activity's temp sound file into a CheapSoundFile and reports progress to the
 * activity's loadHandler as messages whose Bundle carries an int "action": 0 on success, 1 on
 * failure and 3 for an unsupported extension. The decoded file is stored in exactly one of
 * mp3Editor or m4aEditor, and the other field is cleared. When fileLoaded is true, binding the
 * waveform and resetting the scroll state are posted to the main looper, because that step touches
 * views, and it ends with its own action message.
 */
package com.garmera.creative.editor_ringtones;

import app.core.ErrorLogger;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garmera.creative.editor_ringtones_utility.CheapSoundFile;

class EditorRingtonesSoundLoader implements Runnable {

    private final EditorRingtonesActivity activity;

    EditorRingtonesSoundLoader(EditorRingtonesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // With no dot in the path, lastIndexOf returns -1 and substring throws, which the
            // catch below reports as action 1. For "/tmp/a.MP3" this gives ".MP3", and the
            // case-insensitive checks still match it.
            String extension = activity.tempFilePath.substring(activity.tempFilePath.lastIndexOf("."));
            // The decoder is chosen by file extension
            if (extension.equalsIgnoreCase(".aac") || extension.equalsIgnoreCase(".amr") || extension.equalsIgnoreCase(".mp3") || extension.equalsIgnoreCase(".wav") || extension.equalsIgnoreCase(".m4a")) {
                activity.m4aEditor = null;
                // Both branches call the same factory; the extension only decides which field
                // holds the result.
                activity.mp3Editor = CheapSoundFile.create(activity.tempFilePath, null);
            } else if (extension.equalsIgnoreCase(".3gpp") || extension.equalsIgnoreCase(".3gp") || extension.equalsIgnoreCase(".ogg")) {
                activity.mp3Editor = null;
                activity.m4aEditor = CheapSoundFile.create(activity.tempFilePath, null);
            } else {
                activity.mp3Editor = null;
                activity.m4aEditor = null;
                // An unsupported extension sends action 3 and then falls through. Since both
                // fields are now null, action 1 is sent as well.
                Bundle data = new Bundle();
                data.putInt("action", 3);
                Message message = Message.obtain();
                message.setData(data);
                activity.loadHandler.sendMessage(message);
            }

            // This also catches a factory call that returned null.
            if (activity.mp3Editor == null && activity.m4aEditor == null) {
                Bundle data = new Bundle();
                data.putInt("action", 1);
                Message message = Message.obtain();
                message.setData(data);
                activity.loadHandler.sendMessage(message);
                return;
            }
        } catch (Exception e) {
            // The handler is told of the failure first; the return skips both action 0 and the
            // waveform step.
            Bundle data = new Bundle();
            data.putInt("action", 1);
            Message message = Message.obtain();
            message.setData(data);
            activity.loadHandler.sendMessage(message);

            new ErrorLogger().logError(activity, "EditorRingtonesActivity", "run", e.getMessage(), 1, false, activity.lifecycleState);
            return;
        }

        // This is reached only when one decoder field is non-null.
        Bundle data = new Bundle();
        data.putInt("action", 0);
        Message message = Message.obtain();
        message.setData(data);
        activity.loadHandler.sendMessage(message);

        // When fileLoaded is false, action 0 is the last message this run sends.
        if (activity.fileLoaded) {
            Handler finishLoadingHandler = new Handler(Looper.getMainLooper());
            finishLoadingHandler.post(() -> {
                try {
                    // The fields are read again inside the posted task, so if both have been
                    // cleared by the time it runs, it reports action 1 instead of binding.
                    if (activity.mp3Editor != null) {
                        activity.waveformView.setSoundFile(activity.mp3Editor);
                    } else if (activity.m4aEditor != null) {
                        activity.waveformView.setSoundFile(activity.m4aEditor);
                    } else {
                        Bundle data1 = new Bundle();
                        data1.putInt("action", 1);
                        Message message1 = Message.obtain();
                        message1.setData(data1);
                        activity.loadHandler.sendMessage(message1);
                        return;
                    }
                    // totalWidth is read only after setSoundFile and applyDensity, so it comes
                    // from the newly bound sound.
                    activity.waveformView.applyDensity(activity.density);

                    activity.totalWidth = activity.waveformView.getTotalWidth();
                    // These clear the state left by any previous file: -1 for the last start and
                    // end text, and zero offset, offset goal and fling velocity, all set before
                    // resetPositions runs.
                    activity.lastStartText = -1;
                    activity.lastEndText = -1;
                    activity.touching = false;
                    activity.offset = 0;
                    activity.offsetGoal = 0;
                    activity.flingVelocity = 0;

                    activity.resetPositions();

                    // On this path the handler receives action 0 twice, once after decoding and
                    // once after the view is bound.
                    Bundle data1 = new Bundle();
                    data1.putInt("action", 0);
                    Message message1 = Message.obtain();
                    message1.setData(data1);
                    activity.loadHandler.sendMessage(message1);
                } catch (Exception e) {
                    Bundle data1 = new Bundle();
                    data1.putInt("action", 1);
                    Message message1 = Message.obtain();
                    message1.setData(data1);
                    activity.loadHandler.sendMessage(message1);

                    new ErrorLogger().logError(activity, "EditorRingtonesActivity", "run", e.getMessage(), 1, false, activity.lifecycleState);
                }
            });
        }
    }
}

package com.garmera.creative.editor_ringtones;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.NavigationDrawerController;
import app.core.PermissionUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;
import app.notification3.NotificationData;
import app.notification3.NotificationUtility;
import app.purchase.Premium;
import ads.AdsManager;
import analytics.ScreenTracker;
import com.garmera.creative.editor_ringtones_utility.CheapSoundFile;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.editor_ringtones_utility.MarkerView;
import com.garmera.creative.editor_ringtones_utility.WaveformView;
import com.garmera.creative.ringtones.RingtonesUploadActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import androidx.media3.exoplayer.ExoPlayer;

public class EditorRingtonesActivity extends AppCompatActivity implements MarkerView.MarkerListener, WaveformView.WaveformListener {

    SettingsPreferences settings;
    private Premium billing;
    private NotificationUtility notificationHelper;
    private ProgressDialog progressDialog;
    private AdsManager adManager;
    NavigationDrawerController navigationDrawer;
    /**
     * Lifecycle marker read by the UI checks. It is set to 0 in initializeVar, onStart and
     * onResume, to 1 in onPause and onStop, and to 2 at the start of onDestroy. Toasts, dialogs
     * and the ad gate are decided by BinaryUtility.isZeroOrOne of this value, and each error log
     * call is passed it.
     */
    int lifecycleState;

    private RelativeLayout editorLayout;
    private TextView messageView;
    private ImageButton backButton;
    private ImageButton playPauseButton;
    private ImageButton forwardButton;
    private EditText startEdit;
    private EditText endEdit;
    private TextView durationText;
    private TextView durationUnitText;
    private ImageView zoomOutButton;
    private ImageView zoomInButton;
    WaveformView waveformView;
    private MarkerView startMarker;
    private MarkerView endMarker;
    private EditText titleEdit;
    private EditText authorEdit;

    /**
     * One-shot flags. When one is set, the next updateDisplay leaves the matching time field
     * untouched and then clears the flag. This keeps text the user typed, or text restored after a
     * zoom, from being replaced by the formatted marker time.
     */
    private boolean skipStartUpdate;
    private boolean skipEndUpdate;
    private boolean startMarkerVisible;
    private boolean endMarkerVisible;
    /**
     * Measured width of the waveform view in pixels, refreshed in waveformDraw. Half of it is used
     * to centre a marker or the playback cursor, so centring has no effect until the view has been
     * drawn once.
     */
    private int waveformWidth;
    /**
     * Marker positions last written into the start and end fields. updateDisplay rewrites a field
     * only when its marker has moved since that write; the -1 set in initializeVar forces the
     * first write.
     */
    int lastStartText;
    int lastEndText;
    /**
     * Width of the whole waveform in pixels at the current zoom, read back from
     * waveformView.maxPos() after each zoom. trap and the marker handlers clamp positions to the
     * range 0..totalWidth.
     */
    int totalWidth;
    /**
     * offset is the waveform's current left edge in pixels, and offsetGoal is the left edge it is
     * easing toward. Each updateDisplay call moves offset one step toward offsetGoal unless a
     * fling or a touch is in progress.
     */
    int offsetGoal;
    int offset;
    /**
     * Marker positions in waveform pixels at the current zoom. The view converts them to
     * milliseconds, seconds or frames, and a zoom replaces both with the view's rescaled values.
     */
    private int startPosition;
    private int endPosition;
    /**
     * Bounds of the span being previewed, in milliseconds, set by onPlay. updateDisplay stops
     * playback at playbackEnd, and the skip buttons and taps keep their seeks inside these bounds.
     */
    private int playbackStart;
    private int playbackEnd;
    /**
     * Length of the loaded audio in whole seconds, or -1 while it is unknown. The READY handler in
     * playbackListener acts only while the value is -1. While it is -1, resetPositions places the
     * end marker at 0 seconds.
     */
    private int durationSeconds;
    /**
     * Runs on the main thread and receives saveRunnable's result as an int under the "action" key:
     * 0 after the cut was written, 1 after a failure. The progress dialog shown by saveFile is
     * dismissed first in both cases. On success, pendingAction, chosen from the menu, decides what
     * follows.
     */
    private final Handler saveHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {

                int action = msg.getData().getInt("action");

                progressDialog.dismiss();

                switch (action) {

                    case 0:

                        // pendingAction 2 means upload: savedUri is handed to the upload screen,
                        // with read permission granted on it.
                        if (pendingAction == 2) {

                            Intent intent = new Intent(EditorRingtonesActivity.this, RingtonesUploadActivity.class);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra("uri", savedUri);
                            startActivity(intent);

                        } else if (pendingAction == 3) {

                            // pendingAction 3 means share: a send intent carries savedUri as its
                            // stream and is wrapped in a chooser titled with the share string.
                            Intent shareIntent = new Intent();
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("audio/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, savedUri);
                            Intent chooserIntent = Intent.createChooser(shareIntent, getResources().getString(R.string.share));
                            // The chooser is started only when some app resolves the send intent.
                            // Otherwise the bare send intent is started, and any exception it
                            // throws lands in the catch below.
                            if (shareIntent.resolveActivity(getPackageManager()) != null)
                                startActivity(chooserIntent);
                            else
                                startActivity(shareIntent);

                        } else {

                            // Any other pendingAction is a plain save. A notification is posted
                            // when notifications are allowed and the download/save notification
                            // setting is on, and tapping it opens savedUri in a viewer. After that
                            // a toast is shown and the activity returns home.
                            if (PermissionUtility.canPostNotifications(EditorRingtonesActivity.this) &&
                                    settings.getNotificationDownloadSave()) {
                                NotificationData notification = new NotificationData();
                                notification.setTitle(displayName);
                                notification.setText(getResources().getString(R.string.savecompleted) + " (" + getResources().getString(R.string.ringtones) + ")");
                                notification.setLargeIcon(notificationHelper.createLargeIcon(R.drawable.ringtones));
                                notification.setWhen(System.currentTimeMillis());
                                notification.setChannelId(getResources().getString(R.string.messageservice_channelid_downloadsave));
                                notification.setChannelName(getResources().getString(R.string.download) + "/" + getResources().getString(R.string.save));
                                notification.setSubText(getResources().getString(R.string.messageservice_groupid_downloadsave));
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                intent.setDataAndType(savedUri, "audio/*");
                                notification.setContentIntent(intent);
                                notification.setShowActions(false);
                                // The id is the millisecond clock cast to int, so each save is
                                // posted under a fresh id instead of reusing a fixed one. The
                                // summary id from resources groups these notifications.
                                notification.setNotificationId((int) System.currentTimeMillis());
                                notification.setSummaryId(getResources().getInteger(R.integer.messageservice_summaryid_downloadsave));
                                notificationHelper.showNotificationNow(notification, false);
                            }

                            Toast.makeText(EditorRingtonesActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();

                            FinishUtility.finishToHome(EditorRingtonesActivity.this);

                        }
                        break;

                    // Action 1 only logs. On its write-failure paths saveRunnable has already
                    // deleted the item it created.
                    case 1:

                        new ErrorLogger().logError(EditorRingtonesActivity.this, "EditorRingtonesActivity", "handler_savefile", getResources().getString(R.string.handler_error), 2, true, lifecycleState);
                        break;

                }

                // After an upload or share the rewarded ad is destroyed and loaded again, so a
                // fresh ad is ready for the next request. A plain save leaves through finishToHome
                // instead.
                if (pendingAction == 2 || pendingAction == 3) {
                    adManager.destroyInterstitialRewarded();
                    adManager.loadInterstitialRewarded();
                }

            } catch (Exception e) {
                new ErrorLogger().logError(EditorRingtonesActivity.this, "EditorRingtonesActivity", "handler_savefile", e.getMessage(), 2, true, lifecycleState);
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Receives the loader's results on the main thread, also keyed by "action": 0 means the audio
     * is ready, 1 is a load failure and 3 is an unreadable file. A message with action 2 leaves
     * the progress dialog showing and matches no case.
     */
    final Handler loadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {

                int action = msg.getData().getInt("action");

                if (action != 2)
                    progressDialog.dismiss();

                switch (action) {

                    case 0:

                        // tempFilePath is the cache copy made in loadFile. It is a plain file
                        // path, parsed into a Uri for the player.
                        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(tempFilePath));

                        // The loader reports action 0 twice (decoded, then waveform set): the
                        // earlier player is released, so only the one in player reports its state.
                        if (player != null) {
                            player.release();
                        }
                        player = new ExoPlayer.Builder(EditorRingtonesActivity.this).build();
                        player.setMediaItem(mediaItem);
                        player.addListener(playbackListener);
                        // The player is prepared but not started; onPlay starts it. When it
                        // reaches READY, playbackListener fills in durationSeconds and the default
                        // selection.
                        player.setPlayWhenReady(false);
                        player.prepare();

                        initializeLayout();

                        updateDisplay();

                        break;

                    case 1:

                        // Clearing sourceUri makes initializeLayout hide the editor, show the
                        // message view and switch the menu back to its add item.
                        sourceUri = null;

                        initializeLayout();

                        new ErrorLogger().logError(EditorRingtonesActivity.this, "EditorRingtonesActivity", "handler_loadfile", getResources().getString(R.string.handler_error), 2, true, lifecycleState);
                        break;

                    case 3:

                        // Action 3 only warns with a toast. The dialog was dismissed above and the
                        // layout is left as it was.
                        if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                            Toast.makeText(EditorRingtonesActivity.this, getResources().getString(R.string.fileerror_editorringtones), Toast.LENGTH_SHORT).show();
                        }

                        break;

                }

            } catch (Exception e) {
                new ErrorLogger().logError(EditorRingtonesActivity.this, "EditorRingtonesActivity", "handler_loadfile", e.getMessage(), 2, true, lifecycleState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * True from the moment onPlay starts playback until pauseAudio. Together with a non-null
     * player, it decides whether updateDisplay follows the cursor and whether the skip buttons
     * seek or move to a marker.
     */
    private boolean playing;
    /**
     * Set while a marker is being nudged by keys. waveformDraw does not ease the scroll toward its
     * goal while it is set.
     */
    private boolean markerTouchActive;
    /**
     * True while a finger drags the waveform or a marker. While it is set, setOffsetGoalNoUpdate
     * and the easing and fling in updateDisplay leave the scroll alone.
     */
    boolean touching;
    private float touchStartX;
    private int touchStartOffset;
    /**
     * Fling speed set by waveformFling, with the sign reversed. updateDisplay turns it into scroll
     * steps and decays it to 0.
     */
    int flingVelocity;
    private long touchStartTime;
    /**
     * Marker drawing offsets in pixels, converted from dp in initializeVar and used by
     * updateDisplay to place the marker views.
     */
    private int markerPaddingLeft;
    private int markerPaddingRight;
    private int markerMargin;
    /**
     * Marker positions at the moment the current marker drag began; drag moves are measured from
     * these.
     */
    private int markerStartAtTouch;
    private int markerEndAtTouch;
    float density;
    /**
     * Uri of the audio being edited, or null when nothing is loaded. It decides whether the editor
     * or the message is shown and which menu items appear.
     */
    Uri sourceUri;
    /**
     * MediaStore item created for the current save, upload or share.
     * createSaveUploadShareRingtones sets it, and the delete helpers clear it.
     */
    private Uri savedUri;
    /**
     * Cache copy of the source audio made by loadFile; the player plays this file rather than
     * sourceUri.
     */
    String tempFilePath;
    /**
     * Folder inside the app cache that holds the source copy and the temporary copies used for
     * tagging.
     */
    private String cacheFolderPath;
    /**
     * Menu action in progress: 0 add, 1 save, 2 upload, 3 share. It selects what saveHandler does
     * after a save and whether deleteUploadShareRingtones removes the written item.
     */
    private int pendingAction;
    boolean fileLoaded;
    /**
     * Guards for the text watchers. Each is set just before a programmatic setText so that the
     * change it triggers is skipped once.
     */
    private boolean ignoreTitleChange;
    private boolean ignoreAuthorChange;
    /**
     * Extension of the item being written, set by createSaveUploadShareRingtones. Only ".mp3" gets
     * tags after writing.
     */
    private String saveExtension;
    private String displayName;
    private String savedFolder;
    private String savedFilePath;
    /**
     * Sound data for the loaded file. saveRunnable writes with mp3Editor when it is set, otherwise
     * with m4aEditor, and reports failure when both are null.
     */
    CheapSoundFile mp3Editor;
    CheapSoundFile m4aEditor;
    /**
     * Preview player, built by loadHandler for each ready result and released in onDestroy.
     */
    private ExoPlayer player;

    /**
     * Registered as a field so that it exists before the activity starts, as the result API
     * requires. A successful pick that carries a data URI replaces sourceUri and runs loadFile. A
     * cancel, or a result without data, leaves the current file loaded.
     */
    private final ActivityResultLauncher<Intent> pickAudioLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {

            try {

                if (result.getResultCode() == Activity.RESULT_OK) {

                    Intent intent = result.getData();
                    if (intent != null) {
                        if (intent.getData() != null) {
                            sourceUri = intent.getData();
                            loadFile();
                        }
                    }

                }

            } catch (Exception e) {
                new ErrorLogger().logError(EditorRingtonesActivity.this, "EditorRingtonesActivity", "onActivityResult", e.getMessage(), 0, true, lifecycleState);
            }

        }
    });
    private final Player.Listener playbackListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            switch (playbackState) {
                case Player.STATE_IDLE:

                    break;

                case Player.STATE_BUFFERING:

                    break;

                case Player.STATE_READY:

                    try {

                        // getDuration is in milliseconds, and the integer division drops the
                        // fraction, so 29 900 ms becomes 29 seconds. resetPositions then places
                        // the end marker from this value.
                        if (durationSeconds == -1) {
                            durationSeconds = (int) (player.getDuration() / 1000L);
                            resetPositions();
                            updateDisplay();
                        }

                    } catch (Exception e) {
                        new ErrorLogger().logError(EditorRingtonesActivity.this, "EditorRingtonesActivity", "onPlaybackStateChanged", e.getMessage(), 0, true, lifecycleState);
                    }

                    break;

                case Player.STATE_ENDED:

                    try {

                        // When the media ends before playbackEnd is reached, the button and cursor
                        // are reset as if the user had paused.
                        pauseAudio();

                    } catch (Exception e) {
                        new ErrorLogger().logError(EditorRingtonesActivity.this, "EditorRingtonesActivity", "onPlaybackStateChanged", e.getMessage(), 0, true, lifecycleState);
                    }

                    break;
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            try {
                new ErrorLogger().logError(EditorRingtonesActivity.this, "EditorRingtonesActivity", "onPlayerError", error.getMessage(), 0, true, lifecycleState);
                return;

            } catch (Exception e) {
                new ErrorLogger().logError(EditorRingtonesActivity.this, "EditorRingtonesActivity", "onPlayerError", e.getMessage(), 0, true, lifecycleState);
                return;
            }
        }
    };
    /**
     * Started on a new worker thread by loadFile once the cache copy exists; it is given the
     * activity itself.
     */
    private final Runnable loadRunnable = new EditorRingtonesSoundLoader(this);
    /**
     * Runs on the worker thread started by saveFile and ends by posting a message to saveHandler.
     * It posts action 0 once a cut was written, even if tagging failed afterwards, and action 1 on
     * any failure before that.
     */
    private final Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                // Characters that are not allowed in file names (backslash, slash, colon,
                // asterisk, question mark, quote, angle brackets, pipe) are removed, because title
                // and author form the item's display name.
                String title = titleEdit.getText().toString().trim().replaceAll("[\\\\/:*?\"<>|]", "");
                String author = authorEdit.getText().toString().trim().replaceAll("[\\\\/:*?\"<>|]", "");
                if (waveformView != null && waveformView.isInitialized()) {

                    // Marker pixels are converted to milliseconds and then, through
                    // secondsToFrames, to a first frame and a frame count (end minus start).
                    // fadeOutTime holds the frame count of 5 seconds and goes to the MP3 writer as
                    // its last argument; the M4A writer gets 0 there.
                    final int start = waveformView.pixelsToMillisecs(startPosition);
                    final int end = waveformView.pixelsToMillisecs(endPosition);
                    final int startByte = waveformView.secondsToFrames(start * 0.001);
                    final int endByte = waveformView.secondsToFrames(end * 0.001);
                    final int startToEndOffset = waveformView.secondsToFrames(end * 0.001) - startByte;
                    final int fadeOutTime = waveformView.secondsToFrames(5.0);

                    if (mp3Editor != null) {

                        // This creates the MediaStore entry and sets savedUri, saveExtension and
                        // displayName before the writer runs, so the writer has a target. A WAV
                        // input is written as WAV (CheapWAV), so it is named .wav.
                        createSaveUploadShareRingtones(title, author, "WAV".equals(mp3Editor.getFiletype()) ? ".wav" : ".mp3");

                        // If the write throws, the half-made item is deleted and the same range is
                        // written as WAV under a new ".wav" item. If that also fails, the item is
                        // deleted again, action 1 is reported and the thread stops.
                        try {
                            mp3Editor.WriteFile(EditorRingtonesActivity.this, savedUri, savedFilePath, startByte, startToEndOffset, false, false, fadeOutTime);
                        } catch (Exception ex) {
                            try {

                                deleteSaveUploadShareRingtones();
                                createSaveUploadShareRingtones(title, author, ".wav");
                                mp3Editor.writewavfile(EditorRingtonesActivity.this, savedUri, savedFilePath, startByte, startToEndOffset, false, false, fadeOutTime);

                            } catch (Exception e) {
                                deleteSaveUploadShareRingtones();
                                Message messageStop = Message.obtain();
                                Bundle bundleStop = new Bundle();
                                bundleStop.putInt("action", 1);
                                messageStop.setData(bundleStop);
                                saveHandler.sendMessage(messageStop);
                                return;
                            }
                        }

                    } else if (m4aEditor != null) {

                        createSaveUploadShareRingtones(title, author, ".m4a");

                        try {
                            // The M4A writer gets endByte - startByte frames, the same count that
                            // startToEndOffset holds in the MP3 branch.
                            m4aEditor.WriteFile(EditorRingtonesActivity.this, savedUri, savedFilePath, startByte, endByte - startByte, false, false, 0);
                        } catch (Exception ex) {
                            try {

                                deleteSaveUploadShareRingtones();
                                createSaveUploadShareRingtones(title, author, ".wav");
                                m4aEditor.writewavfile(EditorRingtonesActivity.this, savedUri, savedFilePath, startByte, endByte - startByte, false, false, 0);

                            } catch (Exception e) {
                                deleteSaveUploadShareRingtones();
                                Message messageStop = Message.obtain();
                                Bundle bundleStop = new Bundle();
                                bundleStop.putInt("action", 1);
                                messageStop.setData(bundleStop);
                                saveHandler.sendMessage(messageStop);
                                return;
                            }
                        }

                    } else {
                        // Neither editor is set, so nothing can be written.
                        Message messageStop = Message.obtain();
                        Bundle bundleStop = new Bundle();
                        bundleStop.putInt("action", 1);
                        messageStop.setData(bundleStop);
                        saveHandler.sendMessage(messageStop);
                        return;
                    }

                    try {

                        // Only an MP3 cut is tagged; WAV and M4A cuts stay as written. Tags are
                        // written through a file path. A MediaStore item is therefore copied to a
                        // cache file, tagged there and copied back into savedUri. The cache file
                        // and tagging leftovers are then removed.
                        if (savedUri != null && ".mp3".equals(saveExtension)) {

                            // This local displayName shadows the field. The field keeps the
                            // possibly numbered name from createSaveUploadShareRingtones, while
                            // the cache copy is named title - author plus the extension.
                            String displayName = title + " - " + author;
                            String saveFilePath = cacheFolderPath + displayName + saveExtension;

                            File saveFolder = new File(cacheFolderPath);
                            if (!saveFolder.exists())
                                saveFolder.mkdirs();

                            File saveFile = new File(saveFilePath);
                            // A copy left from an earlier save is removed so that createNewFile
                            // can succeed. If createNewFile still returns false, tagging is
                            // skipped and the untagged cut is kept.
                            if (saveFile.exists())
                                saveFile.delete();

                            if (saveFile.createNewFile()) {

                                FileOutputStream out = new FileOutputStream(saveFile);
                                InputStream in = getContentResolver().openInputStream(savedUri);
                                byte[] buffer = new byte[1024];
                                int n;
                                if (in != null) {
                                    while ((n = in.read(buffer)) != -1) {
                                        out.write(buffer, 0, n);
                                    }
                                    in.close();
                                }
                                out.flush();
                                out.close();

                                updateMusicMetadata(title, author, saveFilePath);

                                // The tagged file replaces the item's whole content ("wt"
                                // truncates it first). If tagging failed, updateMusicMetadata left
                                // the copy unchanged, so the same bytes are written back.
                                OutputStream outputStream = getContentResolver().openOutputStream(savedUri, "wt");
                                if (outputStream != null) {
                                    FileInputStream inputStream = new FileInputStream(saveFile);
                                    while ((n = inputStream.read(buffer)) != -1) {
                                        outputStream.write(buffer, 0, n);
                                    }
                                    inputStream.close();
                                    outputStream.flush();
                                    outputStream.close();
                                }

                                saveFile.delete();

                                deleteTempMusicMetadata(cacheFolderPath);

                            }

                        } else if (".mp3".equals(saveExtension) && savedFilePath != null && !savedFilePath.isEmpty()) {

                            updateMusicMetadata(title, author, savedFilePath);

                            deleteTempMusicMetadata(savedFolder);

                        }

                    } catch (Exception e) {
                        // Tagging problems are only logged; the cut still counts as saved below.
                        new ErrorLogger().logError(EditorRingtonesActivity.this, "EditorRingtonesActivity", "run", e.getMessage(), 1, false, lifecycleState);
                    }

                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 0);
                    message.setData(bundle);
                    saveHandler.sendMessage(message);

                } else {
                    // The waveform has not been built, so marker pixels cannot be converted and
                    // nothing is written.
                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 1);
                    message.setData(bundle);
                    saveHandler.sendMessage(message);
                }

            } catch (Exception e) {

                // An unexpected exception anywhere above still reports action 1, so the progress
                // dialog is dismissed.
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putInt("action", 1);
                message.setData(bundle);
                saveHandler.sendMessage(message);

                new ErrorLogger().logError(EditorRingtonesActivity.this, "EditorRingtonesActivity", "run", e.getMessage(), 1, false, lifecycleState);
            }
        }
    };

    //region Private Methods
    private void initializeLayout() {
        // Switches between the editor and the empty-state message according to sourceUri.
        // invalidateOptionsMenu makes onCreateOptionsMenu run again, so the add item and the save,
        // upload and share items follow the same choice. Both markers are made fully visible
        // before updateDisplay recomputes where they belong.
        try {

            invalidateOptionsMenu();

            if (sourceUri != null) {

                editorLayout.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.INVISIBLE);

                startMarkerVisible = true;
                startMarker.setAlpha(1.0f);
                endMarkerVisible = true;
                endMarker.setAlpha(1.0f);

                initializeDurationText();
                initializePlayPauseLayout();
                updateDisplay();

            } else {

                editorLayout.setVisibility(View.INVISIBLE);
                messageView.setVisibility(View.VISIBLE);

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "initialize_layout", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void initializePlayPauseLayout() {
        // Shows the stop icon and both skip buttons while playing, and the play icon without skip
        // buttons otherwise. The icon is tinted with the on-background colour that matches the
        // dark or light theme setting.
        try {

            if (player != null && playing) {
                playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.player_stop));
                backButton.setVisibility(View.VISIBLE);
                forwardButton.setVisibility(View.VISIBLE);
            } else {
                playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.player_play));
                backButton.setVisibility(View.GONE);
                forwardButton.setVisibility(View.GONE);
            }

            if (settings.isDarkTheme()) {
                playPauseButton.setColorFilter(ContextCompat.getColor(this, R.color.colorOnBackgroundDark), PorterDuff.Mode.SRC_ATOP);
            } else {
                playPauseButton.setColorFilter(ContextCompat.getColor(this, R.color.colorOnBackground), PorterDuff.Mode.SRC_ATOP);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "initialize_playpauselayout", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void initializeVar() {
        // Creates the helpers and binds the views. It must run after the layout is set and before
        // initializeLayout and initializeClick, which use these views and adManager. Selection,
        // playback and save state are reset to their empty values here.
        try {

            settings = new SettingsPreferences(this);
            billing = new Premium(this);
            notificationHelper = new NotificationUtility(this);
            progressDialog = new ProgressDialog(this, settings);
            adManager = new AdsManager(this);
            lifecycleState = 0;

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            navigationDrawer = new NavigationDrawerController(this, toolbar, R.id.page_editor_ringtone);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            editorLayout = findViewById(R.id.relativelayouteditor_editorringtones);
            messageView = findViewById(R.id.textviewmessage_editorringtones);
            backButton = findViewById(R.id.buttonback_editorringtones);
            playPauseButton = findViewById(R.id.buttonplaypause_editorringtones);
            forwardButton = findViewById(R.id.buttonforward_editorringtones);
            startEdit = findViewById(R.id.edittextviewstart_editorringtones);
            endEdit = findViewById(R.id.edittextviewend_editorringtones);
            durationText = findViewById(R.id.textviewduration_editorringtones);
            durationUnitText = findViewById(R.id.textviewdurationunit_editorringtones);
            zoomOutButton = findViewById(R.id.buttonzoomout_editorringtones);
            zoomInButton = findViewById(R.id.buttonzoomin_editorringtones);
            waveformView = findViewById(R.id.waveformview_editorringtones);
            startMarker = findViewById(R.id.markerviewstart_editorringtones);
            endMarker = findViewById(R.id.markerviewend_editorringtones);
            titleEdit = findViewById(R.id.edittextviewtitle_editorringtones);
            authorEdit = findViewById(R.id.edittextviewauthor_editorringtones);

            skipStartUpdate = false;
            skipEndUpdate = false;

            DisplayMetrics metrics = new DisplayMetrics();
            // getDisplay can return null. density then falls back to 0, which makes the marker
            // paddings and margin 0 pixels.
            if (getDisplay() != null) {
                getDisplay().getRealMetrics(metrics);
                density = metrics.density;
            } else {
                density = 0;
            }
            // Paddings of 12 dp and a margin of 24 dp, in pixels: at density 2.0 they are 24 and
            // 48. The cast truncates fractional results.
            markerPaddingLeft = (int) (12 * density);
            markerPaddingRight = (int) (12 * density);
            markerMargin = (int) (24 * density);

            totalWidth = 0;

            lastStartText = -1;
            lastEndText = -1;

            playing = false;
            durationSeconds = -1;

            saveExtension = "";
            pendingAction = 0;
            savedFolder = "";
            savedFilePath = "";
            displayName = "";
            savedUri = null;

            ignoreTitleChange = false;
            ignoreAuthorChange = false;

            // File paths are formed by appending names to this string directly, so the resource
            // text has to supply the separators.
            cacheFolderPath = getCacheDir() + getResources().getString(R.string.cachefolderpath_ringtoneseditor);

            adManager.loadBanner();

            new ScreenTracker(this).trackScreen("EditorRingtonesActivity");

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "initialize_var", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Copies the picked audio into the cache, fills the title and author fields from its tags and
     * starts the loader thread. The first try only works out a file extension; its failures are
     * logged, and the second try carries on with the fallback. A failure in the second try shows a
     * toast and resets to the empty state.
     */
    private void loadFile() {

        String filePath = null;
        String fileName = null;
        String extension = "";

        Cursor cursor = null;

        try {

            // For content URIs, the first column of the returned row is read as a document id. The
            // part after its last colon is looked up as an _ID in the audio MediaStore table to
            // get the DATA file path: "audio:42" gives "42", and with no colon lastIndexOf gives
            // -1, so the whole string is used.
            if (sourceUri.getScheme() != null && sourceUri.getScheme().equals("content")) {

                cursor = getContentResolver().query(sourceUri, null, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {

                    fileName = cursor.getString(0);

                    if (fileName != null) {

                        String fileId = fileName.substring(fileName.lastIndexOf(":") + 1);
                        String selection = MediaStore.Audio.Media._ID + " = ? ";
                        String[] selectionParameter = { fileId };

                        cursor.close();
                        cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selectionParameter, null);

                        if (cursor != null && cursor.moveToFirst()) {

                            int index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                            if (index >= 0) {
                                filePath = cursor.getString(index);
                            }

                            cursor.close();
                            cursor = null;

                        }

                    }

                }

            }

            // The extension comes from the real file path when that file exists; otherwise it is
            // the text after the last dot in the URI string.
            if (filePath != null) {

                if (new File(filePath).exists()) {
                    extension = filePath.substring(filePath.lastIndexOf("."));
                }

            } else {

                if (sourceUri.toString().lastIndexOf(".") >= 0) {
                    extension = sourceUri.toString().substring(sourceUri.toString().lastIndexOf("."));
                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "load_file", e.getMessage(), 0, true, lifecycleState);
        }

        try {

            if (cursor != null) {
                cursor.close();
            }

            // An empty or too-long suffix is treated as MP3. ".m4a" (4 characters) is kept, but a
            // URI whose last dot lies in its authority gives a long suffix and falls back to
            // ".mp3".
            if (extension.isEmpty() || extension.length() > 5)
                extension = ".mp3";

            // The cache copy is always named RINGTONES plus the extension, so each load replaces
            // the previous copy.
            tempFilePath = cacheFolderPath + "RINGTONES" + extension;
            File cacheFolder = new File(cacheFolderPath);
            if (!cacheFolder.exists())
                cacheFolder.mkdirs();

            File file = new File(tempFilePath);
            if (file.exists())
                file.delete();
            file.createNewFile();

            // The player is later pointed at this copy; the source URI is read again only by the
            // metadata retriever below.
            FileOutputStream out = new FileOutputStream(file);
            InputStream in = getContentResolver().openInputStream(sourceUri);
            byte[] buffer = new byte[1024];
            int n;
            if (in != null) {
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            out.flush();
            out.close();

            // release runs even when setDataSource throws. The exception then reaches the catch
            // below, and the file is rejected.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String title;
            String author;
            try {
                retriever.setDataSource(this, sourceUri);

                title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                author = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            } finally {
                retriever.release();
            }

            // Missing tags leave the fields empty, so checkSaveFile asks for them before any save.
            if (title != null && !title.isEmpty())
                titleEdit.setText(title.trim());
            else
                titleEdit.setText("");

            if (author != null && !author.isEmpty())
                authorEdit.setText(author.trim());
            else
                authorEdit.setText("");

            fileLoaded = true;

            // loadHandler dismisses this dialog when a final result arrives.
            if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                progressDialog.show();
            }

            new Thread(loadRunnable).start();

        } catch (Exception e) {

            if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                Toast.makeText(this, getResources().getString(R.string.fileerror_editorringtones), Toast.LENGTH_SHORT).show();
            }

            sourceUri = null;

            initializeLayout();

            new ErrorLogger().logError(this, "EditorRingtonesActivity", "load_file", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Toggles playback from pixel where: while playing it pauses, otherwise it seeks to where and
     * picks a stop point. Before the start marker, playback stops at the start marker; past the
     * end marker it runs to totalWidth; inside the selection it stops at the end marker. With
     * start 100 and end 400, where 50 plays from 50 to 100. It synchronizes on the activity, as
     * pauseAudio and updateDisplay do.
     */
    private void onPlay(final int where) {

        synchronized (this) {

            try {

                if (player == null || !playing) {

                    if (player == null) {
                        return;
                    }

                    playbackStart = waveformView.pixelsToMillisecs(where);

                    if (where < startPosition) {
                        playbackEnd = waveformView.pixelsToMillisecs(startPosition);
                    } else if (where > endPosition) {
                        playbackEnd = waveformView.pixelsToMillisecs(totalWidth);
                    } else {
                        playbackEnd = waveformView.pixelsToMillisecs(endPosition);
                    }

                    player.seekTo(playbackStart);
                    player.setPlayWhenReady(true);
                    // playing is set before updateDisplay, so the cursor starts following on that
                    // same call.
                    playing = true;

                    updateDisplay();
                    initializePlayPauseLayout();

                } else {
                    pauseAudio();
                }

            } catch (Exception e) {
                new ErrorLogger().logError(this, "EditorRingtonesActivity", "on_play", e.getMessage(), 0, true, lifecycleState);
            }

        }

    }

    private void pauseAudio() {

        // Stops the player only if it was playing, but always resets the waveform's playback
        // position to -1 and restores the play button. Callers can therefore use it to reset the
        // UI even when nothing plays.
        synchronized (this) {

            try {

                if (player != null && playing) {
                    playing = false;
                    player.setPlayWhenReady(false);
                }
                waveformView.setPlayback(-1);

                initializePlayPauseLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(this, "EditorRingtonesActivity", "pause_audio", e.getMessage(), 0, true, lifecycleState);
            }

        }

    }

    /**
     * Default selection: the start at 0 and the end at the smaller of the duration and 29 seconds,
     * clamped to totalWidth. A 120-second file gets 0 to 29 s and a 10-second file 0 to 10 s.
     * Although named start, the local value is the end time.
     */
    final void resetPositions() {
        try {

            startPosition = waveformView.secondsToPixels(0);
            double start = 0.0;
            if (durationSeconds != -1) {
                start = durationSeconds < 29 ? durationSeconds : 29;
            }
            endPosition = waveformView.secondsToPixels(start);

            if (endPosition > totalWidth) {
                endPosition = totalWidth;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "reset_positions", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void saveFile() {
        // Shows the progress dialog and writes the cut on a new worker thread; saveHandler
        // dismisses the dialog when saveRunnable reports.
        try {

            if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                progressDialog.show();
            }

            new Thread(saveRunnable).start();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "save_file", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Sets the scroll target and redraws at once. The NoUpdate variants only set the target, for
     * callers that redraw later.
     */
    private void setOffsetGoal(int offsetCenter) {
        try {

            setOffsetGoalNoUpdate(offsetCenter);
            updateDisplay();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "set_offsetgoal", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void setOffsetGoalEnd() {
        try {

            // Centres the view on the end marker: the target left edge is endPosition minus half
            // the view width.
            setOffsetGoal(endPosition - waveformWidth / 2);

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "set_offsetgoalend", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void setOffsetGoalEndNoUpdate() {
        try {

            setOffsetGoalNoUpdate(endPosition - waveformWidth / 2);

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "set_offsetgoalendnoupdate", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Does nothing while a finger is down, so easing does not fight a drag. Otherwise the target
     * is kept between 0 and totalWidth minus half the view: a start marker at 100 in a 400-pixel
     * view asks for -100 and gets 0. updateDisplay later limits offset to totalWidth minus the
     * full view width.
     */
    private void setOffsetGoalNoUpdate(int offsetCenter) {
        try {

            if (!touching) {
                offsetGoal = offsetCenter;
                if (offsetGoal + waveformWidth / 2 > totalWidth) {
                    offsetGoal = totalWidth - waveformWidth / 2;
                }
                if (offsetGoal < 0) {
                    offsetGoal = 0;
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "set_offsetgoalnoupdate", e.getMessage(), 0, true, lifecycleState);
        }
    }

    private void setOffsetGoalStart() {

        try {

            // Centres the view on the start marker, the same way setOffsetGoalEnd does for the end
            // marker.
            setOffsetGoal(startPosition - waveformWidth / 2);

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "set_offsetgoalstart", e.getMessage(), 0, true, lifecycleState);
        }

    }

    private void setOffsetGoalStartNoUpdate() {

        try {

            setOffsetGoalNoUpdate(startPosition - waveformWidth / 2);

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "set_offsetgoalstartnoupdate", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Clamps a pixel position to the range 0..totalWidth: -5 gives 0, and totalWidth + 5 gives
     * totalWidth.
     */
    private int trap(final int pos) {

        if (pos < 0) {
            return 0;
        }
        return Math.min(pos, totalWidth);

    }

    /**
     * Central redraw, called after each change to markers, scroll or playback, and again from
     * waveformDraw while something is moving. Each call advances the scroll by a single step,
     * passes markers and offset to the waveform, places the marker views and refreshes the time
     * fields, so smooth motion needs repeated calls.
     */
    private void updateDisplay() {

        synchronized (this) {

            try {

                // While playing, the cursor pixel is derived from the player's position, and the
                // scroll target follows it so the cursor stays centred. Reaching playbackEnd
                // pauses playback.
                if (player != null && playing) {

                    int now = (int) player.getCurrentPosition();
                    int frames = waveformView.millisecsToPixels(now);
                    waveformView.setPlayback(frames);
                    setOffsetGoalNoUpdate(frames - waveformWidth / 2);

                    if (now >= playbackEnd) {
                        pauseAudio();
                    }

                }

                if (!touching) {
                    // Fling: each call moves offset by a thirtieth of the velocity, and the
                    // velocity shrinks by 80 toward 0. From 1000 the steps are 33, 30, 28 (1000,
                    // 920, 840 divided by 30) until the velocity is within 80 of 0 and is zeroed.
                    // Hitting either edge ends the fling, and the goal follows the offset.
                    if (flingVelocity != 0) {

                        int deltaV = flingVelocity / 30;
                        if (flingVelocity > 80) {
                            flingVelocity -= 80;
                        } else if (flingVelocity < -80) {
                            flingVelocity += 80;
                        } else {
                            flingVelocity = 0;
                        }

                        offset += deltaV;
                        if (offset + waveformWidth / 2 > totalWidth) {
                            offset = totalWidth - waveformWidth / 2;
                            flingVelocity = 0;
                        }
                        if (offset < 0) {
                            offset = 0;
                            flingVelocity = 0;
                        }
                        offsetGoal = offset;

                    } else {

                        // Easing: a gap over 10 pixels closes by a tenth per call, and a smaller
                        // gap by 1 pixel per call. From offset 100 toward goal 200 the steps are
                        // 10, 9, 8 and so on, and the last 10 pixels take one call each.
                        int delta = offsetGoal - offset;
                        if (delta > 10) {
                            delta = delta / 10;
                        } else if (delta > 0) {
                            delta = 1;
                        } else if (delta < -10) {
                            delta = delta / 10;
                        } else if (delta < 0) {
                            delta = -1;
                        }
                        offset += delta;

                    }
                }

                // Content narrower than the view is pinned at 0. Otherwise the view may not scroll
                // past the last full screen, which is tighter than the half-view limit used above.
                if (totalWidth <= waveformWidth) {
                    offset = 0;
                } else {
                    if (offset > (totalWidth - waveformWidth)) {
                        offset = totalWidth - waveformWidth;
                    }
                }
                waveformView.setParameters(startPosition, endPosition, offset, durationSeconds);
                waveformView.invalidate();

                // The start marker is drawn its left padding before the position. It counts as on
                // screen while startPosition is at or right of offset; when it is off screen it
                // gets alpha 0 and is parked at x 0.
                int startX = startPosition - offset - markerPaddingLeft;
                boolean showStartMarker = startX + markerPaddingLeft >= 0;
                if (showStartMarker) {
                    if (!startMarkerVisible) {
                        // Showing the marker again is posted to the main looper with delay 0, so
                        // its alpha changes after the current pass.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            try {

                                startMarkerVisible = true;
                                startMarker.setAlpha(1.0f);

                            } catch (Exception e) {
                                new ErrorLogger().logError(EditorRingtonesActivity.this, "EditorRingtonesActivity", "run", e.getMessage(), 1, false, lifecycleState);
                            }
                        }, 0);
                    }
                } else {
                    if (startMarkerVisible) {
                        startMarker.setAlpha(0.0f);
                        startMarkerVisible = false;
                    }
                    startX = 0;
                }

                // endX places the marker's right edge the right padding beyond the position. The
                // marker counts as visible while endX plus that padding stays within the
                // waveform's width; otherwise it is hidden and parked at x 0.
                int endX = endPosition - offset - endMarker.getWidth() + markerPaddingRight;
                boolean showEndMarker = endX + markerPaddingRight <= waveformView.getWidth();
                if (showEndMarker) {
                    if (!endMarkerVisible) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            try {

                                endMarkerVisible = true;
                                endMarker.setAlpha(1.0f);

                            } catch (Exception e) {
                                new ErrorLogger().logError(EditorRingtonesActivity.this, "EditorRingtonesActivity", "run", e.getMessage(), 1, false, lifecycleState);
                            }
                        }, 0);
                    }
                } else {
                    if (endMarkerVisible) {
                        endMarker.setAlpha(0.0f);
                        endMarkerVisible = false;
                    }
                    endX = 0;
                }

                // Markers are positioned by margins in the RelativeLayout. The left margin is the
                // computed x plus markerMargin and the top margin is the waveform's measured
                // height; the right and bottom margins are the negative of the marker's size.
                RelativeLayout.LayoutParams startMarkerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                startMarkerParams.setMargins(startX + markerMargin, waveformView.getMeasuredHeight(), -startMarker.getWidth(), -startMarker.getHeight());
                startMarker.setLayoutParams(startMarkerParams);

                RelativeLayout.LayoutParams endMarkerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                endMarkerParams.setMargins(endX + markerMargin, waveformView.getMeasuredHeight(), -endMarker.getWidth(), -endMarker.getHeight());
                endMarker.setLayoutParams(endMarkerParams);

                // A field is rewritten only when its marker moved since the last write and no
                // one-shot skip flag is set. The flag is cleared afterwards whether or not it
                // blocked a write.
                if (startPosition != lastStartText && !skipStartUpdate) {
                    lastStartText = startPosition;
                    startEdit.setText(formatTime(startPosition));
                    initializeDurationText();
                }
                skipStartUpdate = false;
                if (endPosition != lastEndText && !skipEndUpdate) {
                    lastEndText = endPosition;
                    endEdit.setText(formatTime(endPosition));
                    initializeDurationText();
                }
                skipEndUpdate = false;

            } catch (Exception e) {
                new ErrorLogger().logError(this, "EditorRingtonesActivity", "update_display", e.getMessage(), 0, true, lifecycleState);
            }

        }

    }

    /**
     * Replaces every ID3v1, ID3v2 and custom tag of the MP3 at filePath with one ID3v2.4 tag
     * holding the title, the artist and a comment that starts with the app name. The result is
     * saved to filePath.temp and then swapped in: the original is renamed to .old, the temp file
     * takes the original name, and .old is deleted. A stale .temp is removed first, so its
     * presence after the try means the tagged save worked.
     */
    private void updateMusicMetadata(String title, String author, String filePath) {
        try {

            File file = new File(filePath);
            File tempfile = new File(filePath + ".temp");
            if (tempfile.exists())
                tempfile.delete();

            try {

                Mp3File musicMetadata = new Mp3File(file.getPath());
                if (musicMetadata.hasId3v1Tag()) {
                    musicMetadata.removeId3v1Tag();
                }
                if (musicMetadata.hasId3v2Tag()) {
                    musicMetadata.removeId3v2Tag();
                }
                if (musicMetadata.hasCustomTag()) {
                    musicMetadata.removeCustomTag();
                }

                com.mpatric.mp3agic.ID3v2 metadata = new ID3v24Tag();
                metadata.setTitle(title);
                metadata.setArtist(author);
                metadata.setComment(getResources().getString(R.string.app_name) + " " + "https://app.example/ringtones/");

                musicMetadata.setId3v2Tag(metadata);

                musicMetadata.save(tempfile.getPath());

            } catch (Exception ex) {
                // Files that cannot be tagged are kept unchanged
            }

            if (tempfile.exists()) {
                File oldFile = new File(filePath + ".old");
                file.renameTo(oldFile);
                tempfile.renameTo(file);
                oldFile.delete();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "update_musicmetadata", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Validates before any write. The selection must span at least one whole second, because (int)
     * of 0.9 s is 0, and the title and author must not be empty once characters that are not
     * allowed in file names are removed. Premium users save at once; others also save at once when
     * no ad is ready or the lifecycle check fails, and otherwise get a dialog to cancel, watch a
     * rewarded ad or buy premium.
     */
    private void checkSaveFile() {

        try {

            double startTime = waveformView.pixelsToSeconds(startPosition);
            double endTime = waveformView.pixelsToSeconds(endPosition);
            int duration = (int) (endTime - startTime);

            if (duration <= 0) {
                if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                    Toast.makeText(this, getResources().getString(R.string.durationerror_editorringtones), Toast.LENGTH_SHORT).show();
                }
                return;
            }

            String title = titleEdit.getText().toString().trim().replaceAll("[\\\\/:*?\"<>|]", "");
            if (title.isEmpty()) {
                titleEdit.requestFocus();
                if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.titleerror_editorringtones), Toast.LENGTH_SHORT).show();
                }
                return;
            }

            String author = authorEdit.getText().toString().trim().replaceAll("[\\\\/:*?\"<>|]", "");
            if (author.isEmpty()) {
                authorEdit.requestFocus();
                if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.authorerror_editorringtones), Toast.LENGTH_SHORT).show();
                }
                return;
            }

            if (billing.isPremium()) {
                saveFile();
            } else {
                if (!adManager.isAdReady() || !BinaryUtility.isZeroOrOne(lifecycleState)) {
                    saveFile();
                }else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                    final AlertDialog alert = alertDialog.create();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    if (inflater != null) {
                        View convertView = inflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                        Button buttonCancel = convertView.findViewById(R.id.buttoncancel_rewardedvideo);
                        Button buttonWatch = convertView.findViewById(R.id.buttonwatch_rewardedvideo);
                        Button buttonBuy = convertView.findViewById(R.id.buttonbuy_rewardedvideo);
                        buttonCancel.setOnClickListener(view -> {
                            try {

                                alert.dismiss();

                            } catch (Exception e) {
                                new ErrorLogger().logError(this, "EditorRingtonesActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                            }
                        });
                        buttonWatch.setOnClickListener(view -> {
                            try {

                                // Watching does not save here. The listener passed to
                                // setOnRewardedListener in initializeClick calls saveFile.
                                adManager.showInterstitialRewarded();
                                alert.dismiss();

                            } catch (Exception e) {
                                new ErrorLogger().logError(this, "EditorRingtonesActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                            }
                        });
                        buttonBuy.setOnClickListener(view -> {
                            try {

                                // Buying opens the billing screen; nothing is saved from this
                                // dialog.
                                startActivity(new Intent(this, InAppBillingActivity.class));
                                alert.dismiss();

                            } catch (Exception e) {
                                new ErrorLogger().logError(this, "EditorRingtonesActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                            }
                        });
                        alert.setView(convertView);
                        alert.show();
                    }
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "check_savefile", e.getMessage(), 0, true, lifecycleState);
        }

    }

    /**
     * Sets saveExtension and displayName and inserts a new audio item into the MediaStore, keeping
     * its Uri in savedUri, which is null if the insert returns null. The name is "title - author"
     * plus the extension; while an item with that display name exists, a counter is added, so
     * "Song - Me.mp3" becomes "Song - Me(1).mp3", then "(2)", and so on.
     */
    private void createSaveUploadShareRingtones(String title, String author, String extension) {

        try {

            String saveTitle = title + " - " + author;
            saveExtension = extension;
            displayName = saveTitle + saveExtension;

            String selection = MediaStore.Audio.Media.DISPLAY_NAME + " = ? ";
            String[] selectionParameter = { displayName };

            Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selectionParameter, null);
            if (cursor != null && cursor.moveToFirst()) {
                int i = 1;
                do {
                    displayName = saveTitle + "(" + i + ")" + saveExtension;
                    cursor.close();
                    selection = MediaStore.Audio.Media.DISPLAY_NAME + " = ? ";
                    selectionParameter = new String[]{displayName};
                    cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selectionParameter, null);
                    i++;
                } while (cursor != null && cursor.moveToFirst());
            }

            if (cursor != null)
                cursor.close();

            // getContentValues reads the displayName field that was just settled, so this call has
            // to come after the name search.
            ContentValues values = getContentValues(title, author);
            savedUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "create_saveuploadshareringtones", e.getMessage(), 1, false, lifecycleState);
        }
    }

    /**
     * Deletes the plain files in the editor's cache folder, including the RINGTONES copy and any
     * tagging leftovers; subfolders are kept.
     */
    private void deleteCacheFolderEditorRingtones() {

        try {

            File folderCache = new File(cacheFolderPath);
            File[] listFileFinal = folderCache.listFiles();
            if (listFileFinal != null) {

                for (File file : listFileFinal) {
                    try {
                        if (!file.isDirectory())
                            file.delete();
                    } catch (Exception e) {
                        // Skip files that cannot be deleted
                    }
                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "delete_cachefoldereditorringtones", e.getMessage(), 0, false, lifecycleState);
        }

    }

    /**
     * Undoes a write. It deletes the MediaStore item at savedUri and any file at savedFilePath,
     * and asks the media scanner to rescan that path so the index drops it. Both are then cleared.
     * saveRunnable calls it before retrying as WAV and after a failed write.
     */
    private void deleteSaveUploadShareRingtones() {

        try {

            if (savedUri != null) {
                getContentResolver().delete(savedUri, null, null);
                savedUri = null;
            }

            if (savedFilePath != null && !savedFilePath.isEmpty()) {

                File file = new File(savedFilePath);
                if (file.exists())
                    file.delete();

                MediaScannerConnection.scanFile(
                        this,
                        new String[]{new File(savedFilePath).toString()},
                        null,
                        null
                );

                savedFilePath = "";

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "delete_saveuploadshareringtones", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Deletes files ending in .tmp, .temp or .old, in any letter case, from folderPath; these are
     * the leftovers a tag rewrite can leave. Other files and subfolders are kept.
     */
    private void deleteTempMusicMetadata(String folderPath) {

        try {

            File folderCache = new File(folderPath);
            File[] listFileFinal = folderCache.listFiles();
            if (listFileFinal != null) {

                for (File file : listFileFinal) {
                    try {
                        if (!file.isDirectory()) {
                            if (file.getName().toLowerCase().endsWith(".tmp") || file.getName().toLowerCase().endsWith(".temp") || file.getName().toLowerCase().endsWith(".old"))
                                file.delete();
                        }
                    } catch (Exception e) {
                        // Skip files that cannot be deleted
                    }
                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "delete_tempmusicmetadata", e.getMessage(), 1, false, lifecycleState);
        }

    }

    /**
     * Removes the item written for an upload or share (pendingAction 2 or 3) and keeps a saved
     * ringtone. onOptionsItemSelected calls it before it changes pendingAction, and onDestroy
     * calls it too, so it acts on the copy made by the previous action.
     */
    private void deleteUploadShareRingtones() {
        try {

            if (savedUri != null && (pendingAction == 2 || pendingAction == 3)) {
                getContentResolver().delete(savedUri, null, null);
                savedUri = null;
            }

            if (savedFilePath != null && !savedFilePath.isEmpty() && (pendingAction == 2 || pendingAction == 3)) {

                File file = new File(savedFilePath);
                if (file.exists())
                    file.delete();

                MediaScannerConnection.scanFile(
                        this,
                        new String[]{new File(savedFilePath).toString()},
                        null,
                        null
                );

                savedFilePath = "";

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "delete_uploadshareringtones", e.getMessage(), 0, false, lifecycleState);
        }
    }

    /**
     * Formats seconds as whole seconds, a colon and hundredths rounded to the nearest value; the
     * time fields parse this back by reading the colon as a decimal point. 12.345 gives "12:35"
     * and 3.05 gives "3:05". 3.999 rounds to 100 hundredths, which carries into the seconds and
     * prints "4:00".
     */
    private String formatDecimal(double seconds) {

        int wholeSeconds = (int) seconds;
        int fraction = (int) ((seconds - wholeSeconds) * 100 + 0.5);
        if (fraction >= 100) {
            wholeSeconds++;
            fraction -= 100;
            if (fraction < 10)
                fraction *= 10;
        }

        try {
            if (fraction < 10) {
                return wholeSeconds + ":0" + fraction;
            } else {
                return wholeSeconds + ":" + fraction;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "format_decimal", e.getMessage(), 0, true, lifecycleState);
        }
        return "";

    }

    /**
     * Converts a pixel position to its formatted time, and returns an empty string while the
     * waveform is not initialized.
     */
    private String formatTime(int pos) {

        try {

            if (waveformView != null) {
                if (waveformView.isInitialized()) {
                    double time = waveformView.pixelsToSeconds(pos);
                    return formatDecimal(time);
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "format_time", e.getMessage(), 0, true, lifecycleState);
        }

        return "";

    }

    /**
     * Builds the row for the new item, and returns no values at all if displayName, title or
     * author is empty. The MIME type is looked up in MimeTypeMap from the text after the last dot
     * of displayName, e.g. "wav". The item is flagged as a ringtone, notification and alarm sound,
     * not as music, and placed under the Ringtones directory.
     */
    private ContentValues getContentValues(String title, String author) {

        ContentValues values = new ContentValues();

        try {

            if (displayName == null || displayName.isEmpty())
                return values;

            if (title == null || title.isEmpty())
                return values;

            if (author == null ||author.isEmpty())
                return values;

            long current = System.currentTimeMillis();

            values.put(MediaStore.Audio.Media.DISPLAY_NAME, displayName);
            values.put(MediaStore.Audio.Media.TITLE, title);
            values.put(MediaStore.Audio.Media.ARTIST, author);
            values.put(MediaStore.Audio.Media.MIME_TYPE, android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(displayName.substring(displayName.lastIndexOf(".") + 1)));
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            values.put(MediaStore.Audio.Media.DATE_ADDED, current);
            values.put(MediaStore.Audio.Media.DATE_TAKEN, current);
            values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "get_contentvalues", e.getMessage(), 1, false, lifecycleState);
        }

        return values;
    }

    /**
     * Milliseconds from the monotonic nanoTime clock. It is used only to time taps, so only
     * differences between two readings mean anything.
     */
    private long getCurrentTime() {
        return System.nanoTime() / 1000000L;
    }
    //endregion

    private void initializeClick() {
        // Wires the listeners and needs the views and adManager from initializeVar. It sets up the
        // back handler, the save after a rewarded ad, the time fields, the title and author
        // filters, the play, skip and zoom buttons, and the waveform and marker callbacks.
        try {

            OnBackPressedCallback callback = new EditorRingtonesBackPressCallback(this, true);
            this.getOnBackPressedDispatcher().addCallback(callback);

            // Performs the save that the rewarded-ad dialog in checkSaveFile holds back.
            adManager.setOnRewardedListener(() -> {
                try {
                    adManager.sendTraceAdsStart();
                    saveFile();
                }catch (Exception e) {
                    new ErrorLogger().logError(this, "EditorRingtonesActivity", "success", e.getMessage(), 0, true, lifecycleState);
                }
            });
            adManager.loadInterstitialRewarded();

            // On leaving the start field, "12:5" or "12:50" parses as 12.5 s once the colon
            // becomes a dot. A negative value is replaced by 0 and a value past the end marker by
            // the end marker's time; the text is then parsed again and becomes startPosition.
            // skipStartUpdate keeps updateDisplay from overwriting what was typed.
            startEdit.setOnFocusChangeListener((view, hasFocus) -> {

                if (!hasFocus) {
                    try {
                        skipStartUpdate = true;
                        double startValue = Double.parseDouble(startEdit.getText().toString().trim().replaceAll(":", "."));
                        if (startValue < 0) {
                            startEdit.setText(formatTime(0));
                        } else {
                            if (waveformView.secondsToPixels(startValue) > endPosition) {
                                startEdit.setText(formatTime(endPosition));
                            }
                        }

                        final double startValueSafe = Double.parseDouble(startEdit.getText().toString().trim().replaceAll(":", "."));

                        startPosition = waveformView.secondsToPixels(startValueSafe);
                        initializeDurationText();
                        updateDisplay();

                    } catch (Exception e) {
                        // Invalid input keeps the current position
                    }
                }
            });

            // Same handling when Done is pressed on the keyboard; returning true consumes the
            // action.
            startEdit.setOnEditorActionListener((v, keyCode, event) -> {

                if (keyCode == EditorInfo.IME_ACTION_DONE) {
                    try {
                        skipStartUpdate = true;
                        double startValue = Double.parseDouble(startEdit.getText().toString().trim().replaceAll(":", "."));
                        if (startValue < 0) {
                            startEdit.setText(formatTime(0));
                        } else {
                            if (waveformView.secondsToPixels(startValue) > endPosition) {
                                startEdit.setText(formatTime(endPosition));
                            }
                        }

                        final double startValueSafe = Double.parseDouble(startEdit.getText().toString().trim().replaceAll(":", "."));

                        startPosition = waveformView.secondsToPixels(startValueSafe);
                        initializeDurationText();
                        updateDisplay();

                    } catch (Exception e) {
                        // Invalid input keeps the current position
                    }
                    return true;
                }
                return false;
            });

            // End field: a value before the start marker is replaced by the start time, and one
            // past the waveform by its last time. The text is then parsed again and becomes
            // endPosition.
            endEdit.setOnFocusChangeListener((view, hasFocus) -> {

                if (!hasFocus) {
                    try {
                        skipEndUpdate = true;
                        double endValue = Double.parseDouble(endEdit.getText().toString().trim().replaceAll(":", "."));
                        if (waveformView.secondsToPixels(endValue) < startPosition) {
                            endEdit.setText(formatTime(startPosition));
                        } else {
                            if (waveformView.secondsToPixels(endValue) > totalWidth) {
                                endEdit.setText(formatTime(totalWidth));
                            }
                        }

                        final double endValueSafe = Double.parseDouble(endEdit.getText().toString().trim().replaceAll(":", "."));

                        endPosition = waveformView.secondsToPixels(endValueSafe);
                        initializeDurationText();
                        updateDisplay();

                    } catch (Exception e) {
                        // Invalid input keeps the current position
                    }
                }
            });

            // Same handling for the end field when Done is pressed.
            endEdit.setOnEditorActionListener((v, keyCode, event) -> {

                if (keyCode == EditorInfo.IME_ACTION_DONE) {
                    try {
                        skipEndUpdate = true;
                        double endValue = Double.parseDouble(endEdit.getText().toString().trim().replaceAll(":", "."));
                        if (waveformView.secondsToPixels(endValue) < startPosition) {
                            endEdit.setText(formatTime(startPosition));
                        } else {
                            if (waveformView.secondsToPixels(endValue) > totalWidth) {
                                endEdit.setText(formatTime(totalWidth));
                            }
                        }

                        final double endValueSafe = Double.parseDouble(endEdit.getText().toString().trim().replaceAll(":", "."));

                        endPosition = waveformView.secondsToPixels(endValueSafe);
                        initializeDurationText();
                        updateDisplay();

                    } catch (Exception e) {
                        // Invalid input keeps the current position
                    }
                    return true;
                }
                return false;
            });

            // Removes characters that are not allowed in file names as they are typed, and puts
            // the cursor at the end. ignoreTitleChange skips the onTextChanged call caused by that
            // setText, so the filter does not run on its own output.
            titleEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (ignoreTitleChange) {
                            ignoreTitleChange = false;
                            return;
                        }

                        String text = titleEdit.getText().toString().replaceAll("[\\\\/:*?\"<>|]", "");

                        if (!titleEdit.getText().toString().equals(text)) {
                            ignoreTitleChange = true;
                            titleEdit.setText(text);
                            titleEdit.setSelection(text.length());
                        }

                    } catch (Exception e) {
                        new ErrorLogger().logError(EditorRingtonesActivity.this, "EditorRingtonesActivity", "onTextChanged", e.getMessage(), 0, true, lifecycleState);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Same filter and guard for the author field.
            authorEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (ignoreAuthorChange) {
                            ignoreAuthorChange = false;
                            return;
                        }

                        String text = authorEdit.getText().toString().replaceAll("[\\\\/:*?\"<>|]", "");

                        if (!authorEdit.getText().toString().equals(text)) {
                            ignoreAuthorChange = true;
                            authorEdit.setText(text);
                            authorEdit.setSelection(text.length());
                        }

                    } catch (Exception e) {
                        new ErrorLogger().logError(EditorRingtonesActivity.this, "EditorRingtonesActivity", "onTextChanged", e.getMessage(), 0, true, lifecycleState);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Plays from the start marker, or stops if already playing; see onPlay.
            playPauseButton.setOnClickListener(view -> {
                try {

                    onPlay(startPosition);

                } catch (Exception e) {
                    new ErrorLogger().logError(this, "EditorRingtonesActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                }
            });
            // While playing, jumps back 10% of the total length but not before playbackStart: for
            // a 60 000 ms file the step is 6 000 ms. When stopped, it focuses the start marker and
            // scrolls to it.
            backButton.setOnClickListener(view -> {
                try {

                    if (player != null && playing) {
                        int jump = (int) (((player.getDuration() * 10) / 100));
                        int pos = (int) player.getCurrentPosition() - jump;
                        if (pos < playbackStart) {
                            pos = playbackStart;
                        }
                        player.seekTo(pos);
                    } else {
                        startMarker.requestFocus();
                        onFocusGained(startMarker);
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(this, "EditorRingtonesActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                }
            });
            // While playing, jumps forward 10% of the total length, but not past playbackEnd. When
            // stopped, it focuses the end marker and scrolls to it.
            forwardButton.setOnClickListener(view -> {
                try {

                    if (player != null && playing) {
                        int jump = (int) (((player.getDuration() * 10) / 100));
                        int pos = (int) player.getCurrentPosition() + jump;
                        if (pos > playbackEnd) {
                            pos = playbackEnd;
                        }
                        player.seekTo(pos);
                    } else {
                        endMarker.requestFocus();
                        onFocusGained(endMarker);
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(this, "EditorRingtonesActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                }
            });
            zoomInButton.setOnClickListener(view -> {
                try {

                    waveformZoomIn();

                } catch (Exception e) {
                    new ErrorLogger().logError(this, "EditorRingtonesActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                }
            });
            zoomOutButton.setOnClickListener(view -> {
                try {

                    waveformZoomOut();

                } catch (Exception e) {
                    new ErrorLogger().logError(this, "EditorRingtonesActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                }
            });

            // The waveform and both markers report touches, key nudges and draws to the callbacks
            // implemented below.
            waveformView.setListener(this);
            startMarker.setListener(this);
            endMarker.setListener(this);

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "initialize_click", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Shows the selection length from the two time fields, falling back to the marker pixels when
     * a field does not parse. Under a minute it shows whole seconds, with the singular unit only
     * for 1. Otherwise it shows minutes and zero-padded seconds, so 75.4 s shows "1:15" (minute)
     * and 605 s shows "10:05" (minutes); the remainder by 3600 drops whole hours.
     */
    private void initializeDurationText() {
        double start = 0.0;
        double end = 0.0;

        try {
            start = Double.parseDouble(startEdit.getText().toString().trim().replaceAll(":", "."));
            end = Double.parseDouble(endEdit.getText().toString().trim().replaceAll(":", "."));
        } catch (Exception ex) {
            // Fall back to the marker positions when the texts cannot be parsed
            try {
                start = waveformView.pixelsToSeconds(startPosition);
                end = waveformView.pixelsToSeconds(endPosition);
            } catch (Exception e) {
                // Keep the values read so far
            }
        }

        final double selectedTime = end - start;

        final int durationInSeconds = (int) selectedTime;

        try {
            int minutes;
            double seconds;
            String durationString;
            String durationUnit;

            if (durationInSeconds < 60) {
                durationString = String.valueOf(durationInSeconds);
                if (durationInSeconds == 1)
                    durationUnit = getResources().getString(R.string.second);
                else
                    durationUnit = getResources().getString(R.string.seconds);
            } else {
                seconds = selectedTime % 60;
                minutes = (int) ((selectedTime % 3600) / 60);
                durationString = String.valueOf(minutes);
                if (seconds < 10) {
                    durationString += ":0" + (int) seconds;
                } else {
                    durationString += ":" + (int) seconds;
                }
                if (minutes == 1)
                    durationUnit = getResources().getString(R.string.minute);
                else
                    durationUnit = getResources().getString(R.string.minutes);
            }

            durationText.setText(durationString);
            durationUnitText.setText(durationUnit);

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "initialize_durationtext", e.getMessage(), 0, true, lifecycleState);
        }
    }

    //region Override Methods
    @Override
    public void waveformZoomOut() {

        // Zooms while keeping the typed times. Both fields are first clamped as in the field
        // listeners, and their text is saved. After the view rescales, markers, width and scroll
        // are read back and shown; then the saved text is restored with both skip flags set, so
        // the next updateDisplay keeps it. If a field does not parse, the exception comes before
        // the zoom, and the zoom is skipped.
        try {

            if (waveformView != null) {
                if (waveformView.isInitialized()) {
                    if (waveformView.canZoomOut()) {

                        double startValue = Double.parseDouble(startEdit.getText().toString().trim().replaceAll(":", "."));
                        if (startValue < 0) {
                            startEdit.setText(formatTime(0));
                        } else {
                            if (waveformView.secondsToPixels(startValue) > endPosition) {
                                startEdit.setText(formatTime(endPosition));
                            }
                        }

                        double endValue = Double.parseDouble(endEdit.getText().toString().trim().replaceAll(":", "."));
                        if (waveformView.secondsToPixels(endValue) < startPosition) {
                            endEdit.setText(formatTime(startPosition));
                        } else {
                            if (waveformView.secondsToPixels(endValue) > totalWidth) {
                                endEdit.setText(formatTime(totalWidth));
                            }
                        }

                        final String startTextSafe = startEdit.getText().toString();
                        final String endTextSafe = endEdit.getText().toString();

                        waveformView.zoomOut();

                        // Pixel positions depend on the zoom level, so the old values are replaced
                        // by the view's.
                        startPosition = waveformView.getStart();
                        endPosition = waveformView.getEnd();
                        totalWidth = waveformView.maxPos();
                        offsetGoal = waveformView.getOffset();
                        offset = offsetGoal;

                        updateDisplay();

                        // updateDisplay has just written the recomputed times into the fields.
                        // Restoring the saved text keeps exactly what was shown before the zoom
                        // rather than a time rebuilt from pixels.
                        skipStartUpdate = true;
                        skipEndUpdate = true;

                        startEdit.setText(startTextSafe);
                        endEdit.setText(endTextSafe);

                        initializeDurationText();
                    }
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "waveformZoomOut", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Drags the view: moving the finger left by d pixels from touchStartX scrolls right by d from
     * touchStartOffset. The result is clamped to 0..totalWidth by trap, and further by
     * updateDisplay.
     */
    @Override
    public void waveformTouchMove(float dx) {
        try {

            offset = trap((int) (touchStartOffset + (touchStartX - dx)));
            updateDisplay();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "waveformTouchMove", e.getMessage(), 0, true, lifecycleState);
        }
    }

    @Override
    public void waveformTouchStart(float x) {
        // Starts a drag: stops any fling and records the finger x, the scroll offset and the time,
        // for the drag and for the tap test in waveformTouchEnd.
        try {

            touching = true;
            touchStartX = x;
            touchStartOffset = offset;
            flingVelocity = 0;
            touchStartTime = getCurrentTime();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "waveformTouchStart", e.getMessage(), 0, true, lifecycleState);
        }
    }

    public void surtic() {
    }

    @Override
    public void waveformTouchEnd() {
        // Ends the drag and freezes the scroll where it is. A touch shorter than 300 ms counts as
        // a tap at waveform pixel touchStartX + offset. While playing, a tap seeks there if that
        // point is inside the playback span and pauses otherwise; when stopped, it starts playback
        // from there through onPlay.
        try {

            touching = false;

            offsetGoal = offset;
            updateDisplay();

            long elapsedMillis = getCurrentTime() - touchStartTime;
            if (elapsedMillis < 300) {
                if (player != null && playing) {
                    int seekToPixel = (int) (touchStartX + offset);
                    int seekMs = waveformView.pixelsToMillisecs(seekToPixel);
                    if (seekMs >= playbackStart &&
                            seekMs < playbackEnd) {
                        player.seekTo(seekMs);
                    } else {
                        pauseAudio();
                    }
                } else {
                    onPlay((int) (touchStartX + offset));
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "waveformTouchEnd", e.getMessage(), 0, true, lifecycleState);
        }
    }

    @Override
    public void waveformFling(float vx) {
        // Starts a fling with the sign reversed, so a leftward swipe scrolls forward.
        // updateDisplay applies and decays the velocity, and waveformDraw keeps calling it while
        // the velocity is nonzero.
        try {

            touching = false;
            offsetGoal = offset;
            flingVelocity = (int) (-vx);
            updateDisplay();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "waveformFling", e.getMessage(), 0, true, lifecycleState);
        }
    }

    @Override
    public void waveformZoomIn() {
        // Mirror of waveformZoomOut for zooming in, with the same clamping, read-back and
        // restoring of the text.
        try {

            if (waveformView != null && waveformView.isInitialized()) {
                if (waveformView.canZoomIn()) {

                    double startValue = Double.parseDouble(startEdit.getText().toString().trim().replaceAll(":", "."));
                    if (startValue < 0) {
                        startEdit.setText(formatTime(0));
                    } else {
                        if (waveformView.secondsToPixels(startValue) > endPosition) {
                            startEdit.setText(formatTime(endPosition));
                        }
                    }

                    double endValue = Double.parseDouble(endEdit.getText().toString().trim().replaceAll(":", "."));
                    if (waveformView.secondsToPixels(endValue) < startPosition) {
                        endEdit.setText(formatTime(startPosition));
                    } else {
                        if (waveformView.secondsToPixels(endValue) > totalWidth) {
                            endEdit.setText(formatTime(totalWidth));
                        }
                    }

                    final String startTextSafe = startEdit.getText().toString();
                    final String endTextSafe = endEdit.getText().toString();

                    waveformView.zoomIn();

                    startPosition = waveformView.getStart();
                    endPosition = waveformView.getEnd();
                    totalWidth = waveformView.maxPos();
                    offsetGoal = waveformView.getOffset();
                    offset = offsetGoal;

                    updateDisplay();

                    skipStartUpdate = true;
                    skipEndUpdate = true;

                    startEdit.setText(startTextSafe);
                    endEdit.setText(endTextSafe);

                    initializeDurationText();
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "waveformZoomIn", e.getMessage(), 0, true, lifecycleState);
        }
    }

    @Override
    public void onKeyMoveRight(MarkerView marker, int keyCount) {

        // Key nudge to the right by keyCount pixels. Moving the start marker shifts the end by the
        // distance the start actually moved, which keeps the length unless the end reaches
        // totalWidth: start 100, end 300 and keyCount 5 give 105 and 305. markerTouchActive stops
        // waveformDraw from easing the scroll until the key is released.
        try {

            markerTouchActive = true;
            if (marker == startMarker) {
                int saveStart = startPosition;
                startPosition += keyCount;
                if (startPosition > totalWidth)
                    startPosition = totalWidth;
                endPosition += startPosition - saveStart;
                if (endPosition > totalWidth)
                    endPosition = totalWidth;
                setOffsetGoalStart();
            }
            if (marker == endMarker) {
                endPosition += keyCount;
                if (endPosition > totalWidth)
                    endPosition = totalWidth;
                setOffsetGoalEnd();
            }

            updateDisplay();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "markerRight", e.getMessage(), 0, true, lifecycleState);
        }

    }

    @Override
    public void onKeyMoveLeft(MarkerView marker, int keyCount) {

        // Key nudge to the left, clamped at 0 by trap. The start marker drags the end along by the
        // same actual distance. The end marker moves alone, except when it sits on the start
        // marker; then both move left together.
        try {

            markerTouchActive = true;
            if (marker == startMarker) {
                int saveStart = startPosition;
                startPosition = trap(startPosition - keyCount);
                endPosition = trap(endPosition - (saveStart - startPosition));
                setOffsetGoalStart();
            }
            if (marker == endMarker) {
                if (endPosition == startPosition) {
                    startPosition = trap(startPosition - keyCount);
                    endPosition = startPosition;
                } else {
                    endPosition = trap(endPosition - keyCount);
                }
                setOffsetGoalEnd();
            }

            updateDisplay();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "markerLeft", e.getMessage(), 0, true, lifecycleState);
        }

    }

    @Override
    public void onKeyReleased() {
        // Key release lets waveformDraw resume easing, and redraws once.
        try {

            markerTouchActive = false;
            updateDisplay();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "markerKeyUp", e.getMessage(), 0, true, lifecycleState);
        }
    }

    @Override
    public void waveformValuesChanged(double first, double second) {
    }

    @Override
    public void waveformDraw() {

        // Called when the waveform draws. It caches the view's width, then keeps the animation
        // going by calling updateDisplay, which invalidates the view and so leads to another draw.
        // The loop continues while the scroll has not reached its goal (unless a marker key is
        // held), while playing, or while a fling runs, and it stops once none of these holds.
        try {

            waveformWidth = waveformView.getMeasuredWidth();
            if (offsetGoal != offset && !markerTouchActive) {
                updateDisplay();
            } else if (player != null && playing) {
                updateDisplay();
            } else if (flingVelocity != 0) {
                updateDisplay();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "waveformDraw", e.getMessage(), 0, true, lifecycleState);
        }

    }

    @Override
    public void onMarkerDraw() {
    }

    @Override
    public void onTouchStart(MarkerView marker, float x) {
        // Records the finger x and both marker positions; drag moves are measured from these, not
        // from the previous move.
        try {

            touching = true;
            touchStartX = x;
            markerStartAtTouch = startPosition;
            markerEndAtTouch = endPosition;

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "markerTouchStart", e.getMessage(), 0, true, lifecycleState);
        }
    }

    @Override
    public void onTouchMove(MarkerView marker, float dx) {
        // Playback is paused while a marker is dragged. The start marker moves the whole selection
        // by the finger's distance; the end marker moves alone and is kept from passing the start.
        try {

            pauseAudio();
            float delta = dx - touchStartX;
            if (marker == startMarker) {
                startPosition = trap((int) (markerStartAtTouch + delta));
                endPosition = trap((int) (markerEndAtTouch + delta));
            } else {
                endPosition = trap((int) (markerEndAtTouch + delta));
                if (endPosition < startPosition) {
                    endPosition = startPosition;
                }
            }

            updateDisplay();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "markerTouchMove", e.getMessage(), 0, true, lifecycleState);
        }
    }

    @Override
    public void onTouchEnd(MarkerView marker) {
        // After a drag the view scrolls to centre the marker that was moved.
        try {

            pauseAudio();
            touching = false;
            if (marker == startMarker) {
                setOffsetGoalStart();
            } else {
                setOffsetGoalEnd();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "markerTouchEnd", e.getMessage(), 0, true, lifecycleState);
        }
    }

    @Override
    public void onCenterPressed(MarkerView marker) {
    }

    @Override
    public void onFocusGained(MarkerView marker) {
        // Sets the scroll target on the focused marker without redrawing, then posts updateDisplay
        // to the main looper so it runs after the current focus handling. Clearing
        // markerTouchActive lets waveformDraw ease toward the new target.
        try {

            markerTouchActive = false;

            if (marker == startMarker) {
                setOffsetGoalStartNoUpdate();
            } else {
                setOffsetGoalEndNoUpdate();
            }

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {

                    updateDisplay();

                }catch (Exception e) {
                    new ErrorLogger().logError(this, "EditorRingtonesActivity", "run", e.getMessage(), 1, false, lifecycleState);
                }
            }, 0);

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "markerFocus", e.getMessage(), 0, true, lifecycleState);
        }
    }
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The theme call is given the layout, initializeVar then finds its
        // views, initializeLayout shows the empty state because sourceUri is still null, and
        // initializeClick attaches listeners to the views found.
        try {

            super.onCreate(savedInstanceState);

            ThemeUtility.setTheme(this, R.layout.editor_ringtones_drawer);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            initializeVar();
            initializeLayout();
            initializeClick();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "onCreate", e.getMessage(), 0, true, lifecycleState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The add item is shown only when no audio is loaded, and save, upload and share only when
        // audio is loaded. initializeLayout calls invalidateOptionsMenu, so this runs again on
        // each switch.
        try {

            getMenuInflater().inflate(R.menu.appbar_editor_ringtones, menu);

            for (int i = 0; i < menu.size(); i += 1) {
                if (menu.getItem(i).getItemId() == R.id.action_add) {
                    menu.getItem(i).setVisible(sourceUri == null);
                } else if (menu.getItem(i).getItemId() == R.id.action_save
                        || menu.getItem(i).getItemId() == R.id.action_upload
                        || menu.getItem(i).getItemId() == R.id.action_share) {
                    menu.getItem(i).setVisible(sourceUri != null);
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "onCreateOptionsMenu", e.getMessage(), 0, true, lifecycleState);
        }

        return true;
    }

    @Override
    public void onDestroy() {

        // lifecycleState is set to 2 first, so checks on isZeroOrOne(lifecycleState) see the
        // destroyed state. Pending handler messages are dropped so that a queued load or save
        // result does not touch the finished activity. Then the player is released, and the upload
        // or share copy and the cache files are deleted.
        try {

            lifecycleState = 2;

            loadHandler.removeCallbacksAndMessages(null);
            saveHandler.removeCallbacksAndMessages(null);

            notificationHelper.destroy();

            fileLoaded = false;

            pauseAudio();

			if (player != null) {
				playing = false;
				player.release();
			}

            deleteUploadShareRingtones();
            deleteCacheFolderEditorRingtones();

            adManager.destroy();
            navigationDrawer.destroy();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "onDestroy", e.getMessage(), 0, true, lifecycleState);
        }

        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each item first deletes an earlier upload or share copy, then records its pendingAction:
        // 0 add, 1 save, 2 upload, 3 share. Without the needed permission it shows a toast and
        // requests the permission; onRequestPermissionsResult continues the same action once it is
        // granted.
        try {

            if (item.getItemId() == R.id.action_add) {

                deleteUploadShareRingtones();

                pendingAction = 0;

                // Opens the system content picker for any audio type; the result arrives in
                // pickAudioLauncher.
                if (PermissionUtility.canReadAudio(this)) {
                    Intent intent = new Intent();
                    intent.setType("audio/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    pickAudioLauncher.launch(intent);
                } else {
                    if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                        Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                    }
                    PermissionUtility.requestReadAudio(this);
                }

            } else if (item.getItemId() == R.id.action_save) {

                deleteUploadShareRingtones();

                pendingAction = 1;

                if (PermissionUtility.canWriteStorage(this)) {
                    checkSaveFile();
                } else {
                    if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                        Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                    }
                    PermissionUtility.requestWriteStorage(this);
                }

            } else if (item.getItemId() == R.id.action_upload) {

                deleteUploadShareRingtones();

                pendingAction = 2;

                if (PermissionUtility.canWriteStorage(this)) {
                    checkSaveFile();
                } else {
                    if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                        Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                    }
                    PermissionUtility.requestWriteStorage(this);
                }

            } else if (item.getItemId() == R.id.action_share) {

                deleteUploadShareRingtones();

                pendingAction = 3;

                if (PermissionUtility.canWriteStorage(this)) {
                    checkSaveFile();
                } else {
                    if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                        Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                    }
                    PermissionUtility.requestWriteStorage(this);
                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "onOptionsItemSelected", e.getMessage(), 2, true, lifecycleState);
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onPause() {

        // Marks the activity paused for the UI checks and stops preview playback.
        try {

            lifecycleState = 1;

            pauseAudio();
            adManager.pauseBanner();
            navigationDrawer.pause();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "onPause", e.getMessage(), 0, true, lifecycleState);
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Resumes the action that asked for the permission. A write grant runs checkSaveFile with
        // the pendingAction already set; a read grant opens the picker only if the pending action
        // is add.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {

            if (requestCode == getResources().getInteger(R.integer.requestcode_writestorage)) {

                if (PermissionUtility.canWriteStorage(this)) {
                    checkSaveFile();
                }

            } else if (requestCode == getResources().getInteger(R.integer.requestcode_readaudio)) {

                if (PermissionUtility.canReadAudio(this)) {
                    if (pendingAction == 0) {
                        Intent intent = new Intent();
                        intent.setType("audio/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        pickAudioLauncher.launch(intent);
                    }
                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "onRequestPermissionsResult", e.getMessage(), 0, true, lifecycleState);
        }

    }

    @Override
    public void onResume() {

        try {

            // 0 marks the activity as active again for the UI checks.
            lifecycleState = 0;

            adManager.resume();
            navigationDrawer.resume();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "onResume", e.getMessage(), 0, true, lifecycleState);
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        try {

            lifecycleState = 0;

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "onStart", e.getMessage(), 0, true, lifecycleState);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {

            lifecycleState = 1;

        } catch (Exception e) {
            new ErrorLogger().logError(this, "EditorRingtonesActivity", "onStop", e.getMessage(), 0, true, lifecycleState);
        }
        super.onStop();
    }

}

/*
 * Runs the ringtone upload screen, in one of two modes chosen from the launch extras: editing an
 * existing ringtone's text fields, or uploading a new audio clip picked in the app or shared from
 * another app. A picked clip is checked for duration and size, copied into the cache folder, and
 * its title and artist prefill the form. Sending validates the form, then runs server work on a
 * worker thread. An update uses saveRunnable; a new upload goes through a disclaimer and possibly
 * an ad step, then uploadRunnable. Each runnable posts an "action" code of 0 (success) or 1
 * (error) to a main-looper Handler that updates the UI. A failed upload that may have reached the
 * server is undone by removeRunnable.
 */
package com.garmera.creative.ringtones;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FollowingNicknameManager;
import app.core.MacTextViewUtility;
import app.core.PermissionUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.TextUtility;
import app.core.ThemeUtility;
import app.core.TraceEdit;
import app.core.TraceTags;
import app.core.TraceUploadLimiter;
import app.core.UploadCounter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import analytics.ScreenTracker;

import app.http.InsertIdHelper;
import app.http.MaintenanceManager;
import app.http.RequestParam;
import app.http.RequestService;
import app.http.SignatureChecker;
import app.http.UploadFolder;
import app.http.VersionChecker;
import app.purchase.Premium;
import app.session.BanManager;
import app.session.SignInManager;
import app.session.User;
import app.session.UserUtility;

import ads.AdsManager;
import ads.InterstitialRewardedCounter;

import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.signin.SignInActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import com.mpatric.mp3agic.Mp3File;

import app.request.RequestBuilder;

import ringtones.Ringtone;
import ringtones.RingtoneCardCache;
import ringtones.RingtonesUtility;

import com.garmera.creative.cls.colorize_chars.ClsColorizeCharsUtility;
import com.garmera.creative.cls.colorize_chars.ClsColorizeChars;

import threads.ThreadHelper;

/**
 * The mode is set once in initializeVars, and checkRingtone(editingRingtone) is tested again in
 * each method that behaves differently when editing an existing ringtone.
 */
public class RingtonesUploadActivity extends AppCompatActivity
{

    private SignInManager session;
    /**
     * Its isPremium() answer decides whether upload counters are updated and whether the ad step
     * is skipped.
     */
    private Premium networkHelper;
    /**
     * Tracks whether a rewarded ad is required or was skipped; read together with uploadCounter to
     * decide whether the ad step comes before an upload.
     */
    private InterstitialRewardedCounter interstitialHelper;
    private SettingsPreferences themeHelper;

    private MacTextViewUtility tokenizerHelper;
    private RingtonesUtility ringtonesUtility;
    private ClsColorizeCharsUtility tagHelper;
    private ClsColorizeChars tagWatcher;
    private TraceTags traceTags;
    private FollowingNicknameManager nicknameManager;
    /**
     * Created with the argument 2 in initializeVars. canUpload() gates uploadRingtoneToServer,
     * addUpload() records a success, and isUploadBlocked() chooses the limit dialog in
     * uploadHandler.
     */
    private TraceUploadLimiter uploadStateHelper;
    /**
     * Stays null when creating a new ringtone; in edit mode it is keyed by the edited ringtone id
     * and limits how many saves are allowed.
     */
    private TraceEdit actionCounter;
    private BanManager banManager;
    private AdsManager rewardedVideoHelper;

    private ProgressDialog progressDialog;

    private UserUtility userHelper;
    private RequestService serverHelper;
    private MaintenanceManager maintenanceManager;
    private VersionChecker versionChecker;
    private SignatureChecker signatureChecker;
    private UploadCounter uploadCounter;

    /**
     * Non-null only when the launch extras carry an "id"; every edit-versus-new decision in this
     * class tests it with ringtonesUtility.checkRingtone.
     */
    private Ringtone editingRingtone;
    /**
     * The owner of the edited ringtone, read from the same extras; its authorization, display name
     * and photo go into the update request instead of the signed-in user's.
     */
    private User ringtoneAuthor;
    /**
     * Built by uploadRingtoneToServer on the worker thread and read afterwards on the main thread
     * by uploadHandler and by removeRingtoneOnServer when undoing a failed upload.
     */
    private Ringtone newRingtone;
    /**
     * Holds one of the ringtonesinttype_* integer resources, set only through setRingtoneType.
     */
    private int ringtoneType;
    /**
     * Clip length in whole seconds, truncated by integer division of the player's millisecond
     * duration.
     */
    private int ringtoneDuration;
    /**
     * Remote folder returned by UploadFolder during an upload. When both this and cacheFileName
     * are non-empty, the file may already be on the server, and the error path starts a removal.
     */
    private String userFolder;
    /**
     * Cache directory plus a folder path from resources; file names are appended to it by plain
     * string concatenation.
     */
    private String cacheFolder;
    /**
     * Name of the tagged copy made for upload, built as ringtone id plus extension; it is cleared
     * by deleteCacheFiles.
     */
    private String cacheFileName;
    /**
     * Local path of the raw copy of the picked clip. An empty value means no clip is selected,
     * which blocks sending in new-ringtone mode.
     */
    private String selectedAudioPath;

    private TextView typeRingtonesButton;
    private TextView typeNotificationButton;
    private EditText titleEditText;
    private EditText authorEditText;
    private MultiAutoCompleteTextView textAutoComplete;
    private Button selectButton;
    private Button sendButton;

    /**
     * Set to 0 in onCreate, onStart and onResume, 1 in onPause and onStop, and 2 in onDestroy. It
     * is passed to every ErrorLogger call and checked with BinaryUtility.isZeroOrOne before any
     * toast, progress dialog or alert is shown.
     */
    private int activityState;

    /**
     * Shared between the TextWatcher, which updates it on every edit, and the Tokenizer, which
     * reads it to find where the current tag or mention starts.
     */
    private int tokenStart;

    private Thread uploadThread;
    /**
     * Runs on the main looper, so it may touch views and dialogs even though the message is posted
     * from uploadThread.
     */
    private final Handler uploadHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message message)
        {

            try
            {

                // Bundle.getInt returns 0 when the key is missing, so a message without "action"
                // would take the success branch.
                int actionMessage = message.getData().getInt("action");

                switch(actionMessage)
                {
                    case 0: // SUCCESS

                        progressDialog.dismissProgress();

                        // Only non-premium users feed the counters. A finished upload clears the
                        // rewarded requirement and increments uploadCounter, which later decides
                        // through isLimitReached whether the next upload needs an ad.
                        if(!networkHelper.isPremium())
                        {
                            interstitialHelper.setRewardedRequired(false);
                            uploadCounter.increase();
                        }

                        // A valid and approved ringtone ends with a toast and a return home. Any
                        // other result, such as one created with the to-be-approved id prefix,
                        // shows the moderation dialog, and that dialog also returns home.
                        if(ringtonesUtility.checkRingtone(newRingtone) && newRingtone.isApproved())
                        {
                            if(BinaryUtility.isZeroOrOne(activityState)) {Toast.makeText(RingtonesUploadActivity.this, getResources().getString(R.string.uploaded), Toast.LENGTH_SHORT).show();}
                            FinishUtility.finishToHome(RingtonesUploadActivity.this);
                        }
                        else {showToBeApprovedDialog();}

                        break;

                    case 1: // ERROR

                        // The error branches are tested in order: a mention error set by
                        // formatMentions during the upload, then the upload limiter, then a
                        // possible partial upload. Only the first of these that matches is
                        // handled.
                        if(nicknameManager.hasMentionError())
                        {

                            progressDialog.dismissProgress();
                            nicknameManager.showMentionError(textAutoComplete, activityState);

                        }
                        else if(uploadStateHelper.isUploadBlocked())
                        {

                            progressDialog.dismissProgress();
                            showTraceUploadErrorDialog();

                        }
                        else if((ringtonesUtility.checkRingtone(newRingtone)) || ((userFolder != null && !userFolder.isEmpty()) && (cacheFileName != null && !cacheFileName.isEmpty())))
                        {

                            // Stops any earlier removal before starting a new one, so only one
                            // removeThread is active at a time.
                            ThreadHelper.stopThread(RingtonesUploadActivity.this, removeThread, removeHandler, null);

                            removeThread = new Thread(removeRunnable);
                            removeThread.start();

                        }
                        else
                        {

                            // Nothing reached the server, so only the dialog is closed and a
                            // generic handler error is logged.
                            progressDialog.dismissProgress();
                            new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "handler_uploadringtones", getResources().getString(R.string.handler_error), 2, true, activityState);

                        }

                        break;

                }

            }
            catch(Exception e)
            {

                new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "handler_uploadringtones", e.getMessage(), 2, true, activityState);

            }

            super.handleMessage(message);
        }
    };
    /**
     * Executed on uploadThread. uploadRingtoneToServer catches its own exceptions and returns
     * false, so this catch only covers failures around message posting; it still posts action 1 so
     * the handler can react.
     */
    private final Runnable uploadRunnable = new Runnable()
    {
        public void run()
        {
            Bundle data = new Bundle();
            // Taken from the shared Message pool; its Bundle carries the single "action" int that
            // the handler switches on.
            Message message = Message.obtain();

            try
            {

                if(uploadRingtoneToServer())
                {
                    data.putInt("action", 0); // SUCCESS
                }
                else
                {
                    data.putInt("action", 1); // ERROR
                }

                message.setData(data);
                uploadHandler.sendMessage(message);

            }
            catch(Exception e)
            {

                data.putInt("action", 1); // ERROR
                message.setData(data);
                uploadHandler.sendMessage(message);

                new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "runnable_uploadringtones", e.getMessage(), 2, false, activityState);

            }
        }
    };

    private Thread removeThread;
    /**
     * Receives the outcome of a rollback. Whatever the result, it closes the progress dialog and
     * deletes the tagged upload copy but keeps the selected clip, so the user can try again
     * without picking it again.
     */
    private final Handler removeHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message message)
        {

            try
            {

                int actionMessage = message.getData().getInt("action");

                progressDialog.dismissProgress();

                // Passing false clears cacheFileName and removes only the id-named copy;
                // selectedAudioPath stays valid for a new attempt.
                deleteCacheFiles(false);

                new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "handler_removeringtones", getResources().getString(R.string.handler_error), 2, true, activityState);

                // A rollback that failed on both attempts writes an extra log entry with different
                // level arguments.
                if(actionMessage == 1) // ERROR
                {
                    new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "handler_removeringtones", getResources().getString(R.string.handler_error), 1, false, activityState);
                }

            }
            catch(Exception e)
            {

                new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "handler_removeringtones", e.getMessage(), 1, false, activityState);

            }

            super.handleMessage(message);
        }
    };
    /**
     * Tries the removal twice: if the first call returns false, it waits serverurl_sleep
     * milliseconds and calls removeRingtoneOnServer once more before reporting.
     */
    private final Runnable removeRunnable = new Runnable()
    {
        public void run()
        {
            Bundle data = new Bundle();
            Message message = Message.obtain();

            try
            {

                if(removeRingtoneOnServer())
                {
                    data.putInt("action", 0); // SUCCESS
                }
                else
                {
                    // Thread.sleep takes milliseconds, so the integer resource is a delay in ms;
                    // this blocks only removeThread, not the UI.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if(removeRingtoneOnServer())
                    {
                        data.putInt("action", 0); // SUCCESS
                    }
                    else
                    {
                        data.putInt("action", 1); // ERROR
                    }
                }

                message.setData(data);
                removeHandler.sendMessage(message);

            }
            catch(Exception e)
            {

                data.putInt("action", 1); // ERROR
                message.setData(data);
                removeHandler.sendMessage(message);

                new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "runnable_removeringtones", e.getMessage(), 1, false, activityState);

            }
        }
    };

    private Thread saveThread;
    /**
     * Closes the progress dialog before branching, so both outcomes leave the form usable or leave
     * the screen.
     */
    private final Handler saveHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message message)
        {

            try
            {

                int actionMessage = message.getData().getInt("action");

                progressDialog.dismissProgress();

                switch(actionMessage)
                {
                    case 0: // SUCCESS

                        if(BinaryUtility.isZeroOrOne(activityState)) {Toast.makeText(RingtonesUploadActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();}
                        FinishUtility.finishToHome(RingtonesUploadActivity.this);

                        break;

                    case 1: // ERROR

                        // A mention error, set by formatMentions during saving, gets its own
                        // message on the text field; any other failure logs a generic handler
                        // error.
                        if(nicknameManager.hasMentionError()){nicknameManager.showMentionError(textAutoComplete, activityState);}
                        else{new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "handler_saveringtones", getResources().getString(R.string.handler_error), 2, true, activityState);}

                        break;

                }

            }
            catch(Exception e)
            {

                new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "handler_saveringtones", e.getMessage(), 2, true, activityState);

            }

            super.handleMessage(message);
        }
    };
    /**
     * Executed on saveThread. A mention error stops after the first attempt, because the second
     * attempt would receive the same mention list; any other failure is retried once after
     * serverurl_sleep milliseconds.
     */
    private final Runnable saveRunnable = new Runnable()
    {
        public void run()
        {
            Bundle data = new Bundle();
            Message message = Message.obtain();

            try
            {

                if(saveRingtoneOnServer()) // SIGLE TRY
                {
                    data.putInt("action", 0); // SUCCESS
                }
                else if(nicknameManager.hasMentionError()) // SIGLE TRY
                {
                    data.putInt("action", 1); // ERROR
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if(saveRingtoneOnServer()) // DOPPIO TRY
                    {
                        data.putInt("action", 0); // SUCCESS
                    }
                    else
                    {
                        data.putInt("action", 1); // ERROR
                    }
                }

                message.setData(data);
                saveHandler.sendMessage(message);

            }
            catch(Exception e)
            {

                data.putInt("action", 1); // ERROR
                message.setData(data);
                saveHandler.sendMessage(message);

                new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "runnable_saveringtones", e.getMessage(), 2, false, activityState);

            }
        }
    };

    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * activity is started, as registerForActivityResult requires. Only a RESULT_OK result with a
     * non-null data Uri reaches processSelectedAudio.
     */
    private final ActivityResultLauncher<Intent> audioPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>(){
        @Override
        public void onActivityResult(ActivityResult result)
        {
            try
            {

                if (result.getResultCode() == RESULT_OK)
                {

                    Intent data = result.getData();
                    if(data != null)
                    {
                        if (data.getData() != null) {processSelectedAudio(data.getData());}
                    }

                }

            }
            catch (Exception e)
            {
                new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "onActivityResult", e.getMessage(), 0, true, activityState);
            }
        }
    });

    /**
     * Reads the stream to its end in 8192-byte chunks and returns the byte count. For example,
     * 20000 bytes arrive as 8192 + 8192 + 3616. The stream is consumed, so a caller that needs the
     * content must open a new one.
     */
    private long countStreamBytes(InputStream stream) throws IOException
    {
        long total = 0;
        byte[] buffer = new byte[8192];
        int read;
        while((read = stream.read(buffer)) != -1) {total += read;}
        return total;
    }

    /**
     * Checks the clip asynchronously: the MediaPlayer is only prepared to learn the duration, and
     * all size checks, copying and metadata reading happen inside the onPrepared callback. Errors
     * thrown while setting up the player are logged and nothing is selected.
     */
    private void processSelectedAudio(Uri audioUri)
    {

        try
        {

            MediaPlayer mediaPlayer = new MediaPlayer();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer player)
                {

                    if(player != null)
                    {

                        try
                        {

                            // getDuration gives milliseconds, truncated here to seconds: 30999 ms
                            // becomes 30 and passes, while 31000 ms becomes 31 and is rejected by
                            // the check below.
                            ringtoneDuration = player.getDuration() / 1000;

                            if(ringtoneDuration > 30) // DURATION ERROR
                            {

                                if(BinaryUtility.isZeroOrOne(activityState)) {Toast.makeText(RingtonesUploadActivity.this, getResources().getString(R.string.uploadringtones_durationerror), Toast.LENGTH_SHORT).show();}

                            }
                            else
                            {

                                // This first stream is opened only to measure the clip; the copy
                                // below opens a second one, because counting consumes this stream.
                                InputStream audioStream = getContentResolver().openInputStream(audioUri);

                                double audioLength = 0;
                                String audioExtension = "";

                                if (audioStream != null)
                                {

                                    // The bytes read from the stream are divided by 1048576 to
                                    // get megabytes. For example, 3145728 bytes gives 3.0, which
                                    // is then compared with upload_maxfilelenght.
                                    audioLength = countStreamBytes(audioStream) / 1048576d; // AUDIO LENGTH IN MB
                                    if(audioUri.toString().lastIndexOf(".") >= 0) {audioExtension = audioUri.toString().substring(audioUri.toString().lastIndexOf("."));}

                                    audioStream.close();

                                }

                                // audioLength is in megabytes and the limit is an integer resource
                                // in megabytes. With a limit of 5, a 5.0 MB clip passes, because
                                // the test is strictly greater, and 5.2 MB is rejected.
                                if(audioLength > getResources().getInteger(R.integer.upload_maxfilelenght)) // AUDIO SIZE ERROR
                                {

                                    if(BinaryUtility.isZeroOrOne(activityState)) {Toast.makeText(RingtonesUploadActivity.this, getResources().getString(R.string.upload_sizeerror) + " " + getResources().getString(R.string.upload_maxfilesize), Toast.LENGTH_SHORT).show();}

                                }
                                else
                                {

                                    // An empty extension, or one longer than 5 characters
                                    // including the dot, falls back to ".mp3", so the cached name
                                    // always has a usable suffix.
                                    if(audioExtension.isEmpty() || audioExtension.length() > 5) {audioExtension = ".mp3";}

                                    // Uses a fixed file name, so each new selection replaces the
                                    // previous clip's copy instead of adding another file.
                                    selectedAudioPath = cacheFolder + "UPLOADRINGTONES" + audioExtension;

                                    File cacheFolderObject = new File(cacheFolder);
                                    if (!cacheFolderObject.exists()) {cacheFolderObject.mkdirs();}

                                    File audioCacheFile = new File(selectedAudioPath);
                                    // The old copy is removed first, because createNewFile returns
                                    // false when the file already exists and the copy would then
                                    // be skipped.
                                    if (audioCacheFile.exists()) {audioCacheFile.delete();}

                                    boolean audioCacheFileCreated = audioCacheFile.createNewFile();

                                    if(audioCacheFileCreated)
                                    {

                                        // try-with-resources closes both streams even when the
                                        // copy throws; the input stream is a new one because
                                        // countStreamBytes used up the first.
                                        try(FileOutputStream fileOutputStream = new FileOutputStream(audioCacheFile);
                                            InputStream inputAudioStream = getContentResolver().openInputStream(audioUri))
                                        {
                                        byte[] audioBuffer = new byte[1024];
                                        int audioLengthBuffer;

                                        if (inputAudioStream != null)
                                        {

                                            while ((audioLengthBuffer = inputAudioStream.read(audioBuffer)) != -1) {fileOutputStream.write(audioBuffer, 0, audioLengthBuffer);}

                                            inputAudioStream.close();
                                            // Reads title and artist from the original Uri, not
                                            // from the cached copy, so it does not depend on the
                                            // write having been flushed yet.
                                            readAudioMetadata(audioUri);

                                        }

                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                        }

                                    }

                                }

                            }

                        }
                        catch(Exception e)
                        {
                            new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "onPrepared", e.getMessage(), 0, true, activityState);
                        }
                        finally
                        {
                            // Runs after every prepared callback, whether the clip was rejected,
                            // copied or failed, so the player is not kept alive.
                            player.release();
                        }

                    }

                }
            });

            // Attributes are set before setDataSource and prepareAsync, which is the order
            // MediaPlayer accepts them in.
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            mediaPlayer.setDataSource(RingtonesUploadActivity.this, audioUri);
            // Returns at once; the duration and size checks run later in onPrepared. If
            // preparation never completes, nothing is selected and selectedAudioPath keeps its
            // earlier value.
            mediaPlayer.prepareAsync();

        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "check_selectedaudio", e.getMessage(), 0, true, activityState);
        }

    }

    /**
     * Runs the send checks in a fixed order: sign-in, audio selected (new mode only), title,
     * author, text, at least one tag, and no duplicate tags or mentions. The first failure focuses
     * the field, shows a toast and returns. A form that passes every check is either saved as an
     * edit or sent to the disclaimer dialog.
     */
    private void checkAndSaveRingtone()
    {

        try
        {

            if(session.isSignedIn())
            {

                // Edit mode needs no audio, because only text fields change; a new ringtone needs
                // a copied clip.
                if(selectedAudioPath == null || selectedAudioPath.isEmpty())
                {

                    if(!ringtonesUtility.checkRingtone(editingRingtone))
                    {

                        if(BinaryUtility.isZeroOrOne(activityState)) {Toast.makeText(RingtonesUploadActivity.this, getResources().getString(R.string.uploadringtones_selecterror), Toast.LENGTH_SHORT).show();}
                        return;

                    }

                }

                String title;

                title = titleEditText.getText().toString().trim();

                if(title.isEmpty())
                {

                    titleEditText.requestFocus();

                    if(BinaryUtility.isZeroOrOne(activityState)) {Toast.makeText(RingtonesUploadActivity.this, getResources().getString(R.string.uploadringtones_titleerror), Toast.LENGTH_SHORT).show();}
                    return;

                }

                // Title and author use the same four validation flags; the free text below uses a
                // different combination.
                if(!TextUtility.checkValidText(this, title, true, true, true, true))
                {

                    titleEditText.requestFocus();

                    if(BinaryUtility.isZeroOrOne(activityState)) {Toast.makeText(RingtonesUploadActivity.this, getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();}
                    return;

                }

                String author;

                author = authorEditText.getText().toString().trim();

                if(author.isEmpty())
                {

                    authorEditText.requestFocus();

                    if(BinaryUtility.isZeroOrOne(activityState)) {Toast.makeText(RingtonesUploadActivity.this, getResources().getString(R.string.uploadringtones_authorerror), Toast.LENGTH_SHORT).show();}
                    return;

                }

                if(!TextUtility.checkValidText(this, author, true, true, true, true))
                {

                    authorEditText.requestFocus();

                    if(BinaryUtility.isZeroOrOne(activityState)) {Toast.makeText(RingtonesUploadActivity.this, getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();}
                    return;

                }

                String text;

                text = textAutoComplete.getText().toString().trim();

                if(text.isEmpty())
                {

                    textAutoComplete.requestFocus();

                    if(BinaryUtility.isZeroOrOne(activityState)) {Toast.makeText(RingtonesUploadActivity.this, getResources().getString(R.string.post_texterror), Toast.LENGTH_SHORT).show();}
                    return;

                }

                if(!TextUtility.checkValidText(this, text, true, false, false, false))
                {

                    textAutoComplete.requestFocus();

                    if(BinaryUtility.isZeroOrOne(activityState)) {Toast.makeText(RingtonesUploadActivity.this, getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();}
                    return;

                }

                // Tags and mentions are read from the colouring watcher attached to the text
                // field, not parsed here.
                ArrayList<String> tags = tagHelper.get_listtags(tagWatcher);
                ArrayList<String> mentions = tagHelper.get_listmentions(tagWatcher);

                if(tags.isEmpty())
                {

                    textAutoComplete.requestFocus();

                    if(BinaryUtility.isZeroOrOne(activityState)) {Toast.makeText(RingtonesUploadActivity.this, getResources().getString(R.string.upload_tagemptyerror), Toast.LENGTH_SHORT).show();}
                    return;

                }

                // Duplicate tags and duplicate mentions share one error toast.
                boolean tagErrorDuplicated = tagHelper.check_duplicatetags(tags);
                boolean mentionErrorDuplicated = tagHelper.check_duplicatementions(mentions);

                if(!tagErrorDuplicated && !mentionErrorDuplicated)
                {

                    if(ringtonesUtility.checkRingtone(editingRingtone))
                    {

                        // Fields are compared with equalsIgnoreCase, so changing only letter case
                        // counts as no change. Title "Rain" changed to "rain", with the same
                        // author, text and type, gives upload_editerror. A null stored value never
                        // matches, so it counts as changed.
                        if((editingRingtone.getTitle() != null && editingRingtone.getTitle().equalsIgnoreCase(title)) &&
                                (editingRingtone.getAuthor() != null && editingRingtone.getAuthor().equalsIgnoreCase(author)) &&
                                (editingRingtone.getText() != null && editingRingtone.getText().equalsIgnoreCase(text)) &&
                                (editingRingtone.getTypeInt() == ringtoneType))
                        {

                            if(BinaryUtility.isZeroOrOne(activityState)) {Toast.makeText(RingtonesUploadActivity.this, getResources().getString(R.string.upload_editerror), Toast.LENGTH_SHORT).show();}
                            return;

                        }
                        else
                        {

                            // actionCounter exists only in edit mode. Once its limit is reached,
                            // the user gets a toast and is sent home instead of saving.
                            if(actionCounter != null && actionCounter.isLimitReached())
                            {

                                if(BinaryUtility.isZeroOrOne(activityState)) {Toast.makeText(RingtonesUploadActivity.this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();}
                                FinishUtility.finishToHome(RingtonesUploadActivity.this);

                            }
                            else
                            {

                                startSaveThread();

                            }

                        }

                    }
                    else
                    {

                        // New ringtones first show the disclaimer; the ad and upload decisions are
                        // made in that dialog's OK handler.
                        showUploadDialog();

                    }

                }
                else
                {

                    textAutoComplete.requestFocus();

                    if(BinaryUtility.isZeroOrOne(activityState)) {Toast.makeText(RingtonesUploadActivity.this, getResources().getString(R.string.post_mentionfollowingduplicateerror), Toast.LENGTH_SHORT).show();}

                }

            }
            else
            {

                // A user who is not signed in goes to sign-in, and the filled form stays in this
                // activity.
                Intent intentSignIn = new Intent(this, SignInActivity.class);
                startActivity(intentSignIn);

            }

        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "check_uploadsaveringtones", e.getMessage(), 2, true, activityState);
        }

    }

    /**
     * Deletes the id-named upload copy and clears cacheFileName even when that file does not
     * exist. With includeAudio it also deletes the picked clip copy and clears selectedAudioPath.
     * The upload start and the rollback pass false so the clip can be reused; onDestroy passes
     * true.
     */
    private void deleteCacheFiles(boolean includeAudio)
    {

        try
        {

            if((cacheFolder != null && !cacheFolder.isEmpty()) && (cacheFileName != null && !cacheFileName.isEmpty()))
            {

                File cacheFile = new File(cacheFolder + cacheFileName);
                if (cacheFile.exists()) {cacheFile.delete();}

            }

            cacheFileName = "";

            if(includeAudio)
            {

                if(selectedAudioPath != null && !selectedAudioPath.isEmpty())
                {

                    File cacheAudioFile = new File(selectedAudioPath);
                    if (cacheAudioFile.exists()) {cacheAudioFile.delete();}
                    selectedAudioPath = "";

                }

            }

        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "delete_cachefile", e.getMessage(), 0, false, activityState);
        }

    }

    /**
     * Asks before leaving; OK goes home through FinishUtility and Cancel just closes the dialog.
     * Nothing is shown unless the activity state passes the isZeroOrOne check.
     */
    private void showExitDialog()
    {

        try
        {

            if(BinaryUtility.isZeroOrOne(activityState))
            {

                AlertDialog.Builder exitDialog;
                if(themeHelper.isDarkTheme()) {exitDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);}
                else {exitDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);}

                exitDialog.setTitle(getResources().getString(R.string.exit));
                exitDialog.setMessage(getResources().getString(R.string.exit_message));
                exitDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                        try
                        {

                            dialog.dismiss();
                            FinishUtility.finishToHome(RingtonesUploadActivity.this);

                        }
                        catch (Exception e)
                        {

                            new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "onClick", e.getMessage(), 2, true, activityState);

                        }

                    }
                });

                exitDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                        try
                        {

                            dialog.dismiss();

                        }
                        catch (Exception e)
                        {
                            new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "onClick", e.getMessage(), 2, true, activityState);
                        }

                    }
                });

                exitDialog.show();

            }

        }
        catch(Exception e)
        {
            new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "execute_back", e.getMessage(), 2, true, activityState);
        }

    }

    /**
     * true selects the notification (tone) type and false the ringtone type. The two buttons'
     * selected states are set as a pair, so exactly one appears active.
     */
    private void setRingtoneType(boolean sms_notification)
    {

        try
        {

            if(sms_notification)
            {

                ringtoneType = getResources().getInteger(R.integer.ringtonesinttype_tone);

                typeRingtonesButton.setSelected(false);
                typeNotificationButton.setSelected(true);

            }
            else
            {

                ringtoneType = getResources().getInteger(R.integer.ringtonesinttype_ringtone);

                typeRingtonesButton.setSelected(true);
                typeNotificationButton.setSelected(false);

            }

        }
        catch(Exception e)
        {

            new ErrorLogger().logError(this, "RingtonesUploadActivity", "execute_buttontypeclick", e.getMessage(), 2, true, activityState);

        }

    }

    /**
     * Formats a size with at most one decimal and a comma as decimal mark. 512000 bytes is 500 KB,
     * giving "500 Kb"; 1572864 bytes is 1536 KB, at least 1024, so it is recomputed as 1.5 MB,
     * giving "1,5 Mb". A null file gives "".
     */
    private String getFileSizeText(File file)
    {

        String fileSizeText = "";

        try
        {

            if(file != null)
            {

                // Dividing by 1024.0 keeps the fraction; the threshold check below decides whether
                // to switch to megabytes.
                double fileSize = file.length() / 1024.0; // DIMENSIONE IN KB

                DecimalFormat mediaSizeFormat = new DecimalFormat("0.#");

                if(fileSize >= 1024) // VISUALIZZO IN MB
                {

                    fileSize = file.length() / 1048576d; // DIMENSIONE IN MB
                    String mediaSizeValue = mediaSizeFormat.format(fileSize);
                    // DecimalFormat uses the default locale's symbols; the replace only changes a
                    // dot, so a locale that already prints a comma is left as is.
                    fileSizeText = mediaSizeValue.replace(".", ",") + " Mb";

                }
                else //VISUALIZZO IN KB
                {

                    String mediaSizeValue = mediaSizeFormat.format(fileSize);
                    fileSizeText = mediaSizeValue.replace(".", ",") + " Kb";

                }

            }

        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "get_size", e.getMessage(), 2, false, activityState);
        }

        return fileSizeText;

    }

    /**
     * Wires every listener; it is called after initializeVars and initializeLayout because it uses
     * their views and helpers.
     */
    private void initializeClicks()
    {

        try
        {

            // Back navigation is routed to the exit confirmation instead of closing the screen
            // directly.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true)
            {
                @Override
                public void handleOnBackPressed()
                {
                    try
                    {
                        showExitDialog();
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "handleOnBackPressed", e.getMessage(), 2, true, activityState);
                    }
                }
            });

            typeRingtonesButton.setOnClickListener(new View.OnClickListener() // BUTTON TYPE RINGTONES
            {
                public void onClick(View v)
                {
                    try
                    {

                        setRingtoneType(false);

                    }
                    catch(Exception e)
                    {

                        new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "onClick", e.getMessage(), 2, true, activityState);

                    }
                }
            });

            typeNotificationButton.setOnClickListener(new View.OnClickListener() // BUTTON TYPE NOTIFICATION
            {
                public void onClick(View v)
                {
                    try
                    {

                        setRingtoneType(true);

                    }
                    catch(Exception e)
                    {

                        new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "onClick", e.getMessage(), 2, true, activityState);

                    }
                }
            });

            // Only onTextChanged matters. It keeps tokenStart in step with the text so the
            // tokenizer below knows where the current tag or mention begins.
            textAutoComplete.addTextChangedListener(new TextWatcher()
            {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void afterTextChanged(Editable s) {}
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {

                    try
                    {

                        tokenStart = tokenizerHelper.updateTokenStart(textAutoComplete, tokenStart, traceTags, nicknameManager);

                    }
                    catch(Exception e)
                    {
                        new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "onTextChanged", e.getMessage(), 0, false, activityState);
                    }

                }
            });

            // Delegates to tokenizerHelper. On an exception it falls back to an empty token at the
            // cursor, a token ending at the text length, or the unchanged text, so autocomplete
            // keeps working.
            textAutoComplete.setTokenizer(new MultiAutoCompleteTextView.Tokenizer()
            {
                public int findTokenStart(CharSequence text, int cursor)
                {
                    try
                    {
                        return tokenizerHelper.findTokenStart(text, cursor, tokenStart);
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "findTokenStart", e.getMessage(), 0, true, activityState);
                        return cursor;
                    }
                }

                public int findTokenEnd(CharSequence text, int cursor)
                {
                    try
                    {
                        return tokenizerHelper.findTokenEnd(text, cursor);
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "findTokenEnd", e.getMessage(), 0, true, activityState);
                        return text.length();
                    }
                }

                public CharSequence terminateToken(CharSequence text)
                {
                    try
                    {
                        return tokenizerHelper.terminateToken(text);
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "terminateToken", e.getMessage(), 0, true, activityState);
                        return text;
                    }
                }

            });

            // Picking audio only applies to a new ringtone; in edit mode the button is also hidden
            // by initializeLayout.
            selectButton.setOnClickListener(new View.OnClickListener() // BUTTON SELECT
            {
                public void onClick(View v)
                {
                    try
                    {

                        if(!ringtonesUtility.checkRingtone(editingRingtone))
                        {

                            openAudioPicker();

                        }

                    }
                    catch(Exception e)
                    {

                        new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "onClick", e.getMessage(), 2, true, activityState);

                    }
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() // BUTTON SEND
            {
                public void onClick(View v)
                {
                    try
                    {

                        checkAndSaveRingtone();

                    }
                    catch(Exception e)
                    {

                        new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "onClick", e.getMessage(), 2, true, activityState);

                    }
                }
            });

            // Called when the rewarded ad grants its reward. It clears the ad and counter state,
            // releases the ad, and only then starts the upload; this is the only way the Watch
            // button leads to an upload.
            rewardedVideoHelper.setRewardedListener(() ->
            {
                try
                {

                    rewardedVideoHelper.resetRewarded();
                    interstitialHelper.reset();
                    uploadCounter.reset();
                    rewardedVideoHelper.releaseRewarded();
                    startUploadThread();

                }
                catch(Exception e)
                {

                    new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "success", e.getMessage(), 2, true, activityState);

                }
            });

        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "initialize_click", e.getMessage(), 0, true, activityState);
        }

    }

    /**
     * In edit mode it hides audio selection, relabels the send button as save, and prefills type,
     * title, author and text from the edited ringtone. In new mode it only selects the ringtone
     * type.
     */
    private void initializeLayout()
    {

        try
        {

            if(ringtonesUtility.checkRingtone(editingRingtone))
            {

                selectButton.setVisibility(View.GONE); // MASCHERO LA SELEZIONE AUDIO
                sendButton.setText(getResources().getString(R.string.save));

                boolean soundTone;

                // When the stored type is "none", the type is inferred from the id prefix. After
                // any to-be-approved marker is stripped, an id that starts with the tone string is
                // treated as a notification, otherwise as a ringtone.
                if(editingRingtone.getTypeInt() == getResources().getInteger(R.integer.ringtonesinttype_none))
                {

                    String tempId = editingRingtone.getId();
                    // String.replace removes every occurrence of the marker, not just a leading
                    // one.
                    if(editingRingtone.isToBeApproved()) {tempId = tempId.replace(getResources().getString(R.string.ringtonestype_tobeapproved), "");}

                    soundTone = tempId.startsWith(getResources().getString(R.string.ringtonestype_tone)); // ID ESISTENTE

                }
                else
                {

                    soundTone = (editingRingtone.getTypeInt() == getResources().getInteger(R.integer.ringtonesinttype_tone)); // TIPO ESISTENTE

                }

                setRingtoneType(soundTone);

                if(editingRingtone.getTitle() != null && !editingRingtone.getTitle().isEmpty())
                {

                    titleEditText.setText(editingRingtone.getTitle());

                }
                else
                {

                    titleEditText.setText("");

                }

                if(editingRingtone.getAuthor() != null && !editingRingtone.getAuthor().isEmpty())
                {

                    authorEditText.setText(editingRingtone.getAuthor());

                }
                else
                {

                    authorEditText.setText("");

                }

                // Stored text wins. Without it, stored tags are turned into hashtags: "pop,
                // rock,,chill" has its spaces removed, is split on commas, and the empty piece is
                // skipped, giving "#pop #rock #chill".
                if(editingRingtone.getText() != null && !editingRingtone.getText().isEmpty())
                {

                    textAutoComplete.setText(editingRingtone.getText());

                }
                else if(editingRingtone.getTags() != null && !editingRingtone.getTags().isEmpty())
                {

                    StringBuilder tempTags = new StringBuilder();
                    String[] tempTagsArray = editingRingtone.getTags().replace(" ", "").split(",");

                    for(String tempTagsValue : tempTagsArray)
                    {
                        if(!tempTagsValue.isEmpty()) {tempTags.append("#").append(tempTagsValue).append(" ");}
                    }

                    textAutoComplete.setText(tempTags.toString().trim());

                }
                else
                {

                    textAutoComplete.setText("");

                }

            }
            else
            {

                setRingtoneType(false); // RINGTONE

            }

        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "initialize_layout", e.getMessage(), 0, true, activityState);
        }

    }

    /**
     * Creates every helper and looks up every view, so it must run before initializeLayout and
     * initializeClicks. It also picks the mode: an "id" extra means edit mode; otherwise a shared
     * audio stream is processed.
     */
    private void initializeVars()
    {

        try
        {

            networkHelper = new Premium(this);
            themeHelper = new SettingsPreferences(this);

            session = new SignInManager(this);
            serverHelper = new RequestService(this);
            ringtonesUtility = new RingtonesUtility(this);
            userHelper = new UserUtility(this, session);
            tokenizerHelper = new MacTextViewUtility(this);
            tagHelper = new ClsColorizeCharsUtility(this);
            progressDialog = new ProgressDialog(this, themeHelper);
            maintenanceManager = new MaintenanceManager(this);
            versionChecker = new VersionChecker(this);
            signatureChecker = new SignatureChecker(this);
            banManager = new BanManager(this);
            rewardedVideoHelper = new AdsManager(this);

            // Starts in the active state so toasts raised during setup, such as those from a
            // shared clip, can appear.
            activityState = 0;

            typeRingtonesButton = (TextView) findViewById(R.id.button_typeringtones);
            typeNotificationButton = (TextView) findViewById(R.id.button_typenotification);
            titleEditText = (EditText) findViewById(R.id.edittexttitle_uploadringtones);
            authorEditText = (EditText) findViewById(R.id.edittextauthor_uploadringtones);
            textAutoComplete = (MultiAutoCompleteTextView) findViewById(R.id.mactextviewtext_ringtonesupload);
            // A threshold of 1 makes suggestions appear after a single typed character.
            textAutoComplete.setThreshold(1);
            selectButton = (Button) findViewById(R.id.button_select);
            sendButton = (Button) findViewById(R.id.button_send);
            // Attached to the text field so tags and mentions are tracked as the user types;
            // checkAndSaveRingtone and the server methods read lists from it.
            tagWatcher = new ClsColorizeChars(this, textAutoComplete, true, true, false, null);
            tokenStart = 0;

            traceTags = new TraceTags(this);
            nicknameManager = new FollowingNicknameManager(this, null, null);
            uploadStateHelper = new TraceUploadLimiter(this, 2);

            newRingtone = null;
            ringtoneType = getResources().getInteger(R.integer.ringtonesinttype_ringtone);
            ringtoneDuration = 0;
            cacheFileName = "";
            userFolder = "";
            editingRingtone = null;
            ringtoneAuthor = null;
            actionCounter = null;

            uploadThread = null;

            removeThread = null;

            saveThread = null;

            // The folder path comes from resources and is appended to the app's private cache
            // directory.
            cacheFolder = (getCacheDir() + getResources().getString(R.string.cachefolderpath_ringtonesupload));
            selectedAudioPath = "";

            interstitialHelper = new InterstitialRewardedCounter(this);
            uploadCounter = new UploadCounter(this);

            Bundle extras = getIntent().getExtras();
            // A non-null "id" string selects edit mode; the ringtone and its author are rebuilt
            // from the same extras.
            if(extras != null && extras.getString("id") != null)
            {

                editingRingtone = ringtonesUtility.getRingtoneFromBundle(extras);

                ringtoneAuthor = userHelper.getUserFromBundle(extras, true);
                // The edit limiter is keyed by the ringtone id, so limits apply per ringtone.
                actionCounter = new TraceEdit(this, editingRingtone.getId());

            }
            else
            {

                // SHARED FILE
                Intent intent = getIntent();
                if(intent != null)
                {

                    String action = intent.getAction();
                    if(action != null)
                    {

                        String type = intent.getType();

                        if(Intent.ACTION_SEND.equals(action) && type != null) // PROVENIENZA DA ALTRE APP
                        {
                            if(type.startsWith("audio/")) // CONTENUTO AUDIO
                            {
                                Uri sharedAudioUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                                if(sharedAudioUri != null) {processSelectedAudio(sharedAudioUri);}
                            }
                        }

                    }

                }

            }

            // Records one screen view each time the activity is created.
            new ScreenTracker(this).trackScreen("RingtonesUploadActivity");

        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "initialize_var", e.getMessage(), 0, true, activityState);
        }

    }

    /**
     * Called from onResume. It preloads a rewarded ad for a non-premium user creating a new
     * ringtone when the same ad condition that showUploadDialog tests is met and no ad is loaded
     * yet, so the ad is usually ready when the disclaimer is accepted.
     */
    private void loadInterstitialRewarded()
    {

        try
        {

            if (!ringtonesUtility.checkRingtone(editingRingtone) && // NEW RINGTONES
                !networkHelper.isPremium() && // NO PREMIUM
                (interstitialHelper.isRewardedRequired() || (!interstitialHelper.isRewardedSkipped() && uploadCounter.isLimitReached())) && // INTERSTITIAL // LOAD
                !rewardedVideoHelper.isRewardedLoaded()) // REWARDED
            {

                rewardedVideoHelper.loadRewarded();

            }

        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "load_interstitialrewarded", e.getMessage(), 0, true, activityState);
        }

    }

    /**
     * Undoes a partial upload in two steps. First, if a folder and file name were assigned, the
     * remote file is moved into the trash folder under the same name. Then, if a ringtone object
     * was built, the server is asked to remove its record. It returns true when neither step
     * applies.
     */
    private boolean removeRingtoneOnServer()
    {

        try
        {

            if((userFolder != null && !userFolder.isEmpty()) && (cacheFileName != null && !cacheFileName.isEmpty()))
            {

                String urlPath = "/ringtones/" + userFolder + cacheFileName;
                String trashPath = "/ringtones/trash/" + cacheFileName;

                // The move's outcome is not checked; the result of this method comes only from the
                // record-removal request.
                serverHelper.moveFile(urlPath, trashPath); // SPOSTO FILE SU SERVER

            }

            if(ringtonesUtility.checkRingtone(newRingtone))
            {

                RequestBuilder builder = new RequestBuilder(RingtonesUploadActivity.this);
                builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "ringtones/remove_insertringtones"));
                builder.addParam(new RequestParam("ringtones", newRingtone.getId()));
                builder.addParam(new RequestParam("url", newRingtone.getUrl()));

                ArrayList<RequestParam> urlParameters = builder.getParams();

                String result = serverHelper.sendRequest(urlParameters, true);

                // An empty reply and a reply rejected by checkResult are both reported as failure,
                // which makes removeRunnable retry.
                if(result == null || result.isEmpty()) {return false;}

                if(!serverHelper.checkResult(result)) {return false;}

            }

            return true;

        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "run_removeringtones", e.getMessage(), 1, false, activityState);
        }

        return false;

    }

    /**
     * Sends an update for the edited ringtone. It requires both the ringtone and its author to be
     * valid, and no mention error from formatting the mentions. It returns true only when the
     * server reply passes checkResult; then the card cache is updated and, in edit mode, the edit
     * is counted.
     */
    private boolean saveRingtoneOnServer()
    {

        try
        {

            // The flag is cleared at the start of each attempt, so a mention error from an earlier
            // try does not stop a retry here.
            nicknameManager.resetMentionError();
            if(ringtonesUtility.checkRingtone(editingRingtone) && userHelper.checkUser(ringtoneAuthor))
            {

                ArrayList<String> mentions = tagHelper.get_listmentions(tagWatcher);
                String finalMentions = nicknameManager.formatMentions(mentions);

                if(!nicknameManager.hasMentionError())
                {

                    // Form values go into a clone, so editingRingtone keeps the original values
                    // that checkAndSaveRingtone compares against.
                    Ringtone ringtone = editingRingtone.clone();

                    ringtone.setTags(tagHelper.get_tags(tagWatcher));
                    ringtone.setTitle(titleEditText.getText().toString().trim());
                    ringtone.setAuthor(authorEditText.getText().toString().trim());
                    ringtone.setText(textAutoComplete.getText().toString().trim());
                    ringtone.setIntType(ringtoneType);

                    RequestBuilder builder = new RequestBuilder(RingtonesUploadActivity.this);
                    builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "ringtones/update_ringtones"));
                    builder.addParam(new RequestParam("ringtones", ringtone.getId()));
                    builder.addParam(new RequestParam("ringtonesuser", ringtone.getUser()));
                    // The user fields come from ringtoneAuthor, the owner passed in the extras,
                    // not from the signed-in account.
                    builder.addParam(new RequestParam("ringtonesuserauthorization", String.valueOf(ringtoneAuthor.getAuthorization())));
                    builder.addParam(new RequestParam("ringtonesuserdisplayname", userHelper.getDisplayName(ringtoneAuthor)));
                    builder.addParam(new RequestParam("ringtonesuserphoto", userHelper.getPhoto(ringtoneAuthor)));
                    builder.addParam(new RequestParam("tags", ringtone.getTags()));
                    builder.addParam(new RequestParam("title", ringtone.getTitle()));
                    builder.addParam(new RequestParam("author", ringtone.getAuthor()));
                    builder.addParam(new RequestParam("text", ringtone.getText()));
                    builder.addParam(new RequestParam("type", String.valueOf(ringtone.getTypeInt())));
                    builder.addParam(new RequestParam("mentions", finalMentions));

                    ArrayList<RequestParam> urlParameters = builder.getParams();

                    String result = serverHelper.sendRequest(urlParameters, true);

                    if(result != null && !result.isEmpty())
                    {

                        if(serverHelper.checkResult(result))
                        {

                            // AGGIORNO
                            new RingtoneCardCache(RingtonesUploadActivity.this, ringtone.getId(), this.session).updateCache(ringtone, System.currentTimeMillis(), true);
                            if(actionCounter != null) {actionCounter.addAction();}
                            return true;

                        }

                    }

                }

            }

        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "run_saveringtones", e.getMessage(), 2, false, activityState);
        }

        return false;

    }

    /**
     * Creates a new ringtone on the server. The steps are: build the ringtone with a fresh id,
     * write an ID3-tagged copy named after the id, upload the file, then register it with an
     * insert request. It returns true only when the insert reply passes checkResult. Any earlier
     * false return leaves folder and name set, or not, as far as it got, and uploadHandler uses
     * them to decide on a rollback.
     */
    private boolean uploadRingtoneToServer()
    {

        try
        {

            // Clears state from any previous attempt so that, if this attempt fails early, the
            // error handler finds nothing to remove instead of an older attempt's file.
            nicknameManager.resetMentionError();
            newRingtone = null;
            deleteCacheFiles(false);
            cacheFileName = "";
            userFolder = "";

            // Needs a picked clip and permission from the upload limiter; otherwise it returns
            // false, and uploadHandler may then show the limit dialog.
            if((selectedAudioPath != null && !selectedAudioPath.isEmpty()) && uploadStateHelper.canUpload())
            {

                ArrayList<String> mentions = tagHelper.get_listmentions(tagWatcher);
                String finalMentions = nicknameManager.formatMentions(mentions);

                if(!nicknameManager.hasMentionError())
                {

                    int insertId = InsertIdHelper.getInsertId(RingtonesUploadActivity.this);

                    // An invalid id stops the upload before any file is written or sent.
                    if(InsertIdHelper.isValidId(insertId))
                    {

                        User user = userHelper.getSignedInUser();

                        newRingtone = new Ringtone(RingtonesUploadActivity.this);

                        // A signed-in, authorized user gets the regular ringtone prefix; any other
                        // user gets the to-be-approved prefix. The prefix becomes part of the id
                        // and the remote file name.
                        if(session.isSignedIn() && session.isAuthorized()) // SIGN IN (CHECK PERMESSI)
                        {
                            newRingtone.setId(getResources().getString(R.string.ringtonestype_ringtone) + insertId); // ID OK
                        }
                        else
                        {
                            newRingtone.setId(getResources().getString(R.string.ringtonestype_tobeapproved) + insertId); // ID TO BE APPROVED
                        }

                        newRingtone.setUser(user.getId());

                        newRingtone.setTags(tagHelper.get_tags(tagWatcher));

                        // The date uses the device's default locale with the fixed yyyy-MM-dd
                        // pattern.
                        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
                        newRingtone.setDate(date);

                        newRingtone.setTitle(titleEditText.getText().toString().trim());
                        newRingtone.setAuthor(authorEditText.getText().toString().trim());
                        newRingtone.setDuration(String.valueOf(ringtoneDuration));
                        newRingtone.setText(textAutoComplete.getText().toString().trim());
                        newRingtone.setIntType(ringtoneType);

                        String audioExtension = "";
                        // The extension comes from the cached clip path: "UPLOADRINGTONES.m4a"
                        // gives ".m4a", so the upload name becomes the id followed by ".m4a".
                        if(selectedAudioPath.lastIndexOf(".") >= 0) {audioExtension = selectedAudioPath.substring(selectedAudioPath.lastIndexOf("."));}
                        if(audioExtension.isEmpty() || audioExtension.length() > 5) {audioExtension = ".mp3";}

                        cacheFileName = newRingtone.getId() + audioExtension;

                        File cacheFolderObject = new File(cacheFolder);
                        if (!cacheFolderObject.exists()) {cacheFolderObject.mkdirs();}

                        File audioCacheFile = new File(cacheFolder + cacheFileName);
                        // Removes a leftover file with the same id so the tagging step or the
                        // fallback copy starts from nothing.
                        if (audioCacheFile.exists()) {audioCacheFile.delete();}

                        try
                        {

                            // mp3agic parses the clip as MP3. A clip it cannot parse throws, the
                            // error is ignored, and no tagged file is written, so the fallback
                            // copy below is used.
                            Mp3File audioFile = new Mp3File(selectedAudioPath);

                            // LIMITO LE TAG METADATA
                            if(audioFile.hasId3v1Tag()) { audioFile.removeId3v1Tag(); }
                            if(audioFile.hasId3v2Tag()) { audioFile.removeId3v2Tag(); }
                            if(audioFile.hasCustomTag()) { audioFile.removeCustomTag(); }

                            // All existing ID3v1, ID3v2 and custom tags were removed above; a
                            // fresh ID3v2.4 tag carries only the form's title and author and a
                            // comment built from the app name.
                            com.mpatric.mp3agic.ID3v2 newMetadata = new com.mpatric.mp3agic.ID3v24Tag();

                            // INSERISCO LE NUOVE TAG METADATA
                            newMetadata.setTitle(newRingtone.getTitle());
                            newMetadata.setArtist(newRingtone.getAuthor());
                            newMetadata.setComment(getResources().getString(R.string.app_name) + " https://app.example/ringtones/");
                            audioFile.setId3v2Tag(newMetadata);

                            // SALVO IL NUOVO FILE
                            audioFile.save(audioCacheFile.getPath());

                        }
                        catch (Exception ignored) {}

                        // Runs only when tagging produced no file; createNewFile is evaluated only
                        // in that case. The clip is then copied byte for byte, unchanged, in 1 KB
                        // chunks.
                        if(!audioCacheFile.exists() && audioCacheFile.createNewFile()) // FILE NON CREATO O NON SALVATO
                        {

                            FileOutputStream fileOutputStream = new FileOutputStream(audioCacheFile);

                            InputStream inputAudioStream = Files.newInputStream(Paths.get(selectedAudioPath));
                            byte[] audioBuffer = new byte[1024];
                            int audioLengthBuffer;

                            while((audioLengthBuffer = inputAudioStream.read(audioBuffer)) != -1) {fileOutputStream.write(audioBuffer, 0, audioLengthBuffer);}

                            inputAudioStream.close();

                            fileOutputStream.flush();
                            fileOutputStream.close();

                        }

                        // The size is measured on the file that will actually be uploaded, tagged
                        // or copied, and is formatted by getFileSizeText.
                        String audioSize = getFileSizeText(audioCacheFile);

                        newRingtone.setSize(audioSize);

                        // Once userFolder is set, together with the non-empty cacheFileName, any
                        // later failure makes uploadHandler start a removal.
                        userFolder = UploadFolder.getUploadFolder(this);

                        if(userFolder != null && !userFolder.isEmpty())
                        {

                            String urlPath = "ringtones/" + userFolder + cacheFileName;

                            // The file is uploaded before the insert request, so a rejected insert
                            // can leave an orphan file, which the error path moves to trash.
                            if(serverHelper.uploadFile(urlPath, cacheFolder + cacheFileName))
                            {

                                // The public URL is the server base from resources plus the same
                                // folder and file name used for the upload path.
                                newRingtone.setUrl(getResources().getString(R.string.serverurl_httpringtones) + userFolder + cacheFileName);

                                RequestBuilder builder = new RequestBuilder(RingtonesUploadActivity.this);
                                builder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "ringtones/insert_ringtones"));
                                builder.addParam(new RequestParam("ringtones", newRingtone.getId()));
                                builder.addParam(new RequestParam("url", newRingtone.getUrl()));
                                builder.addParam(new RequestParam("tags", newRingtone.getTags()));
                                builder.addParam(new RequestParam("size", newRingtone.getSize()));
                                builder.addParam(new RequestParam("title", newRingtone.getTitle()));
                                builder.addParam(new RequestParam("author", newRingtone.getAuthor()));
                                builder.addParam(new RequestParam("duration", newRingtone.getDuration()));
                                builder.addParam(new RequestParam("text", newRingtone.getText()));
                                builder.addParam(new RequestParam("type", String.valueOf(newRingtone.getTypeInt())));
                                builder.addParam(new RequestParam("mentions", finalMentions));

                                ArrayList<RequestParam> urlParameters = builder.getParams();

                                String result = serverHelper.sendRequest(urlParameters, true);

                                if(result != null && !result.isEmpty())
                                {

                                    if(serverHelper.checkResult(result))
                                    {

                                        // Only approved ringtones are written to the local card
                                        // cache; ones awaiting moderation are not.
                                        if(newRingtone.isApproved()) { new RingtoneCardCache(RingtonesUploadActivity.this, newRingtone.getId(), this.session).createCache(newRingtone); } // AGGIORNO CACHE

                                        // Counted only after the server accepts the insert, so
                                        // failed attempts do not use up the limiter.
                                        uploadStateHelper.addUpload();
                                        return true;

                                    }

                                }

                            }

                        }

                    }

                }

            }

        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "run_uploadringtones", e.getMessage(), 2, false, activityState);
        }

        return false;

    }

    /**
     * Shows the progress dialog, which saveHandler dismisses, stops any earlier save thread, and
     * starts a new one, so at most one save is active.
     */
    private void startSaveThread()
    {

        try
        {

            if(BinaryUtility.isZeroOrOne(activityState)) {progressDialog.showProgress();}
            ThreadHelper.stopThread(this, saveThread, saveHandler, null);

            saveThread = new Thread(saveRunnable);
            saveThread.start();

        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "save_ringtones", e.getMessage(), 2, true, activityState);
        }

    }

    /**
     * When a rewarded ad is loaded, it shows a Cancel, Watch or Buy dialog; only Watch can lead to
     * an upload, through the rewarded listener. Without a loaded ad, it shows an interstitial when
     * one is required and otherwise starts the upload at once.
     */
    private void showRewardedVideoDialog()
    {

        try
        {

            if(rewardedVideoHelper.isRewardedLoaded() && BinaryUtility.isZeroOrOne(activityState))
            {

                final AlertDialog rewardedVideoDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();

                LayoutInflater rewardedVideoInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if(rewardedVideoInflater != null)
                {
                    View rewardedVideoView = rewardedVideoInflater.inflate(R.layout.alertdialog_rewardedvideo, null);

                    Button rewardedVideoCancelButton = (Button) rewardedVideoView.findViewById(R.id.buttoncancel_rewardedvideo);
                    Button rewardedVideoWatchButton = (Button) rewardedVideoView.findViewById(R.id.buttonwatch_rewardedvideo);
                    Button rewardedVideoBuyButton = (Button) rewardedVideoView.findViewById(R.id.buttonbuy_rewardedvideo);

                    rewardedVideoCancelButton.setOnClickListener(new View.OnClickListener() //CANCEL BUTTON
                    {
                        public void onClick(View v) {
                            try
                            {

                                rewardedVideoDialog.dismiss();

                            }
                            catch (Exception e)
                            {
                                new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "onClick", e.getMessage(), 2, true, activityState);
                            }
                        }
                    });

                    rewardedVideoWatchButton.setOnClickListener(new View.OnClickListener() //WATCH BUTTON
                    {
                        public void onClick(View v) {
                            try
                            {

                                // The upload does not start here; it starts from the rewarded
                                // listener registered in initializeClicks once the reward is
                                // granted.
                                rewardedVideoHelper.showRewarded();
                                rewardedVideoDialog.dismiss();

                            }
                            catch (Exception e)
                            {
                                new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "onClick", e.getMessage(), 2, true, activityState);
                            }
                        }
                    });

                    rewardedVideoBuyButton.setOnClickListener(new View.OnClickListener() //BUY BUTTON
                    {
                        public void onClick(View v) {
                            try
                            {

                                // Opens the billing screen and closes the dialog without
                                // uploading; the user has to send again afterwards.
                                startActivity(new Intent(RingtonesUploadActivity.this, InAppBillingActivity.class));
                                rewardedVideoDialog.dismiss();

                            }
                            catch (Exception e)
                            {
                                new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "onClick", e.getMessage(), 2, true, activityState);
                            }
                        }
                    });

                    rewardedVideoDialog.setView(rewardedVideoView);
                    rewardedVideoDialog.show();

                }

            }
            else
            {

                // No upload thread is started on the interstitial branch; the user has to send
                // again.
                if(uploadCounter.isInterstitialRequired())
                {
                    rewardedVideoHelper.showInterstitial();
                }
                else
                {
                    startUploadThread();
                }

            }

        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "show_rewardedvideodialog", e.getMessage(), 2, true, activityState);
        }

    }

    /**
     * Shown when an upload succeeded but the ringtone is not approved. Both OK and any other
     * dismissal lead home, so the user cannot stay on the form after a finished upload.
     */
    private void showToBeApprovedDialog()
    {

        try
        {

            if(BinaryUtility.isZeroOrOne(activityState))
            {

                AlertDialog.Builder toBeApprovedDialog;
                if(themeHelper.isDarkTheme()) {toBeApprovedDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);}
                else {toBeApprovedDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);}

                toBeApprovedDialog.setTitle(getResources().getString(R.string.uploaded)); // TITOLO
                toBeApprovedDialog.setMessage(getResources().getString(R.string.upload_moderation)); // MESSAGGIO
                toBeApprovedDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                        try
                        {

                            dialog.dismiss();
                            FinishUtility.finishToHome(RingtonesUploadActivity.this);

                        }
                        catch (Exception e)
                        {

                            new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "onClick", e.getMessage(), 2, true, activityState);

                        }

                    }
                });

                toBeApprovedDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        try
                        {

                            FinishUtility.finishToHome(RingtonesUploadActivity.this);

                        }
                        catch(Exception e)
                        {

                            new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "onDismiss", e.getMessage(), 0, true, activityState);

                        }
                    }
                });

                toBeApprovedDialog.show();

            }

        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "show_ringtonestobeapproveddialog", e.getMessage(), 0, true, activityState);
        }

    }

    /**
     * Shown when the upload limiter blocks uploads. As with the moderation dialog, any dismissal
     * sends the user home.
     */
    private void showTraceUploadErrorDialog()
    {

        try
        {

            if(BinaryUtility.isZeroOrOne(activityState))
            {

                AlertDialog.Builder traceUploadErrorDialog;
                if(themeHelper.isDarkTheme()) {traceUploadErrorDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);}
                else {traceUploadErrorDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);}

                traceUploadErrorDialog.setTitle(getResources().getString(R.string.traceuploaderror_title)); // TITOLO
                traceUploadErrorDialog.setMessage(getResources().getString(R.string.traceuploaderror_message)); // MESSAGGIO
                traceUploadErrorDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                        try
                        {

                            dialog.dismiss();
                            FinishUtility.finishToHome(RingtonesUploadActivity.this);

                        }
                        catch (Exception e)
                        {

                            new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "onClick", e.getMessage(), 2, true, activityState);

                        }

                    }
                });

                traceUploadErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        try
                        {

                            FinishUtility.finishToHome(RingtonesUploadActivity.this);

                        }
                        catch(Exception e)
                        {

                            new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "onDismiss", e.getMessage(), 0, true, activityState);

                        }
                    }
                });

                traceUploadErrorDialog.show();

            }

        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "show_traceuploaderrordialog", e.getMessage(), 0, true, activityState);
        }

    }

    /**
     * The disclaimer shown before every new upload. On OK, a premium user uploads directly. A
     * non-premium user who needs a rewarded ad, or who has not skipped one and has reached the
     * upload limit, gets the rewarded dialog. Anyone else uploads directly. Cancel only closes it.
     */
    private void showUploadDialog()
    {

        try
        {

            if(BinaryUtility.isZeroOrOne(activityState))
            {

                AlertDialog.Builder venuesDisclaimerDialog;
                if(themeHelper.isDarkTheme()) {venuesDisclaimerDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);}
                else {venuesDisclaimerDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);}

                venuesDisclaimerDialog.setTitle(getResources().getString(R.string.disclaimer)); // TITOLO
                venuesDisclaimerDialog.setMessage(getResources().getString(R.string.disclaimer_message)); // MESSAGGIO

                venuesDisclaimerDialog.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() // PULSANTE OK
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                        try
                        {

                            if(networkHelper.isPremium())
                            {
                                startUploadThread();
                            }
                            else if(interstitialHelper.isRewardedRequired() || (!interstitialHelper.isRewardedSkipped() && uploadCounter.isLimitReached()))
                            {
                                showRewardedVideoDialog();
                            }
                            else
                            {
                                startUploadThread();
                            }

                            dialog.dismiss();

                        }
                        catch(Exception e)
                        {

                            new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "onClick", e.getMessage(), 2, true, activityState);

                        }

                    }
                });

                venuesDisclaimerDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() // PULSANTE CANCEL
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                        try
                        {

                            dialog.dismiss();

                        }
                        catch (Exception e)
                        {
                            new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "onClick", e.getMessage(), 2, true, activityState);
                        }

                    }
                });

                venuesDisclaimerDialog.show();

            }

        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "show_uploadringtonesdialog", e.getMessage(), 0, true, activityState);
        }

    }

    /**
     * Mirrors startSaveThread for uploads: shows progress, stops any earlier upload thread, then
     * starts uploadRunnable on a new thread.
     */
    private void startUploadThread()
    {

        try
        {

            if(BinaryUtility.isZeroOrOne(activityState)) {progressDialog.showProgress();}
            ThreadHelper.stopThread(this, uploadThread, uploadHandler, null);

            uploadThread = new Thread(uploadRunnable);
            uploadThread.start();

        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "upload_ringtones", e.getMessage(), 2, true, activityState);
        }

    }

    /**
     * Prefills title and author from the clip's metadata. Empty or missing values leave the fields
     * as they were, so text typed earlier survives. Focus then moves to the title.
     */
    public void readAudioMetadata(Uri dataUri)
    {

        try
        {

            MediaMetadataRetriever audioMetadataHelper = new MediaMetadataRetriever();

            audioMetadataHelper.setDataSource(RingtonesUploadActivity.this, dataUri);
            String title = audioMetadataHelper.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);

            if(title != null && !title.isEmpty()) {titleEditText.setText(title.trim());}

            String artist = audioMetadataHelper.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

            if(artist != null && !artist.isEmpty()) {authorEditText.setText(artist.trim());}

            titleEditText.requestFocus();

            // The retriever is closed only on success; when setDataSource or extraction throws,
            // the exception is logged instead.
            audioMetadataHelper.close();

        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesUploadActivity.this, "RingtonesUploadActivity", "initialize_selectedaudio", e.getMessage(), 0, true, activityState);
        }

    }

    /**
     * Opens the system content chooser for any audio type. Without read permission, it shows a
     * toast and requests permission; onRequestPermissionsResult calls this again once permission
     * is granted.
     */
    public void openAudioPicker()
    {

        try
        {

            if(PermissionUtility.canReadAudio(this))
            {

                Intent audioPickerIntent = new Intent();
                audioPickerIntent.setType("audio/*");
                audioPickerIntent.setAction(Intent.ACTION_GET_CONTENT);

                audioPickerLauncher.launch(audioPickerIntent);

            }
            else
            {
                if(BinaryUtility.isZeroOrOne(activityState)) {Toast.makeText(this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();}
                PermissionUtility.requestReadAudio(this);
            }

        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "open_audiopicker", e.getMessage(), 2, true, activityState);
        }

    }

    /**
     * initializeVars looks up views in R.layout.ringtones_upload, passed to ThemeUtility.setTheme
     * just before it. initializeLayout and initializeClicks then use those views and helpers, so
     * the three calls must stay in this order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        try
        {

            super.onCreate(savedInstanceState);
            ThemeUtility.setTheme(this, R.layout.ringtones_upload);

            initializeVars(); // INITIALIZE VARS
            initializeLayout(); // INITIALIZE LAYOUT
            initializeClicks(); // INITIALIZE CLICKS

        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "onCreate", e.getMessage(), 0, true, activityState);
        }

    }

    /**
     * Sets state 2 first, so the state checks stop any later toast or dialog. It then stops the
     * three worker threads with their handlers, destroys the helpers, and deletes both cached
     * files, including the picked clip.
     */
    @Override
    public void onDestroy()
    {

        try
        {

            activityState = 2;

            ThreadHelper.stopThread(this, uploadThread, uploadHandler, null);
            ThreadHelper.stopThread(this, removeThread, removeHandler, null);
            ThreadHelper.stopThread(this, saveThread, saveHandler, null);

            session.destroy();
            traceTags.destroy();
            nicknameManager.destroy();
            uploadStateHelper.destroy();
            if(actionCounter != null) {actionCounter.destroy();}
            maintenanceManager.destroy();
            versionChecker.destroy();
            signatureChecker.destroy();
            banManager.destroy();
            rewardedVideoHelper.destroy();
            deleteCacheFiles(true);

        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "onDestroy", e.getMessage(), 0, true, activityState);
        }

        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        try
        {

            // The toolbar home arrow goes through the same exit confirmation as the back button.
            if(item.getItemId() == android.R.id.home) {showExitDialog();}

        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "onOptionsItemSelected", e.getMessage(), 2, true, activityState);
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Marks the activity as in the background and pauses the ad helper before the superclass call.
     */
    @Override
    public void onPause()
    {

        try
        {

            activityState = 1;
            rewardedVideoHelper.pause();

        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "onPause", e.getMessage(), 0, true, activityState);
        }

        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try
        {
            // Only the read-audio request code is handled; if permission is now granted, the
            // picker opens right away.
            if(requestCode == getResources().getInteger(R.integer.requestcode_readaudio)) // READ AUDIO
            {
                if(PermissionUtility.canReadAudio(this))
                {
                    openAudioPicker();
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "onRequestPermissionsResult", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Marks the activity active, resumes the background checks and the ad helper, and preloads a
     * rewarded ad when the next upload may need one.
     */
    @Override
    public void onResume()
    {

        try
        {

            activityState = 0;
            versionChecker.resumeChecks(false);
            traceTags.resume();
            nicknameManager.resume(null, null);
            maintenanceManager.resume();
            signatureChecker.resume();
            banManager.resume();
            rewardedVideoHelper.resume();
            loadInterstitialRewarded();

        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "onResume", e.getMessage(), 0, true, activityState);
        }

        super.onResume();

    }

    /**
     * Resets the state to active before the activity becomes visible.
     */
    @Override
    public void onStart()
    {

        try
        {

            activityState = 0;

        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "onStart", e.getMessage(), 0, true, activityState);
        }

        super.onStart();

    }

    /**
     * Marks the activity as not visible, so toasts and dialogs are skipped while it stays stopped.
     */
    @Override
    public void onStop()
    {

        try
        {

            activityState = 1;

        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this, "RingtonesUploadActivity", "onStop", e.getMessage(), 0, true, activityState);
        }

        super.onStop();

    }

}

/*
 * Lets a signed-in user write a new community post or edit an existing one, with bold, color, size
 * and inline image spans in a text field that offers suggestions. checkAddEditPost validates the
 * form and then starts addPost or savePost. Their runnables call runAddPost or runSavePost on a
 * worker thread and post an action code to a main-looper Handler. getExtra turns the spans into
 * the post's extra string and uploads local images on the way; initializePostEditTextSpan parses
 * that string back when editing. A failed send that left uploads or an inserted post starts
 * removePostRunnable to roll them back, and fragmentMode records which panel is showing so
 * handleBack can step back through them.
 */
package com.garmera.creative.community;

import analytics.ScreenTracker;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FollowingNicknameManager;
import app.core.MacTextViewUtility;
import app.core.PaletteUtility;
import app.core.PermissionUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.TextUtility;
import app.core.ThemeUtility;
import app.core.TraceEdit;
import app.core.TraceTags;

import app.http.InsertIdHelper;
import app.http.RequestParam;
import app.http.RequestService;
import app.http.TimeFormatter;
import app.http.UploadFolder;

import app.post.BoldSpan;
import app.post.ColorSpan;
import app.post.DuplicatePostManager;
import app.post.Post;
import app.post.PostCardCache;
import app.post.PostImage;
import app.post.PostImageSizer;
import app.post.PostImageSpan;
import app.post.PostSizeSpan;
import app.post.PostTextSpan;
import app.post.PostUtility;
import app.post.TracePost;

import app.request.RequestBuilder;

import app.session.SignInManager;
import app.session.User;
import app.session.UserUtility;

import com.garmera.creative.cls.colorize_chars.ClsColorizeCharsUtility;
import com.garmera.creative.cls.colorize_chars.ClsColorizeChars;

import threads.ThreadHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.garmera.creative.R;
import com.garmera.creative.signin.SignInActivity;

import community.ui.AddPostBottomFragment;
import community.ui.AddPostColorFragment;
import community.ui.CommunityAddPostImageFragment;
import community.ui.PostSizeFragment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Each background job pairs a Runnable with a Handler bound to the main looper. The Runnable does
 * the blocking work and sends one Message whose Bundle carries an "action" int, and the Handler
 * reads it. Action 0 is sent only when the run method returned true; a false result or any
 * exception sends 1. The run methods read textEdit, titleEdit and other state from the worker
 * thread. They also share plain fields with the main thread, such as newPost, userFolder,
 * uploadedFileNames, spannableText and resizedDrawable, with no locking. A change to these fields
 * must keep the worker and handler sides in step.
 */
public class CommunityAddPost extends AppCompatActivity {

    /**
     * Single slot for the result of an image resize. runInitializeResizeImage writes it on the
     * resize thread, and resizeHandler reads it on the main thread when an action 0 message
     * arrives. It is not cleared after use, and only the drawable of the most recent resize is
     * kept.
     */
    Drawable resizedDrawable;
    
    /**
     * Local folder where saveImageAndThumb writes each full image and thumbnail before uploading
     * them, and from which deleteCacheFiles removes them. initializeVars builds it from
     * getCacheDir() and a resource suffix. File paths are formed by plain string concatenation
     * with the file name, and no separator is added here.
     */
    private String cacheFolderPath;
    /**
     * Remote folder for uploaded images. saveImageAndThumb sets it from UploadFolder for every
     * image it uploads, and it is cleared to null at the start of each add or save attempt. The
     * failure handlers read a null or empty value, together with a null uploadedFileNames, as
     * nothing uploaded. runRemovePost builds every remote path from it.
     */
    private String userFolder;
    
    /**
     * Raw list of String file names, two per image (full image, then thumbnail). uploadImage
     * appends them before the local save and upload are tried, so the list can also name files
     * that never reached the server. deleteCacheFiles deletes those names from the cache folder
     * and sets the list to null; runRemovePost moves the same names to the trash folder on the
     * server.
     */
    private ArrayList uploadedFileNames;
    /**
     * PostImage objects parsed from the edited post's extra when its text was loaded, rebuilt from
     * scratch on every call of initializePostEditTextSpan. getRemovePostImages compares it with
     * the images in the new extra, and any entry no longer present is sent to the server for
     * removal on save. It stays null for a new post or for one without images.
     */
    private ArrayList removedImages;
    
    /**
     * Set by initializePostEditTextSpan when a loaded image span starts at offset 0 or ends at the
     * end of the text. insertSpaceStartEnd consumes both flags by padding a space on that side and
     * then resets them to false.
     */
    private boolean spaceBefore;
    private boolean spaceAfter;
    
    /**
     * Text with all restored spans, built by initializePostEditTextSpan. In modes 1 and 2 it is
     * built on initializeThread and then applied to textEdit by initializeHandler on the main
     * thread. While it is null no parse has produced text, and the handler leaves textEdit alone.
     */
    private Spannable spannableText;
    
    /**
     * One worker thread per job. Before a field gets a new Thread, ThreadHelper.stopThread is
     * called with the old thread and its handler, and onDestroy calls it for all five.
     */
    private Thread initializeThread;
    private Thread resizeThread;
    private Thread addPostThread;
    private Thread removePostThread;
    private Thread savePostThread;
    
    private SignInManager userSession;
    private SettingsPreferences themeManager;
    private ProgressDialog progressDialog;
    /**
     * Edit-rate limiter, created only when the intent carries an "id" (edit mode), so it stays
     * null for a new post and every use checks for null. checkAddEditPost sends the user home
     * without saving when its limit is reached. runSavePost records an edit only after the server
     * accepts the update.
     */
    private TraceEdit actionLimiter;

    private RequestService serverConnection;
    private PostUtility postManager;
    private UserUtility userInfoHelper;
    
    private Button sendButton;
    private TextView topicView;
    private EditText titleEdit;
    /**
     * The body editor. Its Editable is the single source for both the post text and the extra
     * string built by getExtra. Its suggestions are driven by tokenizer.updateSuggestions and by
     * the Tokenizer set in initializeClick.
     */
    public MultiAutoCompleteTextView textEdit;
    
    /**
     * Lifecycle state: 0 after onCreate, onStart and onResume; 1 after onPause and onStop; 2 from
     * the start of onDestroy. Every toast and dialog shown directly here first checks
     * BinaryUtility.isZeroOrOne(activityState), and the value is passed to each ErrorLogger call.
     */
    public int activityState;
    private MacTextViewUtility tokenizer;
    /**
     * Position returned by tokenizer.updateSuggestions on each text change and fed back to it on
     * the next one. findTokenStart also reads it to locate the start of the current suggestion
     * token. initializeVars resets it to 0.
     */
    private int tokenPosition;
    private TraceTags traceTags;
    private FollowingNicknameManager mentionsHelper;
    
    private ClsColorizeCharsUtility tagManager;
    private ClsColorizeChars textColorizer;
    
    /**
     * Text color of textEdit at startup. getRangeColor and getSelectionColor return it to mean no
     * color span, or colors that disagree. A ColorSpan whose color equals it therefore counts as
     * no change in hasColorChange.
     */
    private int defaultColor;
    
    /**
     * Raised around programmatic setSelection calls and image replacements. The accessibility
     * delegate skips its panel logic while it is true, so these selection changes do not open or
     * swap bottom panels the way a user selection would.
     */
    boolean ignoreSelection;
    private int fragmentMode; //0 = normal, 1 = topic, 2 = bottom, 3 = image, 4 = color, 5 = size
    
    /**
     * The TopicPickerFragment of this package. It is added over android.R.id.content rather than
     * into the frame layout, so refreshBottomFragment closes it with dismiss instead of replacing
     * it.
     */
    private com.garmera.creative.community.TopicPickerFragment topicFragment;
    private AddPostBottomFragment bottomFragment;
    private CommunityAddPostImageFragment imageFragment;
    
    /**
     * Chosen topic, empty until setTopic receives one or an edited post supplies one.
     * checkAddEditPost refuses to send while it is null or empty, and it is trimmed when copied
     * into a post.
     */
    private String topic;
    
    /**
     * Post built by runAddPost on addPostThread and set to null at the start of each attempt.
     * addPostHandler reads it to choose between the posted toast and the moderation dialog, and
     * runRemovePost asks the server to remove it when it is valid. In edit mode runAddPost never
     * runs, so it stays null.
     */
    private Post newPost;
    /**
     * Post being edited, read from the intent extras when they contain "id".
     * postManager.isPostValid(editedPost) is the switch between add mode and edit mode in
     * initializeLayout, runSavePost and checkAddEditPost.
     */
    private Post editedPost;
    private TracePost tracePost;
    /**
     * refreshDuplicatePosts gates both runAddPost and runSavePost before any upload. Both failure
     * handlers check isDuplicate to decide whether to show the duplicate dialog, and onDestroy
     * calls destroy on it.
     */
    private DuplicatePostManager duplicatePostManager;
    
    /**
     * Both the full image and the thumbnail use JPEG, which matches the ".jpg" extension
     * uploadImage puts in both file names. Changing either format means changing those names too.
     */
    private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private static final Bitmap.CompressFormat thumbCompressFormat = compressFormat;
    
    /**
     * Main-thread side of restoring an edited post's spans. It runs after initializeRunnable
     * finishes and puts spannableText into textEdit. This replaces the text set earlier in mode 0,
     * so anything typed in between is replaced as well.
     */
    private final Handler initializeHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(@NonNull Message message)
        {
            try
            {
                int action = message.getData().getInt("action");

                // Action 1 means both load attempts failed or threw. It is logged, but the code
                // below still applies spannableText; after a completed mode 2 attempt that text
                // holds loading drawables for the images that failed.
                if(action == 1) { new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "handler_initializepostedittextspan", getResources().getString(R.string.handler_error), 1, true, activityState); }


                // insertSpaceStartEnd is needed again here because setText replaced the padded
                // text from mode 0, and the worker's parse set the space flags anew from the
                // unpadded text.
                if(spannableText != null)
                {
                    textEdit.setText(spannableText);
                    insertSpaceStartEnd();

                }
            }
            catch (Exception exception)
            {
                new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "handler_initializepostedittextspan", exception.getMessage(), 1, true, activityState);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Tries to load every image thumbnail off the main thread, in up to two passes. Mode 1 stops
     * at the first thumbnail that fails. After a pause of the serverurl_sleep resource in
     * milliseconds, mode 2 loads them all again, using a loading drawable in place of each failure
     * but still returning false. Action 0 therefore means every thumbnail loaded within a single
     * pass.
     */
    private final Runnable initializeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try
            {
                if(runInitializePostEditTextSpan(1)) { bundle.putInt("action", 0); }
                else
                {
                    // This sleep runs on initializeThread, not on the main thread.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if(runInitializePostEditTextSpan(2)) { bundle.putInt("action", 0); }
                    else { bundle.putInt("action", 1); }
                }

                message.setData(bundle);
                initializeHandler.sendMessage(message);
            }
            catch (Exception exception)
            {
                bundle.putInt("action", 1);
                message.setData(bundle);
                initializeHandler.sendMessage(message);

                new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "runnable_initializepostedittextspan", exception.getMessage(), 1, false, activityState);
            }
        }
    };

    /**
     * Registered in a field initializer, which runs while the activity is constructed; the
     * AndroidX result API requires registration before the activity reaches the STARTED state.
     * openImagePicker launches it with an image GET_CONTENT intent.
     */
    private final ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>()
            {
                @Override
                public void onActivityResult(ActivityResult result)
                {
                    try
                    {
                        if(result.getResultCode() == RESULT_OK)
                        {
                            Intent data = result.getData();

                            if(data != null)
                            {
                                Uri uri = data.getData();

                                // Only the single Uri in getData is read, so each pick handles one
                                // image. checkSelectedImage applies the size limit before
                                // inserting it.
                                if(uri != null) { checkSelectedImage(uri); }
                            }
                        }
                    }
                    catch (Exception exception)
                    {
                        new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "onActivityResult", exception.getMessage(), 0, true, activityState);
                    }
                }
            });


    /**
     * Main-thread side of a remote image resize. The Bundle echoes every value passed to
     * createResizeRunnable, so the handler can rebuild the span from the message plus
     * resizedDrawable alone. On action 1 the existing span keeps its old drawable.
     */
    private final Handler resizeHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(@NonNull Message message)
        {
            try
            {
                int action = message.getData().getInt("action");
                int selectStart = message.getData().getInt("selectionstart");
                int selectEnd = message.getData().getInt("selectionend");
                String postImageDateTime = message.getData().getString("postimagedatetime");
                String imageUrl = message.getData().getString("url");
                String thumbUrl = message.getData().getString("thumb");
                int width = message.getData().getInt("width");
                int height = message.getData().getInt("height");
                int size = message.getData().getInt("size");
                int colorPalette = message.getData().getInt("colorpalette");

                if(action == 0)
                {
                    // replaces the image span with the resized drawable
                    ignoreSelection = true;
                    // The old span's range is selected first because addImageSpan replaces the
                    // current selection. ignoreSelection keeps the accessibility delegate from
                    // opening panels for this selection change.
                    textEdit.setSelection(selectStart, selectEnd);
                    addImageSpan(resizedDrawable, postImageDateTime, imageUrl, thumbUrl, width, height, size, colorPalette);
                    ignoreSelection = false;
                }
                else if(action == 1) { new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "handler_initializeresizeimage", getResources().getString(R.string.handler_error), 1, true, activityState); }
            }
            catch (Exception exception)
            {
                new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "handler_initializeresizeimage", exception.getMessage(), 1, true, activityState);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Main-thread side of a new post. On success the progress dialog closes. The user is sent home
     * with a toast when the post is valid and approved; otherwise the moderation dialog is shown.
     * On failure the checks run in a fixed order: unresolved nickname, trace limit, duplicate.
     * Each ends with its own message, and a rollback starts only if none of them applies.
     */
    private final Handler addPostHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(@NonNull Message message)
        {
            try
            {
                int action = message.getData().getInt("action");

                if(action == 0)
                {
                    progressDialog.dismiss();

                    if(postManager.isPostValid(newPost) && newPost.isApproved())
                    {
                        if(BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(CommunityAddPost.this, getResources().getString(R.string.posted), Toast.LENGTH_SHORT).show(); }
                        FinishUtility.finishToHome(CommunityAddPost.this);
                    }
                    else { showPostToBeApprovedDialog(); }
                }
                else if(action == 1)
                {
                    if(mentionsHelper.hasNotFoundNickname())
                    {
                        progressDialog.dismiss();
                        mentionsHelper.showNotFoundToast(textEdit, activityState);
                    }
                    else if(tracePost.isTracePostLimitReached())
                    {
                        progressDialog.dismiss();
                        showTraceErrorDialog();
                    }
                    else if(duplicatePostManager.isDuplicate())
                    {
                        progressDialog.dismiss();
                        showDuplicatePostErrorDialog();
                    }
                    else
                    {
                        // Nothing is left to roll back when newPost is not valid and no upload
                        // state exists, so only an error is logged. If an inserted post or
                        // uploaded files may exist, removePostRunnable runs, and the progress
                        // dialog stays open until removePostHandler closes it.
                        if(!postManager.isPostValid(newPost) && (userFolder == null || userFolder.isEmpty() || uploadedFileNames == null))
                        {
                            progressDialog.dismiss();
                            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "handler_addpost", getResources().getString(R.string.handler_error), 2, true, activityState);
                        }
                        else
                        {
                            ThreadHelper.stopThread(CommunityAddPost.this, removePostThread, removePostHandler, null);
                            removePostThread = new Thread(removePostRunnable);
                            removePostThread.start();
                        }
                    }
                }
            }
            catch (Exception exception)
            {
                new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "handler_addpost", exception.getMessage(), 2, true, activityState);
            }

            super.handleMessage(message);
        }
    };

    /**
     * One attempt only, with no retry. A second call of runAddPost would take a new insert id and
     * upload the images again.
     */
    private final Runnable addPostRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try
            {
                if(runAddPost()) { bundle.putInt("action", 0); }
                else { bundle.putInt("action", 1); }

                message.setData(bundle);
                addPostHandler.sendMessage(message);
            }
            catch (Exception exception)
            {
                bundle.putInt("action", 1);
                message.setData(bundle);
                addPostHandler.sendMessage(message);

                new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "runnable_addpost", exception.getMessage(), 2, false, activityState);
            }
        }
    };

    /**
     * Runs after every rollback, whatever its result. It closes the progress dialog left open by
     * addPostHandler or savePostHandler, deletes the local copies of the uploaded files, and logs
     * the original send failure through ErrorLogger. Action 1 means the rollback itself failed on
     * both tries and adds a second log entry.
     */
    private final Handler removePostHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(@NonNull Message message)
        {
            try
            {
                int action = message.getData().getInt("action");

                progressDialog.dismiss();
                // deleteCacheFiles also sets uploadedFileNames to null, so it must come after
                // runRemovePost has used the names. Here it does, because this handler runs only
                // once the remove thread has sent its message.
                deleteCacheFiles();

                new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "handler_removepost", getResources().getString(R.string.handler_error), 2, true, activityState);
                if(action == 1) { new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "handler_removepost", getResources().getString(R.string.handler_error), 1, false, activityState); }
            }
            catch (Exception exception)
            {
                new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "handler_removepost", exception.getMessage(), 1, false, activityState);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Rollback job: one retry after the serverurl_sleep pause, as in initializeRunnable.
     */
    private final Runnable removePostRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try
            {
                if(runRemovePost()) { bundle.putInt("action", 0); }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if(runRemovePost()) { bundle.putInt("action", 0); }
                    else { bundle.putInt("action", 1); }
                }

                message.setData(bundle);
                removePostHandler.sendMessage(message);
            }
            catch (Exception exception)
            {
                bundle.putInt("action", 1);
                message.setData(bundle);
                removePostHandler.sendMessage(message);

                new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "runnable_removepost", exception.getMessage(), 1, false, activityState);
            }
        }
    };

    /**
     * Main-thread side of an edit. It mirrors addPostHandler without the trace-limit check. Its
     * rollback condition looks only at upload state, because in edit mode no new post is inserted
     * on the server.
     */
    private final Handler savePostHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(@NonNull Message message)
        {
            try
            {
                int action = message.getData().getInt("action");

                if(action == 0)
                {
                    progressDialog.dismiss();
                    if(BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(CommunityAddPost.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show(); }
                    FinishUtility.finishToHome(CommunityAddPost.this);
                }
                else if(action == 1)
                {
                    if(mentionsHelper.hasNotFoundNickname())
                    {
                        progressDialog.dismiss();
                        mentionsHelper.showNotFoundToast(textEdit, activityState);
                    }
                    else if(duplicatePostManager.isDuplicate())
                    {
                        progressDialog.dismiss();
                        showDuplicatePostErrorDialog();
                    }
                    else if(userFolder == null || userFolder.isEmpty() || uploadedFileNames == null)
                    {
                        progressDialog.dismiss();
                        new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "handler_savepost", getResources().getString(R.string.handler_error), 2, true, activityState);
                    }
                    else
                    {
                        // A failed save moves its newly uploaded images to the trash folder.
                        // runRemovePost sends no remove request here, because newPost is null in
                        // edit mode.
                        ThreadHelper.stopThread(CommunityAddPost.this, removePostThread, removePostHandler, null);
                        removePostThread = new Thread(removePostRunnable);
                        removePostThread.start();
                    }
                }
            }
            catch (Exception exception)
            {
                new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "handler_savepost", exception.getMessage(), 2, true, activityState);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Save job: one attempt, with no retry.
     */
    private final Runnable savePostRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try
            {
                if(runSavePost()) { bundle.putInt("action", 0); }
                else { bundle.putInt("action", 1); }

                message.setData(bundle);
                savePostHandler.sendMessage(message);
            }
            catch (Exception exception)
            {
                bundle.putInt("action", 1);
                message.setData(bundle);
                savePostHandler.sendMessage(message);

                new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "runnable_savepost", exception.getMessage(), 2, false, activityState);
            }
        }
    };

    /**
     * In edit mode, fills the form from editedPost; in every mode that does not throw, it ends by
     * showing the bottom panel. Plain text is set first so it appears at once. Spans are restored
     * only for extra type 8. That step is posted to textEdit's queue so it runs after the views
     * are laid out; the loading drawables take textEdit as an input.
     */
    private void initializeLayout()
    {
        try
        {

            if(postManager.isPostValid(editedPost))
            {
                if(editedPost.getTopic() != null && !editedPost.getTopic().isEmpty())
                {
                    topic = editedPost.getTopic();
                    topicView.setText(topic);
                }

                // Topic and title are filled as runAddPost fills them.
                if(editedPost.getTitle() != null && !editedPost.getTitle().isEmpty()) { titleEdit.setText(editedPost.getTitle()); }
                else { titleEdit.setText(""); }

                if(editedPost.getText(false) != null && !editedPost.getText(false).isEmpty())
                {
                    textEdit.setText(editedPost.getText(false));

                    if(editedPost.getExtraType() == 8)
                    {
                        textEdit.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    initializePostEditTextSpan(0);
                                }
                                catch (Exception exception)
                                {
                                    new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "run", exception.getMessage(), 0, true, activityState);
                                }
                            }
                        });
                    }
                }
                else { textEdit.setText(""); }

            }

            showFragmentBottom();
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "initialize_layout", exception.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Rebuilds the rich text of the edited post from its extra string. Entries are separated by
     * "<;>" and parsed one by one by PostTextSpan; image, color, bold and size entries become
     * spans at their stored start and end. Mode 0 runs on the main thread, never loads images,
     * puts the text into textEdit, and starts initializeThread when any image was found. Modes 1
     * and 2 load each thumbnail with Glide on that thread. It returns false only when an image
     * failed to load in mode 1 or 2.
     */
    private boolean initializePostEditTextSpan(int initializeMode)
    {
        boolean startResizeThread = false;
        boolean result = true;

        try
        {
            // Per-call state is cleared first, because modes 0, 1 and 2 each rebuild removedImages
            // and the space flags from the same extra.
            removedImages = null;
            spaceBefore = false;
            spaceAfter = false;

            // Span offsets in the extra are relative to the post's plain text, which runAddPost
            // and runSavePost store trimmed, the same text getExtra measured against. An offset
            // past the end makes setSpan throw, which ends the whole loop through the outer catch.
            spannableText = new SpannableStringBuilder(editedPost.getText(false));
            String[] strings = editedPost.getExtraContent().split("<;>");

            for(String textSpan : strings)
            {
                PostTextSpan postTextSpan = new PostTextSpan(CommunityAddPost.this, textSpan);

                if(postTextSpan.isParsed())
                {
                    if(postTextSpan.isObjectImage())
                    {
                        PostImage postImage = new PostImage(CommunityAddPost.this, postTextSpan.getValue());

                        if(postImage.isLoaded() && postImage.hasUrl())
                        {
                            Drawable drawable = null;

                            // Only modes 1 and 2 touch the network; mode 0 goes straight to the
                            // loading drawable below.
                            if(initializeMode != 0)
                            {
                                try
                                {
                                    PostImageSizer sizer = new PostImageSizer(CommunityAddPost.this, postImage.getWidth(), postImage.getHeight(), postImage.getSize(), textEdit);

                                    // submit().get() blocks until the thumbnail is decoded at the
                                    // sizer's width and height, so this path runs only on
                                    // initializeThread; Glide does not allow this call on the main
                                    // thread. Any failure leaves drawable null.
                                    Bitmap bitmap = Glide.with(CommunityAddPost.this).asBitmap().load(postImage.getThumbUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).submit(sizer.getWidth(), sizer.getHeight()).get();

                                    if(bitmap != null)
                                    {
                                        drawable = new BitmapDrawable(getResources(), bitmap);

                                        try
                                        {
                                            drawable.setBounds(0, 0, sizer.getWidth(), sizer.getHeight());
                                        }
                                        catch (Exception ignored) {}
                                    }
                                }
                                catch (Exception exception) { drawable = null; }
                            }


                            // Example in mode 1 with three images where the second fails: the
                            // first gets its span, then result becomes false and the loop breaks,
                            // so the third is never parsed. initializeRunnable then waits and runs
                            // mode 2, which gives the failed image a loading drawable and carries
                            // on.
                            if(drawable == null)
                            {
                                if(initializeMode != 0) { result = false; }

                                if(initializeMode == 1) { break; }

                                drawable = postManager.getLoadingDrawable(CommunityAddPost.this, postImage.getSize(), textEdit);
                            }

                            // The span keeps the raw stored value, in url form, as its source.
                            // getExtra writes it back unchanged, which lets checkAddEditPost
                            // compare extras.
                            spannableText.setSpan(new PostImageSpan(drawable, postTextSpan.getValue()), postTextSpan.getStart(), postTextSpan.getEnd(), postTextSpan.getFlags());

                            //lista delle immagini
                            if(removedImages == null) { removedImages = new ArrayList(); }
                            // Only images whose value loads and has a url reach this list; any
                            // other image entry is skipped entirely, span included.
                            removedImages.add(postImage);

                            // Example: in a text of length 10, an image span at 0..3 sets
                            // spaceBefore and one at 7..10 sets spaceAfter; a span at 4..6 sets
                            // neither.
                            if(postTextSpan.getStart() == 0) { spaceBefore = true; }
                            if(postTextSpan.getEnd() == spannableText.length()) { spaceAfter = true; }

                            startResizeThread = true;
                        }
                    }
                    else if(postTextSpan.isObjectColor())
                    {
                        // The stored value is parsed as an int color here and as a float factor
                        // for size below. A malformed number throws and stops the rest of the
                        // parse through the outer catch.
                        spannableText.setSpan(new ColorSpan(Integer.parseInt(postTextSpan.getValue())), postTextSpan.getStart(), postTextSpan.getEnd(), postTextSpan.getFlags());
                    }
                    else if(postTextSpan.isObjectBold())
                    {
                        spannableText.setSpan(new BoldSpan(), postTextSpan.getStart(), postTextSpan.getEnd(), postTextSpan.getFlags());
                    }
                    else if(postTextSpan.isObjectSize())
                    {
                        spannableText.setSpan(new PostSizeSpan(Float.parseFloat(postTextSpan.getValue())), postTextSpan.getStart(), postTextSpan.getEnd(), postTextSpan.getFlags());
                    }
                }
            }

            // Mode 0 finishes on the main thread. Any earlier initializeThread is stopped, the
            // text with loading drawables is shown and padded, and the worker starts only if at
            // least one image span was created. The worker repeats the whole parse, so it rebuilds
            // removedImages and spannableText again there.
            if(initializeMode == 0)
            {
                ThreadHelper.stopThread(CommunityAddPost.this, initializeThread, initializeHandler, null);
                textEdit.setText(spannableText);
                insertSpaceStartEnd();

                if(startResizeThread)
                {
                    initializeThread = new Thread(initializeRunnable);
                    initializeThread.start();
                }
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "initialize_postedittextspan", exception.getMessage(), 1, false, activityState);
        }

        return result;
    }

    /**
     * Creates the helpers, binds the views and resets every field to its starting value. It then
     * reads the intent; extras with an "id" switch the activity into edit mode. onCreate calls it
     * before initializeLayout and initializeClick, which both use the views and helpers created
     * here.
     */
    private void initializeVars()
    {
        try
        {
            themeManager = new SettingsPreferences(CommunityAddPost.this);
            userSession = new SignInManager(CommunityAddPost.this);
            serverConnection = new RequestService(CommunityAddPost.this);
            postManager = new PostUtility(CommunityAddPost.this);
            userInfoHelper = new UserUtility(CommunityAddPost.this, userSession);
            tokenizer = new MacTextViewUtility(CommunityAddPost.this);
            tagManager = new ClsColorizeCharsUtility(CommunityAddPost.this);
            progressDialog = new ProgressDialog(CommunityAddPost.this, themeManager);

            activityState = 0;
            setSupportActionBar((Toolbar)findViewById(R.id.toolbar_add_post));
            setTitle("");

            if(getSupportActionBar() != null)
            {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            sendButton = (Button)findViewById(R.id.button_send);

            topicView = (TextView)findViewById(R.id.text_select_forum);

            titleEdit = (EditText)findViewById(R.id.edittext_title);

            textEdit = findViewById(R.id.mactextview_text);
            // A threshold of 1 lets the suggestion drop-down appear after a single typed
            // character.
            textEdit.setThreshold(1);

            // The colorizer is attached to textEdit here. tagManager later reads tags and mentions
            // from this same instance in runAddPost, runSavePost and checkAddEditPost.
            textColorizer = new ClsColorizeChars(CommunityAddPost.this, textEdit, true, true, true, null);


            tokenPosition = 0;

            traceTags = new TraceTags(CommunityAddPost.this);
            mentionsHelper = new FollowingNicknameManager(CommunityAddPost.this, null, null);

            fragmentMode = 0;
            topicFragment = null;
            bottomFragment = null;
            imageFragment = null;

            ignoreSelection = false;

            topic = "";

            // Read after textEdit is bound and before any span is set, so it holds the plain text
            // color.
            defaultColor = textEdit.getCurrentTextColor();

            tracePost = new TracePost(CommunityAddPost.this);

            duplicatePostManager = new DuplicatePostManager(CommunityAddPost.this);

            newPost = null;
            editedPost = null;
            removedImages = null;

            initializeThread = null;

            spannableText = null;
            spaceBefore = false;
            spaceAfter = false;

            resizeThread = null;
            resizedDrawable = null;

            actionLimiter = null;
            addPostThread = null;
            removePostThread = null;
            savePostThread = null;

            // Built here rather than in a field initializer because getCacheDir and getResources
            // need the activity's base context, which exists only once the activity is attached.
            cacheFolderPath = getCacheDir() + getResources().getString(R.string.cachefolderpath_postadd);

            uploadedFileNames = null;

            // Starts as "" rather than null. runAddPost and runSavePost set it to null before each
            // attempt, and both values mean no upload.
            userFolder = "";


            Bundle bundle = getIntent().getExtras();

            if(bundle != null)
            {
                // Only the presence of "id" is checked here; getPostFromBundle builds the rest of
                // the post from the same bundle. If that throws, editedPost stays null and the
                // activity stays in add mode.
                if(bundle.getString("id") != null)
                {
                    editedPost = postManager.getPostFromBundle(bundle, userSession);

                    actionLimiter = new TraceEdit(CommunityAddPost.this, editedPost.getId());
                }
            }

            new ScreenTracker(this).trackScreen("CommunityAddPost");
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "initialize_var", exception.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Pads textEdit with a space before and/or after the text when the flags show an image span at
     * that edge. It then clears both flags, so a second call adds nothing.
     */
    private void insertSpaceStartEnd()
    {
        try
        {
            if(spaceBefore || spaceAfter)
            {
                Editable editable = textEdit.getText();

                if(spaceBefore) { editable.insert(0, " "); }
                if(spaceAfter) { editable.insert(editable.length(), " "); }
            }

            spaceBefore = false;
            spaceAfter = false;
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "insert_spacestartend", exception.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Builds newPost from the form and inserts it. The order matters. Per-attempt state (not-found
     * nicknames, newPost, cached files, userFolder) is reset first, so a rollback only covers this
     * attempt. The id must be set before getExtra, because upload names are built from it. The
     * trace and duplicate records are written only after the server accepts the post.
     */
    private boolean runAddPost()
    {
        try
        {
            mentionsHelper.clearNotFoundNickname();

            newPost = null;

            deleteCacheFiles();
            userFolder = null;

            // The trace-post check comes first. When it fails, newPost stays null, and
            // addPostHandler reports the trace limit if isTracePostLimitReached holds.
            if(tracePost.checkTracePostAllowed())
            {
                User user = userInfoHelper.getSignInUser();

                newPost = new Post(CommunityAddPost.this, userSession);
                newPost.setUser(user);
                newPost.setTopic(topic.trim());
                newPost.setTitle(titleEdit.getText().toString().trim());
                newPost.setText(textEdit.getText().toString().trim());
                newPost.setTags(tagManager.get_tags(textColorizer));

                // refreshDuplicatePosts runs before the mention lookup and the id allocation. When
                // it returns false nothing is uploaded, and the handler shows the duplicate dialog
                // if isDuplicate is set.
                if(duplicatePostManager.refreshDuplicatePosts(newPost))
                {
                    ArrayList mentionList = tagManager.get_listmentions(textColorizer);
                    String mentionIds = mentionsHelper.getMentions(mentionList);

                    // getMentions turns the mentioned nicknames into an id string. Any unresolved
                    // nickname stops the attempt here, before an id is taken or images are
                    // uploaded, and addPostHandler then shows the not-found toast.
                    if(!mentionsHelper.hasNotFoundNickname())
                    {
                        // The numeric part of the id comes from InsertIdHelper. An invalid value
                        // ends the attempt before any upload.
                        int postId = InsertIdHelper.getInsertId(CommunityAddPost.this);

                        if(InsertIdHelper.isValidId(postId))
                        {
                            // Elevated users post straight into the approved type; everyone else
                            // gets the to-be-approved prefix. In both cases the id is the
                            // resource prefix followed by the insert id.
                            if(userSession.hasAuthorization()) { newPost.setId(getResources().getString(R.string.posttype_approved) + postId); }
                            else { newPost.setId(getResources().getString(R.string.posttype_tobeapproved) + postId); }

                            // Creation time and edit time are set from the same converted instant,
                            // so a new post starts with equal values.
                            long dateTime = TimeFormatter.convertDateTime(System.currentTimeMillis());
                            newPost.setDateTime(dateTime);
                            newPost.setEditDateTime(dateTime);

                            // getExtra may upload images and record their names in
                            // uploadedFileNames and the folder in userFolder. A null return means
                            // an image had no source or its upload failed; the attempt then ends
                            // with those names left for the rollback.
                            String extra = getExtra(newPost.getId());

                            if(extra != null)
                            {
                                newPost.setExtraContent(extra);

                                RequestBuilder bodyBuilder = new RequestBuilder(CommunityAddPost.this);
                                bodyBuilder.add(new RequestParam(getResources().getString(R.string.httpbody_request), "post/insert_post"));
                                bodyBuilder.add(new RequestParam("post", newPost.getId()));
                                bodyBuilder.add(new RequestParam("topic", newPost.getTopic()));
                                bodyBuilder.add(new RequestParam("title", newPost.getTitle()));
                                bodyBuilder.add(new RequestParam("text", newPost.getText(false)));
                                bodyBuilder.add(new RequestParam("extra", newPost.getExtraContent()));
                                bodyBuilder.add(new RequestParam("tags", newPost.getTags()));

                                bodyBuilder.add(new RequestParam("mentions", mentionIds));

                                // Only a non-empty response that isSuccessResponse accepts counts
                                // as success. A null, empty or rejected response falls through to
                                // false with the uploads still recorded.
                                String response = serverConnection.executeRequest(bodyBuilder.build(), true);

                                if(response != null && !response.isEmpty())
                                {
                                    if(serverConnection.isSuccessResponse(response))
                                    {
                                        // The card cache is created only for an approved post; a
                                        // post awaiting moderation gets none here.
                                        if(newPost.isApproved()) { new PostCardCache(CommunityAddPost.this, newPost.getId(), userSession).createCache(newPost); }

                                        tracePost.addTracePost();
                                        duplicatePostManager.addDuplicatePost(newPost);
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "run_addpost", exception.getMessage(), 2, false, activityState);
        }

        return false;
    }

    /**
     * Adds a second exception guard around initializePostEditTextSpan for the worker. Any
     * exception that escapes it becomes false, the same as a failed load.
     */
    private boolean runInitializePostEditTextSpan(int initialzeMode)
    {
        try
        {
            return initializePostEditTextSpan(initialzeMode);
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "run_initializepostedittextspan", exception.getMessage(), 1, false, activityState);
        }

        return false;
    }

    /**
     * Loads imagePath with Glide, blocking on resizeThread, at the size PostImageSizer computes
     * for imageSize. On success resizedDrawable holds the bitmap with bounds set to that size and
     * the method returns true; on failure it stays null. The caller passes the thumbnail url, not
     * the full image.
     */
    private boolean runInitializeResizeImage(String imagePath, int imageWidth, int imageHeight, int imageSize)
    {
        try
        {
            resizedDrawable = null;

            // PostImageSizer gets the original width and height, the size value and the text view.
            // Its getWidth and getHeight give the on-screen size used for both decoding and
            // bounds.
            PostImageSizer sizer = new PostImageSizer(CommunityAddPost.this, imageWidth, imageHeight, imageSize, textEdit);

            Bitmap bitmap = Glide.with(CommunityAddPost.this).asBitmap().load(imagePath).diskCacheStrategy(DiskCacheStrategy.ALL).submit(sizer.getWidth(), sizer.getHeight()).get();

            if(bitmap != null)
            {
                resizedDrawable = new BitmapDrawable(getResources(), bitmap);
                resizedDrawable.setBounds(0, 0, sizer.getWidth(), sizer.getHeight());

                return resizedDrawable != null;
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "run_initializeresizeimage", exception.getMessage(), 1, false, activityState);
        }

        return false;
    }

    /**
     * Rollback after a failed send. It first moves each recorded file from the upload folder to
     * the trash folder, ignoring each move's result. Then, if newPost is valid, it asks the server
     * to remove the inserted post together with its extra. With no valid newPost it returns true
     * after the moves; otherwise it returns true only on a success response.
     */
    private boolean runRemovePost()
    {
        try
        {
            // All three conditions must hold; with no recorded uploads, nothing is moved.
            if(userFolder != null && !userFolder.isEmpty() && uploadedFileNames != null)
            {
                for(Object name :  uploadedFileNames)
                {
                    String fileNmae = (String)name;

                    // The source path uses the uploadfolder_post resource as it is, while
                    // saveImageAndThumb uploads to the same resource with its first character
                    // removed. Both paths must change together if that resource changes. The trash
                    // path has no userFolder part.
                    String sourcePath = getResources().getString(R.string.uploadfolder_post) + userFolder + fileNmae;
                    String destPath = getResources().getString(R.string.uploadfolder_posttrash) + fileNmae;

                    serverConnection.moveFile(sourcePath, destPath);
                }
            }

            // The remove request is sent whenever newPost is valid, even if the insert never
            // reached the server; the server's response decides the result.
            if(postManager.isPostValid(newPost))
            {
                RequestBuilder bodyBuilder = new RequestBuilder(CommunityAddPost.this);
                bodyBuilder.add(new RequestParam(getResources().getString(R.string.httpbody_request), "post/remove_insertpost"));
                bodyBuilder.add(new RequestParam("post", newPost.getId()));
                bodyBuilder.add(new RequestParam("extra", newPost.getExtraContent()));

                String response = serverConnection.executeRequest(bodyBuilder.build(), true);

                if(response != null && !response.isEmpty())
                {
                    if(serverConnection.isSuccessResponse(response)) { return true; }
                }
            }
            else { return true; }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "run_removepost", exception.getMessage(), 1, false, activityState);
        }

        return false;
    }

    /**
     * Saves the edits to editedPost. The new values go into a clone, so editedPost keeps its
     * loaded state if the save fails. getExtra runs with editedPost's id, so newly uploaded
     * images are named after the existing post. removepostimage is computed from the new extra.
     */
    private boolean runSavePost()
    {
        try
        {
            mentionsHelper.clearNotFoundNickname();

            // As in runAddPost, clearing these first means only files uploaded by this attempt are
            // tracked for the rollback.
            deleteCacheFiles();
            userFolder = null;

            // In add mode editedPost is not valid and the method returns false at once.
            // checkAddEditPost starts savePost only when editedPost is valid.
            if(postManager.isPostValid(editedPost))
            {
                Post post = editedPost.clone();
                post.setTopic(topic.trim());
                post.setTitle(titleEdit.getText().toString().trim());
                post.setText(textEdit.getText().toString().trim());
                post.setTags(tagManager.get_tags(textColorizer));

                // Same order as runAddPost: duplicate check, then mentions, both before any
                // upload.
                if(duplicatePostManager.refreshDuplicatePosts(post))
                {
                    ArrayList mentionList = tagManager.get_listmentions(textColorizer);
                    String result = mentionsHelper.getMentions(mentionList);

                    if(!mentionsHelper.hasNotFoundNickname())
                    {
                        // Only the edit time changes; the clone keeps the original creation time
                        // and id.
                        post.setEditDateTime(TimeFormatter.convertDateTime(System.currentTimeMillis()));

                        String extra = getExtra(editedPost.getId());

                        if(extra != null)
                        {
                            post.setExtraContent(extra);

                            // Computed from the extra just built, so images uploaded by this
                            // attempt are never listed; only images of the loaded post that are
                            // now gone are.
                            String listRemovePostImage = getRemovePostImages(post.getExtraContent());

                            RequestBuilder bodyBuilder = new RequestBuilder(CommunityAddPost.this);
                            bodyBuilder.add(new RequestParam(getResources().getString(R.string.httpbody_request), "post/update_post"));
                            bodyBuilder.add(new RequestParam("post", post.getId()));

                            // The owner fields come from the post's own user, not the signed-in
                            // user, so the update sends the original author's id, authorization,
                            // public name and photo.
                            bodyBuilder.add(new RequestParam("postuser", post.getUser().getUserId()));
                            bodyBuilder.add(new RequestParam("postuserauthorization", String.valueOf(post.getUser().getAuthorization())));
                            bodyBuilder.add(new RequestParam("postuserdisplayname", userInfoHelper.getPublicName(post.getUser())));
                            bodyBuilder.add(new RequestParam("postuserphoto", userInfoHelper.getPublicPhoto(post.getUser())));

                            bodyBuilder.add(new RequestParam("topic", post.getTopic()));
                            bodyBuilder.add(new RequestParam("title", post.getTitle()));
                            bodyBuilder.add(new RequestParam("text", post.getText(false)));
                            bodyBuilder.add(new RequestParam("extra", post.getExtraContent()));
                            bodyBuilder.add(new RequestParam("tags", post.getTags()));

                            bodyBuilder.add(new RequestParam("removepostimage", listRemovePostImage));
                            bodyBuilder.add(new RequestParam("mentions", result));

                            String response = serverConnection.executeRequest(bodyBuilder.build(), true);

                            if(response != null && !response.isEmpty())
                            {
                                if(serverConnection.isSuccessResponse(response))
                                {
                                    // The card cache is updated from the clone with the current
                                    // time; editedPost itself keeps its loaded values.
                                    new PostCardCache(CommunityAddPost.this, post.getId(), userSession).updateCache(post, System.currentTimeMillis(), true);

                                    // Recorded only after the server accepts the update, so
                                    // rejected saves do not count toward the edit limit.
                                    if(actionLimiter != null) { actionLimiter.recordEdit(); }
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "run_savepost", exception.getMessage(), 2, false, activityState);
        }

        return false;
    }

    /**
     * Builds the resize job for one image. The span range and every image attribute are captured
     * in the closure because a Thread runnable takes no arguments. Only thumbnailSource is loaded;
     * the other values pass through unchanged.
     */
    private Runnable createResizeRunnable(int selectionStart, int selectionEnd, String postImageDateTime, String imageSource, String thumbnailSource, int width, int height, int size, int colorPalette)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                Bundle bundle = new Bundle();
                Message message = Message.obtain();

                try
                {
                    if(runInitializeResizeImage(thumbnailSource, width, height, size)) { bundle.putInt("action", 0); }
                    else { bundle.putInt("action", 1); }

                    // Every value is echoed into the Bundle on success and on failure, so
                    // resizeHandler reads the same keys in both cases.
                    bundle.putInt("selectionstart", selectionStart);
                    bundle.putInt("selectionend", selectionEnd);
                    bundle.putString("postimagedatetime", postImageDateTime);
                    bundle.putString("url", imageSource);
                    bundle.putString("thumb", thumbnailSource);
                    bundle.putInt("width", width);
                    bundle.putInt("height", height);
                    bundle.putInt("size", size);
                    bundle.putInt("colorpalette", colorPalette);

                    message.setData(bundle);
                    resizeHandler.sendMessage(message);
                }
                catch (Exception exception)
                {
                    bundle.putInt("action", 1);
                    bundle.putInt("selectionstart", selectionStart);
                    bundle.putInt("selectionend", selectionEnd);
                    bundle.putString("postimagedatetime", postImageDateTime);
                    bundle.putString("url", imageSource);
                    bundle.putString("thumb", thumbnailSource);
                    bundle.putInt("width", width);
                    bundle.putInt("height", height);
                    bundle.putInt("size", size);
                    bundle.putInt("colorpalette", colorPalette);

                    message.setData(bundle);
                    resizeHandler.sendMessage(message);

                    new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "runnable_initializeresizeimage", exception.getMessage(), 1, false, activityState);
                }
            }
        };
    }

    /**
     * Shows the progress dialog, then starts savePostRunnable; savePostHandler or
     * removePostHandler closes the dialog later.
     */
    private void savePost()
    {
        try
        {
            if(BinaryUtility.isZeroOrOne(activityState)) { progressDialog.show(); }
            ThreadHelper.stopThread(CommunityAddPost.this, savePostThread, savePostHandler, null);
            savePostThread = new Thread(savePostRunnable);
            savePostThread.start();
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "save_post", exception.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Shown when a send fails as a duplicate. Pressing OK dismisses the dialog, which also fires
     * the dismiss listener, so FinishUtility.finishToHome is reached from both listeners. Any
     * other dismissal reaches it once.
     */
    private void showDuplicatePostErrorDialog()
    {
        try
        {
            if(BinaryUtility.isZeroOrOne(activityState))
            {
                AlertDialog.Builder alertDialog;

                // Each dialog here chooses between the two dialog themes by the dark-mode setting.
                if(themeManager.isDarkMode()) { alertDialog = new AlertDialog.Builder(CommunityAddPost.this, R.style.AppTheme_Dialog_Dark); }
                else { alertDialog = new AlertDialog.Builder(CommunityAddPost.this, R.style.AppTheme_Dialog); }
                alertDialog.setTitle(getResources().getString(R.string.duplicateposterror_title));
                alertDialog.setMessage(getResources().getString(R.string.duplicateposterror_message));
                alertDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            dialog.dismiss();
                            FinishUtility.finishToHome(CommunityAddPost.this);
                        }
                        catch (Exception exception)
                        {
                            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "onClick", exception.getMessage(), 2, true, activityState);
                        }
                    }

                });
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        try
                        {
                            FinishUtility.finishToHome(CommunityAddPost.this);
                        }
                        catch (Exception exception)
                        {
                            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "onDismiss", exception.getMessage(), 0, true, activityState);
                        }
                    }
                });
                alertDialog.show();
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "show_duplicateposterrordialog", exception.getMessage(), 0, true, activityState);
        }

    }

    /**
     * Unlike the other dialogs, this one has no dismiss listener. Cancel or any other dismissal
     * leaves the user in the editor, and only OK goes home.
     */
    private void showExitDialog()
    {
        try
        {
            if(BinaryUtility.isZeroOrOne(activityState))
            {
                AlertDialog.Builder alertDialog;

                if(themeManager.isDarkMode()) { alertDialog = new AlertDialog.Builder(CommunityAddPost.this, R.style.AppTheme_Dialog_Dark); }
                else { alertDialog = new AlertDialog.Builder(CommunityAddPost.this, R.style.AppTheme_Dialog); }
                alertDialog.setTitle(getResources().getString(R.string.exit));
                alertDialog.setMessage(getResources().getString(R.string.exit_message));
                alertDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            dialog.dismiss();
                            FinishUtility.finishToHome(CommunityAddPost.this);
                        }
                        catch (Exception exception)
                        {
                            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "onClick", exception.getMessage(), 2, true, activityState);
                        }
                    }
                });
                alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try
                        {
                            dialogInterface.dismiss();
                        }
                        catch (Exception exception)
                        {
                            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "onClick", exception.getMessage(), 2, true, activityState);
                        }
                    }
                });
                alertDialog.show();
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "show_exitdialog", exception.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Replaces whatever panel the frame layout holds with a new bottom panel and sets fragmentMode
     * to 2. Every call commits a new transaction added to the back stack.
     */
    private void showFragmentBottom()
    {
        try
        {
            bottomFragment = new AddPostBottomFragment();

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.framelayout, bottomFragment, "CommunityAddPostBottom");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

            fragmentMode = 2;
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "show_fragmentbottom", exception.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Opens the image panel for the image span start..end with its current size and sets
     * fragmentMode to 3. bottomFragment is set to null because the bottom panel was replaced, so
     * calls through it are skipped until the bottom panel is shown again.
     */
    private void showFragmentImage(int selectionStart, int selectionEnd, int size)
    {
        try
        {
            hideKeyboard();

            imageFragment = new CommunityAddPostImageFragment(selectionStart, selectionEnd, size);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.framelayout, imageFragment, "CommunityAddPostImage");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

            fragmentMode = 3;
            bottomFragment = null;
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "show_fragmentimage", exception.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Adds the picker on top of the whole content, not into the frame layout, so the bottom panel
     * stays beneath it. fragmentMode stays 1 until refreshBottomFragment dismisses the picker.
     * Focus is cleared before fragmentMode changes, so the focus listener still sees the previous
     * mode.
     */
    private void showFragmentTopic()
    {
        try
        {
            hideKeyboard();
            titleEdit.clearFocus();
            textEdit.clearFocus();

            topicFragment = new com.garmera.creative.community.TopicPickerFragment(CommunityAddPost.this, topic);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(android.R.id.content, topicFragment,"CommunityAddPostTopic");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

            fragmentMode = 1;
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "show_fragmentbottom", exception.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Shown after a successful insert whose post is not both valid and approved. OK and any
     * dismissal lead home, as in the duplicate dialog.
     */
    private void showPostToBeApprovedDialog()
    {
        try
        {
            if(BinaryUtility.isZeroOrOne(activityState))
            {
                AlertDialog.Builder alertDialog;

                if(themeManager.isDarkMode()) { alertDialog = new AlertDialog.Builder(CommunityAddPost.this, R.style.AppTheme_Dialog_Dark); }
                else { alertDialog = new AlertDialog.Builder(CommunityAddPost.this, R.style.AppTheme_Dialog); }
                alertDialog.setTitle(getResources().getString(R.string.posted));
                alertDialog.setMessage(getResources().getString(R.string.posted_moderation));
                alertDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            dialog.dismiss();
                            FinishUtility.finishToHome(CommunityAddPost.this);
                        }
                        catch (Exception exception)
                        {
                            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "onClick", exception.getMessage(), 2, true, activityState);
                        }
                    }

                });
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        try
                        {
                            FinishUtility.finishToHome(CommunityAddPost.this);
                        }
                        catch (Exception exception)
                        {
                            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "onDismiss", exception.getMessage(), 0, true, activityState);
                        }
                    }
                });
                alertDialog.show();
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "show_posttobeapproveddialog", exception.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Shown when the trace limit has been reached; it leads home the same way as the duplicate
     * dialog.
     */
    private void showTraceErrorDialog()
    {
        try
        {
            if(BinaryUtility.isZeroOrOne(activityState))
            {
                AlertDialog.Builder alertDialog;

                if(themeManager.isDarkMode()) { alertDialog = new AlertDialog.Builder(CommunityAddPost.this, R.style.AppTheme_Dialog_Dark); }
                else { alertDialog = new AlertDialog.Builder(CommunityAddPost.this, R.style.AppTheme_Dialog); }
                alertDialog.setTitle(getResources().getString(R.string.traceposterror_title));
                alertDialog.setMessage(getResources().getString(R.string.traceposterror_message));
                alertDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            dialog.dismiss();
                            FinishUtility.finishToHome(CommunityAddPost.this);
                        }
                        catch (Exception exception)
                        {
                            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "onClick", exception.getMessage(), 2, true, activityState);
                        }
                    }

                });
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        try
                        {
                            FinishUtility.finishToHome(CommunityAddPost.this);
                        }
                        catch (Exception exception)
                        {
                            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "onDismiss", exception.getMessage(), 0, true, activityState);
                        }
                    }
                });
                alertDialog.show();
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "show_traceposterrordialog", exception.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Uploads one local image for the post postId and returns its url-form source. It returns ""
     * when the source does not load or the save or upload fails. Both names go into
     * uploadedFileNames before the save is tried, so the rollback and cache cleanup also cover a
     * half-finished upload.
     */
    private String uploadImage(String postId, String source)
    {
        StringBuilder postImageTextBuilder = new StringBuilder();

        try
        {
            PostImage postImage = new PostImage(CommunityAddPost.this, source);

            if(postImage.isLoaded())
            {
                long dateTime = System.currentTimeMillis();

                // File names are built from the post id and the current time in milliseconds:
                // "<id>_<millis>.jpg" and "<id>_<millis>_thumb.jpg". The id must therefore
                // be final before getExtra runs.
                String imageName = postId + "_" + dateTime + ".jpg";
                String thumbName = postId + "_" + dateTime + "_thumb" + ".jpg";

                if(uploadedFileNames == null) { uploadedFileNames = new ArrayList(); }
                uploadedFileNames.add(imageName);
                uploadedFileNames.add(thumbName);

                // The local source string holds the picked content Uri, which is parsed back here
                // for decoding.
                if(saveImageAndThumb(Uri.parse(postImage.getSource()), imageName, thumbName))
                {
                    // userFolder is read only after saveImageAndThumb has returned true, because
                    // that call is where it is set.
                    String imageSource = getResources().getString(R.string.serverurl_httppost) + userFolder + imageName;
                    String thumbSource = getResources().getString(R.string.serverurl_httppost) + userFolder + thumbName;

                    // The url form uses the same key prefixes and "<;;;>" separator as the local
                    // form built in addImageFromUri. The source is replaced by url and thumb
                    // entries; width, height, size and colorPalette are copied from the local
                    // form.
                    postImageTextBuilder.append(getResources().getString(R.string.postimage_url));
                    postImageTextBuilder.append(imageSource);
                    postImageTextBuilder.append("<;;;>");

                    postImageTextBuilder.append(getResources().getString(R.string.postimage_thumb));
                    postImageTextBuilder.append(thumbSource);
                    postImageTextBuilder.append("<;;;>");

                    postImageTextBuilder.append(getResources().getString(R.string.postimage_width));
                    postImageTextBuilder.append(postImage.getWidth());
                    postImageTextBuilder.append("<;;;>");

                    postImageTextBuilder.append(getResources().getString(R.string.postimage_height));
                    postImageTextBuilder.append(postImage.getHeight());
                    postImageTextBuilder.append("<;;;>");

                    postImageTextBuilder.append(getResources().getString(R.string.postimage_size));
                    postImageTextBuilder.append(postImage.getSize());
                    postImageTextBuilder.append("<;;;>");

                    postImageTextBuilder.append(getResources().getString(R.string.postimage_colorpalette));
                    postImageTextBuilder.append(postImage.getColorPalette());
                    postImageTextBuilder.append("<;;;>");
                }
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "upload_image", exception.getMessage(), 2, false, activityState);
        }

        return postImageTextBuilder.toString();
    }

    /**
     * Replaces the current selection with postImageDateTime and puts an image span on exactly that
     * text, with a url-form source built from the given values. resizeHandler uses it to swap in a
     * resized drawable. A null drawable becomes a loading drawable of the given size.
     */
    final void addImageSpan(Drawable drawable, String postImageDateTime, String imageUrl, String thumbnailSource, int width, int height, int size, int colorPalette)
    {
        try
        {
            if(drawable == null)
            {
                drawable = postManager.getLoadingDrawable(CommunityAddPost.this, size, textEdit);
            }

            int selectionStart = textEdit.getSelectionStart();
            int selectionEnd = textEdit.getSelectionEnd();

            if (selectionStart >= 0 && selectionEnd >= 0)
            {
                // Example: selection 12..14 and a two-character postImageDateTime give end 14, so
                // the span covers the same range as the text it replaced.
                textEdit.getText().replace(selectionStart, selectionEnd, postImageDateTime);

                int end = selectionStart + postImageDateTime.length();

                String imageTextUrl = getResources().getString(R.string.postimage_url);
                String imageTextThumb = getResources().getString(R.string.postimage_thumb);
                String imageTextWidth = getResources().getString(R.string.postimage_width);
                String imageTextHeight = getResources().getString(R.string.postimage_height);
                String imageTextSize = getResources().getString(R.string.postimage_size);
                String imageTextColorPalette = getResources().getString(R.string.postimage_colorpalette);

                // The span is set on a copy of the text and the copy is put back with setText,
                // which rebuilds textEdit's content. The new span's range is then selected
                // explicitly.
                Spannable spannable = new SpannableStringBuilder(textEdit.getText());
                spannable.setSpan(new PostImageSpan(drawable, imageTextUrl + imageUrl + "<;;;>" + imageTextThumb + thumbnailSource + "<;;;>" + imageTextWidth + width + "<;;;>" + imageTextHeight + height + "<;;;>" + imageTextSize + size + "<;;;>" + imageTextColorPalette + colorPalette + "<;;;>"), selectionStart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textEdit.setText(spannable);
                textEdit.setSelection(selectionStart, end);
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "add_image", exception.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Decodes the picked image and writes it at quality 100 to the cache folder, then writes a
     * scaled thumbnail at quality 75 beside it. It then asks UploadFolder for the remote folder
     * and uploads the image, then the thumbnail. It returns true only when both uploads succeed;
     * any earlier failure, including an empty folder, returns false and leaves the local files for
     * deleteCacheFiles.
     */
    private boolean saveImageAndThumb(Uri imageUri, String imageName, String thumbName)
    {
        try
        {
            File folder = new File(cacheFolderPath);

            if(!folder.exists()) { folder.mkdirs(); }

            File file = new File(cacheFolderPath + imageName);
            // An existing cache file with the same name is deleted so createNewFile can succeed.
            // Names include the current time in milliseconds, so a clash needs two calls in the
            // same millisecond for the same post id.
            if(file.exists()) { file.delete(); }

            if(file.createNewFile())
            {
                ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), imageUri);
                Bitmap image = ImageDecoder.decodeBitmap(source);

                OutputStream outputStream = Files.newOutputStream(file.toPath());
                image.compress(compressFormat, 100, outputStream);
                outputStream.flush();
                outputStream.close();


                int width = image.getWidth();
                int height = image.getHeight();

                // the thumbnail's shorter side is limited to 1440 pixels
                if(width <= height)
                {
                    // Example, portrait 2880x3600: relation is 100*1440/2880 = 50, so the
                    // thumbnail becomes 1440x1800. A portrait 1200x3000 keeps its size, because
                    // width 1200 does not exceed 1440.
                    if(width > 1440)
                    {
                        double relation = ( 100 * (double)1440 ) / (double)image.getWidth();
                        width = 1440;
                        height = (int)(( relation * image.getHeight() ) / 100);
                    }
                }
                else
                {
                    // Example, landscape 3000x2000: height 2000 exceeds the limit, relation is
                    // 100*1440/2000 = 72, width becomes 72*3000/100 = 2160 and height 1440.
                    if(height > 1440)
                    {
                        double relation = ( 100 * (double)1440 ) / (double)image.getHeight();
                        width = (int)(( relation * image.getWidth() ) / 100);
                        height = 1440;
                    }
                }

                image = Bitmap.createScaledBitmap(image, width, height, true);

                File thumbFile = new File(cacheFolderPath + thumbName);
                if(thumbFile.exists()) { thumbFile.delete(); }

                if(thumbFile.createNewFile())
                {
                    OutputStream outputStream2 = Files.newOutputStream(thumbFile.toPath());
                    image.compress(thumbCompressFormat, 75, outputStream2);
                    outputStream2.flush();
                    outputStream2.close();

                    // userFolder is fetched for each image, after both files are written.
                    // runRemovePost uses the last value for every recorded name.
                    userFolder = UploadFolder.getUploadFolder(CommunityAddPost.this);
                    if(userFolder != null && !userFolder.isEmpty())
                    {
                        String destFolder = getResources().getString(R.string.uploadfolder_post).substring(1);

                        // Image first, thumbnail second. A failed thumbnail upload leaves the full
                        // image on the server, still listed in uploadedFileNames for the rollback.
                        if(serverConnection.uploadFile(destFolder + userFolder + imageName, cacheFolderPath + imageName))
                        {
                            if(serverConnection.uploadFile(destFolder + userFolder + thumbName, cacheFolderPath + thumbName)) { return true; }
                        }
                    }

                }
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "upload_image", exception.getMessage(), 2, false, activityState);
        }

        return false;
    }

    /**
     * Inserts a picked or resized local image at the current selection. The bitmap is decoded here
     * on the main thread. Palette then extracts its main color asynchronously, and the span is
     * inserted in that callback using the selection captured at call time. A new image gets a
     * newline on each side and the cursor is left after it; a resized image stays selected.
     */
    private void addImageFromUri(Uri imageUri, int imageSize, boolean resizing)
    {
        try
        {
            int selectionStart = textEdit.getSelectionStart();
            int selectionEnd = textEdit.getSelectionEnd();

            if (selectionStart >= 0 && selectionEnd >= 0)
            {
                ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), imageUri);
                // ImageDecoder may return a hardware bitmap, whose pixels Palette cannot read, so
                // a mutable ARGB_8888 copy is used for both Palette and the drawable.
                Bitmap image = ImageDecoder.decodeBitmap(source).copy(Bitmap.Config.ARGB_8888, true);
                Palette.from(image).generate(new Palette.PaletteAsyncListener()
                {
                    @Override
                    public void onGenerated(Palette palette)
                    {
                        int imageStart = selectionStart;

                        try
                        {
                            Editable editable = textEdit.getText();
                            // The placeholder literal is two UTF-16 chars long, so the span end is
                            // imageStart + 2.
                            editable.replace(imageStart, selectionEnd, "\ud83d\uddbc");

                            int end = imageStart + 2;

                            // Example for a new image at cursor 10: the placeholder takes 10..12,
                            // and a newline inserted at 10 shifts it to 11..13. A second newline
                            // goes in at 13, after it. The span covers 11..13, and end becomes 14
                            // below, which puts the cursor after the second newline. When
                            // resizing, the span stays at 10..12 and that range is selected.
                            if(!resizing)
                            {
                                editable.insert(imageStart, "\n");
                                end = imageStart + 3;
                                editable.insert(end, "\n");
                                imageStart++;
                            }

                            Drawable drawable = new BitmapDrawable(getResources(), image);
                            PostImageSizer sizer = new PostImageSizer(CommunityAddPost.this, image.getWidth(), image.getHeight(), imageSize, textEdit);
                            drawable.setBounds(0, 0, sizer.getWidth(), sizer.getHeight());

                            String imageTextSource = getResources().getString(R.string.postimage_source);
                            String source = String.valueOf(imageUri);
                            String imageTextWidth = getResources().getString(R.string.postimage_width);
                            String width = String.valueOf(image.getWidth());
                            String imageTextHeight = getResources().getString(R.string.postimage_height);
                            String height = String.valueOf(image.getHeight());
                            String imageTextSize = getResources().getString(R.string.postimage_size);
                            String size = String.valueOf(imageSize);
                            String imageTextColorPalette = getResources().getString(R.string.postimage_colorpalette);
                            String colorPalette = String.valueOf(PaletteUtility.getMainColor(CommunityAddPost.this, palette));

                            Spannable spannable = new SpannableStringBuilder(textEdit.getText());
                            // The local form starts with the postimage_source prefix; getExtra
                            // recognises that prefix and uploads the image when the post is sent.
                            spannable.setSpan(new PostImageSpan(drawable, imageTextSource + source + "<;;;>" + imageTextWidth + width + "<;;;>" + imageTextHeight + height + "<;;;>" + imageTextSize + size + "<;;;>" + imageTextColorPalette + colorPalette + "<;;;>"), imageStart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            if(!resizing) { end += 1; }

                            textEdit.setText(spannable);

                            if(resizing) { textEdit.setSelection(imageStart, end); }
                            else { textEdit.setSelection(end, end); }
                        }
                        catch (Exception exception)
                        {
                            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "onGenerated", exception.getMessage(), 2, true, activityState);
                        }
                    }
                });
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "add_image", exception.getMessage(), 2, true, activityState);
        }
    }


    /**
     * Shows the progress dialog, then starts addPostRunnable; addPostHandler or removePostHandler
     * closes the dialog later.
     */
    private void addPost()
    {
        try
        {
            if(BinaryUtility.isZeroOrOne(activityState)) { progressDialog.show(); }
            ThreadHelper.stopThread(CommunityAddPost.this, addPostThread, addPostHandler, null);
            addPostThread = new Thread(addPostRunnable);
            addPostThread.start();
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "add_post", exception.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Opens the image panel when several conditions hold: the selection is non-empty and lies
     * wholly inside one image span, the span's source has a local or url prefix and parses, and
     * the image panel is not already shown. It returns true only when it opened the panel, which
     * tells the accessibility delegate not to show the bottom panel.
     */
    private boolean checkAccessibilityImage()
    {
        try
        {
            int selectionStart = textEdit.getSelectionStart();
            int selectionEnd = textEdit.getSelectionEnd();

            if(selectionStart >= 0 && selectionEnd >= 0 && selectionEnd > selectionStart)
            {
                // Spans are read from a copy of the text; only their offsets are used, and these
                // match textEdit's.
                Spanned spanned = new SpannableStringBuilder(textEdit.getText());
                PostImageSpan[] imageSpans = spanned.getSpans(selectionStart, selectionEnd, PostImageSpan.class);

                if(imageSpans != null)
                {
                    for(PostImageSpan span : imageSpans)
                    {
                        int start = spanned.getSpanStart(span);
                        int end = spanned.getSpanEnd(span);

                        if(start >= 0 && end >= 0)
                        {
                            if(selectionStart >= start && selectionEnd <= end)
                            {
                                if(fragmentMode != 3)
                                {
                                    String source = span.getSource();

                                    if (source != null)
                                    {
                                        if (source.startsWith(getResources().getString(R.string.postimage_source)) || source.startsWith(getResources().getString(R.string.postimage_url)))
                                        {
                                            PostImage postImage = new PostImage(CommunityAddPost.this, source);

                                            if (postImage.isLoaded())
                                            {
                                                showFragmentImage(start, end, postImage.getSize());
                                                return true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "check_accessibilityimage", exception.getMessage(), 0, true, activityState);
        }

        return false;
    }

    /**
     * Send button handler. Checks run in a fixed order, and the first failure ends the method,
     * usually after focusing the field and showing a toast. The order is: sign-in (opens
     * SignInActivity instead), topic, empty title, title characters, empty text, text shorter than
     * 20 chars after trimming, text characters, duplicate tags or mentions. A new post then goes
     * to addPost. An edit is refused when nothing changed or the edit limit is reached, and
     * otherwise goes to savePost.
     */
    private void checkAddEditPost()
    {
        try
        {
            if(!userSession.isSignedIn())
            {
                Intent intent = new Intent(CommunityAddPost.this, SignInActivity.class);
                startActivity(intent);
            }
            else if(topic == null || topic.isEmpty())
            {
                if(BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(CommunityAddPost.this, getResources().getString(R.string.post_topicerror), Toast.LENGTH_SHORT).show(); }
            }
            else
            {
                String title = titleEdit.getText().toString().trim();

                if(title.isEmpty())
                {
                    titleEdit.requestFocus();
                    if(BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(CommunityAddPost.this, getResources().getString(R.string.post_titleerror), Toast.LENGTH_SHORT).show(); }
                }
                else if(!TextUtility.checkValidText(CommunityAddPost.this, title, true, true, true, true))
                {
                    titleEdit.requestFocus();
                    if (BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(CommunityAddPost.this, getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show(); }
                }
                else
                {
                    String text = textEdit.getText().toString().trim();

                    if(text.isEmpty())
                    {
                        textEdit.requestFocus();
                        if(BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(CommunityAddPost.this, getResources().getString(R.string.post_texterror), Toast.LENGTH_SHORT).show(); }
                    }
                    else if(text.length() < 20)
                    {
                        textEdit.requestFocus();
                        if(BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(CommunityAddPost.this, getResources().getString(R.string.post_textlenghterror, 20), Toast.LENGTH_SHORT).show(); }
                    }
                    else if(!TextUtility.checkValidText(CommunityAddPost.this, text, true, false, false, false))
                    {
                        textEdit.requestFocus();
                        if (BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(CommunityAddPost.this, getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show(); }
                    }
                    else
                    {
                        // The tag and mention lists come from textColorizer, the same source
                        // runAddPost and runSavePost use.
                        ArrayList tagList = tagManager.get_listtags(textColorizer);
                        ArrayList mentionsList = tagManager.get_listmentions(textColorizer);

                        boolean showTagError = tagManager.check_duplicatetags(tagList);
                        boolean showMentionError = tagManager.check_duplicatementions(mentionsList);

                        if(showTagError||showMentionError)
                        {
                            textEdit.requestFocus();
                            if(BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(CommunityAddPost.this, getResources().getString(R.string.post_mentionfollowingduplicateerror), Toast.LENGTH_SHORT).show(); }
                        }
                        else
                        {
                            if(!postManager.isPostValid(editedPost))
                            { addPost(); }
                            else
                            {
                                // Unchanged means topic, title and text are equal ignoring case
                                // and the extra is exactly equal, so an edit that only changes
                                // letter case counts as no change. getExtra is called here with
                                // the post's id, so any newly inserted local image is uploaded
                                // during this comparison.
                                if(editedPost.getTopic() != null && editedPost.getTopic().equalsIgnoreCase(topic.trim()) && editedPost.getTitle() != null && editedPost.getTitle().equalsIgnoreCase(title) && editedPost.getText(false) != null && editedPost.getText(false).equalsIgnoreCase(text) && editedPost.getExtraContent() != null && editedPost.getExtraContent().equals(getExtra(editedPost.getId())))
                                {
                                    if(BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(CommunityAddPost.this, getResources().getString(R.string.upload_editerror), Toast.LENGTH_SHORT).show(); }
                                }
                                else
                                {
                                    boolean canEdit = true;

                                    // The limiter exists only in edit mode; when its limit is
                                    // reached, the user is sent home without saving.
                                    if(actionLimiter != null && actionLimiter.isEditLimitReached()) { canEdit = false; }

                                    if(!canEdit)
                                    {
                                        if(BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(CommunityAddPost.this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show(); }

                                        FinishUtility.finishToHome(CommunityAddPost.this);
                                    }
                                    else { savePost(); }
                                }
                            }
                        }
                    }
                }
            }

        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "check_addeditpost", exception.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Returns true when one BoldSpan covers the whole range start..end in a copy of the text. For
     * a collapsed cursor, a space is inserted into the copy to make a one-character range, so a
     * span that grows on insertion there counts. Example: bold 0..5 with an inclusive end and the
     * cursor at 5 grows to 0..6 in the copy and covers 5..6, so the cursor counts as bold. With an
     * exclusive end it does not.
     */
    private boolean checkSpanBold(int selectionStart, int selectionEnd)
    {
        boolean found = false;

        try
        {
            Editable editable = new SpannableStringBuilder(textEdit.getText());

            if(selectionStart == selectionEnd)
            {
                editable.insert(selectionStart, " ");
                selectionEnd += 1;
            }

            Spanned spanned = new SpannableStringBuilder(editable);
            BoldSpan[] spans = spanned.getSpans(selectionStart, selectionEnd, BoldSpan.class);

            if(spans != null)
            {
                for(BoldSpan span : spans)
                {
                    int spanStart = spanned.getSpanStart(span);
                    int spanEnd = spanned.getSpanEnd(span);

                    if(spanStart >= 0 && spanEnd >= 0)
                    {
                        if(selectionStart >= spanStart && selectionEnd <= spanEnd)
                        {
                            found = true;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "check_bold", exception.getMessage(), 0, true, activityState);
        }

        return found;
    }

    /**
     * Rejects, with a toast, an image larger than the upload_maxfilelenght resource, measured in
     * MiB as available() divided by 1024*1024. Otherwise it queues the insert on textEdit at the
     * default size 100. Example: 3,145,728 available bytes give 3.0. When openInputStream returns
     * null the size stays 0 and the check passes.
     */
    private void checkSelectedImage(Uri imageUri)
    {
        try
        {
            double size = 0;

            InputStream inputStream = getContentResolver().openInputStream(imageUri);

            if(inputStream != null)
            {
                size = (double)inputStream.available() / ( 1024 * 1024 );
                inputStream.close();
            }

            if(size > getResources().getInteger(R.integer.upload_maxfilelenght))
            {
                if(BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(CommunityAddPost.this, getResources().getString(R.string.upload_sizeerror) + " " + getResources().getString(R.string.upload_maxfilesize), Toast.LENGTH_SHORT).show(); }
            }
            else
            {
                textEdit.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            addImageFromUri(imageUri, 100, false);
                        }
                        catch (Exception exception)
                        {
                            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "run", exception.getMessage(), 0, true, activityState);
                        }
                    }
                });
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "check_selectedimage", exception.getMessage(), 0, true, activityState);
        }
    }


    /**
     * Deletes each recorded name from the cache folder, then sets uploadedFileNames to null
     * whenever nothing throws. After this, runRemovePost has nothing to move, so a caller that
     * needs both must run this last.
     */
    private void deleteCacheFiles()
    {
        try
        {
            if(cacheFolderPath != null && !cacheFolderPath.isEmpty() && uploadedFileNames != null)
            {
                for(Object name :  uploadedFileNames)
                {
                    String fileName = (String)name;

                    if(fileName != null && !fileName.isEmpty())
                    {
                        File file = new File(cacheFolderPath + fileName);

                        if (file.exists()) { file.delete(); }
                    }
                }
            }
            uploadedFileNames = null;
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "delete_cachefile", exception.getMessage(), 0, false, activityState);
        }
    }

    /**
     * Returns the color shared by the ColorSpans that each cover the whole range. It returns
     * defaultColor when there are none or when two of them disagree. A collapsed range is widened
     * to one character in a copy, as in checkSpanBold. Spans covering only part of the range are
     * ignored; getSelectionColor checks each character for that case.
     */
    private int getRangeColor(int selectionStart, int selectionEnd)
    {
        int result = defaultColor;

        try
        {
            Editable editable = new SpannableStringBuilder(textEdit.getText());

            if(selectionStart == selectionEnd)
            {
                editable.insert(selectionStart, " ");
                selectionEnd += 1;
            }

            Spanned spanned = new SpannableStringBuilder(editable);
            ColorSpan[] spans = spanned.getSpans(selectionStart, selectionEnd, ColorSpan.class);

            if(spans != null)
            {
                for(ColorSpan span : spans)
                {
                    int start = spanned.getSpanStart(span);
                    int end = spanned.getSpanEnd(span);

                    if(start >= 0 && end >= 0)
                    {
                        if(selectionStart >= start && selectionEnd <= end)
                        {
                            int color = span.getForegroundColor();

                            // Example: red spans 0..10 and 2..8 with range 3..5 both cover the
                            // range and agree, so red is returned; if the second were blue, the
                            // result would be defaultColor.
                            if(result == defaultColor) { result = color; }
                            else if(result != color)
                            {
                                result = defaultColor;
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "get_color", exception.getMessage(), 0, true, activityState);
        }

        return result;
    }

    /**
     * Returns the size factor shared by all PostSizeSpans that cover the whole range, and 1 when
     * no size span touches the range at all. It returns 0 when covering spans disagree, or when
     * the spans that touch the range cover only part of it. 0 is the mixed value that
     * getSelectionSize and executeSize check for.
     */
    private float getRangeSize(int selectionStart, int selectionEnd)
    {
        float result = 0;

        try
        {
            Editable editable = new SpannableStringBuilder(textEdit.getText());

            if(selectionStart == selectionEnd)
            {
                editable.insert(selectionStart, " ");
                selectionEnd += 1;
            }

            Spanned spanned = new SpannableStringBuilder(editable);
            PostSizeSpan[] spans = spanned.getSpans(selectionStart, selectionEnd, PostSizeSpan.class);

            if(spans != null && spans.length != 0)
            {
                for(PostSizeSpan span : spans)
                {
                    int start = spanned.getSpanStart(span);
                    int end = spanned.getSpanEnd(span);

                    if(start >= 0 && end >= 0)
                    {
                        if(selectionStart >= start && selectionEnd <= end)
                        {
                            float size = span.getSizeChange();

                            // A conflict returns 0 immediately instead of breaking out of the
                            // loop.
                            if(result == 0) { result = size; }
                            else if(result != size) { return 0; }
                        }
                    }
                }
            }
            else { result = 1; }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "get_size", exception.getMessage(), 0, true, activityState);
        }

        return result;
    }

    /**
     * Turns textEdit's spans into the extra string, measured against the trimmed text. Each span
     * with positive length and a known type becomes one entry; other span types are skipped. Local
     * images are uploaded under postId along the way; one failed image, or any exception, makes
     * the result null. Entry layout: the textspan key, then start, end and flags, each followed by
     * "<;;>", then the object part, then "<;>".
     */
    private String getExtra(String postId)
    {
        StringBuilder postExtraBuilder = new StringBuilder();

        try
        {
            String cleanText = textEdit.getText().toString();
            String text = cleanText.trim();

            SpannableStringBuilder cleanSpannable = new SpannableStringBuilder(textEdit.getText());
            if (cleanText.equals(text) == false)
            {
                // trim only removes characters up to the space character, and the trimmed text
                // starts with a character above it, so indexOf finds it at the count of leading
                // trimmed characters. Example: "  hi \n" gives text "hi" and start 2. Deleting
                // 0..2 leaves "hi \n" and deleting 2..4 leaves "hi", which moves a bold span at
                // 2..4 to 0..2.
                int start = cleanText.indexOf(text);
                int end = text.length();

                cleanSpannable.delete(0, start);
                cleanSpannable.delete(end, cleanSpannable.length());
            }

            SpannableStringBuilder textSpannable = new SpannableStringBuilder(cleanSpannable);

            // Object.class returns every span, including suggestion and colorizer spans, which
            // fall through the type checks below.
            Object[] spans = textSpannable.getSpans(0, textSpannable.length(), Object.class);

            if(spans != null)
            {
                for(Object span :  spans)
                {
                    int start = textSpannable.getSpanStart(span);
                    int end = textSpannable.getSpanEnd(span);

                    // Spans that became zero-length when leading or trailing whitespace was
                    // removed are skipped.
                    if(start >= 0 && end >= 0 && end > start)
                    {
                        int flag = textSpannable.getSpanFlags(span);
                        String spanObject = "";

                        StringBuilder spanBuilder = new StringBuilder();

                        if(span instanceof PostImageSpan)
                        {
                            spanObject = ((PostImageSpan) span).getSource();

                            // An image whose source still has the local postimage_source prefix is
                            // uploaded here, during serialisation, and replaced by its url form.
                            // Images already in url form are written back unchanged. This is why
                            // getExtra needs the post id, and why it may perform uploads.
                            if(spanObject != null && spanObject.startsWith(getResources().getString(R.string.postimage_source))) { spanObject = uploadImage(postId, spanObject); }

                            if(spanObject != null && !spanObject.isEmpty())
                            {
                                spanBuilder.append(getResources().getString(R.string.posttextspan_object));
                                spanBuilder.append(getResources().getString(R.string.posttextspan_object_image));
                                spanBuilder.append("<;;>");
                                spanBuilder.append(getResources().getString(R.string.posttextspan_value));
                                spanBuilder.append(spanObject);
                                spanBuilder.append("<;;>");
                            }
                            // an image without a source, or whose upload failed, invalidates the whole extra
                            else { return null; }
                        }
                        else if(span instanceof ColorSpan)
                        {
                            spanObject = String.valueOf(((ColorSpan) span).getForegroundColor());

                            spanBuilder.append(getResources().getString(R.string.posttextspan_object));
                            spanBuilder.append(getResources().getString(R.string.posttextspan_object_color));
                            spanBuilder.append("<;;>");
                            spanBuilder.append(getResources().getString(R.string.posttextspan_value));
                            spanBuilder.append(spanObject);
                            spanBuilder.append("<;;>");
                        }
                        else if(span instanceof BoldSpan)
                        {
                            spanBuilder.append(getResources().getString(R.string.posttextspan_object));
                            spanBuilder.append(getResources().getString(R.string.posttextspan_object_bold));
                            spanBuilder.append("<;;>");
                        }
                        else if(span instanceof PostSizeSpan)
                        {
                            spanObject = String.valueOf(((PostSizeSpan) span).getSizeChange());

                            spanBuilder.append(getResources().getString(R.string.posttextspan_object));
                            spanBuilder.append(getResources().getString(R.string.posttextspan_object_size));
                            spanBuilder.append("<;;>");
                            spanBuilder.append(getResources().getString(R.string.posttextspan_value));
                            spanBuilder.append(spanObject);
                            spanBuilder.append("<;;>");
                        }

                        // Only known span types produce an object part. The start, end and flags
                        // written here are trimmed-text offsets, which match the trimmed text
                        // stored with the post.
                        if(!spanBuilder.toString().isEmpty())
                        {
                            postExtraBuilder.append(getResources().getString(R.string.postextra_textspan));
                            postExtraBuilder.append(getResources().getString(R.string.posttextspan_start));
                            postExtraBuilder.append(start);
                            postExtraBuilder.append("<;;>");
                            postExtraBuilder.append(getResources().getString(R.string.posttextspan_end));
                            postExtraBuilder.append(end);
                            postExtraBuilder.append("<;;>");
                            postExtraBuilder.append(getResources().getString(R.string.posttextspan_flags));
                            postExtraBuilder.append(flag);
                            postExtraBuilder.append("<;;>");
                            postExtraBuilder.append(spanBuilder);
                            postExtraBuilder.append("<;>");
                        }
                    }
                }
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "get_extra", exception.getMessage(), 2, false, activityState);
            // Returns null, not the partial string, so callers never store a half-built extra.
            return null;
        }

        return postExtraBuilder.toString();
    }

    /**
     * Converts a touch on textEdit into a character offset. The view's total padding is subtracted
     * and its scroll added before the layout maps the point to a line and an offset within it. A
     * null event, a missing layout or any exception gives 0, the same as a touch on the first
     * character.
     */
    private int getOffset(MotionEvent event)
    {
        try
        {
            if(event != null)
            {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Calcola l'offset dall'angolo del TextView
                x -= textEdit.getTotalPaddingLeft();
                y -= textEdit.getTotalPaddingTop();

                // Adatta il punto toccato in base allo scroll
                x += textEdit.getScrollX();
                y += textEdit.getScrollY();

                // Ottieni il Layout del TextView per convertire coordinate in offset
                Layout layout = textEdit.getLayout();

                // Ottieni la riga corrente e l'offset orizzontale
                int line = layout.getLineForVertical(y);
                return layout.getOffsetForHorizontal(line, x);
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "get_offset", exception.getMessage(), 0, true, activityState);
        }

        return 0;
    }

    /**
     * Parses the image entries of an extra string into PostImage objects, using the same
     * "<;>"-separated format that initializePostEditTextSpan reads. Other span entries, and images
     * whose value does not load, are skipped. A null or empty extra gives an empty list.
     */
    private ArrayList getPostImages(String extra)
    {
        ArrayList postImages = new ArrayList();

        if(extra != null && !extra.isEmpty())
        {
            try
            {
                String[] strings = extra.split("<;>");

                for(String string : strings)
                {
                    PostTextSpan postTextSpan = new PostTextSpan(CommunityAddPost.this, string);

                    if(postTextSpan.isParsed())
                    {
                        if(postTextSpan.isObjectImage())
                        {
                            PostImage postImage = new PostImage(CommunityAddPost.this, postTextSpan.getValue());

                            if(postImage.isLoaded()) { postImages.add(postImage); }
                        }
                    }
                }
            }
            catch (Exception exception)
            {
                new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "get_postimage", exception.getMessage(), 0, true, activityState);
            }
        }

        return postImages;
    }

    /**
     * Lists the images of the loaded post that no longer appear in extra, writing for each one its
     * url, "<;>", its thumb url and "<;>". An image counts as present only when both its url and
     * its thumb url match an image in extra. Example: loaded images A and B, with only B in the
     * new extra, give A's url and thumb url, each followed by "<;>". With no loaded images the
     * result is empty.
     */
    private String getRemovePostImages(String extra)
    {
        StringBuilder listRemovePostImageBuilder = new StringBuilder();

        try
        {
            if(removedImages != null)
            {
                ArrayList postImages = getPostImages(extra);

                for (int i = 0; i < removedImages.size(); i++)
                {
                    boolean found = false;

                    for(int a = 0; a < postImages.size(); a++)
                    {
                        if(((PostImage)removedImages.get(i)).getUrl().equals(((PostImage)postImages.get(a)).getUrl()) && ((PostImage)removedImages.get(i)).getThumbUrl().equals(((PostImage)postImages.get(a)).getThumbUrl())) { found = true; break; }
                    }

                    if(!found) { listRemovePostImageBuilder.append(((PostImage)removedImages.get(i)).getUrl() + "<;>" + ((PostImage)removedImages.get(i)).getThumbUrl() + "<;>"); }
                }
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "get_listremovepostimage", exception.getMessage(), 2, false, activityState);
        }

        return listRemovePostImageBuilder.toString();
    }

    /**
     * Wires the back callback, the send button, the topic view and every textEdit listener;
     * onCreate calls it once, after initializeVars and initializeLayout.
     */
    private void initializeClick()
    {
        try
        {
            // Back presses and the toolbar home button both go to handleBack, which steps back
            // through the panels instead of leaving at once.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true)
            {
                @Override
                public void handleOnBackPressed()
                {
                    try
                    {
                        handleBack();
                    }
                    catch(Exception exception)
                    {
                        new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "handleOnBackPressed", exception.getMessage(), 2, true, activityState);
                    }
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        checkAddEditPost();
                    }
                    catch (Exception exception)
                    {
                        new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "onClick", exception.getMessage(), 2, true, activityState);
                    }
                }
            });

            topicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        showFragmentTopic();
                    }
                    catch (Exception exception)
                    {
                        new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "onClick", exception.getMessage(), 2, true, activityState);
                    }
                }
            });

            // Catches touches on an image span in a focused textEdit, so the image is selected as
            // a whole and the image panel opens. A touch elsewhere, or any touch while textEdit is
            // not focused, returns false and gets the default handling.
            textEdit.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    try
                    {
                        if(textEdit.isFocused())
                        {
                            int offset = getOffset(event);

                            if (offset >= 0)
                            {
                                Spanned spanned = new SpannableStringBuilder(textEdit.getText());
                                // getSpans with an empty range returns spans that touch the
                                // offset. The check below also accepts an offset equal to the span
                                // end, so a touch just after an image counts as a touch on it.
                                PostImageSpan[] imageSpans = spanned.getSpans(offset, offset, PostImageSpan.class);

                                if (imageSpans != null)
                                {
                                    for (PostImageSpan span : imageSpans)
                                    {
                                        int start = spanned.getSpanStart(span);
                                        int end = spanned.getSpanEnd(span);

                                        if (start >= 0 && end >= 0)
                                        {
                                            if (offset >= start && offset <= end)
                                            {
                                                // Over an image, the touch is consumed for every
                                                // action, so the default handling does not move the
                                                // cursor. Only ACTION_UP selects the span and opens
                                                // the image panel. While the image panel is shown,
                                                // its spanStart and spanEnd are compared with this
                                                // span's start and end.
                                                if(fragmentMode != 3 || (imageFragment != null && imageFragment.spanStart != start && imageFragment.spanEnd != end))
                                                {
                                                    String imageSource = span.getSource();

                                                    if (imageSource != null && (imageSource.startsWith(getResources().getString(R.string.postimage_source)) || imageSource.startsWith(getResources().getString(R.string.postimage_url))))
                                                    {
                                                        if (event.getActionMasked() == MotionEvent.ACTION_UP)
                                                        {
                                                            ignoreSelection = true;
                                                            textEdit.setSelection(start, end);
                                                            ignoreSelection = false;

                                                            PostImage postImage = new PostImage(CommunityAddPost.this, imageSource);

                                                            if (postImage.isLoaded()) { showFragmentImage(start, end, postImage.getSize()); }
                                                        }

                                                        return true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception exception)
                    {
                        new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "onTouch", exception.getMessage(), 0, false, activityState);
                    }

                    return false;
                }
            });

            // textEdit's accessibility events serve as a hook for selection changes. This override
            // does not pass events to super. On each event it either opens the image panel through
            // checkAccessibilityImage or shows or refreshes the bottom panel, and it does nothing
            // while ignoreSelection is set.
            textEdit.setAccessibilityDelegate(new View.AccessibilityDelegate()
            {
                @Override
                public void sendAccessibilityEvent(@NonNull View host, int eventType)
                {
                    try
                    {
                        if(!ignoreSelection && !checkAccessibilityImage())
                        {
                            if(fragmentMode != 2) { showFragmentBottom(); }
                            else
                            {
                                if(bottomFragment != null) { bottomFragment.updateButtonVisibility(); }
                            }
                        }
                    }
                    catch (Exception exception)
                    {
                        new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "sendAccessibilityEvent", exception.getMessage(), 0, false, activityState);
                    }
                }
            });

            // Any gain or loss of focus on textEdit brings back the bottom panel if a different
            // panel is open, including the image, color and size panels.
            textEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean focus)
                {
                    try
                    {
                        if(fragmentMode != 2) { showFragmentBottom(); }
                        else
                        {
                            if(bottomFragment != null) { bottomFragment.updateButtonVisibility(); }
                        }
                    }
                    catch (Exception exception)
                    {
                        new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "onFocusChange", exception.getMessage(), 0, false, activityState);
                    }
                }
            });

            textEdit.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) { }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count)
                {
                    try
                    {
                        // Each text change, including the setText calls made here, updates the
                        // suggestions and stores the new token position.
                        tokenPosition = tokenizer.updateSuggestions(textEdit, tokenPosition, traceTags, mentionsHelper);
                    }
                    catch (Exception exception)
                    {
                        new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "onTextChanged", exception.getMessage(), 0, false, activityState);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) { }
            });

            // Delegates token bounds to MacTextViewUtility. When it throws, the fallbacks give an
            // empty token at the cursor, a token end at the end of the text, and the chosen text
            // unchanged.
            textEdit.setTokenizer(new MultiAutoCompleteTextView.Tokenizer()
            {
                @Override
                public int findTokenStart(CharSequence text, int cursor)
                {
                    try
                    {
                        return tokenizer.findTokenStart(text, cursor, tokenPosition);
                    }
                    catch (Exception exception)
                    {
                        new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "findTokenStart", exception.getMessage(), 0, true, activityState);
                    }

                    return cursor;

                }

                @Override
                public int findTokenEnd(CharSequence text, int cursor)
                {
                    try
                    {
                        return tokenizer.findTokenEnd(text, cursor);
                    }
                    catch (Exception exception)
                    {
                        new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "findTokenEnd", exception.getMessage(), 0, true, activityState);
                    }

                    return text.length();
                }

                @Override
                public CharSequence terminateToken(CharSequence text)
                {
                    try
                    {
                        return tokenizer.appendTokenTerminator(text);
                    }
                    catch (Exception exception)
                    {
                        new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "terminateToken", exception.getMessage(), 0, true, activityState);
                    }

                    return text;
                }
            });
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "initialize_click", exception.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Launches the system picker for any image type when images can be read. Otherwise it shows a
     * toast and requests the permission, and onRequestPermissionsResult calls this method again
     * once the permission is granted.
     */
    public void openImagePicker()
    {
        try
        {
            hideKeyboard();

            if(PermissionUtility.canReadImages(CommunityAddPost.this))
            {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                imagePickerLauncher.launch(intent);
            }
            else
            {
                if(BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(CommunityAddPost.this, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show(); }
                PermissionUtility.requestReadImages(CommunityAddPost.this);
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "open_imagepicker", exception.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Deletes the characters under an image span, which removes the span along with them;
     * resizeImage calls it before inserting a local image again.
     */
    public void removeImage(int start, int end)
    {
        try
        {
            textEdit.getText().replace(start, end, "");
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "remove_image", exception.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Changes the size of the image span that covers start..end. A local image is removed and
     * inserted again from its Uri at the new size. A remote image keeps its text and gets a new
     * drawable from a resize thread. Both steps are posted to textEdit's queue, and only the first
     * matching span is handled.
     */
    public void resizeImage(int start, int end, int imageSize)
    {
        try
        {
            Spannable spannable = new SpannableStringBuilder(textEdit.getText());
            PostImageSpan[] imageSpans = spannable.getSpans(start, end, PostImageSpan.class);

            if(imageSpans != null)
            {
                for(PostImageSpan span : imageSpans)
                {
                    int spanStart = spannable.getSpanStart(span);
                    int spanEnd = spannable.getSpanEnd(span);

                    if(spanStart >= 0 && spanEnd >= 0)
                    {
                        if(start >= spanStart && end <= spanEnd)
                        {
                            String source = span.getSource();

                            if (source != null)
                            {
                                if (source.startsWith(getResources().getString(R.string.postimage_source)) || source.startsWith(getResources().getString(R.string.postimage_url)))
                                {
                                    PostImage postImage = new PostImage(CommunityAddPost.this, source);

                                    if (postImage.isLoaded())
                                    {
                                        // When the image is selected, as after the image panel
                                        // opens, removeImage collapses the selection to start.
                                        // addImageFromUri, with resizing true, then inserts the
                                        // placeholder there and selects it.
                                        if (source.startsWith(getResources().getString(R.string.postimage_source)))
                                        {
                                            textEdit.post(new Runnable() {
                                                @Override
                                                public void run()
                                                {
                                                    try
                                                    {
                                                        ignoreSelection = true;
                                                        removeImage(start, end);
                                                        addImageFromUri(Uri.parse(postImage.getSource()), imageSize, true);
                                                        ignoreSelection = false;
                                                    }
                                                    catch (Exception exception)
                                                    {
                                                        new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "run", exception.getMessage(), 0, true, activityState);
                                                    }
                                                }
                                            });
                                            return;
                                        }
                                        else if (source.startsWith(getResources().getString(R.string.postimage_url)))
                                        {
                                            textEdit.post(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    try
                                                    {
                                                        // The text under the span is taken from the copy
                                                        // made above, so resizeHandler puts back the same
                                                        // characters. Any running resize thread is stopped
                                                        // before the new one starts.
                                                        String postImageDateTime = spannable.toString().substring(spanStart, spanEnd);

                                                        ThreadHelper.stopThread(CommunityAddPost.this, resizeThread, resizeHandler, null);
                                                        resizeThread = new Thread(createResizeRunnable(start, end, postImageDateTime, postImage.getUrl(), postImage.getThumbUrl(), postImage.getWidth(), postImage.getHeight(), imageSize, postImage.getColorPalette()));
                                                        resizeThread.start();
                                                    }
                                                    catch (Exception exception)
                                                    {
                                                        new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "run", exception.getMessage(), 0, true, activityState);
                                                    }
                                                }
                                            });
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "resize_image", exception.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Takes the chosen topic; a null or empty value keeps the current one. If nothing throws, the
     * picker is closed and the bottom panel is shown either way.
     */
    public void setTopic(String topic)
    {
        try
        {
            if(topic != null && !topic.isEmpty())
            {
                this.topic = topic;
                topicView.setText(topic);
            }

            refreshBottomFragment();
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "set_topic", exception.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Opens the color panel in place of the bottom panel and sets fragmentMode to 4.
     */
    public void showFragmentColor()
    {
        try
        {
            hideKeyboard();

            AddPostColorFragment fragment = new AddPostColorFragment();

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.framelayout, fragment, "CommunityAddPostColor");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

            fragmentMode = 4;
            bottomFragment = null;
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "show_fragmentcolor", exception.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Opens the size panel with the given current size and sets fragmentMode to 5.
     */
    public void showFragmentSize(float size)
    {
        try
        {
            hideKeyboard();

            PostSizeFragment fragment = new PostSizeFragment(size);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.framelayout, fragment, "CommunityAddPostSize");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

            fragmentMode = 5;
            bottomFragment = null;
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "show_fragmentsize", exception.getMessage(), 0, true, activityState);
        }
    }

    /**
     * True when the selection is bold. It first checks whether one bold span covers the whole
     * range; otherwise it checks each character, and every character must be covered. Example:
     * bold spans 3..5 and 5..7 with selection 3..7 fail the first check, but characters 3 to 6 are
     * each covered, so the result is true. A collapsed cursor outside bold gives false, because
     * the per-character loop does not run.
     */
    public boolean isBoldSelected()
    {
        boolean result = false;

        try
        {
            int selectionStart = textEdit.getSelectionStart();
            int selectionEnd = textEdit.getSelectionEnd();

            if (selectionStart >= 0 && selectionEnd >= 0)
            {
                result = checkSpanBold(selectionStart, selectionEnd);

                if(!result)
                {
                    for(int i = selectionStart; i < selectionEnd; i++)
                    {
                        result = checkSpanBold(i, i + 1);
                        if(!result) { break; }
                    }
                }
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "check_bold", exception.getMessage(), 0, true, activityState);
        }

        return result;
    }

    /**
     * True when the selection has one uniform color other than defaultColor, as getSelectionColor
     * computes it.
     */
    public boolean hasColorChange()
    {
        try
        {
            int color = getSelectionColor();
            return color != defaultColor;
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "check_color", exception.getMessage(), 0, true, activityState);
        }

        return false;
    }

    /**
     * Counts every image span in the text against the admin limit or the normal limit resource.
     * When the count has reached the limit it shows a toast, and the true result lets a caller
     * refuse another image. Example: a limit of 3 with 3 images already present gives true.
     */
    public boolean isImageLimitReached()
    {
        boolean result = false;

        try
        {
            Editable editable = new SpannableStringBuilder(textEdit.getText());
            PostImageSpan[] spans = editable.getSpans(0, editable.length(), PostImageSpan.class);

            int limit;

            if(userSession.isSignedIn() && userSession.isAdmin()) { limit = getResources().getInteger(R.integer.post_imageadminlimit); }
            else { limit = getResources().getInteger(R.integer.post_imagenormallimit); }

            result = spans.length >= limit;

            if(result && BinaryUtility.isZeroOrOne(activityState)) { Toast.makeText(CommunityAddPost.this, getResources().getString(R.string.post_imagelimiterror, limit), Toast.LENGTH_SHORT).show(); }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "check_imagelimit", exception.getMessage(), 2, true, activityState);
        }

        return result;
    }

    /**
     * True when the selection's uniform size is exactly 1.5 or 0.75, the only two factors
     * executeSize applies; getSelectionSize is computed twice.
     */
    public boolean isSpecialSize()
    {
        try
        {
            return getSelectionSize() == 1.5f || getSelectionSize() == 0.75f;
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "check_size", exception.getMessage(), 0, true, activityState);
        }

        return false;
    }

    /**
     * Closes the topic picker, if one exists, and shows the bottom panel; called from setTopic and
     * from handleBack in topic mode.
     */
    public void refreshBottomFragment()
    {
        try
        {
            // A picker the system restored on recreation is not in topicFragment, so it is found by its tag.
            if(topicFragment == null) { topicFragment = (TopicPickerFragment) getSupportFragmentManager().findFragmentByTag("CommunityAddPostTopic"); }
            if(topicFragment != null) { topicFragment.dismiss(); }
            showFragmentBottom();
        }
        catch (Exception exception) { new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "show_fragmentbottom", exception.getMessage(), 0, true, activityState);
        }

    }
    
    /**
     * Steps back according to fragmentMode. In the normal or bottom state it asks whether to
     * leave, and from the topic picker it closes the picker. From the image panel it first
     * collapses the selection to its end under ignoreSelection, so the image is no longer selected
     * and the accessibility check does not reopen the panel, then shows the bottom panel. Any
     * other mode returns to the bottom panel.
     */
    public void handleBack()
    {
        try
        {

            if (fragmentMode == 0 || fragmentMode == 2) { showExitDialog(); }
            else if (fragmentMode == 1) { refreshBottomFragment(); }
            else if (fragmentMode == 3) {
                ignoreSelection = true;
                int selectionEnd = textEdit.getSelectionEnd();
                textEdit.setSelection(selectionEnd, selectionEnd);
                ignoreSelection = false;

                showFragmentBottom();
            }
            else { showFragmentBottom(); }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "execute_back", exception.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Toggles bold on the selection. Each bold span touching the selection is cut back to its
     * parts outside the selection. Then, unless the whole selection was already bold, one new span
     * covers it. Example: bold 0..10 with selection 3..6 leaves 0..3 and 6..10, which unbolds the
     * middle; selection 8..12 keeps 0..8 and adds 8..12. With a collapsed cursor at 5, the span
     * splits into 0..5 and 5..10, and text typed at 5 is not bold.
     */
    public void executeBold()
    {
        try
        {
            int selectionStart = textEdit.getSelectionStart();
            int selectionEnd = textEdit.getSelectionEnd();

            if(selectionStart >= 0 && selectionEnd >= 0)
            {
                Editable editable = new SpannableStringBuilder(textEdit.getText());
                BoldSpan[] spans = editable.getSpans(selectionStart, selectionEnd, BoldSpan.class);
                // Computed from textEdit before the copy's spans are changed.
                boolean found = isBoldSelected();

                if(spans != null)
                {
                    for(BoldSpan span : spans)
                    {
                        int spanStart = editable.getSpanStart(span);
                        int spanEnd = editable.getSpanEnd(span);

                        if(spanStart >= 0 && spanEnd >= 0)
                        {
                            editable.removeSpan(span);

                            // The left remainder keeps an inclusive start and the right remainder
                            // an inclusive end, so each still grows when text is typed at its
                            // outer edge but not at the cut.
                            if (selectionStart > spanStart) { editable.setSpan(new BoldSpan(), spanStart, selectionStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); }
                            if (selectionEnd < spanEnd) { editable.setSpan(new BoldSpan(), selectionEnd, spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); }
                        }
                    }
                }

                // The new span is inclusive at both ends, so text typed at either edge also
                // becomes bold.
                if(!found) { editable.setSpan(new BoldSpan(), selectionStart, selectionEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE); }
                textEdit.setText(editable);
                textEdit.setSelection(selectionStart, selectionEnd);
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "execute_bold", exception.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Applies newColor to the selection or clears color from it. Color spans touching the
     * selection are cut back to their parts outside it, as in executeBold. newColor is then
     * applied only when the selection did not already have one uniform non-default color. Example:
     * a wholly red selection with newColor blue ends with no color, and choosing blue again then
     * colors it blue.
     */
    public void executeColor(int newColor)
    {
        try
        {
            int selectionStart = textEdit.getSelectionStart();
            int selectionEnd = textEdit.getSelectionEnd();

            if(selectionStart >= 0 && selectionEnd >= 0)
            {
                Editable editable = new SpannableStringBuilder(textEdit.getText());
                ColorSpan[] spans = editable.getSpans(selectionStart, selectionEnd, ColorSpan.class);
                boolean found = hasColorChange();

                if(spans != null)
                {
                    for(ColorSpan span : spans)
                    {
                        int spanStart = editable.getSpanStart(span);
                        int spanEnd = editable.getSpanEnd(span);

                        if(spanStart >= 0 && spanEnd >= 0)
                        {

                            int existingColor = span.getForegroundColor();
                            editable.removeSpan(span);

                            if (selectionStart > spanStart) { editable.setSpan(new ColorSpan(existingColor), spanStart, selectionStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); }
                            if (selectionEnd < spanEnd) { editable.setSpan(new ColorSpan(existingColor), selectionEnd, spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); }
                        }
                    }
                }

                if(!found)
                {
                    editable.setSpan(new ColorSpan(newColor), selectionStart, selectionEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                textEdit.setText(editable);
                textEdit.setSelection(selectionStart, selectionEnd);
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "execute_color", exception.getMessage(), 2, true, activityState);
        }
    }


    /**
     * The theme and layout come first. Then initializeVars creates the helpers and views that
     * initializeLayout fills and initializeClick wires.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);

            ThemeUtility.setTheme(CommunityAddPost.this, R.layout.forum_add_post);

            initializeVars();
            initializeLayout();
            initializeClick();
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "onCreate", exception.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Sets activityState to 2 first, which the isZeroOrOne checks in any handler still queued will
     * see. It then stops all five worker threads, releases the helper objects and deletes any
     * local image copies still recorded.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            activityState = 2;
            ThreadHelper.stopThread(CommunityAddPost.this, initializeThread, initializeHandler, null);
            ThreadHelper.stopThread(CommunityAddPost.this, resizeThread, resizeHandler, null);
            ThreadHelper.stopThread(CommunityAddPost.this, addPostThread, addPostHandler, null);
            ThreadHelper.stopThread(CommunityAddPost.this, removePostThread, removePostHandler, null);
            ThreadHelper.stopThread(CommunityAddPost.this, savePostThread, savePostHandler, null);
            traceTags.destroy();
            mentionsHelper.destroy();
            tracePost.destroy();
            duplicatePostManager.destroy();
            if(actionLimiter != null) { actionLimiter.destroy(); }
            deleteCacheFiles();
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "onDestroy", exception.getMessage(), 0, true, activityState);
        }

        super.onDestroy();
    }

    /**
     * The toolbar home button behaves like a back press; the item is still passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        try
        {
            int id = item.getItemId();
            if (id == android.R.id.home) { handleBack(); }

        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "onOptionsItemSelected", exception.getMessage(), 2, true, activityState);
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Set to 1 here and in onStop.
     */
    @Override
    public void onPause()
    {
        try
        {
            activityState = 1;
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "onPause", exception.getMessage(), 0, true, activityState);
        }

        super.onPause();
    }

    /**
     * Reopens the picker only when the request code matches the read-images resource and the
     * permission is now held; a denial does nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantedResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantedResults);

        try
        {
            if(requestCode == getResources().getInteger(R.integer.requestcode_readimages) && PermissionUtility.canReadImages(CommunityAddPost.this)) { openImagePicker(); }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "onRequestPermissionsResult", exception.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Returns activityState to 0 and resumes the suggestion helpers.
     */
    @Override
    public void onResume()
    {
        try
        {
            activityState = 0;
            traceTags.resume();
            mentionsHelper.resume(null, null);
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "onResume", exception.getMessage(), 0, true, activityState);
        }

        super.onResume();
    }

    @Override
    public void onStart()
    {
        try
        {
            activityState = 0;
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "onStart", exception.getMessage(), 0, true, activityState);
        }

        super.onStart();
    }

    @Override
    public void onStop()
    {
        try
        {
            activityState = 1;
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "onStop", exception.getMessage(), 0, true, activityState);
        }

        super.onStop();
    }

    /**
     * Sets the size factor of the selection. Nothing happens when newSize is 0 or equals the
     * selection's uniform size. Size spans touching the selection are cut back to their parts
     * outside it. A new span is added only for 1.5 or 0.75, so any other value, such as 1, just
     * returns the selection to normal size. Example: a selection at 1.5 with newSize 1 loses its
     * 1.5 span and gets nothing new.
     */
    public void executeSize(float newSize)
    {
        try
        {
            float selectionSize = getSelectionSize();

            if(newSize != selectionSize && newSize != 0)
            {
                int selectionStart = textEdit.getSelectionStart();
                int selectionEnd = textEdit.getSelectionEnd();

                if(selectionStart >= 0 && selectionEnd >= 0)
                {
                    Editable editable = new SpannableStringBuilder(textEdit.getText());
                    PostSizeSpan[] spans = editable.getSpans(selectionStart, selectionEnd, PostSizeSpan.class);
                    // Here found means newSize is one of the factors that gets a span, unlike the
                    // variable of the same name in executeBold and executeColor.
                    boolean found = newSize == 1.5f || newSize == 0.75f;

                    if(spans != null)
                    {
                        for(PostSizeSpan span : spans)
                        {
                            int spanStart = editable.getSpanStart(span);
                            int spanEnd = editable.getSpanEnd(span);

                            if(spanStart >= 0 && spanEnd >= 0)
                            {
                                float spanSize = span.getSizeChange();

                                editable.removeSpan(span);

                                if (selectionStart > spanStart) { editable.setSpan(new PostSizeSpan(spanSize), spanStart, selectionStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); }
                                if (selectionEnd < spanEnd) { editable.setSpan(new PostSizeSpan(spanSize), selectionEnd, spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); }
                            }
                        }
                    }

                    if(found) { editable.setSpan(new PostSizeSpan(newSize), selectionStart, selectionEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE); }
                    textEdit.setText(editable);
                    textEdit.setSelection(selectionStart, selectionEnd);
                }
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "execute_size", exception.getMessage(), 2, true, activityState);
        }
    }

    /**
     * Returns the selection's uniform color. It checks the whole range first. If that gives
     * defaultColor, it checks each character, takes the first non-default color it meets, and goes
     * back to defaultColor when a different color follows. Example: uncolored, red, red gives red;
     * red then blue gives defaultColor.
     */
    public int getSelectionColor()
    {
        int result = defaultColor;

        try
        {
            int selectionStart = textEdit.getSelectionStart();
            int selectionEnd = textEdit.getSelectionEnd();

            if(selectionStart >= 0 && selectionEnd >= 0)
            {
                result = getRangeColor(selectionStart, selectionEnd);
                if(result == defaultColor)
                {
                    for(int i = selectionStart; i < selectionEnd; i++)
                    {
                        int color = getRangeColor(i, i + 1);

                        if(result == defaultColor) { result = color; }
                        else if(result != color)
                        {
                            result = defaultColor;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "get_color", exception.getMessage(), 0, true, activityState);
        }

        return result;
    }

    /**
     * Returns the selection's uniform size factor, with 0 meaning mixed. A whole-range check comes
     * first; when it gives 0, each character is checked, and an unstyled character counts as 1.
     * Example: characters at 1.5, 1.5 and unstyled give 1.5, 1.5 and 1, so the result is 0. A
     * selection with no size spans at all gives 1.
     */
    public float getSelectionSize()
    {
        float result = 0;

        try
        {
            int selectionStart = textEdit.getSelectionStart();
            int selectionEnd = textEdit.getSelectionEnd();

            if(selectionStart >= 0 && selectionEnd >= 0)
            {
                result = getRangeSize(selectionStart, selectionEnd);

                if(result == 0)
                {
                    for(int i = selectionStart; i < selectionEnd; i++)
                    {
                        float size = getRangeSize(i, i + 1);

                        if(result == 0) { result = size; }
                        else if(result != size)
                        {
                            result = 0;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "get_size", exception.getMessage(), 0, true, activityState);
        }

        return result;
    }

    /**
     * Hides the soft keyboard for whichever view has focus; with no focused view nothing happens.
     */
    public void hideKeyboard()
    {
        try
        {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            View focusView = getCurrentFocus();

            if(inputMethodManager != null && focusView != null) { inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0); }
        }
        catch (Exception exception)
        {
            new ErrorLogger().logError(CommunityAddPost.this, "CommunityAddPost", "hide_keyboard", exception.getMessage(), 0, true, activityState);
        }
    }
}

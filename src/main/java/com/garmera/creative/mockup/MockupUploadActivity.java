/*
 * Lets a signed-in user either upload a new mockup image or save edits to an existing one, hosting
 * two tab fragments in one frame and running all network work on background threads. When the
 * launching intent carries an "id" extra, the mockup and its owner are read from the extras, and a
 * save goes through saveMockup, saveRunnable and saveHandler to an update request. Otherwise
 * checkUploadSaveMockup shows a disclaimer, may put a rewarded ad in front, and runs uploadMockup,
 * uploadRunnable and uploadHandler. That path writes PNG files to a cache folder, uploads them and
 * sends an insert request. A failed upload that already has a server folder and file names starts
 * removeRunnable, which moves the files to a trash folder and asks the server to drop the insert.
 * Each worker reports through a main-looper Handler with an "action" of 0 for success or 1 for
 * failure, and uploadState, kept by the lifecycle callbacks, is checked before toasts and dialogs.
 */
package com.garmera.creative.mockup;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.FollowingNicknameManager;
import app.core.PermissionUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;
import app.core.TraceEdit;
import app.core.TraceUploadLimiter;
import app.core.UploadCounter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import ads.AdsManager;
import ads.InterstitialRewardedCounter;

import androidx.activity.OnBackPressedCallback;
import com.garmera.creative.cls.colorize_chars.ClsColorizeCharsUtility;
import app.http.InsertIdHelper;
import app.http.RequestParam;
import app.http.RequestService;
import app.http.TimeFormatter;
import app.http.UploadFolder;
import com.garmera.creative.mockup.MockupUploadTab1;
import app.mockup.home.MockupUploadTab2Fragment;
import app.mockup2.Mockup;
import app.mockup2.MockupCardCache;
import app.mockup2.MockupUtility;
import app.purchase.Premium;
import app.request.RequestBuilder;
import analytics.ScreenTracker;
import app.session.SignInManager;
import app.session.User;
import app.session.UserUtility;
import threads.ThreadHelper;

import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.signin.SignInActivity;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields are shared between the main thread and the upload, save and remove worker threads without
 * any locking. A worker hands its outcome back only through its Handler, after its work has
 * returned, so the handlers read names and types that the worker has already finished writing.
 */
public class MockupUploadActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Turns the mentions list into request text and tracks nicknames that were not found. Its
     * not-found flag is cleared at the start of each save or upload attempt and read afterwards by
     * the runnables and handlers to choose between retrying, a toast and a logged error.
     */
    public FollowingNicknameManager nicknameManager;
    /**
     * Non-null only when the activity was opened with an "id" extra. Throughout the class,
     * isValidMockup(originalMockup) is the switch between edit mode, which saves, and new-upload
     * mode, which uploads and may show ads.
     */
    public Mockup originalMockup;
    /**
     * In edit mode it starts as originalMockup.clone(), so checkUploadSaveMockup can compare the
     * two. uploadMockupFiles returns false without doing anything while it is null, and it writes
     * the new id, owner, timestamp and urls into it after a successful file upload.
     */
    public Mockup editedMockup;
    public int mockupIndex;
    /**
     * Owner read from the extras in edit mode; saveMockupToServer sends nothing unless it has an
     * id, and it sends this owner's authorization, public name and photo.
     */
    public User mockupUser;
    /**
     * Set to 0 in onStart, onResume and initializeVariables, to 1 in onPause and onStop, and to 2
     * in onDestroy. It is given to BinaryUtility.isZeroOrOne before every toast, dialog and
     * progress dialog, and it is logged with every error.
     */
    public int uploadState;
    private UserUtility userProfileFactory;
    private SignInManager userSession;
    public ClsColorizeCharsUtility colorizer;
    public MockupUtility mockupConverter;
    /**
     * Source of both the full image and the thumbnail; uploadMockupFiles does nothing while it is
     * null. When initializeVariables runs with recreate true it is decoded again from imageUri if
     * it was lost.
     */
    public Bitmap mockupBitmap;
    /**
     * Keeps the delayed fallback in initializeClickListeners from calling
     * startPostponedEnterTransition a second time.
     */
    public boolean transitionStarted;
    /**
     * Read only on the recreate path of initializeVariables, to rebuild mockupBitmap.
     */
    public Uri imageUri;
    /**
     * The mentions list is passed to nicknameManager.getMentions on both upload and save. It is
     * null until something else assigns it.
     */
    public ArrayList mentions;
    /**
     * Carries out every file move, file upload and request here, and is called only from the three
     * worker paths, never on the main thread.
     */
    private RequestService serverConnector;
    /**
     * Shown before each worker thread starts and dismissed by uploadHandler, saveHandler or, on
     * the removal path, removeHandler.
     */
    private ProgressDialog progressDialog;
    /**
     * Together with uploadAdCounter it decides whether a non-premium upload is gated by a rewarded
     * ad, both in loadAds and in the disclaimer's OK handler.
     */
    private InterstitialRewardedCounter interstitialManager;
    private UploadCounter uploadAdCounter;
    private AdsManager adManager;
    private Premium accountManager;
    private SettingsPreferences themeManager;
    /**
     * Main-looper handler used only for the transition fallback; onDestroy drops its callbacks and
     * sets it to null.
     */
    private Handler delayHandler;
    /**
     * Built with the value 5. canUploadTrace gates uploadMockupFiles, addTraceUpload runs after
     * each successful insert, and isTraceUploadLimited makes uploadHandler show the limit dialog.
     */
    private TraceUploadLimiter uploadCounter;
    /**
     * Exists only in edit mode and is keyed on the mockup id. It records each successful save, and
     * while isEditLimitReached is true checkUploadSaveMockup leaves instead of saving.
     */
    private TraceEdit actionLimiter;
    /**
     * 0 until a tab is shown, then 1 or 2 as set by showFragmentTab1 and showFragmentTab2. Back
     * handling, recreate layout and permission results all branch on it.
     */
    private int currentTab;
    /**
     * Built as getCacheDir() plus a resource string, and file paths are cacheFolderPath + fileName
     * with no separator added. For the files to land inside the cache folder, that resource has to
     * start and end with a separator.
     */
    private String cacheFolderPath;
    /**
     * Chosen per upload in uploadMockupFiles. It prefixes both file names and the new mockup id,
     * and uploadHandler compares it with the approved resource string to pick the success message.
     */
    private String mockupType;
    /**
     * Set once a valid insert id is obtained. A non-empty value means a local file may exist and,
     * together with serverFolder, that an uploaded file may need moving to trash; deleteCacheFiles
     * resets it to "".
     */
    private String fileName;
    private String thumbFileName;
    /**
     * Returned by UploadFolder and placed between "mockup/" and the file name with nothing in
     * between, so it has to end with a separator. It stays empty until both local files have been
     * written.
     */
    private String serverFolder;
    /**
     * Each of the three thread fields is replaced whenever its runnable is started again; the
     * previous thread and its handler are first given to ThreadHelper.stopThread.
     */
    private Thread uploadThread;
    private Thread removeThread;
    private Thread saveThread;
    /**
     * Both the full image and the thumbnail are PNG. Bitmap.compress ignores the quality argument
     * for PNG, so the 100 and 75 passed below both give lossless output.
     */
    private static final Bitmap.CompressFormat pngFormat = Bitmap.CompressFormat.PNG;
    private static final Bitmap.CompressFormat thumbCompressFormat = pngFormat;

    /**
     * Deletes the local full-size and thumbnail PNGs if they exist, then clears both names, even
     * when the folder path was null or empty. If something throws first, the names keep their
     * values. It is called at the start of each upload, after the removal path ends and in
     * onDestroy.
     */
    private void deleteCacheFiles()
    {
        try {
            if (cacheFolderPath != null) {
                if (!cacheFolderPath.isEmpty()) {
                    if (fileName != null) {
                        if (!fileName.isEmpty()) {
                            File toBeDeleted = new File(cacheFolderPath + fileName);
                            if (toBeDeleted.exists()) {
                                toBeDeleted.delete();
                            }
                        }
                    }

                    if (thumbFileName != null) {
                        if (!thumbFileName.isEmpty()) {
                            File toBeDeleted = new File(cacheFolderPath + thumbFileName);
                            if (toBeDeleted.exists()) {
                                toBeDeleted.delete();
                            }
                        }
                    }
                }
            }

            // Clearing the names is what later makes uploadHandler's failure branch and
            // removeMockupFromServer see nothing left to remove.
            fileName = "";
            thumbFileName = "";
        }
        catch (Exception ex) {
            new ErrorLogger().logError(this,"MockupUploadActivity",
                    "delete_cachefile", ex.getMessage(), 0, false, uploadState);
        }
    }

    /**
     * Registers the transition fallback, the back-press callback and the ad callback. It relies on
     * initializeVariables having already created delayHandler and adManager, which is why onCreate
     * calls it last.
     */
    private void initializeClickListeners()
    {
        try {
            // onCreate postponed the enter transition. If it has not been started within 5000 ms,
            // this starts it so the screen is not left waiting; onDestroy removes the runnable if
            // the activity goes away first.
            delayHandler.postDelayed(() -> {
                try {
                    if (!transitionStarted) {
                        startPostponedEnterTransition();
                        transitionStarted = true;
                    }
                } catch (Exception ex) {
                    new ErrorLogger().logError(MockupUploadActivity.this,"MockupUploadActivity",
                            "run", ex.getMessage(), 0, true, uploadState);
                }
            }, 5000);

            // System back goes through executeBack, the same path the action bar home button takes
            // in onOptionsItemSelected. The callback is enabled from the start, so the default
            // finish on back never runs.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        executeBack();
                    }
                    catch (Exception ex) {
                        new ErrorLogger().logError(MockupUploadActivity.this,"MockupUploadActivity",
                                "handleOnBackPressed", ex.getMessage(), 2, true, uploadState);
                    }
                }
            });

            // Body of the callback handed to adManager. It dismisses the ad, records the show,
            // resets the upload count that isUploadPromptDue reads and clears the loaded ad before
            // starting the upload. This is the only place where the watch choice in
            // showRewardedVideoDialog leads on to uploading.
            adManager.setCallback(() -> {
                try {
                    adManager.dismissInterstitialRewarded();
                    interstitialManager.recordShow();
                    uploadAdCounter.resetUploadCount();
                    adManager.clearInterstitialRewarded();
                    uploadMockup();
                }
                catch (Exception ex) {
                    new ErrorLogger().logError(MockupUploadActivity.this,"MockupUploadActivity",
                            "success", ex.getMessage(), 2, true, uploadState);
                }
            });
        }
        catch (Exception ex) {
            new ErrorLogger().logError(this,"MockupUploadActivity",
                    "initialize_click", ex.getMessage(), 0, true, uploadState);
        }
    }

    /**
     * Tab 2 is shown only when recreate is true and currentTab is 2. Every other case, including
     * the first call from onCreate with a null list, shows tab 1.
     */
    private void initializeLayout(boolean recreate, List fragmentList)
    {
        try {
            if(recreate) {
                if (currentTab == 2) {
                    showFragmentTab2(fragmentList);
                }
                else {
                    showFragmentTab1(fragmentList);
                }
            }
            else {
                showFragmentTab1(fragmentList);
            }
        }
        catch (Exception ex) {
            new ErrorLogger().logError(this,"MockupUploadActivity",
                    "initialize_layout", ex.getMessage(), 0, true, uploadState);
        }
    }

    /**
     * adManager and the action bar are set up on every call, but the other fields are created or
     * reset only when recreate is false. With recreate true the existing state is kept, and only
     * mockupBitmap is decoded again if it is missing.
     */
    private void initializeVariables(boolean recreate)
    {
        try {
            adManager = new AdsManager(this);

            setTitle("");
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            if(!recreate) {
                accountManager = new Premium(this);
                themeManager = new SettingsPreferences(this);
                userSession = new SignInManager(this);
                serverConnector = new RequestService(this);
                mockupConverter = new MockupUtility(this);
                userProfileFactory = new UserUtility(this, userSession);
                colorizer = new ClsColorizeCharsUtility(this);
                progressDialog  = new ProgressDialog(this, themeManager);
                uploadState = 0;
                transitionStarted = false;
                delayHandler = new Handler(Looper.getMainLooper());
                currentTab = 0;
                nicknameManager = new FollowingNicknameManager(MockupUploadActivity.this, null,
                        null);
                imageUri = null;
                mockupBitmap = null;
                mockupIndex = 0;
                editedMockup = null;
                mentions = null;
                originalMockup = null;
                mockupUser = null;
                uploadCounter = new TraceUploadLimiter(MockupUploadActivity.this,5);
                mockupType = "";
                fileName = "";
                thumbFileName = "";
                serverFolder = "";
                actionLimiter = null;
                uploadThread = null;
                saveThread = null;
                removeThread = null;
                cacheFolderPath = getCacheDir() + getResources().getString(R.string.cachefolderpath_mockupupload);
                interstitialManager = new InterstitialRewardedCounter(this);
                uploadAdCounter = new UploadCounter(this);

                // An "id" extra switches the activity into edit mode. The mockup and its owner are
                // rebuilt from the same extras, editedMockup starts as a clone so the original
                // keeps the values to compare against, and the edit limiter is keyed to the mockup
                // id. Without the extra every field stays in its reset state.
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    if (bundle.getString("id") != null) {
                        originalMockup = mockupConverter.mockupFromBundle(bundle);
                        mockupUser = userProfileFactory.getUserFromBundle(bundle, true);
                        editedMockup = originalMockup.clone();
                        actionLimiter = new TraceEdit(MockupUploadActivity.this, originalMockup.getMockupId());
                    }
                }

                ScreenTracker screenTracker = new ScreenTracker(MockupUploadActivity.this);
                screenTracker.trackScreen("MockupUploadActivity");
            }
            else {
                if (imageUri != null) {
                    if (mockupBitmap == null) {
                        // ImageDecoder may return an immutable bitmap, often a hardware one.
                        // copy(ARGB_8888, true) gives a mutable software bitmap that can be
                        // compressed and scaled later.
                        mockupBitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(getContentResolver(), imageUri)).copy(Bitmap.Config.ARGB_8888, true);
                    }
                }
            }
        }
        catch (Exception ex) {
            new ErrorLogger().logError(this,"MockupUploadActivity",
                    "initialize_var", ex.getMessage(), 0, true, uploadState);
        }
    }

    /**
     * Preloads the rewarded ad only for a new upload by a non-premium user, and only under the
     * same condition the disclaimer's OK handler uses to choose showRewardedVideoDialog. Keeping
     * the two conditions identical is what lets the dialog find isAdReady true. It runs on each
     * onResume.
     */
    private void loadAds()
    {
        try {
            if (!mockupConverter.isValidMockup(originalMockup)) {
                if (!accountManager.isPremium()) {
                    if (interstitialManager.shouldShow() || (!interstitialManager.isSkipNext() && uploadAdCounter.isUploadPromptDue())) {
                        //InterstitialRewarded
                        if (!adManager.isAdReady()) {
                            adManager.loadInterstitialRewarded();
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            new ErrorLogger().logError(MockupUploadActivity.this,"MockupUploadActivity",
                    "load_interstitialrewarded", ex.getMessage(), 0, true,uploadState);
        }
    }

    /**
     * Undoes a partly finished upload. Each file name that is set is moved from its folder under
     * /mockup/ into /mockup/trash/, but the results of the moves are not checked. The return value
     * reflects only the remove request, or is true when no request is sent. It runs on
     * removeThread, and removeRunnable calls it a second time after a false result.
     */
    private boolean removeMockupFromServer()
    {
        boolean bReturn = false;

        try {
            if (serverFolder != null) {
                if (!serverFolder.isEmpty()) {
                    if (fileName != null) {
                        if (!fileName.isEmpty()) {
                            String sourceFullImage = "/mockup/" + serverFolder + fileName;
                            String destinationFullImage = "/mockup/trash/" + fileName;

                            serverConnector.moveFile(sourceFullImage, destinationFullImage);
                        }
                    }

                    if (thumbFileName != null) {
                        if (!thumbFileName.isEmpty()) {
                            String sourceThumbImage = "/mockup/" + serverFolder + thumbFileName;
                            String destinationThumbImage = "/mockup/trash/" + thumbFileName;

                            serverConnector.moveFile(sourceThumbImage, destinationThumbImage);
                        }
                    }
                }
            }

            // The remove request uses the id, url and thumbnail that uploadMockupFiles
            // writes into editedMockup only after both files reached the server. If editedMockup
            // is not valid, only the file moves run and true is returned.
            if (mockupConverter.isValidMockup(editedMockup)) {
                RequestBuilder requestBuilder = new RequestBuilder(MockupUploadActivity.this);
                requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "mockup/remove_insertmockup"));
                requestBuilder.addParam(new RequestParam("mockup", editedMockup.getMockupId()));
                requestBuilder.addParam(new RequestParam("url", editedMockup.getUrl()));
                requestBuilder.addParam(new RequestParam("thumb", editedMockup.getThumbnail()));

                String serverResponse = serverConnector.executeRequest(requestBuilder.build(),true);

                // A null or empty response leaves the result false, so the caller treats it the
                // same as a rejected request.
                if (serverResponse != null) {
                    if (!serverResponse.isEmpty()) {
                        bReturn = serverConnector.isSuccessResponse(serverResponse);
                    }
                }
            }
            else {
                bReturn = true;
            }
        }
        catch (Exception ex) {
            new ErrorLogger().logError(MockupUploadActivity.this,"MockupUploadActivity",
                    "run_removemockup", ex.getMessage(), 2, false, uploadState);
        }

        return bReturn;
    }

    /**
     * Sends the edited fields of an existing mockup as an update request. It needs a valid
     * originalMockup, a mockupUser with an id and every mentioned nickname resolved; if any of
     * these is missing, it returns false without a request. After a success it refreshes the
     * cached card and records the edit. It runs on saveThread.
     */
    private boolean saveMockupToServer()
    {
        boolean bReturn = false;

        try {
            // Cleared first so the not-found flag reflects only this attempt. saveRunnable reads
            // it after this returns to decide whether to retry, and saveHandler reads it to choose
            // the message.
            nicknameManager.clearNotFoundNickname();

            if (mockupConverter.isValidMockup(originalMockup)) {
                if (userProfileFactory.hasId(mockupUser)) {
                    //get mentions
                    String textMentions = nicknameManager.getMentions(mentions);

                    if (!nicknameManager.hasNotFoundNickname()) {
                        RequestBuilder requestBuilder = new RequestBuilder(MockupUploadActivity.this);
                        requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "mockup/update_mockup"));
                        // Identity comes from editedMockup, which in edit mode starts as a clone
                        // of the original. The owner's authorization, public name and photo come
                        // from mockupUser instead.
                        requestBuilder.addParam(new RequestParam("mockup", editedMockup.getMockupId()));
                        requestBuilder.addParam(new RequestParam("mockupuser", editedMockup.getUserId()));
                        requestBuilder.addParam(new RequestParam("mockupuserauthorization", String.valueOf(mockupUser.getAuthorization())));
                        requestBuilder.addParam(new RequestParam("mockupuserdisplayname", userProfileFactory.getPublicName(mockupUser)));
                        requestBuilder.addParam(new RequestParam("mockupuserphoto", userProfileFactory.getPublicPhoto(mockupUser)));
                        requestBuilder.addParam(new RequestParam("title", editedMockup.getTitle()));
                        requestBuilder.addParam(new RequestParam("text", editedMockup.getText()));
                        requestBuilder.addParam(new RequestParam("tags", editedMockup.getTags()));
                        requestBuilder.addParam(new RequestParam("screenresolution", String.valueOf(editedMockup.getScreenResolution())));
                        requestBuilder.addParam(new RequestParam("lefttopx", String.valueOf(editedMockup.getCorner1X())));
                        requestBuilder.addParam(new RequestParam("lefttopy", String.valueOf(editedMockup.getCorner1Y())));
                        requestBuilder.addParam(new RequestParam("righttopx", String.valueOf(editedMockup.getCorner2X())));
                        requestBuilder.addParam(new RequestParam("righttopy", String.valueOf(editedMockup.getCorner2Y())));
                        requestBuilder.addParam(new RequestParam("leftbottomx", String.valueOf(editedMockup.getCorner3X())));
                        requestBuilder.addParam(new RequestParam("leftbottomy", String.valueOf(editedMockup.getCorner3Y())));
                        requestBuilder.addParam(new RequestParam("rightbottomx", String.valueOf(editedMockup.getCorner4X())));
                        requestBuilder.addParam(new RequestParam("rightbottomy", String.valueOf(editedMockup.getCorner4Y())));
                        requestBuilder.addParam(new RequestParam("transparentbackground", String.valueOf(editedMockup.getTransparentBackgroundFlag())));
                        requestBuilder.addParam(new RequestParam("screenshotwidth", String.valueOf(editedMockup.getScreenshotWidth())));
                        requestBuilder.addParam(new RequestParam("screenshotheight", String.valueOf(editedMockup.getScreenshotHeight())));
                        requestBuilder.addParam(new RequestParam("screenshotcornerx", String.valueOf(editedMockup.getScreenshotCornerX())));
                        requestBuilder.addParam(new RequestParam("screenshotcornery", String.valueOf(editedMockup.getScreenshotCornerY())));
                        requestBuilder.addParam(new RequestParam("mentions", textMentions));

                        String serverResponse = serverConnector.executeRequest(requestBuilder.build(),true);

                        if (serverResponse != null) {
                            if (!serverResponse.isEmpty()) {
                                bReturn = serverConnector.isSuccessResponse(serverResponse);
                            }
                        }
                    }
                }
            }

            // Only a successful response changes local state. The cached card takes editedMockup
            // with the current time, and the limiter counts one more edit for isEditLimitReached
            // to check next time.
            if (bReturn) {
                MockupCardCache mockupCache = new MockupCardCache(this,
                        editedMockup.getMockupId(), userSession);
                mockupCache.updateCache(editedMockup, System.currentTimeMillis(), true);

                if (actionLimiter != null) {
                    actionLimiter.recordEdit();
                }
            }
        }
        catch (Exception ex) {
            // Any exception counts as failure even after a successful response; for example, a
            // throw from the cache update turns an accepted save into false.
            bReturn = false;
            new ErrorLogger().logError(this,"MockupUploadActivity",
                    "run_savemockup", ex.getMessage(), 2, false, uploadState);
        }

        return bReturn;
    }

    /**
     * Creates a new mockup through steps that must each succeed: write the full PNG and a
     * thumbnail to the cache folder, upload both, then send the insert request. It returns true
     * only when the insert succeeds. mockupType, the names and serverFolder stay set on failure,
     * so uploadHandler can tell how far the attempt got and whether files must be removed. It runs
     * on uploadThread.
     */
    private boolean uploadMockupFiles()
    {
        boolean bReturn = false;

        try {
            nicknameManager.clearNotFoundNickname();

            // Removes files from an earlier attempt and resets every per-attempt field, so the
            // handler never acts on names left over from a previous run.
            deleteCacheFiles();
            mockupType = "";
            fileName = "";
            thumbFileName = "";
            serverFolder = "";

            if (mockupBitmap != null) {
                if (editedMockup != null) {
                    // The trace upload limit is checked before mentions are resolved or an id is
                    // fetched; when it refuses, nothing else runs and the result is false.
                    if (uploadCounter.canUploadTrace()) {
                        //get mentions
                        String textMentions = nicknameManager.getMentions(mentions);

                        if (!nicknameManager.hasNotFoundNickname()) {
                            // Names are assigned only after InsertIdHelper returns an id that
                            // passes isValidId, so an id failure leaves every name empty.
                            int id = InsertIdHelper.getInsertId(MockupUploadActivity.this);

                            if (InsertIdHelper.isValidId(id)) {
                                // Elevated signed-in users get the approved type and everyone else
                                // gets the to-be-approved type. The type later decides whether
                                // uploadHandler finishes at once or shows the moderation dialog.
                                if (userSession.isSignedIn() && userSession.isElevated()) {
                                    mockupType = getResources().getString(R.string.mockuptype_approved);
                                } else {
                                    mockupType = getResources().getString(R.string.mockuptype_tobeapproved);
                                }

                                String idString = String.valueOf(id);
                                // For insert id 42 the names become mockupType + "42.png" and
                                // mockupType + "42_thumb.png". Both use the same cache folder and,
                                // later, the same server folder.
                                fileName = mockupType + idString + ".png";
                                thumbFileName = mockupType + idString + "_thumb.png";

                                File newfiledir = new File(cacheFolderPath);

                                // mkdirs creates any missing parents. Its result is not checked,
                                // so a failure shows up as an exception from createNewFile, which
                                // the outer catch turns into false.
                                if (!newfiledir.exists()) {
                                    newfiledir.mkdirs();
                                }

                                // A leftover file with the same name is deleted first so
                                // createNewFile can return true. If it still returns false, the
                                // upload stops there and returns false.
                                File newimagefile = new File(cacheFolderPath + fileName);
                                if (newimagefile.exists()) {
                                    newimagefile.delete();
                                }

                                if (newimagefile.createNewFile()) {
                                    // try-with-resources closes the stream, so the file is
                                    // complete on disk before it is uploaded below.
                                    try (OutputStream outstream = Files.newOutputStream(newimagefile.toPath())) {
                                        mockupBitmap.compress(pngFormat, 100, outstream);
                                        outstream.flush();
                                    }

                                    //thumbnail size: the shorter side is limited to 1440
                                    int thumbWidth = mockupBitmap.getWidth();
                                    int thumbHeight = mockupBitmap.getHeight();
                                    final int PROJECTED_MAX_HEIGHT = 1440;
                                    final int PROJECTED_MAX_WIDTH = 1440;

                                    // Portrait or square images are limited by width and landscape
                                    // images by height, keeping the aspect ratio. For 2000x3000
                                    // the factor is 1440*100/2000 = 72.0, giving 1440x2160. For
                                    // 4000x2000 it is also 72.0, giving 2880x1440. An image whose
                                    // shorter side is at most 1440, such as 1000x500, keeps its
                                    // size. The int cast truncates the scaled side.
                                    if (thumbWidth <= thumbHeight) {
                                        if (thumbWidth > PROJECTED_MAX_WIDTH) {
                                            double thumbPercent = PROJECTED_MAX_WIDTH * 100.0 / mockupBitmap.getWidth();
                                            thumbWidth = PROJECTED_MAX_WIDTH;
                                            thumbHeight = (int) (mockupBitmap.getHeight() * thumbPercent / 100);
                                        }
                                    } else {
                                        if (thumbHeight > PROJECTED_MAX_HEIGHT) {
                                            double thumbPercent = PROJECTED_MAX_HEIGHT * 100.0 / mockupBitmap.getHeight();
                                            thumbHeight = PROJECTED_MAX_HEIGHT;
                                            thumbWidth = (int) (mockupBitmap.getWidth() * thumbPercent / 100);
                                        }
                                    }

                                    // The thumbnail is filtered (true), so the downscaled image is
                                    // smoothed rather than nearest-neighbour sampled.
                                    Bitmap thumbImage = Bitmap.createScaledBitmap(mockupBitmap, thumbWidth, thumbHeight, true);

                                    File thumbimagefile = new File(cacheFolderPath + thumbFileName);
                                    if (thumbimagefile.exists()) {
                                        thumbimagefile.delete();
                                    }

                                    if (thumbimagefile.createNewFile()) {
                                        try (OutputStream thumboutstream = Files.newOutputStream(thumbimagefile.toPath())) {
                                            thumbImage.compress(thumbCompressFormat, 75, thumboutstream);
                                            thumboutstream.flush();
                                        }

                                        // The server folder is chosen only after both local files
                                        // exist. From here on, a failed upload, insert or
                                        // exception leaves serverFolder and the names set, which
                                        // sends uploadHandler down the removal path.
                                        serverFolder = UploadFolder.getUploadFolder(MockupUploadActivity.this);

                                        if (serverFolder != null) {
                                            if (!serverFolder.isEmpty()) {
                                                // The full image goes up before the thumbnail. If
                                                // the thumbnail upload fails, the full image may
                                                // already be on the server; the removal path tries
                                                // to move both files.
                                                if (serverConnector.uploadFile("mockup/" + serverFolder + fileName, cacheFolderPath + fileName)) {
                                                    if (serverConnector.uploadFile("mockup/" + serverFolder + thumbFileName, cacheFolderPath + thumbFileName)) {
                                                        String timestamp = TimeFormatter.format(System.currentTimeMillis());

                                                        // editedMockup is changed only after both files
                                                        // uploaded, so a failed upload leaves it as it was.
                                                        // The mockup id becomes mockupType followed by the id;
                                                        // for id 42 that is mockupType + "42".
                                                        editedMockup.setMockupId(mockupType + idString);
                                                        editedMockup.setUserId(userSession.getId());
                                                        // The formatted time is read back with
                                                        // Long.parseLong, so TimeFormatter.format must
                                                        // return a plain decimal number. Otherwise the
                                                        // NumberFormatException reaches the outer catch and
                                                        // the upload returns false with the files already
                                                        // uploaded.
                                                        editedMockup.setTimestamp(Long.parseLong(timestamp));
                                                        // The public url and thumbnail are the
                                                        // serverurl_httpmockup resource followed by the same
                                                        // folder and names used for the upload paths.
                                                        editedMockup.setUrl(getResources().getString(R.string.serverurl_httpmockup) + serverFolder + fileName);
                                                        editedMockup.setThumbnail(getResources().getString(R.string.serverurl_httpmockup)  + serverFolder + thumbFileName);

                                                        //mockup to url parameters
                                                        RequestBuilder requestBuilder = new RequestBuilder(MockupUploadActivity.this);
                                                        requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "mockup/insert_mockup"));
                                                        requestBuilder.addParam(new RequestParam("mockup", editedMockup.getMockupId()));
                                                        requestBuilder.addParam(new RequestParam("url", editedMockup.getUrl()));
                                                        requestBuilder.addParam(new RequestParam("thumb", editedMockup.getThumbnail()));
                                                        requestBuilder.addParam(new RequestParam("title", editedMockup.getTitle()));
                                                        requestBuilder.addParam(new RequestParam("text", editedMockup.getText()));
                                                        requestBuilder.addParam(new RequestParam("tags", editedMockup.getTags()));
                                                        requestBuilder.addParam(new RequestParam("colorpalette", String.valueOf(editedMockup.getColorPalette())));
                                                        requestBuilder.addParam(new RequestParam("width", String.valueOf(editedMockup.getWidth())));
                                                        requestBuilder.addParam(new RequestParam("height", String.valueOf(editedMockup.getHeight())));
                                                        requestBuilder.addParam(new RequestParam("screenresolution", String.valueOf(editedMockup.getScreenResolution())));
                                                        requestBuilder.addParam(new RequestParam("lefttopx", String.valueOf(editedMockup.getCorner1X())));
                                                        requestBuilder.addParam(new RequestParam("lefttopy", String.valueOf(editedMockup.getCorner1Y())));
                                                        requestBuilder.addParam(new RequestParam("righttopx", String.valueOf(editedMockup.getCorner2X())));
                                                        requestBuilder.addParam(new RequestParam("righttopy", String.valueOf(editedMockup.getCorner2Y())));
                                                        requestBuilder.addParam(new RequestParam("leftbottomx", String.valueOf(editedMockup.getCorner3X())));
                                                        requestBuilder.addParam(new RequestParam("leftbottomy", String.valueOf(editedMockup.getCorner3Y())));
                                                        requestBuilder.addParam(new RequestParam("rightbottomx", String.valueOf(editedMockup.getCorner4X())));
                                                        requestBuilder.addParam(new RequestParam("rightbottomy", String.valueOf(editedMockup.getCorner4Y())));
                                                        requestBuilder.addParam(new RequestParam("transparentbackground", String.valueOf(editedMockup.getTransparentBackgroundFlag())));
                                                        requestBuilder.addParam(new RequestParam("screenshotwidth", String.valueOf(editedMockup.getScreenshotWidth())));
                                                        requestBuilder.addParam(new RequestParam("screenshotheight", String.valueOf(editedMockup.getScreenshotHeight())));
                                                        requestBuilder.addParam(new RequestParam("screenshotcornerx", String.valueOf(editedMockup.getScreenshotCornerX())));
                                                        requestBuilder.addParam(new RequestParam("screenshotcornery", String.valueOf(editedMockup.getScreenshotCornerY())));
                                                        requestBuilder.addParam(new RequestParam("mentions", textMentions));

                                                        String serverResponse = serverConnector.executeRequest(requestBuilder.build(),true);

                                                        if (serverResponse != null) {
                                                            if (!serverResponse.isEmpty()) {
                                                                if (serverConnector.isSuccessResponse(serverResponse)) {
                                                                    bReturn = true;

                                                                    // A card cache entry is created only when
                                                                    // editedMockup.isStatusApproved() is true; otherwise
                                                                    // the insert succeeds with no local card.
                                                                    if (editedMockup.isStatusApproved()) {
                                                                        MockupCardCache mockupCache = new MockupCardCache(this,
                                                                                editedMockup.getMockupId(), userSession);
                                                                        mockupCache.createCache(editedMockup);
                                                                    }

                                                                    // The trace limit counts only uploads whose insert
                                                                    // succeeded; every failed attempt, at any step,
                                                                    // leaves the counter unchanged.
                                                                    uploadCounter.addTraceUpload();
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
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            // An exception at any step returns false, but fields set before the throw remain for
            // uploadHandler to act on.
            bReturn = false;
            new ErrorLogger().logError(MockupUploadActivity.this,"MockupUploadActivity",
                    "run_uploadmockup", ex.getMessage(), 2, false,uploadState);
        }

        return bReturn;
    }

    /**
     * Shows the progress dialog if the state allows, hands the previous saveThread and saveHandler
     * to ThreadHelper.stopThread, then runs saveRunnable on a new thread. saveHandler dismisses
     * the dialog for both outcomes.
     */
    private void saveMockup() {
        try {
            if (BinaryUtility.isZeroOrOne(uploadState)) {
                progressDialog.show();
            }

            ThreadHelper.stopThread(MockupUploadActivity.this, saveThread, saveHandler, null);

            saveThread = new Thread(saveRunnable);
            saveThread.start();
        }
        catch (Exception ex) {
            new ErrorLogger().logError(this,"MockupUploadActivity",
                    "save_mockup", ex.getMessage(), 2, true, uploadState);
        }
    }

    /**
     * Puts tab 1 into the shared frame. It reuses the state of a MockupUploadTab1 found in
     * fragmentList through its clone(); if several match, the last one wins, and a new instance is
     * made when none match or the list is null. currentTab becomes 1 right after commit(), which
     * runs later, and an exception leaves currentTab unchanged.
     */
    private void showFragmentTab1(List fragmentList)
    {
        try {
            MockupUploadTab1 mockupUploadTab1Fragment = null;

            if (fragmentList != null) {
                for (Object fragmentObject : fragmentList) {
                    if (fragmentObject instanceof MockupUploadTab1) {
                        mockupUploadTab1Fragment = ((MockupUploadTab1) fragmentObject).clone();
                    }
                }
            }

            if (mockupUploadTab1Fragment == null) {
                mockupUploadTab1Fragment = new MockupUploadTab1();
            }

            FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
            // replace removes whatever fragment currently fills the frame, so only one tab is
            // attached there at a time.
            fragmentManager.replace(R.id.framelayout_mockupupload, mockupUploadTab1Fragment, "MockupUploadTab1");
            fragmentManager.commit();

            currentTab = 1;
        }
        catch (Exception ex) {
            new ErrorLogger().logError(this,"MockupUploadActivity",
                    "show_fragmenttab1", ex.getMessage(), 0, true,uploadState);
        }
    }

    /**
     * Shown after a successful upload of a mockup that is not of the approved type. OK and cancel
     * (back or an outside tap) both call finishToHome. When the state check fails, no dialog
     * appears and the activity stays open.
     */
    private void showMockupToBeApprovedDialog()
    {
        try {
            if (BinaryUtility.isZeroOrOne(uploadState)) {
                AlertDialog.Builder builder;

                if (themeManager.isDarkMode()) {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(getResources().getString(R.string.uploaded));
                builder.setMessage(getResources().getString(R.string.upload_moderation));

                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                        FinishUtility.finishToHome(this);
                    }
                    catch (Exception ex) {
                        new ErrorLogger().logError(this,"MockupUploadActivity",
                                "onClick", ex.getMessage(), 2, true, uploadState);
                    }
                });

                builder.setOnCancelListener(dialog -> {
                    try {
                        FinishUtility.finishToHome(this);
                    }
                    catch (Exception ex) {
                        new ErrorLogger().logError(this,"MockupUploadActivity",
                                "onDismiss", ex.getMessage(), 0, true, uploadState);
                    }
                });

                builder.show();
            }
        }
        catch (Exception ex) {
            new ErrorLogger().logError(this,"MockupUploadActivity",
                    "show_mockuptobeapproveddialog", ex.getMessage(), 0, true, uploadState);
        }
    }

    /**
     * Ad gate before a new upload for non-premium users. With a loaded ad and a state that allows
     * UI, a custom dialog offers cancel (no upload), watch (calls showInterstitialRewarded) or buy
     * (opens InAppBillingActivity without uploading). With no ready ad, or when the state check
     * fails, exceededShowLimit decides between forcing the ad and uploading straight away.
     */
    private void showRewardedVideoDialog()
    {
        try {
            if(adManager.isAdReady() && BinaryUtility.isZeroOrOne(uploadState)) {
                AlertDialog rewardDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();

                LayoutInflater rewardDialogInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // If the inflater service is unavailable, no dialog is shown and no upload starts.
                if(rewardDialogInflater != null) {
                    View rewardDialogView = rewardDialogInflater.inflate(R.layout.alertdialog_rewardedvideo, null);
                    Button rewardDialogButtonCancel = (Button) rewardDialogView.findViewById(R.id.buttoncancel_rewardedvideo);
                    Button rewardDialogButtonWatch = (Button) rewardDialogView.findViewById(R.id.buttonwatch_rewardedvideo);
                    Button rewardDialogButtonBuy = (Button) rewardDialogView.findViewById(R.id.buttonbuy_rewardedvideo);

                    rewardDialogButtonCancel.setOnClickListener(v -> {
                        try {
                            rewardDialog.dismiss();
                        }
                        catch (Exception ex) {
                            new ErrorLogger().logError(MockupUploadActivity.this,"MockupUploadActivity",
                                    "onClick", ex.getMessage(), 2, true, uploadState);
                        }
                    });

                    rewardDialogButtonWatch.setOnClickListener(v -> {
                        try {
                            adManager.showInterstitialRewarded();
                            rewardDialog.dismiss();
                        }
                        catch (Exception ex) {
                            new ErrorLogger().logError(MockupUploadActivity.this,"MockupUploadActivity",
                                    "onClick", ex.getMessage(), 2, true, uploadState);
                        }
                    });

                    rewardDialogButtonBuy.setOnClickListener(v -> {
                        try {
                            startActivity(new Intent(MockupUploadActivity.this, InAppBillingActivity.class));
                            rewardDialog.dismiss();
                        }
                        catch (Exception ex) {
                            new ErrorLogger().logError(MockupUploadActivity.this,"MockupUploadActivity",
                                    "onClick", ex.getMessage(), 2, true, uploadState);
                        }
                    });

                    rewardDialog.setView(rewardDialogView);
                    rewardDialog.show();
                }
            }
            else {
                if (uploadAdCounter.exceededShowLimit()) {
                    adManager.forceInterstitialRewarded();
                }
                else {
                    uploadMockup();
                }
            }
        }
        catch (Exception ex) {
            new ErrorLogger().logError(MockupUploadActivity.this,"MockupUploadActivity",
                    "show_rewardedvideodialog", ex.getMessage(), 2, true, uploadState);
        }
    }

    /**
     * Shown by uploadHandler when the trace upload limit blocked the upload. As with the
     * moderation dialog, OK and cancel both lead to finishToHome.
     */
    private void showTraceUploadErrorDialog()
    {
        try {
            if (BinaryUtility.isZeroOrOne(uploadState)) {
                AlertDialog.Builder builder;

                if (themeManager.isDarkMode()) {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(getResources().getString(R.string.traceuploaderror_title));
                builder.setMessage(getResources().getString(R.string.traceuploaderror_message));

                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                        FinishUtility.finishToHome(this);
                    }
                    catch (Exception ex) {
                        new ErrorLogger().logError(this,"MockupUploadActivity",
                                "onClick", ex.getMessage(), 2, true, uploadState);
                    }
                });

                builder.setOnCancelListener(dialog -> {
                    try {
                        FinishUtility.finishToHome(this);
                    }
                    catch (Exception ex) {
                        new ErrorLogger().logError(this,"MockupUploadActivity",
                                "onDismiss", ex.getMessage(), 0, true, uploadState);
                    }
                });

                builder.show();
            }
        }
        catch (Exception ex) {
            new ErrorLogger().logError(MockupUploadActivity.this,"MockupUploadActivity",
                    "show_traceuploaderrordialog", ex.getMessage(), 0, true, uploadState);
        }
    }

    /**
     * Single entry for starting an upload: it is called from the disclaimer's OK handler, from the
     * no-ad branch of showRewardedVideoDialog and from the ad callback. The previous uploadThread
     * is handed to stopThread before the field is replaced, and the progress dialog it shows is
     * dismissed by uploadHandler or, on the removal path, by removeHandler.
     */
    private void uploadMockup()
    {
        try {
            ThreadHelper.stopThread(MockupUploadActivity.this, uploadThread, uploadHandler, null);

            if (BinaryUtility.isZeroOrOne(uploadState)) {
                progressDialog.show();
            }

            uploadThread = new Thread(uploadRunnable);
            uploadThread.start();
        }
        catch (Exception ex) {
            new ErrorLogger().logError(this,"MockupUploadActivity",
                    "upload_mockup", ex.getMessage(), 2, true, uploadState);
        }
    }

    /**
     * Confirm action for both modes. Without a signed-in user it only opens SignInActivity. In
     * edit mode a save starts only if a compared field changed and the edit limit is not reached;
     * at the limit it shows a toast and leaves without saving. For a new upload it shows a
     * disclaimer whose OK handler picks a premium upload, the ad gate or a direct upload.
     */
    public void checkUploadSaveMockup()
    {
        try {
            if (userSession.isSignedIn()) {
                if (mockupConverter.isValidMockup(originalMockup)) {
                    // Only these fields count as a change, and screen resolution is compared
                    // ignoring case. For example, changing only the tags gives the
                    // upload_editerror toast instead of a save, although tags are sent in the
                    // update request.
                    if (!originalMockup.getTitle().equals(editedMockup.getTitle()) ||
                            !originalMockup.getText().equals(editedMockup.getText()) ||
                            !originalMockup.getScreenResolution().equalsIgnoreCase(editedMockup.getScreenResolution()) ||
                            originalMockup.getCorner1X() != editedMockup.getCorner1X() ||
                            originalMockup.getCorner1Y() != editedMockup.getCorner1Y() ||
                            originalMockup.getCorner2X() != editedMockup.getCorner2X() ||
                            originalMockup.getCorner2Y() != editedMockup.getCorner2Y() ||
                            originalMockup.getCorner3X() != editedMockup.getCorner3X() ||
                            originalMockup.getCorner3Y() != editedMockup.getCorner3Y() ||
                            originalMockup.getCorner4X() != editedMockup.getCorner4X() ||
                            originalMockup.getCorner4Y() != editedMockup.getCorner4Y() ||
                            originalMockup.isTransparentBackground() != editedMockup.isTransparentBackground() ||
                            originalMockup.getScreenshotCornerX() != editedMockup.getScreenshotCornerX() ||
                            originalMockup.getScreenshotCornerY() != editedMockup.getScreenshotCornerY()) {

                        if (actionLimiter != null) {
                            if (actionLimiter.isEditLimitReached()) {
                                if (BinaryUtility.isZeroOrOne(uploadState)) {
                                    Toast.makeText(MockupUploadActivity.this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                                }

                                FinishUtility.finishToHome(MockupUploadActivity.this);
                                return;
                            }
                        }

                        saveMockup();
                    }
                    else {
                        if (BinaryUtility.isZeroOrOne(uploadState)) {
                            Toast.makeText(MockupUploadActivity.this, getResources().getString(R.string.upload_editerror), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else {
                    if (BinaryUtility.isZeroOrOne(uploadState)) {
                        AlertDialog.Builder builder;

                        if (themeManager.isDarkMode()) {
                            builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                        } else {
                            builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                        }

                        builder.setTitle(getResources().getString(R.string.disclaimer));
                        builder.setMessage(getResources().getString(R.string.disclaimer_message));

                        builder.setPositiveButton(getResources().getString(android.R.string.ok), (dialog, which) -> {
                            try {
                                if (accountManager.isPremium()) {
                                    uploadMockup();
                                }
                                else {
                                    // Same condition as in loadAds: the ad gate applies when
                                    // interstitialManager says to show, or when the skip flag is
                                    // off and the upload counter says a prompt is due.
                                    // uploadHandler turns the skip flag off after each non-premium
                                    // success.
                                    if (interstitialManager.shouldShow() || (!interstitialManager.isSkipNext() && uploadAdCounter.isUploadPromptDue())) {
                                        showRewardedVideoDialog();
                                    }
                                    else {
                                        uploadMockup();
                                    }
                                }

                                dialog.dismiss();
                            } catch (Exception ex) {
                                new ErrorLogger().logError(MockupUploadActivity.this,"MockupUploadActivity",
                                        "onClick", ex.getMessage(), 2, true, uploadState);
                            }
                        });

                        builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                            try {
                                dialog.dismiss();
                            } catch (Exception ex) {
                                new ErrorLogger().logError(MockupUploadActivity.this,"MockupUploadActivity",
                                        "onClick", ex.getMessage(), 2, true, uploadState);
                            }
                        });

                        builder.show();
                    }
                }
            }
            else {
                Intent i = new Intent(MockupUploadActivity.this, SignInActivity.class);
                startActivity(i);
            }
        }
        catch (Exception ex) {
            new ErrorLogger().logError(this,"MockupUploadActivity",
                    "check_uploadsavemockup", ex.getMessage(), 2, true,uploadState);
        }
    }

    /**
     * From tab 2 it returns to tab 1, passing the current fragments so showFragmentTab1 reuses a
     * clone of the existing tab 1. From any other tab it asks for confirmation and leaves through
     * finishToHome. When the state check fails nothing is shown, and the back press still does
     * nothing else.
     */
    public void executeBack()
    {
        try {
            if (currentTab == 2) {
                showFragmentTab1(getSupportFragmentManager().getFragments());
            }
            else {
                if (BinaryUtility.isZeroOrOne(uploadState)) {
                    AlertDialog.Builder builder;

                    if (themeManager.isDarkMode()) {
                        builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                    } else {
                        builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                    }

                    builder.setTitle(getResources().getString(R.string.exit));
                    builder.setMessage(getResources().getString(R.string.exit_message));

                    builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                        try {
                            dialog.dismiss();
                            FinishUtility.finishToHome(MockupUploadActivity.this);
                        } catch (Exception ex) {
                            new ErrorLogger().logError(MockupUploadActivity.this,"MockupUploadActivity",
                                    "onClick", ex.getMessage(), 2, true, uploadState);
                        }
                    });

                    builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                            new ErrorLogger().logError(MockupUploadActivity.this,"MockupUploadActivity",
                                    "onClick", ex.getMessage(), 2, true, uploadState);
                        }
                    });

                    builder.show();
                }
            }
        }
        catch (Exception ex) {
            new ErrorLogger().logError(this, "MockupUploadActivity",
                    "execute_back", ex.getMessage(), 2, true, uploadState);
        }
    }

    /**
     * Mirror of showFragmentTab1 for the second tab. It reuses a clone of the last
     * MockupUploadTab2Fragment in the list, otherwise creates one, and sets currentTab to 2, the
     * value executeBack and initializeLayout look for.
     */
    public void showFragmentTab2(List fragmentList)
    {
        try {
            MockupUploadTab2Fragment mockupUploadTab2Fragment = null;

            if (fragmentList != null) {
                for (Object fragmentObject : fragmentList) {
                    if (fragmentObject instanceof MockupUploadTab2Fragment) {
                        mockupUploadTab2Fragment = ((MockupUploadTab2Fragment) fragmentObject).clone();
                    }
                }
            }

            if (mockupUploadTab2Fragment == null) {
                mockupUploadTab2Fragment = new MockupUploadTab2Fragment();
            }

            FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
            fragmentManager.replace(R.id.framelayout_mockupupload, mockupUploadTab2Fragment, "MockupUploadTab2");
            fragmentManager.commit();

            currentTab = 2;
        }
        catch (Exception ex) {
            new ErrorLogger().logError(this,"MockupUploadActivity",
                    "show_fragmenttab2", ex.getMessage(), 0, true,uploadState);
        }
    }

    /**
     * Order matters here. The enter transition is postponed before any setup, and
     * initializeVariables must create adManager, delayHandler and the helpers before
     * initializeClickListeners uses them. An exception is logged and leaves the activity only
     * partly set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            ThemeUtility.setTheme(this, R.layout.mockup_upload);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            supportPostponeEnterTransition();

            initializeVariables(false);
            initializeLayout(false, null);
            initializeClickListeners();
        }
        catch (Exception ex) {
            new ErrorLogger().logError(this,"MockupUploadActivity",
                    "onCreate", ex.getMessage(), 0, true,uploadState);
        }
    }

    /**
     * uploadState becomes 2 first, so the state checks reached during teardown see the destroyed
     * state. Pending delayed runnables are dropped, the three workers are handed to stopThread
     * with their handlers, the helpers are destroyed and the local PNGs are deleted.
     * super.onDestroy runs outside the try, so it is reached even after an exception.
     */
    @Override
    public void onDestroy()
    {
        try {
            uploadState = 2;

            if(delayHandler != null) {
                delayHandler.removeCallbacksAndMessages(null);
                delayHandler = null;
            }

            ThreadHelper.stopThread(MockupUploadActivity.this, uploadThread, uploadHandler, null);
            ThreadHelper.stopThread(MockupUploadActivity.this, saveThread, saveHandler, null);
            ThreadHelper.stopThread(MockupUploadActivity.this, removeThread, removeHandler, null);

            userSession.destroy();
            nicknameManager.destroy();
            uploadCounter.destroy();
            if (actionLimiter != null) {
                actionLimiter.destroy();
            }
            adManager.destroy();

            deleteCacheFiles();
        }
        catch (Exception ex) {
            new ErrorLogger().logError(this,"MockupUploadActivity",
                    "onDestroy", ex.getMessage(), 0, true,uploadState);
        }

        super.onDestroy();
    }

    /**
     * The action bar up button takes the same path as system back. super's result is returned for
     * every item, home included.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                executeBack();
            }
        }
        catch (Exception ex) {
            new ErrorLogger().logError(this,"MockupUploadActivity",
                    "onOptionsItemSelected", ex.getMessage(), 2, true,uploadState);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * State 1 is set before super.onPause, and the banner is paused while the activity is not in
     * front.
     */
    @Override
    public void onPause()
    {
        try {
            uploadState = 1;
            adManager.pauseBanner();
        }
        catch (Exception ex) {
            new ErrorLogger().logError(MockupUploadActivity.this,"MockupUploadActivity",
                    "onPause", ex.getMessage(), 0, true,uploadState);
        }

        super.onPause();
    }

    /**
     * Handles only the image read request. If the permission is now granted and tab 1 is showing,
     * each MockupUploadTab1 in the fragment manager opens its image picker; other request codes
     * and denials do nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            //read images
            if (requestCode == getResources().getInteger(R.integer.requestcode_readimages)) {
                if (PermissionUtility.canReadImages(this)) {
                    if (currentTab == 1) {
                        for (Object fragmentObject : getSupportFragmentManager().getFragments()) {
                            if (fragmentObject instanceof MockupUploadTab1) {
                                ((MockupUploadTab1) fragmentObject).open_imagepicker();
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            new ErrorLogger().logError(this,"MockupUploadActivity",
                    "onRequestPermissionsResult", ex.getMessage(), 0, true,uploadState);
        }
    }

    /**
     * Runs its work before super.onResume. It resets the state to 0, resumes the nickname and ad
     * helpers and preloads an ad if the gating still applies, so returning from
     * InAppBillingActivity checks premium status again.
     */
    @Override
    public void onResume()
    {
        try {
            uploadState = 0;

            nicknameManager.resume(null, null);

            adManager.resume();
            loadAds();
        }
        catch (Exception ex) {
            new ErrorLogger().logError(this,"MockupUploadActivity",
                    "onResume", ex.getMessage(), 0, true,uploadState);
        }

        super.onResume();
    }

    /**
     * Resets the state to 0 before super.onStart, matching onResume.
     */
    @Override
    public void onStart()
    {
        try {
            uploadState = 0;
        }
        catch (Exception ex) {
            new ErrorLogger().logError(this,"MockupUploadActivity",
                    "onStart", ex.getMessage(), 0, true,uploadState);
        }

        super.onStart();
    }

    /**
     * Sets the state to 1 before super.onStop, matching onPause.
     */
    @Override
    public void onStop()
    {
        try {
            uploadState = 1;
        }
        catch (Exception ex) {
            new ErrorLogger().logError(this,"MockupUploadActivity",
                    "onStop", ex.getMessage(), 0, true,uploadState);
        }

        super.onStop();
    }

    public void surtic()
    {
    }

    /**
     * Runs on the main looper so it can touch dialogs, toasts and navigation. Each uploadRunnable
     * run posts it one message, with action 0 for success or 1 for failure.
     */
    private final Handler uploadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int action = msg.getData().getInt("action");
                switch (action) {
                    case 0:
                        progressDialog.dismiss();
                        // The ad counters change only for non-premium users. Turning skipNext off
                        // and adding to the upload count feeds the shouldShow and
                        // isUploadPromptDue checks made before the next upload.
                        if (!accountManager.isPremium()) {
                            interstitialManager.setSkipNext(false);
                            uploadAdCounter.addUploadCount();
                        }

                        // mockupType was written by uploadMockupFiles on the worker thread before
                        // this message was sent. Approved uploads get a toast and go home; any
                        // other type gets the moderation dialog.
                        if (mockupType.equals(MockupUploadActivity.this.getResources().getString(R.string.mockuptype_approved))) {
                            if (BinaryUtility.isZeroOrOne(uploadState)) {
                                Toast.makeText(MockupUploadActivity.this, MockupUploadActivity.this.getResources().getString(R.string.uploaded), Toast.LENGTH_SHORT).show();
                            }

                            FinishUtility.finishToHome(MockupUploadActivity.this);
                        } else {
                            showMockupToBeApprovedDialog();
                        }
                        break;
                    // Failure causes are checked in this order: an unknown mentioned nickname,
                    // then the trace upload limit, then leftover upload state. On the removal
                    // branch the progress dialog stays up, and removeHandler dismisses it.
                    case 1:
                        if (nicknameManager.hasNotFoundNickname()) {
                            progressDialog.dismiss();
                            nicknameManager.showNotFoundToast(null, uploadState);
                        } else if (uploadCounter.isTraceUploadLimited()) {
                            progressDialog.dismiss();
                            showTraceUploadErrorDialog();
                        } else {
                            // Removal starts only if a server folder was chosen and at least one
                            // name is set, so the attempt got past UploadFolder. For example, an
                            // invalid insert id leaves serverFolder empty, so only the generic
                            // error is logged.
                            if (serverFolder != null && !serverFolder.isEmpty() && ((fileName != null && !fileName.isEmpty()) || (thumbFileName != null && !thumbFileName.isEmpty()))) {
                                //files may already be on the server: move them to the trash
                                ThreadHelper.stopThread(MockupUploadActivity.this, removeThread, removeHandler, null);

                                removeThread = new Thread(removeRunnable);
                                removeThread.start();
                            } else {
                                progressDialog.dismiss();
                                ErrorLogger log = new ErrorLogger();
                                log.logError(MockupUploadActivity.this, "MockupUploadActivity", "handler_uploadmockup", MockupUploadActivity.this.getResources().getString(R.string.handler_error), 2, true, uploadState);
                            }
                        }
                        break;
                }
            }
            catch (Exception ex) {
                new ErrorLogger().logError(MockupUploadActivity.this,"MockupUploadActivity",
                        "handler_uploadmockup", ex.getMessage(), 2,true, uploadState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Background body of uploadThread. It posts action 0 when uploadMockupFiles returns true, and
     * action 1 when it returns false or anything throws.
     */
    private final Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {
                if (uploadMockupFiles()) {
                    bundle.putInt("action", 0);
                }
                else {
                    bundle.putInt("action", 1);
                }

                msg.setData(bundle);
                uploadHandler.sendMessage(msg);
            }
            catch (Exception ex) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                uploadHandler.sendMessage(msg);

                new ErrorLogger().logError(MockupUploadActivity.this,"MockupUploadActivity",
                        "runnable_uploadmockup", ex.getMessage(), 2, false,uploadState);
            }
        }
    };

    /**
     * Ends the removal path. It dismisses the progress dialog that uploadHandler left up, deletes
     * the local PNGs and clears their names, and logs only on failure; no toast or dialog appears
     * for either outcome.
     */
    private final Handler removeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int action = msg.getData().getInt("action");
                progressDialog.dismiss();
                deleteCacheFiles();
                if (action == 1) {
                    ErrorLogger log = new ErrorLogger();
                    log.logError(MockupUploadActivity.this,"MockupUploadActivity",
                            "handler_removemockup", MockupUploadActivity.this.getResources().getString(R.string.handler_error), 2, false, uploadState);
                }
            }
            catch (Exception ex) {
                new ErrorLogger().logError(MockupUploadActivity.this,"MockupUploadActivity",
                        "handler_removemockup", ex.getMessage(), 2,false, uploadState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Tries the removal, and on false waits serverurl_sleep milliseconds before one more try. An
     * interrupt during the sleep reaches the catch and reports action 1.
     */
    private final Runnable removeRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {
                if (removeMockupFromServer()) {
                    bundle.putInt("action", 0);
                }
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (removeMockupFromServer()) {
                        bundle.putInt("action", 0);
                    }
                    else {
                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);
                removeHandler.sendMessage(msg);
            }
            catch (Exception ex) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                removeHandler.sendMessage(msg);

                new ErrorLogger().logError(MockupUploadActivity.this,"MockupUploadActivity",
                        "runnable_removemockup", ex.getMessage(), 2, false,uploadState);
            }
        }
    };

    /**
     * Dismisses the progress dialog for both outcomes. On failure the activity stays open so the
     * user can change the mentions or try again; it shows the nickname toast if a mention was
     * unknown and otherwise only logs.
     */
    private final Handler saveHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int action = msg.getData().getInt("action");
                progressDialog.dismiss();
                switch (action) {
                    case 0:
                        if (BinaryUtility.isZeroOrOne(uploadState)) {
                            Toast.makeText(MockupUploadActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                        }

                        // The card that opened the edit shows the edited mockup (ActivityResultHandler).
                        setResult(RESULT_OK, mockupConverter.mockupToIntent(editedMockup));
                        FinishUtility.finishToHome(MockupUploadActivity.this);
                        break;
                    case 1:
                        if (nicknameManager.hasNotFoundNickname()) {
                            nicknameManager.showNotFoundToast(null, uploadState);
                        } else {
                            ErrorLogger log = new ErrorLogger();
                            log.logError(MockupUploadActivity.this, "MockupUploadActivity", "handler_savemockup", MockupUploadActivity.this.getResources().getString(R.string.handler_error), 2, true, uploadState);
                        }
                        break;
                }
            }
            catch (Exception ex) {
                new ErrorLogger().logError(MockupUploadActivity.this,"MockupUploadActivity",
                        "handler_savemockup", ex.getMessage(), 2,true, uploadState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Uses the same single-retry pattern as removeRunnable, except that the wait and retry are
     * skipped when the first attempt left the not-found flag set by saveMockupToServer.
     */
    private final Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {
                if (saveMockupToServer()) {
                    bundle.putInt("action", 0);
                }
                else {
                    if (nicknameManager.hasNotFoundNickname()) { //no retry when a mentioned nickname was not found
                        bundle.putInt("action", 1);
                    }
                    else {
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        if (saveMockupToServer()) {
                            bundle.putInt("action", 0);
                        }
                        else {
                            bundle.putInt("action", 1);
                        }
                    }
                }

                msg.setData(bundle);
                saveHandler.sendMessage(msg);
            }
            catch (Exception ex) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                saveHandler.sendMessage(msg);

                new ErrorLogger().logError(MockupUploadActivity.this,"MockupUploadActivity",
                        "runnable_savemockup", ex.getMessage(), 2, false,uploadState);
            }
        }
    };
}

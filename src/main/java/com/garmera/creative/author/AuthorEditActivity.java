/*
 * Screen where the signed-in user, an admin, or a moderator with higher authorization edits a
 * profile: name, bio, country, web link, social handles and photo. The user comes from the start
 * intent's extras and fills the form. The save menu item runs validateAndSave, and startSaveUser
 * then hands the work to a background thread running sendUserUpdate, which reports 0 or 1 to
 * saveHandler on the main thread. If a failed save had already named a new photo, a second thread
 * moves that file to a trash path. A lifecycle number, state, goes to every error log and is
 * checked before toasts and dialogs are shown.
 */
package com.garmera.creative.author;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.PermissionUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.TextUtility;
import app.core.ThemeUtility;
import app.core.TraceEdit;
import app.core.TraceUploadLimiter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.http.InsertIdHelper;
import app.http.RequestParam;
import app.http.RequestService;
import app.http.UploadFolder;

import app.session.SignInManager;
import app.session.User;
import app.session.UserCache;
import app.session.UserUtility;

import analytics.ScreenTracker;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;
import com.garmera.creative.signin.SignInActivity;

import androidx.activity.OnBackPressedCallback;

import com.bumptech.glide.request.RequestListener;

import app.request.RequestBuilder;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import threads.ThreadHelper;

public class AuthorEditActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * The resized photo is written as JPEG at the highest quality, into a file whose name ends in
     * .jpg.
     */
    private static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    private static final int COMPRESS_QUALITY = 100;
    /**
     * Serves two checks. previewSelectedPhoto uses it as the smallest allowed shorter side of a
     * picked photo, and sendUserUpdate uses it as the target length of the shorter side when
     * resizing before upload.
     */
    private static final int MAX_PHOTO_DIMENSION = 512;

    /**
     * Lifecycle marker passed to every ErrorLogger call and checked with BinaryUtility.isZeroOrOne
     * before any toast or dialog. It is 0 from initializeVars, onStart and onResume, 1 after
     * onPause or onStop, and 2 once onDestroy starts.
     */
    private int state;
    private MaterialCardView photoCard;
    private ImageView photoView;
    private EditText nameEdit;
    private EditText bioEdit;
    private AutoCompleteTextView countryEdit;
    private EditText webEdit;
    private EditText playStoreEdit;
    private EditText facebookEdit;
    private EditText instagramEdit;
    private EditText threadsEdit;
    private EditText twitterEdit;
    private EditText youtubeEdit;
    private EditText tiktokEdit;
    private EditText telegramEdit;
    /**
     * Profile being edited, built from the start intent's extras in readIntentUser. It stays null
     * when the intent carries no id extra.
     */
    private User user;
    /**
     * Cache folder where the resized photo is written before upload. photoFileName and photoFolder
     * name that file and its remote subfolder, and readIntentUser resets both to empty for each
     * loaded user.
     */
    private String cacheFolderPath;
    private String photoFileName;
    private String photoFolder;
    /**
     * Set only when a picked photo passes the checks in previewSelectedPhoto, and cleared by the
     * Remove button. photoChanged becomes true on either a pick or a remove, and it is what makes
     * sendUserUpdate drop the old server photo.
     */
    private Uri selectedPhotoUri;
    private boolean photoChanged;
    private SettingsPreferences themeManager;
    private SignInManager signInSession;
    private RequestService serverClient;
    private UserUtility userRepository;
    private ProgressDialog progressDialog;
    /**
     * Upload limiter, created once in initializeVars and destroyed in onDestroy. It is consulted
     * before a save and again when choosing which failure message to show.
     */
    private TraceUploadLimiter uploadCounter;
    /**
     * Created per user in readIntentUser only when editing is allowed, so it can be null. Every
     * use checks for that.
     */
    private TraceEdit actionLimiter;
    /**
     * Session id recorded when the user was last loaded, or an empty string when signed out.
     * checkSignInChanged compares the current id with it on every resume.
     */
    private String lastSignInId;
    /**
     * Ensures the postponed enter transition starts once, whether the photo's pre-draw listener or
     * the 5-second fallback runs first.
     */
    private boolean transitionStarted;
    private Handler mainHandler;

    /**
     * Each background job keeps a reference to its thread so that a new run, a sign-in change or
     * onDestroy can pass it to ThreadHelper.stopThread.
     */
    private Thread saveThread;
    private Handler removePhotoHandler;
    private Runnable removePhotoRunnable;
    private Thread removePhotoThread;

    /**
     * Set true inside sendUserUpdate once the server accepts the creative name. saveRunnable and
     * saveHandler read it to tell a name rejection apart from a later failure, and the handler
     * resets it after each result.
     */
    private boolean saving;

    /**
     * The photo cleanup handler and runnable are built here, while saveHandler and saveRunnable
     * are field initializers. All of them exist before onCreate runs.
     */
    public AuthorEditActivity() {

        super();

        // Receives the result of removePhotoRunnable on the main thread. Action 1 means both move
        // attempts failed and is only logged; action 0 needs nothing more.
        this.removePhotoHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                try {

                    Bundle bundle = msg.getData();
                    int action = bundle.getInt("action");

                    if (action == 1) {

                        new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "handler_removecreativephoto", getResources().getString(R.string.handler_error), 2, false, state);
                    }
                } catch (Exception e) {

                    new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "handler_removecreativephoto", e.getMessage(), 2, false, state);
                }

                super.handleMessage(msg);
            }
        };

        // Runs on removePhotoThread. It tries once, waits serverurl_sleep milliseconds, tries
        // again, and then posts 0 for success or 1 for failure. An exception, including an
        // interrupted sleep, also posts 1, so the handler always gets a message.
        this.removePhotoRunnable = new Runnable() {
            @Override
            public void run() {

                Bundle bundle = new Bundle();
                Message msg = Message.obtain();

                try {

                    if (removeCreativePhotoOnServer()) {

                        bundle.putInt("action", 0);
                    } else {

                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                        if (removeCreativePhotoOnServer()) {

                            bundle.putInt("action", 0);
                        } else {

                            bundle.putInt("action", 1);
                        }
                    }

                    msg.setData(bundle);
                    removePhotoHandler.sendMessage(msg);
                } catch (Exception e) {

                    bundle.putInt("action", 1);

                    msg.setData(bundle);
                    removePhotoHandler.sendMessage(msg);

                    new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "runnable_removecreativephoto", e.getMessage(), 2, false, state);
                }
            }
        };
    }

    /**
     * Runs on saveThread and performs the save in order: name check, removal of the old server
     * photo, upload of the new one, the profile update, then local session and cache. It returns
     * true only when the update request succeeds. Any earlier failed step or any exception returns
     * false, and saving then tells the caller whether the name check was passed.
     */
    private boolean sendUserUpdate() {

        try {

            // Reset first so that a run ending before the name check leaves saving false, which
            // the caller reads as a name rejection.
            saving = false;

            // Removes the cached photo left by an earlier attempt; photoFileName still holds that
            // attempt's name at this point.
            deleteCacheFile();

            // Permission is checked again on the worker thread. When the upload limiter refuses,
            // the method falls through to false with saving still false.
            if (canEditUser() && uploadCounter.canUploadTrace()) {

                String creativeName = nameEdit.getText().toString().trim();

                RequestBuilder requestBuilder = new RequestBuilder(this);
                // The server checks the trimmed new name for this user before anything is changed.
                // A null, empty or unsuccessful response ends the run with saving false.
                requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/check_creativename"));
                requestBuilder.addParam(new RequestParam("user", this.user.getUserId()));
                requestBuilder.addParam(new RequestParam("creativename", creativeName));
                String jsonResult = serverClient.executeRequest(requestBuilder.build(), true);

                if (jsonResult != null && !jsonResult.isEmpty() && serverClient.isSuccessResponse(jsonResult)) {

                    saving = true;

                    // When the photo was replaced or removed and the current photo path contains
                    // /userphoto/, the old file is removed on the server first. If that request
                    // fails, the method returns false before any upload or update is sent.
                    if (this.photoChanged && this.user.getCreativePhoto().contains("/userphoto/")) {

                        RequestBuilder removeBuilder = new RequestBuilder(this);
                        removeBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/remove_userphoto"));
                        removeBuilder.addParam(new RequestParam("user", this.user.getUserId()));
                        removeBuilder.addParam(new RequestParam("usercreativephoto", this.user.getCreativePhoto()));
                        removeBuilder.addParam(new RequestParam("userauthorization", String.valueOf(this.user.getAuthorization())));
                        String removeResponse = serverClient.executeRequest(removeBuilder.build(), true);

                        if (removeResponse == null || removeResponse.isEmpty() || !serverClient.isSuccessResponse(removeResponse)) {
                            return false;
                        }
                    }

                    boolean uploaded = true;
                    // uploaded stays true when no new photo was picked, so a text-only edit or a
                    // photo removal goes straight to the update request.
                    if (this.selectedPhotoUri != null) {

                        // A fresh id from InsertIdHelper names the file; for example, id 57 gives
                        // 57.jpg. An invalid id marks the upload as failed, so no update is sent.
                        int idImageUpload = InsertIdHelper.getInsertId(this);

                        if (InsertIdHelper.isValidId(idImageUpload)) {

                            this.photoFileName = idImageUpload + ".jpg";

                            ImageDecoder.Source source = ImageDecoder.createSource(this.getContentResolver(), this.selectedPhotoUri);
                            Bitmap selectedBitmap = ImageDecoder.decodeBitmap(source);

                            int newWidth;
                            int newHeight;

                            int originalWidth = selectedBitmap.getWidth();
                            int originalHeight = selectedBitmap.getHeight();

                            // Scales the shorter side to MAX_PHOTO_DIMENSION and keeps the aspect
                            // ratio; a square takes the portrait branch. For 2000x1500, newHeight
                            // is 512, ratio is 51200/1500 = 34.13, and newWidth is 2000*34.13/100
                            // = 682. For 1000x3000, newWidth is 512, ratio is 51.2, and newHeight
                            // is 1536. A picture whose shorter side is already 512 or less keeps
                            // its size.
                            if (originalWidth > originalHeight) {

                                newHeight = AuthorEditActivity.MAX_PHOTO_DIMENSION;

                                if (newHeight < originalHeight) {

                                    double ratio = ((double) AuthorEditActivity.MAX_PHOTO_DIMENSION * 100) / (double) selectedBitmap.getHeight();
                                    newWidth = (int) (selectedBitmap.getWidth() * ratio / 100);
                                } else {

                                    newHeight = originalHeight;
                                    newWidth = originalWidth;
                                }
                            } else {

                                newWidth = AuthorEditActivity.MAX_PHOTO_DIMENSION;

                                if (newWidth < originalWidth) {

                                    double ratio = ((double) AuthorEditActivity.MAX_PHOTO_DIMENSION * 100) / (double) selectedBitmap.getWidth();
                                    newHeight = (int) (selectedBitmap.getHeight() * ratio / 100);
                                } else {

                                    newHeight = originalHeight;
                                    newWidth = originalWidth;
                                }
                            }

                            // createScaledBitmap runs even when the size is unchanged. The true
                            // flag asks for filtered, smoother scaling.
                            Bitmap selectedBitmapResize = Bitmap.createScaledBitmap(selectedBitmap, newWidth, newHeight, true);

                            // The cache folder is created on first use. A file with the same name
                            // from an earlier run is deleted so that createNewFile can succeed.
                            File directory = new File(this.cacheFolderPath);
                            if (!directory.exists()) {

                                directory.mkdirs();
                            }

                            File selectedImageFile = new File(this.cacheFolderPath + this.photoFileName);
                            if (selectedImageFile.exists()) {

                                selectedImageFile.delete();
                            }

                            boolean fileCreated = selectedImageFile.createNewFile();
                            // From here, uploaded becomes true only if the file is created, the
                            // upload folder is known and uploadFile succeeds.
                            uploaded = false;

                            if (fileCreated) {

                                // The JPEG is written, flushed and closed before uploadFile reads
                                // it back from the same cache path.
                                OutputStream stream = Files.newOutputStream(selectedImageFile.toPath());
                                selectedBitmapResize.compress(AuthorEditActivity.COMPRESS_FORMAT, AuthorEditActivity.COMPRESS_QUALITY, stream);
                                stream.flush();
                                stream.close();

                                // Stored on the activity because the new photo URL,
                                // removeCreativePhotoOnServer and saveHandler all build paths from
                                // it, even after this run fails.
                                this.photoFolder = UploadFolder.getUploadFolder(this);
                                if (this.photoFolder != null && !this.photoFolder.isEmpty()) {

                                    // The remote path is userphoto/ plus the folder plus the file
                                    // name. The local source is the JPEG just written to the cache
                                    // folder.
                                    uploaded = serverClient.uploadFile("userphoto/" + this.photoFolder + this.photoFileName, this.cacheFolderPath + this.photoFileName);
                                }
                            }
                        } else {

                            uploaded = false;
                        }
                    }

                    if (uploaded) {

                        String country = this.countryEdit.getText().toString().trim();
                        // The literal text Country is treated as no country, so an empty string is
                        // sent and stored.
                        if (country.equals("Country")) {

                            country = "";
                        }

                        String bio = this.bioEdit.getText().toString().trim();
                        String playStore = this.cleanUrl(this.playStoreEdit.getText().toString()).replace("play.google.com/store/apps/dev?id=", "");
                        String instagram = this.cleanUrl(this.instagramEdit.getText().toString()).replace("instagram.com/", "");
                        String threads = this.cleanUrl(this.threadsEdit.getText().toString()).replace("threads.net/@", "");
                        String twitter = this.cleanUrl(this.twitterEdit.getText().toString()).replace("twitter.com/", "").replace("x.com/", "");
                        String facebook = this.cleanUrl(this.facebookEdit.getText().toString()).replace("facebook.com/", "");
                        String web = this.webEdit.getText().toString().trim();
                        String youtube = this.cleanUrl(this.youtubeEdit.getText().toString()).replace("youtube.com/", "");
                        String tiktok = this.cleanUrl(this.tiktokEdit.getText().toString()).replace("tiktok.com/", "");
                        String telegram = this.cleanUrl(this.telegramEdit.getText().toString()).replace("t.me/", "");
                        String creativePhoto = this.user.getCreativePhoto();

                        // Chooses the photo value to send. It is the public URL of the uploaded
                        // file when one was picked, the text null when the photo was removed, or
                        // the current value when the photo was untouched.
                        if (this.selectedPhotoUri != null) {

                            // The stored value is the full public URL: the serverurl_httpuserphoto
                            // string, then the upload folder, then the file name.
                            creativePhoto = this.getResources().getString(R.string.serverurl_httpuserphoto) + this.photoFolder + this.photoFileName;
                        } else if (this.photoChanged) {

                            creativePhoto = "null";
                        }

                        RequestBuilder updateBuilder = new RequestBuilder(this);
                        updateBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/update_user"));
                        updateBuilder.addParam(new RequestParam("user", this.user.getUserId()));
                        updateBuilder.addParam(new RequestParam("userauthorization", String.valueOf(this.user.getAuthorization())));
                        updateBuilder.addParam(new RequestParam("country", country));
                        updateBuilder.addParam(new RequestParam("bio", bio));
                        updateBuilder.addParam(new RequestParam("playstore", playStore));
                        updateBuilder.addParam(new RequestParam("instagram", instagram));
                        updateBuilder.addParam(new RequestParam("threads", threads));
                        updateBuilder.addParam(new RequestParam("twitter", twitter));
                        updateBuilder.addParam(new RequestParam("facebook", facebook));
                        updateBuilder.addParam(new RequestParam("web", web));
                        updateBuilder.addParam(new RequestParam("youtube", youtube));
                        updateBuilder.addParam(new RequestParam("tiktok", tiktok));
                        updateBuilder.addParam(new RequestParam("telegram", telegram));
                        // The current name and photo go under creativename and creativephoto, and
                        // the new ones under the newcreative keys, so the server receives both the
                        // before and the after values.
                        updateBuilder.addParam(new RequestParam("creativename", this.user.getCreativeName()));
                        updateBuilder.addParam(new RequestParam("creativephoto", this.user.getCreativePhoto()));
                        updateBuilder.addParam(new RequestParam("newcreativename", creativeName));
                        updateBuilder.addParam(new RequestParam("newcreativephoto", creativePhoto));
                        String updateResult = serverClient.executeRequest(updateBuilder.build(), true);

                        if (updateResult != null && !updateResult.isEmpty() && serverClient.isSuccessResponse(updateResult)) {

                            // The sign-in session is updated only when the edited profile belongs
                            // to the signed-in user. An admin or moderator editing someone else
                            // leaves their own session unchanged.
                            if (this.user.isSignedInUser()) {

                                this.signInSession.setCountry(country);
                                this.signInSession.setBio(bio);
                                this.signInSession.setPlayStore(playStore);
                                this.signInSession.setInstagram(instagram);
                                this.signInSession.setThreads(threads);
                                this.signInSession.setTwitter(twitter);
                                this.signInSession.setFacebook(facebook);
                                this.signInSession.setWeb(web);
                                this.signInSession.setYoutube(youtube);
                                this.signInSession.setTiktok(tiktok);
                                this.signInSession.setTelegram(telegram);
                                this.signInSession.setCreativeName(creativeName);
                                this.signInSession.setCreativePhoto(creativePhoto);
                            }

                            // updatedUser starts from the session, but every profile field is then
                            // copied from the edited user or the form. It therefore describes the
                            // edited profile even when that is not the signed-in user.
                            // creativeNickname holds the name from before the edit, and the cache
                            // entry is built from the user id and that previous name.
                            User updatedUser = new User(this, this.signInSession);

                            updatedUser.setUserId(this.user.getUserId());
                            updatedUser.setDisplayName(this.user.getDisplayName());
                            updatedUser.setFamilyName(this.user.getFamilyName());
                            updatedUser.setGivenName(this.user.getGivenName());
                            updatedUser.setPhoto(this.user.getPhoto());
                            updatedUser.setCountry(country);
                            updatedUser.setBio(bio);
                            updatedUser.setPlayStore(playStore);
                            updatedUser.setInstagram(instagram);
                            updatedUser.setThreads(threads);
                            updatedUser.setTwitter(twitter);
                            updatedUser.setFacebook(facebook);
                            updatedUser.setWeb(web);
                            updatedUser.setYoutube(youtube);
                            updatedUser.setTiktok(tiktok);
                            updatedUser.setTelegram(telegram);
                            updatedUser.setAuthorization(this.user.getAuthorization());
                            updatedUser.setBanned(this.user.getBanned());
                            updatedUser.setCreativeName(creativeName);
                            updatedUser.setCreativePhoto(creativePhoto);
                            updatedUser.setCreativeNickname(this.user.getCreativeName());

                            UserCache userCache = new UserCache(this, this.signInSession, updatedUser.getUserId(), updatedUser.getCreativeNickname());
                            userCache.updateCache(updatedUser, System.currentTimeMillis(), true);

                            // An upload is counted against the limiter only when a new photo was
                            // sent. The edit limiter records one edit per successful save.
                            if (this.selectedPhotoUri != null) {

                                uploadCounter.addTraceUpload();
                            }

                            if (this.actionLimiter != null) {

                                this.actionLimiter.recordEdit();
                            }
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {

            // Any exception, from decoding the picture to the network calls, ends here, and the
            // method returns false.
            new ErrorLogger().logError(this, "AuthorEditActivity", "run_saveuser", e.getMessage(), 2, false, this.state);
        }

        return false;
    }

    private String cleanUrl(String url) {

        try {

            return url.trim().replace("www.", "")
                    .replace("https://", "")
                    .replace("http://", "");
        } catch (Exception e) {

            new ErrorLogger().logError(this, "AuthorEditActivity", "get_replacedurl", e.getMessage(), 0, true, this.state);
        }

        return "";
    }

    /**
     * Registers a one-time pre-draw listener on the photo so the enter transition starts once the
     * photo view is about to draw. The listener removes itself first, sets the card's transition
     * name to the user id when the user has one, and starts the transition only if the fallback in
     * initializeClicks has not already done so.
     */
    private void initializePhotoTransition() {

        try {

            photoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    try {
                        photoView.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (!transitionStarted) {
                            if (userRepository.hasId(user)) {
                                photoCard.setTransitionName(user.getUserId());
                            }
                            startPostponedEnterTransition();
                            transitionStarted = true;
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "onPreDraw", e.getMessage(), 0, true, state);
                    }
                    // Returning true lets this frame draw normally.
                    return true;
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "initialize_imageviewtransition", e.getMessage(), 0, true, this.state);
        }
    }

    /**
     * Editing is allowed only for a user with an id, and then only when that user is the signed-in
     * one, when the session is an admin, or when the session is a moderator with strictly greater
     * authorization. A moderator at 3 may edit a user at 2 but not one at 3. An exception is
     * logged and denies editing.
     */
    private boolean canEditUser() {

        try {

            if (userRepository.hasId(user)) {

                return user.isSignedInUser() || signInSession.isAdmin() || (signInSession.isModerator() && signInSession.getAuthorization() > user.getAuthorization());

            }
        } catch (Exception e) {

            new ErrorLogger().logError(this, "AuthorEditActivity", "check_validedituser", e.getMessage(), 0, true, this.state);
        }

        return false;

    }

    /**
     * Accepts a picked image only if its shorter side is at least MAX_PHOTO_DIMENSION and its byte
     * size is within upload_maxfilelenght megabytes. Only then are selectedPhotoUri and
     * photoChanged set and the picture shown. An 800x400 image fails the first check, so the
     * previous choice stays in place.
     */
    private void previewSelectedPhoto(Uri uri) {

        try {

            ImageDecoder.Source source = ImageDecoder.createSource(this.getContentResolver(), uri);
            Bitmap selectedBitmap = ImageDecoder.decodeBitmap(source);

            // The toast appends the limit, so the message ends with 512px.
            if (Math.min(selectedBitmap.getWidth(), selectedBitmap.getHeight()) < MAX_PHOTO_DIMENSION) {

                if (BinaryUtility.isZeroOrOne(this.state)) {

                    Toast.makeText(this, getResources().getString(R.string.uploadhomescreen_templateresolutionerror) + " " + MAX_PHOTO_DIMENSION + "px", Toast.LENGTH_SHORT).show();
                }
            } else {

                InputStream stream = this.getContentResolver().openInputStream(uri);

                double bytes = 0;

                if (stream != null) {

                    // The size is counted by reading the whole stream. 3,145,728 bytes
                    // gives 3.0 MB, which is compared against upload_maxfilelenght.
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = stream.read(buffer)) != -1) {

                        bytes += read;
                    }
                    stream.close();
                }

                // Megabytes here are binary: the byte count is divided by 1,048,576. A size
                // exactly equal to the limit still passes.
                double sizeInMb = bytes / (1024 * 1024);

                if (sizeInMb <= this.getResources().getInteger(R.integer.upload_maxfilelenght)) {

                    this.selectedPhotoUri = uri;
                    this.photoChanged = true;

                    // The local picture is kept out of Glide's disk cache. On a load failure the
                    // placeholder is shown, but the picked Uri stays selected and will still be
                    // uploaded.
                    Glide.with(AuthorEditActivity.this).load(this.selectedPhotoUri).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().placeholder(R.drawable.img_login).listener(new RequestListener() {
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                            try {
                                photoView.setImageResource(R.drawable.img_login);
                            } catch (Exception ex) {
                                new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "onLoadFailed", ex.getMessage(), 0, false, state);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            return onResourceReady((Drawable) resource, model, target, dataSource, isFirstResource);
                        }
                    }).into(photoView);
                } else {

                    if (BinaryUtility.isZeroOrOne(this.state)) {

                        Toast.makeText(this, this.getResources().getString(R.string.upload_sizeerror) + " " + this.getResources().getString(R.string.upload_maxfilesize), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {

            new ErrorLogger().logError(this, "CommunityAddPost", "check_selectedcreativephoto", e.getMessage(), 0, true, this.state);

        }
    }

    /**
     * Must run after onCreate has set the layout, because it looks up every view by id. It creates
     * the helpers, binds the form fields and the country list, and records the sign-in id. Loading
     * the user from the intent comes last because that step needs the views and helpers already in
     * place.
     */
    private void initializeVars() {

        try {

            this.themeManager = new SettingsPreferences(this);
            this.signInSession = new SignInManager(this);
            this.serverClient = new RequestService(this);
            this.userRepository = new UserUtility(this, this.signInSession);

            this.progressDialog = new ProgressDialog(this, this.themeManager);

            // state starts at 0 here, before onStart and onResume set it again.
            this.state = 0;
            this.transitionStarted = false;
            this.mainHandler = new Handler(Looper.getMainLooper());

            Toolbar toolbar = findViewById(R.id.toolbar_accountedit);
            this.setSupportActionBar(toolbar);
            setTitle("");
            if (this.getSupportActionBar() != null) {

                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                this.getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            this.photoCard = findViewById(R.id.materialcardview_accountedit);
            this.photoView = findViewById(R.id.imageview_accountedit);

            this.nameEdit = findViewById(R.id.edittextname_accountedit);
            this.bioEdit = findViewById(R.id.edittextbio_accountedit);

            this.countryEdit = findViewById(R.id.actextviewcountry_accountedit);
            this.webEdit = findViewById(R.id.edittextweb_accountedit);

            this.playStoreEdit = findViewById(R.id.edittextplaystore_accountedit);
            this.facebookEdit = findViewById(R.id.edittextfacebook_accountedit);
            this.instagramEdit = findViewById(R.id.edittextinstagram_accountedit);
            this.threadsEdit = findViewById(R.id.edittextthreads_accountedit);
            this.twitterEdit = findViewById(R.id.edittexttwitter_accountedit);
            this.youtubeEdit = findViewById(R.id.edittextyoutube_accountedit);
            this.tiktokEdit = findViewById(R.id.edittexttiktok_accountedit);
            this.telegramEdit = findViewById(R.id.edittexttelegram_accountedit);

            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.countries, android.R.layout.simple_spinner_dropdown_item);
            this.countryEdit.setAdapter(adapter);

            this.uploadCounter = new TraceUploadLimiter(this, 4);

            // The sign-in id is taken before the user is loaded, so the first onResume finds no
            // change.
            this.setLastSignInId();

            this.readIntentUser();

            new ScreenTracker(AuthorEditActivity.this).trackScreen("AuthorEditActivity");
        } catch (Exception e) {

            new ErrorLogger().logError(this, "AuthorEditActivity", "initialize_var", e.getMessage(), 0, true, this.state);
        }
    }

    /**
     * An empty string stands for signed out, which matches how checkSignInChanged builds the
     * current id.
     */
    private void setLastSignInId() {

        try {

            if (this.signInSession.isSignedIn())  {

                this.lastSignInId = this.signInSession.getId();
            } else {

                this.lastSignInId = "";
            }
        } catch (Exception e) {

            new ErrorLogger().logError(this, "AuthorEditActivity", "set_lastsigninid", e.getMessage(), 0, true, this.state);
        }
    }

    /**
     * Wires the transition fallback, the back button, the country field and the photo tap. It is
     * called from onCreate right after initializeVars, since each listener uses views and fields
     * set there.
     */
    private void initializeClicks() {

        try {

            // Fallback for when the photo never reaches its pre-draw listener: the postponed enter
            // transition starts after 5000 ms anyway. onDestroy removes this callback when it
            // clears mainHandler.
            mainHandler.postDelayed(() -> {
                try {
                    if (!transitionStarted) {
                        startPostponedEnterTransition();
                        transitionStarted = true;
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "run", e.getMessage(), 0, true, state);
                }
            }, 5000);

            // Back is intercepted, so leaving always goes through the exit dialog.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        showExitDialog();
                    } catch (Exception e) {
                        new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "handleOnBackPressed", e.getMessage(), 2, true, state);
                    }
                }
            });

            // The listener consumes every touch event, so the field's own touch handling does not
            // run. Lifting the finger opens the country list, and other actions do nothing.
            this.countryEdit.setOnTouchListener((v, event) -> {

                try {

                    switch (event.getActionMasked()) {

                        case MotionEvent.ACTION_UP:

                            this.countryEdit.showDropDown();
                            break;
                    }

                    return true;
                } catch (Exception e) {

                    new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "onTouch", e.getMessage(), 2, true, state);

                }

                return true;
            });

            this.photoView.setOnClickListener(v -> {
                try {
                    // With no new photo picked and the photo already removed, or stored as the
                    // text null, there is nothing to change or remove, so the picker opens
                    // directly. Otherwise a dialog offers Change or Remove.
                    if (this.selectedPhotoUri == null && (this.photoChanged || this.user.getCreativePhoto().equals("null"))) {
                        this.openImagePicker();
                    } else {
                        this.showPhotoDialog();
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "onClick", e.getMessage(), 2, true, state);
                }
            });
        } catch (Exception e) {

            new ErrorLogger().logError(this, "AuthorEditActivity", "initialize_click", e.getMessage(), 0, true, this.state);
        }
    }

    /**
     * Runs on every onResume. When checkSignInChanged returns true and nobody is signed in, the
     * sign-in screen opens and this activity finishes.
     */
    private void resumeThreads() {

        try {

            if (checkSignInChanged()) {

                if (!this.signInSession.isSignedIn()) {

                    Intent signInIntent = new Intent(AuthorEditActivity.this, SignInActivity.class);
                    this.startActivity(signInIntent);
                    AuthorEditActivity.this.finishAfterTransition();
                }
            }
        } catch (Exception e) {

            new ErrorLogger().logError(this, "AuthorEditActivity", "resume_threads", e.getMessage(), 0, true, this.state);

        }
    }

    /**
     * Returns true when the current sign-in id, or an empty string when signed out, matches
     * lastSignInId, and also after a logged exception. On a mismatch it stops both threads, stores
     * the new id, reloads the user and calls resumeThreads again, where the ids now match, then
     * returns false. For example, after a sign-out elsewhere the id goes from a value to empty:
     * the user is reloaded and the nested resumeThreads opens sign-in.
     */
    private boolean checkSignInChanged() {

        try {

            String currentSignInId = "";

            if (this.signInSession.isSignedIn()) {

                currentSignInId = this.signInSession.getId();
            }

            if (!this.lastSignInId.equals(currentSignInId)) {

                this.destroyThreads();
                this.setLastSignInId();
                this.readIntentUser();
                resumeThreads();

                return false;
            }
        } catch (Exception e) {

            new ErrorLogger().logError(this, "AuthorEditActivity", "check_lastsigninid", e.getMessage(), 0, true, this.state);

        }

        return true;
    }

    /**
     * Checks the form in a fixed order: permission, name, web link, then each social handle from
     * Play Store to Telegram. The first failure focuses that field and shows a toast, and later
     * fields are not checked. When everything passes, saving starts only if something differs from
     * the loaded profile and the edit limiter allows it.
     */
    private void validateAndSave() {

        try {

            if (canEditUser()) {

                String creativeName = this.nameEdit.getText().toString().trim();
                // The name must have at least 3 characters after trimming: ab is rejected, while
                // abc goes on to the text check.
                if (!creativeName.isEmpty() && creativeName.length() >= 3) {

                    if (TextUtility.checkValidText(this, creativeName, true, true, true, true)) {

                        String web = this.webEdit.getText().toString().trim();
                        // An empty web link is allowed. Otherwise the link must pass both
                        // URLUtil.isValidUrl and the Patterns.WEB_URL pattern.
                        if (web.isEmpty() || (URLUtil.isValidUrl(web) && Patterns.WEB_URL.matcher(web).matches())) {

                            // Each handle is cleaned exactly as sendUserUpdate cleans it, so the
                            // value validated here is the value that will be sent.
                            String playStore = this.cleanUrl(this.playStoreEdit.getText().toString()).replace("play.google.com/store/apps/dev?id=", "");
                            if (TextUtility.checkValidText(this, playStore, false, false, false, true)) {

                                String facebook = this.cleanUrl(this.facebookEdit.getText().toString()).replace("facebook.com/", "");
                                if (TextUtility.checkValidText(this, facebook, false, false, false, true)) {

                                    String instagram = this.cleanUrl(this.instagramEdit.getText().toString()).replace("instagram.com/", "");
                                    if (TextUtility.checkValidText(this, instagram, false, false, false, true)) {

                                        String threads = this.cleanUrl(this.threadsEdit.getText().toString()).replace("threads.net/@", "");
                                        if (TextUtility.checkValidText(this, threads, false, false, false, true)) {

                                            String twitter = this.cleanUrl(this.twitterEdit.getText().toString()).replace("twitter.com/", "").replace("x.com/", "");
                                            if (TextUtility.checkValidText(this, twitter, false, false, false, true)) {

                                                String youtube = this.cleanUrl(this.youtubeEdit.getText().toString()).replace("youtube.com/", "");
                                                if (TextUtility.checkValidText(this, youtube, false, false, false, true)) {

                                                    String tiktok = this.cleanUrl(this.tiktokEdit.getText().toString()).replace("tiktok.com/", "");
                                                    if (TextUtility.checkValidText(this, tiktok, false, false, false, true)) {

                                                        String telegram = this.cleanUrl(this.telegramEdit.getText().toString()).replace("t.me/", "");
                                                        if (TextUtility.checkValidText(this, telegram, false, false, false, true)) {

                                                            String country = this.countryEdit.getText().toString().trim();
                                                            if (country.equals("Country")) {

                                                                country = "";
                                                            }

                                                            String bio = this.bioEdit.getText().toString().trim();

                                                            // A save runs only when something differs. That
                                                            // means a picked photo, removal of an existing photo
                                                            // (not one already stored as null), or any changed
                                                            // field. Country is compared ignoring case and the
                                                            // rest exactly, so retyping the same values shows
                                                            // the no-changes toast.
                                                            if (this.selectedPhotoUri != null || (this.photoChanged && !this.user.getCreativePhoto().equals("null")) || !this.user.getCountry().equalsIgnoreCase(country) || !this.user.getBio().equals(bio) || !this.user.getPlayStore().equals(playStore) || !this.user.getInstagram().equals(instagram) || !this.user.getThreads().equals(threads) || !this.user.getTwitter().equals(twitter) || !this.user.getFacebook().equals(facebook) || !this.user.getWeb().equals(web) || !this.user.getYoutube().equals(youtube) || !this.user.getTiktok().equals(tiktok) || !this.user.getTelegram().equals(telegram) || !this.user.getCreativeName().equals(creativeName)) {

                                                                // A null limiter counts as no limit. When the limit
                                                                // is reached, the screen closes to home after the
                                                                // toast and the edits are dropped.
                                                                if (this.actionLimiter == null || !this.actionLimiter.isEditLimitReached()) {

                                                                    this.startSaveUser();
                                                                } else {

                                                                    if (BinaryUtility.isZeroOrOne(this.state)) {

                                                                        Toast.makeText(this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                                                                    }

                                                                    FinishUtility.finishToHome(this);
                                                                }
                                                            } else {

                                                                if (BinaryUtility.isZeroOrOne(this.state)) {

                                                                    Toast.makeText(this, this.getResources().getString(R.string.upload_editerror), Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        } else {

                                                            this.telegramEdit.requestFocus();

                                                            if (BinaryUtility.isZeroOrOne(this.state)) {

                                                                Toast.makeText(this, this.getResources().getString(R.string.accountedit_error), Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    } else {

                                                        this.tiktokEdit.requestFocus();

                                                        if (BinaryUtility.isZeroOrOne(this.state)) {

                                                            Toast.makeText(this, this.getResources().getString(R.string.accountedit_error), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                } else {

                                                    this.youtubeEdit.requestFocus();

                                                    if (BinaryUtility.isZeroOrOne(this.state)) {

                                                        Toast.makeText(this, this.getResources().getString(R.string.accountedit_error), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            } else {

                                                this.twitterEdit.requestFocus();

                                                if (BinaryUtility.isZeroOrOne(this.state)) {

                                                    Toast.makeText(this, this.getResources().getString(R.string.accountedit_error), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } else {

                                            this.threadsEdit.requestFocus();

                                            if (BinaryUtility.isZeroOrOne(this.state)) {

                                                Toast.makeText(this, this.getResources().getString(R.string.accountedit_error), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } else {

                                        this.instagramEdit.requestFocus();

                                        if (BinaryUtility.isZeroOrOne(this.state)) {

                                            Toast.makeText(this, this.getResources().getString(R.string.accountedit_error), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {

                                    this.facebookEdit.requestFocus();

                                    if (BinaryUtility.isZeroOrOne(this.state)) {

                                        Toast.makeText(this, this.getResources().getString(R.string.accountedit_error), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {

                                this.playStoreEdit.requestFocus();

                                if (BinaryUtility.isZeroOrOne(this.state)) {

                                    Toast.makeText(this, this.getResources().getString(R.string.accountedit_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {

                            this.webEdit.requestFocus();

                            if (BinaryUtility.isZeroOrOne(this.state)) {

                                Toast.makeText(this, this.getResources().getString(R.string.weblink_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {

                        this.nameEdit.requestFocus();

                        if (BinaryUtility.isZeroOrOne(this.state)) {

                            Toast.makeText(this, this.getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {

                    this.nameEdit.requestFocus();

                    if (BinaryUtility.isZeroOrOne(this.state)) {

                        Toast.makeText(this, this.getResources().getString(R.string.accountedit_nameempty), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {

            new ErrorLogger().logError(this, "CommunityAddPost", "initialize_saveuser", e.getMessage(), 0, true, this.state);
        }
    }

    /**
     * Fills the form from user. When a public photo URL exists, Glide loads it with full disk
     * caching, and the transition starts from onResourceReady or onLoadFailed so the screen
     * appears once the image is settled. Without a URL, the placeholder is set and the transition
     * starts at once.
     */
    private void loadUserLayout() {

        try {

            String creativePhoto = userRepository.getPublicPhoto(this.user);
            if (!creativePhoto.isEmpty()) {

                Glide.with(AuthorEditActivity.this).load(creativePhoto).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().placeholder(R.drawable.img_login).listener(new RequestListener() {
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        try {
                            initializePhotoTransition();
                        } catch (Exception e) {
                            new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "onResourceReady", e.getMessage(), 0, false, state);
                        }
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                        try {
                            initializePhotoTransition();
                            photoView.setImageResource(R.drawable.img_login);
                        } catch (Exception ex) {
                            new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "onLoadFailed", ex.getMessage(), 0, false, state);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        return onResourceReady((Drawable) resource, model, target, dataSource, isFirstResource);
                    }
                }).into(photoView);
            } else {

                initializePhotoTransition();
                photoView.setImageResource(R.drawable.img_login);
            }

            // The name comes from getPublicName rather than the stored field. The other fields are
            // set only when non-null and non-empty, so empty values leave the layout's defaults.
            this.nameEdit.setText(userRepository.getPublicName(this.user));

            if (this.user.getBio() != null && !this.user.getBio().isEmpty()) {

                this.bioEdit.setText(this.user.getBio());
            }

            if (this.user.getCountry() != null && !this.user.getCountry().isEmpty()) {

                this.countryEdit.setText(this.user.getCountry(), false);
            }

            if (this.user.getWeb() != null && !this.user.getWeb().isEmpty()) {

                this.webEdit.setText(this.user.getWeb());
            }

            //Social
            if (this.user.getPlayStore() != null && !this.user.getPlayStore().isEmpty()) {

                this.playStoreEdit.setText(this.user.getPlayStore());
            }

            if (this.user.getFacebook() != null && !this.user.getFacebook().isEmpty()) {

                this.facebookEdit.setText(this.user.getFacebook());
            }

            if (this.user.getInstagram() != null && !this.user.getInstagram().isEmpty()) {

                this.instagramEdit.setText(this.user.getInstagram());
            }

            if (this.user.getThreads() != null && !this.user.getThreads().isEmpty()) {

                this.threadsEdit.setText(this.user.getThreads());
            }

            if (this.user.getTwitter() != null && !this.user.getTwitter().isEmpty()) {

                this.twitterEdit.setText(this.user.getTwitter());
            }

            if (this.user.getYoutube() != null && !this.user.getYoutube().isEmpty()) {

                this.youtubeEdit.setText(this.user.getYoutube());
            }

            if (this.user.getTiktok() != null && !this.user.getTiktok().isEmpty()) {

                this.tiktokEdit.setText(this.user.getTiktok());
            }

            if (this.user.getTelegram() != null && !this.user.getTelegram().isEmpty()) {

                this.telegramEdit.setText(this.user.getTelegram());
            }
        } catch (Exception e) {

            new ErrorLogger().logError(this, "AuthorEditActivity", "initialize_userlayout", e.getMessage(), 0, true, this.state);
        }
    }

    /**
     * Shows the progress dialog, stops any earlier save thread and starts a new one on
     * saveRunnable. saveHandler dismisses the dialog when the result arrives.
     */
    private void startSaveUser() {

        try {

            if (BinaryUtility.isZeroOrOne(this.state)) {

                this.progressDialog.show();
            }

            ThreadHelper.stopThread(this, this.saveThread, this.saveHandler, null);
            this.saveThread = new Thread(this.saveRunnable);
            this.saveThread.start();
        } catch (Exception e) {

            new ErrorLogger().logError(this, "AuthorEditActivity", "save_user", e.getMessage(), 0, true, this.state);
        }
    }

    /**
     * Main-thread end of a save. Action 0 confirms success and goes home. Action 1 picks one of
     * four cases: name rejection, upload limit reached, cleanup of a photo named in this session,
     * or a logged generic failure.
     */
    private final Handler saveHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action) {

                    // Success: the dialog closes, a toast confirms when allowed, and the screen
                    // returns home.
                    case 0:
                        progressDialog.dismiss();

                        if (BinaryUtility.isZeroOrOne(state)) {

                            Toast.makeText(AuthorEditActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                        }

                        FinishUtility.finishToHome(AuthorEditActivity.this);
                        break;

                    case 1:
                        // saving is false only if this run ended before the creative-name check
                        // succeeded. Unless the upload limit is reached, that case is reported
                        // to the user as a duplicate name.
                        if (!saving && !uploadCounter.isTraceUploadLimited()) {

                            progressDialog.dismiss();

                            nameEdit.requestFocus();

                            if (BinaryUtility.isZeroOrOne(state)) {

                                Toast.makeText(AuthorEditActivity.this, getResources().getString(R.string.accountedit_nameduplicate), Toast.LENGTH_SHORT).show();
                            }
                        } else if (uploadCounter.isTraceUploadLimited()) {
                            // Upload limit reached: the dialog explains this and then leads home.
                            progressDialog.dismiss();
                            showUploadErrorDialog();
                        } else if (photoFolder != null && !photoFolder.isEmpty() && photoFileName != null && !photoFileName.isEmpty()) {

                            progressDialog.dismiss();

                            new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "handler_saveuser", getResources().getString(R.string.handler_error), 2, true, state);

                            // A photo folder and file name being set means this run got as far as
                            // naming, and possibly uploading, a new photo. A background thread
                            // therefore moves that file to the trash path, replacing any earlier
                            // cleanup thread.
                            ThreadHelper.stopThread(AuthorEditActivity.this, removePhotoThread, removePhotoHandler, null);
                            removePhotoThread = new Thread(removePhotoRunnable);
                            removePhotoThread.start();
                        } else {

                            // Any other failure is only logged, and the form stays open for
                            // another attempt.
                            progressDialog.dismiss();

                            new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "handler_saveuser", getResources().getString(R.string.handler_error), 2, true, state);
                        }

                        break;
                }

                // Cleared after every result so the next save starts from false.
                saving = false;
            } catch (Exception e) {

                new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "handler_saveuser", e.getMessage(), 2, true, state);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Shown when the upload limiter is reached after a failed save. Closing it with OK and
     * dismissing it both lead home.
     */
    private void showUploadErrorDialog() {

        try {

            if (BinaryUtility.isZeroOrOne(this.state)) {

                AlertDialog.Builder builder;

                if (this.themeManager.isDarkMode()) {

                    builder = new AlertDialog.Builder(AuthorEditActivity.this, R.style.AppTheme_Dialog_Dark);
                } else {

                    builder = new AlertDialog.Builder(AuthorEditActivity.this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(this.getResources().getString(R.string.traceuploaderror_title));
                builder.setMessage(this.getResources().getString(R.string.traceuploaderror_message));
                builder.setPositiveButton(this.getResources().getString(R.string.ok), (dialog, which) -> {
                    try {

                        dialog.dismiss();
                        FinishUtility.finishToHome(AuthorEditActivity.this);
                    } catch (Exception e) {

                        new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "onClick", e.getMessage(), 2, true, state);
                    }
                });
                builder.setOnDismissListener(dialog -> {
                    try {

                        FinishUtility.finishToHome(AuthorEditActivity.this);
                    } catch (Exception e) {

                        new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "onDismiss", e.getMessage(), 0, true, state);
                    }
                });

                builder.show();
            }
        } catch (Exception e) {

            new ErrorLogger().logError(this, "AuthorEditActivity", "show_traceuploaderrordialog", e.getMessage(), 0, true, this.state);
        }
    }

    /**
     * Calls sendUserUpdate and retries at most once. No retry happens when the upload limit is
     * reached, when the name check was not passed (saving false), or when a photo file name was
     * already assigned in this session. The result, 0 or 1, always goes to saveHandler, including
     * after an exception.
     */
    private final Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {

                if (sendUserUpdate()) {

                    bundle.putInt("action", 0);
                } else if (uploadCounter.isTraceUploadLimited() || !saving || (photoFileName != null && !photoFileName.isEmpty())) {

                    bundle.putInt("action", 1);
                } else {

                    // Retry path, reached only after a failure past the name check on a save that
                    // named no photo. It waits serverurl_sleep milliseconds first.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (sendUserUpdate()) {

                        bundle.putInt("action", 0);
                    } else {

                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);
                saveHandler.sendMessage(msg);
            } catch (Exception e) {

                bundle.putInt("action", 1);

                msg.setData(bundle);
                saveHandler.sendMessage(msg);

                new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "runnable_saveuser", e.getMessage(), 2, false, state);
            }
        }
    };

    /**
     * Passes each background thread with its handler to ThreadHelper.stopThread. Used in onDestroy
     * and when the sign-in changes.
     */
    private void destroyThreads() {

        try {

            ThreadHelper.stopThread(this, this.saveThread, this.saveHandler, null);
            ThreadHelper.stopThread(this, this.removePhotoThread, this.removePhotoHandler, null);
        } catch (Exception e) {

            new ErrorLogger().logError(this, "AuthorEditActivity", "destroy_threads", e.getMessage(), 0, true, this.state);
        }
    }

    /**
     * Deletes the local JPEG for the current photoFileName when both it and the cache folder path
     * are set. Called at the start of each save attempt and in onDestroy.
     */
    private void deleteCacheFile() {

        try {

            if (this.cacheFolderPath != null && !this.cacheFolderPath.isEmpty() && this.photoFileName != null && !this.photoFileName.isEmpty()) {

                File cacheFile = new File(this.cacheFolderPath + this.photoFileName);
                if (cacheFile.exists()) {

                    cacheFile.delete();
                }
            }
        } catch (Exception e) {

            new ErrorLogger().logError(this, "AuthorEditActivity", "delete_cachefile", e.getMessage(), 0, false, this.state);
        }
    }

    /**
     * Moves /userphoto/ plus folder plus file to /userphoto/trash/ plus the same file name. With
     * no folder or file name there is nothing to move, and it returns true. The return value of
     * moveFile is not read, so only an exception makes this return false and trigger the retry in
     * removePhotoRunnable.
     */
    private boolean removeCreativePhotoOnServer() {

        try {

            if (this.photoFolder != null && !this.photoFolder.isEmpty() && this.photoFileName != null && !this.photoFileName.isEmpty()) {

                String photoUrlDeleted = "/userphoto/" + this.photoFolder + this.photoFileName;
                String photoUrlTrash = "/userphoto/trash/" + this.photoFileName;

                this.serverClient.moveFile(photoUrlDeleted, photoUrlTrash);
            }

            return true;
        } catch (Exception e) {

            new ErrorLogger().logError(this, "AuthorEditActivity", "run_removecreativephoto", e.getMessage(), 2, false, this.state);
        }

        return false;
    }

    /**
     * Change opens the picker. Remove clears any picked photo, marks the photo as changed and
     * shows the placeholder, so the next save sends the text null as the new photo.
     */
    private void showPhotoDialog() {

        try {

            if (BinaryUtility.isZeroOrOne(this.state)) {

                AlertDialog.Builder builder;

                if (this.themeManager.isDarkMode()) {

                    builder = new AlertDialog.Builder(AuthorEditActivity.this, R.style.AppTheme_Dialog_Dark);
                } else {

                    builder = new AlertDialog.Builder(AuthorEditActivity.this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(getResources().getString(R.string.picture_profile));
                builder.setMessage(getResources().getString(R.string.editpicture_message));
                builder.setPositiveButton(getResources().getString(R.string.change), (dialog, which) -> {
                    try {

                        openImagePicker();
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "onClick", e.getMessage(), 2, true, state);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.remove), (dialog, which) -> {
                    try {
                        selectedPhotoUri = null;
                        photoChanged = true;
                        photoView.setImageResource(R.drawable.img_login);
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "onClick", e.getMessage(), 2, true, state);
                    }
                });

                builder.show();
            }
        } catch (Exception e) {

            new ErrorLogger().logError(this, "AuthorEditActivity", "show_creativephotodialog", e.getMessage(), 0, true, this.state);
        }
    }

    /**
     * OK leaves for home without saving; Cancel only closes the dialog.
     */
    private void showExitDialog() {

        try {

            if (BinaryUtility.isZeroOrOne(this.state)) {

                AlertDialog.Builder builder;

                if (this.themeManager.isDarkMode()) {

                    builder = new AlertDialog.Builder(AuthorEditActivity.this, R.style.AppTheme_Dialog_Dark);
                } else {

                    builder = new AlertDialog.Builder(AuthorEditActivity.this, R.style.AppTheme_Dialog);
                }

                builder.setTitle(getResources().getString(R.string.exit));
                builder.setMessage(getResources().getString(R.string.exit_message));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                        FinishUtility.finishToHome(AuthorEditActivity.this);
                    } catch (Exception e) {
                        new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "onClick", e.getMessage(), 2, true, state);
                    }
                });

                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "onClick", e.getMessage(), 2, true, state);
                    }
                });

                builder.show();
            }
        } catch (Exception e) {

            new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "execute_back", e.getMessage(), 2, true, this.state);

        }
    }

    /**
     * Opens a content picker for any image type when read permission is held. Otherwise it shows a
     * toast and requests the permission, and onRequestPermissionsResult reopens the picker once it
     * is granted.
     */
    private void openImagePicker() {

        try {

            if (PermissionUtility.canReadImages(AuthorEditActivity.this)) {

                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);

                imagePickerLauncher.launch(intent);
            } else {

                if (BinaryUtility.isZeroOrOne(this.state)) {

                    Toast.makeText(AuthorEditActivity.this, this.getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                }

                PermissionUtility.requestReadImages(AuthorEditActivity.this);
            }
        } catch (Exception e) {

            new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "open_imagepicker", e.getMessage(), 2, true, this.state);
        }
    }

    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * activity starts, as registerForActivityResult requires. Only a RESULT_OK result carrying a
     * data Uri reaches previewSelectedPhoto; cancelling leaves the form as it was.
     */
    private final androidx.activity.result.ActivityResultLauncher imagePickerLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new androidx.activity.result.ActivityResultCallback() {
        @Override
        public void onActivityResult(Object o) {
            onResult((androidx.activity.result.ActivityResult) o);
        }

        public void onResult(androidx.activity.result.ActivityResult result) {
            try {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null && data.getData() != null) {
                        previewSelectedPhoto(data.getData());
                    }
                }
            } catch (Exception e) {
                new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "onActivityResult", e.getMessage(), 0, true, state);
            }
        }
    });

    /**
     * Resets every per-user field, including thread references and photo names, so it can run
     * again after a sign-in change. The user is built from the start intent only when the extras
     * carry an id. If canEditUser then refuses, the screen closes to home; otherwise an edit
     * limiter is created and the form is filled.
     */
    private void readIntentUser() {

        try {

            this.user = null;
            this.selectedPhotoUri = null;
            this.photoChanged = false;

            this.photoFileName = "";
            this.photoFolder = "";

            this.actionLimiter = null;

            this.saveThread = null;
            this.saving = false;

            this.removePhotoThread = null;

            // The file name is appended directly to this path, so the cachefolderpath_userupload
            // string supplies the separators.
            this.cacheFolderPath = this.getCacheDir() + this.getResources().getString(R.string.cachefolderpath_userupload);

            Intent startIntent = this.getIntent();
            Bundle bundle = startIntent.getExtras();

            if (bundle != null) {

                String userId = bundle.getString("id");

                if (userId != null) {

                    this.user = this.userRepository.getUserFromBundle(bundle, false);
                }
            }

            if (canEditUser()) {

                // The edit limiter is built with the edited user's id.
                actionLimiter = new TraceEdit(this, user.getUserId());
                this.loadUserLayout();
            } else {

                FinishUtility.finishToHome(this);
            }
        } catch (Exception e) {

            new ErrorLogger().logError(this, "AuthorEditActivity", "check_intent", e.getMessage(), 0, true, this.state);
        }
    }

    public void surtic() {
    }

    /**
     * The enter transition is postponed before the views are set up, so it waits for the photo or
     * for the 5-second fallback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);

            // Must come before initializeVars, which looks up views from the layout passed here.
            ThemeUtility.setTheme(this, R.layout.account_edit);

            this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.transparent, this.getTheme()));
            // The keyboard stays hidden when the screen opens.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            supportPostponeEnterTransition();

            this.initializeVars();
            this.initializeClicks();

        } catch (Exception e) {

            new ErrorLogger().logError(this, "AuthorEditActivity", "onCreate", e.getMessage(), 0, true, this.state);
        }
    }

    /**
     * Continues the picker flow only for the read-images request code, and only when the
     * permission is now held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {

            if (requestCode == this.getResources().getInteger(R.integer.requestcode_readimages)) {

                if (PermissionUtility.canReadImages(AuthorEditActivity.this)) {

                    openImagePicker();
                }
            }
        } catch (Exception e) {

            new ErrorLogger().logError(AuthorEditActivity.this, "AuthorEditActivity", "onRequestPermissionsResult", e.getMessage(), 0, true, this.state);
        }
    }

    /**
     * Home shows the exit dialog instead of navigating up, and Save runs validateAndSave. The
     * super result is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                this.showExitDialog();
            } else if (item.getItemId() == R.id.menu_save) {
                this.validateAndSave();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorEditActivity", "onOptionsItemSelected", e.getMessage(), 2, true, this.state);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {

            this.getMenuInflater().inflate(R.menu.toolbar_menu_accountedit, menu);
        } catch (Exception e) {

            new ErrorLogger().logError(this, "AuthorEditActivity", "onCreateOptionsMenu", e.getMessage(), 0, true, this.state);

        }
        return true;
    }

    /**
     * Reset to 0 so that toasts and dialogs are allowed again after a stop.
     */
    @Override
    public void onStart() {
        try {
            this.state = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorEditActivity", "onStart", e.getMessage(), 0, true, this.state);
        }

        super.onStart();
    }

    /**
     * Each resume checks whether the sign-in changed while the screen was away, which may reload
     * the user or open sign-in.
     */
    @Override
    public void onResume() {
        try {
            this.state = 0;

            this.resumeThreads();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorEditActivity", "onResume", e.getMessage(), 0, true, this.state);
        }

        super.onResume();
    }


    @Override
    public void onPause() {

        try {
            this.state = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorEditActivity", "onPause", e.getMessage(), 0, true, this.state);
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        try {
            this.state = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorEditActivity", "onStop", e.getMessage(), 0, true, this.state);
        }

        super.onStop();
    }

    /**
     * Sets state to 2 first, so logging during teardown sees the destroyed state. It then clears
     * mainHandler, which removes the transition fallback, stops both threads, releases the session
     * and limiters, and deletes the cached photo file.
     */
    @Override
    public void onDestroy() {

        try {

            this.state = 2;

            if (this.mainHandler != null) {

                this.mainHandler.removeCallbacksAndMessages(null);
                this.mainHandler = null;
            }

            this.destroyThreads();

            this.signInSession.destroy();

            this.uploadCounter.destroy();

            if (this.actionLimiter != null) {

                this.actionLimiter.destroy();
            }

            this.deleteCacheFile();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "AuthorEditActivity", "onDestroy", e.getMessage(), 0, true, this.state);
        }

        super.onDestroy();
    }
}

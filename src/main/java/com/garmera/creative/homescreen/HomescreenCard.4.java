package com.garmera.creative.homescreen;
import core.AdCounter;
import app.core.BinaryUtility;
import app.core.DisplaySize;
import app.core.ErrorLogger;
import app.core.ProgressDialog;
import app.core.ThousandsFormatter;
import app.core.TimestampedPreferences;
import app.homescreen.HomescreenCard2;
import app.homescreen.HomescreenCardCache;
import app.homescreen.HomescreenCounter;
import app.homescreen.HomescreenRefresh;
import app.homescreen.HomescreenUtility;
import app.http.RequestParam;
import app.http.RequestService;
import app.item.Wallpaper;
import app.item.WallpaperCardCache;
import app.item.WallpaperRefresh;
import app.item.WallpaperUtility;
import app.session.SignInManager;
import app.session.User;
import app.session.UserUtility;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;
import com.garmera.creative.signin.SignInActivity;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import request.RequestBuilder;
import threads.RefreshState;
import threads.ThreadHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for a single homescreen card. It loads likes, favorites, views, comments and the linked
 * wallpaper on worker threads and posts the results to handlers. A RefreshState per task marks
 * whether that task is running.
 */
public class HomescreenCard extends AppCompatActivity {

    public SignInManager session;
    public int homescreenId;
    public HomescreenCard2 homescreen;
    public UserUtility avatarStore;
    public HomescreenUtility cardFactory;
    private Thread cardThread;
    private Thread loadThread;
    private Wallpaper wallpaper;
    /**
     * Format used when a shared homescreen image is written to MediaStore.
     */
    private final static Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    //inizializzazione variabili
    public User authorization;
    private WallpaperUtility wallpaperValidator;
    private MaterialCardView cardView;
    ImageView cardImage;
    private TextView nameView;
    private ImageButton likeButton;
    private ImageButton favoriteButton2;
    private TextView shareView;
    private TextView likesText;
    private HomescreenCounter commentFactory;

    private RequestService apiClient;
    private WallpaperCardCache cacheHelper;
    private HomescreenCardCache cacheStore;
    private WallpaperRefresh menuLoader;
    private HomescreenRefresh homescreenTimestamp;
    private AdCounter homescreenSettings;
    private ProgressDialog adManager;
    private SwipeRefreshLayout refreshLayout;
    private boolean initialized;
    private String lastSigninId;
    private Uri shareUri;

    private Thread pollThread;
    private Thread favoriteThread;

    /**
     * Running-state holders for the background tasks. Each wallpaper load in
     * initializeWallpaperVars gets a new backupCache.
     */
    private RefreshState backupCache;
    private RefreshState cardCache;
    private RefreshState commentCache;
    private RefreshState favoriteActionTask;
    private RefreshState homescreenCache;

    private void initializeLikesLayout() {
        try {

            // Stops the refresh spinner before the validity check, so it stops even when the
            // homescreen is invalid.
            refreshLayout.setRefreshing(false);

            if (cardFactory.isValid(homescreen)) {

                String likesTextValue;

                // Only a count of exactly 1 uses the singular word. Zero and larger counts use the
                // plural.
                if (homescreen.getMinCount() == 1) likesTextValue = ThousandsFormatter.formatThousands(this, homescreen.getMinCount()) + " " + getResources().getString(R.string.like);
                else likesTextValue = ThousandsFormatter.formatThousands(this, homescreen.getMinCount()) + " " + getResources().getString(R.string.likes);

                likesText.setText(likesTextValue);
            }

            // The like icon is refreshed even when the homescreen is invalid, in which case it
            // shows the unselected state.
            this.initializeLikeLayout();
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_homescreenlikeslayout",
                    e.getMessage(), 0, true, homescreenId);
        }
    }

    private boolean removeHomescreen() {
        try {

            // Requires a valid homescreen, a homescreen user and a signed-in user id. Otherwise no
            // request is sent and the method returns false.
            if ((cardFactory.isValid(homescreen)) &&
                (cardFactory.hasUser(homescreen)) &&
                (this.avatarStore.hasId(this.authorization))) {

                RequestBuilder apiRequestBody = new RequestBuilder(this);
                apiRequestBody.add(new RequestParam(this.getResources().getString(R.string.httpbody_request), "homescreen/remove_homescreen"));
                apiRequestBody.add(new RequestParam("homescreen", this.homescreen.getStatus()));
                apiRequestBody.add(new RequestParam("url", this.homescreen.getSubtitle()));
                apiRequestBody.add(new RequestParam("launcherbackup", this.homescreen.getFooterText()));
                apiRequestBody.add(new RequestParam("homescreenuser", this.homescreen.getTitle()));
                apiRequestBody.add(new RequestParam("homescreenuserauthorization", String.valueOf(this.authorization.getAuthorization())));

                String response = this.apiClient.executeRequest(apiRequestBody.build(), true);

                if ((response != null) && (!response.isEmpty()) && (this.apiClient.isSuccessResponse(response))) {
                    //richiesta inviata con successo

                    //aggiorno il timestamp dell'ultima modifica
                    this.homescreenTimestamp.setLastEditRefresh(System.currentTimeMillis());

                    // Success here depends only on the homescreen removal when there is no valid
                    // wallpaper or it is not waiting for approval. Otherwise the method returns
                    // true only if the wallpaper removal also succeeds. If that second request
                    // fails, it returns false even though the homescreen is already gone and its
                    // timestamp has been updated.
                    if ((!this.wallpaperValidator.isValidWallpaper(this.wallpaper)) || (!wallpaper.isToBeApproved())) {
                        return true;
                    }

                    //richiesta cancellazione wallpaper
                    RequestBuilder apiRequestBodyWallpaper = new RequestBuilder(this);
                    apiRequestBodyWallpaper.add(new RequestParam(this.getResources().getString(R.string.httpbody_request), "wallpaper/remove_wallpaper"));
                    apiRequestBodyWallpaper.add(new RequestParam("wallpaper", this.wallpaper.getType()));
                    apiRequestBodyWallpaper.add(new RequestParam("url", this.wallpaper.getTitle()));
                    apiRequestBodyWallpaper.add(new RequestParam("thumb", this.wallpaper.getDate()));
                    apiRequestBodyWallpaper.add(new RequestParam("wallpaperuser", this.wallpaper.getCreator()));
                    apiRequestBodyWallpaper.add(new RequestParam("wallpaperuserauthorization", String.valueOf(this.authorization.getAuthorization())));

                    String responseWallpaper = this.apiClient.executeRequest(apiRequestBodyWallpaper.build(), true);

                    if ((responseWallpaper != null) && (!responseWallpaper.isEmpty()) && (this.apiClient.isSuccessResponse(responseWallpaper))) {
                        //wallpaper cancellato, aggiorno il timestamp
                        this.menuLoader.setLastEditRefresh(System.currentTimeMillis());
                        return true;
                    }
                }

            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "run_removehomescreen",
                    e.getMessage(), 2, false, homescreenId);
        }

        return false;
    }

    private boolean initializeFavoriteInt(String homescreenIntLine) {
        try {

            if ((cardFactory.isValid(homescreen)) &&
                (homescreenIntLine != null) && (!homescreenIntLine.isEmpty()) &&
                (this.apiClient.isSuccessCode(homescreenIntLine))) {

                // A non-numeric line throws here, and that is logged. The method then returns
                // false without changing the liked state.
                this.homescreen.setLiked(Integer.parseInt(homescreenIntLine));
                return true;
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_homescreenuserfavoriteint",
                    e.getMessage(), 1, false, homescreenId);
        }

        return false;
    }

    private boolean removeFavorite() {
        try {
            if (cardFactory.isValid(homescreen)) {

                RequestBuilder apiRequestBody = new RequestBuilder(this);
                apiRequestBody.add(new RequestParam(this.getResources().getString(R.string.httpbody_request), "favorite/remove_favoritehomescreen"));
                apiRequestBody.add(new RequestParam("homescreen", this.homescreen.getStatus()));

                String response = this.apiClient.executeRequest(apiRequestBody.build(), true);

                if ((response != null) && (!response.isEmpty()) && (this.apiClient.isSuccessResponse(response))) {
                    //richiesta inviata con successo
                    this.homescreen.setLiked(false); //aggiorno l'oggetto che contiene i dati dell'host card
                    this.updateCacheUserFavorite();

                    //aggiorno il timestamp
                    TimestampedPreferences preferences = this.cacheStore.getCardPrefs();

                    if (preferences != null) {
                        long launcherTimestamp = preferences.getTimestamp(this.getResources().getString(R.string.sharedpreferences_homescreencarduserfavorite_key));
                        this.homescreenTimestamp.setLastFavoriteRefresh(launcherTimestamp);
                    }

                    //aggiorno il numero dei favoriti
                    this.homescreen.setCommentCount(this.homescreen.getCommentCount() + 1);
                    this.updateCachedInsertRemoveFavorite();
                    return true;
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "run_removehomescreenuserfavorite",
                    e.getMessage(), 2, false, homescreenId);
        }

        return false;
    }

    private void initializeFavoriteLayout() {
        try {

            refreshLayout.setRefreshing(false);

            final Drawable drawable;

            // An invalid homescreen always shows the unselected favorite icon.
            if ((cardFactory.isValid(homescreen)) && (this.homescreen.isLiked())) {
                drawable = ContextCompat.getDrawable(this, R.drawable.favorite_select);
            }
            else {
                drawable = ContextCompat.getDrawable(this, R.drawable.favorite);
            }

            favoriteButton2.setImageDrawable(drawable);

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_homescreenuserfavoritelayout",
                    e.getMessage(), 0, true, homescreenId);
        }
    }

    private boolean removeLike() {
        try {

            if (cardFactory.isValid(homescreen)) {

                RequestBuilder apiRequestBody = new RequestBuilder(this);
                apiRequestBody.add(new RequestParam(this.getResources().getString(R.string.httpbody_request), "like/remove_likehomescreen"));
                apiRequestBody.add(new RequestParam("homescreen", this.homescreen.getStatus()));

                String response = this.apiClient.executeRequest(apiRequestBody.build(), true);

                if ((response != null) && (!response.isEmpty()) && (this.apiClient.isSuccessResponse(response))) {
                    //richiesta inviata con successo
                    this.homescreen.setFlagged(false); //aggiorno l'oggetto che contiene i dati dell'host card
                    this.updateCacheUserLike();

                    //aggiorno il timestamp
                    TimestampedPreferences preferences = this.cacheStore.getCardPrefs();

                    if (preferences != null) {
                        long launcherTimestamp = preferences.getTimestamp(this.getResources().getString(R.string.sharedpreferences_homescreencarduserlike_key));
                        this.homescreenTimestamp.setLastLikeRefresh(launcherTimestamp);
                    }

                    //aggiorno il numero dei like
                    this.homescreen.setMinCount(this.homescreen.getMinCount() - 1);
                    this.updateCacheLikes();

                    // This also grows when a like is removed, unlike getMinCount, which holds the
                    // displayed like total.
                    this.homescreen.setFavoriteCount(this.homescreen.getFavoriteCount() + 1);
                    this.updateCachedInsertRemoveUserLike();
                    return true;
                }

            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "run_removehomescreenuserlike",
                    e.getMessage(), 2, false, homescreenId);
        }

        return false;
    }

    private boolean initializeLikeInt(String homescreenIntLine) {
        try {

            if ((cardFactory.isValid(homescreen)) &&
                (homescreenIntLine != null) && (!homescreenIntLine.isEmpty()) &&
                (this.apiClient.isSuccessCode(homescreenIntLine))) {

                // Same rule as the favorite version: the line must pass isSuccessCode, and a parse
                // failure is logged and returns false.
                this.homescreen.setFlagged(Integer.parseInt(homescreenIntLine));
                return true;
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_homescreenuserlikeint",
                    e.getMessage(), 1, false, homescreenId);
        }

        return false;
    }

    private boolean shareExternalHomescreen() {
        try {

            // Sharing needs a non-empty subtitle, since that value is what gets loaded into the
            // bitmap.
            if ((cardFactory.isValid(homescreen)) &&
                (homescreen.getSubtitle() != null) && (!homescreen.getSubtitle().isEmpty())) {

                String[] projection = null;
                String selection = MediaStore.Images.Media.DISPLAY_NAME + " = ? ";
                String fileName = getResources().getString(R.string.share) + " " + this.homescreen.getStatus();
                String[] selectionArgs = new String[] {fileName + ".jpg"};

                Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        selection, selectionArgs, null);

                if (cursor != null) {

                    if (cursor.moveToFirst()) {

                        int i = 1;

                        do {

                            // Finds the first free file name: "<share> <status>.jpg" is tried
                            // first, then "(1)", "(2)" and so on until a query returns no row. For
                            // example, if N.jpg and N(1).jpg already exist, the loop queries
                            // N(2).jpg, finds nothing and stops there. selectionArgs[0] then holds
                            // the name used for the new MediaStore row.
                            selectionArgs = new String[] {fileName + "(" + i + ").jpg"};
                            // The previous cursor is closed before it is replaced, so only one
                            // cursor is open at any time inside the loop.
                            cursor.close();

                            cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                                    selection, selectionArgs, null);

                            i = i + 1;

                        } while ((cursor != null) && (cursor.moveToFirst()));

                    }

                }

                if (cursor != null) {
                    cursor.close();
                }

                long time = System.currentTimeMillis();
                String mediaType = "image/*";

                ContentValues mediaDetails = new ContentValues();
                // selectionArgs[0] is the base name when the first query found nothing, or the
                // last numbered name the loop tried otherwise.
                mediaDetails.put(MediaStore.MediaColumns.DISPLAY_NAME, selectionArgs[0]);
                mediaDetails.put(MediaStore.Images.ImageColumns.DESCRIPTION, getResources().getString(R.string.app_name));
                mediaDetails.put(MediaStore.MediaColumns.MIME_TYPE, mediaType);
                mediaDetails.put(MediaStore.MediaColumns.DATE_ADDED, time);
                mediaDetails.put(MediaStore.MediaColumns.DATE_TAKEN, time);
                mediaDetails.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                // The row is inserted first so that the image bytes can be written through its
                // Uri. The Uri is also kept in shareUri so it can be used after this method
                // returns.
                this.shareUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaDetails);
                OutputStream outStream = this.getContentResolver().openOutputStream(this.shareUri);

                // Nothing is written and the method returns false when no output stream is
                // available, but the inserted row stays.
                if (outStream != null) {

                    DisplaySize size = new DisplaySize(this);
                    int imageSize = size.getSmallerSize();

                    // The square target size is the value from getSmallerSize, capped at 1440. For
                    // example, 1080 stays 1080 and 1600 becomes 1440.
                    if (imageSize >= 1440) imageSize = 1440;

                    Bitmap shareIcon = Glide.u(this).g()
                            .K0(this.homescreen.getSubtitle())
                            .n(q5.j_2.a)
                            .g()
                            .P0(imageSize, imageSize)
                            .get();

                    // Written as JPEG at quality 75. The stream is flushed and closed only on the
                    // success path.
                    shareIcon.compress(compressFormat, 75, outStream);
                    outStream.flush();
                    outStream.close();

                    return true;
                }

            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "run_shareexternalhomescreen",
                    e.getMessage(), 2, false, homescreenId);
        }

        return false;
    }

    private void initializeLikeLayout() {
        try {

            refreshLayout.setRefreshing(false);

            final Drawable drawable;

            if ((cardFactory.isValid(homescreen)) && (this.homescreen.isFlagged())) {
                drawable = ContextCompat.getDrawable(this, R.drawable.likes_select);
            }
            else {
                drawable = ContextCompat.getDrawable(this, R.drawable.likes);
            }

            likeButton.setImageDrawable(drawable);

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_homescreenuserlikelayout",
                    e.getMessage(), 0, true, homescreenId);
        }
    }

    private boolean updateViews() {

        try {

            if(cardFactory.isValid(homescreen)) {

                RequestBuilder apiRequestBody = new RequestBuilder(this);
                apiRequestBody.add(new RequestParam(this.getResources().getString(R.string.httpbody_request), "homescreen/update_viewshomescreen"));
                apiRequestBody.add(new RequestParam("homescreen", this.homescreen.getStatus()));

                String response = this.apiClient.executeRequest(apiRequestBody.build(), true);

                if ((response != null) && (!response.isEmpty()) && (this.apiClient.isSuccessResponse(response))) {
                    //richiesta inviata con successo
                    this.homescreen.setFavorite(true); //aggiorno l'oggetto che contiene i dati dell'host card
                    this.updateCachedUserView();

                    //aggiorno il numero delle visualizzazioni
                    this.homescreen.setVisibleCount(this.homescreen.getVisibleCount() + 1);
                    this.updateCacheHomescreen();

                    return true;
                }

            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "run_updatehomescreenviews",
                    e.getMessage(), 1, false, homescreenId);
        }

        return false;
    }

    private void initializeViewsInt(String homescreenIntLine) {
        try {

            if ((cardFactory.isValid(homescreen)) &&
                (homescreenIntLine != null) && (!homescreenIntLine.isEmpty())) {

                // Any value above booleantype_false counts as viewed. An empty or null line leaves
                // the flag unchanged.
                this.homescreen.setFavorite(Integer.parseInt(homescreenIntLine) > getResources().getInteger(R.integer.booleantype_false));
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_homescreenuserviewint",
                    e.getMessage(), 1, false, homescreenId);
        }
    }

    private Runnable initializeCommentRunnable(final boolean cardAction) {
        return () -> {

            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try {

                this.commentCache.setRunning(true);

                // Each task gets exactly one retry, after waiting serverurl_sleep milliseconds.
                // The handler receives action 0 on success and 1 on failure or exception.
                if (this.sendComment(cardAction)) {
                    //connessione al server avvenuta con successo
                    data.putInt("action", 0);
                }
                else {

                    Thread.sleep(this.getResources().getInteger(R.integer.serverurl_sleep));

                    if (this.sendComment(cardAction)) {
                        data.putInt("action", 0);
                    }
                    else {
                        //connessione al server fallita, esco
                        data.putInt("action", 1);
                    }

                }

                msg.setData(data);
                this.commentInitHandler.sendMessage(msg);
            }
            catch (Exception e) {
                data.putInt("action", 1);
                msg.setData(data);
                this.commentInitHandler.sendMessage(msg);

                new ErrorLogger().logError(this, "HomescreenCard", "runnable_initializecomment",
                        e.getMessage(), 1, true, homescreenId);
            }

            // The running flag is cleared only after the message has been queued, so it is still
            // set while the handler may already be processing.
            this.commentCache.setRunning(false);
        };
    }

    private void initializeViewsLayout() {
        try {

            refreshLayout.setRefreshing(false);

            if (cardFactory.isValid(homescreen)) {

                String viewsTextValue;

                // Exactly 1 uses the singular view word. Every other count, including zero, uses
                // the plural.
                if (homescreen.getVisibleCount() == 1) viewsTextValue = ThousandsFormatter.formatThousands(this, homescreen.getVisibleCount()) + " " + getResources().getString(R.string.view);
                else viewsTextValue = ThousandsFormatter.formatThousands(this, homescreen.getVisibleCount()) + " " + getResources().getString(R.string.views);

                shareView.setText(viewsTextValue);
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_homescreenviewslayout",
                    e.getMessage(), 0, true, homescreenId);
        }
    }

    private Runnable initializeHomescreenRunnable(final boolean cardAction) {
        return () -> {

            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try {

                this.homescreenCache.setRunning(true);

                if (this.requestHomescreen()) {
                    //connessione al server avvenuta con successo
                    data.putInt("action", 0);
                }
                else {

                    Thread.sleep(this.getResources().getInteger(R.integer.serverurl_sleep));

                    if (this.requestHomescreen()) {
                        data.putInt("action", 0);
                    }
                    else {
                        //connessione al server fallita, esco
                        data.putInt("action", 1);
                    }
                }

                // cardAction is passed on as "force" on both the success and the exception path,
                // so the handler always finds the key.
                data.putBoolean("force", cardAction);
                msg.setData(data);
                this.initHomescreenHandler.sendMessage(msg);
            }
            catch (Exception e) {
                data.putInt("action", 1);
                data.putBoolean("force", cardAction);
                msg.setData(data);
                this.initHomescreenHandler.sendMessage(msg);

                new ErrorLogger().logError(this, "HomescreenCard", "runnable_initializehomescreen",
                        e.getMessage(), 1, false, homescreenId);
            }

            this.homescreenCache.setRunning(false);
        };
    }

    private boolean initializeWallpaperJson(String jsonArray) {
        try {

            if ((jsonArray != null) && (!jsonArray.isEmpty())) {

                JSONArray wallpaperArray = new JSONArray(jsonArray);
                // Only the first element is read. An empty array throws, which is logged, and the
                // method returns false.
                JSONObject wallpaperObject = wallpaperArray.getJSONObject(0);

                // The current wallpaper is passed in, and the result replaces this.wallpaper.
                this.wallpaper = this.wallpaperValidator.wallpaperFromJson(wallpaperObject, this.wallpaper);

                return true;
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_homescreenwallpaperjsonarray",
                    e.getMessage(), 1, false, homescreenId);
        }

        return false;
    }

    private Runnable initializeLikesRunnable(final boolean cardAction) {
        return () -> {

            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try {

                this.cardCache.setRunning(true);

                if (this.requestLikes()) {
                    //connessione al server avvenuta con successo
                    data.putInt("action", 0);
                }
                else {

                    Thread.sleep(this.getResources().getInteger(R.integer.serverurl_sleep));

                    if (this.requestLikes()) {
                        data.putInt("action", 0);
                    }
                    else {
                        //connessione al server fallita, esco
                        data.putInt("action", 1);
                    }
                }

                data.putBoolean("force", cardAction);
                msg.setData(data);
                this.likesInitHandler.sendMessage(msg);

            }
            catch (Exception e) {
                data.putInt("action", 1);
                data.putBoolean("force", cardAction);
                msg.setData(data);
                this.likesInitHandler.sendMessage(msg);

                new ErrorLogger().logError(this, "HomescreenCard", "runnable_initializehomescreenlikes",
                        e.getMessage(), 1, false, homescreenId);
            }

            this.cardCache.setRunning(false);
        };
    }

    private void initializeWallpaperLayout() {
        try {

            refreshLayout.setRefreshing(false);

            // Name fallback order: the wallpaper id, then the generic wallpaper label. Without a
            // valid wallpaper it uses the site name from the comment link, and finally the removed
            // label.
            if (this.wallpaperValidator.isValidWallpaper(this.wallpaper)) {

                if ((this.wallpaper.getWallpaperId() != null) && (!this.wallpaper.getWallpaperId().isEmpty())) {
                    nameView.setText(this.wallpaper.getWallpaperId());
                }
                else {
                    nameView.setText(R.string.wallpaper);
                }

            }
            else {
                if ((this.homescreen.getCommentLink() != null) && (!this.homescreen.getCommentLink().isEmpty())) {
                    nameView.setText(this.getSiteName(this.homescreen.getCommentLink()));
                }
                else {
                    nameView.setText(R.string.removed);
                }
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_homescreenwallpaperlayout",
                    e.getMessage(), 0, true, homescreenId);
        }
    }

    private Runnable removeCommentRunnable(final int getCommentId, final String getCreator) {
        return () -> {

            Bundle data = new Bundle();
            Message msg = Message.obtain();

            try {

                // Unlike the other runnables, this one sets no RefreshState running flag.
                if (this.removeComment(getCommentId, getCreator)) {
                    //connessione al server avvenuta con successo, passo il valore per aggiornare i commenti
                    data.putInt("action", 0);
                }
                else {

                    Thread.sleep(this.getResources().getInteger(R.integer.serverurl_sleep));

                    if (this.removeComment(getCommentId, getCreator)) {
                        data.putInt("action", 0);
                    }
                    else {
                        //connessione al server fallita, esco
                        data.putInt("action", 1);
                    }

                }

                msg.setData(data);
                this.removeCommentHandler.sendMessage(msg);
            }
            catch (Exception e) {
                data.putInt("action", 1);
                msg.setData(data);
                this.removeCommentHandler.sendMessage(msg);

                new ErrorLogger().logError(this, "HomescreenCard", "runnable_removecomment",
                        e.getMessage(), 2, false, homescreenId);
            }
        };
    }

    private void initializeWallpaperVars(final boolean checkCommentLink) {
        try {

            // Any earlier wallpaper load is cancelled before the wallpaper and its RefreshState
            // are replaced.
            ThreadHelper.cancelPrevious(this, this.loadThread, this.initWallpaperHandler, this.backupCache);

            if ((cardFactory.isValid(this.homescreen)) &&
                (this.homescreen.getUpdateTime() != null) && (!this.homescreen.getUpdateTime().isEmpty())) {

                // The homescreen's getUpdateTime value is used as the wallpaper key, both for the
                // cache and as the new wallpaper's type.
                this.cacheHelper = new WallpaperCardCache(this, this.homescreen.getUpdateTime(), this.session);

                this.wallpaper = new Wallpaper(this);
                this.wallpaper.setType(this.homescreen.getUpdateTime());

                loadThread = null;
                backupCache = new RefreshState();

                this.loadCachedWallpaper();

            }
            else {
                this.wallpaper = null;

                loadThread = null;
                backupCache = new RefreshState();

                // checkCommentLink matters only when there is no wallpaper key. With a key,
                // loadCachedWallpaper runs unconditionally.
                if (checkCommentLink) this.initializeWallpaperLayout();
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_homescreenwallpapervars",
                    e.getMessage(), 0, true, homescreenId);
        }
    }

    private void setLastSigninId() {
        try {

            if (this.session.isSignedIn()) {
                this.lastSigninId = this.session.getId();
            }
            else {
                // An empty string stands for signed out, so lastSigninId is never left null by
                // this method.
                this.lastSigninId = "";
            }

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "set_lastsigninid",
                    e.getMessage(), 0, true, homescreenId);
        }
    }

    final void initializeImageTransition() {
        try {

            cardImage.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {

                            try {

                                // The listener removes itself on its first pre-draw, so it runs
                                // once per registration.
                                cardImage.getViewTreeObserver().removeOnPreDrawListener(this);

                                // The initialized flag keeps startPostponedEnterTransition from
                                // running more than once if this is registered again.
                                if (!initialized) {

                                    // The transition name is set before the postponed transition
                                    // starts, so the shared card can be matched. It is skipped
                                    // when the homescreen is invalid.
                                    if (cardFactory.isValid(homescreen)) cardView.setTransitionName(homescreen.getStatus());

                                    startPostponedEnterTransition();

                                    initialized = true;
                                }

                            }
                            catch (Exception e) {
                                new ErrorLogger().logError(HomescreenCard.this, "HomescreenCard", "onPreDraw",
                                        e.getMessage(), 0, true, homescreenId);
                            }

                            // Returning true lets the current frame draw.
                            return true;
                        }
                    });

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_imageviewtransition",
                    e.getMessage(), 0, true, homescreenId);
        }
    }

    private void shareExternal() {
        try {

            if (BinaryUtility.isZeroOrOne(this.homescreenId)) this.adManager.show();

            // Any previous share thread is cancelled first, so at most one share runs from here.
            // No RefreshState is passed.
            ThreadHelper.cancelPrevious(this, this.pollThread, this.shareHandler, null);
            this.pollThread = new Thread(this.shareRunnable);
            this.pollThread.start();

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "shareexternal_homescreen",
                    e.getMessage(), 2, true, homescreenId);
        }
    }

    private void insertRemoveFavorite() {
        try {

            // Signed-out users are sent to the sign-in screen instead. Only valid, approved
            // homescreens can be toggled.
            if (this.session.isSignedIn()) {

                if ((cardFactory.isValid(this.homescreen)) && (this.homescreen.isApproved())) {

                    // Non-admins are blocked once the action counter reaches favoritelike_limit.
                    // Admins are never blocked by this check.
                    if ((this.homescreen.getCommentCount() >= this.getResources().getInteger(R.integer.favoritelike_limit) && (!this.session.isAdmin()))) {
                        if (BinaryUtility.isZeroOrOne(this.homescreenId)) Toast.makeText(this, this.getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                    }
                    else {

                        // Only one favorite toggle may run at a time. A second tap while one is
                        // running only shows the several-actions message.
                        if (!this.favoriteActionTask.isRunning()) {

                            // Any earlier favorite thread and its insert and remove handlers are
                            // cancelled before the new thread is created.
                            ThreadHelper.cancelPreviousWithHandlers(this, this.favoriteThread, new ArrayList<>(Arrays.asList(this.insertFavoriteHandler, this.removeFavoriteHandler)), this.favoriteActionTask);

                            final Drawable drawable;

                            // The icon is flipped before the request runs, so it shows the
                            // expected state at once. A liked homescreen gets the plain icon and
                            // the remove task; otherwise it gets the selected icon and the insert
                            // task.
                            if (this.homescreen.isLiked()) {
                                drawable = ContextCompat.getDrawable(this, R.drawable.favorite);

                                this.favoriteThread = new Thread(this.removeFavoriteRunnable);
                            }
                            else {
                                drawable = ContextCompat.getDrawable(this, R.drawable.favorite_select);

                                this.favoriteThread = new Thread(this.insertFavoriteRunnable);
                            }

                            this.favoriteButton2.setImageDrawable(drawable);

                            this.favoriteThread.start();
                        }
                        else {
                            if (BinaryUtility.isZeroOrOne(this.homescreenId)) Toast.makeText(this, this.getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                        }

                    }
                }

            }
            else this.startActivity(new Intent(this, SignInActivity.class));

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "HomescreenCard", "initialize_insertremovehomescreenuserfavorite",
                    e.getMessage(), 2, true, homescreenId);
        }

    }
}

package com.garmera.creative.wallpaper;

import app.wallpaper.ui.WallpaperCardBottomsheet;
import colorizer.Colorizer;
import colorizer.TextColorizer;
import comment.Comment;
import comment.CommentAction;
import comment.CommentRefreshStore;
import comment.CommentSerializer;
import comment.DuplicateCommentCache;
import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FollowingNicknameManager;
import app.core.SettingsPreferences;
import app.core.ThousandsFormatter;
import app.core.TimestampedPreferences;
import drawable.DrawableUtil;
import app.http.InsertIdHelper;
import app.http.RequestParam;
import app.http.RequestService;
import app.http.TimeFormatter;
import app.item.Wallpaper;
import app.item.WallpaperCardCache;
import app.item.WallpaperCounter;
import app.item.WallpaperRefresh;
import app.item.WallpaperUtility;
import app.purchase.Premium;
import request.RequestBuilder;
import app.session.SignInManager;
import app.session.User;
import app.session.UserUtility;
import threads.RefreshState;
import threads.ThreadHelper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;
import com.garmera.creative.signin.SignInActivity;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Screen for a single wallpaper card: like and favorite toggles, comments, removal and link
 * copying. Each run* method returns true only on a confirmed server reply, and any exception is
 * logged and reported as false.
 */
public class WallpaperCard extends AppCompatActivity {

    private MaterialCardView card;
    ImageView imageView;
    private TextView descriptionView;
    private ArrayList<Comment> comments;
    private CommentRefreshStore commentrefresh;
    private CommentAction comment_adapter;
    private MultiAutoCompleteTextView commentinput;
    private DuplicateCommentCache comment_helper;
    private TextColorizer textcolorizer;
    private FollowingNicknameManager adapter;
    public SettingsPreferences adManager;
    public Wallpaper wallpaper;
    public SignInManager session;
    private WallpaperCardCache cardPreferences;
    private RequestService requestService;
    private WallpaperRefresh refreshutility;
    public WallpaperUtility wallpaperUtility;
    private WallpaperCounter wallpaperCounter;
    public UserUtility sessionManager;
    public CommentSerializer commentUtility;
    private Premium premium;
    public Intent intent;
    public Colorizer colorizer;
    private Thread commentthread;
    private WallpaperCardBottomsheet wallpaper_information;
    private Thread mentionsthread;
    private Thread insert_favorite;
    private RefreshState favoritelock;
    public int wallpaperId;
    private boolean isRunning;
    private Thread homescreens_likes;
    private RefreshState homescreenslikelock;
    private Thread wallpaperthread;
    private User likeUser;
    private ImageButton favoriteButton;
    private ImageButton likeButton;
    public User wallpaperUser;

    /**
     * One-shot hook on the first pre-draw of imageView. It names the shared card and starts the
     * postponed enter transition, and isRunning keeps that from happening twice.
     */
    final void initializeImageViewTransition() {
        try {
            imageView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        try {
                            // The listener is removed before anything else, so even if a later
                            // step throws, it never fires again on later frames.
                            imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                            if(!isRunning) {

                                if(wallpaperUtility.isValidWallpaper(wallpaper)) {
                                    // set a transition name for this CardView
                                    String transition_name = wallpaper.getType();
                                    // The transition name comes from wallpaper.getType(). It is
                                    // set only for a valid wallpaper; otherwise the transition
                                    // starts with the card unnamed.
                                    card.setTransitionName(transition_name);
                                }

                                // This runs even when the wallpaper is invalid, so the activity is
                                // never left postponed and blank.
                                startPostponedEnterTransition();
                                isRunning = true;
                            }
                        } catch (Exception e) {
                            new ErrorLogger().logError(WallpaperCard.this, "WallpaperCard", "onPreDraw", e.getMessage(), 0, true, wallpaperId);
                        }
                        // Returning true lets this frame draw.
                        return true;
                    }
                }
            );
        } catch (Exception e){
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_imageviewtransition", e.getMessage(), 0, true, wallpaperId);
        }
    }

    /**
     * Loads the single user shown when exactly one like exists. With any other count, or when
     * isReported() is set, it clears likeUser and succeeds without a request. It fails only on an
     * invalid wallpaper, a failed request or an unparsable reply.
     */
    private boolean runInitializeWallpaperLikeSingle() {
        try {
            if (wallpaperUtility.isValidWallpaper(wallpaper)) {

                if(wallpaper.getMinViewCount() == 1) {

                    if(!wallpaper.isReported()) {

                        RequestBuilder request = new RequestBuilder(this);
                        request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/get_likesuserwallpaper"));
                        request.addParam(new RequestParam("wallpaper", wallpaper.getType()));
                        // Only one liker is ever needed here.
                        request.addParam(new RequestParam("limit", String.valueOf(1)));

                        String wallpaperlikes = requestService.executeRequest(request.build(), true);
                        // The cache is written only after loadLikeFromJson accepts the reply, so a
                        // bad reply never overwrites cached data.
                        if(wallpaperlikes != null && !wallpaperlikes.isEmpty() && loadLikeFromJson(wallpaperlikes)) {
                            updateCachedWallpaperLikeSingle(wallpaperlikes);
                            return true;
                        }

                    } else {
                        likeUser = null;
                        return true;
                    }

                } else {
                    likeUser = null;
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_initializewallpaperlikesingle", e.getMessage(), 1, false, wallpaperId);
        }

        return false;
    }

    /**
     * Toggles the favorite state. The user must be signed in, or SignInActivity is opened instead.
     * The wallpaper must be valid and of user or Garmera type, and the favorite lock must be free.
     * The icon changes before the server answers.
     */
    private void insertRemoveWallpaperUserFavorite() {
        try{
            if(session.isSignedIn()) {

                if (wallpaperUtility.isValidWallpaper(wallpaper) && wallpaper.isUserOrGarmeraWallpaperType()) {

                    // Non-admins are blocked once getUserCount() reaches favoritelike_limit. With
                    // a limit of 5 and a count of 5 the toast appears, while admins always pass.
                    if (!(wallpaper.getUserCount() >= getResources().getInteger(R.integer.favoritelike_limit) && !session.isAdmin())) {

                        if(!favoritelock.isLocked()) {
                            Drawable drawable;

                            // Any earlier favorite thread is stopped before a new one replaces
                            // insert_favorite. Both the insert and the remove handler are passed
                            // in.
                            ThreadHelper.stopThread(this, insert_favorite, new ArrayList<>(Arrays.asList(insert_favorite_handler, remove_favorite_handler)), favoritelock);

                            // isLiked() holds the favorite state here, since
                            // runInsertWallpaperUserFavorite sets it. An existing favorite starts
                            // the delete thread and shows the unselected icon.
                            if (wallpaper.isLiked()) {
                                drawable = DrawableUtil.getDrawable(this, R.drawable.favorite);
                                insert_favorite = new Thread(deletefavorite);
                            } else {
                                drawable = DrawableUtil.getDrawable(this, R.drawable.favorite_select);
                                insert_favorite = new Thread(insertfavorite);
                            }

                            favoriteButton.setImageDrawable(drawable);
                            insert_favorite.start();
                        } else {
                            // Toasts in this class appear only when
                            // BinaryUtility.isZeroOrOne(wallpaperId) holds.
                            if ((BinaryUtility.isZeroOrOne(wallpaperId))) {
                                Toast.makeText(this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if ((BinaryUtility.isZeroOrOne(wallpaperId))) {
                            Toast.makeText(this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                startActivity(new Intent(this, SignInActivity.class));
            }
        }catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_insertremovewallpaperuserfavorite", e.getMessage(), 2, true, wallpaperId);
        }
    }

    /**
     * Asks the server whether the signed-in user has favorited this wallpaper. The raw reply is
     * cached only after loadUserFavorite accepts it.
     */
    private boolean runInitializeWallpaperUserFavorite() {
        try {
            if (wallpaperUtility.isValidWallpaper(wallpaper)) {

                RequestBuilder request = new RequestBuilder(this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/check_favoritewallpaper"));
                request.addParam(new RequestParam("wallpaper", wallpaper.getType()));

                String isfavorite = requestService.executeRequest(request.build(), true);
                if(isfavorite != null && !isfavorite.isEmpty() && loadUserFavorite(isfavorite)) {
                    setCachedWallpaperUserFavorite(isfavorite);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_initializewallpaperuserfavorite", e.getMessage(), 1, false, wallpaperId);
        }

        return  false;
    }

    /**
     * Stores the server favorite count as the user count. A non-numeric string throws, which is
     * logged, and the count is left unchanged.
     */
    private void runInitializeWallpaperUserFavoriteIntegerPost(String favoritecount) {
        try {
            if(wallpaperUtility.isValidWallpaper(wallpaper) && favoritecount != null && !favoritecount.isEmpty()) {
                wallpaper.setUserCount(Integer.parseInt(favoritecount));
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_insertremovewallpaperuserfavoriteint", e.getMessage(), 1, false, wallpaperId);
        }
    }

    /**
     * Same check as for favorites, but for the like state. The reply is cached only once
     * loadUserLike accepts it.
     */
    private boolean runInitializeWallpaperUserLike() {
        try {
            if (wallpaperUtility.isValidWallpaper(wallpaper)) {

                RequestBuilder request = new RequestBuilder(this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "like/check_likewallpaper"));
                request.addParam(new RequestParam("wallpaper", wallpaper.getType()));

                String islike = requestService.executeRequest(request.build(), true);
                if(islike != null && !islike.isEmpty() && loadUserLike(islike)) {
                    setCachedWallpaperUserLike(islike);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_initializewallpaperuserlike", e.getMessage(), 1, false, wallpaperId);
        }

        return  false;
    }

    /**
     * Toggles the like state, which is held in isReported() because insertLike sets it. The shown
     * count is getMinViewCount() plus or minus one, and the limit check reads getGarmeraCount().
     */
    private void insertRemoveWallpaperUserLike() {
        try{
            Drawable drawable;
            int count;

            if(session.isSignedIn()) {

                if (wallpaperUtility.isValidWallpaper(wallpaper) && wallpaper.isUserOrGarmeraWallpaperType()) {

                    if (!(wallpaper.getGarmeraCount() >= getResources().getInteger(R.integer.favoritelike_limit) && !session.isAdmin())) {

                        if(!homescreenslikelock.isLocked()) {

                            ThreadHelper.stopThread(this, homescreens_likes, new ArrayList<>(Arrays.asList(insert_like_handler, remove_like_handler)), homescreenslikelock);

                            if (wallpaper.isReported()) {
                                drawable = DrawableUtil.getDrawable(this, R.drawable.likes);
                                // Clamped so that removing a like from a count of 0 shows 0, not
                                // -1.
                                count = wallpaper.getMinViewCount() - 1;
                                if (count < 0) count = 0;
                                homescreens_likes = new Thread(removelike);
                            } else {
                                drawable = DrawableUtil.getDrawable(this, R.drawable.likes_select);
                                count = wallpaper.getMinViewCount() + 1;
                                homescreens_likes = new Thread(insertlike);
                            }

                            likeButton.setImageDrawable(drawable);

                            // The singular label is used only for exactly 1, so 0 and 2 both take
                            // the plural. The number goes through ThousandsFormatter.
                            String likes = count == 1 ? ThousandsFormatter.formatThousands(this, count) + " " + getResources().getString(R.string.like)
                                    : ThousandsFormatter.formatThousands(this, count) + " " + getResources().getString(R.string.likes);
                            // Only the label is updated here. The wallpaper's own counts change in
                            // insertLike after the server confirms.
                            descriptionView.setText(likes);

                            homescreens_likes.start();
                        } else {
                            if ((BinaryUtility.isZeroOrOne(wallpaperId))) {
                                Toast.makeText(this, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if ((BinaryUtility.isZeroOrOne(wallpaperId))) {
                            Toast.makeText(this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                startActivity(new Intent(this, SignInActivity.class));
            }
        }catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_insertremovewallpaperuserlike", e.getMessage(), 2, true, wallpaperId);
        }
    }

    /**
     * Posts the comment typed in commentinput. adapter.reset() runs first so nickname results from
     * an earlier attempt do not carry over. Any failed condition returns false with the input left
     * as it is.
     */
    private boolean runInsertComment() {
        try {
            adapter.reset();
            if (wallpaperUtility.isValidWallpaper(wallpaper) && wallpaperUtility.isUploaderWallpaper(wallpaper) && comment_adapter.canInsert()) {
                // The trimmed text is what gets duplicate-checked, stored and sent.
                String text = commentinput.getText().toString().trim();
                if (comment_helper.checkDuplicate(text)) {
                    ArrayList mentions = colorizer.extractUsers(textcolorizer);
                    String mentionedusers = adapter.getMentions(mentions);
                    // A single mentioned nickname that cannot be found aborts the whole insert.
                    if(!adapter.hasNotFoundNickname()) {
                        int id = InsertIdHelper.getInsertId(this);

                        if (InsertIdHelper.isValidId(id)) {
                            User user = sessionManager.getSignInUser();

                            Comment comment = new Comment(this, session);
                            // The comment id is the approved-type prefix followed by the numeric
                            // id from InsertIdHelper.
                            comment.setId(getResources().getString(R.string.commenttype_approved) + id);
                            comment.setAuthor(user);
                            comment.setParentId(wallpaper.getType());
                            // The timestamp is taken from the device clock when the comment is
                            // built, not from the server.
                            String datetime = TimeFormatter.formatTime(System.currentTimeMillis());
                            comment.setDatetime(datetime);
                            comment.setText(text);
                            String tags = colorizer.extractTags(textcolorizer);

                            RequestBuilder request = new RequestBuilder(this);
                            request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/insert_commentwallpaper"));
                            request.addParam(new RequestParam("comment", comment.getId()));
                            request.addParam(new RequestParam("wallpaper", wallpaper.getType()));
                            request.addParam(new RequestParam("wallpaperuser", wallpaper.getCreator()));
                            request.addParam(new RequestParam("text", comment.getText()));
                            request.addParam(new RequestParam("tags", tags));
                            request.addParam(new RequestParam("mentions", mentionedusers));

                            String insert = requestService.executeRequest(request.build(), true);
                            if (insert != null && !insert.isEmpty() && requestService.isSuccessResponse(insert)) {
                                // The list is created on demand, so the first comment works when
                                // none were loaded.
                                if (comments == null) comments = new ArrayList<>();
                                comments.add(comment);
                                updateCommentCache();

                                int commentcount = wallpaper.getCommentCount() + 1;
                                wallpaper.setCommentCount(commentcount);
                                updateWallpaperCommentsCount();

                                // The input is cleared and the duplicate cache fed only after
                                // server success, so a failed send keeps the text for a retry.
                                comment_adapter.clearInput();
                                comment_helper.addComment(comment);
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_insertcomment", e.getMessage(), 2, false, wallpaperId);
        }

        return false;
    }

    /**
     * Stores the server like count as the Garmera count, which the like limit check reads. Parse
     * failures are logged and leave the value as it was.
     */
    private void runInitializeWallpaperUserLikeIntegerPost(String likecount) {
        try {
            if(wallpaperUtility.isValidWallpaper(wallpaper) && likecount != null && !likecount.isEmpty()) {
                wallpaper.setGarmeraCount(Integer.parseInt(likecount));
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_insertremovewallpaperuserlikeint", e.getMessage(), 1, false, wallpaperId);
        }
    }

    /**
     * Marks the wallpaper as a favorite once the server confirms. It then saves the cached state,
     * copies the stored favorite timestamp into refreshutility and raises the user count by one.
     */
    private boolean runInsertWallpaperUserFavorite() {
        try {
            if (wallpaperUtility.isValidWallpaper(wallpaper)) {

                RequestBuilder request = new RequestBuilder(this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/insert_favoritewallpaper"));
                request.addParam(new RequestParam("wallpaper", wallpaper.getType()));

                String favorite_insert = requestService.executeRequest(request.build(), true);
                if(favorite_insert != null && !favorite_insert.isEmpty() && requestService.isSuccessResponse(favorite_insert)) {
                    wallpaper.setLiked(true);
                    saveCachedWallpaperUserFavorite();

                    TimestampedPreferences wallpapercard_preferences = cardPreferences.getCardPrefs();
                    // Without card preferences the refresh mark is not synced, but the insert
                    // still counts as a success.
                    if (wallpapercard_preferences != null) {
                        long last_favorite_refresh = wallpapercard_preferences.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercarduserfavorite_key));
                        refreshutility.setLastFavoriteRefresh(last_favorite_refresh);
                    }

                    int userCount = wallpaper.getUserCount() + 1;
                    wallpaper.setUserCount(userCount);
                    updateFavoriteCache();

                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_insertwallpaperuserfavorite", e.getMessage(), 2, false, wallpaperId);
        }

        return false;
    }

    /**
     * Records a like once the server confirms. It sets isReported(), raises getMinViewCount() and
     * getGarmeraCount() by one each, and refreshes their caches.
     */
    private boolean insertLike() {
        try {
            if (wallpaperUtility.isValidWallpaper(wallpaper) && wallpaperUtility.isUploaderWallpaper(wallpaper)) {

                RequestBuilder request = new RequestBuilder(this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "like/insert_likewallpaper"));
                request.addParam(new RequestParam("wallpaper", wallpaper.getType()));
                request.addParam(new RequestParam("wallpaperuser", wallpaper.getCreator()));

                String like_insert = requestService.executeRequest(request.build(), true);
                if(like_insert != null && !like_insert.isEmpty() && requestService.isSuccessResponse(like_insert)) {
                    wallpaper.setReported(true);
                    saveCachedWallpaperUserLike();

                    TimestampedPreferences wallpapercard_preferences = cardPreferences.getCardPrefs();
                    if (wallpapercard_preferences != null) {
                        long last_like_refresh = wallpapercard_preferences.getTimestamp(getResources().getString(R.string.sharedpreferences_wallpapercarduserlike_key));
                        refreshutility.setLastLikeRefresh(last_like_refresh);
                    }

                    int minCount = wallpaper.getMinViewCount() + 1;
                    wallpaper.setMinViewCount(minCount);
                    updateLikesCount();

                    // Only the like that takes the count from 0 to 1 makes the signed-in user the
                    // single liker shown. Going from 1 to 2 leaves likeUser untouched.
                    if(wallpaper.getMinViewCount() == 1) {
                        likeUser = sessionManager.getSignInUser();
                        updateLikeSingleCache();

                    }

                    int garmeraCount = wallpaper.getGarmeraCount() + 1;
                    wallpaper.setGarmeraCount(garmeraCount);
                    updateLikeCache();

                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_insertwallpaperuserlike", e.getMessage(), 2, false, wallpaperId);
        }

        return false;
    }

    /**
     * Fetches the next page of comments, offset by the number already loaded. With 20 loaded and a
     * scroll limit of 10, it asks for 10 starting after the first 20. With none loaded, no request
     * is made and it returns false.
     */
    private boolean runLoadMoreComment() {
        try {
            if (wallpaperUtility.isValidWallpaper(wallpaper) && comments != null && !comments.isEmpty()) {

                RequestBuilder request = new RequestBuilder(this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/get_commentswallpaper"));
                request.addParam(new RequestParam("wallpaper", wallpaper.getType()));
                request.addParam(new RequestParam("lastlimit", String.valueOf(comments.size())));
                request.addParam(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String wallpapercomment = requestService.executeRequest(request.build(), true);
                if(wallpapercomment != null && !wallpapercomment.isEmpty() && parseCommentsJson(wallpapercomment)) {
                    updateCommentCache();
                    return true;
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_loadmorecomment", e.getMessage(), 1, false, wallpaperId);
        }

        return false;
    }

    /**
     * Deletes a comment on the server first. Only after success is the comment dropped from the
     * local list, where only the first match by id is removed.
     */
    private boolean runRemoveComment(int position, String id) {
        try {
            if(id != null && !id.isEmpty()) {

                RequestBuilder request = new RequestBuilder(this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/remove_commentwallpaper"));
                request.addParam(new RequestParam("comment", id));

                String remove = requestService.executeRequest(request.build(), true);
                if(remove != null && !remove.isEmpty() && requestService.isSuccessResponse(remove)) {
                    if (comments != null && !comments.isEmpty()) {
                        boolean selected = false;

                        // try the given position first, then search the list by id
                        Comment cache_comment = comments.get(position);
                        if(commentUtility.isValid(cache_comment)) {
                            if(cache_comment.getId().equals(id)) {
                                selected = true;
                                comments.remove(position);
                            }
                        }

                        if(!selected) {
                            for (int index = 0; index < comments.size(); index++) {
                                cache_comment = comments.get(index);
                                if (commentUtility.isValid(cache_comment)) {
                                    if (cache_comment.getId().equals(id)) {
                                        comments.remove(index);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    updateCommentCache();

                    // The comment edit refresh mark is taken from the stored comment-preferences
                    // timestamp.
                    TimestampedPreferences wallpapercard_preferences = cardPreferences.getCommentPrefs();
                    if (wallpapercard_preferences != null) {
                        long last_comment_refresh = wallpapercard_preferences.getTimestamp(getResources().getString(R.string.sharedpreferences_commentwallpaper_key));
                        commentrefresh.setLastEditRefresh(last_comment_refresh);
                    }

                    // The count is lowered after server success, whether or not the comment was
                    // found in the local list.
                    int commentcount = wallpaper.getCommentCount() - 1;
                    wallpaper.setCommentCount(commentcount);
                    updateWallpaperCommentsCount();

                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_removecomment", e.getMessage(), 2, false, wallpaperId);
        }

        return false;
    }

    /**
     * Stores the server download count. Parse failures are logged and leave the value as it was.
     */
    private void runInitializeWallpaperDownloadCountInt(String downloadcount) {
        try {
            if(wallpaperUtility.isValidWallpaper(wallpaper) && downloadcount != null && !downloadcount.isEmpty()) {
                wallpaper.setDownloadCount(Integer.parseInt(downloadcount));
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_setdownloadwallpaperint", e.getMessage(), 1, false, wallpaperId);
        }
    }

    /**
     * Removes the wallpaper. This needs a valid wallpaper, the uploader condition and a
     * wallpaperUser with an id. The url and thumb fields carry getTitle() and getDate().
     */
    private boolean runRemoveWallpaper() {
        try {
            if (wallpaperUtility.isValidWallpaper(wallpaper) && wallpaperUtility.isUploaderWallpaper(wallpaper) && sessionManager.hasId(wallpaperUser)) {

                RequestBuilder request = new RequestBuilder(this);
                request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "wallpaper/remove_wallpaper"));
                request.addParam(new RequestParam("wallpaper", wallpaper.getType()));
                request.addParam(new RequestParam("url", wallpaper.getTitle()));
                request.addParam(new RequestParam("thumb", wallpaper.getDate()));
                request.addParam(new RequestParam("wallpaperuser", wallpaper.getCreator()));
                request.addParam(new RequestParam("wallpaperuserauthorization", String.valueOf(wallpaperUser.getAuthorization())));

                String remove = requestService.executeRequest(request.build(), true);
                if(remove != null && !remove.isEmpty() && requestService.isSuccessResponse(remove)) {
                    // Sets the edit refresh mark to now, only after a confirmed removal.
                    refreshutility.setLastEditRefresh(System.currentTimeMillis());

                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "run_removewallpaper", e.getMessage(), 2, false, wallpaperId);
        }

        return false;
    }

    /**
     * Asks for confirmation before changing download availability. The title follows the enabled
     * value and the dark dialog style follows adManager.isDarkMode(). Nothing is shown unless
     * BinaryUtility.isZeroOrOne(wallpaperId) holds.
     */
    public void updateDownloadEnabledWallpaper(final boolean enabled) {
        try {
            if(BinaryUtility.isZeroOrOne(wallpaperId)) {
                AlertDialog.Builder alertDialog;
                if(adManager.isDarkMode()) alertDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                else alertDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);

                // Setting Dialog Title
                if (enabled) alertDialog.o(getResources().getString(R.string.enable_download));
                else alertDialog.o(getResources().getString(R.string.disable_download));

                alertDialog.h(getResources().getString(R.string.approve_message));

                // Setting OK Button
                alertDialog.l(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {
                        // applyDownloadEnabled runs only from the OK button and before dismiss, so
                        // if it throws, the error is logged and the dialog stays open.
                        applyDownloadEnabled(enabled);
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                    }
                });

                // Setting Cancel Button
                alertDialog.i(getResources().getString(R.string.cancel), (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        new ErrorLogger().logError(this, "WallpaperCard", "onClick", e.getMessage(), 2, true, wallpaperId);
                    }
                });

                // Showing Alert Message
                alertDialog.p();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "initialize_updatedownloadenabledwallpaper", e.getMessage(), 2, true, wallpaperId);
        }
    }

    public void copyLinkWallpaper() {
        try {
            if(wallpaperUtility.isValidWallpaper(wallpaper)) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if(clipboard != null) {
                    String url = "https://" + getResources().getString(R.string.serverurl_cardwallpaper) + wallpaper.getType();
                    ClipData clip = ClipData.newPlainText(getResources().getString(R.string.app_name), url);
                    clipboard.setPrimaryClip(clip);

                    if (BinaryUtility.isZeroOrOne(wallpaperId))
                        Toast.makeText(this, getResources().getString(R.string.link_copied), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "copy_linkwallpaper", e.getMessage(), 2, true, wallpaperId);
        }
    }

    /**
     * Copies the comment text with the app name as the clip label. If no clipboard service is
     * returned, nothing is copied and no toast appears.
     */
    public void copyTextComment(Comment comment) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if(clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getString(R.string.app_name), comment.getText());
                clipboard.setPrimaryClip(clip);

                if (BinaryUtility.isZeroOrOne(wallpaperId))
                    Toast.makeText(this, getResources().getString(R.string.text_copied), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "WallpaperCard", "copy_textcomment", e.getMessage(), 2, true, wallpaperId);
        }
    }
}

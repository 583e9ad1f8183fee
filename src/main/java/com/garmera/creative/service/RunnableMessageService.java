/*
 * Processes one received ClsNotification for the signed-in account, as a Runnable whose run()
 * compares the notification type with integer resources and applies the matching effects.
 * Depending on the type, it shows a tray notification (news directly, every other kind through
 * initialize_notification), cancels shown notifications, rewrites the authorization or banned
 * state held by the sign-in object together with the cached user, and moves per-content
 * last-refresh timestamps forward. initialize_notification builds the visible item and gets its
 * circular large icon from get_bitmap, which tries Glide, then a direct URL stream, then a bundled
 * drawable. For some types run() also starts a separate thread that asks the server for
 * notification ids and cancels each one, retrying once after a pause. Every method catches its own
 * exceptions and logs them through ClsError, and get_bitmap blocks on network loads, so run()
 * belongs on a background thread.
 */
package com.garmera.creative.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.cls.ClsBitmapUtility;
import com.garmera.creative.cls.ClsError;
import app.core.ActivityClassProvider;
import com.garmera.creative.cls.ClsPermissionUtility;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.comment.ClsCommentRefresh;
import com.garmera.creative.cls.homescreen.ClsHomescreenRefresh;
import com.garmera.creative.cls.homescreen.ClsHomescreenUtility;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.mockup.ClsMockupRefresh;
import com.garmera.creative.cls.mockup.ClsMockupUtility;
import com.garmera.creative.cls.notification.ClsNotification;
import com.garmera.creative.cls.notification.ClsNotificationManagerService;
import com.garmera.creative.cls.notification.ClsNotificationRefresh;
import com.garmera.creative.cls.notification.ClsNotificationUtility;
import com.garmera.creative.cls.post.ClsPostRefresh;
import com.garmera.creative.cls.post.ClsPostUtility;
import com.garmera.creative.cls.ringtones.ClsRingtonesRefresh;
import com.garmera.creative.cls.ringtones.ClsRingtonesUtility;
import com.garmera.creative.cls.server.ClsDatetimeUtility;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.server.ClsHttpUtility;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.cls.user.ClsUserCache;
import com.garmera.creative.cls.user.ClsUserRefresh;
import com.garmera.creative.cls.user.ClsUserUtility;
import com.garmera.creative.cls.wallpaper.ClsWallpaperRefresh;
import com.garmera.creative.cls.wallpaper.ClsWallpaperUtility;
import com.garmera.creative.community.CommunityHomeActivity;
import com.garmera.creative.homescreen.HomescreenActivity;
import com.garmera.creative.mockup.MockupHomeActivity;
import com.garmera.creative.ringtones.RingtonesActivity;
import com.garmera.creative.wallpaper.WallpaperActivity;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one notification and does all its work when run() is called, keeping no result of its own.
 * Its effects land in the notification tray, the sign-in object, the user cache and the refresh
 * stores. Running the same instance again repeats the dispatch for the same notification.
 */
public class RunnableMessageService implements Runnable {

    /**
     * Sample size for the fallback decode in get_bitmap. BitmapFactory keeps every fourth pixel in
     * each direction, so a 1024x1024 image decodes to 256x256, one sixteenth of the pixels, before
     * it is cropped to a circle.
     */
    private static final int BITMAP_SCALED = 4;

    /**
     * Used for resources, permission checks and as the context handed to every helper. Type,
     * status and authorization codes are read from its integer resources at each comparison rather
     * than held in fields.
     */
    private final Context context;
    /**
     * The notification being processed. If it is null, run() does nothing and
     * initialize_notification skips its body; otherwise its type, recipient, datetime, extra and
     * cancel id drive every decision below.
     */
    private final ClsNotification notification;

    /**
     * User toggles per kind (follower, like, approve, comments, mentions, quotes, best contents,
     * news). In run() the follower, like, approved, comment, mention, best-content and
     * not-approved branches test the toggle before both showing and refreshing, so with a toggle
     * off those refresh timestamps are not advanced either.
     */
    private ClsSettings settings;
    /**
     * Shared sign-in state. Branches compare its id with the recipient id and write authorization
     * and banned values into it. The same object is handed to ClsUserUtility and to the post
     * intent builder, so changes made through it here are made on the object those helpers hold.
     */
    private ClsSignIn signin;
    /**
     * Used only by run_getidnotification to send the id lookup request.
     */
    private ClsHttpUtility httputility;
    private ClsUserUtility userutility;
    /**
     * Shows notifications, cancels them by id and supplies bundled drawables as large-icon bitmaps
     * through get_largeicon.
     */
    private ClsNotificationUtility notificationutility;
    /**
     * Each content utility builds the tap intent for its own content kind from an id parsed out of
     * the notification extra.
     */
    private ClsWallpaperUtility wallpaperutility;
    private ClsRingtonesUtility ringtonesutility;
    private ClsHomescreenUtility homescreenutility;
    private ClsPostUtility postutility;
    private ClsMockupUtility mockuputility;

    /**
     * Stores the context and notification, then creates the helpers in order. If any helper
     * constructor throws, the exception is logged and that helper and all later ones stay null; a
     * later use in run() then fails with a NullPointerException that run()'s own catch logs. No
     * work on the notification happens until run() is called.
     */
    public RunnableMessageService(Context context, ClsNotification notification) {
        this.context = context;
        this.notification = notification;

        try {
            this.settings = new ClsSettings(context);
            this.signin = new ClsSignIn(context);
            this.httputility = new ClsHttpUtility(context);
            this.userutility = new ClsUserUtility(context, signin);
            this.notificationutility = new ClsNotificationUtility(context);
            this.wallpaperutility = new ClsWallpaperUtility(context);
            this.ringtonesutility = new ClsRingtonesUtility(context);
            this.homescreenutility = new ClsHomescreenUtility(context);
            this.postutility = new ClsPostUtility(context);
            this.mockuputility = new ClsMockupUtility(context);

        } catch (Exception ex) {
            // The instance is still created after this is logged, usable as far as the helpers
            // built before the failure allow.
            new ClsError().add_error(context, "RunnableMessageService", "RunnableMessageService", ex.getMessage(), (byte) 0, false, (byte) 3);
        }
    }

    /**
     * Dispatches through one if-else chain, so only the first matching type branch runs and an
     * unknown type runs none. Afterwards, whatever branch ran, it cancels by explicit cancel id or
     * starts the server id lookup, and then advances the notification refresh timestamp. Most
     * branches act only when someone is signed in and their id equals the recipient id. Every
     * branch that can show something also needs the post-notifications permission.
     */
    @Override
    public void run() {
        try {
            // A null notification skips everything, including the cancel step and the refresh
            // update at the end.
            if (notification != null) {
                // Fresh refresh stores are created on each run. They are used only through
                // last-refresh getters and setters, and every setter call below is guarded by a
                // greater-than test, so a stored value only ever moves forward.
                ClsNotificationRefresh notificationrefresh = new ClsNotificationRefresh(context);
                ClsUserRefresh userrefresh = new ClsUserRefresh(context);
                ClsWallpaperRefresh wallpaperrefresh = new ClsWallpaperRefresh(context);
                ClsRingtonesRefresh ringtonesrefresh = new ClsRingtonesRefresh(context);
                ClsHomescreenRefresh homescreenrefresh = new ClsHomescreenRefresh(context);
                ClsPostRefresh postrefresh = new ClsPostRefresh(context);
                ClsMockupRefresh mockuprefresh = new ClsMockupRefresh(context);
                // Advanced for comment-related types and for mentions inside comments, alongside
                // the store of the content the comment sits on.
                ClsCommentRefresh commentrefresh = new ClsCommentRefresh(context);

                // cancelall clears the app's shown notifications, but only when the signed-in user
                // is the recipient. The numeric type codes live in integer resources, not in this
                // class.
                if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_cancelall)) {
                    if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {

                        //Cancel all notifications
                        notificationutility.cancel_allnotifications();
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_cancel)) {
                    // Cancels the shown notification whose id equals this notification's own id,
                    // again only for the signed-in recipient.
                    if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {

                        //Cancel a notification
                        notificationutility.cancel_notification(notification.get_id(), true);
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_news)) {
                    // News needs only the post-notifications permission. No sign-in, recipient
                    // match or user setting is checked, so it is shown wherever this runs with the
                    // permission granted.
                    if (ClsPermissionUtility.check_postnotifications(context)) {

                        // The title comes from the extra field and the text from the message
                        // field, whereas the other kinds take their title from the sender's
                        // display name. No large icon is set, and the timestamp is the local
                        // receive time rather than the notification datetime.
                        ClsNotificationManagerService objnotification = new ClsNotificationManagerService();
                        objnotification.set_title(notification.get_extra());
                        objnotification.set_text(notification.get_message());
                        objnotification.set_largeicon(null);
                        objnotification.set_datetime(System.currentTimeMillis());
                        // Channel, description and group come from the news resources, so news
                        // shares a channel and group with the vip and moderator notices built in
                        // initialize_notification.
                        objnotification.set_channelid(context.getResources().getString(R.string.messageservice_channelid_news));
                        objnotification.set_channeldesc(context.getResources().getString(R.string.news));
                        objnotification.set_group(context.getResources().getString(R.string.messageservice_groupid_news));
                        // Tapping a news notification opens whichever home activity
                        // ActivityClassProvider picks for this context.
                        objnotification.set_intent(new Intent(context, ActivityClassProvider.getActivityClass(context)));
                        objnotification.set_showbuttons(false);
                        // The tray id is the current time in milliseconds cast to int, which keeps
                        // only the low 32 bits and can be negative. Two news items processed in
                        // different milliseconds therefore get different ids.
                        objnotification.set_id(((int) System.currentTimeMillis()));
                        objnotification.set_summaryid(context.getResources().getInteger(R.integer.messageservice_summaryid_news));
                        // Passes false as the second argument, where initialize_notification
                        // passes true for every per-user kind.
                        notificationutility.show_notification(objnotification, false);
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_follower)) {
                    // Needs the permission, the follower setting and the signed-in user as
                    // recipient. initialize_notification then also requires the to-read status and
                    // repeats these checks before showing anything.
                    if (ClsPermissionUtility.check_postnotifications(context)) {
                        if (settings.get_notificationfollower()) {
                            if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                                initialize_notification();
                                // The follower refresh moves to the notification time only when
                                // that time is later. Example: with 5000 stored, a notification
                                // converting to 7000 stores 7000, while one converting to 4000
                                // leaves 5000, so messages arriving out of order never move it
                                // back.
                                if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (userrefresh.get_lastfollowerrefresh())) {
                                    userrefresh.set_lastfollowerrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                }
                            }
                        }
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_cancelfollower)) {
                    // A withdrawn follow shows nothing but still advances the follower refresh. No
                    // permission or setting check applies here, because nothing is displayed.
                    if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                        if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (userrefresh.get_lastfollowerrefresh())) {
                            userrefresh.set_lastfollowerrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                        }
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_like)) {
                    // After showing, the content code selects the store whose like refresh moves:
                    // 1 wallpaper, 2 ringtones, 3 homescreen, 4 post, 5 mockup. Any other code
                    // advances no store, and initialize_notification then builds no intent and
                    // shows nothing.
                    if (ClsPermissionUtility.check_postnotifications(context)) {
                        if (settings.get_notificationlike()) {
                            if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                                initialize_notification();
                                // get_extracontent is called again by each else-if rather than
                                // read once, so each comparison recomputes it from the
                                // notification.
                                if (notification.get_extracontent(context) == 1) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (wallpaperrefresh.get_lastlikerefresh())) {
                                        wallpaperrefresh.set_lastlikerefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                } else if (notification.get_extracontent(context) == 2) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (ringtonesrefresh.get_lastlikerefresh())) {
                                        ringtonesrefresh.set_lastlikerefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                } else if (notification.get_extracontent(context) == 3) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (homescreenrefresh.get_lastlikerefresh())) {
                                        homescreenrefresh.set_lastlikerefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                } else if (notification.get_extracontent(context) == 4) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (postrefresh.get_lastlikerefresh())) {
                                        postrefresh.set_lastlikerefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                } else if (notification.get_extracontent(context) == 5) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (mockuprefresh.get_lastlikerefresh())) {
                                        mockuprefresh.set_lastlikerefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                }
                            }
                        }
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_cancellike)) {
                    // Mirrors the like branch without showing anything and without the permission
                    // and setting checks, using the same 1 to 5 mapping onto each store's like
                    // refresh.
                    if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                        if (notification.get_extracontent(context) == 1) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (wallpaperrefresh.get_lastlikerefresh())) {
                                wallpaperrefresh.set_lastlikerefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                        } else if (notification.get_extracontent(context) == 2) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (ringtonesrefresh.get_lastlikerefresh())) {
                                ringtonesrefresh.set_lastlikerefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                        } else if (notification.get_extracontent(context) == 3) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (homescreenrefresh.get_lastlikerefresh())) {
                                homescreenrefresh.set_lastlikerefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                        } else if (notification.get_extracontent(context) == 4) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (postrefresh.get_lastlikerefresh())) {
                                postrefresh.set_lastlikerefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                        } else if (notification.get_extracontent(context) == 5) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (mockuprefresh.get_lastlikerefresh())) {
                                mockuprefresh.set_lastlikerefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                        }
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_approved)) {
                    // Approval moves the edit refresh rather than the like refresh of the content
                    // store, with the same 1 to 5 mapping. The approve setting gates both the
                    // notification and this advance.
                    if (ClsPermissionUtility.check_postnotifications(context)) {
                        if (settings.get_notificationapprove()) {
                            if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                                initialize_notification();
                                if (notification.get_extracontent(context) == 1) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (wallpaperrefresh.get_lasteditrefresh())) {
                                        wallpaperrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                } else if (notification.get_extracontent(context) == 2) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (ringtonesrefresh.get_lasteditrefresh())) {
                                        ringtonesrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                } else if (notification.get_extracontent(context) == 3) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (homescreenrefresh.get_lasteditrefresh())) {
                                        homescreenrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                } else if (notification.get_extracontent(context) == 4) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (postrefresh.get_lasteditrefresh())) {
                                        postrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                } else if (notification.get_extracontent(context) == 5) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (mockuprefresh.get_lasteditrefresh())) {
                                        mockuprefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                }
                            }
                        }
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_cancelapproved)) {
                    // Mirrors the approved branch without showing anything and without the
                    // permission or setting checks, advancing the same edit refresh per code.
                    if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                        if (notification.get_extracontent(context) == 1) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (wallpaperrefresh.get_lasteditrefresh())) {
                                wallpaperrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                        } else if (notification.get_extracontent(context) == 2) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (ringtonesrefresh.get_lasteditrefresh())) {
                                ringtonesrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                        } else if (notification.get_extracontent(context) == 3) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (homescreenrefresh.get_lasteditrefresh())) {
                                homescreenrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                        } else if (notification.get_extracontent(context) == 4) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (postrefresh.get_lasteditrefresh())) {
                                postrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                        } else if (notification.get_extracontent(context) == 5) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (mockuprefresh.get_lasteditrefresh())) {
                                mockuprefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                        }
                    }

                } else if ((notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_cancelvip))
                        || (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_cancelmoderator))) {
                    // Revoking a role downgrades one step: the code turns a cancelled moderator
                    // into vip and a cancelled vip into normal.
                    if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {

                        // Example: a cancelmoderator notification yields userauthorization_vip,
                        // and cancelvip yields userauthorization_normal.
                        int authorization = (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_cancelmoderator) ? context.getResources().getInteger(R.integer.userauthorization_vip) : context.getResources().getInteger(R.integer.userauthorization_normal));
                        signin.set_authorization(authorization);
                        // The signed-in user is read after the authorization was written, so the
                        // cached record is built after the change. The cache entry is stamped with
                        // the local current time.
                        ClsUser objuser = userutility.get_signinuser();
                        ClsUserCache objusercache = new ClsUserCache(context, signin, objuser.get_id(), objuser.get_creativenickname());
                        objusercache.update_cache(objuser, System.currentTimeMillis(), false);

                        //update the refresh
                        if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (userrefresh.get_lasteditrefresh())) {
                            // The user edit refresh moves forward with no permission check, so a
                            // revoked role counts as a user change even when notifications are
                            // blocked.
                            userrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                        }
                    }

                } else if ((notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_vip))
                        || (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_moderator))) {
                    if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {

                        // Example: a moderator notification yields userauthorization_moderator,
                        // and a vip notification yields userauthorization_vip.
                        int authorization = (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_moderator) ? context.getResources().getInteger(R.integer.userauthorization_moderator) : context.getResources().getInteger(R.integer.userauthorization_vip));
                        signin.set_authorization(authorization);
                        ClsUser objuser = userutility.get_signinuser();
                        ClsUserCache objusercache = new ClsUserCache(context, signin, objuser.get_id(), objuser.get_creativenickname());
                        // As in the revoke branch, the role and the cache change whether or not
                        // the notification can be shown.
                        objusercache.update_cache(objuser, System.currentTimeMillis(), false);

                        // Here the user edit refresh is advanced only inside the permission check,
                        // so with notifications blocked the role and cache still change but the
                        // refresh timestamp does not.
                        if (ClsPermissionUtility.check_postnotifications(context)) {
                            // Shows the role notice only if the news setting is on, because
                            // initialize_notification gates these two types on that setting.
                            initialize_notification();
                            //update the refresh
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (userrefresh.get_lasteditrefresh())) {
                                userrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                        }
                    }

                } else if ((notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_comment))
                        || (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_commentotheruser))) {
                    if (ClsPermissionUtility.check_postnotifications(context)) {
                        if (settings.get_notificationcomments()) {
                            if (signin.get_id().equals(notification.get_recipientiduser())) {
                                initialize_notification();
                                // The comment refresh is advanced for every comment notification
                                // that passes the checks, before the content-specific store is
                                // considered.
                                if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (commentrefresh.get_lasteditrefresh())) {
                                    commentrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                }
                                // Comment codes 6 to 10 name the content the comment sits on, in
                                // the same order as 1 to 5: 6 wallpaper, 7 ringtones, 8
                                // homescreen, 9 post, 10 mockup. Each code advances that store's
                                // edit refresh, and any other code advances only the comment
                                // refresh.
                                if (notification.get_extracontent(context) == 6) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (wallpaperrefresh.get_lasteditrefresh())) {
                                        wallpaperrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                } else if (notification.get_extracontent(context) == 7) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (ringtonesrefresh.get_lasteditrefresh())) {
                                        ringtonesrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                } else if (notification.get_extracontent(context) == 8) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (homescreenrefresh.get_lasteditrefresh())) {
                                        homescreenrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                } else if (notification.get_extracontent(context) == 9) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (postrefresh.get_lasteditrefresh())) {
                                        postrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                } else if (notification.get_extracontent(context) == 10) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (mockuprefresh.get_lasteditrefresh())) {
                                        mockuprefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                }
                            }
                        }
                    }

                } else if ((notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_cancelcomment))
                        || (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_cancelcommentotheruser))) {
                    // Mirrors the comment branch without showing anything: the comment refresh
                    // first, then the store chosen by codes 6 to 10.
                    if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                        if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (commentrefresh.get_lasteditrefresh())) {
                            commentrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                        }
                        if (notification.get_extracontent(context) == 6) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (wallpaperrefresh.get_lasteditrefresh())) {
                                wallpaperrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                        } else if (notification.get_extracontent(context) == 7) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (ringtonesrefresh.get_lasteditrefresh())) {
                                ringtonesrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                        } else if (notification.get_extracontent(context) == 8) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (homescreenrefresh.get_lasteditrefresh())) {
                                homescreenrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                        } else if (notification.get_extracontent(context) == 9) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (postrefresh.get_lasteditrefresh())) {
                                postrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                        } else if (notification.get_extracontent(context) == 10) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (mockuprefresh.get_lasteditrefresh())) {
                                mockuprefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                        }
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_mention)) {
                    // A mention can sit on the content itself (codes 1 to 5) or inside a comment.
                    // In the first case only the content store's edit refresh moves; in the second
                    // the comment refresh moves as well as the store for codes 6 to 10.
                    if (ClsPermissionUtility.check_postnotifications(context)) {
                        if (settings.get_notificationmentions()) {
                            if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                                initialize_notification();
                                if (notification.get_extracontent(context) == 1) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (wallpaperrefresh.get_lasteditrefresh())) {
                                        wallpaperrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                } else if (notification.get_extracontent(context) == 2) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (ringtonesrefresh.get_lasteditrefresh())) {
                                        ringtonesrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                } else if (notification.get_extracontent(context) == 3) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (homescreenrefresh.get_lasteditrefresh())) {
                                        homescreenrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                } else if (notification.get_extracontent(context) == 4) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (postrefresh.get_lasteditrefresh())) {
                                        postrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                } else if (notification.get_extracontent(context) == 5) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (mockuprefresh.get_lasteditrefresh())) {
                                        mockuprefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                } else if (notification.is_extracomment(context)) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (commentrefresh.get_lasteditrefresh())) {
                                        commentrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                    // The same 6 to 10 mapping as the comment branch, nested so it
                                    // runs only for mentions that is_extracomment accepts.
                                    if (notification.get_extracontent(context) == 6) {
                                        if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (wallpaperrefresh.get_lasteditrefresh())) {
                                            wallpaperrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                        }
                                    } else if (notification.get_extracontent(context) == 7) {
                                        if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (ringtonesrefresh.get_lasteditrefresh())) {
                                            ringtonesrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                        }
                                    } else if (notification.get_extracontent(context) == 8) {
                                        if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (homescreenrefresh.get_lasteditrefresh())) {
                                            homescreenrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                        }
                                    } else if (notification.get_extracontent(context) == 9) {
                                        if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (postrefresh.get_lasteditrefresh())) {
                                            postrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                        }
                                    } else if (notification.get_extracontent(context) == 10) {
                                        if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (mockuprefresh.get_lasteditrefresh())) {
                                            mockuprefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                        }
                                    }
                                }
                            }
                        }
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_cancelmention)) {
                    // Mirrors the mention branch without showing anything and without permission
                    // or setting checks, with the same direct and in-comment paths.
                    if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                        if (notification.get_extracontent(context) == 1) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (wallpaperrefresh.get_lasteditrefresh())) {
                                wallpaperrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                        } else if (notification.get_extracontent(context) == 2) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (ringtonesrefresh.get_lasteditrefresh())) {
                                ringtonesrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                        } else if (notification.get_extracontent(context) == 3) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (homescreenrefresh.get_lasteditrefresh())) {
                                homescreenrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                        } else if (notification.get_extracontent(context) == 4) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (postrefresh.get_lasteditrefresh())) {
                                postrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                        } else if (notification.get_extracontent(context) == 5) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (mockuprefresh.get_lasteditrefresh())) {
                                mockuprefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                        } else if (notification.is_extracomment(context)) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (commentrefresh.get_lasteditrefresh())) {
                                commentrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                            if (notification.get_extracontent(context) == 6) {
                                if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (wallpaperrefresh.get_lasteditrefresh())) {
                                    wallpaperrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                }
                            } else if (notification.get_extracontent(context) == 7) {
                                if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (ringtonesrefresh.get_lasteditrefresh())) {
                                    ringtonesrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                }
                            } else if (notification.get_extracontent(context) == 8) {
                                if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (homescreenrefresh.get_lasteditrefresh())) {
                                    homescreenrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                }
                            } else if (notification.get_extracontent(context) == 9) {
                                if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (postrefresh.get_lasteditrefresh())) {
                                    postrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                }
                            } else if (notification.get_extracontent(context) == 10) {
                                if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (mockuprefresh.get_lasteditrefresh())) {
                                    mockuprefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                }
                            }
                        }
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_quote)) {
                    // Only code 4 is handled, so a quote is shown and refreshed only for posts. No
                    // setting is checked here, but initialize_notification requires the quotes
                    // setting before showing it.
                    if (ClsPermissionUtility.check_postnotifications(context)) {
                        if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                            if (notification.get_extracontent(context) == 4) {
                                initialize_notification();
                                if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (postrefresh.get_lasteditrefresh())) {
                                    postrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                }
                            }
                        }
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_cancelquote)) {
                    // Removing a quote advances the post edit refresh, again only for code 4.
                    if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                        if (notification.get_extracontent(context) == 4) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (postrefresh.get_lasteditrefresh())) {
                                postrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                        }
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_bestcontent)) {
                    // Only codes 1 to 3 advance a store; posts and mockups are not handled for
                    // this type, here or in initialize_notification.
                    if (ClsPermissionUtility.check_postnotifications(context)) {
                        if (settings.get_notificationbestcontents()) {
                            if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                                initialize_notification();
                                if (notification.get_extracontent(context) == 1) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (wallpaperrefresh.get_lasteditrefresh())) {
                                        wallpaperrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                } else if (notification.get_extracontent(context) == 2) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (ringtonesrefresh.get_lasteditrefresh())) {
                                        ringtonesrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                } else if (notification.get_extracontent(context) == 3) {
                                    if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (homescreenrefresh.get_lasteditrefresh())) {
                                        homescreenrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    }
                                }
                            }
                        }
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_cancelbestcontent)) {
                    // A null recipient id ends the branch before the comparison; otherwise codes 1
                    // to 3 move the edit refresh as in the best-content branch.
                    if (signin.is_signedin()) {
                        if ((notification.get_recipientiduser() != null) && (signin.get_id().equals(notification.get_recipientiduser()))) {
                            if (notification.get_extracontent(context) == 1) {
                                if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (wallpaperrefresh.get_lasteditrefresh())) {
                                    wallpaperrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                }
                            } else if (notification.get_extracontent(context) == 2) {
                                if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (ringtonesrefresh.get_lasteditrefresh())) {
                                    ringtonesrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                }
                            } else if (notification.get_extracontent(context) == 3) {
                                if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (homescreenrefresh.get_lasteditrefresh())) {
                                    homescreenrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                }
                            }
                        }
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_notapproved)) {
                    // Shows a notification only; no refresh store is advanced for this type.
                    if (ClsPermissionUtility.check_postnotifications(context)) {
                        if (settings.get_notificationapprove()) {
                            if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                                initialize_notification();
                            }
                        }
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_ban)) {
                    // A ban sets authorization to normal and sets the banned flag, then rewrites
                    // the cached user. Nothing is shown and no permission check applies.
                    if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {

                        signin.set_authorization(context.getResources().getInteger(R.integer.userauthorization_normal));
                        signin.set_banned(context.getResources().getInteger(R.integer.user_banned));
                        ClsUser objuser = userutility.get_signinuser();
                        ClsUserCache objusercache = new ClsUserCache(context, signin, objuser.get_id(), objuser.get_creativenickname());
                        objusercache.update_cache(objuser, System.currentTimeMillis(), false);

                        //update the refresh
                        if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (userrefresh.get_lasteditrefresh())) {
                            // The user edit refresh moves forward under the same later-than rule
                            // as every other store.
                            userrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                        }
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_cancelban)) {
                    // Only the banned flag is cleared; authorization is not restored here and
                    // keeps whatever value it holds.
                    if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {

                        signin.set_banned(context.getResources().getInteger(R.integer.user_notbanned));
                        ClsUser objuser = userutility.get_signinuser();
                        ClsUserCache objusercache = new ClsUserCache(context, signin, objuser.get_id(), objuser.get_creativenickname());
                        objusercache.update_cache(objuser, System.currentTimeMillis(), false);

                        //update the refresh
                        if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (userrefresh.get_lasteditrefresh())) {
                            userrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                        }
                    }
                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_quotehomescreenwallpaper)) {
                    // Handled only for code 3, the homescreen store. The quotes setting is checked
                    // inside initialize_notification, not here.
                    if (ClsPermissionUtility.check_postnotifications(context)) {
                        if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                            if (notification.get_extracontent(context) == 3) {
                                initialize_notification();
                                if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (homescreenrefresh.get_lasteditrefresh())) {
                                    homescreenrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                }
                            }
                        }
                    }
                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_cancelquotehomescreenwallpaper)) {
                    // Mirrors the branch above without showing anything, advancing the homescreen
                    // edit refresh for code 3.
                    if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                        if (notification.get_extracontent(context) == 3) {
                            if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (homescreenrefresh.get_lasteditrefresh())) {
                                homescreenrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                            }
                        }
                    }
                }

                // Runs for every non-null notification after the type branch. A nonzero cancel id
                // cancels that one shown notification directly, and with zero this explicit cancel
                // is skipped.
                if (notification.get_cancelid() != 0) {
                    //Cancel a notification
                    notificationutility.cancel_notification(notification.get_cancelid(), true);

                } else if (notification.get_type() > context.getResources().getInteger(R.integer.notificationtype_follower) && (notification.get_type() % 2 == 0)) {
                    //Cancel notifications
                    Thread thread_getidnotification = new Thread(runnable_getidnotification);
                    // Otherwise, a type above the follower type value that is also even starts a
                    // background lookup; an odd type, or one at or below that value, never does.
                    // The thread is not joined, so run() goes on to the refresh update while the
                    // lookup may still be running, and the lookup reads the shared notification
                    // field later.
                    thread_getidnotification.start();
                }

                //Update the notification refresh object
                if (ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()) > (notificationrefresh.get_lasteditrefresh())) {
                    // Every non-null notification that reaches this point advances the
                    // notification refresh, whatever its type and whether or not anything was
                    // shown. An exception earlier in run() skips this step.
                    notificationrefresh.set_lasteditrefresh(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                }
            }

        } catch (Exception ex) {
            // Any exception, such as one from a helper left null by the constructor, is logged
            // under the name run and ends processing without rethrowing; the cancel and refresh
            // steps after the failing point do not run.
            new ClsError().add_error(context, "RunnableMessageService", "run", ex.getMessage(), (byte) 0, false, (byte) 3);
        }
    }

    /**
     * Builds and shows the tray notification for the current type when run() calls it. It
     * continues only for a notification in the to-read status, repeats the permission, setting and
     * recipient checks, and chooses text, icon, channel, group, summary id and tap intent by type
     * and content code. Most branches show the item only when an intent was produced. A malformed
     * extra throws inside this method and is logged here, so nothing is shown for it while run()
     * carries on.
     */
    private void initialize_notification() {
        try {

            // A notification in any other status returns without showing anything, while run()
            // still advances the refresh timestamps for it.
            if ((notification != null) && (notification.get_status() == context.getResources().getInteger(R.integer.notificationstatus_toread))) {
                // Declared once and assigned per branch. intent starts as null, so a content code
                // that no branch handles leaves it null and the intent check skips showing.
                String wallpaperid, ringtonesid, homescreenid, postid, mockupid, url, thumbnailurl;
                String[] extra;
                Intent intent = null;
                ClsNotificationManagerService objnotification = new ClsNotificationManagerService();
                // Defaults for all branches: the sender's display name as title and the bundled
                // notification drawable as large icon. Branches override either one, for example
                // approved notices replace the title with a "your content" string.
                objnotification.set_title(notification.get_senderdisplaynameuser());
                objnotification.set_largeicon(notificationutility.get_largeicon(R.drawable.notification));

                if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_follower)) {
                    if (ClsPermissionUtility.check_postnotifications(context)) {
                        if (settings.get_notificationfollower()) {
                            if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                                objnotification.set_text(context.getResources().getString(R.string.notification_newfollower));
                                // The sender's photo URL becomes the circular large icon, falling
                                // back to the login drawable when the URL is empty or both loads
                                // fail.
                                objnotification.set_largeicon(get_bitmap(notification.get_senderphotouser(), R.drawable.img_login));
                                objnotification.set_datetime(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                objnotification.set_channelid(context.getResources().getString(R.string.messageservice_channelid_follower));
                                objnotification.set_channeldesc(context.getResources().getString(R.string.notification_channeldescfollower));
                                objnotification.set_group(context.getResources().getString(R.string.messageservice_groupid_follower));

                                // Tapping opens the sender's author page, with the notification id
                                // passed as an extra next to the sender id.
                                intent = new Intent(context, AuthorActivity.class);
                                intent.putExtra("id", notification.get_senderiduser());
                                intent.putExtra("notificationid", notification.get_id());

                                objnotification.set_intent(intent);
                                objnotification.set_showbuttons(true);
                                // The tray id is the server notification id, the same kind of id
                                // that the cancel branches and the id lookup pass to
                                // cancel_notification.
                                objnotification.set_id(notification.get_id());
                                objnotification.set_summaryid(context.getResources().getInteger(R.integer.messageservice_summaryid_follower));
                                notificationutility.show_notification(objnotification, true);
                            }
                        }
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_like)) {
                    if (ClsPermissionUtility.check_postnotifications(context)) {
                        if (settings.get_notificationlike()) {
                            if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                                // Like notices keep the sender's display name as title and change
                                // only the text per content code.
                                objnotification.set_largeicon(get_bitmap(notification.get_senderphotouser(), R.drawable.img_login));
                                objnotification.set_datetime(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                objnotification.set_channelid(context.getResources().getString(R.string.messageservice_channelid_like));
                                objnotification.set_channeldesc(context.getResources().getString(R.string.notification_channeldesclike));
                                objnotification.set_group(context.getResources().getString(R.string.messageservice_groupid_like));

                                if (notification.get_extracontent(context) == 1) {
                                    objnotification.set_text(context.getResources().getString(R.string.notification_newlikewallpaper));
                                    wallpaperid = notification.get_extra().substring(notification.get_extra().lastIndexOf("?id=") + 4);
                                    intent = wallpaperutility.set_notificationwallpaperintent(wallpaperid, notification.get_recipientiduser(), false, notification.get_id());

                                } else if (notification.get_extracontent(context) == 2) {
                                    objnotification.set_text(context.getResources().getString(R.string.notification_newlikeringtones));
                                    ringtonesid = notification.get_extra().substring(notification.get_extra().lastIndexOf("?id=") + 4);
                                    intent = ringtonesutility.set_notificationringtonesintent(ringtonesid, notification.get_recipientiduser(), false, notification.get_id());

                                } else if (notification.get_extracontent(context) == 3) {
                                    objnotification.set_text(context.getResources().getString(R.string.notification_newlikehomescreen));
                                    homescreenid = notification.get_extra().substring(notification.get_extra().lastIndexOf("?id=") + 4);
                                    intent = homescreenutility.set_notificationhomescreenintent(homescreenid, notification.get_recipientiduser(), false, notification.get_id());

                                } else if (notification.get_extracontent(context) == 4) {
                                    objnotification.set_text(context.getResources().getString(R.string.notification_newlikepost));
                                    // For posts and mockups the extra holds parts joined by "<;>"
                                    // and the content URL is the first part. String.split takes a
                                    // regular expression, which here matches the separator
                                    // literally because none of its three characters is special;
                                    // an extra without the separator gives a one-element array
                                    // holding the whole string.
                                    extra = notification.get_extra().split("<;>");
                                    url = extra[0];
                                    postid = url.substring(url.lastIndexOf("?id=") + 4);
                                    // The post intent builder also receives the sign-in object,
                                    // unlike the builders for the other content kinds.
                                    intent = postutility.set_notificationpostintent(postid, notification.get_recipientiduser(), false, notification.get_id(), signin);

                                } else if (notification.get_extracontent(context) == 5) {
                                    objnotification.set_text(context.getResources().getString(R.string.notification_newlikemockup));
                                    extra = notification.get_extra().split("<;>");
                                    url = extra[0];
                                    mockupid = url.substring(url.lastIndexOf("?id=") + 4);
                                    intent = mockuputility.set_notificationmockupintent(mockupid, notification.get_recipientiduser(), false, notification.get_id());
                                }

                                // Only a handled code from 1 to 5 produces an intent; for any
                                // other code the like notice is not shown.
                                if (intent != null) {
                                    objnotification.set_intent(intent);
                                    objnotification.set_showbuttons(true);
                                    objnotification.set_id(notification.get_id());
                                    objnotification.set_summaryid(context.getResources().getInteger(R.integer.messageservice_summaryid_like));
                                    notificationutility.show_notification(objnotification, true);
                                }
                            }
                        }
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_approved)) {
                    if (ClsPermissionUtility.check_postnotifications(context)) {
                        if (settings.get_notificationapprove()) {
                            if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                                // Approval notices keep one text and replace the title with a
                                // "your content" string per code. For wallpapers, homescreens and
                                // mockups the large icon is the item's own thumbnail.
                                objnotification.set_text(context.getResources().getString(R.string.notification_newapprove));
                                objnotification.set_datetime(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                objnotification.set_channelid(context.getResources().getString(R.string.messageservice_channelid_approved));
                                objnotification.set_channeldesc(context.getResources().getString(R.string.notification_channeldescapprove));
                                objnotification.set_group(context.getResources().getString(R.string.messageservice_groupid_approved));

                                if (notification.get_extracontent(context) == 1) {
                                    objnotification.set_title(context.getResources().getString(R.string.notification_yourwallpaper));
                                    // Here the extra reads url<;>thumbnail: the first part gives
                                    // the id and the second the thumbnail. A missing second part
                                    // throws ArrayIndexOutOfBoundsException, which this method's
                                    // catch logs.
                                    extra = notification.get_extra().split("<;>");
                                    url = extra[0];
                                    wallpaperid = url.substring(url.lastIndexOf("?id=") + 4);
                                    thumbnailurl = extra[1];
                                    objnotification.set_largeicon(get_bitmap(thumbnailurl.substring(thumbnailurl.lastIndexOf("?thumb=") + 7), R.drawable.wallpaper));
                                    intent = wallpaperutility.set_notificationwallpaperintent(wallpaperid, notification.get_recipientiduser(), false, notification.get_id());

                                } else if (notification.get_extracontent(context) == 2) {
                                    objnotification.set_title(context.getResources().getString(R.string.notification_yourringtones));
                                    // Ringtones have no thumbnail, so a bundled drawable is used
                                    // and no download happens; the id is parsed from the whole
                                    // extra, as in the like branch.
                                    objnotification.set_largeicon(notificationutility.get_largeicon(R.drawable.ringtones));
                                    ringtonesid = notification.get_extra().substring(notification.get_extra().lastIndexOf("?id=") + 4);
                                    intent = ringtonesutility.set_notificationringtonesintent(ringtonesid, notification.get_recipientiduser(), false, notification.get_id());

                                } else if (notification.get_extracontent(context) == 3) {
                                    objnotification.set_title(context.getResources().getString(R.string.notification_yourhomescreen));
                                    extra = notification.get_extra().split("<;>");
                                    url = extra[0];
                                    homescreenid = url.substring(url.lastIndexOf("?id=") + 4);
                                    thumbnailurl = extra[1];
                                    // Homescreen thumbnails use the "?url=" marker instead, hence
                                    // the offset of 5.
                                    objnotification.set_largeicon(get_bitmap(thumbnailurl.substring(thumbnailurl.lastIndexOf("?url=") + 5), R.drawable.homescreen));
                                    intent = homescreenutility.set_notificationhomescreenintent(homescreenid, notification.get_recipientiduser(), false, notification.get_id());

                                } else if (notification.get_extracontent(context) == 4) {
                                    objnotification.set_title(context.getResources().getString(R.string.notification_yourpost));
                                    // Posts get the bundled people drawable, with no download.
                                    objnotification.set_largeicon(notificationutility.get_largeicon(R.drawable.people));
                                    extra = notification.get_extra().split("<;>");
                                    url = extra[0];
                                    postid = url.substring(url.lastIndexOf("?id=") + 4);
                                    intent = postutility.set_notificationpostintent(postid, notification.get_recipientiduser(), false, notification.get_id(), signin);

                                } else if (notification.get_extracontent(context) == 5) {
                                    objnotification.set_title(context.getResources().getString(R.string.notification_yourmockup));
                                    extra = notification.get_extra().split("<;>");
                                    url = extra[0];
                                    mockupid = url.substring(url.lastIndexOf("?id=") + 4);
                                    thumbnailurl = extra[1];
                                    // Mockups follow the wallpaper pattern, using the "?thumb="
                                    // marker and the mockup drawable as fallback.
                                    objnotification.set_largeicon(get_bitmap(thumbnailurl.substring(thumbnailurl.lastIndexOf("?thumb=") + 7), R.drawable.mockup));
                                    intent = mockuputility.set_notificationmockupintent(mockupid, notification.get_recipientiduser(), false, notification.get_id());
                                }

                                if (intent != null) {
                                    objnotification.set_intent(intent);
                                    objnotification.set_showbuttons(true);
                                    objnotification.set_id(notification.get_id());
                                    objnotification.set_summaryid(context.getResources().getInteger(R.integer.messageservice_summaryid_approved));
                                    notificationutility.show_notification(objnotification, true);
                                }
                            }
                        }
                    }

                } else if ((notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_vip))
                        || (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_moderator))) {
                    if (ClsPermissionUtility.check_postnotifications(context)) {
                        // The news setting gates this notice. Title and photo come from the
                        // signed-in user's own public name and photo, not from the sender.
                        if (settings.get_notificationnews()) {
                            if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                                ClsUser objuser = userutility.get_signinuser();
                                objnotification.set_title(userutility.get_publicname(objuser));
                                if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_moderator)) {
                                    objnotification.set_text(context.getResources().getString(R.string.notification_newmoderator));
                                } else {
                                    objnotification.set_text(context.getResources().getString(R.string.notification_newvip));
                                }
                                objnotification.set_largeicon(get_bitmap(userutility.get_publicphoto(objuser), R.drawable.img_login));
                                objnotification.set_datetime(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                objnotification.set_channelid(context.getResources().getString(R.string.messageservice_channelid_news));
                                objnotification.set_channeldesc(context.getResources().getString(R.string.news));
                                objnotification.set_group(context.getResources().getString(R.string.messageservice_groupid_news));

                                // The author page receives the signed-in user's bundle plus a
                                // "refresh" long set to the current time.
                                Bundle extras = userutility.set_userbundle(objuser, null, false);
                                extras.putLong("refresh", System.currentTimeMillis());
                                intent = new Intent(context, AuthorActivity.class);
                                intent.putExtras(extras);

                                objnotification.set_intent(intent);
                                objnotification.set_showbuttons(true);
                                objnotification.set_id(notification.get_id());
                                // Shares the news summary id, channel and group, so these notices
                                // group together with plain news items.
                                objnotification.set_summaryid(context.getResources().getInteger(R.integer.messageservice_summaryid_news));
                                notificationutility.show_notification(objnotification, true);
                            }
                        }
                    }

                } else if ((notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_comment))
                        || (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_commentotheruser))) {
                    if (ClsPermissionUtility.check_postnotifications(context)) {
                        if (settings.get_notificationcomments()) {
                            if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                                // Comment notices show the commenter's photo with the login
                                // drawable as fallback.
                                objnotification.set_largeicon(get_bitmap(notification.get_senderphotouser(), R.drawable.img_login));
                                objnotification.set_datetime(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                objnotification.set_channelid(context.getResources().getString(R.string.messageservice_channelid_comment));
                                objnotification.set_channeldesc(context.getResources().getString(R.string.notification_channeldesccomments));
                                objnotification.set_group(context.getResources().getString(R.string.messageservice_groupid_comment));

                                // For comments the content URL is the second "<;>" part and the
                                // first part is not read. Codes 6 to 10 map to wallpaper,
                                // ringtones, homescreen, post and mockup.
                                extra = notification.get_extra().split("<;>");
                                if (notification.get_extracontent(context) == 6) {
                                    objnotification.set_text(context.getResources().getString(R.string.notification_newcommentwallpaper));
                                    url = extra[1];
                                    wallpaperid = url.substring(url.lastIndexOf("?id=") + 4);
                                    // Comment intents pass an empty string and true, where like
                                    // intents pass the recipient id and false.
                                    intent = wallpaperutility.set_notificationwallpaperintent(wallpaperid, "", true, notification.get_id());

                                } else if (notification.get_extracontent(context) == 7) {
                                    objnotification.set_text(context.getResources().getString(R.string.notification_newcommentringtones));
                                    url = extra[1];
                                    ringtonesid = url.substring(url.lastIndexOf("?id=") + 4);
                                    intent = ringtonesutility.set_notificationringtonesintent(ringtonesid, "", true, notification.get_id());

                                } else if (notification.get_extracontent(context) == 8) {
                                    objnotification.set_text(context.getResources().getString(R.string.notification_newcommenthomescreen));
                                    url = extra[1];
                                    homescreenid = url.substring(url.lastIndexOf("?id=") + 4);
                                    intent = homescreenutility.set_notificationhomescreenintent(homescreenid, "", true, notification.get_id());

                                } else if (notification.get_extracontent(context) == 9) {
                                    objnotification.set_text(context.getResources().getString(R.string.notification_newcommentpost));
                                    url = extra[1];
                                    postid = url.substring(url.lastIndexOf("?id=") + 4);
                                    intent = postutility.set_notificationpostintent(postid, "", true, notification.get_id(), signin);

                                } else if (notification.get_extracontent(context) == 10) {
                                    objnotification.set_text(context.getResources().getString(R.string.notification_newcommentmockup));
                                    url = extra[1];
                                    mockupid = url.substring(url.lastIndexOf("?id=") + 4);
                                    intent = mockuputility.set_notificationmockupintent(mockupid, "", true, notification.get_id());
                                }

                                // A code outside 6 to 10 leaves intent null, so nothing is shown.
                                if (intent != null) {
                                    objnotification.set_intent(intent);
                                    objnotification.set_showbuttons(true);
                                    objnotification.set_id(notification.get_id());
                                    objnotification.set_summaryid(context.getResources().getInteger(R.integer.messageservice_summaryid_comment));
                                    notificationutility.show_notification(objnotification, true);
                                }
                            }
                        }
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_mention)) {
                    if (ClsPermissionUtility.check_postnotifications(context)) {
                        if (settings.get_notificationmentions()) {
                            if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                                // One text covers all mentions. The extra is split up front so
                                // both the content paths and the comment paths can index it.
                                objnotification.set_text(context.getResources().getString(R.string.notification_newmention));
                                objnotification.set_largeicon(get_bitmap(notification.get_senderphotouser(), R.drawable.img_login));
                                objnotification.set_datetime(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                objnotification.set_channelid(context.getResources().getString(R.string.messageservice_channelid_mention));
                                objnotification.set_channeldesc(context.getResources().getString(R.string.notification_channeldescmentions));
                                objnotification.set_group(context.getResources().getString(R.string.messageservice_groupid_mention));

                                extra = notification.get_extra().split("<;>");
                                if (notification.get_extracontent(context) == 1) {
                                    // Codes 1 to 5 read the content URL from the first part and
                                    // pass the sender id to the builder.
                                    url = extra[0];
                                    wallpaperid = url.substring(url.lastIndexOf("?id=") + 4);
                                    intent = wallpaperutility.set_notificationwallpaperintent(wallpaperid, notification.get_senderiduser(), false, notification.get_id());

                                } else if (notification.get_extracontent(context) == 2) {
                                    url = extra[0];
                                    ringtonesid = url.substring(url.lastIndexOf("?id=") + 4);
                                    intent = ringtonesutility.set_notificationringtonesintent(ringtonesid, notification.get_senderiduser(), false, notification.get_id());

                                } else if (notification.get_extracontent(context) == 3) {
                                    url = extra[0];
                                    homescreenid = url.substring(url.lastIndexOf("?id=") + 4);
                                    intent = homescreenutility.set_notificationhomescreenintent(homescreenid, notification.get_senderiduser(), false, notification.get_id());

                                } else if (notification.get_extracontent(context) == 4) {
                                    url = extra[0];
                                    postid = url.substring(url.lastIndexOf("?id=") + 4);
                                    intent = postutility.set_notificationpostintent(postid, notification.get_senderiduser(), false, notification.get_id(), signin);

                                } else if (notification.get_extracontent(context) == 5) {
                                    url = extra[0];
                                    mockupid = url.substring(url.lastIndexOf("?id=") + 4);
                                    intent = mockuputility.set_notificationmockupintent(mockupid, notification.get_senderiduser(), false, notification.get_id());

                                } else if (notification.get_extracontent(context) == 6) {
                                    // Codes 6 to 10 read the second part and call the builders
                                    // with an empty string and true, as the comment branch does.
                                    url = extra[1];
                                    wallpaperid = url.substring(url.lastIndexOf("?id=") + 4);
                                    intent = wallpaperutility.set_notificationwallpaperintent(wallpaperid, "", true, notification.get_id());

                                } else if (notification.get_extracontent(context) == 7) {
                                    url = extra[1];
                                    ringtonesid = url.substring(url.lastIndexOf("?id=") + 4);
                                    intent = ringtonesutility.set_notificationringtonesintent(ringtonesid, "", true, notification.get_id());

                                } else if (notification.get_extracontent(context) == 8) {
                                    url = extra[1];
                                    homescreenid = url.substring(url.lastIndexOf("?id=") + 4);
                                    intent = homescreenutility.set_notificationhomescreenintent(homescreenid, "", true, notification.get_id());

                                } else if (notification.get_extracontent(context) == 9) {
                                    url = extra[1];
                                    postid = url.substring(url.lastIndexOf("?id=") + 4);
                                    intent = postutility.set_notificationpostintent(postid, "", true, notification.get_id(), signin);

                                } else if (notification.get_extracontent(context) == 10) {
                                    url = extra[1];
                                    mockupid = url.substring(url.lastIndexOf("?id=") + 4);
                                    intent = mockuputility.set_notificationmockupintent(mockupid, "", true, notification.get_id());
                                }

                                if (intent != null) {
                                    objnotification.set_intent(intent);
                                    objnotification.set_showbuttons(true);
                                    objnotification.set_id(notification.get_id());
                                    objnotification.set_summaryid(context.getResources().getInteger(R.integer.messageservice_summaryid_mention));
                                    notificationutility.show_notification(objnotification, true);
                                }
                            }
                        }
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_quote)) {
                    if (ClsPermissionUtility.check_postnotifications(context)) {
                        if (settings.get_notificationquotes()) {
                            if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                                if (notification.get_extracontent(context) == 4) {
                                    // Shown only for code 4 with the quotes setting on; the
                                    // quoter's photo is the icon.
                                    objnotification.set_text(context.getResources().getString(R.string.notification_newquote));
                                    objnotification.set_largeicon(get_bitmap(notification.get_senderphotouser(), R.drawable.img_login));
                                    objnotification.set_datetime(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    objnotification.set_channelid(context.getResources().getString(R.string.messageservice_channelid_quote));
                                    objnotification.set_channeldesc(context.getResources().getString(R.string.notification_channeldescquotes));
                                    objnotification.set_group(context.getResources().getString(R.string.messageservice_groupid_quote));

                                    extra = notification.get_extra().split("<;>");
                                    url = extra[0];
                                    // The post id comes from the first "<;>" part, and the builder
                                    // gets an empty string and false.
                                    postid = url.substring(url.lastIndexOf("?id=") + 4);
                                    intent = postutility.set_notificationpostintent(postid, "", false, notification.get_id(), signin);

                                    objnotification.set_intent(intent);
                                    objnotification.set_showbuttons(true);
                                    objnotification.set_id(notification.get_id());
                                    objnotification.set_summaryid(context.getResources().getInteger(R.integer.messageservice_summaryid_quote));
                                    notificationutility.show_notification(objnotification, true);
                                }
                            }
                        }
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_bestcontent)) {
                    if (ClsPermissionUtility.check_postnotifications(context)) {
                        if (settings.get_notificationbestcontents()) {
                            if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                                // Best-content notices use the "your content" title per code;
                                // their text depends on the reporting period.
                                objnotification.set_datetime(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                objnotification.set_channelid(context.getResources().getString(R.string.messageservice_channelid_bestcontent));
                                objnotification.set_channeldesc(context.getResources().getString(R.string.notification_channeldescbestcontents));
                                objnotification.set_group(context.getResources().getString(R.string.messageservice_groupid_bestcontent));

                                String text = "";
                                extra = notification.get_extra().split("<;>");
                                // The period code picks the text: 0 uses
                                // notification_newreportbestday, 1 the week string and 2 the month
                                // string. Any other value leaves the text empty.
                                if (notification.get_extracontentperiod(context) == 0) {
                                    text = context.getResources().getString(R.string.notification_newreportbestday);
                                } else if (notification.get_extracontentperiod(context) == 1) {
                                    text = context.getResources().getString(R.string.notification_newreportbestweek);
                                } else if (notification.get_extracontentperiod(context) == 2) {
                                    text = context.getResources().getString(R.string.notification_newreportbestmonth);
                                }
                                objnotification.set_text(text);

                                if (notification.get_extracontent(context) == 1) {
                                    objnotification.set_title(context.getResources().getString(R.string.notification_yourwallpaper));
                                    // Here the extra has three parts: the content URL is the
                                    // second and the thumbnail the third, one index later than in
                                    // the approved branch.
                                    url = extra[1];
                                    wallpaperid = url.substring(url.lastIndexOf("?id=") + 4);
                                    thumbnailurl = extra[2];
                                    objnotification.set_largeicon(get_bitmap(thumbnailurl.substring(thumbnailurl.lastIndexOf("?thumb=") + 7), R.drawable.wallpaper));
                                    // These builders take three arguments, with no notification
                                    // id.
                                    intent = wallpaperutility.set_notificationwallpaperintent(wallpaperid, notification.get_recipientiduser(), false);

                                } else if (notification.get_extracontent(context) == 2) {
                                    objnotification.set_title(context.getResources().getString(R.string.notification_yourringtones));
                                    // Ringtones again use a bundled drawable in place of a
                                    // thumbnail.
                                    objnotification.set_largeicon(notificationutility.get_largeicon(R.drawable.ringtones));
                                    url = extra[1];
                                    ringtonesid = url.substring(url.lastIndexOf("?id=") + 4);
                                    intent = ringtonesutility.set_notificationringtonesintent(ringtonesid, notification.get_recipientiduser(), false);

                                } else if (notification.get_extracontent(context) == 3) {
                                    objnotification.set_title(context.getResources().getString(R.string.notification_yourhomescreen));
                                    url = extra[1];
                                    homescreenid = url.substring(url.lastIndexOf("?id=") + 4);
                                    thumbnailurl = extra[2];
                                    // The homescreen thumbnail uses the "?url=" marker, as in the
                                    // approved branch.
                                    objnotification.set_largeicon(get_bitmap(thumbnailurl.substring(thumbnailurl.lastIndexOf("?url=") + 5), R.drawable.homescreen));
                                    intent = homescreenutility.set_notificationhomescreenintent(homescreenid, notification.get_recipientiduser(), false);
                                }

                                // Codes other than 1 to 3 leave intent null, so nothing is shown
                                // for them.
                                if (intent != null) {
                                    objnotification.set_intent(intent);
                                    objnotification.set_showbuttons(true);
                                    objnotification.set_id(notification.get_id());
                                    objnotification.set_summaryid(context.getResources().getInteger(R.integer.messageservice_id_bestcontent));
                                    notificationutility.show_notification(objnotification, true);
                                }
                            }
                        }
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_notapproved)) {
                    if (ClsPermissionUtility.check_postnotifications(context)) {
                        if (settings.get_notificationapprove()) {
                            if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                                // Rejected content opens no specific item: each code opens the
                                // list activity for its kind, with a bundled drawable icon, and
                                // the extra is not read.
                                objnotification.set_text(context.getResources().getString(R.string.notification_notapproved));
                                objnotification.set_datetime(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                objnotification.set_channelid(context.getResources().getString(R.string.messageservice_channelid_approved));
                                objnotification.set_channeldesc(context.getResources().getString(R.string.notification_channeldescapprove));
                                objnotification.set_group(context.getResources().getString(R.string.messageservice_groupid_approved));

                                if (notification.get_extracontent(context) == 1) {
                                    objnotification.set_title(context.getResources().getString(R.string.notification_yourwallpaper));
                                    objnotification.set_largeicon(notificationutility.get_largeicon(R.drawable.wallpaper));
                                    intent = new Intent(context, WallpaperActivity.class);

                                } else if (notification.get_extracontent(context) == 2) {
                                    objnotification.set_title(context.getResources().getString(R.string.notification_yourringtones));
                                    objnotification.set_largeicon(notificationutility.get_largeicon(R.drawable.ringtones));
                                    intent = new Intent(context, RingtonesActivity.class);

                                } else if (notification.get_extracontent(context) == 3) {
                                    objnotification.set_title(context.getResources().getString(R.string.notification_yourhomescreen));
                                    objnotification.set_largeicon(notificationutility.get_largeicon(R.drawable.homescreen));
                                    intent = new Intent(context, HomescreenActivity.class);

                                } else if (notification.get_extracontent(context) == 4) {
                                    objnotification.set_title(context.getResources().getString(R.string.notification_yourpost));
                                    objnotification.set_largeicon(notificationutility.get_largeicon(R.drawable.people));
                                    intent = new Intent(context, CommunityHomeActivity.class);

                                } else if (notification.get_extracontent(context) == 5) {
                                    objnotification.set_title(context.getResources().getString(R.string.notification_yourmockup));
                                    objnotification.set_largeicon(notificationutility.get_largeicon(R.drawable.mockup));
                                    intent = new Intent(context, MockupHomeActivity.class);
                                }

                                // Codes outside 1 to 5 leave intent null and nothing is shown.
                                if (intent != null) {
                                    objnotification.set_intent(intent);
                                    objnotification.set_showbuttons(true);
                                    objnotification.set_id(notification.get_id());
                                    objnotification.set_summaryid(context.getResources().getInteger(R.integer.messageservice_summaryid_approved));
                                    notificationutility.show_notification(objnotification, true);
                                }
                            }
                        }
                    }

                } else if (notification.get_type() == context.getResources().getInteger(R.integer.notificationtype_quotehomescreenwallpaper)) {
                    if (ClsPermissionUtility.check_postnotifications(context)) {
                        if (settings.get_notificationquotes()) {
                            if (signin.is_signedin() && (signin.get_id().equals(notification.get_recipientiduser()))) {
                                // Only code 3 is handled. The homescreen id comes from the first
                                // part, and the intent is built with the sender id, as in
                                // mentions.
                                if (notification.get_extracontent(context) == 3) {
                                    objnotification.set_text(context.getResources().getString(R.string.notification_newquotehomescreenwallpaper));
                                    objnotification.set_largeicon(get_bitmap(notification.get_senderphotouser(), R.drawable.img_login));
                                    objnotification.set_datetime(ClsDatetimeUtility.get_millisdatetime(notification.get_datetime()));
                                    objnotification.set_channelid(context.getResources().getString(R.string.messageservice_channelid_quote));
                                    objnotification.set_channeldesc(context.getResources().getString(R.string.notification_channeldescquotes));
                                    objnotification.set_group(context.getResources().getString(R.string.messageservice_groupid_quote));

                                    extra = notification.get_extra().split("<;>");
                                    url = extra[0];
                                    homescreenid = url.substring(url.lastIndexOf("?id=") + 4);
                                    intent = homescreenutility.set_notificationhomescreenintent(homescreenid, notification.get_senderiduser(), false, notification.get_id());

                                    objnotification.set_intent(intent);
                                    objnotification.set_showbuttons(true);
                                    objnotification.set_id(notification.get_id());
                                    objnotification.set_summaryid(context.getResources().getInteger(R.integer.messageservice_summaryid_quote));
                                    notificationutility.show_notification(objnotification, true);
                                }
                            }
                        }
                    }
                }

            }

        } catch (Exception ex) {
            // Catches parse errors from any branch; the partly built notification is discarded,
            // while run() keeps going.
            new ClsError().add_error(context, "RunnableMessageService", "initialize_notification", ex.getMessage(), (byte) 1, false, (byte) 3);
        }
    }

    /**
     * Runs on the thread started by run(). It makes one lookup; if that reports failure, it sleeps
     * for the serverurl_sleep resource in milliseconds and tries exactly once more. An interrupt
     * during the sleep is caught and logged, which skips the retry.
     */
    private final Runnable runnable_getidnotification = new Runnable() {
        @Override
        public void run() {
            try {
                boolean run = run_getidnotification();
                if (!run) {
                    Thread.sleep(context.getResources().getInteger(R.integer.serverurl_sleep));
                    // The retry's result is discarded; a second failure ends the lookup with no
                    // further attempt.
                    run_getidnotification();
                }

            } catch (Exception ex) {
                new ClsError().add_error(context, "RunnableMessageService", "runnable_getidnotification", ex.getMessage(), (byte) 1, false, (byte) 3);
            }
        }
    };

    /**
     * Asks the server for notification ids and cancels them. Returns true only when a non-empty
     * response parsed as a JSON array. The body names the request path and sends the type minus
     * one with the datetime, message, extra and sender id of this notification.
     */
    private boolean run_getidnotification() {
        try {
            // A fresh ClsInitializeContentVars collects the body parts in order, and its
            // get_httpbody result is what execute_request sends.
            ClsInitializeContentVars objinitializevars = new ClsInitializeContentVars(context);
            objinitializevars.add_httpbody(new ClsHttpBody(context.getResources().getString(R.string.httpbody_request), "notification/get_idnotification"));
            // The type is sent one lower than this notification's own: a notification of type 12
            // asks about type 11.
            objinitializevars.add_httpbody(new ClsHttpBody("type", String.valueOf(notification.get_type() - 1)));
            objinitializevars.add_httpbody(new ClsHttpBody("datetime", notification.get_datetime()));
            objinitializevars.add_httpbody(new ClsHttpBody("message", notification.get_message()));
            objinitializevars.add_httpbody(new ClsHttpBody("extra", notification.get_extra()));
            objinitializevars.add_httpbody(new ClsHttpBody("senderiduser", notification.get_senderiduser()));

            // execute_request blocks this thread until the server answers. A null or empty result
            // makes the parse return false, which triggers the single retry.
            String result = httputility.execute_request(objinitializevars.get_httpbody(), true);
            return initialize_idnotificationjsonarray(result);

        } catch (Exception ex) {
            new ClsError().add_error(context, "RunnableMessageService", "run_getidnotification", ex.getMessage(), (byte) 1, false, (byte) 3);
            // A thrown exception counts as failure, so the caller retries once.
            return false;
        }
    }

    /**
     * Expects a JSON array of objects, each with an integer "id", and cancels each id in array
     * order. An empty array "[]" still returns true with nothing cancelled; null or empty input
     * returns false without logging. If an element is not an object or lacks "id", the ids before
     * it are already cancelled, the exception is logged and false is returned, so the retry
     * cancels those ids again.
     */
    private boolean initialize_idnotificationjsonarray(String jsonresult) {
        try {
            if (jsonresult != null && (!jsonresult.isEmpty())) {

                JSONArray jsonarray = new JSONArray(jsonresult);
                JSONObject jsonobject;
                for (int i = 0; i < jsonarray.length(); i++) {

                    jsonobject = jsonarray.getJSONObject(i);
                    int id = jsonobject.getInt("id");

                    //Cancel a notification
                    notificationutility.cancel_notification(id, true);
                }
                return true;
            }

        } catch (Exception ex) {
            new ClsError().add_error(context, "RunnableMessageService", "initialize_mockupjsonarray", ex.getMessage(), (byte) 1, false, (byte) 3);
        }
        return false;
    }

    /**
     * Produces a circular large icon from an image URL: Glide first, then a direct download
     * decoded at reduced size, then the given drawable. A null or empty URL goes straight to the
     * drawable. It returns null only when the drawable step or something else outside the inner
     * tries throws. Both network attempts block the calling thread.
     */
    private Bitmap get_bitmap(String url, int defaulticon) {
        Bitmap bitmap = null;
        try {
            if ((url != null) && (!url.isEmpty())) {

                //Recovering the image
                try {
                    // submit() starts the load and get() waits for its result.
                    // DiskCacheStrategy.ALL keeps both the source and the decoded image on disk,
                    // so a repeated photo URL can be served without a new download.
                    FutureTarget<Bitmap> objglide = Glide.with(context)
                            .asBitmap()
                            .load(url)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .submit();
                    // The loaded bitmap is cropped to a circle by ClsBitmapUtility before it is
                    // used as the icon.
                    bitmap = ClsBitmapUtility.get_circlebitmap(context, objglide.get());
                } catch (Exception ex) {
                    new ClsError().add_error(context, "RunnableMessageService", "get_bitmap", ex.getMessage(), (byte) 1, false, (byte) 3);
                    // A Glide failure is logged and the direct download below is tried.
                    bitmap = null;
                }

                //If Glide failed, load the image directly from the url
                if (bitmap == null) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decoding at sample size 4 keeps the fallback bitmap small; for example,
                        // an 800x600 photo decodes to 200x150 before the circle crop.
                        options.inSampleSize = BITMAP_SCALED;
                        // try-with-resources closes the stream whether decoding succeeds or
                        // throws. decodeStream returns null for data it cannot decode.
                        try (InputStream stream = new URL(url).openStream()) {
                            bitmap = ClsBitmapUtility.get_circlebitmap(context, BitmapFactory.decodeStream(stream, null, options));
                        }
                    } catch (Exception ex) {
                        new ClsError().add_error(context, "RunnableMessageService", "get_bitmap", ex.getMessage(), (byte) 1, false, (byte) 3);
                        bitmap = null;
                    }
                }
            }

            // Covers a null or empty URL as well as both failed loads; the drawable is supplied by
            // notificationutility.
            if (bitmap == null) {
                bitmap = notificationutility.get_largeicon(defaulticon);
            }

        } catch (Exception ex) {
            new ClsError().add_error(context, "RunnableMessageService", "get_bitmap", ex.getMessage(), (byte) 1, false, (byte) 3);
            // Reached only when something outside the two inner tries throws, such as
            // get_largeicon; the caller then sets a null large icon.
            bitmap = null;
        }
        return bitmap;
    }
}

/*
 * Turns push messages into system notifications, cancellations and freshness stamps for the app's
 * content screens. A message with a notification payload is shown at once as a news item. A
 * data-only message is parsed into a ClsNotification and dispatched by its numeric type. Odd "add"
 * types start a background thread that fetches the full record from the server and shows it; even
 * "remove" types start a thread that asks the server which notification ids to withdraw, then
 * cancels each. inizialize_var must run first, because every path reads the lazily created
 * settings, sign-in and refresh helpers held in fields, and each post or cancel ends with a local
 * "refreshnotification" broadcast.
 */
package com.garmera.creative.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garmera.creative.R;
import com.garmera.creative.account.AccountActivity;
import com.garmera.creative.account.AccountFansActivity;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.cls.ClsCommentRefresh;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsHomescreenRefresh;
import com.garmera.creative.cls.ClsNotification;
import com.garmera.creative.cls.ClsNotificationRefresh;
import com.garmera.creative.cls.ClsPostRefresh;
import com.garmera.creative.cls.ClsRingtonesRefresh;
import com.garmera.creative.cls.ClsServerControl;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsWallpaperRefresh;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.cls.user.ClsUserRefresh;
import com.garmera.creative.cls.user.ClsUserUtility;
import com.garmera.creative.community.CommunityPost;
import app.core.ActivityClassProvider;
import com.garmera.creative.homescreen.HomescreenActivity;
import com.garmera.creative.homescreen.HomescreenCard;
import com.garmera.creative.notification.NotificationActionsActivity;
import com.garmera.creative.notification.NotificationActivity;
import com.garmera.creative.ringtones.RingtonesActivity;
import com.garmera.creative.ringtones.RingtonesCard;
import com.garmera.creative.wallpaper.WallpaperActivity;
import com.garmera.creative.wallpaper.WallpaperCard;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One service instance can receive many messages and keeps its helper objects in fields between
 * them. Background threads started from onMessageReceived reach those same fields through the
 * instance, so a field must already be set by inizialize_var before a thread is started.
 */
public class FirebaseMsgService extends FirebaseMessagingService {

    /**
     * Holds the user's per-kind switches (news, follower, like, approve, comments, mentions,
     * quotes). Each add type checks its switch both when the push arrives and again after the
     * server fetch, so turning a kind off stops it at either point.
     */
    private ClsSettings settings;
    /**
     * Sign-in state used as the main gate: a data message only acts when the user is signed in and
     * get_id equals the recipient id the message carries. Its id is also written into the action
     * strings of the read and cancel buttons.
     */
    private ClsSignIn signin;
    /**
     * Resolves the public display name and photo of a ClsUser for the notification title and large
     * icon. It is public while the other helpers are private, so other code may read it from the
     * instance.
     */
    public ClsUserUtility userutility;
    /**
     * Tracks when the in-app notification list last changed, plus a flag tied to a "read all /
     * cancel all" action. Every parsed data message updates the timestamp and clears the flag at
     * the end of onMessageReceived.
     */
    private ClsNotificationRefresh notificationrefresh;
    /**
     * Keeps the follower refresh time, moved forward by follow and unfollow messages, and an edit
     * time touched by VIP grant and removal messages.
     */
    private ClsUserRefresh userrefresh;
    /**
     * Like and edit timestamps for wallpaper content. A message whose extra starts with
     * "wallpaper" moves them, so wallpaper screens can tell their cached data is older than the
     * change.
     */
    private ClsWallpaperRefresh wallpaperrefresh;
    private ClsRingtonesRefresh ringtonesrefresh;
    private ClsHomescreenRefresh homescreenrefresh;
    private ClsPostRefresh postrefresh;
    /**
     * Edit timestamp for comments. Comment, reply and mention messages whose extra starts with a
     * "comment" segment move it before touching the stamp of the content the comment belongs to.
     */
    private ClsCommentRefresh commentrefresh;
    /**
     * Process-local broadcaster used to send "refreshnotification" after a notification is shown
     * or cancelled. It is set in inizialize_var, and show_notification, cancel_notification and
     * cancel_allnotifications all need it to be non-null at that point.
     */
    private LocalBroadcastManager localbroadcastmanager;

    /**
     * Only hands the token to the superclass. Nothing here stores it or sends it to the app's
     * server.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    /**
     * Entry point for every push. It first makes sure the helper fields exist, then takes one of
     * two paths: a message with a visible notification part becomes a news notification, and a
     * data-only message is dispatched by its type. Everything runs inside one try, so any parse or
     * lookup error is logged through ClsError and the rest of the message is dropped.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        try {
            // Must run before anything below, since the branches read settings, signin and the
            // refresh trackers. A second message reuses the objects created for the first.
            this.inizialize_var();

            // The presence of the notification part decides the path. A message carrying both a
            // notification part and data is handled only as news, and its data map is read just
            // for the "key" entry.
            if (message.getNotification() != null) //notifica news
            {
                //se attivato nell'activity settings mostra la notifica news
                if (settings.get_notificationnews()) {
                    String messagetitle = message.getNotification().getTitle();
                    String messagebody = message.getNotification().getBody();
                    // A null or empty title falls back to the app name, so the posted notification
                    // always has a heading.
                    if (messagetitle == null || messagetitle.equals("") || messagetitle.isEmpty()) {
                        messagetitle = this.getResources().getString(R.string.app_name);
                    }
                    // A null body becomes an empty string so setContentText gets a value.
                    if (messagebody == null) {
                        messagebody = "";
                    }
                    // News uses channel 0 and group 0. The VIP and weekly report types post into
                    // the same channel and group, and cancel_notification counts group 0 to decide
                    // whether to drop the -100 summary.
                    String firebase_channelid = this.getResources().getString(R.string.firebasemessaging_channelid_0);
                    String firebase_channeldesc = this.getResources().getString(R.string.notification);
                    String firebase_groupid = this.getResources().getString(R.string.firebasemessaging_groupid_0);
                    // The default tap target is the activity that ActivityClassProvider returns
                    // for this context. The key switch below may replace it.
                    Intent intent = new Intent(getBaseContext(), ActivityClassProvider.getActivityClass(getBaseContext()));

                    // An optional data entry named "key" selects where a tap leads. A null key or
                    // a value not listed in the switch leaves the default intent in place.
                    String key = message.getData().get("key");
                    if (key!=null) {
                        //Key usato per aprire una activity specifica in base alla key inserita nel messaggio push notification
                        switch (key) {
                            case "Wallpaper":
                                intent = new Intent(getBaseContext(), WallpaperActivity.class);
                                break;
                            case "Ringtones":
                                intent = new Intent(getBaseContext(), RingtonesActivity.class);
                                break;
                            case "Homescreen":
                                intent = new Intent(getBaseContext(), HomescreenActivity.class);
                                break;
                            // This key keeps the default intent and swaps the pushed title and
                            // body for the app's own localised weekly report strings, so whatever
                            // text the push carried is not shown.
                            case "reportbestweek":
                                messagetitle = this.getResources().getString(R.string.notification_titlereportbestweek);
                                messagebody = this.getResources().getString(R.string.notification_messagereportbestweek);
                                break;
                        }
                    }

                    // News always posts under notification id 0 with summary id -100 and no action
                    // buttons. Because the id is fixed, a new news push replaces the one still
                    // showing instead of stacking beside it. The time shown is the moment of
                    // receipt.
                    this.show_notification(messagetitle,messagebody,null,System.currentTimeMillis(),firebase_channelid,firebase_channeldesc,firebase_groupid,intent,false,0, -100);
                }
            }
            else
            {
                // A data-only message with an empty map is ignored entirely, including the list
                // stamps set at the end of this branch.
                if (message.getData().size() > 0) {
                    ClsNotification notification = new ClsNotification();
                    // id, type and status are required. A missing one makes requireNonNull throw,
                    // and a non-numeric one makes parseInt throw. Either way the catch below logs
                    // the error and nothing in the switch or the stamps after it runs.
                    notification.id = Integer.parseInt(Objects.requireNonNull(message.getData().get("id")));
                    notification.type = Integer.parseInt(Objects.requireNonNull(message.getData().get("type")));
                    // The remaining fields may be null. Each case checks only the fields it needs,
                    // so a message can be valid for one type and silently skipped for another.
                    notification.datetime = message.getData().get("datetime");
                    notification.message = message.getData().get("message");
                    notification.extra = message.getData().get("extra");
                    notification.status = Integer.parseInt(Objects.requireNonNull(message.getData().get("status")));
                    notification.senderiduser = message.getData().get("senderiduser");
                    notification.senderdisplaynameuser = message.getData().get("senderdisplaynameuser");
                    notification.senderphotouser = message.getData().get("senderphotouser");
                    notification.recipientiduser = message.getData().get("recipientiduser");

                    // Negative types cancel locally. Odd positive types announce something new and
                    // fetch the full record. Even positive types withdraw an earlier announcement
                    // and ask the server which ids to cancel. Types outside the listed values just
                    // fall through to the stamps below.
                    switch (notification.type) {
                        // Clears every notification of this app, but only when the signed-in user
                        // is the named recipient. A message addressed to another account on the
                        // same device is ignored.
                        case -2:    //cancella tutte le notifiche
                            if (signin.get_signedin()) {
                                if (notification.recipientiduser != null && signin.get_id().equals(notification.recipientiduser)) {
                                    this.cancel_allnotifications();
                                }
                            }
                            break;
                        // The message id doubles as the system notification id, because
                        // show_notification posts each fetched notification under notification.id.
                        // Cancelling it here therefore removes exactly that entry and may drop its
                        // group summary.
                        case -1:    //cancella una notifica
                            if (signin.get_signedin()) {
                                if (notification.recipientiduser != null && signin.get_id().equals(notification.recipientiduser)) {
                                    this.cancel_notification(notification.id);
                                }
                            }
                            break;
                        // Accepted but does nothing, apart from the list stamp and flag reset that
                        // follow the switch.
                        case 0:    //non definito
                            break;
                        // A new follower. It needs the follower switch on, a signed-in user, and a
                        // datetime, sender display name and recipient, and the recipient must
                        // match the signed-in id.
                        case 1:    //follower notification
                            if (settings.get_notificationfollower() && signin.get_signedin()) {
                                if (notification.datetime != null && notification.senderdisplaynameuser != null && notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        // The fetch runs on its own thread because
                                        // run_getnotification makes a blocking HTTP call and
                                        // blocking image loads. This method returns before the
                                        // notification appears, and the stamp below is set without
                                        // waiting for the fetch.
                                        new Thread(runnable_getnotification(notification)).start();

                                        // datetime was already required to be non-null above, so
                                        // only an empty string reaches the clock branch here.
                                        if (notification.datetime == null || notification.datetime.isEmpty()) {
                                            userrefresh.set_lastfollowerrefresh(System.currentTimeMillis());
                                        }
                                        else
                                        {
                                             // Keeps the later of the stored stamp and the message
                                             // time. For example, with a stored 500, a datetime of
                                             // "600" stores 600 and a datetime of "400" leaves
                                             // 500. A non-numeric datetime throws and is logged,
                                             // which also skips the list stamp.
                                             if (Long.parseLong(notification.datetime)>userrefresh.get_lastfollowerrefresh())
                                                 userrefresh.set_lastfollowerrefresh(Long.parseLong(notification.datetime));
                                        }
                                    }
                                }
                            }
                            break;
                        // An unfollow. No settings switch is checked, so a withdrawal is processed
                        // even when follower notifications are turned off, and any earlier one
                        // still showing is removed.
                        case 2:    //follower remove notification
                            if (signin.get_signedin()) {
                                if (notification.senderiduser != null && notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        // The server is asked which notification ids match this
                                        // unfollow, and each returned id is cancelled on the
                                        // device.
                                        new Thread(runnable_getfolloweridnotification(notification)).start();

                                        // This case did not require datetime, so here both a null
                                        // and an empty value fall back to the current time.
                                        if (notification.datetime == null || notification.datetime.isEmpty()) {
                                            userrefresh.set_lastfollowerrefresh(System.currentTimeMillis());
                                        }
                                        else
                                        {
                                            if (Long.parseLong(notification.datetime)>userrefresh.get_lastfollowerrefresh())
                                                userrefresh.set_lastfollowerrefresh(Long.parseLong(notification.datetime));
                                        }
                                    }
                                }
                            }
                            break;
                        // A like on the user's content. Beyond the shared checks, extra names the
                        // liked item, and its prefix picks which content tracker's like stamp
                        // moves.
                        case 3:    //like notification
                            if (settings.get_notificationlike() && signin.get_signedin()) {
                                if (notification.datetime != null && notification.senderdisplaynameuser != null && notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        new Thread(runnable_getnotification(notification)).start();

                                        // Prefixes are tested in a fixed order: wallpaper,
                                        // ringtones, homescreen, post. An extra with none of them,
                                        // or a null extra, moves no like stamp, although the
                                        // notification is still fetched and may be shown.
                                        if (notification.extra != null) {
                                            if (notification.extra.startsWith("wallpaper")) {
                                                if (notification.datetime == null || notification.datetime.isEmpty()) {
                                                    wallpaperrefresh.set_lastlikerefresh(System.currentTimeMillis());
                                                }
                                                else {
                                                    if (Long.parseLong(notification.datetime)>wallpaperrefresh.get_lastlikerefresh())
                                                        wallpaperrefresh.set_lastlikerefresh(Long.parseLong(notification.datetime));
                                                }
                                            } else if (notification.extra.startsWith("ringtones")) {
                                                if (notification.datetime == null || notification.datetime.isEmpty()) {
                                                    ringtonesrefresh.set_lastlikerefresh(System.currentTimeMillis());
                                                }
                                                else {
                                                    if (Long.parseLong(notification.datetime)>ringtonesrefresh.get_lastlikerefresh())
                                                        ringtonesrefresh.set_lastlikerefresh(Long.parseLong(notification.datetime));
                                                }
                                            } else if (notification.extra.startsWith("homescreen")) {
                                                if (notification.datetime == null || notification.datetime.isEmpty()) {
                                                    homescreenrefresh.set_lastlikerefresh(System.currentTimeMillis());
                                                }
                                                else {
                                                    if (Long.parseLong(notification.datetime)>homescreenrefresh.get_lastlikerefresh())
                                                        homescreenrefresh.set_lastlikerefresh(Long.parseLong(notification.datetime));
                                                }
                                            } else if (notification.extra.startsWith("post")) {
                                                if (notification.datetime == null || notification.datetime.isEmpty()) {
                                                    postrefresh.set_lastlikerefresh(System.currentTimeMillis());
                                                }
                                                else {
                                                    if (Long.parseLong(notification.datetime)>postrefresh.get_lastlikerefresh())
                                                        postrefresh.set_lastlikerefresh(Long.parseLong(notification.datetime));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        // A like withdrawn. Like the other removals it only needs sender and
                        // recipient, not the like switch, and it moves the same like stamps as a
                        // new like.
                        case 4:    //like remove notification
                            if (signin.get_signedin()) {
                                if (notification.senderiduser != null && notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        new Thread(runnable_getlikeidnotification(notification)).start();

                                        if (notification.extra != null) {
                                            if (notification.extra.startsWith("wallpaper")) {
                                                if (notification.datetime == null || notification.datetime.isEmpty()) {
                                                    wallpaperrefresh.set_lastlikerefresh(System.currentTimeMillis());
                                                }
                                                else {
                                                    if (Long.parseLong(notification.datetime)>wallpaperrefresh.get_lastlikerefresh())
                                                        wallpaperrefresh.set_lastlikerefresh(Long.parseLong(notification.datetime));
                                                }
                                            } else if (notification.extra.startsWith("ringtones")) {
                                                if (notification.datetime == null || notification.datetime.isEmpty()) {
                                                    ringtonesrefresh.set_lastlikerefresh(System.currentTimeMillis());
                                                }
                                                else {
                                                    if (Long.parseLong(notification.datetime)>ringtonesrefresh.get_lastlikerefresh())
                                                        ringtonesrefresh.set_lastlikerefresh(Long.parseLong(notification.datetime));
                                                }
                                            } else if (notification.extra.startsWith("homescreen")) {
                                                if (notification.datetime == null || notification.datetime.isEmpty()) {
                                                    homescreenrefresh.set_lastlikerefresh(System.currentTimeMillis());
                                                }
                                                else {
                                                    if (Long.parseLong(notification.datetime)>homescreenrefresh.get_lastlikerefresh())
                                                        homescreenrefresh.set_lastlikerefresh(Long.parseLong(notification.datetime));
                                                }
                                            } else if (notification.extra.startsWith("post")) {
                                                if (notification.datetime == null || notification.datetime.isEmpty()) {
                                                    postrefresh.set_lastlikerefresh(System.currentTimeMillis());
                                                }
                                                else {
                                                    if (Long.parseLong(notification.datetime)>postrefresh.get_lastlikerefresh())
                                                        postrefresh.set_lastlikerefresh(Long.parseLong(notification.datetime));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        // Content approval. Unlike likes, the stamps set here are edit stamps and
                        // always use the current time, not the message datetime.
                        case 5:    //approve notification
                            if (settings.get_notificationapprove() && signin.get_signedin()) {
                                if (notification.datetime != null && notification.senderdisplaynameuser != null && notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        new Thread(runnable_getnotification(notification)).start();

                                        if (notification.extra != null) {
                                            if (notification.extra.startsWith("wallpaper")) {
                                                wallpaperrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                            } else if (notification.extra.startsWith("ringtones")) {
                                                ringtonesrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                            } else if (notification.extra.startsWith("homescreen")) {
                                                homescreenrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                            } else if (notification.extra.startsWith("post")) {
                                                postrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        // Approval withdrawn. The server lookup for this type sends only extra and
                        // recipient, so the match depends on the content reference rather than on
                        // the sender.
                        case 6:    //approve remove notification
                            if (signin.get_signedin()) {
                                if (notification.senderiduser != null && notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        new Thread(runnable_getapproveidnotification(notification)).start();

                                        if (notification.extra != null) {
                                            if (notification.extra.startsWith("wallpaper")) {
                                                wallpaperrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                            } else if (notification.extra.startsWith("ringtones")) {
                                                ringtonesrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                            } else if (notification.extra.startsWith("homescreen")) {
                                                homescreenrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                            }  else if (notification.extra.startsWith("post")) {
                                                postrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        // VIP status granted. It is gated by the news switch rather than a
                        // dedicated one and does not need a sender name, since the notification
                        // shows the user's own name.
                        case 7:    //vip notification
                            if (settings.get_notificationnews() && signin.get_signedin()) {
                                if (notification.datetime != null && notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        new Thread(runnable_getnotification(notification)).start();

                                        // VIP changes touch the user's own record, so the user
                                        // tracker's edit stamp moves rather than a content
                                        // tracker's.
                                        userrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                    }
                                }
                            }
                            break;
                        // VIP removal. Only the recipient is needed, and it is also the only value
                        // sent to the server to find the ids to cancel.
                        case 8:    //vip remove notification
                            if (signin.get_signedin()) {
                                if (notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        new Thread(runnable_getvipidnotification(notification)).start();

                                        userrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                    }
                                }
                            }
                            break;
                        // Weekly report notice, also gated by the news switch. Only wallpaper,
                        // ringtones and homescreen content is recognised in extra; a post
                        // reference moves no stamp here.
                        case 9:    //reportbestweek notification
                            if (settings.get_notificationnews() && signin.get_signedin()) {
                                if (notification.datetime != null && notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        new Thread(runnable_getnotification(notification)).start();

                                        if (notification.extra != null) {
                                            if (notification.extra.startsWith("wallpaper")) {
                                                wallpaperrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                            } else if (notification.extra.startsWith("ringtones")) {
                                                ringtonesrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                            } else if (notification.extra.startsWith("homescreen")) {
                                                homescreenrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        // Weekly report withdrawn. The extra and recipient sent to the server
                        // identify which report notifications to remove.
                        case 10:    //reportbestweek remove notification
                            if (signin.get_signedin()) {
                                if (notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        new Thread(runnable_getreportbestweekidnotification(notification)).start();

                                        if (notification.extra != null) {
                                            if (notification.extra.startsWith("wallpaper")) {
                                                wallpaperrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                            } else if (notification.extra.startsWith("ringtones")) {
                                                ringtonesrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                            } else if (notification.extra.startsWith("homescreen")) {
                                                homescreenrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        // A comment and a reply to a comment share this handling: same switch,
                        // same fetch and same stamps. They differ only in the type value the
                        // server returns.
                        case 11:    //comment notification
                        case 17:    //comment reply notification
                            if (settings.get_notificationcomments() && signin.get_signedin()) {
                                if (notification.datetime != null && notification.senderdisplaynameuser != null && notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        new Thread(runnable_getnotification(notification)).start();

                                        if (notification.extra != null)
                                        {
                                            // extra holds segments joined by "<;>". For example,
                                            // "comment?id=7<;>post?id=3" gives data[0] =
                                            // "comment?id=7" and data[1] = "post?id=3", so the
                                            // comment stamp and then the post stamp move. An extra
                                            // with no separator yields one segment, and reading
                                            // data[1] then throws into the catch.
                                            String data[] = notification.extra.split("<;>");
                                            if (data[0].startsWith("comment")) {
                                                commentrefresh.set_lasteditrefresh(System.currentTimeMillis());

                                                if (data[1].startsWith("wallpaper")) {
                                                    wallpaperrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                                } else if (data[1].startsWith("ringtones")) {
                                                    ringtonesrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                                } else if (data[1].startsWith("homescreen")) {
                                                    homescreenrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                                } else if (data[1].startsWith("post")) {
                                                    postrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        // A comment or reply withdrawn. It splits extra the same way and moves the
                        // same stamps as a new comment.
                        case 12:    //comment remove notification
                        case 18:    //comment reply remove notification
                            if (signin.get_signedin()) {
                                if (notification.senderiduser != null && notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        new Thread(runnable_getcommentidnotification(notification)).start();

                                        if (notification.extra != null)
                                        {
                                            String data[] = notification.extra.split("<;>");
                                            if (data[0].startsWith("comment")) {
                                                commentrefresh.set_lasteditrefresh(System.currentTimeMillis());

                                                if (data[1].startsWith("wallpaper")) {
                                                    wallpaperrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                                } else if (data[1].startsWith("ringtones")) {
                                                    ringtonesrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                                } else if (data[1].startsWith("homescreen")) {
                                                    homescreenrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                                }  else if (data[1].startsWith("post")) {
                                                    postrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        // A mention. extra either starts with a comment segment followed by the
                        // content it sits on, or names the content directly when the mention is in
                        // the content's own text.
                        case 13:    //mention notification
                            if (settings.get_notificationmentions() && signin.get_signedin()) {
                                if (notification.datetime != null && notification.senderdisplaynameuser != null && notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        new Thread(runnable_getnotification(notification)).start();

                                        if (notification.extra != null) {
                                            String data[] = notification.extra.split("<;>");
                                            if (data[0].startsWith("comment")) {
                                                commentrefresh.set_lasteditrefresh(System.currentTimeMillis());

                                                if (data[1].startsWith("wallpaper")) {
                                                    wallpaperrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                                } else if (data[1].startsWith("ringtones")) {
                                                    ringtonesrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                                } else if (data[1].startsWith("homescreen")) {
                                                    homescreenrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                                } else if (data[1].startsWith("post")) {
                                                    postrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                                }
                                            } else if (data[0].startsWith("wallpaper")) {
                                                wallpaperrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                            } else if (data[0].startsWith("ringtones")) {
                                                ringtonesrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                            } else if (data[0].startsWith("homescreen")) {
                                                homescreenrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                            } else if (data[0].startsWith("post")) {
                                                postrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        // Mention withdrawn. For a direct mention only a "post" first segment
                        // moves a stamp; wallpaper, ringtones and homescreen first segments are
                        // not handled here.
                        case 14:    //mention remove notification
                            if (signin.get_signedin()) {
                                if (notification.senderiduser != null && notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        new Thread(runnable_getmentionidnotification(notification)).start();

                                        if (notification.extra != null) {
                                            String data[] = notification.extra.split("<;>");
                                            if (data[0].startsWith("comment")) {
                                                commentrefresh.set_lasteditrefresh(System.currentTimeMillis());

                                                if (data[1].startsWith("wallpaper")) {
                                                    wallpaperrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                                } else if (data[1].startsWith("ringtones")) {
                                                    ringtonesrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                                } else if (data[1].startsWith("homescreen")) {
                                                    homescreenrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                                } else if (data[1].startsWith("post")) {
                                                    postrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                                }
                                            } else if (data[0].startsWith("post")) {
                                                postrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        // A quote of the user's post. It always concerns a post, so only the post
                        // tracker's edit stamp moves, whatever extra says.
                        case 15:    //quotes notification
                            if (settings.get_notificationquotes() && signin.get_signedin()) {
                                if (notification.datetime != null && notification.senderdisplaynameuser != null && notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        new Thread(runnable_getnotification(notification)).start();

                                        postrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                    }
                                }
                            }
                            break;
                        // Quote withdrawn. Same post stamp; the server lookup sends the full
                        // message fields to find the matching id.
                        case 16:    //quotes remove notification
                            if (signin.get_signedin()) {
                                if (notification.senderiduser != null && notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        new Thread(runnable_getquoteidnotification(notification)).start();

                                        postrefresh.set_lasteditrefresh(System.currentTimeMillis());
                                    }
                                }
                            }
                            break;
                    }

                    // Reached for every parsed data message, whether or not a case acted, so the
                    // notification list screen always treats its data as changed. The flag is
                    // cleared after the switch, which lets a type -2 message read it inside
                    // cancel_allnotifications before it is reset.
                    notificationrefresh.set_lasteditrefresh(System.currentTimeMillis());
                    notificationrefresh.set_readallcancelallaction(false);
                }
            }
        } catch (Exception ex) {
            // The message text and method name go to ClsError, which also receives the three
            // trailing arguments passed unchanged by every call in this service. Nothing is
            // rethrown, so a failing message never surfaces to the messaging library.
            new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "onMessageReceived", ex.getMessage(), 0, false, 3);
        }
    }

    /**
     * Creates each helper only when its field is still null, so the first message builds them and
     * later messages on the same instance reuse them. If one constructor throws, the fields after
     * it stay null for this call, and the next call tries again for those still null.
     */
    private void inizialize_var()
    {
        try {
            if (settings == null)
                settings = new ClsSettings(this.getBaseContext());

            if (signin == null)
                signin = new ClsSignIn(this.getBaseContext());

            if (userutility == null)
                userutility = new ClsUserUtility(this.getBaseContext());

            if (notificationrefresh==null)
                notificationrefresh = new ClsNotificationRefresh(this.getBaseContext());

            if (userrefresh==null)
                userrefresh = new ClsUserRefresh(this.getBaseContext());

            if (wallpaperrefresh==null)
                wallpaperrefresh = new ClsWallpaperRefresh(this.getBaseContext());

            if (ringtonesrefresh==null)
                ringtonesrefresh = new ClsRingtonesRefresh(this.getBaseContext());

            if (homescreenrefresh==null)
                homescreenrefresh = new ClsHomescreenRefresh(this.getBaseContext());

            if (postrefresh==null)
                postrefresh = new ClsPostRefresh(this.getBaseContext());

            if (commentrefresh==null)
                commentrefresh = new ClsCommentRefresh(this.getBaseContext());

            // The broadcaster is a process-wide instance obtained for this context. It is kept in
            // a field so the helpers below can send without looking it up again.
            if (localbroadcastmanager==null)
                localbroadcastmanager = LocalBroadcastManager.getInstance(this.getBaseContext());
        }
        catch (Exception ex)
        {
            new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "inizialize_var", ex.getMessage(), 0, false, 3);
        }
    }

    /**
     * Posts one notification and, on Android 7 and later, a group summary for it. The title and
     * body become the text, the large icon is optional, and messagewhen is epoch milliseconds. The
     * channel and group ids choose where it is filed, withaction adds "mark as read" and "cancel"
     * buttons, notificationid is the system id reused later for cancelling, and summaryid is the
     * fixed id of the group's summary.
     */
    private void show_notification(String messagetitle, String messagebody, Bitmap messagelargeicon, Long messagewhen, String firebase_channelid, String firebase_channeldesc, String firebase_groupid, Intent intent, boolean withaction, int notificationid, int summaryid)
    {
        try
        {
            // If the system service is unavailable, nothing is posted and no refresh broadcast is
            // sent.
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager!=null) {

                //apre intent
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Pending intents are matched by their intent without comparing extras, so each
                // content intent uses the notification id as its request code. Two shown
                // notifications that open the same activity therefore keep separate pending
                // intents, and FLAG_UPDATE_CURRENT only replaces the extras of a repost under the
                // same id. FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                // a service context.
                PendingIntent pendingintent = PendingIntent.getActivity(this.getBaseContext(), notificationid, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                //utilizza url di default della sound notification
                Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                //definisce attributo audio notifica push
                AudioAttributes audioattributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();

                //crea notification channel
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // The channel is created on every call. Android keeps the user-visible
                    // settings of an existing channel id, so changing the sound, vibration or
                    // importance here only affects devices that have not created this id yet.
                    NotificationChannel notificationchannel = new NotificationChannel(firebase_channelid, firebase_channeldesc, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationchannel.setSound(sound, audioattributes);
                    notificationchannel.enableVibration(true);
                    // The pattern waits 0 ms, vibrates 250 ms, pauses 250 ms, then vibrates 250 ms
                    // again.
                    notificationchannel.setVibrationPattern(new long[]{0, 250, 250, 250});
                    notificationchannel.enableLights(true);
                    notificationchannel.setLightColor(Color.RED);
                    notificationchannel.setShowBadge(true);
                    notificationchannel.setBypassDnd(false);
                    notificationchannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    notificationchannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                    notificationchannel.setDescription(firebase_channeldesc);

                    notificationManager.createNotificationChannel(notificationchannel);
                }

                // Sound, vibration, lights and priority are also set on the builder because
                // devices before Android 8 have no channels and take these values from the
                // notification itself. On newer devices the channel settings apply.
                NotificationCompat.Builder notificationbuilder = new NotificationCompat.Builder(this.getBaseContext(), firebase_channelid);
                notificationbuilder.setSound(sound);
                notificationbuilder.setVibrate(new long[]{0, 250, 250, 250});
                // The LED shows red, on for 1000 ms and off for 3000 ms, where the hardware
                // supports it.
                notificationbuilder.setLights(Color.RED, 1000, 3000);
                notificationbuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                notificationbuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                notificationbuilder.setSmallIcon(R.drawable.ic_notification_creative);
                notificationbuilder.setColor(this.getResources().getColor(R.color.colorPrimary));
                // Auto-cancel removes the notification when it is tapped. The group summary is
                // then left for cancel_notification or the system to clear.
                notificationbuilder.setAutoCancel(true);
                notificationbuilder.setOngoing(false);
                notificationbuilder.setWhen(messagewhen);
                // The group id ties this entry to its summary and is the key cancel_notification
                // counts by. It must match one of the group resources counted there, or that
                // summary will never be dropped by the counting rule.
                notificationbuilder.setGroup(firebase_groupid);
                if (messagelargeicon!=null)
                    notificationbuilder.setLargeIcon(messagelargeicon);
                notificationbuilder.setContentTitle(messagetitle);
                notificationbuilder.setContentText(messagebody);
                notificationbuilder.setContentIntent(pendingintent);

                // Both buttons open NotificationActionsActivity with all the data packed into the
                // intent action, as "<id><;><user id><;><verb>". For example, notification 42 for
                // user u1 gives "42<;>u1<;>readnotification". Because intents with different
                // actions are distinct, each button of each notification gets its own pending
                // intent even though all use request code 0.
                if (withaction) {
                    String actionreadnotification = notificationid + "<;>" + signin.get_id() + "<;>" + "readnotification";
                    Intent readintent = new Intent(this, NotificationActionsActivity.class);
                    readintent.setAction(actionreadnotification);
                    readintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent readpendingintent = PendingIntent.getActivity(this, 0, readintent, 0);
                    NotificationCompat.Action actionread = new NotificationCompat.Action.Builder(0, this.getResources().getString(R.string.markasread), readpendingintent).build();
                    notificationbuilder.addAction(actionread);

                    // The cancel button uses the same layout as the read button with the verb
                    // "cancelnotification", so NotificationActionsActivity tells the two apart by
                    // the last segment.
                    String actioncancelnotification = notificationid + "<;>" + signin.get_id() + "<;>" + "cancelnotification";
                    Intent cancelintent = new Intent(this, NotificationActionsActivity.class);
                    cancelintent.setAction(actioncancelnotification);
                    cancelintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent cancelpendingintent = PendingIntent.getActivity(this, 0, cancelintent, 0);
                    NotificationCompat.Action actioncancel = new NotificationCompat.Action.Builder(0, this.getResources().getString(R.string.cancel), cancelpendingintent).build();
                    notificationbuilder.addAction(actioncancel);
                }
                Notification n = notificationbuilder.build();
                // Posting under an id that is already showing replaces that entry. Fetched
                // notifications use the server's notification id, and news uses 0.
                notificationManager.notify(notificationid, n);

                // Group summaries are posted only on Android 7 and later. On older versions each
                // entry stays separate, and cancel_notification skips its summary bookkeeping
                // there too.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String summaryfirebase_channelid = this.getResources().getString(R.string.firebasemessaging_channelid_summary);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String summaryfirebase_channeldesc = this.getResources().getString(R.string.notification_channeldescsummary);

                        // The summary gets its own channel with sound and vibration off, so
                        // posting or refreshing a summary does not alert the user a second time
                        // through that channel.
                        NotificationChannel notificationchannel = new NotificationChannel(summaryfirebase_channelid, summaryfirebase_channeldesc, NotificationManager.IMPORTANCE_DEFAULT);
                        notificationchannel.setSound(null, null);
                        notificationchannel.enableVibration(false);
                        notificationchannel.setVibrationPattern(null);
                        notificationchannel.enableLights(true);
                        notificationchannel.setLightColor(Color.RED);
                        notificationchannel.setShowBadge(true);
                        notificationchannel.setBypassDnd(false);
                        notificationchannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                        notificationchannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                        notificationchannel.setDescription(summaryfirebase_channeldesc);

                        notificationManager.createNotificationChannel(notificationchannel);
                    }

                    NotificationCompat.Builder summarynotificationbuilder = new NotificationCompat.Builder(this.getBaseContext(), summaryfirebase_channelid);
                    summarynotificationbuilder.setSound(null);
                    summarynotificationbuilder.setVibrate(null);
                    summarynotificationbuilder.setLights(Color.RED, 1000, 3000);
                    summarynotificationbuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    summarynotificationbuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                    summarynotificationbuilder.setSmallIcon(R.drawable.ic_notification_creative);
                    summarynotificationbuilder.setColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
                    summarynotificationbuilder.setAutoCancel(true);
                    summarynotificationbuilder.setOngoing(false);
                    summarynotificationbuilder.setWhen(messagewhen);
                    // Sharing the group id and marking this as the summary makes the system bundle
                    // the group's entries under it. It is reposted with every new entry, so its
                    // text and time always show the latest message.
                    summarynotificationbuilder.setGroup(firebase_groupid);
                    summarynotificationbuilder.setGroupSummary(true);
                    // The alert behaviour is set on the summary only; the child entry posted above
                    // keeps the builder's default behaviour.
                    summarynotificationbuilder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);
                    if (messagelargeicon!=null)
                        summarynotificationbuilder.setLargeIcon(messagelargeicon);
                    summarynotificationbuilder.setContentTitle(messagetitle);
                    summarynotificationbuilder.setContentText(messagebody);

                    // Tapping the summary opens the notification list rather than any single item.
                    Intent summaryintent = new Intent(getBaseContext(), NotificationActivity.class);
                    summaryintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent summarypendingintent = PendingIntent.getActivity(this.getBaseContext(), 0, summaryintent, 0);
                    summarynotificationbuilder.setContentIntent(summarypendingintent);

                    Notification nsummary = summarynotificationbuilder.build();
                    // One fixed summary id per kind (for example -103 for likes), so each new
                    // entry of the same kind updates the existing summary instead of adding
                    // another one.
                    notificationManager.notify(summaryid, nsummary);
                }

                // Tells any open screen that listens for this action to reload its list. The
                // broadcast stays within the app process.
                Intent newintent = new Intent("refreshnotification");
                localbroadcastmanager.sendBroadcast(newintent);
            }
        }
        catch (Exception ex)
        {
            new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "show_notification", ex.getMessage(), 0, false, 3);
        }
    }

    /**
     * Removes one notification by id and then tidies the group summaries. It runs both for type -1
     * messages and from the background threads that cancel ids returned by the server.
     */
    private void cancel_notification(int id)
    {
        try {
            NotificationManager notificationmanager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationmanager!=null) {
                // Cancelling an id that is not showing is harmless, so this is safe to call for
                // ids the server returns even if the user already dismissed them.
                notificationmanager.cancel(id);

                // Summaries exist only from Android 7 on, and listing active notifications also
                // needs that level, so the tidy-up is limited to it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    int notificationnews = 0;
                    int notificationfollower = 0;
                    int notificationlike = 0;
                    int notificationapprove = 0;
                    int notificationcomment = 0;
                    int notificationmention = 0;
                    int notificationquotes = 0;

                    // The snapshot holds this app's notifications still showing after the cancel.
                    // Each group's summary is counted too, because it carries the same group id.
                    StatusBarNotification[] activenotifications = notificationmanager.getActiveNotifications();
                    for (StatusBarNotification activenotification : activenotifications)
                    {
                        // Entries without a group are skipped. Each group resource maps to one
                        // counter, and any other group string is ignored.
                        if (activenotification.getNotification().getGroup()!=null) {
                            if (activenotification.getNotification().getGroup().equals(this.getResources().getString(R.string.firebasemessaging_groupid_0)))
                                notificationnews++;
                            else if (activenotification.getNotification().getGroup().equals(this.getResources().getString(R.string.firebasemessaging_groupid_1)))
                                notificationfollower++;
                            else if (activenotification.getNotification().getGroup().equals(this.getResources().getString(R.string.firebasemessaging_groupid_3)))
                                notificationlike++;
                            else if (activenotification.getNotification().getGroup().equals(this.getResources().getString(R.string.firebasemessaging_groupid_5)))
                                notificationapprove++;
                            else if (activenotification.getNotification().getGroup().equals(this.getResources().getString(R.string.firebasemessaging_groupid_11)))
                                notificationcomment++;
                            else if (activenotification.getNotification().getGroup().equals(this.getResources().getString(R.string.firebasemessaging_groupid_13)))
                                notificationmention++;
                            else if (activenotification.getNotification().getGroup().equals(this.getResources().getString(R.string.firebasemessaging_groupid_15)))
                                notificationquotes++;
                        }
                    }

                    // A count of 0 or 1 means the summary is alone or already gone, so it is
                    // removed. For example, likes with the summary plus two entries count 3 and
                    // stay, while the summary plus none counts 1 and is cancelled. The ids here
                    // must stay in step with the summary ids passed to show_notification: -100
                    // news, -101 follower, -103 like, -105 approve, -111 comment, -113 mention,
                    // -115 quotes.
                    if (notificationnews<=1)
                        notificationmanager.cancel(-100);
                    if (notificationfollower<=1)
                        notificationmanager.cancel(-101);
                    if (notificationlike<=1)
                        notificationmanager.cancel(-103);
                    if (notificationapprove<=1)
                        notificationmanager.cancel(-105);
                    if (notificationcomment<=1)
                        notificationmanager.cancel(-111);
                    if (notificationmention<=1)
                        notificationmanager.cancel(-113);
                    if (notificationquotes<=1)
                        notificationmanager.cancel(-115);
                }

                // The broadcast is sent whether or not a summary was removed, so the in-app list
                // matches the tray.
                Intent newintent = new Intent("refreshnotification");
                localbroadcastmanager.sendBroadcast(newintent);
            }
        }
        catch(Exception ex)
        {
            new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "cancel_notification", ex.getMessage(), 0, false, 3);
        }
    }

    /**
     * Clears the whole tray for this app and decides whether open screens should reload.
     */
    private void cancel_allnotifications()
    {
        try {
            NotificationManager notificationmanager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationmanager!=null) {
                // cancelAll also removes every group summary, so no per-group counting is needed
                // here.
                notificationmanager.cancelAll();
            }
            // When the flag is set, the clear-all appears to follow an action the app itself
            // recorded, so the flag is reset and no broadcast is sent. Otherwise screens are told
            // to refresh. Note that onMessageReceived clears the flag again after the switch in
            // any case.
            if (!notificationrefresh.get_readallcancelallaction())
            {
                Intent newintent = new Intent("refreshnotification");
                localbroadcastmanager.sendBroadcast(newintent);
            }
            else
                notificationrefresh.set_readallcancelallaction(false);
        }
        catch(Exception ex)
        {
            new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "cancel_allnotifications", ex.getMessage(), 0, false, 3);
        }
    }

    /**
     * Produces a round icon from any bitmap by taking its centred square and masking it with a
     * circle. The input bitmap is recycled, so callers must not use it afterwards. It returns null
     * for a null input or on any error.
     */
    private Bitmap get_circlebitmap(Bitmap bitmap) {
        Bitmap output = null;

        try
        {
            if (bitmap != null)
            {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int left;
                int top;
                Rect srcRect;
                Rect dstRect;
                float r;
                int srcBorder;
                int dstBorder;
                // The shorter side sets the square. For a 200 by 100 input the output is 100 by
                // 100, left = (200 - 100) / 2 = 50, the source rect spans 50 to 150 horizontally
                // and 0 to 100 vertically, and the radius is 50.
                if (width > height) {
                    output = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
                    left = (width - height) / 2;
                    top = 0;
                    srcBorder = height;
                    dstBorder = height;
                    srcRect = new Rect(left, top, left + srcBorder, top + srcBorder);
                    dstRect = new Rect(0, 0, dstBorder, dstBorder);
                    r = height / 2.0f;
                } else {
                    output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
                    left = 0;
                    top = (height - width) / 2;
                    srcBorder = width;
                    dstBorder = width;
                    srcRect = new Rect(left, top, left + srcBorder, top + srcBorder);
                    dstRect = new Rect(0, 0, dstBorder, dstBorder);
                    r = width / 2.0f;
                }

                Canvas canvas = new Canvas(output);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                // Starts from fully transparent pixels so that everything outside the circle stays
                // see-through.
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(this.getResources().getColor(R.color.colorPrimary));
                // The circle's colour does not show in the result; only its coverage matters for
                // the mask step that follows.
                canvas.drawCircle(r, r, r, paint);
                // SRC_IN keeps the source bitmap only where the circle was drawn, which trims the
                // square to a disc with antialiased edges.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                // Recycling frees the pixel memory of the downloaded image right away; from here
                // on only output is valid.
                bitmap.recycle();
            }
        }
        catch(Exception ex)
        {
            new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "get_circlebitmap", ex.getMessage(), 0, false, 3);
        }

        return output;
    }

    /**
     * Wraps the fetch in at most two tries: if the first returns false, it waits the configured
     * pause and tries once more. The result of the second try is ignored, so a double failure only
     * leaves the errors that run_getnotification logged.
     */
    private Runnable runnable_getnotification(ClsNotification notification) {
        return () -> {
            try {
                //esegue tentativo di download informazioni notifica
                if (!run_getnotification(notification)) {
                    // The pause length comes from an integer resource in milliseconds, as
                    // Thread.sleep expects. An interrupt during the sleep lands in the catch below
                    // and skips the second try.
                    Thread.sleep(this.getResources().getInteger(R.integer.serverurl_sleep));
                    run_getnotification(notification);
                }
            } catch (Exception ex) {
                new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "runnable_getnotification", ex.getMessage(), 0, false, 3);
            }
        };
    }

    /**
     * Fetches the full record for notification.id, overwrites the pushed fields with the server's
     * values, loads an image for the large icon, and shows the notification if its status is 0. It
     * returns true once the server returned at least one record, even if nothing ends up shown,
     * and false for an empty reply or any exception, which is what makes the runnable retry.
     */
    private boolean run_getnotification(ClsNotification notification) {

        try {
            // The base address comes from a string resource, and each endpoint in this service
            // appends its own script name to it.
            URL obj = new URL(this.getResources().getString(R.string.serverurl_phpnotification) + "get_notification.php");
            // The body is form-encoded: a control value from ClsServerControl and the notification
            // id. The control value is URI-encoded, while the id is an int and needs no encoding.
            String param = "control=" + Uri.encode(new ClsServerControl(this.getBaseContext()).get_control()) +
                    "&id=" + notification.id;

            HttpURLConnection c = (HttpURLConnection)obj.openConnection();
            BufferedReader is = null;
            StringBuilder sb = new StringBuilder();
            // The finally block closes the reader and disconnects even when writing or reading
            // throws. The exception still propagates to the outer catch, which returns false.
            try {
            c.setConnectTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));
            c.setReadTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));
            c.setDoInput(true);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            // Writing to the output stream sends the POST body, so the request method and doOutput
            // must be set before this point.
            OutputStreamWriter os = new OutputStreamWriter(c.getOutputStream());
            os.write(param);
            os.flush();
            os.close();

            is = new BufferedReader(new InputStreamReader(c.getInputStream()));
            String line;
            // Lines are joined without separators. That is fine for JSON, which needs no line
            // breaks, but it would merge lines of any plain-text reply.
            while ((line = is.readLine()) != null)
                sb.append(line);
            } finally {
                if (is != null)
                    is.close();
                c.disconnect();
            }
            // The reply must be a JSON array. Anything else throws, is logged with the id, and
            // returns false, which triggers the single retry.
            JSONArray jarr = new JSONArray(sb.toString());

            // An empty array means the server has no record yet; returning false gives it one more
            // chance after the pause.
            if (jarr.length()>0) {

                // The sender user starts from the pushed values, and most of them are then
                // replaced from the server record, so name and photo resolution below works on
                // server data.
                ClsUser notificationuser = new ClsUser(this.getBaseContext());
                notificationuser.set_id(notification.senderiduser);
                notificationuser.set_displayname(notification.senderdisplaynameuser);
                notificationuser.set_photo(notification.senderphotouser);

                Bitmap circlephotouser = null;
                String photouser = "";

                JSONObject jobj = jarr.getJSONObject(0);
                // From here on the server's values drive every decision, including type and
                // recipient, so a push whose fields differ from the stored record is handled as
                // the server describes it.
                notification.id = jobj.getInt("id");
                notification.type = jobj.getInt("type");
                notification.datetime = jobj.getString("datetime");
                notification.message = jobj.getString("message");
                notification.extra = jobj.getString("extra");
                notification.status = jobj.getInt("status");
                notification.senderiduser = jobj.getString("id_senderuser");
                notification.senderdisplaynameuser = jobj.getString("displayname_senderuser");
                notification.senderphotouser = jobj.getString("photo_senderuser");
                notification.recipientiduser = jobj.getString("id_recipientuser");
                notificationuser.set_id(jobj.getString("id_senderuser"));
                notificationuser.set_displayname(jobj.getString("displayname"));
                notificationuser.set_familyname(jobj.getString("familyname"));
                notificationuser.set_givenname(jobj.getString("givenname"));
                notificationuser.set_photo(jobj.getString("photo"));
                notificationuser.set_creativename(jobj.getString("creativename"));
                notificationuser.set_creativephoto(jobj.getString("creativephoto"));
                notificationuser.set_creativenickname(jobj.getString("creativenickname"));

                // Only status 0 gets an image and a notification. Any other status still returns
                // true, so no retry happens and nothing is shown.
                if (notification.status==0) {
                    // For approvals, extra ends with an image address after its last "<;>". For
                    // example, "wallpaper?id=42<;>x" gives the address "x", skipping the three
                    // separator characters. Picasso's get blocks until the image is loaded, which
                    // is why this method runs on a worker thread.
                    if (notification.type == 5 && notification.extra != null) {
                        if (notification.extra.startsWith("wallpaper")) {
                            String urlwallpaper = notification.extra.substring(notification.extra.lastIndexOf("<;>") + 3);
                            circlephotouser = get_circlebitmap(Picasso.with(this.getBaseContext()).load(urlwallpaper).get());
                        }
                        else if (notification.extra.startsWith("homescreen")) {
                            String urlhomescreen = notification.extra.substring(notification.extra.lastIndexOf("<;>") + 3);
                            circlephotouser = get_circlebitmap(Picasso.with(this.getBaseContext()).load(urlhomescreen).get());
                        }
                    }
                    else if (notification.type == 7 && signin.get_signedin()) {
                        ClsUser user = userutility.get_signinuser(signin);
                        photouser = userutility.get_publicphoto(user);
                        if (!photouser.isEmpty())
                            circlephotouser = get_circlebitmap(Picasso.with(this.getBaseContext()).load(photouser).get());
                    }
                    else if (notification.type == 9 && notification.extra != null) {
                        if (notification.extra.startsWith("wallpaper")) {
                            String urlwallpaper = notification.extra.substring(notification.extra.lastIndexOf("<;>") + 3);
                            circlephotouser = get_circlebitmap(Picasso.with(this.getBaseContext()).load(urlwallpaper).get());
                        }
                        else if (notification.extra.startsWith("homescreen")) {
                            String urlhomescreen = notification.extra.substring(notification.extra.lastIndexOf("<;>") + 3);
                            circlephotouser = get_circlebitmap(Picasso.with(this.getBaseContext()).load(urlhomescreen).get());
                        }
                    }
                    else {
                        photouser = userutility.get_publicphoto(notificationuser);
                        if (!photouser.isEmpty())
                            circlephotouser = get_circlebitmap(Picasso.with(this.getBaseContext()).load(photouser).get());
                        else if (notification.senderphotouser != null && !notification.senderphotouser.equals("null") && !notification.senderphotouser.isEmpty())
                            circlephotouser = get_circlebitmap(Picasso.with(this.getBaseContext()).load(notification.senderphotouser).get());
                    }
                }

                if (notification.status==0) {

                    // The sender's public name becomes the title for follower, like, comment,
                    // mention and quote notifications. Approval, VIP and report notices set their
                    // own title instead.
                    String name = userutility.get_publicname(notificationuser);
                    // Every notification shown from a fetched record carries the read and cancel
                    // buttons.
                    boolean withactions = true;

                    // The checks from onMessageReceived are repeated because the type and
                    // recipient now come from the server and the settings may have changed while
                    // the fetch ran. The remove types have empty cases because their withdrawal is
                    // handled by the id lookup threads.
                    switch (notification.type) {
                        case 1: //follower notification
                            if (settings.get_notificationfollower() && signin.get_signedin()) {
                                if (notification.datetime != null && notification.senderdisplaynameuser != null && notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        String notificationtitle = this.getResources().getString(R.string.notification_newfollower);
                                        String notificationfirebase_channelid = this.getResources().getString(R.string.firebasemessaging_channelid_1);
                                        String notificationfirebase_channeldesc = this.getResources().getString(R.string.notification_channeldescfollower);
                                        String notificationfirebase_groupid = this.getResources().getString(R.string.firebasemessaging_groupid_1);

                                        Intent intent;
                                        // With a known sender the tap opens that author's page;
                                        // otherwise it opens the user's own fans list.
                                        if (notification.senderiduser != null) {
                                            intent = new Intent(getBaseContext(), AuthorActivity.class);
                                            intent.putExtra("id", notification.senderiduser);
                                        } else {
                                            intent = new Intent(getBaseContext(), AccountFansActivity.class);
                                            intent.putExtra("userid", signin.get_id());
                                        }
                                        // Every tap target receives the notification id and
                                        // recipient, so the opened screen can tell which
                                        // notification led there.
                                        intent.putExtra("notificationid", notification.id);
                                        intent.putExtra("notificationrecipientiduser", notification.recipientiduser);

                                        // datetime is taken as seconds and multiplied by 1000 for
                                        // setWhen; for example "60" becomes 60000 ms. The server
                                        // id is also the system id, which is what later
                                        // cancellations by id rely on, and -101 is the follower
                                        // summary.
                                        this.show_notification(name, notificationtitle, circlephotouser, Long.parseLong(notification.datetime) * 1000, notificationfirebase_channelid, notificationfirebase_channeldesc, notificationfirebase_groupid, intent, withactions, notification.id, -101);
                                    }
                                }
                            }
                            break;
                        case 2: //follower remove notification
                            break;
                        case 3: //like notification
                            if (settings.get_notificationlike() && signin.get_signedin()) {
                                if (notification.datetime != null && notification.senderdisplaynameuser != null && notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        // The title starts generic and is replaced by a
                                        // content-specific one when extra names the liked item.
                                        String notificationtitle = this.getResources().getString(R.string.notification_newlike);
                                        String notificationfirebase_channelid = this.getResources().getString(R.string.firebasemessaging_channelid_3);
                                        String notificationfirebase_channeldesc = this.getResources().getString(R.string.notification_channeldesclike);
                                        String notificationfirebase_groupid = this.getResources().getString(R.string.firebasemessaging_groupid_3);

                                        Intent intent;
                                        if (notification.extra != null) {
                                            if (notification.extra.startsWith("wallpaper")) {
                                                notificationtitle = this.getResources().getString(R.string.notification_newlikewallpaper);
                                                // The id is everything after the last "?id=". For
                                                // "wallpaper?id=42", "?id=" starts at 9, so the
                                                // substring from 13 gives "42". If "?id=" is absent,
                                                // lastIndexOf returns -1 and the substring starts at
                                                // 3.
                                                String idwallpaper = notification.extra.substring(notification.extra.lastIndexOf("?id=") + 4);
                                                // The card gets a full set of keys: the id, the
                                                // recipient as owner, and the notification keys
                                                // carry values, while the rest are empty strings or
                                                // zero.
                                                Bundle bundle = new Bundle();
                                                bundle.putString("id", idwallpaper);
                                                bundle.putString("user", notification.recipientiduser);
                                                bundle.putString("url", "");
                                                bundle.putString("tags", "");
                                                bundle.putString("date", "");
                                                bundle.putString("thumb", "");
                                                bundle.putString("resolution", "");
                                                bundle.putString("title", "");
                                                bundle.putString("credit", "");
                                                bundle.putString("size", "");
                                                bundle.putInt("downloads", 0);
                                                bundle.putInt("colorpalette", 0);
                                                bundle.putString("text", "");
                                                bundle.putLong("refresh", 0);
                                                bundle.putString("serverurl", "");
                                                bundle.putString("serverpost", "");
                                                bundle.putString("cachefolderpath", "");
                                                bundle.putString("cachefilepath", "");
                                                bundle.putInt("notificationid", notification.id);
                                                bundle.putString("notificationrecipientiduser", notification.recipientiduser);
                                                intent = new Intent(getBaseContext(), WallpaperCard.class);
                                                intent.putExtras(bundle);
                                            } else if (notification.extra.startsWith("ringtones")) {
                                                notificationtitle = this.getResources().getString(R.string.notification_newlikeringtones);
                                                String idringtones = notification.extra.substring(notification.extra.lastIndexOf("?id=") + 4);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("id", idringtones);
                                                bundle.putString("title", "");
                                                bundle.putString("author", "");
                                                bundle.putString("user", notification.recipientiduser);
                                                bundle.putString("url", "");
                                                bundle.putString("tags", "");
                                                bundle.putString("date", "");
                                                bundle.putString("duration", "");
                                                bundle.putString("size", "");
                                                bundle.putInt("downloads", 0);
                                                bundle.putString("text", "");
                                                bundle.putLong("refresh", 0);
                                                bundle.putInt("colorstart", 0);
                                                bundle.putInt("colorend", 0);
                                                bundle.putInt("notificationid", notification.id);
                                                bundle.putString("notificationrecipientiduser", notification.recipientiduser);
                                                intent = new Intent(getBaseContext(), RingtonesCard.class);
                                                intent.putExtras(bundle);
                                            } else if (notification.extra.startsWith("homescreen")) {
                                                notificationtitle = this.getResources().getString(R.string.notification_newlikehomescreen);
                                                String idhomescreen = notification.extra.substring(notification.extra.lastIndexOf("?id=") + 4);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("id", idhomescreen);
                                                bundle.putString("user", notification.recipientiduser);
                                                bundle.putString("url", "");
                                                bundle.putString("date", "");
                                                bundle.putString("launchername", "");
                                                bundle.putString("launcherurl", "");
                                                bundle.putString("widgetname", "");
                                                bundle.putString("widgetprovider", "");
                                                bundle.putString("widgeturl", "");
                                                bundle.putString("iconname", "");
                                                bundle.putString("iconurl", "");
                                                bundle.putString("wallpaperid", "");
                                                bundle.putString("wallpaperurl", "");
                                                bundle.putString("info", "");
                                                bundle.putString("launcherbackup", "");
                                                bundle.putInt("colorpalette", 0);
                                                bundle.putString("tags", "");
                                                bundle.putString("text", "");
                                                bundle.putLong("refresh", 0);
                                                bundle.putString("serverurl", "");
                                                bundle.putString("serverpost", "");
                                                bundle.putString("cachefolderpath", "");
                                                bundle.putString("cachefilepath", "");
                                                bundle.putInt("notificationid", notification.id);
                                                bundle.putString("notificationrecipientiduser", notification.recipientiduser);
                                                intent = new Intent(getBaseContext(), HomescreenCard.class);
                                                intent.putExtras(bundle);
                                            } else if (notification.extra.startsWith("post")) {
                                                notificationtitle = this.getResources().getString(R.string.notification_newlikepost);
                                                String idpost = notification.extra.substring(notification.extra.lastIndexOf("?id=") + 4);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("id", idpost);
                                                bundle.putString("user", notification.recipientiduser);
                                                bundle.putString("datetime", "");
                                                bundle.putString("editdatetime", "");
                                                bundle.putInt("type", 0);
                                                bundle.putString("text", "");
                                                bundle.putString("extra", "");
                                                bundle.putString("tags", "");
                                                bundle.putInt("likes", 0);
                                                bundle.putInt("comments", 0);
                                                bundle.putInt("likeuser", 0);
                                                bundle.putInt("shared", 0);
                                                bundle.putString("displayname", "");
                                                bundle.putString("familyname", "");
                                                bundle.putString("givenname", "");
                                                bundle.putString("photo", "");
                                                bundle.putString("creativename", "");
                                                bundle.putString("creativephoto", "");
                                                bundle.putString("creativenickname", "");
                                                bundle.putLong("refresh", 0);
                                                bundle.putInt("notificationid", notification.id);
                                                bundle.putString("notificationrecipientiduser", notification.recipientiduser);
                                                intent = new Intent(getBaseContext(), CommunityPost.class);
                                                intent.putExtras(bundle);
                                            } else {
                                                // An extra with an unknown prefix falls back to the
                                                // sender's author page, or to the notification list
                                                // when the sender is unknown.
                                                if (notification.senderiduser != null) {
                                                    intent = new Intent(getBaseContext(), AuthorActivity.class);
                                                    intent.putExtra("id", notification.senderiduser);
                                                } else {
                                                    intent = new Intent(getBaseContext(), NotificationActivity.class);
                                                }
                                                intent.putExtra("notificationid", notification.id);
                                                intent.putExtra("notificationrecipientiduser", notification.recipientiduser);
                                            }
                                        }
                                        else {
                                            if (notification.senderiduser != null) {
                                                intent = new Intent(getBaseContext(), AuthorActivity.class);
                                                intent.putExtra("id", notification.senderiduser);
                                            } else {
                                                intent = new Intent(getBaseContext(), NotificationActivity.class);
                                            }
                                            intent.putExtra("notificationid", notification.id);
                                            intent.putExtra("notificationrecipientiduser", notification.recipientiduser);
                                        }

                                        // Like notifications share one group under summary -103,
                                        // so many likes stack beneath a single summary.
                                        this.show_notification(name, notificationtitle, circlephotouser, Long.parseLong(notification.datetime) * 1000, notificationfirebase_channelid, notificationfirebase_channeldesc, notificationfirebase_groupid, intent, withactions, notification.id, -103);
                                    }
                                }
                            }
                            break;
                        case 4: //like remove notification
                            break;
                        case 5: //approve notification
                            if (settings.get_notificationapprove() && signin.get_signedin()) {
                                if (notification.datetime != null && notification.senderdisplaynameuser != null && notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        // Here the title names the content and the text says it
                                        // was approved, the reverse of the name-first layout used
                                        // for social notifications.
                                        String notificationtitle = this.getResources().getString(R.string.notification_yourcontent);
                                        String notificationtext = this.getResources().getString(R.string.notification_newapprove);
                                        String notificationfirebase_channelid = this.getResources().getString(R.string.firebasemessaging_channelid_5);
                                        String notificationfirebase_channeldesc = this.getResources().getString(R.string.notification_channeldescapprove);
                                        String notificationfirebase_groupid = this.getResources().getString(R.string.firebasemessaging_groupid_5);

                                        Intent intent;
                                        if (notification.extra != null) {
                                            if (notification.extra.startsWith("wallpaper")) {
                                                notificationtitle = this.getResources().getString(R.string.notification_yourwallpaper);
                                                // Approval extras carry a trailing "<;>" image part,
                                                // so the id is cut between "?id=" and the last
                                                // "<;>". For "wallpaper?id=42<;>x", "?id=" is at 9
                                                // and "<;>" at 15, so the substring from 13 to 15
                                                // gives "42".
                                                String idwallpaper = notification.extra.substring(notification.extra.lastIndexOf("?id=") + 4, notification.extra.lastIndexOf("<;>"));
                                                Bundle bundle = new Bundle();
                                                bundle.putString("id", idwallpaper);
                                                bundle.putString("user", notification.recipientiduser);
                                                bundle.putString("url", "");
                                                bundle.putString("tags", "");
                                                bundle.putString("date", "");
                                                bundle.putString("thumb", "");
                                                bundle.putString("resolution", "");
                                                bundle.putString("title", "");
                                                bundle.putString("credit", "");
                                                bundle.putString("size", "");
                                                bundle.putInt("downloads", 0);
                                                bundle.putInt("colorpalette", 0);
                                                bundle.putString("text", "");
                                                bundle.putLong("refresh", 0);
                                                bundle.putString("serverurl", "");
                                                bundle.putString("serverpost", "");
                                                bundle.putString("cachefolderpath", "");
                                                bundle.putString("cachefilepath", "");
                                                bundle.putInt("notificationid", notification.id);
                                                bundle.putString("notificationrecipientiduser", notification.recipientiduser);
                                                intent = new Intent(getBaseContext(), WallpaperCard.class);
                                                intent.putExtras(bundle);
                                            } else if (notification.extra.startsWith("ringtones")) {
                                                notificationtitle = this.getResources().getString(R.string.notification_yourringtones);
                                                // The ringtones branch takes everything after "?id="
                                                // to the end, without cutting at a separator.
                                                String idringtones = notification.extra.substring(notification.extra.lastIndexOf("?id=") + 4);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("id", idringtones);
                                                bundle.putString("title", "");
                                                bundle.putString("author", "");
                                                bundle.putString("user", notification.recipientiduser);
                                                bundle.putString("url", "");
                                                bundle.putString("tags", "");
                                                bundle.putString("date", "");
                                                bundle.putString("duration", "");
                                                bundle.putString("size", "");
                                                bundle.putInt("downloads", 0);
                                                bundle.putString("text", "");
                                                bundle.putLong("refresh", 0);
                                                bundle.putInt("colorstart", 0);
                                                bundle.putInt("colorend", 0);
                                                bundle.putInt("notificationid", notification.id);
                                                bundle.putString("notificationrecipientiduser", notification.recipientiduser);
                                                intent = new Intent(getBaseContext(), RingtonesCard.class);
                                                intent.putExtras(bundle);
                                            } else if (notification.extra.startsWith("homescreen")) {
                                                notificationtitle = this.getResources().getString(R.string.notification_yourhomescreen);
                                                String idhomescreen = notification.extra.substring(notification.extra.lastIndexOf("?id=") + 4, notification.extra.lastIndexOf("<;>"));
                                                Bundle bundle = new Bundle();
                                                bundle.putString("id", idhomescreen);
                                                bundle.putString("user", notification.recipientiduser);
                                                bundle.putString("url", "");
                                                bundle.putString("date", "");
                                                bundle.putString("launchername", "");
                                                bundle.putString("launcherurl", "");
                                                bundle.putString("widgetname", "");
                                                bundle.putString("widgetprovider", "");
                                                bundle.putString("widgeturl", "");
                                                bundle.putString("iconname", "");
                                                bundle.putString("iconurl", "");
                                                bundle.putString("wallpaperid", "");
                                                bundle.putString("wallpaperurl", "");
                                                bundle.putString("info", "");
                                                bundle.putString("launcherbackup", "");
                                                bundle.putInt("colorpalette", 0);
                                                bundle.putString("tags", "");
                                                bundle.putString("text", "");
                                                bundle.putLong("refresh", 0);
                                                bundle.putString("serverurl", "");
                                                bundle.putString("serverpost", "");
                                                bundle.putString("cachefolderpath", "");
                                                bundle.putString("cachefilepath", "");
                                                bundle.putInt("notificationid", notification.id);
                                                bundle.putString("notificationrecipientiduser", notification.recipientiduser);
                                                intent = new Intent(getBaseContext(), HomescreenCard.class);
                                                intent.putExtras(bundle);
                                            }
                                            else if (notification.extra.startsWith("post")) {
                                                notificationtitle = this.getResources().getString(R.string.notification_yourpost);
                                                String idpost = notification.extra.substring(notification.extra.lastIndexOf("?id=") + 4, notification.extra.lastIndexOf("<;>"));
                                                Bundle bundle = new Bundle();
                                                bundle.putString("id", idpost);
                                                bundle.putString("user", notification.recipientiduser);
                                                bundle.putString("datetime", "");
                                                bundle.putString("editdatetime", "");
                                                bundle.putInt("type", 0);
                                                bundle.putString("text", "");
                                                bundle.putString("extra", "");
                                                bundle.putString("tags", "");
                                                bundle.putInt("likes", 0);
                                                bundle.putInt("comments", 0);
                                                bundle.putInt("likeuser", 0);
                                                bundle.putInt("shared", 0);
                                                bundle.putString("displayname", "");
                                                bundle.putString("familyname", "");
                                                bundle.putString("givenname", "");
                                                bundle.putString("photo", "");
                                                bundle.putString("creativename", "");
                                                bundle.putString("creativephoto", "");
                                                bundle.putString("creativenickname", "");
                                                bundle.putLong("refresh", 0);
                                                bundle.putInt("notificationid", notification.id);
                                                bundle.putString("notificationrecipientiduser", notification.recipientiduser);
                                                intent = new Intent(getBaseContext(), CommunityPost.class);
                                                intent.putExtras(bundle);
                                            } else
                                                intent = null;
                                        } else {
                                            // Without extra, the tap opens the notification list
                                            // and still passes the notification keys.
                                            intent = new Intent(getBaseContext(), NotificationActivity.class);
                                            intent.putExtra("notificationid", notification.id);
                                            intent.putExtra("notificationrecipientiduser", notification.recipientiduser);
                                        }
                                        // Approvals have their own channel and group with summary
                                        // -105.
                                        this.show_notification(notificationtitle, notificationtext, circlephotouser, Long.parseLong(notification.datetime) * 1000, notificationfirebase_channelid, notificationfirebase_channeldesc, notificationfirebase_groupid, intent, withactions, notification.id, -105);
                                    }
                                }
                            }
                            break;
                        case 6: //approve remove notification
                            break;
                        case 7: //vip notification
                            if (settings.get_notificationnews() && signin.get_signedin()) {
                                if (notification.datetime != null && notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        // The VIP title shows the user's own name, not the
                                        // sender's, since the grant comes from the service itself.
                                        String notificationname = "";
                                        String notificationtitle = this.getResources().getString(R.string.notification_newvip);
                                        String notificationfirebase_channelid = this.getResources().getString(R.string.firebasemessaging_channelid_0);
                                        String notificationfirebase_channeldesc = this.getResources().getString(R.string.notification);
                                        String notificationfirebase_groupid = this.getResources().getString(R.string.firebasemessaging_groupid_0);

                                        Intent intent;
                                        if (signin.get_signedin()) {
                                            String displayname = null;
                                            // The name is the first non-empty value among creative
                                            // name, display name, family name and given name. If
                                            // all are empty, an empty title is used.
                                            if (signin.get_creativename() != null && !signin.get_creativename().isEmpty())
                                                displayname = signin.get_creativename();
                                            if (displayname == null && signin.get_displayname() != null && !signin.get_displayname().isEmpty())
                                                displayname = signin.get_displayname();
                                            if (displayname == null && signin.get_familyname() != null && !signin.get_familyname().isEmpty())
                                                displayname = signin.get_familyname();
                                            if (displayname == null && signin.get_givenname() != null && !signin.get_givenname().isEmpty())
                                                displayname = signin.get_givenname();
                                            notificationname = displayname == null ? "" : displayname;

                                            // A VIP notice opens the user's own account screen.
                                            intent = new Intent(getBaseContext(), AccountActivity.class);
                                        }
                                        else {
                                            intent = new Intent(getBaseContext(), NotificationActivity.class);
                                        }
                                        intent.putExtra("notificationid", notification.id);
                                        intent.putExtra("notificationrecipientiduser", notification.recipientiduser);

                                        // VIP notices use the news channel and group with summary
                                        // -100, so they bundle together with pushed news.
                                        this.show_notification(notificationname, notificationtitle, circlephotouser, Long.parseLong(notification.datetime) * 1000, notificationfirebase_channelid, notificationfirebase_channeldesc, notificationfirebase_groupid, intent, withactions, notification.id, -100);
                                    }
                                }
                            }
                            break;
                        case 8: //vip remove notification
                            break;
                        case 9: //reportbestweek notification
                            if (settings.get_notificationnews() && signin.get_signedin()) {
                                if (notification.datetime != null && notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        // Weekly reports reuse the approval layout for extra and
                                        // the news channel and group, again under summary -100.
                                        String notificationtitle = this.getResources().getString(R.string.notification_yourcontent);
                                        String notificationtext = this.getResources().getString(R.string.notification_newreportbestweek);
                                        String notificationfirebase_channelid = this.getResources().getString(R.string.firebasemessaging_channelid_0);
                                        String notificationfirebase_channeldesc = this.getResources().getString(R.string.notification);
                                        String notificationfirebase_groupid = this.getResources().getString(R.string.firebasemessaging_groupid_0);

                                        Intent intent;
                                        if (notification.extra != null) {
                                            if (notification.extra.startsWith("wallpaper")) {
                                                notificationtitle = this.getResources().getString(R.string.notification_yourwallpaper);
                                                String idwallpaper = notification.extra.substring(notification.extra.lastIndexOf("?id=") + 4, notification.extra.lastIndexOf("<;>"));
                                                Bundle bundle = new Bundle();
                                                bundle.putString("id", idwallpaper);
                                                bundle.putString("user", notification.recipientiduser);
                                                bundle.putString("url", "");
                                                bundle.putString("tags", "");
                                                bundle.putString("date", "");
                                                bundle.putString("thumb", "");
                                                bundle.putString("resolution", "");
                                                bundle.putString("title", "");
                                                bundle.putString("credit", "");
                                                bundle.putString("size", "");
                                                bundle.putInt("downloads", 0);
                                                bundle.putInt("colorpalette", 0);
                                                bundle.putString("text", "");
                                                bundle.putLong("refresh", 0);
                                                bundle.putString("serverurl", "");
                                                bundle.putString("serverpost", "");
                                                bundle.putString("cachefolderpath", "");
                                                bundle.putString("cachefilepath", "");
                                                bundle.putInt("notificationid", notification.id);
                                                bundle.putString("notificationrecipientiduser", notification.recipientiduser);
                                                intent = new Intent(getBaseContext(), WallpaperCard.class);
                                                intent.putExtras(bundle);
                                            } else if (notification.extra.startsWith("ringtones")) {
                                                notificationtitle = this.getResources().getString(R.string.notification_yourringtones);
                                                String idringtones = notification.extra.substring(notification.extra.lastIndexOf("?id=") + 4);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("id", idringtones);
                                                bundle.putString("title", "");
                                                bundle.putString("author", "");
                                                bundle.putString("user", notification.recipientiduser);
                                                bundle.putString("url", "");
                                                bundle.putString("tags", "");
                                                bundle.putString("date", "");
                                                bundle.putString("duration", "");
                                                bundle.putString("size", "");
                                                bundle.putInt("downloads", 0);
                                                bundle.putString("text", "");
                                                bundle.putLong("refresh", 0);
                                                bundle.putInt("colorstart", 0);
                                                bundle.putInt("colorend", 0);
                                                bundle.putInt("notificationid", notification.id);
                                                bundle.putString("notificationrecipientiduser", notification.recipientiduser);
                                                intent = new Intent(getBaseContext(), RingtonesCard.class);
                                                intent.putExtras(bundle);
                                            } else if (notification.extra.startsWith("homescreen")) {
                                                notificationtitle = this.getResources().getString(R.string.notification_yourhomescreen);
                                                String idhomescreen = notification.extra.substring(notification.extra.lastIndexOf("?id=") + 4, notification.extra.lastIndexOf("<;>"));
                                                Bundle bundle = new Bundle();
                                                bundle.putString("id", idhomescreen);
                                                bundle.putString("user", notification.recipientiduser);
                                                bundle.putString("url", "");
                                                bundle.putString("date", "");
                                                bundle.putString("launchername", "");
                                                bundle.putString("launcherurl", "");
                                                bundle.putString("widgetname", "");
                                                bundle.putString("widgetprovider", "");
                                                bundle.putString("widgeturl", "");
                                                bundle.putString("iconname", "");
                                                bundle.putString("iconurl", "");
                                                bundle.putString("wallpaperid", "");
                                                bundle.putString("wallpaperurl", "");
                                                bundle.putString("info", "");
                                                bundle.putString("launcherbackup", "");
                                                bundle.putInt("colorpalette", 0);
                                                bundle.putString("tags", "");
                                                bundle.putString("text", "");
                                                bundle.putLong("refresh", 0);
                                                bundle.putString("serverurl", "");
                                                bundle.putString("serverpost", "");
                                                bundle.putString("cachefolderpath", "");
                                                bundle.putString("cachefilepath", "");
                                                bundle.putInt("notificationid", notification.id);
                                                bundle.putString("notificationrecipientiduser", notification.recipientiduser);
                                                intent = new Intent(getBaseContext(), HomescreenCard.class);
                                                intent.putExtras(bundle);
                                            } else
                                                intent = null;
                                        } else {
                                            intent = new Intent(getBaseContext(), NotificationActivity.class);
                                            intent.putExtra("notificationid", notification.id);
                                            intent.putExtra("notificationrecipientiduser", notification.recipientiduser);
                                        }
                                        this.show_notification(notificationtitle, notificationtext, circlephotouser, Long.parseLong(notification.datetime) * 1000, notificationfirebase_channelid, notificationfirebase_channeldesc, notificationfirebase_groupid, intent, withactions, notification.id, -100);
                                    }
                                }
                            }
                            break;
                        case 10: //reportbestweek remove notification
                            break;
                        case 11: //comment notification
                        case 17: //comment reply notification
                            if (settings.get_notificationcomments() && signin.get_signedin()) {
                                if (notification.datetime != null && notification.senderdisplaynameuser != null && notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        // Comments and replies share channel 11 and group 11, so
                                        // both stack under the -111 summary.
                                        String notificationtitle = this.getResources().getString(R.string.notification_newcomment);
                                        String notificationfirebase_channelid = this.getResources().getString(R.string.firebasemessaging_channelid_11);
                                        String notificationfirebase_channeldesc = this.getResources().getString(R.string.notification_channeldesccomments);
                                        String notificationfirebase_groupid = this.getResources().getString(R.string.firebasemessaging_groupid_11);

                                        Intent intent;
                                        if (notification.extra != null) {
                                            // data[0] is the comment reference and data[1] the
                                            // content it belongs to. For
                                            // "comment?id=7<;>post?id=3", idcomment is "7" and the
                                            // post id is "3".
                                            String data[] = notification.extra.split("<;>");
                                            String idcomment = data[0].substring(data[0].lastIndexOf("?id=") + 4);
                                            if (data[1].startsWith("wallpaper")) {
                                                notificationtitle = this.getResources().getString(R.string.notification_newcommentwallpaper);
                                                String idwallpaper = data[1].substring(data[1].lastIndexOf("?id=") + 4);
                                                // Comment targets pass only the content id and
                                                // comment id, not the full bundle used for likes, so
                                                // the card can open on that comment.
                                                intent = new Intent(getBaseContext(), WallpaperCard.class);
                                                intent.putExtra("id", idwallpaper);
                                                intent.putExtra("commentid", idcomment);
                                            } else if (data[1].startsWith("ringtones")) {
                                                notificationtitle = this.getResources().getString(R.string.notification_newcommentringtones);
                                                String idringtones = data[1].substring(data[1].lastIndexOf("?id=") + 4);
                                                intent = new Intent(getBaseContext(), RingtonesCard.class);
                                                intent.putExtra("id", idringtones);
                                                intent.putExtra("commentid", idcomment);
                                            } else if (data[1].startsWith("homescreen")) {
                                                notificationtitle = this.getResources().getString(R.string.notification_newcommenthomescreen);
                                                String idhomescreen = data[1].substring(data[1].lastIndexOf("?id=") + 4);
                                                intent = new Intent(getBaseContext(), HomescreenCard.class);
                                                intent.putExtra("id", idhomescreen);
                                                intent.putExtra("commentid", idcomment);
                                            } else if (data[1].startsWith("post")) {
                                                notificationtitle = this.getResources().getString(R.string.notification_newcommentpost);
                                                String idpost = data[1].substring(data[1].lastIndexOf("?id=") + 4);
                                                intent = new Intent(getBaseContext(), CommunityPost.class);
                                                intent.putExtra("id", idpost);
                                                intent.putExtra("commentid", idcomment);
                                            }
                                            else
                                            {
                                                if (notification.senderiduser != null) {
                                                    intent = new Intent(getBaseContext(), AuthorActivity.class);
                                                    intent.putExtra("id", notification.senderiduser);
                                                }
                                                else {
                                                    intent = new Intent(getBaseContext(), NotificationActivity.class);
                                                }
                                            }
                                        }
                                        else {
                                            if (notification.senderiduser != null) {
                                                intent = new Intent(getBaseContext(), AuthorActivity.class);
                                                intent.putExtra("id", notification.senderiduser);
                                            } else {
                                                intent = new Intent(getBaseContext(), NotificationActivity.class);
                                            }
                                        }
                                        // These keys are added after whichever target was chosen,
                                        // so every comment notification carries them.
                                        intent.putExtra("notificationid", notification.id);
                                        intent.putExtra("notificationrecipientiduser", notification.recipientiduser);

                                        this.show_notification(name, notificationtitle, circlephotouser, Long.parseLong(notification.datetime) * 1000, notificationfirebase_channelid, notificationfirebase_channeldesc, notificationfirebase_groupid, intent, withactions, notification.id, -111);
                                    }
                                }
                            }
                            break;
                        case 12: //comment remove notification
                        case 18: //comment reply remove notification
                            break;
                        case 13: //mention notification
                            if (settings.get_notificationmentions() && signin.get_signedin()) {
                                if (notification.datetime != null && notification.senderdisplaynameuser != null && notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        // Mentions have their own channel and group under summary
                                        // -113 and keep the generic mention title for every
                                        // target.
                                        String notificationtitle = this.getResources().getString(R.string.notification_newmention);
                                        String notificationfirebase_channelid = this.getResources().getString(R.string.firebasemessaging_channelid_13);
                                        String notificationfirebase_channeldesc = this.getResources().getString(R.string.notification_channeldescmentions);
                                        String notificationfirebase_groupid = this.getResources().getString(R.string.firebasemessaging_groupid_13);

                                        Intent intent;
                                        if (notification.extra != null) {
                                            String data[] = notification.extra.split("<;>");
                                            // A mention inside a comment opens the content with
                                            // the comment id, the same way a comment notification
                                            // does.
                                            if (data[0].startsWith("comment")) {
                                                String idcomment = data[0].substring(data[0].lastIndexOf("?id=") + 4);
                                                if (data[1].startsWith("wallpaper")) {
                                                    String idwallpaper = data[1].substring(data[1].lastIndexOf("?id=") + 4);
                                                    intent = new Intent(getBaseContext(), WallpaperCard.class);
                                                    intent.putExtra("id", idwallpaper);
                                                    intent.putExtra("commentid", idcomment);
                                                } else if (data[1].startsWith("ringtones")) {
                                                    String idringtones = data[1].substring(data[1].lastIndexOf("?id=") + 4);
                                                    intent = new Intent(getBaseContext(), RingtonesCard.class);
                                                    intent.putExtra("id", idringtones);
                                                    intent.putExtra("commentid", idcomment);
                                                } else if (data[1].startsWith("homescreen")) {
                                                    String idhomescreen = data[1].substring(data[1].lastIndexOf("?id=") + 4);
                                                    intent = new Intent(getBaseContext(), HomescreenCard.class);
                                                    intent.putExtra("id", idhomescreen);
                                                    intent.putExtra("commentid", idcomment);
                                                } else if (data[1].startsWith("post")) {
                                                    String idpost = data[1].substring(data[1].lastIndexOf("?id=") + 4);
                                                    intent = new Intent(getBaseContext(), CommunityPost.class);
                                                    intent.putExtra("id", idpost);
                                                    intent.putExtra("commentid", idcomment);
                                                }
                                                else
                                                {
                                                    if (notification.senderiduser != null) {
                                                        intent = new Intent(getBaseContext(), AuthorActivity.class);
                                                        intent.putExtra("id", notification.senderiduser);
                                                    }
                                                    else {
                                                        intent = new Intent(getBaseContext(), NotificationActivity.class);
                                                    }
                                                }
                                                intent.putExtra("notificationid", notification.id);
                                                intent.putExtra("notificationrecipientiduser", notification.recipientiduser);
                                            }
                                            else if (data[0].startsWith("wallpaper")) {
                                                String idwallpaper = data[0].substring(data[0].lastIndexOf("?id=") + 4);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("id", idwallpaper);
                                                bundle.putString("user", notification.senderiduser);
                                                bundle.putString("url", "");
                                                bundle.putString("tags", "");
                                                bundle.putString("date", "");
                                                bundle.putString("thumb", "");
                                                bundle.putString("resolution", "");
                                                bundle.putString("title", "");
                                                bundle.putString("credit", "");
                                                bundle.putString("size", "");
                                                bundle.putInt("downloads", 0);
                                                bundle.putInt("colorpalette", 0);
                                                bundle.putString("text", "");
                                                bundle.putLong("refresh", 0);
                                                bundle.putString("serverurl", "");
                                                bundle.putString("serverpost", "");
                                                bundle.putString("cachefolderpath", "");
                                                bundle.putString("cachefilepath", "");
                                                bundle.putInt("notificationid", notification.id);
                                                bundle.putString("notificationrecipientiduser", notification.recipientiduser);
                                                intent = new Intent(getBaseContext(), WallpaperCard.class);
                                                intent.putExtras(bundle);
                                            } else if (data[0].startsWith("ringtones")) {
                                                String idringtones = data[0].substring(data[0].lastIndexOf("?id=") + 4);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("id", idringtones);
                                                bundle.putString("title", "");
                                                bundle.putString("author", "");
                                                bundle.putString("user", notification.senderiduser);
                                                bundle.putString("url", "");
                                                bundle.putString("tags", "");
                                                bundle.putString("date", "");
                                                bundle.putString("duration", "");
                                                bundle.putString("size", "");
                                                bundle.putInt("downloads", 0);
                                                bundle.putString("text", "");
                                                bundle.putLong("refresh", 0);
                                                bundle.putInt("colorstart", 0);
                                                bundle.putInt("colorend", 0);
                                                bundle.putInt("notificationid", notification.id);
                                                bundle.putString("notificationrecipientiduser", notification.recipientiduser);
                                                intent = new Intent(getBaseContext(), RingtonesCard.class);
                                                intent.putExtras(bundle);
                                            } else if (data[0].startsWith("homescreen")) {
                                                String idhomescreen = data[0].substring(data[0].lastIndexOf("?id=") + 4);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("id", idhomescreen);
                                                bundle.putString("user", notification.senderiduser);
                                                bundle.putString("url", "");
                                                bundle.putString("date", "");
                                                bundle.putString("launchername", "");
                                                bundle.putString("launcherurl", "");
                                                bundle.putString("widgetname", "");
                                                bundle.putString("widgetprovider", "");
                                                bundle.putString("widgeturl", "");
                                                bundle.putString("iconname", "");
                                                bundle.putString("iconurl", "");
                                                bundle.putString("wallpaperid", "");
                                                bundle.putString("wallpaperurl", "");
                                                bundle.putString("info", "");
                                                bundle.putString("launcherbackup", "");
                                                bundle.putInt("colorpalette", 0);
                                                bundle.putString("tags", "");
                                                bundle.putString("text", "");
                                                bundle.putLong("refresh", 0);
                                                bundle.putString("serverurl", "");
                                                bundle.putString("serverpost", "");
                                                bundle.putString("cachefolderpath", "");
                                                bundle.putString("cachefilepath", "");
                                                bundle.putInt("notificationid", notification.id);
                                                bundle.putString("notificationrecipientiduser", notification.recipientiduser);
                                                intent = new Intent(getBaseContext(), HomescreenCard.class);
                                                intent.putExtras(bundle);
                                            }
                                            else if (data[0].startsWith("post")) {
                                                String idpost = data[0].substring(data[0].lastIndexOf("?id=") + 4);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("id", idpost);
                                                bundle.putString("user", notification.senderiduser);
                                                bundle.putString("datetime", "");
                                                bundle.putString("editdatetime", "");
                                                bundle.putInt("type", 0);
                                                bundle.putString("text", "");
                                                bundle.putString("extra", "");
                                                bundle.putString("tags", "");
                                                bundle.putInt("likes", 0);
                                                bundle.putInt("comments", 0);
                                                bundle.putInt("likeuser", 0);
                                                bundle.putInt("shared", 0);
                                                bundle.putString("displayname", "");
                                                bundle.putString("familyname", "");
                                                bundle.putString("givenname", "");
                                                bundle.putString("photo", "");
                                                bundle.putString("creativename", "");
                                                bundle.putString("creativephoto", "");
                                                bundle.putString("creativenickname", "");
                                                bundle.putLong("refresh", 0);
                                                bundle.putInt("notificationid", notification.id);
                                                bundle.putString("notificationrecipientiduser", notification.recipientiduser);
                                                intent = new Intent(getBaseContext(), CommunityPost.class);
                                                intent.putExtras(bundle);
                                        }
                                            else {
                                                if (notification.senderiduser != null) {
                                                    intent = new Intent(getBaseContext(), AuthorActivity.class);
                                                    intent.putExtra("id", notification.senderiduser);
                                                } else {
                                                    intent = new Intent(getBaseContext(), NotificationActivity.class);
                                                }
                                                intent.putExtra("notificationid", notification.id);
                                                intent.putExtra("notificationrecipientiduser", notification.recipientiduser);
                                            }
                                        }
                                        else {
                                            if (notification.senderiduser != null) {
                                                intent = new Intent(getBaseContext(), AuthorActivity.class);
                                                intent.putExtra("id", notification.senderiduser);
                                            } else {
                                                intent = new Intent(getBaseContext(), NotificationActivity.class);
                                            }
                                            intent.putExtra("notificationid", notification.id);
                                            intent.putExtra("notificationrecipientiduser", notification.recipientiduser);
                                        }

                                        this.show_notification(name, notificationtitle, circlephotouser, Long.parseLong(notification.datetime) * 1000, notificationfirebase_channelid, notificationfirebase_channeldesc, notificationfirebase_groupid, intent, withactions, notification.id, -113);
                                    }
                                }
                            }
                            break;
                        case 14: //mention remove notification
                            break;
                        case 15: //quotes notification
                            if (settings.get_notificationquotes() && signin.get_signedin()) {
                                if (notification.datetime != null && notification.senderdisplaynameuser != null && notification.recipientiduser != null) {
                                    if (signin.get_id().equals(notification.recipientiduser)) {
                                        // Quotes use channel and group 15 under summary -115.
                                        String notificationtitle = this.getResources().getString(R.string.notification_newquote);
                                        String notificationfirebase_channelid = this.getResources().getString(R.string.firebasemessaging_channelid_15);
                                        String notificationfirebase_channeldesc = this.getResources().getString(R.string.notification_channeldescquotes);
                                        String notificationfirebase_groupid = this.getResources().getString(R.string.firebasemessaging_groupid_15);

                                        Intent intent;
                                        if (notification.extra != null) {
                                            if (notification.extra.startsWith("post")) {
                                                // Quote extras are cut between "?id=" and the last
                                                // "<;>", as with approvals, so a post extra here is
                                                // expected to contain that separator.
                                                String idpost = notification.extra.substring(notification.extra.lastIndexOf("?id=") + 4, notification.extra.lastIndexOf("<;>"));
                                                intent = new Intent(getBaseContext(), CommunityPost.class);
                                                intent.putExtra("id", idpost);
                                            } else {
                                                if (notification.senderiduser != null) {
                                                    intent = new Intent(getBaseContext(), AuthorActivity.class);
                                                    intent.putExtra("id", notification.senderiduser);
                                                } else {
                                                    intent = new Intent(getBaseContext(), NotificationActivity.class);
                                                }
                                            }
                                        }
                                        else
                                        {
                                            if (notification.senderiduser != null) {
                                                intent = new Intent(getBaseContext(), AuthorActivity.class);
                                                intent.putExtra("id", notification.senderiduser);
                                            } else {
                                                intent = new Intent(getBaseContext(), NotificationActivity.class);
                                            }
                                        }
                                        intent.putExtra("notificationid", notification.id);
                                        intent.putExtra("notificationrecipientiduser", notification.recipientiduser);

                                        this.show_notification(name, notificationtitle, circlephotouser, Long.parseLong(notification.datetime) * 1000, notificationfirebase_channelid, notificationfirebase_channeldesc, notificationfirebase_groupid, intent, withactions, notification.id, -115);
                                    }
                                }
                            }
                            break;
                        case 16: //quotes remove notification
                            break;
                    }
                }

                // True means the server returned a record, whether or not it was shown, so no
                // retry follows.
                return true;
            }
            else
                return false;

        } catch (Exception ex) {
            // The notification id is appended to the logged message to tell failing fetches apart,
            // and false makes the runnable retry once.
            new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "run_getnotification", ex.getMessage() + " id " + notification.id, 0, false, 3);
            return false;
        }
    }

    /**
     * Runs the follower withdrawal lookup with the same rule: one retry after the configured pause
     * when the first attempt returns false.
     */
    private Runnable runnable_getfolloweridnotification(ClsNotification notification) {
        return () -> {
            try {
                //esegue tentativo di download informazioni notifica
                if (!run_getfolloweridnotification(notification)) {
                    Thread.sleep(this.getResources().getInteger(R.integer.serverurl_sleep));
                    run_getfolloweridnotification(notification);
                }
            } catch (Exception ex) {
                new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "runnable_getfolloweridnotification", ex.getMessage(), 0, false, 3);
            }
        };
    }

    /**
     * Asks the server which shown notification ids match this unfollow and cancels each one. It
     * returns true once the reply parses, even when it lists no ids, so only network or parse
     * failures lead to a retry.
     */
    private boolean run_getfolloweridnotification(ClsNotification notification) {

        try {
            URL obj = new URL(this.getResources().getString(R.string.serverurl_phpnotification) + "get_followeridnotification.php");
            // The full message is sent as the match key: type, message, extra, sender and
            // recipient, each URI-encoded except the numeric type.
            String param = "control=" + Uri.encode(new ClsServerControl(this.getBaseContext()).get_control()) +
                    "&type=" + notification.type +
                    "&message=" + Uri.encode(notification.message) +
                    "&extra=" + Uri.encode(notification.extra) +
                    "&senderiduser=" + Uri.encode(notification.senderiduser) +
                    "&recipientiduser=" + Uri.encode(notification.recipientiduser);

            HttpURLConnection c = (HttpURLConnection)obj.openConnection();
            c.setConnectTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));
            c.setReadTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));
            c.setDoInput(true);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            OutputStreamWriter os = new OutputStreamWriter(c.getOutputStream());
            os.write(param);
            os.flush();
            os.close();

            BufferedReader is = new BufferedReader(new InputStreamReader(c.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = is.readLine()) != null)
                sb.append(line);
            // The reader is closed and the connection dropped only when reading succeeds; on an
            // exception control jumps straight to the catch.
            is.close();
            c.disconnect();
            JSONArray jarr = new JSONArray(sb.toString());

            // Each element's "id" is cancelled through cancel_notification, which also tidies the
            // group summary and broadcasts a refresh. An empty array cancels nothing.
            for (int i=0; i<jarr.length(); i++)
            {
                JSONObject jobj = jarr.getJSONObject(i);
                int idnotification = jobj.getInt("id");
                this.cancel_notification(idnotification);
            }

            return true;

        } catch (Exception ex) {
            new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "run_getfolloweridnotification", ex.getMessage(), 0, false, 3);
            // False sends control back to the runnable, which sleeps and tries once more.
            return false;
        }
    }

    /**
     * Same two-attempt wrapper as the follower lookup, for withdrawn likes.
     */
    private Runnable runnable_getlikeidnotification(ClsNotification notification) {
        return () -> {
            try {
                //esegue tentativo di download informazioni notifica
                if (!run_getlikeidnotification(notification)) {
                    Thread.sleep(this.getResources().getInteger(R.integer.serverurl_sleep));
                    run_getlikeidnotification(notification);
                }
            } catch (Exception ex) {
                new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "runnable_getlikeidnotification", ex.getMessage(), 0, false, 3);
            }
        };
    }

    /**
     * Finds the ids of like notifications that match this withdrawn like and cancels them. A like
     * being removed does not cancel anything by the pushed id; the server chooses which ids go.
     */
    private boolean run_getlikeidnotification(ClsNotification notification) {

        try {
            URL obj = new URL(this.getResources().getString(R.string.serverurl_phpnotification) + "get_likeidnotification.php");
            // Sends the same five fields as the follower lookup, so the server can match on the
            // liked item in extra as well as the two users.
            String param = "control=" + Uri.encode(new ClsServerControl(this.getBaseContext()).get_control()) +
                    "&type=" + notification.type +
                    "&message=" + Uri.encode(notification.message) +
                    "&extra=" + Uri.encode(notification.extra) +
                    "&senderiduser=" + Uri.encode(notification.senderiduser) +
                    "&recipientiduser=" + Uri.encode(notification.recipientiduser);

            HttpURLConnection c = (HttpURLConnection)obj.openConnection();
            c.setConnectTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));
            c.setReadTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));
            c.setDoInput(true);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            OutputStreamWriter os = new OutputStreamWriter(c.getOutputStream());
            os.write(param);
            os.flush();
            os.close();

            BufferedReader is = new BufferedReader(new InputStreamReader(c.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = is.readLine()) != null)
                sb.append(line);
            is.close();
            c.disconnect();
            JSONArray jarr = new JSONArray(sb.toString());

            // Cancelling runs on this worker thread, one id at a time, and each cancel sends its
            // own refresh broadcast.
            for (int i=0; i<jarr.length(); i++)
            {
                JSONObject jobj = jarr.getJSONObject(i);
                int idnotification = jobj.getInt("id");
                this.cancel_notification(idnotification);
            }

            return true;

        } catch (Exception ex) {
            new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "run_getlikeidnotification", ex.getMessage(), 0, false, 3);
            return false;
        }
    }

    /**
     * Two-attempt wrapper for the approval withdrawal lookup.
     */
    private Runnable runnable_getapproveidnotification(ClsNotification notification) {
        return () -> {
            try {
                //esegue tentativo di download informazioni notifica
                if (!run_getapproveidnotification(notification)) {
                    Thread.sleep(this.getResources().getInteger(R.integer.serverurl_sleep));
                    run_getapproveidnotification(notification);
                }
            } catch (Exception ex) {
                new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "runnable_getapproveidnotification", ex.getMessage(), 0, false, 3);
            }
        };
    }

    /**
     * Looks up approval notifications to withdraw. Only extra and recipient are sent, because an
     * approval comes from the service and has no sender to match.
     */
    private boolean run_getapproveidnotification(ClsNotification notification) {

        try {
            URL obj = new URL(this.getResources().getString(R.string.serverurl_phpnotification) + "get_approveidnotification.php");
            String param = "control=" + Uri.encode(new ClsServerControl(this.getBaseContext()).get_control()) +
                    "&extra=" + Uri.encode(notification.extra) +
                    "&recipientiduser=" + Uri.encode(notification.recipientiduser);

            HttpURLConnection c = (HttpURLConnection)obj.openConnection();
            c.setConnectTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));
            c.setReadTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));
            c.setDoInput(true);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            OutputStreamWriter os = new OutputStreamWriter(c.getOutputStream());
            os.write(param);
            os.flush();
            os.close();

            BufferedReader is = new BufferedReader(new InputStreamReader(c.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = is.readLine()) != null)
                sb.append(line);
            is.close();
            c.disconnect();
            JSONArray jarr = new JSONArray(sb.toString());

            // Each returned id is removed along with its group summary if the group is left
            // holding at most one entry.
            for (int i=0; i<jarr.length(); i++)
            {
                JSONObject jobj = jarr.getJSONObject(i);
                int idnotification = jobj.getInt("id");
                this.cancel_notification(idnotification);
            }

            return true;

        } catch (Exception ex) {
            new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "run_getapproveidnotification", ex.getMessage(), 0, false, 3);
            return false;
        }
    }

    /**
     * Two-attempt wrapper for the VIP withdrawal lookup.
     */
    private Runnable runnable_getvipidnotification(ClsNotification notification) {
        return () -> {
            try {
                //esegue tentativo di download informazioni notifica
                if (!run_getvipidnotification(notification)) {
                    Thread.sleep(this.getResources().getInteger(R.integer.serverurl_sleep));
                    run_getvipidnotification(notification);
                }
            } catch (Exception ex) {
                new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "runnable_getvipidnotification", ex.getMessage(), 0, false, 3);
            }
        };
    }

    /**
     * Withdraws VIP notices for the recipient. Only the recipient id is sent, so the server
     * decides which of that user's VIP notices to list.
     */
    private boolean run_getvipidnotification(ClsNotification notification) {

        try {
            URL obj = new URL(this.getResources().getString(R.string.serverurl_phpnotification) + "get_vipidnotification.php");
            String param = "control=" + Uri.encode(new ClsServerControl(this.getBaseContext()).get_control()) +
                    "&recipientiduser=" + Uri.encode(notification.recipientiduser);

            HttpURLConnection c = (HttpURLConnection)obj.openConnection();
            c.setConnectTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));
            c.setReadTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));
            c.setDoInput(true);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            OutputStreamWriter os = new OutputStreamWriter(c.getOutputStream());
            os.write(param);
            os.flush();
            os.close();

            BufferedReader is = new BufferedReader(new InputStreamReader(c.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = is.readLine()) != null)
                sb.append(line);
            is.close();
            c.disconnect();
            JSONArray jarr = new JSONArray(sb.toString());

            // An empty array leaves the tray untouched and still returns true, so no retry
            // follows.
            for (int i=0; i<jarr.length(); i++)
            {
                JSONObject jobj = jarr.getJSONObject(i);
                int idnotification = jobj.getInt("id");
                this.cancel_notification(idnotification);
            }

            return true;

        } catch (Exception ex) {
            new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "run_getvipidnotification", ex.getMessage(), 0, false, 3);
            return false;
        }
    }

    /**
     * Two-attempt wrapper for the weekly report withdrawal lookup.
     */
    private Runnable runnable_getreportbestweekidnotification(ClsNotification notification) {
        return () -> {
            try {
                //esegue tentativo di download informazioni notifica
                if (!run_getreportbestweekidnotification(notification)) {
                    Thread.sleep(this.getResources().getInteger(R.integer.serverurl_sleep));
                    run_getreportbestweekidnotification(notification);
                }
            } catch (Exception ex) {
                new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "runnable_getreportbestweekidnotification", ex.getMessage(), 0, false, 3);
            }
        };
    }

    /**
     * Sends extra and recipient so the server can find the report notices for that content item
     * and user.
     */
    private boolean run_getreportbestweekidnotification(ClsNotification notification) {

        try {
            URL obj = new URL(this.getResources().getString(R.string.serverurl_phpnotification) + "get_reportbestweekidnotification.php");
            String param = "control=" + Uri.encode(new ClsServerControl(this.getBaseContext()).get_control()) +
                    "&extra=" + Uri.encode(notification.extra) +
                    "&recipientiduser=" + Uri.encode(notification.recipientiduser);

            HttpURLConnection c = (HttpURLConnection)obj.openConnection();
            c.setConnectTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));
            c.setReadTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));
            c.setDoInput(true);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            OutputStreamWriter os = new OutputStreamWriter(c.getOutputStream());
            os.write(param);
            os.flush();
            os.close();

            BufferedReader is = new BufferedReader(new InputStreamReader(c.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = is.readLine()) != null)
                sb.append(line);
            is.close();
            c.disconnect();
            JSONArray jarr = new JSONArray(sb.toString());

            // Each id is cancelled; report notices live in the news group, so the -100 summary
            // goes once that group is down to at most one entry.
            for (int i=0; i<jarr.length(); i++)
            {
                JSONObject jobj = jarr.getJSONObject(i);
                int idnotification = jobj.getInt("id");
                this.cancel_notification(idnotification);
            }

            return true;

        } catch (Exception ex) {
            new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "run_getreportbestweekidnotification", ex.getMessage(), 0, false, 3);
            return false;
        }
    }

    /**
     * Two-attempt wrapper for withdrawn comments and replies, which share this lookup.
     */
    private Runnable runnable_getcommentidnotification(ClsNotification notification) {
        return () -> {
            try {
                //esegue tentativo di download informazioni notifica
                if (!run_getcommentidnotification(notification)) {
                    Thread.sleep(this.getResources().getInteger(R.integer.serverurl_sleep));
                    run_getcommentidnotification(notification);
                }
            } catch (Exception ex) {
                new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "runnable_getcommentidnotification", ex.getMessage(), 0, false, 3);
            }
        };
    }

    /**
     * The full message is sent so the server can tell which comment or reply notification to
     * withdraw among several on the same content.
     */
    private boolean run_getcommentidnotification(ClsNotification notification) {

        try {
            URL obj = new URL(this.getResources().getString(R.string.serverurl_phpnotification) + "get_commentidnotification.php");
            String param = "control=" + Uri.encode(new ClsServerControl(this.getBaseContext()).get_control()) +
                    "&type=" + notification.type +
                    "&message=" + Uri.encode(notification.message) +
                    "&extra=" + Uri.encode(notification.extra) +
                    "&senderiduser=" + Uri.encode(notification.senderiduser) +
                    "&recipientiduser=" + Uri.encode(notification.recipientiduser);

            HttpURLConnection c = (HttpURLConnection)obj.openConnection();
            c.setConnectTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));
            c.setReadTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));
            c.setDoInput(true);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            OutputStreamWriter os = new OutputStreamWriter(c.getOutputStream());
            os.write(param);
            os.flush();
            os.close();

            BufferedReader is = new BufferedReader(new InputStreamReader(c.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = is.readLine()) != null)
                sb.append(line);
            is.close();
            c.disconnect();
            JSONArray jarr = new JSONArray(sb.toString());

            // Comment and reply notifications share group 11, so the -111 summary is dropped only
            // when neither kind is left beside it.
            for (int i=0; i<jarr.length(); i++)
            {
                JSONObject jobj = jarr.getJSONObject(i);
                int idnotification = jobj.getInt("id");
                this.cancel_notification(idnotification);
            }

            return true;

        } catch (Exception ex) {
            new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "run_getcommentidnotification", ex.getMessage(), 0, false, 3);
            return false;
        }
    }

    /**
     * Two-attempt wrapper for withdrawn mentions.
     */
    private Runnable runnable_getmentionidnotification(ClsNotification notification) {
        return () -> {
            try {
                //esegue tentativo di download informazioni notifica
                if (!run_getmentionidnotification(notification)) {
                    Thread.sleep(this.getResources().getInteger(R.integer.serverurl_sleep));
                    run_getmentionidnotification(notification);
                }
            } catch (Exception ex) {
                new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "runnable_getmentionidnotification", ex.getMessage(), 0, false, 3);
            }
        };
    }

    /**
     * Matches withdrawn mentions using the full message, including extra, which tells a mention in
     * a comment from one in the content's own text.
     */
    private boolean run_getmentionidnotification(ClsNotification notification) {

        try {
            URL obj = new URL(this.getResources().getString(R.string.serverurl_phpnotification) + "get_mentionidnotification.php");
            String param = "control=" + Uri.encode(new ClsServerControl(this.getBaseContext()).get_control()) +
                    "&type=" + notification.type +
                    "&message=" + Uri.encode(notification.message) +
                    "&extra=" + Uri.encode(notification.extra) +
                    "&senderiduser=" + Uri.encode(notification.senderiduser) +
                    "&recipientiduser=" + Uri.encode(notification.recipientiduser);

            HttpURLConnection c = (HttpURLConnection)obj.openConnection();
            c.setConnectTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));
            c.setReadTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));
            c.setDoInput(true);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            OutputStreamWriter os = new OutputStreamWriter(c.getOutputStream());
            os.write(param);
            os.flush();
            os.close();

            BufferedReader is = new BufferedReader(new InputStreamReader(c.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = is.readLine()) != null)
                sb.append(line);
            is.close();
            c.disconnect();
            JSONArray jarr = new JSONArray(sb.toString());

            // Each returned id is cancelled in turn, and the -113 summary follows once the mention
            // group is left with at most one entry.
            for (int i=0; i<jarr.length(); i++)
            {
                JSONObject jobj = jarr.getJSONObject(i);
                int idnotification = jobj.getInt("id");
                this.cancel_notification(idnotification);
            }

            return true;

        } catch (Exception ex) {
            new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "run_getmentionidnotification", ex.getMessage(), 0, false, 3);
            return false;
        }
    }

    /**
     * Two-attempt wrapper for withdrawn quotes.
     */
    private Runnable runnable_getquoteidnotification(ClsNotification notification) {
        return () -> {
            try {
                //esegue tentativo di download informazioni notifica
                if (!run_getquoteidnotification(notification)) {
                    Thread.sleep(this.getResources().getInteger(R.integer.serverurl_sleep));
                    run_getquoteidnotification(notification);
                }
            } catch (Exception ex) {
                new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "runnable_getquoteidnotification", ex.getMessage(), 0, false, 3);
            }
        };
    }

    /**
     * Looks up quote notifications matching this withdrawal, using the full message fields.
     */
    private boolean run_getquoteidnotification(ClsNotification notification) {

        try {
            URL obj = new URL(this.getResources().getString(R.string.serverurl_phpnotification) + "get_quoteidnotification.php");
            String param = "control=" + Uri.encode(new ClsServerControl(this.getBaseContext()).get_control()) +
                    "&type=" + notification.type +
                    "&message=" + Uri.encode(notification.message) +
                    "&extra=" + Uri.encode(notification.extra) +
                    "&senderiduser=" + Uri.encode(notification.senderiduser) +
                    "&recipientiduser=" + Uri.encode(notification.recipientiduser);

            HttpURLConnection c = (HttpURLConnection)obj.openConnection();
            c.setConnectTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));
            c.setReadTimeout(this.getResources().getInteger(R.integer.serverurl_timeout));
            c.setDoInput(true);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            OutputStreamWriter os = new OutputStreamWriter(c.getOutputStream());
            os.write(param);
            os.flush();
            os.close();

            BufferedReader is = new BufferedReader(new InputStreamReader(c.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = is.readLine()) != null)
                sb.append(line);
            is.close();
            c.disconnect();
            JSONArray jarr = new JSONArray(sb.toString());

            // Each id is cancelled; once the quotes group is down to at most one entry, the -115
            // summary is removed too.
            for (int i=0; i<jarr.length(); i++)
            {
                JSONObject jobj = jarr.getJSONObject(i);
                int idnotification = jobj.getInt("id");
                this.cancel_notification(idnotification);
            }

            return true;

        } catch (Exception ex) {
            new ClsError().add_error(this.getBaseContext(), "FirebaseMsgService", "run_getquoteidnotification", ex.getMessage(), 0, false, 3);
            return false;
        }
    }
}

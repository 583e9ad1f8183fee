/*
 * Posts, groups and cancels the app's status-bar notifications, builds their JSON form and reports
 * status changes to the server. show_notification builds one notification, optionally with
 * Mark-as-read and Cancel actions, and on Android N and later a summary for its group; the Uri
 * overload first decodes a round large icon on a worker thread. cancel_notification removes one
 * notification and drops each known group summary left with at most one active member.
 * update_statusnotification starts a worker thread that sends the new status to the server,
 * retrying once, and reports the outcome to a main-thread handler. Only the newest update thread
 * is tracked, and destroy hands it to ClsThreadUtility.interrupt and destroys the sign-in helper.
 */
package com.garmera.creative.cls.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsBitmapUtility;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.server.ClsHttpUtility;
import com.garmera.creative.cls.thread.ClsThreadUtility;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.notification.NotificationActionsActivity;
import com.garmera.creative.notification.NotificationActivity;

import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class ClsNotificationUtility {

    /**
     * Used for resources, system services and error logging by every method, including the worker
     * threads and the main-thread handler.
     */
    private final Context context;

    /**
     * Created in the constructor and used here only by destroy(), which calls its destroy().
     */
    private ClsSignIn signin;
    /**
     * Sends the status update request and judges whether its response counts as success.
     */
    private ClsHttpUtility httputility;
    /**
     * Shared refresh state: it receives the time of the last successful status update, and it
     * holds the flag that cancel_allnotifications reads and resets.
     */
    private ClsNotificationRefresh notificationrefresh;

    /**
     * Holds the most recent status update thread, so a new update or destroy() can hand it to
     * ClsThreadUtility.interrupt; null until the first update.
     */
    private Thread threadupdatestatusnotification;

    /**
     * Sends the in-process "refreshnotification" broadcast after notifications are posted or
     * cancelled, when the caller asks for it.
     */
    private LocalBroadcastManager localbroadcastmanager;

    /**
     * Width and height in pixels of the square canvas that get_largeicon draws on.
     */
    private static final int BITMAP_RESOLUTION = 512;
    /**
     * Passed as BitmapFactory inSampleSize, so a decoded image keeps every fourth pixel on each
     * axis: a 2048x1536 photo decodes to 512x384, one sixteenth of the pixels.
     */
    private static final int BITMAP_SCALED = 4;
    /**
     * Divisor for the inset of tinted drawables in get_largeicon: 512 / 6 = 85 by integer
     * division, which leaves a 342-pixel square in the middle.
     */
    private static final int BITMAP_BOUND = 6;
    /**
     * Tint applied with SRC_ATOP to every drawable except R.drawable.img_login in get_largeicon.
     */
    private static final int BITMAP_COLOR = -1;

    private static final int LED_COLOR = Color.RED;
    /**
     * LED times in milliseconds for setLights: one second lit, then three seconds dark, repeated.
     */
    private static final int LED_PATTERNON = 1000;
    private static final int LED_PATTERNOFF = 3000;

    /**
     * Platform vibration format of alternating off and on durations in milliseconds: start at
     * once, buzz 250, pause 250, buzz 250.
     */
    private static final long[] VIBRATE_PATTERN = {0, 250, 250, 250};

    /**
     * Fields are assigned in order inside one try. If a helper constructor throws, the error is
     * logged and the fields after it stay null, so later calls that touch them fail inside their
     * own catch blocks and are logged there.
     */
    public ClsNotificationUtility(Context context) {

        this.context = context;

        try {

            this.signin = new ClsSignIn(context);
            this.httputility = new ClsHttpUtility(context);
            this.notificationrefresh = new ClsNotificationRefresh(context);

            // No update thread exists yet, so destroy() and the first update pass null to
            // ClsThreadUtility.interrupt.
            this.threadupdatestatusnotification = null;

            this.localbroadcastmanager = LocalBroadcastManager.getInstance(context);

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsNotificationUtility", "ClsNotificationUtility", e.getMessage(), 0, false, 3);
        }

    }
    /**
     * Call this when the owner is finished: any running status update thread is handed to
     * ClsThreadUtility.interrupt together with its handler, and then the sign-in helper is
     * destroyed. Exceptions are logged, not thrown.
     */
    public void destroy() {

        try {

            ClsThreadUtility.interrupt(this.context, this.threadupdatestatusnotification, this.handler_updatestatusnotification, null);

            this.signin.destroy();

        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsNotificationUtility", "destroy", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Flattens a notification and the given user into one JSONObject. The notification's fields go
     * under their own keys, with the sender under the *_senderuser keys, while the user's profile
     * and authorization go under plain keys. With org.json, putting a null value removes the key,
     * so absent fields do not appear at all. If a put throws, the error is logged and the object
     * is returned holding only the keys added before the failure.
     */
    public JSONObject set_notificationjson(ClsNotification notification, ClsUser user) {

        JSONObject notificationjson = new JSONObject();

        try {

            notificationjson.put("id", notification.get_id());
            notificationjson.put("type", notification.get_type());
            notificationjson.put("datetime", notification.get_datetime());
            notificationjson.put("message", notification.get_message());
            notificationjson.put("extra", notification.get_extra());
            notificationjson.put("status", notification.get_status());

            notificationjson.put("id_senderuser", notification.get_senderiduser());
            notificationjson.put("displayname_senderuser", notification.get_senderdisplaynameuser());
            notificationjson.put("photo_senderuser", notification.get_senderphotouser());

            notificationjson.put("id_recipientuser", notification.get_recipientiduser());

            notificationjson.put("id_cancel", notification.get_cancelid());

            notificationjson.put("displayname", user.get_displayname());
            notificationjson.put("familyname", user.get_familyname());
            notificationjson.put("givenname", user.get_givenname());
            notificationjson.put("photo", user.get_photo());
            notificationjson.put("authorization", user.get_authorization());
            notificationjson.put("creativename", user.get_creativename());
            notificationjson.put("creativephoto", user.get_creativephoto());
            notificationjson.put("creativenickname", user.get_creativenickname());

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsNotificationUtility", "set_notificationjson", e.getMessage(), 0, false, 3);
        }

        return notificationjson;

    }

    /**
     * Replaces any earlier update thread with a new worker for this id and status. It then cancels
     * the notification at once and broadcasts a refresh, without waiting for the server; the
     * server outcome reaches only handler_updatestatusnotification. Example: two quick calls for
     * ids 5 and 6 hand the thread for 5 to ClsThreadUtility.interrupt before the thread for 6
     * starts.
     */
    public void update_statusnotification(long id, int status) {

        try {

            ClsThreadUtility.interrupt(this.context, this.threadupdatestatusnotification, this.handler_updatestatusnotification, null);

            this.threadupdatestatusnotification = new Thread(runnable_updatestatusnotification(id, status));
            this.threadupdatestatusnotification.start();

            cancel_notification(id, true);

        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsNotificationUtility", "update_statusnotification", e.getMessage(), 1, false,3);
        }

    }

    /**
     * Bound to the main looper, so the worker's result is handled on the UI thread. An "action" of
     * 0 means the update succeeded and nothing more is done. An "action" of 1 means both attempts
     * failed or the worker threw, and an error with R.string.handler_error is logged.
     */
    private final Handler handler_updatestatusnotification = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message inputmessage) {

            try {

                // getInt returns 0 when "action" is missing, and that case is treated like
                // success.
                int action = inputmessage.getData().getInt("action");

                if (action == 1) {
                    new ClsError().add_error(context, "ClsNotificationUtility", "handler_updatestatusnotification", context.getResources().getString(R.string.handler_error), 1, false, 3);
                    //Update status not finished.
                }

            } catch (Exception e) {
                new ClsError().add_error(context, "ClsNotificationUtility", "handler_updatestatusnotification", e.getMessage(), 1, false, 3);
            }

            super.handleMessage(inputmessage);

        }

    };

    /**
     * Builds the worker body for update_statusnotification. It makes one attempt; if that fails,
     * it pauses R.integer.serverurl_sleep milliseconds and makes exactly one retry. Both the
     * normal path and the exception path end by sending a Message to the handler.
     */
    private Runnable runnable_updatestatusnotification(long id, int status) {

        return () -> {

            boolean success = false;

            Bundle messagebundle = new Bundle();

            // Message.obtain() takes a message from the pool, and the message carries the result
            // bundle to the handler.
            Message outputmessage = Message.obtain();

            try {

                success = run_updatestatusnotification(id, status);

                if (!success) {

                    // An interrupt during this sleep throws InterruptedException, which goes to
                    // the catch below and is reported as a failure with action 1.
                    Thread.sleep(context.getResources().getInteger(R.integer.serverurl_sleep));

                    success = run_updatestatusnotification(id, status);

                }

                // Example: the first call returns false and the retry returns true, so action 0 is
                // sent.
                if (success) messagebundle.putInt("action", 0);
                else messagebundle.putInt("action", 1);
                outputmessage.setData(messagebundle);

                this.handler_updatestatusnotification.sendMessage(outputmessage);

            } catch (Exception e) {

                messagebundle.putInt("action", 1);
                outputmessage.setData(messagebundle);

                this.handler_updatestatusnotification.sendMessage(outputmessage);

                new ClsError().add_error(context, "ClsNotificationUtility", "runnable_updatestatusnotification", e.getMessage(), 1, false, 3);

            }

        };

    }

    /**
     * Performs one synchronous server call. The body names the request
     * "notification/update_statusnotification" under the R.string.httpbody_request key and carries
     * id and status as strings. Success needs a non-null, non-empty response that
     * httputility.response_success accepts; only then is the current time in milliseconds stored
     * as the last edit refresh. Any exception is logged and yields false.
     */
    private boolean run_updatestatusnotification(long id, int status) {

        String myresponse = null;
        boolean success = false;

        try {

            ClsInitializeContentVars initializecontentvar = new ClsInitializeContentVars(context);
            initializecontentvar.add_httpbody(new ClsHttpBody(context.getResources().getString(R.string.httpbody_request), "notification/update_statusnotification"));
            initializecontentvar.add_httpbody(new ClsHttpBody("id", String.valueOf(id)));
            initializecontentvar.add_httpbody(new ClsHttpBody("status", String.valueOf(status)));

            myresponse = httputility.execute_request(initializecontentvar.get_httpbody(), true);

            if (myresponse != null && !myresponse.isEmpty()) {
                if (httputility.response_success(myresponse)) {

                    this.notificationrefresh.set_lasteditrefresh(System.currentTimeMillis());

                    success = true;

                }
            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsNotificationUtility", "run_updatestatusnotification", e.getMessage(), 1, false, 3);
        }

        return success;

    }

    /**
     * Posts one notification under managerservice.get_id() and, on Android N and later, a group
     * summary under get_summaryid(). Posting again with the same id replaces the earlier
     * notification. Nothing happens when the notification service is unavailable, and failures are
     * logged.
     */
    public void show_notification(ClsNotificationManagerService managerservice, boolean localbroadcastmanagerrefresh) {

        try {

            NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationmanager != null) {

                Intent intentnotification = managerservice.get_intent();
                intentnotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingintentnotification;
                // FLAG_IMMUTABLE exists only from API 23 (M), so older devices get
                // FLAG_UPDATE_CURRENT alone. The (int) cast keeps the low 32 bits of the long id,
                // so id 7 gives request code 7.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // With the notification id as request code and FLAG_UPDATE_CURRENT, an intent that matches an
                    // earlier one (same action, data, type, component and categories) reuses that
                    // PendingIntent and replaces its extras.
                    pendingintentnotification = PendingIntent.getActivity(context, (int) managerservice.get_id(), intentnotification, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingintentnotification = PendingIntent.getActivity(context, (int) managerservice.get_id(), intentnotification, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                // The default notification sound is used for the channel and, through the builder,
                // on devices without channels.
                Uri notificationuri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                AudioAttributes audioattributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

                // Channels exist from Android O. Creating a channel whose id already exists is
                // allowed, but the platform keeps that channel's sound, vibration, lights and
                // importance and updates only its name and description.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    NotificationChannel notificationchannel = new NotificationChannel(managerservice.get_channelid(), managerservice.get_channeldesc(), NotificationManager.IMPORTANCE_DEFAULT);

                    notificationchannel.setSound(notificationuri, audioattributes);

                    notificationchannel.enableVibration(true);
                    notificationchannel.setVibrationPattern(VIBRATE_PATTERN);

                    notificationchannel.enableLights(true);
                    notificationchannel.setLightColor(LED_COLOR);
                    notificationchannel.setShowBadge(true);
                    notificationchannel.setBypassDnd(false);
                    notificationchannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    notificationchannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                    notificationchannel.setDescription(managerservice.get_channeldesc());

                    notificationmanager.createNotificationChannel(notificationchannel);
                }

                // On Android O and later the channel decides sound, vibration, lights and
                // importance, so the setSound, setVibrate, setLights and setPriority calls below
                // matter only on older versions.
                NotificationCompat.Builder notificationbuilder = new NotificationCompat.Builder(context, managerservice.get_channelid());
                notificationbuilder.setSound(notificationuri);
                notificationbuilder.setVibrate(VIBRATE_PATTERN);
                notificationbuilder.setLights(LED_COLOR, LED_PATTERNON, LED_PATTERNOFF);
                notificationbuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                notificationbuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                notificationbuilder.setSmallIcon(R.drawable.notification_creative);
                notificationbuilder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
                // Tapping the content removes the notification.
                notificationbuilder.setAutoCancel(true);
                notificationbuilder.setOngoing(false);
                // The builder reads get_datetime() as milliseconds since the epoch and shows it as
                // the notification's time.
                notificationbuilder.setWhen(managerservice.get_datetime());
                // Sharing this group key with the summary posted below is what nests the
                // notification under it.
                notificationbuilder.setGroup(managerservice.get_group());

                // No large icon is set when none was prepared, for example when the Uri overload
                // received null or decoding failed.
                if (managerservice.get_largeicon() != null) {
                    notificationbuilder.setLargeIcon(managerservice.get_largeicon());
                }

                notificationbuilder.setContentTitle(managerservice.get_title());
                notificationbuilder.setContentText(managerservice.get_text());

                // BigTextStyle shows the full text when the notification is expanded, while
                // setContentText gives the collapsed single line.
                notificationbuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(managerservice.get_text()));

                notificationbuilder.setContentIntent(pendingintentnotification);

                // Each button opens NotificationActionsActivity with the notification id and a
                // code joined by "<;>" in the intent action. For id 42, Mark as read uses "42<;>2"
                // and Cancel uses "42<;>1". Both use request code 0, but the action takes part in
                // PendingIntent matching, so the buttons of different notifications stay distinct.
                // Action icon 0 means only the text labels are shown.
                if (managerservice.get_showbuttons()) {

                    String markasreadaction = managerservice.get_id() + "<;>2";
                    final Intent intentmarkasread = new Intent(context, NotificationActionsActivity.class);
                    intentmarkasread.setAction(markasreadaction);
                    intentmarkasread.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingintentmarkasread;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        pendingintentmarkasread = PendingIntent.getActivity(context, 0, intentmarkasread, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        pendingintentmarkasread = PendingIntent.getActivity(context, 0, intentmarkasread, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    NotificationCompat.Action actionmarkasread = new NotificationCompat.Action.Builder(0, context.getResources().getString(R.string.markasread), pendingintentmarkasread).build();
                    notificationbuilder.addAction(actionmarkasread);

                    String cancelaction = managerservice.get_id() + "<;>1";
                    final Intent intentcancel = new Intent(context, NotificationActionsActivity.class);
                    intentcancel.setAction(cancelaction);
                    intentcancel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingintentcancel;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        pendingintentcancel = PendingIntent.getActivity(context, 0, intentcancel, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        pendingintentcancel = PendingIntent.getActivity(context, 0, intentcancel, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    NotificationCompat.Action actioncancel = new NotificationCompat.Action.Builder(0, context.getResources().getString(R.string.cancel), pendingintentcancel).build();
                    notificationbuilder.addAction(actioncancel);

                }

                // The same int narrowing is used in cancel_notification, which lets it find this
                // notification again.
                notificationmanager.notify((int) managerservice.get_id(), notificationbuilder.build());

                // Group summaries are posted only from Android N. FLAG_IMMUTABLE is used below
                // without a version check because it dates from M, which is older than N.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //summary

                    String channelsummaryid = context.getResources().getString(R.string.messageservice_channelid_summary);

                    // 26 is Android O. The summary channel has no sound and no vibration, so the
                    // summary itself stays silent wherever channels apply.
                    if (Build.VERSION.SDK_INT >= 26) {

                        String channelsummarydesc = context.getResources().getString(R.string.notification_channeldescsummary);

                        NotificationChannel notificationchannel = new NotificationChannel(channelsummaryid, channelsummarydesc, NotificationManager.IMPORTANCE_DEFAULT);

                        notificationchannel.setSound(null, null);

                        notificationchannel.enableVibration(false);
                        notificationchannel.setVibrationPattern(null);

                        notificationchannel.enableLights(true);
                        notificationchannel.setLightColor(LED_COLOR);
                        notificationchannel.setShowBadge(true);
                        notificationchannel.setBypassDnd(false);
                        notificationchannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                        notificationchannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                        notificationchannel.setDescription(channelsummarydesc);

                        notificationmanager.createNotificationChannel((notificationchannel));
                    }

                    // One summary exists per summary id. Posting it again replaces it, so it shows
                    // the title, text and time of the newest notification in its group.
                    // setSound(null) and setVibrate(null) keep it silent on N before O.
                    NotificationCompat.Builder notificationsummarybuilder = new NotificationCompat.Builder(context, channelsummaryid);
                    notificationsummarybuilder.setSound(null);
                    notificationsummarybuilder.setVibrate(null);
                    notificationsummarybuilder.setLights(LED_COLOR, LED_PATTERNON, LED_PATTERNOFF);
                    notificationsummarybuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    notificationsummarybuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                    notificationsummarybuilder.setSmallIcon(R.drawable.notification_creative);
                    notificationsummarybuilder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    notificationsummarybuilder.setAutoCancel(true);
                    notificationsummarybuilder.setOngoing(false);
                    notificationsummarybuilder.setWhen(managerservice.get_datetime());
                    notificationsummarybuilder.setGroup(managerservice.get_group());
                    // Marks this as the header of the group shared with the child.
                    // cancel_notification later removes it once the group has at most one active
                    // member left.
                    notificationsummarybuilder.setGroupSummary(true);
                    notificationsummarybuilder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);

                    if (managerservice.get_largeicon() != null) {
                        notificationsummarybuilder.setLargeIcon(managerservice.get_largeicon());
                    }
                    notificationsummarybuilder.setContentTitle(managerservice.get_title());
                    notificationsummarybuilder.setContentText(managerservice.get_text());
                    notificationsummarybuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(managerservice.get_text()));

                    // The summary opens NotificationActivity with no extras, so request code 0 and
                    // FLAG_UPDATE_CURRENT let every group summary share one PendingIntent.
                    Intent intentallnotification = new Intent(context, NotificationActivity.class);
                    intentallnotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingintentallnotification = PendingIntent.getActivity(context, 0, intentallnotification, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationsummarybuilder.setContentIntent(pendingintentallnotification);

                    notificationmanager.notify(managerservice.get_summaryid(), notificationsummarybuilder.build()); //notification/summary id.

                }

                // Listeners of "refreshnotification" are told to reload. The Uri overload always
                // passes false here.
                if (localbroadcastmanagerrefresh) {
                    this.localbroadcastmanager.sendBroadcast(new Intent("refreshnotification"));
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsNotificationUtility", "show_notification", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * With an image Uri, the icon is decoded on a new thread that then posts the notification, so
     * this method returns before anything is shown. Without a Uri, the large icon is cleared so
     * that a value left on a reused managerservice is not shown, and the notification is posted at
     * once. Neither path sends the refresh broadcast.
     */
    public void show_notification(ClsNotificationManagerService managerservice, Uri imagepathuri) {

        try {

            if (imagepathuri != null) {

                new Thread(runnable_initializelargeicon(managerservice, imagepathuri)).start();

            }
            else {

                managerservice.set_largeicon(null);

                show_notification(managerservice, false);

            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsNotificationUtility", "show_notification", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Cancels the notification by its narrowed id. Then, on Android N and later, it counts the
     * app's active notifications for each known group and cancels the summary of every group with
     * at most one. A summary carries its group key, so it counts itself: a summary plus one child
     * counts 2 and is kept, a lone summary counts 1 and is removed, and at 0 the cancel does
     * nothing. Notifications without a group, or in another group, are not counted.
     */
    public void cancel_notification(long idnotification, boolean localbroadcastmanagerrefresh) {

        try {

            NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationmanager != null) {

                notificationmanager.cancel((int) idnotification); //notification id.

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //summary

                    StatusBarNotification[] notifications = notificationmanager.getActiveNotifications();

                    int countnews = 0;
                    int countfollower = 0;
                    int countlike = 0;
                    int countapproved = 0;
                    int countcomment = 0;
                    int countmention = 0;
                    int countquote = 0;
                    int countbestcontent = 0;

                    // getActiveNotifications lists only this app's notifications that are still
                    // shown.
                    if (notifications != null) { //check active notification group
                        for (StatusBarNotification item: notifications) {
                            if (item.getNotification().getGroup() != null) {
                                if (item.getNotification().getGroup().equals(context.getResources().getString(R.string.messageservice_groupid_news))) {
                                    countnews++;
                                } else if (item.getNotification().getGroup().equals(context.getResources().getString(R.string.messageservice_groupid_follower))) {
                                    countfollower++;
                                } else if (item.getNotification().getGroup().equals(context.getResources().getString(R.string.messageservice_groupid_like))) {
                                    countlike++;
                                } else if (item.getNotification().getGroup().equals(context.getResources().getString(R.string.messageservice_groupid_approved))) {
                                    countapproved++;
                                } else if (item.getNotification().getGroup().equals(context.getResources().getString(R.string.messageservice_groupid_comment))) {
                                    countcomment++;
                                } else if (item.getNotification().getGroup().equals(context.getResources().getString(R.string.messageservice_groupid_mention))) {
                                    countmention++;
                                } else if (item.getNotification().getGroup().equals(context.getResources().getString(R.string.messageservice_groupid_quote))) {
                                    countquote++;
                                } else if (item.getNotification().getGroup().equals(context.getResources().getString(R.string.messageservice_groupid_bestcontent))) {
                                    countbestcontent++;
                                }
                            }
                        }
                    }

                    // Every known group is checked, not only the cancelled notification's group,
                    // so leftover summaries in other groups are cleared too.
                    if (countnews <= 1) notificationmanager.cancel(context.getResources().getInteger(R.integer.messageservice_summaryid_news)); //notification/summary id.
                    if (countfollower <= 1) notificationmanager.cancel(context.getResources().getInteger(R.integer.messageservice_summaryid_follower)); //notification/summary id.
                    if (countlike <= 1) notificationmanager.cancel(context.getResources().getInteger(R.integer.messageservice_summaryid_like)); //notification/summary id.
                    if (countapproved <= 1) notificationmanager.cancel(context.getResources().getInteger(R.integer.messageservice_summaryid_approved)); //notification/summary id.
                    if (countcomment <= 1) notificationmanager.cancel(context.getResources().getInteger(R.integer.messageservice_summaryid_comment)); //notification/summary id.
                    if (countmention <= 1) notificationmanager.cancel(context.getResources().getInteger(R.integer.messageservice_summaryid_mention)); //notification/summary id.
                    if (countquote <= 1) notificationmanager.cancel(context.getResources().getInteger(R.integer.messageservice_summaryid_quote)); //notification/summary id.
                    if (countbestcontent <= 1) notificationmanager.cancel(context.getResources().getInteger(R.integer.messageservice_summaryid_bestcontent)); //notification/summary id.

                }

                if (localbroadcastmanagerrefresh) {
                    this.localbroadcastmanager.sendBroadcast(new Intent("refreshnotification"));
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsNotificationUtility", "cancel_notification", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Uses the read-all/cancel-all flag kept in notificationrefresh. While the flag is false, the
     * call clears all of the app's notifications and broadcasts a refresh. While it is true, the
     * call only resets it to false, so a set flag makes the next call do nothing else.
     */
    public void cancel_allnotifications() {

        try {

            if (!notificationrefresh.get_readallcancelallaction()) { //user to server.

                NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationmanager != null) {
                    notificationmanager.cancelAll();
                }

                this.localbroadcastmanager.sendBroadcast(new Intent("refreshnotification"));

            } else { //server to user.

                this.notificationrefresh.set_readallcancelallaction(false);

            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsNotificationUtility", "cancel_allnotifications", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Runs on the thread started by the Uri overload. It decodes the image at a quarter of each
     * dimension, crops it to a circle with ClsBitmapUtility.get_circlebitmap, and then posts the
     * notification. A decoding failure leaves the icon null instead of stopping the notification;
     * only a failure while posting is logged.
     */
    private Runnable runnable_initializelargeicon(ClsNotificationManagerService managerservice, Uri imagepathuri) {

        return () -> {

            Bitmap myicon = null;

            try {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = BITMAP_SCALED;

                // try-with-resources closes the stream after decoding, even when decoding throws.
                try (InputStream myinputstream = context.getContentResolver().openInputStream(imagepathuri)) {

                    Bitmap bitmap = BitmapFactory.decodeStream(myinputstream, null, options);

                    myicon = ClsBitmapUtility.get_circlebitmap(context, bitmap);

                }

            } catch (Exception e) {
                // the notification is shown without a large icon
            }

            try {

                managerservice.set_largeicon(myicon);

                show_notification(managerservice, false);

            } catch (Exception e) {
                new ClsError().add_error(context, "ClsNotificationUtility", "runnable_initializelargeicon", e.getMessage(), 1, false, 3);
            }

        };

    }

    /**
     * Draws a 512x512 icon from a drawable resource on a colorPrimary background and crops it to a
     * circle. R.drawable.img_login fills the whole square untinted. Any other drawable is tinted
     * and drawn inside the box from 85 to 427 on both axes. Returns null when the resource yields
     * no drawable.
     */
    public Bitmap get_largeicon(int idfile) {

        Bitmap myicon = null;
        Bitmap bitmap = null;

        try {

            bitmap = Bitmap.createBitmap(BITMAP_RESOLUTION, BITMAP_RESOLUTION, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(context.getResources().getColor(R.color.colorPrimary));

            Drawable drawable = ContextCompat.getDrawable(context, idfile);

            if (drawable != null) {

                int drawablebound;
                if (idfile == R.drawable.img_login) {
                    drawablebound = 0;
                } else {
                    // SRC_ATOP paints the tint only where the drawable has pixels, so its shape
                    // and transparency are kept while its colours are replaced.
                    drawable.setColorFilter(new PorterDuffColorFilter(BITMAP_COLOR, PorterDuff.Mode.SRC_ATOP));
                    drawablebound = BITMAP_RESOLUTION / BITMAP_BOUND;
                }

                drawable.setBounds(drawablebound, drawablebound, BITMAP_RESOLUTION - drawablebound, BITMAP_RESOLUTION - drawablebound);

                drawable.draw(canvas);

                myicon = ClsBitmapUtility.get_circlebitmap(context, bitmap);

            }

        } catch (Exception e) {
            // on failure the uncropped bitmap, if any, is returned
            myicon = bitmap;
            new ClsError().add_error(context, "RunnableMessageService", "get_largeicon", e.getMessage(), 1, false, 3);
        }

        return myicon;

    }

    /**
     * Scans the list in order and returns true as soon as one notification has the status
     * R.integer.notificationstatus_toread. A null or empty list gives false. An exception during
     * the scan is logged and also gives false, because the flag is set only just before the loop
     * stops.
     */
    public boolean check_notificationnewtoread(List<ClsNotification> notificationlist) {

        boolean socialweb = false;

        if (notificationlist != null) {

            try {

                for (int i = 0; i < notificationlist.size(); i++) {

                    if (notificationlist.get(i).get_status() == context.getResources().getInteger(R.integer.notificationstatus_toread)) {

                        socialweb = true;

                        break;

                    }

                }

            } catch (Exception e) {
                new ClsError().add_error(context, "ClsNotificationUtility", "check_notificationnewtoread", e.getMessage(), 1, false, 3);
            }

        }

        return socialweb;

    }

}

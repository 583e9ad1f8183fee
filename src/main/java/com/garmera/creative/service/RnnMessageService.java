/*
 * Turns one received HMS push message into a system notification, together with a group summary on
 * newer Android versions. run first builds its helper objects, then does nothing unless the
 * message has a notification part and news notifications are enabled in ClsSettings. It fills in
 * default text, swaps in fixed strings for the "reportbestweek" data key, and calls
 * show_notification with the news channel, the news group and an intent for the activity class
 * that ActivityClassProvider returns. show_notification creates the channels, posts the
 * notification and, from API 24, a summary, then sends a local "refreshnotification" broadcast.
 * Every failure is caught and passed to ClsError instead of propagating out of run.
 */
package com.garmera.creative.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.hms.push.RemoteMessage;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsCommentRefresh;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsHomescreenRefresh;
import com.garmera.creative.cls.ClsNotificationRefresh;
import com.garmera.creative.cls.ClsPostRefresh;
import com.garmera.creative.cls.ClsRingtonesRefresh;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsWallpaperRefresh;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUserRefresh;
import com.garmera.creative.cls.user.ClsUserUtility;
import app.core.ActivityClassProvider;
import com.garmera.creative.notification.NotificationActionsActivity;
import com.garmera.creative.notification.NotificationActivity;

import org.json.JSONObject;

public class RnnMessageService implements Runnable {
    
    /*DICHIARAZIONE VARIABILI*/
    private final Context context;
    private final RemoteMessage remotemessage;
    /**
     * Helper objects stay null until inizialize_var creates them, so run must call it before
     * anything reads them.
     */
    private ClsSettings settings;
    private ClsSignIn signin;
    public ClsUserUtility userutility;
    private LocalBroadcastManager localbroadcastmanager;
    private ClsNotificationRefresh notificationrefresh;
    private ClsUserRefresh userrefresh;
    private ClsWallpaperRefresh wallpaperrefresh;
    private ClsRingtonesRefresh ringtonesrefresh;
    private ClsHomescreenRefresh homescreenrefresh;
    private ClsPostRefresh postrefresh;
    private ClsCommentRefresh commentrefresh;

    /*COSTRUTTORE*/
    public RnnMessageService(Context initcontext, RemoteMessage initremotemessage){
        // The constructor only stores its arguments; nothing is read or posted until run is
        // called.
        this.context = initcontext;
        this.remotemessage = initremotemessage;
    }

    /*RUNNABLE*/
    @Override
    public void run() {
        try {

            // Must come first because settings is read on the next line. If a helper constructor
            // throws, inizialize_var logs the error and returns, and the null that follows throws
            // into run's catch, so no notification is shown.
            inizialize_var();

            // Messages with a data part but no notification part produce nothing here, and so does
            // any message while the news setting is off.
            if (remotemessage.getNotification() != null && settings.get_notificationnews()) {

                String title = remotemessage.getNotification().getTitle();
                String body = remotemessage.getNotification().getBody();

                // An empty or missing title falls back to the app name, and a null body becomes
                // empty text, so the notification never shows a blank title.
                if (title == null || title.isEmpty()) {
                    title = context.getResources().getString(R.string.app_name);
                }

                if (body == null) {
                    body = "";
                }

                if (remotemessage.getData() != null && !remotemessage.getData().isEmpty()) {
                    try {

                        // The data map is wrapped as JSON, and getString throws when "key" is
                        // absent, which the inner catch absorbs. With data
                        // {"key":"reportbestweek"} both the title and the body are replaced by
                        // resource strings; with {"key":"other"} the text from the notification
                        // part stays.
                        JSONObject jsonObject = new JSONObject(remotemessage.getData());
                        String key = jsonObject.getString("key");

                        if (key.equals("reportbestweek")) {

                            title = context.getResources().getString(R.string.notification_titlereportbestweek);
                            body = context.getResources().getString(R.string.notification_messagereportbestweek);

                        }

                    } catch (Exception e) {
                        // missing or malformed data keeps the default title and body
                    }
                }

                // The channel, group and summary id all come from resources, so every news message
                // shares one channel and one group.
                String channelid = context.getResources().getString(R.string.firebasemessaging_channelid_0);
                String channelname = context.getResources().getString(R.string.notification);
                String groupid = context.getResources().getString(R.string.firebasemessaging_groupid_0);
                int notificationcode_summaryid = context.getResources().getInteger(R.integer.notificationcode_summaryid_news);

                Intent notificationintent = new Intent(context, ActivityClassProvider.getActivityClass(context));

                // Action buttons are off and the notification id is 0. Because notify with the
                // same id and no tag replaces the earlier entry, each new news message overwrites
                // the previous one.
                show_notification(title, body, null, System.currentTimeMillis(), channelid, channelname, groupid, notificationintent, false, 0, notificationcode_summaryid);

            }

        } catch (Exception e) {

            new ClsError().add_error(context,"RnnMessageService","run",e.getMessage(),0, false, 3);

        }
    }

    /*FUNZIONI*/
    private void inizialize_var() {
        try {

            if (settings == null) {
                settings = new ClsSettings(context);
            }

            if (signin == null) {
                signin = new ClsSignIn(context);
            }

            if (userutility == null) {
                userutility = new ClsUserUtility(context);
            }

            if (notificationrefresh == null) {
                notificationrefresh = new ClsNotificationRefresh(context);
            }

            if (userrefresh == null) {
                userrefresh = new ClsUserRefresh(context);
            }

            if (wallpaperrefresh == null) {
                wallpaperrefresh = new ClsWallpaperRefresh(context);
            }

            if (ringtonesrefresh == null) {
                ringtonesrefresh = new ClsRingtonesRefresh(context);
            }

            if (homescreenrefresh == null) {
                homescreenrefresh = new ClsHomescreenRefresh(context);
            }

            if (postrefresh == null) {
                postrefresh = new ClsPostRefresh(context);
            }

            if (commentrefresh == null) {
                commentrefresh = new ClsCommentRefresh(context);
            }

            if (localbroadcastmanager == null) {
                localbroadcastmanager = LocalBroadcastManager.getInstance(context);
            }

        } catch (Exception e) {
            new ClsError().add_error(context,"RnnMessageService","inizialize_var",e.getMessage(),0, false, 3);
        }
    }
    /**
     * Posts one notification on the given channel and group, adds read and cancel actions when
     * initnotificationaction is true, and posts a group summary from API 24.
     * initnotificationactionid serves both as the notify id and as the prefix of the action keys.
     */
    private void show_notification(String initcontentTitle, String initcontentText, Bitmap initlargeicon, Long initwhen, String initchannelid, String initchannelname, String initgroupid, Intent initnotificationintent, boolean initnotificationaction, int initnotificationactionid, int initnotificationcode_summaryid) {
        try {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {

                // The context here need not be an Activity, and starting an activity from outside
                // one requires FLAG_ACTIVITY_NEW_TASK.
                initnotificationintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // With request code 0 and FLAG_UPDATE_CURRENT, a pending intent that matches an
                // existing one keeps its identity but takes the new extras.
                PendingIntent notificationpendingintent = PendingIntent.getActivity(context,0, initnotificationintent, PendingIntent.FLAG_UPDATE_CURRENT);

                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();

                // Channels exist only from API 26. Creating a channel whose id already exists is
                // allowed, but the system keeps the existing sound, vibration and light settings,
                // so changes to those lines reach only devices where the channel is new.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    NotificationChannel notificationchannel = new NotificationChannel(initchannelid, initchannelname, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationchannel.setSound(alarmSound, audioAttributes);
                    notificationchannel.enableVibration(true);
                    // The pattern waits 0 ms, then alternates 250 ms of vibration with 250 ms of
                    // pause.
                    notificationchannel.setVibrationPattern(new long[]{0, 250, 250, 250});
                    notificationchannel.enableLights(true);
                    notificationchannel.setLightColor(Color.RED);
                    notificationchannel.setShowBadge(true);
                    notificationchannel.setBypassDnd(false);
                    notificationchannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    notificationchannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                    notificationchannel.setDescription(initchannelname);

                    notificationManager.createNotificationChannel(notificationchannel);

                }

                // Below API 26 the sound, vibration, light and priority set on this builder decide
                // the behaviour; from API 26 the channel settings above replace them.
                NotificationCompat.Builder notificationbuilder = new NotificationCompat.Builder(context, initchannelid);
                notificationbuilder.setSound(alarmSound);
                notificationbuilder.setVibrate(new long[]{0, 250, 250, 250});
                // The light is on for 1000 ms and off for 3000 ms.
                notificationbuilder.setLights(Color.RED, 1000, 3000);
                notificationbuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                notificationbuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                notificationbuilder.setSmallIcon(R.drawable.ic_notification_creative);
                notificationbuilder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
                notificationbuilder.setAutoCancel(true);
                notificationbuilder.setOngoing(false);
                notificationbuilder.setWhen(initwhen);
                // Sharing the group id with the summary posted below lets the system bundle these
                // notifications under that summary.
                notificationbuilder.setGroup(initgroupid);

                if (initlargeicon != null) {
                    notificationbuilder.setLargeIcon(initlargeicon);
                }

                notificationbuilder.setContentTitle(initcontentTitle);
                notificationbuilder.setContentText(initcontentText);
                notificationbuilder.setContentIntent(notificationpendingintent);

                if (initnotificationaction) {

                    // The key joins the id, the signed-in user id and the verb with "<;>"; for
                    // example id 7 and user "abc" give "7<;>abc<;>readnotification". Because both
                    // pending intents use request code 0, these different action strings are what
                    // stop the system from treating them as the same pending intent.
                    String notificationActionReadKey = initnotificationactionid + "<;>" + signin.get_id() + "<;>readnotification";
                    Intent notificationActionReadIntent = new Intent(context, NotificationActionsActivity.class);
                    notificationActionReadIntent.setAction(notificationActionReadKey);
                    notificationActionReadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent notificationActionReadPendingIntent = PendingIntent.getActivity(context, 0, notificationActionReadIntent, 0);
                    notificationbuilder.addAction(new NotificationCompat.Action.Builder(0, context.getResources().getString(R.string.markasread), notificationActionReadPendingIntent).build());

                    // Same layout as the read key, ending in "cancelnotification" so
                    // NotificationActionsActivity can tell the two buttons apart.
                    String notificationActionCancelKey = initnotificationactionid + "<;>" + signin.get_id() + "<;>cancelnotification";
                    Intent notificationActionCancelIntent = new Intent(context, NotificationActionsActivity.class);
                    notificationActionCancelIntent.setAction(notificationActionCancelKey);
                    notificationActionCancelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent notificationActionCancelPendingIntent = PendingIntent.getActivity(context, 0, notificationActionCancelIntent, 0);
                    notificationbuilder.addAction(new NotificationCompat.Action.Builder(0, context.getResources().getString(R.string.cancel), notificationActionCancelPendingIntent).build());

                }

                notificationManager.notify(initnotificationactionid, notificationbuilder.build());

                // Group summaries are posted only from API 24, where the system bundles grouped
                // notifications.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    String channelid_summary = context.getResources().getString(R.string.firebasemessaging_channelid_summary);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        String channelname_summary = context.getResources().getString(R.string.notification_channeldescsummary);

                        NotificationChannel notificationchannel_summary = new NotificationChannel(channelid_summary, channelname_summary, NotificationManager.IMPORTANCE_DEFAULT);
                        // The summary channel has no sound and no vibration, so posting the
                        // summary adds no second alert.
                        notificationchannel_summary.setSound(null, null);
                        notificationchannel_summary.enableVibration(false);
                        notificationchannel_summary.setVibrationPattern(null);
                        notificationchannel_summary.enableLights(true);
                        notificationchannel_summary.setLightColor(Color.RED);
                        notificationchannel_summary.setShowBadge(true);
                        notificationchannel_summary.setBypassDnd(false);
                        notificationchannel_summary.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                        notificationchannel_summary.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                        notificationchannel_summary.setDescription(channelname_summary);

                        notificationManager.createNotificationChannel(notificationchannel_summary);

                    }

                    NotificationCompat.Builder notificationbuilder_summary = new NotificationCompat.Builder(context, channelid_summary);
                    notificationbuilder_summary.setSound(null);
                    notificationbuilder_summary.setVibrate(null);
                    notificationbuilder_summary.setLights(Color.RED, 1000, 3000);
                    notificationbuilder_summary.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    notificationbuilder_summary.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                    notificationbuilder_summary.setSmallIcon(R.drawable.ic_notification_creative);
                    notificationbuilder_summary.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    notificationbuilder_summary.setAutoCancel(true);
                    notificationbuilder_summary.setOngoing(false);
                    notificationbuilder_summary.setWhen(initwhen);
                    notificationbuilder_summary.setGroup(initgroupid);
                    notificationbuilder_summary.setGroupSummary(true);
                    // GROUP_ALERT_SUMMARY lets only the summary alert within the group, and the
                    // summary is built silent with no vibration.
                    notificationbuilder_summary.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);

                    if (initlargeicon != null) {
                        notificationbuilder_summary.setLargeIcon(initlargeicon);
                    }

                    notificationbuilder_summary.setContentTitle(initcontentTitle);
                    notificationbuilder_summary.setContentText(initcontentText);

                    // Tapping the summary opens NotificationActivity rather than the intent passed
                    // in for the single notification.
                    Intent notificationintent_summary = new Intent(context, NotificationActivity.class);
                    notificationintent_summary.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent notificationpendingintent_summary = PendingIntent.getActivity(context, 0, notificationintent_summary, 0);
                    notificationbuilder_summary.setContentIntent(notificationpendingintent_summary);

                    // The summary uses its own id from resources, so every call replaces the one
                    // summary for this group.
                    notificationManager.notify(initnotificationcode_summaryid, notificationbuilder_summary.build());

                }

                // The refresh broadcast goes only to receivers registered with
                // LocalBroadcastManager in this process. It is sent only when a
                // NotificationManager was available and nothing earlier in the try block threw.
                localbroadcastmanager.sendBroadcast(new Intent("refreshnotification"));

            }

        } catch (Exception e) {

            new ClsError().add_error(context,"RnnMessageService","show_notification",e.getMessage(),0, false, 3);

        }
    }
}

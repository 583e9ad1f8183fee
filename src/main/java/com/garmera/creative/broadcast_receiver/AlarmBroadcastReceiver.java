/*
 * Handles scheduled alarm broadcasts by reading an integer "alarm" extra and choosing one of three
 * actions: 0 posts a best-content notification, 1 posts an end-of-maintenance news notification,
 * and 2 creates a ReportService. For 0 and 1 the matching notification id is cancelled first and
 * then rebuilt only when posting is permitted. Any exception is caught and passed to ErrorLogger
 * so it does not escape onReceive.
 */
package com.garmera.creative.broadcast_receiver;

import app.core.ActivityClassProvider;
import app.core.ErrorLogger;
import app.core.PermissionUtility;
import app.core.SettingsPreferences;
import app.notification3.NotificationData;
import app.notification3.NotificationUtility;
import app.notification3.ReportService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garmera.creative.R;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // A null intent or an intent without extras does nothing.
            if (intent != null && intent.getExtras() != null) {

                // Bundle.getInt returns 0 when the key is absent, so extras lacking "alarm" take
                // the best-content branch. Values other than 0, 1 and 2 do nothing.
                int alarm = intent.getExtras().getInt("alarm");

                NotificationUtility notificationUtility = new NotificationUtility(context);

                if (alarm == 0) {

                    SettingsPreferences settings = new SettingsPreferences(context);
                    // Cancelling before the checks clears any earlier copy even when permission is
                    // missing or the best-contents setting is off, so nothing is re-posted in that
                    // case.
                    notificationUtility.cancelNotification(context.getResources().getInteger(R.integer.messageservice_id_bestcontent), false);

                    if (PermissionUtility.canPostNotifications(context) && settings.getNotificationBestContents()) {

                        NotificationData data = new NotificationData();
                        data.setTitle(context.getResources().getString(R.string.notification_titlereportbestday));
                        data.setText(context.getResources().getString(R.string.notification_messagereportbestweek));
                        data.setLargeIcon(null);
                        data.setWhen(System.currentTimeMillis());
                        data.setChannelId(context.getResources().getString(R.string.messageservice_channelid_bestcontent));
                        data.setChannelName(context.getResources().getString(R.string.notification_channeldescbestcontents));
                        data.setSubText(context.getResources().getString(R.string.messageservice_groupid_bestcontent));
                        // Tapping the notification opens whichever activity class
                        // ActivityClassProvider returns for this context.
                        data.setContentIntent(new Intent(context, ActivityClassProvider.getActivityClass(context)));
                        data.setShowActions(false);
                        // This uses the same id that was cancelled above, so the new notification
                        // replaces the old one instead of adding a second.
                        data.setNotificationId(context.getResources().getInteger(R.integer.messageservice_id_bestcontent));
                        data.setSummaryId(context.getResources().getInteger(R.integer.messageservice_summaryid_bestcontent));
                        notificationUtility.showNotificationNow(data, false);

                    }

                } else if (alarm == 1) {

                    notificationUtility.cancelNotification(context.getResources().getInteger(R.integer.messageservice_id_news), false);

                    // Unlike the best-content branch, no user setting is consulted, so
                    // notification permission alone decides whether this is shown.
                    if (PermissionUtility.canPostNotifications(context)) {

                        NotificationData data = new NotificationData();
                        data.setTitle(context.getResources().getString(R.string.maintenance));
                        data.setText(context.getResources().getString(R.string.endmaintenance_message));
                        data.setLargeIcon(null);
                        data.setWhen(System.currentTimeMillis());
                        data.setChannelId(context.getResources().getString(R.string.messageservice_channelid_news));
                        data.setChannelName(context.getResources().getString(R.string.news));
                        data.setSubText(context.getResources().getString(R.string.messageservice_groupid_news));
                        data.setContentIntent(new Intent(context, ActivityClassProvider.getActivityClass(context)));
                        data.setShowActions(false);
                        data.setNotificationId(context.getResources().getInteger(R.integer.messageservice_id_news));
                        data.setSummaryId(context.getResources().getInteger(R.integer.messageservice_summaryid_news));
                        notificationUtility.showNotificationNow(data, false);

                    }

                } else if (alarm == 2) {

                    // The instance is not kept. Any work happens inside its constructor.
                    new ReportService(context);

                }

            }

        } catch (Exception e) {
            // Logs the receiver and method names with the exception message. A null message is
            // passed through unchanged.
            ErrorLogger errorLogger = new ErrorLogger();
            errorLogger.logError(context, "AlarmBroadcastReceiver", "onReceive", e.getMessage(), 0, true, 3);
        }

    }

}

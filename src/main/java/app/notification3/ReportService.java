/*
 * All the work starts in the constructor: creating the object starts one background thread and
 * returns at once, keeping no handle to it. The thread checks sign-in and notification permission,
 * sends one request for the user's notifications, and parses the answer. It then counts the
 * notifications still to read and gives a filled NotificationData to NotificationUtility. Any
 * exception on the thread is logged and ends that run without a notification.
 */
package app.notification3;

import app.core.ErrorLogger;
import app.core.PermissionUtility;
import app.http.RequestParam;
import app.http.RequestService;
import app.request.RequestBuilder;
import app.session.SignInManager;

import android.content.Context;
import android.content.Intent;

import com.garmera.creative.R;
import com.garmera.creative.notification.NotificationActivity;

import java.util.ArrayList;

/**
 * Written from its caller (AlarmBroadcastReceiver, alarm 2, which AlarmUtility.setUnreadNotificationAlarm
 * schedules every 12 hours while signed in): reads the signed-in user's notifications from the
 * server on a worker thread and, when some are still to read, posts one "unread notifications"
 * notification that opens the inbox.
 */
public class ReportService {

    /**
     * The context is used on the thread after the constructor returns, so it must stay usable that
     * long.
     */
    public ReportService(Context context) {

        new Thread(() -> {

            try {

                SignInManager signInManager = new SignInManager(context);
                // Without a signed-in user or permission to post, no request is sent and nothing
                // is shown.
                if (signInManager.isSignedIn() && PermissionUtility.canPostNotifications(context)) {

                    RequestBuilder requestBuilder = new RequestBuilder(context);
                    requestBuilder.addParam(new RequestParam(context.getResources().getString(R.string.httpbody_request), "notification/get_usernotification"));
                    // A blocking network call, which is why the whole check runs off the calling
                    // thread.
                    String response = new RequestService(context).executeRequest(requestBuilder.getBody(), true);

                    NotificationList notificationList = new NotificationList(context);
                    NotificationUtility notificationUtility = new NotificationUtility(context);
                    // Both checks must pass: an answer that fails to parse, or a list with nothing
                    // to read, ends the run without a notification.
                    if (notificationList.parseNotifications(response, signInManager) && notificationUtility.hasUnreadNotifications(notificationList.getNotifications())) {

                        // Counts items whose status equals the to-read status resource: 5
                        // notifications with 2 to read put 2 into the message text.
                        int unread = 0;
                        ArrayList notifications = notificationList.getNotifications();
                        for (int i = 0; i < notifications.size(); i++) {
                            if (((NotificationItem) notifications.get(i)).getStatus() == context.getResources().getInteger(R.integer.notificationstatus_toread)) {
                                unread++;
                            }
                        }

                        NotificationData data = new NotificationData();
                        data.setTitle(context.getResources().getString(R.string.notification_titleunreadnotifications));
                        data.setText(context.getResources().getString(R.string.notification_messageunreadnotifications, unread));
                        // The large icon is built from the notification drawable each run.
                        data.setLargeIcon(notificationUtility.createLargeIcon(R.drawable.notification));
                        data.setWhen(System.currentTimeMillis());
                        data.setChannelId(context.getResources().getString(R.string.messageservice_channelid_unreadnotifications));
                        data.setChannelName(context.getResources().getString(R.string.notification_channeldescunreadnotifications));
                        data.setSubText(context.getResources().getString(R.string.messageservice_groupid_unreadnotifications));
                        data.setContentIntent(new Intent(context, NotificationActivity.class));
                        data.setShowActions(false);
                        // One id: each check replaces the previous report instead of stacking.
                        data.setNotificationId(context.getResources().getInteger(R.integer.messageservice_id_unreadnotifications));
                        data.setSummaryId(context.getResources().getInteger(R.integer.messageservice_summaryid_unreadnotifications));
                        // The false argument is passed through to NotificationUtility unchanged.
                        notificationUtility.showNotificationNow(data, false);

                    }

                    // Reached only inside the signed-in branch, and only if nothing above threw.
                    signInManager.destroy();
                }

            } catch (Exception e) {
                new ErrorLogger().logError(context, "ReportService", "run", e.getMessage(), 0, false, 3);
            }

        }).start();

    }
}

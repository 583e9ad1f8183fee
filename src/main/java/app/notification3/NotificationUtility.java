/*
 * Posts, cancels and tracks status-bar notifications, and sends notification status updates to the
 * server. showNotification can decode a large icon on a new thread before calling
 * showNotificationNow, which posts the notification and then a group summary, using the id and
 * group key from NotificationData. cancelNotification removes one notification, then drops the
 * summary of any group with at most one counted notification left. updateStatusNotification runs
 * the server update on a worker thread and cancels locally at once. Worker results return through
 * a main-looper handler, and changes are announced with a local "refreshnotification" broadcast.
 */
package app.notification3;

import app.core.BitmapUtility;
import app.core.ErrorLogger;
import app.http.RequestParam;
import app.http.RequestService;
import app.request.RequestBuilder;
import app.session.SignInManager;
import app.session.User;
import threads.ThreadHelper;

import android.annotation.SuppressLint;
import android.app.Notification;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garmera.creative.R;
import com.garmera.creative.notification.NotificationActionsActivity;
import com.garmera.creative.notification.NotificationActivity;

import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class NotificationUtility {

    /**
     * Android reads this as alternating off and on times in milliseconds: start at once, vibrate
     * 250, pause 250, vibrate 250.
     */
    private static final long[] VIBRATION_PATTERN = new long[]{0, 250, 250, 250};

    private final Context context;
    private SignInManager signInManager;
    private RequestService requestService;
    private NotificationRefresh refresh;
    /**
     * Holds only the most recent status-update worker, which each updateStatusNotification call
     * replaces. The icon threads started by showNotification are not kept here.
     */
    private Thread thread;
    private LocalBroadcastManager broadcaster;

    /**
     * The fields are assigned in order inside one try, so a failure leaves every later field null.
     * Methods that then use those fields fail inside their own try blocks and log the error.
     */
    public NotificationUtility(Context context) {
        this.context = context;

        try {
            this.signInManager = new SignInManager(context);
            this.requestService = new RequestService(context);
            this.refresh = new NotificationRefresh(context);
            this.thread = null;
            this.broadcaster = LocalBroadcastManager.getInstance(context);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsNotificationUtility", "ClsNotificationUtility", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Runs on the main thread and receives the outcome of each status-update worker. Action 1
     * means both attempts failed or the worker threw, and it is logged; action 0 needs no
     * handling.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                final int action = msg.getData().getInt("action");

                switch (action) {
                    case 1:
                        new ErrorLogger().logError(context, "ClsNotificationUtility", "handler_updatestatusnotification", context.getResources().getString(R.string.handler_error), 1, false, 3);
                        break;
                }
            } catch (Exception e) {
                new ErrorLogger().logError(context, "ClsNotificationUtility", "handler_updatestatusnotification", e.getMessage(), 1, false, 3);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Sends one status update request and returns true only when the response is non-empty and
     * isSuccessResponse accepts it. A success also stamps NotificationRefresh with the current
     * time. Any exception is logged and gives false.
     */
    private boolean sendStatusUpdate(long id, int status) {
        boolean result = false;

        try {
            RequestBuilder requestbuilder = new RequestBuilder(this.context);
            requestbuilder.addParam(new RequestParam(this.context.getResources().getString(R.string.httpbody_request), "notification/update_statusnotification"));
            requestbuilder.addParam(new RequestParam("id", String.valueOf(id)));
            requestbuilder.addParam(new RequestParam("status", String.valueOf(status)));
            String response = this.requestService.executeRequest(requestbuilder.getBody(), true);
            if (response != null && !response.isEmpty()) {
                if (this.requestService.isSuccessResponse(response)) {
                    result = true;

                    this.refresh.setLastEditRefresh(System.currentTimeMillis());
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsNotificationUtility", "run_updatestatusnotification", e.getMessage(), 1, false, 3);
        }

        return result;
    }

    /**
     * The task tries the update twice, sleeping the serverurl_sleep resource value in milliseconds
     * between tries. It then posts a message with action 0 on success and 1 otherwise. An
     * interrupt during the sleep throws InterruptedException, which also posts action 1.
     */
    private Runnable createStatusUpdateRunnable(long id, int status) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                if (sendStatusUpdate(id, status)) {
                    bundle.putInt("action", 0);
                } else {
                    // retry once after a pause
                    Thread.sleep(context.getResources().getInteger(R.integer.serverurl_sleep));

                    if (sendStatusUpdate(id, status)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                handler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler.sendMessage(message);

                new ErrorLogger().logError(context, "ClsNotificationUtility", "runnable_updatestatusnotification", e.getMessage(), 1, false, 3);
            }
        };
    }

    /**
     * Runs off the main thread: it decodes the image behind the URI, crops it to a circle, then
     * posts the notification with whatever it got. Loading failures are swallowed, so the
     * notification still appears, with a null icon or an uncropped one.
     */
    private Runnable createLargeIconRunnable(NotificationData notificationdata, Uri largeicon) {
        return () -> {
            Bitmap bitmaplargeicon = null;

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 keeps every fourth pixel in each direction, so a 2048x2048
                // image decodes to 512x512, a sixteenth of the memory.
                options.inSampleSize = 4;

                try (InputStream inputstream = context.getContentResolver().openInputStream(largeicon)) {
                    bitmaplargeicon = BitmapFactory.decodeStream(inputstream, null, options);
                }
                bitmaplargeicon = BitmapUtility.getCircleBitmap(context, bitmaplargeicon);
            } catch (Exception e1) {
            }

            try {
                notificationdata.setLargeIcon(bitmaplargeicon);
                // sendrefresh is false, so posting from this path sends no refresh broadcast.
                showNotificationNow(notificationdata, false);
            } catch (Exception e) {
                new ErrorLogger().logError(this.context, "ClsNotificationUtility", "runnable_initializelargeicon", e.getMessage(), 1, false, 3);
            }
        };
    }

    /**
     * The read-all-cancel-all flag suppresses exactly one call. When it is set, this call clears
     * it and cancels nothing; otherwise every notification of the app is cancelled and listeners
     * are told to refresh.
     */
    public void cancelAllNotifications() {
        try {
            if (!this.refresh.isReadAllCancelAllAction()) {
                NotificationManager notificationmanager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationmanager != null) {
                    notificationmanager.cancelAll();
                }

                this.broadcaster.sendBroadcast(new Intent("refreshnotification"));
            } else {
                this.refresh.setReadAllCancelAllAction(false);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsNotificationUtility", "cancel_allnotifications", e.getMessage(), 0, false, 3);
        }
    }

    public void cancelNotification(long notificationid, boolean sendrefresh) {
        try {
            NotificationManager notificationmanager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationmanager != null) {
                // Uses the same int cast as showNotificationNow, so the long id reaches the
                // notification that was posted with it.
                notificationmanager.cancel((int) notificationid);

                // What is still shown decides which group summaries may go. Notifications without
                // a group are skipped, and groups matching none of the keys below are not counted.
                StatusBarNotification[] statusbarnotification = notificationmanager.getActiveNotifications();

                int notificationnews = 0;
                int notificationfollower = 0;
                int notificationlike = 0;
                int notificationapproved = 0;
                int notificationcomment = 0;
                int notificationmention = 0;
                int notificationquote = 0;
                int notificationbestcontent = 0;
                int notificationunreadnotifications = 0;

                if (statusbarnotification != null) {
                    for (StatusBarNotification sbn : statusbarnotification) {
                        // Summaries posted by showNotificationNow carry the same group key as
                        // their children, so a summary that is still shown counts toward its
                        // group.
                        if (sbn.getNotification().getGroup() != null) {
                            if (sbn.getNotification().getGroup().equals(this.context.getResources().getString(R.string.messageservice_groupid_news))) {
                                notificationnews++;
                            } else if (sbn.getNotification().getGroup().equals(this.context.getResources().getString(R.string.messageservice_groupid_follower))) {
                                notificationfollower++;
                            } else if (sbn.getNotification().getGroup().equals(this.context.getResources().getString(R.string.messageservice_groupid_like))) {
                                notificationlike++;
                            } else if (sbn.getNotification().getGroup().equals(this.context.getResources().getString(R.string.messageservice_groupid_approved))) {
                                notificationapproved++;
                            } else if (sbn.getNotification().getGroup().equals(this.context.getResources().getString(R.string.messageservice_groupid_comment))) {
                                notificationcomment++;
                            } else if (sbn.getNotification().getGroup().equals(this.context.getResources().getString(R.string.messageservice_groupid_mention))) {
                                notificationmention++;
                            } else if (sbn.getNotification().getGroup().equals(this.context.getResources().getString(R.string.messageservice_groupid_quote))) {
                                notificationquote++;
                            } else if (sbn.getNotification().getGroup().equals(this.context.getResources().getString(R.string.messageservice_groupid_bestcontent))) {
                                notificationbestcontent++;
                            } else if (sbn.getNotification().getGroup().equals(this.context.getResources().getString(R.string.messageservice_groupid_unreadnotifications))) {
                                notificationunreadnotifications++;
                            }
                        }
                    }
                }

                // A group with one or no counted notifications left loses its summary. For
                // example, a count of 2 (a summary plus one child) keeps it, while a count of 1
                // removes it. Each group below is checked the same way.
                if (notificationnews <= 1) {
                    notificationmanager.cancel(context.getResources().getInteger(R.integer.messageservice_summaryid_news));
                }

                if (notificationfollower <= 1) {
                    notificationmanager.cancel(context.getResources().getInteger(R.integer.messageservice_summaryid_follower));
                }

                if (notificationlike <= 1) {
                    notificationmanager.cancel(context.getResources().getInteger(R.integer.messageservice_summaryid_like));
                }

                if (notificationapproved <= 1) {
                    notificationmanager.cancel(context.getResources().getInteger(R.integer.messageservice_summaryid_approved));
                }

                if (notificationcomment <= 1) {
                    notificationmanager.cancel(context.getResources().getInteger(R.integer.messageservice_summaryid_comment));
                }

                if (notificationmention <= 1) {
                    notificationmanager.cancel(context.getResources().getInteger(R.integer.messageservice_summaryid_mention));
                }

                if (notificationquote <= 1) {
                    notificationmanager.cancel(context.getResources().getInteger(R.integer.messageservice_summaryid_quote));
                }

                if (notificationbestcontent <= 1) {
                    notificationmanager.cancel(context.getResources().getInteger(R.integer.messageservice_summaryid_bestcontent));
                }

                if (notificationunreadnotifications <= 1) {
                    notificationmanager.cancel(context.getResources().getInteger(R.integer.messageservice_summaryid_unreadnotifications));
                }

                if (sendrefresh) {
                    this.broadcaster.sendBroadcast(new Intent("refreshnotification"));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsNotificationUtility", "cancel_notification", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Returns true at the first element whose status equals the notificationstatus_toread resource
     * integer. A null or empty list gives false. So does a null or non-NotificationItem element
     * reached before any to-read one, because the exception is caught and logged before the false
     * return.
     */
    public boolean hasUnreadNotifications(List notifications) {
        if (notifications != null) {
            try {
                for (int i = 0; i < notifications.size(); i++) {
                    NotificationItem notificationitem = (NotificationItem) notifications.get(i);

                    if (notificationitem.getStatus() == this.context.getResources().getInteger(R.integer.notificationstatus_toread)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                new ErrorLogger().logError(this.context, "ClsNotificationUtility", "check_notificationnewtoread", e.getMessage(), 1, false, 3);
            }
        }

        return false;
    }

    /**
     * Hands the current status worker and the handler to ThreadHelper.interruptThread, then
     * releases the sign-in manager.
     */
    public void destroy() {
        try {
            ThreadHelper.interruptThread(context, this.thread, this.handler, null);
            this.signInManager.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsNotificationUtility", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Draws the drawable resource onto a 512x512 square filled with colorPrimary and crops the
     * result to a circle. A resource that yields no drawable returns null. If an exception is
     * thrown after the bitmap was created, the uncropped square is returned.
     */
    public Bitmap createLargeIcon(int icon) {
        Bitmap result = null;

        try {
            result = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(ContextCompat.getColor(this.context, R.color.colorPrimary));

            Drawable drawable = ContextCompat.getDrawable(this.context, icon);

            if (drawable != null) {
                // Other icons are tinted white and inset 85 px on each side, so they span 85 to
                // 427: a 342 px square centred on the colour.
                int startsize = 85;
                int endsize = 512 - startsize;

                // The login icon instead covers the full 512 px square and keeps its own colours.
                if (icon == R.drawable.img_login_notification) {
                    startsize = 0;
                    endsize = 512;
                } else {
                    drawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
                }

                drawable.setBounds(startsize, startsize, endsize, endsize);
                drawable.draw(canvas);
                result = BitmapUtility.getCircleBitmap(this.context, result);
            } else {
                result = null;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "RunnableMessageService", "get_largeicon", e.getMessage(), 1, false, 3);
        }

        return result;
    }

    /**
     * Flattens the notification's fields and the user's profile fields into one JSON object. If a
     * put throws, or user is null, the exception is logged and the object is returned holding only
     * the keys added before the failure.
     */
    public JSONObject createNotificationJson(NotificationItem notificationitem, User user) {
        JSONObject jsonobject = new JSONObject();

        try {
            jsonobject.put("id", notificationitem.getId());
            jsonobject.put("type", notificationitem.getType());
            jsonobject.put("datetime", notificationitem.getDatetime());
            jsonobject.put("message", notificationitem.getMessage());
            jsonobject.put("extra", notificationitem.getExtra());
            jsonobject.put("status", notificationitem.getStatus());
            jsonobject.put("id_senderuser", notificationitem.getIdSenderUser());
            jsonobject.put("displayname_senderuser", notificationitem.getDisplayNameSenderUser());
            jsonobject.put("photo_senderuser", notificationitem.getPhotoSenderUser());
            jsonobject.put("id_recipientuser", notificationitem.getIdRecipientUser());
            jsonobject.put("id_cancel", notificationitem.getIdCancel());
            jsonobject.put("displayname", user.getDisplayName());
            jsonobject.put("familyname", user.getFamilyName());
            jsonobject.put("givenname", user.getGivenName());
            jsonobject.put("photo", user.getPhoto());
            jsonobject.put("authorization", user.getAuthorization());
            jsonobject.put("creativename", user.getCreativeName());
            jsonobject.put("creativephoto", user.getCreativePhoto());
            jsonobject.put("creativenickname", user.getCreativeNickname());
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsNotificationUtility", "set_notificationjson", e.getMessage(), 0, false, 3);
        }

        return jsonobject;
    }

    /**
     * With an icon URI, the work moves to a new, untracked thread that decodes the icon and posts
     * later. Without one, the notification is posted on the calling thread with no large icon.
     * Neither path sends the refresh broadcast.
     */
    public void showNotification(NotificationData notificationdata, Uri largeicon) {
        try {
            if (largeicon != null) {
                Thread t = new Thread(createLargeIconRunnable(notificationdata, largeicon));
                t.start();
            } else {
                notificationdata.setLargeIcon(null);
                showNotificationNow(notificationdata, false);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsNotificationUtility", "show_notification", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Posts the notification and then its group summary. The content intent must be set, since a
     * null one throws and the whole post is skipped after logging. The intent object passed in
     * gets FLAG_ACTIVITY_NEW_TASK added to it.
     */
    public void showNotificationNow(NotificationData notificationdata, boolean sendrefresh) {
        try {
            NotificationManager notificationmanager;
            Intent intent;
            PendingIntent pendingintent;
            Uri uri;
            AudioAttributes audioattributes;
            NotificationChannel notificationchannel;
            NotificationCompat.Builder builder;

            notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationmanager != null) {
                intent = notificationdata.getContentIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The content PendingIntent uses the notification id as request code. A matching
                // earlier one is reused and, with FLAG_UPDATE_CURRENT, its extras are replaced by this intent's.
                pendingintent = PendingIntent.getActivity(context, (int) notificationdata.getNotificationId(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                audioattributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

                // Creating a channel whose id already exists does not change that channel's sound
                // or vibration. The settings made here therefore take effect only when a channel
                // id is first created.
                notificationchannel = new NotificationChannel(notificationdata.getChannelId(), notificationdata.getChannelName(), NotificationManager.IMPORTANCE_DEFAULT);
                notificationchannel.setSound(uri, audioattributes);
                notificationchannel.enableVibration(true);
                notificationchannel.setVibrationPattern(VIBRATION_PATTERN);
                notificationchannel.enableLights(true);
                notificationchannel.setLightColor(Color.RED);
                notificationchannel.setShowBadge(true);
                notificationchannel.setBypassDnd(false);
                notificationchannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationchannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                notificationchannel.setDescription(notificationdata.getChannelName());
                notificationmanager.createNotificationChannel(notificationchannel);

                builder = new NotificationCompat.Builder(context, notificationdata.getChannelId());
                builder.setSound(uri);
                builder.setVibrate(VIBRATION_PATTERN);
                builder.setLights(Color.RED, 1000, 3000);
                builder.setVisibility(1);
                builder.setSmallIcon(R.drawable.notification_creative);
                builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
                builder.setAutoCancel(true);
                builder.setOngoing(false);
                builder.setWhen(notificationdata.getWhen());
                // The group key comes from subText and is shared with the summary posted below.
                // That shared key ties them together and is what cancelNotification counts by.
                builder.setGroup(notificationdata.getSubText());
                if (notificationdata.getLargeIcon() != null) {
                    builder.setLargeIcon(notificationdata.getLargeIcon());
                }
                builder.setContentTitle(notificationdata.getTitle());
                builder.setContentText(notificationdata.getText());
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationdata.getText()));
                builder.setContentIntent(pendingintent);

                // Each button gets its own activity intent whose action string is the notification
                // id, "<;>" and a code. For id 42 that gives "42<;>2" for mark-as-read and
                // "42<;>1" for cancel. The differing action strings keep the PendingIntents apart
                // even though both use request code 0, so FLAG_UPDATE_CURRENT does not merge them.
                if (notificationdata.isShowActions()) {
                    String actionmarkasread = notificationdata.getNotificationId() + "<;>" + "2";
                    Intent intentactionmarkasread = new Intent(context, NotificationActionsActivity.class);
                    intentactionmarkasread.setAction(actionmarkasread);
                    intentactionmarkasread.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent markasread = PendingIntent.getActivity(context, 0, intentactionmarkasread, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.addAction(new NotificationCompat.Action.Builder(0, context.getResources().getString(R.string.markasread), markasread).build());

                    String actioncancel = notificationdata.getNotificationId() + "<;>" + "1";
                    Intent intentactioncancel = new Intent(context, NotificationActionsActivity.class);
                    intentactioncancel.setAction(actioncancel);
                    intentactioncancel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent cancel = PendingIntent.getActivity(context, 0, intentactioncancel, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.addAction(new NotificationCompat.Action.Builder(0, context.getResources().getString(R.string.cancel), cancel).build());
                }

                notificationmanager.notify((int) notificationdata.getNotificationId(), builder.build());

                // The summary goes on a separate channel with no sound or vibration. It is rebuilt
                // on each post from this notification's title, text, icon and time, so it shows
                // the latest notification of the group.
                String summarychannel = context.getResources().getString(R.string.messageservice_channelid_summary);
                String channelName = context.getResources().getString(R.string.notification_channeldescsummary);
                notificationchannel = new NotificationChannel(summarychannel, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationchannel.setSound(null, null);
                notificationchannel.enableVibration(false);
                notificationchannel.setVibrationPattern(null);
                notificationchannel.enableLights(true);
                notificationchannel.setLightColor(Color.RED);
                notificationchannel.setShowBadge(true);
                notificationchannel.setBypassDnd(false);
                notificationchannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationchannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                notificationchannel.setDescription(channelName);
                notificationmanager.createNotificationChannel(notificationchannel);

                builder = new NotificationCompat.Builder(context, summarychannel);
                builder.setSound(null);
                builder.setVibrate(null);
                builder.setLights(Color.RED, 1000, 3000);
                builder.setVisibility(1);
                builder.setSmallIcon(R.drawable.notification_creative);
                builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
                builder.setAutoCancel(true);
                builder.setOngoing(false);
                builder.setWhen(notificationdata.getWhen());
                builder.setGroup(notificationdata.getSubText());
                // Marks this notification as the group's summary. Posting it under getSummaryId
                // replaces an earlier notification with that id instead of adding another.
                builder.setGroupSummary(true);
                builder.setGroupAlertBehavior(1);
                if (notificationdata.getLargeIcon() != null) {
                    builder.setLargeIcon(notificationdata.getLargeIcon());
                }
                builder.setContentTitle(notificationdata.getTitle());
                builder.setContentText(notificationdata.getText());
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationdata.getText()));

                // Every summary opens NotificationActivity through an equal intent with request
                // code 0, so all summaries share one PendingIntent.
                Intent summaryintent = new Intent(context, NotificationActivity.class);
                summaryintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent summarypendingintent = PendingIntent.getActivity(context, 0, summaryintent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(summarypendingintent);

                notificationmanager.notify(notificationdata.getSummaryId(), builder.build());

                if (sendrefresh) {
                    this.broadcaster.sendBroadcast(new Intent("refreshnotification"));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsNotificationUtility", "show_notification", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Starts a worker that sends the status to the server and, without waiting for it, cancels the
     * local notification and broadcasts a refresh. Any previous worker is first passed to
     * ThreadHelper.interruptThread, since this.thread can hold only one worker.
     */
    public void updateStatusNotification(long id, int status) {
        try {
            ThreadHelper.interruptThread(context, this.thread, this.handler, null);

            this.thread = new Thread(createStatusUpdateRunnable(id, status));
            this.thread.start();

            this.cancelNotification(id, true);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsNotificationUtility", "update_statusnotification", e.getMessage(), 1, false, 3);
        }
    }

}

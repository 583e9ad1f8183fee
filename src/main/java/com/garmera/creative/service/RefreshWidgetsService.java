/*
 * A started, non-bindable foreground service that keeps every home-screen widget of WidgetProvider
 * up to date while the service runs. onStartCommand first posts a silent, ongoing notification and
 * calls startForeground, then refreshes each existing widget with its own options, or stops itself
 * when none exist. Four runtime receivers drive later refreshes, and screen-off and user-present
 * toggle the minute-tick and configuration receivers so refreshes pause while the screen is off.
 * After each refresh a local "refreshwidget" broadcast lets in-app listeners react. onDestroy
 * cancels the notification and unregisters the receivers.
 */
package com.garmera.creative.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garmera.creative.R;
import com.garmera.creative.activity.IntroActivity;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.widget.ClsWidgetUtility;
import com.garmera.creative.widget_provider.WidgetProvider;

public class RefreshWidgetsService extends Service
{

    /**
     * Both are 0: one request code for the content PendingIntent, so FLAG_UPDATE_CURRENT reuses
     * it, and a fixed notification time that is hidden anyway.
     */
    private static final int PENDINGINTENT_REQUESTCODE = 0, NOTIFICATIONBUILDER_WHEN = 0;

    /**
     * Created in onStartCommand before any receiver is registered, because every receiver
     * refreshes through it.
     */
    private ClsWidgetUtility widgetutility;
    private LocalBroadcastManager localbroadcastmanager;
    /**
     * Kept after startForeground so onDestroy can cancel the notification by the same resource id.
     */
    private NotificationManager notificationmanager;

    /**
     * Returning null means clients cannot bind, so the service lives only through start requests.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // Uses the same resource id as startForeground, so the ongoing notification is removed
            // with the service.
            if (notificationmanager !=null)
                notificationmanager.cancel(getResources().getInteger(R.integer.messageservice_id_refreshwidgets));

            unregisterReceiver(broadcastreceiver_screenoff);
            unregisterReceiver(broadcastreceiver_userpresent);
            unregisterReceiver(broadcastreceiver_timetick);
            unregisterReceiver(broadcastreceiver_configurationchanged);
        }
        catch (Exception e)
        {
            new ClsError().add_error(this,"RefreshWidgetsService", "onDestroy", e.getMessage(), 0, true, 3);
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid)
    {
        try
        {
            // Called first so the service is in the foreground before the receivers and widget
            // work begin.
            inizialize_foregroundnotification();

            widgetutility = new ClsWidgetUtility(this);

            // ACTION_TIME_TICK, ACTION_SCREEN_OFF and ACTION_USER_PRESENT are delivered only to
            // receivers registered in code, so these cannot live in the manifest.
            this.registerReceiver(broadcastreceiver_screenoff, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            this.registerReceiver(broadcastreceiver_userpresent, new IntentFilter(Intent.ACTION_USER_PRESENT));
            this.registerReceiver(broadcastreceiver_timetick, new IntentFilter(Intent.ACTION_TIME_TICK));
            this.registerReceiver(broadcastreceiver_configurationchanged, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));

            // Assigned after the receivers are registered. That is fine because they are called on
            // the main thread, which is busy running this method until it returns.
            localbroadcastmanager = LocalBroadcastManager.getInstance(this);

            AppWidgetManager appwidgetmanager = AppWidgetManager.getInstance(this);
            ComponentName componentname = new ComponentName(this, WidgetProvider.class);
            // Only instances of WidgetProvider are counted. With ids [7, 12], each is refreshed
            // once with the size options the launcher reported for it.
            int[] i_ids = appwidgetmanager.getAppWidgetIds(componentname);

            // With no widgets placed there is nothing to keep fresh, so the service stops itself
            // instead of holding a foreground notification.
            if (i_ids.length > 0)
            {
                for (int i_id : i_ids) // for each widget update them
                {
                    Bundle bundle = appwidgetmanager.getAppWidgetOptions(i_id);
                    widgetutility.refresh_widget(appwidgetmanager, i_id, bundle);
                }
            }
            else stopSelf();
        }
        catch (Exception e)
        {
            new ClsError().add_error(this,"RefreshWidgetsService", "onStartCommand", e.getMessage(), 0, true, 3);
        }

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again and re-registers everything.
        return START_STICKY;
    }

    private final BroadcastReceiver broadcastreceiver_screenoff = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // Turning off the minute tick and configuration receivers while the screen is dark
                // avoids refreshing widgets nobody can see. The two receivers are registered again
                // on user-present.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                {
                    Log.e("Test_Creative","broadcastreceiver_screenoff");
                    unregisterReceiver(broadcastreceiver_timetick);
                    unregisterReceiver(broadcastreceiver_configurationchanged);
                }
            }
            catch (Exception e)
            {
                new ClsError().add_error(RefreshWidgetsService.this,"RefreshWidgetsService", "onReceive", e.getMessage(), 0, true, 3);
            }
        }
    };

    private final BroadcastReceiver broadcastreceiver_userpresent = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                if (intent.getAction().equals(Intent.ACTION_USER_PRESENT))
                {
                    Log.e("Test_Creative","broadcastreceiver_userpresent");
                    // These two must be re-registered before refreshing, because the screen-off
                    // receiver removed them.
                    registerReceiver(broadcastreceiver_timetick, new IntentFilter(Intent.ACTION_TIME_TICK));
                    registerReceiver(broadcastreceiver_configurationchanged, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));

                    // An immediate refresh after unlock, because minute ticks were missed while
                    // the screen was off.
                    widgetutility.refresh_widgets();

                    // An app-local broadcast with action "refreshwidget", so only in-app receivers
                    // registered for that action see it.
                    Intent intent_refreshwidget = new Intent("refreshwidget");
                    localbroadcastmanager.sendBroadcast(intent_refreshwidget);
                }
            }
            catch (Exception e)
            {
                new ClsError().add_error(RefreshWidgetsService.this,"RefreshWidgetsService", "onReceive", e.getMessage(), 0, true, 3);
            }
        }
    };

    /**
     * Fires once a minute while registered, keeping time-based widget content current.
     */
    private final BroadcastReceiver broadcastreceiver_timetick = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                if (intent.getAction().equals(Intent.ACTION_TIME_TICK))
                {
                    widgetutility.refresh_widgets();

                    Intent intent_refreshwidget = new Intent("refreshwidget");
                    localbroadcastmanager.sendBroadcast(intent_refreshwidget);
                }
            }
            catch (Exception e)
            {
                new ClsError().add_error(RefreshWidgetsService.this,"RefreshWidgetsService", "onReceive", e.getMessage(), 0, true, 3);
            }
        }
    };

    /**
     * Configuration changes such as locale or orientation can change what widgets should display,
     * so all of them are redrawn.
     */
    private final BroadcastReceiver broadcastreceiver_configurationchanged = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED))
                {
                    widgetutility.refresh_widgets();

                    Intent intent_refreshwidget = new Intent("refreshwidget");
                    localbroadcastmanager.sendBroadcast(intent_refreshwidget);
                }
            }
            catch (Exception e)
            {
                new ClsError().add_error(RefreshWidgetsService.this,"RefreshWidgetsService", "onReceive", e.getMessage(), 0, true, 3);
            }
        }
    };

    private void inizialize_foregroundnotification()
    {
        try
        {
            notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationmanager !=null)
            {
                Intent intent = new Intent(this, IntroActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent pendingintent;

                // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT
                // alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    pendingintent = PendingIntent.getActivity(this, PENDINGINTENT_REQUESTCODE, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                else pendingintent = PendingIntent.getActivity(this, PENDINGINTENT_REQUESTCODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Notification channels exist only from API 26, where the builder's channel id
                // must match this one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    NotificationChannel notificationchannel = new NotificationChannel(getResources().getString(R.string.messageservice_channelid_refreshwidgets), getResources().getString(R.string.refresh_widgets), NotificationManager.IMPORTANCE_DEFAULT);
                    notificationchannel.setSound(null,null);
                    notificationchannel.enableVibration(false);
                    notificationchannel.setVibrationPattern(null);
                    notificationchannel.enableLights(false);
                    notificationchannel.setShowBadge(false);
                    notificationchannel.setBypassDnd(false);
                    notificationchannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    // The channel is built with IMPORTANCE_DEFAULT and then set to
                    // IMPORTANCE_NONE, together with the disabled sound, vibration, lights and
                    // badge, before it is created.
                    notificationchannel.setImportance(NotificationManager.IMPORTANCE_NONE);
                    notificationchannel.setDescription(getResources().getString(R.string.refresh_widgets));

                    notificationmanager.createNotificationChannel(notificationchannel);
                }

                // The same channel id string resource as above ties this notification to the
                // silent channel on API 26 and later.
                NotificationCompat.Builder notificationbuilder = new NotificationCompat.Builder(this, getResources().getString(R.string.messageservice_channelid_refreshwidgets));
                notificationbuilder.setSound(null);
                notificationbuilder.setVibrate(null);
                notificationbuilder.setSilent(true);
                notificationbuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                // Minimum priority together with setSilent keeps the notification out of the way
                // on devices below API 26, where channels do not apply.
                notificationbuilder.setPriority(NotificationCompat.PRIORITY_MIN);
                notificationbuilder.setSmallIcon(R.drawable.notification_creative);
                notificationbuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
                notificationbuilder.setAutoCancel(false);
                // Ongoing and not auto-cancelled, so the user cannot dismiss the notification
                // while the service runs.
                notificationbuilder.setOngoing(true);
                // The time is fixed at 0 and then hidden by setShowWhen(false), so no timestamp is
                // shown.
                notificationbuilder.setWhen(NOTIFICATIONBUILDER_WHEN);
                notificationbuilder.setShowWhen(false);
                notificationbuilder.setGroup(getResources().getString(R.string.messageservice_groupid_refreshwidgets));
                notificationbuilder.setContentTitle(getResources().getString(R.string.app_name));
                notificationbuilder.setContentText(getResources().getString(R.string.widgets_service));
                notificationbuilder.setContentIntent(pendingintent);

                // The notification id from resources is reused by onDestroy to cancel the same
                // notification.
                startForeground(getResources().getInteger(R.integer.messageservice_id_refreshwidgets), notificationbuilder.build());
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(this,"RefreshWidgetsService", "onStartCommand", e.getMessage(), 0, true, 3);
        }
    }
}

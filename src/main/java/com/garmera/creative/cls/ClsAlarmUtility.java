/*
 * Schedules and cancels two alarms that broadcast to AlarmBroadcastReceiver, told apart by the
 * "alarm" extra and by request codes 0 and 1. The daily alarm is rebuilt on every call: the old
 * one is cancelled first, and a new one is set only if notification permission is granted and the
 * setting is on. The maintenance alarm fires once at a time the caller gives, and its set and
 * cancel paths share get_maintenancependingintent so both address the same PendingIntent.
 * Exceptions are logged through ClsError and not rethrown.
 */
package com.garmera.creative.cls;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.garmera.creative.broadcast_receiver.AlarmBroadcastReceiver;

import java.util.Calendar;

public class ClsAlarmUtility {

    /**
     * Values written into the "alarm" extra so the receiver can tell which alarm fired.
     */
    public static final int ALARM_BESTDAY = 0;
    public static final int ALARM_MAINTENANCE = 1;

    public static void set_bestdayalarm(Context context) {

        try {

            Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
            intent.putExtra("alarm", ClsAlarmUtility.ALARM_BESTDAY);
            PendingIntent pendingintent;

            //FLAG_IMMUTABLE only on api >= 23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 0 keeps this PendingIntent separate from the maintenance one;
                // FLAG_UPDATE_CURRENT reuses an existing one and replaces its extras.
                pendingintent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingintent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            AlarmManager alarmmanager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if (alarmmanager != null) {

                // Cancelling before the checks means a call made after permission is revoked or
                // the setting is turned off leaves no alarm behind, and repeated calls never stack
                // alarms.
                alarmmanager.cancel(pendingintent);

                //controllo pre permessi per le notifiche
                if (ClsPermissionUtility.check_postnotifications(context)) {

                    //controllo pre impostazioni per l'attivazione notifiche
                    ClsSettings settings = new ClsSettings(context);

                    if (settings.get_notificationbestcontents()) {

                        // The first trigger is always tomorrow at 12:00:00 local time, whatever
                        // the current hour: a call at 09:30 or at 18:00 on one day fires at noon
                        // the next day; milliseconds are left over from the current time.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        calendar.set(Calendar.HOUR_OF_DAY, 12);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.add(Calendar.DATE, 1);

                        // RTC_WAKEUP wakes the device, and the alarm repeats every INTERVAL_DAY
                        // after that first trigger.
                        alarmmanager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingintent);

                    }

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsAlarmUtility", "set_bestdayalarm", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * Request code 1 keeps this separate from the daily alarm, so cancelling one never touches the
     * other; returns null if building fails.
     */
    private static PendingIntent get_maintenancependingintent(Context context) {

        PendingIntent returnvalue = null;

        try {

            Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
            intent.putExtra("alarm", ClsAlarmUtility.ALARM_MAINTENANCE);

            //FLAG_IMMUTABLE only on api >= 23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                returnvalue = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                returnvalue = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsAlarmUtility", "get_maintenancependingintent", e.getMessage(), 0, false, 3);
        }

        return returnvalue;

    }

    /**
     * timestamp is wall-clock epoch milliseconds; sets a one-shot alarm that replaces any earlier
     * maintenance alarm, gated only by notification permission and not by a settings flag.
     */
    public static void set_maintenancealarm(Context context, long timestamp) {

        try {

            PendingIntent pendingintent = get_maintenancependingintent(context);

            AlarmManager alarmmanager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if (pendingintent != null) {

                if (alarmmanager != null) {

                    alarmmanager.cancel(pendingintent);

                    //controllo pre permessi per le notifiche
                    if (ClsPermissionUtility.check_postnotifications(context)) {

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(timestamp);

                        alarmmanager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingintent);

                    }

                }

            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsAlarmUtility", "set_maintenancealarm", e.getMessage(), 0, false, 3);
        }

    }

    /**
     * There is no permission check here, so cancelling still works after notification permission
     * is withdrawn.
     */
    public static void cancel_maintenancealarm(Context context) {

        try {

            PendingIntent pendingintent = get_maintenancependingintent(context);

            AlarmManager alarmmanager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if (pendingintent != null) {

                if (alarmmanager != null) {
                    alarmmanager.cancel(pendingintent);
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(context, "ClsAlarmUtility", "cancel_maintenancealarm", e.getMessage(), 0, false, 3);
        }

    }

}

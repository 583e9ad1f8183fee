/*
 * Schedules and cancels three AlarmManager alarms that all broadcast to AlarmBroadcastReceiver.
 * Each alarm has its own request code and an "alarm" extra with the same number: 0 for the daily
 * noon alarm, 1 for the one-shot alarm at a time the caller gives, and 2 for the twelve-hourly
 * alarm. Every setter first cancels its own PendingIntent and re-arms it only when notifications
 * may be posted and any condition of its own holds. So calling a setter again both reschedules the
 * alarm and switches it off once that condition has gone false. Failures are logged through
 * ErrorLogger, not thrown.
 */
package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.garmera.creative.broadcast_receiver.AlarmBroadcastReceiver;

import app.session.SignInManager;

import java.util.Calendar;

public abstract class AlarmUtility {

    /**
     * Builds the PendingIntent for the one-shot alarm, shared by the set and cancel methods so
     * both address the same alarm. Returns null after logging if building fails, and both callers
     * check for that.
     */
    private static PendingIntent getMaintenancePendingIntent(Context context) {
        try {
            Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
            intent.putExtra("alarm", 1);
            // Request code and Intent component are the same on every call, so FLAG_UPDATE_CURRENT
            // returns the same PendingIntent with its extras refreshed. Android 12 and later
            // require an explicit mutability flag.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            return PendingIntent.getBroadcast(context, 1, intent, flags);
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsAlarmUtility", "get_maintenancependingintent", e.getMessage(), 0, false, 3);
            return null;
        }
    }

    /**
     * Cancelling works because this PendingIntent matches the scheduled one by request code and
     * Intent. Extras play no part in that match.
     */
    public static void cancelMaintenanceAlarm(Context context) {
        try {
            PendingIntent pendingIntent = getMaintenancePendingIntent(context);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (pendingIntent != null && alarmManager != null)
                alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsAlarmUtility", "cancel_maintenancealarm", e.getMessage(), 0, false, 3);
        }
    }

    public static void setBestDayAlarm(Context context) {
        try {
            Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
            intent.putExtra("alarm", 0);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // Cancelling first drops any earlier schedule, so turning the setting off or
                // losing the permission leaves no alarm behind.
                alarmManager.cancel(pendingIntent);
                if (PermissionUtility.canPostNotifications(context) && new SettingsPreferences(context).getNotificationBestContents()) {
                    // The first fire is tomorrow at 12:00:00 even when today's noon is still
                    // ahead: called at 09:30 on the 5th, it fires on the 6th at 12:00 and then
                    // every 24 hours.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.set(Calendar.HOUR_OF_DAY, 12);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.add(Calendar.DAY_OF_MONTH, 1); //Next day
                    // Repeating alarms are inexact on current Android, so delivery may drift from
                    // noon.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR * 24, pendingIntent);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsAlarmUtility", "set_bestdayalarm", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Arms a single alarm at timestamp, in epoch milliseconds; the Calendar round-trip gives back
     * the same number. AlarmManager fires a timestamp already in the past right away.
     */
    public static void setMaintenanceAlarm(Context context, long timestamp) {
        try {
            PendingIntent pendingIntent = getMaintenancePendingIntent(context);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (pendingIntent != null && alarmManager != null) {
                alarmManager.cancel(pendingIntent);
                if (PermissionUtility.canPostNotifications(context)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timestamp);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsAlarmUtility", "set_maintenancealarm", e.getMessage(), 0, false, 3);
        }
    }

    public static void setUnreadNotificationAlarm(Context context) {
        try {
            Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
            intent.putExtra("alarm", 2);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, intent, flags);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
                // Re-armed only for a signed-in user. The first fire is 12 hours from now, so a
                // call at 08:00 fires at 20:00 and then every 12 hours.
                if (PermissionUtility.canPostNotifications(context) && new SignInManager(context).isSignedIn()) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.add(Calendar.HOUR_OF_DAY, 12);
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR * 12, pendingIntent);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsAlarmUtility", "set_unreadnotificationalarm", e.getMessage(), 0, false, 3);
        }
    }

}

package app.http;

import android.content.Context;

import com.garmera.creative.R;

import java.util.concurrent.TimeUnit;

/**
 * The app.* name of ClsDatetimeUtility: the server stores date-times in seconds, the app works in
 * milliseconds. The callers reach the same conversions under several names; each is one they call.
 */
public abstract class TimeFormatter {

    // server seconds -> milliseconds
    public static long toMillis(String seconds) {
        return fromTimeUnit(Long.parseLong(seconds));
    }

    public static long fromTimeUnit(long seconds) {
        return seconds * 1000L;
    }

    public static long parseDatetime(String seconds) { return toMillis(seconds); }
    public static long parseDateTime(String seconds) { return toMillis(seconds); }
    public static long getMillis(String seconds) { return toMillis(seconds); }

    // milliseconds -> server seconds
    public static long toTimeUnit(long milliseconds) {
        return milliseconds / 1000;
    }

    public static long formatDateTime(long milliseconds) { return toTimeUnit(milliseconds); }
    public static long formatDatetime(long milliseconds) { return toTimeUnit(milliseconds); }
    public static long convertDateTime(long milliseconds) { return toTimeUnit(milliseconds); }
    public static String format(long milliseconds) { return String.valueOf(toTimeUnit(milliseconds)); }
    public static String formatTime(long milliseconds) { return String.valueOf(toTimeUnit(milliseconds)); }

    // the time elapsed since a server date-time (seconds), e.g. "3 days ago"
    public static String format(Context context, long seconds) {
        String elapsed = "";
        try {
            long datetime = fromTimeUnit(seconds);
            long now = System.currentTimeMillis();
            long days = TimeUnit.MILLISECONDS.toDays(now) - TimeUnit.MILLISECONDS.toDays(datetime);
            if (days >= 365) {
                elapsed = ago(context, days / 365, R.string.year, R.string.years);
            } else if (days >= 30) {
                elapsed = ago(context, days / 30, R.string.month, R.string.months);
            } else if (days >= 28) {
                elapsed = ago(context, 1, R.string.month, R.string.months);
            } else if (days >= 7) {
                elapsed = ago(context, days / 7, R.string.week, R.string.weeks);
            } else if (days >= 1) {
                elapsed = ago(context, days, R.string.day, R.string.days);
            } else {
                long hours = TimeUnit.MILLISECONDS.toHours(now) - TimeUnit.MILLISECONDS.toHours(datetime);
                if (hours >= 1) {
                    elapsed = ago(context, hours, R.string.hour, R.string.hours);
                } else {
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(now) - TimeUnit.MILLISECONDS.toMinutes(datetime);
                    if (minutes >= 1) {
                        elapsed = ago(context, minutes, R.string.minute, R.string.minutes);
                    } else {
                        elapsed = context.getResources().getString(R.string.now);
                        elapsed = elapsed.substring(0, 1).toUpperCase() + elapsed.substring(1);
                    }
                }
            }
        } catch (Exception e) {
            // an unreadable date-time shows nothing
        }
        return elapsed;
    }

    public static String formatDateTime(Context context, long seconds) { return format(context, seconds); }

    private static String ago(Context context, long count, int one, int many) {
        return count + " " + context.getResources().getString(count > 1 ? many : one).toLowerCase() + " " + context.getResources().getString(R.string.ago).toLowerCase();
    }

}

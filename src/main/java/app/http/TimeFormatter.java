package app.http;

import android.content.Context;

import com.garmera.creative.cls.server.ClsDatetimeUtility;

/**
 * ClsDatetimeUtility under the app.* name: the server stores date-times in seconds, the app works
 * in milliseconds. The callers reach the same conversions under several names; each is one they call.
 */
public abstract class TimeFormatter extends ClsDatetimeUtility {

    // server seconds -> milliseconds
    public static long toMillis(String seconds) { return get_millisdatetime(seconds); }
    public static long fromTimeUnit(long seconds) { return get_millisdatetime(seconds); }
    public static long parseDatetime(String seconds) { return toMillis(seconds); }
    public static long parseDateTime(String seconds) { return toMillis(seconds); }
    public static long getMillis(String seconds) { return toMillis(seconds); }

    // milliseconds -> server seconds
    public static long toTimeUnit(long milliseconds) { return get_secondsdatetime(milliseconds); }
    public static long formatDateTime(long milliseconds) { return toTimeUnit(milliseconds); }
    public static long formatDatetime(long milliseconds) { return toTimeUnit(milliseconds); }
    public static long convertDateTime(long milliseconds) { return toTimeUnit(milliseconds); }
    public static String format(long milliseconds) { return String.valueOf(toTimeUnit(milliseconds)); }
    public static String formatTime(long milliseconds) { return String.valueOf(toTimeUnit(milliseconds)); }

    // the time elapsed since a server date-time (seconds), e.g. "3 days ago"
    public static String format(Context context, long seconds) { return get_elapseddatetime(context, seconds); }
    public static String formatDateTime(Context context, long seconds) { return get_elapseddatetime(context, seconds); }
}

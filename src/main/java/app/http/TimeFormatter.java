package app.http;

import android.content.Context;

import com.garmera.creative.cls.server.ClsDatetimeUtility;

/**
 * The screens' names for ClsDatetimeUtility: the server sends times in seconds, the app keeps
 * milliseconds; format(context, seconds) gives the elapsed time as text ("3 days ago").
 */
public class TimeFormatter extends ClsDatetimeUtility {

    // seconds to milliseconds
    public static long parseDatetime(String seconds) { return get_millisdatetime(seconds); }
    public static long parseDatetime(long seconds) { return get_millisdatetime(seconds); }
    public static long parseDateTime(String seconds) { return get_millisdatetime(seconds); }
    public static long toMillis(String seconds) { return get_millisdatetime(seconds); }
    public static long toMillis(long seconds) { return get_millisdatetime(seconds); }
    public static long getMillis(String seconds) { return get_millisdatetime(seconds); }
    public static long fromTimeUnit(long seconds) { return get_millisdatetime(seconds); }

    // milliseconds to seconds
    public static long toTimeUnit(long milliseconds) { return get_secondsdatetime(milliseconds); }
    public static long convertDateTime(long milliseconds) { return get_secondsdatetime(milliseconds); }
    public static String format(long milliseconds) { return String.valueOf(get_secondsdatetime(milliseconds)); }
    public static long formatDateTime(long milliseconds) { return get_secondsdatetime(milliseconds); }
    public static long formatDatetime(long milliseconds) { return get_secondsdatetime(milliseconds); }
    public static String formatTime(long milliseconds) { return String.valueOf(get_secondsdatetime(milliseconds)); }

    // elapsed time as text
    public static String format(Context context, long seconds) { return get_elapseddatetime(context, seconds); }
    public static String formatDateTime(Context context, long seconds) { return get_elapseddatetime(context, seconds); }
}

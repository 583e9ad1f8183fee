/*
 * Converts between epoch seconds and milliseconds, and turns an epoch-seconds timestamp into a
 * relative phrase such as "3 weeks ago", using string resources for the unit words and for "ago".
 * The conversion helpers are plain arithmetic. get_elapseddatetime checks units from the largest
 * down and uses the first one whose count reaches one.
 */
package com.garmera.creative.cls.server;

import android.content.Context;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

import java.util.concurrent.TimeUnit;

public class ClsDatetimeUtility {

    /**
     * Parses a decimal seconds string. Null or non-numeric text throws NumberFormatException to
     * the caller, because nothing here catches it.
     */
    public static long get_millisdatetime(String Seconds){
        return get_millisdatetime(Long.parseLong(Seconds));
    }

    /**
     * Multiplies as long, so inputs above about 9.2e15 seconds overflow without an error.
     */
    public static long get_millisdatetime(long Seconds){
        return Seconds * 1000L;
    }

    /**
     * Integer division truncates toward zero: 1999 ms gives 1 second, and -1999 gives -1.
     */
    public static long get_secondsdatetime(long Milliseconds){
        return Milliseconds / 1000;
    }

    /**
     * Elapsed time is now minus the timestamp. Years count as 365-day blocks and months as 30-day
     * blocks, so 400 days reads as 1 year. A future timestamp gives negative counts, misses every
     * threshold and ends in the "now" text.
     */
    public static String get_elapseddatetime(Context MyContext, long Seconds) {
        String To_return = "";
        try {
            long Current_datetime = get_millisdatetime(Seconds);
            long Current_time = System.currentTimeMillis();
            long Elapsed_day = TimeUnit.MILLISECONDS.toDays(Current_time - Current_datetime);
            if (Elapsed_day >= 365){
                long Elapsed_year = Elapsed_day / 365;
                To_return = Elapsed_year + " ";
                if(Elapsed_year > 1){
                    To_return = To_return + MyContext.getResources().getString(R.string.years).toLowerCase();
                } else {
                    To_return = To_return + MyContext.getResources().getString(R.string.year).toLowerCase();
                }
                To_return = To_return +  " " + MyContext.getResources().getString(R.string.ago).toLowerCase();
            } else if (Elapsed_day >= 30) {
                long Elapsed_month = Elapsed_day / 30;
                To_return = Elapsed_month + " ";
                if(Elapsed_month > 1){
                    To_return = To_return + MyContext.getResources().getString(R.string.months).toLowerCase();
                } else {
                    To_return = To_return + MyContext.getResources().getString(R.string.month).toLowerCase();
                }
                To_return = To_return +  " " + MyContext.getResources().getString(R.string.ago).toLowerCase();
            } else if( Elapsed_day >= 28) {
                To_return = "1 " + MyContext.getResources().getString(R.string.month).toLowerCase() + " " + MyContext.getResources().getString(R.string.ago).toLowerCase();
            } else if (Elapsed_day >= 7) {
                long Elapsed_week = Elapsed_day / 7;
                To_return = Elapsed_week + " ";
                if(Elapsed_week > 1){
                    To_return = To_return + MyContext.getResources().getString(R.string.weeks).toLowerCase();
                } else {
                    To_return = To_return + MyContext.getResources().getString(R.string.week).toLowerCase();
                }
                To_return = To_return +  " " + MyContext.getResources().getString(R.string.ago).toLowerCase();
            } else if (Elapsed_day >= 1) {
                To_return = Elapsed_day + " ";
                if(Elapsed_day > 1){
                    To_return = To_return + MyContext.getResources().getString(R.string.days).toLowerCase();
                } else {
                    To_return = To_return + MyContext.getResources().getString(R.string.day).toLowerCase();
                }
                To_return = To_return +  " " + MyContext.getResources().getString(R.string.ago).toLowerCase();
            } else {
                // Reached for differences under one day, so for past timestamps the hour count is
                // 0..23.
                long Elapsed_hour = TimeUnit.MILLISECONDS.toHours(Current_time - Current_datetime);
                if (Elapsed_hour >= 1) {
                    To_return = Elapsed_hour + " ";
                    if(Elapsed_hour > 1){
                        To_return = To_return + MyContext.getResources().getString(R.string.hours).toLowerCase();
                    } else {
                        To_return = To_return + MyContext.getResources().getString(R.string.hour).toLowerCase();
                    }
                    To_return = To_return +  " " + MyContext.getResources().getString(R.string.ago).toLowerCase();
                } else {
                    // Counts the difference between whole minutes since the epoch, not raw
                    // milliseconds: from 10:00:59 to 10:01:01 gives 1 minute although only 2
                    // seconds passed.
                    long Elapsed_minute = TimeUnit.MILLISECONDS.toMinutes(Current_time) - TimeUnit.MILLISECONDS.toMinutes(Current_datetime);
                    if (Elapsed_minute >= 1) {
                        To_return = Elapsed_minute + " ";
                        if(Elapsed_minute > 1){
                            To_return = To_return + MyContext.getResources().getString(R.string.minutes).toLowerCase();
                        } else {
                            To_return = To_return + MyContext.getResources().getString(R.string.minute).toLowerCase();
                        }
                        To_return = To_return +  " " + MyContext.getResources().getString(R.string.ago).toLowerCase();
                    } else {
                        To_return = MyContext.getResources().getString(R.string.now);
                        // Unlike the other phrases, this text is not lowercased; only its first
                        // letter is raised.
                        To_return = To_return.substring(0, 1).toUpperCase() + To_return.substring(1);
                    }
                }
            }
        } catch (Exception Ex){
            // Failures go to ClsError.add_error with this class and method name, and the method
            // returns the text built so far, usually empty.
            new ClsError().add_error(MyContext, "ClsDatetimeUtility", "get_elapseddatetime", Ex.getMessage(), 0, false, 3);
        }
        return To_return;
    }

}

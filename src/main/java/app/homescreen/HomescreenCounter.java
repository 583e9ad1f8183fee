/*
 * Counts how many times a URL has been opened, as a decimal string under one key in a timestamped
 * preference file, and compares the count with two integer resource thresholds. addOpenUrlCount
 * reads, adds one and writes back, and reset writes 0. isShowLimitExceeded and shouldShow each
 * read the count fresh on every call.
 */
package app.homescreen;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;

import android.content.Context;

import com.garmera.creative.R;

public class HomescreenCounter {

    private final Context context;
    private TimestampedPreferences counterPrefs;

    public HomescreenCounter(Context cnt)
    {
        context = cnt;
        try {
            counterPrefs = new TimestampedPreferences(context, context.getResources().getString(R.string.sharedpreferences_homescreencounter_file));

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenCounter", "ClsHomescreenCounter", e.getMessage(), 0, false,3);
        }
    }

    //get_openurlcount
    private int getOpenUrlCount()
    {
        try {
            String openUrlCountString = counterPrefs.getString3(context.getResources().getString(R.string.sharedpreferences_homescreencounter_key));

            // A missing or empty entry counts as 0; text that does not parse throws, is logged and
            // also yields 0.
            if (openUrlCountString != null && !openUrlCountString.isEmpty()) {
                return Integer.parseInt(openUrlCountString);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenCounter", "get_openurlcount", e.getMessage(), 0, false,3);
        }
        return 0;
    }

    //set_openurlcount
    private void setOpenUrlCount(int count)
    {
        try {
            counterPrefs.putString(context.getResources().getString(R.string.sharedpreferences_homescreencounter_key), String.valueOf(count));

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenCounter", "set_openurlcount", e.getMessage(), 0, false,3);
        }
    }

    public void addOpenUrlCount()
    {
        try {
            int openUrlCount = getOpenUrlCount();
            // Adding one to Integer.MAX_VALUE wraps to Integer.MIN_VALUE under Java int
            // arithmetic.
            setOpenUrlCount(openUrlCount + 1);

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenCounter", "add_openurlcount", e.getMessage(), 0, false,3);
        }
    }

    public boolean isShowLimitExceeded()
    {
        try {
            int openUrlCount = getOpenUrlCount();
            int showLimit = context.getResources().getInteger(R.integer.homescreencounter_showlimit);

            // The limit is inclusive: with a limit of 5, a count of 5 returns true and 4 returns
            // false. Any failure returns false.
            return (openUrlCount >= showLimit);

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenCounter", "exceeded_showlimit", e.getMessage(), 0, false,3);
        }
        return false;
    }

    public void reset()
    {
        try {
            setOpenUrlCount(0);

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenCounter", "reset", e.getMessage(), 0, false,3);
        }
    }

    public boolean shouldShow()
    {
        try {
            int openUrlCount = getOpenUrlCount();
            int showCounter = context.getResources().getInteger(R.integer.homescreencounter_openurlcount);

            // Same inclusive test against a different resource, homescreencounter_openurlcount;
            // with a threshold of 3, a count of 3 already returns true.
            return (openUrlCount >= showCounter);

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsHomescreenCounter", "to_show", e.getMessage(), 0, false,3);
        }

        return false;
    }
}

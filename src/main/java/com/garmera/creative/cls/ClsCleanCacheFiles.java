/*
 * Deletes files in the app cache directory whose last-modified time is at or before local midnight
 * 30 days ago, scanning on a background thread. clean only starts a run when the last recorded
 * clean is itself at or before that cutoff, so after a successful run it waits roughly a month.
 * The worker posts an action code to a main-looper handler. On success the handler stores the
 * current time under "lastclean" in the "CleanCacheFiles" preferences through
 * ClsSharedPreferencesUtility. destroy passes the current worker to ClsThreadUtility.interrupt.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garmera.creative.R;
import com.garmera.creative.cls.thread.ClsThreadUtility;

import java.io.File;
import java.util.Calendar;
import java.util.Objects;

public class ClsCleanCacheFiles {

    //region variable

    //region final
    private final Context context;
    /**
     * Age in days used by get_cleandatetime, which sets both the file-deletion cutoff and the
     * interval between runs.
     */
    private static final int CLEAN_DAYS = 30;
    //endregion final

    //region Object
    private SharedPreferences cleancachefiles;
    //endregion Object

    //region Thread
    private Thread threadinitializeclean;
    //endregion Thread

    //region Handler

    //region handler_initializeclean
    private final Handler handler_initializeclean = new Handler(Looper.getMainLooper()) {
        // Runs on the main thread whichever thread built the object, so set_lastclean happens
        // there. Action 0 records the time. Action 1 only logs and leaves lastclean unchanged, so
        // the next clean call tries again.
        @Override
        public void handleMessage(Message msg) {
            try {
                int action = msg.getData().getInt("action");

                switch (action) {
                    case 0: //complete
                        set_lastclean();
                        break;
                    case 1: //error
                        new ClsError().add_error(context, "ClsCleanCacheFiles", "handler_initializeclean", context.getResources().getString(R.string.handler_error), 0, false, 3);
                        break;
                }
            } catch (Exception e) {
                new ClsError().add_error(context, "ClsCleanCacheFiles", "handler_initializeclean", e.getMessage(), 0, false, 3);
            }

            super.handleMessage(msg);
        }
    };
    //endregion handler_initializeclean

    //endregion Handler

    //region Runnable

    //region runnable_initializeclean
    private final Runnable runnable_initializeclean = new Runnable() {
        public void run() {
            try {
                Bundle bundle = new Bundle();
                Message msg = Message.obtain();

                // run_initializeclean returns false only when the cache directory itself cannot be
                // listed. Per-file failures are logged inside delete_file and still count as
                // complete.
                if (run_initializeclean()) {
                    bundle.putInt("action", 0); //complete
                } else {
                    bundle.putInt("action", 1); //error
                }

                msg.setData(bundle);
                handler_initializeclean.sendMessage(msg);
            } catch (Exception e) {
                // An error action is posted even after an unexpected exception, so the handler
                // hears about every run.
                Bundle bundle = new Bundle();
                Message msg = Message.obtain();

                bundle.putInt("action", 1); //error

                msg.setData(bundle);
                handler_initializeclean.sendMessage(msg);
                new ClsError().add_error(context, "ClsCleanCacheFiles","runnable_initializeclean",  e.getMessage(), 0, false, 3);
            }
        }
    };
    //endregion runnable_initializeclean

    //endregion Runnable

    //endregion variable

    //region public method

    public ClsCleanCacheFiles(Context context) {
        //region Object
        this.context = context;
        try {
            // Private preferences file that holds only the "lastclean" timestamp.
            this.cleancachefiles = context.getSharedPreferences("CleanCacheFiles", Context.MODE_PRIVATE);
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsCleanCacheFiles", "ClsCleanCacheFiles", e.getMessage(), 0, false, 3);
        }
        //endregion Object

        //region Thread
        try {
            threadinitializeclean = null;
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsCleanCacheFiles", "ClsCleanCacheFiles", e.getMessage(), 0, false, 3);
        }
        //endregion Thread
    }

    public void clean() {
        try {
            // lastclean defaults to 0 on the first call, which is before any cutoff, so a run
            // starts. Example: after a clean at 10:00 on some day, the condition holds again from
            // local midnight 31 days after that day, once the cutoff has moved past 10:00 of it.
            if (get_lastclean() <= get_cleandatetime()) {
                // Previous worker and handler are handed to ClsThreadUtility.interrupt before the
                // field is replaced by a new thread.
                ClsThreadUtility.interrupt(this.context,  this.threadinitializeclean,  this.handler_initializeclean, null);

                this.threadinitializeclean = new Thread(runnable_initializeclean);
                threadinitializeclean.start();
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsCleanCacheFiles", "clean", e.getMessage(), 0, false, 3);
        }
    }

    public void destroy() {
        try {
            ClsThreadUtility.interrupt(this.context,  this.threadinitializeclean,  this.handler_initializeclean, null);
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsCleanCacheFiles", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    //endregion public method

    //region private method

    private void delete_file(File file) {

        try {

            // Directories are only descended into and never removed, so the folder tree stays and
            // only old files go. A null listFiles result makes requireNonNull throw, which is
            // logged for that directory alone.
            if (file.isDirectory()) {
                for (File child : Objects.requireNonNull(file.listFiles())) {
                    delete_file(child);
                }
            } else {
                // Cutoff is recomputed for each file, so a scan that crosses midnight moves it
                // forward by a day.
                if (file.lastModified() <= get_cleandatetime()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsCleanCacheFiles", "delete_file", e.getMessage(), 2, false, 3);
        }
    }

    private long get_cleandatetime() {
        long cleandatetime = 0;
        try {
            // Example: called at 14:30, this yields 00:00:00.000 local time of the day 30 days
            // back, so files modified on the day before that, or earlier, qualify.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -CLEAN_DAYS);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            cleandatetime = calendar.getTimeInMillis();
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsCleanCacheFiles", "get_cleandatetime", e.getMessage(), 2, false, 3);
        }

        return cleandatetime;
    }

    private long get_lastclean() {
        long lastclean = 0;

        try {
            // Read through the decrypting helper, falling back to 0 when the value is missing or
            // unreadable.
            lastclean =ClsSharedPreferencesUtility.get_longvalue(this.context, this.cleancachefiles, "lastclean", 0);
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsCleanCacheFiles", "get_lastclean", e.getMessage(), 2, false, 3);
        }

        return lastclean;
    }

    private boolean run_initializeclean() {
        try {
            // Only top-level entries of getCacheDir are listed here; a null listing makes
            // requireNonNull throw, and false is returned.
            for (File child : Objects.requireNonNull(new File(context.getCacheDir() + "/").listFiles())) {
                delete_file(child);
            }

            return true;
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsCleanCacheFiles", "run_initializeclean", e.getMessage(), 0, false, 3);
        }

        return false;
    }

    private void set_lastclean() {
        try {
            // Wall-clock time is stored, and clean later compares it against the calendar cutoff.
            ClsSharedPreferencesUtility.set_longvalue(this.context, this.cleancachefiles, "lastclean",  System.currentTimeMillis());
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsCleanCacheFiles", "set_lastclean", e.getMessage(), 2, false, 3);
        }
    }

    //endregion private method

}

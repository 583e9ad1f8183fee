/*
 * Stops a worker in three steps: it interrupts its thread, removes every pending callback and
 * message from one handler or a list of handlers, and marks the shared ClsThreadStatus as not
 * running. Each argument may be null and is then skipped. Any exception is passed to ClsError and
 * is not rethrown.
 */
package com.garmera.creative.cls.thread;

import android.content.Context;
import android.os.Handler;

import com.garmera.creative.cls.ClsError;

import java.util.ArrayList;

public class ClsThreadUtility {


    public static final int THREAD_SLEEPCHECKINTERRUPTED = 1;

    public static void interrupt(Context context, Thread thread, Handler handler, ClsThreadStatus threadstatus){

        try {

            if (thread != null) {
                thread.interrupt();
            }

            if (handler != null) {
                // A null token removes every callback and message on this handler, not only those
                // posted by one caller.
                handler.removeCallbacksAndMessages(null);
            }

            if (threadstatus != null){
                threadstatus.set_running(false);
            }

        }catch (Exception e){
            new ClsError().add_error(context, "ClsThreadUtility", "interrupt", e.getMessage(), 0, false, 3);
        }
    }

    public static void interrupt(Context context, Thread thread, ArrayList<Handler> handlerlist, ClsThreadStatus threadstatus){

        try {

            if (thread != null) {
                thread.interrupt();
            }

            if (handlerlist != null) {

                // A null entry throws inside this loop. The catch logs it, and the remaining
                // handlers and the status update are skipped.
                for (Handler handler : handlerlist){
                    handler.removeCallbacksAndMessages(null);
                }
            }

            if (threadstatus != null){
                threadstatus.set_running(false);
            }

        }catch (Exception e){
            new ClsError().add_error(context, "ClsThreadUtility", "interrupt", e.getMessage(), 0, false, 3);
        }
    }
}

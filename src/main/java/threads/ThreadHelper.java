package threads;

import android.content.Context;
import android.os.Handler;

import app.core.ErrorLogger;

import java.util.ArrayList;

/**
 * Stops a worker before it is replaced or its screen goes away: interrupts the thread, drops
 * every pending callback and message on its handler(s), then marks its state not running. Any
 * argument may be null; failures are logged, never thrown. The screens call it under several
 * names, all doing the same.
 */
public class ThreadHelper {

    public static void stopThread(Context context, Thread thread, Handler handler, RefreshState state) {
        try {
            if (thread != null) {
                thread.interrupt();
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (state != null) {
                state.setRunning(false);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsThreadUtility", "interrupt", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Same as above for several handlers. A null entry throws inside the loop, which is only
     * logged and leaves the state marked running.
     */
    public static void stopThread(Context context, Thread thread, ArrayList<Handler> handlers, RefreshState state) {
        try {
            if (thread != null) {
                thread.interrupt();
            }
            if (handlers != null) {
                for (Handler handler : handlers) {
                    handler.removeCallbacksAndMessages(null);
                }
            }
            if (state != null) {
                state.setRunning(false);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsThreadUtility", "interrupt", e.getMessage(), 0, false, 3);
        }
    }

    public static void destroyThread(Context context, Thread thread, Handler handler, RefreshState state) { stopThread(context, thread, handler, state); }
    public static void destroyThread(Context context, Thread thread, ArrayList<Handler> handlers, RefreshState state) { stopThread(context, thread, handlers, state); }
    public static void interruptThread(Context context, Thread thread, Handler handler, RefreshState state) { stopThread(context, thread, handler, state); }
    public static void interruptThread(Context context, Thread thread, ArrayList<Handler> handlers, RefreshState state) { stopThread(context, thread, handlers, state); }
    public static void stop(Context context, Thread thread, Handler handler, RefreshState state) { stopThread(context, thread, handler, state); }
    public static void cancel(Context context, Thread thread, Handler handler, RefreshState state) { stopThread(context, thread, handler, state); }
    public static void cancelThread(Context context, Thread thread, Handler handler, RefreshState state) { stopThread(context, thread, handler, state); }
    public static void cancelPrevious(Context context, Thread thread, Handler handler, RefreshState state) { stopThread(context, thread, handler, state); }
    public static void runThread(Context context, Thread thread, Handler handler, RefreshState state) { stopThread(context, thread, handler, state); }
    public static void startThread(Context context, Thread thread, Handler handler, RefreshState state) { stopThread(context, thread, handler, state); }
    public static void stopThreads(Context context, Thread thread, Handler handler, RefreshState state) { stopThread(context, thread, handler, state); }
    public static void stopThreads(Context context, Thread thread, ArrayList<Handler> handlers, RefreshState state) { stopThread(context, thread, handlers, state); }
    public static void stopThreadWithHandlers(Context context, Thread thread, ArrayList<Handler> handlers, RefreshState state) { stopThread(context, thread, handlers, state); }
    public static void startThreads(Context context, Thread thread, ArrayList<Handler> handlers, RefreshState state) { stopThread(context, thread, handlers, state); }
    public static void startThreadWithHandlers(Context context, Thread thread, ArrayList<Handler> handlers, RefreshState state) { stopThread(context, thread, handlers, state); }
    public static void cancelPreviousWithHandlers(Context context, Thread thread, ArrayList<Handler> handlers, RefreshState state) { stopThread(context, thread, handlers, state); }
}

package threads;

import android.content.Context;
import android.os.Handler;

import com.garmera.creative.cls.thread.ClsThreadUtility;

import java.util.ArrayList;

/**
 * ClsThreadUtility under the name the screens use. Stops a worker before it is replaced or its
 * screen goes away: interrupts the thread, drops every pending callback and message on its
 * handler(s), then marks its state not running. Any argument may be null; failures are logged,
 * never thrown (a null entry in the list leaves the state running). The screens call it under
 * several names, all doing the same.
 */
public class ThreadHelper {

    public static void stopThread(Context context, Thread thread, Handler handler, RefreshState state) { ClsThreadUtility.interrupt(context, thread, handler, state); }
    public static void stopThread(Context context, Thread thread, ArrayList<Handler> handlers, RefreshState state) { ClsThreadUtility.interrupt(context, thread, handlers, state); }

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

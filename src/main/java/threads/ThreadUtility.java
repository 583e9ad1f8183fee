package threads;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

/**
 * ThreadHelper under the name some screens use, with the two names only they call.
 */
public class ThreadUtility extends ThreadHelper {

    public static void resetThread(Context context, Thread thread, Handler handler, RefreshState state) { stopThread(context, thread, handler, state); }
    public static void interruptThreadMultipleHandlers(Context context, Thread thread, ArrayList<Handler> handlers, RefreshState state) { stopThread(context, thread, handlers, state); }
}
